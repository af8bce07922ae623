/**
 * The view on the map: centred each frame where the map is drawn, at the map's scale of 3/8.
 */
public final class GameScreen {
    int centerX;
    int centerY;
    // the screen height leaves a part row, so one more row is drawn
    boolean extended;

    public int toScreenX(int worldX) {
        // At 3/8 scale, 80 world units right of centre is 30 pixels right.
        return Draw.screenWidth / 2 + (worldX - centerX) * 3 / 8;
    }

    public int toScreenY(int worldY) {
        return Draw.screenHeight / 2 + (worldY - centerY) * 3 / 8;
    }

    public int boundX(int screenX) {
        // The inverse of toScreenX, to within integer rounding.
        return centerX + (screenX - Draw.screenWidth / 2) * 8 / 3;
    }

    public int boundY(int screenY) {
        return centerY + (screenY - Draw.screenHeight / 2) * 8 / 3;
    }
}
