import javax.microedition.lcdui.Graphics;

/**
 * The level's script. Each state field names the state it holds (the credits are the
 * DelayedState); the scene starts in a HintState when the level starts.
 */
final class Scene implements Drawable {
    int stateStart = 0;
    SceneMenu menu = null;
    final State dragState = new DragState(this);
    final State timedMoveState = new TimedMoveState(this);
    final State chaseState = new ChaseState(this);
    final State endingState = new EndingState(this);
    final State delayedState = new DelayedState(this);
    /**
     * The same object as delayedState, so either name compares equal with ==.
     */
    final State creditsState = delayedState;
    final State idleState = new IdleState(this);
    final State waitState = new WaitState(this);
    State state = null;
    // the text line shown, until lineEnd
    private String line = null;
    private int lineEnd = 0;

    // the old state is told which state follows, then the new one is entered
    void changeState(State next) {
        if (state != null) {
            state.exit(next);
        }
        // Set before enter, so enter already sees its own start time.
        stateStart = Game.frameTime;
        state = next;
        next.enter();
    }

    // shows text line id for two seconds
    static void say(Scene scene, int id) {
        scene.line = Draw.text(id);
        // Example: said at frameTime 5000, the line shows until 7000; after that it is hidden, not
        // cleared.
        scene.lineEnd = Game.frameTime + 2000;
    }

    // plays sound slot id
    static void cue(int id) {
        Draw.releaseSlot(id);
    }

    public boolean isVisible() {
        return true;
    }

    public void draw(Graphics g) {
        if (line != null && Game.frameTime < lineEnd) {
            g.setColor(0xffffff);
            g.drawString(line, Draw.screenWidth / 2, Draw.screenHeight - 40, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public void update() {
        if (state == null) {
            // A fresh HintState on the first update; state is never null after this.
            changeState(new HintState(this));
        }
        state.update();
    }

    public int getKind() {
        return 2;
    }
}
