package calrarel.misc;

/**
 * The public key entry points of every canvas: CalraRel.globalKey* takes the key first and hands it
 * on through these.
 */
public interface PublicKeys {
    void __keyPressed(int keyCode);

    void __keyRepeated(int keyCode);

    void __keyReleased(int keyCode);
}
