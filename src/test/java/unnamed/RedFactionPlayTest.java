/*
 * Plays RedFaction through RedFactionDriver and checks PlayScreen's counters, the pause menu, the
 * level endings and the stats sums, then the key bits and sound loading. Most tests start a new
 * game and then write PlayScreen fields directly to reach a case quickly. The menu states waited
 * on chain each step to the next, so their order matters.
 */
package unnamed;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;
import static unnamed.RedFactionDriver.*;

import org.junit.Test;

public class RedFactionPlayTest {
    @Test
    public void aPlayerAimsFiresHitsAndIsHit() throws Exception {
        final PlayScreen p = newGame(2);
        assertEquals(2, game.settings[1]);
        assertTrue(game.gameInProgress);
        int x = p.crossX;
        // The key is held for 200 ms, not tapped, so the loop sees it over several frames and
        // moves the crosshair right.
        key("keyPressed", -5);
        Thread.sleep(200);
        key("keyReleased", -5);
        assertTrue(p.crossX > x);
        int y = p.crossY;
        tap('2');
        assertTrue(p.crossY < y);
        shoot(0);
        assertEquals(1, p.levelKillCount);
        assertEquals(1, p.levelHits);
        assertEquals(1, p.levelShots);
        // One shot leaves 9 rounds, so this game starts with 10.
        assertEquals(9, p.ammo);
        waitFor(new Condition() {
            public boolean holds() { return p.health < 100; }
        });
    }

    @Test
    public void thePauseMenuContinuesRestartsOpensOptionsAndQuitsWithConfirm() throws Exception {
        final PlayScreen p = newGame(0);
        shoot(0);
        soft(true);
        menu(7);
        Thread.sleep(300);
        choose(0);
        play();
        // The 300 ms spent in the pause menu count toward pausedTime, and continuing keeps the
        // kill already made.
        assertTrue(p.pausedTime >= 300);
        assertEquals(1, p.levelKillCount);
        soft(false);
        menu(7);
        choose(1);
        play();
        waitFor(new Condition() {
            public boolean holds() { return p.levelKillCount == 0 && p.pausedTime == 0; }
        });
        soft(true);
        menu(7);
        choose(2);
        menu(2);
        soft(false);
        menu(7);
        // Row 3 asks for confirmation in state 12. Its first row goes back to the pause menu, and
        // its second quits to the main menu and ends the game.
        choose(3);
        menu(12);
        choose(0);
        menu(7);
        choose(3);
        menu(12);
        choose(1);
        menu(1);
        assertFalse(game.gameInProgress);
    }

    @Test
    public void aLevelEndsInItsStatsAndTheNextBriefingTheLastInFinalStatsAndTheEnding() throws Exception {
        PlayScreen p = newGame(0);
        clearLevel();
        menu(16);
        assertEquals(3, p.levelEnemies);
        assertEquals(3, p.levelKillCount);
        assertTrue(p.levelShots >= p.levelHits && p.levelHits >= 3);
        assertEquals(1, p.resultCode);
        tap(-20);
        menu(14);
        assertEquals(1, p.levelIndex);
        // Setting levelIndex to 7 before confirming the briefing plays the last level. Its end
        // gives resultCode 2 and leads through states 17 and 13 back to the menu.
        p.levelIndex = 7;
        tap(-20);
        play();
        clearLevel();
        menu(16);
        assertEquals(2, p.resultCode);
        assertEquals(13, p.killCount);
        assertEquals(13, p.killTarget);
        tap(-20);
        menu(17);
        tap(-20);
        menu(13);
        tap(-20);
        menu(1);
        assertFalse(game.gameInProgress);
    }

    @Test
    public void runningOutOfHealthFadesToGameOverAndTheMenu() throws Exception {
        PlayScreen p = newGame(2);
        p.health = 10;
        menu(15);
        assertFalse(game.gameInProgress);
        menu(1);
    }

    @Test
    public void theStatsCountTheLevelTimeWithoutPausesAndAddUpOverTheGame() throws Exception {
        start();
        choose(0);
        menu(1);
        PlayScreen p = game.playScreen;
        p.startGame();
        p.levelIndex = 6;
        p.levelStart = System.currentTimeMillis() - 5000;
        p.pausedTime = 2000;
        p.levelHits = 3;
        p.levelShots = 4;
        p.levelKillCount = p.levelEnemies = 2;
        p.endLevel();
        // levelTime is the 5000 ms since the start minus 2000 ms paused, so about 3000 ms, with up
        // to 500 ms of slack.
        assertTrue(p.levelTime >= 3000 && p.levelTime < 3500);
        assertEquals(1, p.resultCode);
        assertEquals(7, p.levelIndex);
        game.gameInProgress = true;
        p.levelStart = System.currentTimeMillis() - 1000;
        p.pausedTime = 0;
        p.endLevel();
        assertEquals(2, p.resultCode);
        assertEquals(7, p.levelIndex);
        assertFalse(game.gameInProgress);
        // The totals add up both levels: elapsedMs is 3000 + 1000, hits are 3 + 3, shots are 4 + 4
        // and killTarget is 2 + 2.
        assertTrue(p.elapsedMs >= 4000 && p.elapsedMs < 4500);
        assertEquals(6, p.totalHits);
        assertEquals(8, p.totalShots);
        assertEquals(4, p.killTarget);
        assertEquals(16, game.menuScreen.state);
    }

    @Test
    public void keysSetTheirBitsAndDigitsTheirDirections() throws Exception {
        start();
        RedFactionCanvas b = game.canvas;
        b.__keyPressed(-2);
        b.__keyPressed(-5);
        assertEquals(2, b.keyState);
        b.__keyReleased(-5);
        b.__keyPressed(-1);
        b.__keyPressed(-6);
        b.__keyPressed(-20);
        b.__keyPressed('*');
        b.__keyPressed('#');
        assertEquals(8 | 0x800 | 0x800000 | 0x400000, b.keyState);
        b.clear();
        b.__keyPressed('9');
        // '9' sets bit 12 + 9 and maps to 3. Pressing '4' and then releasing '9' leaves only the
        // '4' bit, and mappedKey becomes -1.
        assertEquals(0x1000 << 9, b.keyState);
        assertEquals(3, b.mappedKey);
        b.__keyPressed('4');
        b.__keyReleased('9');
        assertEquals(0x1000 << 4, b.keyState);
        assertEquals(-1, b.mappedKey);
        b.setAlternateLayout(true);
        b.__keyPressed('0');
        assertEquals(1, b.mappedKey);
        b.clear();
    }

    @Test
    public void soundsThatDidNotLoadAreNotPlayed() throws Exception {
        SoundPlayer sound = new SoundPlayer();
        sound.loadSounds(game.playScreen.soundFiles);
        sound.play(0);
        sound.play(1);
        // play skips sounds that did not load, so currentSound stays -1.
        assertEquals(-1, sound.currentSound);
    }
}
