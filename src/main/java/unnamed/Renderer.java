package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.telrivia.fullscreen.MotoFullscreenCanvas;

import calrarel.CalraRel;
import calrarel.FakeDisplay;

/**
 * BIA's screen and loop. It reads the sprite frames from /frames (SpriteFrame.read's layout, back
 * to back) with their images /ID.png, and draws each frame in the play area, one sub-frame after the
 * other. A soft key ends the game through BIA.destroyApp.
 */
public class Renderer extends MotoFullscreenCanvas implements Runnable {
   /** The images of ids 130 to 155, by imageId - 130. */
   public static Image[] images;
   public static Graphics graphics;
   public BIA midlet;
   public SpriteFrame[] frames;
   public boolean paused;
   public int ticks;

   public Renderer(BIA midlet) {
      this.midlet = midlet;
      images = new Image[26];
      Vector read = new Vector();
      try {
         DataInputStream in = new DataInputStream(CalraRel.getResourceAsStream(getClass(), "/frames", "o"));
         while (in.available() > 0) {
            SpriteFrame frame = new SpriteFrame();
            frame.read(in);
            if (images[frame.imageId - 130] == null) {
               images[frame.imageId - 130] = CalraRel.createImage("/" + frame.imageId + ".png", "o");
            }
            frame.loadImage();
            read.addElement(frame);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      frames = new SpriteFrame[read.size()];
      read.copyInto(frames);
      FakeDisplay.getDisplay(midlet).setCurrent(this);
      new Thread(this).start();
   }

   public static void setClip(Graphics g, int x, int y, int w, int h) {
      g.setClip(x, y, w, h);
   }

   /**
    * Runs until the launcher ends the game (it interrupts the game's threads), then frees the frames.
    */
   public void run() {
      try {
         while (true) {
            if (!paused) {
               ticks++;
               repaint();
            }
            Thread.sleep(100);
         }
      } catch (InterruptedException e) {
      }
      for (int i = 0; i < frames.length; i++) {
         frames[i].clear();
      }
   }

   /**
    * SpriteFrame draws through the static graphics, so one paint runs at a time.
    */
   protected synchronized void paint(Graphics g) {
      graphics = g;
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      for (int i = 0; i < frames.length; i++) {
         if (frames[i].cells != null) {
            frames[i].draw(ticks % frames[i].cells.length, 0, 16, false, false);
         }
      }
      g.setClip(0, 0, getWidth(), getHeight());
   }

   protected void hideNotify() {
      paused = true;
   }

   protected void showNotify() {
      paused = false;
   }

   public void KEYPRESSED(int keyCode) {
      if (keyCode == 21 || keyCode == 22) {
         midlet.destroyApp(true);
      }
   }

   static {
      CalraRel.classLoaded("o");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("o");
   }

   public static void staticSuperCleaningRoutine() {
      images = null;
      graphics = null;
   }
}
