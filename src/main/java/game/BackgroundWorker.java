/*
 * Runnable that spins in a yield loop until running is cleared. It also offers a synchronous
 * dispatch that passes an opcode to GameCanvas.handleEvent while flagging itself busy.
 */
package game;

import calrarel.CalraRel;

public class BackgroundWorker implements Runnable {
    static {
        CalraRel.classLoaded("Z.a");
    }

    public GameCanvas game;
    public boolean running = true;
    public boolean busy = false;

    public BackgroundWorker(final GameCanvas game) {
        this.game = game;
    }

    public void run() {
        while (running) {
            Thread.yield();
        }
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Runs on the caller's thread, not on the worker thread. If handleEvent throws, busy is left
     * true.
     */
    public void dispatch(int opcode) {
        busy = true;
        game.handleEvent(opcode);
        busy = false;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("Z.a");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
