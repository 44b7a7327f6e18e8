package unnamed;

import javax.microedition.lcdui.Graphics;

import com.telrivia.fullscreen.FullCn;

import calrarel.CalraRel;

/**
 * GameMIDlet's screen and main loop. The game's own drawing and rules are not in this program: the
 * screen is a blank placeholder; hiding it pauses the loop, resume() goes on, and the loop's end
 * (the launcher ending the game interrupts it) ends the game.
 */
public class GameDisplay extends FullCn {
   public GameMIDlet midlet;
   public boolean paused;
   public int frames;

   public void startGame() {
      try {
         while (true) {
            if (!paused) {
               frames++;
               repaint();
            }
            Thread.sleep(50);
         }
      } catch (InterruptedException e) {
      }
      midlet.notifyDestroyed();
   }

   public void resume() {
      paused = false;
   }

   protected void hideNotify() {
      paused = true;
   }

   protected void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
   }

   static {
      CalraRel.classLoaded("I");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("I");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
