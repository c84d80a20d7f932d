package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import st.STA;

/** Leaving the game (another screen takes the display, or the host pauses the MIDlet) pauses it. */
public class LeaveAndReturnTest extends GameHarness {

    @Test
    public void playStopsWhileAwayAndGoesOnOnReturn() throws Exception {
        startToMainMenu();
        // Into play in the hub, set up through the game's own load of a slot (playing there by keys would take
        // minutes: the opening cut-scene and the first stage).
        game.startGame(false, 0);
        waitUntil("play in the hub", () -> GameScreen.currentScene == 6 && game.world.state == 1);
        final GameCanvas canvas = canvas();
        frames(10);

        // A call takes the display: the canvas is hidden.
        Display.getDisplay(STA.instance).setCurrent(new Form("call"));
        // The short wait lets the hide take effect before the frame count is read, so a frame
        // already under way is not counted as one run while away.
        sleep(200);
        int frame = GameScreen.counter;
        long clock = GameController.getElapsedSeconds();
        // Two and a half seconds: a play clock in whole seconds that kept running would have moved
        // on at least once.
        sleep(2500);
        assertEquals("no frame runs while away", frame, GameScreen.counter);
        assertEquals("the play clock stands", clock, GameController.getElapsedSeconds());
        assertEquals("still in play", 1, game.world.state);

        Display.getDisplay(STA.instance).setCurrent(canvas);
        waitUntil("frames run again", () -> GameScreen.counter > frame + 5);
        // Longer than a second, so a running seconds clock is sure to have moved past its reading
        // above.
        sleep(1500);
        assertTrue("the play clock goes on", GameController.getElapsedSeconds() > clock);

        // The host pauses the MIDlet and starts it again.
        midlet().pauseApp();
        // As above: the pause settles before the count is read.
        sleep(200);
        int paused = GameScreen.counter;
        sleep(1000);
        assertEquals("no frame runs while the MIDlet is paused", paused, GameScreen.counter);
        midlet().startApp();
        waitUntil("frames run again after startApp", () -> GameScreen.counter > paused + 5);
    }
}
