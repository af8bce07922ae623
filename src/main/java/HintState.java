/**
 * Plays cue 22 on entry and hands over to the scene's dragState once 500 have passed since the
 * scene's state start.
 */
final class HintState implements State {

    private final Scene scene;

    HintState(Scene scene) {
        this.scene = scene;
    }  

   @Override
    public void enter() {
        Scene.cue(22);
    }         

    @Override
    public void exit(State next) {
        // do nothing
    }

    @Override
    public void update() {
        // move on after a short delay
        if (Game.frameTime - scene.stateStart >= 500) {
            scene.changeState(scene.dragState);            
        }
    }
    
}
