package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

public class GameScreen3 extends com.telrivia.fullscreen.E398FullscreenCanvas implements Runnable {
    static GameScreen3 instance;
    static String carnageModeLabel;
    static short lastKillMark;
    static short gameOverTimer;
    static Random random;
    static Font smallFont;
    static Font mediumBoldFont;
    static Font largeMonoFont;
    static Font monoFont;
    static int frameCounter;
    static int stateTick;
    static int gameState;
    static int menuMode;
    static boolean paused;
    static boolean inDialog;
    static int cameraX;
    static int cameraY;
    static int cameraYOffset;
    static Image bannerImage;
    static Sprite2 world;
    static Sprite2 player;
    static Sprite2 mainSprite;
    static Sprite2 altSprite;
    static boolean twoPlayers;
    static int level;
    static int unlockedLevel;
    static int[] stats;
    static int cursor;
    static int optionsOrigin;
    static int selectedMessage;
    static int randomEventCount;
    static int randomEventTimer;
    static int eventMode;
    static int randomEventKind;
    static int[] ammo;
    static boolean[] weaponsOwned;
    static int currentWeapon;
    static boolean[] carnageMode;
    static boolean[] savedCarnageMode;
    static int[] cameraTarget;
    static boolean cameraLocked;
    static int sceneFlags;
    static int dialogHalfHeight;
    static int letterboxHeight;
    static int letterboxSpeed;
    static int lives;
    static int deathCounter;
    static boolean menuMusicPending;
    static boolean introLoading;
    static boolean fromMenu;
    static String[] soundLabels;
    static String[] menuLabels;
    static String[] optionLabels;
    static String[] pauseLabels;
    static String dataPath;
    static int entryCount;
    static int[] entryOffsets;
    static int dataBase;
    static int[] entrySizes;
    static int startX;
    static int startY;
    static boolean startFacing;
    static boolean startFixed;
    static InputStream dataStream;
    static long spareTime;
    static boolean[] levelLoadsSheet1;
    static boolean[] levelLoadsSheet3;
    static boolean[] levelLoadsSheet4;
    static boolean[] levelLoadsSheet5;
    static boolean[] levelLoadsSheet13;
    static boolean[] levelLoadsSheet15;
    static boolean[] levelLoadsSheet16;
    static boolean[] levelLoadsSheet17;
    static boolean[] levelLoadsSheet25;
    static boolean doorOpened;
    static int currentMessage;
    static int messageTick;
    static int[] messageShown;
    static int levelTitleIndex;
    static boolean cameraSaved;
    static int savedCameraX;
    static String codeEntry;
    static int codeCursor;
    static String secretCode;
    static boolean playerDying;
    private int progress;
    int barX;
    int barY;
    int barWidth;
    int barHeight;
    int barMargin;
    int progressMax;
    static Sprite2[] sprites;
    static int spriteCount;
    static int freeSlots;
    static int layer2Index;
    static int lastSpriteIndex;
    static boolean mapValid;
    static int lastMapX;
    static int lastMapY;
    static int[] imageCounts;
    static int[] imageWidths;
    static int[] imageHeights;
    static byte[][] collisionData;
    static byte[][] tilePixels;
    static int[] rgbBuffer;
    static short[][] palettes;
    static int[] levelResourceIndex;
    static Image[][] tileImages;
    static Graphics mapGraphics;
    static int mapWidth;
    static int mapHeight;
    static byte[] tileMap;
    static byte[] overlayMap;
    static String[] messages;
    static int[] messageTypes;
    static int[] sparkleStart;
    static int[] sparkleCount;
    static int[][] sparkles;
    static int sparkleTotal;
    static int drawLayer;
    static Image hudImage;
    static byte hudDrawn;
    static int hudIconFrame;
    static int prevKeys;
    static int pressedKeys;
    static int releasedKeys;
    static int heldKeys;
    static int tappedKeys;
    static int inputDelay;
    static long frameStartTime;
    static boolean timeRunning;
    static boolean unusedFlag1;
    static Image[] fontImages;
    static int[] letterSpacing;
    static int[] lineSpacing;
    static int[] baselineOffsets;
    static int[] lineHeights;
    static int[] spaceWidths;
    static int[][] glyphOffsets;
    static int textColor;
    static String unusedText;
    static Exception lastError;
    static boolean unusedFlag2;
    static int unusedCounter1;
    static int unusedCounter2;
    static long unusedTime1;
    static long unusedTime2;
    static boolean soundOn;
    static int currentMusic;
    private static Player[] musicPlayers;
    static InputStream[] musicStreams;
    static VolumeControl[] volumeControls;
    static long unusedTime3;
    static long musicStartTime;
    static long musicDuration;
    static boolean[][] dirtyTiles;

    static {
        CalraRel.classLoaded("r");
        instance = null;
        carnageModeLabel = "";
        lastKillMark = 0;
        gameOverTimer = -1;
        random = new Random();
        smallFont = Font.getFont(0, 0, 8);
        mediumBoldFont = Font.getFont(0, 1, 0);
        largeMonoFont = Font.getFont(64, 1, 16);
        monoFont = Font.getFont(64, 1, 0);
        stateTick = 0;
        gameState = 8;
        menuMode = 0;
        paused = false;
        inDialog = false;
        level = 1;
        unlockedLevel = 1;
        randomEventCount = 0;
        randomEventTimer = 70;
        eventMode = 2;
        randomEventKind = 0;
        carnageMode = new boolean[]{false};
        savedCarnageMode = new boolean[]{false};
        cameraTarget = new int[]{0, 0};
        cameraLocked = false;
        sceneFlags = 0;
        dialogHalfHeight = 30;
        letterboxHeight = 0;
        letterboxSpeed = 0;
        lives = 5;
        deathCounter = 0;
        menuMusicPending = false;
        introLoading = true;
        fromMenu = true;
        soundLabels = new String[2];
        menuLabels = new String[6];
        optionLabels = new String[3];
        pauseLabels = new String[4];
        switch (2) {
            case 1:
                soundLabels[0] = "Son Oui";
                soundLabels[1] = "Son Non";
                menuLabels[0] = "Continuer";
                menuLabels[1] = "Commencer";
                menuLabels[2] = "Code Secret";
                menuLabels[3] = "Options";
                menuLabels[4] = "A propos";
                menuLabels[5] = "Quitter";
                optionLabels[1] = "Aide";
                optionLabels[2] = "Retour";
                pauseLabels[2] = "Menu";
                pauseLabels[0] = menuLabels[0];
                carnageModeLabel = "Mode Carnage";
                break;
            case 2:
                soundLabels[0] = "Sound Yes";
                soundLabels[1] = "Sound No";
                menuLabels[0] = "Continue";
                menuLabels[1] = "Start";
                menuLabels[2] = "Secret Code";
                menuLabels[3] = "Options";
                menuLabels[4] = "About";
                menuLabels[5] = "Exit";
                optionLabels[1] = "Help";
                optionLabels[2] = "Back";
                pauseLabels[2] = "Menu";
                pauseLabels[0] = "Resume";
                carnageModeLabel = "Carnage Mode";
                break;
            default:
                break;
        }
        optionLabels[0] = soundLabels[0];
        pauseLabels[1] = soundLabels[0];
        pauseLabels[3] = menuLabels[5];
        startX = -1;
        startY = -1;
        startFacing = false;
        startFixed = false;
        spareTime = 0L;
        levelLoadsSheet1 = new boolean[]{false, true, true, true, true, true, true};
        levelLoadsSheet3 = new boolean[]{true, true, true, true, true, true, true};
        levelLoadsSheet4 = new boolean[]{false, false, true, true, true, true, true};
        levelLoadsSheet5 = new boolean[]{false, false, true, true, true, true, true};
        levelLoadsSheet13 = new boolean[]{false, false, true, false, false, true, false};
        levelLoadsSheet15 = new boolean[]{true, true, false, false, true, true, true};
        levelLoadsSheet16 = new boolean[]{false, false, true, true, true, true, true};
        levelLoadsSheet17 = new boolean[]{true, true, false, false, false, false, false};
        levelLoadsSheet25 = new boolean[]{false, false, true, true, false, true, true};
        currentMessage = -1;
        levelTitleIndex = 0;
        cameraSaved = false;
        codeEntry = "____";
        secretCode = "1984";
        playerDying = false;
        sprites = null;
        spriteCount = 0;
        freeSlots = 0;
        layer2Index = -1;
        lastSpriteIndex = -1;
        mapValid = false;
        imageCounts = new int[]{0, 0};
        imageWidths = new int[]{0, 0};
        imageHeights = new int[]{0, 0};
        collisionData = new byte[][]{null, null};
        tilePixels = new byte[][]{null, null};
        palettes = new short[][]{null, null};
        levelResourceIndex = new int[]{0, 1, 7, -1, 0, 1, 2, -1, 2, -1, 8, -1, 2, -1, 0, -1, 3, 4, 10, 11, 3, 4, 10,
                11, 3, 4, 1, 4};
        tileImages = new Image[2][];
        mapGraphics = null;
        mapWidth = 0;
        mapHeight = 0;
        tileMap = null;
        overlayMap = null;
        messages = null;
        messageTypes = null;
        sparkleStart = null;
        sparkleCount = null;
        sparkles = null;
        sparkleTotal = 0;
        drawLayer = 0;
        hudImage = null;
        hudDrawn = 0;
        hudIconFrame = 0;
        prevKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
        heldKeys = 0;
        tappedKeys = 0;
        inputDelay = 0;
        unusedFlag1 = false;
        fontImages = new Image[]{null, null, null};
        letterSpacing = new int[]{-1, 0};
        lineSpacing = new int[]{2, 2};
        baselineOffsets = new int[]{11, 9};
        lineHeights = new int[]{15, 12};
        spaceWidths = new int[]{5, 5};
        glyphOffsets = new int[][]{{0, 7, 12, 19, 26, 33, 40, 47, 54, 61, 68, 75, 82, 89, 96, 103, 110, 117, 124, 127,
                133, 140, 146, 155, 162, 169, 176, 183, 190, 197, 204, 211, 218, 227, 234, 241, 248, 255, 262, 269,
                276, 283, 289, 296, 303, 306, 312, 319, 322, 331, 337, 344, 351, 358, 364, 371, 377, 384, 391, 400,
                407, 414, 421, 424, 428, 431, 434, 438, 445, 449, 456},
                {0, 6, 10, 16, 22, 28, 34, 40, 46, 52, 58, 64, 70, 76, 82, 88, 94, 100, 106, 108, 113, 119, 124, 132,
                138, 144, 150, 156, 162, 168, 174, 180, 186, 194, 200, 206, 212, 218, 224, 230, 236, 242, 247, 253, 259,
                261, 266, 272, 274, 282, 287, 293, 299, 305, 310, 316, 321, 327, 333, 341, 347, 353, 359, 361, 364, 366,
                368, 371, 377, 380}};
        textColor = -9371904;
        unusedText = null;
        lastError = null;
        unusedFlag2 = false;
        unusedCounter1 = 0;
        unusedCounter2 = 0;
        unusedTime1 = 0L;
        unusedTime2 = 0L;
        soundOn = true;
        currentMusic = -1;
        musicPlayers = null;
        musicStreams = null;
        volumeControls = null;
        unusedTime3 = 0L;
        musicStartTime = 0L;
        musicDuration = 0L;
        dirtyTiles = null;
    }

    private static void updateSoundLabels() {
        if (soundOn) {
            pauseLabels[1] = soundLabels[0];
            optionLabels[0] = soundLabels[0];
        } else {
            pauseLabels[1] = soundLabels[1];
            optionLabels[0] = soundLabels[1];
            stopMusic();
        }
    }

    GameScreen3() {
        FakeDisplay.getDisplay(cMIDlet.instance).setCurrent(this);
        new Thread(this).start();
    }

