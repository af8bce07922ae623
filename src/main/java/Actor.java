import javax.microedition.lcdui.Graphics;

/**
 * Anything placed on the map. x, y is the bottom-right corner, so the centre is x - width / 2,
 * y - height / 2. tileIndex is -1 while it stands on no tile.
 */
public abstract class Actor {
    public int x;
    public int y;
    public int width;
    public int height;
    public int tileIndex = -1;

    public void drawMiddle(Graphics g, int x0, int y0) {
    }

    public void drawTop(Graphics g, int x0, int y0) {
    }
}
