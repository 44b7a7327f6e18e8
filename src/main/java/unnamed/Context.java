package unnamed;

import java.util.Random;

import calrarel.CalraRel;

/**
 * Runs one effect chain: activeEffect is the link being ticked; currentActor is the source the
 * links apply with.
 */
public class Context {
   public Effect activeEffect;
   public static Actor currentActor;
   public static Random random = new Random();

   static {
      CalraRel.classLoaded("g");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("g");
      random = new Random();
   }

   public static void staticSuperCleaningRoutine() {
      currentActor = null;
      random = null;
   }
}
