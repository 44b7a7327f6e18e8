/*
 * Registers the class's full name as a key with CalraRel when it is loaded.
 */
package LethalMission;

import calrarel.CalraRel;

public class LethalMission {
   static {
      CalraRel.classLoaded("LethalMission.LethalMission");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("LethalMission.LethalMission");
   }

   /**
    * There are no static fields here to reset.
    */
   public static void staticSuperCleaningRoutine() {
   }
}
