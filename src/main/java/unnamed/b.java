/*
 * Calls CalraRel.classLoaded with "b" on class initialization and again from
 * staticClinitSuperClone.
 */
package unnamed;

import calrarel.CalraRel;

public class b {
   static {
      CalraRel.classLoaded("b");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("b");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
