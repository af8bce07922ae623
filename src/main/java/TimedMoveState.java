final class TimedMoveState implements State {

    private int startMoves;
    private int phase;
    private final Scene scene;

    TimedMoveState(Scene scene) { 
        this.scene = scene;
        startMoves = 0;
        phase = 0;
    }

    @Override
    public void enter() {
        startMoves = Game.player.stepCount;
        phase = 0;
        // The menu is built on the first entry only and reused later.
        if (scene.menu == null) {
            scene.menu = new SceneMenu();
        }        
        Game.addDrawable(scene.menu);
        scene.menu.open();
        Scene.say(scene, 172);

    }     
    
    @Override
    public void exit(State next) {
        // do nothing
    }

    @Override
    public void update() {
        if (phase == 0) {
            // after a short delay, count the player's steps from here on
            if (Game.frameTime - scene.stateStart >= 2800) {
                Scene.cue(24); 
                phase = 1;
                // Read again here, so steps taken during the delay don't count.
                startMoves = Game.player.stepCount;
            }
        } else {
            if (Game.player.stepCount - startMoves > 8) {
                scene.changeState(scene.chaseState);
            }
        }
    } 
    
}
