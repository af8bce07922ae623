import javax.microedition.lcdui.Graphics;

/**
 * An actor kept in the map's sorted actor list, updated each frame and drawn in three passes.
 */
public abstract class MapActor extends Actor {
    public int sortKey;

    public void update() {
    }

    // called once, when the map takes the actor in
    public void prepare() {
    }

    // a target the vehicle may fire at; the vehicle itself is none
    public boolean isSelectable() {
        return false;
    }

    public boolean isMovable() {
        return false;
    }

    public void onCollide(MapActor other) {
    }

    public void onHitBy(int amount) {
    }

    public void onLevelChange(int level) {
    }

    // true when the two bounding boxes share any area
    public final boolean overlaps(MapActor other) {
        // The comparisons are strict, so boxes that only touch do not overlap: two 64-wide boxes
        // at x 64 and 128 do not.
        return x - width < other.x && other.x - other.width < x
                && y - height < other.y && other.y - other.height < y;
    }

    public void drawBottom(Graphics g, int x0, int y0) {
    }
}
