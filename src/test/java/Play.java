import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the game as GameMidlet's loader does, on MicroEmulator's device with no window, and
 * drives it frame by frame and key by key.
 */
final class Play {

    // MicroEmulator's default device, as its headless start sets it up
    private static void device() throws Exception {
        // DeviceFactory keeps the device in a static, and every @Before calls start(), so the
        // device is built once and reused by later tests.
        if (DeviceFactory.getDevice() != null) {
            return;
        }
        // The context backs the headless device: no window, J2SE input, display and fonts.
        // platformRequest always refuses.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                // Names are resolved against Play's class, which sits in the default package, so
                // resources come from the test classpath root.
                return Play.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, Play.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    // stage 0 as the MIDlet starts it; fails when the loader failed
    static void start() throws Exception {
        device();
        // run() is called directly, so the whole load finishes on the test thread before the
        // checks below.
        GameLoader loader = new GameLoader(0, 0, 0);
        loader.run();
        if (loader.result == -1 || Game.player == null) {
            throw new AssertionError("the loader failed");
        }
    }

    // paints one frame as the canvas does
    static void paint() {
        // Paints into Draw.frameBuffer, so this only checks that a frame paints without throwing.
        new Game(null).paint(Draw.frameBuffer.getGraphics());
    }

    // a level's map, vehicle and scene built as the loader builds them
    static void load(GameLevel level) {
        // loadLevel reads Game.level, so the level must be set first.
        Game.level = level;
        Resources.loadLevel();
    }

    // the map without its air units
    static void clearUnits() {
        java.util.Vector actors = Game.levelMap.actors;
        // Walks backwards so that removing an element does not skip the one after it.
        for (int i = actors.size() - 1; i >= 0; i--) {
            if (actors.elementAt(i) instanceof AirActor) {
                actors.removeElementAt(i);
            }
        }
    }

    // an actor put on the map at once
    static MapActor place(MapActor a) {
        Game.levelMap.queueAdd(a);
        // queueAdd only queues the actor, and commitChanges applies it, so the actor is in actors
        // when this returns.
        Game.levelMap.commitChanges();
        return a;
    }

    // counts the outlines drawn
    static final class Recorder extends javax.microedition.lcdui.Graphics {
        int rects;
        int fills;
        String text;

        public void drawString(String s, int x, int y, int anchor) {
            text = s;
        }

        public void drawRect(int x, int y, int w, int h) {
            rects++;
        }

        public void fillRect(int x, int y, int w, int h) {
            fills++;
        }

        public void setColor(int rgb) {
        }
    }

    // turns the vehicle to face left, where the level's first air unit is in range
    static void faceLeft() {
        // Two one-frame presses of key 3, each after two frames. WeaponTest expects facing 3
        // afterwards.
        frames(2);
        hold(3, 1);
        frames(2);
        hold(3, 1);
    }

    // frames as the canvas loop runs them: none while a loader runs
    // the text line the scene shows now, or null
    static String line() {
        // Returns the last string the scene draws in this frame, or null if it draws none.
        Recorder g = new Recorder();
        Game.level.scene.draw(g);
        return g.text;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // While a loader is set, no step runs, so n counts frames asked for, not steps taken.
            if (Game.loader == null) {
                Game.step();
            }
        }
    }

    // a key held for n frames
    static void hold(int code, int n) {
        Game.key(code, true);
        frames(n);
        // The key is released only after the frames, so it is down for all n steps.
        Game.key(code, false);
    }
}
