/*
 * Loads a packed, palette-indexed sprite sheet and turns each cell into one Image per palette,
 * cached statically in imageCache by sheet id and palette. load() parses the stream, records where
 * each cell's 4-bit pixels start and reads animation entries, then calls buildImages(), which
 * decodes cells through buildImage() and toArgb() before the index data is released. draw() takes
 * the cached image for the current palette, scales and anchors the position, rejects it outside
 * the clip and marks the covered GameScreen3.dirtyTiles through invalidate().
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class SpriteSheet {
    /**
     * Indexed by sheet id, then palette, then cell; a null palette row means that palette was not
     * built or was freed.
     */
    static Image[][][] imageCache;

    /**
     * Ancho, alto y desplazamiento X/Y de cada imagen (4 bytes por imagen).
     */
    byte[] cellData;

    int sheetId;
    /**
     * Up to 10 palettes of ARGB4444 colors, indexed by the 4-bit pixel values.
     */
    short[][] palettes;
    boolean hasAlpha;
    /**
     * One packed byte per int, holding two 4-bit pixels; released at the end of load().
     */
    int[] pixelIndices;
    /**
     * Index in pixelIndices where each cell's pixels start.
     */
    int[] pixelOffsets;

    short[] animations;
    byte[] frameInfo;

    int paletteCount;

    /**
     * Selects the palette that buildImage() decodes with and that draw() draws from.
     */
    int palette;

    /**
     * Genera las im\u00e1genes de cada paleta, omitiendo las que no se usan.
     */
    private final void buildImages() {
        // length is the cell count, so each palette built gets one Image per cell.
        int length = this.pixelOffsets.length;
        for (int i = 0; i < this.paletteCount; ++i) {
            // Sheets 24 and 25 keep only one of their first two palettes, chosen by
            // GameScreen3.carnageMode[0], and free the other.
            if ((this.sheetId == 24 || this.sheetId == 25)
                    && (GameScreen3.carnageMode[0] && i == 0 || !GameScreen3.carnageMode[0] && i == 1)) {
                SpriteSheet.imageCache[this.sheetId][i] = null;
                System.gc();
            } else {
                if (this.sheetId == 26) {
                    // Sheet 26 keeps only the palettes listed in the levelPalettes row for the
                    // current level, which is 1-based. -1 never matches.
                    if (levelPalettes[GameScreen3.level - 1][0] != i && levelPalettes[GameScreen3.level - 1][1] != i
                            && levelPalettes[GameScreen3.level - 1][2] != i) {
                        SpriteSheet.imageCache[this.sheetId][i] = null;
                        System.gc();
                        continue;
                    }
                } else if (this.sheetId == 13 ? (GameScreen3.level == 3 && i == 0) || (GameScreen3.level == 6 && i == 1)
                        : (this.sheetId >= 19 && this.sheetId <= 23) && !GameScreen3.introLoading && i == 1)
                    continue;
                // A palette row that is already present is not rebuilt.
                if (SpriteSheet.imageCache[this.sheetId][i] != null)
                    continue;
                SpriteSheet.imageCache[this.sheetId][i] = new Image[length];
                for (int j = 0; j < length; ++j) {
                    // buildImage() decodes with the palette field, so it is set here and
                    // reset to 0 afterwards.
                    this.palette = i;
                    // j << 2 turns the cell index into its cellData byte offset.
                    SpriteSheet.imageCache[this.sheetId][i][j] = this.buildImage(j << 2);
                }
            }
        }
        // Leaves palette at 0, so draw() starts from the first palette.
        this.palette = 0;
    }

    private final Image buildImage(int cellOffset) {
        Image image = null;
        // pixelIndices is null once load() finishes, so cells can only be decoded during load().
        if (this.pixelIndices == null)
            return null;
        int width = this.cellData[cellOffset + 0] & 255;
        int height = this.cellData[cellOffset + 1] & 255;
        if (width <= 0 || height <= 0)
            return null;
        short[] argb = this.palettes[palette];
        int idx = 0;
        if (argb == null)
            return null;
        // Odd pixel counts are padded by one nibble: a 3x3 cell takes 5 bytes and decodes 10
        // colors, of which createRGBImage uses the first 9.
        int pixels = width * height;
        if ((pixels & 1) != 0)
            ++pixels;
        int byteCount = pixels >> 1;
        int[] colorData = new int[byteCount << 1];
        // pixelOffsets is indexed by cell number, not by byte offset.
        int start = pixelOffsets[cellOffset >> 2];
        int end = start + byteCount;
        int i = start;
        // cada byte guarda dos \u00edndices de paleta de 4 bits
        while (i < end) {
            // The high nibble is the earlier pixel.
            int high = (this.pixelIndices[i] & 240) >> 4;
            colorData[idx++] = SpriteSheet.toArgb(argb[high]);
            int low = this.pixelIndices[i] & 15;
            colorData[idx++] = SpriteSheet.toArgb(argb[low]);
            ++i;
        }
        // processAlpha is true, so the transparent colors produced by toArgb stay transparent.
        image = Image.createRGBImage(colorData, width, height, true);
        colorData = null;
        System.gc();
        return image;
    }

    SpriteSheet(int sheetId) {
        this.sheetId = sheetId;
    }

    final boolean load(InputStream is) {
        // The stream begins with a 4-byte packed-pixel count; bytes 0x10 0x02 0x00 0x00 give 528.
        try {
            // All multi-byte values are little-endian. paletteCount must not exceed 10, the size of
            // palettes.
            int totalIndices = (is.read() & 0xFF) + ((is.read() & 0xFF) << 8) +
                    ((is.read() & 0xFF) << 16) + ((is.read() & 0xFF) << 24);
            this.paletteCount = is.read() & 0xFF;

            // The sheet's cache row is dropped and reallocated with one empty slot per palette, so
            // every palette that buildImages() does not skip is rebuilt.
            this.imageCache[this.sheetId] = null;
            System.gc();
            this.imageCache[this.sheetId] = new Image[this.paletteCount][];

            int colorsPerPalette = is.read() & 0xFF;

            palettes = new short[10][];
            int paletteId = 0;
            while (paletteId < paletteCount) {
                palettes[paletteId] = new short[colorsPerPalette];
                for (int i = 0; i < colorsPerPalette; i++) {
                    // Each color is two bytes, low byte first; a color whose top nibble is not 0xF
                    // sets hasAlpha.
                    palettes[paletteId][i] = (short) ((is.read() & 0xFF) +
                            ((is.read() & 0xFF) << 8));
                    if ((palettes[paletteId][i] & 0xF000) != 0xF000)
                        hasAlpha = true;
                }
                paletteId++;
            }
            pixelIndices = new int[totalIndices];
            int i = 0;
            while (i < totalIndices) {
                pixelIndices[i] = is.read() & 0xFF;
                i++;
            }
            short cellCount = (short) ((is.read() & 0xFF) + (is.read() << 8));
            cellData = new byte[cellCount << 2];
            pixelOffsets = new int[cellCount];
            int byteIndex = 0;
            while (byteIndex < cellData.length) {
                cellData[byteIndex] = (byte) (is.read() & 0xFF);
                byteIndex++;
            }

            // Each cell needs ceil(width * height / 2) packed bytes: for cells of 3x3 and 4x2 the
            // offsets are 0 and 5, and the next cell starts at 9.
            int offset = 0;
            i = 0;
            while (i < cellCount) {
                pixelOffsets[i] = offset;
                int pixels = (cellData[i << 2] & 0xFF) * (cellData[(i << 2) + 1] & 0xFF);
                if ((pixels & 1) != 0)
                    pixels++;
                offset += pixels >> 1;
                i++;
            }

            // Next come a 2-byte sequence count and a 2-byte total entry count that sizes
            // frameInfo at 4 bytes per entry, then each sequence's 1-byte entry count followed by
            // its entries.
            short sequenceCount = (short) ((is.read() & 0xFF) + ((is.read() & 0xFF) << 8));

            this.animations = new short[sequenceCount << 1];
            this.frameInfo = new byte[((short) ((is.read() & 0xFF) + ((is.read() & 0xFF) << 8))) << 2];
            int cellIndex = 0;
            i = 0;
            while (i < sequenceCount) {
                // animations stores pairs of (entry count, first entry index into frameInfo),
                // and frameInfo holds 4 bytes per entry.
                this.animations[i << 1] = (short) (is.read() & 0xFF);
                this.animations[(i << 1) + 1] = (short) cellIndex;
                short entry = 0;
                while (entry < this.animations[i << 1]) {
                    this.frameInfo[(cellIndex << 2)] = (byte) (is.read() & 0xFF);
                    this.frameInfo[(cellIndex << 2) + 1] = (byte) (is.read() & 0xFF);
                    this.frameInfo[(cellIndex << 2) + 2] = (byte) (is.read() & 0xFF);
                    this.frameInfo[(cellIndex << 2) + 3] = (byte) (is.read() & 0xFF);
                    // The second byte of each entry is replaced by its value divided by 6, rounded
                    // up: 12 becomes 2 and 13 becomes 3.
                    this.frameInfo[(cellIndex << 2) + 1] = (byte) (
                            ((this.frameInfo[(cellIndex << 2) + 1] & 0xFF) + 5) / 6);
                    ++entry;
                    ++cellIndex;
                }
                ++i;
            }
            // Images have to be built here, before pixelIndices is released.
            buildImages();
            pixelIndices = null;
            System.gc();
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    final void draw(Graphics graphics, int cellOffset, int x, int y, int flags) {
        // Each check returns without drawing when the sheet, the palette row or the cell image is
        // missing; cellOffset is a cell's byte offset, four times its index.
        if (imageCache[this.sheetId] == null)
            return;
        if (this.palette >= imageCache[this.sheetId].length)
            return;
        if (imageCache[this.sheetId][this.palette] == null)
            return;
        Image image = imageCache[this.sheetId][this.palette][cellOffset >> 2];
        if (this.cellData == null || image == null)
            return;
        int width = this.cellData[cellOffset + 0] & 0xFF;
        int height = this.cellData[cellOffset + 1] & 0xFF;
        if (width <= 0 || height <= 0)
            return;
        // Without flag 0x4000, coordinates are scaled by 26/16, so 32 becomes 52, and further down
        // the height is clamped and the area invalidated.
        if ((flags & 0x4000) == 0) {
            x = x * 26 / 16;
            y = y * 26 / 16;
        }
        if ((flags & 0x8000) == 0) {
            // Without flag 0x8000, the cell's signed anchor bytes are subtracted, and a flipped
            // axis measures the anchor from the far edge: with width 20 and anchor 5, x drops by 5
            // normally and by 15 when mirrored.
            x -= (flags & 0x1000000) != 0 ? width - this.cellData[cellOffset + 2] : this.cellData[cellOffset + 2];
            y -= (flags & 0x2000000) != 0 ? height - this.cellData[cellOffset + 3] : this.cellData[cellOffset + 3];
        }
        // Cells entirely outside the current clip are not drawn.
        if (x + width < graphics.getClipX() || y + height < graphics.getClipY() ||
                x >= graphics.getClipX() + graphics.getClipWidth() ||
                y >= graphics.getClipY() + graphics.getClipHeight())
            return;
        if ((flags & 0x4000) == 0) {
            // Height is cut so the last row drawn is 170: y 160 with height 20 becomes height 11.
            if (y + height > 172) {
                height = 172 - y - 1;
            }
        }
        int transform = 0;
        // Both flag bits give 3 (TRANS_ROT180), 0x1000000 alone gives 2 (TRANS_MIRROR), and
        // 0x2000000 alone gives 1 (TRANS_MIRROR_ROT180).
        if ((flags & 0x3000000) == 0) {
            transform = 0;
        } else if ((flags & 0x3000000) == 50331648) {
            transform = 3;
        } else if ((flags & 0x1000000) != 0) {
            transform = 2;
        } else if ((flags & 0x2000000) != 0) {
            transform = 1;
        }
        if ((flags & 0x4000) == 0) {
            invalidate(x, y, width, height);
        }
        // Anchor 0 counts as TOP | LEFT, and the source region always starts at 0,0, so a reduced
        // height drops the source image's bottom rows.
        graphics.drawRegion(image, 0, 0, width, height, transform, x, y, 0);
    }

    /**
     * Decodifica un color en formato ARGB4444 a ARGB8888
     * 
     * @param color Color ARGB4444 a decodificar.
     * @return Color ARGB8888 decodificado.
     */
    static final int toArgb(short color) {
        int r = color & 0xF;
        int g = (color & 0xF0) << 4;
        int b = (color & 0xF00) << 8;
        int alpha = (color & 0xF000) << 12;
        int result = alpha | b | g | r;
        // Shifting by 4 moves each nibble to the top of its byte without repeating it: 0xF123 is
        // 0xF0102030 at this point, and 0x0123 ends as 0x00102030, fully transparent.
        result = result << 4;
        // Any nonzero alpha nibble becomes fully opaque, so 0x7123 also yields 0xFF102030.
        if ((color & 0xF000) != 0)
            result |= 0xFF000000;
        return result;
    }

    /**
     * Marca como sucias las celdas (8x8, de 26 px) que cubre el rect\u00e1ngulo.
     */
    static final void invalidate(int x, int y, int imageWidth, int imageHeight) {
        if (GameScreen3.dirtyTiles == null)
            return;
        // Positions are made relative to the 26-pixel grid by removing the scroll remainder: a
        // world.x >> 8 of 8 scales to 13, so x 30 becomes 17.
        x -= (GameScreen3.world.x >> 8) * 26 / 16 % 26;
        y -= (GameScreen3.world.y >> 8) * 26 / 16 % 26;

        int tileSize = 26;
        int tileX = x / tileSize;
        int tileY = y / tileSize;
        // With x 17 and width 40 the rectangle covers columns 0 to 2, since (17 + 39) / 26 is 2;
        // division truncates toward zero, so an x from -25 to -1 still starts in column 0.
        int tileRight = (x + imageWidth - 1) / tileSize;
        int tileBottom = (y + imageHeight - 1) / tileSize;

        // Rectangles wholly off the 8x8 grid mark nothing; the others are clamped to it.
        if (tileX >= 8 || tileY >= 8 || tileRight < 0 || tileBottom < 0)
            return;
        if (tileX < 0)
            tileX = 0;
        if (tileY < 0)
            tileY = 0;
        if (tileRight >= 8)
            tileRight = 8 - 1;
        if (tileBottom >= 8)
            tileBottom = 8 - 1;
        int i = tileY;
        while (i <= tileBottom) {
            int j = tileX;
            while (j <= tileRight) {
                GameScreen3.dirtyTiles[i][j] = true;
                j++;
            }
            i++;
        }
    }

    static SpriteSheet[] sheets;

    static final SpriteSheet get(int idx) {
        // Only ids 0 to 26 are looked up, matching the 27 imageCache slots; other ids give null.
        if (idx < 0 || idx >= 27)
            return null;
        return sheets[idx];
    }

    /**
     * Seven rows, one for each level from 1 to 7; palette 8 appears on levels 4 and 6.
     */
    static byte[][] levelPalettes;

    static {
        CalraRel.classLoaded("q");
        // One cache slot for each sheet id from 0 to 26.
        imageCache = new Image[27][][];
        levelPalettes = new byte[][] {
                { 0, -1, -1 },
                { 2, 3, -1 },
                { 2, 3, -1 },
                { 0, 1, 8 },
                { 4, 5, -1 },
                { 4, -1, 8 },
                { 6, 7, -1 }
        };
    }

    /**
     * Repeats the static initializer's work, giving an empty imageCache and the same palette
     * table.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("q");
        imageCache = new Image[27][][];
        levelPalettes = new byte[][] {
                { 0, -1, -1 },
                { 2, 3, -1 },
                { 2, 3, -1 },
                { 0, 1, 8 },
                { 4, 5, -1 },
                { 4, -1, 8 },
                { 6, 7, -1 }
        };
    }

    /**
     * Releases every static table; imageCache has to exist again before load() or draw() uses it.
     */
    public static void staticSuperCleaningRoutine() {
        imageCache = null;
        levelPalettes = null;
        sheets = null;
    }
}
