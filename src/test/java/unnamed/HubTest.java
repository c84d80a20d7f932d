/*
 * Drives the hub through the emulator's keys, each test first building a save with its own gold,
 * skill levels and counts and loading it into the hub by loadIntoHub. walkTo and walkBackTo bring
 * the hero onto a spot, FIRE or UP opens what stands there, and world.state tells which screen is
 * up: 19 for the dojo, 20 for the store, 5 for the stage select. Tests run in name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The hub's doors lead to the stage select, its difficulty box and the stage; the dojo sells skill
 * and constitution upgrades for gold; the store sells consumables and skills by quantity. Then the rules under them:
 * the store's gold check and carry limit, the dojo's rising costs and top levels, the doors that open with progress,
 * the S rank that opens side stages, and the grade kept per stage and difficulty.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HubTest extends GameHarness {

    // The hub map (data/maps/49.txt): dojo spot x 256-287, store 384-415, stage doors 40 px wide from x 600, 70 apart.
    private static final int DOJO = 268, STORE = 396, DOOR0 = 616, DOOR1 = 686;

    @BeforeClass
    public static void toTheSlotPage() {
        startToSlotPage();
    }

    @Test
    public void a_doorsLeadThroughTheStageSelectToTheStageAndTheDojoAndStoreSellForGold() {
        // 2000 gold pays one dojo level (100) and two 面包 (100), ending the store visit at 1800.
        loadIntoHub(() -> game.world.player.setGold(2000));
        Player p = game.world.player;

        walkTo(DOJO);
        press(FIRE);
        waitUntil("the dojo", () -> game.world.state == 19);
        // This FIRE picks the first skill and opens its confirm box; the next FIRE accepts.
        press(FIRE);
        assertTrue("the first skill asks to upgrade", DialogBox.isOpen());
        press(FIRE);
        assertEquals("直拳 rose a level", 1, p.skillLevels[0]);
        assertEquals("for its base cost", 1900, p.getGold());
        press(SOFT_RIGHT);
        waitUntil("back in the hub", () -> game.world.state == 1);

        walkTo(STORE);
        press(FIRE);
        waitUntil("the store", () -> game.world.state == 20);
        press(FIRE);
        // The quantity starts at 0 and each RIGHT adds one, so two presses order two; SOFT_LEFT
        // buys.
        press(RIGHT, 2);
        press(SOFT_LEFT);
        assertEquals("two 面包", 2, game.world.itemCounts[0]);
        assertEquals("at 50 each", 1800, p.getGold());
        press(FIRE);
        press(SOFT_RIGHT);
        waitUntil("back in the hub", () -> game.world.state == 1);

        walkTo(DOOR0);
        press(UP);
        waitUntil("the stage select of stage 0", () -> game.world.state == 5 && game.world.stage == 0);
        // FIRE on the main stage row opens the difficulty box; its first row is easy (as the end
        // of test d shows), so DOWN picks normal, difficulty 2.
        press(FIRE);
        press(DOWN);
        press(FIRE);
        waitUntil("the stage on normal", () -> game.world.state == 1 && game.world.stage == 0, 20000);
        assertEquals(2, game.world.getDifficulty());
        assertEquals("the main stage is the mission", 0, GameController.currentMission);
    }

    @Test
    public void b_theStoreChecksGoldAndTheCarryLimitOfThreeConsumables() {
        loadIntoHub(() -> {
            game.world.player.setGold(300);
            game.world.itemCounts[0] = 2;
        });
        Player p = game.world.player;
        walkTo(STORE);
        press(FIRE);
        waitUntil("the store", () -> game.world.state == 20);

        // Owning 2, an order of 2 would make 4, over the limit of 3, so it is refused and the 300
        // gold kept; an order of 1 makes exactly 3 for 50.
        buy(2);
        assertEquals("2 + 2 面包 is past the limit: nothing bought", 2, game.world.itemCounts[0]);
        assertEquals(300, p.getGold());
        buy(1);
        assertEquals("a third 面包 is carried", 3, game.world.itemCounts[0]);
        assertEquals(250, p.getGold());

        // Five rows down is 飞刀: two purchases take 200 (250 to 50) and give 5 charges each.
        press(DOWN, 5);
        buy(2);
        assertEquals("飞刀 (5 charges a purchase) has no limit", 10, game.world.itemCounts[5]);
        assertEquals(50, p.getGold());
        assertEquals("a new skill goes on key 7", 0, game.world.getSlotA());
        press(DOWN);
        buy(1);
        assertEquals("炸弹 costs 200: refused", 0, game.world.itemCounts[6]);
        assertEquals(50, p.getGold());
        buy(0);
        assertEquals("a count of 0 buys nothing", 50, p.getGold());
    }

    @Test
    public void c_theDojoChargesRisingCostsUpToTheTopLevels() {
        loadIntoHub(() -> {
            // 7700 is 2700 for the skill step (100 * 3^3) plus 5000 for the constitution step (9 *
            // 500 + 500), so the gold ends at exactly 0.
            game.world.player.setGold(7700);
            // A stored level of 3 rises to 4 on one purchase, which the dojo treats as its top, so
            // the next confirm changes nothing.
            game.world.player.skillLevels[0] = 3;
            game.world.player.setTier(9);
        });
        Player p = game.world.player;
        walkTo(DOJO);
        press(FIRE);
        waitUntil("the dojo", () -> game.world.state == 19);

        press(FIRE);
        press(FIRE);
        assertEquals("level 4 to 5 costs 100 * 3^3", 5000, p.getGold());
        assertEquals(4, p.skillLevels[0]);
        press(FIRE);
        press(FIRE);
        assertEquals("level 5 is the top", 4, p.skillLevels[0]);
        assertEquals(5000, p.getGold());

        // RIGHT moves to the constitution column; the first SOFT_LEFT opens its upgrade and the
        // second confirms.
        press(RIGHT);
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        assertEquals("constitution 9 to 10 costs 9 * 500 + 500", 10, p.getTier());
        assertEquals(0, p.getGold());
        press(SOFT_LEFT);
        assertFalse("10 is the top: nothing to confirm", DialogBox.isOpen());

        // Back to the skill column and one row down to 踢腿, whose base cost of 100 the empty purse
        // cannot meet.
        press(LEFT);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals("踢腿 costs 100, there is no gold", 0, p.skillLevels[1]);
        assertEquals(0, p.getGold());
    }

    @Test
    public void d_doorsOpenWithProgressSideStagesNeedAnSAndGradesGoToTheirDifficulty() {
        loadIntoHub(() -> { });
        // The fresh save has no progress, so UP at stage 1's door leaves the world in play, state
        // 1.
        walkTo(DOOR1);
        press(UP);
        frames(3);
        assertEquals("stage 1's door is shut", 1, game.world.state);

        walkBackTo(DOOR0);
        press(UP);
        waitUntil("the stage select", () -> game.world.state == 5);
        // DOWN picks the side stage row, which without an S on the main stage answers with a
        // message.
        press(DOWN);
        press(FIRE);
        assertTrue("a side stage needs an S on the main stage", DialogBox.isOpen());
        press(FIRE);
        press(FIRE);
        assertTrue("again the message, not the difficulty box", DialogBox.isOpen());
        press(FIRE);
        // UP returns to the main stage row; FIRE opens the difficulty box, and UP from its easy
        // row picks hard.
        press(UP);
        press(FIRE);
        press(UP);
        press(FIRE);
        waitUntil("stage 0 on hard", () -> game.world.state == 1 && game.world.stage == 0, 20000);
        endStory();
        // Set up through the game's own state: the stage is won (beating its waves by keys takes minutes; PlayTest
        // does). A quick clear is 4 stars, grade S.
        game.world.queueScene(22);
        waitUntil("the score screen", () -> game.world.state == 18);
        // After the two SOFT_LEFT presses, a few frames apart, the score screen has stored the
        // grade and the opened chapter that the asserts below read.
        press(SOFT_LEFT);
        frames(12);
        press(SOFT_LEFT);
        // Grade 5 is S; it is kept in the slot of the difficulty played, hard at index 2.
        assertEquals("S on hard only", 5, game.world.mapDifficulty[2]);
        assertEquals(0, game.world.mapDifficulty[0] + game.world.mapDifficulty[1]);
        assertEquals("the next chapter opens", 1, game.world.playerFlags[1]);
        // FIRE is pressed until the score screen closes; the cap of 20 lets a stuck screen fail in
        // the waitUntil below.
        for (int i = 0; i < 20 && game.world.state == 18; i++) {
            frames(5);
            press(FIRE);
        }
        waitUntil("back in the hub", () -> game.world.state == 1 && game.world.stage == 12, 20000);

        walkTo(DOOR1);
        press(UP);
        waitUntil("stage 1's door opens", () -> game.world.state == 5 && game.world.stage == 1);
        press(SOFT_RIGHT);
        waitUntil("back in the hub", () -> game.world.state == 1);
        walkBackTo(DOOR0);
        press(UP);
        waitUntil("the stage select", () -> game.world.state == 5 && game.world.stage == 0);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        // With the S now held, the first FIRE opens the difficulty box instead of the message, and
        // the second takes its first row, easy.
        waitUntil("the side stage loads on easy", () -> game.world.state == 4);
        assertEquals("the side stage is the mission", 1, GameController.currentMission);
        assertEquals(1, GameController.mapMain);
        assertEquals(1, game.world.getDifficulty());
    }

    /** In the store: opens the quantity panel on the selected row, raises it to count, buys, and closes the answer. */
    private static void buy(int count) {
        press(FIRE);
        press(RIGHT, count);
        press(SOFT_LEFT);
        if (count > 0) {
            assertTrue("the store answers", DialogBox.isOpen());
            press(FIRE);
        }
    }


    /** Holds right until the hero's feet reach x. */
    private static void walkTo(int x) {
        // Stops on the first check where the feet reach x; each spot constant lies inside its span
        // so the hero is still on the spot once the key is let go.
        walkUntil(RIGHT, "the hero at x " + x, () -> game.world.player.getX() >= x);
    }

    private static void walkBackTo(int x) {
        walkUntil(LEFT, "the hero back at x " + x, () -> game.world.player.getX() <= x);
    }
}
