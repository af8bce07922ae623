import javax.microedition.lcdui.Graphics;

/**
 * A ground target from a level's enemyData row: tile x, y and hit points.
 */
public final class GroundActor extends MapActor {
    int hitPoints;

    GroundActor(int[] row) {
        width = 48;
        height = 42;
        // The corner of a 48 by 42 box centred on the tile: tile (1, 0) gives 120, 49.
        x = row[0] * 64 + 32 + width / 2;
        y = row[1] * 56 + 28 + height / 2;
        hitPoints = row[2];
    }

    public boolean isSelectable() {
        return true;
    }

    public void onHitBy(int amount) {
        hitPoints -= amount;
        // Every hit at or below 0 queues the removal again until the map commits it.
        if (hitPoints <= 0) {
            Game.levelMap.queueRemove(this);
        }
    }

    public void drawMiddle(Graphics g, int x0, int y0) {
        Draw.drawSprite(g, x0, y0, 76);
    }
}
