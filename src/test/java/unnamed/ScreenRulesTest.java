/*
 * Starts the game once for the class and checks three screen rules on that shared game. First, the
 * message box's answers, on the key-test scene. Second, line wrapping, both directly through
 * TextView.wrapText and in the help page as the game laid it out at load. Third, colour tags and
 * alignment, by comparing pixels drawn into off-screen images. The tests share one running game,
 * so a setting a test changes must be set back before it ends.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the screens rest on: the message box's answers and text wrapping. */
public class ScreenRulesTest extends GameHarness {

    @BeforeClass
    public static void start() {
        startToMainMenu();
    }

    /** Watches closely for a state that lasts one frame. */
    private static boolean seen(Condition condition, long ms) {
        // Polls every 2 ms until the deadline and returns at the first hold, so an answer that
        // lives for a single frame is still caught between frames.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) return true;
            sleep(2);
        }
        return false;
    }

    @Test
    public void boxAnswersAreReadableOneFrameAndMessagesNeverAnswer() {
        // The key-test screen (scene 11) acts on none of the box's keys, so only the box takes them.
        game.requestScene(11);
        // requestScene takes effect on a later frame, so the box is opened only once scene 11 is
        // current.
        waitUntil("a screen without keys of its own", () -> GameScreen.currentScene == 11);

        DialogBox.open("回主菜单？", "是", "否");
        frames(3);
        DialogBox.close();
        assertTrue("close does nothing before an answer", DialogBox.isOpen());
        // The key is pressed directly and not released until the check is done, so it stays down
        // while seen watches for the answer.
        display().keyPressed(SOFT_RIGHT);
        assertTrue("the right soft key cancels", seen(() -> DialogBox.isCancelled(), 1000));
        assertFalse(DialogBox.isConfirmed());
        display().keyReleased(SOFT_RIGHT);
        frames(3);
        assertFalse("an answer nobody closes is dropped after a frame", DialogBox.isOpen());

        DialogBox.open("回主菜单？", "是", "否");
        frames(3);
        display().keyPressed(FIRE);
        assertTrue("fire confirms", seen(() -> DialogBox.isConfirmed(), 1000));
        DialogBox.close();
        assertFalse("close after the answer closes", DialogBox.isOpen());
        display().keyReleased(FIRE);
        frames(2);

        DialogBox.show("无记录", 3);
        frames(6);
        assertFalse("a message box closes after its frames", DialogBox.isOpen());
        // Blocking is switched off again at the end of this test, because later tests run on the
        // same game and would otherwise meet message boxes that wait for a key.
        DialogBox.setBlocking(true);
        DialogBox.show("无记录", 3);
        frames(6);
        assertTrue("a blocking one waits for a key", DialogBox.isOpen());
        display().keyPressed(SOFT_RIGHT);
        assertFalse("a message is never cancelled", seen(() -> DialogBox.isCancelled(), 300));
        assertFalse(DialogBox.isOpen());
        display().keyReleased(SOFT_RIGHT);
        DialogBox.setBlocking(false);
    }

    @Test
    public void textWrapsWithinItsWidthAtSeparatorsAndLosesNothing() throws Exception {
        // w is the width of one wide character. A width of w*3 + w/2 fits three of them but not
        // four, so "一二三四五六七" breaks after every third character. The "\n\n" then yields an empty
        // line before "八".
        int w = GameCanvas.font.charWidth('一');
        assertArrayEquals(new String[] {"一二三", "四五六", "七", "", "八"},
                TextView.wrapText("一二三四五六七\n\n八", "\n", w * 3 + w / 2, false));
        // With a width of exactly 2*w, two characters still fit, so the break falls after the
        // second character and not after the first.
        assertArrayEquals("a line that fits exactly stays whole", new String[] {"一二", "三四"},
                TextView.wrapText("一二三四", "\n", w * 2, false));

        // The help page as the game lays it out at load: every line within 200 px, no character lost.
        TextView help = new TextView();
        // help holds the raw entry without laying it out. Its lines joined must equal
        // game.bgSprite's wrapped lines joined. More lines in bgSprite show that wrapping split
        // the text; equal strings show that no character was dropped.
        help.loadText(GameScreen.resourceFile.openEntry(12));
        GameScreen.resourceFile.closeStream();
        StringBuffer source = new StringBuffer();
        for (int i = 0; i < help.lineCount(); i++) source.append(help.getLine(i));
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < game.bgSprite.lineCount(); i++) {
            String line = game.bgSprite.getLine(i);
            assertTrue("line " + i + " fits", GameCanvas.font.stringWidth(line) <= 200);
            shown.append(line);
        }
        assertTrue(game.bgSprite.lineCount() > help.lineCount());
        assertEquals(source.toString(), shown.toString());
    }

    @Test(timeout = 30000)
    public void colourTagsTakeNoRoomAndTextAlignsAsAsked() throws Exception {
        // A tag is the marker and two digits here; one that runs past the line's end takes the separator with it.
        TextView cut = text("ab^1\ncd", "^");
        assertArrayEquals(new String[] {"ab^1\n", "cd"}, new String[] {cut.getLine(0), cut.getLine(1)});
        assertEquals(2, cut.lineCount());

        TextView plain = text("abcd", null);
        int w = GameCanvas.font.stringWidth("abcd");
        // drawn points GameCanvas.graphics at its own image, so game frames are paused first;
        // otherwise a frame could draw into the image or replace the graphics. startApp sits in
        // finally so the game resumes even when an assertion fails.
        midlet().pauseApp();
        sleep(200); // the frame under way ends
        try {
            assertArrayEquals("segments side by side", drawn(plain, 10, 20), drawn(text("ab^12cd", "^"), 10, 20));
            // The anchors 20 and 24 are the MIDP TOP|LEFT and TOP|RIGHT. Right-aligning at 10 + w,
            // where w is the text's width, should therefore put the text on the same pixels as
            // left-aligning at 10.
            assertArrayEquals("right-aligned", drawn(plain, 10, 20), drawn(plain, 10 + w, 24));
        } finally {
            midlet().startApp();
        }
    }

    private static TextView text(String s, String marker) {
        TextView view = new TextView();
        view.setText(s);
        view.setBoundsAndText(240, 100, "\n", marker, true, false);
        return view;
    }

    private static int[] drawn(TextView view, int x, int align) {
        // Returns every pixel of a fresh 240x30 image, so two drawings can be compared with
        // assertArrayEquals.
        Image image = Image.createImage(240, 30);
        GameCanvas.graphics = image.getGraphics();
        view.drawAligned(x, 0, align, true, 0);
        int[] rgb = new int[240 * 30];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 30);
        return rgb;
    }
}
