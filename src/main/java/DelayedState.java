final class DelayedState implements State {

    private final Scene scene;

    DelayedState(Scene scene) {
        this.scene = scene;
    }  

    @Override
    public void enter() {
        // The line is spoken on every entry, so it repeats every 2300 units.
        Scene.say(scene, 168);
    } 

    @Override
    public void exit(State next) {
        // do nothing
    }

    @Override
    public void update() {
        if (Game.frameTime - scene.stateStart >= 2300) {
            scene.changeState(scene.delayedState);            
        }
    } 
    
}
