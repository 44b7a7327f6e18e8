/*
 * MIDlet that builds, initialises and starts the GameCanvas thread in its constructor, then shows
 * the canvas only on the first startApp call. It uses state 1 as new, 2 as shown and 0 as
 * destroyed.
 */
package game;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public class GameMidlet extends FakeMIDlet {
    static {
        CalraRel.classLoaded("Z.Z");
    }

    public GameCanvas gamePlayer;
    public byte state = 1;

    /**
     * The field initializer sets state to 1 before this body runs, so the canvas is always created
     * here. The display field has no initializer, so this assignment is kept.
     */
    public GameMidlet() {
        display = FakeDisplay.getDisplay(this);
        if (state == 1) {
            gamePlayer = new GameCanvas(this);
            gamePlayer.init();
            new Thread(gamePlayer).start();
        }
    }

    /**
     * Later calls, such as resuming after pauseApp, find state 2 and do not set the display again.
     */
    public void startApp() {
        if (state == 1) {
            display.setCurrent(gamePlayer);
            state = 2;
        }
    }

    public void pauseApp() {
        gamePlayer.paused = true;
    }

    public void destroyApp(boolean unconditional) {
        state = 0;
    }

    public FakeDisplay display;

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("Z.Z");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
