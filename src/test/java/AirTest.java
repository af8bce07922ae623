import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// air units and damage: spawning, patrol, chase, attack, losing and restarting
public class AirTest {

    @Before
    public void start() throws Exception {
        Play.start();
    }

    private static int units() {
        // Only AirActor entries count; the map holds other actors too.
        int n = 0;
        for (int i = 0; i < Game.levelMap.actors.size(); i++) {
            n += Game.levelMap.actors.elementAt(i) instanceof AirActor ? 1 : 0;
        }
        return n;
    }

    @Test
    public void unitsFlyInPatrolAndClaimTilesTheyChase() {
        Play.frames(600);
        assertEquals(3, units());
        for (int i = 0; i < Game.levelMap.actors.size(); i++) {
            Object a = Game.levelMap.actors.elementAt(i);
            if (a instanceof AirActor) {
                assertTrue(((AirActor) a).tileIndex != -1);
            }
        }
        // each claimed tile leaves a pile of its gold
        assertTrue(Game.levelMap.accumulated > 0);
        assertTrue(Game.levelMap.entries.size() > 0);
        // Painting must not throw with units and gold piles on the map.
        Play.paint();
    }

    @Test
    public void aUnitShotDownLeavesTheMapAndItsTile() {
        Play.clearUnits();
        AirActor unit = (AirActor) Play.place(new AirActor(new int[]{3, 9}));
        for (int i = 0; i < 400 && AirActor.lockIndex(unit) == -1; i++) {
            Play.frames(1);
        }
        int lock = AirActor.lockIndex(unit);
        assertTrue(lock != -1);
        unit.onHitBy(3);
        // still there for its second, then it marks the quarters under it and is gone
        Play.frames(20);
        assertTrue(Game.levelMap.actors.contains(unit));
        // The quarter is taken half a 64 by 56 tile back from x and y.
        int index = Game.levelMap.tileIndexAt(unit.x - 32, unit.y - 28);
        short quarter = TileMap.sectorMask(unit.x - 32, unit.y - 28);
        assertEquals(0, Game.levelMap.tiles[index] & quarter);
        Play.frames(1);
        assertTrue((Game.levelMap.tiles[index] & quarter) != 0);
        Play.frames(1);
        assertFalse(Game.levelMap.actors.contains(unit));
        // A lost unit frees its lock.
        assertTrue(Game.levelMap.tryLock(lock));
    }

    @Test
    public void aUnitShotDownBeforeItFliesIntoTheMapLeavesToo() {
        AirActor unit = (AirActor) Play.place(new AirActor(new int[]{25, 5}));
        unit.onHitBy(3);
        // The same 22 frames remove it even before it enters the map.
        Play.frames(22);
        assertFalse(Game.levelMap.actors.contains(unit));
    }

    @Test
    public void touchingAUnitDamagesTheVehicleAndDropsGold() {
        Play.clearUnits();
        Vehicle v = Game.player;
        AirActor unit = (AirActor) Play.place(new AirActor(new int[]{3, 1}));
        boolean smoke = false;
        for (int i = 0; i < 400 && !smoke; i++) {
            // Key 4 drives the vehicle toward +x and into the unit.
            Game.key(4, true);
            Play.frames(1);
            // smoke shows just after a hit above half damage
            Play.Recorder g = new Play.Recorder();
            v.drawTop(g, 100, 100);
            // Exactly one rect in the top drawing is the smoke.
            smoke = g.rects == 1;
        }
        Game.key(4, false);
        assertTrue(smoke);
        assertEquals(2, v.getDamageLevel());
        // from half damage each hit drops gold on the map
        assertTrue(Game.levelMap.accumulated > 0);
        // the damage decays a second after the last hit
        Game.levelMap.actors.removeElement(unit);
        // 15 frames is too soon for decay; after 200 more the damage is gone.
        Play.frames(15);
        assertEquals(2, v.getDamageLevel());
        Play.frames(200);
        assertEquals(0, v.getDamageLevel());
    }

    @Test
    public void pastMaxDamageTheLevelStartsAgain() throws Exception {
        Vehicle old = Game.player;
        TileMap oldMap = Game.levelMap;
        // 51 passes the maximum: play stops and a loader rebuilds the level.
        old.addDamage(51);
        assertTrue(Game.stopped);
        // keys no longer reach the vehicle
        int x = old.x;
        Play.hold(4, 10);
        assertEquals(x, old.x);
        GameLoader loader = Game.loader;
        // The loader clears Game.loader once the new player and map are in place.
        loader.join();
        assertNull(Game.loader);
        assertNotSame(old, Game.player);
        assertNotSame(oldMap, Game.levelMap);
        assertFalse(Game.stopped);
        // the HUD keeps its common items and takes the new level's
        assertEquals(4, Game.drawables.size());
        assertTrue(Game.drawables.contains(Game.player.statusIcon));
        Play.hold(4, 10);
        assertTrue(Game.player.x > x);
    }
}
