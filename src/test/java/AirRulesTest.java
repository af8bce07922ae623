/*
 * Unit tests for the air units and the helpers they use. Each test starts from a freshly loaded
 * level with its own air units removed and a single unit placed. Steering, direction picking and
 * route scoring are checked on that unit, the path solver and fixed-point helpers on their own,
 * chase and patrol frame by frame through Play, and vehicle damage by the gold it drops.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// the rules the air units rest on
public class AirRulesTest {
    private AirActor unit;

    @Before
    public void start() throws Exception {
        Play.start();
        // Clearing the level's own units leaves the placed one alone, so the lock and chase checks
        // concern only it.
        Play.clearUnits();
        unit = (AirActor) Play.place(new AirActor(new int[]{3, 9}));
    }

    @Test
    public void directionToPicksTheNearestOfFour() {
        // A zero offset has no larger axis, so the unit's current facing is expected back.
        assertEquals(unit.facing, unit.directionTo(0, 0));
        assertEquals(2, unit.directionTo(100, 10));
        assertEquals(6, unit.directionTo(-100, 10));
        assertEquals(0, unit.directionTo(10, -100));
        assertEquals(4, unit.directionTo(10, 100));
        // near the diagonal the larger axis still decides
        assertEquals(2, unit.directionTo(100, 90));
        assertEquals(4, unit.directionTo(90, 100));
    }

    @Test
    public void steerToArrivesGoesRoundBlocksAndFliesFreeOffTheMap() {
        int tx = unit.x + 64;
        int ty = unit.y;
        int result = 0;
        // Each pass moves the clock 50 ms before steering, and the 100-pass cap makes a unit that
        // never arrives fail the asserts instead of looping forever.
        for (int i = 0; i < 100 && result == 0; i++) {
            Game.frameTime += 50;
            result = unit.steerTo(tx, ty);
        }
        assertEquals(1, result);
        assertEquals(tx, unit.x);
        // no route at all: nothing to walk
        Game.levelMap.tiles[unit.tileIndex + 2] |= 0x1000;
        for (int c = 0; c < 21; c++) {
            Game.levelMap.tiles[c + 13 * 21] |= 0x1000;
            Game.levelMap.tiles[c + 7 * 21] |= 0x1000;
        }
        assertEquals(2, unit.steerTo(unit.x + 128, unit.y));
        // off the map anything goes
        AirActor outside = new AirActor(new int[]{30, 30});
        int x = outside.x;
        for (int i = 0; i < 10; i++) {
            Game.frameTime += 50;
            assertEquals(0, outside.steerTo(x - 500, outside.y));
        }
        assertTrue(outside.x < x);
    }

    @Test
    public void scoreRouteRatesHowCloseTheTargetComes() {
        // cx, cy is the unit's box corner, the point that the target offsets below are measured
        // from.
        int cx = unit.x - unit.width / 2;
        int cy = unit.y - unit.height / 2;
        // within the range: 1
        assertEquals(1, unit.scoreRoute(0, cx + 30, 0, cy + 30));
        // its shifted place within half the range: 1
        assertEquals(1, unit.scoreRoute(-100, cx + 120, 0, cy));
        // within its radius and on the line of its step: 3
        unit.sampleCount = 1;
        unit.setFacing(2);
        assertEquals(3, unit.scoreRoute(0, cx - 150, 0, cy));
        assertEquals(0, unit.scoreRoute(0, cx, 0, cy + 150));
        // far: 0
        assertEquals(0, unit.scoreRoute(0, cx + 600, 0, cy + 500));
    }

    @Test
    public void pathSolverGoesRoundABlockedRectangle() {
        TileMap map = new TileMap(12, 12, new short[144]);
        Game.levelMap = map;
        for (int row = 4; row <= 5; row++) {
            map.tiles[5 + row * 12] |= 0x1000;
            map.tiles[6 + row * 12] |= 0x1000;
        }
        int[][] samples = new int[3][4];
        // Column 3, row 5 of the 64 by 56 tiles, offset 56 and 49 into the tile; the target is
        // five columns right on the same row, beyond the block in columns 5 and 6.
        int x = 3 * 64 + 56;
        int y = 5 * 56 + 49;
        int count = PathSolver.solve(samples, x, y, x + 5 * 64, y, 0);
        // samples holds x values in row 0 and y values in row 1; four points come back, starting
        // at the start and ending at the target.
        assertEquals(4, count);
        assertEquals(x, samples[0][0]);
        assertEquals(x + 5 * 64, samples[0][3]);
        assertEquals(y, samples[1][3]);
        // the detour runs above the rectangle; after failures, below it
        assertTrue(samples[1][1] <= 4 * 56);
        // With a failure count of 4 instead of 0, the detour is expected to pass below rows 4 and
        // 5 rather than above them.
        PathSolver.solve(samples, x, y, x + 5 * 64, y, 4);
        assertTrue(samples[1][1] - 42 >= 6 * 56);
    }

    @Test
    public void trigMatchesPlainArithmetic() {
        assertEquals(300, Trig.toPixels(Trig.toFixed(300)));
        assertEquals(Trig.toFixed(25), Trig.sqrt(Trig.toFixed(625)));
        // 640 squared plus 560 squared is 723200, whose root is about 850.4, so toPixels truncates
        // it to 850.
        assertEquals(850, Trig.toPixels(Trig.sqrt(Trig.toFixed(640 * 640 + 560 * 560))));
        // The fixed product of 64 and 800 is about 3.4 billion, past int range, so mix works in
        // long; dividing by fixed 60 leaves 853, the same as 51200 / 60.
        assertEquals(64 * 800 / 60, Trig.toPixels(Trig.mix(Trig.toFixed(64), Trig.toFixed(800), Trig.toFixed(60))));
    }

    @Test
    public void chaseDwellsClaimsAndReleases() {
        for (int i = 0; i < 400 && AirActor.lockIndex(unit) == -1; i++) {
            Play.frames(1);
        }
        int lock = AirActor.lockIndex(unit);
        assertTrue(lock != -1);
        int entries = Game.levelMap.entries.size();
        // it arrives, dwells the chase delay, claims the tile and patrols again
        int arrived = -1;
        for (int i = 0; i < 400; i++) {
            Play.frames(1);
            // The first frame in state 1 is taken as arrival, and its time is kept to check the
            // dwell against chaseDelay once the lock is released.
            if (arrived == -1 && AirActor.state(unit) == 1) {
                arrived = Game.frameTime;
            }
            if (AirActor.lockIndex(unit) == -1) {
                break;
            }
        }
        assertTrue(arrived != -1 && Game.frameTime - arrived >= AirActor.chaseDelay());
        assertEquals(entries + 1, Game.levelMap.entries.size());
        // The lock succeeding again shows the unit gave up the tile it had claimed.
        assertTrue(Game.levelMap.tryLock(lock));
        assertTrue(AirActor.getNextTime(unit) > Game.frameTime);
        assertTrue(unit.state instanceof PatrolBehavior);
    }

    @Test
    public void patrolLoopsThroughItsWaypoints() {
        Game.levelMap.actors.removeElement(unit);
        unit = (AirActor) Play.place(new AirActor(new int[]{3, 9, 3, 9, 5, 9}));
        AirActor.setNextTime(unit, 1000000);
        int visits = 0;
        int last = -1;
        for (int i = 0; i < 600; i++) {
            Play.frames(1);
            int at = (unit.x - unit.width / 2) / 64;
            // A visit counts only when the column changes between 3 and 5, so lingering at one
            // waypoint counts once.
            if ((at == 3 || at == 5) && at != last) {
                visits++;
                last = at;
            }
        }
        // 3, 5, then back to 3 and on
        assertTrue(visits >= 3);
    }

    @Test
    public void damageBandsAndGoldDrops() {
        Vehicle v = Game.player;
        v.gold = 250;
        // A damage of 5 stays at level 0 and drops nothing; at 25 it reaches level 2 and 2 of the
        // 250 gold is dropped.
        v.addDamage(5);
        assertEquals(0, v.getDamageLevel());
        assertEquals(250, v.gold);
        v.addDamage(20);
        assertEquals(2, v.getDamageLevel());
        // from half damage: 1% of the gold
        assertEquals(248, v.gold);
        v.gold = 50;
        v.addDamage(12);
        assertEquals(3, v.getDamageLevel());
        assertEquals(49, v.gold);
        // The map's accumulated 3 is the 2 and then the 1 taken from the vehicle.
        assertEquals(3, Game.levelMap.accumulated);
    }
}
