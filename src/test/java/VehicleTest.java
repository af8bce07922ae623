import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// the vehicle's own rules: speed ticks and turning
public class VehicleTest {

    @Before
    public void start() throws Exception {
        Play.start();
    }

    @Test
    public void speedGrowsEachTickUpToTheLevelsTopSpeed() {
        Vehicle v = Game.player;
        Game.key(4, true);
        // a tick each 200 ms: velocity 2, then 3 a tick
        Play.frames(2);
        assertEquals(2, v.speed);
        Play.frames(4);
        assertEquals(5, v.speed);
        Play.frames(4);
        assertEquals(8, v.speed);
        Game.key(4, false);
        // down the left side there is room to reach the top speed, never passed
        Play.hold(5, 1);
        Game.key(5, true);
        int top = 0;
        for (int i = 0; i < 40; i++) {
            Play.frames(1);
            top = Math.max(top, v.speed);
        }
        assertEquals(22, top);
        // releasing brakes, then reverses down to a stop
        Game.key(5, false);
        Play.frames(40);
        assertEquals(0, v.speed);
    }

    @Test
    public void aTurnSnapsToTheGridAndCostsSpeed() {
        Vehicle v = Game.player;
        Play.hold(4, 6);
        // Not on the 32-pixel grid before the turn, so the snap below is observable.
        assertTrue((v.x + 1) % 32 != 0);
        int speed = v.speed;
        Play.hold(5, 1);
        assertEquals(5, v.facing);
        assertEquals(0, (v.x + 1) % 32);
        // Integer percentage: speed 8 would become 8 * 70 / 100 = 5.
        assertEquals(speed * 70 / 100, v.speed);
        // the opposite key turns sideways first
        Play.frames(3);
        Play.hold(2, 1);
        assertEquals(3, v.facing);
    }
}
