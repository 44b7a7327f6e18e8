/*
 * Holds one sprite frame read from a stream: regions are source rectangles in a shared image, each
 * sub-frame is a list of 4-byte cells that place a region at an offset with flip bits, and clips
 * are byte lists. read() fills the arrays, the image is looked up lazily from Renderer.images at
 * imageId - 130, and draw() renders one sub-frame cell by cell. It can mirror the whole frame, and
 * it cuts cells to a fixed screen window unless imageId is 130 or 134.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import calrarel.CalraRel;

/**
 * Una sola frame de un sprite.
 */
public final class SpriteFrame {
    /**
     * Informaci\u00f3n de sub-im\u00e1genes de la frame.
     */
    public byte[] regions;

    /**
     * Informaci\u00f3n de anclaje de las sub-frames.
     */
    public byte[] anchors;
    /**
     * Informaci\u00f3n de las celdas (subframes) requeridas para renderizar
     * esta frame. [regi\u00f3n][transformaci\u00f3n][X][Y]
     */
    public byte[][] cells;
    /**
     * Informaci\u00f3n de recortes rectangulares.
     */
    public byte[][] clips;

    /**
     * ID de la imagen asociada a la frame.
     */
    public int imageId;

    /**
     * Imagen conformada de la frame.
     */
    public Image image;

    /**
     * Ancho de la imagen de la frame.
     */
    public int width;

    /**
     * Alto de la imagen de la frame.
     */
    public int height;

    /**
     * imageId stays -1 until read() sets it, and draw() returns early because -1 - 130 is
     * negative.
     */
    public SpriteFrame() {
        this.imageId = -1;
    }

    /**
     * Releases the image and every array, clearing row references first, so the frame holds
     * nothing until read() fills it again.
     */
    public final void clear() {
        this.image = null;
        for (int i = 0; this.clips != null && i < this.clips.length; ++i)
            this.clips[i] = null;
        this.clips = null;
        this.anchors = null;
        this.regions = null;
        for (int i = 0; this.cells != null && i < this.cells.length; ++i)
            this.cells[i] = null;
        this.cells = null;
    }

    public final void read(DataInputStream dataInputStream) throws Exception {
        // Layout: a signed short imageId, then a short region count with 4 bytes per region (x, y,
        // width, height) in the order draw() reads them.
        this.imageId = dataInputStream.readShort();
        this.regions = new byte[dataInputStream.readShort() * 4];
        dataInputStream.read(regions);
        // el bit bajo a 0 indica que hay 8 bytes de anclaje por sub-frame
        short header = dataInputStream.readShort();
        boolean hasAnchors = (header & 1) == 0;
        // Example: header 7 gives no anchors and 3 sub-frames; header 6 gives 3 sub-frames and 24
        // anchor bytes, read 8 per sub-frame before that sub-frame's cells.
        int numberOfSubFrames = header >> 1;
        if (hasAnchors)
            this.anchors = new byte[numberOfSubFrames * 8];
        this.cells = new byte[numberOfSubFrames][];
        for (int sf = 0; sf < numberOfSubFrames; ++sf) {
            if (hasAnchors)
                dataInputStream.read(this.anchors, sf * 8, 8);
            // Each cell is 4 bytes: region index, flip flags (bit 0 vertical, bit 1 horizontal),
            // signed x offset and signed y offset; a count byte of 3 reads 12 bytes.
            int cellAmount = 4 * dataInputStream.readByte();
            this.cells[sf] = new byte[cellAmount];
            dataInputStream.read(this.cells[sf]);
        }
        // The clip count is read unsigned, while each clip's own length byte is signed and
        // doubled, so 5 reads 10 bytes.
        numberOfSubFrames = dataInputStream.readUnsignedByte();
        this.clips = new byte[numberOfSubFrames][];
        for (int i = 0; i < numberOfSubFrames; ++i) {
            this.clips[i] = new byte[2 * dataInputStream.readByte()];
            dataInputStream.read(this.clips[i]);
        }
    }

    public final void loadImage() {
        // width and height are the image's size, which draw() uses to clamp regions to the image.
        this.image = Renderer.images[this.imageId - 130];
        if (this.image != null) {
            this.width = this.image.getWidth();
            this.height = this.image.getHeight();
        } else if (this.imageId != 155) {
            this.regions = null;
            this.cells = null;
        }
    }

