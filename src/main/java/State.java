/**
 * Strategy interface for actor behaviors.
 */
public interface State {
    /**
     * prev is the state being left; implementations may ignore it.
     */
    void enter(State prev);
    void exit();
    void update();
}
