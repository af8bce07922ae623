/**
 * Moves the owner toward its target point; once it has stayed there
 * longer than the chase delay, releases the target and schedules the next wait.
 */
final class ChaseBehavior implements State {
    /**
     * The actor this state drives; every update reads its position and size and moves it toward
     * the point given by AirActor.centerX and centerY.
     */
    private final AirActor owner;
    /**
     * Frame time of the last update that moved the owner; while it sits within range this is not
     * refreshed, so elapsed time counts only time spent settled.
     */
    private int lastTime;
    
    ChaseBehavior(AirActor a) {
        owner = a;
        lastTime = 0;
    }
    
    public final void enter() {
        AirActor.setActive(owner, true);
        AirActor.setState(owner, 0);
    }
    
    public final void exit(State next) {
        AirActor.setActive(owner, false);
    }
    
    public final void update() {
        owner.tick();
        // Offsets from the point half a width left and half a height above owner.x/y to the target
        // point; moveBy receives them unchanged.
        int dx = AirActor.centerX(owner) - (owner.x - (owner.width / 2));
        int dy = AirActor.centerY(owner) - (owner.y - (owner.height / 2));
        
        // Both axes must be within 8; dx=7, dy=-5 counts as arrived, dx=8 does not.
        if (Math.abs(dx) < 8 && Math.abs(dy) < 8) {
            int currentState = AirActor.state(owner);
            // State 0 is set on enter, so the switch to 1, the time stamp and trackWithPriority
            // happen on the first arrival only.
            if (currentState == 0) {
                AirActor.setState(owner, 1);
                AirActor.setStateTime(owner, Game.frameTime);
                TargetTracker.trackWithPriority(owner, 15, 6);
            }
            int elapsed = Game.frameTime - lastTime;
            if (elapsed > AirActor.chaseDelay()) {
                Game.levelMap.entryAtPoint(AirActor.centerX(owner), AirActor.centerY(owner));
                Game.levelMap.unlock(AirActor.lockIndex(owner));
                AirActor.releaseTarget(owner);
                // The wait is a random value from the chase min and max delays, added to the
                // current frame time.
                int waitTime = Draw.randomRange(AirActor.chaseMinDelay(), AirActor.chaseMaxDelay());
                AirActor.setWaitUntil(owner, Game.frameTime + waitTime);
                AirActor.setNextTime(owner, AirActor.dwellTime(owner));
            }
        } else {
            owner.moveBy(dx, dy);
            // Restarts the chase delay, so it counts only from the last frame the owner moved.
            lastTime = Game.frameTime;
        }
    }
}
