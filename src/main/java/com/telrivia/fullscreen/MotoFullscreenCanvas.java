/*
 * Abstract full-screen canvas that always reports 176x204. Its platform key callbacks give the raw
 * code to CalraRel. The __key methods convert seven negative codes to positive values and call the
 * empty uppercase hooks meant for subclasses. It also overrides getGameAction so that both raw and
 * converted codes, plus the numeric keys 2, 4, 5, 6 and 8, resolve to game actions. This means a
 * hook that receives a converted code can still query the action for it.
 */
package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public abstract class MotoFullscreenCanvas extends Canvas implements PublicKeys {
    protected MotoFullscreenCanvas() {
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
        KEYPRESSED(translateMotoKeyToVxxxFull(keyCode));
    }

    public void __keyRepeated(int keyCode) {
        KEYREPEATED(translateMotoKeyToVxxxFull(keyCode));
    }

    public void __keyReleased(int keyCode) {
        KEYRELEASED(translateMotoKeyToVxxxFull(keyCode));
    }

    /**
     * Applies the absolute value to -21, -22, -1, -2, -5, -6 and -20 and leaves all other codes as
     * they are, e.g. -6 becomes 6 and 54 stays 54.
     */
    private int translateMotoKeyToVxxxFull(int keyCode) {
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

    /**
     * Each direction accepts three spellings: the converted code, the numeric key and the raw
     * negative code. For example, 6, KEY_NUM8 and -6 all give DOWN. The codes 21/-21 and 22/-22
     * give 0, meaning no game action.
     */
    @Override
    public int getGameAction(int keyCode) {
        switch (keyCode) {
            case 21:
            case -21:
                return 0;
            case 22:
            case -22:
                return 0;
            case 1:
            case Canvas.KEY_NUM2:
            case -1:
                return Canvas.UP;
            case 2:
            case Canvas.KEY_NUM4:
            case -2:
                return Canvas.LEFT;
            case 5:
            case Canvas.KEY_NUM6:
            case -5:
                return Canvas.RIGHT;
            case 6:
            case Canvas.KEY_NUM8:
            case -6:
                return Canvas.DOWN;
            case 20:
            case Canvas.KEY_NUM5:
            case -20:
                return Canvas.FIRE;
            default:
                // Any other code goes to the platform mapping. If that throws, for example for a
                // code the platform considers invalid, the exception is swallowed and 0 is
                // returned.
                try {
                    return super.getGameAction(keyCode);
                } catch (Exception ignored) {
                    return 0;
                }
        }
    }

    static {
        CalraRel.classLoaded("com.telrivia.fullscreen.b");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.telrivia.fullscreen.b");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
