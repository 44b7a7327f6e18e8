/*
 * Unit tests for Level's geometry helpers on hand-built maps, without the emulator. rooms() writes
 * the static zone and door tables that the first two tests read. The third test writes its own
 * one-row tile map.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LevelPathTest {
    /** Three rooms in a row; door 0 joins rooms 0 and 1 at (95, 50), door 1 joins 1 and 2 at (195, 50). */
    static void rooms() {
        Level.zoneBounds = new short[][]{{0, 0, 100, 100}, {90, 0, 200, 100}, {190, 0, 300, 100}};
        Level.zoneDoorCount = new byte[]{1, 2, 1};
        Level.zoneDoors = new byte[][]{{0}, {0, 1}, {1}};
        Level.doorX = new short[]{95, 195};
        Level.doorY = new short[]{50, 50};
        Level.doorZoneA = new byte[]{0, 1};
        Level.doorZoneB = new byte[]{1, 2};
        Level.doorLocked = new boolean[]{false, true};
    }

    static Entity at(int x, int y) {
        Entity entity = new Entity();
        entity.posX = (short) x;
        entity.posY = (short) y;
        return entity;
    }

    @Test
    public void aPointsZoneKeyNamesTheZonesHoldingItHintsFirst() {
        rooms();
        // A point inside only one zone names it twice. (95, 50) lies where zones 0 and 1 overlap,
        // and hints 1, 2 put zone 1 first. A point outside every zone gives -1 twice.
        assertArrayEquals(new byte[]{0, 0}, Level.zonesAt(50, 50, -1, -1));
        assertArrayEquals(new byte[]{0, 1}, Level.zonesAt(95, 50, -1, -1));
        assertArrayEquals(new byte[]{1, 0}, Level.zonesAt(95, 50, 1, 2));
        assertArrayEquals(new byte[]{-1, -1}, Level.zonesAt(400, 50, 0, 1));
    }

    @Test
    public void movesLeadStraightInAZoneAndThroughOpenDoorsBetweenZones() {
        rooms();
        Entity walker = at(50, 50);
        assertEquals(0, Level.traceMove(walker, 55, 10, 0, 0, true));
        assertEquals(2, Level.traceMove(walker, 150, 20, 1, 1, true));
        // Door 1 is locked, so zone 2 cannot be reached and the trace gives -1. Once the door is
        // unlocked, the same kind of target gives 1.
        assertEquals(-1, Level.traceMove(walker, 250, 50, 2, 2, false));
        assertEquals(-1, Level.traceMove(walker, 400, 50, -1, -1, false));
        Level.doorLocked[1] = false;
        assertEquals(1, Level.traceMove(at(50, 80), 250, 50, 2, 2, false));
        // Standing in a doorway counts as standing in both rooms.
        assertEquals(3, Level.traceMove(at(95, 50), 150, 80, 1, 1, true));
        assertEquals(6, Level.traceMove(at(150, 50), 20, 50, 0, 0, true));
    }

    @Test
    public void wallsBlockTheLineAndSkyShowsTheWeather() {
        Level.tileShift = 4;
        Level.mapWidth = 4;
        Level.mapHeight = 1;
        Level.tileAttributes = new byte[]{0, 7, 0, (byte) 0x41};
        // With tileShift 4 each tile is 16 pixels wide. The line from x 8 to 40 crosses tile 1,
        // which has attribute 7, and is blocked. The line from 36 to 60 touches only tiles 2 and 3
        // and is not blocked.
        assertTrue(Level.blockedBetween(8, 8, 40, 8, 6, 55, 8));
        assertFalse(Level.blockedBetween(36, 8, 60, 8, 6, 55, 8));
        assertEquals(1, Level.checkTile(56, 8, true, 55));
        // Off the map, checkTile gives 7 when its flag is true and 0 when it is false.
        assertEquals(7, Level.checkTile(-1, 8, true, 55));
        assertEquals(0, Level.checkTile(-1, 8, false, 55));
    }
}
