/*
 * Registers its full class name with CalraRel when it is loaded and when it is re-registered.
 */
package com.telrivia.fullscreen.game;

import calrarel.CalraRel;

public class GAMECANVAS {
   static {
      CalraRel.classLoaded("com.telrivia.fullscreen.game.GAMECANVAS");
   }
   /**
    * classLoaded skips a key that is already listed, so calling this again adds no duplicate.
    */
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("com.telrivia.fullscreen.game.GAMECANVAS");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
