/*
 * Calls CalraRel.classLoaded with "ba" on class initialization and again from
 * staticClinitSuperClone.
 */
package unnamed;

import calrarel.CalraRel;

public class ba {
   static {
      CalraRel.classLoaded("ba");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("ba");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
