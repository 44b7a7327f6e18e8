/*
 * Runs the game on its own thread, started on the first startApp: the thread runs GameState's main
 * loop, and once that returns it releases the GameScreen, clears it and tells the platform the app
 * is destroyed. Later starts only make the existing screen current again.
 */
package unnamed;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public final class DieHard extends FakeMIDlet implements Runnable {

   public final void startApp() {
      // started is static, so a second instance would skip building a screen and starting a
      // thread.
      if (!started) {
         screen = new GameScreen(this);
         started = true;
         (gameThread = new Thread(this)).start();
      } else {
         FakeDisplay.getDisplay(this).setCurrent(screen);
      }

   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
      // Does not call notifyDestroyed itself; in this class that call is made only in run, after
      // GameState.mainLoop returns.
      GameState.changeState((byte) 7, (byte) 7, false);
   }

   public final void run() {
      GameState.mainLoop();
      screen.release();
      screen = null;
      notifyDestroyed();
   }

   private Thread gameThread;
   private static boolean started = false;
   public static GameScreen screen = null;

   static {
      CalraRel.classLoaded("DieHard");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("DieHard");
      // Resets only started; screen keeps its value here, while staticSuperCleaningRoutine clears
      // both.
      started = false;
   }

   public static void staticSuperCleaningRoutine() {
      started = false;
      screen = null;
   }
}
