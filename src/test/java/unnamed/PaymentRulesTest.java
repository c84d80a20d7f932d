package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/**
 * The rules the paid items rest on: the sent counts read back at the next start, and the consumables, never refused,
 * with no count kept and none in their fee text.
 */
public class PaymentRulesTest extends GameHarness {

    /**
     * The paid flag on Connection is static and outlives this test. Later tests, such as
     * StoryTest's trial, expect every payment to fail unless they set it themselves.
     */
    @After
    public void unpaidAgain() {
        org.microemu.cldc.sms.Connection.setPaid(false);
    }

    @Test
    public void sentCountsAreReadBackAndConsumablesKeepNone() throws Exception {
        startToMainMenu();
        // Counts left by earlier runs: activation 1 of 2, drop doubling complete, the consumables at 5.
        RecordStore store = sentCountStore();
        store.setRecord(1, new byte[] {1, 1, 5, 5, 0, 0, 0, 0, 0, 0}, 0, 10);
        // Closed before the platform object is made again, so that its constructor reads this
        // record.
        store.closeRecordStore();
        // The next start: the loading makes the platform object again (GameScreen.loadStage).
        GameScreen.platform = new MainScreen(game);

        assertFalse("one of two is not activated", GameScreen.platform.isActivated(0));
        assertTrue("drop doubling is bought", GameScreen.platform.isActivated(1));
        assertFalse("consumables are never owned", GameScreen.platform.isActivated(2));

        org.microemu.cldc.sms.Connection.setPaid(true);
        assertTrue("gold is sold again and again", GameScreen.platform.purchase(2));
        // pendingAction 1 is the fee panel. 12 follows a paid answer, and StoryTest waits for 11
        // after an unpaid one.
        waitUntil("the fee text", () -> GameScreen.platform.pendingAction == 1);
        assertTrue(PayTest.panelText(), PayTest.panelText().endsWith("需发送1条短信，2元/条（不含通信费）"));
        press(SOFT_LEFT);
        waitUntil("paid", () -> GameScreen.platform.pendingAction == 12);
        store = sentCountStore();
        // Still 5 after a paid purchase of item 2.
        assertEquals("a consumable keeps no count", 5, store.getRecord(1)[2]);
        store.closeRecordStore();
    }
}
