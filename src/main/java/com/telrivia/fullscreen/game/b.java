/*
 * Only registers its full class name in CalraRel's key list, and keeps no state of its own.
 */
package com.telrivia.fullscreen.game;

import calrarel.CalraRel;

public class b {
   static {
      CalraRel.classLoaded("com.telrivia.fullscreen.game.b");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("com.telrivia.fullscreen.game.b");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
