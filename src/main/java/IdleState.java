/**
 * Does nothing on entry or exit; once 1000 have passed since the scene's state start, each update
 * calls changeState with the scene's idleState.
 */
final class IdleState implements State {

    private final Scene scene;

    IdleState(Scene scene) {
        this.scene = scene;
    }  

    @Override
    public void enter() {
    } 
    
    @Override
    public void exit(State next) {
        // do nothing
    }

    @Override
    public void update() {
        if (Game.frameTime - scene.stateStart >= 1000) {
            scene.changeState(scene.idleState);
        }
    } 
    
}
