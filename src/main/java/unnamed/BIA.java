/*
 * Responds to the lifecycle calls of its FakeMIDlet base: the first start builds one Renderer and
 * stores it statically, each construction bumps a static counter, and pause and destroy only
 * notify the platform.
 */
package unnamed;

import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public class BIA extends FakeMIDlet {

   protected final void pauseApp() {
      notifyPaused();
   }

   public BIA() { instanceCount++; }

   protected final void startApp() {
      // gameScreen is static, so later starts and later instances reuse the Renderer instead of
      // building another.
      if (gameScreen == null) {
         gameScreen = new Renderer(this);
      }

   }

   protected final void destroyApp(boolean unconditional) {
      notifyDestroyed();
   }

   public static Renderer gameScreen = null;
   public static long instanceCount = -44739962589500707l;
   static {
      CalraRel.classLoaded("BIA");
   }
   /**
    * Restores instanceCount to its declared starting value, not zero; staticSuperCleaningRoutine
    * is the one that zeroes it and drops the Renderer.
    */
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("BIA");
      instanceCount = -44739962589500707l;
   }

   public static void staticSuperCleaningRoutine() {
      instanceCount = 0;
      gameScreen = null;
   }
}
