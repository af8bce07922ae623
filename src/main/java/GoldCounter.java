/*
 * GoldCounter keeps a running gold total that addGold raises and draw prints at the top-left.
 * isVisible is always true, so step never drops it from the HUD.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The HUD's gold total.
 */
final class GoldCounter implements Drawable {
    int total;

    void addGold(int amount) {
        total += amount;
    }

    public boolean isVisible() {
        return true;
    }

    public void draw(Graphics g) {
        g.setColor(0xffd700);
        g.drawString(String.valueOf(total), 2, 2, Graphics.TOP | Graphics.LEFT);
    }

    public void update() {
    }

    public int getKind() {
        return 1;
    }
}
