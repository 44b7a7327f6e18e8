package unnamed;

import calrarel.CalraRel;

/**
 * World's tile map: cells[row][column] hold tile ids (0 is empty); tileTypes[tileId] is 0 for a free tile.
 */
public class TileGrid {
   public byte[][] cells;
   public int rowCount;
   public byte[] tileTypes;

   /**
    * map: row count, column count, then the cells row by row; types: one byte per tile id.
    */
   public TileGrid(byte[] map, byte[] types) {
      rowCount = map[0];
      cells = new byte[rowCount][map[1]];
      for (int r = 0; r < rowCount; r++) {
         System.arraycopy(map, 2 + r * map[1], cells[r], 0, map[1]);
      }
      tileTypes = types;
   }

   static {
      CalraRel.classLoaded("h");
   }
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("h");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
