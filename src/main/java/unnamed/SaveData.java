/*
 * Keeps the game's settings, progress and score table in record stores, and reads text and data
 * resources. Each save slot has its own store, named storeName plus the slot number, whose first
 * ten bytes loadSave unpacks into the static fields through restoreHeader and storeSave packs back
 * through packHeader. The shared store named storeName holds the rows buffer: a header whose byte
 * 10 is the current slot, one seven-byte name per slot from byte 12, and a score table whose row n
 * starts at rowsStart plus nine times n. compactRows inserts SaveManager.score into that table and
 * saves it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

public final class SaveData {

	static byte currentSlot;
	private SaveManager game;
	static byte[] saveData;
	static boolean padded;
	static byte keyDown;
	static byte keySoftRight;
	static byte keySoftLeft;
	static byte keyFire;
	static byte keyLeft;
	static byte keyRight;
	static byte keyUp;
	static byte slotCount;
	static int rowCount;
	static int continueRequested;
	static int bufferSize;
	static int levelCount;
	static int zone;
	static int levelProgress;
	static boolean lightEnabled;
	static int maxBufferSize;
	byte[] textBuffer = new byte[SaveData.maxBufferSize + 2];
	static byte recordSize;
	static byte headerSize;
	static byte[] rows;
	static byte markerIndex;
	private static String storeName;
	static byte spaceCode;
	static boolean soundEnabled;
	static int rowsStart;
	static boolean vibroEnabled;

	static {
		CalraRel.classLoaded("bk");
		keyUp = 1;
		keyDown = 6;
		keyLeft = 2;
		keyRight = 5;
		keyFire = 20;
		keySoftLeft = 21;
		keySoftRight = 22;
		storeName = "TM";
		currentSlot = 0;
		zone = 1;
		soundEnabled = true;
		vibroEnabled = true;
		lightEnabled = true;
		levelCount = 1;
		levelProgress = 0;
		continueRequested = 0;
		maxBufferSize = 2048;
		bufferSize = 1536;
		saveData = new byte[bufferSize];
		rows = new byte[bufferSize];
		markerIndex = -1;
		headerSize = 12;
		recordSize = 7;
		slotCount = 7;
		// Seven names of 7 bytes after the 12-byte header put the table at 61; with 9-byte rows,
		// row 1 covers bytes 70 to 78 and row 10 ends at 159.
		rowsStart = slotCount * recordSize + headerSize;
		rowCount = 10;
		padded = true;
		spaceCode = 27;
	}

	public SaveData(SaveManager game) {
		this.game = game;
	}

	public SaveData() {
	}

	static final void compactRows() {
		int score = SaveManager.score;
		int rowSize = 2 + recordSize;
		int found = 0;

		int pos;
		// Finds the first row the score beats, or a row with the same score and the current slot's
		// name, which is then rewritten in place. With no match pos ends at rowCount + 1 and
		// nothing changes; a score of 0 is never stored.
		for (pos = 1; pos <= rowCount; ++pos) {
			final int n2 = rowSize * pos + rowsStart;
			final int rowScore = SaveManager.bytesToInt(SaveData.rows[n2], SaveData.rows[n2 + 1]);
			if (rowScore == score && stringsEqual(rowLabel(currentSlot, false), rowLabel((byte) pos, true))) {
				found = pos;
				break;
			}

			if (rowScore < score) {
				found = pos;
				break;
			}
		}

		if (found > 0 && score > 0) {
			int offset = rowSize * pos + rowsStart;
			int shiftLength = (rowCount - pos) * rowSize;
			// Example: the score beats row 3 and the current name sits at row 6, so shiftLength
			// becomes 27 and rows 3 to 5 move to 4 to 6, overwriting the older entry; with no such
			// name, rows 3 to 9 move down and row 10 drops out.
			if (shiftLength > 0 & pos < rowCount) {
				// only shift rows down to an older entry of the same name
				for (int next = pos; next <= rowCount; next++) {
					if (stringsEqual(rowLabel(currentSlot, false), rowLabel((byte) next, true))) {
						shiftLength = (next - pos) * rowSize;
						break;
					}
				}
			}

			if (shiftLength >= 0) {
				// The rows are copied out first because source and destination overlap; a direct
				// forward copy would repeat the first row.
				byte[] moved = new byte[shiftLength];

				int k;
				for (k = 0; k < shiftLength; k++) {
					moved[k] = SaveData.rows[k + offset];
				}

				for (k = 0; k < shiftLength; k++) {
					SaveData.rows[k + offset + rowSize] = moved[k];
				}

				// The new row takes the current slot's name, also on the last row, where nothing moves.
				for (k = 0; k < recordSize; k++) {
					SaveData.rows[k + offset + 2] = SaveData.rows[k + currentSlot * recordSize + headerSize];
				}
			}

			// The score goes in after the shift, over the moved row's old score bytes, and
			// saveSlot then stores the whole buffer.
			byte[] scoreBytes = SaveManager.intToBytes(SaveManager.score);
			SaveData.rows[offset] = scoreBytes[0];
			SaveData.rows[offset + 1] = scoreBytes[1];
			saveSlot();
		}
	}

	private static final void resetState() {
		SaveData.zone = 1;
		SaveData.soundEnabled = true;
		SaveData.vibroEnabled = true;
		SaveData.lightEnabled = true;
		SaveData.levelCount = 1;
		SaveManager.level = 0;
		SaveManager.score = 0;
		SaveData.continueRequested = 0;
		SaveData.levelProgress = 0;
	}

	/**
	 * Reads record 1 only when the store holds exactly one record, leaving bytes past the record's
	 * length as they were. Otherwise, or on any error, it resets the settings and SaveManager's
	 * level and score, packs them into the given array and saves it, so even loading the shared
	 * table can reset progress.
	 */
	static final byte[] loadOrCreate(final String str, byte[] array) {
		boolean b = false;
		try {
			final RecordStore openRecordStore;
			if ((openRecordStore = CalraRel.openRecordStore(str, true, "bk")).getNumRecords() == 1) {
				openRecordStore.getRecord(1, array, 0);
				b = true;
			}
			openRecordStore.closeRecordStore();
		} catch (Exception ex) {
		}
		if (b == false) {
			resetState();
			array = packHeader(array);
			saveRecord(str, array);
		}
		return array;
	}

	/**
	 * Keeps the store at one record. An existing record is replaced by deleting and recreating the
	 * store, so the new record gets ID 1, which loadOrCreate reads. Errors are swallowed; the store
	 * is closed either way.
	 */
	private static final void saveRecord(final String str, final byte[] array) {
		RecordStore recordStore = null;
		try {
			if ((recordStore = CalraRel.openRecordStore(str, true, "bk")).getNumRecords() == 1) {
				recordStore.closeRecordStore();
				if (CalraRel.listRecordStores("bk") != null) {
					CalraRel.deleteRecordStore(str, "bk");
				}
				recordStore = CalraRel.openRecordStore(str, true, "bk");
			}
			recordStore.addRecord(array, 0, array.length);
			recordStore.closeRecordStore();
		} catch (Exception ex) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each non-negative byte is a value followed by a count byte; each negative byte stands for
	 * one copy of its negation. Example: {3, 4, -5} decodes to 3, 3, 3, 3, 5. A trailing value
	 * without a count is dropped. Output is built in a 4096-byte buffer and trimmed to its length.
	 */
	public static byte[] rleDecode(final byte[] array) {
		final int n = array.length;
		byte[] buffer = new byte[4096];
		int pos = 0;
		int out = 0;
		int end = 0;

		while (pos < n) {
			byte value = array[pos];
			byte count;
			if (value >= 0) {
				if (++pos >= n) {
					break;
				}

				count = array[pos];
				++pos;
			} else {
				// a negative byte is a single value
				value = (byte) -value;
				++pos;
				count = 1;
			}

			end = out + count;
			for (; out < end; ++out) {
				buffer[out] = value;
			}
		}

		byte[] result = new byte[end];

		for (int i = 0; i < end; ++i) {
			result[i] = buffer[i];
		}

		return result;
	}

	static final void loadSave() {
		// Slot 2 uses the store TM2; the loaded bytes are then applied to the static fields.
		SaveData.saveData = loadOrCreate(new StringBuffer().append(SaveData.storeName).append(currentSlot).toString(), SaveData.saveData);
		SaveData.saveData = restoreHeader(SaveData.saveData);
	}

	static final void storeSave() {
		SaveData.saveData = packHeader(SaveData.saveData);
		saveRecord(new StringBuffer().append(SaveData.storeName).append(currentSlot).toString(), SaveData.saveData);
	}

	/**
	 * Reads "/" + str + ".png" with one read into 2050 bytes and keeps the first maxBufferSize.
	 * Bytes the read does not fill are zero. On failure textBuffer keeps its old contents.
	 */
	protected final void loadText(final String str) {
		final byte[] array = new byte[maxBufferSize + 2];
		try {
			final InputStream resourceAsStream = CalraRel.getResourceAsStream(this.getClass(), new StringBuffer().append("/").append(str).append(".png").toString(), "bk");
			resourceAsStream.read(array);
			resourceAsStream.close();
			for (int i = 0; i < maxBufferSize; ++i) {
				this.textBuffer[i] = array[i];
			}
		} catch (Exception ex) {
		}
	}

	protected final byte[] readResource(final String s, final int n) {
		// Makes one read call, which may fill fewer than n bytes; unfilled bytes, and all bytes on
		// failure, stay 0.
		final byte[] original = new byte[n];
		try {
			final InputStream resourceAsStream = CalraRel.getResourceAsStream(this.getClass(), new StringBuffer().append("/").append(s).append(".png").toString(), "bk");
			resourceAsStream.read(original);
			resourceAsStream.close();
		} catch (Exception ex) {
		}
		return original;
	}

	protected final byte[] readXorResource(final String s, final int n, final int n2) {
		final byte[] resource = this.readResource(s, n);
		// the XOR key grows by one for each byte
		byte key = (byte) n2;
		for (int i = 0; i < n; ++i) {
			// With n2 of 10, byte 0 is XORed with 10 and byte 1 with 11; the key wraps within a
			// byte.
			resource[i] ^= key;
			++key;
		}
		return resource;
	}

	/**
	 * Returns text only when the buffer starts with byte 95 followed by 94 or 38; it then reads
	 * from byte 2 until a zero byte or maxBufferSize, and otherwise returns an empty string. Since
	 * loadText keeps old contents on failure, an unreadable resource yields the previously loaded
	 * text.
	 */
	public final String readText(final String s) {
		String string = "";
		this.loadText(s);
		int n = 0;
		while (n < maxBufferSize) {
			int n2 = this.textBuffer[n];
			if (n2 < 0) {
				n2 += 256;
			}
			if (n2 == 0) {
				break;
			}
			// Windows-1251 Cyrillic letters to Unicode
			if (n2 >= 192 & n2 <= 255) {
				n2 += 848;
			}
			if (n != 0) {
				string = new StringBuffer().append(string).append((char)n2).toString();
				++n;
			} else {
				if (n2 != 95) {
					break;
				}
				if (this.textBuffer[1] == 94) {
					n = 2;
				} else {
					if (this.textBuffer[1] != 38) {
						break;
					}
					n = 2;
				}
			}
		}
		return string;
	}

	/**
	 * b2 selects a table row's name instead of a slot's name; both are read from rows. Each byte
	 * maps to the char 64 above it, except 0, shown as char 45, and spaceCode, shown as char 32:
	 * byte 1 gives 'A'. When markerIndex matches a position, that char is wrapped in '<' and '>'.
	 */
	static final String rowLabel(final byte b, final boolean b2) {
		String string = "";
		int n = 2;
		int n2;
		if (b2) {
			// a table row's name follows its two score bytes
			n2 = n + (recordSize + 2) * b + rowsStart;
		} else {
			n2 = headerSize + b * recordSize;
		}
		for (int i = 0; i < recordSize; ++i) {
			if (i == markerIndex) {
				string = new StringBuffer().append(string).append("<").toString();
			}
			byte b4;
			if ((b4 = SaveData.rows[n2 + i]) == 0) {
				b4 = -19;
			}
			if (b4 == spaceCode) {
				b4 = -32;
			}
			string = new StringBuffer().append(string).append((char)(b4 + 64)).toString();
			if (i == markerIndex) {
				string = new StringBuffer().append(string).append(">").toString();
			}
		}
		return string;
	}

	static final void loadSlot() {
		SaveData.rows = loadOrCreate(SaveData.storeName, SaveData.rows);
		// Byte 10 lies outside the ten bytes packHeader writes, so the header and the slot number
		// do not overlap.
		SaveData.currentSlot = SaveData.rows[10];
	}

	static final void saveSlot() {
		SaveData.rows[10] = SaveData.currentSlot;
		saveRecord(SaveData.storeName, SaveData.rows);
	}

	/**
	 * Negative inputs are set to 0 in the caller's array first, as negative output bytes mark
	 * single values. A lone non-zero value becomes one negated byte; zeros and runs become a value
	 * and count pair, with runs capped at 126. Example: {5, 5, 5, 2, 0} encodes to 5, 3, -2, 0, 1.
	 * A lone 0 needs a pair because its negation is still 0, which rleDecode would read as a
	 * value.
	 */
	public static byte[] rleEncode(final byte[] array) {
		final int length = array.length;
		for (int i = 0; i < length; ++i) {
			if (array[i] < 0) {
				array[i] = 0;
			}
		}
		final byte[] array2 = new byte[2 * length + 7];
		int runEnd = 0;
		int outPos = 0;

		for (int runStart = 0; runStart < length & runEnd < length; runStart = runEnd) {
			final byte value = array[runStart];

			for (; runEnd < length & runEnd - runStart < 126 && value == array[runEnd]; runEnd++) {
			}

			if (runEnd - runStart <= 1 && value != 0) {
				array2[outPos] = (byte) -value;
				outPos++;
			} else {
				array2[outPos] = value;
				outPos++;
				array2[outPos] = (byte) (runEnd - runStart);
				outPos++;
			}
		}

		final byte[] array3 = new byte[outPos];
		for (int j = 0; j < outPos; ++j) {
			array3[j] = array2[j];
		}
		return array3;
	}

	static final byte[] readRow(final int n) {
		int rowSize = 2 + recordSize;
		byte[] row = new byte[rowSize];

		for (int i = 0; i < rowSize; i++) {
			row[i] = SaveData.rows[rowSize * n + i + rowsStart];
		}
		return row;
	}

	private static final byte[] restoreHeader(final byte[] array) {
		zone = array[0];
		soundEnabled = (array[1] > 0);
		vibroEnabled = (array[2] > 0);
		lightEnabled = (array[3] > 0);
		levelCount = array[4];
		SaveManager.level = array[5];
		SaveManager.score = SaveManager.bytesToInt(array[6], array[7]);
		continueRequested = array[8];
		levelProgress = array[9];
		return array;
	}

	static final boolean stringsEqual(final String s, final String s2) {
		final int length;
		final boolean b = (length = s.length()) == s2.length();
		if (b) {
			for (int i = 0; i < length; ++i) {
				if (s.charAt(i) != s2.charAt(i)) {
					return false;
				}
			}
		}
		return b;
	}

	/**
	 * Left-pads with zeros to four digits: 42 gives "0042", while 12345 stays as it is.
	 */
	static final String formatScore(final byte[] array) {
		String padding = "";
		String digits = String.valueOf(SaveManager.bytesToInt(array[0], array[1]));

		for (int length = digits.length(); length < 4; ++length) {
			padding = new StringBuffer().append(padding).append("0").toString();
		}

		return new StringBuffer().append(padding).append(digits).toString();
	}

	/**
	 * With padded set, row 1 starts "  1. " and row 10 starts " 10. ", so the numbers line up;
	 * spaces then follow the name until MenuCanvas.measureText reaches half the screen width,
	 * before the four-digit score.
	 */
	final String buildMenuText() {
		String string = "";
		int halfWidth = MenuCanvas.screenWidth / 2;

		for (byte row = 1; row <= rowCount; row++) {
			byte[] rowData = readRow(row);
			String prefix = "";
			if (padded) {
				prefix = " ";
			}

			if (row < 10) {
				prefix = new StringBuffer().append(prefix).append(" ").toString();
			}

			String numbered = new StringBuffer().append(prefix).append(row).append(".").toString();
			if (padded) {
				numbered = new StringBuffer().append(numbered).append(" ").toString();
			}

			String line;
			for (line = new StringBuffer().append(numbered).append(rowLabel(row, true)).toString(); MenuCanvas.measureText(line) < halfWidth; line = new StringBuffer().append(line).append(" ").toString()) {
			}

			if (padded) {
				line = new StringBuffer().append(line).append(" ").toString();
			}

			// '{' ends each line
			String entry = new StringBuffer().append(line).append(formatScore(rowData)).append("{").toString();

			string = new StringBuffer().append(string).append(entry).toString();
		}

		return string;
	}

	/**
	 * Writes the 9 bytes of row n, the inverse of readRow; array must hold at least 9 bytes.
	 */
	static final void writeRow(final int n, final byte[] array) {
		final int n2 = SaveData.recordSize + 2;

		for (int b = 0; b < n2; b++) {
			SaveData.rows[n2 * n + b + rowsStart] = array[b];
		}
	}

	/**
	 * Byte 0 holds zone, bytes 1-3 the flags as 0 or 1, byte 4 levelCount, byte 5 level, bytes
	 * 6-7 the score, byte 8 continueRequested and byte 9 levelProgress. Writes into the given
	 * array and returns it.
	 */
	private static final byte[] packHeader(final byte[] array) {
		array[0] = (byte)zone;
		array[1] = 0;
		if (soundEnabled) {
			array[1] = 1;
		}
		array[2] = 0;
		if (vibroEnabled) {
			array[2] = 1;
		}
		array[3] = 0;
		if (lightEnabled) {
			array[3] = 1;
		}
		array[4] = (byte)levelCount;
		array[5] = SaveManager.level;
		final byte[] scoreBytes = SaveManager.intToBytes(SaveManager.score);
		array[6] = scoreBytes[0];
		array[7] = scoreBytes[1];
		array[8] = (byte)continueRequested;
		array[9] = (byte)levelProgress;
		return array;
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bk");
		keyUp = 1;
		keyDown = 6;
		keyLeft = 2;
		keyRight = 5;
		keyFire = 20;
		keySoftLeft = 21;
		keySoftRight = 22;
		storeName = "TM";
		currentSlot = 0;
		zone = 1;
		soundEnabled = true;
		vibroEnabled = true;
		lightEnabled = true;
		levelCount = 1;
		levelProgress = 0;
		continueRequested = 0;
		maxBufferSize = 2048;
		bufferSize = 1536;
		saveData = new byte[bufferSize];
		rows = new byte[bufferSize];
		markerIndex = -1;
		headerSize = 12;
		recordSize = 7;
		slotCount = 7;
		rowsStart = slotCount * recordSize + headerSize;
		rowCount = 10;
		padded = true;
		spaceCode = 27;
	}

	/**
	 * Zeroes and nulls every static, leaving rows and saveData null; staticClinitSuperClone must
	 * run before any load or save.
	 */
	public static void staticSuperCleaningRoutine() {
		SaveData.currentSlot = 0;
		SaveData.saveData = null;
		SaveData.padded = false;
		SaveData.keyDown = 0;
		SaveData.keySoftRight = 0;
		SaveData.keySoftLeft = 0;
		SaveData.keyFire = 0;
		SaveData.keyLeft = 0;
		SaveData.keyRight = 0;
		SaveData.keyUp = 0;
		SaveData.slotCount = 0;
		SaveData.rowCount = 0;
		SaveData.continueRequested = 0;
		SaveData.bufferSize = 0;
		SaveData.levelCount = 0;
		SaveData.zone = 0;
		SaveData.levelProgress = 0;
		SaveData.lightEnabled = false;
		SaveData.maxBufferSize = 0;
		SaveData.recordSize = 0;
		SaveData.headerSize = 0;
		SaveData.rows = null;
		SaveData.markerIndex = 0;
		SaveData.storeName = null;
		SaveData.spaceCode = 0;
		SaveData.soundEnabled = false;
		SaveData.rowsStart = 0;
		SaveData.vibroEnabled = false;
	}
}
