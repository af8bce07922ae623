/**
 * Takes the game's key codes: 2 up, 3 left, 4 right, 5 down, 6 fire, 7 and 8 the soft keys.
 * onKey is a key pressed and checkKey a key released; a non-zero result means handled.
 */
public interface Touchable {
    int getCode();
    /**
     * Vehicle answers 3 when it handles a key and 0 otherwise.
     */
    int onKey(int code);
    int checkKey(int code);
}
