/**
 * Waits for the player to move: entering records the player's position and plays cue 23, and each
 * update compares the current position with it.
 */
final class DragState implements State {

    private int startX;
    private int startY;      
    private boolean moved; 
    private int movedAt;

    private final Scene scene;

    DragState(Scene scene) {
        this.scene = scene; 
        moved = false;
        movedAt = 0;
    }

    @Override
    public void enter() {
        // remember where the player stands
        startX = Game.player.x;
        startY = Game.player.y;
        moved = false;
        movedAt = 0;
        Scene.cue(23);
    } 
    
    @Override
    public void exit(State next) {
        // do nothing
    }

    @Override
    public void update() {
        // move on one second after the player first moved
        if (!moved) {
            // Any coordinate change counts and fixes movedAt, so timedMoveState follows 1000 after
            // that first move even if the player stops.
            if (startX != Game.player.x || startY != Game.player.y) {
                moved = true;
                movedAt = Game.frameTime;
            }
        } else {
            if (Game.frameTime - movedAt >= 1000) {
                scene.changeState(scene.timedMoveState);
            }
        }
    } 
    
}
