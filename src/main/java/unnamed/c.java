/*
 * Calls CalraRel.classLoaded with "c" on class initialization and again from
 * staticClinitSuperClone.
 */
package unnamed;

import calrarel.CalraRel;

public class c {
   static {
      CalraRel.classLoaded("c");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("c");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
