package unnamed;

import calrarel.CalraRel;
import calrarel.FakeMIDlet;

/**
 * Starts GameScreen3, which shows itself and runs its own thread. The screen sets GameScreen3.instance
 * only once its thread runs, so the MIDlet keeps its own reference for pause and resume.
 */
public class cMIDlet extends FakeMIDlet {
    static cMIDlet instance;
    GameScreen3 screen;

    public cMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen3();
        } else {
            screen.resumeGame();
        }
    }

    protected void pauseApp() {
        screen.pauseGame();
    }

    /**
     * GameScreen3 calls this once its loop has saved and shut down; the launcher calls it for the end
     * key, where the loop is told to end the same way.
     */
    protected void destroyApp(boolean unconditional) {
        GameScreen3.gameState = -1;
        notifyDestroyed();
    }

    static {
        CalraRel.classLoaded("cMIDlet");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("cMIDlet");
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
    }
}
