/**
 * Strategy interface for actor behaviors.
 */
public interface State {
    void enter();
    /**
     * next is the state that follows; implementations may ignore it.
     */
    void exit(State next);
    void update();
}
