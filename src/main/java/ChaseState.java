/**
 * Runs the chase step: entering places a Board at one of two fixed positions, queues it on the
 * level map and starts a Trail on it. Each update first hands over to the ending state once the
 * board is not open. Otherwise it advances the trail and, while the trail is in state 2, plays a
 * timed cue, line, cue sequence driven by phase and lastTime. Leaving finishes a trail that is
 * still active.
 */
final class ChaseState implements State {

    private Board board;
    private Trail trail;
    private int lastTime;
    private int phase;    
    private final Scene scene;

    ChaseState(Scene scene) {
        this.scene = scene;         
        lastTime = 0;
        phase = 0;
    }

    @Override
    public void enter() {
        phase = 0;
        int boardX = 1152;
        int boardY = 952;
        int x = boardX - (Game.player.x - Game.player.width / 2);    
        int y = boardY - (Game.player.y - Game.player.height / 2);
        // use the other position when the player stands close to the default one
        if (x * x + y * y < 147456) {
            boardX = 192;    
            boardY = 168;
        }
        Game.player.resetPose();
        board = new Board(boardX, boardY);
        Game.levelMap.queueAdd(board);
        trail = new Trail(board, Game.viewport);
        trail.start();
    } 

    @Override
    public void exit(State next) {
        if (trail != null && trail.isActive()) {
            trail.finish();
        }
    }

    @Override
    public void update() {
        if (!board.isOpen()) {
            scene.changeState(scene.endingState);
            return;
        }
        if (trail.isActive()) {
            trail.advance();
            switch (trail.state) {
                case 1:
                    // Refreshed on each update in trail state 1, so state 2 starts with the time
                    // of the last state 1 update.
                    lastTime = Game.frameTime;                    
                    break;
                case 2:
                    // once something was collected: a cue, a line, then a final cue that aborts the trail
                    if (phase > 0 && Game.frameTime - lastTime >= 1000) { 
                        if (phase == 1) {
                            Scene.cue(26);
                            phase = 2;
                            lastTime = Game.frameTime + 500;
                        } else if (phase == 2) {
                            Scene.say(scene, 174);
                            lastTime = Game.frameTime + 1800;
                            phase = 3;
                        } else {
                            Scene.cue(25);
                            trail.abort();
                        }
                    } else {                    
                        if (phase == 0 && Game.frameTime - lastTime == 100) {
                            Scene.say(scene, 176);
                        } 
                    }
                    if (phase == 0 && Game.levelMap.accumulated > 0) {
                        phase = 1;
                        // Keeps lastTime no later than now: collecting 500 after it sets it to
                        // now, so cue 26 follows 1000 later, while collecting 3000 after sets it
                        // 1200 back, so the cue fires on the next update.
                        lastTime = Math.min(Game.frameTime, lastTime + 1800);
                    }
                    break;
                default:
                    break;
            }
            
        }
    }

}
