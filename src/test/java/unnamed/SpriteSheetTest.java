/*
 * Builds a small sprite sheet in memory from a header, a table of 130 cells and an animation
 * block. It checks that SpriteSheet.load uses up every byte and fills the palettes, pixel offsets,
 * animation and frame tables, and the static image cache.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import calrarel.MicroEmuTestSupport;

public class SpriteSheetTest {
    @Test
    public void loadDecodesPalettesCellsAndAnimations() throws Exception {
        MicroEmuTestSupport.launcher();
        byte[] head = {7, 0, 0, 0, 1, 2, 0, 0, (byte) 0xC4, (byte) 0xF8, 0x11, 0x11, 0x11, 0x11, 0x00, 0x11, 0x11};
        byte[] cells = new byte[2 + 130 * 4];
        cells[0] = (byte) 130;
        cells[2] = 3;
        cells[3] = 3;
        cells[4] = -1;
        cells[6] = 2;
        cells[7] = 2;
        byte[] animations = {2, 0, 3, 0, 1, 0, 0, 0, 0, 2, 1, 7, 0, 0, 1, 0, 0, 0};
        ByteArrayInputStream in = new ByteArrayInputStream(concat(concat(head, cells), animations));
        SpriteSheet sheet = new SpriteSheet(5);
        assertTrue(sheet.load(in));
        assertEquals(0, in.available());
        assertEquals((short) 0xF8C4, sheet.palettes[0][1]);
        assertEquals(130, sheet.pixelOffsets.length);
        assertEquals(5, sheet.pixelOffsets[1]);
        assertArrayEquals(new short[] {1, 0, 2, 1}, sheet.animations);
        assertEquals(2, sheet.frameInfo[5]);
        assertEquals(0, sheet.frameInfo[9]);
        Image cell = SpriteSheet.imageCache[5][0][0];
        int[] pixels = new int[9];
        cell.getRGB(pixels, 0, 3, 0, 0, 3, 3);
        assertEquals(0xFF80C040, pixels[0]);
        // Cell 0 is 3×3. Its first pixel is opaque, and its last has alpha 0.
        assertEquals(0, pixels[8] >>> 24);
        // After loading, pixelIndices is null.
        assertNull(sheet.pixelIndices);
    }

    /**
     * Joins two arrays into a new one, with a before b.
     */
    static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
