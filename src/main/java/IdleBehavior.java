/**
 * State that does nothing.
 */
final class IdleBehavior implements State {
    /**
     * Every method is empty, so entering, leaving or updating has no effect.
     */
    public final void enter() {}
    public final void exit(State next) {}
    public final void update() {}
}
