/*
 * Calls CalraRel.classLoaded with "k" on class initialization and again from
 * staticClinitSuperClone.
 */
package unnamed;

import calrarel.CalraRel;

public class k {
   static {
      CalraRel.classLoaded("k");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("k");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
