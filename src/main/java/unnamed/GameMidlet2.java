/*
 * Constructing the MIDlet stores it in the static instance field and builds a SplashScreen;
 * startApp hands control to that screen's menu, and destroyApp clears Worker.active before
 * notifying the platform.
 */
package unnamed;

import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public final class GameMidlet2 extends FakeMIDlet {
    static GameMidlet2 instance;
    static SplashScreen game;

    public GameMidlet2() {
        instance = this;
        game = new SplashScreen();
    }

    public void destroyApp(boolean unconditional) {
        Worker.active = false;
        this.notifyDestroyed();
    }

    public void pauseApp() {
        this.notifyPaused();
    }

    /**
     * quit goes through the static instance, so a MIDlet must have been constructed first, and
     * instance is null afterwards.
     */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void startApp() {
        game.startMenu();
    }

    static {
        CalraRel.classLoaded("tx");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("tx");
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
        game = null;
    }
}
