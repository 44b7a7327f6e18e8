/*
 * Calls CalraRel.classLoaded with "l" on class initialization and again from
 * staticClinitSuperClone.
 */
package unnamed;

import calrarel.CalraRel;

public class l {
   static {
      CalraRel.classLoaded("l");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("l");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
