/*
 * Builds its GameDisplay on a worker thread started from the first startApp. That thread makes the
 * display current, links it back to this MIDlet and starts the game. Once gameDisplay is set,
 * further starts call resume on it instead.
 */
package unnamed;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public class GameMIDlet extends FakeMIDlet implements Runnable {
   private GameDisplay gameDisplay;
   /**
    * Obtained once, at construction, for this instance, and reused by run.
    */
   private final FakeDisplay display = FakeDisplay.getDisplay(this);

   public GameMIDlet() {
      this.gameDisplay = null;
   }

   protected final void startApp() {
      if (this.gameDisplay == null) {
         (new Thread(this)).start();
      } else {
         this.gameDisplay.resume();
      }
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
      this.notifyDestroyed();
   }

   public final void run() {
      // gameDisplay becomes non-null only here, on the worker thread, so startApp keeps taking the
      // thread branch until this assignment has happened; midlet is set before startGame is
      // called.
      this.gameDisplay = new GameDisplay();
      this.display.setCurrent(this.gameDisplay);
      this.gameDisplay.midlet = this;
      this.gameDisplay.startGame();
   }
   static {
      CalraRel.classLoaded("GameMIDlet");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("GameMIDlet");
   }

   public static void staticSuperCleaningRoutine() {

   }
}
