import javax.microedition.lcdui.Graphics;

/**
 * The panel shown over the map when the level ends.
 */
final class EndingOverlay implements Drawable {

    public boolean isVisible() {
        // Always true, so Game never drops it from the HUD on its own.
        return true;
    }

    public void draw(Graphics g) {
        g.setColor(0xffffff);
        // On a 240 by 320 screen the frame starts at 30, 80 and is 180 by 160.
        g.drawRect(Draw.screenWidth / 8, Draw.screenHeight / 4, Draw.screenWidth * 3 / 4, Draw.screenHeight / 2);
    }

    public void update() {
    }

    public int getKind() {
        return 4;
    }
}
