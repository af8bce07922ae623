/**
 * Final state: after one second the owner marks the tiles under it,
 * then it is moved off the map and queued for removal.
 */
final class AttackBehavior implements State {
    private final AirActor owner;
    private int startTime;
    
    AttackBehavior(AirActor a) {
        owner = a;
        startTime = 0;
    }
    
    public final void enter() {
        AirActor.setActive(owner, false);
        AirActor.setState(owner, 2);
        AirActor.setStateTime(owner, Game.frameTime);
        startTime = Game.frameTime;
    }
    
    public final void exit(State next) {}
    
    public final void update() {
        int elapsed = Game.frameTime - startTime;
        // Once its tiles are marked (state 3), the owner is parked at -1, -1 and queued for
        // removal; the update stops here.
        if (elapsed > 1000 && AirActor.state(owner) == 3) {
            owner.y = -1;
            owner.x = -1;
            Game.levelMap.queueRemove(owner);
            return;
        }
        int currentState = AirActor.state(owner);
        if (currentState != 3 && elapsed > 1000) {
            AirActor.setStateTime(owner, Game.frameTime);
            AirActor.setState(owner, 3);
            // Marks four tiles in a 2 by 2 block, stepping 32 in x and 28 in y.
            Game.levelMap.markTile(owner.x - 32, owner.y - 28);
            Game.levelMap.markTile(owner.x - 32 - 32, owner.y - 28);
            Game.levelMap.markTile(owner.x - 32 - 32, owner.y - 28 - 28);
            Game.levelMap.markTile(owner.x - 32, owner.y - 28 - 28);
        }
    }
}
