/**
 * A point of an air unit's patrol, in world units.
 */
final class Waypoint {
    final int x;
    final int y;

    /**
     * Coordinates are kept as given; nothing checks them against the map.
     */
    Waypoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