    // Reads the entry table of a resource pack: count, then one 32-bit offset per entry.
    private static final boolean openPack(String path) {
        dataPath = path;
        try {
            InputStream stream = CalraRel.getResourceAsStream(random.getClass(), path, "r");
            entryCount = stream.read() & 0xff;
            entryCount += (stream.read() & 0xff) << 8;
            dataBase = 2 + 4 * entryCount;
            entryOffsets = new int[entryCount];
            entrySizes = new int[entryCount];
            for (int index = 0; index < entryCount; index++) {
                entryOffsets[index] = stream.read() & 0xff;
                entryOffsets[index] += (stream.read() & 0xff) << 8;
                entryOffsets[index] += (stream.read() & 0xff) << 16;
                entryOffsets[index] += (stream.read() & 0xff) << 24;
                if (index != 0) {
                    entrySizes[index - 1] = entryOffsets[index] - entryOffsets[index - 1];
                }
            }
            stream.close();
            System.gc();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static final byte[] readPackEntry(int index) {
        if (index >= 0 && index < entryCount) {
            byte[] data = null;
            try {
                InputStream stream = CalraRel.getResourceAsStream(random.getClass(), dataPath, "r");
                stream.skip(entryOffsets[index] + dataBase);
                data = new byte[entrySizes[index]];
                stream.read(data);
                stream.close();
            } catch (Exception e) {}
            System.gc();
            return data;
        }
        return null;
    }

    private void loadIntroStep(int step) {
        switch (step) {
            case 0:
                accessSaveData(false);
                updateSoundLabels();
                SpriteSheet.sheets = new SpriteSheet[27];
                for (int index = 0; index < 27; index++) {
                    SpriteSheet.sheets[index] = new SpriteSheet(index);
                }
                break;
            case 1:
                loadSpriteSheet(24, "/xiii");
                break;
            case 2:
                {
                    openPack("/sa");
                    try {
                        dataStream = CalraRel.getResourceAsStream(dataPath.getClass(), dataPath, "r");
                        dataStream.skip(entryOffsets[0] + dataBase);
                        break;
                    } catch (Exception e) {
                        break;
                    }
                }
            case 3:
                {
                    SpriteSheet.sheets[19].load(dataStream);
                    SpriteSheet.sheets[20].load(dataStream);
                    break;
                }
            case 4:
                {
                    SpriteSheet.sheets[21].load(dataStream);
                    SpriteSheet.sheets[22].load(dataStream);
                    break;
                }
            case 5:
                {
                    SpriteSheet.sheets[23].load(dataStream);
                    try {
                        dataStream.close();
                        System.gc();
                        break;
                    } catch (Exception e) {
                        break;
                    }
                }
            case 6:
                musicPlayers = new Player[3];
                musicStreams = new InputStream[3];
                volumeControls = new VolumeControl[3];
                world = new Sprite2();
                sprites = new Sprite2[512];
                break;
            case 7:
                mainSprite = new Sprite2(1, 24, world, 0, 0, 0, 2);
                altSprite = new Sprite2(1, 25, world, 0, 0, 0, 1);
                break;
            case 8:
                player = mainSprite;
                stats = new int[6];
                ammo = new int[4];
                weaponsOwned = new boolean[4];
                messageShown = new int[24];
                break;
            case 9:
                resetPlayerState();
                break;
            case 10:
                frameStartTime = System.currentTimeMillis();
                try {
                    bannerImage = CalraRel.createImage("/b.png", "r");
                    break;
                } catch (Exception e) {
                    break;
                }
            case 11:
                loadFont(2);
                break;
            case 12:
                introLoading = false;
                break;
            case 18:
                {
                    openPack("/d");
                    cursor = unlockedLevel <= 1 ? 1 : 0;
                    pressedKeys = 0;
                    inputDelay = 6;
                    stateTick = 0;
                    gameState = 4;
                    playMusic(0);
                    menuMusicPending = false;
                    break;
                }
            default:
                break;
        }
    }

    private static final void loadLevelStep(int step) {
        try {
            switch (step) {
                case 0:
                    if (level >= 5) {
                        loadSpriteSheet(26, "/killer");
                        break;
                    }
                    loadSpriteSheet(26, "/spad");
                    break;
                case 1:
                    if (levelLoadsSheet25[level - 1]) {
                        loadSpriteSheet(25, "/jones");
                    }
                    break;
                case 2:
                    {
                        openPack("/s");
                        dataStream = CalraRel.getResourceAsStream(dataPath.getClass(), dataPath, "r");
                        dataStream.skip(entryOffsets[0] + dataBase);
                        break;
                    }
                case 3:
                    {
                        SpriteSheet.sheets[0].load(dataStream);
                        break;
                    }
                case 4:
                    {
                        if (levelLoadsSheet1[level - 1]) {
                            SpriteSheet.sheets[1].load(dataStream);
                            break;
                        }
                        dataStream.skip(entryOffsets[2] - entryOffsets[1]);
                        break;
                    }
                case 5:
                    {
                        SpriteSheet.sheets[2].load(dataStream);
                        break;
                    }
                case 6:
                    {
                        if (levelLoadsSheet3[level - 1]) {
                            SpriteSheet.sheets[3].load(dataStream);
                            break;
                        }
                        dataStream.skip(entryOffsets[4] - entryOffsets[3]);
                        break;
                    }
                case 7:
                    {
                        if (levelLoadsSheet4[level - 1]) {
                            SpriteSheet.sheets[4].load(dataStream);
                            break;
                        }
                        dataStream.skip(entryOffsets[5] - entryOffsets[4]);
                        break;
                    }
                case 8:
                    {
                        if (levelLoadsSheet5[level - 1]) {
                            SpriteSheet.sheets[5].load(dataStream);
                            break;
                        }
                        dataStream.skip(entryOffsets[6] - entryOffsets[5]);
                        break;
                    }
                case 9:
                    {
                        SpriteSheet.sheets[6].load(dataStream);
                        break;
                    }
                case 10:
                    {
                        SpriteSheet.sheets[7].load(dataStream);
                        break;
                    }
                case 11:
                    {
                        SpriteSheet.sheets[8].load(dataStream);
                        break;
                    }
                case 12:
                    {
                        SpriteSheet.sheets[9].load(dataStream);
                        break;
                    }
                case 13:
                    {
                        SpriteSheet.sheets[10].load(dataStream);
                        break;
                    }
                case 14:
                    {
                        SpriteSheet.sheets[11].load(dataStream);
                        break;
                    }
                case 15:
                    {
                        SpriteSheet.sheets[12].load(dataStream);
                        break;
                    }
                case 16:
                    {
                        if (levelLoadsSheet13[level - 1]) {
                            SpriteSheet.sheets[13].load(dataStream);
                            break;
                        }
                        dataStream.skip(entryOffsets[14] - entryOffsets[13]);
                        break;
                    }
                case 17:
                    {
                        SpriteSheet.sheets[14].load(dataStream);
                        break;
                    }
                case 18:
                    {
                        if (levelLoadsSheet15[level - 1]) {
                            SpriteSheet.sheets[15].load(dataStream);
                            break;
                        }
                        dataStream.skip(entryOffsets[16] - entryOffsets[15]);
                        break;
                    }
                case 19:
                    {
                        if (levelLoadsSheet16[level - 1]) {
                            SpriteSheet.sheets[16].load(dataStream);
                            break;
                        }
                        dataStream.skip(entryOffsets[17] - entryOffsets[16]);
                        break;
                    }
                case 20:
                    {
                        if (levelLoadsSheet17[level - 1]) {
                            SpriteSheet.sheets[17].load(dataStream);
                            break;
                        }
                        dataStream.skip(entryOffsets[18] - entryOffsets[17]);
                        break;
                    }
                case 21:
                    {
                        SpriteSheet.sheets[18].load(dataStream);
                        dataStream.close();
                        dataStream = null;
                        System.gc();
                        break;
                    }
                default:
                    break;
            }
        } catch (Exception e) {}
    }

    private static final void clearSpriteImages() {
        for (int index = 0; index <= 23; index++) {
            SpriteSheet.imageCache[index] = null;
        }
    }

    private static final void clearMenuImages() {
        for (int index = 19; index <= 23; index++) {
            SpriteSheet.imageCache[index] = null;
        }
    }

    static final void showMessage(int messageIndex) {
        if (messageShown[messageIndex] > 0) {
            return;
        }
        messageShown[messageIndex] = 1;
        currentMessage = messageIndex;
        if (messageTypes[currentMessage] != 7) {
            gameState = 18;
        } else {
            gameState = 20;
        }
        inDialog = true;
        messageTick = 0;
        int lineCount = 1;
        for (int index = 0; index < messages[currentMessage].length(); index++) {
            if (messages[currentMessage].charAt(index) == '\n') {
                lineCount++;
            }
        }
        dialogHalfHeight = lineCount * 14 + 16 >> 1;
    }

    static final void updateCamera(int targetX, int targetY) {
        if (cameraLocked) {
            if (!cameraSaved) {
                savedCameraX = cameraX;
                cameraSaved = true;
            }
            cameraX = -cameraTarget[0] + ((sceneFlags & 0x1000000) == 0 ? 8192 : 26112);
            cameraY = -cameraTarget[1] + 20480;
            if ((sceneFlags & 0x10000000) == 0) {
                world.x = cameraX;
                world.y = cameraY;
            }
        } else {
            if (cameraSaved) {
                cameraX = savedCameraX;
                cameraSaved = false;
            }
            int offsetX = targetX + 2520;
            int offsetY = targetY - 4726;
            int wrapX = 32768;
            int wrapY = ((level != 3 && level != 4 ? 142 : 156) * 16 << 8) / 26;
            int modX = (offsetX + cameraX) % wrapX;
            cameraX = (modX < 0 ? wrapX + modX : modX) - offsetX;
            int modY = (offsetY + cameraY) % wrapY;
            cameraY = (modY < 0 ? wrapY + modY : modY) - offsetY;
            world.x = cameraX;
            world.y = cameraY;
        }
    }

    private void drawChapterScreen(Graphics graphics) {
        graphics.setColor(-5500388);
        graphics.fillRect(0, 0, 176, 204);
        graphics.setColor(-9830393);
        graphics.fillRect(0, 16, 176, 41);
        SpriteSheet sheet = SpriteSheet.get(24);
        if (carnageMode[0]) {
            sheet.palette = 1;
        }
        sheet.draw(graphics, 32, 50, 140, 49152);
        graphics.setFont(smallFont);
        drawOutlinedString(graphics, new StringBuffer().append("x ").append(lives).toString(), 91, 156, -214524,
                -9830393, 20);
        mapValid = false;
    }

    private void drawCenteredLines(Graphics graphics, String text, int lineHeight, int top) {
        int lineCount = 0;
        for (String line = getLine(text, lineCount); line != null; line = getLine(text, lineCount)) {
            lineCount++;
        }
        int y = top < 0 ? 204 - lineHeight * lineCount >> 1 : top;
        int lineIndex = 0;
        for (String line = getLine(text, lineIndex); line != null; line = getLine(text, lineIndex)) {
            drawOutlinedString(graphics, line, 88, y, textColor, -9830393, 17);
            y += lineHeight;
            lineIndex++;
        }
    }

    private void drawHelp(Graphics graphics) {
        graphics.setColor(-5500388);
        graphics.fillRect(0, 0, 176, 204);
        graphics.setColor(6946823);
        graphics.fillRect(0, 158, 176, 22);
        drawArrows(graphics, 158, selectedMessage != 0, selectedMessage != messages.length - 1);
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(-214524);
        graphics.setFont(monoFont);
        graphics.drawString(optionLabels[1], 88, 160, 17);
        int lineCount = 0;
        String text = messages[selectedMessage];
        for (String line = getLine(text, lineCount); line != null; line = getLine(text, lineCount)) {
            lineCount++;
        }
        graphics.setFont(smallFont);
        int y = (158 - 16 * lineCount) / 2;
        int lineIndex = 0;
        for (String line = getLine(text, lineIndex); line != null; line = getLine(text, lineIndex)) {
            drawOutlinedString(graphics, line, 88, y, -214524, -9830393, 17);
            y += 16;
            lineIndex++;
        }
    }

    private void drawSecretCode(Graphics graphics) {
        char[] digits = codeEntry.toCharArray();
        if (!carnageMode[0] && pressedKeys != 32) {
            graphics.setColor(-5500388);
            graphics.fillRect(0, 0, 176, 204);
            stateTick++;
            graphics.setColor(-9830393);
            graphics.fillRect(0, 72, 176, 75);
            graphics.setFont(monoFont);
            switch (2) {
                case 1:
                    drawOutlinedString(graphics, "Entrez le", 88, 75, -214524, -9830393, 17);
                    drawOutlinedString(graphics, "code secret:", 88, 95, -214524, -9830393, 17);
                    break;
                case 2:
                    drawOutlinedString(graphics, "Enter the", 88, 75, -214524, -9830393, 17);
                    drawOutlinedString(graphics, "Secret Code:", 88, 95, -214524, -9830393, 17);
                    break;
                default:
                    break;
            }
            // number keys 0..9 map to bits 9..18
            if (pressedKeys >= 512 && pressedKeys <= 262144) {
                digits[codeCursor] = '0';
                pressedKeys >>= 10;
                while (pressedKeys > 0) {
                    pressedKeys >>= 1;
                    digits[codeCursor]++;
                }
                codeEntry = new String(digits);
                codeCursor++;
            }
            if (codeCursor >= digits.length) {
                codeCursor--;
                graphics.setColor(-9830393);
                graphics.fillRect(0, 72, 176, 65);
                String result = "";
                switch (2) {
                    case 1:
                        result = codeEntry.compareTo(secretCode) == 0 ? "Mode Carnage !" : "Invalide !";
                        break;
                    case 2:
                        result = codeEntry.compareTo(secretCode) == 0 ? "Carnage Mode !" : "Wrong Code !";
                        break;
                    default:
                        break;
                }
                drawOutlinedString(graphics, result, 88, 98, -214524, -9830393, 17);
                carnageMode[0] = true;
                return;
            }
            if ((stateTick & 3) >= 2) {
                digits[codeCursor] = ' ';
            }
            int x = 61;
            for (int index = 0; index < digits.length; index++) {
                drawOutlinedString(graphics, new StringBuffer().append("").append(digits[index]).toString(), x, 122,
                        -214524, -9830393, 20);
                x += 16;
            }
            return;
        }
        if (codeEntry.compareTo(secretCode) != 0) {
            carnageMode[0] = false;
        }
        gameState = 4;
        menuMode = 0;
        menuMusicPending = false;
        stateTick = 0;
        if (carnageMode[0] != savedCarnageMode[0]) {
            SpriteSheet.sheets[24] = null;
            SpriteSheet.imageCache[24] = null;
            System.gc();
            loadSpriteSheet(24, "/xiii");
            level = 1;
        } else {
            waitSinceFrameStart(2000L);
        }
        if (carnageMode[0]) {
            unlockedLevel = 7;
        }
    }

    public static final void completeLevel() {
        clearSpriteImages();
        resetLevel(true);
        System.gc();
        if (unlockedLevel <= level && unlockedLevel < 7) {
            unlockedLevel++;
        }
        level++;
        accessSaveData(true);
        gameState = 10;
        stateTick = 0;
        pressedKeys = 0;
    }

    private void drawState(Graphics graphics) {
        int boxX = 0;
        int boxY = 0;
        int boxWidth = 0;
        int boxHeight = 0;
        switch (gameState) {
            case 0:
                updateGame(graphics);
                break;
            case 1:
                loadIntroStep(stateTick);
                if (gameState == 1) {
                    drawTitle(graphics, stateTick);
                }
                stateTick++;
                break;
            case 2:
                stateTick++;
                switch (2) {
                    case 1:
                        boxX = 44;
                        boxY = 25;
                        boxWidth = 176 - 2 * boxX;
                        boxHeight = 92;
                        break;
                    case 2:
                        boxX = 28;
                        boxY = 25;
                        boxWidth = 176 - 2 * boxX;
                        boxHeight = 75;
                        break;
                    default:
                        break;
                }
                if (stateTick == 1) {
                    inDialog = true;
                    drawWorld(graphics);
                    inDialog = false;
                }
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(-1062464740);
                graphics.fillRect(boxX + 1, boxY + 1, boxWidth, boxHeight);
                graphics.fillRect(3, 147, 30, 20);
                graphics.fillRect(143, 147, 30, 20);
                graphics.setColor(-1057963520);
                graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
                graphics.drawRect(2, 146, 31, 21);
                graphics.drawRect(142, 146, 31, 21);
                graphics.setFont(smallFont);
                switch (2) {
                    case 1:
                        drawOutlinedString(graphics, "Voulez-vous", 88, boxY + 8 + 0, -214524, 6946823, 17);
                        drawOutlinedString(graphics, "arr\u00eater la", 88, boxY + 8 + 20, -214524, 6946823, 17);
                        drawOutlinedString(graphics, "partie en cours?", 88, boxY + 8 + 40, -214524, 6946823, 17);
                        drawOutlinedString(graphics, "OUI", 18, 152, -214524, 6946823, 17);
                        drawOutlinedString(graphics, "NON", 159, 152, -214524, 6946823, 17);
                        break;
                    case 2:
                        drawOutlinedString(graphics, "This will quit the", 88, boxY + 8 + 0, -214524, 6946823, 17);
                        drawOutlinedString(graphics, "current game.", 88, boxY + 8 + 20, -214524, 6946823, 17);
                        drawOutlinedString(graphics, "Are you sure?", 88, boxY + 8 + 40, -214524, 6946823, 17);
                        drawOutlinedString(graphics, "NO", 18, 148, -214524, 6946823, 17);
                        drawOutlinedString(graphics, "YES", 159, 148, -214524, 6946823, 17);
                        break;
                    default:
                        break;
                }
                if ((pressedKeys & 0x20) != 0) {
                    stateTick = 0;
                    cursor = 0;
                    gameState = 5;
                    SpriteSheet.invalidate(boxX - 1, boxY - 1, boxWidth + 2, boxHeight + 2);
                    SpriteSheet.invalidate(1, 145, 33, 23);
                    SpriteSheet.invalidate(141, 145, 33, 23);
                }
                if ((pressedKeys & 0x40) != 0) {
                    gameState = 11;
                    stateTick = 16;
                }
                break;
            case 3:
                stateTick++;
                if (stateTick == 1) {
                    progress = 0;
                    barX = 29;
                    barY = 71;
                    barWidth = 117;
                    barHeight = 6;
                    barMargin = 4;
                    this.progressMax = 26;
                    drawChapterScreen(graphics);
                    graphics.setFont(monoFont);
                    graphics.setColor(-214524);
                    switch (2) {
                        case 1:
                            graphics.drawString(new StringBuffer().append("Chapitre ").append(level).toString(), 88,
                                    21, 17);
                            graphics.setFont(smallFont);
                            drawBitmapString(graphics, "Chargement...", 88, 40, 17, 0);
                            break;
                        case 2:
                            graphics.drawString(new StringBuffer().append("Chapter ").append(level).toString(), 88,
                                    21, 17);
                            graphics.setFont(smallFont);
                            drawBitmapString(graphics, "Loading...", 88, 40, 17, 0);
                            break;
                        default:
                            break;
                    }
                    for (int index = 0; index < 24; index++) {
                        messageShown[index] = 0;
                    }
                    doorOpened = false;
                }
                drawProgressBar(graphics);
                if (stateTick == 2) {
                    frameStartTime = System.currentTimeMillis();
                    for (int index = 0; index < 6; index++) {
                        stats[index] = 0;
                    }
                    resetPlayerState();
                    resetLevel(true);
                    clearMenuImages();
                    System.gc();
                    hudDrawn = 0;
                    break;
                }
                if (stateTick >= 3 && stateTick <= 24) {
                    loadLevelStep(stateTick - 3);
                    break;
                }
                if (stateTick == 25) {
                    loadLevelMap();
                    break;
                }
                if (stateTick == 26) {
                    loadTexts(21 + level - 1);
                    spawnLevelObjects(false);
                    break;
                }
                if (stateTick == 27) {
                    inputDelay = 6;
                    stateTick = 0;
                    gameState = 9;
                }
                break;
            case 4:
                drawMainMenu(graphics);
                break;
            case 5:
                stateTick++;
                switch (2) {
                    case 1:
                        boxX = 44;
                        boxY = 25;
                        boxWidth = 176 - 2 * boxX;
                        boxHeight = 92;
                        break;
                    case 2:
                        boxX = 44;
                        boxY = 25;
                        boxWidth = 176 - 2 * boxX;
                        boxHeight = 92;
                        break;
                    default:
                        break;
                }
                if ((pressedKeys & 0x802) != 0) {
                    cursor--;
                    if (cursor < 0) {
                        cursor = 3;
                    }
                } else if ((pressedKeys & 0x20004) != 0) {
                    cursor++;
                    if (cursor > 3) {
                        cursor = 0;
                    }
                } else if ((pressedKeys & 0x4061) != 0) {
                    if (cursor == 0) {
                        inputDelay = 2;
                        heldKeys = 0;
                        prevKeys = 0;
                        pressedKeys = 0;
                        gameState = 0;
                        hudDrawn = 0;
                        accessSaveData(true);
                        SpriteSheet.invalidate(boxX - 1, boxY - 1, boxWidth + 2, boxHeight + 2);
                        break;
                    }
                    if (cursor == 1) {
                        soundOn = !soundOn;
                        updateSoundLabels();
                        break;
                    }
                    if (cursor == 2) {
                        gameState = 2;
                        stateTick = 0;
                        SpriteSheet.invalidate(boxX - 1, boxY - 1, boxWidth + 2, boxHeight + 2);
                        break;
                    }
                    if (cursor == 3) {
                        gameState = -1;
                    }
                    break;
                }
                if (stateTick == 1) {
                    inDialog = true;
                    drawWorld(graphics);
                    inDialog = false;
                }
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(-1062464740);
                graphics.fillRect(boxX + 1, boxY + 1, boxWidth, boxHeight);
                graphics.setColor(-1057963520);
                graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
                graphics.setFont(smallFont);
                for (int index = 0; index < 4; index++) {
                    if (index != cursor) {
                        drawOutlinedString(graphics, pauseLabels[index], boxX + 22, boxY + 8 + index * 20, -214524,
                                6946823, 20);
                        graphics.fillRect(boxX + 7, boxY + 16 + index * 20, 4, 4);
                    } else {
                        graphics.setColor(-1);
                        graphics.fillRect(boxX + 7, boxY + 16 + cursor * 20, 4, 4);
                        graphics.setFont(smallFont);
                        graphics.setColor(-1);
                        graphics.drawString(pauseLabels[cursor], boxX + 22, boxY + 8 + cursor * 20, 20);
                    }
                }
                break;
            case 6:
                if ((pressedKeys & 0x4087) != 0) {
                    if ((stateTick & 0x3f) != 0) {
                        stateTick = stateTick + 64 & ~0x3f;
                    }
                    graphics.setColor(-5500388);
                    graphics.fillRect(0, 0, 176, 204);
                }
                if (stateTick / 64 >= messages.length) {
                    if (fromMenu) {
                        stateTick = 0;
                        gameState = 4;
                        menuMode = 0;
                        menuMusicPending = false;
                    } else {
                        stateTick = 16;
                        gameState = 11;
                    }
                    return;
                }
                if ((stateTick & 0x3f) == 0) {
                    graphics.setColor(-5500388);
                    graphics.fillRect(0, 0, 176, 204);
                }
                graphics.setFont(monoFont);
                drawCenteredLines(graphics, messages[stateTick / 64 % messages.length], 18, -1);
                stateTick++;
                break;
            case 8:
                switch (stateTick) {
                    case 0:
                        sceneFlags = -1;
                        try {
                            bannerImage = null;
                            System.gc();
                            bannerImage = CalraRel.createImage("/g.png", "r");
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    case 20:
                        {
                            bannerImage = null;
                            openPack("/d");
                            sceneFlags = 0;
                        }
                    case 23:
                        loadTexts(0 + sceneFlags);
                        sceneFlags++;
                        break;
                    default:
                        break;
                }
                if (sceneFlags == -1) {
                    graphics.setColor(-1);
                    graphics.fillRect(0, 0, 176, 204);
                    if (bannerImage != null) {
                        graphics.drawImage(bannerImage, 41, 91, 20);
                    }
                } else {
                    graphics.setColor(-5500388);
                    graphics.fillRect(0, 0, 176, 204);
                    drawCenteredLines(graphics, messages[0], 18, -1);
                }
                stateTick++;
                if (stateTick == 24) {
                    gameState = 1;
                    stateTick = 0;
                }
                break;
            case 9:
                if (pressedKeys == 0 && stateTick++ <= 75) {
                    drawChapterScreen(graphics);
                    textColor = -16384;
                    String text = messages[levelTitleIndex];
                    String title = getLine(text, 0);
                    graphics.setFont(monoFont);
                    drawOutlinedString(graphics, title, 88, 21, -214524, -9830393, 17);
                    int lineIndex = 1;
                    String line = getLine(text, lineIndex);
                    int y = 24;
                    for (; line != null; line = getLine(text, lineIndex)) {
                        if (lineIndex == 2) {
                            graphics.setFont(smallFont);
                        }
                        drawBitmapString(graphics, line, 88, y, 17, 0);
                        y += lineIndex >= 2 ? 14 : 16;
                        lineIndex++;
                    }
                    if (stateTick == 1) {
                        playMusic(1);
                    }
                    break;
                }
                inputDelay = 6;
                gameState = 0;
                hudDrawn = 0;
                mainSprite.setAnimation(0);
                break;
            case 10:
                textColor = -16384;
                stateTick++;
                if (stateTick == 1) {
                    graphics.setColor(-5500388);
                    graphics.fillRect(0, 0, 176, 204);
                    graphics.setFont(largeMonoFont);
                    switch (2) {
                        case 1:
                            drawOutlinedString(graphics, "BIEN JOUE!", 18, 48, -1, -16777216, 20);
                            break;
                        case 2:
                            drawOutlinedString(graphics, "WELL", 32, 42, -1, -16777216, 20);
                            drawOutlinedString(graphics, "DONE!", 27, 60, -1, -16777216, 20);
                            break;
                        default:
                            break;
                    }
                    loadTitleSprites(false, level & 1);
                    if ((level & 1) == 0) {
                        SpriteSheet sheet = SpriteSheet.get(20);
                        if (carnageMode[0]) {
                            sheet.palette = 2;
                        }
                        sheet.draw(graphics, 0, 99, 31, 16384);
                    } else {
                        SpriteSheet sheet = SpriteSheet.get(22);
                        if (carnageMode[0]) {
                            sheet.palette = 2;
                        }
                        sheet.draw(graphics, 0, 110, 26, 16384);
                        SpriteSheet secondSheet = SpriteSheet.get(23);
                        if (carnageMode[0]) {
                            secondSheet.palette = 2;
                        }
                        secondSheet.draw(graphics, 0, 110, 93, 16384);
                    }
                    graphics.setFont(monoFont);
                    drawOutlinedString(graphics, "Debriefing:", 11, 93, -214524, -9830393, 20);
                    graphics.setFont(smallFont);
                    int totalSeconds = stats[5] / 1000;
                    int minutes = totalSeconds / 60;
                    int seconds = totalSeconds % 60;
                    switch (2) {
                        case 1:
                            drawBitmapString(graphics, new StringBuffer().append("SPADS Tu%s: ").append(stats[1])
                                    .toString(), 9, 119, 20, 0);
                            drawBitmapString(graphics, new StringBuffer().append("Balles Tir%es: ").append(stats[0])
                                    .toString(), 9, 135, 20, 0);
                            drawBitmapString(graphics,
                                    new StringBuffer().append("Temps: ").append(minutes / 10 % 10).append(minutes % 10)
                                    .append(":").append(seconds / 10 % 10).append(seconds % 10).toString(), 9, 151,
                                    20, 0);
                            break;
                        case 2:
                            drawBitmapString(graphics, new StringBuffer().append("Enemies Killed: ").append(stats[1])
                                    .toString(), 9, 122, 20, 0);
                            drawBitmapString(graphics, new StringBuffer().append("Bullets Shot: ").append(stats[0])
                                    .toString(), 9, 138, 20, 0);
                            drawBitmapString(graphics,
                                    new StringBuffer().append("Time: ").append(minutes / 10 % 10).append(minutes % 10)
                                    .append(":").append(seconds / 10 % 10).append(seconds % 10).toString(), 9, 154,
                                    20, 0);
                            break;
                        default:
                            break;
                    }
                    playMusic(0);
                }
                if ((pressedKeys & 0x40e1) != 0 && stateTick > 20 || stateTick > 75) {
                    stateTick = 0;
                    if (level == 8) {
                        inputDelay = 6;
                        gameState = 17;
                        break;
                    }
                    gameState = 3;
                }
                break;
            case 11:
                stateTick++;
                if (stateTick == 17) {
                    progress = 0;
                    barX = 38;
                    barY = 166;
                    barWidth = 100;
                    barHeight = 6;
                    barMargin = 4;
                    this.progressMax = 6;
                    graphics.setColor(-5500388);
                    graphics.fillRect(0, 0, 176, 204);
                    graphics.setColor(6946823);
                    graphics.fillRect(0, 158, 176, 22);
                    graphics.setFont(smallFont);
                    switch (2) {
                        case 1:
                            drawOutlinedString(graphics, "Chargement...", 88, 102, -214524, -9830393, 17);
                            break;
                        case 2:
                            drawOutlinedString(graphics, "Loading...", 88, 102, -214524, -9830393, 17);
                            break;
                        default:
                            break;
                    }
                    resetLevel(true);
                    clearSpriteImages();
                } else if (stateTick == 18) {
                    System.gc();
                } else {
                    loadTitleSprites(true, stateTick);
                }
                drawProgressBar(graphics);
                if (stateTick == 23) {
                    gameState = 4;
                    menuMode = 0;
                    cursor = unlockedLevel <= 1 ? 1 : 0;
                    stateTick = 0;
                    pressedKeys = 0;
                    menuMusicPending = true;
                }
                break;
            case 13:
                stateTick++;
                if ((pressedKeys & 0x4087) != 0) {
                    gameState = 4;
                    menuMode = 1;
                    menuMusicPending = false;
                    stateTick = 0;
                } else if ((pressedKeys & 0x2028) != 0) {
                    selectedMessage--;
                    if (selectedMessage < 0) {
                        selectedMessage = 0;
                    }
                    stateTick = 1;
                } else if ((pressedKeys & 0x8050) != 0) {
                    selectedMessage++;
                    if (selectedMessage >= messages.length) {
                        selectedMessage = messages.length - 1;
                    }
                    stateTick = 1;
                }
                drawHelp(graphics);
                break;
            case 17:
                if (stateTick++ == 0) {
                    resetLevel(true);
                    clearSpriteImages();
                    System.gc();
                    openPack("/d");
                    loadTexts(4);
                    graphics.setColor(-5500388);
                    graphics.fillRect(0, 0, 176, 204);
                    graphics.setFont(smallFont);
                    drawCenteredLines(graphics, messages[0], 18, -1);
                }
                if (pressedKeys != 0) {
                    openPack("/d");
                    loadTexts(3);
                    fromMenu = false;
                    gameState = 6;
                    level = 1;
                    stateTick = 0;
                }
                break;
            case 18:
            case 20:
                if (++messageTick > 10 && pressedKeys != 0 || messageTick > messages[currentMessage].length() << 1) {
                    inDialog = false;
                    inputDelay = 6;
                    gameState = 0;
                }
                if (messageTick == 1) {
                    int centerY = 160 - dialogHalfHeight;
                    graphics.setColor(-1);
                    if (messageTypes[currentMessage] == 7) {
                        centerY += 36;
                    }
                    graphics.setClip(0, 0, 176, 204);
                    graphics.fillRect(0, centerY - dialogHalfHeight, 176, dialogHalfHeight + dialogHalfHeight);
                    graphics.setColor(-16777216);
                    graphics.drawRect(-1, centerY - 1 - dialogHalfHeight, 177, dialogHalfHeight + dialogHalfHeight + 1);
                    SpriteSheet.invalidate(0, centerY - 1 - dialogHalfHeight, 177,
                            dialogHalfHeight + dialogHalfHeight + 2);
                    textColor = -16777216;
                    graphics.setClip(0, centerY - dialogHalfHeight, 176, dialogHalfHeight + dialogHalfHeight);
                    int lineCount = 1;
                    int messageLength = messages[currentMessage].length();
                    for (int index = 0; index < messageLength; index++) {
                        if (messages[currentMessage].charAt(index) == '\n') {
                            lineCount++;
                        }
                    }
                    int y = centerY - 14 * (lineCount - 1) / 2;
                    y++;
                    String line = getLine(messages[currentMessage], 0);
                    int lineIndex = 0;
                    while (line != null) {
                        drawBitmapString(graphics, line, 88, y, 3, 1);
                        line = getLine(messages[currentMessage], ++lineIndex);
                        y += 14;
                    }
                    int iconLeft = 0;
                    if (messageTypes[currentMessage] <= 1 || messageTypes[currentMessage] == 7) {
                        iconLeft = 1;
                    }
                    graphics.setClip(0, 0, 176, 204);
                    if (messageTypes[currentMessage] == 2) {
                        SpriteSheet.get(11).draw(graphics, 4, 146, 202, 16384);
                    } else if (messageTypes[currentMessage] > 2 && messageTypes[currentMessage] < 6) {
                        SpriteSheet.get(12).draw(graphics, messageTypes[currentMessage] - 3 << 2, 146, 202, 16384);
                    }
                    if (messageTypes[currentMessage] != 7) {
                        SpriteSheet.get(8).draw(graphics, 28, iconLeft != 0 ? 24 : 138, centerY + 11 + dialogHalfHeight,
                                (iconLeft != 0 ? 0 : 16777216) | 0x4000);
                        SpriteSheet.invalidate(iconLeft != 0 ? 24 : 138, centerY + 11 + dialogHalfHeight, 30, 30);
                    }
                    hudDrawn = 0;
                }
                break;
            case 19:
                drawSecretCode(graphics);
                break;
            default:
                break;
        }
        if (gameOverTimer >= 0) {
            gameOverTimer--;
            graphics.setColor(-5500388);
            graphics.setClip(0, 0, 176, 204);
            graphics.fillRect(0, 0, 176, 204);
            if (lives >= 1) {
                switch (2) {
                    case 1:
                        drawOutlinedString(graphics, "TE LAISSE PAS", 88, 85, -1, -16777216, 17);
                        drawOutlinedString(graphics, "ABATTRE !!", 88, 105, -1, -16777216, 17);
                        drawBitmapString(graphics, "Chargement...", 88, 182, 17, 0);
                        break;
                    case 2:
                        drawOutlinedString(graphics, "DON'T GET", 88, 85, -1, -16777216, 17);
                        drawOutlinedString(graphics, "YOURSELF KILLED !!", 88, 105, -1, -16777216, 17);
                        drawBitmapString(graphics, "Loading...", 88, 182, 17, 0);
                        break;
                    default:
                        break;
                }
            } else if (gameState != 9) {
                switch (2) {
                    case 1:
                        drawOutlinedString(graphics, "LA MANGOUSTE", 88, 85, -1, -16777216, 17);
                        drawOutlinedString(graphics, "T'A VAINCU.", 88, 105, -1, -16777216, 17);
                        break;
                    case 2:
                        drawOutlinedString(graphics, "GAME OVER", 88, 92, -1, -16777216, 17);
                        break;
                    default:
                        break;
                }
            }
            return;
        }
    }

    private void updateGame(Graphics graphics) {
        if (gameState != 20 && (pressedKeys & 0x400060) != 0 && gameOverTimer <= 0) {
            cursor = 0;
            stateTick = 0;
            gameState = 5;
            return;
        }
        updateSprites();
        if (gameState == 10) {
            return; // event 500 (completeLevel) has freed the level
        }
        if (!cameraLocked) {
            cameraTarget[0] = player.x;
            cameraTarget[1] = player.y - cameraYOffset;
            sceneFlags = player.flags;
        } else if (!player.isActive(0)) {
            cameraLocked = false;
        }
        updateCamera(cameraTarget[0], cameraTarget[1]);
        drawWorld(graphics);
        if (randomEventKind != 0) {
            if (randomEventKind == 1) {
                spawnRandomEnemy(false);
            } else if (randomEventKind == 2) {
                spawnRandomEnemy(true);
            } else {
                spawnRandomEnemy((random.nextInt() & 1) != 0);
            }
        }
        if (player.state == 17) {
            graphics.setFont(mediumBoldFont);
            if (playerDying) {
                updateDeath();
            }
        }
    }

    private static final void updateDeath() {
        if (gameOverTimer <= 0) {
            stats[4]++;
            if (lastKillMark != stats[4]) {
                playMusic(2);
                lastKillMark = (short) stats[4];
                gameOverTimer = 4;
            }
        } else if (gameOverTimer == 1) {
            deathCounter = 0;
            gameOverTimer = 0;
            playerDying = false;
            if (--lives < 0) {
                gameState = 11;
                stateTick = 16;
            } else {
                resetLevel(false);
                spawnLevelObjects(true);
                gameState = 9;
                inputDelay = 6;
                stateTick = 0;
            }
        }
    }

    private void loadTitleSprites(boolean stepwise, int index) {
        try {
            if (stepwise) {
                if (index == 19) {
                    openPack("/sa");
                    dataStream = CalraRel.getResourceAsStream(dataPath.getClass(), dataPath, "r");
                    dataStream.skip(entryOffsets[0] + dataBase);
                }
                SpriteSheet.sheets[index].load(dataStream);
                if (index != 23) {
                    return;
                }
            } else {
                openPack("/sa");
                dataStream = CalraRel.getResourceAsStream(dataPath.getClass(), dataPath, "r");
                if (index == 0) {
                    dataStream.skip(entryOffsets[1] + dataBase);
                    SpriteSheet.sheets[20].load(dataStream);
                } else {
                    dataStream.skip(entryOffsets[3] + dataBase);
                    SpriteSheet.sheets[22].load(dataStream);
                    SpriteSheet.sheets[23].load(dataStream);
                }
            }
            dataStream.close();
            dataStream = null;
            System.gc();
        } catch (Exception e) {}
    }

    private void drawProgressBar(Graphics graphics) {
        progress++;
        if (progress > progressMax) {
            progress = progressMax;
        }
        graphics.setColor(16763904);
        graphics.drawRect(barX - barMargin - 1, barY - barMargin - 1, barWidth + 2 * barMargin + 1,
                barHeight + 2 * barMargin + 1);
        graphics.fillRect(barX, barY, progress * barWidth / progressMax, barHeight);
    }

    private void drawTitle(Graphics graphics, int step) {
        if (step > 0 && step < 12) {
            graphics.setColor(-5500388);
            graphics.fillRect(0, 0, 176, 204);
            drawCenteredLines(graphics, messages[0], 18, -1);
        }
        if (step == 12) {
            graphics.setColor(-5500388);
            graphics.fillRect(0, 0, 176, 204);
        } else {
            graphics.setColor(-5500388);
            graphics.fillRect(0, 158, 176, 182);
        }
        graphics.setColor(6946823);
        graphics.fillRect(0, 158, 176, 22);
        graphics.setFont(smallFont);
        if (step < 18) {
            drawOutlinedString(graphics, "\u00a9 2003 Lumen Arcade", 88, 181, -214524, -9830393, 17);
        }
        if (step >= 0 && step <= 11) {
            drawProgressBar(graphics);
            return;
        }
        if (step == 0) {
            return;
        }
        SpriteSheet firstSheet = SpriteSheet.get(22);
        firstSheet.palette = !carnageMode[0] ? 0 : 2;
        if (step == 12) {
            firstSheet.palette = 1;
        }
        if (step >= 12) {
            firstSheet.draw(graphics, 0, 122, 20, 16384);
        }
        SpriteSheet secondSheet = SpriteSheet.get(21);
        secondSheet.palette = 0;
        if (step == 13) {
            secondSheet.palette = 1;
        }
        if (step >= 13) {
            secondSheet.draw(graphics, 0, 8, 87, 16384);
        }
        SpriteSheet thirdSheet = SpriteSheet.get(23);
        thirdSheet.palette = !carnageMode[0] ? 0 : 2;
        if (step == 14) {
            thirdSheet.palette = 1;
        }
        if (step >= 14) {
            thirdSheet.draw(graphics, 0, 122, 87, 16384);
        }
        SpriteSheet fourthSheet = SpriteSheet.get(20);
        fourthSheet.palette = carnageMode[0] ? 2 : 0;
        if (step == 15) {
            fourthSheet.palette = 1;
        }
        if (step >= 15) {
            fourthSheet.draw(graphics, 0, 49, 8, 16384);
        }
        SpriteSheet fifthSheet = SpriteSheet.get(19);
        fifthSheet.palette = 0;
        if (step == 16) {
            fifthSheet.palette = 1;
        }
        if (step >= 16) {
            fifthSheet.draw(graphics, 0, 4, 8, 16384);
        }
        if (step > 16 && carnageMode[0]) {
            drawOutlinedString(graphics, carnageModeLabel, 173, 4, -214524, -9830393, 24);
        }
    }

    private void drawArrows(Graphics graphics, int top, boolean showLeft, boolean showRight) {
        try {
            if (bannerImage == null) {
                bannerImage = CalraRel.createImage("/b.png", "r");
            }
        } catch (Exception e) {}
        int y = top + 6;
        if (showLeft) {
            graphics.setClip(2, y, 5, 9);
            graphics.drawImage(bannerImage, 2, y, 20);
        }
        if (showRight) {
            graphics.setClip(169, y, 5, 9);
            graphics.drawImage(bannerImage, 164, y, 20);
        }
    }

    private void drawMainMenu(Graphics graphics) {
        stateTick++;
        if (stateTick == 1) {
            pressedKeys = 0;
            messages = null;
            System.gc();
            graphics.setColor(-5500388);
            graphics.fillRect(0, 0, 176, 204);
            drawTitle(graphics, 17);
            if (menuMusicPending) {
                playMusic(0);
            }
            menuMusicPending = false;
        }
        graphics.setColor(6946823);
        graphics.fillRect(0, 158, 176, 22);
        drawArrows(graphics, 158, true, true);
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(-214524);
        graphics.setFont(monoFont);
        switch (menuMode) {
            case 0:
                graphics.drawString(menuLabels[cursor], 88, 160, 17);
                if (stateTick > 30) {
                    if ((stateTick & 7) >= 4) {
                        graphics.setFont(smallFont);
                        switch (2) {
                            case 1:
                                drawOutlinedString(graphics, "Presse 5", 88, 183, -214524, -9830393, 17);
                                break;
                            case 2:
                                drawOutlinedString(graphics, "Press 5", 88, 183, -214524, -9830393, 17);
                                break;
                            default:
                                break;
                        }
                    } else {
                        graphics.setColor(-5500388);
                        graphics.fillRect(0, 180, 176, 24);
                    }
                }
                if ((pressedKeys & 0x2028) != 0) {
                    cursor--;
                    if (cursor < 0) {
                        cursor = menuLabels.length - 1;
                    }
                    break;
                }
                if ((pressedKeys & 0x8050) != 0) {
                    cursor++;
                    if (cursor >= menuLabels.length) {
                        cursor = 0;
                    }
                    break;
                }
                if ((pressedKeys & 0x4083) != 0) {
                    if (cursor == 0) {
                        lives = 5;
                        gameState = 3;
                    } else if (cursor == 1) {
                        lives = 5;
                        level = 1;
                        menuMode = 2;
                    } else if (cursor == 2) {
                        stateTick = 0;
                        codeEntry = "____";
                        codeCursor = 0;
                        savedCarnageMode[0] = carnageMode[0];
                        carnageMode[0] = false;
                        gameState = 19;
                    } else if (cursor == 3) {
                        menuMode = 1;
                        optionsOrigin = 0;
                    } else if (cursor == 4) {
                        fromMenu = true;
                        gameState = 6;
                        openPack("/d");
                        loadTexts(3);
                    } else {
                        gameState = -1;
                    }
                    cursor = 0;
                    stateTick = 0;
                }
                break;
            case 1:
                updateSoundLabels();
                graphics.drawString(optionLabels[cursor], 88, 160, 17);
                if ((pressedKeys & 0x2028) != 0) {
                    cursor--;
                    if (cursor < 0) {
                        cursor = 2;
                    }
                    break;
                }
                if ((pressedKeys & 0x8050) != 0) {
                    cursor++;
                    if (cursor > 2) {
                        cursor = 0;
                    }
                    break;
                }
                if ((pressedKeys & 0x4083) != 0) {
                    switch (cursor) {
                        case 0:
                            soundOn = !soundOn;
                            updateSoundLabels();
                            break;
                        case 1:
                            {
                                selectedMessage = 0;
                                stateTick = 0;
                                gameState = 13;
                                openPack("/d");
                                loadTexts(2);
                                break;
                            }
                        default:
                            if (optionsOrigin == 0) {
                                menuMode = 0;
                                break;
                            }
                            if (optionsOrigin == 1) {
                                cursor = 0;
                                stateTick = 0;
                                gameState = 5;
                            }
                            break;
                    }
                    accessSaveData(true);
                    if (menuMode != 1) {
                        cursor = menuMode == 0 && unlockedLevel <= 1 ? 1 : 0;
                        selectedMessage = 0;
                    }
                    break;
                }
                if ((pressedKeys & 4) != 0) {
                    if (optionsOrigin == 1) {
                        cursor = 0;
                        gameState = 5;
                        break;
                    }
                    cursor = unlockedLevel <= 1 ? 1 : 0;
                    menuMode = 0;
                }
                break;
            case 2:
                if (unlockedLevel <= 1) {
                    graphics.setColor(-5500388);
                    graphics.fillRect(0, 0, 176, 204);
                    stateTick = 0;
                    gameState = 3;
                    break;
                }
                graphics.setColor(-214524);
                graphics.setFont(monoFont);
                switch (2) {
                    case 1:
                        if (level != 0) {
                            graphics.drawString(new StringBuffer().append("Chapitre ").append(level).toString(), 88,
                                    160, 17);
                            break;
                        }
                        graphics.drawString("Retour", 88, 160, 17);
                        break;
                    case 2:
                        if (level != 0) {
                            graphics.drawString(new StringBuffer().append("Chapter ").append(level).toString(), 88,
                                    160, 17);
                            break;
                        }
                        graphics.drawString("Back", 88, 160, 17);
                        break;
                    default:
                        break;
                }
                if ((pressedKeys & 0x2028) != 0) {
                    level--;
                    if (level < 0) {
                        level = 7;
                    }
                    if (level > unlockedLevel) {
                        level = unlockedLevel;
                    }
                    break;
                }
                if ((pressedKeys & 0x8050) != 0) {
                    level++;
                    if (level > 7) {
                        level = 0;
                    }
                    if (level > unlockedLevel) {
                        level = 0;
                    }
                    break;
                }
                if ((pressedKeys & 0x4083) != 0) {
                    stateTick = 0;
                    if (level != 0) {
                        gameState = 3;
                        break;
                    }
                    gameState = 4;
                    menuMode = 0;
                    level = 1;
                    break;
                }
                if ((pressedKeys & 4) != 0) {
                    gameState = 4;
                    menuMode = 0;
                    level = 1;
                }
                break;
            default:
                break;
        }
    }

    private static void drawOutlinedString(Graphics graphics, String text, int x, int y, int color, int outlineColor,
            int anchor) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    private static void accessSaveData(boolean save) {
        RecordStore store = null;
        try {
            store = CalraRel.openRecordStore("XIII", true, "r");
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            if (save) {
                byte[] record = new byte[10];
                record[0] = (byte) level;
                if (record[0] > 7) {
                    record[0] = 7;
                }
                record[1] = (byte) unlockedLevel;
                record[2] = soundOn ? (byte) 1 : (byte) 0;
                if (enumeration.hasNextElement()) {
                    store.setRecord(enumeration.nextRecordId(), record, 0, record.length);
                } else {
                    store.addRecord(record, 0, record.length);
                }
            } else if (enumeration.hasNextElement()) {
                byte[] record = store.getRecord(enumeration.nextRecordId());
                level = record[0];
                unlockedLevel = record[1];
                soundOn = record[2] != 0;
                if (!soundOn) {
                    stopMusic();
                }
            }
            enumeration.destroy();
        } catch (Exception e) {}
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {}
        System.gc();
    }

    static final boolean addSprite(Sprite2 sprite) {
        for (int index = 0; index < 512; index++) {
            if (sprites[index] == null) {
                sprites[index] = sprite;
                if (freeSlots == 0) {
                    spriteCount++;
                } else {
                    freeSlots--;
                }
                lastSpriteIndex = index;
                return true;
            }
        }
        return false;
    }

    static final void removeSprite(Sprite2 sprite) {
        for (int index = 0; index < 512; index++) {
            if (sprites[index] != null) {
                if (sprites[index].parent == sprite) {
                    removeSprite(sprites[index]);
                }
                if (sprites[index] == sprite) {
                    sprites[index] = null;
                    freeSlots++;
                }
            }
        }
    }

    private static void resetLevel(boolean freeResources) {
        randomEventKind = 0;
        twoPlayers = false;
        cameraLocked = false;
        letterboxHeight = 0;
        letterboxSpeed = 0;
        if (level <= 3) {
            hudIconFrame = 0;
        } else if (level >= 5) {
            hudIconFrame = 8;
        } else {
            hudIconFrame = -1;
        }
        if (freeResources) {
            tilePixels[0] = null;
            tilePixels[1] = null;
            tileMap = null;
            overlayMap = null;
            messages = null;
            tileImages[0] = null;
            tileImages[1] = null;
            for (int index = 25; index <= 26; index++) {
                SpriteSheet.sheets[index] = null;
                SpriteSheet.imageCache[index] = null;
            }
        }
        for (int index = 0; index < spriteCount; index++) {
            sprites[index] = null;
        }
        spriteCount = 0;
        freeSlots = 0;
        mapValid = false;
        timeRunning = false;
        sparkleStart = null;
        sparkleCount = null;
        sparkles = null;
        sparkleTotal = 0;
        hudImage = null;
    }

    private static void resetPlayerState() {
        deathCounter = 0;
        startX = -1;
        startY = -1;
        startFacing = false;
        twoPlayers = false;
        cameraLocked = false;
        startFixed = false;
        letterboxHeight = 0;
        letterboxSpeed = 0;
        cameraX = -2520;
        cameraY = 0;
        if (carnageMode[0]) {
            for (int index = 0; index < 4; index++) {
                weaponsOwned[index] = true;
                ammo[index] = 5000;
            }
        } else if (level != 2 && level != 6) {
            for (int index = 0; index < 4; index++) {
                weaponsOwned[index] = false;
                ammo[index] = 0;
            }
        }
        lastMapX = -176;
        lastMapY = -204;
        weaponsOwned[0] = true;
        ammo[0] = -1;
        currentWeapon = 0;
    }

    private static void buildTileImages(int layer) {
        int pixelsPerTile = 676;
        tileImages[layer] = null;
        rgbBuffer = new int[pixelsPerTile];
        tileImages[layer] = new Image[imageCounts[layer]];
        for (int tile = 0; tile < imageCounts[layer]; tile++) {
            int start = tile * pixelsPerTile;
            for (int pixel = 0; pixel < pixelsPerTile; pixel++) {
                rgbBuffer[pixel] = SpriteSheet.toArgb(palettes[layer][tilePixels[layer][start + pixel] & 0xff]);
            }
            tileImages[layer][tile] = Image.createRGBImage(rgbBuffer, 26, 26, layer == 1);
        }
        tilePixels[layer] = null;
        rgbBuffer = null;
        System.gc();
    }

    // Reads a run-length encoded tileset image with its palette and collision data.
    private static void loadTileset(int entry, int layer) {
        try {
            byte[] collision = readPackEntry(5 + entry);
            InputStream stream = CalraRel.getResourceAsStream(random.getClass(), dataPath, "r");
            stream.skip(entryOffsets[0 + entry] + dataBase);
            byte[] header = new byte[8];
            stream.read(header);
            int position = 0;
            int encodedLength = (short) (header[position++] & 0xff) + (short) ((header[position++] & 0xff) << 8);
            int width = (short) (header[position++] & 0xff) + (short) ((header[position++] & 0xff) << 8);
            int height = (short) (header[position++] & 0xff) + (short) ((header[position++] & 0xff) << 8);
            int tileCount = width / 26 * (height / 26);
            int colorCount = (header[position++] & 0xff) + ((header[position++] & 0xff) << 8);
            byte[] paletteData = new byte[colorCount * 2];
            stream.read(paletteData);
            int paletteOffset = 0;
            short[] colors = new short[colorCount];
            for (int index = 0; index < colorCount; index++) {
                colors[index] = (short) (paletteData[paletteOffset++] & 0xff);
                colors[index] += (short) ((paletteData[paletteOffset++] & 0xff) << 8);
                if ((colors[index] & 0xfff) == 3855) {
                    colors[index] = 4095;
                }
            }
            byte[] pixels = new byte[tileCount * 676];
            int pixelIndex = 0;
            int readCount = 0;
            byte[] buffer = new byte[1];
            while (readCount < encodedLength) {
                readCount++;
                stream.read(buffer);
                int value = buffer[0] & 0xff;
                if (value > 127) {
                    readCount++;
                    stream.read(buffer);
                    int repeated = buffer[0] & 0xff;
                    while (--value >= 128) {
                        pixels[pixelIndex++] = (byte) repeated;
                    }
                    continue;
                }
                pixels[pixelIndex++] = (byte) value;
            }
            collisionData[layer] = collision;
            tilePixels[layer] = pixels;
            imageCounts[layer] = tileCount;
            palettes[layer] = colors;
            imageWidths[layer] = width;
            imageHeights[layer] = height;
            stream.close();
        } catch (Exception e) {}
        System.gc();
    }

    private static void loadLevelMap() {
        tileImages[0] = null;
        tileImages[1] = null;
        openPack("/t");
        loadTileset(levelResourceIndex[level - 1 << 2], 0);
        if (levelResourceIndex[1 + (level - 1 << 2)] != -1) {
            loadTileset(levelResourceIndex[1 + (level - 1 << 2)], 1);
        } else {
            tilePixels[1] = null;
        }
        if (levelResourceIndex[2 + (level - 1 << 2)] != -1) {
            byte[] data = readPackEntry(10 + levelResourceIndex[2 + (level - 1 << 2)]);
            int colorCount = (data[1] & 0xff) - 1;
            for (int index = 0; index < colorCount; index++) {
                palettes[0][index] = (short) (data[2 + (index << 1)] & 0xff | (data[3 + (index << 1)] & 0xff) << 8);
            }
        }
        if (tilePixels[1] != null && levelResourceIndex[3 + (level - 1 << 2)] != -1) {
            byte[] data = readPackEntry(10 + levelResourceIndex[3 + (level - 1 << 2)]);
            int colorCount = (data[1] & 0xff) - 1;
            for (int index = 0; index < colorCount; index++) {
                palettes[1][index] = (short) (data[2 + (index << 1)] & 0xff | (data[3 + (index << 1)] & 0xff) << 8);
                if ((palettes[1][index] & 0xfff) == 3855) {
                    palettes[1][index] = 4095;
                }
            }
        }
        buildTileImages(0);
        if (tilePixels[1] != null) {
            buildTileImages(1);
        }
        openPack("/l");
        byte[] data = readPackEntry(0 + level - 1);
        mapWidth = data[0] & 0xff;
        mapHeight = data[1] & 0xff;
        int size = mapWidth * mapHeight;
        tileMap = new byte[size];
        System.arraycopy(data, 2, tileMap, 0, size);
        if (tileImages[1] != null) {
            byte[] overlay = readPackEntry(7 + level - 1);
            overlayMap = new byte[size];
            System.arraycopy(overlay, 2, overlayMap, 0, size);
        } else {
            overlayMap = null;
        }
        System.gc();
    }

    static final int getTile(int column, int row) {
        if (column >= 0 && column < mapWidth * 2 && row >= 0 && row < mapHeight * 2) {
            if (overlayMap != null) {
                byte tile = overlayMap[(column >> 1) + (row >> 1) * mapWidth];
                if (tile > -1) {
                    if (tile > imageCounts[1]) {
                        return 248;
                    }
                    int cellX = tile % (imageWidths[1] / 26) * 2 + (column & 1);
                    int cellY = tile / (imageWidths[1] / 26) * 2 + (row & 1);
                    byte value = collisionData[1][cellX + cellY * (imageWidths[1] / 26 * 2)];
                    if (value != 0) {
                        return 0xf0 | value;
                    }
                }
            }
            byte tile = tileMap[(column >> 1) + (row >> 1) * mapWidth];
            if (tile <= 0) {
                return 0;
            }
            if (tile > imageCounts[0]) {
                return 8;
            }
            int cellX = tile % (imageWidths[0] / 26) * 2 + (column & 1);
            int cellY = tile / (imageWidths[0] / 26) * 2 + (row & 1);
            return collisionData[0][cellX + cellY * (imageWidths[0] / 26 * 2)];
        }
        return -1;
    }

    static final int getTileAt(int x, int y) {
        return getTile(x >> 3, y >> 3);
    }

    private static void loadTexts(int entry) {
        try {
            byte[] data = readPackEntry(entry);
            String line = "";
            String[] texts = new String[120];
            int[] types = new int[120];
            int count = 0;
            for (int index = 0; index < 32; index++) {
                texts[index] = "";
            }
            for (int index = 0; index < data.length; index++) {
                char character = (char) data[index];
                if (character != '\n') {
                    if (character == '\r') {
                        if (line.length() == 0) {
                            count++;
                        } else if (texts[count].length() != 0) {
                            texts[count] = new StringBuffer().append(texts[count]).append("\n").toString();
                        }
                        texts[count] = new StringBuffer().append(texts[count]).append(line).toString();
                        line = "";
                    } else if (character == '#') {
                        index++;
                        types[count] = data[index] - 48;
                    } else if (character == '~') {
                        line = new StringBuffer().append(line)
                                .append(cMIDlet.instance.getAppProperty("MIDlet-Version")).toString();
                    } else {
                        line = new StringBuffer().append(line).append(character).toString();
                    }
                }
            }
            messages = new String[count];
            messageTypes = new int[count];
            for (int index = 0; index < count; index++) {
                messages[index] = texts[index];
                messageTypes[index] = types[index];
            }
            for (int index = 0; index < 32; index++) {
                texts[index] = null;
            }
            System.gc();
            return;
        } catch (Exception e) {}
    }

    private static final void spawnLevelObjects(boolean respawn) {
        inputDelay = 6;
        fontImages[0] = null;
        bannerImage = null;
        int offset = 0;
        int[] values = new int[16];
        byte[] data = readPackEntry(14 + level - 1);
        for (int index = 0; index < 24; index++) {
            if (messageShown[index] == 1) {
                messageShown[index] = 0;
            }
        }
        while (true) {
            if (offset >= data.length) {
                System.gc();
                if (level >= 5) {
                    sparkleStart = new int[64];
                    sparkleCount = new int[64];
                    sparkles = new int[256][4];
                    resetSparkles();
                }
                hudImage = Image.createImage(176, 32);
                return;
            }
            for (int index = 0; index < 16; index++) {
                values[index] = 0;
            }
            int valueCount = data[offset++] & 0xff;
            for (int index = 0; index < valueCount; index++) {
                values[index] = ((data[offset] & 0xff) << 8) + (data[offset + 1] & 0xff);
                offset += 2;
            }
            int kind = values[0];
            int x = values[1];
            int y = values[2];
            for (int index = 0; index < 13; index++) {
                Sprite2.spawnParams[index] = values[index + 3];
            }
            switch (kind) {
                case 0:
                    {
                        mainSprite.sheet = SpriteSheet.get(24);
                        if (x == 0 && y == 0) {
                            break;
                        }
                        if (Sprite2.spawnParams[1] == 0) {
                            player = mainSprite;
                            if (startX == -1 && startY == -1) {
                                startX = x << 8;
                                startY = y << 8;
                                startFacing = Sprite2.spawnParams[0] != 0;
                            } else {
                                stats[2] = 0;
                                stats[1] = 0;
                            }
                        }
                        addSprite(mainSprite);
                        mainSprite.parent = world;
                        layer2Index = lastSpriteIndex;
                        if (startX == -1 && startY == -1) {
                            mainSprite.setPosition(x << 8, y << 8, startFacing);
                        } else {
                            mainSprite.setPosition(startX, startY, startFacing);
                        }
                        if (Sprite2.spawnParams[1] == 2) {
                            mainSprite.params[5] = 770;
                            break;
                        }
                        mainSprite.params[5] = Sprite2.spawnParams[1];
                        break;
                    }
                case 1:
                    new Sprite2(458754, 26, world, x, y, 18, 1);
                    break;
                case 2:
                    {
                        twoPlayers = true;
                        altSprite.sheet = SpriteSheet.get(25);
                        if (x == 0 && y == 0) {
                            break;
                        }
                        if (Sprite2.spawnParams[1] == 0 && !respawn) {
                            player = altSprite;
                            if (startX == -1 && startY == -1) {
                                startX = x << 8;
                                startY = y << 8;
                                startFacing = Sprite2.spawnParams[0] != 0;
                            }
                        }
                        addSprite(altSprite);
                        altSprite.parent = world;
                        if (startX == -1 && startY == -1 || !startFixed || respawn) {
                            altSprite.setPosition(x << 8, y << 8, startFacing);
                        } else {
                            altSprite.setPosition(startX, startY, startFacing);
                        }
                        if (Sprite2.spawnParams[1] == 2) {
                            altSprite.params[5] = 770;
                            break;
                        }
                        altSprite.params[5] = Sprite2.spawnParams[1];
                        break;
                    }
                case 3:
                    new Sprite2(2293785, 15, world, x, y, Sprite2.spawnParams[0], 1);
                    break;
                case 5:
                    new Sprite2(3, 13, world, x, y, 0, 0);
                    break;
                case 6:
                    new Sprite2(6, 1, world, x, y, 0, 3);
                    break;
                case 7:
                    new Sprite2(2555908, 26, world, x, y, 30, 1);
                    break;
                case 10:
                    if (doorOpened && (level == 1 && Sprite2.spawnParams[2] == 1050
                            || level == 2 && Sprite2.spawnParams[2] == 1001)) {
                        break;
                    }
                    new Sprite2(1048590, -1, world, x, y, 1, 0);
                    break;
                case 11:
                    if (respawn && Sprite2.spawnParams[2] != 0) {
                        break;
                    }
                    new Sprite2(1048596, -1, world, x, y, 31, 0);
                    break;
                case 12:
                    new Sprite2(1048597, -1, world, x, y, 31, 0);
                    break;
                case 13:
                    new Sprite2(1048590, -1, world, x, y, 2, 0);
                    break;
                case 20:
                    new Sprite2(1179653, 3, world, x, y, 31, 0);
                    break;
                case 22:
                    new Sprite2(131084, 17, world, x, y, 31, 0);
                    break;
                case 23:
                    Sprite2.spawnParams[0] = 0;
                    new Sprite2(131084, 5, world, x - 2, y, 31, 0);
                    break;
                case 40:
                    new Sprite2(18, 7, world, x, y, 31, 3);
                    break;
                case 50:
                    new Sprite2(1048599, 16, world, x, y, 31, 0);
                    break;
                case 100:
                    levelTitleIndex = values[1] - 1;
                    break;
                case 1000:
                    new Sprite2(1048595, 4, world, x, y, 31, 0);
                    break;
                default:
                    break;
            }
        }
    }

    private final void spawnRandomEnemy(boolean fromRight) {
        randomEventTimer -= eventMode;
        if (randomEventTimer > 0) {
            return;
        }
        if (randomEventCount >= 3) {
            if (randomEventTimer > -70) {
                return;
            }
            randomEventCount = 0;
        }
        randomEventTimer = 0;
        for (int index = 0; index < spriteCount; index++) {
            Sprite2 sprite = sprites[index];
            if (sprite != null && (sprite.type & 0x10000) != 0 && sprite.isActive(0) && sprite.health > 0) {
                randomEventTimer++;
            }
        }
        if (randomEventTimer >= 3) {
            return;
        }
        int variant = Math.abs(random.nextInt() % (2 + (level >> 1)));
        Sprite2.spawnParams[0] = 0;
        Sprite2.spawnParams[1] = 9999;
        Sprite2.spawnParams[2] = 15;
        Sprite2.spawnParams[3] = 15;
        Sprite2.spawnParams[4] = 1;
        Sprite2.spawnParams[5] = fromRight ? 1 : 0;
        Sprite2.spawnParams[6] = variant;
        Sprite2.spawnParams[7] = 1;
        Sprite2.spawnParams[8] = -(random.nextInt() & 1) << 1;
        if (variant > 1) {
            Sprite2.spawnParams[6]++;
        }
        if (level > 4) {
            Sprite2.spawnParams[6] += 2;
        }
        randomEventTimer = 70 - (eventMode == 2 ? 0 : random.nextInt() & 0x1f);
        randomEventCount++;
        Sprite2 enemy = new Sprite2(458754, 26, world, (-cameraX >> 8) + (fromRight ? 107 : 0), (-cameraY >> 8) + 56,
                18, 1);
        enemy.flags |= 0x20000000;
        enemy.params[6] -= 3;
    }

    static final void setCheckpoint(int x, int y, boolean facing, boolean fixed) {
        startX = x << 8;
        startY = y << 8;
        startFacing = facing;
        startFixed = fixed;
        for (int index = 0; index < 24; index++) {
            if (messageShown[index] == 1) {
                messageShown[index] = 2;
            }
        }
    }

    static final void triggerEvent(int event) {
        if (event == 0) {
            return;
        }
        if (event == 500) {
            completeLevel();
        } else if (event >= 600 && event < 700) {
            switch (event) {
                case 600:
                case 601:
                case 602:
                case 603:
                    break;
                case 604:
                case 605:
                case 606:
                    eventMode = 2;
                    break;
                case 620:
                    Sprite2.spawnParams[0] = 7;
                    Sprite2.spawnParams[1] = 25;
                    Sprite2.spawnParams[2] = 0;
                    Sprite2.spawnParams[3] = 0;
                    new Sprite2(22, 8, null, 166, 91, 32, 3);
                    return;
                case 650:
                    letterboxSpeed = 2;
                    return;
                case 651:
                    letterboxSpeed = -2;
                    return;
                default:
                    return;
            }
            if (event <= 603) {
                eventMode = 1;
            } else {
                event -= 3;
            }
            eventMode++;
            randomEventKind = event - 600;
        } else {
            if (event >= 1000 && event < 2000) {
                event -= 1000;
                for (int index = 0; index < spriteCount; index++) {
                    if (sprites[index] != null && (sprites[index].type & 0x100000) != 0
                            && sprites[index].linkId == event) {
                        sprites[index].enabled = true;
                        if (sprites[index].type == 1048596 || sprites[index].type == 1048597) {
                            sprites[index].flags |= 0x20000000;
                        }
                        if (sprites[index].type == 1048581) {
                            sprites[index].animation = 1;
                            sprites[index].animationChanged = 1;
                            sprites[index].type = 1179653;
                        }
                    }
                }
                return;
            }
            if (event >= 2000 && event < 3000) {
                event -= 2000;
                for (int index = 0; index < spriteCount; index++) {
                    if (sprites[index] != null && (sprites[index].type & 0x100000) != 0
                            && sprites[index].linkId == event) {
                        sprites[index].enabled = false;
                        if (sprites[index].type != 1048599) {
                            if (sprites[index].type == 1179653) {
                                sprites[index].animation = 0;
                                sprites[index].animationChanged = 1;
                                sprites[index].type = 1048581;
                            } else if (sprites[index].type == 1048597) {
                                cameraLocked = false;
                            }
                        }
                    }
                }
                return;
            }
            if (event >= 3000 && event < 4000) {
                event -= 3000;
                if (event >= 500 && event <= 600) {
                    Sprite2 target = null;
                    for (int index = 0; index < spriteCount; index++) {
                        target = sprites[index];
                        if (target != null && target.type == 2293785) {
                            break;
                        }
                        target = null;
                    }
                    if (target == null) {
                        return;
                    }
                    target.params[0] = 0;
                    target.state = 0;
                    target.params[1] = 0;
                    target.params[4] = 0;
                    switch (event) {
                        case 500:
                            target.speedX = -1536;
                            target.state = 31;
                            target.params[5] = 35;
                            return;
                        case 501:
                            target.state = 32;
                            target.params[5] = 32;
                            return;
                        case 502:
                            target.state = 33;
                            target.params[5] = 33;
                            return;
                        case 503:
                            target.state = 35;
                            return;
                        case 504:
                        case 505:
                            target.speedX = -1536;
                            target.flags &= 0xfeffffff;
                            target.state = 4;
                            target.params[5] = 35;
                            target.params[7] = event == 504 ? 1 : 2;
                            return;
                        case 506:
                            target.params[1] = -32768;
                            target.params[4] = 16384;
                            target.state = 2;
                            target.params[5] = 32;
                            return;
                        case 550:
                            target.flags &= 0xfeffffff;
                            target.params[2] = 290816;
                            target.params[3] = 30720;
                            target.params[1] = -32768;
                            target.params[4] = 16384;
                            target.health = target.maxHealth;
                            return;
                        case 551:
                            target.flags &= 0xfeffffff;
                            target.params[2] = 37120;
                            target.params[3] = 32000;
                            target.params[1] = -32768;
                            target.params[4] = 16384;
                            target.health = target.maxHealth;
                            return;
                        case 552:
                            target.params[2] = 175360;
                            target.params[3] = 4096;
                            target.health = target.maxHealth;
                            return;
                        case 553:
                            target.flags &= 0xfeffffff;
                            target.params[2] = 196608;
                            target.params[3] = 11520;
                            target.state = 33;
                            target.params[5] = 33;
                            target.health = target.maxHealth;
                            return;
                        case 554:
                            target.params[2] = 360960;
                            target.params[3] = 41984;
                            target.health = target.maxHealth;
                            return;
                        default:
                            return;
                    }
                }
                switch (event) {
                    case 0:
                        if (doorOpened) {
                            break;
                        }
                        overlayMap[60 + 6 * mapWidth] = -1;
                        overlayMap[60 + 7 * mapWidth] = -1;
                        overlayMap[60 + 8 * mapWidth] = -1;
                        overlayMap[60 + 9 * mapWidth] = 1;
                        overlayMap[61 + 9 * mapWidth] = 1;
                        overlayMap[62 + 9 * mapWidth] = 1;
                        mapValid = false;
                        doorOpened = true;
                        break;
                    case 1:
                        if (doorOpened) {
                            break;
                        }
                        overlayMap[26 + 6 * mapWidth] = -1;
                        overlayMap[26 + 7 * mapWidth] = -1;
                        overlayMap[26 + 8 * mapWidth] = 1;
                        overlayMap[27 + 8 * mapWidth] = 1;
                        overlayMap[28 + 8 * mapWidth] = 1;
                        mapValid = false;
                        doorOpened = true;
                        break;
                    case 2:
                        if (doorOpened) {
                            break;
                        }
                        overlayMap[36 + 8 * mapWidth] = -1;
                        overlayMap[36 + 9 * mapWidth] = -1;
                        overlayMap[36 + 10 * mapWidth] = -1;
                        overlayMap[36 + 11 * mapWidth] = 1;
                        overlayMap[37 + 11 * mapWidth] = 1;
                        overlayMap[38 + 11 * mapWidth] = 1;
                        mapValid = false;
                        doorOpened = true;
                        break;
                    case 10:
                        altSprite.x = 126976;
                        altSprite.y = 18176;
                        altSprite.state = 0;
                        altSprite.params[5] = 770;
                        altSprite.flags &= 0xfeffffff;
                        break;
                    case 11:
                        mainSprite.setAnimation(16);
                        mainSprite.state = 30;
                        break;
                    case 12:
                        for (int index = 0; index < 512; index++) {
                            Sprite2 sprite = sprites[index];
                            if (sprite != null && sprite.type == 2555908) {
                                sprite.state = 4;
                                break;
                            }
                        }
                        break;
                    case 14:
                        Sprite2.spawnParams[0] = 1;
                        Sprite2.spawnParams[1] = 0;
                        new Sprite2(1179653, 3, world, 486, 64, 31, 0).flags |= 0x20000000;
                        break;
                    case 15:
                        altSprite.params[4] = 1;
                        altSprite.state = 11;
                        altSprite.setAnimation(16);
                        break;
                    case 16:
                        Sprite2.spawnParams[0] = 1;
                        Sprite2.spawnParams[1] = 0;
                        new Sprite2(1179653, 3, world, 1134, 178, 31, 0).flags |= 0x20000000;
                        break;
                    case 17:
                        Sprite2.spawnParams[0] = 1;
                        Sprite2.spawnParams[1] = 0;
                        new Sprite2(1179653, 3, world, 1006, 142, 31, 0).flags |= 0x20000000;
                        break;
                    case 18:
                        player.stateFlags |= 1;
                        player.setAnimation(3);
                        break;
                    case 19:
                        player.stateFlags &= ~1;
                        player.setAnimation(0);
                        break;
                    case 20:
                        {
                            Sprite2.spawnParams[0] = 0;
                            Sprite2.spawnParams[1] = 9999;
                            Sprite2.spawnParams[2] = 10;
                            Sprite2.spawnParams[3] = 10;
                            Sprite2.spawnParams[4] = 1;
                            Sprite2.spawnParams[5] = 0;
                            Sprite2.spawnParams[6] = 255;
                            Sprite2.spawnParams[7] = 1;
                            Sprite2.spawnParams[8] = -1;
                            Sprite2.scripted = true;
                            Sprite2 enemy = new Sprite2(458754, 26, world, 130, player.y, 0, 1);
                            enemy.flags |= 0x20000000;
                            enemy.stateFlags &= ~5;
                            break;
                        }
                    case 21:
                        {
                            Sprite2.spawnParams[0] = 0;
                            Sprite2.spawnParams[1] = 9999;
                            Sprite2.spawnParams[2] = 10;
                            Sprite2.spawnParams[3] = 10;
                            Sprite2.spawnParams[4] = 1;
                            Sprite2.spawnParams[5] = 1;
                            Sprite2.spawnParams[6] = 1;
                            Sprite2.spawnParams[7] = 1;
                            Sprite2.spawnParams[8] = 0;
                            new Sprite2(458754, 26, world, 265, 71, 18, 1).flags |= 0x20000000;
                            Sprite2.spawnParams[8] = -2;
                            Sprite2 enemy = new Sprite2(458754, 26, world, 265, 71, 18, 1);
                            enemy.flags |= 0x20000000;
                            enemy.speedX -= 512;
                            break;
                        }
                    case 22:
                        Sprite2.spawnParams[0] = 0;
                        Sprite2.spawnParams[1] = 9999;
                        Sprite2.spawnParams[2] = 10;
                        Sprite2.spawnParams[3] = 10;
                        Sprite2.spawnParams[4] = 1;
                        Sprite2.spawnParams[5] = 0;
                        Sprite2.spawnParams[6] = 1;
                        Sprite2.spawnParams[7] = 1;
                        Sprite2.spawnParams[8] = 0;
                        CalraRel.out.println("Spads 22");
                        new Sprite2(458754, 26, world, 100, 71, 18, 1).flags |= 0x20000000;
                        break;
                    case 23:
                        hudIconFrame = 4;
                        hudDrawn = 0;
                        break;
                    case 900:
                        gameState = -1;
                        break;
                    default:
                        break;
                }
            } else {
                if (event >= 4000 && event < 5000) {
                    event -= 4000;
                    for (int index = 0; index < spriteCount; index++) {
                        if (sprites[index] != null && sprites[index].linkId == event) {
                            sprites[index].animation = 1 - sprites[index].animation;
                        }
                    }
                    return;
                }
                if (event >= 700 && event <= 800) {
                    if (!twoPlayers && event >= 750 && event <= 800) {
                        return;
                    }
                    mainSprite.state = 0;
                    altSprite.state = 0;
                    if (player == mainSprite && event >= 750 && event <= 800
                            || player == altSprite && event >= 700 && event < 750) {
                        if (player == mainSprite) {
                            player = altSprite;
                        } else {
                            player = mainSprite;
                        }
                        updateCamera(player.x, player.y);
                    }
                    hudDrawn = 0;
                    if (event >= 750) {
                        event -= 50;
                    }
                    Sprite2 other = player == mainSprite ? altSprite : mainSprite;
                    switch (event) {
                        case 700:
                            player.params[5] = 0;
                            if (twoPlayers) {
                                other.params[5] = 2049;
                            }
                            break;
                        case 701:
                            player.params[5] = 0;
                            if (twoPlayers && other.params[5] == 2049) {
                                other.params[5] = 770;
                            }
                            break;
                        case 702:
                            player.params[5] = 770;
                            if (twoPlayers) {
                                other.params[5] = 2051;
                            }
                            break;
                        case 703:
                            player.params[5] = 770;
                            if (twoPlayers) {
                                other.params[5] = 2052;
                            }
                            break;
                        case 704:
                            player.params[5] = 261;
                            if (twoPlayers) {
                                other.params[5] = 2051;
                            }
                            break;
                        case 705:
                            player.params[5] = 261;
                            if (twoPlayers) {
                                other.params[5] = 2052;
                            }
                            break;
                        case 706:
                        case 726:
                            player.params[5] = 0x306 | (event == 706 ? 1024 : 0);
                            if (twoPlayers) {
                                other.params[5] = 2049;
                            }
                            break;
                        case 707:
                        case 727:
                            player.params[5] = 261;
                            if (twoPlayers) {
                                other.params[5] = 0x306 | (event == 707 ? 1024 : 0);
                            }
                            break;
                        case 709:
                            player.stateFlags &= ~1;
                            player.params[5] = 2051;
                            break;
                        case 710:
                            player.stateFlags &= ~1;
                            player.params[5] = 2052;
                            break;
                        case 711:
                            {
                                player.params[5] = 770;
                                player.speedY = 0;
                                player.speedX = 0;
                                if (twoPlayers) {
                                    other.params[5] = 770;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        }
    }

    private static void updateSprites() {
        for (int index = 0; index < spriteCount; index++) {
            if (sprites[index] != null) {
                sprites[index].update();
            }
        }
        for (int index = 0; index < spriteCount; index++) {
            if (sprites[index] != null && ((sprites[index].flags & 0x20000000) != 0 || sprites[index].isActive(1))) {
                sprites[index].move();
            }
        }
    }

    private static final void resetSparkles() {
        sparkleTotal = 0;
        for (int index = 0; index < 64; index++) {
            sparkleStart[index] = -1;
            sparkleCount[index] = 0;
        }
    }

    private static final void drawTile(int mapIndex, int x, int y, int cell) {
        if (tileMap[mapIndex] > -1) {
            mapGraphics.setClip(x, y, 26, 26);
            mapGraphics.clipRect(0, 0, 176, 172);
            mapGraphics.drawImage(tileImages[0][tileMap[mapIndex]], x, y, 20);
        } else {
            mapGraphics.setClip(x, y, 26, 26);
            mapGraphics.clipRect(0, 0, 176, 172);
            mapGraphics.setColor((palettes[0][0] & 0xf00) << 12 | (palettes[0][0] & 0xf0) << 8
                    | (palettes[0][0] & 0xf) << 4 | 0xff000000);
            mapGraphics.fillRect(x, y, 26, 26);
            if (level >= 5) {
                // empty tiles get a random set of stars, generated once per screen cell
                if (sparkleStart[cell] == -1) {
                    sparkleStart[cell] = sparkleTotal;
                    if ((random.nextInt() & 7) <= 1) {
                        if (sparkleTotal < 256) {
                            sparkles[sparkleTotal][3] = 0;
                            sparkles[sparkleTotal][0] = x + 1 + Math.abs(random.nextInt() % 24);
                            sparkles[sparkleTotal][1] = y + 1 + Math.abs(random.nextInt() % 24);
                            sparkles[sparkleTotal][2] = 822083583;
                            sparkleCount[cell] = 1;
                            sparkleTotal++;
                        } else {
                            sparkleCount[cell] = 0;
                        }
                    } else {
                        int wanted = (random.nextInt() & 3) - 1;
                        int added;
                        for (added = 0; added < wanted && sparkleTotal < 256; added++) {
                            sparkles[sparkleTotal][3] = 1;
                            sparkles[sparkleTotal][0] = x + (random.nextInt() & 0x19);
                            sparkles[sparkleTotal][1] = y + (random.nextInt() & 0x19);
                            sparkles[sparkleTotal][2] = (random.nextInt() & 0x3f) + 180;
                            sparkleTotal++;
                        }
                        sparkleCount[cell] = added;
                    }
                }
                for (int index = sparkleStart[cell]; index < sparkleStart[cell] + sparkleCount[cell]; index++) {
                    int sparkleX = sparkles[index][0];
                    int sparkleY = sparkles[index][1];
                    if (sparkles[index][3] == 0) {
                        mapGraphics.setColor(16777215);
                        mapGraphics.fillRect(sparkleX, sparkleY, 1, 1);
                        mapGraphics.setColor(11184810);
                        mapGraphics.fillRect(sparkleX - 1, sparkleY - 1, 1, 1);
                        mapGraphics.fillRect(sparkleX + 1, sparkleY - 1, 1, 1);
                        mapGraphics.fillRect(sparkleX - 1, sparkleY + 1, 1, 1);
                        mapGraphics.fillRect(sparkleX + 1, sparkleY + 1, 1, 1);
                    } else {
                        mapGraphics.setColor(sparkles[index][2], sparkles[index][2], sparkles[index][2]);
                        mapGraphics.fillRect(sparkleX, sparkleY, 1, 1);
                    }
                    mapGraphics.setColor(16777215);
                }
            }
        }
        if (overlayMap != null && overlayMap[mapIndex] > -1) {
            mapGraphics.setClip(x, y, 26, 26);
            mapGraphics.clipRect(0, 0, 176, 172);
            mapGraphics.drawImage(tileImages[1][overlayMap[mapIndex]], x, y, 20);
        }
    }

    private static void drawMap(Graphics graphics) {
        mapGraphics = graphics;
        int scrollX = -(world.x >> 8) * 26 / 16;
        int scrollY = -(world.y >> 8) * 26 / 16;
        if (lastMapX != scrollX) {
            mapValid = false;
        }
        if (lastMapY != scrollY) {
            mapValid = false;
        }
        if (!mapValid) {
            invalidateMap();
            if (level >= 5) {
                resetSparkles();
            }
        }
        int screenY = -(scrollY % 26);
        int row = scrollY / 26;
        int cellRow = 0;
        for (; row < mapHeight && screenY <= 182; screenY += 26) {
            int screenX = -(scrollX % 26);
            int rowStart = row * mapWidth;
            int column = scrollX / 26;
            int cellColumn = 0;
            for (; column < mapWidth && screenX <= 182; screenX += 26) {
                if (dirtyTiles[cellRow][cellColumn]) {
                    drawTile(column + rowStart, column * 26 - scrollX, row * 26 - scrollY, cellRow * 8 + cellColumn);
                    dirtyTiles[cellRow][cellColumn] = false;
                }
                column++;
                cellColumn++;
            }
            row++;
            cellRow++;
        }
        lastMapX = scrollX;
        lastMapY = scrollY;
    }

    private static void drawWorld(Graphics graphics) {
        int minX = -((mapWidth * 26 - 182 << 8) * 16 / 26);
        int minY = -((mapHeight * 26 - 182 << 8) * 16 / 26);
        if (cameraX > 0) {
            cameraX = 0;
        }
        if (cameraX < minX) {
            cameraX = minX;
        }
        if (cameraY > 0) {
            cameraY = 0;
        }
        if (cameraY < minY) {
            cameraY = minY;
        }
        world.x = (2 * world.x + cameraX) / 3;
        world.y = (2 * world.y + cameraY) / 3;
        world.y &= ~0x1ff;
        if (world.x > 0) {
            world.x = 0;
        }
        if (world.x < minX) {
            world.x = minX;
        }
        if (world.y > 0) {
            world.y = 0;
        }
        if (world.y < minY) {
            world.y = minY;
        }
        drawMap(graphics);
        graphics.setClip(0, 0, 176, 172);
        drawLayer = 0;
        for (int layer = 0; layer < 4; layer++) {
            if (layer != 2) {
                for (int index = 0; index < spriteCount; index++) {
                    if (sprites[index] != null && sprites[index].layer == layer && sprites[index].isActive(0)) {
                        sprites[index].draw(graphics);
                    }
                }
            } else if (sprites[layer2Index] != null && sprites[layer2Index].isActive(0)) {
                sprites[layer2Index].draw(graphics);
            }
        }
        drawLayer = 0;
        if (player.animation == 16 && player.state == 11) {
            graphics.setColor(0);
            graphics.setClip(0, 0, 176, 172);
            graphics.fillRect(0, 0, 176, 204);
        }
        if (letterboxHeight + letterboxSpeed > 0) {
            if (letterboxHeight + letterboxSpeed < 16) {
                letterboxHeight += letterboxSpeed;
            }
            graphics.setClip(0, 0, 176, 204);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, letterboxHeight);
            SpriteSheet.invalidate(0, 0, 176, letterboxHeight);
            graphics.fillRect(0, 172 - letterboxHeight, 176, letterboxHeight);
            SpriteSheet.invalidate(0, 172 - letterboxHeight, 176, letterboxHeight);
        }
        drawHud(graphics);
    }

    private static void drawHud(Graphics graphics) {
        int offsetY = 5;
        if (hudDrawn == 0) {
            hudDrawn = 1;
            SpriteSheet frameSheet = SpriteSheet.get(9);
            frameSheet.palette = 0;
            Graphics hudGraphics = hudImage.getGraphics();
            hudGraphics.setColor(-5500132);
            hudGraphics.fillRect(0, 0, 176, 32);
            frameSheet.draw(hudGraphics, 0, 25, 24 + offsetY, 16384);
            frameSheet.draw(hudGraphics, 0, 86, 24 + offsetY, 16384);
            frameSheet.draw(hudGraphics, 4, 147, 24 + offsetY, 16384);
            frameSheet.draw(hudGraphics, 24, 172, 28, 16384);
            SpriteSheet.get(11).draw(hudGraphics, 0, 23, 25 + offsetY, 16384);
            SpriteSheet.get(10).draw(hudGraphics, currentWeapon << 2, 79, 14 + offsetY, 16384);
            frameSheet.draw(hudGraphics, 2 + currentWeapon << 2, 89, 26 + offsetY, 16384);
            if (hudIconFrame >= 0) {
                SpriteSheet.get(14).draw(hudGraphics, hudIconFrame, 148, 11 + offsetY, 16384);
            }
            hudGraphics.setColor(6164498);
            hudGraphics.fillRect(145, 13 + offsetY, 13, 7);
            SpriteSheet.get(11).draw(hudGraphics, 8, 137, 13 + offsetY, 16384);
            SpriteSheet healthSheet = SpriteSheet.get(18);
            healthSheet.palette = 0;
            for (int index = 0; index < 5; index++) {
                if (index >= mainSprite.health) {
                    healthSheet.palette = 1;
                }
                healthSheet.draw(hudGraphics, index << 2, 37, 25 + offsetY, 16384);
            }
            drawHudNumber(hudGraphics, new StringBuffer().append("X ").append(lives).toString(), 146, 14 + offsetY);
            graphics.setClip(0, 0, 176, 204);
            graphics.drawImage(hudImage, 0, 172, 20);
        }
        if (ammo[currentWeapon] > 99) {
            ammo[currentWeapon] = 99;
        }
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(6164498);
        graphics.fillRect(103, 179 + offsetY, 16, 7);
        if (ammo[currentWeapon] == -1) {
            drawHudNumber(graphics, "X{", 104, 180 + offsetY);
        } else {
            drawHudNumber(graphics, new StringBuffer().append("X ").append(ammo[currentWeapon] < 10 ? "0" : "")
                    .append(ammo[currentWeapon]).toString(), 104, 180 + offsetY);
        }
        textColor = -16384;
    }

    public final void KEYPRESSED(int keyCode) {
        if (inputDelay > 0) {
            return;
        }
        heldKeys = keyMask(keyCode);
    }

    public final void KEYREPEATED(int keyCode) {
        if (inputDelay > 0) {
            return;
        }
        heldKeys = keyMask(keyCode);
    }

    public final void KEYRELEASED(int keyCode) {
        if ((prevKeys & keyMask(keyCode)) != 0) {
            heldKeys &= ~keyMask(keyCode);
        } else {
            tappedKeys |= keyMask(keyCode);
        }
    }

    private static int keyMask(int keyCode) {
        switch (keyCode) {
            case 1:
                return 2;
            case 2:
                return 8;
            case 5:
                return 16;
            case 6:
                return 4;
            case 20:
                return 1;
            case 21:
                return 32;
            case 22:
                return 64;
            case 23:
                return 4194304;
            case 35:
                return 1048576;
            case 42:
                return 524288;
            case 48:
                return 512;
            case 49:
                return 1024;
            case 50:
                return 2048;
            case 51:
                return 4096;
            case 52:
                return 8192;
            case 53:
                return 16384;
            case 54:
                return 32768;
            case 55:
                return 65536;
            case 56:
                return 131072;
            case 57:
                return 262144;
            default:
                return 0;
        }
    }

    public final void resumeGame() {
        if (paused) {
            paused = false;
            FakeDisplay.getDisplay(cMIDlet.instance).setCurrent(this);
        }
        repaint();
    }

    public final void pauseGame() {
        paused = true;
        stopMusic();
    }

    public final void shutdown() {
        stopMusic();
        musicPlayers = null;
        musicStreams = null;
        volumeControls = null;
        resetPlayerState();
        resetLevel(true);
        clearSpriteImages();
        System.gc();
    }

    protected final void hideNotify() {
        if (gameState != 0 && gameState != 18 && gameState != 20 && gameState != 5 && gameState != 2) {
            if (gameState != 3 && gameState != 10 && gameState != 17 && gameState != 4) {
                if (gameState == 6) {
                    stateTick &= ~0x3f;
                } else if (gameState == 11) {
                    stateTick = 16;
                }
            } else {
                stateTick = 0;
                hudDrawn = 0;
                menuMusicPending = false;
            }
        } else {
            inDialog = false;
            cursor = 0;
            stateTick = 0;
            gameState = 5;
            hudDrawn = 0;
            invalidateMap();
        }
    }

    protected final void showNotify() {}

    private static final void waitSinceFrameStart(long delay) {
        while (System.currentTimeMillis() - frameStartTime < delay) {
            Thread.yield();
        }
    }

    public final void run() {
        setFullScreenMode(true);
        gameState = 8;
        instance = this;
        barX = 38;
        barY = 166;
        barWidth = 100;
        barHeight = 6;
        barMargin = 4;
        progressMax = 12;
        progress = 0;
        frameCounter = 0;
        while (gameState != -1) {
            Thread.yield();
            if (inputDelay > 0) {
                inputDelay--;
            }
            long now = System.currentTimeMillis();
            if (timeRunning) {
                int elapsed = (int) (now - frameStartTime);
                stats[5] += elapsed;
                timeRunning = false;
            }
            frameStartTime = now;
            if (!paused) {
                repaint();
                serviceRepaints();
            }
            if (gameState == 4) {
                waitSinceFrameStart(10L);
            } else {
                waitSinceFrameStart(90L);
            }
            frameCounter++;
        }
        accessSaveData(true);
        shutdown();
        cMIDlet.instance.destroyApp(true);
    }

    protected final void paint(Graphics graphics) {
        pressedKeys = ~prevKeys & heldKeys;
        releasedKeys = prevKeys & ~heldKeys;
        prevKeys = heldKeys;
        if (paused) {
            return;
        }
        drawState(graphics);
        if (tappedKeys != 0) {
            heldKeys = 0;
        }
        tappedKeys = 0;
    }

    private static void loadFont(int index) {
        if (fontImages[index] != null) {
            return;
        }
        try {
            if (index == 0) {
                fontImages[1] = null;
            }
            if (index == 1) {
                fontImages[0] = null;
            }
            System.gc();
            fontImages[index] = CalraRel.createImage(new StringBuffer().append("/f").append(index).toString(), "r");
        } catch (Exception e) {}
    }

    private static void drawHudNumber(Graphics graphics, String text, int x, int y) {
        if (fontImages[2] == null) {
            return;
        }
        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            int glyphX = -1;
            if (character == ' ') {
                x += 3;
            } else {
                if ('0' <= character && character <= '9') {
                    glyphX = (character - 48) * 4;
                } else if (character == 'X') {
                    glyphX = 40;
                } else if (character == ':') {
                    glyphX = 44;
                } else if (character == '{') {
                    glyphX = 48;
                }
                graphics.setClip(x, y, 4 + (character == '{' ? 8 : 0), 5);
                graphics.drawImage(fontImages[2], x - glyphX, y, 0);
                x += 4;
            }
        }
    }

    private static int stringWidth(String text, int font) {
        int width = 0;
        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            if (character == ' ') {
                width += spaceWidths[font];
            } else {
                char glyph;
                if (character >= '0' && character <= '9') {
                    glyph = (char) (character - 48);
                } else if (character >= 'A' && character <= 'Z') {
                    glyph = (char) (character - 55);
                } else if (character >= 'a' && character <= 'z') {
                    glyph = (char) (character - 61);
                } else {
                    switch (character) {
                        case '!':
                            glyph = 64;
                            break;
                        case '%':
                            glyph = 69;
                            break;
                        case '\'':
                            glyph = 68;
                            break;
                        case ',':
                            glyph = 66;
                            break;
                        case '-':
                            glyph = 63;
                            break;
                        case '.':
                            glyph = 65;
                            break;
                        case ':':
                            glyph = 62;
                            break;
                        case '?':
                            glyph = 67;
                            break;
                        default:
                            width += spaceWidths[font];
                            continue;
                    }
                }
                width += glyphOffsets[font][glyph + 1] - glyphOffsets[font][glyph] + letterSpacing[font];
            }
        }
        return width - 1;
    }

    private static void drawBitmapString(Graphics graphics, String text, int x, int y, int anchor, int font) {
        if (fontImages[font] == null) {
            loadFont(font);
        }
        int lineHeight = lineHeights[font];
        if (anchor == 0) {
            anchor = 20;
        }
        if ((anchor & 1) != 0) {
            x -= stringWidth(text, font) / 2;
        } else if ((anchor & 8) != 0) {
            x -= stringWidth(text, font);
        }
        if ((anchor & 0x40) != 0) {
            y -= baselineOffsets[font];
        } else if ((anchor & 0x20) != 0) {
            y -= lineHeight;
        } else if ((anchor & 2) != 0) {
            y -= lineHeight / 2;
        }
        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            if (character == ' ') {
                x += spaceWidths[font];
            } else {
                char glyph;
                if (character >= '0' && character <= '9') {
                    glyph = (char) (character - 48);
                } else if (character >= 'A' && character <= 'Z') {
                    glyph = (char) (character - 55);
                } else if (character >= 'a' && character <= 'z') {
                    glyph = (char) (character - 61);
                } else {
                    switch (character) {
                        case '!':
                            glyph = 64;
                            break;
                        case '%':
                            glyph = 69;
                            break;
                        case '\'':
                            glyph = 68;
                            break;
                        case ',':
                            glyph = 66;
                            break;
                        case '-':
                            glyph = 63;
                            break;
                        case '.':
                            glyph = 65;
                            break;
                        case ':':
                            glyph = 62;
                            break;
                        case '?':
                            glyph = 67;
                            break;
                        default:
                            x += spaceWidths[font];
                            continue;
                    }
                }
                int glyphWidth = glyphOffsets[font][glyph + 1] - glyphOffsets[font][glyph];
                graphics.drawRegion(fontImages[font], glyphOffsets[font][glyph], 0, glyphWidth, lineHeight, 0, x, y, 0);
                x += glyphWidth + letterSpacing[font];
            }
        }
    }

    // Returns the given line of a text; control characters 1..3 change the text color.
    private static String getLine(String text, int lineIndex) {
        String line = "";
        int currentLine = 0;
        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            if (character == '\n') {
                if (currentLine == lineIndex) {
                    return line;
                }
                line = "";
                currentLine++;
            } else if (character < ' ') {
                switch (character) {
                    case '\u0001':
                        textColor = -1;
                        break;
                    case '\u0002':
                        textColor = -13312;
                        break;
                    case '\u0003':
                        textColor = -256;
                        break;
                    default:
                        break;
                }
            } else {
                line = new StringBuffer().append(line).append(character).toString();
            }
        }
        if (line != "" && currentLine == lineIndex) {
            return line;
        }
        return null;
    }

    private static final void playMusic(int track) {
        if (soundOn && track >= 0 && track < 3) {
            try {
                stopMusic();
                String path = new StringBuffer().append("/").append(track).append(".mid").toString();
                musicStreams[track] = CalraRel.getResourceAsStream("a".getClass(), path, "r");
                musicPlayers[track] = Manager.createPlayer(musicStreams[track], "audio/midi");
                musicPlayers[track].realize();
                musicPlayers[track].prefetch();
                volumeControls[track] = (VolumeControl) musicPlayers[track].getControl("VolumeControl");
                volumeControls[track].setLevel(75);
                musicPlayers[track].start();
                currentMusic = track;
                musicDuration = musicPlayers[track].getDuration();
                musicStartTime = System.currentTimeMillis();
            } catch (IOException e) {} catch (MediaException e) {}
            return;
        }
    }

    public static final void stopMusic() {
        int track = currentMusic;
        if (track != -1 && track <= 2) {
            try {
                musicPlayers[track].stop();
                musicPlayers[track].deallocate();
                currentMusic = -1;
                musicPlayers[track].close();
                musicPlayers[track] = null;
                musicStreams[track].close();
                musicStreams[track] = null;
            } catch (Exception e) {}
        }
    }

    private static final void loadSpriteSheet(int index, String path) {
        SpriteSheet.sheets[index] = new SpriteSheet(index);
        try {
            dataStream = CalraRel.getResourceAsStream(path.getClass(), path, "r");
            SpriteSheet.sheets[index].load(dataStream);
            dataStream.close();
            dataStream = null;
        } catch (Exception e) {}
        System.gc();
    }

    private static void invalidateMap() {
        if (dirtyTiles == null) {
            dirtyTiles = new boolean[8][8];
        }
        for (int row = 0; row < 8; row++) {
            for (int column = 0; column < 8; column++) {
                dirtyTiles[row][column] = true;
            }
        }
        mapValid = true;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("r");
        instance = null;
        carnageModeLabel = "";
        lastKillMark = 0;
        gameOverTimer = -1;
        random = new Random();
        smallFont = Font.getFont(0, 0, 8);
        mediumBoldFont = Font.getFont(0, 1, 0);
        largeMonoFont = Font.getFont(64, 1, 16);
        monoFont = Font.getFont(64, 1, 0);
        stateTick = 0;
        gameState = 8;
        menuMode = 0;
        paused = false;
        inDialog = false;
        level = 1;
        unlockedLevel = 1;
        randomEventCount = 0;
        randomEventTimer = 70;
        eventMode = 2;
        randomEventKind = 0;
        carnageMode = new boolean[]{false};
        savedCarnageMode = new boolean[]{false};
        cameraTarget = new int[]{0, 0};
        cameraLocked = false;
        sceneFlags = 0;
        dialogHalfHeight = 30;
        letterboxHeight = 0;
        letterboxSpeed = 0;
        lives = 5;
        deathCounter = 0;
        menuMusicPending = false;
        introLoading = true;
        fromMenu = true;
        soundLabels = new String[2];
        menuLabels = new String[6];
        optionLabels = new String[3];
        pauseLabels = new String[4];
        switch (2) {
            case 1:
                soundLabels[0] = "Son Oui";
                soundLabels[1] = "Son Non";
                menuLabels[0] = "Continuer";
                menuLabels[1] = "Commencer";
                menuLabels[2] = "Code Secret";
                menuLabels[3] = "Options";
                menuLabels[4] = "A propos";
                menuLabels[5] = "Quitter";
                optionLabels[1] = "Aide";
                optionLabels[2] = "Retour";
                pauseLabels[2] = "Menu";
                pauseLabels[0] = menuLabels[0];
                carnageModeLabel = "Mode Carnage";
                break;
            case 2:
                soundLabels[0] = "Sound Yes";
                soundLabels[1] = "Sound No";
                menuLabels[0] = "Continue";
                menuLabels[1] = "Start";
                menuLabels[2] = "Secret Code";
                menuLabels[3] = "Options";
                menuLabels[4] = "About";
                menuLabels[5] = "Exit";
                optionLabels[1] = "Help";
                optionLabels[2] = "Back";
                pauseLabels[2] = "Menu";
                pauseLabels[0] = "Resume";
                carnageModeLabel = "Carnage Mode";
                break;
            default:
                break;
        }
        optionLabels[0] = soundLabels[0];
        pauseLabels[1] = soundLabels[0];
        pauseLabels[3] = menuLabels[5];
        startX = -1;
        startY = -1;
        startFacing = false;
        startFixed = false;
        spareTime = 0L;
        levelLoadsSheet1 = new boolean[]{false, true, true, true, true, true, true};
        levelLoadsSheet3 = new boolean[]{true, true, true, true, true, true, true};
        levelLoadsSheet4 = new boolean[]{false, false, true, true, true, true, true};
        levelLoadsSheet5 = new boolean[]{false, false, true, true, true, true, true};
        levelLoadsSheet13 = new boolean[]{false, false, true, false, false, true, false};
        levelLoadsSheet15 = new boolean[]{true, true, false, false, true, true, true};
        levelLoadsSheet16 = new boolean[]{false, false, true, true, true, true, true};
        levelLoadsSheet17 = new boolean[]{true, true, false, false, false, false, false};
        levelLoadsSheet25 = new boolean[]{false, false, true, true, false, true, true};
        currentMessage = -1;
        levelTitleIndex = 0;
        cameraSaved = false;
        codeEntry = "____";
        secretCode = "1984";
        playerDying = false;
        sprites = null;
        spriteCount = 0;
        freeSlots = 0;
        layer2Index = -1;
        lastSpriteIndex = -1;
        mapValid = false;
        imageCounts = new int[]{0, 0};
        imageWidths = new int[]{0, 0};
        imageHeights = new int[]{0, 0};
        collisionData = new byte[][]{null, null};
        tilePixels = new byte[][]{null, null};
        palettes = new short[][]{null, null};
        levelResourceIndex = new int[]{0, 1, 7, -1, 0, 1, 2, -1, 2, -1, 8, -1, 2, -1, 0, -1, 3, 4, 10, 11, 3, 4, 10,
                11, 3, 4, 1, 4};
        tileImages = new Image[2][];
        mapGraphics = null;
        mapWidth = 0;
        mapHeight = 0;
        tileMap = null;
        overlayMap = null;
        messages = null;
        messageTypes = null;
        sparkleStart = null;
        sparkleCount = null;
        sparkles = null;
        sparkleTotal = 0;
        drawLayer = 0;
        hudImage = null;
        hudDrawn = 0;
        hudIconFrame = 0;
        prevKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
        heldKeys = 0;
        tappedKeys = 0;
        inputDelay = 0;
        unusedFlag1 = false;
        fontImages = new Image[]{null, null, null};
        letterSpacing = new int[]{-1, 0};
        lineSpacing = new int[]{2, 2};
        baselineOffsets = new int[]{11, 9};
        lineHeights = new int[]{15, 12};
        spaceWidths = new int[]{5, 5};
        glyphOffsets = new int[][]{{0, 7, 12, 19, 26, 33, 40, 47, 54, 61, 68, 75, 82, 89, 96, 103, 110, 117, 124, 127,
                133, 140, 146, 155, 162, 169, 176, 183, 190, 197, 204, 211, 218, 227, 234, 241, 248, 255, 262, 269,
                276, 283, 289, 296, 303, 306, 312, 319, 322, 331, 337, 344, 351, 358, 364, 371, 377, 384, 391, 400,
                407, 414, 421, 424, 428, 431, 434, 438, 445, 449, 456},
                {0, 6, 10, 16, 22, 28, 34, 40, 46, 52, 58, 64, 70, 76, 82, 88, 94, 100, 106, 108, 113, 119, 124, 132,
                138, 144, 150, 156, 162, 168, 174, 180, 186, 194, 200, 206, 212, 218, 224, 230, 236, 242, 247, 253, 259,
                261, 266, 272, 274, 282, 287, 293, 299, 305, 310, 316, 321, 327, 333, 341, 347, 353, 359, 361, 364, 366,
                368, 371, 377, 380}};
        textColor = -9371904;
        unusedText = null;
        lastError = null;
        unusedFlag2 = false;
        unusedCounter1 = 0;
        unusedCounter2 = 0;
        unusedTime1 = 0L;
        unusedTime2 = 0L;
        soundOn = true;
        currentMusic = -1;
        musicPlayers = null;
        musicStreams = null;
        volumeControls = null;
        unusedTime3 = 0L;
        musicStartTime = 0L;
        musicDuration = 0L;
        dirtyTiles = null;
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
        carnageModeLabel = null;
        lastKillMark = 0;
        gameOverTimer = 0;
        random = null;
        smallFont = null;
        mediumBoldFont = null;
        largeMonoFont = null;
        monoFont = null;
        frameCounter = 0;
        stateTick = 0;
        gameState = 0;
        menuMode = 0;
        paused = false;
        inDialog = false;
        cameraX = 0;
        cameraY = 0;
        cameraYOffset = 0;
        bannerImage = null;
        world = null;
        player = null;
        mainSprite = null;
        altSprite = null;
        twoPlayers = false;
        level = 0;
        unlockedLevel = 0;
        stats = null;
        cursor = 0;
        optionsOrigin = 0;
        selectedMessage = 0;
        randomEventCount = 0;
        randomEventTimer = 0;
        eventMode = 0;
        randomEventKind = 0;
        ammo = null;
        weaponsOwned = null;
        currentWeapon = 0;
        carnageMode = null;
        savedCarnageMode = null;
        cameraTarget = null;
        cameraLocked = false;
        sceneFlags = 0;
        dialogHalfHeight = 0;
        letterboxHeight = 0;
        letterboxSpeed = 0;
        lives = 0;
        deathCounter = 0;
        menuMusicPending = false;
        introLoading = false;
        fromMenu = false;
        soundLabels = null;
        menuLabels = null;
        optionLabels = null;
        pauseLabels = null;
        dataPath = null;
        entryCount = 0;
        entryOffsets = null;
        dataBase = 0;
        entrySizes = null;
        startX = 0;
        startY = 0;
        startFacing = false;
        startFixed = false;
        dataStream = null;
        spareTime = 0L;
        levelLoadsSheet1 = null;
        levelLoadsSheet3 = null;
        levelLoadsSheet4 = null;
        levelLoadsSheet5 = null;
        levelLoadsSheet13 = null;
        levelLoadsSheet15 = null;
        levelLoadsSheet16 = null;
        levelLoadsSheet17 = null;
        levelLoadsSheet25 = null;
        doorOpened = false;
        currentMessage = 0;
        messageTick = 0;
        messageShown = null;
        levelTitleIndex = 0;
        cameraSaved = false;
        savedCameraX = 0;
        codeEntry = null;
        codeCursor = 0;
        secretCode = null;
        playerDying = false;
        sprites = null;
        spriteCount = 0;
        freeSlots = 0;
        layer2Index = 0;
        lastSpriteIndex = 0;
        mapValid = false;
        lastMapX = 0;
        lastMapY = 0;
        imageCounts = null;
        imageWidths = null;
        imageHeights = null;
        collisionData = null;
        tilePixels = null;
        rgbBuffer = null;
        palettes = null;
        levelResourceIndex = null;
        tileImages = null;
        mapGraphics = null;
        mapWidth = 0;
        mapHeight = 0;
        tileMap = null;
        overlayMap = null;
        messages = null;
        messageTypes = null;
        sparkleStart = null;
        sparkleCount = null;
        sparkles = null;
        sparkleTotal = 0;
        drawLayer = 0;
        hudImage = null;
        hudDrawn = 0;
        hudIconFrame = 0;
        prevKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
        heldKeys = 0;
        tappedKeys = 0;
        inputDelay = 0;
        frameStartTime = 0L;
        timeRunning = false;
        unusedFlag1 = false;
        fontImages = null;
        textColor = 0;
        unusedText = null;
        lastError = null;
        unusedFlag2 = false;
        unusedCounter1 = 0;
        unusedCounter2 = 0;
        unusedTime1 = 0L;
        unusedTime2 = 0L;
        soundOn = false;
        currentMusic = 0;
        musicPlayers = null;
        musicStreams = null;
        volumeControls = null;
        unusedTime3 = 0L;
        musicStartTime = 0L;
        musicDuration = 0L;
        dirtyTiles = null;
    }
}
