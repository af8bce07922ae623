/*
 * Draws a dotted line from the player's vehicle to a board, placing the dots in world coordinates
 * and converting them through the viewport. start resets the trail and registers it for drawing,
 * and each advance lengthens the shown part by one step until it spans the distance, after which
 * state stays 2. Both ends are re-read on every draw, so the trail follows the vehicle and the
 * board as they move.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A trail of dots from the vehicle to the board. state 1: it grows a step each advance;
 * state 2: it reaches the board and stays.
 */
final class Trail implements Drawable {
    private static final int STEP = 32;
    private final Board board;
    private final GameScreen viewport;
    private boolean active = false;
    private int length = 0;
    int state = 0;

    Trail(Board board, GameScreen viewport) {
        this.board = board;
        this.viewport = viewport;
    }

    void start() {
        active = true;
        state = 1;
        length = 0;
        Game.addDrawable(this);
    }

    void advance() {
        if (state == 1) {
            length += STEP;
            // For example, at a distance of 1000 it takes 32 advances: 31 steps give 992, and the
            // 32nd gives 1024.
            if (length >= distance()) {
                state = 2;
            }
        }
    }

    boolean isActive() {
        return active;
    }

    void abort() {
        active = false;
    }

    void finish() {
        active = false;
    }

    private int distance() {
        int dx = board.x - board.width / 2 - (Game.player.x - Game.player.width / 2);
        int dy = board.y - board.height / 2 - (Game.player.y - Game.player.height / 2);
        return Draw.sqrt(dx * dx + dy * dy);
    }

    public boolean isVisible() {
        return active;
    }

    public void draw(Graphics g) {
        int x0 = Game.player.x - Game.player.width / 2;
        int y0 = Game.player.y - Game.player.height / 2;
        // The floor of 1 keeps the divisions below from dividing by zero when both corners
        // coincide.
        int total = Math.max(1, distance());
        int shown = state == 2 ? total : Math.min(length, total);
        g.setColor(0xffff00);
        for (int d = 0; d <= shown; d += STEP) {
            int px = x0 + (board.x - board.width / 2 - x0) * d / total;
            int py = y0 + (board.y - board.height / 2 - y0) * d / total;
            g.fillRect(viewport.toScreenX(px) - 1, viewport.toScreenY(py) - 1, 3, 3);
        }
    }

    public void update() {
    }

    public int getKind() {
        return 5;
    }
}
