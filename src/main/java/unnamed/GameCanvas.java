/*
 * Runs a MIDP game screen: a thread started by start() calls update() and then repaint() each
 * frame, and every frame takes at least 80 ms. screenState picks the branch both switches run:
 * splash and credits, main menu, briefing, stepwise level loading, play, pause, results, initials
 * entry and score tables. Key events become bit masks in KEYPRESSED, KEYREPEATED and KEYRELEASED;
 * updateKeys folds them into heldKeys once per frame, and isKeyPressed then tests and consumes
 * them. Static fields hold state shared with Level, Unit, Entity and Projectile: tables and texts
 * from /config, templates from /proto, stage data read by loadLevel, and the camera and HUD flags
 * taken from Level.getState on each play frame. Scores, unlock flags and the sound switch persist
 * in record stores through readRecord and writeRecord.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

/**
 * Serves as both the canvas and the Runnable: the platform calls paint, the key methods and the
 * notify methods, while run() on its own thread drives update().
 */
public class GameCanvas extends com.telrivia.fullscreen.E398ExtFullscreenCanvas implements Runnable {
    /**
     * Text ids for main-menu entries, indexed by menuIndex. State 35 draws
     * texts[menuKeys[menuIndex]], and on confirm menuIndex itself becomes the next screenState, so
     * the index doubles as a screen number.
     */
    short[] menuKeys = {11, 12, 13, 14, 15, 121, 122, 16, 17};
    /**
     * Member names for the team pages of screen 7. Row t is drawn under the heading texts[t + 1],
     * two rows per page, so the ten rows fill pages 0 to 4.
     */
    String[][] teamNames = {{"Alex Moreau", "Ben Carter"}, {"Chris Dalton", "Dana Ellis", "Evan Frost"},
            {"Gil Harper", "Ian Jensen"}, {"Kyle Lambert"}, {"Max Norton"}, {"Gil Harper", "Oscar Pryce"},
            {"Quinn Ramsey"}, {"Sam Tucker"}, {"Uma Vance"},
            {"Wes Yates", "Zoe Abbott", "Noah Bishop", "Ruth Collins", "Theo Dunn"}};
    /**
     * Selects the branch of both update() and paint(); the states handled are 0, 3, 4, 7, 15 to 21
     * and 30 to 35.
     */
    static byte screenState;
    /**
     * Reused by several screens. It is the frame countdown on screens 30 to 32, the first visible
     * briefing line on screen 15, and the team page on screen 7, where -1 shows the version page.
     */
    static int cursorIndex;
    static Image splashImage;
    static Image smallFontImage;
    static Image largeFontImage;
    /**
     * Ten entries per stage, stored stage after stage across all levels. The table for level L,
     * stage S starts at 10 × (S plus the stage counts of all levels before L).
     */
    static int[] scores;
    static byte[][] scoreNames;
    static int menuIndex;
    static byte selectedLevel;
    static byte selectedStage;
    /**
     * Holds -2 while the table on screen 4 is only being browsed and -1 when the last result did
     * not enter its table. Otherwise it is the 0-based row the result took.
     */
    static byte scoreRank;
    /**
     * Highest stage and level the player may pick. loadFlags derives them from unlockFlags, and
     * screen 4 raises them as stages are finished.
     */
    static byte maxUnlockedStage;
    static byte maxUnlockedLevel;
    /**
     * Three ASCII letters edited on screen 19; stepping wraps each one within 'A' to 'Z'.
     */
    static byte[] playerInitials;
    static boolean retryMode;
    static boolean levelWon;
    /**
     * Counts updates and wraps to 0 after 10000. Its low bits drive blinking: for example,
     * (frameCounter & 4) == 0 holds for four frames out of every eight.
     */
    static int frameCounter;
    boolean showingDialog;
    /**
     * Off-screen 176 × 22 strip that updateHud paints into; drawOverlays copies it to y 182 while
     * hudFlags[7] is positive.
     */
    static Image hudImage;
    static Graphics hudGraphics;
    public static int bottomTextY;
    /**
     * Number of briefing lines per page on screen 15, and the step used when paging.
     */
    public static int pageSize;
    String[] credits = {"\u00a9 2004 Acme Games", "All Rights Reserved.", "Acme Games and the Acme Games",
            "logo are trademarks of", "Acme Games in the US and/or", "other countries.", "Under license by",
            "Globex Media.", "Rainbow Six is a trademark", "of Initech Studios", "Inc. in the US and/or other",
            "countries. Initech", "Studios Inc. is a", "Globex Media", "company."};
    /**
     * Copied from hudFlags[0] and hudFlags[1] at the start of drawGame. Map, sprite and overlay
     * positions subtract them to turn world coordinates into screen coordinates.
     */
    static int cameraX;
    static int cameraY;
    /**
     * Array returned by Level.getState. Entries 0 and 1 are the camera, and the other indexes read
     * here each switch one overlay layer in drawOverlays.
     */
    static int[] hudFlags;
    /**
     * Scratch list of glyph codes filled by drawText and ended by -1. Its 40 slots hold at most 39
     * glyphs plus the end mark.
     */
    static short[] charOffsets;
    /**
     * Start columns of each glyph in largeFontImage: glyph i spans from entry i to entry i + 1, so
     * 'A' (glyph 0) is 9 px wide.
     */
    static short[] charOffsetsBig;
    /**
     * Start columns of each glyph in smallFontImage, in the same layout. 'A' spans 0 to 5, so it
     * is 5 px wide, and 'B' spans 5 to 9, so 4 px.
     */
    static short[] charWidths;
    /**
     * Updates counted since the last whole second in tickClock. Also used for the radar pulse size
     * and to stagger the aim dashes.
     */
    static int frameCount;
    /**
     * Start of the current one-second window measured by tickClock.
     */
    long lastTickTime = System.currentTimeMillis();
    int fps = 0;
    long unusedTime = 0L;
    long unusedTime2 = 0L;
    long memoryKb = Runtime.getRuntime().totalMemory() / 1024L;
    static Font fonts;
    static Font fontBold16;
    static Font fontBold8;
    /**
     * Flips between 2 and 5 on each drawOverlays call, so aim dashes jump between two distances
     * along their line.
     */
    byte dashOffset;
    /**
     * Text lines of the current screen, split from a '#'-separated string. The briefing, pause and
     * final screens draw them.
     */
    static String[] lines;
    /**
     * One row per key sequence. Entry 0 is the index of the next expected entry and starts at 1;
     * each later entry is a key mask in the form mapKey returns.
     */
    int[][] comboProgress = {{1, 256, 1024, 128, 1024, 1024, 128, 128}, {1, 2048, 2048, 1024, 4096, 128, 64, 4096},
            {1, 64, 64, 256, 2048, 2048, 1024, 1024}, {1, 1, 1, 2, 2, 4, 8, 4}};
    /**
     * Maps a message type, as stored in flashTypes, to an index into texts.
     */
    short[] messageTextIds = {62, 63, 64, 65, 66, 67, 69, 70, 71, 73, 74, 75, 77, 78, 79, 80, 82, 81, 83, 84, 85, 87,
            88, 89, 100, 105, 106, 116, 117};
    /**
     * Five message slots. Slots 0 to 3 are sliding text lines drawn in flashColors[slot]; slot 4
     * is the centred panel shown while hudFlags[4] is positive.
     */
    static byte[] flashTimers;
    static short[] flashTypes;
    static int[] flashColors;
    /**
     * True while any of slots 0 to 3 still has time left; drawOverlays recomputes it every frame.
     */
    static boolean flashActive;
    /**
     * loadFlags sets it to 1 while some stage is still locked and to 0 when every stage is
     * unlocked; endLevel also clears it after the final stage is won.
     */
    static byte levelCompleteFlag;
    /**
     * Tile columns viewX to viewRight and rows viewY to viewBottom currently painted in
     * backBuffer. drawMap compares them with the camera and repaints only rows and columns that
     * are new.
     */
    int viewX, viewRight, viewY, viewBottom;
    /**
     * Forces drawMap to repaint the whole visible tile area into backBuffer; screen 16 sets it
     * after loading.
     */
    static boolean redrawAll;
    /**
     * Tile buffer of tileBufWidth × tileBufHeight used as a ring: tile (col, row) sits at (col ×
     * tileSize mod width, row × tileSize mod height).
     */
    static Image backBuffer;
    static Graphics backGraphics;
    /**
     * Set by hideNotify and cleared by showNotify; while it is true run() only yields and does not
     * update.
     */
    boolean paused = false;
    /**
     * Cleared when an exit dialog is confirmed; run() then leaves its loop and calls exit().
     */
    private boolean running = true;
    long lastFrameTime;
    /**
     * Key state as bit masks from mapKey. keysDown and releasedKeys collect events between frames,
     * heldKeys is what update() tests, and keyMask is ORed into heldKeys every frame.
     */
    static int heldKeys;
    static int keysDown;
    static int releasedKeys;
    static int keyMask;
    static byte tileFlags;
    /**
     * Seven MIDI players indexed by sound number. loadSound creates them on demand, and step 0 of
     * loadLevel closes them all.
     */
    static Player[] soundPlayers;
    static boolean soundOn;
    /**
     * Sum of the stage counts of all levels read from /config; the score arrays hold ten entries
     * per stage.
     */
    static byte totalStages;
    /**
     * Per-level value read from /config; in this class only the array length is read, as the level
     * count.
     */
    static short[] levelPlayers;
    /**
     * One short per stage from /config. Its row lengths give the stage counts used for score
     * indexing and for stepping through stages.
     */
    static short[][] stagePoints;
    /**
     * Resource path of each stage, built as '/' plus a name from /config; loadLevel opens it.
     */
    static String[][] resourcePaths;
    /**
     * One byte per stage, 1 when unlocked. saveFlags stores it level by level as record 1 of the
     * FLAG store.
     */
    static byte[][] unlockFlags;
    /**
     * Indexes into levelNames: levelIds for each level's title, briefingIds for its briefing text.
     */
    static short[] levelIds;
    static short[] briefingIds;
    /**
     * One short per stage from /config; on screen 15 the row length bounds stage selection.
     */
    static short[][] stageTimes;
    /**
     * UI strings and level strings from /config, each split on '~'. The code reads them by fixed
     * indexes.
     */
    static String[] texts;
    static String[] levelNames;
    /**
     * Entity templates from /proto: [0] flags, [1] sprite id, [2] layer, [3] to [6] bounds, then
     * the default params. readEntity fills fields a record leaves out from these.
     */
    static short[][] spriteTemplates;
    /**
     * Images that sprite modules are cut from, chosen through Entity.imageIndex.
     */
    static Image[] tileImages;
    /**
     * Map tile sheet with tileSheetCols tiles per row, each tileSize pixels square.
     */
    static Image tileSheet;
    public static int mapWidth;
    public static int mapHeight;
    public static int tileSize;
    /**
     * log2 of tileSize, so x >> tileShift turns pixels into tiles.
     */
    public static int tileShift;
    public static int tileSheetCols;
    /**
     * Back buffer size: the view plus two tiles, rounded down to whole tiles. For example,
     * tileSize 16 gives 208 × 208.
     */
    public static int tileBufWidth;
    public static int tileBufHeight;
    /**
     * One byte per map cell, row-major; -1 marks an empty cell, which drawTiles paints black.
     */
    public static byte[] tileIndexMap;
    /**
     * The resource loadLevel is currently reading; it stays open between the steps of loadLevel.
     */
    public static InputStream resourceStream;
    public static DataInputStream dataStream;
    /**
     * Current step of loadLevel and also the loading bar width in pixels, from 0 to 100.
     */
    public static int loadProgress;
    /**
     * Item counter for the loadLevel steps that read one sprite or one image per call.
     */
    public static int loadIndex;
    /**
     * Sheet for HUD panels, gauges, icons, the radar frame and the scope; it is loaded only during
     * play.
     */
    static Image interfaceImage;
    /**
     * Source of the menu backdrop: drawMenuBackground uses its left 88 px and mirrors them to fill
     * the right half.
     */
    static Image menuBackground;
    /**
     * Length of the rain arrays. The instance arrays below take its value when the canvas is
     * created.
     */
    static int particleCount;
    /**
     * Shared by drawRain and drawSnow; each one seeds the arrays on its own first call.
     */
    private int[] particleX = new int[GameCanvas.particleCount];
    private int[] particleY = new int[GameCanvas.particleCount];
    private int[] snowFallSpeed = new int[GameCanvas.particleCount];
    private int[] particleSpeed = new int[GameCanvas.particleCount];
    private byte[] particleKind = new byte[GameCanvas.particleCount];
    /**
     * Sideways drift for rain, -1 or 1; drawSnow sets it to 0 to 4.
     */
    private int windDirection;
    /**
     * Frames left until drawRain picks a new wind.
     */
    private int windTimer;
    private boolean particlesReady = false;
    private boolean snowReady = false;
    /**
     * When false, weather particles are drawn in place without moving.
     */
    static boolean weatherMoving;
    static int shakeLevel;
    int weatherTick = 0;
    int snowBaseSpeed = 10;
    int snowBaseDrift = 3;
    int windBaseTime = 20;
    /**
     * Number of flakes drawSnow uses, taken from the first entries of the shared particle arrays.
     */
    static int snowFlakeCount;

    static {
        CalraRel.classLoaded("br");
        // 65 is ASCII 'A', so the initials start as "AAA".
        playerInitials = new byte[]{65, 65, 65};
        frameCounter = 0;
        bottomTextY = 167;
        pageSize = 10;
        charOffsets = new short[40];
        charOffsetsBig = new short[]{0, 9, 16, 23, 30, 37, 43, 51, 58, 61, 66, 74, 81, 90, 97, 105, 112, 120, 127,
                134, 141, 148, 157, 170, 177, 184, 191, 197, 200, 206, 212, 218, 224, 230, 236, 242, 248, 249, 250,
                251, 252, 257, 258};
        charWidths = new short[]{0, 5, 9, 14, 19, 23, 27, 32, 37, 40, 44, 49, 53, 60, 65, 70, 74, 79, 84, 88, 93, 98,
                105, 114, 119, 124, 130, 134, 136, 140, 144, 149, 153, 157, 161, 165, 169, 170, 171, 172, 174, 178,
                179};
        frameCount = 0;
        // Font.getFont(face, style, size) with MIDP constants: face 0 is the system face, style 0
        // plain and 1 bold, size 8 small and 16 large.
        fonts = Font.getFont(0, 0, 8);
        fontBold16 = Font.getFont(0, 1, 16);
        fontBold8 = Font.getFont(0, 1, 8);
        lines = null;
        // Slots 0 to 3 hold text lines and slot 4 holds the panel message.
        flashTimers = new byte[5];
        flashTypes = new short[5];
        // Colors for slots 0 to 3, written as 0xRRGGBB values for Graphics.setColor.
        flashColors = new int[]{16711680, 16777215, 65280, 16776960};
        flashActive = false;
        heldKeys = 0;
        keysDown = 0;
        releasedKeys = 0;
        keyMask = 0;
        tileFlags = 0;
        loadProgress = 0;
        loadIndex = 0;
        particleCount = 120;
        weatherMoving = true;
        shakeLevel = 1;
        snowFlakeCount = 20;
    }

    /**
     * Starts on splash screen 30 with a 20-frame countdown, reads the sound switch, then loads
     * font sheets, config and templates. Any exception during loading is swallowed, and the fields
     * it had not reached stay unset.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        screenState = 30;
        cursorIndex = 20;
        // Record 1 of the SOUND store holds one byte, 1 meaning on; when the store does not exist
        // yet, sound defaults to on.
        byte[] soundSetting = readRecord("SOUND", 1);
        if (soundSetting == null) {
            soundOn = true;
        } else {
            soundOn = soundSetting[0] == 1;
        }
        try {
            smallFontImage = CalraRel.createImage("/zts.png", "br");
            largeFontImage = CalraRel.createImage("/ztl.png", "br");
            // loadConfig also loads scores and unlock flags, since both are sized from the level
            // table it reads.
            loadConfig();
            loadProtos();
            Graphics graphics = null;
            // On their first call both methods only seed the particle arrays and return before
            // drawing, so the null Graphics is never used. drawRain runs second and reseeds the
            // first snowFlakeCount entries that drawSnow just set.
            drawSnow(graphics);
            drawRain(graphics);
            // Logo shown centred on screen 30; loadImages(false) later replaces splashImage with
            // the menu splash.
            splashImage = CalraRel.createImage("/logo.png", "br");
        } catch (Exception e) {}
    }

    /**
     * Switches to pause screen 20 with item 0 selected. The title lines come from levelNames at
     * Level.mission.params[10]. hideNotify also calls this when play is interrupted.
     */
    public void openPauseMenu() {
        screenState = 20;
        menuIndex = 0;
        showingDialog = false;
        lines = split(levelNames[Level.mission.params[10]], "#");
        Level.setState(0, 2);
    }

    /**
     * Frees the stage's tile sheet, buffers and map, reloads the menu images, then routes by
     * result. A win goes to results (18), or to final screen 21 after the last stage of the last
     * level; a retry reloads the same stage (16); otherwise the briefing opens.
     */
    public static void endLevel(boolean won, boolean retry) {
        levelWon = won;
        retryMode = retry;
        Level.clear();
        tileSheet = null;
        backBuffer = null;
        backGraphics = null;
        tileIndexMap = null;
        tileImages = null;
        // loadImages(false) drops the in-game images and loads the menu backdrop and splash that
        // the following screens draw.
        loadImages(false);
        if (won) {
            Level.finish();
            menuIndex = 0;
            // The last stage has index stagePoints[level].length - 1. For example, with three
            // levels of four stages each, the final stage is level 2, stage 3.
            if (selectedStage == stagePoints[selectedLevel].length - 1 && selectedLevel == levelPlayers.length - 1) {
                screenState = 21;
                // Lines for screen 21 come from texts[98], split on '#'.
                lines = split(texts[98], "#");
                levelCompleteFlag = 0;
            } else {
                screenState = 18;
            }
        } else if (retry) {
            screenState = 16;
        } else {
            showBriefing();
        }
    }

    /**
     * The briefing text comes from levelNames at briefingIds[selectedLevel]; cursorIndex is the
     * first line shown.
     */
    static void showBriefing() {
        screenState = 15;
        cursorIndex = 0;
        lines = split(levelNames[briefingIds[selectedLevel]], "#");
    }

