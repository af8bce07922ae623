/*
 * Draws a grey outlined panel across the top of the screen once open has been called; it always
 * reports itself visible, so until then it draws nothing.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The scene's panel, shown once it is opened.
 */
final class SceneMenu implements Drawable {
    private boolean open = false;

    void open() {
        open = true;
    }

    public boolean isVisible() {
        return true;
    }

    public void draw(Graphics g) {
        if (open) {
            g.setColor(0x808080);
            g.drawRect(Draw.screenWidth / 8, 20, Draw.screenWidth * 3 / 4, 40);
        }
    }

    public void update() {
    }

    public int getKind() {
        return 3;
    }
}
