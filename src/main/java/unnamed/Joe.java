package unnamed;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public final class Joe extends FakeMIDlet {

   /**
    * Setup runs only on the first start; a later start leaves the running world as it is.
    */
   public void startApp() {

      if (this.gameForm == null) {
         this.display = FakeDisplay.getDisplay(this);
         this.gameForm = new World(this);
         this.display.setCurrent(this.gameForm);
         this.gameForm.start();
      }
   }

   public void pauseApp() {

   }

   /**
    * Precondition: startApp has run, since gameForm and display are only set there.
    */
   public void destroyApp(boolean unconditional) {
      this.gameForm.stop();
      this.display.setCurrent(null);
      this.notifyDestroyed();
   }

   public World gameForm;
   public FakeDisplay display;
   static {
      CalraRel.classLoaded("Joe");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("Joe");
   }

   public static void staticSuperCleaningRoutine() {

   }
}
