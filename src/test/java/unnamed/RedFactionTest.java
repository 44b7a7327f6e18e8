package unnamed;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

import calrarel.CalraRel;

public class RedFactionTest {
    static RedFaction game;

    /** Holds a key for a few frames, so the game's loop sees it pressed and then released. */
    static void tap(int keyCode) throws Exception {
        key("keyPressed", keyCode);
        Thread.sleep(120);
        key("keyReleased", keyCode);
        Thread.sleep(60);
    }

    static void soft(boolean left) throws Exception {
        bn b = game.loadingScreen;
        b.commandAction(left ? b.leftCommand : b.rightCommand, b);
        Thread.sleep(120);
    }

    /** Waits until the menu shows the state and takes keys. */
    static void menu(final int state) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return game.state == 2 && game.menuScreen.state == state && game.menuScreen.transitionTimer == 0;
            }
        });
    }

    static void start() throws Exception {
        game = (RedFaction) startGame("unnamed.RedFaction");
        menu(0);
    }

    @Test
    public void smoke() throws Exception {
        start();
        System.out.println(game.screenWidth + "x" + game.screenHeight + " " + game.loadingScreen.getGameAction(-20) + " " + game.loadingScreen.getGameAction(-1) + " " + game.loadingScreen.getGameAction(-6)+ " " + game.loadingScreen.getGameAction(50));
        tap(-20);
        menu(1);
        assertEquals("New game", game.menuScreen.menuItems[0]);
    }
}