    public final void draw(int subFrame, int xBase, int yBase, boolean flipX, boolean flipY) {
        if (subFrame < 0) {
            return;
        }
        // The image is resolved lazily; while Renderer.images has nothing for this id, the
        // sub-frame is skipped and the lookup is tried again on the next call.
        if (this.image == null) {
            if ((this.imageId - 130) < 0 || Renderer.images[this.imageId - 130] == null)
                return;
            this.loadImage();
        }

        int drawHeight;
        int drawWidth = 0;
        byte[] subFrameBytes = this.cells[subFrame];
        int limit = subFrameBytes.length;
        int cellInfoOffset = 0;
        while (cellInfoOffset < limit) {
            byte transform;
            // The region index becomes a byte offset, so index 3 reads regions[12] to regions[15].
            int regionOffset = (subFrameBytes[cellInfoOffset] & 255) * 4;
            int transformFlags = subFrameBytes[cellInfoOffset + 1] & 255;
            int subFrameX = regions[regionOffset] & 255;
            int subFrameY = regions[regionOffset + 1] & 255;
            int subFrameWidth = regions[regionOffset + 2] & 255;
            int subFrameHeight = regions[regionOffset + 3] & 255;

            int subFramexOffset = xBase;
            int subFrameyOffset = yBase;
            // Mirroring the whole frame negates the cell's offset and toggles that cell's flag
            // bit.
            if (flipX) {
                subFramexOffset -= subFrameBytes[cellInfoOffset + 2];
                transformFlags ^= 2;
            } else {
                subFramexOffset += subFrameBytes[cellInfoOffset + 2];
            }
            if (flipY) {
                subFrameyOffset -= subFrameBytes[cellInfoOffset + 3];
                transformFlags ^= 1;
            } else {
                subFrameyOffset += subFrameBytes[cellInfoOffset + 3];
            }
            // A set flag bit makes the offset name the cell's right or bottom edge; with xBase
            // 100, x offset 10, width 16 and flags 0, the cell covers 110 to 125, and with flipX
            // it covers 74 to 89.
            if ((transformFlags & 2) != 0) {
                subFramexOffset -= subFrameWidth;
            }
            if ((transformFlags & 1) != 0) {
                subFrameyOffset -= subFrameHeight;
            }
            // drawWidth and drawHeight keep the on-screen width and height. subFrameWidth
            // and subFrameHeight are clamped below to the image bounds.
            drawWidth = subFrameWidth;
            drawHeight = subFrameHeight;
            if (subFrameX + subFrameWidth > this.width) {
                subFrameWidth = this.width - subFrameX;
            }
            if (subFrameY + subFrameHeight > this.height) {
                subFrameHeight = this.height - subFrameY;
            }

            // recorta la celda al \u00e1rea visible (176x160 a partir de y = 16)
            if (this.imageId != 134 && this.imageId != 130) {
                int tmp;

                // A cell wholly outside the window is skipped by moving to the next 4-byte cell.
                if ((subFrameyOffset + drawHeight) < 16 || subFrameyOffset >= 176
                        || subFramexOffset + drawWidth < 0 || subFramexOffset >= 176) {
                    cellInfoOffset += 4;
                    continue;
                }

                // Rows above row 16 are cut: with offset y 10 and height 20, tmp is 6, so drawing
                // starts at 16 with height 14. Unflipped, the source starts 6 rows lower; flipped,
                // the image is inverted, so the cut rows come off the source bottom and subFrameY
                // stays.
                if ((tmp = 16 - subFrameyOffset) > 0) {
                    if ((transformFlags & 1) == 0) {
                        subFrameY += tmp;
                    }

                    subFrameHeight -= tmp;
                    drawHeight -= tmp;

                    subFrameyOffset = 16;
                } else if ((tmp = subFrameyOffset + drawHeight - 16 - 160) > 0) {
                    if ((transformFlags & 1) != 0) {
                        subFrameY += tmp;
                    }

                    subFrameHeight -= tmp;
                    drawHeight -= tmp;
                }

                // The same rules apply horizontally against columns 0 and 175.
                if ((tmp = 0 - subFramexOffset) > 0) {
                    if ((transformFlags & 2) == 0) {
                        subFrameX += tmp;
                    }

                    subFrameWidth -= tmp;
                    drawWidth -= tmp;

                    subFramexOffset = 0;
                } else if ((tmp = (subFramexOffset + drawWidth) - 0 - 176) > 0) {
                    if ((transformFlags & 2) != 0) {
                        subFrameX += tmp;
                    }

                    subFrameWidth -= tmp;
                    drawWidth -= tmp;
                }
            }

            // A cell with no width or height left after clamping and cutting is not drawn.
            if (subFrameHeight <= 0 || subFrameWidth <= 0 || drawHeight <= 0 || drawWidth <= 0) {
                cellInfoOffset += 4;
                continue;
            } else {
                // Flag value 1 is a vertical flip (mirror plus 180 degree rotation), 2 a
                // horizontal mirror, and 3 both, which is a 180 degree rotation.
                switch (transformFlags) {
                    case 1:
                        transform = Sprite.TRANS_MIRROR_ROT180;
                        break;
                    case 2:
                        transform = Sprite.TRANS_MIRROR;
                        break;
                    case 3:
                        transform = Sprite.TRANS_ROT180;
                        break;
                    default:
                        transform = Sprite.TRANS_NONE;
                }
            }

            // The clip is the cell's on-screen rectangle, which the untransformed path below
            // depends on.
            Renderer.setClip(Renderer.graphics, subFramexOffset, subFrameyOffset, drawWidth, drawHeight);

            if (transform == Sprite.TRANS_NONE) {
                // The whole image is drawn shifted so the region's top-left corner lands on the
                // cell, and the clip set above limits it to that region; anchor 20 is TOP | LEFT.
                Renderer.graphics.drawImage(this.image, subFramexOffset - subFrameX, subFrameyOffset - subFrameY, 20);
            } else {
                Renderer.graphics.drawRegion(this.image, subFrameX, subFrameY, subFrameWidth, subFrameHeight, transform,
                        subFramexOffset, subFrameyOffset, 20);
            }

            cellInfoOffset += 4;
        }

    }

    static {
        CalraRel.classLoaded("p");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("p");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
