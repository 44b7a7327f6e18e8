/*
 * Tests DieHard's rules by calling its static classes directly instead of sending keys: script
 * opcodes, frame drawing, the tile view, collision and saving. Each test first assigns the static
 * fields that the code it calls reads, such as GameAssets.frameData, the TileMap sizes or
 * MapEntity.scriptBases. Those fields are static, so values from one test stay until another test
 * overwrites them. game() starts the launcher and points CalraRel.game at DieHard, so that
 * resources and record stores resolve for that game.
 */
package calrarel;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.ActionScript;
import unnamed.DieHard;
import unnamed.GameAssets;
import unnamed.GameScreen;
import unnamed.GameState;
import unnamed.MapEntity;
import unnamed.TileMap;

public class DieHardRulesTest {
    static void game() throws Exception {
        MicroEmuTestSupport.launcher();
        // LauncherTest shows that resources and record stores depend on CalraRel.game, so this
        // assignment has to come before any load or save.
        CalraRel.game = MicroEmuTestSupport.indexOf("unnamed.DieHard");
    }

    /** Loads the test resources' scripts, in order, as the script bases of a new entity. */
    static MapEntity scripted(String... files) throws Exception {
        game();
        GameScreen.midlet = new DieHard();
        GameAssets.loadResIndex("/t-head.bin");
        ActionScript.clearBuffers();
        // Holds one base per file, in load order; restart's second argument picks among them, so
        // the c.as test runs the second copy with index 1.
        MapEntity.scriptBases = new byte[files.length];
        for (int i = 0; i < files.length; i++) {
            MapEntity.scriptBases[i] = ActionScript.loadScript(files[i]);
        }
        return new MapEntity();
    }

    /**
     * Each call resumes the script where its last yield stopped, so repeated calls return
     * successive frames: 5, 144 and then 3 for label 0.
     */
    static int run(ActionScript s, MapEntity e) {
        s.execute(e);
        return e.frame;
    }

    /** t.as (test resources): labels that yield frames, loop, branch on flags, call and stop. */
    @Test
    public void scriptOpcodesYieldResumeLoopBranchAndCall() throws Exception {
        MapEntity e = scripted("t.as");
        ActionScript s = e.scriptA;
        // The third yield of label 0 also leaves variant 1 and phase 2 on the entity.
        s.restart((byte) 0, (byte) 0);
        assertEquals(5, run(s, e));
        assertEquals(144, run(s, e));
        assertEquals(3, run(s, e));
        assertEquals(1, e.variant);
        assertEquals(2, e.phase);

        // Label 1 loops: it yields frame 7 three times before it moves on to 8.
        s.restart((byte) 1, (byte) 0);
        int[] frames = {run(s, e), run(s, e), run(s, e), run(s, e)};
        assertArrayEquals(new int[] {7, 7, 7, 8}, frames);

        // Label 2 sets bit 32 in the entity's flags, sets the global event flag 8 and sets speedX
        // to -3.
        s.restart((byte) 2, (byte) 0);
        assertEquals(9, run(s, e));
        assertEquals(32, e.flags & 32);
        assertEquals(8, GameState.eventFlags);
        assertEquals(-3, e.speedX);

        // Label 3 calls into another label; s.state reads 4 after the first yield and 3 after the
        // return.
        s.restart((byte) 3, (byte) 0);
        assertEquals(10, run(s, e));
        assertEquals(4, s.state);
        assertEquals(11, run(s, e));
        assertEquals(3, s.state);

        // Label 5 stops everything: it copies x (40) into GameState.pendingX and deactivates both
        // the entity and the script.
        e.active = true;
        e.spawnList = -1;
        e.x = 40;
        s.restart((byte) 5, (byte) 0);
        run(s, e);
        assertEquals(40, GameState.pendingX);
        assertFalse(e.active);
        assertFalse(s.active);
    }

