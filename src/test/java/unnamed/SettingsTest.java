package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The sound setting (0 to 5, saved, restored at the next start), help and about. */
public class SettingsTest extends GameHarness {

    @Test
    public void volumeIsSavedAndRestoredAtTheNextStartAndHelpScrolls() throws Exception {
        startToMainMenu();
        // The start answered no at the sound prompt.
        assertEquals("no at the sound prompt leaves the sound off", 0, MusicPlayer.getVolume());
        press(DOWN);
        press(FIRE);
        waitUntil("the settings page", () -> GameScreen.currentScene == 38);
        // Seven presses against a limit of 5 steps of 20 each stop at 100. Two steps back give 60.
        press(RIGHT, 7);
        assertEquals("the volume stops at 5 steps", 100, MusicPlayer.getVolume());
        press(LEFT, 2);
        assertEquals(60, MusicPlayer.getVolume());
        press(SOFT_RIGHT);
        waitUntil("back to the main menu", () -> GameScreen.currentScene == 2);

        // The save record holds the level (field 5569: byte 348) and "sound chosen" (field 625: byte 39).
        RecordStore store = RecordStore.openRecordStore("save", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // A field number shifted right by 4 gives its byte: 5569 >> 4 = 348 and 625 >> 4 = 39.
        // Level 3 is 60 / 20.
        assertEquals(3, record[5569 >> 4]);
        assertEquals(1, record[625 >> 4]);

        // The next start: its loading stage reads the record back, and yes at the sound prompt restores the level.
        game.loadStage(10);
        game.requestScene(4);
        waitUntil("the sound prompt", () -> GameScreen.currentScene == 4);
        press(SOFT_LEFT);
        waitUntil("the title", () -> GameScreen.currentScene == 0);
        assertEquals(60, MusicPlayer.getVolume());

        // Help (scrolling text) and about.
        waitUntil("the title animation to end", () -> game.menu.isFinished());
        press(FIRE);
        waitUntil("the main menu", () -> GameScreen.currentScene == 2 && game.menu.isFinished());
        press(DOWN, 4);
        press(FIRE);
        waitUntil("the help page", () -> GameScreen.currentScene == 3);
        hold(DOWN, 12);
        int scrolled = game.bgSprite.scrollOffset;
        assertTrue("down scrolls the help text", scrolled < 0);
        hold(UP, 4);
        assertTrue("up scrolls it back", game.bgSprite.scrollOffset > scrolled);
        press(SOFT_RIGHT);
        waitUntil("back to the main menu", () -> GameScreen.currentScene == 2 && game.menu.isFinished());
        press(DOWN, 5);
        press(FIRE);
        waitUntil("the about page", () -> GameScreen.currentScene == 37);
    }
}
