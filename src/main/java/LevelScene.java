/**
 * Builds a level's map and everything on it, and returns the vehicle.
 */
final class LevelScene implements Factory {
    private final Level level;

    LevelScene(Level level) {
        this.level = level;
    }

    public Actor create() {
        // The map's height is the largest value at the odd indexes of boundsPoly. For {0,0, 10,12,
        // 3,8} it is 12.
        int height = 0;
        for (int i = 1; i < level.boundsPoly.length; i += 2) {
            height = Math.max(height, level.boundsPoly[i]);
        }
        // The map is published to Game.levelMap before any actor is built, since AirActor's
        // constructor reads it.
        TileMap map = new TileMap(level.width, height, new short[level.width * height]);
        Game.levelMap = map;
        Game.tileTypes = new short[map.tiles.length];
        for (int i = 0; i < level.doorSpecs.length; i++) {
            int[] d = level.doorSpecs[i];
            // Door specs place the effect at the tile's top-left world corner, x * 64 and y * 56.
            map.queueAdd(Vehicle.createEffect(d[2], d[0] * 64, d[1] * 56).create());
        }
        for (int i = 0; i < level.spawnPoints.length; i++) {
            map.queueAdd(new SpriteFactory(level.spawnPoints[i]).create());
        }
        for (int i = 0; i < level.enemyData.length; i++) {
            map.queueAdd(new GroundActor(level.enemyData[i]));
        }
        for (int i = 0; i < level.itemData.length; i++) {
            map.queueAdd(new LevelConfig(level.itemData[i]));
        }
        Vehicle player = new Vehicle(level.startX * 64, level.startY * 56, 4);
        // inside the one-tile border that moveActor requires
        player.x = Math.min(Math.max(player.x, 64 + player.width), map.width * 64);
        player.y = Math.min(Math.max(player.y, 56 + player.height), height * 56);
        // The draw point starts at the vehicle's centre, because step and paint read drawX and
        // drawY to centre the view.
        player.drawX = player.x - player.width / 2;
        player.drawY = player.y - player.height / 2;
        map.queueAdd(player);
        player.register();
        Vehicle.configure(level);
        map.commitChanges();
        return player;
    }
}
