package unnamed;

import calrarel.CalraRel;

/**
 * One of World's objects on the map, at pixel x, y. It holds the effect an Effect applies to it
 * until type 4 undoes it; type 6 moves it.
 */
public class Actor {
   public static Actor player;
   public MapObject object;
   public int x;
   public int y;
   public long effectEndTime;
   public boolean stopEffects;
   public boolean effectActive;
   public byte effect;
   public int effectValue;
   public int effectParam;
   public byte effectState;
   public int instantEffects;

   public Actor(MapObject object, int x, int y) {
      this.object = object;
      this.x = x;
      this.y = y;
   }

   public void applyEffect(byte type, Actor source, int value, int param) {
      if (type == 6) {
         x = value;
         y = param;
         return;
      }
      effect = type == 4 ? 0 : type;
      effectValue = value;
      effectParam = param;
   }

   public void applyInstantEffect() {
      instantEffects++;
   }

   public void setEffectState(byte state) {
      effectState = state;
   }

   static {
      CalraRel.classLoaded("y");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("y");
   }

   public static void staticSuperCleaningRoutine() {
      player = null;
   }
}
