/**
 * A level's layout and tuning. Positions are in tiles; rectangles are corner pairs, inclusive.
 */
public abstract class Level {
    public boolean enabled;
    // the vehicle's top speed
    public int maxSpeed;
    /**
     * The map width in tiles.
     */
    public int width;
    public int lives;
    /**
     * In tiles; LevelScene scales them and clamps the vehicle inside the border.
     */
    public int startX;
    public int startY;
    /**
     * LevelScene reads the odd indexes as y values, and the largest one sets the map height in
     * rows.
     */
    public int[] boundsPoly;
    public int[][] blockRects;
    public int[][] exitRects;
    // x, y and the effect type
    public int[][] doorSpecs;
    public int coinCount;
    // spawn tile x, y, then optional waypoint tiles
    public int[][] spawnPoints;
    public int enemyCount;
    // tile x, y and hit points
    public int[][] enemyData;
    public int itemCount;
    // tile x, y and weapon type
    public int[][] itemData;
    public int timeLimit;
    public int bonus;
    public int speedLimit;
    public int gravityLevel;
    public int jumpHeight;
    public int pauseMs;
    public int lifeCount;
    public int retryCount;
    public int checkpoint;
    public int moveMs;
    public int mapWidth;
    public int mapHeight;
    public int hidden;
    public int stepA;
    public int stepB;
    // the vehicle's own defaults, which no level changes
    public int range = 64;
    public int maxDamage = 50;

    public abstract Factory createFactory();

    public abstract void reset();
}
