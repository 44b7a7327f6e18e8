package unnamed;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** A fresh JVM: the game's first start, as a new user sees it. */
public class GameMidlet2StartTest {
    @Test
    public void aNewUserSeesBothSplashesAndTheMenuThenExitsToTheList() throws Exception {
        launcher();
        waitFor(() -> current() != null);
        startGame("unnamed.GameMidlet2");
        // white first splash, black second splash, then the menu's background
        for (final int colour : new int[] {0xffffffff, 0xff000000, 0xffbebe00}) {
            waitFor(() -> current() instanceof MenuCanvas && screen()[176 * 100 + 5] == colour);
        }
        MenuCanvas menu = GameMidlet2Test.menu();
        assertEquals("SELECT PLAYER", menu.selectedText);
        GameMidlet2Test.pick(menu, 6);
        waitFor(() -> listIsBack());
    }
}
