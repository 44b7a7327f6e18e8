/*
 * Abstract full-screen canvas that always reports 176x204. It normalises only codes -21 and -22 on
 * the __key path before calling the empty uppercase hooks, while raw platform events still go to
 * CalraRel. Its getGameAction reverses that conversion, so both a converted value and the original
 * code produce the same platform game action.
 */
package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public abstract class SoftKeyFullscreenCanvas extends Canvas implements PublicKeys {
    protected SoftKeyFullscreenCanvas() {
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
        KEYPRESSED(translateE398KeyToVxxxSoft(keyCode));
    }

    public void __keyRepeated(int keyCode) {
        KEYREPEATED(translateE398KeyToVxxxSoft(keyCode));
    }

    public void __keyReleased(int keyCode) {
        KEYRELEASED(translateE398KeyToVxxxSoft(keyCode));
    }

    /**
     * Only -21 becomes 21 and -22 becomes 22. Directional or other negative codes such as -1 reach
     * the hooks unchanged.
     */
    private int translateE398KeyToVxxxSoft(int keyCode) {
        switch (keyCode) {
            case -21:
                return 21;
            case -22:
                return 22;
        }

        return keyCode;
    }

    @Override
    public int getGameAction(int keyCode) {
        // translated soft keys are mapped back to the device codes
        switch (keyCode) {
            case 21:
                keyCode = -21;
                break;
            case 22:
                keyCode = -22;
                break;
        }

        // Codes other than 21 and 22 reach the platform unchanged. If the platform rejects a code,
        // the resulting IllegalArgumentException is not caught here and goes to the caller.
        return super.getGameAction(keyCode);
    }

    static {
        CalraRel.classLoaded("com.telrivia.fullscreen.d");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.telrivia.fullscreen.d");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
