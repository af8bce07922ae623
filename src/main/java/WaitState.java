/**
 * Does nothing on entry or exit; once 300 have passed since the scene's state start, each update
 * calls changeState with the scene's waitState.
 */
final class WaitState implements State {

    private final Scene scene;

    WaitState(Scene scene) {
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
        if (Game.frameTime - scene.stateStart >= 300) {
            scene.changeState(scene.waitState);
        }
    } 
    
}
