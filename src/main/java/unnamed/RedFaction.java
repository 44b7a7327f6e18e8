/*
 * Drives a numbered state: 0 until the first start builds the canvas, screens and sound player and
 * starts the canvas thread, then 1 while images load, 2 for the menu and 3 for play. update and
 * paint dispatch on that number. Loading takes one image per update in two phases, with progress
 * scaled to 0 to 256 and drawn as a bar. The end of phase one also loads sounds, tiles and level
 * 0, and the end of phase two moves to the menu.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public class RedFaction extends FakeMIDlet {
    int[] settings = new int[4];
    String[] labels = new String[84];
    int state = 0;
    boolean gameInProgress = false;
    String errorMessage = "No Errors";
    int loadStep = 0;
    int progress = 0;
    Image splash = null;
    Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Must keep 43 entries: initGame warns if the count differs, and both phase lists index into
     * it by position.
     */
    static String[] imageFiles = new String[] {
        "/cross.png", "/numbers.png", "/forward.png", "/back.png", "/exit.png", "/spanel.png", "/lside.png", "/rside.png", "/select.png", "/legs.png",
        "/shot_03.png", "/expl.png", "/pbody.png", "/pbody2.png", "/bbody.png", "/heads.png", "/bheads.png", "/bheads2.png", "/bheads3.png",
        "/pdeath.png", "/bdeath.png", "/hpickup.png", "/weapons.png", "/ammo.png", "/barrel.png", "/crate.png", "/uparrow.png", "/downarrow.png",
        "/guns.png", "/nocross.png", "/hover.png", "/bullet.png", "/bar.png", "/stage.png", "/turret.png", "/flash.png", "/shadow.png", "/mars.png",
        "/console.png", "/blob.png", "/contact.png", "/updown.png", "/bblogo.png"
    };
    // Indices into imageFiles, loaded in the first and second loading phase
    int[] firstPhaseImages = new int[] { 6, 7, 5, 2, 26, 27, 3, 4, 8, 41, 42 };
    int[] extraImages = new int[0];
    /**
     * Together with firstPhaseImages this covers 41 of the 43 files; indices 19 and 33 are in
     * neither list, so loading leaves those slots null.
     */
    int[] secondPhaseImages = new int[] { 9, 28, 37, 12, 13, 14, 20, 21, 22, 23, 30, 15, 16, 17, 18, 11, 32, 40, 10, 0, 29, 1, 24, 25, 34, 38, 31, 35, 36, 39 };
    RedFactionCanvas canvas = null;
    MenuScreen menuScreen = null;
    PlayScreen playScreen = null;
    SoundPlayer sound = null;
    Image[] images = null;
    int screenWidth = 0;
    int screenHeight = 0;
    int centerX = 0;
    int centerY = 0;
    int loadIndex = 0;
    /**
     * Cached by initGame; firstPhaseCount and secondPhaseCount are divisors in the progress
     * formulas, so those lists must not be empty.
     */
    int firstPhaseCount;
    int extraCount;
    int secondPhaseCount;
    int keysHeld = 0;
    int keysPressed = 0;
    int reservedA = 0;
    int reservedH = 0;
    int previousKeys;
    int digitDirection;
    int reservedK;
    int reservedHh;
    int reservedS;
    int reservedF;
    int reservedC;
    int reservedQ;

    protected void startApp() throws MIDletStateChangeException {
        // state leaves 0 only here, so a later start skips construction and just makes the canvas
        // current again.
        if (this.state == 0) {
            this.canvas = new RedFactionCanvas(this);
            this.screenWidth = this.canvas.getWidth();
            this.screenHeight = this.canvas.getHeight();
            this.centerX = this.screenWidth / 2;
            this.centerY = this.screenHeight / 2;
            this.menuScreen = new MenuScreen(this);
            this.playScreen = new PlayScreen(this);
            this.sound = new SoundPlayer();
            initGame();
            // Set before startThread, so nothing on that thread sees state 0, which update and
            // paint both ignore.
            this.state = 1;
            this.canvas.startThread();
        }
        FakeDisplay.getDisplay(this).setCurrent(this.canvas);
    }

    protected void destroyApp(boolean unconditional) {
        this.canvas.shutdown();
    }

    /**
     * Settings are saved before the screen is shut down.
     */
    void quit() {
        this.menuScreen.saveSettings();
        destroyApp(false);
        notifyDestroyed();
    }

    protected void pauseApp() {
        pauseGame();
    }

    void update() {
        // Keys are committed on every call, before the state switch, whatever the state.
        this.canvas.commitKeyState();
        switch (this.state) {
            case 1:
                updateLoading();
                break;
            case 2:
                this.menuScreen.update();
                break;
            case 3:
                this.playScreen.update();
                break;
        }
    }

    void paint(Graphics graphics) {
        switch (this.state) {
            case 1:
                paintLoading(graphics);
                break;
            case 2:
                this.menuScreen.paint(graphics);
                break;
            case 3:
                this.playScreen.paint(graphics);
                break;
        }
    }

    void pauseGame() {
        // Only play is paused; in loading or menu states the call has no effect. The menu gets
        // setState(7, 0), and the play screen is given the time the pause began.
        if (this.state == 3) {
            this.menuScreen.setState(7, 0);
            this.state = 2;
            this.playScreen.pauseStart = System.currentTimeMillis();
        }
    }

    void initGame() {
        // A mismatch is only reported; the images array is still sized from the actual length.
        if (imageFiles.length != 43) {
            CalraRel.out.println("GFX fnames don't tally");
        }
        this.images = new Image[imageFiles.length];
        try {
            // A failed load leaves splash null, and the first loading paint then shows only the
            // version text.
            this.splash = CalraRel.createImage("/splash.png", "RedFaction");
        }
        catch (Exception e) {}
        this.firstPhaseCount = this.firstPhaseImages.length;
        this.extraCount = this.extraImages.length;
        this.secondPhaseCount = this.secondPhaseImages.length;
        // loadStep 1 means waiting for the first paint: updateLoading has no case for it, so
        // loading starts only after paintLoading moves it to 2.
        this.loadStep = 1;
        this.progress = 0;
        this.loadIndex = 0;
    }

    // Progress runs from 0 to 256: the first half loads the first phase, the second half the rest
    void updateLoading() {
        switch (this.loadStep) {
            case 2:
                // Halving maps phase one to 0 to 128. With 11 entries, the first image gives
                // (1<<8)/11 = 23, halved to 11; exactly 128 comes only after the eleventh, since a
                // smaller index keeps the quotient below 256.
                this.progress = (loadPhaseOneImage() >> 1);
                if (this.progress == 128) {
                    this.loadStep = 3;
                    // loadIndex is reset so phase two starts from its first entry; the gc calls
                    // come before and after the sound load.
                    this.loadIndex = 0;
                    System.gc();
                    this.sound.loadSounds(this.playScreen.soundFiles);
                    System.gc();
                    this.playScreen.loadTiles("/tiles2.png");
                    this.playScreen.initLevel(0);
                }
                break;
            case 3:
                this.progress = (loadPhaseTwoImage() >> 1);
                // Phase two covers 128 to 256. With 30 entries, 15 images give (15<<8)/30 = 128,
                // halved to 64, plus 128 is 192; only the last image reaches exactly 256.
                this.progress += 128;
                if (this.progress == 256) {
                    this.state = 2;
                }
                break;
        }
    }

    public void paintLoading(Graphics graphics) {
        // Leaves a 10-pixel margin on each side; the bar sits at y 120 whatever the screen height.
        int barWidth = this.screenWidth - 20;
        // The splash, if it loaded, is drawn once, on the first loading paint, then dropped.
        if (this.loadStep == 1) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            if (this.splash != null) {
                graphics.drawImage(this.splash, 0, 0, Graphics.LEFT | Graphics.TOP);
            }
            graphics.setFont(this.smallFont);
            graphics.setColor(255, 255, 255);
            // A missing MIDlet-Version property is appended as the text null.
            graphics.drawString(new StringBuffer().append("v").append(getAppProperty("MIDlet-Version")).toString(), 10, this.screenHeight - 10, Graphics.LEFT | Graphics.BOTTOM);
            this.splash = null;
            this.loadStep = 2;
        }
        if (this.loadStep > 1) {
            // Runs from 127 at progress 0 to 255 at 256, so the fill goes from pale red toward
            // white.
            int shade = 127 + (this.progress >> 1);
            graphics.setColor(128, 0, 0);
            graphics.fillRect(10, 120, barWidth, 18);
            graphics.setColor(255, shade, shade);
            // Fill is progress/256 of barWidth: on a 176-pixel-wide screen barWidth is 156, so
            // progress 128 fills 78 pixels, and the label reads 128*100>>8 = 50%.
            graphics.fillRect(10, 120, this.progress * barWidth >> 8, 18);
            graphics.setColor(0, 0, 0);
            graphics.drawRect(10, 120, barWidth, 18);
            graphics.setFont(this.boldFont);
            graphics.drawString(new StringBuffer().append(this.progress * 100 >> 8).append("%").toString(), this.centerX, 121, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public int loadPhaseOneImage() {
        // No bound check, so the caller must stop at firstPhaseCount; a failed load is ignored and
        // leaves that images slot null.
        int i = this.firstPhaseImages[this.loadIndex];
        try {
            this.images[i] = CalraRel.createImage(imageFiles[i], "RedFaction");
        }
        catch (Exception e) {}
        this.loadIndex += 1;
        // Returns 0 to 256, scaled by the number of entries loaded so far; updateLoading halves
        // it.
        return (this.loadIndex << 8) / this.firstPhaseCount;
    }

    public int loadPhaseTwoImage() {
        int i = this.secondPhaseImages[this.loadIndex];
        try {
            this.images[i] = CalraRel.createImage(imageFiles[i], "RedFaction");
        }
        catch (Exception e) {
            Runtime runtime = Runtime.getRuntime();
            // Free memory is shown in thousands of bytes, e.g. 812345 gives "Failed - 812k
            // /mars.png"; each failure overwrites the previous message.
            this.errorMessage = new StringBuffer().append("Failed - ").append(runtime.freeMemory() / 1000l).append("k ").append(imageFiles[i]).toString();
        }
        // Also reports a null result that came without an exception; after a thrown failure it
        // prints in addition to setting errorMessage.
        if (this.images[i] == null) {
            CalraRel.out.println(new StringBuffer().append("Can't load ").append(imageFiles[i]).toString());
        }
        this.loadIndex += 1;
        return (this.loadIndex << 8) / this.secondPhaseCount;
    }

    static {
        CalraRel.classLoaded("RedFaction");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("RedFaction");
        // Rebuilds the name table with the same 43 entries as the field initializer.
        imageFiles = new String[] {
                "/cross.png", "/numbers.png", "/forward.png", "/back.png", "/exit.png", "/spanel.png", "/lside.png", "/rside.png", "/select.png", "/legs.png",
                "/shot_03.png", "/expl.png", "/pbody.png", "/pbody2.png", "/bbody.png", "/heads.png", "/bheads.png", "/bheads2.png", "/bheads3.png",
                "/pdeath.png", "/bdeath.png", "/hpickup.png", "/weapons.png", "/ammo.png", "/barrel.png", "/crate.png", "/uparrow.png", "/downarrow.png",
                "/guns.png", "/nocross.png", "/hover.png", "/bullet.png", "/bar.png", "/stage.png", "/turret.png", "/flash.png", "/shadow.png", "/mars.png",
                "/console.png", "/blob.png", "/contact.png", "/updown.png", "/bblogo.png"
        };
    }

    public static void staticSuperCleaningRoutine() {}

}
