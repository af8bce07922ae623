import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game canvas and loads the first level behind it.
 */
public final class GameMidlet extends MIDlet {

    protected void startApp() {
        // startApp runs again after a pause; the canvas and threads are made only once.
        if (Game.canvas == null) {
            Game game = new Game(this);
            Display.getDisplay(this).setCurrent(game);
            Game.loader = new GameLoader(0, 0, 0);
            Game.loader.start();
            new Thread(game).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Clearing midlet ends the game loop in run.
        Game.midlet = null;
    }
}
