/*
 * Abstract full-screen MIDP canvas that always reports a 176x204 size and handles keys in two
 * stages. The platform callbacks keyPressed, keyRepeated and keyReleased pass the raw code to
 * CalraRel. The public __key methods convert a few negative codes and forward the result to the
 * empty KEYPRESSED, KEYREPEATED and KEYRELEASED hooks, which subclasses override to react to
 * input.
 */
package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public abstract class E398ExtFullscreenCanvas extends Canvas implements PublicKeys {
    protected E398ExtFullscreenCanvas() {
        setFullScreenMode(true);
    }

    @Override
    public int getWidth() {
        return 176;
    }

    @Override
    public int getHeight() {
        return 204;
    }

    public void KEYPRESSED(int keyCode) {
    }

    public void KEYREPEATED(int keyCode) {
    }

    public void KEYRELEASED(int keyCode) {
    }

    @Override
    public void keyPressed(int keyCode) {
        CalraRel.globalKeyPressed(this, keyCode);
    }

    @Override
    public void keyRepeated(int keyCode) {
        CalraRel.globalKeyRepeated(this, keyCode);
    }

    @Override
    public void keyReleased(int keyCode) {
        CalraRel.globalKeyReleased(this, keyCode);
    }

    public void __keyPressed(int keyCode) {
        KEYPRESSED(translateE398KeyToVXXX(keyCode));
    }

    public void __keyRepeated(int keyCode) {
        KEYREPEATED(translateE398KeyToVXXX(keyCode));
    }

    public void __keyReleased(int keyCode) {
        KEYRELEASED(translateE398KeyToVXXX(keyCode));
    }

    /**
     * Maps -21, -22, -1, -2, -5, -6 and -20 to their positive values. Any other code, such as 50
     * or -7, is returned unchanged, so a raw -21 and an already positive 21 both reach the hook as
     * 21.
     */
    private int translateE398KeyToVXXX(int keyCode) {
        switch (keyCode) {
            case -21:
                return 21;
            case -22:
                return 22;
            case -1:
                return 1;
            case -2:
                return 2;
            case -5:
                return 5;
            case -6:
                return 6;
            case -20:
                return 20;
        }

        return keyCode;
    }

    static {
        CalraRel.classLoaded("com.telrivia.fullscreen.f");
    }

    /**
     * Makes the same classLoaded call as the static initializer, so that notification can be sent
     * again without reloading the class.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.telrivia.fullscreen.f");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
