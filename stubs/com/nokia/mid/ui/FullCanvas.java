/*
 * Stand-in for the Nokia UI API class of this name, which no package registry serves: it holds only
 * the key registration and the two static methods that calrarel.ClassManager calls.
 */
package com.nokia.mid.ui;

import calrarel.CalraRel;

public class FullCanvas {
   static {
      CalraRel.classLoaded("com.nokia.mid.ui.FullCanvas");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("com.nokia.mid.ui.FullCanvas");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
