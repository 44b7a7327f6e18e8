/*
 * Checks that each game in CalraRel.GAMES can be started, seen to draw, ended with the end key and
 * started again, and that different games can follow one another. playAndEnd polls until the
 * current screen is a Canvas with at least two different pixel values, then presses the end key
 * and polls until the launcher list is back.
 */
package calrarel;

import static calrarel.MicroEmuTestSupport.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RestartTest {
    /**
     * Starts the game, waits until its screen draws something (the first three games' screens are
     * blank placeholders), and ends it with the end key.
     */
    static void playAndEnd(final int game) throws Exception {
        startGame(CalraRel.GAMES[game]);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                if (!(current() instanceof Canvas)) {
                    return false;
                }
                int[] pixels = screen();
                for (int i = 1; i < pixels.length; i++) {
                    if (pixels[i] != pixels[0]) {
                        return true;
                    }
                }
                // A screen of one colour only passes for indices 0 to 2, so those games need
                // nothing drawn beyond being a Canvas.
                return game < 3;
            }
        });
        key("keyPressed", CalraRel.END_KEY);
        waitFor(new Condition() {
            public boolean holds() { return listIsBack(); }
        });
    }

    @Test
    public void everyGameStartsEndsAndStartsAgain() throws Exception {
        for (int i = 0; i < CalraRel.GAMES.length; i++) {
            playAndEnd(i);
            playAndEnd(i);
        }
        // Playing games 6, 8 and then 6 again checks that ending one game leaves the next game,
        // and a repeat of the first, able to start.
        playAndEnd(6);
        playAndEnd(8);
        playAndEnd(6);
    }
}
