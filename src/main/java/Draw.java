import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * Graphics, resources, sound and integer maths. Each resource is a text file of lines "id value".
 * The art is missing: every image is drawn as a blank placeholder of its listed frame size,
 * outlined so the screen shows where things are. Every sound slot plays a tone.
 */
public final class Draw {

    public static int screenWidth = 240;
    public static int screenHeight = 320;
    // resource name to a table of id to the rest of the line
    private static final Hashtable resources = new Hashtable();
    // id to int[]: the /c number, or the four /f image values
    private static final Hashtable numbers = new Hashtable();
    private static final Hashtable sizes = new Hashtable();
    // when each sound slot stops playing
    private static final long[] slotEnds = new long[32];
    private static final Random random = new Random();
    static Image frameBuffer;
    private static boolean flush;

    public static void setupGraphics() {
        if (Game.canvas != null) {
            screenWidth = Game.canvas.getWidth();
            screenHeight = Game.canvas.getHeight();
        }
    }

    public static void loadResource(String name) throws IOException {
        // A missing resource gives null, and the first read then throws NullPointerException.
        InputStream in = Draw.class.getResourceAsStream(name);
        StringBuffer text = new StringBuffer();
        // Each byte becomes one char, so resource text must be single-byte.
        for (int c = in.read(); c != -1; c = in.read()) {
            text.append((char) c);
        }
        in.close();
        String all = text.toString();
        Hashtable lines = new Hashtable();
        int start = 0;
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end == -1) {
                end = all.length();
            }
            // trim also drops the carriage return of CRLF line ends.
            String line = all.substring(start, end).trim();
            int space = line.indexOf(' ');
            // A line needs an id before its first space; empty lines and lines of one word are
            // skipped.
            if (space > 0) {
                // A non-numeric id throws NumberFormatException, and a repeated id keeps its last
                // line.
                lines.put(new Integer(Integer.parseInt(line.substring(0, space))), line.substring(space + 1).trim());
            }
            start = end + 1;
        }
        resources.put(name, lines);
    }

    // parses the numbers of /c (hexadecimal) and the image sizes of /f once
    public static void initCaches() {
        // /c and /f must be loaded before this, or parse throws NullPointerException.
        parse("/c", numbers, 16);
        parse("/f", sizes, 10);
    }

    private static void parse(String name, Hashtable into, int radix) {
        Hashtable lines = (Hashtable) resources.get(name);
        for (Enumeration e = lines.keys(); e.hasMoreElements();) {
            Object id = e.nextElement();
            String line = (String) lines.get(id);
            // At most four values are kept; extra ones are dropped and missing ones stay 0.
            int[] values = new int[4];
            int n = 0;
            int start = 0;
            while (start < line.length() && n < values.length) {
                int end = line.indexOf(' ', start);
                if (end == -1) {
                    end = line.length();
                }
                // Doubled spaces give empty fields, which are skipped.
                if (end > start) {
                    // Parsed as a long and then cut to an int, so hexadecimal ffffffff fits and
                    // becomes -1.
                    values[n++] = (int) Long.parseLong(line.substring(start, end), radix);
                }
                start = end + 1;
            }
            into.put(id, values);
        }
    }

    public static void initBuffers() {
        // Sized from screenWidth and screenHeight, so setupGraphics must run first for the canvas
        // size to apply.
        frameBuffer = Image.createImage(screenWidth, screenHeight);
    }

    // whether a painted frame is copied to the screen
    public static void setFlush(boolean on) {
        flush = on;
    }

    // clears the frame buffer and returns its graphics, or null when the frame is not shown
    public static Graphics prepareFrame() {
        // A null return tells the caller to skip painting this frame.
        if (!flush || frameBuffer == null) {
            return null;
        }
        Graphics g = frameBuffer.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        return g;
    }

    // the layout depends on the screen: a height that is no whole number of rows shows one more
    public static void updateLayout() {
        // For example 320 % 21 = 5, so a screen 320 pixels high is extended.
        Game.viewport.extended = screenHeight % 21 != 0;
    }

    public static String text(int id) {
        // /gt must be loaded; an unknown id gives null.
        return (String) ((Hashtable) resources.get("/gt")).get(new Integer(id));
    }

    public static int lookup(int id) {
        int[] values = (int[]) numbers.get(new Integer(id));
        // Unknown ids read as 0.
        return values == null ? 0 : values[0];
    }

    public static int color(int id) {
        // Drops the top byte, so ff123456 gives 0x123456.
        return lookup(id) & 0xffffff;
    }

    public static int imageInfo(int id, int field) {
        int[] values = (int[]) sizes.get(new Integer(id));
        return values == null ? 0 : values[field];
    }

    public static int widthOf(int id) {
        return imageInfo(id, 0);
    }

    public static int heightOf(int id) {
        return imageInfo(id, 1);
    }

    public static short frameAt(int col, int row) {
        // The row goes in the high bits and the column in the low four: column 3, row 1 gives 19.
        // Columns must be under 16.
        return (short) (row << 4 | col);
    }

    // x, y is the bottom-right corner
    public static void drawSprite(Graphics g, int x, int y, int id) {
        drawSprite(g, x, y, id, 0, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static void drawFrame(Graphics g, int x, int y, int id, int frame) {
        drawSprite(g, x, y, id, frame, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // the placeholder of image id, placed by anchor as Graphics places images
    public static void drawSprite(Graphics g, int x, int y, int id, int frame, int anchor) {
        int w = widthOf(id);
        int h = heightOf(id);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        // Every channel keeps at least 0x40, so outlines show on the black clear; the id varies
        // the colour.
        g.setColor(0x404040 | id * 0x3b1d5 & 0xffffff);
        // Using w - 1 and h - 1 makes the outline cover exactly w by h pixels.
        g.drawRect(x, y, w - 1, h - 1);
    }

    // 0 to n - 1
    public static int random(int n) {
        // The shift clears the sign bit, so the remainder is never negative; an n of 0 or less
        // gives 0.
        return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
    }

    // a to b inclusive, in either order
    public static int randomRange(int a, int b) {
        // For example randomRange(-2, 2) gives one of -2 through 2.
        return Math.min(a, b) + random(Math.abs(b - a) + 1);
    }

    /**
     * Integer square root rounded down, built bit by bit: sqrt(50) is 7, and a negative n gives 0.
     */
    public static int sqrt(int n) {
        int root = 0;
        for (int bit = 1 << 15; bit != 0; bit >>= 1) {
            int next = root | bit;
            // 46340 is the largest root whose square fits in an int, so next * next cannot
            // overflow.
            if (next <= 46340 && next * next <= n) {
                root = next;
            }
        }
        return root;
    }

    // the damage alarm
    public static void playSound(int ms) {
        tone(84, ms);
    }

    // a slot's number is its priority
    public static int priorityOf(int slot) {
        return slot;
    }

    // true while the slot still plays
    public static boolean isLocked(int slot) {
        // slot must be 0 through 31.
        return System.currentTimeMillis() < slotEnds[slot];
    }

    // plays the slot's tone
    public static void releaseSlot(int slot) {
        // Marks the slot busy for the 150 ms its tone lasts.
        slotEnds[slot] = System.currentTimeMillis() + 150;
        // Slot n plays note 60 + n.
        tone(60 + slot, 150);
    }

    private static void tone(int note, int ms) {
        try {
            Manager.playTone(note, ms, 60);
        } catch (Exception e) {
            // no sound on this device
        }
    }
}