    /**
     * c.as (test resources) is loaded twice and the second copy runs: its label 0 (slot 100) calls
     * label 99 (slot 199) from offset 128; that label yields 5 and returns to offset 130, which yields 9.
     */
    @Test
    public void aCallPastLabel127ReturnsPastOffset127() throws Exception {
        MapEntity e = scripted("c.as", "c.as");
        ActionScript s = e.scriptA;
        s.restart((byte) 0, (byte) 1);
        assertEquals(5, run(s, e));
        assertEquals(9, run(s, e));
    }

    static int pixel(Image image, int x) {
        int[] rgb = new int[1];
        // Samples row 8, the middle of the 16-px strip, and masks off alpha so that colours
        // compare as 0xRRGGBB.
        image.getRGB(rgb, 0, 1, x, 8, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** A 32x16 strip: red, blue, green, yellow in 8-px bands; the frame is its right half (x 16-31). */
    @Test
    public void framesFacingLeftAndPastTheLeftEdgeAreDrawn() throws Exception {
        game();
        Image strip = Image.createImage(32, 16);
        Graphics sg = strip.getGraphics();
        int[] colors = {0xff0000, 0x0000ff, 0x00ff00, 0xffff00};
        for (int i = 0; i < 4; i++) {
            sg.setColor(colors[i]);
            sg.fillRect(i * 8, 0, 8, 16);
        }
        // The same strip and record sit at every index, so the test does not depend on which slot
        // drawFrame looks up.
        GameAssets.images = new Image[] {strip, strip, strip};
        GameAssets.frameIndex = new byte[] {0, 0};
        byte[] record = {16, 0, 16, 16, 4, 0};
        GameAssets.frameData = new byte[][] {record, record, record};
        GameState.state = 5;
        Image screen = Image.createImage(64, 16);
        Graphics g = screen.getGraphics();

        // A facing of 6 puts yellow at x 28 and green at x 36, which reverses the strip's
        // green-then-yellow order, so the frame is mirrored.
        GameAssets.drawFrame(g, 0, 6, 40, 0);
        assertEquals(0xffff00, pixel(screen, 28));
        assertEquals(0x00ff00, pixel(screen, 36));

        // Unmirrored at x -2, green covers up to x 1 and yellow covers x 2-9, so the frame's left
        // edge is at -6 and the part left of the screen is clipped, not skipped.
        GameAssets.drawFrame(g, 0, 0, -2, 0);
        assertEquals(0x00ff00, pixel(screen, 0));
        assertEquals(0xffff00, pixel(screen, 2));
        assertEquals(0xffff00, pixel(screen, 9));
    }

    /** A 16x16 map of empty (black) tiles, first drawn with the view at its bottom-left corner, then at its bottom-right. */
    @Test
    public void theFirstFrameAtTheMapsBottomCornersIsDrawn() throws Exception {
        game();
        TileMap.mapTileWidth = 16;
        TileMap.mapTileHeight = 16;
        TileMap.mapPixelWidth = 256;
        TileMap.mapPixelHeight = 256;
        TileMap.tileIndices = new byte[256];
        // Index -1 marks every tile as empty, which the view draws as black.
        java.util.Arrays.fill(TileMap.tileIndices, (byte) -1);
        TileMap.backBuffer = Image.createImage(192, 208);
        TileMap.backGraphics = TileMap.backBuffer.getGraphics();
        TileMap.spriteCount = 0;
        TileMap.scrollOffsetX = 0;
        TileMap.scrollOffsetY = 0;
        Image screen = Image.createImage(176, 204);
        TileMap.firstFrame = true;
        // Each draw sets firstFrame beforehand, so both calls take the first-frame path.
        TileMap.drawView(screen.getGraphics(), 0, 64);
        assertEquals(0, pixel(screen, 100));
        TileMap.firstFrame = true;
        // No assertion follows; the call passes if it throws nothing with the view at x 80, where
        // 80 + 176 = 256 reaches the map's right edge.
        TileMap.drawView(screen.getGraphics(), 80, 64);
    }

    @Test
    public void blockedCellsStopMovesAndSight() {
        TileMap.mapTileWidth = 20;
        TileMap.mapTileHeight = 10;
        TileMap.mapPixelWidth = 320;
        TileMap.mapPixelHeight = 160;
        TileMap.collisionBits = new byte[26];
        // Cells are packed as row-major bits: (3, 2) is index 2 * 20 + 3 = 43, which is byte 43 /
        // 8 = 5, bit 43 % 8 = 3, value 8.
        TileMap.setBlocked(3, 2);
        assertEquals(8, TileMap.collisionBits[5]);
        assertTrue(TileMap.isBlocked(3, 2));
        assertFalse(TileMap.isBlocked(4, 2));
        // Blocks the 2x2 block at (5, 5) and then clears only its left column, so (6, 6) stays
        // blocked.
        TileMap.setBlockedRect(5, 5, 2, 2);
        TileMap.clearBlockedRect(5, 5, 1, 2);
        assertFalse(TileMap.isBlocked(5, 6));
        assertTrue(TileMap.isBlocked(6, 6));

        GameAssets.frameIndex = new byte[] {0, 0};
        GameAssets.frameData = new byte[][] {{0, 0, 16, 24, 8, 20}};
        MapEntity e = new MapEntity();
        e.active = true;
        e.fixedX = 40 << 8;
        e.fixedY = 40 << 8;
        e.speedX = 3 << 8;
        e.speedY = 1 << 8;
        // Positions are 8.8 fixed point; five steps of (3, 1) would reach x 55, but the blocked
        // cell holds x at 46 while y still reaches 45.
        for (int i = 0; i < 5; i++) {
            e.update();
        }
        assertEquals(46, e.x);
        assertEquals(45, e.y);
        // Sight to the right crosses blocked cells, while the path straight down does not.
        assertFalse(e.canReach(80, 40));
        assertTrue(e.canReach(40, 120));

        // Ten steps of -8 would reach x -34, but x stops at 6.
        e.speedX = -(8 << 8);
        e.speedY = 0;
        for (int i = 0; i < 10; i++) {
            e.update();
        }
        assertEquals(6, e.x);

        // Flag 512 moves the entity toward (targetX, targetY) by moveSpeed each update; on
        // arrival, flags becomes 2048.
        e.flags = 512;
        e.moveSpeed = 2;
        e.targetX = 5;
        e.targetY = 48;
        for (int i = 0; i < 3; i++) {
            e.update();
        }
        assertEquals(5, e.x);
        assertEquals(48, e.y);
        assertEquals(2048, e.flags);
    }

    @Test
    public void progressIsSavedAndLoadedBack() throws Exception {
        game();
        GameAssets.initDefaults();
        // With no store yet, loading still succeeds and keeps the defaults: no progress and a
        // settingTimer of 30.
        assertTrue(GameAssets.loadSave());
        assertFalse(GameAssets.hasProgress);
        assertEquals(30, GameState.settingTimer);

        GameAssets.hasProgress = true;
        GameAssets.stage = 4;
        GameAssets.hostageHealth[3] = 55;
        GameState.score = 300;
        GameState.ammo = 1000;
        assertTrue(GameAssets.saveGame());
        assertFalse(GameAssets.allFull);
        GameAssets.hostageHealth[3] = 60;
        // The second save replaces the first, so the later load returns 60, not 55.
        assertTrue(GameAssets.saveGame());
        GameAssets.initDefaults();
        GameState.score = 0;
        GameState.ammo = 0;
        assertTrue(GameAssets.loadSave());
        assertTrue(GameAssets.hasProgress);
        // The saved stage comes back as GameState.currentStage.
        assertEquals(4, GameState.currentStage);
        assertEquals(60, GameAssets.hostageHealth[3]);
        assertEquals(300, GameState.score);
        assertEquals(1000, GameState.ammo);

        // Saving with every hostage at full health sets allFull, and the store still holds a
        // single record, so each save rewrites that record instead of adding one.
        java.util.Arrays.fill(GameAssets.hostageHealth, (byte) 100);
        GameAssets.saveGame();
        assertTrue(GameAssets.allFull);
        assertEquals(1, CalraRel.openRecordStore("-DM-DieHard-", false, "t").getNumRecords());
    }
}
