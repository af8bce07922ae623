/**
 * Makes a door or other two-sprite effect of a type at a world point.
 */
final class EffectFactory implements Factory {
    private final int type;
    private final int x;
    private final int y;

    EffectFactory(int type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }

    // type t draws sprites 78 + 2t, then 79 + 2t
    public Actor create() {
        // Type 1, for example, uses sprites 80 and 81.
        return new TwoFrameSprite(78 + 2 * type, 79 + 2 * type, x, y);
    }
}
