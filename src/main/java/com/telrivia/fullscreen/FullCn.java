/*
 * Abstract 176x204 full-screen canvas whose key callbacks forward raw codes to CalraRel. Its __key
 * entry points normalise only two codes before calling the overridable uppercase hooks, which are
 * empty here.
 */
package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public abstract class FullCn extends Canvas implements PublicKeys {
    protected FullCn() {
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
     * Only -21 and -22 are made positive. Unlike a full seven-code mapping, -1, -2, -5, -6 and -20
     * reach the hooks still negative, so a hook that tests for 5 never sees a raw -5.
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

    static {
        CalraRel.classLoaded("com.telrivia.fullscreen.FullCn");
    }

    /**
     * Repeats the static initializer's classLoaded notification on demand.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.telrivia.fullscreen.FullCn");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
