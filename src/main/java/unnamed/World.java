package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

/**
 * Joe's screen and loop: a map of 16x16 tiles with its objects. /world holds, as IndexedResourceReader
 * records: the sequence and object counts; the map (TileGrid); the tile types; the AnimSequences; the
 * MapObjects; the player's effect chain (5 bytes a link); the actors (object, tile x, tile y; the first
 * is the player). /tiles.png holds the tiles, 16 a row. Left and right move the player a tile within the
 * map's columns, select runs its effect chain, a soft key ends the game.
 */
public class World extends Canvas implements Runnable, PublicKeys {
   public static TileGrid tileMap;
   public Joe joe;
   public AnimSequence[] animSequences;
   public boolean[] usedTiles;
   public MapObject[] objects;
   public Actor[] actors;
   public Image[] tiles;
   public Effect playerEffects;
   public Context context = new Context();
   public boolean running;
   public boolean paused;
   public int frames;

   public World(Joe joe) {
      this.joe = joe;
      MapObject.world = this;
      IndexedResourceReader irr = new IndexedResourceReader("/world");
      byte[] counts = irr.readRecord(0);
      tileMap = new TileGrid(irr.readRecord(1), irr.readRecord(2));
      animSequences = new AnimSequence[counts[0]];
      for (int i = 0; i < counts[0]; i++) {
         animSequences[i] = new AnimSequence(irr, 3 + i);
      }
      usedTiles = new boolean[255 + 128];
      objects = new MapObject[counts[1]];
      for (int i = 0; i < counts[1]; i++) {
         objects[i] = new MapObject(irr, 3 + counts[0] + i);
         objects[i].markTiles();
      }
      byte[] chain = irr.readRecord(3 + counts[0] + counts[1]);
      for (int p = chain.length - 5; p >= 0; p -= 5) {
         Effect link = new Effect(null, chain, p);
         link.next = playerEffects;
         playerEffects = link;
      }
      byte[] placed = irr.readNext();
      irr.close();
      actors = new Actor[placed.length / 3];
      for (int i = 0; i < actors.length; i++) {
         actors[i] = new Actor(objects[placed[i * 3]], tileToX(placed[i * 3 + 1]), tileToY(placed[i * 3 + 2]));
      }
      Actor.player = actors[0];
      for (int r = 0; r < tileMap.rowCount; r++) {
         for (int c = 0; c < tileMap.cells[r].length; c++) {
            usedTiles[tileMap.cells[r][c] & 255] = true;
         }
      }
      tiles = new Image[usedTiles.length];
      try {
         Image set = CalraRel.createImage("/tiles.png", "w");
         for (int t = 1; t < usedTiles.length; t++) {
            if (usedTiles[t]) {
               tiles[t] = Image.createImage(set, (t & 15) << 4, (t >> 4) << 4, 16, 16, 0);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static int tileToX(int tile) {
      return tile << 4;
   }

   public static int tileToY(int tile) {
      return tile << 4;
   }

   public static int xToTile(int x) {
      return x >> 4;
   }

   public void start() {
      running = true;
      new Thread(this).start();
   }

   public void stop() {
      running = false;
      Actor.player.stopEffects = true;
   }

   /**
    * Ticks the player's running effect and draws, until stop() or the launcher ending the game.
    */
   public void run() {
      while (running) {
         if (!paused) {
            if (context.activeEffect != null) {
               context.activeEffect.tick(context, System.currentTimeMillis());
            }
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

   /**
    * Tile 0 is empty. A visible object shows, per layer, the element of its sequence's first entry
    * that the frame count reaches.
    */
   protected void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      for (int r = 0; r < tileMap.rowCount; r++) {
         for (int c = 0; c < tileMap.cells[r].length; c++) {
            if (tiles[tileMap.cells[r][c] & 255] != null) {
               g.drawImage(tiles[tileMap.cells[r][c] & 255], tileToX(c), tileToY(r), 20);
            }
         }
      }
      for (int i = 0; i < actors.length; i++) {
         MapObject o = actors[i].object;
         for (int t = 0; o.visible && t < o.tileCount; t++) {
            AnimSequence s = animSequences[o.sequenceIds[t]];
            int tile = s.frameTiles[0][frames % s.counts[0]];
            tile = tile < 0 ? -tile : (o.tileOffsets[t] & 255) + tile;
            if (tiles[tile] != null) {
               g.drawImage(tiles[tile], actors[i].x, actors[i].y, 20);
            }
         }
      }
   }

   protected void hideNotify() {
      paused = true;
   }

   protected void showNotify() {
      paused = false;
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
      if (keyCode == -2) {
         Actor.player.x = Math.max(0, Actor.player.x - 16);
      } else if (keyCode == -5) {
         Actor.player.x = Math.min(tileToX(tileMap.cells[0].length - 1), Actor.player.x + 16);
      } else if (keyCode == -20 && context.activeEffect == null) {
         Context.currentActor = Actor.player;
         playerEffects.copy(Actor.player).activate(context, System.currentTimeMillis());
      } else if (keyCode == -21 || keyCode == -22) {
         joe.destroyApp(true);
      }
   }

   public void __keyRepeated(int keyCode) {
   }

   public void __keyReleased(int keyCode) {
   }

   static {
      CalraRel.classLoaded("w");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("w");
   }

   public static void staticSuperCleaningRoutine() {
      tileMap = null;
   }
}
