/*
 * Game runs the whole loop on the canvas. The run thread loops while a midlet is set. On each pass
 * it steps one frame if no loader is active, repaints, and sleeps so the pass lasts about 50 ms.
 * step moves the game time, centres the viewport on the vehicle, updates the HUD drawables and,
 * unless paused, updates the map actors and commits their changes. Key codes are turned into small
 * codes and offered to the HUD's Touchables before the vehicle. A destroyed vehicle only sets
 * restart, and step turns that into a stage 1 loader at the end of the frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas and its loop, and the state the whole game shares. Each frame advances the game
 * time by a fixed 50 ms.
 */
public final class Game extends Canvas implements Runnable {

    public static int frameTime;
    public static TileMap levelMap;
    public static Vehicle player;
    public static GoldCounter hud;
    public static GameScreen viewport;
    public static boolean paused;
    public static boolean stopped;
    public static boolean assetsLoaded;
    // per-tile type; 0 draws a tile from its quarter bits
    public static short[] tileTypes;
    public static int featureX;
    public static int featureY;
    static GameLevel level;
    static GameLoader loader;
    static GameMidlet midlet;
    static Game canvas;
    // the HUD: drawn and updated each frame over the map
    static final Vector drawables = new Vector();
    // how many HUD items stay when a level restarts
    private static int commonCount;
    private static boolean restart;

    Game(GameMidlet midlet) {
        Game.midlet = midlet;
        canvas = this;
        setFullScreenMode(true);
    }

    public static void init() {
        viewport = new GameScreen();
        drawables.removeAllElements();
        frameTime = 0;
    }

    // makes the level: stage 0 the first start, 1 a restart
    public static int runStage(int stage, int param) {
        if (stage == 0) {
            // On the first start, every drawable already listed counts as common. A restart cuts
            // the list back to that count, so with 2 items at stage 0, setSize(2) drops any added
            // later.
            commonCount = drawables.size();
        } else {
            drawables.setSize(commonCount);
            OverlayRegistry.instance().clear();
        }
        level = new GameLevel();
        paused = false;
        stopped = false;
        TargetTracker.reset();
        return -1;
    }

    // from loading to play
    public static void finishLoad(int stage) {
        loader = null;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // wake early
        }
    }

    public static void addDrawable(Drawable d) {
        // A drawable added twice is listed once, so it is not updated or drawn twice per frame.
        if (!drawables.contains(d)) {
            drawables.addElement(d);
        }
    }

    public static void notifyEvent(int code) {
        switch (code) {
            case 5:
                // the vehicle is destroyed: the level starts again after this frame
                level.reset();
                // Loading is not started here. step starts it only after this frame's updates and
                // commit have finished.
                restart = true;
                break;
            case 16443:
                paused = !paused;
                break;
            case -1:
                GameMidlet m = midlet;
                // midlet is cleared before notifyDestroyed so run's loop ends. A second -1 finds m
                // null and does nothing.
                midlet = null;
                if (m != null) {
                    m.notifyDestroyed();
                }
                break;
            default:
                break;
        }
    }

    // one frame of the game
    static void step() {
        if (!paused) {
            // While paused, frameTime stands still, so waits measured against it do not run out.
            frameTime += 50;
        }
        viewport.centerX = player.drawX;
        viewport.centerY = player.drawY;
        TargetTracker.capture();
        for (int i = 0; i < drawables.size(); i++) {
            Drawable d = (Drawable) drawables.elementAt(i);
            if (d.isVisible()) {
                d.update();
            } else {
                // i-- keeps the element that moved into slot i from being skipped.
                drawables.removeElementAt(i--);
            }
        }
        if (!paused) {
            levelMap.updateActors();
            levelMap.commitChanges();
        }
        TargetTracker.release();
        if (restart) {
            restart = false;
            // While loader is non-null, run skips step, key ignores input and paint shows the
            // progress bar.
            loader = new GameLoader(1, 0, 0);
            loader.start();
        }
    }

    // a key pressed or released: the HUD's touchables first, then the vehicle
    static void key(int code, boolean pressed) {
        // Code 0 is any key that codeOf does not map.
        if (loader != null || code == 0) {
            return;
        }
        for (int i = 0; i < drawables.size(); i++) {
            Object d = drawables.elementAt(i);
            if (d instanceof Touchable) {
                Touchable t = (Touchable) d;
                // A non-zero result consumes the key, so later Touchables and the vehicle never
                // see it. Presses go to onKey and releases go to checkKey.
                if ((pressed ? t.onKey(code) : t.checkKey(code)) != 0) {
                    return;
                }
            }
        }
        if (!stopped && !paused) {
            if (pressed) {
                player.onKey(code);
            } else {
                player.checkKey(code);
            }
        }
    }

    private int codeOf(int keyCode) {
        // These two codes are checked before getGameAction, so they give 7 and 8 whatever game
        // action the device maps to them.
        if (keyCode == -6) {
            return 7;
        }
        if (keyCode == -7) {
            return 8;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case DOWN:
                return 5;
            case FIRE:
                return 6;
            default:
                return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        key(codeOf(keyCode), true);
    }

    protected void keyReleased(int keyCode) {
        key(codeOf(keyCode), false);
    }

    public void run() {
        while (midlet != null) {
            long start = System.currentTimeMillis();
            if (loader == null) {
                step();
            }
            repaint();
            serviceRepaints();
            // If a pass took 30 ms it sleeps 20. If it took 45 or more it still sleeps 10.
            sleep(Math.max(10, 50 - (System.currentTimeMillis() - start)));
        }
    }

    protected void paint(Graphics g) {
        // loader is read once, so the null check and the progress read use the same object even if
        // the field is cleared meanwhile.
        GameLoader l = loader;
        if (l != null) {
            int w = getWidth();
            int h = getHeight();
            g.setColor(0);
            g.fillRect(0, 0, w, h);
            g.setColor(0xffffff);
            g.drawRect(w / 8, h / 2 - 4, w * 3 / 4, 8);
            // The fill is progress percent of the bar. With w = 240 and progress 50, 180 * 50 /
            // 100 = 90 pixels.
            g.fillRect(w / 8, h / 2 - 4, w * 3 / 4 * l.progress / 100, 8);
            return;
        }
        // A null result, when flushing is off or there is no buffer, draws nothing this frame.
        Graphics b = Draw.prepareFrame();
        if (b != null) {
            // The map goes first, then each HUD drawable on top in list order.
            levelMap.render(b, player.drawX, player.drawY);
            for (int i = 0; i < drawables.size(); i++) {
                ((Drawable) drawables.elementAt(i)).draw(b);
            }
            g.drawImage(Draw.frameBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
}
