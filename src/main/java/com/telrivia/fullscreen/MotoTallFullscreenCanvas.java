/*
 * Abstract canvas that always reports 176x205, one row taller than the sibling canvases. Its
 * constructor does not call setFullScreenMode, so the screen mode is left at the platform default.
 * Raw key events go from the platform callbacks to CalraRel. The __key entry points convert seven
 * negative codes and call the empty uppercase hooks. getGameAction resolves raw codes, converted
 * codes and numeric keys alike, so converted values can still be mapped to actions.
 */
package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public abstract class MotoTallFullscreenCanvas extends Canvas implements PublicKeys {
    protected MotoTallFullscreenCanvas() {
    }

    @Override
    public int getWidth() {
        return 176;
    }

    @Override
    public int getHeight() {
        return 205;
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
     * Negates -21, -22, -1, -2, -5, -6 and -20. Codes outside that set pass through, so a positive
     * input like 20 is returned as 20, the same result as for -20.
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
     * Because each positive converted code is listed next to its raw negative code, code 2 from a
     * hook and -2 from the device both yield LEFT. KEY_NUM4 also yields LEFT. The codes 21/22 and
     * their negatives give 0.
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
                // This is the fallback for unlisted codes. Any exception from the platform lookup
                // is caught and reported as 0, the no-action value.
                try {
                    return super.getGameAction(keyCode);
                } catch (Exception ignored) {
                    return 0;
                }
        }
    }

    static {
        CalraRel.classLoaded("com.telrivia.fullscreen.e");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.telrivia.fullscreen.e");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
