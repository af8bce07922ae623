/**
 * State that does nothing.
 */
final class IdleBehavior implements State {
    /**
     * Every method is empty, so entering, leaving or updating has no effect.
     */
    public final void enter(State prev) {}
    public final void exit() {}
    public final void update() {}
}
