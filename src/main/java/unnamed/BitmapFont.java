/*
 * Draws text from one atlas image using per-character metrics read from a comma- and
 * newline-separated resource. The constructor parses the metrics into three tables indexed by
 * character code; drawString then clips to each glyph's cell and draws the whole atlas shifted so
 * that glyph lands at the pen position. drawLines and drawLinesCentered split on '|' and stack
 * lines through drawString, while measureWidth sums advances for layout. Characters at or above
 * 256 are drawn and measured as spaces.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class BitmapFont {
	public int lineHeight;
	public int ascent;
	public int[] glyphOffsetX = new int[256];
	public int[] glyphOffsetY = new int[256];
	public int[] glyphAdvance = new int[256];
	public Image atlas;
	public int atlasWidth;
	public static int readPos;
	/**
	 * Parse buffer shared by every instance, released at the end of the constructor.
	 */
	public static byte[] data;
	private static int clipX;
	private static int clipY;
	private static int clipW;
	private static int clipH;
	private static char currentChar;

	static {
		CalraRel.classLoaded("bc");
	}

	public BitmapFont(String name, Image image) {
		data = GameAssets.readResource(name);
		GameState.loadProgress++;
		BitmapFont.readPos = 0;
		this.atlas = image;
		// The first token is read and discarded; line height and ascent follow.
		readToken();
		this.atlasWidth = image.getWidth();
		image.getHeight();
		this.lineHeight = readInt();
		this.ascent = readInt();
		CalraRel.out.println("read data");
		// Each record is a character followed by its atlas x, atlas y and advance.
		while (BitmapFont.readPos < data.length) {
			char ch = readToken().charAt(0);
			this.glyphOffsetX[ch] = readInt();
			this.glyphOffsetY[ch] = readInt();
			this.glyphAdvance[ch] = readInt();
		}
		GameState.loadProgress++;
		// The space glyph takes a blank strip at the atlas's right edge, as wide as ascent.
		this.glyphOffsetX[32] = this.atlasWidth - this.ascent - 1;
		this.glyphOffsetY[32] = 0;
		this.glyphAdvance[32] = this.ascent;
		data = null;
		System.gc();
	}

	private String readToken() {
		// Two commas in a row are the comma character itself, since a single comma would end the
		// token.
		if (data[BitmapFont.readPos] == 44 && data[BitmapFont.readPos + 1] == 44) {
			BitmapFont.readPos += 2;
			return ",";
		}
		int end;
		// A token ends at a comma, a newline or the end of data; readPos then skips that
		// separator.
		for (end = BitmapFont.readPos; end < data.length && data[end] != 44 && data[end] != 10; end++) {
		}
		String token = new String(data, BitmapFont.readPos, end - BitmapFont.readPos).trim();
		BitmapFont.readPos = end + 1;
		return token;
	}

	private int readInt() {
		return Integer.parseInt(readToken());
	}

	public final int drawLines(Graphics graphics, String text, int x, int y, int extra, int minY, int maxY) {
		int index = 0;
		int startX = x;
		int lineStart = 0;
		int lineEnd = 0;
		int length = text.length();
		// A line is drawn each time a '|' is met, covering text from the previous separator up to
		// it; setting index back to the separator makes both bounds equal on the next pass, so it
		// is then stepped over.
		while (index < length) {
			currentChar = text.charAt(index);
			if (currentChar == '|') {
				lineStart = lineEnd;
				lineEnd = index;
				currentChar = ' ';
			}
			if (currentChar >= '\u0100')
				currentChar = ' ';
			if (lineStart != lineEnd) {
				// Lines outside the range are skipped but still advance y, and the returned y lets
				// callers stack further text below.
				if (y >= minY && y <= maxY - (getLineHeight() + 2))
					drawString(graphics, text.substring(lineStart, lineEnd), startX, y, 0);
				y += getLineHeight() + 2;
				index = lineEnd;
			} else {
				++index;
			}
		}
		return y;
	}

	public final int drawLinesCentered(Graphics graphics, String text, int x, int y, int extra, int minY, int maxY) {
		int index = 0;
		int startX = x;
		int lineStart = 0;
		int lineEnd = 0;
		int length = text.length();
		while (index < length) {
			currentChar = text.charAt(index);
			// The last character also closes a line, so text without a trailing '|' still has its
			// final line drawn.
			if (index == length - 1) {
				lineStart = lineEnd;
				lineEnd = index + 1;
				currentChar = ' ';
			} else if (currentChar == '|') {
				lineStart = lineEnd;
				lineEnd = index;
				currentChar = ' ';
			}

			if (currentChar >= '\u0100')
				currentChar = ' ';
			if (lineStart != lineEnd) {
				// Starts each line half its width to the left of x: a 40-pixel line at x 120
				// starts at 100.
				if (y >= minY && y <= maxY - (getLineHeight() + 2))
					drawString(graphics, text.substring(lineStart, lineEnd), startX
							- (measureWidth(text.substring(lineStart, lineEnd)) >> 1), y, 0);
				y += getLineHeight() + 2;
				index = lineEnd;
			} else {
				++index;
			}
		}
		return y;
	}

	public final int drawString(Graphics graphics, String text, int x, int y, int extra) {
		clipX = graphics.getClipX();
		clipY = graphics.getClipY();
		clipW = graphics.getClipWidth();
		clipH = graphics.getClipHeight();
		// Text starting below the clip area is not drawn and returns -1.
		if (y > clipY + clipH)
			return -1;
		int startX = x;
		int length = text.length();
		int index = 0;
		char charAt;
		for (; index < length
				&& x <= clipX + clipW; x += this.glyphAdvance[charAt], index++) {
			if ((charAt = text.charAt(index)) >= '\u0100')
				charAt = ' ';
			// Spaces at the start of the string cancel their advance, so leading spaces are not
			// drawn.
			if (charAt == ' ' && x == startX) {
				x -= this.glyphAdvance[charAt];
			} else if (y < 0) {
				graphics.clipRect(x, 0, glyphAdvance[charAt], lineHeight + y);
				// Anchor 20 is TOP | LEFT, placing the atlas corner so the glyph's cell lands at
				// x, y.
				graphics.drawImage(this.atlas, x - this.glyphOffsetX[charAt], y
						- this.glyphOffsetY[charAt], 20);
			} else {
				graphics.clipRect(x, y, glyphAdvance[charAt], lineHeight);
				graphics.drawImage(this.atlas, x - this.glyphOffsetX[charAt], y
						- this.glyphOffsetY[charAt], 20);
			}
			// The clip is restored after each glyph because clipRect only narrows the current
			// clip.
			graphics.setClip(clipX, clipY, clipW, clipH);
		}
		graphics.setClip(clipX, clipY, clipW, clipH);
		// Returns the advance drawn, with leading spaces counted as zero.
		return x - startX;
	}

	public final int getLineHeight() {
		// drawLines adds 2 back, so lines are spaced exactly lineHeight apart.
		return this.lineHeight - 2;
	}

	public final int measureWidth(String text) {
		int width = 0;
		for (int index = 0; index < text.length(); index++) {
			currentChar = text.charAt(index);
			if (currentChar >= '\u0100')
				currentChar = ' ';
			width += this.glyphAdvance[currentChar];
		}
		return width;
	}

	public final int measureRange(String text, int start, int count) {
		// Measures count characters from start; start plus count must not pass the string's
		// length.
		return measureWidth(text.substring(start, start + count));
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bc");
	}

	public static void staticSuperCleaningRoutine() {
		readPos = 0;
		data = null;
		clipX = clipY = clipW = clipH = 0;
		currentChar = 0;
	}
}
