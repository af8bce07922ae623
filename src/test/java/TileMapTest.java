import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// the map rules that driving, gold and the air units rest on
public class TileMapTest {
    private TileMap map;

    @Before
    public void newMap() throws Exception {
        Play.start();
        // A 6 x 6 map with no flags set. It goes into Game.levelMap because the map code reads the
        // game's map there.
        map = new TileMap(6, 6, new short[36]);
        Game.levelMap = map;
    }

    private static Marker marker(int x, int y) {
        Marker m = new Marker();
        m.x = x;
        m.y = y;
        m.width = 48;
        m.height = 42;
        return m;
    }

    @Test
    public void moveActorKeepsTheBorderAndBlockedTiles() {
        Marker m = marker(120, 100);
        // (120, 100) with a 48 x 42 box lands in tile (1, 1), index 1 + 1 * 6 = 7. A refused move
        // returns -1.
        assertEquals(1 + 1 * 6, map.moveActor(m, 120, 100));
        // the one-tile border and the far edge
        assertEquals(-1, map.moveActor(m, 100, 100));
        assertEquals(-1, map.moveActor(m, 120, 90));
        assertEquals(-1, map.moveActor(m, 6 * 64 + 1, 100));
        // (384, 336) is still accepted, as the last tile (5, 5), but 385 is refused.
        assertEquals(5 + 5 * 6, map.moveActor(m, 6 * 64, 6 * 56));
        // a blocked tile under the centre or under a corner of the box
        map.tiles[2 + 2 * 6] |= 0x1000;
        // Box 136..184 by 119..161, with its centre in tile (2, 2).
        assertEquals(-1, map.moveActor(m, 2 * 64 + 56, 2 * 56 + 49));
        // Box 100..148 by 90..132, with only the far corner in tile (2, 2).
        assertEquals(-1, map.moveActor(m, 2 * 64 + 20, 2 * 56 + 20));
        // the other kind of blocking does not stop this kind of move
        map.tiles[2 + 2 * 6] = 0x2000;
        assertEquals(2 + 2 * 6, map.moveActor(m, 2 * 64 + 56, 2 * 56 + 49));
        // A move that succeeds stores the new position in the actor.
        assertEquals(2 * 64 + 56, m.x);
    }

    @Test
    public void sectorMaskPicksTheQuarter() {
        // A tile's quarters are 32 by 28: 1 and 2 on top, 4 and 8 below, left then right.
        assertEquals(1, TileMap.sectorMask(64 + 10, 56 + 10));
        assertEquals(2, TileMap.sectorMask(64 + 40, 56 + 10));
        assertEquals(4, TileMap.sectorMask(64 + 10, 56 + 30));
        assertEquals(8, TileMap.sectorMask(64 + 40, 56 + 30));
    }

    @Test
    public void entriesAreFoundAddedToAndRemoved() {
        // Arguments are amount, tile, and a point in that tile: tile 7 gives (7 % 6 * 64 + 10, 7 /
        // 6 * 56 + 10) = (74, 66).
        TileEntry a = map.obtainEntry(3, 7, 7 % 6 * 64 + 10, 7 / 6 * 56 + 10);
        TileEntry b = map.obtainEntry(2, 20, 20 % 6 * 64 + 10, 20 / 6 * 56 + 10);
        TileEntry c = map.obtainEntry(1, 14, 14 % 6 * 64 + 10, 14 / 6 * 56 + 10);
        assertSame(a, map.findEntry(7));
        assertSame(b, map.findEntry(20));
        assertSame(c, map.findEntry(14));
        assertNull(map.findEntry(8));
        // a second pile on the same tile adds to the first
        assertSame(a, map.obtainEntry(4, 7, 0, 0));
        assertEquals(7, a.amount);
        // 3 + 2 + 1 + 4 = 10. The second pile on tile 7 makes 3 + 4 = 7.
        assertEquals(10, map.accumulated);
        map.removeEntry(a);
        assertNull(map.findEntry(7));
        // A removed entry is never handed out again, and a new one is made.
        assertNotSame(a, map.obtainEntry(1, 7, 7 % 6 * 64 + 10, 7 / 6 * 56 + 10));
    }

    @Test
    public void actorsStaySortedAndLowerBoundFindsThem() {
        Marker low = marker(300, 300);
        Marker high = marker(200, 100);
        Marker middle = marker(100, 200);
        map.queueAdd(low);
        map.queueAdd(high);
        map.queueAdd(middle);
        map.commitChanges();
        // The order here matches y ascending: 100, 200, 300.
        assertSame(high, map.actors.elementAt(0));
        assertSame(middle, map.actors.elementAt(1));
        assertSame(low, map.actors.elementAt(2));
        // the index it gives never passes an actor whose key is at or above the one asked for
        assertEquals(0, map.lowerBoundIndex(0, 50, 0));
        assertTrue(map.lowerBoundIndex(0, 150, 0) <= 1);
        assertEquals(3, map.lowerBoundIndex(0, 0, 5));
        // a move resorts the list
        map.moveActor(high, 320, 320);
        map.updateActors();
        // y is now 320, past low's 300, so high sorts last.
        assertSame(high, map.actors.elementAt(2));
    }

    @Test
    public void commitChangesRemovesBeforeItAdds() {
        Marker m = marker(200, 200);
        map.queueAdd(m);
        map.commitChanges();
        map.queueRemove(m);
        map.commitChanges();
        assertFalse(map.actors.contains(m));
        map.queueAdd(m);
        map.queueRemove(m);
        map.commitChanges();
        // The removal is applied before the add in one commit, so the actor stays.
        assertTrue(map.actors.contains(m));
    }

    @Test
    public void aTileLocksOnce() {
        assertTrue(map.tryLock(9));
        assertFalse(map.tryLock(9));
        // -1 never locks, and unlocking it does nothing.
        assertFalse(map.tryLock(-1));
        map.unlock(9);
        map.unlock(-1);
        assertTrue(map.tryLock(9));
    }
}
