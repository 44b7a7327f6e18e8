/*
 * Calls CalraRel.classLoaded with "d" on class initialization and again from
 * staticClinitSuperClone.
 */
package unnamed;

import calrarel.CalraRel;

public class d {
   static {
      CalraRel.classLoaded("d");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("d");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