    /**
     * Advances one frame: refreshes heldKeys, then runs the handler for screenState. Handlers
     * consume keys through isKeyPressed, so each press acts once. Any exception a handler throws
     * is swallowed and ends the frame.
     */
    public void update() {
        if (++frameCounter > 10000) {
            frameCounter = 0;
        }
        try {
            updateKeys();
            switch (screenState) {
                // Level select: confirm opens the briefing for stage 0, mask 65536 returns to the
                // menu, and the left and right pairs cycle the level within 0 to maxUnlockedLevel.
                case 0:
                    // 393728 is 262144 | 131072 | 512, the masks mapKey gives for key codes 20 and
                    // 22 and the '5' key (53), so any of the three confirms.
                    if (isKeyPressed(393728, true)) {
                        selectedStage = 0;
                        showBriefing();
                        break;
                    }
                    if (isKeyPressed(65536, true)) {
                        menuIndex = 0;
                        screenState = 35;
                        break;
                    }
                    // 260 is 256 | 4 (the '4' key or code 2) and 65 is 64 | 1 (the '2' key or code
                    // 1); these step back. 1032 is 1024 | 8 (the '6' key or code 5) and 4098 is
                    // 4096 | 2 (the '8' key or code 6); these step forward.
                    if (!isKeyPressed(260, true) && !isKeyPressed(65, true)) {
                        if (!isKeyPressed(1032, true) && !isKeyPressed(4098, true)) {
                            break;
                        }
                        // Steps forward until maxUnlockedLevel or the last level, then wraps to 0.
                        // For example, with maxUnlockedLevel 2 the order is 0, 1, 2, 0.
                        if (selectedLevel != maxUnlockedLevel && selectedLevel < levelIds.length - 1) {
                            selectedLevel++;
                            break;
                        }
                        selectedLevel = 0;
                        break;
                    }
                    // Stepping back from 0 wraps to maxUnlockedLevel, capped at the last level
                    // because the unlock sequence can set it to levelIds.length.
                    if (--selectedLevel < 0) {
                        selectedLevel = maxUnlockedLevel < levelIds.length - 1 ? maxUnlockedLevel
                                : (byte) (levelIds.length - 1);
                    }
                    break;
                // Screens 3 and 7 return to the menu on 65536. Screen 7 also pages forward on
                // 4098, moving cursorIndex from -1 up to 4; it has no key for paging back.
                case 3:
                case 7:
                    if (isKeyPressed(65536, true)) {
                        screenState = 35;
                    }
                    if (screenState == 7 && isKeyPressed(4098, true) && cursorIndex < 4) {
                        cursorIndex++;
                    }
                    break;
                // Score table screen. With scoreRank -2 it is a browser, and 260 and 1032 step
                // through every stage of every level, wrapping at both ends. Otherwise it follows
                // a result, and confirm moves on to the next stage.
                case 4:
                    if (scoreRank == -2) {
                        if (isKeyPressed(65536, true)) {
                            screenState = 35;
                            break;
                        }
                        if (isKeyPressed(260, true)) {
                            if (selectedStage > 0) {
                                selectedStage--;
                                break;
                            }
                            if (selectedLevel > 0) {
                                selectedLevel--;
                                selectedStage = (byte) (stagePoints[selectedLevel].length - 1);
                                break;
                            }
                            // Stepping back from the first stage wraps to the last stage of the
                            // last level.
                            selectedLevel = (byte) (levelPlayers.length - 1);
                            selectedStage = (byte) (stagePoints[selectedLevel].length - 1);
                            break;
                        }
                        if (isKeyPressed(1032, true)) {
                            if (selectedStage < stagePoints[selectedLevel].length - 1) {
                                selectedStage++;
                                break;
                            }
                            if (selectedLevel < levelPlayers.length - 1) {
                                selectedLevel++;
                                selectedStage = 0;
                                break;
                            }
                            selectedLevel = 0;
                            selectedStage = 0;
                        }
                        break;
                    }
                    // Moves to the next stage, or to stage 0 of the next level. Past the last
                    // level it returns to the main menu with level 0 selected.
                    if (isKeyPressed(393728, true)) {
                        scoreRank = -2;
                        if (selectedStage < stagePoints[selectedLevel].length - 1) {
                            selectedStage++;
                        } else {
                            selectedLevel++;
                            selectedStage = 0;
                        }
                        if (selectedLevel >= levelPlayers.length) {
                            screenState = 35;
                            playSound(0, 1);
                            selectedLevel = 0;
                        } else {
                            showBriefing();
                            // Unlocks the stage just reached and raises the maximum if that stage
                            // lies beyond it. For example, after level 1 stage 3 of four comes
                            // level 2 stage 0, and a maxUnlockedLevel of 1 becomes 2 with stage 0.
                            unlockFlags[selectedLevel][selectedStage] = 1;
                            if (maxUnlockedLevel < selectedLevel) {
                                maxUnlockedLevel = selectedLevel;
                                maxUnlockedStage = 0;
                            } else if (maxUnlockedLevel == selectedLevel && maxUnlockedStage < selectedStage) {
                                maxUnlockedStage = selectedStage;
                            }
                        }
                        // Flags are saved on both paths, including the one that returns to the
                        // main menu.
                        saveFlags();
                    }
                    break;
                // Briefing: confirm starts loading the stage, 65536 goes back to level select,
                // left and right change the stage within what is unlocked, and 4098 and 65 page
                // the text by pageSize lines.
                case 15:
                    if (isKeyPressed(393728, true)) {
                        screenState = 16;
                        cursorIndex = 0;
                        // A fresh start rather than a retry, so the last loadLevel step passes
                        // false to Level.start.
                        retryMode = false;
                        // Stops sound 0, which the menus start with playSound(0, 1).
                        stopSound(0);
                        break;
                    }
                    if (isKeyPressed(65536, true)) {
                        screenState = 0;
                        selectedLevel = 0;
                        break;
                    }
                    if (isKeyPressed(260, true)) {
                        // Left wraps from stage 0 to the highest selectable stage:
                        // maxUnlockedStage on the furthest unlocked level, otherwise the level's
                        // last stage.
                        if (--selectedStage < 0) {
                            if (selectedLevel == maxUnlockedLevel) {
                                selectedStage = maxUnlockedStage;
                                break;
                            }
                            selectedStage = (byte) (stageTimes[selectedLevel].length - 1);
                        }
                        break;
                    }
                    if (isKeyPressed(1032, true)) {
                        // On the furthest unlocked level only stages 0 to maxUnlockedStage cycle;
                        // other levels cycle through all their stages.
                        if (selectedLevel == maxUnlockedLevel) {
                            if (++selectedStage > maxUnlockedStage) {
                                selectedStage = 0;
                            }
                            break;
                        }
                        if (++selectedStage > stageTimes[selectedLevel].length - 1) {
                            selectedStage = 0;
                        }
                        break;
                    }
                    if (isKeyPressed(4098, true)) {
                        // Pages forward only if a line exists at or past the next page start. For
                        // example, with 23 lines cursorIndex goes 0, 10, 20 and then stops.
                        if (cursorIndex + pageSize <= lines.length - 1) {
                            cursorIndex += pageSize;
                        }
                        break;
                    }
                    if (isKeyPressed(65, true) && cursorIndex >= pageSize) {
                        cursorIndex -= pageSize;
                    }
                    break;
                // Loading: each frame runs one loadLevel step. When the step reaches 100 the level
                // is updated once, the map is marked for a full repaint and all message slots are
                // cleared before play (17) begins.
                case 16:
                    loadLevel(selectedLevel, selectedStage, retryMode);
                    if (loadProgress == 100) {
                        loadProgress = 0;
                        Level.update();
                        redrawAll = true;
                        flashActive = false;
                        // Clears all five slot timers, so messages still running from the previous
                        // attempt do not carry over.
                        for (int i = 0; i < 5; i++) {
                            flashTimers[i] = 0;
                        }
                        screenState = 17;
                    }
                    break;
                // Play: Level.update and tickClock run once per frame, and 131072 (key code 22)
                // opens the pause menu.
                case 17:
                    Level.update();
                    tickClock();
                    if (isKeyPressed(131072, true)) {
                        openPauseMenu();
                    }
                    break;
                case 18:
                    if (isKeyPressed(393728, true)) {
                        // The score is filed into this stage's table before any name is asked for,
                        // so the row is already in place when screen 19 runs.
                        scoreRank = insertScore(Level.stats[0], selectedLevel, selectedStage);
                        menuIndex = 0;
                        if (scoreRank != -1 && !Level.scoreBlocked) {
                            screenState = 19;
                            break;
                        }
                        // Fakes a confirm press and runs update() again at once. Because
                        // scoreRank is not -2, state 4 takes its confirm branch and goes
                        // straight to the next stage's briefing, skipping the table.
                        screenState = 4;
                        keysDown = 393728;
                        update();
                    }
                    break;
                // Initials entry: 260 and 1032 choose one of the three letters, 65 and 4098 step
                // it back or forward through 'A' to 'Z' with wrap, and confirm stores the name and
                // saves scores.
                case 19:
                    if (isKeyPressed(393728, true)) {
                        // The name goes into the row insertScore chose, then the whole table is
                        // saved. Screen 4 follows with scoreRank still on the new row, so that row
                        // blinks.
                        setScoreName(selectedLevel, selectedStage, scoreRank, playerInitials);
                        saveScores();
                        screenState = 4;
                        menuIndex = 0;
                        break;
                    }
                    if (isKeyPressed(260, true)) {
                        if (menuIndex > 0) {
                            menuIndex--;
                        }
                        break;
                    }
                    if (isKeyPressed(1032, true)) {
                        if (menuIndex < 2) {
                            menuIndex++;
                        }
                        break;
                    }
                    if (isKeyPressed(65, true)) {
                        // 'A' minus 1 falls below 'A' and wraps to 'Z'; 'Z' plus 1 likewise wraps
                        // to 'A' in the branch below.
                        char letter = (char) ((char) playerInitials[menuIndex] - 1);
                        if (letter < 'A') {
                            letter = 'Z';
                        }
                        playerInitials[menuIndex] = (byte) letter;
                        break;
                    }
                    if (isKeyPressed(4098, true)) {
                        char letter = (char) ((char) playerInitials[menuIndex] + 1);
                        if (letter > 'Z') {
                            letter = 'A';
                        }
                        playerInitials[menuIndex] = (byte) letter;
                    }
                    break;
                // Pause menu with items 0 to 4 that wrap at both ends. While the exit dialog
                // shows, 65536 cancels it and confirm stops the run loop.
                case 20:
                    if (showingDialog) {
                        if (isKeyPressed(65536, true)) {
                            showingDialog = false;
                            break;
                        }
                        if (isKeyPressed(393728, true)) {
                            running = false;
                        }
                        break;
                    }
                    // Key sequences are checked against this frame's keys before any are consumed.
                    // heldKeys is cleared at the end of the case, so a held key counts once.
                    checkCheatCodes(heldKeys);
                    if (isKeyPressed(393728, true)) {
                        switch (menuIndex) {
                            case 0:
                                screenState = 17;
                                Level.setState(1, 7);
                                break;
                            case 1:
                                Level.follow(null, 0);
                                // endLevel(false, true) leads to screen 16, which reloads the same
                                // stage with retryMode true.
                                endLevel(false, true);
                                break;
                            case 2:
                                Level.follow(null, 0);
                                // endLevel(false, false) opens the briefing, so the state is
                                // overridden to the main menu and sound 0 starts.
                                endLevel(false, false);
                                menuIndex = 0;
                                screenState = 35;
                                playSound(0, 1);
                                break;
                            case 3:
                                soundOn = !soundOn;
                                saveSoundSetting(soundOn);
                                break;
                            case 4:
                                showingDialog = true;
                                break;
                            default:
                                break;
                        }
                    } else if (isKeyPressed(65536, true)) {
                        screenState = 17;
                        Level.setState(1, 7);
                    } else if (!isKeyPressed(260, true) && !isKeyPressed(65, true)) {
                        if ((isKeyPressed(1032, true) || isKeyPressed(4098, true)) && ++menuIndex > 4) {
                            menuIndex = 0;
                        }
                    } else if (--menuIndex < 0) {
                        menuIndex = 4;
                    }
                    // Drops every key left unconsumed this frame.
                    heldKeys = 0;
                    break;
                // Final screen: confirm continues to the results screen of the stage just won.
                case 21:
                    if (isKeyPressed(393728, true)) {
                        screenState = 18;
                    }
                    break;
                // Screens 30, 31 and 32 each last 20 updates unless confirm is pressed; at 80 ms
                // per frame that is at least about 1.6 s each.
                case 30:
                    if (--cursorIndex > 0 && !isKeyPressed(393728, true)) {
                        break;
                    }
                    // Called for its side effects: loadImages(false) brings in the menu images,
                    // and the briefing state it sets is replaced by 31 below. It relies on
                    // loadConfig having succeeded, since showBriefing reads briefingIds and
                    // levelNames.
                    endLevel(false, false);
                    playSound(0, 1);
                    cursorIndex = 20;
                    screenState = 31;
                    break;
                case 31:
                    if (--cursorIndex > 0 && !isKeyPressed(393728, true)) {
                        break;
                    }
                    cursorIndex = 20;
                    screenState = 32;
                    break;
                case 32:
                    if (--cursorIndex > 0 && !isKeyPressed(393728, true)) {
                        break;
                    }
                    cursorIndex = 0;
                    screenState = 33;
                    break;
                // Screen 33 resets loadProgress for one frame, and screen 34 then blinks texts[23]
                // until any key opens the main menu.
                case 33:
                    loadProgress = 0;
                    screenState = 34;
                    break;
                case 34:
                    if (anyKeyPressed()) {
                        showingDialog = false;
                        menuIndex = 0;
                        screenState = 35;
                    }
                    break;
                // Main menu: confirm sets screenState to menuIndex, and three cases are handled in
                // place. 2 toggles and saves sound, 8 opens the exit dialog, and 0, 1 or 4 also
                // reset the level to 0 and set the score table to browse-only.
                case 35:
                    if (showingDialog) {
                        if (isKeyPressed(65536, true)) {
                            showingDialog = false;
                            break;
                        }
                        if (isKeyPressed(393728, true)) {
                            running = false;
                        }
                        break;
                    }
                    checkCheatCodes(heldKeys);
                    if (isKeyPressed(393728, true)) {
                        screenState = (byte) menuIndex;
                        if (screenState == 2) {
                            soundOn = !soundOn;
                            saveSoundSetting(soundOn);
                            stopSound(0);
                            screenState = 35;
                        } else if (screenState == 8) {
                            showingDialog = true;
                            screenState = 35;
                        } else if (screenState != 4 && screenState != 0 && screenState != 1) {
                            // Screen 7 opens on the version page, cursorIndex -1.
                            if (screenState == 7) {
                                cursorIndex = -1;
                            }
                        } else {
                            selectedLevel = 0;
                            scoreRank = -2;
                        }
                    } else if (!isKeyPressed(260, true) && !isKeyPressed(65, true)) {
                        // Forward skips index 1 and jumps from 5 to 7, then wraps after 8, giving
                        // the order 0, 2, 3, 4, 7, 8, 0.
                        if (isKeyPressed(1032, true) || isKeyPressed(4098, true)) {
                            menuIndex++;
                            if (menuIndex == 1) {
                                menuIndex++;
                            }
                            if (menuIndex == 5) {
                                menuIndex = 7;
                            }
                            if (menuIndex >= menuKeys.length) {
                                menuIndex = 0;
                            }
                        }
                    } else {
                        // Backward mirrors that order, 8, 7, 4, 3, 2, 0, 8, skipping 1, 5 and 6.
                        menuIndex--;
                        if (menuIndex == 1) {
                            menuIndex--;
                        }
                        if (menuIndex == 6) {
                            menuIndex = 4;
                        }
                        if (menuIndex < 0) {
                            menuIndex = menuKeys.length - 1;
                        }
                    }
                    heldKeys = 0;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {}
    }

    /**
     * Builds a panel from interfaceImage rows: a 3 px top edge from image rows 0 to 2, (height -
     * 6) / 2 two-pixel strips from rows 3 and 4, and a 3 px bottom edge from rows 5 to 7. The
     * image is drawn at x 0, so source columns equal screen columns. For example, height 22 gives
     * 3 + 8 × 2 + 3; an odd height comes out one pixel short.
     */
    public static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, 3);
        graphics.drawImage(interfaceImage, 0, y, 20);
        int rowY = y + 3;
        int rows = height - 6 >> 1;
        for (int row = 0; row < rows; row++) {
            graphics.setClip(x, rowY, width, 2);
            graphics.drawImage(interfaceImage, 0, rowY - 3, 20);
            rowY += 2;
        }
        graphics.setClip(x, rowY, width, 3);
        graphics.drawImage(interfaceImage, 0, rowY - 5, 20);
    }

    /**
     * Repaints one element of the HUD strip in hudImage: 0 is the background panel with a small
     * triangle, 1 a gauge, 2 one of two 20 px slots with a digit cell picked by value, and 3 an
     * icon plus gauge. For gauges, value packs the current amount in its high 16 bits and the
     * maximum in its low 16 bits. Every call ends with Level.setState(1, 7).
     */
    public static void updateHud(int element, int slot, int value) {
        switch (element) {
            case 0:
                drawPanel(hudGraphics, 34, 0, 142, 22);
                hudGraphics.setClip(0, 0, 176, 22);
                hudGraphics.setColor(16777215);
                hudGraphics.fillTriangle(166, 17, 171, 21, 175, 17);
                break;
            case 1:
                // For example, value 0x00320064 draws 50 out of 100 at x 91 + 23 × slot.
                drawGauge(hudGraphics, 91 + slot * 23, 2, value >> 16, value & 0xffff);
                break;
            case 2:
                if (slot == 2) {
                    drawPanel(hudGraphics, 34, 0, 20, 22);
                    hudGraphics.setClip(34, 5, 12, 13);
                    hudGraphics.drawImage(interfaceImage, 34, -38, 20);
                    hudGraphics.setClip(46, 13, 7, 5);
                    // The 7 × 5 digit cell is chosen by shifting the image left 7 px per unit of
                    // value.
                    hudGraphics.drawImage(interfaceImage, 46 - value * 7 - 34, 5, 20);
                    break;
                }
                drawPanel(hudGraphics, 54, 0, 20, 22);
                hudGraphics.setClip(54, 5, 10, 13);
                hudGraphics.drawImage(interfaceImage, 42, -38, 20);
                hudGraphics.setClip(66, 13, 7, 5);
                hudGraphics.drawImage(interfaceImage, 66 - value * 7 - 70 - 34, 5, 20);
                break;
            case 3:
                {
                    int iconX = 75 + slot * 23;
                    hudGraphics.setClip(iconX, 1, 15, 18);
                    // An icon whose current amount is 0 or less shows image column 94; otherwise
                    // image column 34 + 15 × slot.
                    if (value >> 16 <= 0) {
                        hudGraphics.drawImage(interfaceImage, iconX - 94, -12, 20);
                        drawGauge(hudGraphics, 91 + slot * 23, 2, value >> 16, value & 0xffff);
                        break;
                    }
                    hudGraphics.drawImage(interfaceImage, iconX - 34 - slot * 15, -12, 20);
                    drawGauge(hudGraphics, 91 + slot * 23, 2, value >> 16, value & 0xffff);
                    break;
                }
            default:
                break;
        }
        Level.setState(1, 7);
    }

