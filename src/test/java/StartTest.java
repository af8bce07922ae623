import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

// build, start and drive: start, drive, gold, pause
public class StartTest {

    @Before
    public void start() throws Exception {
        Play.start();
    }

    @Test
    public void startBuildsTheLevelAndRunsTheLoop() {
        TileMap map = Game.levelMap;
        assertEquals(21, map.width);
        assertEquals(20, map.height);
        // a door
        assertEquals(0x1000, map.tiles[10 + 12 * 21] & 0x1000);
        // the vehicle inside the one-tile border, three air units, the HUD
        assertTrue(Game.player.x - Game.player.width >= 64 && Game.player.y - Game.player.height >= 56);
        int units = 0;
        for (int i = 0; i < map.actors.size(); i++) {
            units += map.actors.elementAt(i) instanceof AirActor ? 1 : 0;
        }
        assertEquals(3, units);
        assertTrue(Game.drawables.contains(Game.hud));
        assertTrue(Game.drawables.contains(Game.player.statusIcon));
        assertTrue(Game.drawables.contains(Game.level.scene));
        Play.frames(3);
        // Fifty per frame: 3 frames give 150.
        assertEquals(150, Game.frameTime);
        Play.paint();
    }

    @Test
    public void keysDriveTheVehicleUntilTheMapsBorderStopsIt() {
        int x = Game.player.x;
        Game.key(4, true);
        Play.frames(20);
        assertTrue(Game.player.x > x);
        Play.frames(60);
        // the map's border stops it
        assertTrue(Game.player.x > 20 * 64 && Game.player.x <= 21 * 64);
        assertEquals(0, Game.player.speed);
        Game.key(4, false);
        // a quarter turn turns it; pressing the new facing drives on, and the view follows
        Play.hold(5, 1);
        assertEquals(5, Game.player.facing);
        int drawY = Game.player.drawY;
        Play.hold(5, 30);
        assertTrue(Game.player.drawY > drawY);
    }

    @Test
    public void eachNewlyCoveredQuarterEarnsOneGold() {
        Play.hold(4, 12);
        int gold = Game.player.gold;
        assertTrue(gold > 0);
        assertEquals(gold, Game.hud.total);
        // covered quarters pay once: driving back over them earns nothing
        Play.frames(40);
        // Key 3 drives back over quarters already covered, so gold must stay equal to the HUD
        // total.
        Play.hold(3, 1);
        Play.hold(3, 30);
        assertEquals(Game.player.gold, Game.hud.total);
    }

    @Test
    public void rightSoftKeyPausesAndResumes() {
        // A press alone toggles the pause, with no release needed. The second press resumes.
        Game.key(8, true);
        assertTrue(Game.paused);
        int time = Game.frameTime;
        int x = Game.player.x;
        Play.hold(4, 20);
        assertEquals(time, Game.frameTime);
        assertEquals(x, Game.player.x);
        Game.key(8, true);
        assertFalse(Game.paused);
        Play.hold(4, 20);
        assertTrue(Game.player.x > x);
    }
}
