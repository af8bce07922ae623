/*
 * Places a fixed actor at a map position and marks the tile under it by setting bit 0x1000 and the
 * four low bits; the middle drawing pass draws frameA and the top pass frameB, both offset by 23
 * and 20 from the origin the caller passes.
 */
import javax.microedition.lcdui.Graphics;

// an actor drawn with one sprite per drawing pass
public final class TwoFrameSprite extends Actor {

    private final int frameA;
    private final int frameB;
    private int offsetX, offsetY;

    public TwoFrameSprite(int firstFrame, int secondFrame, int x_, int y_) {
        frameA = firstFrame;
        frameB = secondFrame;
        x = x_;
        y = y_;
        tileIndex = Game.levelMap.tileIndexAt(x, y);         
        offsetX = 23;
        offsetY = 20;
        TileMap p = Game.levelMap;
        // mark the tile it stands on
        if (tileIndex != -1) {
            p.tiles[tileIndex] |= 0x1000; 
            p.tiles[tileIndex] |= 0xf;
        }
    }
    
    @Override
    public void drawMiddle(Graphics g, int x0, int y0) {
        Draw.drawSprite(g, x0 + offsetX, y0 + offsetY, frameA);
    }

    @Override
    public void drawTop(Graphics g, int x0, int y0) {
        Draw.drawSprite(g, x0 + offsetX, y0 + offsetY, frameB);
    }
    
}
