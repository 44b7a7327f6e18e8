/*
 * Runs a phone game's front end on a full-screen canvas: a timed splash, a one-item carousel menu
 * (main, new-game confirm or level picker, options, player slot, name editor) and scrolling text
 * pages. All drawing goes to offscreenImage; paint copies it and then draws selectedText again at
 * textX/textY. Keys arrive through CalraRel's global handlers, and the double-underscore methods
 * keep the key in pendingKey. The thread started by start() passes that key to processKey, which
 * runs handleKeyAction and repaints. menuState picks the menu and screenState picks the text page,
 * while the settings being edited live in static fields of SaveData and SaveManager.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.FakeDisplay;
import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public class MenuCanvas extends Canvas implements Runnable, PublicKeys
{

    /**
     * Set only at the end of release(); processKey checks it after each key and starts
     * SplashScreen, and handleKeyAction stops before drawing.
     */
    boolean exiting;
    Image logoImage;
    Image subtitleImage;
    Image titleImage;
    Image hudImage;
    /**
     * Raw text of the current page, which wrapText splits into pageText.
     */
    private String currentLines;
    private String currentTitle;
    private String[] menuItems;
    Graphics offscreenGraphics;
    Image offscreenImage;
    /**
     * Shared line buffer: holds the wrapped lines of a text page, or the labels buildMenu writes
     * for the current menu, and the menu only reads indexes 0..lastIndex.
     */
    private String[] pageText;
    byte[][] levelData;
    /**
     * Index into menuItems for the open text page: 0 HELP, 1 CREDITS, 2 INTRODUCTION, 3 RECORDS;
     * resetState makes pages 2 and up animated.
     */
    byte screenState;
    Runtime runtime;
    int scrollOffset;
    int itemCount;
    String currentLine;
    Thread loopThread;

    /**
     * Stays true until run() finishes the splash, and release() sets it again, so processKey drops
     * keys in both periods.
     */
    boolean inputLocked = true;
    /**
     * Re-entry guard so a key that arrives while processKey is still drawing is ignored.
     */
    boolean handlingKey;
    boolean firstDraw;
    /**
     * When true, handleInputAndDraw reloads and rewraps the page text; it stays true if the load
     * returns null.
     */
    boolean rebuildRequired;
    boolean needsLayout;
    /**
     * These three flags are set by '#' followed by 7, 8 or 9 on the CREDITS page; processKey
     * copies them into SaveManager's pending flags on exit.
     */
    boolean soundToggled;
    boolean vibroToggled;
    boolean lightToggled;
    boolean toggleArmed;
    /**
     * Animated pages scroll one screen per key and draw their text a few characters at a time,
     * without a scroll bar.
     */
    boolean animated;
    /**
     * True while a text page is open; handleKeyAction then sends keys to handleInputAndDraw first,
     * and setupMenu clears it.
     */
    boolean redrawRequired;
    int bufferSize;

    int continueFlag;
    int frameCount;
    int keyCode;
    int pageLimit;
    /**
     * Key waiting for the run loop; 0 means no key.
     */
    int pendingKey;
    int lastSelection;
    int visibleLines;
    /**
     * 0 main menu, 1 new-game confirm or level picker, 2 options, 7 player slot, 8 name editor.
     */
    int menuState;
    int lastState;
    int lineHeight;
    int charWidth;
    int lastIndex;
    int maxCharsPerLine;
    int logoHeight;
    int scrollPercent;
    /**
     * Index into pageText of the menu item on screen; -1 in the main menu makes NUM5 call
     * release().
     */
    int cursor;
    /**
     * Colour and position of the selected label, which paint draws again over the offscreen copy.
     */
    int textColor;
    int textX;
    int textY;

    byte pageIndex;
    byte marginX;
    byte marginY;

    /**
     * Measured in 7 ms steps of the run loop: a held key repeats first after repeatDelay steps
     * (70, about 490 ms) and then every repeatDelayNormal steps (20, about 140 ms), plus the time
     * spent handling the key.
     */
    long repeatTimer;
    long repeatDelay;
    long repeatDelayNormal;

    String selectedText;

    boolean clearRequired;
    boolean running;
    boolean levelStarted;
    /**
     * True once the run loop has begun handling pendingKey; __keyReleased uses it to tell whether
     * a quick tap was already handled.
     */
    boolean keyHeld;
    boolean releaseQueued;

    static int screenWidth;
    static int screenHeight;
    /**
     * When set, the next key that reaches handleKeyAction opens the RECORDS page.
     */
    static boolean loadRequested;

    /**
     * When set, handleKeyAction selects CONTINUE as long as the main menu is showing with the
     * cursor on it.
     */
    static boolean autoSelect;
    static Font font;

    /**
     * True until the splash in run() ends; both processKey and handleKeyAction ignore input while
     * it is set.
     */
    static boolean splashPending;
    static boolean started;

    Graphics spareGraphics;

    static {
        // Defaults of 176x208 hold only until the constructor reads the real width.
        CalraRel.classLoaded("bi");
        splashPending = true;
        screenWidth = 176;
        screenHeight = 208;
        started = false;
        autoSelect = false;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        loadRequested = false;
    }

    /**
     * Width comes from getWidth() after full-screen mode is set, but the height is fixed at 204
     * whatever the device reports, and the offscreen buffer uses that size. The loop thread is
     * created here but starts only in start().
     */
    public MenuCanvas()
    {
        exiting = false;
        pageIndex = 1;
        needsLayout = true;
        lastSelection = -1;
        bufferSize = 512;
        levelData = new byte[4][16];
        clearRequired = true;
        pageLimit = 100;
        // 102 slots, so wrapText's 100-line cap (pageLimit) fits.
        pageText = new String[pageLimit + 2];
        cursor = 1;
        menuState = 0;
        lastState = -1;
        lastIndex = 6;
        firstDraw = true;
        charWidth = 6;
        lineHeight = 10;
        // With the 176 px default, 176 / 6 - 1 = 28 characters.
        maxCharsPerLine = screenWidth / charWidth - 1;
        marginX = 0;
        marginY = 1;
        visibleLines = 10;
        scrollOffset = 0;
        itemCount = 1;
        scrollPercent = 100;
        currentLine = null;
        currentTitle = null;
        menuItems = new String[] {
            "HELP", "CREDITS", "INTRODUCTION", "RECORDS"
        };
        screenState = 0;
        rebuildRequired = true;
        redrawRequired = false;
        runtime = Runtime.getRuntime();
        continueFlag = 0;
        soundToggled = false;
        vibroToggled = false;
        lightToggled = false;
        toggleArmed = false;
        keyCode = 0;
        repeatTimer = 7L;
        repeatDelay = 70L;
        repeatDelayNormal = 20L;
        running = false;
        logoHeight = 20;
        animated = true;
        frameCount = 0;
        levelStarted = false;
        handlingKey = false;
        pendingKey = 0;
        keyHeld = false;
        releaseQueued = false;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = 204;
        offscreenImage = Image.createImage(screenWidth, screenHeight);
        offscreenGraphics = offscreenImage.getGraphics();
        if (splashPending)
        {
            calculateColumns();
        }
        loopThread = new Thread(this);
    }
	
	/**
	 * Repeats the assignments of the static initializer, so calling it after
	 * staticSuperCleaningRoutine brings back the values that routine clears.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("bi");
        splashPending = true;
        screenWidth = 176;
        screenHeight = 208;
        started = false;
        autoSelect = false;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        loadRequested = false;
	}

	/**
	 * Clearing keyHeld marks the key as not yet handled, and the longer repeatDelay makes the
	 * first repeat wait more than later ones.
	 */
	public void __keyPressed(int key) {
        keyHeld = false;
        pendingKey = key;
        repeatTimer = repeatDelay;
	}

	public void keyRepeated(int key) {
        CalraRel.globalKeyRepeated(this, key);
	}
	
	/**
	 * Platform repeat events do nothing here; the run loop repeats a held key by itself.
	 */
	public void __keyRepeated(int key) {
		return;
	}
	
	/**
	 * If the loop has already handled the key, pendingKey is dropped now; otherwise releaseQueued
	 * lets the loop handle it once and then clear it, so a short tap is never lost.
	 */
	public void __keyReleased(int key) {
        keyCode = 0;
        if(keyHeld)
            pendingKey = 0;
        else
            releaseQueued = true;
	}

    /**
     * Shows the loading screen before offscreenGraphics is dropped, saves, frees the images and
     * buffers, and sets exiting. running = false ends the run loop after its current pass. The
     * caller, handleKeyAction inside processKey, must not draw afterwards, which is why it checks
     * exiting.
     */
    private final void release()
    {
        pendingKey = 0;
        running = false;
        MenuCanvas.drawLoading(offscreenGraphics);
        repaint();
        serviceRepaints();
        inputLocked = true;
        SaveData.storeSave();
        offscreenImage = null;
        offscreenGraphics = null;
        logoImage = null;
        subtitleImage = null;
        titleImage = null;
        hudImage = null;
        currentLines = null;
        currentTitle = null;
        currentLine = null;
        menuItems = null;
        pageText = null;
        levelData = null;
        runtime = null;
        selectedText = null;
        System.gc();

        exiting = true;
    }

    /**
     * Applies Up or Left to the value being edited: in state 1 the level goes down and wraps from
     * 1 to levelCount; in state 7 the slot stops at 0; in state 8 NUM2 changes the character under
     * the marker and NUM4 moves the marker left, stopping at 0.
     */
    private final void decreaseSetting()
    {
        if (menuState == 1 & levelStarted) {
            SaveData.zone--;
            if (SaveData.zone < 1) {
                SaveData.zone = SaveData.levelCount;
            }
        }
        if (menuState == 7 && SaveData.currentSlot > 0) {
            SaveData.currentSlot--;
        }
        // Cell index = recordSize * currentSlot + headerSize + markerIndex; e.g. recordSize 6, slot 2,
        // marker 3 gives headerSize + 15. Going below 0 wraps to spaceCode.
        if (menuState == 8) {
            if (keyCode == KEY_NUM2) {
                int index = SaveData.recordSize * SaveData.currentSlot + SaveData.headerSize + SaveData.markerIndex;
                SaveData.rows[index]--;
                if (SaveData.rows[index] < 0) {
                    SaveData.rows[index] = SaveData.spaceCode;
                }
            }
            if (keyCode == KEY_NUM4) {
                if (SaveData.markerIndex > 0) {
                    SaveData.markerIndex--;
                }
            }
        }
    }

    /**
     * Mirror of decreaseSetting: the level wraps from levelCount to 1, the slot and marker stop at
     * their last index, and a cell above spaceCode wraps to 0.
     */
    private final void increaseSetting() {
        if (menuState == 1 & levelStarted) {
            SaveData.zone++;
            if (SaveData.zone > SaveData.levelCount) {
                SaveData.zone = 1;
            }
        }
        if (menuState == 7 && SaveData.currentSlot < SaveData.slotCount - 1) {
            SaveData.currentSlot++;
        }
        if (menuState == 8) {
            if (keyCode == KEY_NUM8) {
                int index = SaveData.recordSize * SaveData.currentSlot + SaveData.headerSize + SaveData.markerIndex;
                SaveData.rows[index]++;
                if (SaveData.rows[index] > SaveData.spaceCode) {
                    SaveData.rows[index] = 0;
                }
            }
            if (keyCode == KEY_NUM6) {
                if (SaveData.markerIndex < SaveData.recordSize - 1) {
                    SaveData.markerIndex++;
                }
            }
        }
    }

    public void keyPressed(int key) {
        CalraRel.globalKeyPressed(this, key);
    }

    /**
     * Only one key is handled at a time, and none during the splash or after release. repaint plus
     * serviceRepaints shows the result before the guard is lifted. Once release() has run, the
     * static flags are reset and control passes to the game.
     */
    protected final void processKey(int key) {

        if (splashPending || inputLocked || handlingKey) {
            return;
        }
        handlingKey = true;
        keyCode = key;
        handleKeyAction();
        repaint();
        serviceRepaints();
        handlingKey = false;
        if (exiting) {
            started = false;
            if (soundToggled) {
                SaveManager.soundPending = true;
            }
            if (vibroToggled) {
                SaveManager.vibroPending = true;
            }
            if (lightToggled) {
                SaveManager.lightPending = true;
            }
            autoSelect = false;
            loadRequested = false;
            (new SplashScreen()).startGame();
            
        }
    }

    public void keyReleased(int key) {
        CalraRel.globalKeyReleased(this, key);
    }

    /**
     * Counts how many 'A's are needed to reach half the screen width, minus 4. recordSize is changed
     * only when that is below 7, and never set below 5. E.g. 10 characters gives 6, so recordSize
     * becomes 6; 3 is raised to 5 and padded is cleared.
     */
    final void calculateColumns() {
        int target = screenWidth / 2;
        int quota = 0;
        String buffer = "";
        while (measureText(buffer) < target) {
            buffer = buffer + "A";
            quota = quota + 1;
        }
        quota -= 4;
        if (quota < 7) {
            if (quota < 5) {
                quota = 5;
                SaveData.padded = false;
            }
            SaveData.recordSize = (byte) quota;
        }
    }

    /**
     * Handles a key on a text page and redraws it. On animated pages each call moves down one
     * screen until scrollPercent reaches 100, and the next call after that closes the page. For
     * example, a page that fits one screen is drawn by the first call, with frameCount 0, and
     * closed by the second. On manual pages 2 scrolls up, 8 scrolls down until the end, and 5
     * closes the page.
     */
    private final void handleInputAndDraw(Graphics graphics, int key) {
        if (animated) {
            if (scrollPercent < 100) {
                scrollOffset += visibleLines;
            } else if (frameCount > 0) {
                key = SaveData.keySoftRight;
            }
            frameCount++;
        } else {
            switch (key) {
                case KEY_NUM2:
                    if (scrollOffset > 0) {
                        scrollOffset--;
                        break;
                    }
                    break;
                case KEY_NUM5:
                    key = SaveData.keySoftRight;
                    break;
                case KEY_NUM8:
                    if (scrollPercent < 100) {
                        scrollOffset++;
                        break;
                    }
                    break;
            }
        }
        // Closing returns to the menu through setupMenu with no page drawing.
        if (key == SaveData.keySoftRight) {
            setupMenu();
            return;
        }
        // '#' arms the following digit key on the credits page
        if (screenState == 1) {
            switch (key) {
                case KEY_POUND:
                    toggleArmed = true;
                    break;
                // NUM2 always unlocks the level picker. When armed it also sets levelCount to
                // SaveManager.zoneCount, and it leaves toggleArmed set, so '#', 2, 7 still sets
                // soundToggled.
                case KEY_NUM2:
                    if (toggleArmed) {
                        SaveData.levelCount = SaveManager.zoneCount;
                    }
                    levelStarted = true;
                    break;
                case KEY_NUM7:
                    if (toggleArmed) {
                        soundToggled = true;
                    }
                    toggleArmed = false;
                    break;
                case KEY_NUM8:
                    if (toggleArmed) {
                        vibroToggled = true;
                    }
                    toggleArmed = false;
                    break;
                case KEY_NUM9:
                    if (toggleArmed) {
                        lightToggled = true;
                    }
                    toggleArmed = false;
                    break;
                // Any other key disarms and also clears soundToggled, but not the vibro or light
                // flags.
                default:
                    toggleArmed = false;
                    soundToggled = false;
                    break;
            }
        }
        // White background is painted once per page; setupMenu sets the flag again for the next
        // page.
        if (clearRequired) {
            graphics.setColor(255, 255, 255);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            clearRequired = false;
        }
        currentTitle = menuItems[screenState];
        // RECORDS builds its text from save data and the other pages read a text named by the
        // title. On null the method returns without drawing and rebuildRequired stays set, so the
        // next key tries again.
        if (rebuildRequired) {
            SaveData save = new SaveData();
            if (screenState != 3) {
                currentLines = save.readText(currentTitle);
            } else {
                currentLines = save.buildMenuText();
            }
            if (currentLines == null) {
                screenWidth = getWidth();
                return;
            }
            wrapText(currentLines, maxCharsPerLine, marginX, marginY);
            rebuildRequired = false;
        }
        // pageIndex is 1 after resetState, so the background, title bar and exit box are drawn
        // too.
        drawText(graphics, pageIndex, currentTitle, charWidth, lineHeight, marginX, marginY);
    }

    /**
     * Fills pageText with the labels of one menu and returns how many there are. labels 0-7 form
     * the main menu, 8-10 the options with OFF text, 11 BACK, and 12-14 the ON versions. Main uses
     * 0..7 (8 items) and options 8..11 (4 items). States 1, 7 and 8 write one computed line into
     * pageText[0], and the copy loop does nothing because start equals end.
     */
    private final byte buildMenu(int state) {
        int count = 8;
        int start = 0;
        int end = 8;
        String[] labels = {
            "NEW GAME", "CONTINUE", "OPTIONS", menuItems[0], menuItems[1], menuItems[3], "EXIT", "SELECT PLAYER", "SOUND OFF",
            "VIBRO OFF", "LIGHT OFF", "BACK", "SOUND ON", "VIBRO ON", "LIGHT ON"
        };
        if (screenWidth < 120) {
            labels[7] = "SEL. PLAYER";
        }
        switch (state) {
            case 1:
                start = 0;
                end = 0;
                count = 1;
                if (levelStarted) {
                    pageText[0] = new StringBuffer().append("Level ").append(SaveData.zone).toString();
                    break;
                } else {
                    pageText[0] = "Are you sure?";
                    break;
                }
            case 2:
                start = 8;
                end = 12;
                count = 4;
                break;
            case 7:
            case 8:
                start = 0;
                end = 0;
                count = 1;
                // For example slot 0 shows as "1. " followed by that slot's row label.
                pageText[0] = new StringBuffer().append("").append(SaveData.currentSlot + 1).append(". ").append(SaveData.rowLabel(SaveData.currentSlot, false)).toString();
                break;
        }
        // Each enabled setting shows its ON label; for example, soundEnabled turns labels[8] into
        // "SOUND ON".
        if (SaveData.soundEnabled) {
            labels[8] = labels[12];
        }
        if (SaveData.vibroEnabled) {
            labels[9] = labels[13];
        }
        if (SaveData.lightEnabled) {
            labels[10] = labels[14];
        }
        int target = 0;
        for (int index = start; index < end; index++) {
            pageText[target] = labels[index];
            target++;
        }
        return (byte) count;
    }

    /**
     * Black screen with the logo near the top and two centred yellow lines: the given text, then
     * "ZONE n" one gap lower. For example, at height 204 the first line sits at y 92 with a gap of
     * 15, but a font 16 px high gives minGap 17, so the gap becomes 18. Anchor 20 is TOP|LEFT, and
     * if the image fails to load the text is still drawn.
     */
    public static final void drawZoneScreen(Graphics graphics, String line) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(255, 255, 0);
        int logoOffset = 5;
        int baseY;
        int gap;
        if (screenHeight < 81) {
            baseY = screenHeight / 2;
            gap = 10;
            logoOffset = 8;
        } else {
            baseY = (screenHeight / 2) - 10;
            gap = 15;
        }
        int minGap = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() + 1;
        if (gap <= minGap) {
            gap = minGap + 1;
        }
        try {
            Image logo = CalraRel.createImage("/or_f.png", "bi");
            graphics.drawImage(logo, (screenWidth - logo.getWidth()) / 2, 8 - logoOffset, 20);
            logo = null;
        } catch (Exception ignored) {
        }
        for (int row = 0; row < 2; row++) {
            if (row == 1) {
                baseY += gap;
                line = new StringBuffer().append("ZONE ").append(String.valueOf(SaveData.zone)).toString();
            }
            drawCenteredLine(graphics, line, baseY);
        }
    }

    public static final void drawLoading(Graphics graphics) {
        MenuCanvas.drawZoneScreen(graphics, "loading...");
    }

    /**
     * Does nothing when sound is off; otherwise passes the data read through SaveData.readResource
     * to SaveManager.playMusic.
     */
    private final void startMusic() {

        if (!SaveData.soundEnabled) {
            return;
        }
        byte[] data = (new SaveData()).readResource("mm", 8299);
        SaveManager.playMusic(data);
    }

    /**
     * Chooses the starting menu item after loading the slot and save: NEW GAME (0), CONTINUE (1)
     * if there is progress, or SELECT PLAYER (7) when every name cell of the current slot is zero,
     * which overrides the other two.
     */
    final void updateSelection() {
        needsLayout = false;
        SaveData.loadSlot();
        SaveData.loadSave();
        cursor = 0;
        if (hasSavedProgress()) {
            cursor = 1;
        }
        int empty = 1;
        for (int i = 0; i < SaveData.recordSize; i++) {
            if (SaveData.rows[SaveData.recordSize * SaveData.currentSlot + SaveData.headerSize + i] != 0) {
                empty = 0;
            }
        }
        if (empty != 0) {
            cursor = 7;
        }
    }

    /**
     * The backdrop and its images are drawn only when firstDraw is set, while the bottom bar is
     * redrawn each time. titleImage is loaded once and its height sets logoHeight, which the bar
     * and the menu row both use. Any exception ends the drawing early without an error.
     */
    private final void drawTitle(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        try {
            if (titleImage == null) {
                titleImage = CalraRel.createImage("/or_m.png", "bi");
                logoHeight = titleImage.getHeight();
            }
            if (firstDraw) {
                firstDraw = false;
                graphics.setColor(190, 190, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (logoImage == null) {
                    logoImage = CalraRel.createImage("/or.png", "bi");
                }
                graphics.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, 0, 20);
                // The subtitle is placed so its bottom edge meets the top of the title image;
                // screens 80 px tall or less skip it.
                if (screenHeight > 80) {
                    if (subtitleImage == null) {
                        subtitleImage = CalraRel.createImage("/or_f.png", "bi");
                    }
                    int subtitleSpace = subtitleImage.getHeight() + logoHeight;
                    graphics.drawImage(subtitleImage, (screenWidth - subtitleImage.getWidth()) / 2, screenHeight - subtitleSpace, 20);
                }
            }
            // The bar is the taller of font height + 4 and the title image.
            int barHeight = font.getHeight() + 4;
            if (barHeight < logoHeight) {
                barHeight = logoHeight;
            }
            graphics.setColor(8388479);
            graphics.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
            int titleWidth = titleImage.getWidth();
            int barX = (screenWidth - titleWidth) / 2;
            int barY = screenHeight - logoHeight;
            graphics.drawImage(titleImage, barX, barY, 20);
        } catch (Exception ignored) {
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Turns one key into a menu action and redraws the menu. The main steps are: map the key
     * codes, let an open text page take the key, handle pending RECORDS or CONTINUE requests, give
     * soft-right its meaning for the current menu, act on the key, and then draw the selected
     * item.
     */
    final void handleKeyAction() {
        if (splashPending) {
            return;
        }
        // Map device-specific key codes onto the numeric keypad codes
        if (keyCode == SaveData.keyUp) {
            keyCode = KEY_NUM2;
        }
        if (keyCode == SaveData.keyDown) {
            keyCode = KEY_NUM8;
        }
        if (keyCode == SaveData.keyLeft) {
            keyCode = KEY_NUM4;
        }
        if (keyCode == SaveData.keyRight) {
            keyCode = KEY_NUM6;
        }
        if (keyCode == SaveData.keySoftLeft || keyCode == SaveData.keyFire) {
            keyCode = KEY_NUM5;
        }
        // '#' acts as back or exit everywhere except on an open CREDITS page, where it has to
        // reach the arming logic in handleInputAndDraw.
        if ((!redrawRequired || screenState != 1) && keyCode == KEY_POUND) {
            keyCode = SaveData.keySoftRight;
        }
        // Select and back are never auto-repeated, because clearing pendingKey stops the run loop
        // from handling them again while they are held.
        if (keyCode == SaveData.keySoftRight || keyCode == KEY_NUM5) {
            pendingKey = 0;
        }
        // Cleared so paint draws no stale menu label over a text page; it is set again only after
        // the menu is drawn.
        selectedText = null;
        // The text page takes the key. The menu continues only if setupMenu has just closed the
        // page; for INTRODUCTION that leaves cursor -1 and NUM5, which reaches release() below.
        if (redrawRequired) {
            handleInputAndDraw(offscreenGraphics, keyCode);
            if (redrawRequired) {
                return;
            }
        }
        if (loadRequested) {
            loadRequested = false;
            screenState = 3;
            resetState();
            handleInputAndDraw(offscreenGraphics, 0);
            return;
        }
        // Keeps selecting CONTINUE until the menu or cursor moves away, after which the flag is
        // dropped.
        if (autoSelect) {
            if (menuState == 0 && cursor == 1) {
                keyCode = KEY_NUM5;
            } else {
                autoSelect = false;
            }
        }
        // Taken from the menu before the key so that wrapping uses the current item count.
        lastIndex = buildMenu(menuState) - 1;
        boolean fromSlot = false;
        // Soft-right by menu: main quits; the level picker starts the game (or, if locked, goes
        // back to main); options acts like selecting BACK (cursor 3); the slot picker saves and
        // returns through fromSlot. It does nothing in the name editor.
        if (keyCode == SaveData.keySoftRight) {
            switch (menuState) {
                case 0:
                    SaveManager.stopMusic();
                    GameMidlet2.quit();
                    break;
                case 1:
                    if (levelStarted) {
                        cursor = 3;
                        keyCode = KEY_NUM5;
                        break;
                    }
                    menuState = 0;
                    cursor = 0;
                    break;
                case 2:
                    cursor = 3;
                    keyCode = KEY_NUM5;
                    break;
                case 7:
                    fromSlot = true;
                    keyCode = KEY_NUM5;
                    break;
            }
        }
        // Up and down move the cursor only on screens under 80 px tall; on larger screens only
        // left and right move it, and up and down only change values through the setting helpers.
        boolean shortScreen = screenHeight < 80;
        switch (keyCode) {
            case KEY_NUM2:
                if (shortScreen) {
                    cursor--;
                }
                if (cursor < 0) {
                    cursor = lastIndex;
                }
                decreaseSetting();
                break;
            case KEY_NUM4:
                cursor--;
                if (cursor < 0) {
                    cursor = lastIndex;
                }
                decreaseSetting();
                break;
            case KEY_NUM5:
                switch (menuState) {
                    case 0:
                        switch (cursor) {
                            case -1:
                                release();
                                break;
                            // With the level picker unlocked, progress is reset now and menu 1
                            // shows "Level n"; otherwise menu 1 asks for confirmation and the
                            // reset happens when it is accepted.
                            case 0:
                                if (levelStarted) {
                                    MenuCanvas.resetProgress();
                                }
                                menuState = 1;
                                cursor = 0;
                                break;
                            // CONTINUE does nothing without saved progress, and it is drawn greyed
                            // in that case.
                            case 1:
                                if (hasSavedProgress()) {
                                    SaveData.continueRequested = 1;
                                    release();
                                }
                                break;
                            case 2:
                                menuState = 2;
                                cursor = 0;
                                break;
                            // Opening a text page returns at once, so the menu is not drawn over
                            // the page.
                            case 3:
                                screenState = 0;
                                resetState();
                                handleInputAndDraw(offscreenGraphics, 0);
                                return;
                            case 4:
                                screenState = 1;
                                resetState();
                                handleInputAndDraw(offscreenGraphics, 0);
                                return;
                            case 5:
                                screenState = 3;
                                resetState();
                                handleInputAndDraw(offscreenGraphics, 0);
                                return;
                            case 6:
                                SaveManager.stopMusic();
                                GameMidlet2.quit();
                                break;
                            // The slot picker opens on the current slot, and the cursor is clamped
                            // to 0 below because that menu has one item.
                            case 7:
                                menuState = 7;
                                cursor = SaveData.currentSlot;
                                break;
                        }
                        break;
                    case 1:
                        if (!levelStarted) {
                            MenuCanvas.resetProgress();
                        }
                        release();
                        break;
                    // Each toggle flips its flag and saves at once; the sound toggle also starts
                    // or stops the music. BACK returns to main with OPTIONS selected.
                    case 2:
                        switch (cursor) {
                            case 0:
                                SaveData.soundEnabled = !SaveData.soundEnabled;
                                lastState = -1;
                                SaveData.storeSave();
                                if (!SaveData.soundEnabled) {
                                    SaveManager.stopMusic();
                                    break;
                                }
                                startMusic();
                                break;
                            case 1:
                                SaveData.vibroEnabled = !SaveData.vibroEnabled;
                                lastState = -1;
                                SaveData.storeSave();
                                break;
                            case 2:
                                SaveData.lightEnabled = !SaveData.lightEnabled;
                                lastState = -1;
                                SaveData.storeSave();
                                break;
                            case 3:
                                menuState = 0;
                                cursor = 2;
                                break;
                        }
                        break;
                    // Soft-right (fromSlot) keeps the slot and returns to SELECT PLAYER, while
                    // select opens the name editor at its first cell.
                    case 7:
                        SaveData.saveSlot();
                        SaveData.loadSave();
                        if (fromSlot) {
                            menuState = 0;
                            cursor = 7;
                            break;
                        }
                        menuState = 8;
                        cursor = 0;
                        SaveData.markerIndex = 0;
                        break;
                    // Select moves the marker right, and on the last cell it saves the name and
                    // returns to main. With recordSize 6 that takes six presses from cell 0: five
                    // to reach cell 5, then the one that saves.
                    case 8:
                        if (SaveData.markerIndex >= SaveData.recordSize - 1) {
                            clearEmptyCells();
                            SaveData.saveSlot();
                            SaveData.loadSave();
                            SaveData.markerIndex = -1;
                            menuState = 0;
                            cursor = 0;
                            break;
                        }
                        SaveData.markerIndex++;
                        break;
                }
                break;
            case KEY_NUM6:
                cursor++;
                if (cursor > lastIndex) {
                    cursor = 0;
                }
                increaseSetting();
                break;
            case KEY_NUM8:
                if (shortScreen) {
                    cursor++;
                }
                if (cursor > lastIndex) {
                    cursor = 0;
                }
                increaseSetting();
                break;
        }
        if (exiting) {
            return;
        }
        drawTitle(offscreenGraphics);
        // Rebuilt because the key may have changed menuState; the cursor is then wrapped into the
        // new range.
        lastIndex = buildMenu(menuState) - 1;
        if (cursor < 0) {
            cursor = lastIndex;
        }
        if (cursor > lastIndex) {
            cursor = 0;
        }
        String item = pageText[cursor];
        // If the text row fits inside the title bar it is centred there. For example, height 204,
        // logoHeight 20 and font height 12 give rowHeight 15 ≤ 20, so rowY = 184 + (20 - 12 + 2) /
        // 2 = 189.
        int rowHeight = font.getHeight() + 3;
        int rowY = screenHeight - rowHeight;
        if (rowHeight <= logoHeight) {
            rowY = (screenHeight - logoHeight) + (logoHeight - font.getHeight() + 2) / 2;
        }
        // A black copy drawn 2 px right and 2 px down forms a shadow under the yellow label.
        offscreenGraphics.setColor(0);
        drawCenteredText(offscreenGraphics, item, rowY + 2, 2);
        offscreenGraphics.setColor(16776965);
        textColor = 16776965;
        if (cursor == 1 && menuState == 0 && !hasSavedProgress()) {
            offscreenGraphics.setColor(11184810);
            textColor = 11184810;
        }
        drawCenteredLine(offscreenGraphics, item, rowY);
        selectedText = item;
        // Same centring as drawCenteredLine, so paint's overlay lands exactly on the offscreen
        // label.
        textX = (screenWidth - measureText(item)) / 2;
        textY = rowY;
    }

    /**
     * Starts a fresh game at zone 1; saveData from index 10 up to bufferSize is zeroed and the
     * first 10 bytes are kept.
     */
    static final void resetProgress() {
        SaveData.zone = 1;
        SaveData.continueRequested = 0;
        SaveData.levelProgress = 0;
        SaveManager.progressCount = 0;
        SaveManager.progressFlag = 0;
        for (int index = 10; index < SaveData.bufferSize; index++) {
            SaveData.saveData[index] = 0;
        }
    }

    /**
     * Copies the offscreen image and then draws the selected label again on top; drawing errors
     * are ignored.
     */
    public void paint(Graphics graphics) {
        if (needsLayout) {
            updateSelection();
        }
        try {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(offscreenImage, 0, 0, 20);
        } catch (Exception ignored) {
        }
        if (selectedText != null) {
            try {
                graphics.setColor(textColor);
                graphics.setFont(font);
                graphics.drawString(selectedText, textX, textY, 20);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Draws the current page: with hasHeader set, a coloured background, a black title bar and an
     * "exit" box at the bottom right; then the lines from scrollOffset, up to visibleLines of them
     * and never past itemCount; then a scroll bar when not animated. x is column * columnStep + 1,
     * so with columnStep 0 every line starts at x 1.
     */
    private final void drawText(Graphics graphics, byte hasHeader, String text, int column, int rowHeight, byte columnStep, byte lineOffset) {
        int bgRed = 206;
        int bgGreen = 165;
        int bgBlue = 12;
        boolean plainMode = !animated;
        if (screenState == 3) {
            plainMode = false;
        }
        graphics.setFont(font);
        int fontHeight = font.getHeight();
        String exitLabel = "exit";
        int exitWidth = measureWidth(font, exitLabel);
        int visibleCount = 0;
        int currentY = lineOffset * rowHeight;
        if (hasHeader != 0) {
            try {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(bgRed, bgGreen, bgBlue);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, fontHeight + 2);
                graphics.fillRect(screenWidth - (exitWidth + 2), screenHeight - (fontHeight + 2), exitWidth + 2, fontHeight + 2);
                graphics.setColor(255, 255, 255);
                graphics.drawString(text, 4, 2, 20);
                graphics.drawString(exitLabel, screenWidth - (exitWidth + 1), (screenHeight - (fontHeight + 2)) + 2, 20);
            } catch (Exception ignored) {
            }
        }
        graphics.setColor(0);
        int index = 0;
        for (int itemIndex = scrollOffset; itemIndex < scrollOffset + visibleLines && itemIndex < itemCount; itemIndex++) {
            currentLine = pageText[itemIndex];
            try {
                // Non-plain lines are drawn in pieces of chunk + 1 characters, with a repaint and
                // a 7 ms pause after each piece on animated pages, so the text appears to be
                // typed. Normal pages use 3-character pieces.
                if (!plainMode) {
                    int length = currentLine.length();
                    int lineX = column * columnStep + 1;
                    int lineBaseY = currentY + 9 - fontHeight / 2;
                    int halfWidth = screenWidth / 2;
                    boolean wrapMode = false;
                    int chunk = 2;
                    // RECORDS draws its first piece as 8 characters and then one character at a
                    // time. The first digit found at or past half the width moves to halfWidth + 7
                    // and switches back to 8-character pieces, which lines the numbers up in a
                    // second column.
                    if (screenState == 3) {
                        chunk = 7;
                        wrapMode = true;
                    }
                    int chunkLen;
                    for (int start = 0; start < length; start += chunkLen) {
                        chunkLen = 1;
                        if (wrapMode && chunk > 0 && start > 0) {
                            chunk = 0;
                        }
                        for (int extra = 0; extra < chunk; extra++) {
                            if (start + chunkLen < length) {
                                chunkLen++;
                            }
                        }
                        String piece = currentLine.substring(start, start + chunkLen);
                        if (wrapMode && lineX >= halfWidth) {
                            char first = piece.charAt(0);
                            if (first >= '0' && first <= '9') {
                                lineX = halfWidth + 7;
                                wrapMode = false;
                                chunk = 7;
                            }
                        }
                        graphics.drawString(piece, lineX, lineBaseY, 20);
                        lineX += measureWidth(font, piece);
                        if (animated) {
                            repaint();
                            serviceRepaints();
                            Thread.sleep(7L);
                        }
                    }
                } else {
                    graphics.drawString(currentLine, column * columnStep + 1, currentY + 9 - fontHeight / 2, 20);
                }
            } catch (Exception ignored) {
            }
            currentY += rowHeight;
            index++;
            if (index - scrollOffset < visibleLines) {
                visibleCount++;
            }
        }
        // Thumb length is the share of lines visible, over a track of screenHeight - 31 px. For
        // example, 12 visible of 24 lines gives 50%, so the bar is 173 * 50 / 100 = 86 px and the
        // gap is 87. At offset 12 scrollPercent is 12 * 100 / 12 = 100, which puts the thumb at
        // 87.
        int total = itemCount;
        int pct = visibleLines * 100 / total;
        if (pct > 100) {
            pct = 100;
        }
        int barLen = pct * ((screenHeight - 30) - 1) / 100;
        int gapLen = ((screenHeight - 30) - 1) - barLen;
        if (total > visibleLines) {
            scrollPercent = scrollOffset * 100 / (total - visibleLines);
        } else {
            scrollPercent = 100;
        }
        if (scrollPercent < 0) {
            scrollPercent = 0;
        }
        if (scrollPercent > 100) {
            scrollPercent = 100;
        }
        int thumbTop = scrollPercent * gapLen / 100;
        if (!animated) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0, 0, 0);
            graphics.drawRect(screenWidth - 5, 15, 3, screenHeight - 30);
            graphics.fillRect(screenWidth - 5, 16 + thumbTop, 3, barLen);
        }
    }

    /**
     * Centres using measureWidth, then moves the text xOffset px to the right; anchor 20 is
     * TOP|LEFT.
     */
    public static void drawCenteredText(Graphics graphics, String text, int lineY, int xOffset) {
        graphics.setFont(font);
        int width = measureWidth(font, text);
        graphics.drawString(text, ((screenWidth - width) / 2) + xOffset, lineY, 20);
    }

    public static void drawCenteredLine(Graphics graphics, String text, int lineY) {
        drawCenteredText(graphics, text, lineY, 0);
    }

    /**
     * Restores the page layout defaults before a text page opens; wrapText later recomputes
     * lineHeight, charWidth and visibleLines from the font. redrawRequired sends the next keys to
     * the page, and pages 2 and up are animated.
     */
    private final void resetState() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        charWidth = 6;
        lineHeight = 10;
        maxCharsPerLine = screenWidth / charWidth - 1;
        marginX = 0;
        marginY = 1;
        visibleLines = 10;
        scrollOffset = 0;
        itemCount = 1;
        scrollPercent = 100;
        currentLine = null;
        pageIndex = 1;
        rebuildRequired = true;
        redrawRequired = true;
        animated = screenState >= 2;
        frameCount = 0;
    }

    /**
     * Closes a text page and goes back to the main menu with the item that opened it selected:
     * HELP 3, CREDITS 4, otherwise 1. keyCode 0 means the rest of handleKeyAction only redraws.
     * From INTRODUCTION, cursor -1 with NUM5 makes handleKeyAction call release() instead.
     */
    private final void setupMenu() {
        firstDraw = true;
        menuState = 0;
        lastState = 0;
        redrawRequired = false;
        if (screenState != 2) {
            cursor = 1;
            if (screenState == 0) {
                cursor = 3;
            }
            if (screenState == 1) {
                cursor = 4;
            }
            menuState = 0;
            lastState = -1;
            redrawRequired = false;
            clearRequired = true;
            keyCode = 0;
        } else {
            cursor = -1;
            keyCode = KEY_NUM5;
        }
    }

    /**
     * Shows the splash and then polls for keys until release() sets running to false. An exception
     * during the splash quits the app.
     */
    public final void run() {
        startMusic();
        try {
            if (splashPending) {
                SaveData save = new SaveData();
                offscreenGraphics.setClip(0, 0, screenWidth, screenHeight);
                byte[] data = save.readXorResource("lz", 759, 42);
                Image image = Image.createImage(data, 0, data.length);
                int imageHeight = image.getHeight();
                // The +10 places the image 5 px right of the true centre.
                offscreenGraphics.drawImage(image, (screenWidth - image.getWidth() + 10) / 2, (screenHeight - imageHeight) / 2, 20);
                image = null;
                offscreenGraphics.setFont(font);
                int fontHeight = font.getHeight();
                // The footer line is drawn only if it fits below the image height.
                if (imageHeight + fontHeight < screenHeight) {
                    drawCenteredLine(offscreenGraphics, "www.developer.example", screenHeight - fontHeight - 1);
                }
                repaint();
                serviceRepaints();
                Thread.sleep(3000L);
                offscreenGraphics.setClip(0, 0, screenWidth, screenHeight);
                offscreenGraphics.setColor(0, 0, 0);
                offscreenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                Image fillImage = CalraRel.createImage("/or_f.png", "bi");
                offscreenGraphics.drawImage(fillImage, (screenWidth - fillImage.getWidth()) / 2, (screenHeight - fillImage.getHeight()) / 2, 20);
                repaint();
                serviceRepaints();
                Thread.sleep(3000L);
                data = null;
                image = null;
                fillImage = null;
            }
        } catch (Exception ignored) {
            GameMidlet2.quit();
        }
        splashPending = false;
        inputLocked = false;
        // Runs handleKeyAction once with key 0, so the menu is drawn before any key; with
        // autoSelect set and the cursor on CONTINUE, this call selects it.
        processKey(0);
        running = true;
        while (running) {
            try {
                // Handles a key when it is first pressed, then waits in 7 ms steps while it is
                // held; ending the wait early on release means a held key repeats at repeatDelay
                // and then at repeatDelayNormal.
                if (pendingKey != 0) {
                    keyHeld = true;
                    processKey(pendingKey);
                    if(releaseQueued) {
                        pendingKey = 0;
                        releaseQueued = false;
                    }
                    for (int step = 0; step < repeatTimer; step++) {
                        Thread.sleep(7L);
                        if (pendingKey == 0) {
                            break;
                        }
                    }
                    repeatTimer = repeatDelayNormal;
                }

                Thread.sleep(3L);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Splits text into pageText lines and sets itemCount to the line count, at most pageLimit. At
     * the start of each line a look-ahead finds the last break character that still fits within
     * maxWidth, and lines are then cut by character count.
     */
    private final void wrapText(String text, int lineLimit, byte leftMargin, byte topMargin) {
        int lastY = -1;
        int limit = lineLimit;
        int visibleCount = 0;
        int pageLines = 0;
        int offset = 0;
        int length = text.length();
        // Metrics come from the real font. For example, font height 13 gives lineHeight 14 and
        // visibleLines 204 / 14 - 1 - 1 = 12, and a 'W' 10 px wide on 176 px gives 16 characters
        // and maxWidth 160.
        lineHeight = 1 + font.getHeight();
        charWidth = font.charWidth('W');
        visibleLines = screenHeight / lineHeight - topMargin - 1;
        int charsPerLine = screenWidth / charWidth - leftMargin - 1;
        int carry = 0;
        int maxWidth = charWidth * charsPerLine;
        int charCount = leftMargin;
        int lineY = topMargin * lineHeight;
        int firstLineY = lineY;
        int lineStart = 0;
        itemCount = 0;
        byte lineIndex = 0;
        for (int pos = 0; pos < length; pos++) {
            if (lineIndex >= scrollOffset && lineIndex - scrollOffset < visibleLines) {
                visibleCount++;
            }
            // When the count reaches the limit, the line runs from lineStart up to pos, and a
            // carry of -1 leaves off the break character itself.
            if (++charCount >= limit) {
                charCount = 0;
                lineY += lineHeight;
                limit = charsPerLine;
                currentLine = text.substring((lineStart + offset), pos + 1 + offset + carry);
                pageText[lineIndex] = currentLine;
                carry = 0;
                lineIndex++;
                itemCount++;
                lineStart = pos + 1;
                if (lineIndex - scrollOffset < visibleLines) {
                    pageLines++;
                }
                if (itemCount >= pageLimit) {
                    break;
                }
            }
            // On each new line, look ahead for the last break point that still fits
            if (lastY != lineY) {
                lastY = lineY;
                limit = charsPerLine;
                int breakPos = pos;
                int lineWidth = 0;
                for (int scan = pos + 1; scan < length; scan++) {
                    String one = text.substring(scan, scan + 1);
                    int cw = font.charWidth(one.charAt(0));
                    char ch = one.charAt(0);
                    // '{' adds no width and, like CR LF or a lone CR, forces a break where it
                    // stands.
                    if (ch != '{') {
                        lineWidth += cw;
                    }
                    if ((ch == ' ' || ch == '\r' || ch == '\n' || ch == '!' || ch == ')'
                            || ch == '?' || ch == '.' || ch == ',' || ch == ':' || ch == ';')
                            && lineWidth < maxWidth) {
                        limit = scan - pos;
                        if (lineY == firstLineY) {
                            limit++;
                        }
                    }
                    if (ch == '\r') {
                        if (scan < length - 1 && text.charAt(scan + 1) == '\n') {
                            limit = scan - pos;
                            carry = -1;
                            scan++;
                            if (lineY == firstLineY) {
                                limit++;
                            }
                            break;
                        }
                        ch = '{';
                    }
                    if (ch == '{') {
                        limit = scan - pos;
                        carry = -1;
                        if (lineY == firstLineY) {
                            limit++;
                        }
                        break;
                    }
                    if (lineWidth > maxWidth) {
                        break;
                    }
                }
            }
        }
        if (visibleLines * 100 / lineIndex > 100) {
            int unused = 100;
        }
        // Same clamped 0..100 scroll position as drawText, based on the wrapped line count.
        if (lineIndex > visibleLines) {
            scrollPercent = scrollOffset * 100 / (lineIndex - visibleLines);
        } else {
            scrollPercent = 100;
        }
        if (scrollPercent < 0) {
            scrollPercent = 0;
        }
        if (scrollPercent > 100) {
            scrollPercent = 100;
        }
    }

    /**
     * Must run once: it shows the canvas, lays out and paints the first frame, and starts the loop
     * thread, which Java allows to be started only once.
     */
    final void start() {
        FakeDisplay.getDisplay(GameMidlet2.instance).setCurrent(this);
        if (needsLayout) {
            updateSelection();
        }
        repaint();
        serviceRepaints();
        loopThread.start();
    }

    /**
     * Sums per-character widths; for example, "ab" is charWidth('a') + charWidth('b').
     */
    static final int measureWidth(Font font, String text) {
        int width = 0;
        int length = text.length();
        for (int index = 0; index < length; index++) {
            width += font.charWidth(text.charAt(index));
        }
        return width;
    }

    static final int measureText(String text) {
        return measureWidth(font, text);
    }

    /**
     * True when the player is past zone 1, has asked to continue, or has progressFlag set.
     */
    private final boolean hasSavedProgress() {
        return SaveData.zone > 1 || SaveData.continueRequested != 0 || SaveManager.progressFlag != 0;
    }

    /**
     * Only for a row whose first cell is non-zero: the zero cells at the end become spaceCode,
     * scanning back to the first non-zero. E.g. [3,1,0,0,0,0] becomes [3,1,m,m,m,m]; a zero
     * between non-zero cells stays.
     */
    private final void clearEmptyCells() {
        int index = SaveData.recordSize * SaveData.currentSlot + SaveData.headerSize;
        if (SaveData.rows[index] != 0) {
            for (int offset = SaveData.recordSize - 1; offset > 0 && SaveData.rows[index + offset] == 0; offset--) {
                SaveData.rows[index + offset] = SaveData.spaceCode;
            }
            return;
        }

    }
	
	/**
	 * Clears the static fields; staticClinitSuperClone sets them back.
	 */
	public static void staticSuperCleaningRoutine() {
        MenuCanvas.screenHeight = 0;
        MenuCanvas.screenWidth = 0;
        MenuCanvas.loadRequested = false;
        MenuCanvas.autoSelect = false;
        MenuCanvas.font = null;
        MenuCanvas.splashPending = false;
        MenuCanvas.started = false;
	}
}
