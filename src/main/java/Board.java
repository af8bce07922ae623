/**
 * The scene's board, at a world position; open while it has hit points.
 */
final class Board extends FixedActor {

    Board(int x_, int y_) {
        // Twelve hit points; isOpen turns false once hits bring them to 0 or below.
        super(x_, y_, 12);
    }

    boolean isOpen() {
        return hitPoints > 0;
    }
}
