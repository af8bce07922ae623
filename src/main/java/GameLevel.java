/**
 * Level definition: fills in the layout and tuning values inherited from Level.
 */
public final class GameLevel extends Level {
    
    final Scene scene = new Scene();
    
    public GameLevel() {
        enabled = true;
        
        maxSpeed = 22;
        
        width = 21;
        lives = 4;
        startX = 0;
        startY = 0;
        
        // Four x,y corner pairs, (0,0), (21,0), (21,20) and (0,20), making a 21-by-20 rectangle
        // whose width matches width = 21.
        boundsPoly = new int[]{0, 0, 21, 0, 21, 20, 0, 20};
        blockRects = new int[][]{
            {6, 0, 15, 6},
            {1, 12, 20, 12},
            {10, 7, 11, 19}
        };
        // One exit outlined by four x,y pairs spanning 9 to 12 across and 11 to 13 down.
        exitRects = new int[][]{
            {9, 11, 12, 11, 12, 13, 9, 13}
        };
        // Three values per door; the two doors sit side by side at 10,12 and 11,12 and differ only
        // in the third value, 0 and 1.
        doorSpecs = new int[][]{
            {10, 12, 0},
            {11, 12, 1}
        };
        
        coinCount = 0;
        spawnPoints = new int[][]{{5, 5}, {25, 5}, {25, 25}};
        enemyCount = 0;
        // Empty arrays that agree with the zero enemy and item counts.
        enemyData = new int[0][];
        itemCount = 0;
        itemData = new int[0][];
        
        timeLimit = 0;
        bonus = 0;
        speedLimit = 6;
        gravityLevel = 3;
        jumpHeight = 20;
        
        pauseMs = 1000;
        lifeCount = 4;
        retryCount = 6;
        checkpoint = 0;
        moveMs = 250;
        
        mapWidth = 1280;
        mapHeight = 1280;
        hidden = 0;
        stepA = 4;
        stepB = 8;
    }
    
    public final Factory createFactory() {
        // The factory handed back is a LevelScene built around this level instance.
        return new LevelScene(this);
    }
    
    public final void reset() {}
}
