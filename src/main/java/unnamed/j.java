/*
 * Calls CalraRel.classLoaded with "j" on class initialization and again from
 * staticClinitSuperClone.
 */
package unnamed;

import calrarel.CalraRel;

public class j {
   static {
      CalraRel.classLoaded("j");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("j");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
