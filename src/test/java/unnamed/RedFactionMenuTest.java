/*
 * Drives RedFaction's menus through RedFactionDriver and checks that settings persist in the
 * rfdata record store. The first test walks every row of the options, help and credits menus in
 * German and quits. It then restarts and sees the stored sound and layout applied once a language
 * is picked. The other tests call paintLoading, saveSettings and loadSettings directly on a
 * started game.
 */
package unnamed;

import static calrarel.MicroEmuTestSupport.*;
import static org.junit.Assert.*;
import static unnamed.RedFactionDriver.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import calrarel.CalraRel;

public class RedFactionMenuTest {
    @Test
    public void everyMenuRowWorksAndTheSettingsComeBackOnTheNextStart() throws Exception {
        start();
        assertNotNull(game.images[37]);
        choose(2);
        menu(1);
        assertEquals("Neues Spiel", game.labels[0]);
        // options: sound off, then the alternative controls
        choose(1);
        menu(2);
        choose(0);
        menu(10);
        choose(1);
        menu(2);
        assertFalse(game.sound.enabled);
        choose(1);
        menu(11);
        choose(1);
        menu(2);
        assertEquals(1, game.settings[3]);
        soft(false);
        menu(1);
        // help, both pages
        choose(2);
        menu(3);
        choose(1);
        menu(19);
        soft(false);
        menu(3);
        soft(false);
        menu(1);
        choose(3);
        menu(4);
        soft(false);
        menu(1);
        // credits: the staff, then the studio, then back
        choose(4);
        menu(5);
        soft(true);
        menu(6);
        soft(false);
        menu(1);
        choose(5);
        waitFor(new Condition() {
            public boolean holds() { return listIsBack(); }
        });

        start();
        // Just after the restart sound is still on. The stored settings take effect only after the
        // language row is chosen.
        assertTrue(game.sound.enabled);
        choose(0);
        menu(1);
        assertEquals("New game", game.labels[0]);
        assertFalse(game.sound.enabled);
        assertTrue(game.canvas.alternateLayout);
        assertEquals(1, game.settings[2]);
    }

    @Test
    public void loadingGoesOnWhenTheSplashDidNotLoad() throws Exception {
        start();
        game.splash = null;
        game.loadStep = 1;
        // With no splash image, painting at loadStep 1 must still move loading on to step 2.
        game.paintLoading(Image.createImage(176, 204).getGraphics());
        assertEquals(2, game.loadStep);
    }

    @Test
    public void theSettingsRecordIsFourIntsAndAppliesSoundAndLayout() throws Exception {
        start();
        game.settings = new int[] {0, 2, 0, 3};
        game.menuScreen.saveSettings();
        RecordStore store = CalraRel.openRecordStore("rfdata", false, "t");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // Four ints of four bytes each make the 16-byte record.
        assertEquals(16, store.getRecordSize(1));
        store.closeRecordStore();
        // Only the sum of the first two ints is checked, 0 + 2 from the settings written above.
        assertEquals(2, in.readInt() + in.readInt());
        game.settings = new int[] {0, 0, 1, 0};
        game.sound.enabled = false;
        game.menuScreen.loadSettings();
        assertArrayEquals(new int[] {0, 2, 0, 3}, game.settings);
        assertTrue(game.sound.enabled);
        // settings[2] of 0 leaves sound on, and a nonzero settings[3] turns the alternate layout
        // on. Setting [2] to 1 below turns sound off.
        assertTrue(game.canvas.alternateLayout);
        // a second save overwrites record 1
        game.settings[2] = 1;
        game.menuScreen.saveSettings();
        game.menuScreen.loadSettings();
        assertFalse(game.sound.enabled);
        assertEquals(1, CalraRel.openRecordStore("rfdata", false, "t").getNumRecords());
    }
}
