/*
 * Creates one World on the first start, makes it the current displayable and starts it. Destroy
 * stops the World, clears the display and then notifies the platform.
 */
package unnamed;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public final class Joe extends FakeMIDlet {

   public void startApp() {

      // world doubles as the started flag, so a start after a pause neither builds a second World
      // nor restarts the first.
      if (this.world == null) {
         this.display = FakeDisplay.getDisplay(this);
         this.world = new World(this);
         this.display.setCurrent(this.world);
         this.world.start();
      }
   }

   public void pauseApp() {

   }

   /**
    * Precondition: startApp has run, since world and display are only set there.
    */
   public void destroyApp(boolean unconditional) {
      this.world.stop();
      // Runs after world.stop(), so the World is already stopped when it is taken off the screen.
      this.display.setCurrent(null);
      this.notifyDestroyed();
   }

   public World world;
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
