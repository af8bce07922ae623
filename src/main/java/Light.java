import javax.microedition.lcdui.Graphics;

/**
 * A map actor drawn in the light pass, after everything else.
 */
public class Light extends MapActor {

    /**
     * Every light draws sprite 82 with x0, y0 as its bottom-right corner.
     */
    public void drawLight(Graphics g, int x0, int y0) {
        Draw.drawSprite(g, x0, y0, 82);
    }
}
