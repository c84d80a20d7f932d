package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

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

    /**
     * Negative game key codes, as the emulator's key path delivers them.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    protected static GameScreen game;

    /** Starts the MIDlet and waits until its first screen runs. */
    protected static void startGame() {
        // A 240 x 240 screen; game.jad supplies the MIDlet's properties.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "240", "st.STA",
                "--propertiesjad", "game.jad"});
        // canvas() may be null while starting; the condition simply fails until it is set.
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

    /** Up to the main menu, then its first entry: the save slot page. */
    protected static void startToSlotPage() {
        startToMainMenu();
        press(FIRE);
        waitUntil("the slot page", () -> GameScreen.currentScene == 15);
    }

    /**
     * Up to the main menu, then a new game in slot 0 through the slot page's own call (GameScreen.startGame; the
     * opening cut-scene on the way is SaveSlotTest's), up to play on the first stage.
     */
    protected static void startToFirstStage() {
        startToMainMenu();
        // true starts a new game in slot 0, as the slot page calls it. loadIntoHub passes false to
        // load instead.
        game.startGame(true, 0);
        // 90 s, because the opening cut-scene and loading come first.
        waitUntil("the first stage", () -> game.world.state == 1 && game.world.stage == 0, 90000);
    }

    protected static GameCanvas canvas() {
        if (STA.instance == null) return null;
        Object current = Display.getDisplay(STA.instance).getCurrent();
        // Null while any other displayable is current.
        return current instanceof GameCanvas ? (GameCanvas) current : null;
    }

    protected static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(STA.instance).getDisplayAccess();
    }

    protected static MIDletAccess midlet() {
        return MIDletBridge.getMIDletAccess(STA.instance);
    }

    /** A key pressed for a frame and released as the player would, then a frame for the game to take it. */
    protected static void press(int key) {
        // The release waits a frame, so the game sees the key down for at least one frame.
        display().keyPressed(key);
        frames(1);
        display().keyReleased(key);
        frames(1);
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
        frames(1);
    }

    /**
     * Waits until n whole frames have run after the call: n + 1 frame starts, each a change of GameScreen.counter (a
     * scene may reset it to 0 mid-frame, which is no start). Fails if no frame runs.
     */
    protected static void frames(int n) {
        // Ten seconds plus half a second per frame: n = 4 allows 12 s.
        long end = System.currentTimeMillis() + 10000 + n * 500L;
        // n + 1 starts are needed because the first change may belong to a frame already under
        // way.
        for (int starts = 0, last = GameScreen.counter; starts <= n; ) {
            int now = GameScreen.counter;
            if (now != last) {
                // A change to 0 is a scene reset, not a frame start, but it still becomes the new
                // last value.
                if (now != 0) starts++;
                last = now;
            } else if (System.currentTimeMillis() > end) {
                throw new AssertionError("no frame runs (scene " + GameScreen.currentScene + ")");
            } else {
                sleep(2);
            }
        }
    }

    /** Holds the direction key until the condition holds, then lets go. */
    protected static void walkUntil(int key, String what, Condition condition) {
        display().keyPressed(key);
        waitUntil(what, condition);
        display().keyReleased(key);
        // Three frames let the release take effect before the next step.
        frames(3);
    }

    /** Walks right until the first wave starts. */
    protected static void walkToFirstWave() {
        // At most 300 steps of two frames; sceneIndex leaves 0 when the wave starts.
        for (int i = 0; i < 300 && LevelScene.sceneIndex == 0; i++) hold(RIGHT, 2);
        if (LevelScene.sceneIndex == 0) throw new AssertionError("no wave started");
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
                // An exception from the condition counts as not yet; only the timeout fails.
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

    /** A private field of the running game; target is the object, or the class for a static field. */
    protected static Object field(Object target, String name) {
        try {
            Class<?> owner = target instanceof Class ? (Class<?>) target : target.getClass();
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            // A static field is read with a null receiver.
            return f.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Play from the hub of a saved game: a fresh game set up by setup, saved to slot 0 by the game's own save and
     * loaded as the slot page loads a used slot (GameScreen.startGame), with the frame loop held meanwhile. The hub's
     * tutorial tips (the story's) are marked done.
     */
    protected static void loadIntoHub(Runnable setup) {
        // The frame loop is paused so that saving and reloading are not interleaved with frames.
        midlet().pauseApp();
        sleep(200); // the frame under way ends
        try {
            game.startGame(true, 0);
            // A fresh Player of kind 21, the first form, before setup changes it.
            game.world.player = new Player(21);
            GameController.tutorialDone = true;
            setup.run();
            game.saveSlot(0);
            // false loads slot 0, as the slot page does for a used slot.
            game.startGame(false, 0);
        } finally {
            try {
                midlet().startApp();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Waiting for the loading state first makes the hub check below match only after the load.
        waitUntil("the loading screen", () -> game.world.state == 4);
        waitUntil("the hub", () -> game.world.state == 1 && game.world.stage == 12);
    }

    /** Lets the story of the map play out, a line per FIRE. */
    protected static void endStory() {
        frames(10);
        // At most 60 lines. Eight frames before each press give the line time to appear.
        for (int i = 0; i < 60 && game.isFlowActive(); i++) {
            frames(8);
            press(FIRE);
        }
        waitUntil("the story ends", () -> !game.isFlowActive());
    }

    /** The record store the platform keeps its SMS sent counts in: the one store besides the game's save. */
    protected static RecordStore sentCountStore() throws Exception {
        for (String name : RecordStore.listRecordStores()) {
            // Any store not named save is taken; with several, the first listed wins.
            if (!name.equals("save")) return RecordStore.openRecordStore(name, false);
        }
        throw new AssertionError("no sent-count record store");
    }
}
