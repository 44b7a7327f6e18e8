/*
 * Plays one GameMidlet level end to end as a player would, and checks the Level, Unit and Entity
 * counters after each action. Each step needs the one before it. The guard is shot, a grenade and
 * a flashbang unseal door 1 and stun entity 8, chase mode kills it, and a final move sets
 * Level.state[15] to 1. The score then passes through the result screens, the initials entry and
 * the score table, and the SCORE and FLAG records are read back.
 */
package unnamed;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;
import static unnamed.GameCanvasSupport.*;

import org.junit.Test;

public class GameMidletPlayTest {
    @Test
    public void theSquadClearsTheLevelAndTheScoreReachesTheTable() throws Exception {
        toMainMenu();
        toPlay();
        Unit second = Unit.head.next;
        assertEquals(2, Unit.unitCount);
        assertEquals(3, Entity.remaining);
        assertEquals(5, Level.radarCount);
        assertEquals(1, Level.state[7]);
        assertEquals(1, Level.state[17]);
        // The countdown is kept here so the wait can show that the clock is running and that
        // stats[1] has started to count.
        final int countdown = Level.countdown;
        waitFor(new Condition() {
            public boolean holds() { return Level.countdown < countdown && Level.stats[1] > 0; }
        });

        // Aim mode adds 200 to the leader's power while the scope is shown.
        tap(42);
        assertEquals(2, Unit.state);
        assertEquals(1, Level.state[6]);
        assertEquals(225, Unit.head.power);
        tap(42);
        assertEquals(0, Unit.state);
        assertEquals(25, Unit.head.power);

        moveTo(180, 100);
        Entity guard = entity(7);
        shoot(guard);
        assertEquals(1, Level.stats[3]);
        assertEquals(2, Entity.remaining);
        // Either unit may have taken the guard's fire, so a wound on one of the two is enough.
        assertTrue(Unit.head.health < 200 || second.health < 200);

        // A grenade thrown with 7; the flashbang goes through the sealed door from the panel.
        cursorTo(190, 150);
        tap(55);
        assertEquals(1, Unit.bombs);
        // stats[8] stays 0 after the grenade and becomes 1 only after the flashbang below.
        assertEquals(0, Level.stats[8]);
        cursorTo(228, 50);
        assertEquals(7, Unit.target.kind);
        tap(SELECT);
        assertEquals(1, Level.state[12]);
        tap(LEFT);
        waitFor(new Condition() {
            public boolean holds() { return !Level.doorLocked[1] && entity(8).stun > 0 && Projectile.fuse > 0; }
        });
        assertEquals(3, Unit.flashbangs);
        assertEquals(1, Level.stats[8]);

        // 0 turns on chase: the leader runs to the enemy picked, strikes it down and chase ends.
        moveTo(240, 70);
        tap(48);
        assertEquals(1, Unit.state);
        cursorTo(entity(8).posX, entity(8).posY - 10);
        tap(SELECT);
        waitFor(new Condition() {
            public boolean holds() { return !entity(8).isAlive(); }
        });
        assertEquals(1, Level.stats[4]);
        assertEquals(0, Unit.state);
        cursorTo(280, 146);
        tap(SELECT);
        waitFor(new Condition() {
            public boolean holds() { return Level.state[15] == 1; }
        });
        screen();
        waitState(18);
        screen();
        // A score above 1200 takes rank 0, so it heads the table. UP on the first initial turns it
        // to 'Z', which is also the first byte of SCORE record 2.
        assertTrue(Level.stats[0] > 1200);
        tap(SELECT);
        waitState(19);
        tap(UP);
        assertEquals('Z', GameCanvas.playerInitials[0]);
        tap(SELECT);
        waitState(4);
        assertEquals(0, GameCanvas.scoreRank);
        assertEquals(Level.stats[0], GameCanvas.scores[0]);
        assertEquals('Z', GameMidlet.view.readRecord("SCORE", 2)[0]);
        tap(SELECT);
        waitState(15);
        assertEquals(1, GameCanvas.selectedStage);
        // Clearing the level raises the selected stage to 1, and record 1 of the FLAG store has 1
        // at index 1.
        assertEquals(1, GameMidlet.view.readRecord("FLAG", 1)[1]);
    }
}
