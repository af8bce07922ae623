import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// the level's scene: hint, drag, timed move, chase, ending and credits
public class SceneTest {
    private Scene scene;

    @Before
    public void start() throws Exception {
        Play.start();
        // The scene tests run with no air units on the map.
        Play.clearUnits();
        scene = Game.level.scene;
    }

    // runs n frames and tells whether the line was shown in any of them
    private static boolean shows(String line, int n) {
        boolean seen = false;
        for (int i = 0; i < n; i++) {
            Play.frames(1);
            // Every frame is checked, because a line may show only briefly. The |= keeps a
            // sighting.
            seen |= line.equals(Play.line());
        }
        return seen;
    }

    private static Board board() {
        for (int i = 0; i < Game.levelMap.actors.size(); i++) {
            if (Game.levelMap.actors.elementAt(i) instanceof Board) {
                return (Board) Game.levelMap.actors.elementAt(i);
            }
        }
        // null when the map holds no Board.
        return null;
    }

    // drives into the timed move and through more than eight moves after its first 2.8 s
    private void driveToTheChase() {
        // At 50 ms a frame (StartTest sees frameTime 150 after 3 frames), one second is 20 frames
        // and 2.8 s is 56. Eleven frames reach the drag state, as in the first test's 1 + 10.
        Play.frames(11);
        Play.hold(4, 4);
        Play.frames(20);
        assertSame(scene.timedMoveState, scene.state);
        Play.frames(57);
        Play.hold(5, 1);
        Play.hold(5, 20);
    }

    @Test
    public void theScenePlaysFromTheHintToTheCredits() {
        Play.frames(1);
        assertTrue(scene.state instanceof HintState);
        assertTrue(Draw.isLocked(22));
        Play.frames(10);
        assertSame(scene.dragState, scene.state);
        // one second after the vehicle first moves: the timed move, its line and panel
        Play.hold(4, 4);
        assertTrue(shows("[line 172]", 20));
        assertSame(scene.timedMoveState, scene.state);
        assertTrue(Game.drawables.contains(scene.menu));
        Play.frames(57);
        Play.hold(5, 1);
        Play.hold(5, 20);
        // the chase: a board far off and a trail of dots to it
        assertSame(scene.chaseState, scene.state);
        Board board = board();
        // The board's first place. The board test shows that a vehicle near it sends the board to
        // (192, 168).
        assertEquals(1152, board.x);
        assertTrue(shows("[line 176]", 60));
        // gold piles up on the map: cue, line, cue, and the trail goes
        Game.player.addDamage(30);
        assertTrue(Game.levelMap.accumulated > 0);
        assertTrue(shows("[line 174]", 60));
        // Sixty frames is three seconds, after which no Trail may be left among the drawables.
        Play.frames(60);
        for (int i = 0; i < Game.drawables.size(); i++) {
            assertFalse(Game.drawables.elementAt(i) instanceof Trail);
        }
        // driven below the board, facing down it fires upward and shoots it down: the level ends
        Play.hold(4, 1);
        Play.hold(4, 32);
        Play.frames(60);
        Play.hold(5, 1);
        Play.hold(5, 40);
        Play.frames(60);
        // Capped at 60 bursts so that a miss fails the assert below instead of looping forever.
        for (int i = 0; i < 60 && board.isOpen(); i++) {
            Play.hold(6, 20);
        }
        assertFalse(board.isOpen());
        assertTrue(shows("[line 195]", 2));
        assertSame(scene.endingState, scene.state);
        Play.frames(30);
        assertEquals(6, Game.drawables.size() - 1);
        Play.frames(40);
        assertSame(scene.creditsState, scene.state);
        assertTrue(shows("[line 168]", 2));
        int entered = scene.stateStart;
        Play.frames(46);
        // Within 46 frames the credits enter their state again, which moves stateStart forward.
        assertTrue(scene.stateStart > entered);
        // the ending's left soft key ends the MIDlet
        Game.midlet = new GameMidlet();
        try {
            Game.key(7, true);
        } catch (NullPointerException noHost) {
            // no MicroEmulator here to take the MIDlet down
        }
        // This holds whether or not the exit call throws.
        assertNull(Game.midlet);
    }

    @Test
    public void theTimedMoveCountsOnlyMovesAfterItsFirstSeconds() {
        Play.frames(11);
        Play.hold(4, 4);
        Play.frames(20);
        assertSame(scene.timedMoveState, scene.state);
        // moves in the first 2.8 s do not count
        Play.hold(5, 1);
        Play.hold(5, 20);
        Play.frames(37);
        assertSame(scene.timedMoveState, scene.state);
        Play.hold(4, 1);
        Play.hold(4, 6);
        assertSame(scene.timedMoveState, scene.state);
        Play.hold(4, 20);
        assertSame(scene.chaseState, scene.state);
        // entered again, its first seconds start again
        scene.changeState(scene.timedMoveState);
        Play.hold(4, 30);
        assertSame(scene.timedMoveState, scene.state);
    }

    @Test
    public void theDragTimerIsSetOnceBySomeMove() {
        Play.frames(11);
        Play.hold(4, 4);
        // moving on does not restart the second
        Play.hold(4, 10);
        Play.frames(10);
        assertSame(scene.timedMoveState, scene.state);
    }

    @Test
    public void theBoardGoesToTheOtherPlaceWhenTheVehicleIsNearTheFirst() {
        driveToTheChase();
        assertEquals(1152, board().x);
        Game.levelMap.queueRemove(board());
        Vehicle v = Game.player;
        // tileIndex is kept equal to the tile that moveActor returns.
        v.tileIndex = Game.levelMap.moveActor(v, 1152, 952);
        scene.changeState(scene.chaseState);
        Play.frames(1);
        assertEquals(192, board().x);
        assertEquals(168, board().y);
    }

    @Test
    public void theEndingAddsItsKeyAndOverlayOnce() {
        scene.changeState(scene.endingState);
        int hud = Game.drawables.size();
        Play.frames(66);
        // Sixty-six frames is 3.3 s. The ending adds exactly two drawables, its key and overlay.
        assertEquals(hud + 2, Game.drawables.size());
        // re-entered, it adds nothing more
        scene.changeState(scene.endingState);
        Play.frames(66);
        assertEquals(hud + 2, Game.drawables.size());
    }

    @Test
    public void theTrailGrowsToTheBoardThenStays() {
        Board board = new Board(1152, 952);
        Trail trail = new Trail(board, Game.viewport);
        trail.start();
        assertEquals(1, trail.state);
        assertTrue(Game.drawables.contains(trail));
        int steps = 0;
        // Capped at 100 steps so that a trail stuck in state 1 fails instead of hanging.
        while (trail.state == 1 && steps < 100) {
            trail.advance();
            steps++;
        }
        assertEquals(2, trail.state);
        assertTrue(steps > 30);
        trail.advance();
        assertEquals(2, trail.state);
        trail.finish();
        assertFalse(trail.isActive());
        Play.frames(1);
        // finish only deactivates the trail. It leaves the drawables on the next frame.
        assertFalse(Game.drawables.contains(trail));
    }
}
