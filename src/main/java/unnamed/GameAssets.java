/*
 * Holds the game's shared static state and the routines for assets, saved data, popups, HUD
 * counters and the menu screens. Named resources are found through an index read from res-head.bin
 * and copied out of numbered bin files, sometimes across two of them. Strings come from their own
 * resource, while the font, frame tables, images and the digit strip all come through that index.
 * Settings and progress live in one 33-byte record-store record that loadSave decodes and saveGame
 * rebuilds. loadAll fixes the start-up order: the index must exist before any resource read, and
 * the font before any text wrapping. After that, the game loop calls the draw and input methods
 * each frame, and they share state through these static fields and GameState.
 */
package unnamed;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

/**
 * Every member is static, so the class holds one set of asset, popup and menu state for the whole
 * program.
 */
public final class GameAssets
{
    /**
     * Sized 139 by loadStrings, which fills slots 0 to 137. Wrapped entries hold '|' where lines
     * break.
     */
    public static String[] texts;

    // Binary resource reader
    private static int binChunkSize;
    /**
     * Count of entries in the resource index. indexOfRes searches only this many, and binChunkSize
     * above is the byte length after which readResource moves on to the next bin file.
     */
    private static int resCount;
    /**
     * resSizes, resBinNos, resOffsets and resNames are parallel arrays indexed by resource number:
     * byte size, number of the bin file that holds the start, offset of that start within the bin,
     * and name.
     */
    private static int[] resSizes;
    private static int[] resBinNos;
    private static int[] resOffsets;
    private static String[] resNames;
    /**
     * The one open bin stream, shared by openResource, readResource and closeStream, so only one
     * resource can be read at a time.
     */
    private static InputStream resStream;
    /**
     * Byte position in the current bin where reading begins: the entry's offset at first, then 0
     * after switching to the next bin.
     */
    private static int resPos;
    /**
     * Index entry found by the last openResource call.
     */
    private static int resIndex;
    /**
     * Number of the bin currently open, incremented when a resource runs past the end of one bin.
     */
    private static int resBinNo;

    // Save data
    public static boolean allFull;
    /**
     * True when byte 0 of the saved record is 1; setScreen uses it to pick the main menu row.
     */
    public static boolean hasProgress;
    /**
     * Each of these holds 0 or 1: runAction flips soundFlag and vibrateFlag with 1 - flag, and
     * drawScreen shows texts[96 + flag] beside them.
     */
    public static int soundFlag;
    public static int sfxFlag;
    public static int vibrateFlag;
    /**
     * Highest stage saved; setScreen(10) lists stage + 1 entries, from this stage down to 0.
     */
    public static byte stage;
    /**
     * Thirteen per-stage values. saveGame sets allFull only when every entry equals 100, and
     * drawScreen prints them with a percent sign.
     */
    public static byte[] hostageHealth;

    // Utils
    public static Random rng;

    // Images
    private static String[] imageNames;
    public static int imageCount;
    /**
     * Parallel to imageNames; a slot stays null until loadImage creates its image.
     */
    public static Image[] images;
    public static int[] imageWidths;
    /**
     * loadImage records 0 here for each image it creates, and findImage reuses a slot only when
     * this value equals the requested type.
     */
    public static byte[] imageTypes;
    /**
     * When true, releaseImageAt leaves the image in place and loadImage returns the slot
     * unchanged; loadImage sets it back to false on each load.
     */
    public static boolean[] imageKeep;
    /**
     * Bytes of frames.bin, two per frame number: the image slot at 2f and a record number at 2f +
     * 1. Each record is 6 bytes in that slot's frameData.
     */
    public static byte[] frameIndex;
    /**
     * One byte array per imageNames entry, holding that name's .fr resource, or null when none was
     * read.
     */
    public static byte[][] frameData;
    /**
     * drawFrame fills these from a 6-byte record: source x and y in the sheet, width, height, and
     * the anchor offsets from the drawing point.
     */
    private static byte frameDx;
    private static byte frameDy;
    private static byte frameW;
    private static byte frameH;
    private static byte frameOffX;
    private static byte frameOffY;
    private static byte frameBase;
    private static byte frameDir;
    /**
     * Byte offset of the current record inside frameData; record number times 6.
     */
    private static int frameOffset;
    /**
     * Top-left corner on screen after the anchor offsets are subtracted.
     */
    private static int drawX;
    private static int drawY;
    /**
     * Bytes handed from loadPng to loadImage; null when the resource could not be read.
     */
    private static byte[] tmpBytes;

    // Numbers
    private static Image numbersImage;
    /**
     * The numbers image is a vertical strip of 11 equal cells, so digitH is a cell height and
     * drawNumber uses cells 0 to 9.
     */
    private static int digitW;
    private static int digitH;

    // Sound
    public static Player[] players;
    /**
     * Index into players, or -1 for none; stopMusic sets both this and nextMusic to -1.
     */
    public static int currentMusic;
    /**
     * Becomes currentMusic after resumeMusic starts a player, after which it is reset to -1.
     */
    public static int nextMusic;
    public static short[] vibrateDurations;
    /**
     * loadSounds reads entry i << 1 as the type of track i: 0 for MIDI, 1 for WAV.
     */
    public static byte[] musicTypes;
    public static String[] musicFiles;

    // Popup
    public static String popupText;
    /**
     * Width of the popup box; showPopupFull also uses it as the basis for the wrapping width.
     */
    public static int popupWidth;
    /**
     * Height of the text area; drawPopup adds 16 for the title strip when an icon text is set.
     */
    public static int popupHeight;
    public static int popupX;
    public static int popupY;
    /**
     * Vertical text shift in lineHeight steps. It stays 0 or below, because scrolling up is
     * allowed only while it is negative.
     */
    public static int popupScroll;
    /**
     * Left margin inside the box; wrapping subtracts it twice, once for each side.
     */
    public static int popupIndent;
    public static int popupOffset;
    /**
     * A timed popup closes itself after popupDuration frames and shows no buttons or arrows.
     */
    public static boolean popupTimed;

    // Font
    public static Image fontImage;
    public static BitmapFont font;
    /**
     * Font line height plus 2, the step used by scrollPopup.
     */
    private static int lineHeight;

    // Popup action buttons
    public static int popupIcon;
    /**
     * Frames counted by drawPopup while a timed popup shows; closePopup runs once it exceeds
     * popupDuration.
     */
    public static int popupTimer;
    public static int popupDuration;
    /**
     * -1 means no button. Any other value indexes GameState.actionLabels for the label and is
     * passed to GameState.runPopupAction when pressed.
     */
    public static byte leftAction;
    public static byte rightAction;
    /**
     * Set by drawPopup each frame and read by scrollPopup, so a scroll only moves text that
     * drawPopup found to overflow.
     */
    public static boolean scrollUpAble;
    public static boolean scrollDownAble;

    // HUD counters
    private static int menuX;
    /**
     * Top-left of the stats panel; drawStatsPanel sets both to 8 before drawing.
     */
    private static int menuY;
    /**
     * Blink counter shared by all counter slots in state 2.
     */
    private static int menuTick;
    /**
     * Seven counter slots share these arrays; slot i rests at y 160 - 20i and slides along x
     * between 144 and 176.
     */
    public static int[] itemX;
    public static int[] itemSpeed;
    public static int[] itemY;
    /**
     * 0 slides in, 3 waits shown, 1 slides out, 4 is parked off screen, and 2 holds in place then
     * blinks. initItems starts every slot at 4.
     */
    public static byte[] itemState;
    public static int[] itemTimer;
    public static int[] itemIcon;
    public static int[] itemValue;

    // Screen rendering
    public static String hintText;
    /**
     * Row of screenTable shown now.
     */
    public static short screenId;
    /**
     * First entry of the current row.
     */
    public static short screenCode;
    public static short screenMode;
    /**
     * Number of text/target pairs in the current row: (row length - 2) >> 1.
     */
    public static short optionCount;
    public static short textX;
    public static short textY;
    public static short frameX;
    public static short frameY;
    public static short frameWidth;
    public static short frameHeight;
    /**
     * Vertical shift of a text page, 0 or below, changed by lineHeight + 2 per held key.
     */
    public static short scrollOffset;
    public static short lineSize;
    /**
     * Index of the selected option's target entry in the row: 3 for option 0, 5 for option 1, and
     * so on; -1 on text pages.
     */
    public static short cursorIndex;
    /**
     * Option number matching cursorIndex, that is (cursorIndex - 3) / 2.
     */
    public static short cursorPos;
    /**
     * Acts as a flag: runOption raises it after a screen change. While it is above 0, drawScreen
     * shows texts[98] and key 13 can go back.
     */
    public static short hintTimer;
    /**
     * Set by drawScreen from the rendered text and read by updateInput before scrolling.
     */
    public static boolean scrollUp;
    public static boolean scrollDown;
    // Each screen: code, mode (200 = option list, 201 = text page), then text/target pairs
    public static short[][] screenTable;

    /**
     * Runs once when the class loads; staticClinitSuperClone repeats the same assignments.
     */
    static
    {
        CalraRel.classLoaded("bf");
        rng = new Random();
        // Slot numbers matter: drawFrame picks image base + facing, so each sprite group takes
        // eight slots. Slot 41 is "title", which drawBackground uses. loadImage refuses names
        // beginning with '*' and strips a leading '_' or ':' to form the file name.
        imageNames = new String[]{
            "shadow", "pickups", "faces", "subgame1",
            "subgame2", "subgame3", "hostages", "van2",
            "bruceu", "_bruceur", "brucer", "_brucedr",
            "bruced", "*brucedl", "*brucel", "*bruceul",
            "legsu", "_legsur", "legsr", "_legsdr",
            "legsd", "*legsdl", "*legsl", "*legsul",
            "door", "enemyu", "_enemyur", "enemyr",
            "_enemydr", "enemyd", "*spare", "*spare",
            "*spare", ":fxu", "_fxur", ":fxr",
            "_fxdr", ":fxd", "*fxdl", "*fxl",
            "*fxul", "title", "titlehi", "pictures",
            "props", "bdie", "liftdoor", "edie",
            "carpet01", "floor01", "floor02", "floor03",
            "outside", "tops01", "tops02", "walls01",
            "walls03", "walls04", "shelves", "concretefloor",
            "concretefloor2", "garageexit", "van", "lobby01",
            "toilet", "scenery", "office", "lift",
            "construct"};
        imageCount = imageNames.length;
        // Indexed by vibrate; index 0 gives a zero-length vibration.
        vibrateDurations = new short[]{0, 100, 1000, 50,
                50, 0, 75};
        // musicTypes[0] is 0, so loadSounds opens title.mid as MIDI.
        musicTypes = new byte[]{0, 20};
        musicFiles = new String[]{"title.mid"};
        popupText = null;
        popupScroll = 0;
        // Row 0, for example, has code 51, mode 200 and five options: 49→102, 56→2, 93→4, 89→3 and
        // 50→103. Targets below 100 are screen ids, and 100 to 199 are actions. Row 10 is replaced
        // by setScreen(10).
        screenTable = new short[][]{{51, 200, 49, 102, 56, 2, 93, 4, 89, 3, 50, 103},
                {51, 200, 52, 10, 49, 102, 56, 2, 93, 4, 89, 3, 50, 103},
                {56, 200, 91, 109},
                {89, 201, 90},
                {93, 201, 94},
                {91, 201, 91},
                {92, 201, 92},
                {95, 200, 52, 108, 50, 103},
                {1000, 200, 1000, 112},
                {95, 200, 52, 108, 50, 103, 110, 113},
                {52, 200, 1001, 111},
                {51, 200, 52, 10, 49, 102, 93, 4, 89, 3, 50, 103},
                {51, 200, 49, 102, 93, 4, 89, 3, 50, 103}};
    }

