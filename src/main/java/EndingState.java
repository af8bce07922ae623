final class EndingState implements State {

    private boolean shown;
    private final Scene scene;

    EndingState(Scene scene) {
        this.scene = scene;  
        shown = false;
    }

    @Override
    public void enter() {
        Scene.say(scene, 195);
    } 
    
    @Override
    public void exit(State next) {
        // do nothing
    }

    @Override
    public void update() {
        // shown keeps the line, the soft key and the overlay from being added more than once.
        if (!shown && Game.frameTime - scene.stateStart >= 1500) {
            Scene.say(scene, 195);
            Game.addDrawable(new HudItem(7, 261, 0, -1));
            EndingOverlay overlay = new EndingOverlay();
            Game.addDrawable(overlay);
            OverlayRegistry.instance().add(overlay);
            shown = true;
        }
        // This runs even before 1500 has passed if frames skip, so the overlay may never appear.
        if (Game.frameTime - scene.stateStart >= 3400) {
            Scene.cue(27);
            scene.changeState(scene.creditsState);
        }      
    }
    
}
