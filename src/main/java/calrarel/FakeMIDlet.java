package calrarel;

import javax.microedition.midlet.MIDletStateChangeException;

/**
 * A game's MIDlet. The launcher creates it, calls its lifecycle methods, and gets the list back
 * when the game calls notifyDestroyed.
 */
public abstract class FakeMIDlet {
    /**
     * The launcher creates one game at a time, so the game being built is the running one.
     */
    protected FakeMIDlet() {
        CalraRel.running = this;
    }

    protected abstract void startApp() throws MIDletStateChangeException;

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

    /**
     * Ends the game without calling destroyApp, as MIDlet.notifyDestroyed does.
     */
    public final void notifyDestroyed() {
        CalraRel.gameEnded(this);
    }

    public final void notifyPaused() {
    }

    public final String getAppProperty(String key) {
        return CalraRel.instance.getAppProperty(key);
    }
}
