/**
 * Moves the owner through its list of waypoints in a loop.
 */
final class PatrolBehavior implements State {
    private final AirActor owner;
    /**
     * Not reset in enter, so a re-entered patrol resumes at the same waypoint.
     */
    private int waypointIndex;
    
    PatrolBehavior(AirActor a) {
        owner = a;
        waypointIndex = 0;
    }
    
    public final void enter() {}
    
    public final void exit(State next) {
        AirActor.setActive(owner, true);
    }
    
    public final void update() {
        // The waypoint list must hold an element at this index, so it cannot be empty.
        Waypoint wp = (Waypoint) AirActor.getWaypoints(owner).elementAt(waypointIndex);
        int dx = wp.x - (owner.x - (owner.width / 2));
        int dy = wp.y - (owner.y - (owner.height / 2));
        
        if (Math.abs(dx) < 8 && Math.abs(dy) < 8) {
            owner.tick();
            // Wraps to 0 after the last waypoint; with three waypoints the order is 0, 1, 2, 0.
            waypointIndex = waypointIndex + 1;
            if (waypointIndex >= AirActor.getWaypoints(owner).size()) {
                waypointIndex = 0;
            }
        } else {
            owner.tick();
            owner.moveBy(dx, dy);
        }
        // Once frame time passes the stored next time, it is refreshed from dwellTime.
        if (Game.frameTime > AirActor.getNextTime(owner)) {
            AirActor.setNextTime(owner, AirActor.dwellTime(owner));
        }
    }
}
