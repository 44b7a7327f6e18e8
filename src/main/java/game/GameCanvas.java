package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

/**
 * The game's screen and loop. The game's own drawing and rules are not in this program: the screen
 * is a blank placeholder that runs, pauses and ends as GameMidlet directs.
 */
public class GameCanvas extends Canvas implements Runnable, PublicKeys {
    static {
        CalraRel.classLoaded("Z.b");
    }

    /** The loop's event: one frame. */
    static final int EVENT_FRAME = 0;

    public GameMidlet midlet;
    public BackgroundWorker worker;
    public boolean paused = false;
    public int frames;

    public GameCanvas(GameMidlet midlet) {
        this.midlet = midlet;
    }

    public void init() {
        worker = new BackgroundWorker(this);
        new Thread(worker).start();
    }

    /**
     * Runs a frame through the worker while the game is not paused; destroyApp's state 0 ends the game.
     */
    public void run() {
        while (midlet.state != 0) {
            if (!paused && !worker.isBusy()) {
                worker.dispatch(EVENT_FRAME);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        worker.running = false;
        midlet.notifyDestroyed();
    }

    void handleEvent(int opcode) {
        if (opcode == EVENT_FRAME) {
            frames++;
            repaint();
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * After a pause the screen coming back, or a key, resumes the game.
     */
    protected void showNotify() {
        paused = false;
    }

    public void keyPressed(int keyCode) {
        CalraRel.globalKeyPressed(this, keyCode);
    }

    public void keyRepeated(int keyCode) {
        CalraRel.globalKeyRepeated(this, keyCode);
    }

    public void keyReleased(int keyCode) {
        CalraRel.globalKeyReleased(this, keyCode);
    }

    public void __keyPressed(int keyCode) {
        paused = false;
    }

    public void __keyRepeated(int keyCode) {
    }

    public void __keyReleased(int keyCode) {
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("Z.b");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
