import javax.microedition.lcdui.Graphics;

/**
 * A weapon pickup from a level's itemData row (tile x, y, weapon type), and the weapon profiles.
 */
public final class LevelConfig extends MapActor {
    // level, splash power, search radius, shots per burst, ms between shots, reload ms,
    // hit percent, lifetime ms, speed scale, turret sprite; 0 is the vehicle's own weapon
    private static final int[][] profiles = new int[][]{
        {1, 0, 256, 6, 1000, 2000, 70, 0, -1, 102},
        {2, 1, 256, 3, 300, 2500, 80, 20000, 64, 106},
        {3, 2, 320, 2, 500, 3000, 60, 20000, 96, 110},
        {2, 0, 384, 4, 200, 2000, 90, 20000, 32, 114},
        {4, 2, 256, 1, 1000, 4000, 100, 20000, 128, 118}
    };
    final int index;

    LevelConfig(int[] row) {
        width = 32;
        height = 28;
        // The corner of a 32 by 28 box centred on the tile, which lies 16, 14 past the tile
        // centre.
        x = row[0] * 64 + 48;
        y = row[1] * 56 + 42;
        // The weapon type, drawn as sprite 86 + index, so type 2 uses 88.
        index = row[2];
    }

    static int[] load(int type) {
        // Types 0 through 4; any other type throws ArrayIndexOutOfBoundsException.
        return profiles[type];
    }

    // taken: it leaves the map
    void apply() {
        Game.levelMap.queueRemove(this);
    }

    public void onCollide(MapActor other) {
        ((Vehicle) other).applyProfile(this);
    }

    public void drawMiddle(Graphics g, int x0, int y0) {
        Draw.drawSprite(g, x0, y0, 86 + index);
    }
}
