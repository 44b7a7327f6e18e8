/*
 * Stand-in for the Nokia UI API class of this name, which no package registry serves: it holds only
 * the key registration and the two static methods that calrarel.ClassManager calls.
 */
package com.nokia.mid.sound;

import calrarel.CalraRel;

public class Sound {
   static {
      CalraRel.classLoaded("com.nokia.mid.sound.Sound");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("com.nokia.mid.sound.Sound");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
