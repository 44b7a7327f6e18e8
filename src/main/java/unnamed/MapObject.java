package unnamed;

import calrarel.CalraRel;

/**
 * Un objeto del mundo.
 */
public final class MapObject {
    /**
     * Tipo de objeto.
     */
    public byte kind;

    /**
     * Byte de flags (1\u00b0).
     */
    public byte flagA;

    /**
     * Byte de flags (2\u00b0).
     */
    public byte flagB;

    /**
     * Byte de flags (3\u00b0).
     */
    public byte flagC;

    public byte flagD;
    public byte flagE;

    public byte flagF;

    /**
     * N\u00famero de capas de las que consta el objeto.
     */
    public byte tileCount;

    /**
     * IDs de las secuencias de animaci\u00f3n usadas por el objeto.
     */
    public byte[] sequenceIds;

    /**
     * Offset de los tiles de cada secuencia usada por el objeto.
     */
    public byte[] tileOffsets;

    /**
     * Tama\u00f1o del objeto.
     */
    public int size;

    /**
     * Direcci\u00f3n inicial del objeto.
     */
    public byte direction;

    /**
     * Capa en la que existe el objeto.
     */
    public byte layer;

    /**
     * ID del objeto.
     */
    public short id;

    /**
     * Bit 0x20 de la m\u00e1scara de la primera secuencia.
     */
    public boolean visible;

    public static World world;

    /**
     * Record layout: 12 header bytes, then 3 bytes per tile entry. id is read unsigned (0..255),
     * and the other fields are signed.
     */
    public MapObject(IndexedResourceReader irr, int n) {
        byte[] data = irr.readRecord(n);
        int i = 0;
        this.kind = data[i++];
        flagA = data[i++];
        direction = data[i++];
        // The stored byte is multiplied by 4, so 5 gives 20. A byte of 128 or more reads as
        // negative.
        size = data[i++] << 2;
        this.layer = data[i++];
        this.id = (short) (data[i++] & 0xFF);
        flagB = data[i++];
        flagC = data[i++];
        flagD = data[i++];
        flagE = data[i++];
        flagF = data[i++];
        tileCount = data[i++];
        this.sequenceIds = new byte[tileCount];
        this.tileOffsets = (new byte[tileCount]);
        int t = 0;
        while (t < tileCount) {
            this.sequenceIds[t] = data[i++];
            this.tileOffsets[t] = data[i++];
            // el tercer byte de cada entrada no se usa
            i++;
            ++t;
        }
    }

    /**
     * The static world must be set first. Marks in world.usedTiles every tile any sequence
     * references. The offset is unsigned, so 200 + 10 marks tile 210, while a frame tile of -7
     * marks tile 7.
     */
    public void markTiles() {
        int tile = this.tileCount - 1;
        while (tile >= 0) {
            AnimSequence animSequence = world.animSequences[this.sequenceIds[tile]];
            int entry = animSequence.entryCount - 1;
            while (entry >= 0) {
                int element = animSequence.counts[entry] - 1;
                while (element >= 0) {
                    int curTile = 0;
                    // un valor negativo es un tile absoluto; si no, es relativo al offset
                    if (animSequence.frameTiles[entry][element] < 0) {
                        curTile = (-animSequence.frameTiles[entry][element]);
                    } else {
                        curTile = ((this.tileOffsets[tile] & 0xFF) +
                                animSequence.frameTiles[entry][element]);
                    }
                    world.usedTiles[curTile] = true;
                    --element;
                }
                --entry;
            }
            if (tile == 0) {
                // The loop runs downward, so this flag comes from the first sequence.
                this.visible = (animSequence.mask & 32) != 0;
            }
            --tile;
        }
    }

    static {
        CalraRel.classLoaded("t");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("t");
    }

    public static void staticSuperCleaningRoutine() {
        world = null;
    }
}