    /**
     * The order matters: strings first, the resource index before any readResource caller, and the
     * font before the wrapping loop at the end. Each loadProgress++ advances the loading display
     * one step.
     */
    public static final void loadAll()
    {
        // Load and patch the text strings
        patchStrings();

        // Load up all the assets, advancing the loading progress between steps
        GameState.loadProgress++;
        // Every later step that reads a named resource depends on this index.
        loadResIndex("/res-head.bin");
        GameState.loadProgress++;
        // Must run before the wrapping below, which measures text with this font.
        loadFont();
        GameState.loadProgress++;
        TileMap.loadObjectData();
        // Allocates hostageHealth, which loadSave then fills; the defaults stay when no saved
        // record exists.
        initDefaults();
        GameState.loadProgress++;
        // Its result is not checked; a failed read leaves the defaults.
        loadSave();
        GameState.loadProgress++;
        // Writes the loaded values straight back, which creates the record on a first run and
        // recomputes allFull from hostageHealth.
        saveGame();
        GameState.loadProgress++;
        loadNumbers();
        GameState.loadProgress++;
        // Allocates the image arrays, reads frames.bin and the .fr tables, then loads the images
        // listed in core.lst.
        initAssets();
        GameState.loadProgress++;
        loadSounds();

        // Wrap long static text strings for display
        for (int i = 0; i < 48; i++)
        {
            // Strings 0 to 47 are wrapped to 117 pixels once here, so their '|' breaks are ready
            // when drawn.
            texts[i] = wrapText(texts[i], font, 117);
        }
        // These two go in the stats panel, which wraps to the narrower width of 112.
        texts[132] = wrapText(texts[132], font, 112);
        texts[122] = wrapText(texts[122], font, 112);
    }

    /**
     * Drops images, frames, the index and the digit strip, but leaves texts, the font and sound
     * players in place.
     */
    public static final void disposeAll()
    {
        // Drop image and frame data
        disposeImages();
        CalraRel.out.println("imgDispose done");

        // Drop the resource index arrays
        clearResIndex();
        CalraRel.out.println("resDispose done");

        // Free numbers image
        disposeNumbers();
        CalraRel.out.println("numDispose done");
    }

    /**
     * Must run before anything reads texts, because loadStrings replaces the whole array.
     */
    public static final void patchStrings()
    {
        // Load the strings file "tx" and append the game version
        loadStrings("tx");
        StringBuffer sb = new StringBuffer();
        final String[] arr = texts;
        // MIDlet-Version is the standard application-descriptor property read with getAppProperty;
        // the "|||" adds line breaks after it.
        arr[90] = sb.append(arr[90]).append("v").append(GameScreen.midlet.getAppProperty("MIDlet-Version")).append("|||").toString();

        // Replace every '5' in string 9 with '7'
        StringBuffer sb2 = new StringBuffer(texts[9]);
        // Reading from the untouched texts[9] works because each replacement keeps the length
        // equal, so indices line up in both strings.
        for (int i = 0; i < sb2.length(); i++)
        {
            if (texts[9].charAt(i) == '5')
            {
                sb2.setCharAt(i, '7');
            }
        }
        texts[9] = sb2.toString();

        // Replace the first '5' in string 20 with "10"
        StringBuffer sb3 = new StringBuffer(texts[20]);
        // The insert shifts sb3 one place against texts[20], so the loop stops after the first '5'
        // rather than reading misaligned indices.
        for (int i = 0; i < sb3.length(); i++)
        {
            if (texts[20].charAt(i) == '5')
            {
                sb3.setCharAt(i, '0');
                sb3.insert(i, '1');
                break;
            }
        }
        texts[20] = sb3.toString();
    }

