/*
 * Pause-menu and title tests that share one game session, started once at the slot page, so JUnit
 * runs them in name order, a to d. Each test enters the hub through loadIntoHub with a setup step
 * that sets item counts, grade, coin or kill totals. It then drives the menu by key presses and
 * touches and checks the world's fields, some read by reflection through field(...).
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The pause menu's tabs (status, items used or put on key 7/9, skills, titles, tasks,
 * system: continue, load, settings, help, back to the menu), and the titles, unlocked by their goals, announced in
 * the hub and equipped from the pause menu. Then the title goals: grades on every stage, coins, kills, all six, and
 * a new game that starts with none.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuAndTitlesTest extends GameHarness {

    /**
     * Runs once before all four tests; the game session it starts carries over from each test to
     * the next.
     */
    @BeforeClass
    public static void toTheSlotPage() {
        startToSlotPage();
    }

    @Test
    public void a_thePauseMenuUsesAndAssignsItemsAndOpensItsSystemPages() {
        loadIntoHub(() -> {
            // Two 面包 at index 0: using one leaves 1, while the load later in this test brings back
            // 2.
            game.world.itemCounts[0] = 2;
            game.world.itemCounts[6] = 3;
        });
        GameController w = game.world;
        openPause();
        // RIGHT moves from the status tab to the items tab; FIRE picks the first row and SOFT_LEFT
        // uses it.
        press(RIGHT);
        press(FIRE);
        press(SOFT_LEFT);
        assertEquals("a 面包 used", 1, w.itemCounts[0]);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(SOFT_LEFT);
        assertEquals("炸弹 put on key 9", 1, w.getSlotB());

        // From the items tab (1), four steps right reach the system tab (5); DOWN moves from
        // continue to load.
        press(RIGHT, 4);
        press(DOWN);
        press(FIRE);
        assertEquals("the load page", 15, field(w.hud, "subPage"));
        assertTrue((Boolean) field(w.hud, "subMenuOpen"));
        press(SOFT_RIGHT);
        assertFalse("closes back to the menu", (Boolean) field(w.hud, "subMenuOpen"));
        // Read before the settings page so the check can expect exactly one step of 20 from its
        // RIGHT press.
        int volume = MusicPlayer.getVolume();
        press(DOWN);
        press(FIRE);
        press(RIGHT);
        press(SOFT_RIGHT);
        assertEquals("the settings page raised the volume", volume + 20, MusicPlayer.getVolume());
        press(DOWN);
        press(FIRE);
        assertEquals("the help page", 3, field(w.hud, "subPage"));
        assertTrue((Boolean) field(w.hud, "subMenuOpen"));
        press(SOFT_RIGHT);
        assertFalse("closes back to the menu", (Boolean) field(w.hud, "subMenuOpen"));
        // Help is row 3 of the system tab, so three steps up return to continue (row 0).
        press(UP, 3);
        press(FIRE);
        waitUntil("continue", () -> w.state == 1);

        openPause();
        press(LEFT);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        // The load passes through state 4 before play; neither the item use nor the key 9
        // assignment is kept, so 2 面包 and an empty key 9 (-1) come back.
        waitUntil("the saved game loads", () -> w.state == 4);
        waitUntil("into the hub", () -> w.state == 1 && w.stage == 12);
        assertEquals("as it was saved", 2, w.itemCounts[0]);
        assertEquals(-1, w.getSlotB());

        backToMainMenu();
    }

    @Test
    public void b_aTitleUnlockedByItsGoalIsAnnouncedInTheHubAndEquippedFromThePauseMenu() {
        // Set up through the game's own save: coins collected in earlier play, the goal of title 2 (小富翁).
        loadIntoHub(() -> GameMenu.coinsTotal = 5000);
        // 5000 coins is title 2's goal, so the hub announces it after the load.
        waitUntil("the announcement", () -> DialogBox.isOpen() && "获得称号[小富翁]".equals(field(DialogBox.class, "text")));
        assertTrue(game.world.hud.unlockedFlags[2]);
        press(FIRE);
        Player p = game.world.player;
        int health = p.getMaxHealth();

        openPause();
        press(LEFT, 3);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        // The first FIRE opens the titles list; on title 1, which is not won, FIRE equips nothing.
        assertEquals("title 1 is not won: not equipped", -1, game.world.hud.equippedIndex);
        press(DOWN);
        press(FIRE);
        assertTrue("装备称号？", DialogBox.isOpen());
        press(FIRE);
        assertEquals(2, game.world.hud.equippedIndex);
        press(SOFT_RIGHT);
        waitUntil("play", () -> game.world.state == 1);
        // Equipping title 2 adds 10 to the hero's maximum health, as this check expects.
        assertEquals("the title's health bonus", health + 10, p.getMaxHealth());
    }

    @Test
    public void c_aTouchPicksTheTabAndTheRowDrawnUnderIt() {
        loadIntoHub(() -> {
            for (int i = 0; i < 7; i++) game.world.itemCounts[i] = 1;
        });
        GameMenu hud = game.world.hud;
        openPause();
        // The tabs from (46, 33), 23 high: the selected one 50 wide, the others 20 (a sixth of their strip).
        touch(106, 44);
        assertEquals("the items tab", 1, field(hud, "activeTab"));
        // Its rows are 22 high from y 70.
        touch(100, 103);
        assertEquals("the second row", 1, ((ListMenu) field(hud, "levelGrid")).selected);
        assertFalse((Boolean) field(hud, "subMenuActive"));
        touch(100, 103);
        assertTrue("touched again, it is chosen", (Boolean) field(hud, "subMenuActive"));

        press(SOFT_RIGHT);
        press(DOWN, 5);
        // SOFT_RIGHT closes the chosen row; five steps down from row 1 scroll the list by two, so
        // y 81, the top drawn row, is item 2.
        touch(100, 81);
        ListMenu rows = (ListMenu) field(hud, "levelGrid");
        assertEquals("seven rows scrolled by two: the top one shown is the third", 2, rows.selected);
        touch(100, 81);
        assertTrue("touched again where it is still drawn, it is chosen", (Boolean) field(hud, "subMenuActive"));
    }

    @Test
    public void d_titlesFollowGradesCoinsAndKillsAndANewGameHasNone() {
        loadIntoHub(() -> {
            // Grade 4 on map 0 with 5 elsewhere meets title 0's goal but not title 1's.
            for (int i = 0; i < 63; i++) game.world.mapDifficulty[i] = 5;
            game.world.mapDifficulty[0] = 4;
            GameMenu.killsTotal = 100;
        });
        assertArrayEquals("A or better on all 63 (title 0) but not all S (1); 100 kills (4) not 500 (5)",
                new boolean[] {true, false, false, false, true, false, false}, game.world.hud.unlockedFlags);

        loadIntoHub(() -> {
            for (int i = 0; i < 63; i++) game.world.mapDifficulty[i] = 5;
            GameMenu.coinsTotal = 20000;
            GameMenu.killsTotal = 500;
            // Equipped before this load, so the new game must reset it to -1.
            game.world.hud.equippedIndex = 5;
        });
        assertArrayEquals("all S, 20000 coins, 500 kills: all six, and so title 6",
                new boolean[] {true, true, true, true, true, true, true}, game.world.hud.unlockedFlags);

        // Closes up to ten announcements, one FIRE each, stopping as soon as none is open.
        for (int i = 0; i < 10 && DialogBox.isOpen(); i++) press(FIRE);
        backToMainMenu();
        press(FIRE);
        waitUntil("the slot page", () -> GameScreen.currentScene == 15);
        // The second slot starts a new game; SOFT_RIGHT then skips its opening cut-scene.
        press(DOWN);
        press(FIRE);
        press(FIRE);
        waitUntil("the opening cut-scene", () -> GameScreen.currentScene == 6 && game.world.state == 16);
        press(SOFT_RIGHT);
        waitUntil("a new game's first stage", () -> game.world.state == 4 && game.world.stage == 0);
        // A fresh boolean[7] is all false: no title carried over.
        assertArrayEquals("no title of the other game", new boolean[7], game.world.hud.unlockedFlags);
        assertEquals(-1, game.world.hud.equippedIndex);
        assertEquals(0, GameMenu.coinsTotal);
        assertEquals(0, GameMenu.killsTotal);
    }

    /** Opens the pause menu by its key and waits for its panel to open (six frames). */
    private static void openPause() {
        press(SOFT_LEFT);
        waitUntil("the pause menu", () -> game.world.state == 2);
        // Eight frames outlast the panel's six-frame opening.
        frames(8);
    }


    /** The pause menu's system tab, "返回菜单", confirmed. */
    private static void backToMainMenu() {
        openPause();
        press(LEFT);
        // Four steps down from continue pass load, settings and help to 返回菜单; the second FIRE
        // answers its question.
        press(DOWN, 4);
        press(FIRE);
        press(FIRE);
        waitUntil("the main menu", () -> GameScreen.currentScene == 2 && game.menu.isFinished());
    }
}
