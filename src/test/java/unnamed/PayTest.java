package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/**
 * Paid items by SMS from the continue prompt, the activation prompt and the shop.
 * The SMS stand-in answers unpaid: the failure shows with retry and back and nothing is granted. Set to paid by
 * this test's own call, each purchase grants its item, and the activation keeps its sent count in its record store.
 */
public class PayTest extends GameHarness {

    @After
    public void unpaidAgain() {
        org.microemu.cldc.sms.Connection.setPaid(false);
    }

    @Test
    public void unpaidFailsWithRetryAndBackAndPaidGrants() throws Exception {
        startToFirstStage();
        endStory();
        int gold = game.world.player.getGold();

        // The continue prompt. Set up through the game's own objects: no life left and the hero down.
        game.world.lives = 0;
        game.world.player.setState((byte) 4);
        waitUntil("the continue prompt", () -> game.world.state == 23 && DialogBox.isOpen());
        frames(3);
        press(SOFT_LEFT);
        waitUntil("the fee text", () -> GameScreen.currentScene == 203 && GameScreen.platform.pendingAction == 1);
        assertTrue(panelText(), panelText().startsWith(BillingData.descriptions[3] + "只需支付信息费2元，需发送1条短信"));
        press(SOFT_LEFT);
        // pendingAction 11 is the failure page, 1 the fee text, 10 one of two sent and 12 success.
        waitUntil("the stand-in answers unpaid: failure", () -> GameScreen.platform.pendingAction == 11);
        assertEquals("发送失败，请返回重试！", panelText());
        press(SOFT_LEFT);
        waitUntil("retry: the fee text again", () -> GameScreen.platform.pendingAction == 1);
        press(SOFT_LEFT);
        waitUntil("failure again", () -> GameScreen.platform.pendingAction == 11);
        // Two failed sends granted nothing.
        assertEquals("no life granted", 0, game.world.lives);
        org.microemu.cldc.sms.Connection.setPaid(true);
        press(SOFT_LEFT);
        waitUntil("retry", () -> GameScreen.platform.pendingAction == 1);
        press(SOFT_LEFT);
        waitUntil("paid: success", () -> GameScreen.platform.pendingAction == 12);
        press(SOFT_LEFT);
        waitUntil("back in play", () -> GameScreen.currentScene == 6 && game.world.state == 1);
        waitUntil("the hero gets up", () -> game.world.player.getState() == 0);
        // The paid continue gives five lives, and getting up spends one.
        assertEquals("five lives, one spent on getting up", 4, game.world.lives);

        // The activation prompt, entered as the trial's script does (its script side is StoryTest's).
        GameScreen.platform.purchase(0);
        waitUntil("the fee text", () -> GameScreen.platform.pendingAction == 1);
        press(SOFT_LEFT);
        waitUntil("one of two sent", () -> GameScreen.platform.pendingAction == 10);
        assertEquals("发送成功，还需发送1条，2元/条（不含通信费）。", panelText());
        // The count is kept after one send and outlives the cancel below.
        assertEquals("the count is kept", 1, sentCount(0));
        press(SOFT_RIGHT);
        waitUntil("cancelled: in play", () -> GameScreen.currentScene == 6);
        assertFalse(GameScreen.platform.isActivated(0));
        GameScreen.platform.purchase(0);
        waitUntil("the fee text", () -> GameScreen.platform.pendingAction == 1);
        // The second prompt counts the text already sent, so one more completes the activation.
        assertTrue(panelText(), panelText().endsWith("你已发送1条，还需发送1条。"));
        press(SOFT_LEFT);
        waitUntil("activated", () -> GameScreen.platform.pendingAction == 12);
        assertEquals(2, sentCount(0));
        press(SOFT_LEFT);
        waitUntil("back in play", () -> GameScreen.currentScene == 6 && game.world.state == 1);
        assertTrue(GameScreen.platform.isActivated(0));
        assertEquals("the gift", gold + 500, game.world.player.getGold());
        // purchase returns false once product 0 is activated.
        assertFalse("activation is refused once complete", GameScreen.platform.purchase(0));

        // The shop (right soft key in play, open once activated): 10000 gold.
        frames(5);
        press(SOFT_RIGHT);
        waitUntil("the shop", () -> game.world.state == 100);
        press(DOWN);
        press(FIRE);
        waitUntil("the fee text", () -> GameScreen.currentScene == 203 && GameScreen.platform.pendingAction == 1);
        assertTrue(panelText(), panelText().startsWith(BillingData.descriptions[2]));
        press(SOFT_LEFT);
        waitUntil("paid", () -> GameScreen.platform.pendingAction == 12);
        press(SOFT_LEFT);
        waitUntil("back in the shop", () -> GameScreen.currentScene == 6 && game.world.state == 100);
        // The 500 activation gift and the 10000 bought.
        assertEquals(gold + 10500, game.world.player.getGold());
    }

    /** The fee text as the panel shows it. */
    static String panelText() {
        TextView panel = GameScreen.platform.panel;
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < panel.lineCount(); i++) text.append(panel.getLine(i));
        return text.toString();
    }

    /** The sent count of a product in the record store the game keeps it in. */
    private static int sentCount(int product) throws Exception {
        RecordStore store = sentCountStore();
        try {
            // One byte per product in record 1, read as a signed byte.
            return store.getRecord(1)[product];
        } finally {
            // Closed in finally, so each open here has its close even when the read throws.
            store.closeRecordStore();
        }
    }
}