    /**
     * Returns false when the resource is missing or reading fails. The array is allocated before
     * the attempt, so on failure its slots stay null.
     */
    private static boolean loadStrings(String resourceName)
    {
        // 139 slots while only 138 lines are read, so texts[138] stays null.
        texts = new String[139];
        InputStream is = null;
        try
        {
            is = CalraRel.getResourceAsStream(resourceName.getClass(), new StringBuffer().append("/").append(resourceName).toString(), "bf");
            // Resource missing: the fresh array of nulls replaces any earlier texts.
            if (is == null) return false;
            for (int i = 0; i < 138; i++)
            {
                texts[i] = readLine(is);
            }
            is.close();
            System.gc();
            return true;
        }
        catch (Exception e)
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (Exception ex)
                {
                }
            }
            return false;
        }
    }

    /**
     * Reads one byte per character, with no charset decoding, up to a carriage return, then skips
     * the byte after it. For example "Hi\r\n" gives "Hi" and leaves the stream at the next line.
     */
    public static final String readLine(InputStream ins) throws Exception
    {
        String line = "";
        int b;
        do
        {
            b = ins.read();
            if (b != '\r')
            {
                // The byte is cast straight to char, so characters come out byte for byte.
                line = new StringBuffer().append(line).append((char)b).toString();
            }
        }
        while (b != '\r');
        // Skips the line-feed that follows each carriage return in the resource files.
        ins.skip(1L);
        return line;
    }

    // Inserts '|' line breaks so that no line is wider than maxWidth
    public static final String wrapText(String text, BitmapFont font, int maxWidth)
    {
        // breakPos remembers the last space that still fits; once a word overflows, that space
        // becomes '|'. With "aa bb cc" and room for "aa bb" only, the result is "aa bb|cc||": the
        // space at 5 becomes the break, and a '|' is appended both before and after the scan.
        StringBuffer sb = new StringBuffer(text);
        // The sentinel '|' ends the last line, so the scan always meets a terminator.
        sb.append('|');
        int breakPos = 0;
        int pos = 0;
        // Each pass handles one line starting at lineStart; breakPos + 1 becomes the next line's
        // start.
        for (int lineStart = 0; lineStart < sb.length(); lineStart = breakPos)
        {
            while (true)
            {
                // Ordinary characters just advance pos; only a '|', a space or the end of the text
                // can end a line.
                if (pos < sb.length() && sb.charAt(pos) != ' ')
                {
                    // An existing '|' ends the line only when the text before it fits; otherwise
                    // the scan continues past it.
                    if (sb.charAt(pos) == '|' && font.measureRange(sb.toString(), lineStart, pos - lineStart) < maxWidth)
                    {
                        breakPos = pos;
                        break;
                    }
                }
                else
                {
                    // At a space or the end, the line ends once the width measured from lineStart
                    // reaches maxWidth. The break then goes at the previous candidate, not at this
                    // space.
                    if (font.measureRange(sb.toString(), lineStart, pos - lineStart) >= maxWidth || pos >= sb.length())
                    {
                        // At the end of the text, breakPos may already hold the sentinel '|', so
                        // this write changes nothing there.
                        sb.setCharAt(breakPos, '|');
                        break;
                    }
                    // This space still fits, so it becomes the candidate break.
                    breakPos = pos;
                }
                pos++;
            }
            // The next line starts just after the break character.
            breakPos++;
            pos = breakPos;
        }
        sb.append('|');
        return sb.toString();
    }

    /**
     * Reads bytes from pos up to, not including, the next 13, without changing the caller's
     * position. Callers add length + 2 to step over CR LF.
     */
    public static final String readLineBytes(byte[] data, int pos)
    {
        StringBuffer sb = new StringBuffer("");
        while (data[pos] != 13)
        {
            sb.append((char)data[pos]);
            pos++;
        }
        return sb.toString();
    }

    /**
     * The index is CR LF separated text: chunk size, entry count, then name, size, bin number and
     * offset for each entry. A missing resource or read error leaves the previous index arrays in
     * place.
     */
    public static final void loadResIndex(String name)
    {
        try
        {
            InputStream is;
            if ((is = CalraRel.getResourceAsStream(GameScreen.midlet.getClass(), name, "bf")) != null)
            {
                // Numbers are decimal text read by readInt, not binary ints.
                binChunkSize = readInt(is);
                resCount = readInt(is);
                resNames = new String[resCount];
                resSizes = new int[resCount];
                resBinNos = new int[resCount];
                resOffsets = new int[resCount];
                for (int i = 0; i < resCount; i++)
                {
                    resNames[i] = readLine(is);
                    resSizes[i] = readInt(is);
                    resBinNos[i] = readInt(is);
                    resOffsets[i] = readInt(is);
                }
                is.close();
            }
            // Runs on both paths, after the stream is closed or when no resource was found.
            System.gc();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * resCount is left as it was, so loadResIndex must run again before any further lookups.
     */
    public static final void clearResIndex()
    {
        resNames = null;
        resSizes = null;
        resBinNos = null;
        resOffsets = null;
    }

    /**
     * Parses ASCII digits up to a carriage return and skips the byte after it. "250\r\n" gives 2,
     * then 25, then 250. No sign or other characters are handled.
     */
    private static int readInt(InputStream ins) throws Exception
    {
        int result = 0;
        int b;
        do
        {
            if ((b = ins.read()) != 13)
            {
                // Each digit adds b - 48, its numeric value.
                result = result * 10 + b - 48;
            }
        }
        while (b != 13);
        ins.read();
        return result;
    }

    /**
     * Linear search returning the first entry whose name matches, or -1 when none does.
     */
    private static int indexOfRes(String name)
    {
        for (int i = 0; i < resCount; i++)
        {
            if (resNames[i] != null && name.equals(resNames[i]))
                return i;
        }
        return -1;
    }

    /**
     * Returns the whole resource, or null for an unknown name because openResource throws before
     * data is assigned. With binChunkSize 1000, offset 900 and size 250, it reads 100 bytes from
     * this bin and 150 from the next.
     */
    public static final byte[] readResource(String name)
    {
        byte[] data = null;
        try
        {
            // The array is sized from openResource, which also leaves resStream positioned at the
            // resource's first byte.
            int totalSize = (data = new byte[openResource(name)]).length;
            // The first read stops at the end of the current bin; binChunkSize - resPos bytes
            // remain in it.
            int remaining = (totalSize > binChunkSize - resPos) ? (binChunkSize - resPos) : totalSize;
            int offset = 0;
            do
            {
                // read may return fewer bytes than asked, so the loop keeps going until remaining
                // reaches 0.
                int read = resStream.read(data, offset, remaining);
                offset += read;
                remaining -= read;
                totalSize -= read;
                if (remaining <= 0)
                {
                    // The stream is closed before any switch, so each bin is open only while its
                    // part is read.
                    closeStream();
                    if (totalSize > 0)
                    {
                        // Continue in the next bin file
                        resBinNo++;
                        // Bins are numbered in sequence, so the next one is named "/bin" plus the
                        // incremented number and is read from its start.
                        resStream = CalraRel.getResourceAsStream(GameScreen.midlet.getClass(), new StringBuffer().append("/bin").append(resBinNo).toString(), "bf");
                        resPos = 0;
                        // A further chunk is limited to one bin's size, so a resource can span
                        // more than two bins.
                        remaining = (totalSize < binChunkSize) ? totalSize : binChunkSize;
                    }
                    else
                    {
                        return data;
                    }
                }
            }
            while (true);
        }
        catch (Exception e)
        {
        }
        return data;
    }

    /**
     * Leaves resStream open at the entry's start and returns its size; the caller must read and
     * close it. An unknown name gives index -1, and the array access then throws.
     */
    public static final int openResource(String name)
    {
        try
        {
            resIndex = indexOfRes(name);
            // resBinNo must match the stream just opened, since readResource increments it to find
            // the next bin.
            resStream = CalraRel.getResourceAsStream(GameScreen.midlet.getClass(), new StringBuffer().append("/bin").append(resBinNos[resIndex]).toString(), "bf");
            resBinNo = resBinNos[resIndex];
            if (resStream != null)
            {
                // Skips to the offset one byte at a time; this cost grows with the offset.
                for (int i = 0; i < resOffsets[resIndex]; i++)
                {
                    resStream.read();
                }
                // readResource uses resPos to work out how many bytes of this resource lie in the
                // current bin.
                resPos = resOffsets[resIndex];
            }
            return resSizes[resIndex];
        }
        catch (Throwable _ex)
        {
            // Hands the failure on unchanged as an unchecked throw, which readResource catches.
            throw rethrow(_ex);
        }
    }

    /**
     * Safe to call twice: the null check skips a stream that is already closed.
     */
    public static final void closeStream() throws Exception
    {
        if (resStream != null)
        {
            resStream.close();
            resStream = null;
        }
        System.gc();
    }

    /**
     * Default values for a first run; loadSave overwrites them when a record exists.
     */
    public static final void initDefaults()
    {
        GameState.settingLevel = 1;
        GameState.settingTimer = 30;
        allFull = false;
        hasProgress = false;
        stage = 0;
        GameAssets.soundFlag = 0;
        GameAssets.sfxFlag = 0;
        GameAssets.vibrateFlag = 1;
        GameState.currentStage = 0;
        // Thirteen entries, matching the thirteen hostage bytes in the saved record layout.
        hostageHealth = new byte[13];
    }

    /**
     * Record layout: flags in bytes 0 to 3, score in 4 and 5, stage in 6, then lives, continues,
     * grenades, ammo in 10 and 11, medikits, bonus, rescued, kills, extra in 16, hostageHealth in
     * 17 to 29, then allFull, level and timer in 30, 31 and 32.
     */
    public static final boolean loadSave()
    {
        byte[] data = new byte[33];
        RecordStore rs;
        int numRecords;
        try
        {
            // true asks the record store to be created if it does not exist yet.
            rs = CalraRel.openRecordStore("-DM-DieHard-", true, "bf");
            numRecords = rs.getNumRecords();
        }
        catch (Exception e)
        {
            return false;
        }
        // An empty store leaves the initDefaults values and still reports success after closing.
        if (numRecords != 0)
        {
            try
            {
                rs.getRecord(1, data, 0);
            }
            catch (Exception e)
            {
                return false;
            }
            int pos = 0;
            // pos++ steps through the bytes in the same order saveGame writes them.
            hasProgress = data[pos++] == 1;
            GameAssets.soundFlag = data[pos++];
            GameAssets.sfxFlag = data[pos++];
            GameAssets.vibrateFlag = data[pos++];
            // Big-endian 16-bit value: bytes 0x01 and 0x2C give 300. The & 0xFF stops sign
            // extension of the low byte.
            GameState.score = (short)(((data[pos++] & 0xFF) << 8) | (data[pos++] & 0xFF));
            // The same byte sets both the current stage and the saved highest stage.
            GameState.currentStage = stage = data[pos++];
            GameState.lives = data[pos++];
            GameState.continues = data[pos++];
            GameState.grenades = data[pos++];
            GameState.ammo = (short)(((data[pos++] & 0xFF) << 8) | (data[pos++] & 0xFF));
            GameState.medikits = data[pos++];
            GameState.bonusFound = data[pos++] != 0;
            GameState.totalRescued = data[pos++];
            GameState.totalKills = data[pos++];
            GameState.extraUnlocked = data[pos++] != 0;
            // Relies on initDefaults having made hostageHealth 13 long; those bytes fill positions
            // 17 to 29.
            for (int i = 0; i < hostageHealth.length; i++)
            {
                hostageHealth[i] = data[pos++];
            }
            allFull = data[pos++] != 0;
            GameState.settingLevel = data[pos++];
            // Last byte, at index 32, so pos is not incremented.
            GameState.settingTimer = data[pos];
        }
        try
        {
            // rs is always set by this point, because a failed open returned earlier.
            if (rs != null) rs.closeRecordStore();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Writes the same 33-byte layout that loadSave reads, into record 1 when exactly one record
     * exists and as a new record otherwise. Returns false on failure, and the store is closed in
     * every case.
     */
    public static final boolean saveGame()
    {
        byte[] data = new byte[33];
        int pos = 0;
        // Flags are written as bytes; loadSave treats progress as set only when this byte is 1.
        data[pos++] = hasProgress ? (byte)1 : 0;
        data[pos++] = (byte)GameAssets.soundFlag;
        data[pos++] = (byte)GameAssets.sfxFlag;
        data[pos++] = (byte)GameAssets.vibrateFlag;
        // High byte first: a score of 300 is stored as 1 and 44.
        data[pos++] = (byte)((GameState.score >> 8) & 0xFF);
        data[pos++] = (byte)(GameState.score & 0xFF);
        data[pos++] = stage;
        data[pos++] = GameState.lives;
        data[pos++] = GameState.continues;
        data[pos++] = GameState.grenades;
        data[pos++] = (byte)((GameState.ammo >> 8) & 0xFF);
        data[pos++] = (byte)(GameState.ammo & 0xFF);
        data[pos++] = GameState.medikits;
        data[pos++] = GameState.bonusFound ? (byte)1 : 0;
        data[pos++] = GameState.totalRescued;
        data[pos++] = GameState.totalKills;
        data[pos++] = GameState.extraUnlocked ? (byte)1 : 0;
        // Starts true and is cleared by any hostage value other than 100, so it reflects the array
        // at save time.
        allFull = true;
        for (int i = 0; i < hostageHealth.length; i++)
        {
            data[pos++] = hostageHealth[i];
            if (hostageHealth[i] != 100) allFull = false;
        }
        // The byte loadSave reads back into allFull.
        data[pos++] = allFull ? (byte)1 : 0;
        data[pos++] = GameState.settingLevel;
        data[pos] = GameState.settingTimer;
        RecordStore rs = null;
        try
        {
            rs = CalraRel.openRecordStore("-DM-DieHard-", true, "bf");
            // Only record 1 is ever read back, so an existing single record is overwritten rather
            // than added to.
            if (rs.getNumRecords() == 1)
                rs.setRecord(1, data, 0, data.length);
            else
                rs.addRecord(data, 0, data.length);
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (Exception e)
                {
                }
            }
        }
        return true;
    }

    /**
     * Returns a value from min up to max - 1. With min 3 and max 7, nextInt() % 4 is -3 to 3, its
     * absolute value 0 to 3, and the result 3 to 6.
     */
    public static final int randomRange(int min, int max)
    {
        // Equal bounds would make the modulus divide by zero, so min is returned directly.
        if (max - min == 0) return min;
        return Math.abs(rng.nextInt() % (max - min)) + min;
    }

    /**
     * Must follow loadResIndex: the arrays are sized from imageCount before the frame tables and
     * listed images are read.
     */
    public static final void initAssets()
    {
        GameState.loadProgress++;
        images = new Image[imageCount];
        imageWidths = new int[imageCount];
        imageKeep = new boolean[imageCount];
        imageTypes = new byte[imageCount];
        GameState.loadProgress++;
        loadFrames();
        GameState.loadProgress++;
        // Loads only the images named in core.lst; others load on demand through findImage.
        loadImageList("core.lst");
    }

    /**
     * Shortcut for type 0, the type loadImage records for every image it creates.
     */
    public static final int imageIndex(String name)
    {
        return findImage(name, (byte)0);
    }

    /**
     * Reuses the first slot whose listed name matches and whose image is loaded with the same
     * type; otherwise it tries to load the image. Callers must pass the name as listed, prefix
     * included.
     */
    public static final int findImage(String name, byte type)
    {
        for (int i = 0; i < imageCount; i++)
        {
            // Names are compared with prefixes, so "_fxur" matches while "fxur" does not.
            if (imageNames[i].compareTo(name) == 0 && images[i] != null && imageTypes[i] == type)
                return i;
        }
        return loadImage(name, type);
    }

    /**
     * Returns the slot index, or -1 for a '*' name, an unknown name, a failed read, or a slot that
     * already holds an image of this type. A kept image is returned unchanged.
     */
    public static final int loadImage(String name, byte type)
    {
        // '*' entries are never loaded.
        if (name.charAt(0) == '*') return -1;
        int idx;
        for (idx = 0; idx < imageNames.length; idx++)
        {
            if (imageNames[idx].compareTo(name) == 0) break;
        }
        // The loop ran off the end without a match.
        if (idx == imageNames.length) return -1;
        // imageKeep protects an image from being reloaded.
        if (images[idx] != null && imageKeep[idx]) return idx;
        if (images[idx] != null && imageTypes[idx] == type)
            return -1;
        // The old image is dropped before the new one is read, so a failed load leaves the slot
        // empty.
        images[idx] = null;
        // Prefixes only mark the name in the list, the file has none
        if (name.charAt(0) == '_')
            name = name.substring(1);
        if (name.charAt(0) == ':')
            name = name.substring(1);
        try
        {
            tmpBytes = null;
            // ":fxu" and "_fxur" read "fxu.png" and "fxur.png" once their prefix is stripped.
            loadPng(name, 0);
            imageKeep[idx] = false;
            if (tmpBytes == null)
                return -1;
            // Builds the image from the PNG bytes held in memory.
            images[idx] = Image.createImage(tmpBytes, 0, tmpBytes.length);
            imageWidths[idx] = images[idx].getWidth();
            // Records type 0 whatever type was asked for.
            imageTypes[idx] = 0;
            return idx;
        }
        catch (Exception e)
        {
            images[idx] = null;
            return -1;
        }
    }

    /**
     * The list is CR LF separated pairs of lines, an image name then its type in decimal. Each
     * pair loads one image and advances the loading display.
     */
    public static final void loadImageList(String resName)
    {
        int pos = 0;
        byte[] listData = GameAssets.readResource(resName);
        int totalLen = listData.length;
        while (pos < totalLen)
        {
            // readLineBytes leaves pos alone, so the length plus 2 for CR LF is added by hand.
            String fileName = GameAssets.readLineBytes(listData, pos);
            pos += fileName.length() + 2;
            String typeStr = GameAssets.readLineBytes(listData, pos);
            pos += typeStr.length() + 2;
            // parseByte reads the type text as a decimal number.
            int imgType = Byte.parseByte(typeStr);
            GameAssets.loadImage(fileName, (byte)imgType);
            GameState.loadProgress++;
        }
    }

    /**
     * Only the first slot with that listed name is released.
     */
    public static final void releaseImageByName(String name)
    {
        for (int i = 0; i < imageCount; i++)
        {
            if (imageNames[i].compareTo(name) == 0)
            {
                releaseImageAt(i);
                return;
            }
        }
    }

    /**
     * Kept images survive; others are dropped so the collector can reclaim them.
     */
    public static final void releaseImageAt(int idx)
    {
        if (!imageKeep[idx]) images[idx] = null;
        System.gc();
    }

    /**
     * Matches by reference, so it releases the slot holding that exact Image object.
     */
    public static final void releaseImage(Image img)
    {
        for (int i = 0; i < imageCount; i++)
        {
            if (images[i] == img)
            {
                releaseImageAt(i);
                return;
            }
        }
    }

    /**
     * imageTypes and imageKeep stay allocated; initAssets must run again before frames or images
     * are drawn.
     */
    public static final void disposeImages()
    {
        images = null;
        imageWidths = null;
        frameData = null;
        frameIndex = null;
    }

    /**
     * Reads one .fr table per imageNames entry, in slot order, so frameData[i] belongs to
     * images[i]. Names missing from the index get null, because readResource returns null for
     * them.
     */
    public static final void loadFrames()
    {
        // Must be read first: drawFrame uses it to choose the slot and record for each frame
        // number.
        frameIndex = readResource("frames.bin");
        frameData = new byte[imageNames.length][];
        for (int i = 0; i < imageNames.length; i++)
        {
            // Only '_' is stripped here, so a name such as ":fxu" looks for ":fxu.fr" as written.
            if (imageNames[i].charAt(0) == '_')
            {
                frameData[i] = readResource(new StringBuffer().append(imageNames[i].substring(1)).append(".fr").toString());
            }
            else
            {
                frameData[i] = readResource(new StringBuffer().append(imageNames[i]).append(".fr").toString());
            }
        }
    }

    /**
     * Draws frame `frame` for a facing from 0 to 7, with the record's anchor at (x, y). Facings 5,
     * 6 and 7 reuse slots base + 3, + 2 and + 1 mirrored, so for base 8 facing 6 draws "brucer"
     * flipped instead of the unloaded "*brucel".
     */
    public static final void drawFrame(Graphics g, int frame, int facing, int x, int y)
    {
        // Signed bytes, so slots and record numbers above 127 are not reachable.
        frameBase = frameIndex[frame * 2];
        // Six bytes per record: source x, source y, width, height, anchor x, anchor y.
        frameOffset = frameIndex[frame * 2 + 1] * 6;
        frameDir = (byte)facing;
        // Folds the three mirrored facings onto their unmirrored partners; frameDir keeps the
        // original value for the mirror test.
        if (facing > 4)
            facing = 8 - facing;
        // The record is read from the chosen facing's own table, so each facing slot needs its own
        // record at the same number.
        frameDx = frameData[frameBase + facing][frameOffset++];
        frameDy = frameData[frameBase + facing][frameOffset++];
        frameW = frameData[frameBase + facing][frameOffset++];
        frameH = frameData[frameBase + facing][frameOffset++];
        frameOffX = frameData[frameBase + facing][frameOffset++];
        frameOffY = frameData[frameBase + facing][frameOffset];
        // The clip resets the screen area before clipRect narrows it to this frame.
        if (GameState.state == 5)
        {
            GameScreen.clipShortScreen(g);
        }
        else
        {
            GameScreen.clipFullScreen(g);
        }
        // Mirrored drawing: transform 2 is Sprite.TRANS_MIRROR and anchor 20 is TOP | LEFT.
        if (frameDir > 4)
        {
            // Mirroring moves the anchor to the other side: width 20 and anchor x 5 put the left
            // edge at x - 15.
            drawX = x - (frameW - frameOffX);
            drawY = y - frameOffY;
            g.clipRect(drawX, drawY, frameW, frameH);
            // drawRegion copies only the frame's rectangle, so no further clip arithmetic is
            // needed.
            g.drawRegion(images[frameBase + facing], frameDx, frameDy, frameW, frameH, 2, drawX, drawY, 20);
            return;
        }
        // Unmirrored drawing draws the whole sheet shifted so that source (dx, dy) lands on
        // (drawX, drawY), with the clip showing one frame.
        drawX = x - frameOffX;
        drawY = y - frameOffY;
        // Clamps the left edge to 0 and shrinks the width to match, so clipRect gets a rectangle
        // that starts on screen.
        if (drawX < 0)
        {
            frameW += drawX;
            drawX = 0;
        }
        if (drawY < 0)
        {
            frameH += drawY;
            drawY = 0;
        }
        // Nothing is drawn when the frame lies entirely above or to the left of the screen.
        if (drawX + frameW < 0 || drawY + frameH < 0)
            return;
        g.clipRect(drawX, drawY, frameW, frameH);
        // The sheet position comes from x and y, not from the clamped drawX, so the clip reveals
        // the correct part of the frame.
        g.drawImage(images[frameBase + facing], x - (frameDx + frameOffX), y - (frameDy + frameOffY), 20);
    }

    /**
     * Reads the width from the facing-0 table and overwrites frameBase and frameOffset, which
     * drawFrame also uses.
     */
    public static final int getFrameW(int frame)
    {
        frameBase = frameIndex[frame * 2];
        frameOffset = frameIndex[frame * 2 + 1] * 6;
        // Entry 2 of the 6-byte record is the width.
        return frameData[frameBase][frameOffset + 2];
    }

    public static final int getFrameH(int frame)
    {
        frameBase = frameIndex[frame * 2];
        frameOffset = frameIndex[frame * 2 + 1] * 6;
        return frameData[frameBase][frameOffset + 3];
    }

    /** Unlike getFrameW and getFrameH, it leaves the drawing's statics alone: the game thread calls it. */
    public static final int getFrameOffY(int frame)
    {
        // Entry 5 of the record is the vertical anchor offset.
        return frameData[frameIndex[frame * 2]][frameIndex[frame * 2 + 1] * 6 + 5];
    }
    /**
     * Leaves tmpBytes null when name.png is not in the index, which loadImage treats as failure.
     */
    private static void loadPng(String name, int unused)
    {
        tmpBytes = null;
        tmpBytes = GameAssets.readResource(new StringBuffer().append(name).append(".png").toString());
    }
    /**
     * The strip has eleven cells stacked vertically: a 110-pixel-high image gives digitH 10.
     */
    public static final void loadNumbers()
    {
        byte[] data = GameAssets.readResource("numbers.png");
        numbersImage = Image.createImage(data, 0, data.length);
        digitW = numbersImage.getWidth();
        digitH = numbersImage.getHeight() / 11;
    }

    public static final void disposeNumbers()
    {
        numbersImage = null;
    }

    /**
     * Draws digits right to left from the ones place, with x the left edge of the leading digit.
     * With digitW 6 and x 10, 57 puts the 7 at 16 and the 5 at 10. The clip is left on the last
     * cell drawn.
     */
    public static final void drawNumber(Graphics g, int x, int y, int number)
    {
        // Three-digit and longer numbers start 4 pixels further left.
        if (number > 99)
        {
            x -= 4;
        }
        // Moves x to the ones position: one cell right for two digits, two for three, three for
        // four or more.
        if (number > 9)
        {
            if (number < 100)
            {
                x += digitW;
            }
            else if (number < 1000)
            {
                x += digitW + digitW;
            }
            else
            {
                x += digitW * 3;
            }
        }
        do
        {
            // Zero still draws one digit, since the do-while runs once before testing.
            int digit = number % 10;
            g.setClip(x, y, digitW, digitH);
            // Shifting the strip up by digit * digitH brings that digit's cell under the one-cell
            // clip.
            g.drawImage(numbersImage, x, y - digit * digitH, 20);
            x -= digitW;
            number /= 10;
        }
        while (number != 0);
    }

    /**
     * Replaces the players array and creates one realized Player per musicFiles entry. Types other
     * than 0 and 1 leave their slot null, and a failed creation leaves it null.
     */
    public static final void loadSounds()
    {
        CalraRel.out.println("Load Sounds");

        players = new Player[musicFiles.length];
        for (int i = 0; i < musicFiles.length; i++)
        {
            // Even indices of musicTypes hold the type of each track.
            byte type = musicTypes[i << 1];
            Player player;
            // Type 1 is handed to the player as WAV audio.
            if (type == 1)
            {
                try
                {
                    InputStream is = CalraRel.getResourceAsStream(musicFiles.getClass(), new StringBuffer().append("/").append(musicFiles[i]).toString(), "bf");
                    player = Manager.createPlayer(is, "audio/x-wav");
                    players[i] = player;
                    players[i].realize();
                }
                catch (Exception e)
                {
                }
            }
            else if (type == 0)
            {
                try
                {
                    InputStream is = CalraRel.getResourceAsStream(musicFiles.getClass(), new StringBuffer().append("/").append(musicFiles[i]).toString(), "bf");
                    // Type 0 is handed to the player as MIDI.
                    player = Manager.createPlayer(is, "audio/midi");
                    players[i] = player;
                    players[i].realize();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Starts the current track, then makes nextMusic the current one and clears nextMusic. When
     * the current player is missing it reloads all sounds and returns without starting anything.
     */
    public static final void resumeMusic()
    {
        if (currentMusic != -1)
        {
            try
            {
                // A null slot means loading failed or was never done; the reload retries every
                // track.
                if (players[currentMusic] == null)
                {
                    loadSounds();
                    return;
                }
                players[currentMusic].start();
            }
            catch (Exception e)
            {
            }
            // Runs even when start() threw, because the exception is caught above.
            currentMusic = nextMusic;
            nextMusic = -1;
            return;
        }
    }

    /**
     * Vibrates for vibrateDurations[index] only when vibrateFlag is 0. Index 0, with soundFlag 0
     * and no current track, also selects track 0 as currentMusic.
     */
    public static final void vibrate(int index)
    {
        if (GameAssets.vibrateFlag == 0)
        {
            FakeDisplay.getDisplay(GameScreen.midlet).vibrate(GameAssets.vibrateDurations[index]);
        }
        if (index == 0 && GameAssets.soundFlag == 0 && GameAssets.currentMusic == -1)
        {
            GameAssets.currentMusic = index;
        }
    }

    /**
     * Stops every player and clears both track indices. A failing or null player raises an
     * exception that is caught, so the loop goes on to the rest.
     */
    public static final void stopMusic()
    {
        if (players != null)
        {
            for (int i = 0; i < players.length; i++)
            {
                try
                {
                    players[i].stop();
                }
                catch (Exception e)
                {
                }
            }
        }
        currentMusic = -1;
        nextMusic = -1;
    }

    /**
     * Depends on the resource index for sfont.png; the font metrics read from small.fnt belong to
     * BitmapFont.
     */
    public static final void loadFont()
    {
        byte[] data = GameAssets.readResource("sfont.png");
        fontImage = Image.createImage(data, 0, data.length);
        font = new BitmapFont("small.fnt", fontImage);
        // The extra 2 pixels give the popup scroll step.
        lineHeight = font.getLineHeight() + 2;
    }

    /**
     * A timed popup closes itself mid-game, so keys are reset only when the player closed the
     * popup.
     */
    public static final void closePopup()
    {
        popupText = null;
        GameState.popupShown = false;
        popupScroll = 0;
        if (!popupTimed)
            GameScreen.resetKeys();
    }

    public static final void setPopupTimed(boolean timed, int duration)
    {
        popupTimed = timed;
        popupTimer = 0;
        popupDuration = duration;
    }

    /**
     * Counts the '|' breaks: "a|b|" gives 2, and showPopupFull adds 1 to get the line count.
     */
    public static final int countBars(String text)
    {
        int count = 0;
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == '|')
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Does nothing while another popup is open. popupDefs[idx] holds the icon, text index, left
     * action, right action and timed duration. The timed flag here only chooses the auto height;
     * the timing itself comes from entry 4.
     */
    public static final void showPopupFull(int idx, int width, int height, int indent, boolean timed)
    {
        // A popup already showing is kept, and the new request is dropped.
        if (popupText != null)
            return;
        GameScreen.resetKeys();
        popupTimed = false;
        GameState.popupShown = true;
        // -1 means no title; otherwise value + 64 becomes the texts index of the title line.
        if (GameState.popupDefs[idx][0] != -1)
        {
            popupIcon = GameState.popupDefs[idx][0] + 64;
            popupOffset = 0;
        }
        else
        {
            popupIcon = -1;
            popupOffset = 0;
        }
        popupWidth = width;
        popupIndent = indent;
        // The mask reads the text index as 0 to 255 even if stored as a negative byte. Width 140
        // with indent 8 wraps at 124.
        popupText = wrapText(GameAssets.texts[(short)(GameState.popupDefs[idx][1] & 0xFF)], font, width - (indent + indent) - popupOffset);
        if (timed)
        {
            // Height fits the wrapped text: 3 breaks at line height 8 give (3 + 1) * 12 = 48.
            popupHeight = (countBars(popupText) + 1) * (font.getLineHeight() + 4);
        }
        else
        {
            popupHeight = height;
        }
        scrollUpAble = false;
        scrollDownAble = false;
        // A nonzero duration makes the popup timed and removes both buttons.
        if (GameState.popupDefs[idx][4] != 0)
        {
            setPopupTimed(true, GameState.popupDefs[idx][4]);
            rightAction = -1;
            leftAction = -1;
            return;
        }
        leftAction = GameState.popupDefs[idx][2];
        rightAction = GameState.popupDefs[idx][3];
    }

    /**
     * Always uses the given height rather than one fitted to the text.
     */
    public static final void showPopup(int idx, int width, int height, int indent)
    {
        showPopupFull(idx, width, height, indent, false);
    }

    /**
     * Direction 0 moves text down toward popupScroll 0 and any other value moves it up. Each step
     * is lineHeight, and only when drawPopup last allowed it.
     */
    public static final void scrollPopup(byte direction)
    {
        if (direction == 0)
        {
            if (scrollUpAble)
                popupScroll += lineHeight;
        }
        else if (scrollDownAble)
        {
            popupScroll -= lineHeight;
        }
    }

    /**
     * Side 0 is the left button and 1 the right; a missing button does nothing.
     */
    public static final void pressPopupButton(byte side)
    {
        byte b = -1;
        if (side == 0 && leftAction != -1)
            b = leftAction;
        if (side == 1 && rightAction != -1)
            b = rightAction;
        if (b != -1)
        {
            GameState.runPopupAction(b);
        }
    }

    /**
     * Called every frame while a popup is open. It counts down a timed popup, centres the box on
     * screen, draws the scrolled text and optional title, and sets the scroll flags that
     * scrollPopup reads.
     */
    public static final void drawPopup(Graphics g, int x, int y, byte direction)
    {
        int iconOffset = 0;
        int totalHeight = popupHeight;
        popupX = x;
        popupY = y;
        // The popup closes on the call after the timer passes popupDuration, and that call draws
        // nothing.
        if (popupTimed)
        {
            if (popupTimer > popupDuration)
            {
                popupTimer = 0;
                closePopup();
                return;
            }
            popupTimer++;
        }
        // A title adds a 16-pixel strip above the text.
        if (popupIcon != -1)
        {
            iconOffset = 16;
            totalHeight = popupHeight + 16;
            popupY -= 16;
        }
        // Centred whatever x and y were passed: width 140 gives popupX 18, and height 48 gives
        // popupY 102 - 24 - 16 = 62.
        popupX = 88 - (popupWidth >> 1);
        popupY = 102 - (popupHeight >> 1) - 16;
        g.setColor(2236962);
        g.fillRect(popupX, popupY, popupWidth, totalHeight);
        g.setColor(13421772);
        g.drawRect(popupX, popupY, popupWidth, totalHeight);
        // Text starts 9 pixels below the top, or below the title strip, shifted by popupScroll and
        // limited to the box's inner bottom.
        int y2 = font.drawLines(g, popupText, popupX + popupIndent + popupOffset, popupY + 9 + iconOffset + popupScroll, popupX + popupIndent + popupOffset, popupY + 9 + iconOffset, popupY + totalHeight - (9 + (font.getLineHeight() - 2)));
        scrollDown = false;
        scrollUp = false;
        // The value drawLines returns reaching the inner bottom means text remains below, so
        // scrolling down is allowed.
        if (y2 >= popupY + totalHeight - (9 + (font.getLineHeight() - 2)))
        {
            scrollDownAble = true;
        }
        else
        {
            scrollDownAble = false;
        }
        if (popupIcon != -1)
        {
            g.setColor(13421772);
            g.drawLine(popupX + popupOffset, popupY, popupX + popupOffset, popupY + totalHeight);
            // The horizontal line separates the 16-pixel title strip from the text.
            g.drawLine(popupX + popupOffset, popupY + iconOffset, popupX + popupOffset + (popupWidth - popupOffset), popupY + iconOffset);
            font.drawString(g, GameAssets.texts[popupIcon], popupX + popupOffset + popupIndent, popupY + 2, 0);
        }
        // Scrolling up is allowed only after scrolling down has made popupScroll negative.
        if (popupScroll == 0)
        {
            scrollUpAble = false;
        }
        if (popupScroll < 0)
        {
            scrollUpAble = true;
        }
        if (scrollUpAble)
        {
            drawArrow(g, 0, 8, popupX + (popupWidth >> 1) + (popupOffset >> 1), popupY + iconOffset, 13421772);
        }
        if (scrollDownAble)
        {
            // The down arrow is placed at the bottom of the text area, one popupHeight below the
            // title strip.
            drawArrow(g, 1, 8, popupX + (popupWidth >> 1) + (popupOffset >> 1), popupY + iconOffset + popupHeight, 13421772);
        }
        // Labels come through GameState.actionLabels, which maps an action to a texts index.
        if (leftAction != -1)
            drawLeftButton(g, GameState.actionLabels[leftAction]);
        if (rightAction != -1 && !popupTimed)
            drawRightButton(g, GameState.actionLabels[rightAction]);
    }

    /**
     * Draws an 80 by 16 box at (96, 176) with the label centred: a 40-pixel label starts at 96 +
     * 20 = 116. Hidden while a timed popup shows.
     */
    public static final void drawRightButton(Graphics g, int textIdx)
    {
        if (popupTimed) return;
        GameScreen.clipShortScreen(g);
        g.setColor(2236962);
        g.fillRect(96, 176, 80, 16);
        g.setColor(13421772);
        g.drawRect(96, 176, 80, 16);
        // The shift applies to (80 - width), because + and - bind tighter than >>.
        font.drawString(g, GameAssets.texts[textIdx], 96 + (80 - font.measureWidth(GameAssets.texts[textIdx]) >> 1), 178, 0);
    }

    /**
     * Mirror of drawRightButton in the box from x 0 to 80 on the same row.
     */
    public static final void drawLeftButton(Graphics g, int textIdx)
    {
        if (popupTimed) return;
        GameScreen.clipShortScreen(g);
        g.setColor(2236962);
        g.fillRect(0, 176, 80, 16);
        g.setColor(13421772);
        g.drawRect(0, 176, 80, 16);
        // (80 - width) >> 1 centres the label: width 40 starts at 20.
        font.drawString(g, GameAssets.texts[textIdx], 80 - font.measureWidth(GameAssets.texts[textIdx]) >> 1, 178, 0);
    }

    /**
     * Builds a triangle from lines whose length changes by 2 per step, from 0 to size. Direction 0
     * points up, 1 down, 2 left and 3 right. Hidden while a timed popup shows, including on menu
     * screens.
     */
    public static final void drawArrow(Graphics g, int direction, int size, int x, int y, int color)
    {
        if (popupTimed) return;
        int deg = size;
        int px = x;
        int py = y;
        g.setColor(color);
        switch (direction)
        {
            // Apex at (x, y + 2); each row drops one pixel and grows one pixel on each side. Size
            // 8 gives five rows, the widest from x - 4 to x + 4.
            case 0:
                int row = y + 2;
                for (int ang = 0; ang <= deg; ang += 2)
                {
                    g.drawLine(px, row, px + ang, row);
                    px--;
                    row++;
                }
                break;
            // Starts with the widest row at (x - size/2, y - size) and narrows to the apex, which
            // lies size/2 pixels lower.
            case 1:
                int sx = x - (deg >> 1);
                int sy = y - deg;
                for (int ang = deg; ang >= 0; ang -= 2)
                {
                    g.drawLine(sx, sy, sx + ang, sy);
                    sx++;
                    sy++;
                }
                break;
            // Vertical lines growing to the right from the apex at (x, y + size/2), so the point
            // faces left.
            case 2:
                int col = y + (deg >> 1);
                for (int ang = 0; ang <= deg; ang += 2)
                {
                    g.drawLine(px, col, px, col + ang);
                    px++;
                    col--;
                }
                break;
            // Starts with the longest line at (x, y) and shrinks toward the apex at (x + size/2, y
            // + size/2), so the point faces right.
            case 3:
                for (int ang = deg; ang >= 0; ang -= 2)
                {
                    g.drawLine(px, py, px, py + ang);
                    px++;
                    py++;
                }
                break;
        }
    }

    /**
     * Ignored while the slot is sliding in or showing. Counter slots with autoHide appear at once
     * at x 144 in state 2; otherwise a slot starts just off screen at x 178 and slides in. Resets
     * the shared blink counter.
     */
    public static final void startItem(int index, boolean autoHide)
    {
        // A second call while showing does not restart the slide or the timer.
        if (itemState[index] == 0 || itemState[index] == 3)
            return;
        // Slot i rests at y 160 - 20i: slot 1 at 140 and slot 5 at 60.
        itemY[index] = 160 - (index * 20);
        itemX[index] = 178;
        menuTick = 0;
        // autoHide has no effect on slot 0, which always slides in.
        if (autoHide)
        {
            if (index == 0)
            {
                itemState[index] = 0;
            }
            else
            {
                // 144 is the resting x that the slide in state 0 stops at.
                itemX[index] = 144;
                itemState[index] = 2;
            }
        }
        else
        {
            itemState[index] = 0;
        }
        // Item 0 moves on the other axis. It starts from itemY 194 with itemX fixed at 4.
        if (index == 0)
        {
            itemX[index] = 4;
            itemY[index] = 194;
        }
    }

    /**
     * Item 0 is the health frame and the others are counters. Only slots 0 to 5 are animated,
     * though seven are allocated.
     */
    public static final void drawItems(Graphics g)
    {
        // Refreshes each slot's icon and value from game state before animating, so counters
        // always show current values. The loop below takes each slot through at most one step of
        // each state per call.
        itemIcon[0] = 9;
        itemValue[0] = GameState.player.health;
        itemIcon[1] = 10;
        itemValue[1] = GameState.grenades;
        itemIcon[2] = 11;
        itemValue[2] = GameState.ammo;
        itemIcon[3] = 12;
        itemValue[3] = GameState.clips;
        itemIcon[4] = 13;
        itemValue[4] = GameState.medikits;
        itemIcon[5] = 14;
        itemValue[5] = GameState.ammo;
        itemIcon[6] = 15;
        itemValue[6] = GameState.ammo;
        // Slot 6 is filled above but never animated or drawn.
        for (int i = 0; i < 6; i++)
        {
            // State 0 slides a slot in and moves it to state 3 on arrival.
            if (itemState[i] == 0)
            {
                if (i == 0)
                {
                    // Slot 0 rises 4 pixels per call until frame 9 sits 2 pixels above y 192.
                    if (itemY[i] > 192 - (getFrameH(9) + 2))
                    {
                        itemY[i] -= 4;
                    }
                    else
                    {
                        itemY[i] = 192 - (getFrameH(9) + 2);
                        itemState[i] = 3;
                    }
                }
                else
                {
                    // Counter slots speed up by one per call to at most 4 pixels and stop at x
                    // 144.
                    if (itemSpeed[i] < 4)
                    {
                        itemSpeed[i]++;
                    }
                    if (itemX[i] > 144)
                    {
                        itemX[i] -= itemSpeed[i];
                    }
                    else
                    {
                        itemSpeed[i] = 4;
                        itemState[i] = 3;
                    }
                }
            }
            // State 1 slides out, and waits while GameState.hudFrozen is set.
            if (itemState[i] == 1 && !GameState.hudFrozen)
            {
                if (itemSpeed[i] > 4)
                {
                    itemSpeed[i]--;
                }
                // Slot 0 drops back to 194 and counters move right to 176, then each parks in
                // state 4.
                if (i == 0)
                {
                    if (itemY[i] < 194)
                    {
                        itemY[i] += 4;
                    }
                    else
                    {
                        itemY[i] = 194;
                        itemSpeed[i] = 4;
                        itemState[i] = 4;
                    }
                }
                else if (itemX[i] < 176)
                {
                    itemX[i] += itemSpeed[i];
                }
                else
                {
                    itemSpeed[i] = 2;
                    itemState[i] = 4;
                }
            }
            // State 2 holds for 90 calls, then slides out.
            if (itemState[i] == 2)
            {
                if (itemTimer[i] < 90)
                {
                    itemTimer[i]++;
                }
                else
                {
                    itemTimer[i] = 0;
                    itemState[i] = 1;
                }
            }
            // State 3 shows for 90 calls, then slides out.
            if (itemState[i] == 3)
            {
                // Slot 0 steps the shown health toward the player's health and starts counting
                // only after they match.
                if (i == 0)
                    GameState.updateShownHealth(0);
                if (i != 0 || GameState.shownHealth == GameState.player.health)
                {
                    if (itemTimer[i] < 90)
                    {
                        itemTimer[i]++;
                    }
                    else
                    {
                        itemTimer[i] = 0;
                        itemState[i] = 1;
                    }
                }
            }
            // Drawing is skipped for parked slots and for any at x 176 or beyond, which is off
            // screen.
            if (itemState[i] != 4 && itemX[i] < 176)
            {
                // State 2 shows value + 1 for its first 20 calls, then blinks the current value.
                if (itemState[i] == 2)
                {
                    // itemTimer was just raised above, so this covers ticks 1 to 19.
                    if (itemTimer[i] < 20)
                    {
                        int v = itemValue[i] + 1;
                        GameState.drawCounter(g, itemX[i], itemY[i], v, itemIcon[i]);
                    }
                    else
                    {
                        // Blink the new value
                        int v = itemValue[i];
                        // Nine-call cycle on the shared menuTick: drawn on ticks 0 to 3, hidden on
                        // 4 to 7, and reset on 8.
                        if (menuTick < 8)
                        {
                            if (menuTick < 4)
                            {
                                GameState.drawCounter(g, itemX[i], itemY[i], v, itemIcon[i]);
                                menuTick++;
                            }
                            else
                            {
                                menuTick++;
                            }
                        }
                        else
                        {
                            menuTick = 0;
                        }
                    }
                }
                else if (i != 0)
                {
                    GameState.drawCounter(g, itemX[i], itemY[i], itemValue[i], itemIcon[i]);
                }
                else
                {
                    // Slot 0 is the health frame, drawn as frame 9 with facing 0.
                    drawFrame(g, 9, 0, itemX[i], itemY[i]);
                }
            }
        }
    }

    /**
     * Must run before drawItems, which indexes these arrays. Every slot is parked at x 176 in
     * state 4, so nothing shows until startItem.
     */
    public static final void initItems()
    {
        itemX = new int[7];
        itemY = new int[7];
        itemState = new byte[7];
        itemTimer = new int[7];
        itemIcon = new int[7];
        itemValue = new int[7];
        itemSpeed = new int[7];
        menuX = 24;
        menuY = 30;
        // Allocates seven slots, though drawItems animates only slots 0 to 5.
        for (int i = 0; i < itemX.length; i++)
        {
            itemX[i] = 176;
            itemY[i] = 160 - (20 * i);
            itemState[i] = 4;
            itemIcon[i] = 0;
            itemValue[i] = 0;
            itemTimer[i] = 0;
            itemSpeed[i] = 2;
        }
    }

    /**
     * Calls drawItems unchanged.
     */
    public static final void renderItems(Graphics g)
    {
        drawItems(g);
    }

    /**
     * Draws a 128 by 144 framed panel at (8, 8). It holds either the rescue and kill counters or
     * the three formatted codes, depending on GameState.showCodes, and then the right button with
     * texts[58].
     */
    public static final void drawStatsPanel(Graphics g)
    {
        menuX = 8;
        menuY = 8;
        g.setColor(2236962);
        g.fillRect(menuX, menuY, 128, 144);
        g.setColor(13421772);
        g.drawRect(menuX, menuY, 128, 144);
        g.drawRect(menuX + 2, menuY + 2, 124, 140);
        // Contents are drawn relative to (16, 8); the matching translate at the end restores the
        // origin.
        g.translate(menuX + 8, menuY);
        // Counters sit in two columns at x 0 and 64, with a heading 4 pixels plus a line above
        // each row.
        if (!GameState.showCodes)
        {
            GameState.drawCounter(g, 0, 60, GameState.totalRescued, 21);
            GameState.drawCounter(g, 64, 60, GameState.totalKills, 23);
            GameState.drawCounter(g, 0, 20, GameState.stageRescued, 14);
            GameState.drawCounter(g, 64, 20, GameState.stageKills, 15);
            if (GameState.bonusFound)
            {
                GameState.drawCounter(g, 0, 80, -1, 19);
            }
            GameScreen.clipFullScreen(g);
            font.drawString(g, GameAssets.texts[101], 0, 20 - (font.getLineHeight() + 4), 0);
            font.drawString(g, GameAssets.texts[100], 0, 60 - (font.getLineHeight() + 4), 0);
            GameScreen.clipFullScreen(g);
            font.drawLines(g, GameAssets.texts[132], 0, 100, 0, 0, 144);
        }
        else
        {
            GameScreen.clipFullScreen(g);
            font.drawLines(g, GameAssets.texts[122], 0, 20 - (font.getLineHeight() + 4), 0, 0, 144);
            // Joins the three codes with '|' so each starts its own line before wrapping at 112.
            String code1 = GameState.formatCode(GameState.codePartOne);
            String combined = new StringBuffer().append(code1).append("|").append(GameState.formatCode(GameState.codePartTwo)).toString();
            String combined2 = new StringBuffer().append(combined).append("|").append(GameState.formatCode(GameState.codePartThree)).toString();
            String wrapped = wrapText(combined2, font, 112);
            font.drawLines(g, wrapped, 0, 40, 0, 0, 128);
        }
        // Undoes the translate above before the button, which uses absolute screen coordinates.
        g.translate(-(menuX + 8), -menuY);
        drawRightButton(g, 58);
    }

    /**
     * Sets the text-page frame to 90 by 110 at (4, 12) with text at (12, 12). It also loads the
     * "title" image that drawBackground draws from slot 41.
     */
    public static final void initScreen()
    {
        // Screen 0 resolves to row 0, 1, 11 or 12, depending on the saved progress.
        setScreen((short)0);
        hintTimer = 0;
        lineSize = (short)(font.getLineHeight() + 4);
        frameX = 4;
        frameY = 12;
        frameWidth = 90;
        frameHeight = 110;
        textX = 12;
        textY = 12;
        // Loads slot 41 on demand, since drawBackground reads images[41] directly.
        imageIndex("title");
    }

    /**
     * Selects a screenTable row and resets scrolling and the cursor. Screen 10 is rebuilt from the
     * saved stage, screen 7 becomes 9 while GameState.hasHostage is set, and screen 0 picks a
     * main-menu row from hasProgress and allFull.
     */
    public static final void setScreen(short screen)
    {
        // With stage 2 the row becomes {52, 200, 119, 2, 119, 1, 119, 0}, three options listed
        // from the highest stage down.
        if (screen == 10)
        {
            // Build the stage list from the highest reached stage down to 0
            screenId = screen;
            screenCode = screenTable[screenId][0];
            screenMode = screenTable[screenId][1];
            optionCount = (short)(stage + 1);
            short counter = (short)stage;
            // Two entries per option plus code and mode.
            short[] newTable = new short[(optionCount + optionCount) + 2];
            newTable[0] = screenCode;
            newTable[1] = screenMode;
            // Text 119 is shared by every entry; drawScreen builds the visible label from the
            // target stage instead.
            for (int i = 2; i < newTable.length; i += 2)
            {
                newTable[i] = 119;
                newTable[i + 1] = counter;
                counter--;
            }
            screenTable[screenId] = newTable;
            System.gc();
            scrollOffset = 0;
            scrollUp = false;
            scrollDown = false;
            cursorIndex = 3;
            cursorPos = 0;
            return;
        }
        // hintTimer is cleared on entering 7 so runOption can raise it again.
        if (screen == 7)
        {
            hintTimer = 0;
            if (GameState.hasHostage)
                screen = 9;
        }
        screenId = screen;
        // Progress with all hostages at 100 gives row 11, progress alone row 1, all at 100 alone
        // row 12, and neither row 0.
        if (screenId == 0)
        {
            if (hasProgress)
            {
                if (allFull)
                    screenId = 11;
                else
                    screenId = 1;
            }
            else if (allFull)
                screenId = 12;
            else
                screenId = 0;
        }
        screenCode = screenTable[screenId][0];
        screenMode = screenTable[screenId][1];
        // Subtraction binds before the shift: row 0 has 12 entries, giving (12 - 2) >> 1 = 5
        // options.
        optionCount = (short)(screenTable[screenId].length - 2 >> 1);
        scrollOffset = 0;
        scrollUp = false;
        scrollDown = false;
        // Text pages wrap their single text entry to the frame width and have no cursor.
        if (screenMode == 201)
        {
            hintText = wrapText(GameAssets.texts[screenTable[screenId][2]], font, frameWidth);
            cursorIndex = -1;
            cursorPos = -1;
            return;
        }
        // The cursor starts on the first option's target entry.
        cursorIndex = 3;
        cursorPos = 0;
    }

    /**
     * Fills the full 176 by 204 menu area and draws the title image from slot 41 at (103, 13). The
     * title must already be loaded.
     */
    public static final void drawBackground(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 176, 204);
        g.drawImage(images[41], 103, 13, 0);
        g.setClip(0, 0, 176, 204);
    }

    /**
     * Draws the current menu row: an option bar with arrows for mode 200, or a scrolled text page
     * for mode 201, then the footer labels. The bottom edge is 204 outside the game and 192 in it.
     */
    public static final void drawScreen(Graphics g)
    {
        int bottomY;
        if (!GameState.inGame)
        {
            drawBackground(g);
            g.setClip(0, 0, 176, 204);
            bottomY = 204;
        }
        else
        {
            g.setClip(0, 0, 176, 192);
            bottomY = 192;
        }
        // Only the selected option's label is drawn, in a bar two lines tall above the footer.
        if (screenMode == 200)
        {
            // cursorPos << 1 steps over text/target pairs to the current text entry.
            int textIdx = screenTable[screenId][2 + (cursorPos << 1)];
            g.setColor(0);
            g.fillRect(-2, bottomY - (lineSize << 1), 178, lineSize << 1);
            g.setColor(8947848);
            g.drawRect(-2, bottomY - (lineSize << 1), 178, font.getLineHeight() + 4);
            if (screenId == 8)
            {
                font.drawString(g, GameAssets.texts[111], 88 - (font.measureWidth(GameAssets.texts[111]) >> 1), bottomY - (lineSize << 1) + 2, 0);
            }
            else if (screenId == 10)
            {
                // Row 10 targets are stage numbers: 0 shows texts[121], 1 shows texts[120], and n
                // shows texts[119] with n - 1. Target 3 with value 40 reads texts[119] + " 2 (40%)
                // }".
                int hostageHealth = GameAssets.hostageHealth[screenTable[screenId][cursorIndex]];
                String hostageText;
                if (screenTable[screenId][cursorIndex] == 0)
                {
                    hostageText = GameAssets.texts[121];
                }
                else if (screenTable[screenId][cursorIndex] == 1)
                {
                    hostageText = GameAssets.texts[120];
                }
                else
                {
                    hostageText = new StringBuffer().append(GameAssets.texts[119]).append(" ").append(screenTable[screenId][cursorIndex] - 1).toString();
                }
                // Only a value of 100 uses the "{" ending; any other value ends with "}".
                String fullText = hostageHealth == 100 ?
                    new StringBuffer().append(hostageText).append(" (100%) {").toString() :
                    new StringBuffer().append(hostageText).append(" (").append(hostageHealth).append("%) ").append("}").toString();
                font.drawString(g, fullText, 88 - (font.measureWidth(fullText) >> 1), bottomY - (lineSize << 1) + 2, 0);
            }
            else
            {
                font.drawString(g, GameAssets.texts[textIdx], 88 - (font.measureWidth(GameAssets.texts[textIdx]) >> 1), bottomY - (lineSize << 1) + 2, 0);
            }
            // Arrow colour changes while key 17 or 18 is held.
            int leftArrowColor = 16711680;
            if (GameScreen.isPressed(17))
            {
                leftArrowColor = 16777215;
            }
            // Arrows appear only when another option lies in that direction.
            if (cursorPos > 0)
            {
                drawArrow(g, 2, 8, 2, bottomY - (lineSize << 1) + 2, leftArrowColor);
            }
            int rightArrowColor = 16711680;
            if (GameScreen.isPressed(18))
            {
                rightArrowColor = 16777215;
            }
            if (cursorPos < optionCount - 1)
            {
                drawArrow(g, 3, 8, 169, bottomY - (lineSize + lineSize) + 2, rightArrowColor);
            }
            String indicator = null;
            // The sound (109) and vibrate (110) toggles show their current state as texts[96 +
            // flag].
            if (screenTable[screenId][cursorIndex] == 109)
            {
                indicator = GameAssets.texts[96 + GameAssets.soundFlag];
            }
            if (screenTable[screenId][cursorIndex] == 110)
            {
                indicator = GameAssets.texts[96 + GameAssets.vibrateFlag];
            }
            if (indicator != null)
            {
                font.drawString(g, indicator, 88 - (font.measureWidth(indicator) >> 1), bottomY - (font.getLineHeight() + 2), 0);
            }
        }
        else if (screenMode == 201 && hintText != null)
        {
            // hintText scrolls by scrollOffset, limited to the frame from frameY to frameY +
            // frameHeight.
            int still = font.drawLines(g, hintText, textX, textY + scrollOffset, frameWidth, frameY, frameY + frameHeight);
            scrollDown = false;
            scrollUp = false;
            // Taken together, these two tests leave scrollDown true only when the value drawLines
            // returns is at least frameY + frameHeight + 38; with this layout that is 160.
            if (still >= frameY + frameHeight - (font.getLineHeight() + 2))
                scrollDown = true;
            if (still < frameY + frameHeight + 38)
                scrollDown = false;
            // Scrolling back up is possible whenever the text has moved.
            if (scrollOffset < 0)
                scrollUp = true;
            if (scrollUp)
            {
                int useRed = 16711680;
                if (GameScreen.anyPressed(GameScreen.upKeys))
                {
                    useRed = 16777215;
                }
                drawArrow(g, 0, 5, frameX + (frameWidth >> 1), frameY - 8, useRed);
            }
            if (scrollDown)
            {
                int useRed = 16711680;
                if (GameScreen.anyPressed(GameScreen.downKeys))
                {
                    useRed = 16777215;
                }
                drawArrow(g, 1, 5, frameX + (frameWidth >> 1), frameY + frameHeight + 8, useRed);
            }
            g.setColor(8947848);
            // Line above the footer on text pages.
            g.drawLine(-2, bottomY - lineSize, 178, bottomY - lineSize);
        }
        String helpText = GameAssets.texts[98];
        // Screen 8 shows texts[59] on the left and texts[60] on the right, and skips the usual
        // footer.
        if (screenId == 8)
        {
            String leftLabel = GameAssets.texts[59];
            font.drawString(g, leftLabel, 2, bottomY - (font.getLineHeight() + 2), 0);
            String rightLabel = GameAssets.texts[60];
            font.drawString(g, rightLabel, 176 - (font.measureWidth(rightLabel) + 2), bottomY - (font.getLineHeight() + 2), 0);
            return;
        }
        // texts[98] appears on the right once runOption has raised hintTimer.
        if (hintTimer > 0)
        {
            font.drawString(g, helpText, 176 - (font.measureWidth(helpText) + 2), bottomY - (font.getLineHeight() + 2), 0);
        }
        // Option lists also show texts[99] on the left.
        if (screenMode == 200)
        {
            String backText = GameAssets.texts[99];
            font.drawString(g, backText, 2, bottomY - (font.getLineHeight() + 2), 0);
        }
    }

    // Entries below 100 switch screens, entries from 100 to 199 run actions
    public static final void runOption(int index)
    {
        // index is cursorIndex, so it reads the selected option's target. Targets below 0 or from
        // 200 up do nothing.
        short opt;
        // Zero counts as a screen target, so an option can lead back to screen 0.
        if ((opt = screenTable[screenId][index]) >= 0 && opt < 100)
        {
            setScreen(opt);
            hintTimer++;
        }
        // opt still holds the entry read before any setScreen call, so one option either switches
        // screens or runs an action, not both.
        if (opt >= 100 && opt < 200)
        {
            runAction(opt);
        }
    }

    /**
     * Runs a menu action code from 100 to 199. 104 to 107 and unknown codes do nothing. Several
     * actions also save through saveGame, because the flag or stage change must persist.
     */
    public static final void runAction(int action)
    {
        switch (action)
        {
            // With saved progress it goes to screen 8. Otherwise it clears hostage values and the
            // stage, starts state 5 and saves that fresh start.
            case 102:
                if (hasProgress)
                {
                    setScreen((short)8);
                }
                else
                {
                    hasProgress = false;
                    for (int i = 0; i < GameAssets.hostageHealth.length; i++)
                    {
                        GameAssets.hostageHealth[i] = 0;
                    }
                    GameState.currentStage = 0;
                    stage = 0;
                    GameState.menuActive = false;
                    GameState.changeState((byte)5, (byte)5, false);
                    saveGame();
                }
                break;
            // From a main-menu row (0, 1, 11 or 12) it switches straight to state 7. From any
            // other row it closes the menu and leaves state 5 pending.
            case 103:
                if (screenId == 0 || screenId == 1 || screenId == 11 || screenId == 12)
                {
                    GameState.menuActive = false;
                    GameState.changeState((byte)7, (byte)7, false);
                }
                else
                {
                    GameState.pendingState = 5;
                    GameState.menuActive = false;
                }
                break;
            case 104:
            case 105:
            case 106:
            case 107:
                break;
            // Option code in the in-game rows 7 and 9.
            case 108:
                GameState.resumeGame();
                break;
            // Toggles between 0 and 1 and saves at once, so the choice survives a restart.
            case 109:
                GameAssets.soundFlag = 1 - GameAssets.soundFlag;
                saveGame();
                break;
            case 110:
                GameAssets.vibrateFlag = 1 - GameAssets.vibrateFlag;
                saveGame();
                break;
            // Row 10's single option; starts state 5 with the current stage.
            case 111:
                GameState.menuActive = false;
                GameState.changeState((byte)5, (byte)5, false);
                break;
            // Row 8's option; only closes the menu.
            case 112:
                GameState.menuActive = false;
                break;
            // On stage 12 it also closes the menu and leaves state 5 pending after resuming.
            case 113:
                GameState.resumeGame();
                GameState.player.setAction((byte)20, (byte)0, (byte)0);
                if (GameState.currentStage == 12)
                {
                    GameState.pendingState = 5;
                    GameState.menuActive = false;
                }
                break;
            // Stage 127 is set before starting state 5.
            case 114:
                GameState.currentStage = 127;
                GameState.menuActive = false;
                GameState.changeState((byte)5, (byte)5, false);
                break;
            default:
                break;
        }
    }

    /**
     * upKeys and downKeys scroll a text page one line at a time. leftKeys and
     * rightKeys move the cursor by one option, which is two row entries, kept between 3 and
     * the row's last entry.
     */
    public static final void updateInput()
    {
        // Scrolling follows held keys every frame, while cursor moves use just-pressed keys, so
        // one press moves one option.
        if (GameScreen.anyPressed(GameScreen.upKeys))
        {
            if (scrollUp)
            {
                scrollOffset += font.getLineHeight() + 2;
            }
        }
        else if (GameScreen.anyPressed(GameScreen.downKeys))
        {
            if (scrollDown)
            {
                scrollOffset -= font.getLineHeight() + 2;
            }
        }
        // cursorIndex never goes below 3, the first option's target entry.
        if (GameScreen.anyJustPressed(GameScreen.leftKeys))
        {
            if (cursorIndex > 3)
            {
                cursorIndex -= 2;
                cursorPos--;
            }
        }
        else if (GameScreen.anyJustPressed(GameScreen.rightKeys))
        {
            // Row 0 has 12 entries, so the cursor stops at 11, its fifth option, with cursorPos 4.
            if (cursorIndex < screenTable[screenId].length - 2)
            {
                cursorIndex += 2;
                cursorPos++;
            }
        }
        // Fire keys and key 12 both confirm the choice.
        if (GameScreen.anyJustPressed(GameScreen.fireKeys) || GameScreen.isJustPressed(12))
        {
            // Screen 8 confirms the fresh start: hostage values and stage are cleared, state 5
            // begins and the reset is saved.
            if (screenId == 8)
            {
                hasProgress = false;
                for (int i = 0; i < GameAssets.hostageHealth.length; i++)
                {
                    GameAssets.hostageHealth[i] = 0;
                }
                GameState.currentStage = 0;
                stage = 0;
                GameState.menuActive = false;
                GameState.changeState((byte)5, (byte)5, false);
                saveGame();
            }
            else if (screenId == 10)
            {
                // Row 10 entries hold stage numbers, so the chosen one becomes the current stage
                // directly.
                GameState.currentStage = (byte)screenTable[screenId][cursorIndex];
                GameState.menuActive = false;
                GameState.changeState((byte)5, (byte)5, false);
            }
            else if (cursorIndex > -1)
            {
                // Text pages have cursorIndex -1 and are skipped here.
                runOption(cursorIndex);
            }
        }
        // Key 13 goes back from screens 2, 3, 4, 8 and 10: to 7 in the game and to 0 otherwise.
        // Except on screen 8, it needs hintTimer above 0.
        if (GameScreen.isJustPressed(13) && (hintTimer > 0 || screenId == 8))
        {
            boolean inGame = GameState.inGame;
            // Other screens ignore the back key.
            switch (screenId)
            {
                case 2:
                case 3:
                case 4:
                case 8:
                case 10:
                    // hintTimer is cleared before the switch, so the screen returned to shows no
                    // help text until runOption raises it again.
                    if (inGame)
                    {
                        hintTimer = 0;
                        setScreen((short)7);
                    }
                    else
                    {
                        hintTimer = 0;
                        setScreen((short)0);
                    }
                    break;
            }
        }
    }

    // Repeats the static initialisation
    public static void staticClinitSuperClone()
    {
        // screenTable gets fresh arrays here, which also restores row 10 after setScreen(10) has
        // replaced it.
        CalraRel.classLoaded("bf");
        rng = new Random();
        imageNames = new String[]{
            "shadow", "pickups", "faces", "subgame1",
            "subgame2", "subgame3", "hostages", "van2",
            "bruceu", "_bruceur", "brucer", "_brucedr",
            "bruced", "*brucedl", "*brucel", "*bruceul",
            "legsu", "_legsur", "legsr", "_legsdr",
            "legsd", "*legsdl", "*legsl", "*legsul",
            "door", "enemyu", "_enemyur", "enemyr",
            "_enemydr", "enemyd", "*spare", "*spare",
            "*spare", ":fxu", "_fxur", ":fxr",
            "_fxdr", ":fxd", "*fxdl", "*fxl",
            "*fxul", "title", "titlehi", "pictures",
            "props", "bdie", "liftdoor", "edie",
            "carpet01", "floor01", "floor02", "floor03",
            "outside", "tops01", "tops02", "walls01",
            "walls03", "walls04", "shelves", "concretefloor",
            "concretefloor2", "garageexit", "van", "lobby01",
            "toilet", "scenery", "office", "lift",
            "construct"};
        imageCount = imageNames.length;
        vibrateDurations = new short[]{0, 100, 1000, 50,
                50, 0, 75};
        musicTypes = new byte[]{0, 20};
        musicFiles = new String[]{"title.mid"};
        popupText = null;
        popupScroll = 0;
        screenTable = new short[][]{{51, 200, 49, 102, 56, 2, 93, 4, 89, 3, 50, 103},
                {51, 200, 52, 10, 49, 102, 56, 2, 93, 4, 89, 3, 50, 103},
                {56, 200, 91, 109},
                {89, 201, 90},
                {93, 201, 94},
                {91, 201, 91},
                {92, 201, 92},
                {95, 200, 52, 108, 50, 103},
                {1000, 200, 1000, 112},
                {95, 200, 52, 108, 50, 103, 110, 113},
                {52, 200, 1001, 111},
                {51, 200, 52, 10, 49, 102, 93, 4, 89, 3, 50, 103},
                {51, 200, 49, 102, 93, 4, 89, 3, 50, 103}};
    }

    // Resets the static state
    public static void staticSuperCleaningRoutine() {
        // Clears the fields set by the loaders and menus. imageNames, musicFiles and screenTable
        // are not reset, and vibrateFlag ends at 0 rather than the 1 that initDefaults sets.
        texts = null;
        binChunkSize = 0;
        resCount = 0;
        resSizes = null;
        resBinNos = null;
        resOffsets = null;
        resNames = null;
        resStream = null;
        resPos = 0;
        resIndex = 0;
        resBinNo = 0;
        allFull = false;
        hasProgress = false;
        GameAssets.soundFlag = 0;
        GameAssets.sfxFlag = 0;
        GameAssets.vibrateFlag = 0;
        stage = 0;
        hostageHealth = null;
        rng = null;
        images = null;
        imageWidths = null;
        imageTypes = null;
        imageKeep = null;
        frameIndex = null;
        frameData = null;
        frameDx = 0;
        frameDy = 0;
        frameW = 0;
        frameH = 0;
        frameOffX = 0;
        frameOffY = 0;
        frameBase = 0;
        frameDir = 0;
        frameOffset = 0;
        drawX = 0;
        drawY = 0;
        tmpBytes = null;
        numbersImage = null;
        digitW = 0;
        digitH = 0;
        players = null;
        // Both indices end at 0 rather than the -1 that stopMusic uses.
        currentMusic = 0;
        nextMusic = 0;
        vibrateDurations = null;
        musicTypes = null;
        popupText = null;
        popupWidth = 0;
        popupHeight = 0;
        popupX = 0;
        popupY = 0;
        popupScroll = 0;
        popupIndent = 0;
        popupOffset = 0;
        popupTimed = false;
        fontImage = null;
        font = null;
        lineHeight = 0;
        popupIcon = 0;
        popupTimer = 0;
        popupDuration = 0;
        leftAction = 0;
        rightAction = 0;
        scrollUpAble = false;
        scrollDownAble = false;
        menuX = 0;
        menuY = 0;
        menuTick = 0;
        itemX = null;
        itemSpeed = null;
        itemY = null;
        itemState = null;
        itemTimer = null;
        itemIcon = null;
        itemValue = null;
        hintText = null;
        screenId = 0;
        screenCode = 0;
        screenMode = 0;
        optionCount = 0;
        textX = 0;
        textY = 0;
        frameX = 0;
        frameY = 0;
        frameWidth = 0;
        frameHeight = 0;
        scrollOffset = 0;
        lineSize = 0;
        cursorIndex = 0;
        cursorPos = 0;
        hintTimer = 0;
        scrollUp = false;
        scrollDown = false;
    }

    /**
     * Lets any Throwable, checked or not, leave a method without declaring it, through an
     * unchecked generic cast. It never returns normally; the return type only lets callers write
     * throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable _ex) throws T {
        // Throws the same object, so its type and stack trace are unchanged.
        throw (T)_ex;
    }
}
