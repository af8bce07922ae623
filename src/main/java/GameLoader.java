/**
 * Background loader thread for asset initialization.
 */
final class GameLoader extends Thread {
    
    /**
     * Only stage 0 runs the one-time setup below; every stage goes through Game.runStage with
     * param.
     */
    protected int stage;
    protected int param;
    protected int result;
    protected int progress = 0;
    
    protected GameLoader(int stage, int param, int result) {
        this.stage = stage;
        this.param = param;
        this.result = result;
    }
    
    public final void run() {
        try {
            switch (stage) {
                case 0:
                    Game.init();
                    
                    Draw.setupGraphics();
                    Draw.loadResource("/gt");
                    Draw.loadResource("/c");
                    Draw.loadResource("/f");
                    
                    // Set once the three resources are loaded, before caches and buffers are
                    // created.
                    Game.assetsLoaded = true;
                    
                    Draw.initCaches();
                    Draw.initBuffers();
                    
                    Resources.loadCommon();
                    break;
                    
                default:
                    break;
            }
            
            int nextStage = Game.runStage(stage, param);
            // A return of -1 keeps the result passed to the constructor.
            if (nextStage != -1) {
                result = nextStage;
            }
            
            Draw.setFlush(true);
            Draw.prepareFrame();
            Resources.loadLevel();
            Draw.updateLayout();
            // Reaches 100 only after the level and layout are loaded; a 200 ms pause follows
            // before finishLoad.
            progress = 100;
            Game.sleep(200L);
            Game.finishLoad(stage);
            System.gc();
            
        } catch (Throwable e) {
            // Any Throwable, Errors included, ends the run with result -1; progress stays 0 unless
            // the failure came after it was set to 100.
            result = -1;
        }
    }
}
