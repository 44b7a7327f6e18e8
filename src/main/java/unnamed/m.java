/*
 * Calls CalraRel.classLoaded with "m" on class initialization and again from
 * staticClinitSuperClone.
 */
package unnamed;

import calrarel.CalraRel;

public class m {
   static {
      CalraRel.classLoaded("m");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("m");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
