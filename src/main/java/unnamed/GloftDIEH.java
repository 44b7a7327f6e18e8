/*
 * Passes lifecycle events to a GameController. Construction publishes this instance and a new
 * controller in static fields, startApp calls start on that controller, and pause and destroy go
 * to GameController's static methods, with destroy followed by notifyDestroyed.
 */
package unnamed;

import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public class GloftDIEH extends FakeMIDlet {

   public GloftDIEH() {
      // Each construction overwrites both statics, so they refer to the latest instance until
      // staticSuperCleaningRoutine nulls them.
      instance = this;
      controller = new GameController();
   }

   public final void startApp() {
      controller.start();
   }

   public final void pauseApp() {
      GameController.pause();
   }

   public final void destroyApp(boolean unconditional) {
      GameController.destroy();
      this.notifyDestroyed();
   }

   public static GloftDIEH instance;
   public static GameController controller;
   static {
      CalraRel.classLoaded("GloftDIEH");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("GloftDIEH");
   }

   public static void staticSuperCleaningRoutine() {
      instance = null;
      controller = null;
   }
}
