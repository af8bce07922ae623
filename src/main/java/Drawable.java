import javax.microedition.lcdui.Graphics;

/**
 * Something drawn over the map, updated each frame while it is visible.
 */
public interface Drawable {
    /**
     * Returning false makes Game drop the item from the HUD list instead of updating it.
     */
    boolean isVisible();
    void draw(Graphics g);
    void update();
    int getKind();
}