    /**
     * Draws the screen for screenState on a 176 × 204 display. The game view is the top 176 × 182,
     * and the 22 px below it is the HUD strip.
     */
    public void paint(Graphics graphics) {
        // Anchors are Graphics constants: 20 is TOP | LEFT, 17 is TOP | HCENTER and 24 is TOP |
        // RIGHT.
        graphics.setClip(0, 0, 176, 204);
        switch (screenState) {
            case 0:
                graphics.drawImage(splashImage, 0, 0, 20);
                drawText(graphics, levelNames[levelIds[selectedLevel]], 88, bottomTextY, 17, (byte) 1, 0);
                // The arrows alternate between 150 and 154 px apart on even and odd frames, so
                // they pulse.
                drawArrows(graphics, 88, 171, 150 + (frameCounter & 1) * 4, 16777215, 3);
                drawSoftKeys(graphics, true, true, 0);
                break;
            case 3:
                drawMenuBackground(graphics, texts[39], false);
                drawText(graphics, texts[40], 88, 30, 17, (byte) 0, 1);
                drawText(graphics, texts[41], 88, 42, 17, (byte) 0, 0);
                drawText(graphics, texts[42], 88, 54, 17, (byte) 0, 1);
                drawText(graphics, texts[43], 88, 66, 17, (byte) 0, 0);
                drawText(graphics, texts[44], 88, 78, 17, (byte) 0, 1);
                drawText(graphics, texts[45], 88, 90, 17, (byte) 0, 0);
                drawText(graphics, texts[46], 88, 102, 17, (byte) 0, 1);
                drawText(graphics, texts[47], 88, 114, 17, (byte) 0, 0);
                drawText(graphics, texts[48], 88, 126, 17, (byte) 0, 1);
                drawText(graphics, texts[49], 88, 138, 17, (byte) 0, 0);
                drawText(graphics, texts[113], 88, 150, 17, (byte) 0, 1);
                drawText(graphics, texts[114], 88, 162, 17, (byte) 0, 0);
                drawSoftKeys(graphics, true, false, 1);
                break;
            case 4:
                {
                    drawMenuBackground(graphics, texts[menuKeys[4]], false);
                    // stageIndex adds the stage counts of earlier levels. For example, with 3
                    // stages in level 0, level 1 stage 2 gives 5 and so rows 50 to 59.
                    int stageIndex = selectedStage;
                    for (int level = 0; level < selectedLevel; level++) {
                        stageIndex += stagePoints[level].length;
                    }
                    int base = stageIndex * 10;
                    int rowY = 40;
                    for (int rank = 0; rank < 10; rank++) {
                        int color;
                        // The row just entered blinks by switching to font color row 1 for four
                        // frames out of every eight.
                        if (scoreRank == rank && (frameCounter & 4) == 0) {
                            color = 1;
                        } else {
                            color = 0;
                        }
                        // Rank 10 is built from its two digits, '1' and '0'.
                        if (rank > 8) {
                            drawText(graphics,
                                    new StringBuffer().append((rank + 1) / 10).append("").append((rank + 1) % 10)
                                    .toString(), 35, rowY, 20, (byte) 1, color);
                        } else {
                            drawText(graphics, new StringBuffer().append(rank + 1).append("").toString(), 35, rowY,
                                    20, (byte) 1, color);
                        }
                        drawText(graphics, new String(scoreNames[rank + base]), 65, rowY, 20, (byte) 1, color);
                        drawText(graphics, new StringBuffer().append(scores[rank + base]).append("").toString(), 145,
                                rowY, 24, (byte) 1, color);
                        rowY += 16;
                    }
                    // In browse mode the left soft key and the stage arrows are drawn; after a
                    // result only the right soft key is drawn.
                    if (scoreRank != -2) {
                        drawSoftKeys(graphics, false, true, 1);
                    } else {
                        drawSoftKeys(graphics, true, false, 1);
                        drawArrows(graphics, 88, 25, 150, 16777215, 3);
                    }
                    drawText(graphics,
                            new StringBuffer().append(levelNames[levelIds[selectedLevel]]).append(": ")
                            .append(texts[26]).append(" ").append(selectedStage + 1).toString(), 88, 22, 17,
                            (byte) 0, 0);
                    break;
                }
            case 7:
                drawMenuBackground(graphics, texts[menuKeys[7]], false);
                graphics.setClip(0, 0, 176, 204);
                graphics.setFont(fontBold8);
                // Page p lists teams 2p and 2p + 1: a heading, then members 18 px apart.
                // cursorIndex -1 shows the version and other text lines instead.
                if (cursorIndex != -1) {
                    int firstTeam = cursorIndex * 2;
                    int lastTeam = firstTeam + 2;
                    if (lastTeam > 10) {
                        lastTeam = 10;
                    }
                    int textY = 30;
                    for (int team = firstTeam; team < lastTeam; team++) {
                        graphics.setColor(64767);
                        graphics.drawString(texts[team + 1], 88, textY, 17);
                        textY += 20;
                        graphics.setColor(16777215);
                        for (int member = 0; member < teamNames[team].length; member++) {
                            graphics.drawString(teamNames[team][member], 88, textY, 17);
                            textY += 18;
                        }
                        textY += 6;
                    }
                } else {
                    graphics.setColor(64767);
                    graphics.drawString(texts[124], 88, 40, 17);
                    graphics.drawString(new StringBuffer().append(texts[119]).append(" ")
                            .append(GameMidlet.instance.getAppProperty("MIDlet-Version")).toString(), 88, 60, 17);
                    graphics.drawString(texts[123], 88, 80, 17);
                    graphics.drawString(texts[109], 88, 120, 17);
                    graphics.drawString(texts[110], 88, 140, 17);
                    graphics.drawString(texts[111], 88, 160, 17);
                }
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(16777215);
                // The down marker stays while later pages exist, up to page 4.
                if (cursorIndex < 4) {
                    graphics.fillTriangle(84, 195, 88, 200, 92, 195);
                }
                drawSoftKeys(graphics, true, false, 1);
                break;
            case 15:
                {
                    drawMenuBackground(graphics, levelNames[levelIds[selectedLevel]], true);
                    // Shows up to pageSize lines starting at cursorIndex, 13 px apart from y 30.
                    int end = cursorIndex + pageSize;
                    if (end > lines.length) {
                        end = lines.length;
                    }
                    for (int line = cursorIndex; line < end; line++) {
                        drawText(graphics, lines[line], 15, (line - cursorIndex) * 13 + 30, 20, (byte) 0, 0);
                    }
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(16777215);
                    if (cursorIndex > 0) {
                        graphics.fillTriangle(84, 25, 88, 20, 92, 25);
                    }
                    // A down marker appears while lines remain past this page.
                    if (end != lines.length) {
                        graphics.fillTriangle(84, 165, 88, 170, 92, 165);
                    }
                    drawText(graphics, new StringBuffer().append(texts[26]).append(" ").append(selectedStage + 1)
                            .toString(), 88, 185, 17, (byte) 0, 0);
                    drawArrows(graphics, 88, 187, 80 + (frameCounter & 1) * 4, 16777215, 3);
                    drawSoftKeys(graphics, true, true, 1);
                    break;
                }
            case 16:
                fillScreen(graphics, 0, false);
                drawText(graphics, levelNames[levelIds[selectedLevel]], 88, 30, 17, (byte) 1, 0);
                drawText(graphics, new StringBuffer().append(texts[26]).append(" ").append(selectedStage + 1)
                        .toString(), 88, 50, 17, (byte) 1, 0);
                drawText(graphics, new StringBuffer().append(texts[27]).append("...").toString(), 88, 102, 17,
                        (byte) 1, 0);
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(6783386);
                // The bar is loadProgress pixels wide, 0 to 100, with the percentage drawn to its
                // left.
                graphics.fillRect(46, 132, loadProgress, 5);
                graphics.setFont(fonts);
                graphics.drawString(new StringBuffer().append(loadProgress).append("%").toString(), 22, 127, 20);
                break;
            case 17:
                drawGame(graphics);
                break;
            case 18:
                // Results table: labels on the left and values right-aligned at x 154, taken from
                // Level.stats. The time row formats stats[1], which tickClock advances once per
                // second; one row shows stats[2] minus stats[3] and stats[4].
                drawMenuBackground(graphics, texts[29], false);
                drawText(graphics, texts[30], 22, 27, 20, (byte) 0, 1);
                drawText(graphics, texts[31], 22, 42, 20, (byte) 0, 1);
                drawText(graphics, texts[77], 22, 103, 20, (byte) 0, 1);
                drawText(graphics, texts[32], 22, 125, 20, (byte) 0, 1);
                drawText(graphics, new StringBuffer().append(texts[91]).append(": ").toString(), 22, 180, 20,
                        (byte) 0, 1);
                drawText(graphics, texts[33], 25, 64, 20, (byte) 0, 2);
                drawText(graphics, texts[34], 25, 76, 20, (byte) 0, 2);
                drawText(graphics, texts[35], 25, 88, 20, (byte) 0, 2);
                drawText(graphics, texts[36], 25, 146, 20, (byte) 0, 2);
                drawText(graphics, texts[37], 25, 159, 20, (byte) 0, 2);
                drawText(graphics, formatTime(Level.stats[1]), 154, 27, 24, (byte) 0, 2);
                drawText(graphics, new StringBuffer().append("").append(Level.stats[2]).toString(), 154, 42, 24,
                        (byte) 0, 2);
                drawText(graphics, new StringBuffer().append("").append(Level.stats[8]).toString(), 154, 103, 24,
                        (byte) 0, 2);
                drawText(graphics, new StringBuffer().append("").append(Level.stats[0]).toString(), 154, 180, 24,
                        (byte) 0, 2);
                drawText(graphics, new StringBuffer().append("")
                        .append(Level.stats[2] - Level.stats[3] - Level.stats[4]).toString(), 154, 64, 24,
                        (byte) 0, 2);
                drawText(graphics, new StringBuffer().append("").append(Level.stats[3]).toString(), 154, 76, 24,
                        (byte) 0, 2);
                drawText(graphics, new StringBuffer().append("").append(Level.stats[4]).toString(), 154, 88, 24,
                        (byte) 0, 2);
                drawText(graphics, new StringBuffer().append("").append(Level.stats[9]).toString(), 154, 146, 24,
                        (byte) 0, 2);
                drawText(graphics, new StringBuffer().append("").append(Level.stats[10]).toString(), 154, 159, 24,
                        (byte) 0, 2);
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(16777215);
                graphics.drawLine(22, 55, 155, 55);
                graphics.drawLine(22, 138, 155, 138);
                drawSoftKeys(graphics, false, true, 1);
                break;
            case 19:
                {
                    drawMenuBackground(graphics, texts[92], false);
                    drawText(graphics, texts[93], 88, 40, 17, (byte) 1, 0);
                    drawText(graphics, new StringBuffer().append(texts[94]).append(" ").append(scoreRank + 1)
                            .toString(), 88, 60, 17, (byte) 1, 0);
                    drawText(graphics, new StringBuffer().append(texts[95]).append(":").toString(), 88, 110, 17,
                            (byte) 1, 0);
                    drawText(graphics, new StringBuffer().append((char) playerInitials[0]).append("").toString(), 78,
                            130, 17, (byte) 1, 0);
                    drawText(graphics, new StringBuffer().append((char) playerInitials[1]).append("").toString(), 88,
                            130, 17, (byte) 1, 0);
                    drawText(graphics, new StringBuffer().append((char) playerInitials[2]).append("").toString(), 98,
                            130, 17, (byte) 1, 0);
                    graphics.setClip(0, 0, 176, 204);
                    graphics.setColor(16777215);
                    // Underline under the letter being edited, at x 73, 83 or 93; the letters are
                    // centred at 78, 88 and 98.
                    int underlineX = 73 + menuIndex * 10;
                    graphics.drawLine(underlineX, 142, underlineX + 8, 142);
                    drawSoftKeys(graphics, false, true, 1);
                    break;
                }
            case 20:
                {
                    drawGame(graphics);
                    // Labels are texts[18] to texts[22]; item 3 appends texts[24] or texts[25]
                    // depending on soundOn.
                    for (int item = 0; item < 5; item++) {
                        String label = texts[item + 18];
                        if (item == 3) {
                            if (soundOn) {
                                label = new StringBuffer().append(label).append(": ").append(texts[24]).toString();
                            } else {
                                label = new StringBuffer().append(label).append(": ").append(texts[25]).toString();
                            }
                        }
                        int color;
                        if (item == menuIndex) {
                            color = 1;
                        } else {
                            color = 0;
                        }
                        drawText(graphics, label, 88, 71 + item * 15, 17, (byte) 1, color);
                    }
                    if (showingDialog) {
                        drawConfirmDialog(graphics);
                    }
                    drawMessageBars(graphics);
                    // Shift binds more loosely than minus, so this is (44 - 14n) / 2 + 164. For
                    // example, two lines are drawn at y 172 and 186 inside the bottom bar.
                    int textY = (44 - lines.length * 14 >> 1) + 204 - 40;
                    for (int line = 0; line < lines.length; line++) {
                        drawText(graphics, lines[line], 88, textY, 17, (byte) 0, 1);
                        textY += 14;
                    }
                    drawSoftKeys(graphics, true, true, 1);
                    break;
                }
            case 21:
                drawMenuBackground(graphics, texts[97], false);
                if ((frameCounter & 4) == 0) {
                    drawText(graphics, texts[93], 88, 40, 17, (byte) 1, 0);
                }
                for (int line = 0; line < lines.length; line++) {
                    drawText(graphics, lines[line], 15, 80 + line * 15, 20, (byte) 0, 0);
                }
                drawSoftKeys(graphics, false, true, 1);
                break;
            case 30:
                fillScreen(graphics, 0, false);
                // 2 | 1 is VCENTER | HCENTER, so the logo is centred on (88, 102).
                graphics.drawImage(splashImage, 88, 102, 2 | 1);
                break;
            case 31:
            case 32:
                {
                    fillScreen(graphics, 0, false);
                    graphics.setColor(16777215);
                    graphics.setFont(fontBold8);
                    int textY = 20;
                    int firstLine;
                    int lastLine;
                    if (screenState == 31) {
                        firstLine = 0;
                        lastLine = 7;
                    } else {
                        firstLine = 8;
                        lastLine = 14;
                    }
                    for (int line = firstLine; line <= lastLine; line++) {
                        graphics.drawString(credits[line], 88, textY, 17);
                        textY += 20;
                    }
                    break;
                }
            case 33:
                graphics.drawImage(splashImage, 0, 0, 20);
                break;
            case 34:
                graphics.drawImage(splashImage, 0, 0, 20);
                if ((frameCounter & 4) == 0) {
                    drawText(graphics, texts[23], 88, bottomTextY, 17, (byte) 1, 0);
                }
                break;
            case 35:
                {
                    graphics.drawImage(splashImage, 0, 0, 20);
                    // Only the current item is drawn, between two arrows; item 2 appends the sound
                    // state.
                    String label = texts[menuKeys[menuIndex]];
                    int item = menuIndex;
                    if (item == 2) {
                        if (soundOn) {
                            label = new StringBuffer().append(label).append(": ").append(texts[24]).toString();
                        } else {
                            label = new StringBuffer().append(label).append(": ").append(texts[25]).toString();
                        }
                    }
                    if (item == 1 && levelCompleteFlag == 1) {
                        drawText(graphics, label, 88, bottomTextY, 17, (byte) 1, 1);
                    } else {
                        drawText(graphics, label, 88, bottomTextY, 17, (byte) 1, 0);
                    }
                    drawArrows(graphics, 88, 171, 120 + (frameCounter & 1) * 4, 16777215, 3);
                    if (showingDialog) {
                        drawConfirmDialog(graphics);
                        break;
                    }
                    drawSoftKeys(graphics, false, true, 0);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Draws a play frame. It takes the camera from Level.getState, paints the map, walks the draw
     * list, blacks out hidden entities, adds the cursor, then draws overlays and calls
     * Level.postDraw.
     */
    public void drawGame(Graphics graphics) {
        hudFlags = Level.getState();
        cameraX = hudFlags[0];
        cameraY = hudFlags[1];
        drawMap(graphics);
        // The draw list is linked through Level.drawNext and ends at a negative index.
        for (short node = Level.drawHead; node >= 0; node = Level.drawNext[node]) {
            Level.drawables[node].render(graphics);
        }
        // Clipped to the 182 px game view so nothing spills onto the HUD strip.
        graphics.setClip(0, 0, 176, 182);
        graphics.setColor(0);
        for (int i = 0; i < Level.hiddenCount; i++) {
            short[] bounds = Level.entities[Level.hiddenIndices[i]].getBounds();
            // Bounds are inclusive, hence the + 1 on both sizes; for example, left 10 and right 19
            // fill 10 px.
            graphics.fillRect(bounds[0] - cameraX, bounds[1] - cameraY, bounds[2] - bounds[0] + 1,
                    bounds[3] - bounds[1] + 1);
        }
        // The cursor sprites are left out on the pause screen, which also draws the game
        // underneath.
        if (Unit.inputEnabled && screenState != 20) {
            if (Unit.indicator != null) {
                drawSprite(graphics, Unit.indicator);
            }
            drawSprite(graphics, Unit.cursor);
        }
        drawOverlays(graphics);
        Level.postDraw();
    }

    /**
     * Letterbox bars: a 40 px black band at the top and at the bottom, each with a colored line
     * near its inner edge.
     */
    void drawMessageBars(Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 40);
        graphics.fillRect(0, 164, 176, 40);
        graphics.setColor(6783386);
        graphics.drawLine(0, 38, 176, 38);
        graphics.drawLine(0, 166, 176, 166);
    }

    /**
     * Formats seconds as mm:ss, with a leading zero below 10 on each part. For example, 125 gives
     * "02:05" and 600 gives "10:00"; minutes are not capped, so 6000 gives "100:00".
     */
    String formatTime(int seconds) {
        String text = "";
        int minutes = seconds / 60;
        if (minutes <= 9) {
            text = new StringBuffer().append(text).append("0").toString();
        }
        String withMinutes = new StringBuffer().append(text).append(minutes).append(":").toString();
        int rest = seconds % 60;
        if (rest <= 9) {
            withMinutes = new StringBuffer().append(withMinutes).append("0").toString();
        }
        return new StringBuffer().append(withMinutes).append(rest).toString();
    }

    /**
     * Draws two triangles pointing outward, width px apart and centred on centerX. Bit 1 of sides
     * draws the left one and bit 2 the right one.
     */
    void drawArrows(Graphics graphics, int centerX, int y, int width, int color, int sides) {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(color);
        int leftX = centerX - (width >> 1);
        if ((sides & 1) != 0) {
            graphics.fillTriangle(leftX, y, leftX + 4, y - 4, leftX + 4, y + 4);
        }
        if ((sides & 2) != 0) {
            int rightX = leftX + width;
            graphics.fillTriangle(rightX, y, rightX - 4, y - 4, rightX - 4, y + 4);
        }
    }

    /**
     * The left label texts[51] sits at the bottom-left and the right label texts[52] right-aligned
     * at the bottom-right, both framed by style 32.
     */
    void drawSoftKeys(Graphics graphics, boolean left, boolean right, int color) {
        if (left) {
            drawText(graphics, texts[51], 2, 194, 20, (byte) 32, color);
        }
        if (right) {
            drawText(graphics, texts[52], 174, 194, 24, (byte) 32, color);
        }
    }

    // Draws text with the bitmap fonts; style bits 0x0f pick the font, 0x10 a filled box, 0x20 a frame.
    static void drawText(Graphics graphics, String text, int x, int y, int anchor, byte style, int color) {
        if (text == null) {
            return;
        }
        int width = 0;
        byte flags = style;
        // Font 0 is the small sheet and 1 the large one; a different low nibble lays out and draws
        // no glyph images.
        byte fontType = (byte) (style & 0xf);
        int length;
        // At most 39 characters are laid out, since charOffsets needs one slot for the -1 end mark
        // that stops the draw loop.
        for (length = 0; length < text.length() && length < 39; length++) {
            char ch = text.charAt(length);
            int glyph;
            // Letters of both cases share glyphs 0 to 25, digits use 26 to 35, and punctuation
            // starts at 36.
            if (ch >= 'A' && ch <= 'Z') {
                glyph = (short) (0 + ch - 65);
            } else if (ch >= 'a' && ch <= 'z') {
                glyph = (short) (0 + ch - 97);
            } else if (ch >= '0' && ch <= '9') {
                glyph = (short) (26 + ch - 48);
            } else {
                // Punctuation codes: '.' 36, ',' 37, ':' 38, '\'' 39, '?' 40, '!' 41. Any other
                // character gets 50, which is drawn as a blank 4 or 9 px wide.
                glyph = 36;
                switch (ch) {
                    case '!':
                        glyph += 5;
                        break;
                    case '\'':
                        glyph += 3;
                        break;
                    case ',':
                        glyph++;
                        break;
                    case '.':
                        break;
                    case ':':
                        glyph += 2;
                        break;
                    case '?':
                        glyph += 4;
                        break;
                    // Inverted marks reuse a turned glyph: '¡' becomes 553 with low byte 41 ('!'),
                    // and '¿' becomes 552 with low byte 40 ('?'). Codes above 512 are drawn
                    // rotated by 180 degrees.
                    case '\u00a1':
                        glyph += 517;
                        break;
                    case '\u00bf':
                        glyph += 516;
                        break;
                    // Umlaut letters use the base letter's glyph plus 256: Ö is 270 (glyph 14,
                    // 'O') and Ü is 276 (glyph 20, 'U'). Values from 256 up get two dots drawn above
                    // the letter.
                    case '\u00c4':
                        glyph = 256;
                        break;
                    case '\u00d6':
                        glyph = 270;
                        break;
                    case '\u00dc':
                        glyph = 276;
                        break;
                    default:
                        glyph = 50;
                        break;
                }
            }
            // The full code is stored for the draw pass, while only its low byte indexes the width
            // tables.
            charOffsets[length] = (short) glyph;
            int index = glyph & 0xff;
            if (fontType == 0) {
                if (index != 50) {
                    width += charWidths[index + 1] - charWidths[index];
                } else {
                    width += 4;
                }
            } else if (fontType == 1) {
                if (index != 50) {
                    width += charOffsetsBig[index + 1] - charOffsetsBig[index];
                } else {
                    width += 9;
                }
            }
            // Adds one pixel of spacing after every glyph, matching the x step in the draw loop.
            width++;
        }
        charOffsets[length] = -1;
        // Anchor bit 1 is HCENTER and bit 8 is RIGHT. For example, a 40 px string anchored at x 88
        // with 17 starts at 68.
        if ((anchor & 1) != 0) {
            x -= width >> 1;
        } else if ((anchor & 8) != 0) {
            x -= width;
        }
        // Style 0x10 fills a box 2 px wider than the text on each side, kept inside the game view.
        // Style 0x20 draws a frame in one of two colors chosen by color.
        if ((flags & 0x10) != 0) {
            graphics.setColor(6711005);
            graphics.setClip(x - 2, y - 1, width + 4, 9);
            graphics.clipRect(0, 0, 176, 182);
            graphics.fillRect(x - 2, y - 1, width + 4, 9);
        } else if ((flags & 0x20) != 0) {
            if (color == 0) {
                graphics.setColor(16777215);
            } else {
                graphics.setColor(64767);
            }
            graphics.setClip(x - 2, y - 2, width + 3, 11);
            graphics.drawRect(x - 2, y - 2, width + 2, 10);
        }
        int pos = 0;
        // Color 0, 1 or any other value picks the row of the font sheet used below (7 px rows
        // small, 10 px rows large). The Graphics color set here only affects the umlaut dots.
        if (color == 0) {
            graphics.setColor(16777215);
        } else if (color == 1) {
            graphics.setColor(64767);
        } else {
            graphics.setColor(11908533);
        }
        // Walks charOffsets to the -1 mark, advancing x by each glyph's width plus 1, the same as
        // the layout pass.
        for (; charOffsets[pos] != -1; pos++) {
            int index = charOffsets[pos] & 0xff;
            if (fontType == 0) {
                if (index != 50) {
                    width = charWidths[index + 1] - charWidths[index];
                    short offset = charWidths[index];
                    graphics.setClip(x, y, width, 7);
                    if ((flags & 0x10) != 0) {
                        graphics.clipRect(0, 0, 176, 182);
                    }
                    // Codes above 512 use drawRegion with transform 3, TRANS_ROT180, which turns
                    // '!' and '?' into '¡' and '¿'.
                    if (charOffsets[pos] > 512) {
                        graphics.drawRegion(smallFontImage, offset, color * 7, width, 7, 3, x, y, 20);
                    } else {
                        // Draws the whole sheet shifted so that the clipped cell shows only this
                        // glyph.
                        graphics.drawImage(smallFontImage, x - offset, y - color * 7, 20);
                        if (charOffsets[pos] >= 256) {
                            graphics.setClip(0, 0, 176, 204);
                            // Codes from 256 to 512 get two 1 px dots two pixels above the glyph.
                            graphics.fillRect(x + 1, y - 2, 1, 1);
                            graphics.fillRect(x + 3, y - 2, 1, 1);
                        }
                    }
                } else {
                    width = 4;
                }
            } else if (fontType == 1) {
                if (index != 50) {
                    width = charOffsetsBig[index + 1] - charOffsetsBig[index];
                    short offset = charOffsetsBig[index];
                    graphics.setClip(x, y, width, 10);
                    if (charOffsets[pos] > 512) {
                        graphics.drawRegion(largeFontImage, offset, color * 10, width, 10, 3, x, y, 20);
                    } else {
                        graphics.drawImage(largeFontImage, x - offset, y - color * 10, 20);
                        if (charOffsets[pos] >= 256) {
                            graphics.setClip(0, 0, 176, 204);
                            graphics.fillRect(x + 1, y - 3, 2, 2);
                            graphics.fillRect(x + 4, y - 3, 2, 2);
                        }
                    }
                } else {
                    width = 9;
                }
            }
            x += width + 1;
        }
    }

    /**
     * Draws the backdrop symmetrically: the image's left 88 px at x 0, the same columns mirrored
     * (transform 2, TRANS_MIRROR) at x 88, and a 2 px strip from image columns 88 and 89 at the
     * right edge. With footer, an 80 × 7 strip from (8, 197) is repeated twice at y 170. The title
     * is centred at y 5.
     */
    void drawMenuBackground(Graphics graphics, String title, boolean footer) {
        graphics.setClip(0, 0, 176, 204);
        graphics.drawImage(menuBackground, 0, 0, 20);
        graphics.drawRegion(menuBackground, 0, 0, 88, 204, 2, 88, 0, 20);
        graphics.setClip(174, 0, 2, 204);
        graphics.drawImage(menuBackground, 86, 0, 20);
        if (footer) {
            graphics.setClip(8, 170, 176, 7);
            graphics.drawRegion(menuBackground, 8, 197, 80, 7, 0, 88, 170, 20);
            graphics.drawRegion(menuBackground, 8, 197, 80, 7, 0, 8, 170, 20);
        }
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(16777215);
        graphics.setFont(fonts);
        drawText(graphics, title, 88, 5, 17, (byte) 0, 0);
    }

    void fillScreen(Graphics graphics, int color, boolean gameArea) {
        graphics.setColor(color);
        // gameArea limits the fill to the 176 × 182 view and leaves the HUD strip untouched.
        if (gameArea) {
            graphics.setClip(0, 0, 176, 182);
            graphics.fillRect(0, 0, 176, 182);
        } else {
            graphics.setClip(0, 0, 176, 204);
            graphics.fillRect(0, 0, 176, 204);
        }
    }

    /**
     * Dialog band across the middle of the screen: texts[54] centred on top, with texts[56] and
     * texts[55] near the left and right edges.
     */
    void drawConfirmDialog(Graphics graphics) {
        graphics.setClip(0, 72, 176, 60);
        graphics.setColor(0);
        graphics.fillRect(0, 72, 176, 60);
        graphics.setColor(6783386);
        graphics.drawLine(0, 74, 176, 74);
        graphics.drawLine(0, 130, 176, 130);
        graphics.setColor(16777215);
        graphics.setFont(fonts);
        drawText(graphics, texts[54], 88, 82, 17, (byte) 1, 0);
        drawText(graphics, texts[56], 28, 112, 17, (byte) 1, 0);
        drawText(graphics, texts[55], 148, 112, 17, (byte) 1, 0);
    }

    /**
     * Fills fill px of the bar and draws a (width + 1) × 5 outline; fill is not clamped to width.
     */
    static void drawBar(Graphics graphics, int x, int y, int width, int fill) {
        graphics.setClip(0, 0, 176, 182);
        graphics.setColor(65280);
        graphics.fillRect(x, y, fill, 4);
        graphics.setColor(8947848);
        graphics.drawRect(x, y, width, 4);
    }

    /**
     * Vertical 16 px gauge. It picks the empty or filled frame by value, then fills a 3 px column
     * whose height is value rounded up to steps of max / 14. For example, max 100 gives step 7,
     * and value 50 gives 8 px.
     */
    static void drawGauge(Graphics graphics, int x, int y, int value, int max) {
        graphics.setClip(x, y, 5, 17);
        if (value <= 0) {
            graphics.drawImage(interfaceImage, x - 22, y - 43, 20);
        } else {
            graphics.drawImage(interfaceImage, x - 27, y - 43, 20);
        }
        int step = max / 14;
        int height = (value + step - 1) / step;
        x++;
        int top = y + (16 - height);
        graphics.setClip(x, top, 3, height);
        graphics.drawImage(interfaceImage, x - 32, top - 44, 20);
    }

    /**
     * Counts frames, and once more than 1000 ms have passed it stores the count in fps and
     * restarts the window. Outside cutscenes each such tick adds one to Level.stats[1] and counts
     * Level.countdown down; when the countdown reaches 0 it calls Level.setState(0, 17) and
     * Level.follow(Unit.head, -1).
     */
    void tickClock() {
        frameCount++;
        if (System.currentTimeMillis() - lastTickTime > 1000L) {
            fps = frameCount;
            frameCount = 0;
            lastTickTime = System.currentTimeMillis();
            if (Level.cutsceneTimer <= 0) {
                Level.stats[1]++;
                if (Level.countdown > 0 && --Level.countdown == 0) {
                    Level.setState(0, 17);
                    Level.follow(Unit.head, -1);
                }
            }
        }
    }

    /**
     * Draws every layer above the map and sprites in a fixed order, so later layers cover earlier
     * ones. The order is markers, weather, projectile rings, aim dashes, scope, timer, counters,
     * team health, action bar, countdown, door panel, red flash, message panel, sliding messages,
     * HUD strip, radar, white flash, banner and letterbox. Each layer is switched by an entry of
     * hudFlags or by other level state.
     */
    public void drawOverlays(Graphics graphics) {
        // The marker sprite is drawn at each of markerCount positions. When its animation ends,
        // the list empties, the sprite resets and Level.setState(0, 14) is called.
        if (hudFlags[14] > 0) {
            for (int i = 0; i < Level.markerCount; i++) {
                Level.markerSprite.posX = Level.markerX[i];
                Level.markerSprite.posY = Level.markerY[i];
                drawSprite(graphics, Level.markerSprite);
            }
            if (Level.markerSprite.animDone) {
                Level.markerCount = 0;
                Level.markerSprite.setAnimation((byte) 0);
                Level.setState(0, 14);
            }
            Level.markerSprite.updateAnim();
        }
        int weather = hudFlags[13];
        // Weather is drawn only while Level.checkTile at the first unit's position with 55 returns
        // 1.
        if (weather > 0 && Level.checkTile(Unit.head.posX, Unit.head.posY, true, 55) == 1) {
            graphics.setClip(0, 0, 176, 182);
            // hudFlags[13] value 1 draws rain and value 2 draws snow.
            if (weather == 1) {
                drawRain(graphics);
            } else if (weather == 2) {
                drawSnow(graphics);
            }
        }
        graphics.setClip(0, 0, 176, 182);
        // Projectiles with a positive radius get a ring: above 12 px a green ring with a cross
        // spanning it, otherwise a red ring with a fixed 24 px cross.
        for (int i = 0; i < Projectile.count; i++) {
            short size = Projectile.radius[i];
            if (size > 0) {
                short radius = Projectile.radius[i];
                int left = Projectile.posX[i] - cameraX - radius;
                int right = left + radius + radius;
                int top = Projectile.posY[i] - cameraY - radius;
                int bottom = top + radius + radius;
                if (size > 12) {
                    graphics.setColor(65280);
                    graphics.drawArc(left, top, radius + radius, radius + radius, 0, 360);
                    graphics.drawLine(left, top + radius, left + radius + radius, top + radius);
                    graphics.drawLine(left + radius, top, left + radius, top + radius + radius);
                } else {
                    graphics.setColor(16711680);
                    graphics.drawArc(left, top, radius + radius, radius + radius, 0, 360);
                    int half = 12;
                    int crossX = Projectile.posX[i] - cameraX - half;
                    int crossY = Projectile.posY[i] - cameraY - half;
                    graphics.drawLine(crossX, crossY + half, crossX + half + half, crossY + half);
                    graphics.drawLine(crossX + half, crossY, crossX + half, crossY + half + half);
                }
            }
        }
        graphics.setClip(0, 0, 176, 182);
        graphics.setColor(11193548);
        if (dashOffset == 2) {
            dashOffset = 5;
        } else {
            dashOffset = 2;
        }
        // Each unit in action 16 draws its dash only on frames where frameCount & 3 equals its
        // phase, so the units take turns across four frames.
        for (Unit unit = Unit.head; unit != null; unit = unit.next) {
            if (unit.action == 16 && (frameCount & 3) == unit.phase && Unit.target != null) {
                int dx = Unit.target.posX - unit.posX;
                int dy = Unit.target.posY - unit.posY;
                int absX = Math.abs(dx);
                int absY = Math.abs(dy);
                int min = Math.min(absX, absY);
                // Approximate distance without a square root.
                int distance = absX + absY - (min >> 1) - (min >> 2) + (min >> 4);
                // The sum works out to max + 0.3125 × min; for example, dx 30 and dy 40 give 70 -
                // 15 - 7 + 1 = 49 against a true 50. A result of 0 skips the dash, which also
                // avoids dividing by zero.
                if (distance != 0) {
                    int stepX = dx * 20;
                    int stepY = dy * 20;
                    // The dash starts 20 × dashOffset px along the direction (40 or 100) and is 20
                    // px long. It is drawn 35 px above the unit's position.
                    int startX = unit.posX + stepX * dashOffset / distance - cameraX;
                    int endX = startX + stepX / distance;
                    int startY = unit.posY + stepY * dashOffset / distance - cameraY - 35;
                    graphics.drawLine(startX, startY, endX, startY + stepY / distance);
                }
            }
        }
        // Scope: four 52 × 52 copies of one quarter image, untransformed, mirrored (2), rotated
        // 270 (6) and rotated 180 (3), frame a 104 × 104 window on the cursor. Four black
        // rectangles then cover the rest of the view.
        if (hudFlags[6] > 0 && Level.cutsceneTimer <= 0) {
            graphics.setClip(0, 0, 176, 182);
            graphics.setColor(0);
            int halfWidth = 52;
            int halfHeight = 52;
            int centerX = Unit.cursor.posX - cameraX + 1;
            int centerY = Unit.cursor.posY - cameraY;
            graphics.drawRegion(interfaceImage, 124, 13, halfWidth, halfHeight, 0, centerX - halfWidth,
                    centerY - halfHeight, 20);
            graphics.drawRegion(interfaceImage, 124, 13, halfWidth, halfHeight, 2, centerX, centerY - halfHeight, 20);
            graphics.drawRegion(interfaceImage, 124, 13, halfWidth, halfHeight, 6, centerX - halfWidth, centerY, 20);
            graphics.drawRegion(interfaceImage, 124, 13, halfWidth, halfHeight, 3, centerX, centerY, 20);
            graphics.fillRect(0, 0, 176, centerY - halfHeight);
            graphics.fillRect(0, centerY - halfHeight, centerX - halfWidth, halfHeight << 1);
            graphics.fillRect(centerX + halfWidth, centerY - halfHeight, 176 - centerX - halfWidth, halfHeight << 1);
            graphics.fillRect(0, centerY + halfHeight, 176, 182 - centerY - halfHeight);
        }
        // While Projectile.fuse is 0 or more, draws a timer sprite and a bar filled 25 × (60 -
        // fuse) / 60 px; for example, fuse 30 gives 12 px. When fuse equals fuseWarning, blinking
        // red text is shown instead. In both cases fuse is then set to Projectile.nextFuse.
        if (hudFlags[8] > 0) {
            if (Projectile.fuse >= 0) {
                Projectile.placeSprite(Level.timerSprite, 0, (byte) Projectile.fuse, cameraX - 10, 4 + cameraY);
                Level.timerSprite.render(graphics);
                drawBar(graphics, 12, 16, 25, 25 * (60 - Projectile.fuse) / 60);
            } else if (Projectile.fuse == Projectile.fuseWarning && (frameCounter & 4) == 0) {
                graphics.setClip(0, 0, 176, 182);
                graphics.setColor(16711680);
                graphics.drawString(texts[102], 6, 4, 20);
            }
            Projectile.fuse = Projectile.nextFuse;
        }
        if (hudFlags[18] > 0) {
            drawText(graphics, new StringBuffer().append(Entity.remaining).append(" ").append(texts[101]).toString(),
                    88, 4, 17, (byte) 0, 1);
        }
        int size;
        // One icon and health bar per team member, right to left from x 151 in 25 px steps. The
        // bar height is 24 × params[8] / 100; for example, 50 gives 12 px.
        if (hudFlags[9] > 0 && (size = Entity.team.size()) > 0) {
            int iconX = 151;
            for (int i = 0; i < size; i++) {
                graphics.setClip(iconX, 2, 14, 6);
                graphics.drawImage(interfaceImage, iconX - 109, -11, 20);
                graphics.setClip(iconX, 10, 14, 17);
                graphics.drawImage(interfaceImage, iconX - 109, -9, 20);
                Entity member = (Entity) Entity.team.elementAt(i);
                graphics.setClip(0, 0, 176, 182);
                graphics.setColor(65280);
                int health = 24 * member.params[8] / 100;
                graphics.fillRect(iconX + 16, 26 - health, 4, health);
                graphics.setColor(8947848);
                graphics.drawRect(iconX + 16, 2, 4, 24);
                iconX -= 25;
            }
        }
        // A 40 px progress bar 20 px left of and 35 px above the selected unit, filled 40 ×
        // actionTimer / actionDelay. With no selected unit, Level.setState(0, 10) is called
        // instead.
        if (hudFlags[10] > 0) {
            if (Unit.selected == null) {
                Level.setState(0, 10);
            } else {
                drawBar(graphics, Unit.selected.posX - cameraX - 20, Unit.selected.posY - cameraY - 35, 40,
                        40 * Unit.actionTimer / Unit.actionDelay);
            }
        }
        if (hudFlags[17] > 0) {
            drawText(graphics, formatTime(Level.countdown), 78, 10, 20, (byte) 1, 0);
        }
        // The door panel sprite goes at the scroll position plus (88, 91), the centre of the 176 ×
        // 182 view.
        if (hudFlags[12] > 0 && screenState != 20) {
            Level.doorPanel.posX = (short) (Level.scrollX + 88);
            Level.doorPanel.posY = (short) (Level.scrollY + 91);
            drawSprite(graphics, Level.doorPanel);
        }
        // hudFlags[3] fills the game view red, covering the layers drawn before it.
        if (hudFlags[3] > 0) {
            fillScreen(graphics, 16711680, true);
        }
        // Message panel for slot 4. Types 16 and 17 put a count first and use one text when the
        // count is above 1 and another otherwise; for example, type 16 with Entity.ammoCount 1
        // uses texts[messageTextIds[26]], which is texts[106]. The icon cut for the type is drawn
        // at (148, 61).
        if (hudFlags[4] > 0 && screenState != 20) {
            graphics.setClip(0, 0, 176, 182);
            drawPanel(graphics, 0, 81, 176, 20);
            String message;
            if (flashTypes[4] == 16) {
                int count = Entity.ammoCount;
                String prefix = new StringBuffer().append(count).append(" ").toString();
                if (count > 1) {
                    message = new StringBuffer().append(prefix).append(texts[messageTextIds[16]]).toString();
                } else {
                    message = new StringBuffer().append(prefix).append(texts[messageTextIds[26]]).toString();
                }
            } else if (flashTypes[4] == 17) {
                int count = Entity.grenadeCount;
                String prefix = new StringBuffer().append(count).append(" ").toString();
                if (count > 1) {
                    message = new StringBuffer().append(prefix).append(texts[messageTextIds[17]]).toString();
                } else {
                    message = new StringBuffer().append(prefix).append(texts[messageTextIds[25]]).toString();
                }
            } else {
                message = texts[messageTextIds[flashTypes[4]]];
            }
            drawText(graphics, message, 88, 86, 17, (byte) 1, 0);
            int iconX;
            int iconY;
            int iconWidth;
            int iconHeight;
            switch (flashTypes[4]) {
                case 12:
                case 16:
                case 28:
                    iconX = 73;
                    iconY = 31;
                    iconWidth = 25;
                    iconHeight = 23;
                    break;
                case 13:
                case 17:
                case 27:
                    iconX = 35;
                    iconY = 31;
                    iconWidth = 15;
                    iconHeight = 25;
                    break;
                case 14:
                    iconX = 98;
                    iconY = 36;
                    iconWidth = 26;
                    iconHeight = 23;
                    break;
                case 15:
                    iconX = 50;
                    iconY = 31;
                    iconWidth = 23;
                    iconHeight = 30;
                    break;
                case 18:
                    iconX = 49;
                    iconY = 13;
                    iconWidth = 15;
                    iconHeight = 18;
                    break;
                case 19:
                    iconX = 64;
                    iconY = 13;
                    iconWidth = 15;
                    iconHeight = 18;
                    break;
                default:
                    iconX = 79;
                    iconY = 13;
                    iconWidth = 15;
                    iconHeight = 18;
                    break;
            }
            graphics.setClip(148, 61, iconWidth, iconHeight);
            graphics.drawImage(interfaceImage, 148 - iconX, 61 - iconY, 20);
        }
        // Slots 0 to 3 take rows 16 px apart from y 30, and a slot with time left keeps its row
        // even before its text shows. Each frame its timer drops by 1, and the text appears once
        // the timer is below 20. The text slides in 2 px per frame for four frames: timer 19 draws
        // at x 12, and 16 or less at x 18. Since showMessage sets 20 + duration, a line waits
        // duration frames and then shows for 20.
        if (flashActive) {
            graphics.setClip(0, 0, 176, 182);
            int textY = 30;
            flashActive = false;
            for (int i = 0; i < 5; i++) {
                if (flashTimers[i] > 0 && i != 4) {
                    int textX = 10;
                    flashActive = true;
                    if (--flashTimers[i] < 20) {
                        int slide = 20 - flashTimers[i];
                        if (slide > 4) {
                            slide = 4;
                        }
                        graphics.setColor(flashColors[i]);
                        graphics.setFont(fonts);
                        graphics.drawString(texts[messageTextIds[flashTypes[i]]], textX + (slide << 1), textY, 20);
                    }
                    textY += 16;
                }
            }
        }
        if (hudFlags[7] > 0) {
            graphics.setClip(0, 182, 176, 22);
            graphics.drawImage(hudImage, 0, 182, 20);
        }
        // Radar in the bottom-left corner, mapping one tile to one pixel around (17, 187), so a
        // blip at the view centre lands there. Blips inside either of two rectangles up and to the
        // right are skipped: x > 21 with y < 175, or x > 29 with y < 180. Low byte 0 draws a green
        // dot, 1 a yellow dot, 2 and 3 a red mark along the high byte's direction, and 3 also
        // queues a pulse.
        if (hudFlags[11] > 0) {
            graphics.setClip(0, 172, 34, 35);
            graphics.setColor(0);
            graphics.fillRect(2, 173, 23, 29);
            graphics.fillRect(22, 176, 9, 25);
            int[] pulses = new int[20];
            // Room for ten pulse centres, stored as x, y pairs.
            byte pulseCount = 0;
            for (int i = 0; i < Level.radarCount; i++) {
                int dotX = (Level.radarBlips[i][0] - cameraX - 88 >> tileShift) + 17;
                int dotY = (Level.radarBlips[i][1] - cameraY - 91 >> tileShift) + 204 - 17;
                if ((dotX <= 21 || dotY >= 175) && (dotX <= 29 || dotY >= 180)) {
                    switch (Level.radarBlips[i][2] & 0xff) {
                        case 0:
                            graphics.setColor(65280);
                            graphics.fillRect(dotX, dotY, 3, 3);
                            continue;
                        case 1:
                            graphics.setColor(16776960);
                            graphics.fillRect(dotX, dotY, 3, 3);
                            continue;
                        case 2:
                            break;
                        case 3:
                            pulses[pulseCount << 1] = dotX;
                            pulses[(pulseCount << 1) + 1] = dotY;
                            pulseCount++;
                            break;
                        default:
                            continue;
                    }
                    graphics.setColor(16711680);
                    int direction = Level.radarBlips[i][2] >> 8;
                    int lineX = Entity.dirX[direction] << 1;
                    int lineY = Entity.dirY[direction] << 1;
                    graphics.drawLine(dotX, dotY, dotX + lineX, dotY + lineY);
                    int crossX = lineX;
                    int halfY = lineY >> 1;
                    // The crossbar is the direction vector turned 90 degrees and halved, centred
                    // on the dot.
                    int negHalfX = -(crossX >> 1);
                    graphics.drawLine(dotX + halfY, dotY + negHalfX, dotX - halfY, dotY - negHalfX);
                }
            }
            if (pulseCount > 0) {
                graphics.setClip(2, 175, 25, 29);
                graphics.setColor(16711680);
                Level.setState(1, 7);
                for (int i = 0; i < pulseCount; i++) {
                    // The ring diameter is ((frameCount / 2) + 1) × 2, growing through each second
                    // and resetting with tickClock; for example, frameCount 6 gives 8.
                    int diameter = frameCount / 2 + 1 << 1;
                    int offset = i << 1;
                    int radius = diameter >> 1;
                    graphics.drawArc(pulses[offset] - radius, pulses[offset + 1] - radius, diameter, diameter, 0,
                            360);
                }
            }
            graphics.setClip(0, 170, 34, 35);
            graphics.drawImage(interfaceImage, 0, 162, 20);
        }
        // hudFlags[2] fills the whole screen white over every layer drawn before it.
        if (hudFlags[2] > 0) {
            fillScreen(graphics, 16777215, false);
        }
        // Banner value 1 is a one-line strip at y 81; any other value is a 54 px box at y 71 with
        // two more text lines and soft-key labels. While Level.bannerTimer is 1 to 19, stripes
        // grow from both sides, (20 - timer) × 15 px long, and the title slides down; timer 10
        // with bannerY 81 puts it at y 41. From 20 up nothing is drawn.
        if (hudFlags[15] > 0 && screenState != 20) {
            String banner;
            int bannerY;
            int bannerHeight;
            if (hudFlags[15] == 1) {
                banner = texts[59];
                bannerY = 81;
                bannerHeight = 18;
            } else {
                banner = texts[58];
                bannerY = 71;
                bannerHeight = 54;
            }
            if (Level.bannerTimer <= 0) {
                drawPanel(graphics, 0, bannerY, 176, bannerHeight);
                drawText(graphics, banner, 88, bannerY + 4, 17, (byte) 1, 0);
                if (bannerY < 81) {
                    drawText(graphics, texts[60], 88, bannerY + 22, 17, (byte) 1, 0);
                    drawText(graphics, texts[55], 158, bannerY + 40, 17, (byte) 1, 0);
                    drawText(graphics, texts[56], 18, bannerY + 40, 17, (byte) 1, 0);
                }
            } else if (Level.bannerTimer < 20) {
                graphics.setClip(0, 0, 176, 204);
                int stripeLength = (20 - Level.bannerTimer) * 15;
                for (int row = 0; row < bannerHeight; row += 2) {
                    graphics.setColor(55, 52, 73);
                    graphics.drawLine(0, bannerY + row, stripeLength + row, bannerY + row);
                    graphics.setColor(31, 31, 54);
                    graphics.drawLine(176 - stripeLength - 18 + row, bannerY + row + 1, 176, bannerY + row + 1);
                }
                drawText(graphics, banner, 88, bannerY - Level.bannerTimer * bannerY / 20, 17, (byte) 1, 0);
            }
        }
        // Letterbox mode: Level.messageLines are centred in the bottom bar as on the pause screen,
        // with texts[107] at the top.
        if (hudFlags[5] > 0 || hudFlags[16] > 0) {
            drawMessageBars(graphics);
            if (Level.messageLines != null) {
                int textY = (44 - Level.messageLines.length * 14 >> 1) + 204 - 40;
                for (int line = 0; line < Level.messageLines.length; line++) {
                    drawText(graphics, Level.messageLines[line], 88, textY, 17, (byte) 0, 1);
                    textY += 14;
                }
            }
            drawText(graphics, texts[107], 88, 15, 17, (byte) 0, 1);
        }
    }

    // Tracks key sequences; the first entry of each row holds the current step.
    public void checkCheatCodes(int keys) {
        // Frames without keys leave every row's progress alone, so gaps between presses do not
        // restart a sequence.
        if (keys == 0) {
            return;
        }
        for (int code = 0; code < comboProgress.length; code++) {
            int step = comboProgress[code][0];
            // A key outside the expected mask restarts the row at 1 without testing that key as a
            // first step. Each row advances on its own, so one key can move several rows.
            if ((keys & comboProgress[code][step]) != 0) {
                step++;
                if (step == comboProgress[code].length) {
                    // Row 3 sets maxUnlockedLevel to unlockFlags.length, one above the last level
                    // index. Rows 0 to 2 set the lock of the same number, and no score is entered
                    // after that.
                    if (code == 3) {
                        maxUnlockedLevel = (byte) unlockFlags.length;
                        playSound(1, 1);
                    } else {
                        Level.locks[code] = Level.scoreBlocked = true;
                    }
                    step = 1;
                }
            } else {
                step = 1;
            }
            comboProgress[code][0] = step;
        }
    }

    /**
     * Queues a message. For slot 4, the panel, it is ignored while the panel is up with time left;
     * otherwise it calls Level.setState(1, 4) and Level.shake(2, 20) and plays sound 5, 6 or 4 for
     * types 15, 12 and 13, or sound 1 for any other type. Slots 0 to 3 are ignored while the same
     * slot still has time left.
     */
    public static void showMessage(short type, byte slot, int duration) {
        if (slot == 4) {
            hudFlags = Level.getState();
            if (hudFlags[4] > 0 && flashTimers[slot] > 0) {
                return;
            }
            Level.setState(1, 4);
            Level.shake((byte) 2, 20);
            int sound;
            if (type == 15) {
                sound = 5;
            } else if (type == 12) {
                sound = 6;
            } else if (type == 13) {
                sound = 4;
            } else {
                sound = 1;
            }
            playSound(sound, 1);
        } else {
            if (flashActive && flashTimers[slot] > 0) {
                return;
            }
            flashActive = true;
        }
        // The timer gets 20 + duration, so duration must stay at 107 or less for the sum to fit a
        // byte.
        flashTimers[slot] = (byte) (20 + duration);
        flashTypes[slot] = type;
    }

    /**
     * Fills count scores and names from the SCORE store: record 1 holds 4-byte little-endian
     * scores and record 2 three-letter names. If either record is missing or too short, every
     * entry becomes 1000 with the name "AAA".
     */
    void loadScores(int count) {
        byte[] scoreData = readRecord("SCORE", 1);
        byte[] nameData = readRecord("SCORE", 2);
        scores = new int[count];
        scoreNames = new byte[count][3];
        int scoreOffset = 0;
        int nameOffset = 0;
        int useDefaults = scoreData != null && nameData != null && scoreData.length >= count * 4
                && nameData.length >= count * 3 ? 0 : 1;
        for (int i = 0; i < scores.length; i++) {
            if (useDefaults != 0) {
                scores[i] = 1000;
                scoreNames[i][0] = scoreNames[i][1] = scoreNames[i][2] = 65;
            } else {
                scores[i] = readInt(scoreData, scoreOffset);
                scoreOffset += 4;
                System.arraycopy(nameData, nameOffset, scoreNames[i], 0, 3);
                nameOffset += 3;
            }
        }
    }

    void saveSoundSetting(boolean on) {
        byte[] data = new byte[1];
        if (on) {
            data[0] = 1;
        } else {
            data[0] = 0;
        }
        writeRecord("SOUND", 1, data, 0, 1);
    }

    /**
     * Writes both tables back in the format loadScores reads; for example, 1000 (0x3E8) becomes
     * the bytes E8 03 00 00. Nothing is written if the arrays are missing or differ in length.
     */
    void saveScores() {
        if (scores != null && scoreNames != null && scores.length == scoreNames.length) {
            byte[] scoreData = new byte[scores.length * 4];
            byte[] nameData = new byte[scoreNames.length * 3];
            for (int i = 0; i < scores.length; i++) {
                int offset = i << 2;
                scoreData[offset] = (byte) (scores[i] & 0xff);
                scoreData[offset + 1] = (byte) ((scores[i] & 0xff00) >> 8);
                scoreData[offset + 2] = (byte) ((scores[i] & 0xff0000) >> 16);
                // The mask and shift move the top byte into the low 8 bits; the byte cast drops
                // the sign bits the arithmetic shift copies.
                scoreData[offset + 3] = (byte) ((scores[i] & ~0xffffff) >> 24);
                System.arraycopy(scoreNames[i], 0, nameData, i * 3, 3);
            }
            writeRecord("SCORE", 1, scoreData, 0, scoreData.length);
            writeRecord("SCORE", 2, nameData, 0, nameData.length);
            return;
        }
    }

    // Returns the rank the score takes in the stage's table, or -1 if it does not enter it.
    byte insertScore(int score, int level, int stage) {
        // Turns level and stage into a table index, the same way paint does for screen 4.
        for (byte i = 0; i < level; i++) {
            stage += stagePoints[i].length;
        }
        int base = stage * 10;
        byte rank;
        // Walks up from row 9 while the new score is at least the row's score, moving each row
        // down one place; a tie puts the new score above the old one. For example, with a table
        // 3000, 2000, 1000, … and a score of 2500, rows move down through row 1, the loop stops at
        // row 0, and 2500 lands in row 1.
        for (rank = 9; rank > -1 && scores[base + rank] <= score; rank--) {
            // At row 0 there is no row above to copy.
            if (rank > 0) {
                scores[base + rank] = scores[base + rank - 1];
                System.arraycopy(scoreNames[base + rank - 1], 0, scoreNames[base + rank], 0, 3);
            }
        }
        // Rank 9 after the loop means row 9 beat the score and nothing moved.
        if (rank == 9) {
            rank = -1;
        } else if (rank < 9) {
            // The loop stops one row above the free slot, so the rank steps back down one. The
            // name in that row stays the moved-down copy until setScoreName writes it.
            rank++;
            scores[base + rank] = score;
        }
        return rank;
    }

    /**
     * Copies three initials into the row that insertScore chose; rank must be 0 to 9.
     */
    void setScoreName(int level, int stage, int rank, byte[] name) {
        for (int i = 0; i < level; i++) {
            stage += stagePoints[i].length;
        }
        System.arraycopy(name, 0, scoreNames[stage * 10 + rank], 0, 3);
    }

    /**
     * Reads one byte per stage, level by level, from record 1 of FLAG; missing bytes count as
     * locked. The maximum becomes the stage before the first locked one: level 0 with flags 1, 1,
     * 0 gives level 0 stage 1, and a locked first stage of level 2 gives the last stage of level
     * 1. A locked first stage of level 0 is unlocked. With nothing locked, the maximum is the very
     * last stage and levelCompleteFlag is 0; otherwise the flag is 1.
     */
    void loadFlags() {
        byte[] data = readRecord("FLAG", 1);
        int offset = 0;
        int missing = data == null ? 1 : 0;
        maxUnlockedStage = -1;
        for (int level = 0; level < unlockFlags.length; level++) {
            for (int stage = 0; stage < unlockFlags[level].length; stage++) {
                if (missing == 0 && offset < data.length) {
                    unlockFlags[level][stage] = data[offset++];
                } else {
                    unlockFlags[level][stage] = 0;
                }
                if (maxUnlockedStage < 0 && unlockFlags[level][stage] == 0) {
                    if (stage > 0) {
                        maxUnlockedStage = (byte) (stage - 1);
                        maxUnlockedLevel = (byte) level;
                    } else if (level > 0) {
                        maxUnlockedLevel = (byte) (level - 1);
                        maxUnlockedStage = (byte) (unlockFlags[maxUnlockedLevel].length - 1);
                    } else {
                        maxUnlockedStage = 0;
                        maxUnlockedLevel = 0;
                        unlockFlags[0][0] = 1;
                    }
                }
            }
        }
        if (maxUnlockedStage < 0) {
            maxUnlockedLevel = (byte) (unlockFlags.length - 1);
            maxUnlockedStage = (byte) (unlockFlags[maxUnlockedLevel].length - 1);
            levelCompleteFlag = 0;
        } else {
            levelCompleteFlag = 1;
        }
    }

    void saveFlags() {
        if (unlockFlags == null) {
            return;
        }
        // Room for 40 stages; only the offset bytes filled, one per stage, are written.
        byte[] data = new byte[40];
        int offset = 0;
        for (int level = 0; level < unlockFlags.length; level++) {
            for (int stage = 0; stage < unlockFlags[level].length; stage++) {
                data[offset++] = unlockFlags[level][stage];
            }
        }
        writeRecord("FLAG", 1, data, 0, offset);
    }

    /**
     * Writes data as record recordId of the named store, creating the store if needed. RMS record
     * ids start at 1, so empty records are appended until one with that id exists; a new store
     * with id 2 gets records 1 and 2. Any failure is swallowed.
     */
    void writeRecord(String name, int recordId, byte[] data, int offset, int length) {
        if (name != null && recordId > 0) {
            try {
                RecordStore store = CalraRel.openRecordStore(name, true, "br");
                if (store.getNumRecords() < recordId) {
                    while (store.addRecord(null, 0, 0) < recordId) {}
                }
                store.setRecord(recordId, data, offset, length);
                store.closeRecordStore();
            } catch (Exception e) {}
            return;
        }
    }

    /**
     * Returns the bytes of one record. It returns null when the id is not positive or the store is
     * not in the list, and returns null or whatever was read when reading fails.
     */
    byte[] readRecord(String name, int recordId) {
        if (name != null && recordId > 0) {
            String[] storeNames = CalraRel.listRecordStores("br");
            int found = 0;
            if (storeNames != null) {
                for (int i = 0; i < storeNames.length; i++) {
                    if (storeNames[i].compareTo(name) == 0) {
                        found = 1;
                        break;
                    }
                }
            }
            if (found == 0) {
                return null;
            }
            byte[] data = null;
            try {
                RecordStore store = CalraRel.openRecordStore(name, false, "br");
                data = store.getRecord(recordId);
                store.closeRecordStore();
            } catch (Exception e) {}
            return data;
        }
        return null;
    }

    /**
     * Draws an entity's current frame from module rectangles of its image. Each frame part is 4
     * bytes: module number, transform bits, and signed x and y offsets. Each module is 4 unsigned
     * bytes: x, y, width and height within the image. Entity flag 1 mirrors the offsets and
     * transform horizontally, and flag 2 vertically.
     */
    public static void drawSprite(Graphics graphics, Entity entity) {
        int baseX = entity.posX - cameraX;
        int baseY = entity.posY - cameraY;
        byte[] frame = Entity.frameData[entity.spriteId][entity.frame];
        byte[] modules = Entity.moduleData[entity.spriteId];
        Image image = tileImages[Entity.imageIndex[entity.spriteId]];
        int width = image.getWidth();
        int height = image.getHeight();
        for (int part = 0; part < frame.length; part += 4) {
            int module = (frame[part] & 0xff) << 2;
            int transform = frame[part + 1] & 0xff;
            int srcX = modules[module] & 0xff;
            int srcY = modules[module + 1] & 0xff;
            int srcWidth = modules[module + 2] & 0xff;
            int srcHeight = modules[module + 3] & 0xff;
            int originX = baseX;
            int originY = baseY;
            int drawX;
            if ((entity.flags & 1) != 0) {
                drawX = originX - frame[part + 2];
                transform ^= 1;
            } else {
                drawX = originX + frame[part + 2];
            }
            int drawY;
            if ((entity.flags & 2) != 0) {
                drawY = originY - frame[part + 3];
                transform ^= 2;
            } else {
                drawY = originY + frame[part + 3];
            }
            int clipWidth;
            int clipHeight;
            // Transform bit 4 swaps width and height for the clip and placement.
            if ((transform & 4) != 0) {
                if ((transform & 1) == 0) {
                    drawX -= srcHeight;
                }
                if ((transform & 2) != 0) {
                    drawY -= srcWidth;
                }
                clipWidth = srcHeight;
                clipHeight = srcWidth;
            } else {
                if ((transform & 1) != 0) {
                    drawX -= srcWidth;
                }
                if ((transform & 2) != 0) {
                    drawY -= srcHeight;
                }
                clipWidth = srcWidth;
                clipHeight = srcHeight;
            }
            int rotation;
            // Transform bits map to MIDP Sprite constants: 1 (horizontal flip) becomes 2,
            // TRANS_MIRROR; 2 (vertical flip) becomes 1, TRANS_MIRROR_ROT180; both become 3,
            // TRANS_ROT180. Any value with bit 4 set maps to 0.
            switch (transform) {
                case 1:
                    rotation = 2;
                    break;
                case 2:
                    rotation = 1;
                    break;
                case 3:
                    rotation = 3;
                    break;
                default:
                    rotation = 0;
                    break;
            }
            // The source rectangle is clamped to the image edges.
            if (srcX + srcWidth > width) {
                srcWidth = width - srcX;
            }
            if (srcY + srcHeight > height) {
                srcHeight = height - srcY;
            }
            // Parts entirely outside the 176 × 182 view are skipped, and the clip is cut at y 182
            // to keep sprites off the HUD strip.
            if (srcWidth > 0 && srcHeight > 0 && drawY + clipHeight >= 0 && drawY < 182 && drawX + clipWidth >= 0
                    && drawX < 176) {
                if (drawY + clipHeight > 182) {
                    clipHeight = 182 - drawY;
                }
                graphics.setClip(drawX, drawY, clipWidth, clipHeight);
                graphics.drawRegion(image, srcX, srcY, srcWidth, srcHeight, rotation, drawX, drawY, 20);
            }
        }
    }

    // Redraws only the tile rows and columns that scrolled into the wrapping back buffer.
    void drawMap(Graphics graphics) {
        // Visible tile range, inclusive; for example, tileSize 16 and cameraX 100 give columns 6
        // to 18.
        int left = cameraX / tileSize;
        int right = left + 176 / tileSize + 1;
        int top = cameraY / tileSize;
        int bottom = top + 182 / tileSize + 1;
        if (redrawAll) {
            redrawAll = false;
            drawTiles(backGraphics, left, top, right, bottom);
            viewX = left;
            viewY = top;
            viewRight = right;
            viewBottom = bottom;
        }
        // A horizontal scroll repaints only the newly exposed columns, over the new row range:
        // moving right draws viewRight + 1 to right, and moving left draws left to viewX - 1.
        if (viewX != left) {
            int from;
            int to;
            if (viewX < left) {
                from = viewRight + 1;
                to = right;
            } else {
                from = left;
                to = viewX - 1;
            }
            drawTiles(backGraphics, from, top, to, bottom);
            viewX = left;
            viewRight = right;
        }
        // A vertical scroll does the same for the newly exposed rows, over the new column range.
        if (viewY != top) {
            int from;
            int to;
            if (viewY < top) {
                from = viewBottom + 1;
                to = bottom;
            } else {
                from = top;
                to = viewY - 1;
            }
            drawTiles(backGraphics, left, from, right, to);
            viewY = top;
            viewBottom = bottom;
        }
        // Because the buffer wraps, the view is copied in one, two or four pieces. For example,
        // with buffer width 208 and cameraX 100, srcX is 100 and wrapX is 68, below srcX; so 108
        // px come from buffer x 100 and the remaining 68 px from buffer x 0, placed at screen x
        // 108.
        int srcX = cameraX % tileBufWidth;
        int srcY = cameraY % tileBufHeight;
        int wrapX = (cameraX + 176) % tileBufWidth;
        int wrapY = (cameraY + 182) % tileBufHeight;
        if (wrapX > srcX) {
            if (wrapY > srcY) {
                blitBackBuffer(graphics, srcX, srcY, 176, 182, 0, 0);
            } else {
                blitBackBuffer(graphics, srcX, srcY, 176, 182 - wrapY, 0, 0);
                blitBackBuffer(graphics, srcX, 0, 176, wrapY, 0, 182 - wrapY);
            }
        } else if (wrapY > srcY) {
            blitBackBuffer(graphics, srcX, srcY, 176 - wrapX, 182, 0, 0);
            blitBackBuffer(graphics, 0, srcY, wrapX, 182, 176 - wrapX, 0);
        } else {
            blitBackBuffer(graphics, srcX, srcY, 176 - wrapX, 182 - wrapY, 0, 0);
            blitBackBuffer(graphics, srcX, 0, 176 - wrapX, wrapY, 0, 182 - wrapY);
            blitBackBuffer(graphics, 0, srcY, wrapX, 182 - wrapY, 176 - wrapX, 0);
            blitBackBuffer(graphics, 0, 0, wrapX, wrapY, 176 - wrapX, 182 - wrapY);
        }
    }

    /**
     * Paints the tiles of an inclusive range into backBuffer at their wrapped positions; cells
     * outside the map or empty are painted black.
     */
    void drawTiles(Graphics graphics, int left, int top, int right, int bottom) {
        int startX = left * tileSize % tileBufWidth;
        int bufY = top * tileSize % tileBufHeight;
        byte[] attributes = Level.tileAttributes;
        for (int row = top; row <= bottom; row++) {
            int bufX = startX;
            for (int col = left; col <= right; col++) {
                int tileIndex;
                if (col >= 0 && col < mapWidth && row >= 0 && row < mapHeight) {
                    tileIndex = row * mapWidth + col;
                } else {
                    tileIndex = -1;
                }
                graphics.setClip(bufX, bufY, tileSize, tileSize);
                byte tile;
                if (tileIndex >= 0 && (tile = tileIndexMap[tileIndex]) != -1) {
                    byte attribute = attributes[tileIndex];
                    int tileId = tile & 0xff;
                    // The tile id picks the row and column in the sheet; for example, 5 columns
                    // and id 12 give column 2, row 2.
                    int sheetY = tileId / tileSheetCols * tileSize;
                    int sheetX = tileId % tileSheetCols * tileSize;
                    int transform = 0;
                    // Attribute bit 0x40 adds transform 2, TRANS_MIRROR, and bit 0x80 adds
                    // transform 1, TRANS_MIRROR_ROT180, a vertical flip; both together give 3,
                    // TRANS_ROT180.
                    if ((attribute & 0x40) != 0) {
                        transform |= 2;
                    }
                    if ((attribute & 0x80) != 0) {
                        transform |= 1;
                    }
                    graphics.setClip(bufX, bufY, tileSize, tileSize);
                    graphics.drawRegion(tileSheet, sheetX, sheetY, tileSize, tileSize, transform, bufX, bufY, 20);
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(bufX, bufY, tileSize, tileSize);
                }
                bufX += tileSize;
                // Positions wrap at the buffer size, matching the modulo used for the start
                // position.
                if (bufX >= tileBufWidth) {
                    bufX -= tileBufWidth;
                }
            }
            bufY += tileSize;
            if (bufY >= tileBufHeight) {
                bufY -= tileBufHeight;
            }
        }
    }

    void blitBackBuffer(Graphics graphics, int srcX, int srcY, int width, int height, int destX, int destY) {
        graphics.setClip(destX, destY, width, height);
        // 4 | 0x10 is LEFT | TOP. Offsetting the whole buffer puts buffer point (srcX, srcY) at
        // screen point (destX, destY) inside the clip.
        graphics.drawImage(backBuffer, destX - srcX, destY - srcY, 4 | 0x10);
    }

    /**
     * Runs when the canvas is hidden. It stops updates and, during play, opens the pause menu, so
     * after showNotify the game waits on screen 20.
     */
    protected void hideNotify() {
        paused = true;
        if (screenState == 17) {
            openPauseMenu();
        }
    }

    protected void showNotify() {
        paused = false;
    }

    /**
     * Makes this canvas current through FakeDisplay, then starts run() on a new thread.
     */
    void start() {
        System.gc();
        FakeDisplay.getDisplay(GameMidlet.instance).setCurrent(this);
        new Thread(this).start();
    }

    /**
     * Saves scores and flags before destroying the MIDlet.
     */
    void exit() {
        saveScores();
        saveFlags();
        GameMidlet.instance.destroyApp(true);
    }

    /**
     * Frame loop: while paused it only yields; otherwise it updates, repaints and waits for the
     * paint to finish. Clearing running ends the loop and calls exit(); an exception ends it
     * without calling exit().
     */
    public void run() {
        try {
            while (running) {
                if (paused) {
                    Thread.yield();
                    continue;
                }
                update();
                repaint();
                serviceRepaints();
                // Sleeping tops each frame up to 80 ms, which caps the loop at 12.5 updates per
                // second.
                long elapsed = System.currentTimeMillis() - lastFrameTime;
                if (elapsed < 80L) {
                    Thread.sleep(80L - elapsed);
                }
                lastFrameTime = System.currentTimeMillis();
            }
            exit();
            return;
        } catch (Exception e) {}
    }

    /**
     * Key events only record bits; update() acts on them at the next frame.
     */
    public void KEYPRESSED(int keyCode) {
        keysDown |= mapKey(keyCode);
    }

    /**
     * A repeat sets the bit again, so a held key acts once per repeat event.
     */
    public void KEYREPEATED(int keyCode) {
        keysDown |= mapKey(keyCode);
    }

    public void KEYRELEASED(int keyCode) {
        releasedKeys |= mapKey(keyCode);
    }

    // Keys pressed and released within one frame still count as held for that frame.
    void updateKeys() {
        // For example, '5' pressed and released between frames: tapped is 512, heldKeys keeps 512
        // for this frame, and releasedKeys 512 clears it at the next call.
        int tapped = keysDown & releasedKeys;
        // keyMask is ORed into the held keys every frame.
        heldKeys |= keysDown | keyMask;
        heldKeys &= ~releasedKeys;
        heldKeys |= tapped;
        keysDown = 0;
        releasedKeys = tapped;
    }

    /**
     * True if any bit of mask is held. With consume, all bits of mask are cleared, so the same
     * press is not seen twice.
     */
    public static boolean isKeyPressed(int mask, boolean consume) {
        boolean pressed = (heldKeys & mask) != 0;
        if (pressed && consume) {
            heldKeys &= ~mask;
        }
        return pressed;
    }

    /**
     * Reports and clears every held key in one call.
     */
    public static boolean anyKeyPressed() {
        if (heldKeys != 0) {
            heldKeys = 0;
            return true;
        }
        return false;
    }

    /**
     * Turns key codes into one-bit masks. 48 to 57 are the MIDP digit keys '0' to '9', mapped to
     * 16 up to 8192; 42 is '*' (16384) and 35 is '#' (32768). Codes 1, 2, 5, 6, 20, 21 and 22 give
     * 1, 4, 8, 2, 262144, 65536 and 131072. Any other code gives 0.
     */
    int mapKey(int keyCode) {
        switch (keyCode) {
            case 1:
                return 1;
            case 2:
                return 4;
            case 5:
                return 8;
            case 6:
                return 2;
            case 20:
                return 262144;
            case 21:
                return 65536;
            case 22:
                return 131072;
            case 35:
                return 32768;
            case 42:
                return 16384;
            case 48:
                return 16;
            case 49:
                return 32;
            case 50:
                return 64;
            case 51:
                return 128;
            case 52:
                return 256;
            case 53:
                return 512;
            case 54:
                return 1024;
            case 55:
                return 2048;
            case 56:
                return 4096;
            case 57:
                return 8192;
            default:
                return 0;
        }
    }

    /**
     * Little-endian: data[offset] is the low byte, so E8 03 00 00 reads as 1000.
     */
    static int readInt(byte[] data, int offset) {
        return (data[offset + 3] & 0xff) << 24 | (data[offset + 2] & 0xff) << 16 | (data[offset + 1] & 0xff) << 8
                | data[offset] & 0xff;
    }

    /**
     * Reads one sound from /sound.bin: a 4-byte little-endian count, a table of count 4-byte
     * little-endian offsets, then the data. Sound i spans from table entry i to entry i + 1,
     * counting from the start of the data; for example, a table 0, 300, 700 gives sound 0 300
     * bytes and sound 1 400 bytes. The bytes become a realized MIDI player, and failures are
     * swallowed.
     */
    static void loadSound(int index) {
        if (index >= 0 && index < 7) {
            if (soundPlayers == null) {
                soundPlayers = new Player[7];
            }
            String path = "/sound.bin";
            try {
                DataInputStream input = new DataInputStream(CalraRel.getResourceAsStream(path.getClass(), path, "br"));
                byte[] header = new byte[4];
                input.readFully(header);
                int count = readInt(header, 0);
                byte[] offsets = new byte[count << 2];
                input.readFully(offsets, 0, count << 2);
                int position = 0;
                int entry = 1;
                while (entry < count) {
                    int size = readInt(offsets, entry << 2) - position;
                    if (entry - 1 != index) {
                        input.skip(size);
                        position += size;
                        entry++;
                        continue;
                    }
                    byte[] data = new byte[size];
                    input.readFully(data, 0, size);
                    ByteArrayInputStream stream = new ByteArrayInputStream(data);
                    // An existing player for this index is stopped and released first.
                    if (soundPlayers[index] != null) {
                        freeSound(index);
                    }
                    soundPlayers[index] = Manager.createPlayer(stream, "audio/midi");
                    soundPlayers[index].realize();
                    break;
                }
                input.close();
            } catch (Exception e) {}
            System.gc();
            return;
        }
    }

    static void freeSound(int index) throws Exception {
        stopSound(index);
        soundPlayers[index] = null;
        System.gc();
    }

    /**
     * Plays a sound when sound is on and the index is 0 to 6, loading it first if needed; loops
     * goes to setLoopCount. Failures are swallowed.
     */
    public static void playSound(int index, int loops) {
        if (soundOn && index >= 0 && index < 7) {
            try {
                if (soundPlayers == null || soundPlayers[index] == null) {
                    loadSound(index);
                }
                // If a higher-numbered sound is playing, that one wins and this call plays
                // nothing.
                if (!stopOtherSounds(index)) {
                    return;
                }
                soundPlayers[index].setLoopCount(loops);
                soundPlayers[index].start();
            } catch (Exception e) {}
            return;
        }
    }

    /**
     * Stops the player if it is started (state 400, STARTED) and deallocates it if prefetched
     * (300, PREFETCHED), which leaves it realized for later use.
     */
    public static void stopSound(int index) throws Exception {
        if (index >= 0 && index < 7) {
            if (soundPlayers != null && soundPlayers[index] != null) {
                if (soundPlayers[index].getState() == 400) {
                    soundPlayers[index].stop();
                }
                if (soundPlayers[index].getState() == 300) {
                    soundPlayers[index].deallocate();
                }
                return;
            }
            return;
        }
    }

    // Stops the other players; returns false if a sound with a higher index is playing.
    public static boolean stopOtherSounds(int index) throws Exception {
        // The loop includes the index itself, which is stopped and deallocated like the others.
        for (int i = 0; i < 7; i++) {
            if (soundPlayers[i] != null) {
                if (soundPlayers[i].getState() == 400) {
                    if (i > index) {
                        return false;
                    }
                    soundPlayers[i].stop();
                }
                if (soundPlayers[i].getState() == 300) {
                    soundPlayers[i].deallocate();
                }
            }
        }
        return true;
    }

    /**
     * Reads one big-endian value by type code: 0 signed byte, 1 signed short, 2 int, 3 unsigned
     * byte, and any other code an unsigned short.
     */
    public static int readValue(DataInputStream stream, int type) throws Exception {
        if (type == 0) {
            return stream.readByte();
        }
        if (type == 1) {
            return stream.readShort();
        }
        if (type == 2) {
            return stream.readInt();
        }
        if (type == 3) {
            return stream.readUnsignedByte();
        }
        return stream.readUnsignedShort();
    }

    /**
     * The block length is read first, in the width given by lengthType.
     */
    public static byte[] readBlock(DataInputStream stream, int lengthType) throws Exception {
        return readBytes(stream, readValue(stream, lengthType));
    }

    public static byte[] readBytes(DataInputStream stream, int length) throws Exception {
        byte[] data = new byte[length];
        stream.readFully(data);
        return data;
    }

    /**
     * Reads a length-prefixed block, drops its first two bytes and decodes the rest with the
     * platform default encoding; a block shorter than 2 bytes throws.
     */
    public static String readString(DataInputStream stream, int lengthType) throws Exception {
        byte[] data = readBlock(stream, lengthType);
        return new String(data, 2, data.length - 2);
    }

    // Splits on the separator; text after the last separator is dropped.
    static String[] split(String text, String separator) {
        if (text != null && separator != null) {
            int count = 0;
            int found = 0;
            int length = text.length();
            int separatorLength = separator.length();
            while (found < length) {
                found = text.indexOf(separator, found);
                if (found != -1) {
                    count++;
                    found += separatorLength;
                } else {
                    break;
                }
            }
            // For example, "a#b#" gives {"a", "b"}, text without a separator gives an empty array,
            // and a null text or separator gives null.
            String[] parts = new String[count];
            int start = 0;
            int end = 0;
            int part = 0;
            while (end < length) {
                end = text.indexOf(separator, end);
                if (end != -1) {
                    parts[part] = text.substring(start, end);
                    end += separatorLength;
                    start = end;
                    part++;
                } else {
                    break;
                }
            }
            return parts;
        }
        return null;
    }

    /**
     * Reads /config: a skipped short, the level count, then four shorts per level (levelPlayers,
     * levelIds, briefingIds, stage count) and, per stage, two shorts and a resource name. Scores
     * and flags load next, since they are sized by this table, and then two text blocks are read.
     * Any failure is rethrown.
     */
    public void loadConfig() {
        try {
            InputStream input = CalraRel.getResourceAsStream("/config".getClass(), "/config", "br");
            DataInputStream stream = new DataInputStream(input);
            readValue(stream, 1);
            int levelCount = readValue(stream, 1);
            levelPlayers = new short[levelCount];
            levelIds = new short[levelCount];
            briefingIds = new short[levelCount];
            stagePoints = new short[levelCount][];
            unlockFlags = new byte[levelCount][];
            stageTimes = new short[levelCount][];
            resourcePaths = new String[levelCount][];
            totalStages = 0;
            for (int level = 0; level < levelCount; level++) {
                System.gc();
                levelPlayers[level] = (short) readValue(stream, 1);
                levelIds[level] = (short) readValue(stream, 1);
                briefingIds[level] = (short) readValue(stream, 1);
                int stageCount = readValue(stream, 1);
                totalStages += stageCount;
                stagePoints[level] = new short[stageCount];
                stageTimes[level] = new short[stageCount];
                resourcePaths[level] = new String[stageCount];
                unlockFlags[level] = new byte[stageCount];
                for (int stage = 0; stage < stageCount; stage++) {
                    stagePoints[level][stage] = (short) readValue(stream, 1);
                    stageTimes[level][stage] = (short) readValue(stream, 1);
                    resourcePaths[level][stage] = new StringBuffer().append("/").append(readString(stream, 1))
                            .toString();
                }
            }
            loadScores(totalStages * 10);
            loadFlags();
            readValue(stream, 1);
            byte[] textData = readBlock(stream, 1);
            int length = textData.length;
            readValue(stream, 1);
            byte[] nameData = readBlock(stream, 1);
            stream.close();
            // Bytes become chars through & 0xff, a Latin-1 mapping; this is how drawText receives
            // 'Ä', 'Ö', 'Ü', '¡' and '¿'. The two blocks share one char array, and the strings are
            // cut from its two parts.
            char[] chars = new char[length + nameData.length];
            for (int i = 0; i < chars.length; i++) {
                if (i < length) {
                    chars[i] = (char) (textData[i] & 0xff);
                } else {
                    chars[i] = (char) (nameData[i - length] & 0xff);
                }
            }
            texts = split(new String(chars, 0, length), "~");
            levelNames = split(new String(chars, length, chars.length - length), "~");
            System.gc();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reads /proto: a signed byte count of templates, each a signed byte length followed by that
     * many shorts. Failures are rethrown.
     */
    public static void loadProtos() {
        try {
            InputStream input = CalraRel.getResourceAsStream("/proto".getClass(), "/proto", "br");
            DataInputStream stream = new DataInputStream(input);
            int count = readValue(stream, 0);
            spriteTemplates = new short[count][];
            for (int i = 0; i < count; i++) {
                System.gc();
                int length = readValue(stream, 0);
                spriteTemplates[i] = new short[length];
                for (int j = 0; j < length; j++) {
                    spriteTemplates[i][j] = (short) readValue(stream, 1);
                }
            }
            stream.close();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Loads a level one step per call; loadProgress reaches 100 when everything is loaded.
    public static void loadLevel(int level, int stage, boolean restart) {
        try {
            // Step 0 drops the menu images and closes every sound player before the stage is read.
            if (loadProgress < 1) {
                lines = null;
                menuBackground = null;
                splashImage = null;
                interfaceImage = null;
                hudImage = null;
                hudGraphics = null;
                if (soundPlayers != null) {
                    for (int i = 0; i < 7; i++) {
                        if (soundPlayers[i] != null) {
                            soundPlayers[i].close();
                            soundPlayers[i] = null;
                        }
                    }
                    soundPlayers = null;
                }
                loadProgress = 1;
            } else if (loadProgress < 8) {
                loadProgress++;
            } else if (loadProgress < 10) {
                System.gc();
                resourceStream = CalraRel.getResourceAsStream(resourcePaths[level][stage].getClass(),
                        resourcePaths[level][stage], "br");
                dataStream = new DataInputStream(resourceStream);
                loadProgress = 10;
            } else if (loadProgress < 15) {
                System.gc();
                byte[] imageData;
                // Flag 1 means the tile sheet is embedded with an int length. Otherwise a resource
                // name follows, and that resource holds the image block.
                if (readValue(dataStream, 0) == 1) {
                    imageData = readBlock(dataStream, 2);
                } else {
                    String path = new StringBuffer().append("/").append(readString(dataStream, 1)).toString();
                    InputStream input = CalraRel.getResourceAsStream(path.getClass(), path, "br");
                    imageData = readBlock(new DataInputStream(input), 2);
                    input.close();
                }
                tileSheet = Image.createImage(imageData, 0, imageData.length);
                loadProgress = 15;
            } else if (loadProgress < 22) {
                System.gc();
                // Reads mapWidth, mapHeight and tileSize, plus one skipped short.
                mapWidth = readValue(dataStream, 1);
                mapHeight = readValue(dataStream, 1);
                int size = readValue(dataStream, 1);
                readValue(dataStream, 1);
                tileSize = size;
                tileShift = 0;
                // Counts how many doublings of 1 reach tileSize, so 16 gives 4. tileSize is taken
                // to be a power of two, as the shifts and masks below require.
                for (int shift = 1; shift != tileSize; shift <<= 1) {
                    tileShift++;
                }
                System.gc();
                // + binds more tightly than &, so this is 176 + 2 × tileSize rounded down to a
                // multiple of tileSize; for example, 208 for a tileSize of 16.
                tileBufWidth = 176 + tileSize * 2 & ~(tileSize - 1);
                tileBufHeight = 182 + tileSize * 2 & ~(tileSize - 1);
                System.gc();
                backBuffer = Image.createImage(tileBufWidth, tileBufHeight);
                backGraphics = backBuffer.getGraphics();
                System.gc();
                tileSheetCols = tileSheet.getWidth() >> tileShift;
                // Largest scroll that keeps the view inside the map; for example, 40 columns of 16
                // px give 640 - 176 = 464.
                Level.maxScrollX = (short) ((mapWidth << tileShift) - 176);
                Level.maxScrollY = (short) ((mapHeight << tileShift) - 182);
                Level.mapWidth = mapWidth;
                Level.mapHeight = mapHeight;
                Level.tileSize = tileSize;
                Level.tileShift = tileShift;
                loadProgress = 22;
            } else if (loadProgress < 30) {
                System.gc();
                // Cell attributes: with flag bit 1 they come from a palette indexed by tile id,
                // with 7 for empty cells. Flag bit 2 then adds a packed stream of two bits per
                // cell, four cells per byte. Without bit 1, the stream holds one raw byte per
                // cell.
                int tileCount = mapWidth * mapHeight;
                tileIndexMap = readBytes(dataStream, tileCount);
                System.gc();
                int flags = readValue(dataStream, 0);
                if ((flags & 1) == 1) {
                    Level.tileAttributes = new byte[tileCount];
                    byte[] palette = readBlock(dataStream, 1);
                    for (int i = 0; i < tileIndexMap.length; i++) {
                        if (tileIndexMap[i] == -1) {
                            Level.tileAttributes[i] = 7;
                        } else {
                            Level.tileAttributes[i] = palette[tileIndexMap[i] & 0xff];
                        }
                    }
                    if ((flags & 2) == 2) {
                        int mask = 3;
                        int shift = 6;
                        byte packed = 0;
                        for (int i = 0; i < tileIndexMap.length; i++) {
                            if (shift == 6) {
                                packed = (byte) readValue(dataStream, 0);
                                mask = 3;
                            }
                            // Mask and shift move in step, so each cell's two bits land in bits 6
                            // and 7, the flip bits drawTiles reads. Cell 0 takes bits 0 and 1
                            // shifted left 6, and cell 3 takes bits 6 and 7 unshifted.
                            Level.tileAttributes[i] |= (packed & mask) << shift;
                            shift -= 2;
                            mask <<= 2;
                            if (shift < 0) {
                                shift = 6;
                            }
                        }
                    }
                } else {
                    Level.tileAttributes = readBytes(dataStream, tileCount);
                }
                loadProgress = 30;
                System.gc();
            } else if (loadProgress < 41) {
                System.gc();
                System.gc();
                // Reads the entity, zone and door counts, one skipped short, and the largest
                // record index, which sizes doorIndex.
                int entityCount = readValue(dataStream, 1);
                Level.entities = new Entity[entityCount];
                int zoneCount = readValue(dataStream, 1);
                int doorCount = readValue(dataStream, 1);
                readValue(dataStream, 1);
                int maxIndex = readValue(dataStream, 1);
                Level.zoneBounds = new short[zoneCount][4];
                Level.zoneDoorCount = new byte[zoneCount];
                Level.zoneDoors = new byte[zoneCount][];
                Level.doorLocked = new boolean[doorCount];
                Level.doorX = new short[doorCount];
                Level.doorY = new short[doorCount];
                Level.doorZoneA = new byte[doorCount];
                Level.doorZoneB = new byte[doorCount];
                Level.doorIndex = new byte[maxIndex + 1];
                byte zone = 0;
                byte door = 0;
                for (int i = 0; i < entityCount; i++) {
                    // A negative size marks a zone or a door. -128 is a zone (door count and four
                    // bound shorts); -127 is a locked door and other negative values unlocked
                    // doors (x, y and two zone numbers). These slots stay null in Level.entities.
                    int recordSize = readValue(dataStream, 0);
                    if (recordSize < 0) {
                        if (recordSize == -128) {
                            int doors = readValue(dataStream, 0);
                            Level.zoneDoors[zone] = new byte[doors];
                            Level.zoneBounds[zone][0] = (short) readValue(dataStream, 1);
                            Level.zoneBounds[zone][1] = (short) readValue(dataStream, 1);
                            Level.zoneBounds[zone][2] = (short) readValue(dataStream, 1);
                            Level.zoneBounds[zone][3] = (short) readValue(dataStream, 1);
                            zone++;
                        } else {
                            Level.doorX[door] = (short) readValue(dataStream, 1);
                            Level.doorY[door] = (short) readValue(dataStream, 1);
                            Level.doorZoneA[door] = (byte) readValue(dataStream, 0);
                            Level.doorZoneB[door] = (byte) readValue(dataStream, 0);
                            if (recordSize == -127) {
                                Level.doorLocked[door] = true;
                            }
                            // doorIndex maps the record's slot number to its door number.
                            Level.doorIndex[i] = door;
                            door++;
                        }
                        Level.entities[i] = null;
                    } else {
                        Level.entities[i] = readEntity(i, dataStream, recordSize);
                    }
                }
                // Each door is listed under both zones it joins; door 0 joining zones 1 and 2
                // appears in zoneDoors[1] and zoneDoors[2]. A zone's declared door count must
                // cover every door that names it.
                for (byte d = 0; d < doorCount; d++) {
                    byte zoneA = Level.doorZoneA[d];
                    Level.zoneDoors[zoneA][Level.zoneDoorCount[zoneA]] = d;
                    Level.zoneDoorCount[zoneA]++;
                    byte zoneB = Level.doorZoneB[d];
                    Level.zoneDoors[zoneB][Level.zoneDoorCount[zoneB]] = d;
                    Level.zoneDoorCount[zoneB]++;
                }
                loadProgress = 41;
            } else if (loadProgress < 46) {
                // Level strings are read to the end of the stage stream; the field is cleared
                // after the stream closes.
                int count = readValue(dataStream, 1);
                Level.levelStrings = new String[count];
                for (int i = 0; i < count; i++) {
                    Level.levelStrings[i] = readString(dataStream, 1);
                }
                loadProgress = 46;
                dataStream.close();
                resourceStream = null;
                dataStream = null;
                System.gc();
                Level.levelStrings = null;
            } else if (loadProgress < 55) {
                loadProgress = 55;
            } else if (loadProgress < 58) {
                // /common is read for every stage: shared entities, then sprite tables, then
                // sprite images.
                resourceStream = CalraRel.getResourceAsStream("/common".getClass(), "/common", "br");
                dataStream = new DataInputStream(resourceStream);
                loadProgress = 58;
            } else if (loadProgress < 63) {
                Level.teamTemplates = new Entity[4];
                int count = readValue(dataStream, 1);
                for (int i = 0; i < count; i++) {
                    System.gc();
                    int recordSize = readValue(dataStream, 0);
                    Entity entity = readEntity(-1, dataStream, recordSize);
                    // Special entities go into fixed slots by kind. Kind 15 fills one of four team
                    // templates chosen by params[1], and kind 21 keeps only its sprite id.
                    short type = entity.kind;
                    if (type == 14) {
                        Level.markerSprite = entity;
                    } else if (type == 16) {
                        Unit.cursor = entity;
                    } else if (type == 17) {
                        Level.objectiveSprite = entity;
                    } else if (type == 19) {
                        Level.doorPanel = entity;
                    } else if (type == 18) {
                        Level.timerSprite = entity;
                    } else if (type == 20) {
                        Level.alertSprite = entity;
                    } else if (type == 21) {
                        Level.bodySpriteId = entity.spriteId;
                    } else if (type == 15) {
                        short member = entity.params[1];
                        if (member < 4) {
                            Level.teamTemplates[member] = entity;
                        }
                    }
                }
                System.gc();
                loadProgress = 63;
            } else if (loadProgress < 64) {
                int count = readValue(dataStream, 1);
                Entity.imageIndex = new int[count];
                Entity.moduleData = new byte[count][];
                Entity.frameData = new byte[count][][];
                Entity.animData = new byte[count][][];
                loadProgress = 12;
                loadIndex = 0;
                loadProgress = 64;
            } else if (loadProgress < 83) {
                // Reads one sprite per call: the image number, modules of 4 bytes, frames made of
                // 4-byte parts, and animations as blocks with a byte length.
                readValue(dataStream, 1);
                Entity.imageIndex[loadIndex] = readValue(dataStream, 1);
                int moduleCount = readValue(dataStream, 0);
                Entity.moduleData[loadIndex] = readBytes(dataStream, moduleCount * 4);
                int frameCount = readValue(dataStream, 0);
                Entity.frameData[loadIndex] = new byte[frameCount][];
                for (int i = 0; i < frameCount; i++) {
                    int partCount = readValue(dataStream, 0);
                    Entity.frameData[loadIndex][i] = readBytes(dataStream, partCount * 4);
                }
                System.gc();
                int animCount = readValue(dataStream, 0);
                Entity.animData[loadIndex] = new byte[animCount][];
                for (int i = 0; i < animCount; i++) {
                    Entity.animData[loadIndex][i] = readBlock(dataStream, 0);
                }
                System.gc();
                loadIndex++;
                // The bar runs from 64 to 83 across the sprites; for example, 38 sprites put it at
                // 73 after 19 are loaded.
                loadProgress = 64 + 19 * loadIndex / Entity.imageIndex.length;
                if (loadIndex == Entity.imageIndex.length) {
                    loadIndex = 0;
                    loadProgress = 83;
                }
            } else if (loadProgress < 85) {
                System.gc();
                tileImages = new Image[readValue(dataStream, 1)];
                loadProgress = 85;
            } else if (loadProgress < 99) {
                byte[] imageData = readBlock(dataStream, 2);
                System.gc();
                tileImages[loadIndex] = Image.createImage(imageData, 0, imageData.length);
                System.gc();
                loadIndex++;
                // The bar runs from 85 to 99 across the images, and the stream closes after the
                // last one.
                loadProgress = 85 + 14 * loadIndex / tileImages.length;
                if (loadIndex == tileImages.length) {
                    loadIndex = 0;
                    loadProgress = 99;
                    dataStream.close();
                    resourceStream = null;
                    dataStream = null;
                }
            } else {
                // The last step loads the in-game images and starts the level; loadProgress 100
                // tells screen 16 to begin play.
                loadImages(true);
                Level.start(restart);
                loadProgress = 100;
            }
            System.gc();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Reads one entity; fields missing from the record come from its template.
    public static Entity readEntity(int index, DataInputStream stream, int size) throws Exception {
        // Record layout: template id, field mask, an optional flags short (any mask bit above
        // 0x7f), an optional layer byte (0x40), optional four bound shorts (0x20), x and y shorts,
        // then param overrides filling the rest. size counts the bytes still unread.
        int templateId = readValue(stream, 0);
        int mask = readValue(stream, 0);
        size -= 2;
        short flags;
        if ((mask & ~0x7f) != 0) {
            flags = (short) readValue(stream, 1);
            size -= 2;
        } else {
            flags = spriteTemplates[templateId][0];
        }
        Entity entity;
        // Flag 0x1000 makes a Unit, otherwise 0x100 makes a Projectile, otherwise a plain Entity.
        if ((flags & 0x1000) != 0) {
            entity = new Unit();
        } else if ((flags & 0x100) != 0) {
            entity = new Projectile();
        } else {
            entity = new Entity();
        }
        entity.index = (short) index;
        entity.flags = flags;
        entity.spriteId = (byte) spriteTemplates[templateId][1];
        if ((mask & 0x40) != 0) {
            entity.layer = (byte) readValue(stream, 0);
            size--;
        } else {
            entity.layer = (byte) spriteTemplates[templateId][2];
        }
        entity.bounds = new short[4];
        if ((mask & 0x20) != 0) {
            entity.bounds[0] = (short) readValue(stream, 1);
            entity.bounds[1] = (short) readValue(stream, 1);
            entity.bounds[2] = (short) readValue(stream, 1);
            entity.bounds[3] = (short) readValue(stream, 1);
            size -= 8;
        } else {
            entity.bounds[0] = spriteTemplates[templateId][3];
            entity.bounds[1] = spriteTemplates[templateId][4];
            entity.bounds[2] = spriteTemplates[templateId][5];
            entity.bounds[3] = spriteTemplates[templateId][6];
        }
        entity.posX = (short) readValue(stream, 1);
        entity.posY = (short) readValue(stream, 1);
        size -= 4;
        // Params start as a copy of the template after its first seven shorts.
        int paramCount = spriteTemplates[templateId].length - 7;
        entity.params = new short[paramCount];
        System.arraycopy(spriteTemplates[templateId], 7, entity.params, 0, paramCount);
        // Each override holds the slot in bits 11 to 14, the value in bits 0 to 10 and a sign in
        // bit 15; 0x8805 sets params[1] to -5. For example, size 8 with no optional fields leaves
        // 8 - 2 - 4 = 2 bytes, which is one override.
        int overrides = size >> 1;
        for (int i = 0; i < overrides; i++) {
            short value = (short) readValue(stream, 1);
            int slot = (value & 0x7800) >> 11;
            entity.params[slot] = (short) ((value & 0x7ff) >> 0);
            if ((value & ~0x7fff) != 0) {
                entity.params[slot] = (short) -entity.params[slot];
            }
        }
        // params[0] is the kind that loadLevel uses to route common entities.
        entity.kind = entity.params[0];
        return entity;
    }

    /**
     * Swaps image sets. In game it loads the interface sheet and makes a new 176 × 22 HUD image
     * with its Graphics; otherwise it loads the menu backdrop and splash. The other set is
     * released, and load errors are swallowed.
     */
    public static void loadImages(boolean inGame) {
        try {
            lines = null;
            if (inGame) {
                menuBackground = null;
                splashImage = null;
                interfaceImage = CalraRel.createImage("/interface.png", "br");
                hudImage = Image.createImage(176, 22);
                hudGraphics = hudImage.getGraphics();
            } else {
                interfaceImage = null;
                hudImage = null;
                hudGraphics = null;
                menuBackground = CalraRel.createImage("/menubk.png", "br");
                splashImage = CalraRel.createImage("/splash.png", "br");
            }
            System.gc();
        } catch (Exception e) {}
    }

    /**
     * Rain over the view, kept in world coordinates. The first call only seeds particleCount drops
     * and returns. Later calls move each drop 1 px down and particleSpeed px sideways, wrap it
     * into the view, and draw a point or a 2 × 2 outline depending on particleKind.
     */
    private void drawRain(Graphics graphics) {
        Random random = new Random();
        if (!particlesReady) {
            for (int i = 0; i < particleCount; i++) {
                // nextInt() % 100 lies between -99 and 99, so drops start up to 174 px either side
                // of the scroll position; the wrap folds them into view once they move.
                particleX[i] = random.nextInt() % 100 * 176 / 100 + Level.scrollX;
                particleY[i] = random.nextInt() % 100 * 182 / 100 + Level.scrollY;
                particleSpeed[i] = random.nextInt() % 2;
                particleKind[i] = (byte) (random.nextInt() % 2);
            }
            particlesReady = true;
            return;
        }
        graphics.setColor(255, 255, 255);
        if (weatherMoving) {
            // When the wind timer runs out it resets to windBaseTime plus -7 to 7 frames, 13 to 27
            // by default, and a new direction of -1 or 1 is drawn, with 0 rerolled.
            if (windTimer <= 1) {
                windTimer = windBaseTime + random.nextInt() % 8;
                windDirection = random.nextInt() % 2;
                while (windDirection == 0) {
                    windDirection = random.nextInt() % 2;
                }
            } else {
                windTimer--;
            }
        }
        for (int i = 0; i < particleCount; i++) {
            if (weatherMoving) {
                particleX[i] += particleSpeed[i];
                particleY[i]++;
                // Wraps each drop into 0 to 175 and 0 to 181 relative to the scroll. Adding the
                // view size first keeps offsets down to -176 positive.
                particleX[i] = (particleX[i] - Level.scrollX + 176) % 176 + Level.scrollX;
                particleY[i] = (particleY[i] - Level.scrollY + 182) % 182 + Level.scrollY;
                if (windTimer <= 1) {
                    // On a wind change, results from -9 to -7 (about 3 in 19) give the drop its
                    // own random -1 or 1; all other drops take the wind direction.
                    if (random.nextInt() % 10 < -6) {
                        particleSpeed[i] = random.nextInt() % 2;
                        while (particleSpeed[i] == 0) {
                            particleSpeed[i] = random.nextInt() % 2;
                        }
                    } else {
                        particleSpeed[i] = windDirection;
                    }
                }
            }
            if (particleKind[i] != 0) {
                graphics.drawLine(particleX[i] - Level.scrollX, particleY[i] - Level.scrollY,
                        particleX[i] - Level.scrollX, particleY[i] - Level.scrollY);
            } else {
                graphics.drawRect(particleX[i] - Level.scrollX, particleY[i] - Level.scrollY, 1, 1);
            }
        }
    }

    /**
     * Snow streaks over the view. The first call seeds snowFlakeCount flakes 8 px apart and
     * returns. Later, kind 0 moves 3 left and 5 down and draws a short diagonal, while other kinds
     * move 5 left and 7 down as a 7 × 13 streak; positions wrap as in drawRain. particleSpeed
     * takes a random walk kept within 0 to 5.
     */
    private void drawSnow(Graphics graphics) {
        Random random = new Random();
        if (!snowReady) {
            for (int i = 0; i < snowFlakeCount; i++) {
                particleX[i] = i * 8;
                particleY[i] = random.nextInt() % 100 * 182 / 100 + Level.scrollY;
                snowFallSpeed[i] = snowBaseSpeed + random.nextInt() % 6;
                particleSpeed[i] = Math.abs(snowBaseDrift + random.nextInt() % 5);
                // nextInt() % 6 lies between -5 and 5, so kind 0, the short flake, is about 1 in
                // 11.
                particleKind[i] = (byte) (random.nextInt() % 6);
            }
            snowReady = true;
            return;
        }
        graphics.setColor(167, 167, 167);
        if (weatherMoving && windTimer <= 1) {
            windTimer = windBaseTime + random.nextInt() % 80;
            // A new wind sets the timer to windBaseTime plus -79 to 79 and the direction to 0 to
            // 4.
            windDirection = Math.abs(random.nextInt() % 5);
        }
        for (int i = 0; i < snowFlakeCount; i++) {
            if (weatherMoving) {
                if (particleKind[i] == 0) {
                    particleY[i] += 5;
                    particleX[i] -= 3;
                } else {
                    particleY[i] += 7;
                    particleX[i] -= 5;
                }
                particleY[i] = (particleY[i] - Level.scrollY + 182) % 182 + Level.scrollY;
                particleX[i] = (particleX[i] - Level.scrollX + 176) % 176 + Level.scrollX;
                int roll = random.nextInt() % 10;
                if (roll > 8) {
                    particleSpeed[i]++;
                }
                if (roll < 2) {
                    particleSpeed[i]--;
                }
                if (particleSpeed[i] < 0) {
                    particleSpeed[i] = 0;
                }
                if (particleSpeed[i] > 5) {
                    particleSpeed[i] = 4;
                }
            }
            if (particleKind[i] == 0) {
                graphics.drawLine(particleX[i] - Level.scrollX, particleY[i] - Level.scrollY,
                        particleX[i] - Level.scrollX - 1, particleY[i] - Level.scrollY + 1);
            } else {
                graphics.drawLine(particleX[i] - Level.scrollX, particleY[i] - Level.scrollY,
                        particleX[i] - Level.scrollX - 7, particleY[i] - Level.scrollY + 13);
            }
        }
    }

    /**
     * Mode 0 draws levelNames[value] in a filled box at a world position. Other modes draw a red
     * circle of diameter value with its bounding box at (x, y) as given, without a camera offset.
     */
    public static void drawMarker(Graphics graphics, int x, int y, int value, int mode) {
        if (mode == 0) {
            drawText(graphics, levelNames[value], x - cameraX, y - cameraY, 17, (byte) 16, 0);
        } else {
            graphics.setClip(0, 0, 176, 182);
            graphics.setColor(16711680);
            graphics.drawArc(x, y, value, value, 0, 360);
        }
    }

    /**
     * Assigns the same values as the static initializer block, restoring the fonts, glyph tables,
     * message slots and weather settings that the drawing code indexes.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("br");
        playerInitials = new byte[]{65, 65, 65};
        frameCounter = 0;
        bottomTextY = 167;
        pageSize = 10;
        charOffsets = new short[40];
        charOffsetsBig = new short[]{0, 9, 16, 23, 30, 37, 43, 51, 58, 61, 66, 74, 81, 90, 97, 105, 112, 120, 127,
                134, 141, 148, 157, 170, 177, 184, 191, 197, 200, 206, 212, 218, 224, 230, 236, 242, 248, 249, 250,
                251, 252, 257, 258};
        charWidths = new short[]{0, 5, 9, 14, 19, 23, 27, 32, 37, 40, 44, 49, 53, 60, 65, 70, 74, 79, 84, 88, 93, 98,
                105, 114, 119, 124, 130, 134, 136, 140, 144, 149, 153, 157, 161, 165, 169, 170, 171, 172, 174, 178,
                179};
        frameCount = 0;
        fonts = Font.getFont(0, 0, 8);
        fontBold16 = Font.getFont(0, 1, 16);
        fontBold8 = Font.getFont(0, 1, 8);
        lines = null;
        flashTimers = new byte[5];
        flashTypes = new short[5];
        flashColors = new int[]{16711680, 16777215, 65280, 16776960};
        flashActive = false;
        heldKeys = 0;
        keysDown = 0;
        releasedKeys = 0;
        keyMask = 0;
        tileFlags = 0;
        loadProgress = 0;
        loadIndex = 0;
        particleCount = 120;
        weatherMoving = true;
        shakeLevel = 1;
        snowFlakeCount = 20;
    }

    /**
     * Resets the listed static fields to 0, false or null. Until staticClinitSuperClone and the
     * loaders run again, methods that index charWidths, texts or the images would find them null.
     */
    public static void staticSuperCleaningRoutine() {
        screenState = 0;
        cursorIndex = 0;
        splashImage = null;
        smallFontImage = null;
        largeFontImage = null;
        scores = null;
        scoreNames = null;
        menuIndex = 0;
        selectedLevel = 0;
        selectedStage = 0;
        scoreRank = 0;
        maxUnlockedStage = 0;
        maxUnlockedLevel = 0;
        playerInitials = null;
        retryMode = false;
        levelWon = false;
        frameCounter = 0;
        hudImage = null;
        hudGraphics = null;
        bottomTextY = 0;
        pageSize = 0;
        cameraX = 0;
        cameraY = 0;
        hudFlags = null;
        charOffsets = null;
        charOffsetsBig = null;
        charWidths = null;
        frameCount = 0;
        fonts = null;
        fontBold16 = null;
        fontBold8 = null;
        lines = null;
        flashTimers = null;
        flashTypes = null;
        flashColors = null;
        flashActive = false;
        levelCompleteFlag = 0;
        redrawAll = false;
        backBuffer = null;
        backGraphics = null;
        heldKeys = 0;
        keysDown = 0;
        releasedKeys = 0;
        keyMask = 0;
        tileFlags = 0;
        soundPlayers = null;
        soundOn = false;
        totalStages = 0;
        levelPlayers = null;
        stagePoints = null;
        resourcePaths = null;
        unlockFlags = null;
        levelIds = null;
        briefingIds = null;
        stageTimes = null;
        texts = null;
        levelNames = null;
        spriteTemplates = null;
        tileImages = null;
        tileSheet = null;
        mapWidth = 0;
        mapHeight = 0;
        tileSize = 0;
        tileShift = 0;
        tileSheetCols = 0;
        tileBufWidth = 0;
        tileBufHeight = 0;
        tileIndexMap = null;
        resourceStream = null;
        dataStream = null;
        loadProgress = 0;
        loadIndex = 0;
        interfaceImage = null;
        menuBackground = null;
        particleCount = 0;
        weatherMoving = false;
        shakeLevel = 0;
        snowFlakeCount = 0;
    }

    /**
     * Throws any Throwable without declaring it. T is erased at runtime, so the cast does nothing
     * and the original throwable propagates unchanged; the RuntimeException return type only lets
     * callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
