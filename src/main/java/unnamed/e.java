/*
 * Calls CalraRel.classLoaded with "e" on class initialization and again from
 * staticClinitSuperClone.
 */
package unnamed;

import calrarel.CalraRel;

public class e {
   static {
      CalraRel.classLoaded("e");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("e");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
