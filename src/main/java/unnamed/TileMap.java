/*
 * Holds one loaded room as static state: a tile grid read from a binary resource, one collision
 * bit per cell, per-tile attributes, spawn lists grouped by map column, triggers, a pool of 48
 * entities and a linked list of up to 64 sprites. loadLevel reads the map, builds the entity pool,
 * places entity 0 at the start tile and spawns the entries around the view. Each frame, update
 * counts down respawn timers, empties the sprite list, spawns entries at the view edges, runs the
 * entities and adds tile sprites that must cover other sprites. draw renders the view from a
 * wrapping 192x208 back buffer, then draws the sprite list on top; after the first frame, only the
 * tile row or column that scrolled in is redrawn. unload and staticSuperCleaningRoutine drop the
 * loaded data.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class TileMap {
	// ===== PUBLIC STATIC FIELDS =====

	// Map dimensions
	public static int startTileX, startTileY;
	/**
	 * tileIndices holds one global tile number per cell, row-major, so cell (x,y) is at
	 * y*mapTileWidth+x, and 255 marks an empty cell that is filled with a solid colour.
	 * collisionBits packs one bit per cell: cell c is bit c%8 of byte c>>3.
	 */
	public static byte[] tileIndices, collisionBits;
	/**
	 * Read from signed bytes in loadMap, so each map dimension is at most 127 tiles.
	 */
	public static int mapTileWidth, mapTileHeight;
	/**
	 * Pixel sizes are tile counts times 16 and bound the camera in scrollTo.
	 */
	public static int mapPixelHeight, mapPixelWidth;

	// Tile images
	public static int imageCount;
	public static Image[] tileImages;
	/**
	 * imageTileColumns is the number of 16-pixel tiles across each tile image. imageFirstTile is
	 * the global tile number of each image's first tile, so the images own consecutive ranges of
	 * tile numbers.
	 */
	public static int[] imageTileColumns, imageFirstTile;
	public static int totalTileCount;
	/**
	 * Maps each global tile number to the index of the image that holds it.
	 */
	public static int[] tileImageIndex;

	// Camera / viewport
	public static int viewX, viewY;
	/**
	 * The clamped camera goal; scrollTo moves viewX and viewY toward it by at most 4 pixels per
	 * call.
	 */
	public static int targetViewX, targetViewY;

	// Map triggers
	public static int triggerCount;
	/**
	 * Two shorts per trigger, pixel x then pixel y, kept at the same index as triggerIds.
	 */
	private static short[] triggerPositions;
	private static byte[] triggerIds;

	// Object spawn lists per map column
	public static int spawnListCount;
	/**
	 * spawnColumns holds two bytes per list: the map column and the number of entries. Each
	 * spawnLists entry is three bytes: row, kind and state. State 0 is spawnable, 1 is spawned or
	 * held back, -1 is removed, and values above 1 are a respawn countdown.
	 */
	public static byte[] spawnColumns;
	public static byte[][] spawnLists;

	// Tile attributes
	public static byte[] tileAttributes;

	// Back-buffer / scrolling
	public static Image backBuffer;
	public static Graphics backGraphics;
	/**
	 * lastTileX and lastTileY are the camera tile the back buffer currently holds; -1 after
	 * loadMap together with firstFrame forces a full redraw.
	 */
	public static int lastTileX, lastTileY;
	/**
	 * The back-buffer position of the view's top-left tile, kept within 0..191 and 0..207 so the
	 * buffer works as a ring in both directions.
	 */
	public static int scrollOffsetX, scrollOffsetY;
	/**
	 * Shared scratch value, also overwritten by scrollTo and the collision methods; it holds no
	 * state between calls.
	 */
	public static int cellIndex;
	public static boolean firstFrame;

	// ===== PRIVATE STATIC FIELDS =====

	// Tile drawing temporaries
	private static int currentTile, tileSrcX, tileSrcY;
	private static int cellPos, camTileX, camTileY;
	private static int drawOffsetX, drawOffsetY;
	private static int currentImage;
	private static int rightWidth, bottomHeight;
	private static int drawColumns, drawRows;
	/**
	 * shakeTimer counts frames down; shakeOffset is the vertical screen offset derived from it,
	 * changing sign every frame.
	 */
	private static byte shakeOffset, shakeTimer;
	/**
	 * -1 means no tile step on that axis this frame, 1 a step toward larger coordinates, 0 toward
	 * smaller. The value also multiplies the edge offsets in drawView, so 0 selects the leading
	 * top or left edge.
	 */
	private static byte scrollDirX, scrollDirY;

	// Sprite system
	public static short[] spriteX;
	/**
	 * Parallel arrays with 64 slots. Slots are filled in order of addition, and spriteNext links
	 * them in draw order starting at spriteHead.
	 */
	public static short[] spriteY;
	private static short[] spritePriority;
	public static byte[] spriteImage;
	public static short[] spriteSrcX, spriteSrcY;
	public static byte[] spriteWidth, spriteHeight;
	/**
	 * Flag bit 2 takes the image from tileImages rather than GameAssets.images, bit 8 draws
	 * mirrored, and bit 1 without bit 0x10 asks updateSpriteTiles for covering tiles.
	 */
	public static byte[] spriteFlags;
	public static byte[] spriteNext;
	public static byte spriteCount, spriteHead;

	// Temporaries for frame-based drawing
	private static short frameSrcX, frameSrcY;
	private static byte frameWidth, frameHeight, frameOffX, frameOffY;
	private static byte direction;
	private static int frameDataPos;
	/**
	 * The tile rectangle covered by a sprite, in map tiles, used while drawOverlapTiles walks it.
	 */
	private static int spanStartX, spanStartY, spanWidth, spanHeight;

	// Entity list
	public static MapEntity[] entities;

	// Trigger nearby search
	private static int searchMinX, searchMaxX;
	/**
	 * A square of 256 pixels each way around the entity in pickNearbyTrigger.
	 */
	private static int searchMinY, searchMaxY;

	/**
	 * Counts and ids of candidate triggers, capped at the 5-slot arrays made in the static
	 * initializer.
	 */
	private static int otherCount, reachableCount;
	private static short[] reachableTriggers;
	private static short[] otherTriggers;

	// Raw object data descriptors
	private static short[] objectData;

	// ===== METHODS =====

	///////////////////////////////////////////////////
	// Map loading
	///////////////////////////////////////////////////

	// Entry point for binary level load
	public static final void loadLevel(int roomNum) {
		// loadObjectData must have run first, because scanSpawns(true) at the end spawns
		// entities from objectData.
		GameAssets.initItems();
		// Gives back memory from the previous room before the new map and images are loaded.
		System.gc();
		CalraRel.out.println("Load level:" + roomNum);
		loadMap("m" + roomNum);
		createEntities();
		// Entity 0 is set up by hand rather than through spawnEntity, so its slot is taken before
		// any map spawn can claim it.
		entities[0].active = true;
		entities[0].scriptB.restart((byte) 0, (byte) 0);
		entities[0].script = new ActionScript(ActionScript.MODE_ON);
		entities[0].script.restart((byte) 7, (byte) 0);
		entities[0].interactive = true;
		entities[0].type = 4;
		entities[0].health = 200;
		entities[0].flags = 20865;
		// The start tile becomes fixed point with 8 fraction bits; start tile (3,5) gives pixel
		// (48,80) and fixedX 12288.
		entities[0].fixedX = (startTileX << 4) << 8;
		entities[0].fixedY = (startTileY << 4) << 8;
		entities[0].x = entities[0].fixedX >> 8;
		entities[0].y = entities[0].fixedY >> 8;
		if (roomNum > 1) {
			GameState.cameraLock = 0;
			GameState.cameraX = (short) (entities[0].x - 35);
			GameState.cameraY = (short) (entities[0].y - 51);
		} else
			GameState.cameraLock = -1;
		// centerOn moves the view at most 4 pixels, so copying the target afterwards puts the
		// first frame exactly at the player.
		centerOn(entities[0]);
		viewX = targetViewX;
		viewY = targetViewY;
		// Sprite arrays are reallocated here because unload nulls them through releaseArrays.
		resetSpriteArrays();
		scanSpawns(true);
	}

	/**
	 * The order matters: countdowns reaching 0 can spawn in the same frame, and the sprite list is
	 * emptied before it is rebuilt. updateSpriteTiles runs last so it sees every sprite added
	 * earlier in the frame.
	 */
	public static final void update() {
		tickRespawns();
		spriteCount = 0;
		spriteHead = 0;
		scanSpawns(false);
		updateEntities();
		updateSpriteTiles();
	}

	public static final void unload() {
		collisionBits = null;
		tileIndices = null;
		imageTileColumns = null;
		imageFirstTile = null;
		tileImageIndex = null;
		triggerIds = null;
		triggerPositions = null;
		spawnColumns = null;
		spawnLists = null;
		tileAttributes = null;
		for (int i = 0; i < tileImages.length; i++)
			GameAssets.releaseImage(tileImages[i]);
		tileImages = null;
		// The entity pool always has 48 slots, as created by createEntities.
		for (int i = 0; i < 48; i++)
			entities[i].destroy();
		entities = null;
		releaseArrays();
		System.gc();
	}

	/**
	 * Reads in order: image count, a name line and a suffix line per image, map width and height,
	 * the cells, spawn headers, spawn entries, triggers and collision bytes. Any exception ends
	 * the load, leaving the fields set up to that point.
	 */
	public static final void loadMap(String name) {
		try {
			byte data[] = GameAssets.readResource(name);
			int pos = 0;
			// The count byte at offset 0 is read directly, so reading continues at offset 1.
			pos++;
			imageCount = data[0];
			tileImages = new Image[imageCount];
			imageTileColumns = new int[imageCount];
			imageFirstTile = new int[imageCount];
			totalTileCount = 0;
			for (int idx = 0; idx < imageCount; idx++) {
				String imageName = GameAssets.readLineBytes(data, pos);
				// Each string is followed by two bytes, which pos skips along with the text.
				pos += imageName.length() + 2;
				String suffix = GameAssets.readLineBytes(data, pos);
				pos += suffix.length() + 2;
				tileImages[idx] = GameAssets.images[GameAssets.findImage(
						imageName, Byte.parseByte(suffix))];
				// A 64x32 image gives 4 columns and adds 8 tiles to totalTileCount.
				imageTileColumns[idx] = tileImages[idx].getWidth() >> 4;
				imageFirstTile[idx] = totalTileCount;
				totalTileCount += (tileImages[idx].getHeight() >> 4)
						* imageTileColumns[idx];
			}
			tileImageIndex = new int[totalTileCount];
			int imageIdx = 0;
			// With images of 8 and 12 tiles, imageFirstTile is {0,8}, so tiles 0-7 map to image 0
			// and 8-19 to image 1. The imageCount-1 guard keeps imageFirstTile[imageIdx+1] in
			// range on the last image.
			for (int tile = 0; tile < totalTileCount; tile++) {
				if ((imageIdx < imageCount - 1)
						&& (tile == imageFirstTile[imageIdx + 1]))
					imageIdx++;
				tileImageIndex[tile] = imageIdx;
			}
			mapTileWidth = data[pos++];
			mapTileHeight = data[pos++];
			mapPixelWidth = mapTileWidth << 4;
			mapPixelHeight = mapTileHeight << 4;
			tileIndices = new byte[mapTileWidth * mapTileHeight];
			for (int k = 0; k < tileIndices.length; k++)
				tileIndices[k] = data[pos++];
			spawnListCount = data[pos++];
			// Headers come first for all lists, so list sizes are known before any entries are
			// read.
			spawnColumns = new byte[spawnListCount << 1];
			spawnLists = new byte[spawnListCount][];
			int hdr = 0;
			while (hdr < spawnListCount << 1) {
				spawnColumns[hdr++] = data[pos++];
				spawnColumns[hdr++] = data[pos++];
			}

			for (int list = 0; list < spawnListCount; list++) {
				spawnLists[list] = new byte[spawnColumns[(list << 1)
						+ 1] * 3];
				int entry = 0;
				while (entry < spawnColumns[(list << 1) + 1] * 3) {
					spawnLists[list][entry++] = data[pos++];
					spawnLists[list][entry++] = data[pos++];
					// Entry kind 14 marks the player start. Its state is stored as 1 so
					// spawnRows, which spawns only state 0, never spawns it. Its column and
					// row become startTileX and startTileY.
					if (data[pos - 1] == 14) {
						spawnLists[list][entry++] = 1;
						startTileX = spawnColumns[list << 1];
						startTileY = data[pos - 2];
					} else
						spawnLists[list][entry++] = 0;
				}
			}

			// Masked so that up to 255 triggers can be read.
			triggerCount = data[pos++] & 0xFF;
			triggerPositions = new short[triggerCount << 1];
			triggerIds = new byte[triggerCount];
			for (int trig = 0; trig < triggerCount; trig++) {
				triggerIds[trig] = data[pos++];
				// Trigger coordinates are stored in tiles and kept as pixels, so tile (5,3)
				// becomes (80,48).
				triggerPositions[trig << 1] = (short) (data[pos++] << 4);
				triggerPositions[(trig << 1) + 1] = (short) (data[pos++] << 4);
			}
			// One bit per cell plus a spare byte. The loop also stops at the end of the data, so a
			// shorter file leaves the remaining cells unblocked.
			collisionBits = new byte[(mapTileWidth * mapTileHeight >> 3) + 1];
			for (int bit = 0; (bit < collisionBits.length) && (pos < data.length); bit++)
				collisionBits[bit] = data[pos++];
			// One attribute byte per global tile number; entry 255, the empty tile, is set here
			// because no image file covers it.
			tileAttributes = new byte[256];
			tileAttributes[255] = -64;

			// Walks the image lines again from offset 1 to copy each image's .col file into
			// tileAttributes at that image's first tile number. The second read skips the suffix
			// line.
			int lineStart = 1;
			for (int img = 0; img < imageCount; img++) {
				String imgName = GameAssets.readLineBytes(data, lineStart);
				lineStart += imgName.length() + 2;
				byte[] colData = GameAssets.readResource(imgName + ".col");
				System.arraycopy(colData, 0, tileAttributes,
						imageFirstTile[img], colData.length);
				lineStart += GameAssets.readLineBytes(data, lineStart).length() + 2;
			}
			// The buffer is one tile wider and taller than the 176x192 view, which leaves room for
			// the partly visible tiles at the edges.
			backBuffer = Image.createImage(192, 208);
			backGraphics = backBuffer.getGraphics();
			lastTileX = -1;
			lastTileY = -1;
			scrollOffsetX = 0;
			scrollOffsetY = 0;
			firstFrame = true;
		} catch (Exception ex) {
		}
	}

	///////////////////////////////////////////////////
	// Tile drawing
	///////////////////////////////////////////////////

	public static final void draw(Graphics graphics) {
		drawView(graphics, viewX, viewY);
	}

	/**
	 * Renders the view with its top-left at world pixel (newX,newY). Shake example: a timer of 5
	 * becomes 4 and gives -(3)>>1 = -2, then 3 gives 2>>1 = 1, so the offset alternates in sign
	 * and fades out.
	 */
	public static final void drawView(Graphics graphics, int newX, int newY) {
		if (shakeTimer > 0) {
			shakeTimer--;
			if ((shakeTimer & 1) == 1)
				shakeOffset = (byte) (shakeTimer - 1 >> 1);
			else
				shakeOffset = (byte) (-(shakeTimer - 1) >> 1);
		}
		scrollDirX = -1;
		scrollDirY = -1;
		graphics.translate(0, -shakeOffset);
		camTileX = newX >> 4;
		camTileY = newY >> 4;
		// Sub-tile scroll: newX 37 gives camTileX 2 and drawOffsetX -5, so the buffer is drawn 5
		// pixels to the left.
		drawOffsetX = -(newX % 16);
		drawOffsetY = -(newY % 16);
		if (firstFrame) {
			firstFrame = false;
			lastTileX = camTileX;
			lastTileY = camTileY;
			scrollOffsetY = 0;
			scrollOffsetX = 0;
			drawTiles(backGraphics, 0, 0);
			graphics.drawImage(backBuffer, drawOffsetX, drawOffsetY, 20);
		} else if ((camTileX != lastTileX) || (camTileY != lastTileY)) {
			if (lastTileX < camTileX) {
				scrollOffsetX += 16;
				if (scrollOffsetX >= 192)
					scrollOffsetX -= 192;
				scrollDirX = 1;
			} else if (lastTileX > camTileX) {
				scrollOffsetX -= 16;
				if (scrollOffsetX < 0)
					scrollOffsetX += 192;
				scrollDirX = 0;
			}
			if (lastTileY < camTileY) {
				scrollOffsetY += 16;
				if (scrollOffsetY >= 208)
					scrollOffsetY -= 208;
				scrollDirY = 1;
			} else if (lastTileY > camTileY) {
				scrollOffsetY -= 16;
				if (scrollOffsetY < 0)
					scrollOffsetY += 208;
				scrollDirY = 0;
			}
			lastTileX = camTileX;
			lastTileY = camTileY;
			// Scrolling down, scrollOffsetY goes from 0 to 16, and the new row camTileY+12 goes to
			// 16+192 = 208, which drawTileRow wraps to 0. That is the ring slot just behind the
			// new top row, so it shows at the bottom.
			if (scrollDirY > -1)
				drawTileRow(camTileX, camTileY + 12 * scrollDirY, scrollOffsetX,
						scrollOffsetY + 192 * scrollDirY);
			if (scrollDirX > -1)
				drawTileColumn(camTileX + 11 * scrollDirX, camTileY,
						scrollOffsetX + 176 * scrollDirX, scrollOffsetY);
		}
		// The four regions unwrap the ring. With scrollOffsetX 32, buffer columns 32..191 (160
		// pixels) are drawn at drawOffsetX and columns 0..31 after them at drawOffsetX+160. The
		// same split applies vertically.
		rightWidth = 192 - scrollOffsetX;
		bottomHeight = 208 - scrollOffsetY;
		GameScreen.clipShortScreen(graphics);
		graphics.drawRegion(backBuffer, scrollOffsetX, scrollOffsetY,
				rightWidth, bottomHeight, 0, drawOffsetX, drawOffsetY, 20);
		graphics.drawRegion(backBuffer, 0, scrollOffsetY, scrollOffsetX,
				bottomHeight, 0, drawOffsetX + rightWidth, drawOffsetY, 20);
		graphics.drawRegion(backBuffer, scrollOffsetX, 0, rightWidth,
				scrollOffsetY, 0, drawOffsetX, drawOffsetY + bottomHeight, 20);
		graphics.drawRegion(backBuffer, 0, 0, scrollOffsetX, scrollOffsetY, 0,
				drawOffsetX + rightWidth, drawOffsetY + bottomHeight, 20);
		drawSprites(graphics);
		// Undoes the shake translation so later drawing on the same Graphics is not shifted.
		graphics.translate(0, shakeOffset);
	}

	/**
	 * Follows spriteNext from spriteHead for spriteCount steps, so sprites are drawn in list order
	 * and later ones cover earlier ones. The clip is reset to the 176x192 view for each sprite,
	 * and flag 8 uses drawRegion transform 2, a horizontal mirror.
	 */
	public static final void drawSprites(Graphics graphics) {
		byte cursor = spriteHead;
		for (int spriteIdx = 0; spriteIdx < spriteCount; spriteIdx++) {
			Image image = ((spriteFlags[cursor] & 2) == 0) ? GameAssets.images[spriteImage[cursor]]
					: tileImages[spriteImage[cursor]];
			graphics.setClip(0, 0, 176, 192);
			if ((spriteFlags[cursor] & 8) == 0)
				graphics.drawRegion(image, spriteSrcX[cursor],
						spriteSrcY[cursor], spriteWidth[cursor],
						spriteHeight[cursor], 0, spriteX[cursor],
						spriteY[cursor], 20);
			else
				graphics.drawRegion(image, spriteSrcX[cursor],
						spriteSrcY[cursor], spriteWidth[cursor],
						spriteHeight[cursor], 2, spriteX[cursor],
						spriteY[cursor], 20);
			cursor = spriteNext[cursor];
		}
	}

	/**
	 * Redraws the whole view from (camTileX,camTileY). The back buffer gets 13x14 cells and any
	 * other target 12x13. cellPos is restored and then advanced by mapTileWidth for each row, and
	 * the column test stops at the map's right edge so a row does not run into the next one.
	 */
	public static final void drawTiles(Graphics graphics, int px, int py) {
		int originX = px;
		graphics.setColor(-16777216);
		cellPos = camTileX + camTileY * mapTileWidth;
		int width, height;
		if (graphics == backGraphics) {
			drawColumns = 13;
			drawRows = 14;
			width = backBuffer.getWidth();
			height = backBuffer.getHeight();
		} else {
			drawColumns = 12;
			drawRows = 13;
			width = 176;
			height = 192;
		}
		int row = 0;
		while ((row < drawRows) && (cellPos < tileIndices.length)) {
			int savedCell = cellPos;
			int col = 0;
			while ((col < drawColumns) && (camTileX + col < mapTileWidth)) {
				// Row 0 clips from y 0 down to py+16, and the last two rows clip to the remaining
				// height and stop once py passes it. Other rows clip to their own cell.
				if (row == 0)
					graphics.setClip(px, 0, 16, py + 16);
				else if (row >= drawRows - 2) {
					if (py >= height) {
						break;
					}
					graphics.setClip(px, py, 16, height - py);
				} else
					graphics.setClip(px, py, 16, 16);
				if ((px <= width - 16) || (px < width)) {
					if (px > width - 16)
						graphics.clipRect(px, py, width - col, 16);
					currentTile = tileIndices[cellPos] & 0xFF;
					if (currentTile != 255) {
						currentImage = tileImageIndex[currentTile];
						cellIndex = currentTile - imageFirstTile[currentImage];
						tileSrcY = (cellIndex / imageTileColumns[currentImage]) << 4;
						tileSrcX = (cellIndex % imageTileColumns[currentImage]) << 4;
						graphics.drawRegion(tileImages[currentImage], tileSrcX,
								tileSrcY, 16, 16, 0, px, py, 20);
					} else
						graphics.fillRect(px, py, 16, 16);
				}
				col++;
				cellPos++;
				px += 16;
			}
			px = originX;
			cellPos = savedCell;
			row++;
			cellPos += mapTileWidth;
			py += 16;
		}
	}

	/**
	 * Draws cell index into a 16x16 slot of the back buffer. For an image with 4 columns starting
	 * at tile 8, tile 14 is cellIndex 6, which is row 1, column 2, so the source is (32,16).
	 */
	public static final void drawTile(int index, int px, int py) {
		if (index < tileIndices.length) {
			backGraphics.setClip(px, py, 16, 16);
			currentTile = tileIndices[index] & 0xFF;
			if (currentTile != 255) {
				currentImage = tileImageIndex[currentTile];
				cellIndex = currentTile - imageFirstTile[currentImage];
				tileSrcY = (cellIndex / imageTileColumns[currentImage]) << 4;
				tileSrcX = (cellIndex % imageTileColumns[currentImage]) << 4;
				backGraphics.drawRegion(tileImages[currentImage], tileSrcX,
						tileSrcY, 16, 16, 0, px, py, 20);
			} else
				backGraphics.fillRect(px, py, 16, 16);
		}
	}

	/**
	 * Draws 13 cells down from (col,row), wrapping y at 208. Scrolling right passes
	 * scrollOffsetX+176; with offset 16 that is 192, which wraps to 0.
	 */
	public static final void drawTileColumn(int col, int row, int px, int py) {
		if (px >= 192)
			px -= 192;
		cellPos = col + row * mapTileWidth;
		for (int n = 0; n < 13; n++) {
			drawTile(cellPos, px, py);
			py += 16;
			if (py >= 208)
				py -= 208;
			cellPos += mapTileWidth;
		}
	}

	/**
	 * Draws 12 cells across, the full 192-pixel width of the ring, wrapping x at 192.
	 */
	public static final void drawTileRow(int col, int row, int px, int py) {
		if (py >= 208)
			py -= 208;
		cellPos = col + row * mapTileWidth;
		for (int n = 0; n < 12; n++) {
			drawTile(cellPos, px, py);
			px += 16;
			if (px >= 192)
				px -= 192;
			cellPos++;
		}
	}

	/**
	 * Coordinates must lie inside the map. For example, cell (5,2) on a 20-wide map is 45, which
	 * is bit 5 of byte 5.
	 */
	public static final boolean isBlocked(int tx, int ty) {
		cellIndex = ty * mapTileWidth + tx;
		if ((collisionBits[cellIndex >> 3] & (1 << cellIndex % 8)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Marks a w by h block of cells starting at (startX,startY), column by column; a w or h of
	 * zero or less marks nothing.
	 */
	public static final void setBlockedRect(int startX, int startY, int w, int h) {
		int startRow = startY;
		int i = 0;
		while (i < w) {
			int j = 0;
			while (j < h) {
				setBlocked(startX, startY);
				j++;
				startY++;
			}
			startY = startRow;
			i++;
			startX++;
		}
	}

	public static final void clearBlockedRect(int startX, int startY, int w,
			int h) {
		int startRow = startY;
		int i = 0;
		while (i < w) {
			int j = 0;
			while (j < h) {
				clearBlocked(startX, startY);
				j++;
				startY++;
			}
			startY = startRow;
			i++;
			startX++;
		}
	}

	public static final void setBlocked(int tx, int ty) {
		cellIndex = ty * mapTileWidth + tx;
		collisionBits[cellIndex >> 3] = (byte) (collisionBits[cellIndex >> 3] | (1 << cellIndex % 8));
	}

	public static final void clearBlocked(int tx, int ty) {
		cellIndex = ty * mapTileWidth + tx;
		collisionBits[cellIndex >> 3] = (byte) (collisionBits[cellIndex >> 3] & ~(1 << cellIndex % 8));
	}

	///////////////////////////////////////////////////
	// Minimap
	///////////////////////////////////////////////////

	public static final Image createMinimap() {
		// One pixel per map tile, with a spare column and two spare rows for marks that reach past
		// the edge. Blocked cells become 2x3 rectangles, and each spawn entry whose state is not
		// -1 gets a mark chosen by its kind.
		Image minimap = Image.createImage(mapTileWidth + 1, mapTileHeight + 2);
		Graphics graphics = minimap.getGraphics();
		graphics.setColor(-6250336);
		graphics.fillRect(0, 0, minimap.getWidth(), minimap.getHeight());
		graphics.setColor(-14671840);
		for (int row = 0; row < mapTileHeight; row++) {
			for (int col = 0; col < mapTileWidth; col++) {
				if (isBlocked(col, row))
					graphics.fillRect(col, row, 2, 3);
			}
		}
		for (int hdr = 0; hdr < spawnColumns.length; hdr += 2) {
			for (int entry = 0; entry < spawnLists[hdr >> 1].length; entry += 3) {
				if (spawnLists[hdr >> 1][entry + 2] != -1) {
					byte px = spawnColumns[hdr];
					byte py = spawnLists[hdr >> 1][entry];
					switch (spawnLists[hdr >> 1][entry + 1]) {
					case 13:
						graphics.setColor(-16711936);
						graphics.fillRect(px - 1, py - 2, 2, 4);
						graphics.fillRect(px - 1, py, 4, 2);
						break;
					case 32:
					case 33:
					case 34:
					case 35:
					case 36:
					case 37:
					case 38:
					case 39:
					case -100:
					case -99:
					case -98:
					case -118:
						graphics.setColor(-8421377);
						graphics.fillRect(px, py, 2, 2);
						break;
					case 18:
					case 20:
					case 22:
					case 24:
					case 26:
						graphics.setColor(-65536);
						graphics.fillRect(px - 1, py, 2, 3);
						break;
					case 19:
					case 21:
					case 23:
					case 25:
					case 27:
						graphics.setColor(-65536);
						graphics.fillRect(px, py - 1, 2, 3);
						break;
					case 17:
						graphics.setColor(-16711936);
						graphics.fillRect(px, py - 1, 2, 3);
						break;
					case 16:
						graphics.setColor(-16711936);
						graphics.fillRect(px - 1, py, 2, 3);
						break;
					case 48:
						graphics.setColor(-65281);
						graphics.fillRect(px, py, 2, 2);
						break;
					}
				}
			}
		}
		// The player mark is drawn last so nothing covers it, scaled from pixels to tiles and
		// moved down one row.
		graphics.setColor(-1);
		graphics.fillRect(GameState.player.x >> 4,
				(GameState.player.y >> 4) + 1, 2, 2);
		return minimap;
	}

	///////////////////////////////////////////////////
	// Camera / scrolling
	///////////////////////////////////////////////////

	public static final void centerOn(MapEntity entity) {
		scrollTo(entity.x, entity.y);
	}

	/**
	 * The target centres (x,y) in the 176x192 view, clamped to the map. The step is half the gap,
	 * capped at 4: a gap of 12 moves 4 and a gap of 3 moves 1. A gap of +1 moves 0, but -1 moves
	 * -1, because >> rounds toward negative infinity.
	 */
	public static final void scrollTo(int x, int y) {
		targetViewX = x - 88;
		targetViewY = y - 96;
		if (targetViewX < 0)
			targetViewX = 0;
		if (targetViewY < 0)
			targetViewY = 0;
		if (targetViewX > mapPixelWidth - 176)
			targetViewX = mapPixelWidth - 176;
		if (targetViewY > mapPixelHeight - 192)
			targetViewY = mapPixelHeight - 192;
		cellIndex = targetViewX - viewX >> 1;
		if (cellIndex > 4) {
			cellIndex = 4;
		} else if (cellIndex < -4) {
			cellIndex = -4;
		}
		viewX += cellIndex;
		cellIndex = targetViewY - viewY >> 1;
		if (cellIndex > 4) {
			cellIndex = 4;
		} else if (cellIndex < -4) {
			cellIndex = -4;
		}
		viewY += cellIndex;
	}

	public static final void shake(int frames) {
		shakeTimer = (byte) frames;
	}

	///////////////////////////////////////////////////
	// Sprite system
	///////////////////////////////////////////////////

	public static final void resetSpriteArrays() {
		spriteCount = 0;
		spriteHead = 0;
		spriteX = new short[64];
		spriteY = new short[64];
		spritePriority = new short[64];
		spriteImage = new byte[64];
		spriteSrcX = new short[64];
		spriteSrcY = new short[64];
		spriteWidth = new byte[64];
		spriteHeight = new byte[64];
		spriteFlags = new byte[64];
		spriteNext = new byte[64];
	}

	/**
	 * frameIndex holds pairs: image base, then frame record number. Each record is 6 bytes in
	 * frameData[base+facing]: srcX, srcY, width, height, offX, offY. Facings 1 and 7 use variant
	 * 0, facings 3 and 5 use variant 4, and 6 folds to 2. The original facing is kept in
	 * direction, so facings 5 to 7 draw mirrored; facing 6, for example, uses variant 2 with flag
	 * 8.
	 */
	public static final int addFrameSprite(short x, short y, short frameId,
			byte facing, int insertAt, byte flags, boolean mirrored) {
		currentImage = GameAssets.frameIndex[frameId << 1];
		frameDataPos = (short) GameAssets.frameIndex[(frameId << 1) + 1] * 6;
		direction = facing;
		switch (facing) {
		case 1:
		case 7:
			facing = 0;
			break;
		case 5:
		case 3:
			facing = 4;
			break;
		case 2:
		case 4:
		case 6:
		}
		if (facing > 4)
			facing = (byte) (8 - facing);
		// Images 45 and 47 always use variant 0 and are never mirrored by facing.
		if ((currentImage == 45) || (currentImage == 47))
			facing = direction = 0;
		frameSrcX = (short) (GameAssets.frameData[currentImage + facing][frameDataPos++] & 0xFF);
		frameSrcY = (short) (GameAssets.frameData[currentImage + facing][frameDataPos++] & 0xFF);
		frameWidth = GameAssets.frameData[currentImage + facing][frameDataPos++];
		frameHeight = GameAssets.frameData[currentImage + facing][frameDataPos++];
		frameOffX = GameAssets.frameData[currentImage + facing][frameDataPos++];
		frameOffY = GameAssets.frameData[currentImage + facing][frameDataPos];
		// When mirrored, the anchor is measured from the right: width 20 and offX 6 put the left
		// edge at x-14 instead of x-6. The sprite's priority is always the anchor y.
		if ((direction > 4) || (mirrored))
			return addSprite(
					(short) (x - (frameWidth - frameOffX)),
					(short) (y - frameOffY),
					y,
					(byte) (currentImage + facing),
					frameSrcX,
					frameSrcY,
					frameWidth,
					frameHeight,
					insertAt,
					(byte) (flags | 8));
		return addSprite((short) (x - frameOffX), (short) (y - frameOffY), y,
				(byte) (currentImage + facing), frameSrcX, frameSrcY,
				frameWidth, frameHeight, insertAt, flags);
	}

	/**
	 * Returns -1 when all 64 slots are used or the sprite lies fully outside the 176x192 view;
	 * otherwise returns its position in the draw list. With insertAt -1 the list stays sorted by
	 * ascending priority, and a new sprite goes after equal ones: priorities 10 and 30 plus a new
	 * 20 give position 1.
	 */
	public static final int addSprite(short x, short y, short priority,
			byte image, short srcX, short srcY, byte width, byte height,
			int insertAt, byte flags) {
		if (spriteCount == 64)
			return -1;
		if (x >= 176 || x + width < 0 || y >= 192 || y + height < 0)
			return -1;
		spriteX[spriteCount] = x;
		spriteY[spriteCount] = y;
		spritePriority[spriteCount] = priority;
		spriteImage[spriteCount] = image;
		spriteSrcX[spriteCount] = srcX;
		spriteSrcY[spriteCount] = srcY;
		spriteWidth[spriteCount] = width;
		spriteHeight[spriteCount] = height;
		spriteFlags[spriteCount] = flags;
		byte cursor = spriteHead;
		byte prev = -1;
		int pos = 0;
		if (insertAt == -1) {
			while (pos < spriteCount) {
				if (priority < spritePriority[cursor])
					break;
				prev = cursor;
				cursor = spriteNext[cursor];
				pos++;
			}
			spriteNext[spriteCount] = cursor;
			if (prev != -1)
				spriteNext[prev] = spriteCount;
			else
				spriteHead = spriteCount;
		} else {
			// An explicit insertAt places the sprite at that position, ignoring priority.
			while (pos < insertAt) {
				prev = cursor;
				cursor = spriteNext[cursor];
				pos++;
			}
			if (prev == -1) {
				spriteNext[spriteCount] = spriteHead;
				spriteHead = spriteCount;
			} else {
				spriteNext[spriteCount] = cursor;
				spriteNext[prev] = spriteCount;
			}
		}
		spriteCount++;
		return pos;
	}

	/**
	 * Spawns kind 10 entities in pixel coordinates (fromMap false): one at the centre, three
	 * within 16 pixels and five within 24, with loopCounter values that grow with distance.
	 */
	public static final void spawnBurst(int x, int y) {
		MapEntity.blastAt(x, y);
		shake(32);
		spawnEntity(10, x, y, -1, -1, false).scriptB.loopCounter = 0;
		for (int n = 0; n < 3; n++) {
			spawnEntity(10, x + GameAssets.randomRange(-16, 16), y + GameAssets.randomRange(-16, 16), -1, -1, false).scriptB.loopCounter = (byte) GameAssets
					.randomRange(3, 6);
		}
		for (int n = 0; n < 5; n++) {
			spawnEntity(10, x + GameAssets.randomRange(-24, 24), y + GameAssets.randomRange(-24, 24), -1, -1, false).scriptB.loopCounter = (byte) GameAssets
					.randomRange(5, 8);
		}
		GameState.pendingY = -1;
		GameState.pendingX = -1;
	}

	/**
	 * Walks slots by index, not list order. The tile sprites added on the way carry only flag 2,
	 * so the growing spriteCount never sends them back into drawOverlapTiles.
	 */
	public static final void updateSpriteTiles() {
		for (int spriteIdx = 0; spriteIdx < spriteCount; spriteIdx++) {
			if (((spriteFlags[spriteIdx] & 1) != 0)
					&& ((spriteFlags[spriteIdx] & 0x10) == 0))
				drawOverlapTiles(spriteIdx);
		}
	}

	/**
	 * Converts the sprite's screen rectangle to world tiles; x 10, viewX 100 and width 20 cover
	 * tiles 6 to 8, a span of 3. Each covered tile with attribute bit 0x20 whose base line (its
	 * row plus attribute bits 0-1) lies below the sprite's priority is added in front of the
	 * sprite.
	 */
	public static final void drawOverlapTiles(int sprite) {
		spanStartX = spriteX[sprite] + viewX >> 4;
		spanStartY = spriteY[sprite] + viewY >> 4;
		spanWidth = (spriteX[sprite] + viewX + spriteWidth[sprite] >> 4)
				- spanStartX + 1;
		spanHeight = (spriteY[sprite] + viewY + spriteHeight[sprite] >> 4)
				- spanStartY + 1;
		int cell = spanStartX + spanStartY * mapTileWidth;
		int rowIdx = 0;
		while (rowIdx < spanHeight) {
			int colIdx = 0;
			while (colIdx < spanWidth) {
				if ((spanStartX < mapTileWidth) && (spanStartY < mapTileHeight)) {
					currentTile = tileIndices[cell] & 0xFF;
					if (((tileAttributes[currentTile] & 0x20) != 0)
							&& (((spanStartY + (tileAttributes[currentTile] & 3)) << 4)
									- viewY > spritePriority[sprite]))
						addTileSprite(currentTile, spanStartX, spanStartY);
				}
				colIdx++;
				cell++;
				spanStartX++;
			}
			rowIdx++;
			// Moves cell to the first covered column of the next map row.
			cell += mapTileWidth - spanWidth;
			spanStartX -= spanWidth;
			spanStartY++;
		}
	}

	/**
	 * The priority is the tile's screen y plus (attribute & 3) tiles, so the tile sorts against
	 * sprites by its base line rather than its top.
	 */
	public static final void addTileSprite(int tile, int tileX, int tileY) {
		currentImage = tileImageIndex[tile];
		cellIndex = tile - imageFirstTile[currentImage];
		tileSrcY = (cellIndex / imageTileColumns[currentImage]) << 4;
		tileSrcX = (cellIndex % imageTileColumns[currentImage]) << 4;
		int worldX = tileX << 4;
		int worldY = tileY << 4;
		int px = worldX - viewX;
		int py = worldY - viewY;
		addSprite((short) px, (short) py,
				(short) (py + ((tileAttributes[tile] & 3) << 4)),
				(byte) currentImage, (short) tileSrcX, (short) tileSrcY,
				(byte) 16, (byte) 16, -1, (byte) 2);
	}

	public static final void releaseArrays() {
		backBuffer = null;
		spriteX = null;
		spriteY = null;
		spritePriority = null;
		spriteImage = null;
		spriteSrcX = null;
		spriteSrcY = null;
		spriteWidth = null;
		spriteHeight = null;
		spriteFlags = null;
		spriteNext = null;
	}

	///////////////////////////////////////////////////
	// Entities and triggers
	///////////////////////////////////////////////////

	public static final void createEntities() {
		entities = new MapEntity[48];
		for (int i = 0; i < 48; i++)
			entities[i] = new MapEntity();
	}

	/**
	 * All update calls run before any tick. Entity 0's tick is skipped while stateFlags bit 4 is
	 * set.
	 */
	public static final void updateEntities() {
		for (int i = 0; i < 48; i++) {
			if (entities[i].active)
				entities[i].update();
		}
		if ((GameState.stateFlags & 4) == 0)
			entities[0].tick();
		for (int i = 1; i < 48; i++) {
			if (entities[i].active)
				entities[i].tick();
		}
	}

	/**
	 * Entries in a list must be sorted by ascending row. Spawns state-0 entries with minRow <= row
	 * < maxRow. Running past the end throws, and the catch ends the scan.
	 */
	private static void spawnRows(int list, int minRow, int maxRow,
			int col) {
		int entry = 0;
		try {
			while (spawnLists[list][entry] < minRow)
				entry += 3;
			while (spawnLists[list][entry] < maxRow) {
				if (spawnLists[list][entry + 2] == 0) {
					spawnEntity(spawnLists[list][entry + 1], col,
							spawnLists[list][entry], list, entry, true);
					spawnLists[list][entry + 2] = 1;
				}
				entry += 3;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Stops at the first row past maxRow and spawns only entries exactly on minRow or maxRow, so
	 * inner columns fill in as rows scroll into view.
	 */
	private static void spawnEdgeRows(int list, int minRow, int maxRow,
			int col) {
		for (int entry = 0; (entry < spawnLists[list].length)
				&& (spawnLists[list][entry] <= maxRow); entry += 3) {
			if (((spawnLists[list][entry] == minRow) || (spawnLists[list][entry] == maxRow))
					&& (spawnLists[list][entry + 2] == 0)) {
				spawnEntity(spawnLists[list][entry + 1], col,
						spawnLists[list][entry], list, entry, true);
				spawnLists[list][entry + 2] = 1;
			}
		}
	}

	public static final void scanSpawns(boolean wideScan) {
		int col = viewX >> 4;
		int row = viewY >> 4;
		int colEnd = col + 12 + 1;
		int rowEnd = row + 15;
		if (col != 0)
			col--;
		if (row != 0)
			row--;
		if (rowEnd >= mapTileHeight)
			rowEnd = mapTileHeight - 1;
		// The edge columns col and colEnd have their full row span scanned. Inner columns have
		// only rows exactly on the top or bottom edge scanned, via spawnEdgeRows, which
		// includes maxRow. Column headers must be ascending, because the scan stops at the first
		// column past colEnd. For example, viewX 100 and viewY 40 give columns 5..19 and rows
		// 1..17.
		if (!wideScan) {
			for (int hdr = 0; hdr < spawnColumns.length; hdr += 2) {
				int list = hdr >> 1;
				if (((short) spawnColumns[hdr] == col)
						|| ((short) spawnColumns[hdr] == colEnd)) {
					spawnRows(list, row, rowEnd, spawnColumns[hdr]);
				}
				if (((short) spawnColumns[hdr] > col)
						&& ((short) spawnColumns[hdr] < colEnd)) {
					spawnEdgeRows(list, row, rowEnd, spawnColumns[hdr]);
				}
				if ((short) spawnColumns[hdr] > colEnd)
					return;
			}
		} else {
			// The wide scan spawns the full row range of every column from col to colEnd, so the
			// first screen is filled at load.
			for (int hdr = 0; hdr < spawnColumns.length; hdr += 2) {
				int list = hdr >> 1;
				if (((short) spawnColumns[hdr] >= col)
						&& ((short) spawnColumns[hdr] <= colEnd)) {
					spawnRows(list, row, rowEnd, spawnColumns[hdr]);
				} else if ((short) spawnColumns[hdr] > colEnd)
					return;
			}
		}
	}

	public static final MapEntity spawnEntity(int kind, int tileX, int tileY,
			int list, int entry, boolean fromMap) {
		// Kinds 82 to 90 and 95 to 98 never spawn. The result is also null when all 48 slots are
		// active. Each kind uses 8 shorts of objectData: script A/B/C states (-1 for none), type,
		// flags, script set, packed spawn offset, frameCount. A negative byte kind such as -100
		// maps to row 156.
		if (((kind < 82) || (kind > 90)) && ((kind < 95) || (kind > 98))) {
			int kindIdx = kind & 0xFF;
			for (int slot = 0; slot < 48; slot++) {
				if (!entities[slot].active) {
					int base = kindIdx << 3;
					entities[slot].active = true;
					entities[slot].flags = objectData[base + 4];
					entities[slot].type = (byte) objectData[base + 3];
					entities[slot].frameTimer = 0;
					entities[slot].frameCount = (byte) objectData[base + 7];
					if (fromMap) {
						// Positions are fixed point with 8 fraction bits. With fromMap, tile
						// (3,2) and offset 0x0408 give pixel (52,40), so fixedX is 13312. Without
						// fromMap, tileX and tileY are already pixels.
						entities[slot].fixedX = ((tileX << 4) + (objectData[base + 6] >> 8)) << 8;
						entities[slot].fixedY = ((tileY << 4) + (objectData[base + 6] & 0xFF)) << 8;
						entities[slot].spawnList = (byte) list;
						entities[slot].spawnEntry = (byte) entry;
						entities[slot].spawnKind = (byte) kindIdx;
					} else {
						entities[slot].fixedX = tileX << 8;
						entities[slot].fixedY = tileY << 8;
						entities[slot].spawnList = -1;
						entities[slot].spawnEntry = -1;
						entities[slot].spawnKind = -1;
					}
					entities[slot].x = entities[slot].fixedX >> 8;
					entities[slot].y = entities[slot].fixedY >> 8;
					// -1 means no script for that slot; word 5 is passed to every restart.
					if (objectData[base + 0] != -1)
						entities[slot].scriptA.restart(
								(byte) objectData[base + 0],
								(byte) objectData[base + 5]);
					if (objectData[base + 1] != -1)
						entities[slot].scriptB.restart(
								(byte) objectData[base + 1],
								(byte) objectData[base + 5]);
					if (objectData[base + 2] != -1)
						entities[slot].scriptC.restart(
								(byte) objectData[base + 2],
								(byte) objectData[base + 5]);
					if ((entities[slot].flags & 128) != 0) {
						entities[slot].script = new ActionScript(
								ActionScript.MODE_ON);
						entities[slot].script.restart((byte) 7, (byte) 2);
					}
					return entities[slot];
				}
			}
		}
		return null;
	}

	/**
	 * Entities with flag 256 are neither deactivated nor recorded. With flag 64 and without flag
	 * 4, the spawn entry becomes -1, so it never spawns again and leaves the minimap. Otherwise a
	 * map-spawned entity's entry gets state 60 with flag 64 or 0 without it, and its kind is
	 * restored from spawnKind.
	 */
	public static final void releaseEntity(MapEntity entity) {
		if ((entity.flags & 256) == 0)
			if (((entity.flags & 64) != 0) && ((entity.flags & 4) == 0)) {
				// The & 0xFF lets list and entry numbers up to 255 be kept in the entity's byte
				// fields.
				spawnLists[(short) (entity.spawnList & 0xFF)][(short) (entity.spawnEntry & 0xFF) + 2] = -1;
				entity.deactivate();
			} else {
				if (entity.spawnList != -1) {
					if ((entity.flags & 64) != 0)
						spawnLists[(short) (entity.spawnList & 0xFF)][(short) (entity.spawnEntry & 0xFF) + 2] = 60;
					else
						spawnLists[(short) (entity.spawnList & 0xFF)][(short) (entity.spawnEntry & 0xFF) + 2] = 0;
					spawnLists[(short) (entity.spawnList & 0xFF)][(short) (entity.spawnEntry & 0xFF) + 1] = entity.spawnKind;
				}
				entity.deactivate();
			}
	}

	/**
	 * Runs only on frames where GameScreen.frameIndex is 0. Countdown states drop by one, and
	 * reaching 1 jumps straight to 0, so 60 becomes spawnable after 59 such frames.
	 */
	private static void tickRespawns() {
		if (GameScreen.frameIndex == 0)
			for (int list = 0; list < spawnLists.length; list++) {
				for (int entry = 0; entry < spawnLists[list].length; entry += 3) {
					if (spawnLists[list][entry + 2] > 1) {
						spawnLists[list][entry + 2]--;
						if (spawnLists[list][entry + 2] == 1)
							spawnLists[list][entry + 2] = 0;
					}
				}
			}
	}

	/**
	 * Uses the first trigger with a matching unsigned id. If no trigger matches, the entity's
	 * target is left unchanged.
	 */
	public static final void placeEntity(MapEntity entity, int triggerId) {
		int id = triggerId & 0xFF;
		for (int idx = 0; idx < triggerIds.length; idx++) {
			if ((triggerIds[idx] & 0xFF) == id) {
				entity.targetX = triggerPositions[idx << 1];
				entity.targetY = triggerPositions[(idx << 1) + 1];
				return;
			}
		}
	}

	/**
	 * Candidates lie strictly inside a 512-pixel square around the entity, are not at its exact
	 * position, and pass canReach. Those within 16 pixels by nearBy are preferred over the rest,
	 * and each group keeps at most 5. When no trigger qualifies, the target is left unchanged.
	 */
	public static final void pickNearbyTrigger(MapEntity entity) {
		otherCount = 0;
		reachableCount = 0;
		searchMinX = entity.x - 256;
		searchMaxX = entity.x + 256;
		searchMinY = entity.y - 256;
		searchMaxY = entity.y + 256;
		for (short trig = 0; trig < triggerCount; trig++) {
			if ((triggerPositions[trig << 1] > searchMinX)
					&& (triggerPositions[trig << 1] < searchMaxX)
					&& (triggerPositions[(trig << 1) + 1] > searchMinY)
					&& (triggerPositions[(trig << 1) + 1] < searchMaxY)
					&& ((entity.x != triggerPositions[trig << 1]) || (entity.y != triggerPositions[(trig << 1)
							+ 1]))
					&& (entity.canReach(triggerPositions[trig << 1],
							triggerPositions[(trig << 1) + 1]))) {
				if (entity.nearBy(triggerPositions[trig << 1],
						triggerPositions[(trig << 1) + 1], 16)) {
					if (reachableCount < reachableTriggers.length)
						reachableTriggers[reachableCount++] = (short) triggerIds[trig];
				} else if (otherCount < otherTriggers.length)
					otherTriggers[otherCount++] = (short) triggerIds[trig];
			}
		}
		if (reachableCount != 0)
			placeEntity(
					entity,
					reachableTriggers[GameAssets.randomRange(0, reachableCount)]);
		else if (otherCount != 0)
			placeEntity(entity,
					otherTriggers[GameAssets.randomRange(0, otherCount)]);
	}

	///////////////////////////////////////////////////
	// Load object data from binary resource
	///////////////////////////////////////////////////

	public static final void loadObjectData() {
		// Must run before loadLevel, because spawnEntity reads objectData.
		byte[] data = GameAssets.readResource("obj.bin");
		objectData = new short[data.length >> 1];
		for (int idx = 0; idx < data.length; idx += 2) {
			// Little-endian pairs: bytes 0x08 then 0x04 give 0x0408.
			objectData[idx >> 1] = (short) ((data[idx + 1] << 8) & 0xFF00 | data[idx]
					& 0xFF);
		}
	}

	static {
		CalraRel.classLoaded("bd");
		// These arrays hold the trigger candidates for pickNearbyTrigger and must exist before it
		// runs.
		reachableTriggers = new short[5];
		otherTriggers = new short[5];
	}

	///////////////////////////////////////////////////
	// CalraRel lifecycle
	///////////////////////////////////////////////////

	public static void staticClinitSuperClone() {
		// Repeats the static initializer, so the trigger arrays nulled by
		// staticSuperCleaningRoutine can be made again.
		CalraRel.classLoaded("bd");
		reachableTriggers = new short[5];
		otherTriggers = new short[5];
	}

	public static void staticSuperCleaningRoutine() {
		// Returns every static field to its default, including the trigger arrays.
		// staticClinitSuperClone must run again before pickNearbyTrigger, and loadMap before any
		// drawing.
		startTileX = 0;
		startTileY = 0;
		tileIndices = null;
		collisionBits = null;
		mapTileWidth = 0;
		mapTileHeight = 0;
		mapPixelHeight = 0;
		mapPixelWidth = 0;
		imageCount = 0;
		tileImages = null;
		imageTileColumns = null;
		imageFirstTile = null;
		totalTileCount = 0;
		tileImageIndex = null;
		viewX = 0;
		viewY = 0;
		targetViewX = 0;
		targetViewY = 0;
		triggerCount = 0;
		triggerPositions = null;
		triggerIds = null;
		spawnListCount = 0;
		spawnColumns = null;
		spawnLists = null;
		tileAttributes = null;
		backBuffer = null;
		backGraphics = null;
		lastTileX = 0;
		lastTileY = 0;
		scrollOffsetX = 0;
		scrollOffsetY = 0;
		cellIndex = 0;
		firstFrame = false;
		currentTile = 0;
		tileSrcX = 0;
		tileSrcY = 0;
		cellPos = 0;
		camTileX = 0;
		camTileY = 0;
		drawOffsetX = 0;
		drawOffsetY = 0;
		currentImage = 0;
		rightWidth = 0;
		bottomHeight = 0;
		drawColumns = 0;
		drawRows = 0;
		shakeOffset = 0;
		shakeTimer = 0;
		scrollDirX = 0;
		scrollDirY = 0;
		spriteX = null;
		spriteY = null;
		spritePriority = null;
		spriteImage = null;
		spriteSrcX = null;
		spriteSrcY = null;
		spriteWidth = null;
		spriteHeight = null;
		spriteFlags = null;
		spriteNext = null;
		spriteCount = 0;
		spriteHead = 0;
		frameSrcX = 0;
		frameSrcY = 0;
		frameWidth = 0;
		frameHeight = 0;
		frameOffX = 0;
		frameOffY = 0;
		direction = 0;
		frameDataPos = 0;
		spanStartX = 0;
		spanStartY = 0;
		spanWidth = 0;
		spanHeight = 0;
		entities = null;
		searchMinX = 0;
		searchMaxX = 0;
		searchMinY = 0;
		searchMaxY = 0;
		otherCount = 0;
		reachableCount = 0;
		reachableTriggers = null;
		otherTriggers = null;
		objectData = null;
	}
}
