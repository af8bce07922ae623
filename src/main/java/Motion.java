/**
 * What an air unit's drawing reads: its facing (0 up, clockwise to 7) and its speed.
 */
final class Motion {
    int speed;
    /**
     * Starts at 4, facing down.
     */
    int facing = 4;

    void setSpeed(int speed_) {
        speed = speed_;
    }

    void setFacing(int facing_) {
        facing = facing_;
    }
}
