import javax.microedition.lcdui.Graphics;

/**
 * A target that stands still; it leaves the map when its hit points are spent.
 */
public class FixedActor extends MapActor {
    int hitPoints;

    FixedActor(int x_, int y_, int hitPoints_) {
        x = x_;
        y = y_;
        // One tile of 64 by 56, so x, y is the tile's bottom-right corner.
        width = 64;
        height = 56;
        hitPoints = hitPoints_;
    }

    public boolean isSelectable() {
        return true;
    }

    public void onHitBy(int amount) {
        hitPoints -= amount;
        if (hitPoints <= 0) {
            // Every hit at or below 0 queues the removal again until the map commits it.
            Game.levelMap.queueRemove(this);
        }
    }

    public void drawMiddle(Graphics g, int x0, int y0) {
        Draw.drawSprite(g, x0, y0, 77);
    }
}
