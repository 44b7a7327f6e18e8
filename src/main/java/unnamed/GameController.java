package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;
import calrarel.FakeDisplay;
import calrarel.misc.PublicKeys;

/**
 * GloftDIEH's screen and loop. The game's own drawing and rules are not in this program: the screen
 * is a blank placeholder that starts, pauses and ends as GloftDIEH directs.
 */
public class GameController extends Canvas implements Runnable, PublicKeys {
   static GameController current;
   public boolean paused;
   public boolean running;
   public int frames;

   public GameController() {
      current = this;
   }

   /**
    * The first start runs the loop; every start shows the screen and ends a pause.
    */
   public void start() {
      paused = false;
      FakeDisplay.getDisplay(GloftDIEH.instance).setCurrent(this);
      if (!running) {
         running = true;
         new Thread(this).start();
      }
   }

   public static void pause() {
      current.paused = true;
   }

   public static void destroy() {
      current.running = false;
   }

   public void run() {
      while (running) {
         if (!paused) {
            frames++;
            repaint();
         }
         try {
            Thread.sleep(50);
         } catch (InterruptedException e) {
            running = false;
         }
      }
   }

   protected void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
   }

   public void keyPressed(int keyCode) {
      CalraRel.globalKeyPressed(this, keyCode);
   }

   public void keyRepeated(int keyCode) {
      CalraRel.globalKeyRepeated(this, keyCode);
   }

   public void keyReleased(int keyCode) {
      CalraRel.globalKeyReleased(this, keyCode);
   }

   public void __keyPressed(int keyCode) {
   }

   public void __keyRepeated(int keyCode) {
   }

   public void __keyReleased(int keyCode) {
   }

   static {
      CalraRel.classLoaded("a");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("a");
   }

   public static void staticSuperCleaningRoutine() {
      current = null;
   }
}
