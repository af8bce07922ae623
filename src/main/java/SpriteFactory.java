/**
 * Factory for AirActor instances.
 */
final class SpriteFactory implements Factory {
    private final int[] levelData;
    
    SpriteFactory(int[] levelData) {
        // This same array reference is passed to every AirActor that create builds.
        this.levelData = levelData;
    }
    
    public final Actor create() {
        return new AirActor(levelData);
    }
}
