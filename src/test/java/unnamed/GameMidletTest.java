package unnamed;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

import calrarel.CalraRel;

public class GameMidletTest {
    static void waitState(final int s) throws Exception {
        waitFor(new Condition() {
            public boolean holds() { return br.screenState == s; }
        });
    }

    @Test
    public void explore() throws Exception {
        startGame("unnamed.GameMidlet");
        for (int i = 0; i < 5 && br.screenState != 34; i++) {
            press(-20);
            Thread.sleep(200);
        }
        waitState(34);
        press(53);
        waitState(35);
        screen();
        press(-20);
        waitState(0);
        screen();
        press(-20);
        waitState(15);
        screen();
        press(-20);
        waitState(17);
        screen();
        System.out.println("head " + Unit.head.posX + "," + Unit.head.posY + " units " + Unit.unitCount + " remaining " + Entity.remaining);
        key("keyPressed", -5);
        Thread.sleep(500);
        key("keyReleased", -5);
        Thread.sleep(200);
        System.out.println("cursor " + Unit.cursor.posX + "," + Unit.cursor.posY + " scroll " + Level.scrollX);
        press(-20);
        Thread.sleep(3000);
        for (Unit u = Unit.head; u != null; u = u.next) System.out.println("unit " + u.posX + "," + u.posY + " hp " + u.health + " phase " + u.phase);
        System.out.println("remaining " + Entity.remaining + " target " + Unit.target + " state " + br.screenState);
        screen();
    }
}
