package unnamed;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import st.STA;

/**
 * Starts the game the README's way, in MicroEmulator's headless mode, and plays it through the emulator's own
 * key path. Each test class runs in a fresh JVM (see pom.xml), so every test starts from a first run.
 */
public abstract class GameHarness {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    protected static GameScreen game;

    /** Starts the MIDlet and waits until its first screen runs. */
    protected static void startGame() {
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "240", "st.STA",
                "--propertiesjad", "game.jad"});
        waitUntil("the MIDlet starts", () -> STA.instance != null && canvas() != null && canvas().screen != null);
        game = canvas().screen;
    }

    /** Starts the game and answers the splash, loading and sound prompt, up to the main menu. */
    protected static void startToMainMenu() {
        startGame();
        waitUntil("the sound prompt", () -> GameScreen.currentScene == 4);
        press(SOFT_RIGHT);
        waitUntil("the title", () -> GameScreen.currentScene == 0 && game.menu != null && game.menu.isFinished());
        press(FIRE);
        waitUntil("the main menu", () -> GameScreen.currentScene == 2 && game.menu != null && game.menu.isFinished());
    }

    protected static GameCanvas canvas() {
        if (STA.instance == null) return null;
        Object current = Display.getDisplay(STA.instance).getCurrent();
        return current instanceof GameCanvas ? (GameCanvas) current : null;
    }

    protected static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(STA.instance).getDisplayAccess();
    }

    protected static MIDletAccess midlet() {
        return MIDletBridge.getMIDletAccess(STA.instance);
    }

    /** A key pressed and released as the player would, then two frames for the game to take it. */
    protected static void press(int key) {
        display().keyPressed(key);
        frames(1);
        display().keyReleased(key);
        frames(2);
    }

    protected static void press(int key, int times) {
        for (int i = 0; i < times; i++) press(key);
    }

    /** A key held down for some frames. */
    protected static void hold(int key, int frameCount) {
        display().keyPressed(key);
        frames(frameCount);
        display().keyReleased(key);
        frames(1);
    }

    protected static void touch(int x, int y) {
        display().pointerPressed(x, y);
        frames(1);
        display().pointerReleased(x, y);
        frames(2);
    }

    protected static void frames(int n) {
        sleep(n * 65L);
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public interface Condition {
        boolean holds();
    }

    protected static void waitUntil(String what, Condition condition) {
        waitUntil(what, condition, 60000);
    }

    protected static void waitUntil(String what, Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            try {
                if (condition.holds()) return;
            } catch (RuntimeException e) {
                // The frame thread may be between states; look again.
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (scene " + GameScreen.currentScene
                        + (game != null && game.world != null ? ", world state " + game.world.state : "") + ")");
            }
            sleep(50);
        }
    }
}
