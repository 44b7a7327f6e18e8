/*
 * Runs a background loop that, every 30 ms, carries out work posted from other threads: a numbered
 * command from postCommand, SaveManager's pendingAction and its refresh request. Only the
 * constructor that takes a SaveManager starts the thread, and the loop ends once active turns
 * false. Command 1 saves the current slot through SaveData.storeSave; other positive commands are
 * cleared without effect.
 */
package unnamed;

import calrarel.CalraRel;

public class Worker implements Runnable {

    static {
        CalraRel.classLoaded("bj");
    }

    private SaveManager game;
    static boolean loopRunning = false;
    static volatile boolean active = false;
    static volatile int pendingCommand = 0;
    static volatile boolean busy = false;
    Thread thread;

    public Worker(SaveManager game) {
        this.game = game;
        thread = new Thread(this);
        active = true;
        thread.start();
    }

    public Worker() {
    }

    private final void dispatchCommand() {
        switch (pendingCommand) {
            case 1:
                SaveData.storeSave();
                break;
        }
    }

    public final void run() {
        loopRunning = true;
        while (active) {
            try {
                Thread.sleep(30L);
            } catch (Exception e) {
            }

            // pendingCommand is cleared before busy, so a waiting postCommand cannot post a new
            // command that this block would then erase.
            if (pendingCommand > 0) {
                busy = true;
                dispatchCommand();
                pendingCommand = 0;
                busy = false;
            }

            // A pendingAction of -1 means none; it is reset only after runAction returns.
            if (game.pendingAction >= 0) {
                game.runAction(game.pendingAction);
                game.pendingAction = -1;
            }

            if (game.refreshRequested) {
                game.refresh();
                game.refreshRequested = false;
            }
        }
        loopRunning = false;
    }

    /**
     * Ignores values of 0 or less. Waits until busy is clear, then sets it. busy stays set until
     * the loop has dispatched, so a second post waits for the first to run.
     */
    static final void postCommand(int command) {
        if (command > 0) {
            while (busy) {
                try {
                    Thread.sleep(30L);
                } catch (Exception e) {
                }
            }
            busy = true;
            pendingCommand = command;
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bj");
        active = false;
        loopRunning = false;
        pendingCommand = 0;
        busy = false;
    }

    public static void staticSuperCleaningRoutine() {
        loopRunning = false;
        active = false;
        busy = false;
        pendingCommand = 0;
    }

}
