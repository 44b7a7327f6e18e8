package calrarel;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.GameAssets;
import unnamed.GameState;

public class DieHardTest {
    static void waitState(final int state) throws Exception {
        waitFor(new Condition() {
            public boolean holds() { return GameState.state == state; }
        });
    }

    static void tap(int code) throws Exception {
        key("keyPressed", code);
        Thread.sleep(100);
        key("keyReleased", code);
        Thread.sleep(100);
    }

    @Test
    public void smoke() throws Exception {
        startGame("unnamed.DieHard");
        try { waitState(1); } catch (AssertionError e) {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                System.err.println(t.getKey()); for (StackTraceElement s : t.getValue()) System.err.println("   " + s); }
            throw e; }
        screen();
        tap(-20);
        waitState(5);
        Thread.sleep(500);
        screen(); screen();
        System.err.println("player " + GameState.player.x + "," + GameState.player.y + " popup " + GameState.popupShown);
        tap(-21);
        Thread.sleep(200);
        key("keyPressed", -5);
        Thread.sleep(500);
        key("keyReleased", -5);
        screen(); screen();
        System.err.println("player " + GameState.player.x + "," + GameState.player.y + " popup " + GameState.popupShown);
    }
}
