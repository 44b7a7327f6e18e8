package unnamed;

import calrarel.CalraRel;

/**
 * Una secuencia de animación.
 */
public final class AnimSequence {
    /**
     * Número de entradas que conforman la secuencia.
     */
    public byte entryCount;
    /**
     * Máscara de bits.
     */
    public byte mask;
    /**
     * Número de elementos de cada entrada.
     */
    public byte[] counts;
    /**
     * Para cada bit activo de la máscara, su posición entre los bits activos.
     */
    public byte[] bitIndex;
    /**
     * Flags, un bit por entrada.
     */
    public byte flagsB;
    /**
     * Flags de cada entrada (1°).
     */
    public byte[] flagsC;
    /**
     * Flags de cada entrada (2°).
     */
    public byte[] flagsD;

    /**
     * Tile de cada elemento: negativo es absoluto, si no es relativo al offset del objeto.
     */
    public byte[][] frameTiles;

    /**
     * Segundo byte de cada elemento.
     */
    public byte[][] frameY;

    /**
     * Tercer byte de cada elemento.
     */
    public byte[][] frameW;

    /**
     * Cuarto byte de cada elemento.
     */
    public byte[][] frameH;

    /**
     * Quinto byte de cada elemento.
     */
    public byte[][] frameExtra;

    /**
     * Bytes 0 and 3 are skipped. From byte 4, each entry is: count, flag bit, flagsC, flagsD, then
     * 5 bytes per element.
     */
    public AnimSequence(IndexedResourceReader irr, int n) {
        byte[] array = irr.readRecord(n);
        this.entryCount = array[1];
        this.mask = array[2];
        this.counts = new byte[this.entryCount];
        this.flagsC = new byte[this.entryCount];
        this.flagsD = new byte[this.entryCount];
        this.frameTiles = new byte[this.entryCount][];
        this.frameY = new byte[this.entryCount][];
        this.frameW = new byte[this.entryCount][];
        this.frameH = new byte[this.entryCount][];
        this.frameExtra = new byte[this.entryCount][];
        this.bitIndex = new byte[8];
        byte b = 0;
        int bits = 0;
        // With mask 0x29, bits 0, 3 and 5 get positions 0, 1 and 2. Clear bits stay 0.
        while (bits < 8) {
            if ((this.mask & (1 << bits)) != 0)
                this.bitIndex[bits] = b++;
            ++bits;
        }

        int i = 4;
        bits = 0;

        while (bits < this.entryCount) {
            this.counts[bits] = array[i++];
            // A negative count throws here, so counts must stay within 0..127.
            this.frameTiles[bits] = new byte[this.counts[bits]];
            this.frameY[bits] = new byte[this.counts[bits]];
            this.frameW[bits] = new byte[this.counts[bits]];
            this.frameH[bits] = new byte[this.counts[bits]];
            this.frameExtra[bits] = new byte[this.counts[bits]];
            // flagsB holds one bit per entry only while each byte is 0 or 1 and there are no more
            // than 8 entries.
            this.flagsB |= array[i++] << bits;

            this.flagsC[bits] = array[i++];
            this.flagsD[bits] = array[i++];
            int byteIndex = 0;
            while (byteIndex < this.counts[bits]) {
                this.frameTiles[bits][byteIndex] = array[i++];
                this.frameY[bits][byteIndex] = array[i++];
                this.frameW[bits][byteIndex] = array[i++];
                this.frameH[bits][byteIndex] = array[i++];
                this.frameExtra[bits][byteIndex] = array[i++];
                ++byteIndex;
            }
            ++bits;
        }
    }

    static {
        CalraRel.classLoaded("u");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("u");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
