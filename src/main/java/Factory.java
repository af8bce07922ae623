/**
 * Makes an actor.
 */
public interface Factory {
    /**
     * Both implementations shown build a new actor on each call.
     */
    Actor create();
}
