/*
 * Runs the application's screen state machine: it owns the current scene id, switches scenes one
 * frame after a request, loads startup resources in numbered steps, and paints every frame through
 * renderScene. requestScene only records a pending id; applyPendingScene later tears down the old
 * scene and sets up the new one. renderScene draws the scene, runs updateScene for the scripted
 * cutscene and dialog layer, and paints the overlays last. Save slots are read in startGame and
 * written in saveSlot with the same field ids and per-slot strides. Script callbacks set the stage
 * number that updateScene advances frame by frame, pausing the script flow until a stage resumes
 * it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements AppContext {

    /**
     * Holds the splash images and tick count that scene 99 draws and applyPendingScene loads; its
     * context field points back to this screen, which is how the splash requests the next scene.
     */
    private ImageLoader fadeEffect;
    /**
     * Incremented once per renderScene call, so it counts painted frames.
     */
    static int counter;
    /**
     * Loading overlay that is released on every scene switch, restarted afterwards, and rendered
     * each frame after the scene and script layers.
     */
    private LoadingScreen overlay;
    public GameCanvas context;
    public GameController world;
    public static BinArchive resourceFile;
    public static int currentScene;
    /**
     * Scene id waiting for applyPendingScene; -1 means no change is pending, and any non-negative
     * value is consumed and reset to -1 on the next switch.
     */
    private static int pendingScene = -1;
    /**
     * Set to the outgoing scene on each switch; onDialogChoice returns to it, and scene 6 setup
     * checks it to keep the game clock running when coming back from scene 203.
     */
    public static int previousScene = -1;
    /**
     * Shared frame counter: applyPendingScene clears it, and stages 7, 8 and 10 count it as a wait
     * timer, so whatever enters one of those stages resets it before the count starts.
     */
    public static int waitTicks;
    /**
     * Cached pixel width of one full-width glyph; 0 means it has not been measured yet.
     */
    private static int charWidth;
    public static BitmapFont fontData;
    public static MainScreen platform;
    private String mapName = "mapdata";
    public static BinArchive tileSheet, dialogSheet;
    public static ImageScaler scaler;
    /**
     * Per-slot arrays of length 3, filled in loadStage step 1; slotScores holds the elapsed
     * seconds that saveSlot stores, which startGame turns into timeLimitMs.
     */
    public static int[] slotScores, slotLevels;
    /**
     * Milliseconds: on a continue it is the stored seconds times 1000, and a new game sets it to
     * 0.
     */
    public static int timeLimitMs;
    public static boolean[] hasRecord;
    public static boolean musicOn = true, sfxOn = true;
    public static int volume = 0;
    /**
     * requestScene always sets this to true; when applyPendingScene finds it false, it switches
     * the id without teardown or setup and sets the flag back to true.
     */
    private static boolean transitionReady = true;
    /**
     * Created in the constructor and pre-filled with 100 zero entries.
     */
    private static ValueList itemQueue;
    private Image helpImage;
    public IntroAnimation menu;
    /**
     * stage selects the step updateScene runs each frame (1 is idle, and values without a case do
     * nothing); stageTicks counts frames inside the fade stages 3 and 4.
     */
    private int stage, stageTicks;
    /**
     * While true, the end of a dialog sequence sets flow.running so the script resumes; stage 14
     * clears it so the purchase dialogs hand control back through stages 15 and 17 instead, and
     * resetFlow sets it true again.
     */
    private static boolean finishFlag = true;
    /**
     * Counts how often stage 18 has shown the first retry dialog; only a count of 0 selects that
     * dialog, and later passes use the shorter one.
     */
    public static int retryCount = 0;
    private ScatterField textBlock;
    /**
     * Indexed by button number: keyToButton's result and the bit positions of GameCanvas.keyStates
     * both select an entry here, so the order must match keyToButton, e.g. key code -1 maps to 17,
     * the up-arrow label.
     */
    private String[] keyLabels = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#", "s1", "s2", "s3", "左", "右", "上", "下"};
    /**
     * Counts frames on key-test scene 11 in which lastKey is 53.
     */
    private int keyPressCount;
    private int defaultSpeed = 5;
    public TextView bgSprite, fgSprite;
    public static TextView titleSprite;
    public static int selectedSlot = 0;
    /**
     * Height of the white fill on calibration scene 9, kept between 0 and 1000 by the key
     * handling.
     */
    private int fillHeight;
    /**
     * Height of the sample block on scene 9; only decreases are clamped, at 0.
     */
    private int fontHeight;
    /**
     * Which value keys 2 and 8 change on scene 9: 0 for fillHeight, 1 for fontHeight; it also
     * places the highlight at y = 30 times this value.
     */
    private int editTarget;
    /**
     * Step of each scene 9 change, one of 1, 10 or 100; fontHeight moves by at most 10 per press.
     */
    private int editStep = 10;
    /**
     * Drives the blinking edge line on scene 9: the line is drawn while the count modulo 10 is 0
     * to 5, six frames out of every ten.
     */
    private int blinkCounter;
    public static int selectedLevel = 0;
    public static Route[] palettes = new Route[]{new Route(16777215), new Route(new int[]{3673135, 16732928, 16763311, 16019307, 32, 16774336, 1587909, 1598207, 1615359}, new int[]{3018792, 16735744, 16764340, 16087413, 4200192, 16774596, 14700544, 16746566, 16766372}), new Route(new int[]{3673135, 16732928, 16763311, 16019307, 32, 16774336, 1587909, 1598207, 1615359}, new int[]{4194374, 13047765, 15710963, 14711271, 1376280, 15911157, 12326088, 13712349, 13712349})};
    private byte pendingAction = -1;
    /**
     * Written to save bytes 17 and 1 by onResult after each confirmed action.
     */
    private static boolean activeLevel = false, relive = false;
    public ScriptLoader flow;
    /**
     * True between changeFlow and closeDialog; updateScene steps the script runner only while it
     * is set, and closeDialog restarts the clock only when it was set.
     */
    private boolean flowActive = false;
    /**
     * Dialog lines, loaded lazily by showDialog and dropped by closeDialog, so the next showDialog
     * reloads them from resourceFile.
     */
    private static TextView dialogSprite;
    /**
     * Index of the line on screen; it advances up to and including dialogCount.
     */
    private static int dialogIndex;
    private static int dialogCount;
    /**
     * Frames since the current line started: 0 triggers parsing of the line, values below 4 slide
     * the panel in, and input is accepted only from 6 on.
     */
    private static int dialogTick;
    private static boolean dialogShowing;
    private static String dialogSpeaker;
    private static String dialogText;
    /**
     * Number of wrapped lines in dialogText; dialogScroll is the first of the two lines shown and
     * moves in steps of 2.
     */
    private static int dialogLines;
    private static int dialogScroll;
    /**
     * Characters per wrapped line despite the name: 200 pixels divided by getCharWidth, e.g. 200 /
     * 12 = 16.
     */
    private static int linesPerPage;
    private static Image speakerImage;
    private static int speakerWidth;
    private static int speakerHeight;
    private int buttonHeight = 57;
    /**
     * Cutscene actors, indexed 0 to 2 by the stages; entries are nulled when an actor is done, and
     * the loop in updateScene skips nulls.
     */
    private Actor[] actors;
    /**
     * The walkers are created together in setupActors and cleared together in onStop; updateScene
     * tests only leftWalker before using both.
     */
    private Player leftWalker;
    private Player rightWalker;
    /**
     * Image that stage 13 drops down the screen; fallX is a world x converted by
     * LevelScene.toViewX when drawn, and fallY is a screen y.
     */
    private Image fallingImage;
    private int fallX;
    private int fallY;
    /**
     * Computed in the constructor as 240 - 57 - 25 - 25 = 133; initListView divides it by the row
     * height to set the number of visible rows.
     */
    private final int listWidth;

    static {
        String[] soundNames = {"skill1", "skill2", "skill3", "moveon", "door", "disappear", "helicopter"};
        GameCanvas.font.stringWidth("正");
        int[] levelIds = {1, 2, 3, 4};
        int[] levelPositions = {40, 70, 170, 200};
    }

    /**
     * Measures with the font currently set on GameCanvas.graphics on the first call and then
     * reuses that width, so a later font change does not update it.
     */
    public static int getCharWidth() {
        if (charWidth == 0) charWidth = GameCanvas.graphics.getFont().stringWidth("宽");

        return charWidth;
    }

    public GameScreen(GameCanvas canvas) {
        new Vector<>();
        (new String[1])[0] = "开始游戏";
        int[] menuOffsets = {-27, 90, 154, 166, 161};
        new StringBuffer()
                .append("尊敬的客户，您即将购买：\n游戏名称：双截龙II\n服务提供商：示例软件\n\n资费说明：")
                .append(15)
                .append("元\n\n点击“确认”按钮确认购买。\n中国移动")
                .toString();
        String[] rankTabs = {"好友", "仇家", "相近", "高手"};
        // Screen width 240 minus the button height of 57 and two margins of 25 gives 133.
        this.listWidth = 240 - this.buttonHeight - 25 - 25;
        this.context = canvas;
        // Starting at -1 lets requestScene(99) register, since requestScene ignores the scene that
        // is already current; scene 99 is the splash, which later requests scene 5.
        currentScene = -1;
        this.requestScene(99);
        this.fadeEffect = new ImageLoader(this);
        this.overlay = new LoadingScreen(this);
        itemQueue = new ValueList();
        for (int i = 0; i < 100; ++i) {
            itemQueue.addInt(0);
        }
        fontData = new BitmapFont();
    }

    /**
     * Runs one startup step chosen by id / 10, e.g. 57 runs step 5 and 12 runs step 1; ids below
     * 10 and from 90 up do nothing. Step 1 opens resourceFile, which steps 5 and 7 read, and step
     * 7 fills fontData, which step 8 installs as TextView.renderer, so these steps must run in
     * ascending order. IOExceptions outside the two try blocks reach the caller; the script load
     * in step 5 and the font parse in step 7 only print their exceptions.
     */
    public final void loadStage(int id) throws IOException {
        switch (id / 10) {
            case 0:
                return;
            case 1:
                LevelScene.loadTileSets(this.mapName, 10);
                GameCanvas.loadData();
                slotScores = new int[3];
                slotLevels = new int[3];
                hasRecord = new boolean[3];

                // Each slot reads the same field ids at slot index i; a record flag of 1 marks a
                // slot that saveSlot has written.
                for (int i = 0; i < 3; ++i) {
                    slotScores[i] = GameCanvas.readSaveField(6116, i);
                    slotLevels[i] = GameCanvas.readSaveField(4753, i);
                    hasRecord[i] = GameCanvas.readSaveField(6305, i) == 1;
                }

                // These two settings count as on only when stored as 0, so a save with zeros in
                // these fields turns music and sound effects on.
                musicOn = GameCanvas.readSaveField(625, 0) == 0;
                volume = GameCanvas.readSaveField(5569, 0);
                sfxOn = GameCanvas.readSaveField(609, 0) == 0;
                // The archive stays in resourceFile for later steps and lazy loads; the three
                // entries are all read before the single closeStream.
                resourceFile = new BinArchive("raw", 1, 0);
                titleSprite = new TextView();
                titleSprite.loadText(resourceFile.openEntry(15));
                this.bgSprite = new TextView();
                this.bgSprite.loadText(resourceFile.openEntry(12));
                this.bgSprite.wrapText(200, 160);
                this.fgSprite = new TextView();
                this.fgSprite.loadText(resourceFile.openEntry(2));
                this.fgSprite.wrapText(200, 160);
                resourceFile.closeStream();
                // Created only once, so running step 1 again keeps the existing store.
                if (RoleBase.roleStore == null) {
                    RoleBase.roleStore = new GroupManager("roledata", 40);
                }

                return;
            case 2:
                MusicPlayer.startPlaybackThread();
                return;
            case 3:
                ImageDrawer.init();
                return;
            case 4:
                scaler = new ImageScaler();
                return;
            case 5:
                ScriptVm.initBuffers();
                // The loader is created once; a failing load leaves it in place and only prints
                // the exception.
                if (this.flow == null) {
                    this.flow = new ScriptLoader(this);
                }

                try {
                    this.flow.load(resourceFile.openEntry(1));
                    resourceFile.closeStream();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            case 6:
                platform = new MainScreen(this);
                return;
            case 7: {
                BitmapFont font = fontData;
                DataInputStream is = resourceFile.openEntry(0);
                // available() sizes the buffer, and readFully fills it even from a stream that
                // hands its bytes over in parts.
                byte[] data = new byte[is.available()];
                is.readFully(data);
                resourceFile.closeStream();
                ByteReader reader = null;

                try {
                    reader = new ByteReader(data);
                    // Header layout, in order: version byte, a flag byte whose bit 0 marks fixed
                    // width, an int glyph size, a line-spacing byte, then an int glyph count.
                    font.version = (byte) reader.readUnsignedByte();
                    font.fixedWidth = ((byte) reader.readUnsignedByte() & 1) != 0;
                    font.fontSize = reader.readInt();
                    // Sizes up to 16 store each glyph row in 16 bits and larger sizes in 32 bits,
                    // matching the short or int array chosen below.
                    font.compact = font.fontSize <= 16;
                    font.lineSpacing = (byte) reader.readUnsignedByte();
                    int b = reader.readInt();
                    // Per-glyph widths are stored only for proportional fonts; fixed-width fonts
                    // go straight on to the character codes.
                    if (!font.fixedWidth) {
                        font.widths = new byte[b];

                        for (int i = 0; i < b; ++i) {
                            font.widths[i] = (byte) reader.readUnsignedByte();
                        }
                    }

                    System.out.println("version=0x" + Integer.toHexString(font.version) + ",fontSize=" + font.fontSize + ",charCount=" + b);
                    font.chars = new char[b];

                    for (int i = 0; i < b; ++i) {
                        font.chars[i] = reader.readChar();
                    }

                    // One row per pixel line of each glyph: 100 characters at size 12 give 1200
                    // rows, read as 16-bit chars into shortGlyphs or as ints into intGlyphs.
                    int glyphCount = b * font.fontSize;
                    if (font.compact) {
                        font.shortGlyphs = new short[glyphCount];
                    } else {
                        font.intGlyphs = new int[glyphCount];
                    }

                    for (int i = 0; i < glyphCount; ++i) {
                        if (font.compact) {
                            font.shortGlyphs[i] = (short) reader.readChar();
                        } else {
                            font.intGlyphs[i] = reader.readInt();
                        }
                    }

                    // Scratch buffer for one glyph of fontSize by fontSize pixels, e.g. 144 ints
                    // at size 12; loaded is set only after the whole parse has succeeded.
                    font.pixelBuffer = new int[font.fontSize * font.fontSize];
                    font.loaded = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Drops the reader's byte array once parsing ends, whether or not it
                    // succeeded.
                    reader.data = null;
                }

                break;
            }
            case 8:
                DialogBox.init(true);
                // Must run after step 7, since it installs the font object that step filled.
                TextView.renderer = fontData;
                break;
            default:
                break;
        }
    }

    /**
     * Prepares the world for play and requests scene 6, which takes effect at the next
     * applyPendingScene. A new game starts at mission 0 with 2 lives and map state 0. A continue
     * restores each saved field of the slot using the same ids and strides that saveSlot writes,
     * so a change to one side needs the same change on the other.
     */
    public final void startGame(boolean newGame, int slot) {
        // Created lazily here or by the main menu, and reused afterwards.
        if (this.world == null) {
            this.world = new GameController(this);
        }

        this.requestScene(6);
        selectedSlot = slot;
        // The reset runs before either branch, so the values set or restored below are not
        // overwritten.
        this.world.resetGame();
        if (newGame) {
            GameController.currentMission = 0;
            this.world.setMode(1);
            this.world.queueScene(4);
            this.world.setMapState(0, 0, 0);
            this.world.loadMapData();
            this.world.lives = 2;
            this.world.teachEnabled = true;
            timeLimitMs = 0;
        } else {
            this.world.queueScene(4);
            this.world.setMapState(12, 0, 0);
            int slot_index = slot;
            // The player must exist before the tier, gold, level and skill setters below.
            if (this.world.player == null) {
                this.world.player = new Player(21);
            }

            // readSlotValue takes the width from the field id: 4753 & 15 is 1, so this value is
            // sign-extended from a byte.
            slotLevels[slot_index] = readSlotValue(4753, slot_index);
            slotScores[slot_index] = GameCanvas.readSaveField(6116, slot_index);
            // 6116 & 15 is 4, so the value is read at full width; the stored seconds become
            // milliseconds, e.g. 95 becomes 95000.
            timeLimitMs = readSlotValue(6116, slot_index) * 1000;
            this.world.lives = readSlotValue(1009, slot_index);
            GameController.tutorialDone = readSlotValue(5585, slot_index) == 1;
            this.world.player.setTier(readSlotValue(4564, slot_index));
            this.world.player.setGold(readSlotValue(4852, slot_index));
            this.world.setSlotA(readSlotValue(721, slot_index));
            this.world.setSlotB(readSlotValue(769, slot_index));
            GameController.currentMission = readSlotValue(4513, slot_index);

            int index;
            // Each array field is stored as one run per slot: entry index of slot s lives at index
            // + s * 9, e.g. slot 2, flag 4 is at 22. The same rule holds below with strides 63,
            // 11, 7 and 10.
            for (index = 0; index < 9; ++index) {
                this.world.playerFlags[index] = readSlotValue(4081, index + slot_index * 9);
            }

            for (index = 0; index < 63; ++index) {
                this.world.mapDifficulty[index] = readSlotValue(1057, index + slot_index * 63);
            }

            this.world.player.setLevel(readSlotValue(673, slot_index));

            for (index = 0; index < 11; ++index) {
                this.world.player.skillLevels[index] = readSlotValue(5041, index + slot_index * 11);
            }

            for (index = 0; index < 7; ++index) {
                this.world.hud.unlockedFlags[index] = readSlotValue(81, index + slot_index * 7) == 1;
            }

            this.world.hud.equippedIndex = readSlotValue(33, slot_index);

            for (index = 0; index < 10; ++index) {
                this.world.itemCounts[index] = readSlotValue(5633, index + slot_index * 10);
            }

            GameMenu.coinsTotal = readSlotValue(420, slot_index);
            GameMenu.killsTotal = readSlotValue(820, slot_index);
        }

    }

    // the low four bits of the field id give the stored width
    private static int readSlotValue(int x, int slot) {
        // Width 1 sign-extends through a byte, so a stored 255 reads as -1; width 2 goes through a
        // short; every other width, such as 4 for field 6116, returns the stored value unchanged.
        switch (x & 15) {
            case 1:
                return (byte) GameCanvas.readSaveField(x, slot);
            case 2:
                return (short) GameCanvas.readSaveField(x, slot);
            default:
                return GameCanvas.readSaveField(x, slot);
        }
    }

    /**
     * Stores 1 at field 609 and commits; since loadStage treats only 0 there as on, the next load
     * reads sfxOn as false.
     */
    public static void saveSfx() {
        GameCanvas.writeSaveByte((byte) 1, 609);
        GameCanvas.saveData();
    }

    /**
     * Writes 1 to field 625 only when musicOn is true (loadStage reads that field as musicOn only
     * when it is 0), stores the volume truncated to a byte, e.g. 300 becomes 44, and commits with
     * saveData.
     */
    public static void saveVolume(int val) {
        if (musicOn) {
            GameCanvas.writeSaveByte((byte) 1, 625);
        }

        GameCanvas.writeSaveByte((byte) val, 5569);
        GameCanvas.saveData();
    }

    /**
     * Writes every per-slot field and commits once with saveData at the end. hasRecord is set
     * before the two flag writes, so both always store 1. slotScores receives the current elapsed
     * seconds, which startGame later turns into timeLimitMs. The array fields use the same index +
     * slot * length layout that startGame reads.
     */
    public final void saveSlot(int slot) {
        hasRecord[slot] = true;
        GameCanvas.writeSaveField(slotLevels[slot], 4753, slot);
        GameCanvas.writeSaveField(GameController.tutorialDone ? 1 : 0, 5585, slot);
        GameCanvas.writeSaveField(hasRecord[slot] ? 1 : 0, 4801, slot);
        GameCanvas.writeSaveField(hasRecord[slot] ? 1 : 0, 6305, slot);
        System.out.println("save i=" + slot + "    " + GameCanvas.readSaveField(4801, slot));
        slotScores[slot] = GameController.getElapsedSeconds();
        GameCanvas.writeSaveField(slotScores[slot], 6116, slot);
        GameCanvas.writeSaveField(this.world.player.getTier(), 4564, slot);
        GameCanvas.writeSaveField(this.world.getSlotA(), 721, slot);
        GameCanvas.writeSaveField(this.world.getSlotB(), 769, slot);
        GameCanvas.writeSaveField(this.world.player.getGold(), 4852, slot);
        GameCanvas.writeSaveField(this.world.lives, 1009, slot);
        GameCanvas.writeSaveField(GameController.currentMission, 4513, slot);

        int index;
        for (index = 0; index < 63; ++index) {
            GameCanvas.writeSaveField(this.world.mapDifficulty[index], 1057, index + slot * 63);
        }

        for (index = 0; index < 9; ++index) {
            GameCanvas.writeSaveField(this.world.playerFlags[index], 4081, index + slot * 9);
        }

        GameCanvas.writeSaveField(this.world.player.getLevel(), 673, slot);

        for (index = 0; index < 11; ++index) {
            GameCanvas.writeSaveField(this.world.player.skillLevels[index], 5041, index + slot * 11);
        }

        for (index = 0; index < 7; ++index) {
            GameCanvas.writeSaveField(this.world.hud.unlockedFlags[index] ? 1 : 0, 81, index + slot * 7);
        }

        GameCanvas.writeSaveField(this.world.hud.equippedIndex, 33, slot);

        for (index = 0; index < 10; ++index) {
            GameCanvas.writeSaveField(this.world.itemCounts[index], 5633, index + slot * 10);
        }

        GameCanvas.writeSaveField(GameMenu.coinsTotal, 420, slot);
        GameCanvas.writeSaveField(GameMenu.killsTotal, 820, slot);
        GameCanvas.saveData();
    }

    /**
     * In scene 6 the music pauses unless world.state is 4 or 100, and state 2 also toggles the
     * game pause; scenes 123, 124, 200 and 202 keep their music, and every other scene pauses it.
     * The game clock stops only in scene 6.
     */
    public final void onPause() {
        switch (currentScene) {
            case 6:
                if (this.world.state != 4 && this.world.state != 100) {
                    MusicPlayer.pauseLoop();
                }

                if (this.world.state == 2) {
                    MusicPlayer.pauseLoop();
                    this.world.togglePause();
                }
                break;
            case 123:
            case 124:
            case 200:
            case 202:
                break;
            default:
                MusicPlayer.pauseLoop();
                break;
        }

        if (currentScene == 6) {
            GameController.stopClock();
        }

    }

    /**
     * Clears the held-key bits first, so a key held when the pause began is not read as still
     * pressed; the clock restarts only in scene 6, matching onPause.
     */
    public final void onResume() {
        GameCanvas.keyStates = 0;
        MusicPlayer.resumeLoop();
        if (currentScene == 6) {
            GameController.startClock();
        }

    }

    /**
     * Turns a key code into the button index used by keyLabels: digit codes 48 to 57 give 0 to 9,
     * codes -1 to -7 map to the arrow and soft-key entries, '#' (35) gives 11, '*' (42) gives 10,
     * and anything else gives -1.
     */
    public static int keyToButton(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            return keyCode - 48;
        } else {
            switch (keyCode) {
                case -1:
                    return 17;
                case -2:
                    return 18;
                case -3:
                    return 15;
                case -4:
                    return 16;
                case -5:
                    return 14;
                case -6:
                    return 12;
                case -7:
                    return 13;
                case 35:
                    return 11;
                case 42:
                    return 10;
                default:
                    return -1;
            }
        }
    }

    /**
     * Performs the switch recorded by requestScene: previousScene takes the old id, currentScene
     * the new one, and pendingScene goes back to -1. Teardown for the old scene runs before setup
     * for the new one; then the loading overlay restarts and the platform is told of the change.
     * Nothing happens while no scene is pending.
     */
    public final void applyPendingScene() {
        if (pendingScene >= 0) {
            previousScene = currentScene;
            currentScene = pendingScene;
            pendingScene = -1;
            if (!transitionReady) {
                transitionReady = true;
            } else {
                // Stage wait timers share waitTicks, so a switch restarts any wait in progress.
                waitTicks = 0;
                this.overlay.release();
                switch (previousScene) {
                    case 0:
                        if (this.menu != null) {
                            this.menu.dispose();
                        }
                        break;
                    case 2:
                        MusicPlayer.stopAll();
                        if (this.menu != null) {
                            this.menu.dispose();
                        }
                        break;
                    case 6:
                        GameController.startClock();
                        break;
                    default:
                        break;
                }

                switch (currentScene) {
                    case 0:
                        waitTicks = 0;
                        this.menu = new IntroAnimation(0);
                        MusicPlayer.loop("title");
                        break;
                    case 2:
                        this.menu = new IntroAnimation(1);
                        // Returning to the menu restarts the title loop only when getLastFile
                        // reports a value above 0.
                        if (MusicPlayer.getLastFile() > 0) {
                            MusicPlayer.loop("title");
                        }
                        break;
                    case 3:
                        MusicPlayer.loop("title");
                        break;
                    case 6:
                        // A menu animation left over from the title or menu scenes is disposed
                        // before play allocates its sprites.
                        if (this.menu != null) {
                            this.menu.dispose();
                            System.out.println("animation dispose");
                        }

                        SpritePool.allocate();
                        // Coming back from scene 203 keeps the clock as it was; any other entry
                        // into play resets and starts it.
                        if (previousScene != 203) {
                            GameController.resetClock();
                            GameController.startClock();
                        }
                        break;
                    case 15:
                    case 37:
                    case 38:
                        MusicPlayer.loop("title");
                        break;
                    case 99:
                        ImageLoader loader = this.fadeEffect;
                        loader.ticks = 0;
                        loader.firstImage = ImageLoader.loadImage("0");
                        loader.secondImage = ImageLoader.loadImage("1");
                        int[] pixel = new int[1];
                        // Samples the top-left pixel of the second splash image; masking with
                        // 16777215 (0xFFFFFF) drops the alpha byte, and scene 99 fills the screen
                        // with this color behind that image.
                        loader.secondImage.getRGB(pixel, 0, 1, 0, 0, 1, 1);
                        loader.backColor = pixel[0] & 16777215;
                        System.out.println("spBackColor = " + loader.backColor);
                        break;
                    default:
                        break;
                }

                this.overlay.startLoading();
                if (platform != null) {
                    platform.onSceneChanged();
                }

            }
        }
    }

    /**
     * Records the target for the next applyPendingScene; a request for the current scene is
     * ignored, and a later request before the switch replaces an earlier one.
     */
    public final void requestScene(int sceneId) {
        if (sceneId != currentScene) {
            transitionReady = true;
            pendingScene = sceneId;
        }
    }

    /**
     * Both label methods draw on the row at y 221: anchor 20 is TOP|LEFT at x 6, while
     * drawBottomLabel uses anchor 24, TOP|RIGHT, at x 234.
     */
    public static void drawTopLabel(String text, int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawString(text, 6, 221, 20);
    }

    public static void drawBottomLabel(String text, int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawString(text, 234, 221, 24);
    }

    /**
     * Paints the current scene and handles its input for one frame, then draws the layers that sit
     * above every scene in a fixed order: the script and dialog layer from updateScene, the
     * loading overlay, the platform overlay, and DialogBox last so it covers everything else.
     * Scene changes requested here take effect only at the next applyPendingScene.
     */
    public final void renderScene(Graphics graphics) {
        MathUtil.beginFrame();
        ++counter;
        switch (currentScene) {
            case 0:
                this.menu.paintTitle(graphics);
                // The title moves on once its animation has finished and lastKey differs from
                // 268435455.
                if (this.menu.isFinished() && GameCanvas.lastKey != 268435455) {
                    this.requestScene(2);
                }
                break;
            case 2:
                this.menu.paintMenu(graphics);
                // While a confirmation box is up, the menu selection decides what a confirm does:
                // 4 exits and 10 requests scene 201; the box is closed in the same pass whether or
                // not it was confirmed.
                if (DialogBox.isOpen()) {
                    if (DialogBox.isConfirmed()) {
                        switch (this.menu.getSelectedIndex()) {
                            case 4:
                                platform.exitApp();
                                break;
                            case 10:
                                this.requestScene(201);
                                break;
                            default:
                                break;
                        }
                    }
                    DialogBox.close();
                } else if (this.menu.isFinished()) {
                    // Key codes -6, -5 and 53 confirm the highlighted entry; other keys are left
                    // to the menu animation.
                    switch (GameCanvas.lastKey) {
                        case -6:
                        case -5:
                        case 53:
                            switch (menu.getSelectedIndex()) {
                                case 0:
                                    requestScene(15);
                                    // The sub-pages for entries 0 to 3 draw through world.hud, so
                                    // the controller is created before switching to them.
                                    if (world == null)
                                        world = new GameController(this);
                                    break;

                                case 1:
                                    if (world == null)
                                        world = new GameController(this);
                                    requestScene(38);
                                    break;

                                case 2:
                                    if (world == null)
                                        world = new GameController(this);
                                    requestScene(3);
                                    // Resets the text scroll so the page opens at its top.
                                    bgSprite.scrollToTop();
                                    break;

                                case 3:
                                    if (world == null)
                                        world = new GameController(this);
                                    requestScene(37);
                                    fgSprite.scrollToTop();
                                    break;

                                case 4:
                                    // The first press opens a yes/no box; the next pass with the
                                    // box open exits only if the box was confirmed.
                                    if (DialogBox.isOpen()) {
                                        if (DialogBox.isConfirmed()) {
                                            platform.exitApp();
                                        }
                                        DialogBox.close();
                                    } else {
                                        MathUtil.playSelectSound();
                                        DialogBox.open("确认退出？", "是", "否");
                                    }
                                    break;

                                case 5:
                                    MathUtil.playClickSound();
                                    requestScene(202);
                                    break;

                                case 9:
                                    // Ranking and the online challenge open only when
                                    // isActivated(0) is true; otherwise a notice box with empty
                                    // button labels is shown.
                                    if (platform.isActivated(0)) {
                                        platform.openRanking();
                                    } else {
                                        MathUtil.playClickSound();
                                        DialogBox.open("激活游戏后进入积分榜单!", "", "");
                                    }
                                    break;
                                case 10:
                                    if (DialogBox.isOpen()) {
                                        if (DialogBox.isConfirmed()) {
                                            requestScene(201);
                                        }
                                        DialogBox.close();
                                    } else {
                                        MathUtil.playClickSound();
                                        DialogBox.open("连接QQ游戏中心会退出游戏，确定？", "确定", "返回");
                                    }
                                    break;
                                case 12:
                                    if (platform.isActivated(0)) {
                                        platform.openRanking();
                                    } else if (DialogBox.isOpen()) {
                                        DialogBox.close();
                                    } else {
                                        MathUtil.playClickSound();
                                        DialogBox.open("激活游戏后开启联网挑战！", "", "");
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
            case 15:
            case 37:
            case 38:
                // Sub-pages 3, 15, 37 and 38 share one hud drawing routine keyed by the scene id,
                // and draw nothing until the controller exists.
                if (this.world != null) {
                    this.world.hud.drawSubPage(graphics, currentScene);
                }
                break;
            case 6:
                // Per-frame order: scene-change handling, then key counters, then drawing.
                this.world.onSceneChange();
                this.world.updateKeyCounters();
                this.world.render(graphics);
                break;
            case 9: {
                // Scene 9 is a calibration view: a white block of height fillHeight and a cyan
                // block of height fontHeight over black, with both values printed and the current
                // target and step highlighted.
                graphics.setClip(0, 0, GameCanvas.screenWidth, 1000);
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, 1000);
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, this.fillHeight);
                if (this.fillHeight > 0) {
                    graphics.setColor(16711935);
                    // The blinking magenta line marks the lower edge of the fill.
                    if (this.blinkCounter % 10 <= 5) {
                        graphics.drawLine(0, this.fillHeight - 1, GameCanvas.screenWidth, this.fillHeight - 1);
                    }

                    ++this.blinkCounter;
                }

                int labelWidth = GameCanvas.font.stringWidth("屏幕");
                graphics.setColor(1868026);
                // The target highlight sits at y = 30 * editTarget: 0 on the first label and 30 on
                // the second.
                graphics.fillRect(GameCanvas.screenWidth - labelWidth, 30 * this.editTarget, labelWidth, GameCanvas.lineHeight);
                graphics.setColor(16711680);
                graphics.drawString("屏幕", GameCanvas.screenWidth, 0, 24);
                graphics.drawString("字体", GameCanvas.screenWidth, 30, 24);
                int stepWidth = GameCanvas.font.stringWidth("100");
                graphics.setColor(1868026);
                // The step highlight row is y 100 for step 1, 130 for 10 and 160 for 100, matching
                // the step labels drawn below.
                graphics.fillRect(GameCanvas.screenWidth - stepWidth, 100 + 30 * (this.editStep == 1 ? 0 : (this.editStep == 10 ? 1 : 2)), stepWidth, GameCanvas.lineHeight);
                graphics.setColor(16711680);
                graphics.drawString("单位", GameCanvas.screenWidth, 70, 24);
                graphics.drawString("1", GameCanvas.screenWidth - stepWidth / 2, 100, 17);
                graphics.drawString("10", GameCanvas.screenWidth - stepWidth / 2, 130, 17);
                graphics.drawString("100", GameCanvas.screenWidth - stepWidth / 2, 160, 17);
                graphics.setColor(65535);
                graphics.fillRect(GameCanvas.screenWidth / 2 - 80, 80, 160, this.fontHeight);
                graphics.setColor(16711935);
                graphics.drawString("屏幕H:" + this.fillHeight, GameCanvas.screenWidth / 2, 50, 17);
                graphics.drawString("字体H:" + this.fontHeight, GameCanvas.screenWidth / 2, 80, 17);
                graphics.setColor(16739328);
                graphics.drawRect(GameCanvas.screenWidth / 2 - 30, 0, 60, 50);
                graphics.drawRect(GameCanvas.screenWidth / 2 - 30, 110, 60, 50);
                graphics.drawString("-", GameCanvas.screenWidth / 2, 15, 17);
                graphics.drawString("+", GameCanvas.screenWidth / 2, 125, 17);

                switch (GameCanvas.lastKey) {
                    case -7:
                        this.requestScene(2);
                        break;

                    // Key 2 (code 50) lowers the selected value: fillHeight by the full step,
                    // clamped at 0, and fontHeight by at most 10, so step 100 still lowers
                    // fontHeight by only 10.
                    case 50:
                        switch (this.editTarget) {
                            case 0:
                                this.fillHeight -= this.editStep;
                                if (this.fillHeight < 0) {
                                    this.fillHeight = 0;
                                }
                                break;

                            case 1:
                                this.fontHeight -= Math.min(10, this.editStep);
                                if (this.fontHeight < 0) {
                                    this.fontHeight = 0;
                                }
                                break;

                            default:
                                break;
                        }
                        break;
                    // Key 8 (code 56) raises the value; fillHeight stops at 1000, while fontHeight
                    // has no upper bound.
                    case 56:
                        switch (this.editTarget) {
                            case 0:
                                this.fillHeight += this.editStep;
                                if (this.fillHeight > 1000) {
                                    this.fillHeight = 1000;
                                }
                                break;

                            case 1:
                                this.fontHeight += Math.min(10, this.editStep);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Codes 100 and 101 choose the target, and 1000 to 1002 choose a step of 1, 10
                    // or 100.
                    case 100:
                        this.editTarget = 0;
                        break;
                    case 101:
                        this.editTarget = 1;
                        break;
                    case 1000:
                        this.editStep = 1;
                        break;
                    case 1001:
                        this.editStep = 10;
                        break;
                    case 1002:
                        this.editStep = 100;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 11: {
                GameCanvas.fillScreen(0);
                graphics.setColor(16777215);
                // Scene 11 is a key test; each frame with lastKey 53 adds one to the count.
                if (GameCanvas.lastKey == 53) {
                    ++this.keyPressCount;
                }

                graphics.drawString("键值：" + GameCanvas.lastKey, 120, 20, 17);
                graphics.drawString("次数：" + this.keyPressCount, 120, 40, 17);
                String pressedKeys = "";

                // Each set bit i of keyStates appends keyLabels[i]; bit 19 has no label and is
                // skipped by the length check.
                for (int i = 0; i < 20; ++i) {
                    if ((GameCanvas.keyStates >> i & 1) > 0 && i < this.keyLabels.length) {
                        pressedKeys = pressedKeys + this.keyLabels[i] + ",";
                    }
                }

                graphics.drawString(pressedKeys, 120, 120, 17);
                switch (GameCanvas.lastKey) {
                    case 48:
                        this.requestScene(2);
                        break;
                    default:
                        break;
                }
                break;
            }
            // The splash shows the first image on a fixed color for ticks 0 to 24 and the second
            // on its sampled back color from tick 25; after tick 50 both images are released and
            // scene 5 is requested. Anchor 3 centres each image on 120,120.
            case 99: {
                ImageLoader loader = this.fadeEffect;
                GameCanvas.graphics.setClip(0, 0, 240, 240);
                if (loader.ticks < 25) {
                    GameCanvas.fillScreen(16748800);
                    GameCanvas.graphics.drawImage(loader.firstImage, 120, 120, 3);
                } else {
                    GameCanvas.fillScreen(loader.backColor);
                    GameCanvas.graphics.drawImage(loader.secondImage, 120, 120, 3);
                }

                ++loader.ticks;
                // This branch repeats on every frame until the switch happens, but each repeat
                // requests the same pending id, so nothing changes.
                if (loader.ticks > 50) {
                    loader.firstImage = null;
                    loader.secondImage = null;
                    System.gc();
                    loader.context.requestScene(5);
                }
                break;
            }
            default:
                break;
        }

        this.updateScene();
        this.overlay.render();
        if (platform != null) {
            platform.drawOverlay();
        }

        DialogBox.paint(graphics);
    }

    public final void drawHelpImage(Graphics g) {
        // The image is loaded once; a failed load leaves helpImage null, and the load is tried
        // again on the next call.
        if (this.helpImage == null) {
            try {
                this.helpImage = Image.createImage("/ce02.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        GameCanvas.drawSprite(this.helpImage, 0, 0, 20, 2);
        g.drawImage(this.helpImage, 320, 0, 24);
    }

    /**
     * Runs the cutscene layer each frame after the scene is drawn. It steps the script runner,
     * updates and draws the walkers, actors and falling image, animates the dialog panel, and then
     * advances the stage machine. The end of a dialog resumes the script only while finishFlag is
     * set; the stages resume it by setting flow.running.
     */
    private void updateScene() {
        if (this.flowActive && this.flow.runner != null && this.flow.running) {
            this.flow.runner.step();
            // A finished runner ends the flow through its owner's closeDialog.
            if (this.flow.runner.finished) {
                this.flow.owner.closeDialog();
            }
        }

        if (this.leftWalker != null) {
            this.leftWalker.update();
            this.leftWalker.draw();
            this.rightWalker.update();
            this.rightWalker.draw();
        }

        if (this.actors != null) {
            for (int i = 0; i < this.actors.length; ++i) {
                if (this.actors[i] != null) {
                    this.actors[i].tickLogic();
                    this.actors[i].draw();
                }
            }
        }

        // The falling image stays hidden until it has dropped below y 30.
        if (this.fallingImage != null && this.fallY > 30) {
            GameCanvas.graphics.drawImage(this.fallingImage, LevelScene.toViewX(this.fallX), this.fallY, 3);
        }

        if (dialogShowing && dialogSprite != null) {
            String line = dialogSprite.getLine(dialogIndex);
            // Panel height starts at four text lines and is clamped to 74; during the first four
            // ticks it slides in as tick * 74 / 3, giving 0, 24, 49 and 74.
            int ly = GameCanvas.lineHeight << 2;
            // Lines with an odd index put the portrait at x 5 with transform 0; even ones put it
            // at the right edge with transform 2.
            int isRight = dialogIndex % 2 == 1 ? 1 : 0;
            if (dialogTick == 0) {
                // the speaker name ends at the full-width colon
                findSpeaker:
                {
                    for (int i = 0; i < line.length(); ++i) {
                        String ch = "" + line.charAt(i);
                        if (ch.equals("：")) {
                            dialogSpeaker = line.substring(0, i);
                            break findSpeaker;
                        }
                    }

                    dialogSpeaker = "";
                }

                // The text starts after the colon; with no colon, the speaker is empty and the
                // text starts at the line's second character.
                dialogText = line.substring(dialogSpeaker.length() + 1);
                // Ceiling division: 40 characters at 16 per line give 2 full lines plus 1, so 3.
                dialogLines = dialogText.length() / linesPerPage + (dialogText.length() % linesPerPage == 0 ? 0 : 1);
                dialogScroll = 0;
                // The portrait is looked up once per line, on its first tick.
                speakerImage = getSpeakerPortrait(dialogSpeaker);
                if (speakerImage != null) {
                    speakerWidth = speakerImage.getWidth();
                    speakerHeight = speakerImage.getHeight();
                }
            }

            if (dialogTick < 4) {
                ly = dialogTick * 74 / 3;
            }

            if (ly > 74) {
                ly = 74;
            }

            // The portrait appears from tick 2, on a black border 2 pixels wider on each side.
            if (speakerImage != null && dialogTick >= 2) {
                int dx = isRight != 0 ? 5 : 240 - speakerWidth - 5;
                int dy = 166 - speakerHeight;
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(dx - 2, dy - 2, speakerWidth + 4, speakerHeight + 4);
                ImageDrawer.drawTransformed(speakerImage, dx, dy, isRight != 0 ? 0 : 2);
            }

            // Uses background image 5 if the sheet has it, otherwise a drawn panel of the same 240
            // by 74 size; anchor 17 is TOP|HCENTER.
            dialogSheet.getCachedImage(5);
            if (dialogSheet.currentImage != null) {
                GameCanvas.graphics.drawImage(dialogSheet.currentImage, 120, 240 - ly, 17);
            } else {
                DialogBox.drawPanel(GameCanvas.graphics, GameController.uiImages.getCachedImage(37), 2229562, 80, 0, 240 - ly, 240, 74);
            }

            dialogSheet.getCachedImage(0);
            GameCanvas.graphics.drawImage(dialogSheet.currentImage, 120, 240 - ly, 33);
            dialogSheet.getCachedImage(1);
            // Image 1 bobs by one pixel, alternating every two ticks through tick / 2 % 2; anchor
            // 33 is BOTTOM|HCENTER.
            GameCanvas.graphics.drawImage(dialogSheet.currentImage, 120, 240 - ly - 14 + dialogTick / 2 % 2, 33);
            // Text appears from tick 5; a speaker without a portrait gets a name label, with some
            // names replaced by generic labels below.
            if (dialogTick > 4) {
                if (speakerImage == null) {
                    String drawSpeaker = dialogSpeaker;
                    if (!drawSpeaker.startsWith("比利") && !drawSpeaker.startsWith("杰米")) {
                        if (drawSpeaker.startsWith("玛丽安")) {
                            drawSpeaker = "";
                        } else if (drawSpeaker.startsWith("最终BOSS")) {
                            drawSpeaker = "格斗家";
                        } else if (!drawSpeaker.startsWith("面具男") && !drawSpeaker.startsWith("大兵") && !drawSpeaker.startsWith("黑人") && !drawSpeaker.startsWith("忍者")) {
                            drawSpeaker = "敌人杂兵";
                        } else {
                            drawSpeaker = "敌人干部";
                        }
                    }

                    MathUtil.drawOutlined(drawSpeaker, 16773632, 0, 120, 240 - ly - GameCanvas.lineHeight, 17);
                }

                // The y offset subtracts dialogScroll lines so that drawWrappedText, which adds
                // one lineHeight per line index, puts line dialogScroll on the base row.
                drawWrappedText(dialogText, 20, 205 - GameCanvas.lineHeight - dialogScroll * GameCanvas.lineHeight + 5, linesPerPage, dialogScroll);
            }

            // Touch code 1001 over the panel counts the same as the confirm keys below.
            GameCanvas.addTouchArea(1001, 0, 240 - ly, 240, 74);
            if (dialogTick > 5 && (GameCanvas.lastKey == 53 || GameCanvas.lastKey == -5 || GameCanvas.lastKey == -6 || GameCanvas.lastKey == 1001)) {
                if (dialogScroll + 2 >= dialogLines) {
                    dialogShowing = false;
                } else {
                    dialogScroll += 2;
                }
            }

            if (!dialogShowing) {
                // dialogCount is the last index shown, inclusive: showDialog(0, 4) shows five
                // lines and showDialog(128, 128) shows one.
                if (dialogIndex < dialogCount) {
                    ++dialogIndex;
                    dialogTick = 0;
                    dialogShowing = true;
                } else {
                    // When the last line ends, script 6 also resumes the stage map, and the flow
                    // continues only if finishFlag is set; dialogShowing stays false, so this
                    // branch runs once.
                    if (this.flow.scriptId == 6) {
                        GameController.stageMap.resume();
                    }

                    if (finishFlag) {
                        this.flow.running = true;
                    }

                    ++dialogTick;
                }
            } else {
                ++dialogTick;
            }
        }

        // scripted sequence steps
        switch (this.stage) {
            case 1:
                return;
            case 2:
                try {
                    // Tutorial assets load on first use and stay on the world; a failure is
                    // printed and the drawing below goes ahead with whatever exists.
                    if (this.world.teachImages == null) {
                        this.world.teachImages = new BinArchive("teach", 19, 19);
                        this.world.teachImages.closeStream();
                    }

                    if (this.world.teachText == null) {
                        this.world.teachText = new TextView();
                        this.world.teachText.loadText(resourceFile.openEntry(10));
                        resourceFile.closeStream();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                GameMenu.drawPanel(GameCanvas.graphics, 12543, 70, 20, 70, 200, 100);

                for (int i = 0; i < 3; ++i) {
                    MathUtil.drawText(this.world.teachText.getLine(i + 8), 16775680, 11872000, 120, 110 + i * 20, 3);
                }

                if (MathUtil.anyKeyPressed()) {
                    this.closeDialog();
                    this.stage = 1;
                }
                break;
            case 3:
                // Fade to black: alpha 0, 20, ... 100 over stageTicks 0 to 5. At 5 the flow
                // resumes but the stage stays 3, so full black keeps being drawn until another
                // stage is set.
                ImageDrawer.fillAlpha(0, 0, 240, 240, 0, this.stageTicks * 20);
                if (this.stageTicks >= 5) {
                    this.flow.running = true;
                    return;
                }
                ++this.stageTicks;
                return;
            case 4:
                // Fade from black: alpha 100 down to 0, then the flow resumes and the stage
                // returns to idle.
                ImageDrawer.fillAlpha(0, 0, 240, 240, 0, 100 - this.stageTicks * 20);
                if (this.stageTicks >= 5) {
                    this.flow.running = true;
                    this.stage = 1;
                    return;
                }
                ++this.stageTicks;
                return;
            case 5:
                // Waits until actor 1 is within 80 and actor 2 within 60 pixels of rightWalker in
                // x, moving them toward x 879 and 979 in the meantime.
                if (Math.abs(this.actors[1].x - this.rightWalker.getX()) <= 80 && Math.abs(this.actors[2].x - this.rightWalker.getX()) <= 60) {
                    this.stage = 6;
                    return;
                }

                this.actors[1].moveTowardX(879);
                this.actors[2].moveTowardX(979);
                return;
            case 6: {
                // moveToward returns true while still moving; the stage advances only when both
                // walkers have reached their targets at y 120.
                boolean leftBusy = this.leftWalker.moveToward(this.leftWalker.getX(), 120);
                boolean rightBusy = this.rightWalker.moveToward(this.world.player.getX(), 120);
                if (!leftBusy && !rightBusy) {
                    this.actors[1].setState((byte) 52);
                    this.actors[2].setState((byte) 52);
                    this.stage = 7;
                    waitTicks = 0;
                    return;
                }
                break;
            }
            case 7: {
                // After a 20-frame pause, each walker steps up beside an actor: 30 pixels right of
                // actor 1 and 25 pixels left of actor 2.
                if (waitTicks < 20) {
                    ++waitTicks;
                    return;
                }
                boolean leftBusy = this.leftWalker.moveToward(this.actors[1].x + 30, this.actors[1].y);
                boolean rightBusy = this.rightWalker.moveToward(this.actors[2].x - 25, this.actors[2].y);
                if (!leftBusy && !rightBusy) {
                    this.rightWalker.setState((byte) 18);
                    this.rightWalker.setControlled(true);
                    this.leftWalker.setState((byte) 13);
                    waitTicks = 0;
                    this.stage = 8;
                    return;
                }
                break;
            }
            case 8:
                // After a five-frame pause, both actors stop, take 100 damage and switch to state
                // 7.
                if (waitTicks < 5) {
                    ++waitTicks;
                    return;
                }
                this.actors[1].stop();
                this.actors[1].takeDamage(100, false);
                this.actors[2].stop();
                this.actors[2].takeDamage(100, false);
                waitTicks = 0;
                this.actors[1].setState((byte) 7);
                this.actors[2].setState((byte) 7);
                this.stage = 9;
                waitTicks = 0;
                return;
            case 9:
                // Only actor 1's hp is checked; both actors are removed together, and control
                // passes back to the script.
                if (this.actors[1].getHp() <= 0) {
                    this.actors[1] = null;
                    this.actors[2] = null;
                    this.stage = 10;
                    this.leftWalker.setControlled(true);
                    this.flow.running = true;
                    return;
                }
                break;
            case 10:
                // After 10 frames, actor 0 gets state 59 and the flow resumes; the stage stays 10,
                // so these two assignments repeat on every later frame until the stage changes.
                if (waitTicks < 10) {
                    ++waitTicks;
                    return;
                }
                this.actors[0].setState((byte) 59);
                this.flow.running = true;
                return;
            case 11:
                // Waits for actor 1 to leave state 48, puts it in state 15, and then waits in
                // stage 12 for it to leave that state too.
                if (this.actors[1].getState() != 48) {
                    this.actors[1].setState((byte) 15);
                    this.stage = 12;
                    return;
                }
                break;
            case 12:
                if (this.actors[1].getState() != 15) {
                    this.leftWalker.setState((byte) 55);
                    this.flow.running = true;
                    return;
                }
                break;
            case 13:
                // Drops 3 pixels per frame: starting from -10 it reaches 140 after 50 frames, and
                // it becomes visible after 14 frames, at y 32.
                if (this.fallY < 140) {
                    this.fallY += 3;
                    return;
                }

                this.flow.running = true;
                return;
            case 14:
                // Starts the purchase on the platform and clears finishFlag, so the dialogs that
                // follow do not resume the flow on their own; stage 18 picks the dialog on the
                // next frame.
                platform.purchase(0);
                this.stage = 18;
                finishFlag = false;
                return;
            case 15:
                // Stages 15 and 17 resume the flow once their dialog closes; stage 16 returns to
                // the purchase stage instead.
                if (!dialogShowing) {
                    this.flow.running = true;
                    this.stage = 1;
                    return;
                }
                break;
            case 16:
                if (!dialogShowing) {
                    this.stage = 14;
                    return;
                }
                break;
            case 17:
                if (!dialogShowing) {
                    this.flow.running = true;
                    this.stage = 1;
                    return;
                }
                break;
            case 18:
                if (currentScene != 203) {
                    if (platform.isActivated(0)) {
                        showDialog(146, 151);
                        this.stage = 15;
                    } else if (retryCount == 0) {
                        showDialog(153, 156);
                        this.stage = 16;
                        ++retryCount;
                    } else {
                        showDialog(158, 159);
                        this.stage = 17;
                        return;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sets up a 240 by 240 scatter field with a fresh shared Random, step 6 and delay 60, then
     * pauses the flow and enters stage 15, which resumes the script once no dialog is showing.
     */
    public final void initTextBlock() {
        this.textBlock = new ScatterField();
        ScatterField.random = new Random();
        this.textBlock.width = 240;
        this.textBlock.height = 240;
        this.textBlock.pixelsA = new byte[]{119, 119, 119, 46, 109, 97, 107, 101, 114, 46, 101, 120, 97, 109, 112, 108, 101};
        this.textBlock.pixelsB = new byte[]{40, 99, 41, 32, 83, 97, 109, 112, 108, 101, 32, 65, 117, 116, 104, 111, 114};
        this.textBlock.initScatter();
        this.textBlock.step = 6;
        this.textBlock.delay = 60;
        this.resetFlow();
        this.stage = 15;
    }

    /**
     * Wraps a slot number into 0 to 2 without reading min or max: 3 or more gives 0 and any
     * negative value gives 2, e.g. -1 gives 2.
     */
    public static int clampSlot(int min, int max, int slot) {
        if (slot > 2) {
            return 0;
        } else {
            return slot < 0 ? 2 : slot;
        }
    }

    /**
     * Id -1 requests scene 118. Id 1 applies the grant for pendingAction, stores the two flags as
     * bytes 17 and 1, commits, and requests scene 117. Other ids are ignored.
     */
    public final void onResult(int actionId) {
        switch (actionId) {
            case -1:
                requestScene(118);
                return;
            case 1:
                switch (pendingAction) {
                    case 0:
                        System.out.println("-----------------------------------------------------");
                        activeLevel = true;
                        // Grants are saved into the selected slot right away.
                        world.player.addGold(500, false);
                        world.addItem(new ConsumableItem((byte) 1), 3, false);
                        world.addItem(new EquipItem((byte) 3), 5, false);
                        saveSlot(selectedSlot);
                        System.out.println("-----------------------------------------------------");
                        break;
                    case 1:
                        relive = true;
                        break;
                    case 2:
                        world.player.addGold(10000, false);
                        saveSlot(selectedSlot);
                        break;
                    case 3:
                        world.lives += 5;
                        saveSlot(selectedSlot);
                        break;
                    default:
                        break;
                }
                System.out.println("存储数据：activeLevel = " + activeLevel + "relive = " + relive);
                // Both flags are written on every result 1, whether or not this action changed
                // them.
                GameCanvas.writeSaveByte(activeLevel ? (byte) 1 : (byte) 0, 17);
                GameCanvas.writeSaveByte(relive ? (byte) 1 : (byte) 0, 1);
                GameCanvas.saveData();
                requestScene(117);
                break;
            default:
                break;
        }

    }

    /**
     * Stops the flow and drops the dialog text, so the next showDialog reloads it from
     * resourceFile; world must already exist, since script mode is switched off on it.
     */
    public final void closeDialog() {
        if (this.flowActive) {
            GameController.startClock();
        }

        this.flowActive = false;
        if (this.flow != null) {
            this.flow.running = false;
        }

        // This leaves script mode. The clock resumes only if a flow was actually active.
        this.world.setScriptMode(false);
        if (dialogSprite != null) {
            dialogSprite = null;
        }

    }

    /**
     * Pauses the script until a stage or the end of a dialog sets flow.running again, and re-arms
     * finishFlag so the end of a dialog can resume it.
     */
    private void resetFlow() {
        this.flow.running = false;
        finishFlag = true;
    }

    /**
     * Script 2 is swapped for 3 when isActivated(0) is true. A call for the script already running
     * while the flow is active does nothing; otherwise the clock restarts, script mode begins, and
     * the runner starts the new script.
     */
    public final void changeFlow(int newScript, boolean param) {
        if (platform.isActivated(0) && newScript == 2) {
            newScript = 3;
        }

        if (newScript != this.flow.scriptId || !this.flowActive) {
            GameController.startClock();
            this.world.setScriptMode(true);
            this.flow.scriptId = newScript;
            this.flow.runner.start(newScript);
            this.flow.running = true;
            this.flowActive = true;
        }

    }

    /**
     * Starts a dialog at line startIndex that runs through line count inclusive. The text is
     * loaded from resourceFile entry 9 only when dialogSprite is null, and a load failure is only
     * printed. linesPerPage is recomputed from the cached character width on each call.
     */
    private static void showDialog(int startIndex, int count) {
        System.out.println("setDialog");

        try {
            if (dialogSprite == null) {
                dialogSprite = new TextView();
                dialogSprite.loadText(resourceFile.openEntry(9));
                resourceFile.closeStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        dialogIndex = startIndex;
        dialogCount = count;
        dialogTick = 0;
        dialogShowing = true;
        linesPerPage = 200 / getCharWidth();
    }

    /**
     * On first use, loads the 17-image dialog sheet and fetches each image once; later calls reuse
     * it. Names are matched by prefix: one name loads a separate PNG on each call, a set of names
     * maps to sheet entries, and any other name, including an empty one, gets null.
     */
    public static Image getSpeakerPortrait(String speakerName) {
        try {
            if (dialogSheet == null) {
                dialogSheet = new BinArchive("dialog", 17, 17);
                dialogSheet.closeStream();

                for (int i = 0; i < 17; ++i) {
                    dialogSheet.getCachedImage(i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        byte entryIndex = -1;
        Image portrait = null;
        if (speakerName.startsWith("光之精灵")) {
            try {
                portrait = Image.createImage("/jlhead.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return portrait;
        } else {
            if (speakerName.startsWith("比利")) {
                entryIndex = 2;
            } else if (speakerName.startsWith("杰米")) {
                entryIndex = 9;
            } else if (speakerName.startsWith("小流氓")) {
                entryIndex = 10;
            } else if (speakerName.startsWith("面具男")) {
                entryIndex = 11;
            } else if (speakerName.startsWith("忍者")) {
                entryIndex = 14;
            } else if (speakerName.startsWith("黑人")) {
                entryIndex = 6;
            } else if (speakerName.startsWith("大兵")) {
                entryIndex = 4;
            } else if (speakerName.startsWith("最终BOSS")) {
                entryIndex = 3;
            } else if (speakerName.startsWith("黑人")) {
                entryIndex = 6;
            } else if (speakerName.startsWith("黑人")) {
                entryIndex = 6;
            }

            if (entryIndex < 0) {
                return null;
            } else {
                portrait = dialogSheet.getCachedImage(entryIndex);
                return portrait;
            }
        }
    }

    // draws at most two lines of the text, starting at the given line
    private static void drawWrappedText(String message, int x, int y, int charsPerLine, int firstLine) {
        // Text that fits within one line is drawn on a single row at y.
        if (message.length() <= charsPerLine) {
            MathUtil.drawOutlined(message, 16580607, 19010, 20, y, 20);
        } else {
            // Pieces are cut at multiples of charsPerLine, and piece i goes at y + i * lineHeight;
            // a final, shorter piece ends the loop. With 40 characters, 16 per line and firstLine
            // 0, the pieces drawn are characters 0 to 15 and 16 to 31.
            for (int i = firstLine; i < message.length() / charsPerLine + 1 && i - firstLine <= 1; ++i) {
                String segment = message.substring(i * charsPerLine);
                if (segment.length() <= charsPerLine) {
                    MathUtil.drawOutlined(message.substring(i * charsPerLine), 16580607, 19010, 20, y + GameCanvas.lineHeight * i, 20);
                    break;
                }

                MathUtil.drawOutlined(message.substring(i * charsPerLine, (i + 1) * charsPerLine), 16580607, 19010, 20, y + GameCanvas.lineHeight * i, 20);
            }
        }

    }

    /**
     * Enters stage 18, which chooses the purchase follow-up dialog, and pauses the flow with
     * finishFlag re-armed.
     */
    public final void startRetryPrompt() {
        this.stage = 18;
        this.resetFlow();
    }

    /**
     * For script 2, the cutscene objects are dropped; when not activated, the game goes back to
     * the main menu with world scene 11 queued. The dialog is closed for any script.
     */
    public final void onStop() {
        System.out.println("----------------stop" + this.flow.scriptId);
        if (this.flow.scriptId == 2) {
            this.leftWalker = null;
            this.rightWalker = null;

            for (int i = 0; i < this.actors.length; ++i) {
                this.actors[i] = null;
            }

            this.fallingImage = null;
            if (!platform.isActivated(0)) {
                this.requestScene(2);
                this.world.queueScene(11);
            }
            // Activated, play goes on: the hero the walkers stood in for is shown and takes the keys again.
            this.world.player.paused = false;
            this.world.player.setControlled(false);
            GameController.stageMap.resume();
        }

        this.closeDialog();
    }

    /**
     * Script 28 opens the tutorial panel of stage 2, which closes the dialog on a key press;
     * script 29 starts the intro and marks the tutorial done; other scripts only pause the flow.
     */
    public final void onDialogEnd() {
        this.resetFlow();
        switch (this.flow.scriptId) {
            case 28:
                this.stage = 2;
                return;
            case 29:
                this.world.beginIntro();
                GameController.tutorialDone = true;
                this.closeDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Maps the running script id to its dialog range and returns to idle stage 1, then pauses the
     * flow; the end of the dialog resumes it while finishFlag is set. Script 2 picks its range by
     * part, and ids without a case, such as 17, 18 and 24, only pause the flow.
     */
    public final void showScriptDialog(int part, int extra) {
        switch (this.flow.scriptId) {
            case 0:
                this.stage = 1;
                showDialog(0, 4);
                break;
            case 1:
                this.stage = 1;
                showDialog(6, 9);
                break;
            case 2:
                this.stage = 1;
                // A part outside 1 to 5 leaves the stage at 1 without starting a dialog.
                if (part == 1) {
                    showDialog(128, 128);
                    break;
                }
                if (part == 2) {
                    showDialog(129, 132);
                    break;
                }
                if (part == 3) {
                    showDialog(134, 134);
                    break;
                }
                if (part == 4) {
                    showDialog(136, 138);
                    break;
                }
                if (part == 5) {
                    showDialog(140, 142);
                }
                break;
            case 3:
                this.stage = 1;
                showDialog(11, 16);
                break;
            case 4:
                this.stage = 1;
                showDialog(18, 19);
                break;
            case 5:
                this.stage = 1;
                showDialog(21, 26);
                break;
            case 6:
                this.stage = 1;
                showDialog(28, 30);
                break;
            case 7:
                this.stage = 1;
                showDialog(32, 33);
                break;
            case 8:
                this.stage = 1;
                showDialog(35, 37);
                break;
            case 9:
                this.stage = 1;
                showDialog(39, 41);
                break;
            case 10:
                this.stage = 1;
                showDialog(43, 45);
                break;
            case 11:
                this.stage = 1;
                showDialog(47, 49);
                break;
            case 12:
                this.stage = 1;
                showDialog(51, 56);
                break;
            case 13:
                this.stage = 1;
                showDialog(58, 61);
                break;
            case 14:
                this.stage = 1;
                showDialog(63, 66);
                break;
            case 15:
                this.stage = 1;
                showDialog(68, 70);
                break;
            case 16:
                this.stage = 1;
                showDialog(72, 75);
                break;
            case 19:
                this.stage = 1;
                showDialog(77, 81);
                break;
            case 20:
                this.stage = 1;
                showDialog(83, 86);
                break;
            case 21:
                this.stage = 1;
                showDialog(88, 92);
                break;
            case 22:
                this.stage = 1;
                showDialog(94, 97);
                break;
            case 23:
                this.stage = 1;
                showDialog(99, 103);
                break;
            case 25:
                this.stage = 1;
                showDialog(105, 108);
                break;
            case 26:
                this.stage = 1;
                showDialog(110, 117);
                break;
            case 27:
                this.stage = 1;
                showDialog(119, 123);
                break;
            case 28:
                this.stage = 1;
                showDialog(125, 125);
                break;
            case 29:
                this.stage = 1;
                showDialog(126, 126);
                break;
            default:
                break;
        }
        this.resetFlow();
    }

    public final void continueScript() {
        this.resetFlow();
    }

    /**
     * Stage 101 has no case in updateScene, so nothing runs per frame until another callback
     * changes the stage.
     */
    public final void enterIdleStage(int x) {
        this.resetFlow();
        this.stage = 101;
    }

    public final boolean isFlowActive() {
        return this.flowActive;
    }

    /**
     * Labels longer than two characters, and three listed labels, get the wide background image 0
     * drawn at the bottom-left corner (anchor 36, BOTTOM|LEFT); shorter labels only use half the
     * width of image 1 to centre the text. The text is centred on that half width at y 239 with
     * anchor 33, BOTTOM|HCENTER.
     */
    public final void drawLeftSoftKey(String s) {
        GameCanvas.graphics.setColor(0);
        int offset = 0;
        int halfWidth;
        if (s.length() <= 2 && !s.equals("QQ社区") && !s.equals("继续挑战") && !s.equals("重新上传")) {
            halfWidth = GameController.uiImages.getCachedImage(1).getWidth() / 2;
        } else {
            GameController.uiImages.getCachedImage(0).getWidth();
            GameCanvas.graphics.drawImage(GameController.uiImages.currentImage, 0, 240, 36);
            halfWidth = GameController.uiImages.getCachedImage(0).getWidth() / 2;
        }
        // In scene 203 with platform.pendingAction 1, the label shows only while the panel reports
        // that line visible.
        if (currentScene != 203 || platform.pendingAction != 1 || platform.panel.isLineVisible(true, 5, false, 2)) {
            GameCanvas.graphics.drawString(s, halfWidth, 239, 33);
        }
    }

    /**
     * The right-hand counterpart of drawLeftSoftKey: anchor 40 is BOTTOM|RIGHT, and the text is
     * centred at 240 minus the half width.
     */
    public final void drawRightSoftKey(String s) {
        GameCanvas.graphics.setColor(0);
        int offset = 0;
        int halfWidth;
        if (s.length() <= 2 && !s.equals("取消上传")) {
            halfWidth = GameController.uiImages.getCachedImage(1).getWidth() / 2;
        } else {
            GameController.uiImages.getCachedImage(0).getWidth();
            GameCanvas.graphics.drawImage(GameController.uiImages.currentImage, 240, 240, 40);
            halfWidth = GameController.uiImages.getCachedImage(0).getWidth() / 2;
        }
        GameCanvas.graphics.drawString(s, 240 - halfWidth, 239, 33);
    }

    public final void setInputEnabled(boolean enabled) {
        GameCanvas.setInputEnabled(enabled);
    }

    public final void goToMainMenu() {
        requestScene(2);
    }

    /**
     * Toggles the pause before returning to play, which takes effect at the next scene switch.
     */
    public final void resumeGame() {
        this.world.togglePause();
        requestScene(6);
    }

    /**
     * Applies an accepted offer by mode: 0 grants gold and items, 1 returns to play, 2 adds 10000
     * gold, and 3 adds five lives; grants are saved to selectedSlot. Every path ends by enabling
     * input and requesting previousScene, which replaces an earlier requestScene(6) in the same
     * call unless previousScene is already current.
     */
    public final void onDialogChoice(boolean accepted, int mode) {
        switch (mode) {
            case 0:
                if (accepted) {
                    world.player.addGold(500, false);
                    world.addItem(new ConsumableItem((byte) 1), 3, false);
                    world.addItem(new EquipItem((byte) 3), 5, false);
                    saveSlot(selectedSlot);
                    MusicPlayer.loop(MusicPlayer.getCurrentTrack());
                    GameController.stopClock();
                }
                break;
            case 1:
                if (accepted) {
                    requestScene(6);
                    MusicPlayer.loop(MusicPlayer.getCurrentTrack());
                    GameController.stopClock();
                }
                break;
            case 2:
                if (accepted) {
                    requestScene(6);
                    MusicPlayer.loop(MusicPlayer.getCurrentTrack());
                    world.player.addGold(10000, false);
                    GameController.stopClock();
                    saveSlot(selectedSlot);
                }
                break;
            case 3:
                if (accepted) {
                    requestScene(6);
                    MusicPlayer.loop(MusicPlayer.getCurrentTrack());
                    world.lives += 5;
                    GameController.stopClock();

                    // Accepting mode 3 while a game over is pending clears it and queues world
                    // scene 1.
                    if (this.world.gameOverPending) {
                        this.world.gameOverPending = false;
                        this.world.queueScene(1);
                    }

                    saveSlot(selectedSlot);
                    break;
                }
                // Declining mode 3 while a game over is pending restarts at map state 12 through
                // world scene 4, the same way a continue does.
                if (this.world.gameOverPending) {
                    this.requestScene(6);
                    this.world.queueScene(4);
                    this.world.setMapState(12, 0, 0);
                    this.world.gameOverPending = false;
                }
                break;
            default:
                break;
        }

        GameCanvas.setInputEnabled(true);
        this.requestScene(previousScene);
    }

    public final int getScene() {
        return currentScene;
    }

    /**
     * Passes the fixed values 210 and 200 to the platform in place of type and duration.
     */
    public final void showMessage(int type, int duration, String text) {
        platform.showMessage(210, 200, text);
    }

    /**
     * Clears the screen, draws the frame with GameMenu.borders, puts image 1 in both bottom
     * corners as soft-key backgrounds, then draws the platform panel for code x: 1 list, 5
     * sending, 10 prompt, 11 notice, 12 result.
     */
    public final void drawMenuOverlay(int x) {
        GameCanvas.fillScreen(0);
        drawFrame(GameCanvas.graphics, 0, 0, 240, 235, GameMenu.borders);
        GameCanvas.graphics.drawImage(GameController.uiImages.getCachedImage(1), 0, 240, 36);
        GameCanvas.graphics.drawImage(GameController.uiImages.getCachedImage(1), 240, 240, 40);
        switch (x) {
            case 1:
                platform.effects.paintList(platform.panel, 5, 10, 20);
                return;
            case 5:
                platform.paintSending(GameCanvas.graphics);
                return;
            case 10:
                platform.paintPrompt();
                return;
            case 11:
                platform.paintNotice();
                return;
            case 12:
                platform.paintResult();
                break;
            default:
                break;
        }

    }

    /**
     * Clips to the 240 by 235 area above the soft keys, draws the border, and restores a 240 by
     * 240 clip on both paths. Without frame image 36, only a blue rectangle outline is drawn;
     * otherwise flags 0 to 3 add three-pixel bands along the top, bottom, left and right in three
     * colours, and the corner images are drawn last.
     */
    public static void drawFrame(Graphics graphics, int x, int y, int width, int height, boolean[] flags) {
        graphics.setClip(0, 0, 240, 235);
        Image img = GameMenu.uiBin.getCachedImage(36);
        if (img == null) {
            graphics.setColor(255);
            graphics.drawRect(0, 0, 239, 234);
            graphics.setClip(0, 0, 240, 240);
        } else {
            if (flags[0]) {
                graphics.setColor(591113);
                // The top band spans between half-width insets of the corner image, e.g. with a
                // 20-pixel-wide image it runs from x 10 for 220 pixels.
                graphics.fillRect(0 + img.getWidth() / 2, 0, 240 - img.getWidth(), 1);
                graphics.setColor(8213276);
                graphics.fillRect(0 + img.getWidth() / 2, 1, 240 - img.getWidth(), 1);
                graphics.setColor(14461488);
                graphics.fillRect(0 + img.getWidth() / 2, 2, 240 - img.getWidth(), 1);
            }

            if (flags[1]) {
                graphics.setColor(591113);
                // The bottom band sits just above the soft-key image, starting one pixel below 235
                // minus that image's height.
                graphics.fillRect(0, 235 - GameController.uiImages.getCachedImage(1).getHeight() + 1, 240, 1);
                graphics.setColor(8213276);
                graphics.fillRect(0, 235 - GameController.uiImages.getCachedImage(1).getHeight() + 2, 240, 1);
                graphics.setColor(14461488);
                graphics.fillRect(0, 235 - GameController.uiImages.getCachedImage(1).getHeight() + 3, 240, 1);
            }

            if (flags[2]) {
                graphics.setColor(591113);
                // The left band starts below the corner image and runs for 235 minus 1.5 image
                // heights.
                graphics.fillRect(0, 0 + img.getHeight(), 1, 235 - img.getHeight() * 3 / 2);
                graphics.setColor(8213276);
                graphics.fillRect(1, 0 + img.getHeight(), 1, 235 - img.getHeight() * 3 / 2);
                graphics.setColor(14461488);
                graphics.fillRect(2, 0 + img.getHeight(), 1, 235 - img.getHeight() * 3 / 2);
            }

            if (flags[3]) {
                graphics.setColor(591113);
                // The right band is drawn inward from x 239 to 237, mirroring the left band at x 0
                // to 2.
                graphics.fillRect(239, 0 + img.getHeight() / 2, 1, 235 - img.getHeight());
                graphics.setColor(8213276);
                graphics.fillRect(238, 0 + img.getHeight() / 2, 1, 235 - img.getHeight());
                graphics.setColor(14461488);
                graphics.fillRect(237, 0 + img.getHeight() / 2, 1, 235 - img.getHeight());
            }

            GameCanvas.drawFlippedV(img, 0, 0, 20);
            GameCanvas.drawSprite(img, 240, 0, 24, 3);
            Image corner = GameMenu.uiBin.getCachedImage(50);
            graphics.drawImage(corner, 0, 235, 36);
            GameCanvas.drawMirrored(corner, 240, 235, 40);
            graphics.setClip(0, 0, 240, 240);
        }

    }

    /**
     * Acts for script 2 only. Kind 1 builds the scene: actor 0 at x 1016, the player paused at 929
     * under script control, the map scrolled to 809, and two controlled walkers at 900 and 929.
     * Kind 2 adds two inactive actors at 809 and 1049 with opposite facing and enters stage 5, so
     * kind 1 must have run first to create the array and the walkers.
     */
    public final void setupActors(int kind) {
        switch (this.flow.scriptId) {
            case 2:
                if (kind == 1) {
                    this.actors = new Actor[3];
                    this.actors[0] = new Actor((byte) 8, 1016, 110, -1);
                    this.actors[0].setState((byte) 59);
                    this.world.player.setPosition(929, 130);
                    this.world.player.paused = true;
                    GameController.stageMap.scrollTo(809, 0);
                    this.world.player.setControlled(true);
                    this.leftWalker = new Player(21);
                    this.leftWalker.setPosition(900, 130);
                    this.leftWalker.paused = false;
                    this.leftWalker.setControlled(true);
                    this.rightWalker = new Player(22);
                    this.rightWalker.setPosition(929, 130);
                    this.rightWalker.paused = false;
                    this.rightWalker.setControlled(true);
                    return;
                }
                if (kind == 2) {
                    this.actors[1] = new Actor((byte) 3, 809, 135, 5);
                    this.actors[1].setFacing(true);
                    this.actors[2] = new Actor((byte) 3, 1049, 135, 6);
                    this.actors[2].setFacing(false);
                    this.actors[1].active = false;
                    this.actors[2].active = false;
                    this.stage = 5;
                    this.resetFlow();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Enters fade stage 3 from tick 0; startFadeIn does the same for stage 4.
     */
    public final void startFadeOut() {
        this.resetFlow();
        this.stageTicks = 0;
        this.stage = 3;
    }

    public final void startFadeIn() {
        this.resetFlow();
        this.stageTicks = 0;
        this.stage = 4;
    }

    /**
     * Puts actor 0 in state 60 and enters stage 10, which after 10 frames switches it to state 59
     * and resumes the flow; waitTicks restarts here for that count.
     */
    public final void playActorExit() {
        this.resetFlow();
        this.actors[0].setState((byte) 60);
        this.stage = 10;
        waitTicks = 0;
    }

    /**
     * Places a new actor 1 25 pixels left of leftWalker at the walker's y, in state 48, and enters
     * stage 11; leftWalker must exist.
     */
    public final void spawnHelper() {
        this.resetFlow();
        this.actors[1] = new Actor((byte) 5, this.leftWalker.getX() - 25, this.leftWalker.y, -1);
        waitTicks = 0;
        this.actors[1].setFacing(true);
        this.stage = 11;
        this.actors[1].setState((byte) 48);
    }

    /**
     * Loads the image once (a failed load leaves it null, so nothing is drawn), starts it 20
     * pixels right of leftWalker and above the screen at y -10, and enters stage 13.
     */
    public final void startFallingImage() {
        this.resetFlow();
        if (this.fallingImage == null) {
            try {
                this.fallingImage = Image.createImage("/jl.png");
            } catch (IOException ex) {
            }
        }

        this.fallX = this.leftWalker.getX() + 20;
        this.fallY = -10;
        this.stage = 13;
    }

    /**
     * Enters stage 14, which starts the purchase on the next frame.
     */
    public final void startActivationPrompt() {
        this.resetFlow();
        this.stage = 14;
    }

    public final void initListView() {
        Object target = null;
        ((ListModel) null).items = NetClient.getItems();
        ((ListView) null).setSelection(0);
        ((ListView) null).setSize(((ListModel) null).items.length, 2);
        ((ListView) null).setVisibleRows(listWidth / ListView.rowHeight - 2);
        ((ListView) null).setItemCount(((ListModel) null).items.length);
        ((ListView) null).setColumnWidth(0, 50);
        ((ListView) null).setColumnWidth(1, 50);
        ((ListView) null).scrollTo(0);
    }
}
