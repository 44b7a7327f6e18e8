/*
 * Calls CalraRel.classLoaded with "n" on class initialization and again from
 * staticClinitSuperClone.
 */
package unnamed;

import calrarel.CalraRel;

public class n {
   static {
      CalraRel.classLoaded("n");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("n");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
