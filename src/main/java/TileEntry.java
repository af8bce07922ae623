import javax.microedition.lcdui.Graphics;

/**
 * A pile of gold lying on a tile.
 */
public final class TileEntry extends Actor {
    int amount;

    TileEntry(int x_, int y_, int amount_) {
        x = x_;
        y = y_;
        amount = amount_;
        // Game.levelMap must exist before a pile is made; the tile is looked up only here.
        tileIndex = Game.levelMap.tileIndexAt(x, y);
    }

    void add(int more) {
        amount += more;
    }

    // x0, y0 is the tile's top-left corner on the screen
    public void drawMiddle(Graphics g, int x0, int y0) {
        Draw.drawSprite(g, x0 + 18, y0 + 16, 74);
    }
}
