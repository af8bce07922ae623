/*
 * Each test restarts play with Play.start, then drives the game through Play helpers that hold
 * keys and step frames. The tests check weapon effects by whether actors are still in
 * Game.levelMap.actors, by the player's weapon type and flash end time, by fill and rectangle
 * counts taken from a Play.Recorder, and by which sound slots Draw.isLocked reports. Key 6 is held
 * to fire, and key 4 is held to drive onto a pickup.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// weapons: firing, targets, pickups and weapon sounds
public class WeaponTest {

    @Before
    public void start() throws Exception {
        Play.start();
    }

    /**
     * Scans the actor list in order and returns the first AirActor, or null if the level has none.
     */
    private static AirActor firstUnit() {
        for (int i = 0; i < Game.levelMap.actors.size(); i++) {
            if (Game.levelMap.actors.elementAt(i) instanceof AirActor) {
                return (AirActor) Game.levelMap.actors.elementAt(i);
            }
        }
        return null;
    }

    @Test
    public void fireShootsAnAirUnitOffTheMapThenReloads() {
        AirActor unit = firstUnit();
        Play.faceLeft();
        assertEquals(3, Game.player.facing);
        int frames = 0;
        // Fires in ten-frame holds, capped at 600 frames, so a missed target ends the loop and
        // fails the assertion below instead of looping forever.
        while (Game.levelMap.actors.contains(unit) && frames < 600) {
            Play.hold(6, 10);
            frames += 10;
        }
        assertFalse(Game.levelMap.actors.contains(unit));
        Play.paint();
        // a burst of six shots a second apart, then the reload bar for two seconds
        Play.frames(200);
        Play.hold(6, 121);
        Play.Recorder g = new Play.Recorder();
        // Two fills drawn after 121 held frames show the reload bar; 41 frames later nothing is
        // filled, so the reload is over.
        Vehicle.paintTimer(Game.player, g, 86);
        assertEquals(2, g.fills);
        Play.frames(41);
        g = new Play.Recorder();
        Vehicle.paintTimer(Game.player, g, 86);
        assertEquals(0, g.fills);
    }

    @Test
    public void groundTargetsTakeHitsAndLeaveTheMap() {
        GameLevel level = new GameLevel();
        level.enemyData = new int[][]{{4, 1, 2}};
        Play.load(level);
        Play.clearUnits();
        // The cast relies on the level's single enemy being the first actor left after clearUnits.
        GroundActor ground = (GroundActor) Game.levelMap.actors.elementAt(0);
        Play.faceLeft();
        // Up to twenty 20-frame bursts; the destroyed target stays recorded as the player's
        // activeBuilding.
        for (int i = 0; i < 20 && Game.levelMap.actors.contains(ground); i++) {
            Play.hold(6, 20);
        }
        assertFalse(Game.levelMap.actors.contains(ground));
        assertSame(ground, Game.player.activeBuilding);
    }

    @Test
    public void aPickupChangesTheWeaponUntilItsLifetimeEnds() {
        GameLevel level = new GameLevel();
        level.itemData = new int[][]{{3, 1, 1}};
        Play.load(level);
        Play.clearUnits();
        LevelConfig pickup = (LevelConfig) Game.levelMap.actors.elementAt(0);
        // Driving for 20 frames with key 4 runs over the pickup, which removes it and switches the
        // weapon type to 1.
        Play.hold(4, 20);
        assertFalse(Game.levelMap.actors.contains(pickup));
        assertEquals(1, Vehicle.getWeaponType(Game.player));
        // it blinks in its last 2.5 s, then the vehicle's own weapon is back
        int blinks = 0;
        for (int i = 0; i < 50; i++) {
            Play.Recorder g = new Play.Recorder();
            Game.player.statusIcon.draw(g);
            // A draw with no rectangles is an off phase of the blink: none occur in the first 50
            // frames, some occur after 320 more, and 40 frames later weapon type 0 is back.
            blinks += g.rects == 0 ? 1 : 0;
            Play.frames(1);
        }
        assertEquals(0, blinks);
        Play.frames(320);
        for (int i = 0; i < 40; i++) {
            Play.Recorder g = new Play.Recorder();
            Game.player.statusIcon.draw(g);
            blinks += g.rects == 0 ? 1 : 0;
            Play.frames(1);
        }
        assertTrue(blinks > 0);
        Play.frames(40);
        assertEquals(0, Vehicle.getWeaponType(Game.player));
    }

    @Test
    public void targetChoiceFollowsTheBandAndTheKinds() {
        Play.clearUnits();
        TileMap map = Game.levelMap;
        Vehicle v = Game.player;
        // The search point is the vehicle's position less half its width and height.
        int px = v.x - v.width / 2;
        int py = v.y - v.height / 2;
        // only the vehicle: it never finds itself
        assertNull(map.findActorNear(px, py, 256));
        GroundActor near = new GroundActor(new int[]{3, 1, 5});
        Play.place(near);
        assertSame(near, map.findActorNear(px, py, 256));
        // outside the band on this side
        assertNull(map.findActorNear(px, py, -256));
        // a fixed target wins at any distance
        Board far = new Board(px + 240 + 32, py + 28);
        Play.place(far);
        assertSame(far, map.findActorNear(px, py, 256));
        // mostly vertical offsets belong to the vertical search
        assertNull(map.findActorNearVertical(px, py, 256));
    }

    @Test
    public void aRequestDuringTheReloadIsDropped() {
        Play.clearUnits();
        Play.hold(6, 121);
        // After the first burst and its reload, the flash end time holds the last shot. A press 60
        // frames later is ignored, and the next press starts a new burst.
        int lastShot = Vehicle.getFlashEndTime(Game.player);
        Play.hold(6, 1);
        Play.frames(60);
        assertEquals(lastShot, Vehicle.getFlashEndTime(Game.player));
        Play.hold(6, 1);
        assertTrue(Vehicle.getFlashEndTime(Game.player) > lastShot);
        // a burst with no target starts with the weapon's sound, played at the frame's end
        assertTrue(Draw.isLocked(24));
    }

    @Test
    public void soundsGoToTheHighestPriorityInView() {
        Play.frames(1);
        Marker away = new Marker();
        away.x = 5000;
        away.y = 5000;
        // Requests are gathered between capture and release, and slots are only locked at release.
        // Slot 12 wins here: 13 ties it at priority 9, and 30 is far out of view despite its
        // priority of 100.
        TargetTracker.capture();
        TargetTracker.trackWithPriority(away, 30, 100);
        TargetTracker.trackWithPriority(Game.player, 12, 9);
        TargetTracker.trackWithPriority(Game.player, 13, 9);
        TargetTracker.release();
        assertTrue(Draw.isLocked(12));
        assertFalse(Draw.isLocked(13));
        assertFalse(Draw.isLocked(30));
        // a slot still playing is skipped; low priorities wait out the cooldown
        TargetTracker.capture();
        // Slot 12 is still playing, so 14 plays at priority 8; 5 at priority 6 then falls within
        // the cooldown.
        TargetTracker.trackWithPriority(Game.player, 12, 50);
        TargetTracker.trackWithPriority(Game.player, 14, 8);
        TargetTracker.release();
        assertTrue(Draw.isLocked(14));
        TargetTracker.capture();
        TargetTracker.trackWithPriority(Game.player, 5, 6);
        TargetTracker.release();
        assertFalse(Draw.isLocked(5));
        // one near the view's middle, even a little below it, outranks one at its edge
        Marker edge = new Marker();
        edge.x = Game.viewport.boundX(1);
        edge.y = Game.viewport.boundY(1);
        Marker middle = new Marker();
        middle.x = Game.viewport.centerX;
        // Placed a quarter of the view's height below its centre, minus one pixel.
        middle.y = Game.viewport.centerY + (Game.viewport.boundY(Draw.screenHeight) - Game.viewport.boundY(0)) / 4 - 1;
        TargetTracker.capture();
        TargetTracker.trackWithPriority(edge, 16, 9);
        TargetTracker.trackWithPriority(middle, 17, 9);
        TargetTracker.release();
        assertTrue(Draw.isLocked(17));
    }
}
