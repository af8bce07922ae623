import java.util.Vector;

/**
 * The overlays a level put on the HUD; Game takes them off when the level restarts.
 */
final class OverlayRegistry {
    private static final OverlayRegistry registry = new OverlayRegistry();
    private final Vector overlays = new Vector();

    static OverlayRegistry instance() {
        return registry;
    }

    void add(Drawable d) {
        // There is no duplicate check; the same overlay may be added twice.
        overlays.addElement(d);
    }

    // takes each overlay off the HUD
    void clear() {
        for (int i = 0; i < overlays.size(); i++) {
            // An overlay no longer on the HUD is simply passed over.
            Game.drawables.removeElement(overlays.elementAt(i));
        }
        overlays.removeAllElements();
    }
}
