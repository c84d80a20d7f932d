/*
 * Runs the game's scene state machine for a MIDP screen. queueScene records a pending scene id,
 * and onSceneChange applies it: it runs a leave step for the old scene, then an enter step for the
 * new one. render then draws and updates the current scene each frame. Scene 4 loads a map in
 * timed phases, scene 1 runs play (movement through LevelScene.moveActor, tutorial hints, floating
 * texts, flashes, target markers, skill slots and HUD), scene 5 lists a chapter's stages with a
 * difficulty submenu, and scenes 22 and 23 handle a clear and running out of lives. Static fields
 * such as the play clock, stageMap, the image archives and the floating-text lists are shared
 * across instances and read by other classes. The inventory keeps consumables at indices 0-4 and
 * skills at 5-9, and slots A and B hold skill numbers that are passed on to the player.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Central game controller that manages scene transitions, input dispatch,
 * and orchestrates map loading, battle flow, UI rendering, and overlays.
 */
public final class GameController {

  // --- State fields ---
  public int state, previousState = -1;

  /** Scene queued for the next onSceneChange */
  private int pendingState = -1;

  /**
   * The owning screen, used here for flows, dialogs, saving the slot and starting a new game.
   */
  public GameScreen game;


  /**
   * Scene / map state
   */
  public static LevelScene stageMap; // 碰撞地图数据
  public HudRenderer spriteHelper;

  /**
   * Loaded once by loadUiImages and kept for the whole run; render, the bars, the slot frame and
   * the flash all read images from it by index.
   */
  public static BinArchive uiImages; // UI外框图片 (ui01)
  /**
   * Milliseconds of unpaused play folded in so far; getElapsedSeconds adds GameScreen.timeLimitMs
   * to it.
   */
  private static long timeBase = 0;
  /**
   * Start of the span that has not yet been folded into timeBase; scene 1 moves it forward every
   * frame after folding.
   */
  private static long timeStart = 0;
  /**
   * Starts true, so no time counts until startClock runs when a map finishes loading.
   */
  private static boolean timerPaused = true;



  // 新手引导系统
      private int teachIndex = 0;
      /**
       * True while a hint panel is on screen; showTeachHint refuses to start another hint until
       * drawTutorial clears it.
       */
      public boolean teachShowing = false;
      /**
       * Gates showTeachHint and checkTeachTriggers; accepting a mission in drawMenu clears it.
       */
      public boolean teachEnabled = false;
  private int teachFrame = 0;
      /**
       * One flag per hint step 1-8 at index step-1, so each hint is shown at most once per map;
       * entering scene 4 and resetState both renew it.
       */
      public boolean[] teachDone = new boolean[8];
      public BinArchive teachImages;
      public TextView teachText;
      private TextView teachBubble;
      /**
       * Counts the hints started by showTeachHint; resetState zeroes it.
       */
      public int teachCount = 0;

      // 第一关提示动画
      private int teachPhase = 0;
      /**
       * Cleared at the top of render and set again by handleKeyAction or handleMapInteraction in
       * the same frame, so drawTeachPrompt draws only on frames where the player still stands on a
       * trigger.
       */
      private boolean teachPending = false;
      /**
       * While false, the hub map (stage 12) starts two intro flows in scene 1; resetGame clears it
       * for a new slot.
       */
      public static boolean tutorialDone;
      /**
       * Set by beginIntro; while true, render draws the door hint at a fixed map position for 60
       * frames instead of the proximity hint.
       */
      private boolean introActive;
      /**
       * Number of hub intro flows already started, 0 to 2; the first starts at once and the second
       * when the player reaches x 540.
       */
      private int introCount = 0;
      /**
       * Advances only while the hub door hint is drawn and picks its bob from shakeOffsets through
       * hintFrame % 4.
       */
      private int hintFrame = 0;
      /**
       * Results of computeSpentTime: seconds spent, star rating 0-4 and the reward; comboCount is
       * zeroed when the first part of a stage loads and is shown by drawHud.
       */
      public int spentTime,comboCount=0,damage=0,starRating=0;
      /**
       * getElapsedSeconds captured when a variant-0 map finishes loading, so the time of later
       * variants of the same stage adds to one total.
       */
      private int startSeconds;

  // GameModel + player
  public Player player;
  /** When false, the next scene change skips the leave/enter handlers */
  private boolean sceneReady = true;
  /**
   * Painted after every scene in render and notified on each scene change.
   */
  public GameMenu hud;
  private int menuIndex = 0;
  /**
   * The three keypad counters wrap in updateKeyCounters: key 49 cycles 0-5, key 50 cycles 0-1 and
   * key 51 cycles 0-7.
   */
  private int key51Counter = 0;
  private int key49Counter = 0;
  private int key50Counter = 0;
  // --- Loading screen state ---
  private static int frameCount = 0;
  /**
   * Map id passed to stageMap.load. Stage 12 is the hub map that cancels and the stage list return
   * to; the stage list collects entries whose code has tens digit stage + 1.
   */
  public int stage;
  /**
   * With integer division 100 / 40 gives a step of 2, so the bar reaches 100 after 50 loading
   * frames and is clamped there.
   */
  private static int maxProgress = 100;
  private static int progressStep = maxProgress / 40;
  private static int progress = 0;

  // Loading / animation images
  public static BinArchive loadingImages;

  // 一些游戏状态
  public int mapVariant; // 地图子号
  /**
   * Static, so the map's main number survives across instances; drawMenu sets it to the chosen row
   * of the stage list.
   */
  public static int mapMain = 0; // 地图主号
  /** Vertical bob offsets for hint images */
  public static int[] shakeOffsets = {0, -1, -2, -1};
  /**
   * Nine unlock flags, only index 0 set at start; on the hub a door whose enemyKinds index has
   * flag 0 does nothing.
   */
  public int[] playerFlags; // 关卡解锁标记
  /**
   * Rank per stage and difficulty at stage * 3 + difficulty, read as an index into rankNames: 0
   * shows "-" and 5 shows S. Its 63 entries allow stage indices up to 20.
   */
  public int[] mapDifficulty; // 每关各难度的评级


  // --- Floating text subsystem
  private static ValueList floatTimers;
  private static ValueList floatX;

  private static ValueList floatY;

  private static ValueList floatColors;
  private static ValueList floatLife;

    /**
     * itemTexts pairs with floatLife by index; addItem creates both together and drawFloatingTexts
     * removes from both together.
     */
    private static ValueList itemTexts; // 道具拾取提示文字


  private static ValueList floatTexts;
  // --- Screen flash effect ---
  private static boolean flashActive = false;
  /**
   * Number of triggerFlash calls since the current flash began; drawn as a number from phase 2 on
   * and zeroed when the flash ends.
   */
  private static int flashCount;
  /**
   * Frame counter of the flash; triggerFlash resets it to 0 for a new flash or to 1 for a repeat.
   */
  private static int flashPhase = 0;
  /**
   * Indices into stageMap.monsters for the two drawn target markers; any negative value means
   * empty.
   */
  public int targetA,targetB;
  /**
   * Consecutive frames the targeted monster spent out of its idle state; above 25 the marker is
   * dropped.
   */
  private int targetTimerA;
  private int targetTimerB;
  /**
   * Skill numbers 0-4 (item kind minus one) or -1 for empty; the count of a slotted skill is
   * itemCounts[slot + 5].
   */
  private int slotA;
  private int slotB;
  /**
   * Set when a skill charge is spent and cleared once per frame in scene 1, so at most one charge
   * is used per frame.
   */
  private boolean keyLocked;

  /** 难度等级常量 */
  private String[] difficultyNames = {"简单","普通","困难"};
  /**
   * Indexed by mapDifficulty values 0 to 5.
   */
  private String[] rankNames = {"-","D","C","B","A","S"};
  /**
   * Indices into the GameData stage tables for the current chapter, in ascending order; entry 0 is
   * the one hasDifficultyFive checks and the list labels as the main stage.
   */
  private IntArray mapIndices;  // 当前章节关卡索引
  /**
   * Row of the stage list under the cursor; it wraps within mapIndices.
   */
  private int selectedStage; // 当前选中关卡

  /**
   * Size of the stage list panel; entering scene 5 sets the width to 112 and the height to 26 px
   * per row plus 56.
   */
  private int panelHeight, panelWidth;
  /** Scrolling mission description banner */
  private static TextView bannerDrawer;
  /**
   * bannerOffset grows by one per frame, and the text is drawn 2 * bannerOffset pixels higher.
   */
  private static int bannerWidth, bannerOffset;
  /**
   * Mission id chosen in drawMenu; -1 means none, as set on the hub and by clearMission.
   */
  public static int currentMission = -1;
  /**
   * True while the difficulty submenu of the stage list is open; the list ignores its own input
   * meanwhile.
   */
  private boolean menuDetailOpen;
  /**
   * Submenu row, kept in 0-2 by wrapping.
   */
  private int menuCursor;
  /**
   * Frame counter for the clear and game-over scenes, reset when either is entered.
   */
  private int endFrame;
  /**
   * Difficulty 1-3 chosen in the submenu; getDifficulty lifts anything below 1 to 1.
   */
  private int selectedLevel;

  /** Screen-edge flash overlay started by triggerEndFlash */
  private static boolean endFlashPending = false;
  /**
   * Counts 1 then 2 during the two frames the edge overlay is drawn.
   */
  private static int endFlashFrame = 0;

  /** Items and weapons inventory */
  public Sellable[] items;
  /**
   * Parallel to items; a count above zero is what makes an entry owned.
   */
  public int[] itemCounts;
  /**
   * Auto-use notice: shown flag, frame timer and the items index it names.
   */
  private boolean itemUseShown = false;
  private int itemUseTimer = 0;
  private int itemUseIndex = 0;

  /**
   * Loading step 0-4 of scene 4; it advances every 11 frames.
   */
  private int initPhase = 0;
  /**
   * Extra lives; a death with lives left revives in place of the game-over scene.
   */
  public int lives = 0;

  /**
   * Dropped when scene 4 is entered.
   */
  public Actor[] effects;
  /**
   * Snapshots of GameCanvas.lastKey and GameCanvas.pressedKey taken in updateKeyCounters; stage
   * exits and states 7 and 33 read lastKeyAlt.
   */
  public static int lastKey, lastKeyAlt;
  /** Game mode, set to 1 when a new game starts (GameScreen.startGame); Actor and Player test it for 0 */
  public static int mode;
  /** Set on a revive; Player blinks and clears it 10 play seconds after invincibleStart */
  public static boolean invincible;
  /**
   * Elapsed seconds when the last revive happened.
   */
  public static long invincibleStart;
    /**
     * Set when the out-of-lives scene is entered and cleared when its dialog is cancelled.
     */
    public boolean  gameOverPending ;
    public static boolean bossFlag =false;
    public static long totalPlayTime = 0;

    /**
     * Set through setScriptMode; in scene 1 it freezes the player and all actors and skips
     * movement.
     */
    private boolean paused;

    /**
     * Builds the HUD, a player and an empty inventory, and gives RoleBase a reference back to this
     * controller.
     */
    public GameController(GameScreen screen) {
        super();
        String[] pauseOptions = {"\u8fd4\u56de\u6e38\u620f", "\u6280\u80fd\u8bbe\u7f6e"};
        new TextView();
        // UI images are needed before any scene draws.
        loadUiImages();

        this.lives = 0;
        this.stage = 0;
        int[] mons = {122, 100, 50, 162, 142, 163, 179, 99, 24, 188, 66, 30};
        int[] scenes = {210, 27, 97, 54, 92, 143, 27, 76, 147, 233, 180, 22};
        // Both targets start empty; any negative value counts as empty in setMarker and
        // updateMarkers.
        this.targetA = -1;
        this.targetB = -2;
        this.slotB = -1;
        this.slotA = -1;

        this.keyLocked = false;
        coinOptions = new String[]{"增加金钱", "杀死敌人"};
        menuCursor = 0;
        endFrame = 0;
        gameOverPending = false;
        overrideMove = false;

        paused = false;
        items = new Sellable[10];//0123是药//456789是技能
        itemCounts = new int[10];
        itemUseShown = false;
        itemUseTimer = 0;
        initPhase = 0;
        game = screen;


        if (spriteHelper == null)
            spriteHelper = new HudRenderer();

        hud=new GameMenu(game);
        // The player's movement range comes from LevelScene's static camera and map bounds as they
        // stand now; loading a map sets them again.
        player = new Player(21);
        // Set player movement boundaries
        player.setRangeX(LevelScene.cameraMinX, LevelScene.cameraMaxX);
        player.setDownY(LevelScene.mapHeight);

        // Role classes reach the controller through this static field.
        RoleBase.game = this;
        // Initialize unlock flags: first stage unlocked by default
        playerFlags = new int[9];
        // 63 entries, the same size resetGame gives with 7 * 3 * 3.
        mapDifficulty = new int[63]; // 每关三个难度的评级
        for (int ji = 0; ji < 9; ji++)
            playerFlags[ji] = (ji == 0) ? 1 : 0;

        // Fills all ten item entries, replacing the empty array set above.
        initItems();
    }


    /**
     * Handles map-specific key actions (stage selection, level modes).
     */
    public final void handleKeyAction(int id) {
        // Ids 13-16 react to key 50 or -1 and ids 1-3 to key 53 or -5; other ids do nothing.
        switch (id) {
            case 13:
                if (GameCanvas.lastKey == 50 || GameCanvas.lastKey == -1) {
                    queueScene(4);
                    // Queues the loading scene with stage 6, variant 1 and main 0; ids 14 and 16
                    // differ only in variant and main.
                    this.setMapState(6, 1, 0);
                }
                return;
            case 14:
                if (GameCanvas.lastKey == 50 || GameCanvas.lastKey == -1) {
                    queueScene(4);
                    this.setMapState(6, 3, 0);
                }
                return;
            case 15:
                if (GameCanvas.lastKey == 50 || GameCanvas.lastKey == -1) {
                    // Goes straight to the clear scene without loading a map.
                    queueScene(22);
                }
                return;
            case 16:
                if (GameCanvas.lastKey == 50 || GameCanvas.lastKey == -1) {
                    queueScene(4);
                    this.setMapState(6, 1, 1);
                }
                return;
            case 1:
                if (GameCanvas.lastKey == 53 || GameCanvas.lastKey == -5) {
                    // State 27 is also the one that moves the player's draw offset up and to the
                    // right in render.
                    this.player.setState((byte) 27);
                }
                // Set whether or not the key was pressed, so the prompt arrow shows for as long as
                // the trigger is hit.
                teachPending = true;
                return;
            case 2:
                if (GameCanvas.lastKey == 53 || GameCanvas.lastKey == -5) {
                    queueScene(19);
                }
                teachPending = true;
                return;
            case 3:
                if (GameCanvas.lastKey == 53 || GameCanvas.lastKey == -5) {
                    queueScene(20);
                }
                teachPending = true;
        }
    }


    public boolean overrideMove;
    /** Cheat menu entries */
    private String[] coinOptions;

    public final void playStageBgm() {
    // Stages 0-6 loop the track named "stage" plus stage + 1, so stage 2 plays "stage3". Stage 8
    // stops all music, and stages not listed keep whatever is playing.
    switch (this.stage) {
      case 0, 1, 2, 3, 4, 5, 6 -> MusicPlayer.loop(new StringBuffer().append("stage").append(this.stage + 1).toString());
      case 7 -> MusicPlayer.loop("stage8_1");
      case 8 -> MusicPlayer.stopAll();
      case 12 -> MusicPlayer.loop("title");
    }
  }

    public static void playBossBgm() {
        MusicPlayer.loop("boss");
    }

    public static void playScoreBgm() {
        MusicPlayer.loop("score");
    }

    public static void playMachineBgm() {
        MusicPlayer.loop("machine");
    }

    public static void playStage8SecondBgm() {
        MusicPlayer.loop("stage8_2");
    }

    public static void playStage9Bgm(int part) {
        // Part 1 selects the first track; any other value selects the second.
        MusicPlayer.loop(part == 1 ? "stage9_1" : "stage9_2");
    }

    /**
     * Loads the archive only once; a failed load is printed and leaves uiImages null, so the next
     * call tries again.
     */
    public static void loadUiImages() {
        try {
            if (uiImages == null) {
                (uiImages = new BinArchive("ui01", 42, 42)).closeStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears accumulated play time and leaves the clock paused; startClock must be called to
     * start counting.
     */
    public static void resetClock() {
        // Clearing timeBase also drops everything folded in by scene 1, so getElapsedSeconds falls
        // back to timeLimitMs alone.
        timeBase = 0L;
        timerPaused = true;
        timeStart = System.currentTimeMillis();
    }

    /**
     * Rounds down to whole seconds. For example, 61,500 ms in timeBase with a timeLimitMs of 0
     * gives 61. Time since the last fold is not included.
     */
    public static int getElapsedSeconds() {
        return (int) ((timeBase + GameScreen.timeLimitMs) / 1000L);
    }

    /**
     * Does nothing if the clock is already paused, so the open span is never added twice; stopping
     * also zeroes GameScreen.counter.
     */
    public static void stopClock() {
        if (!timerPaused) {
            timeBase += System.currentTimeMillis() - timeStart;
            GameScreen.counter = 0;
            timerPaused = true;
        }
    }

    /**
     * Does nothing while running; moving timeStart then would drop the time not yet folded into
     * timeBase.
     */
    public static void startClock() {
        if (timerPaused) {
            timerPaused = false;
            timeStart = System.currentTimeMillis();
        }
    }

    /**
     * Clears tutorial progress; loading phase 2 and resetGame call it, so hints can show again on
     * each map.
     */
    private void resetState() {
        teachIndex = 0;
        teachShowing = false;
        teachDone = new boolean[8];
        teachCount = 0;
    }

    /** Show a tutorial hint for the given step (1-8) */
    public final void showTeachHint(int step) {
        // The three early returns run before teachCount changes, so only a hint that actually
        // starts is counted.
        if (!teachEnabled) return;
        if (teachShowing) return;
        // step must be 1-8, because it indexes teachDone[step - 1], the text line step - 1 and
        // image 9 + step - 1 in drawTutorial.
        if (teachDone[step - 1]) return;
        teachCount++;
        // The hint images, the text (resource entry 10, one line per step) and the bubble are
        // created on first use and kept.
        try {
            if (teachImages == null) {
                teachImages = new BinArchive("teach", 19, 19);
                teachImages.closeStream();
            }
            if (teachText == null) {
                teachText = new TextView();
                teachText.loadText(GameScreen.resourceFile.openEntry(10));
                GameScreen.resourceFile.closeStream();
            }
            if (teachBubble == null)
                teachBubble = new TextView();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        // Marked done here, so the hint is not offered again on this map even if it closes early.
        teachDone[step - 1] = true;
        teachShowing = true;
        teachBubble.setText(teachText.getLine(step - 1));
        // Wraps the step's line into a 200 by 200 box.
        teachBubble.wrapText(200, 200);
        teachIndex = step;
        teachFrame = 0;
        // The first hint moves teachPhase from 0 to 1; every later hint sets it to 3.
        teachPhase = (teachPhase == 0) ? 1 : 3;
    }

    /** Per-frame teaching script animation */
    private void updateTeachAnim() {
        // Draws the arrow only when the player stands on an exit whose object at hitSlot has type
        // 6 (spawn kinds 17, 20 and 32), or on a map tile of value 13-16; anywhere else it returns
        // without drawing.
        if (player == null) return;
        // findSpawnAt also sets stageMap.hitSlot, which the exit case reads next.
        switch (stageMap.findSpawnAt(player.getX(), player.y)) {
            case 17:
            case 20:
            case 32:
                if ((stageMap.mapObjects[stageMap.hitSlot]).type != 6) return;
                break;
            default:
                int tile = LevelScene.mapData.getValue(RoleBase.tileIndex(player.getX(), player.y));
                switch (tile) {
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        break;
                    default:
                        return;
                }
                break;
        }
        try {
            if (teachImages == null) {
                teachImages = new BinArchive("teach", 19, 19);
                teachImages.closeStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Bouncing arrow above the player
        int bounce = (teachFrame / 3) % 2;
        HudRenderer.drawNumber((teachImages.getCachedImage(3)), LevelScene.toViewX(this.player.getX()), LevelScene.toViewY(this.player.y - 60), bounce, 3, 2);
        // The head image is pushed down by the same bounce so it moves together with the shaft
        // drawn just before.
        HudRenderer.drawNumber((teachImages.getCachedImage(4)), LevelScene.toViewX(this.player.getX()), LevelScene.toViewY(this.player.y - 60) + bounce, 2, 3, 10);
        teachFrame++;
    }

    /** Draw the tutorial dialog panel (slide in/out) */
    private void drawTutorial() {
        // The panel slides in over frames 0-6, stays until frame 43, slides out by frame 50 and is
        // hidden after frame 50 whatever the step.
        if (teachShowing) {
            int panelY;
            if (teachFrame < 7) {
                // Slide in: frame 3 gives 3 * 74 / 7 = 31.
                panelY = teachFrame * 74 / 7;
            } else if (teachFrame > 43) {
                // Slide out: frame 47 gives 74 - 4 * 74 / 7 = 32, and frame 50 gives 0.
                panelY = 74 - (teachFrame - 50 + 7) * 74 / 7;
            } else {
                panelY = 74;
            }
            if (panelY > 74) panelY = 74;
            // Centres the range on 0, so the panel top moves between -37 (mostly above the screen)
            // and 37.
            panelY -= 37;
            // Draw semi-transparent panel
            DialogBox.drawPanel(GameCanvas.graphics, uiImages.getCachedImage(37), 2229562, 80, 0, panelY, 240, 74);
            // Draw step illustration
            GameCanvas.graphics.drawImage((teachImages.getCachedImage(9 + teachIndex - 1)), 120, 37 + panelY, 3);
            int bounce;
            // Each step draws arrows around the player and closes early once the player reaches
            // the state being taught, after a minimum number of frames for most steps.
            switch (teachIndex) {
        case 1:
          bounce = (teachFrame / 3) % 2;
          teachImages.getCachedImage(8);
          HudRenderer.drawNumber(teachImages.currentImage, LevelScene.toViewX(this.player.getX()), LevelScene.toViewY(this.player.y - 50), bounce, 33, 2);
          HudRenderer.drawNumber((teachImages.getCachedImage(2)), LevelScene.toViewX(this.player.getX()), LevelScene.toViewY(this.player.y + 10), bounce, 17, 2);
          HudRenderer.drawNumber((teachImages.getCachedImage(0)), LevelScene.toViewX(this.player.getX() - 50), LevelScene.toViewY(this.player.y - 20), bounce, 10, 2);
          HudRenderer.drawNumber((teachImages.getCachedImage(1)), LevelScene.toViewX(this.player.getX() + 50), LevelScene.toViewY(this.player.y - 20), bounce, 6, 2);
          // Step 1 closes when the player is in state 7 after frame 20.
          if (this.player.getState() == 7 && teachFrame > 20) {
            teachShowing = false;
          }
          break;
        case 2:
          HudRenderer.drawNumber((teachImages.getCachedImage(3)), LevelScene.toViewX(this.player.getX()), LevelScene.toViewY(this.player.y - 70), teachFrame / 3 % 2, 3, 2);
          HudRenderer.drawNumber((teachImages.getCachedImage(4)), LevelScene.toViewX(this.player.getX()), LevelScene.toViewY(this.player.y - 70) + teachFrame / 3 % 2, 5, 3, 10);
          if (this.player.getState() == 8 || this.player.getState() == 9) {
            if (teachFrame > 10) {
              teachShowing = false;
            }
          }
          break;
        case 3:
          HudRenderer.drawNumber((teachImages.getCachedImage(3)), LevelScene.toViewX(this.player.getX()), LevelScene.toViewY(this.player.y + 20), teachFrame / 3 % 2, 3, 2);
          HudRenderer.drawNumber((teachImages.getCachedImage(4)), LevelScene.toViewX(this.player.getX()), LevelScene.toViewY(this.player.y + 20) + teachFrame / 3 % 2, 5, 3, 10);
          if (this.player.getState() == 22 || this.player.getState() == 23) {
            if (teachFrame > 10) {
              teachShowing = false;
            }
          }
          break;
        case 4:
          HudRenderer.drawNumber((teachImages.getCachedImage(1)), LevelScene.toViewX(this.player.getX() + 30), LevelScene.toViewY(this.player.y - 20), teachFrame / 3 % 2, 6, 2);
          // The image index alternates between 6 and 5 every three frames.
          HudRenderer.drawNumber((teachImages.getCachedImage(6 - teachFrame / 3 % 2)), LevelScene.toViewX(this.player.getX() + 60), LevelScene.toViewY(this.player.y - 20), 1, 6, 2);
          if (state == 1 && teachFrame > 5 && this.player.getState() == 1) {
            teachShowing = false;
          }
          break;
        case 5:
          HudRenderer.drawNumber((teachImages.getCachedImage(3)), LevelScene.toViewX(this.player.getX() + 30), LevelScene.toViewY(this.player.y - 25), teachFrame / 3 % 2, 3, 2);
          HudRenderer.drawNumber((teachImages.getCachedImage(4)), LevelScene.toViewX(this.player.getX() + 30), LevelScene.toViewY(this.player.y - 25) + teachFrame / 3 % 2, 5, 3, 10);
          if (state == 1 && teachFrame > 5) {
            if (this.player.getState() == 14 || this.player.getState() == 17) {
              teachShowing = false;
            }
          }
          break;
        case 6:
          HudRenderer.drawNumber((teachImages.getCachedImage(3)), LevelScene.toViewX(this.player.getX() - 30), LevelScene.toViewY(this.player.y - 70), teachFrame / 3 % 2, 3, 2);
          HudRenderer.drawNumber((teachImages.getCachedImage(4)), LevelScene.toViewX(this.player.getX() - 30), LevelScene.toViewY(this.player.y - 70) + teachFrame / 3 % 2, 1, 3, 10);
          HudRenderer.drawNumber((teachImages.getCachedImage(3)), LevelScene.toViewX(this.player.getX() + 30), LevelScene.toViewY(this.player.y - 70), teachFrame / 3 % 2, 3, 2);
          HudRenderer.drawNumber((teachImages.getCachedImage(4)), LevelScene.toViewX(this.player.getX() + 30), LevelScene.toViewY(this.player.y - 70) + teachFrame / 3 % 2, 3, 3, 10);
          if (state == 1 && teachFrame > 5) {
            if (this.player.getState() == 31 || this.player.getState() == 32) {
              teachShowing = false;
            }
          }
          break;
        case 7:
          // 0 for one group of three frames in four and 1 for the other three, giving a short dip.
          int arrowDir = ((teachFrame / 3) % 4 == 0) ? 0 : 1;
          HudRenderer.drawNumber((teachImages.getCachedImage(3)), LevelScene.toViewX(this.player.getX()), LevelScene.toViewY(this.player.y + 30), arrowDir, 3, 2);
          HudRenderer.drawNumber((teachImages.getCachedImage(4)), LevelScene.toViewX(this.player.getX()), LevelScene.toViewY(this.player.y + 30) + arrowDir, 0, 3, 10);
          teachImages.getCachedImage(7);
          // The side sprites show only in groups 1 and 2, and sit farther from the player in group
          // 2 (-10/+12 against -5/+7), so they spread outwards.
          if ((teachFrame / 3) % 4 == 1) {
            GameCanvas.drawSprite(teachImages.currentImage, LevelScene.toViewX(this.player.getX()) - 5, LevelScene.toViewY(this.player.y + 30), 10, 0);
            GameCanvas.drawSprite(teachImages.currentImage, LevelScene.toViewX(this.player.getX()) + 7, LevelScene.toViewY(this.player.y + 30), 6, 2);
          }
          if ((teachFrame / 3) % 4 == 2) {
            GameCanvas.drawSprite(teachImages.currentImage, LevelScene.toViewX(this.player.getX()) - 10, LevelScene.toViewY(this.player.y + 30), 10, 0);
            GameCanvas.drawSprite(teachImages.currentImage, LevelScene.toViewX(this.player.getX()) + 12, LevelScene.toViewY(this.player.y + 30), 6, 2);
          }
          if (state == 1) {
            if (this.player.getState() == 13 || this.player.getState() == 18) {
              teachShowing = false;
            }
          }
          break;
        case 8:
          HudRenderer.drawNumber((teachImages.getCachedImage(3)), LevelScene.toViewX(this.player.getX() - 30), LevelScene.toViewY(this.player.y + 30), teachFrame / 3 % 2, 3, 2);
          HudRenderer.drawNumber((teachImages.getCachedImage(4)), LevelScene.toViewX(this.player.getX() - 30), LevelScene.toViewY(this.player.y + 30) + teachFrame / 3 % 2, 7, 3, 10);
          HudRenderer.drawNumber((teachImages.getCachedImage(3)), LevelScene.toViewX(this.player.getX() + 30), LevelScene.toViewY(this.player.y + 30), teachFrame / 3 % 2, 3, 2);
          HudRenderer.drawNumber((teachImages.getCachedImage(4)), LevelScene.toViewX(this.player.getX() + 30), LevelScene.toViewY(this.player.y + 30) + teachFrame / 3 % 2, 9, 3, 10);
          if (state == 1 && teachFrame > 5) {
            if (this.player.getState() == 31 || this.player.getState() == 32) {
              teachShowing = false;
            }
          }
          break;
      }
      // The hard limit: any hint closes after 50 frames even if the player never performs the
      // move.
      if (teachFrame > 50) {
        teachShowing = false;
      }
      teachFrame++;
    }
  }

  /** Draw the confirmation prompt */
  private void drawTeachPrompt() {
    // teachPending is cleared at the top of render, so this draws only if a trigger set it earlier
    // in the same frame.
    if (!teachPending) return;
    if (teachImages == null) {
      try {
        teachImages = new BinArchive("teach", 19, 19);
        teachImages.closeStream();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    // Bounces every two frames; it shares teachFrame with the other tutorial drawings, so all of
    // them advance the same counter.
    int bounce = teachFrame / 2 % 2;
    HudRenderer.drawNumber((teachImages.getCachedImage(3)), LevelScene.toViewX(this.player.getX()), LevelScene.toViewY(this.player.y - 60), bounce, 3, 2);
    HudRenderer.drawNumber((teachImages.getCachedImage(4)), LevelScene.toViewX(this.player.getX()), LevelScene.toViewY(this.player.y - 60) + bounce, 5, 3, 10);
    teachFrame++;
  }

  /** Reset all game state to initial values */
  public final void resetGame() {
    // Clears the hub intro so a new game plays it again.
    introActive = false;
    introCount = 0;
        resetState();
        playerFlags = new int[9];
        // 63 entries, the same size the constructor uses.
        mapDifficulty = new int[7 * 3 * 3];
    for (int i = 0; i < 9; i++)
      playerFlags[i] = (i == 0) ? 1 : 0;
    initItems();
    // Titles and their coin/kill totals belong to the slot: a new game starts with none.
    hud.unlockedFlags = new boolean[hud.unlockedFlags.length];
    hud.equippedIndex = -1;
    GameMenu.coinsTotal = 0;
    GameMenu.killsTotal = 0;
    // So are the hub's tutorial tips: a new game shows them again (a loaded game reads its own flag after this).
    tutorialDone = false;
    // Must run before player is nulled, because both setters call into the player.
    this.setSlotA(-1);
    this.setSlotB(-1);
    // Loading phase 3 creates a new Player when this is null.
    this.player = null;
  }

  /**
   * Shows the door hint near the stage entrance.
   */
  public final void beginIntro() {
    // render counts teachFrame while introActive and clears the flag after 60 frames.
    this.introActive = true;
    this.teachFrame = 0;
  }

  /**
   * Compute spent time on level, star rating, and damage reward.
   * 4-star system: faster clear = more stars.
   */
  public final void computeSpentTime() {
    // startSeconds is taken when the variant-0 map of the stage loads, so the time of every later
    // variant is included.
    spentTime = getElapsedSeconds() - startSeconds;
    String debug = spentTime +"=用时-------"+startSeconds+",,,"+getElapsedSeconds();
    System.out.println(debug);
      // The full-star limit is 30 seconds under the stage's value in GameData.stageValues.
      int damageRatio = GameData.stageValues[mapIndices.data[selectedStage]] - 30;
    // At or under the limit gives 4 stars, and each full 30 seconds over the limit costs one. With
    // a limit of 90, 150 seconds gives 4 - 60 / 30 = 2 and 200 seconds gives 4 - 110 / 30 = 1.
    starRating = spentTime <= damageRatio ? 4 : 4 - (spentTime - damageRatio) / 30;
    if (starRating < 0) starRating = 0;
      // stageRewards is filled lazily by the HUD, so it must be loaded before the lookup below.
      if (GameData.stageRewards == null) hud.loadData();
      // The stage reward is multiplied by 3 for 4 stars, by 2 for 3 stars and by 1 otherwise; a
      // reward of 50 with 4 stars gives 150.
      damage = GameData.stageRewards[mapIndices.data[selectedStage]] * (starRating > 2 ? starRating - 1: 1);
  }
  /** Tick and transition between scenes */
    public final void onSceneChange() {
                // Nothing is queued, so this call changes nothing.
                if (pendingState < 0)
            return;
                previousState = state;
                state = pendingState;
                // Only the last scene queued before this call is applied, and the queue is emptied
                // at once.
                pendingState = -1;

                // When sceneReady is false the new state still takes effect, but the leave and
                // enter steps are skipped for this one change and the flag is set again.
                if (!sceneReady) {
                    sceneReady = true;
                    return;

        }
        // Leave steps: play stops the clock, loading drops its images, the stage list releases
        // tile sets, the intro scenes dispose their menu, scenes 19, 20 and 100 save the selected
        // slot, and the game-over scene closes its dialog.
        switch (previousState) {
            case 1 -> stopClock();
            case 4 -> {
                if (GameController.loadingImages != null)
                    GameController.loadingImages.clear(true);
                GameController.loadingImages = null;
            }
            case 5 -> LevelScene.releaseTileSets();
            case 10 -> GameScreen.tileSheet = null;
            case 16, 17 -> { if( game.menu != null) game.menu.dispose(); }
            case 19, 20, 100 -> {
                    game.saveSlot(GameScreen.selectedSlot);
                    System.out.println("保存");
            }
            case 23 -> {
                if( DialogBox.isOpen()) DialogBox.close();
            }
        }

        // The HUD is told about the change before the enter steps run.
        if (hud != null) hud.enterState();


                game.closeDialog();

        // Enter steps for the new scene; any scene not listed gets no setup.
        switch (state) {
            case 1 -> {
                hud.enterSubState();
                // Coming from loading starts the stage's own track; any other way back into play
                // resumes the current track.
                if (previousState == 4) this.playStageBgm();
                else MusicPlayer.loop(MusicPlayer.getCurrentTrack());
                startClock();
            }
            case 2 -> MusicPlayer.stopAll();
            case 4 -> {
                // Entering loading renews the tutorial flags and releases the previous map, roles,
                // tiles and effects, so loading phase 2 builds a new LevelScene.
                teachDone = new boolean[8];
                MusicPlayer.stopAll();
                GameController.frameCount = 0;
                this.initPhase = 0;
                GameController.progress = 0;
                this.effects = null;
                RoleBase.releaseRoles();
                LevelScene.releaseTileSets();
                if (stageMap != null) {
                    stageMap.release();
                    stageMap = null;
                }
            }
            case 5 -> {
                loadMapData();
                this.panelWidth = 112;
                // 26 px per row plus 56; a chapter with 3 stages gives a panel 134 high.
                this.panelHeight = this.mapIndices.size * 26 + 56;
                this.selectedStage = 0;
                this.menuDetailOpen = false;
                // 加载故事文字到横幅显示
                showMissionBanner(GameData.stageTasks[this.mapIndices.data[this.selectedStage]], 230, 74);
                MusicPlayer.loop("title");
            }
            case 13 -> menuIndex = 0;
            case 16 -> { game.menu = new IntroAnimation(2); MusicPlayer.loop("scene"); }
            case 17 -> { game.menu = new IntroAnimation(3); MusicPlayer.loop("scene"); }
            case 21 -> this.playStageBgm();
            case 22 -> {
                System.out.println("win sound");
                MusicPlayer.play("clear");
                this.endFrame = 0; }
            case 23 -> {
                MathUtil.clearKeys();
                // The two answers are read by the scene 23 branch of render.
                DialogBox.open("\u60a8\u7684\u751f\u547d\u5df2\u7ecf\u8017\u5c3d\uff0c\u662f\u5426\u8d2d\u4e70\u751f\u547d\u7ee7\u7eed\u6e38\u620f\uff1f",
                        "\u662f", "\u5426");
                gameOverPending = true;
                MusicPlayer.play("gameover");
                this.endFrame = 0; }
            case 27 -> { MusicPlayer.stopLoopPlayer(); GameCanvas.setFocus(false); }
            case 100 -> GameCanvas.setFocus(true);
        }
                // Runs after every applied change, whichever scene was entered.
                if (hud != null) hud.showNextAchievement();

            }

    /** Request a scene transition.  Must call before render or tick. */
    public final void queueScene(int scene) {
        // A later call before onSceneChange overwrites the earlier one.
        sceneReady = true;
        pendingState = scene;
    }

    /**
     * Update keypad counters and remember the keys of this frame.
     */
    public final void updateKeyCounters() {
        // Only keys 49, 50 and 51 move a counter; the snapshots below are taken for every key.
        switch (GameCanvas.lastKey) {
            case 49:
                key49Counter++;
                if (key49Counter > 5)
                    key49Counter = 0;
                break;
            case 50:
                key50Counter++;
                if (key50Counter > 1)
                    key50Counter = 0;
                break;
            case 51:
                key51Counter++;
                if (key51Counter > 7)
                    key51Counter = 0;
                break;

        }
        // Copies taken once per call, so code that runs later reads the keys of this frame even if
        // GameCanvas changes.
        lastKeyAlt = GameCanvas.pressedKey;
        lastKey = GameCanvas.lastKey;
    }

    public static void drawSplash() {
        loadUiImages();
        uiImages.getCachedImage(4) ;
        // Anchor 40 is BOTTOM | RIGHT, so the image ends 5 px inside the bottom-right corner.
        GameCanvas.graphics.drawImage(uiImages.currentImage, 235, 235, 40);
    }

    private static void drawLoading(Graphics g, int pct) {
        GameMenu.drawBackground(g);
        // pct grows by 2, so the logo blinks out when pct is 6, 16, 26 and so on.
        if (pct % 5 != 1) {
            g.drawImage(uiImages.getCachedImage(6), 120, 75, Graphics.HCENTER | Graphics.VCENTER);
        }

        // The text colour switches every three percent.
        g.setColor(pct / 3 % 2 == 1 ? 11855159 : 15031922);
        GameScreen.fontData.drawString(g, "载入中", 120, 108, Graphics.BOTTOM | Graphics.HCENTER);
        GameScreen.fontData.drawString(g, String.valueOf(pct) + "%", 120, 125, Graphics.BOTTOM | Graphics.HCENTER);

        try {
            // The loading animation archive is loaded on first draw; the onSceneChange leave step
            // drops it when loading ends.
            if (loadingImages == null) {
                loadingImages = new BinArchive("anim02", 7, 7);
                loadingImages.closeStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loadingImages.getCachedImage(1) ;
        // Ten tiles 25 px apart cover 250 px, the full 240-pixel width.
        for (int i = 0; i < 10; i++)
            g.drawImage(loadingImages.currentImage, i * 25, 194, Graphics.BOTTOM | Graphics.LEFT);
        // Cycles images 2, 3 and 4 as pct changes.
        loadingImages.getCachedImage(2 + pct % 3) ;
        g.drawImage(loadingImages.currentImage, 120, 240, Graphics.BOTTOM | Graphics.HCENTER);

    }

  /**
   * Stores where scene 4 will load; it takes effect only when loading phase 3 passes these values
   * to stageMap.load.
   */
  public final void setMapState(int targetMap, int variant, int main) {
        this.stage = targetMap;
        this.mapVariant = variant;
        mapMain = main;
    }

  /** Handles doors and portals the player stands on */
  private void handleMapInteraction() {
  // On the hub, spawn kind 6 marks stage doors. On other maps, exits work only after
  // stageMap.isWaveCleared.
  switch (this.stage) {
    case 12 -> {
      switch (stageMap.findSpawnAt(player.getX(), player.y)) {
        case 6: {
          // The door's hitSlot is matched against enemyKinds; the matching index ia is both the
          // unlock flag to check and the stage to open.
          for (int ia = 0; ia < stageMap.enemyKinds.length; ia++) {
            if (stageMap.hitSlot == stageMap.enemyKinds[ia] && this.playerFlags[ia] == 0)
              return;
          }
          // Shows the confirm arrow for this frame; the draw happens later in the same frame.
          this.teachPending = true;
          if (stageMap.mapObjects[stageMap.hitSlot].type == 5)
            stageMap.mapObjects[stageMap.hitSlot].setState((byte) 3);
          // A type 6 door opens the stage list on key -1, 50, 53 or -5; a type 5 object only has
          // its state set to 3.
          if ((stageMap.mapObjects[stageMap.hitSlot]).type == 6 && (GameCanvas.lastKey == -1 || GameCanvas.lastKey == 50 || GameCanvas.lastKey == 53 || GameCanvas.lastKey == -5)) {

            queueScene(5); // 进入选关界面
            for (int ia = 0; ia < stageMap.enemyKinds.length; ia++) {
              if (stageMap.hitSlot == stageMap.enemyKinds[ia]) {
                this.setMapState(0 + ia, 0, 0);
                break;
              }
            }
          }
          return;
        }
        default: {
          // Off a door, a type 6 object at hitSlot is set to state 4; hitSlot is bounds-checked
          // here first.
          if (stageMap.mapObjects != null && stageMap.hitSlot >= 0 && stageMap.hitSlot <= stageMap.mapObjects.length - 1 && stageMap.mapObjects[stageMap.hitSlot] != null && (stageMap.mapObjects[stageMap.hitSlot]).type == 6)
            stageMap.mapObjects[stageMap.hitSlot].setState((byte) 4);
          return;
        }
      }
    }
    default -> {
      switch (stageMap.findSpawnAt(player.getX(), player.y)) {
        // Spawn kinds 9 and 14 end the check with no action.
        case 9, 14:
          return;
        case 12: {
          if ((stageMap.mapObjects[stageMap.hitSlot]).type == 10) {
            (stageMap.mapObjects[stageMap.hitSlot]).setState((byte) 7);
            return;
          }
          break;
        }
        case 17, 20, 32: {
          if (stageMap.isWaveCleared()) {
            if ((stageMap.mapObjects[stageMap.hitSlot]).type == 5)
              stageMap.mapObjects[stageMap.hitSlot].setState((byte) 3);
            if (this.stage == 3) {
              // Reads the lastKeyAlt snapshot. Stage 3 ends with the clear scene at main 2, main 1
              // with variant 1, or main 0 with variant 2. Otherwise it loads the next variant, so
              // main 0 goes from variant 0 to 1, then 2, then the clear.
              if ((stageMap.mapObjects[stageMap.hitSlot]).type == 6 && (GameController.lastKeyAlt == -1 || GameController.lastKeyAlt == 50)) {
                if (mapMain == 2) { queueScene(22); return;}
                if (mapMain == 1 && this.mapVariant == 1) {queueScene(22); return;}
                if (mapMain == 0 && this.mapVariant == 2) {queueScene(22); return;}
                queueScene(4);
                if (mapMain == 1 && this.mapVariant == 1) {setMapState(12,0,0);return;}
                setMapState(3,++this.mapVariant,mapMain);
              }
            }
            // Stage 6 only moves on to the next variant; this branch has no end condition.
            if (this.stage == 6 && (stageMap.mapObjects[stageMap.hitSlot]).type == 6 && (GameController.lastKeyAlt == -1 || GameController.lastKeyAlt == 50)) {
              queueScene(4);
              setMapState(6,++this.mapVariant,0);
            }
          }
          break;
        }
        default:
          break;
      }
    }
  }
}



  /**
   * Show floating text at a position (for item names, stat changes).
   */
  public static void showFloatingText(String text, int x, int run, int state) {
    // The five lists are created together, which keeps one shared index valid across all of them.
    if (GameController.floatTexts == null) {
      GameController.floatTexts = new ValueList();
      floatTimers = new ValueList();
      floatX = new ValueList();
      floatY = new ValueList();
      floatColors = new ValueList();
    }
    floatTexts.add(text);
    floatTimers.addInt(0);
    floatX.addInt(x);
    // Every text starts at y 100, whatever the caller's position, and then rises; run is not read.
    floatY.addInt(100); // starts below, animates up
    floatColors.addInt(state);
  }

  /** Draw floating text effects */
  private static void drawFloatingTexts() {
    if (GameController.itemTexts != null) {
      for (int i = 0; i < GameController.itemTexts.size; i++) {
        // y = 210 - 2 * life, so a pickup tip rises 2 px per frame; at life 10 it is at 190.
        // Anchor 33 is BOTTOM | HCENTER at x 120.
        MathUtil.drawText(GameController.itemTexts.get(i), 13567484, 0, 120, (210 - (floatLife.getInt(i) << 1)), 33);
        floatLife.setInt(floatLife.getInt(i) + 1, i);
        // Each tip is drawn at life 0 through 15 and removed once the counter reaches 16.
        if (floatLife.getInt(i) > 15) {
          // Removing inside the loop shifts the next entry into index i, so i steps back to draw it
          // this frame.
          GameController.itemTexts.remove(i);
          floatLife.remove(i);
          i--;
        }
      }
    }
    if (GameController.floatTexts == null)
      return;
    for (int i = 0; i < GameController.floatTexts.size; i++) {
      int x = floatX.getInt(i);
      MathUtil.drawText(GameController.floatTexts.get(i), floatColors.getInt(i), 0, x, floatY.getInt(i), 33);
      int animFrame = floatTimers.getInt(i);
      if (animFrame < 15) {
        // The text rises only during its first 15 frames, by the amount MathUtil.rise gives for
        // that frame.
        int jumpVal = MathUtil.rise(25, 40, animFrame);
        floatY.setInt(floatY.getInt(i) - jumpVal, i);
      }
      floatTimers.setInt(floatTimers.getInt(i) + 1, i);
      if (floatTimers.getInt(i) > 15) {
        // All five lists drop the same index, so they stay aligned.
        GameController.floatTexts.remove(i);
        floatTimers.remove(i);
        floatX.remove(i);
        floatY.remove(i);
        floatColors.remove(i);
        i--;
      }
    }
  }

  /** Trigger a screen flash effect */
  public static void triggerFlash() {
    // A new flash starts at phase 0. A trigger during a running flash restarts it at phase 1 and
    // raises the count, so repeated hits keep the counter on screen.
    flashPhase = flashActive ? 1 : 0;
    flashActive = true;
    flashCount++;
  }

  /** Draw stage background strips */
  private void drawBackground(int mapId) {
        // Draws 25 strips 10 px wide (250 px) along the bottom edge; the hub uses image 25 and
        // other stages image 27.
        switch (mapId) {
            case 12 -> {
                for (int ib = 0; ib < 25; ib++) {
                    GameCanvas.graphics.drawImage(uiImages.getCachedImage(25),(ib) * 10, 240, Graphics.BOTTOM | Graphics.LEFT);

        }
                return;
            }
            default -> {
                for (int ib = 0; ib < 25; ib++) {
                    GameCanvas.graphics.drawImage(uiImages.getCachedImage(27),(ib) * 10, 240, Graphics.BOTTOM | Graphics.LEFT);

        }
            }
        }
  }

  /** Draw the two target markers */
  private void updateMarkers() {
    if (stageMap == null) return;
    if (stageMap.monsters == null) return;
        // A marker is dropped when its slot is empty, after 25 straight non-idle frames, or when
        // the monster is in state 3 or 6; an idle frame resets the count.
        if (this.targetA >= 0) {
            if (stageMap.monsters[targetA] != null) {
                Actor.drawActor(stageMap.monsters[targetA], 50, 20);
                if (!stageMap.monsters[this.targetA].isIdleState()) {
                    ++this.targetTimerA;
                    if (this.targetTimerA > 25 || stageMap.monsters[this.targetA].getState() == 3)
                        this.targetA = -1;
                }
                else this.targetTimerA = 0;
                // Re-checks targetA, because the timer test above may already have cleared it.
                if (this.targetA >= 0 && stageMap.monsters[this.targetA].getState()==6) this.targetA = -1;
            }
            else this.targetA = -1;
        }
    if (this.targetB >= 0) {
      if (stageMap.monsters[this.targetB] != null) {
        Actor.drawActor(stageMap.monsters[this.targetB], 50, 40);
        if (!stageMap.monsters[this.targetB].isIdleState()) {
          ++this.targetTimerB;
          if (this.targetTimerB > 25 || stageMap.monsters[this.targetB].getState() == 3)
            this.targetB = -1;
        } else this.targetTimerB = 0;
        if(this.targetB >= 0 && stageMap.monsters[this.targetB].getState()==6) this.targetB = -1;
      }else this.targetB = -1;
    }
  }

  /** Clear a marker by index */
  public final void clearMarker(int index) {
      // Clears whichever marker holds this monster index; an index that is not targeted changes
      // nothing.
      if(index == this.targetB) this.targetB = -1;
      if(index == this.targetA) this.targetA = -1;

  }
  /** Set Lock a marker by index */
  public final void setMarker(int index) {
    // The player effect starts even when both markers are full or the index is already marked.
    player.startEffect();
    if (this.targetB >= 0 && this.targetA >= 0) return;
      if (this.targetB == index || this.targetA == index) return;
      // A fills first and B only when A is taken; the new marker's timer restarts.
      if (this.targetA >= 0) {
          this.targetB = index;
          this.targetTimerB = 0;
      } else {
          this.targetA = index;
          this.targetTimerA = 0;
      }
  }

  // --- Slot system ---
  public final void setSlotA(int slot) {

        // The player gets the mapped skill index through setPhase; -1 maps to -1.
        this.slotA = slot;
        this.player.setPhase(mapSlotIndex(this.slotA));
      // The same skill cannot sit in both slots. The >= 0 test also stops setSlotA and setSlotB
      // from calling each other forever when a slot is cleared to -1.
      if (this.slotB == slot && this.slotB >= 0) this.setSlotB(-1);
  }

  public final int getSlotA() { return this.slotA; }

  /**
   * Mirror of setSlotA; it reports to the player through setSkillValue.
   */
  public final void setSlotB(int slot) {
    this.slotB = slot;
    player.setSkillValue(mapSlotIndex(this.slotB));
      if (this.slotA == slot && this.slotA >= 0) this.setSlotA(-1);
  }

  public final int getSlotB() { return this.slotB; }

  private int mapKeyToSlot() {
        // Player state 30 matches mapped index 1 (skill 1) and state 31 matches mapped index 2
        // (skill 0); any other state gives -1.
        switch (player.getState()) {
            case 30 -> {
                return 1;
            }
            case 31 -> {
                return 2;
            }
        }
        return -1;
  }

  /**
   * Uses one charge of the skill in slot B (key 9) or slot A (key 7);
   * an emptied slot is refilled with another owned skill.
   */
  public final void onSkillCast() {
      // At most one charge per frame: keyLocked is set here and cleared by render in scene 1.
      if (paused) return;
      if(keyLocked) return;
        System.out.println("press");
        // Slot B is used on key 57 or when B's mapped skill matches the player's current skill
        // state; otherwise slot A is used on key 55 or on a match. For example, slotA 0 maps to 2,
        // which matches player state 31.
        if (GameCanvas.lastKey != 57 && (mapSlotIndex(this.slotB) != mapKeyToSlot() || this.slotB < 0)) {
            if ((GameCanvas.lastKey == 55 || mapSlotIndex(this.slotA) == mapKeyToSlot()) && this.slotA >= 0) {
                System.out.println(" key7--");
                keyLocked = true;
                --this.itemCounts[this.slotA + 5];
                if (this.itemCounts[this.slotA + 5] <= 0) {
                    this.setSlotA(-1);
                    for (int ih = 0; ih < 5; ih++) {
                        // An emptied slot takes the first owned skill in entries 5-9 that is not
                        // in the other slot; with none left it stays -1.
                        if (itemCounts[ih + 5] > 0 && this.slotB != this.items[ih + 5].getKind() - 1) {this.setSlotA(this.items[ih + 5].getKind() - 1);return;  }
                    }
                }
            }
            return;
        }
          if(this.slotB>=0){
              keyLocked = true;
              // Spending comes first; a count at or below zero empties the slot before the refill
              // search.
              --this.itemCounts[this.slotB + 5];
              if (this.itemCounts[this.slotB + 5] <= 0) {
                  this.setSlotB(-1);
                  for (int ih = 0; ih < 5; ih++) {
                      if (itemCounts[ih + 5] > 0&&this.slotA!=this.items[ih+5].getKind()-1) {this.setSlotB(this.items[ih + 5].getKind() - 1);return;  }

                  }
              }

          }
  }

  private static int mapSlotIndex(int party) {
        // Skill 0 maps to 2, 1 to 1, 2 to 3, 3 to 4 and 4 to 5; -1 or anything else maps to -1.
        switch (party + 1) {
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
        }
        return -1;
  }

  private void drawSlots(Graphics g) {
        Image slot = uiImages.getCachedImage(18) ;
        // The slot frame is bottom-centred. B's icon is at x 135 and A's at x 105, and each icon
        // is image 81 + slot from the GameMenu archive, with the count under it.
        g.drawImage(slot, 120, 240, Graphics.BOTTOM | Graphics.HCENTER);

        if (this.slotB >= 0) {
            GameMenu.getUiBin().getCachedImage(81+this.slotB) ;
            g.drawImage(GameMenu.getUiBin().currentImage, 135, 225, Graphics.VCENTER | Graphics.HCENTER);

            HudRenderer.drawNumber(GameMenu.getUiBin().getCachedImage(46), 126, 235, this.itemCounts[this.slotB + 5], 36, 11);
        }
        if (this.slotA >= 0) {
            GameMenu.getUiBin().getCachedImage(81+this.slotA) ;
            g.drawImage(GameMenu.getUiBin().currentImage, 105, 225, Graphics.VCENTER | Graphics.HCENTER);
            HudRenderer.drawNumber(GameMenu.getUiBin().getCachedImage(46), 113, 235, this.itemCounts[this.slotA + 5], 40, 11);
        }
  }

  /**
   * Load mission list for the given stage
   */
  public final void loadMapData() {
    // Scans every stage code in ascending index order, so mapIndices keeps GameData order.
    this.mapIndices = new IntArray();
        for (int j = 0; j < GameData.stageCodes.length; j++) {
            // A stageCodes entry belongs to stage s when its tens digit is s + 1; e.g. 23 lists
            // under stage 1.
            if ((GameData.stageCodes[j] / 10) == stage + 1) mapIndices.add(j);
    }
  }

  /**
   * Show story text in the banner area
   */
  public static void showMissionBanner(String text, int width, int height) {

      // A single TextView is shared by every banner and renewed with each call.
      if (GameController.bannerDrawer == null) {
        bannerDrawer = new TextView();
    }
    GameController.bannerDrawer.textColor = 16777215;
    GameController.bannerWidth = width;
      GameController.bannerDrawer.setText(text);
      GameController.bannerDrawer.scrollToTop();
      GameController.bannerDrawer.wrapText(width, height);
      // A height of 1000 lets every wrapped line lay out; drawMissionBanner clips to the real box.
      GameController.bannerDrawer.setSize(width, 1000);

    // Starting at -15 draws the text 30 px below the box top, so it scrolls into view.
    bannerOffset = -15;
  }

    public static void drawMissionBanner(Graphics g, int x, int y, int w, int h) {
        if (GameController.bannerDrawer == null) return;
        // The clip stays set only while drawing; both paths reset it to the full 240 by 240
        // screen.
        g.setClip(x, y, w, h);
        if (GameController.bannerDrawer == null) return;
        // Text that fits in h is drawn still; longer text scrolls.
        if ((GameController.bannerDrawer.lineCount * Config.linePitch) <= h) {
            GameController.bannerDrawer.drawLines(x,y, false);
            g.setClip(0, 0, 240, 240);
            return;
        }
        // Wraps once the scroll passes the text height plus a third of h; with h = 66 the offset
        // restarts at -33, so the text re-enters 66 px below the top.
        if ((bannerOffset<<1) > ((GameController.bannerDrawer.lineCount * Config.linePitch + h / 3))) bannerOffset = -h / 2;
        GameController.bannerDrawer.drawLines(x,y  - (bannerOffset<<1), false);
        bannerOffset++;
        g.setClip(0, 0, 240, 240);
    }

    /**
   * Accept a mission (start the level)
   */
  private static void acceptMission(int mapEntry) {
      System.out.println(" acepptMission :"+mapEntry);
    // Loading the hub sets -1 here.
    GameController.currentMission = mapEntry;
  }

  /**
   * Clear current mission
   */
  public static void clearMission() {
      System.out.println(" over Mission");
    GameController.currentMission = -1;
  }

  /**
   * Check if player has S-rank (rank 5) on any difficulty of the chapter's main level
   */
  private boolean hasDifficultyFive() {
    // Only the first chapter entry (the main stage) is checked; an S on any of its three
    // difficulties unlocks the side stages.
    for (int di = 0; di < 3; di++) {
            if (mapDifficulty[mapIndices.data[0] * 3 + di] == 5) {System.out.println(" mapDiffcult[GuanKaNameId.getInt(0) * 3 + i]="+mapDifficulty[mapIndices.data[0] * 3 + di]);return true;}
    }
    return false;
  }

  /**
   * Mission difficulty selection overlay
   */
  private void drawMenu(Graphics g, int x, int y) {
        // Three 20-px rows in a 50 by 60 box; the row under the cursor gets a second tinted fill.
        ImageDrawer.fillAlpha(x, y, 50, 60, 2229562, 80);
    int textY = y + 10;
        ImageDrawer.fillAlpha(x, y + 20 * menuCursor, 50, 20, 15489018, 80);
    g.setColor(8213276);
        g.drawRect(x - 1, y - 1, 52, 62);
        g.setColor(16772457);
        g.drawRect(x, y, 50, 60);
      // Touch ids 1001-1003 cover the three rows.
      for (int mi = 0; mi < 3; mi++) GameCanvas.addTouchArea(1001 + mi, x, y + mi * 20, 50, 20);
      for (int mi = 0; mi < 3; mi++) MathUtil.drawText(new StringBuffer().append(difficultyNames[mi]).append("  ").toString(), 16771584, 11868928, x + 25, textY + mi * 20, 3);
      for (int mi = 0; mi < 3; mi++) MathUtil.drawText(new StringBuffer().append("    ").append(rankNames[mapDifficulty[mapIndices.data[selectedStage] * 3 + mi]]).toString(), 16771584, 6495075, x + 25, textY + mi * 20, 3);
    boolean keySelect = false;
    // Tapping the row already under the cursor confirms; tapping another row only moves the cursor
    // there.
    if (MathUtil.inRange(1001, 1003, GameCanvas.lastKey)) {
      // Quick select: pressing key again confirms
      if (GameCanvas.lastKey == 1001 + this.menuCursor)
        keySelect = true;
      else
        this.menuCursor = GameCanvas.lastKey - 1001;
    }
    if (MathUtil.isRightSoftKey())
      menuDetailOpen = false;
    if (MathUtil.isDown())
      menuCursor++;
    if (MathUtil.isUp())
      menuCursor--;
    // Up from row 0 wraps to row 2 and down from row 2 wraps to row 0.
    if (menuCursor < 0)
      menuCursor = 3 - 1;
    if (menuCursor > 3 - 1)
      menuCursor = 0;
    // Confirming loads the chapter's stage with the list row as mapMain, stores difficulty 1-3,
    // records the mission and turns the tutorial off.
    if (MathUtil.isLeftSoftKey() || MathUtil.isFireKey() || keySelect) {
        queueScene(4);
        setMapState(stage, 0, selectedStage);
        selectedLevel = menuCursor + 1;
        acceptMission(mapIndices.data[selectedStage]);
        teachEnabled = false;
    }
  }

  /** Automatically uses a potion when health runs low */
  private void drawHudTop() {
      // Skipped in player states 2 and 4, and while remaining life is 0, which also keeps the
      // division from dividing by zero.
      if (player == null) return;
    switch (this.player.getState()) {
        case 2, 4 -> {
        return;
        }
        default -> {
            // max / remaining >= 5 means life is at or under about a fifth: with max 100, 20 left
            // triggers and 21 does not. The first consumable with a count is used.
            if (player.getRemainingLife() > 0 && (this.player.getMaxHealth() / this.player.getRemainingLife()) >= 5) {
                for (int m = 0; m < 5; ++m) if (itemCounts[m] > 0) {useItem(m);return;}
            }
        }
    }
  }

  private void drawBottomBar() {
    // Hidden while a flow is active; anchor 36 is BOTTOM | LEFT.
    if (game.isFlowActive()) return;
        uiImages.getCachedImage(29) ;
        if (uiImages.currentImage != null)
        GameCanvas.graphics.drawImage(uiImages.currentImage,3, 237, Graphics.BOTTOM | Graphics.LEFT);

  }

  private static void drawTopBar() {
        // Falls back to a solid 240 by 34 bar when image 28 is missing.
        if (uiImages.getCachedImage(28)!=null)

        GameCanvas.graphics.drawImage(uiImages.getCachedImage(28), 120, 0, Graphics.TOP | Graphics.HCENTER);
        else {
      GameCanvas.graphics.setColor(1324682);
            GameCanvas.graphics.fillRect(0, 0, 240, 34);
    }
  }

  /**
   * Per-frame update and rendering of the current state.
   */
  public final void render(Graphics graphics) {
    // Each frame starts with the default background; scene 1 switches it later.
    GameCanvas.setBackground(0);
    // Cleared before any trigger runs this frame; see the field's comment.
    teachPending = false;
    switch (state) {
      case 1: {
        if (this.stage == 12) {
          // On the hub map the player is refilled every frame with 10000 through heal.
          this.player.heal(10000);
        } else {
          drawHudTop();
        }
        // Achievements are given their turn before anything in scene 1 is updated.
        this.hud.showNextAchievement();
        // Re-arms skill use once per frame; see onSkillCast.
        keyLocked = false;
        // On the hub with no flow running, the first frame starts flow 28 and the second flow 29
        // starts once the player is within 20 px of x 540; introCount stops at 2.
        if (!tutorialDone && this.stage == 12 && !game.isFlowActive()) {
          if (introCount < 1) {
            game.changeFlow(28, false);
            introCount++;
          } else if (introCount < 2 && Math.abs(this.player.getX() - 540) < 20) {
            game.changeFlow(29, false);
            introCount++;
          }
        }
        // Folds this frame's time into timeBase and restarts the span, so stopClock later adds
        // only the last part.
        if (!timerPaused) {
          timeBase += System.currentTimeMillis() - timeStart;
          timeStart = System.currentTimeMillis();
        }
        // Hint triggers are checked before the player updates, against last frame's position.
        checkTeachTriggers();
        GameCanvas.setBackground(16711680);
        this.player.setFrozen(paused);
        Actor.setPaused(paused);
        // Pausing forces any non-zero state into state 0 unless the player is airborne.
        if (paused && this.player.getState() != 0 && !this.player.grounded) {
          this.player.setState((byte) 0);
        }
        this.player.update();
        // A death costs a life; with none left the continue prompt (state 23) follows.
        if (this.player.getState() == 4) {
          if (lives > 0) {
            lives--;
            revivePlayer();
          } else queueScene(23);
        }
        // Key -6 opens the pause scene unless a dialog or a flow is open.
        if (GameCanvas.lastKey == -6 && !DialogBox.isOpen() && !game.isFlowActive()) {
          queueScene(2);
        }
        try {
          // The movement block is skipped while paused, in states 36 and 4, and in state 0 while
          // overrideMove is set.
          if (!paused && (player.getState() != 36 && player.getState() != 4) && (player.getState() != 0 || !overrideMove)) {
            // Spawn kind 46 over an object of type 6 or 3 puts a grounded player into state 45 for
            // 10 timer steps.
            if (stageMap.findSpawnAt(player.getX(), player.y) == 46) {
              if ((stageMap.mapObjects[stageMap.hitSlot].type == 6 || stageMap.mapObjects[stageMap.hitSlot].type == 3) && player.grounded) {
                player.setState((byte) 45);
                player.setTimer(10);
              }
            } else if (player.getHitHeight() <= 0) {
              // The map pushes the player only while getHitHeight is 0 or less. From the key
              // mapping in state 7, direction 0 is left, 1 up, 2 right and 3 down, so kind 21
              // pushes left and kind 22 right, 3 px per frame.
              if (stageMap.findSpawnAt(player.getX(), player.y) == 21) {
                stageMap.moveActor(0, player.getX(), player.y, 3, player);
                player.setX(stageMap.resultX);
                player.y = stageMap.resultY;
              } else if (stageMap.findSpawnAt(player.getX(), player.y) == 22) {
                stageMap.moveActor(2, player.getX(), player.y, 3, player);
                player.setX(stageMap.resultX);
                player.y = stageMap.resultY;
              } else if ((stageMap.findSpawnAt(player.getX(), player.y) == 44 || stageMap.findSpawnAt(player.getX(), player.y) == 61
                  || stageMap.findSpawnAt(player.getX(), player.y) == 62)
                  && (player.getState() == 0 || player.getState() == 7 || player.getState() == 1 || player.getState() == 45)) {
                // Spawns 44, 61 and 62 are slopes. On object type 3 the uphill direction is left,
                // on type 4 it is right, and any other type gives -1.
                int upDir = stageMap.mapObjects[stageMap.hitSlot].type == 3 ? 0 : stageMap.mapObjects[stageMap.hitSlot].type == 4 ? 2 : -1;
                // Standing grounded at either end of the slope switches to state 45.
                if ((stageMap.mapObjects[stageMap.hitSlot].isAtStart(player.getX(), player.y) || stageMap.mapObjects[stageMap.hitSlot].isAtEnd(player.getX(), player.y))
                    && player.grounded) {
                  player.setState((byte) 45);
                  player.setTimer(10);
                }
                if (SlopeHelper.isOnUpSlope(player.getX(), player.y)) {
                  stageMap.moveActor(upDir, player.getX(), player.y, SlopeHelper.upSpeed, player);
                  player.setX(stageMap.resultX);
                  player.y = stageMap.resultY;
                } else if (SlopeHelper.isOnDownSlope(player.getX(), player.y)) {
                  int downDir = stageMap.mapObjects[stageMap.hitSlot].type == 3 ? 2 : stageMap.mapObjects[stageMap.hitSlot].type == 4 ? 0 : -1;
                  stageMap.moveActor(downDir, player.getX(), player.y, SlopeHelper.downSpeed, player);
                  player.setX(stageMap.resultX);
                  player.y = stageMap.resultY;
                } else {
                  // On the slope spawn but off both slope halves, the player enters state 41 and,
                  // if moving, is nudged 16 px in the facing direction.
                  player.setState((byte) 41);
                  if (player.getMoveSpeed() > 0) {
                    player.setX(player.getX() + (player.isFacingRight() ? 16 : -16));
                  }
                }
              } else if (stageMap.findSpawnAt(player.getX(), player.y) != 27 && stageMap.findSpawnAt(player.getX(), player.y) != 30) {
                // Kind 29 pushes right. Kind 33 over a type 0 object pushes right when flipped and
                // left otherwise, but only at hit height 1 or less. Kinds 27 and 30 push left.
                if (stageMap.findSpawnAt(player.getX(), player.y) == 29) {
                  stageMap.moveActor(2, player.getX(), player.y, 3, player);
                  player.setX(stageMap.resultX);
                  player.y = stageMap.resultY;
                } else if (stageMap.findSpawnAt(player.getX(), player.y) == 33 && stageMap.mapObjects[stageMap.hitSlot].type == 0
                    && player.getHitHeight() <= 1) {
                  stageMap.moveActor(stageMap.mapObjects[stageMap.hitSlot].flipped ? 2 : 0, player.getX(), player.y, 3, player);
                  player.setX(stageMap.resultX);
                  player.y = stageMap.resultY;
                }
              } else {
                stageMap.moveActor(0, player.getX(), player.y, 3, player);
                player.setX(stageMap.resultX);
                player.y = stageMap.resultY;
              }
            }
            // Movement by player state, each through moveActor so collisions apply; moveActor
            // returns the new position in resultX and resultY.
            if (player.getState() != 4) {
              if (player.getState() == 54) {
                stageMap.moveActor(3, player.getX(), player.y, player.getFallSpeed(), player);
                player.setX(stageMap.resultX);
                player.y = stageMap.resultY;
              } else if (player.getState() == 51) {
                // State 54 falls by the fall speed and state 51 moves in the facing direction at
                // move speed.
                stageMap.moveActor(player.isFacingRight() ? 2 : 0, player.getX(), player.y, player.getMoveSpeed(), player);
                player.setX(stageMap.resultX);
                player.y = stageMap.resultY;
              } else if (player.getState() == 7) {
                LevelScene.mapData.getAttribute(LevelScene.mapData.indexAt(player.getX(), player.y));
                // State 7 moves in whichever of the four directions the held key gives; any other
                // key leaves the player in place.
                switch (lastKeyAlt) {
                  case -4:
                  case 54:
                    stageMap.moveActor(2, player.getX(), player.y, player.getMoveSpeed(), player);
                    break;
                  case -3:
                  case 52:
                    stageMap.moveActor(0, player.getX(), player.y, player.getMoveSpeed(), player);
                    break;
                  case -2:
                  case 56:
                    stageMap.moveActor(3, player.getX(), player.y, player.getMoveSpeed(), player);
                    break;
                  case -1:
                  case 50:
                    stageMap.moveActor(1, player.getX(), player.y, player.getMoveSpeed(), player);
                    break;
                  default:
                    break;
                }
                player.setX(stageMap.resultX);
                player.y = stageMap.resultY;
              } else if (player.getState() == 43) {
                stageMap.moveActor(3, player.getX(), player.y, player.getMoveSpeed(), player);
                player.y = stageMap.resultY;
              } else if (player.getState() != 41 && player.getState() != 50) {
                // States 41 and 50 only move down. State 45 moves down only while grounded, and
                // state 43 moves down without a sideways step.
                if (player.getState() == 45) {
                  if (player.grounded) {
                    stageMap.moveActor(3, player.getX(), player.y, player.getMoveSpeed(), player);
                    player.y = stageMap.resultY;
                  }
                } else if (player.getState() != 40 && player.getState() != 42) {
                  // State 34 moves straight down with no collision check.
                  if (player.getState() == 34) {
                    player.y += player.getMoveSpeed();
                  } else if (player.getState() != 2 && player.getState() != 38) {
                    // States 0, 8, 9, 10 and 33 have no sideways movement. State 33 climbs up or
                    // down by key, and the others only get gravity while grounded.
                    if (player.getState() != 0 && player.getState() != 8 && player.getState() != 9 && player.getState() != 10
                        && player.getState() != 33) {
                      stageMap.moveActor(player.isFacingRight() ? 2 : 0, player.getX(), player.y, player.getMoveSpeed(), player);
                      player.setX(stageMap.resultX);
                      player.y = stageMap.resultY;
                    } else if (player.getState() == 33) {
                      switch (lastKeyAlt) {
                        case -2:
                        case 56:
                          stageMap.moveActor(3, player.getX(), player.y, player.getMoveSpeed(), player);
                          player.setX(stageMap.resultX);
                          player.y = stageMap.resultY;
                          break;
                        case -1:
                        case 50:
                          stageMap.moveActor(1, player.getX(), player.y, player.getMoveSpeed(), player);
                          player.setX(stageMap.resultX);
                          player.y = stageMap.resultY;
                          break;
                        default:
                          break;
                      }
                    } else if (player.grounded) {
                      stageMap.applyGravity(player.getX(), player.y, 0, player);
                    }
                  } else {
                    // States 2 and 38 are pushed opposite to the facing direction; state 2 also
                    // falls when grounded.
                    stageMap.moveActor(!player.isFacingRight() ? 2 : 0, player.getX(), player.y, player.getMoveSpeed(), player);
                    player.setX(stageMap.resultX);
                    player.y = stageMap.resultY;
                    if (player.getState() == 2 && player.grounded) {
                      stageMap.moveActor(3, player.getX(), player.y, player.getFallSpeed(), player);
                      player.y = stageMap.resultY;
                    }
                  }
                } else {
                  // States 40 and 42 move 4 px in the facing direction and then down at move
                  // speed.
                  stageMap.moveActor(player.isFacingRight() ? 2 : 0, player.getX(), player.y, 4, player);
                  player.setX(stageMap.resultX);
                  player.y = stageMap.resultY;
                  stageMap.moveActor(3, player.getX(), player.y, player.getMoveSpeed(), player);
                  player.y = stageMap.resultY;
                }
              } else {
                stageMap.moveActor(3, player.getX(), player.y, player.getMoveSpeed(), player);
                player.y = stageMap.resultY;
              }
            }
            // These two states shift only the draw offset, 1 px across and 4 px vertically per
            // frame, in opposite directions.
            if (player.getState() == 27) {
              player.drawOffsetX++;
              player.drawOffsetY -= 4;
            } else if (player.getState() == 29) {
              player.drawOffsetX--;
              player.drawOffsetY += 4;
            }
            // Clamped after every move so pushes and state moves cannot leave the map range.
            player.clampPosition();
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        // handleMapInteraction runs after the map is drawn and before drawTeachPrompt, so a prompt
        // it requests shows in the same frame.
        if (stageMap != null) {
          stageMap.updateCamera(this.player.getX(), this.player.y - 30, true, true, this.player.isFacingRight());
          stageMap.draw(0, 0);
          drawTutorial();
          drawFloatingTexts();
          drawTopBar();
          drawBackground(this.stage);
          stageMap.updateEffects();
          handleMapInteraction();
          drawSlots(graphics);
          drawTeachPrompt();
        }
        updateTeachAnim();
        refreshMapView();
        drawHud(graphics);
        updateMarkers();
        drawItemUse();
        drawBottomBar();
        // Without the intro, the hub shows the door hint once the player passes x 538, as image 17
        // or as outlined text when that image is missing, bobbing through shakeOffsets.
        if (!introActive) {
          if (this.stage == 12) {
            try {
              if (teachImages == null) {
                teachImages = new BinArchive("teach", 19, 19);
                teachImages.closeStream();
              }
            } catch (Exception ex) {
              ex.printStackTrace();
            }
            if (player.getX() > 538) {
              if (teachImages.getCachedImage(17) == null) {
                MathUtil.drawOutlined("\u9760\u8fd1\u95e8\u63095\u952e\u9009\u62e9\u5173\u5361", 16515868, 0, 120,
                    64 + shakeOffsets[hintFrame % 4], 33);
              } else {
                graphics.drawImage(teachImages.getCachedImage(17), 120, 64 + shakeOffsets[hintFrame % 4], 33);
              }
              hintFrame++;
            }
          }
        } else {
          // While introActive, the door hint is drawn at map point (578, 190) in view coordinates
          // for 60 frames and then stops.
          try {
            if (teachImages == null) {
              teachImages = new BinArchive("teach", 19, 19);
              teachImages.closeStream();
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          graphics.drawImage(teachImages.getCachedImage(18), LevelScene.toViewX(578), LevelScene.toViewY(190) + shakeOffsets[teachFrame % 4], 17);
          if (teachImages.getCachedImage(17) != null) {
            graphics.drawImage(teachImages.getCachedImage(17), LevelScene.toViewX(578), LevelScene.toViewY(201) - 40, 33);
          } else {
            MathUtil.drawOutlined("\u9760\u8fd1\u95e8\u63095\u952e\u9009\u62e9\u5173\u5361", 16515868, 0, LevelScene.toViewX(578),
                64 + shakeOffsets[hintFrame % 4], 33);
          }
          teachFrame++;
          if (teachFrame > 60) {
            introActive = false;
          }
        }
        stageMap.drawForeground();
        // Phase 0 draws image 19 alone. Phases 1-4 draw image 20 and, from phase 2, the hit count,
        // with the image or count shifted 5 px up on some phases. After phase 10 the flash ends
        // and the count is reset.
        if (flashActive) {
          switch (flashPhase) {
            case 0: {
              Image image = uiImages.getCachedImage(19);
              GameCanvas.graphics.drawImage(image, 210, 60, 3);
              break;
            }
            case 1: {
              Image image = uiImages.getImage(20, (byte) 0);
              GameCanvas.graphics.drawImage(image, 210, 60, 3);
              break;
            }
            case 2: {
              Image image = uiImages.getCachedImage(20);
              GameCanvas.graphics.drawImage(image, 210, 55, 3);
              HudRenderer.drawNumber(uiImages.getCachedImage(31), 175, 60, flashCount, 10, 10);
              break;
            }
            case 3: {
              Image image = uiImages.getCachedImage(20);
              GameCanvas.graphics.drawImage(image, 210, 60, 3);
              HudRenderer.drawNumber(uiImages.getImage(30, (byte) 0), 175, 60, flashCount, 10, 10);
              break;
            }
            case 4: {
              Image image = uiImages.getCachedImage(20);
              GameCanvas.graphics.drawImage(image, 210, 60, 3);
              HudRenderer.drawNumber(uiImages.getCachedImage(30), 175, 55, flashCount, 10, 10);
              break;
            }
            default: {
              Image image = uiImages.getCachedImage(20);
              GameCanvas.graphics.drawImage(image, 210, 60, 3);
              HudRenderer.drawNumber(uiImages.getCachedImage(30), 175, 60, flashCount, 10, 10);
              break;
            }
          }
          if (flashPhase > 10) {
            flashActive = false;
            flashCount = 0;
          }
          flashPhase++;
        }
        if (endFlashPending) {
          // The overlay shows for two frames: the first leaves endFlashPending set, and the second
          // clears it. The third argument to getImage is 100 on the first frame and 60 on the
          // second.
          if (++endFlashFrame > 1) {
            endFlashPending = false;
          }
          Image edge = RoleBase.getRole(0).getImage(33, (byte) -1, endFlashFrame == 2 ? 60 : 100);
          Image corner;
          if ((corner = RoleBase.getRole(0).getImage(34, (byte) -1, endFlashFrame == 2 ? 60 : 100)) != null) {
            // One corner image is drawn in all four corners through transforms, and one edge image
            // at eight positions along the sides.
            graphics.drawImage(corner, 0, 0, 20);
            ImageDrawer.drawTransformed(corner, 168, 0, 2);
            ImageDrawer.drawTransformed(corner, 0, 145, 1);
            ImageDrawer.drawTransformed(corner, 168, 145, 3);
          }
          if (edge != null) {
            ImageDrawer.drawTransformed(edge, 130, 175, 0);
            ImageDrawer.drawTransformed(edge, 82, 175, 2);
            ImageDrawer.drawTransformed(edge, 130, 0, 1);
            ImageDrawer.drawTransformed(edge, 82, 0, 3);
            ImageDrawer.drawTransformed(edge, 0, 94, 7);
            ImageDrawer.drawTransformed(edge, 0, 119, 5);
            ImageDrawer.drawTransformed(edge, 175, 94, 6);
            ImageDrawer.drawTransformed(edge, 175, 119, 4);
          }
        }
        // When platform feature 0 is active, key -7 opens the shop scene, and a shortcut image (or
        // text when the image is missing) is drawn bottom-right with anchor 40.
        if (GameScreen.platform.isActivated(0) && !game.isFlowActive()) {
          if (-7 == GameCanvas.lastKey) {
            queueScene(100);
          }
          if (this.hud.kuaijieImage != null) {
            graphics.drawImage(this.hud.kuaijieImage, 240, 240, 40);
            break;
          }
          graphics.drawString("\u5546\u57ce", 240, 240, 40);
        }
        break;
      }
      // The pause scene redraws the frozen play view with no updates and draws the pause menu on
      // top.
      case 2:
        stageMap.draw(0, 0);
        drawTopBar();
        drawBackground(this.stage);
        drawSlots(graphics);
        refreshMapView();
        drawHud(graphics);
        updateMarkers();
        this.hud.drawPauseMenu(graphics);
        GameMenu.drawRightSoftKey();
        break;
      case 4: {
        int variant = this.mapVariant;
        // A phase's step runs on the frame when frameCount % 10 is 0. After the first phase,
        // frameCount runs from 1 to 11, so each later phase steps once at 10. Phases follow 11
        // frames apart, and phase 4 runs about 55 frames in, when the bar is already full.
        if (frameCount % 10 == 0) {
          switch (initPhase) {
            case 0:
              if (floatTexts != null) {
                // Floating texts from the previous map are dropped; pickup tips are kept.
                floatTexts = null;
              }
              SpritePool.clearStates();
              loadUiImages();
              System.out.println(new StringBuffer().append(" mapID=").append(this.stage).append(" s=")
                  .append(variant).append(" mapMain=").append(mapMain).toString());
              break;
            case 1:
              SlopeHelper.upTiles = null;
              SlopeHelper.downTiles = null;
              break;
            case 2:
              if (stageMap == null) {
                // Scene 4's enter step nulls stageMap, so a new LevelScene is built here.
                stageMap = new LevelScene(this);
              }
              resetState();
              break;
            case 3:
              // resetGame nulls the player, so a new one is made before the map places it.
              if (player == null) {
                player = new Player(21);
              }
              // Order matters: the map loads first, then its start point, scroll range and bounds
              // go to the player and camera.
              stageMap.load(this.stage, variant, mapMain);
              player.setPosition(LevelScene.mapData.startX, LevelScene.mapData.startY);
              LevelScene.setScrollRangeX(0, LevelScene.mapWidth);
              LevelScene.setScrollRangeY(0, LevelScene.mapHeight);
              player.setRangeX(LevelScene.cameraMinX, LevelScene.cameraMaxX);
              player.setBounds(0, LevelScene.mapHeight);
              stageMap.centerOn(LevelScene.mapData.startX, LevelScene.mapData.startY);
              break;
            case 4: {
              if (this.stage == 12) {
                hud.checkAchievements();
                acceptMission(-1);
              }
              // Variant 0 is the first part of a stage, so the time and combo start there and
              // carry through the later parts.
              if (this.mapVariant == 0) {
                startSeconds = getElapsedSeconds();
                comboCount = 0;
              }
              // The tutorial stage 0 always starts with 2 extra lives.
              if (teachEnabled && this.stage == 0) {
                System.out.println(" chong zhi life");
                lives = 2;
              }
              startClock();
              // The switch to play takes effect at the next onSceneChange; the rest of this phase
              // still runs now.
              queueScene(1);
              player.setState((byte) 0);
              overrideMove = false;
              if (this.stage == 3 && this.mapVariant == 1) {
                player.setState((byte) 43);
                overrideMove = true;
              }
              // Full heal on the hub and at the start of each stage, but not between variants.
              if (this.stage == 12 || this.mapVariant == 0) {
                player.heal(10000);
              }
              // Stage 5, and stage 3 at main 1 variant 1, count as not controllable. setControlled
              // receives the negation, so it gets true only in those two cases.
              boolean controllable;
              switch (this.stage) {
                case 3:
                  if (mapMain == 1 && this.mapVariant == 1) {
                    controllable = false;
                    break;
                  }
                  // falls through
                default:
                  controllable = true;
                  break;
                case 5:
                  controllable = false;
                  break;
              }
              player.setControlled(!controllable);
              // The player starts grounded when the start tile's attribute is 12.
              player.grounded = LevelScene.mapData.getAttribute(LevelScene.mapData.indexAt(player.getX(), player.y)) == 12;
              player.paused = false;
              GameScreen.counter = 0;
              break;
            }
            default:
              break;
          }
        }
        // Moves to the next phase once frameCount passes 10.
        if (frameCount > 10) {
          initPhase++;
          frameCount = 0;
        }
        drawLoading(graphics, progress);
        progress += progressStep;
        frameCount++;
        if (progress > maxProgress) {
          progress = maxProgress;
        }
        break;
      }
      // The stage list draws over the frozen map and HUD.
      case 5: {
        if (stageMap != null) {
          stageMap.draw(0, 0);
          drawTopBar();
          drawBackground(this.stage);
          drawSlots(graphics);
        }
        refreshMapView();
        drawHud(graphics);
        updateMarkers();
        DialogBox.drawPanel(graphics, uiImages.getCachedImage(37), 2229562, 80, 120 - panelWidth / 2, 120 - panelHeight / 2, panelWidth, panelHeight);
        // Centres the rows on y 120: 3 rows start at 120 - 39 = 81.
        int listTop = 120 - mapIndices.size * 26 / 2;
        for (int si = 0; si < mapIndices.size; si++) {
          boolean cleared = false;
          // A stage counts as cleared if any difficulty has a rank above 0, and then gets marker
          // image 9 left of its name.
          for (int di = 0; di < 3; di++) {
            if (mapDifficulty[mapIndices.data[si] * 3 + di] > 0) {
              cleared = true;
            }
          }
          // Touch areas are registered only while neither the submenu nor a dialog is open.
          if (!menuDetailOpen && !DialogBox.isOpen()) {
            GameCanvas.addTouchArea(1001 + si, 120 - panelWidth / 2 + 3, listTop + si * 26 + 3, panelWidth - 6, 20);
          }
          String label;
          int color;
          if (selectedStage == si) {
            ImageDrawer.fillAlpha(120 - panelWidth / 2 + 3, listTop + si * 26 + 13 - 10, panelWidth - 6, 20, 1454925, 80);
            GameMenu.getUiBin().getCachedImage(55);
            if (GameMenu.getUiBin().currentImage != null) {
              graphics.drawImage(GameMenu.getUiBin().currentImage, 132, listTop + si * 26 + 13 - 6, 3);
            }
            label = new StringBuffer().append(si == 0 ? "[\u4e3b]" : "[\u652f]").append(GameData.stageNames[mapIndices.data[si]]).toString();
            color = 16771584;
          } else {
            label = new StringBuffer().append(si == 0 ? "[\u4e3b]" : "[\u652f]").append(GameData.stageNames[mapIndices.data[si]]).toString();
            // Unselected rows are coloured by role: row 0 uses one colour and the other rows
            // another.
            color = si == 0 ? 14122496 : 304636;
          }
          MathUtil.drawText(label, color, 3997755, 120, listTop + si * 26 + 13, 3);
          // Assumes 12 px per character plus 3 for the prefix; a 4-character name gives 42,
          // placing the marker 42 px left of centre.
          int halfWidth = (GameData.stageNames[mapIndices.data[si]].length() + 3) * 12 / 2;
          if (cleared) {
            uiImages.getCachedImage(9);
            graphics.drawImage(uiImages.currentImage, 120 - halfWidth, listTop + si * 26 + 13, 3);
          }
        }
        if (bannerDrawer != null) {
          GameScreen.getSpeakerPortrait("");
          GameScreen.dialogSheet.getCachedImage(5);
          if (GameScreen.dialogSheet.currentImage != null) {
            graphics.drawImage(GameScreen.dialogSheet.currentImage, 120, 240, 33);
          } else {
            graphics.setColor(0);
            graphics.fillRect(0, 160, 240, 80);
            DialogBox.drawPanel(GameCanvas.graphics, uiImages.getCachedImage(37), 2229562, 80, 0, 160, 240, 80);
          }
          drawMissionBanner(graphics, (240 - bannerWidth) / 2, 170, bannerWidth, 66);
        }
        // An open submenu takes the input, so the list's own keys are skipped.
        if (menuDetailOpen) {
          drawMenu(graphics, 120 + panelWidth / 2 - 10, listTop + selectedStage * 26);
          break;
        }
        if (!DialogBox.isOpen()) {
          // The right soft key goes back to play on the hub without a loading scene.
          if (MathUtil.isRightSoftKey()) {
            queueScene(1);
            setMapState(12, 0, 0);
            break;
          }
          boolean keySelect = false;
          // Same touch rule as drawMenu: tapping the selected row confirms and tapping another row
          // moves to it.
          if (MathUtil.inRange(1001, 1003, GameCanvas.lastKey)) {
            if (GameCanvas.lastKey == 1001 + selectedStage) {
              keySelect = true;
            } else {
              selectedStage = GameCanvas.lastKey - 1001;
            }
          }
          if (MathUtil.isDown()) {
            selectedStage++;
          }
          if (MathUtil.isUp()) {
            selectedStage--;
          }
          // The cursor wraps at both ends of the list.
          if (selectedStage < 0) {
            selectedStage = mapIndices.size - 1;
          }
          if (selectedStage > mapIndices.size - 1) {
            selectedStage = 0;
          }
          // The banner is rebuilt only when the selection may have changed.
          if (MathUtil.isDown() || MathUtil.isUp() || MathUtil.inRange(1001, 1003, GameCanvas.lastKey)) {
            showMissionBanner(GameData.stageTasks[mapIndices.data[selectedStage]], 230, 74);
          }
          if (!MathUtil.isLeftSoftKey() && !MathUtil.isFireKey() && !keySelect) {
            break;
          }
          // Side stages stay locked until the main stage has an S rank on some difficulty; a
          // dialog says so instead of opening the submenu.
          if (selectedStage > 0 && !hasDifficultyFive()) {
            MathUtil.clearKeys();
            DialogBox.show("\u9700\u8981\u4e3b\u7ebf\u5173\u5361\u8fbe\u5230S\u8bc4\u4ef7", 20);
            break;
          }
          menuDetailOpen = true;
          menuCursor = 0;
        }
        break;
      }
      // Scene 13 lists two options. Confirming the first adds 10000 gold, and the second puts
      // every live monster into state 6. Either way, and on key -7, play resumes.
      case 13:
        if (GameMenu.getBackground() != null) {
          graphics.drawImage(GameMenu.getBackground(), 0, 0, 20);
        }
        graphics.setColor(16711680);
        graphics.drawString(new StringBuffer().append("\u5f53\u524d\u91d1\u94b1\uff1a").append(this.player.getGold())
            .append("").toString(), 120, 20, 33);
        for (int i = 0; i < coinOptions.length; i++) {
          graphics.setColor(i == menuIndex ? 16773375 : 16711680);
          graphics.drawString(coinOptions[i], 120, 120 + i * 20, 33);
        }
        graphics.setColor(16711680);
        graphics.drawString("\u8fd4\u56de\u6e38\u620f", 230, 235, 40);
        graphics.drawString("\u786e\u5b9a", 10, 235, 36);
        switch (GameCanvas.lastKey) {
          case -7:
            queueScene(1);
            break;
          case -6:
          case -5:
          case 53:
            if (menuIndex == 0) {
              this.player.addGold(10000, false);
            } else if (stageMap.monsters != null) {
              for (int i = 0; i < stageMap.monsters.length; i++) {
                if (stageMap.monsters[i] != null && stageMap.monsters[i].getState() != 6) {
                  stageMap.monsters[i].setState((byte) 6);
                }
              }
            }
            queueScene(1);
            break;
          default:
            break;
        }
        if (MathUtil.isDown()) {
          // With 2 options the index wraps both ways.
          menuIndex = GameCanvas.nextIndex(menuIndex, 2, true);
        }
        if (MathUtil.isUp()) {
          menuIndex = GameCanvas.prevIndex(menuIndex, 2, true);
        }
        break;
      // The intro plays until it finishes or the right soft key skips it, and then the new game
      // starts in the selected slot.
      case 16:
        game.menu.paintScene(graphics);
        if (!game.menu.isFinished() && !MathUtil.isRightSoftKey()) {
          break;
        }
        game.startGame(true, GameScreen.selectedSlot);
        break;
      case 17:
        game.menu.paintIntro(graphics);
        if (!game.menu.isFinished() && !MathUtil.isRightSoftKey()) {
          break;
        }
        // When GameScreen.sfxOn is set, it is cleared and saved before the dialog shows, so this
        // path runs once per saved flag; otherwise the hub loads directly.
        if (GameScreen.sfxOn) {
          queueScene(24);
          DialogBox.setBlocking(false);
          DialogBox.show(GameScreen.titleSprite.getLine(0), -1);
          GameScreen.sfxOn = false;
          GameScreen.saveSfx();
          break;
        }
        queueScene(4);
        setMapState(12, 0, 0);
        break;
      // Scene 21 draws the play view without updating the player and returns to play once no
      // dialog is open.
      case 21:
        if (stageMap != null) {
          stageMap.draw(0, 0);
          drawTutorial();
          drawFloatingTexts();
          drawTopBar();
          drawBackground(this.stage);
          stageMap.updateEffects();
          handleMapInteraction();
          drawSlots(graphics);
          drawTeachPrompt();
        }
        updateTeachAnim();
        refreshMapView();
        drawHud(graphics);
        updateMarkers();
        drawItemUse();
        if (!DialogBox.isOpen()) {
          queueScene(1);
        }
        break;
      case 22: {
        stageMap.draw(0, 0);
        drawTopBar();
        drawBackground(this.stage);
        drawSlots(graphics);
        refreshMapView();
        drawHud(graphics);
        updateMarkers();
        drawBottomBar();
        ImageDrawer.fillAlpha(0, 0, 240, 240, 0, 70);
        // Frames 1 and 2 draw a burst, and frames 2-5 draw the result image alternating between a
        // fresh and a cached copy. From frame 6 the image stays 3 px higher.
        switch (endFrame) {
          case 0:
            break;
          case 1:
            GameCanvas.drawSprite(uiImages.getCachedImage(35), 120, 120, 10, 0);
            GameCanvas.drawSprite(uiImages.getCachedImage(35), 120, 120, 6, 2);
            break;
          case 2:
            GameCanvas.drawSprite(uiImages.getCachedImage(36), 120, 120, 10, 0);
            GameCanvas.drawSprite(uiImages.getCachedImage(36), 120, 120, 6, 2);
            graphics.drawImage(uiImages.getImage(40, (byte) 0), 120, 120, 3);
            break;
          case 3:
          case 5:
            graphics.drawImage(uiImages.getCachedImage(40), 120, 120, 3);
            break;
          case 4:
            graphics.drawImage(uiImages.getImage(40, (byte) 0), 120, 120, 3);
            break;
          default:
            graphics.drawImage(uiImages.getCachedImage(40), 120, 117, 3);
            break;
        }
        endFrame++;
        // After 60 frames scene 18 follows. On stage 8 with the flag set, a dialog is shown first
        // and the flag is cleared and saved.
        if (endFrame > 60) {
          if (this.stage == 8 && GameScreen.sfxOn) {
            queueScene(18);
            DialogBox.show("\u606d\u559c\u901a\u5173\uff01", -1);
            GameScreen.saveSfx();
            GameScreen.sfxOn = false;
            break;
          }
          queueScene(18);
        }
        break;
      }
      case 23: {
        stageMap.draw(0, 0);
        drawTopBar();
        drawBackground(this.stage);
        drawSlots(graphics);
        refreshMapView();
        drawHud(graphics);
        updateMarkers();
        drawBottomBar();
        // While the dialog is open, confirm requests purchase 3 and cancel returns to the hub; the
        // dialog is then closed on that frame.
        if (DialogBox.isOpen()) {
          if (DialogBox.isConfirmed()) {
            System.out.println("1111111111111111");
            GameScreen.platform.purchase(3);
          }
          if (DialogBox.isCancelled()) {
            gameOverPending = false;
            queueScene(4);
            setMapState(12, 0, 0);
          }
          DialogBox.close();
        }
        break;
      }
      // Scene 24 waits for its dialog to close and then loads the hub.
      case 24:
        if (!DialogBox.isOpen()) {
          queueScene(4);
          setMapState(12, 0, 0);
        }
        break;
      // Scene 25 waits for its dialog and then resumes play, drawing the frozen view meanwhile.
      case 25:
        if (!DialogBox.isOpen()) {
          queueScene(1);
        }
        stageMap.draw(0, 0);
        drawTopBar();
        drawBackground(this.stage);
        drawSlots(graphics);
        refreshMapView();
        drawHud(graphics);
        updateMarkers();
        drawBottomBar();
        break;
      case 100:
        stageMap.draw(0, 0);
        drawTopBar();
        drawBackground(this.stage);
        drawSlots(graphics);
        refreshMapView();
        drawHud(graphics);
        updateMarkers();
        this.hud.drawShop(graphics);
        break;
      default:
        break;
    }
    // The HUD paints after every scene, so it sits above all other drawing.
    if (this.hud != null) {
      this.hud.paint(graphics);
    }
  }

    /** Update the world (map scrolling etc.) */
  private void refreshMapView() {
    // The map scroll updates only during states 27 and 29, the states that move the player's draw
    // offset.
    if (this.player.getState() == 27 || this.player.getState() == 29)
            stageMap.updateMapScroll(0,0,0);
  }

  /**
   * Pick up an item
   */
  public final void addItem(Sellable item, int count, boolean showTip) {
    // 显示道具名称 + 数量
    if (showTip) {
            // The tip reads the name, a plus sign and the count; the tip list and its life list
            // are created together.
            String pickupText = new StringBuffer().append(item.getName()).append("+").append(count).toString();
            if (GameController.itemTexts == null) {
        GameController.itemTexts = new ValueList();
        floatLife = new ValueList();
      }
      GameController.itemTexts.add(pickupText);
      floatLife.addInt(0);
    }
      // Category 2 items are consumables stored at kind - 1 (0-4). Category 1 items are skills at
      // kind - 1 + 5 (5-9). Other categories only get the tip.
      if (item.getCategory() == 2) {
        // Consumables
      items[item.getKind() - 1] = item;
      // Counts add up, so picking up a duplicate adds charges.
      itemCounts[item.getKind() - 1] += count;

    } else if (item.getCategory() == 1) {
        // Skills and special items — place into active or secondary slot
        items[item.getKind() - 1 + 5] = item;
      itemCounts[item.getKind() - 1 + 5] += count;
        // A new skill goes into slot A if A is empty, otherwise into B if B is empty; a skill
        // already slotted or two full slots leave the slots as they are. Skill kind 3 lands at
        // items[7] and slot value 2.
        if (this.slotA != item.getKind() - 1&& this.slotB!=item.getKind() - 1) {
            if (this.slotA==-1) this.setSlotA(item.getKind() - 1);
            else if (this.slotB==-1) this.setSlotB(item.getKind() - 1);

    }

    }
  }

  /**
   * Initialize inventory to empty
   */
  private void initItems() {
          // Indices 0-4 are consumables built with bytes 1-5 and 5-9 are equipment built with
          // bytes 1-5; all counts start at 0.
          items = new Sellable[10];
        for (int ix = 0; ix < 10; ix++) {
            if (ix<5) items[ix] = new ConsumableItem((byte) (ix+1));
            else items[ix] = new EquipItem((byte) (ix+1-5));
        }
    itemCounts = new int[10];
  }

  /**
   * Shows the notice for an automatically used item
   */
  private void drawItemUse() {
    if (!itemUseShown) return;
      // Names the item at itemUseIndex in two colours; the notice stays for 16 frames, timer 0 to
      // 15.
      MathUtil.drawText("血量较低，自动使用" + items[itemUseIndex].getName() + "道具", 16711680, 0, 3, 50, 20);
      MathUtil.drawText(items[itemUseIndex].getName(), 16580352, 0, 111, 50, 20);
    ++itemUseTimer;
    if (itemUseTimer > 15) itemUseShown = false;
  }
  /**
   * Uses one item of the given slot on the player
   */
  public final void useItem(int index) {
    // A negative index or a dead player (state 4) does nothing.
    if (index<0) return;
        if (this.player.getState() == 4) return;
    // Items heal by the amount from itemValues.
    this.player.heal(GameData.itemValues[index]);
    --this.itemCounts[index];
      // The notice appears only when the item is used during play.
      if( state==1) {
      itemUseShown = true;
      itemUseTimer = 0;
      this.itemUseIndex = index;
    }
  }
    public final int getState() {
        return state;
    }

    public final boolean isPaused() {
        return paused;
    }

    /**
     * This flag freezes the player and actors in render.
     */
    public final void setScriptMode(boolean paused) {
        this.paused = paused;
    }



    public final int getDifficulty() {
        // Stores the lifted value, so later reads return 1 as well.
        if (selectedLevel < 1) selectedLevel = 1;
        return selectedLevel;
    }

  public final void setSelectedLevel(int level) {
    this.selectedLevel = level;
  }

  public final void setMode(int mode) {
    GameController.mode = mode;
  }

  /** Switches between play (state 1) and the pause menu (state 2). */
  public final void togglePause() {
    // Any state other than 1 goes back to play.
    queueScene(state == 1 ? 2 : 1);
  }

  /** Brings the dead player back with full health and 10 seconds of invincibility; a fall restarts at the map start. */
  private void revivePlayer() {
    // A death within 16 px of the map bottom counts as a fall and moves the player and camera back
    // to the map start.
    if (player.y > LevelScene.mapHeight - 16) {
      player.setPosition(LevelScene.mapData.startX, LevelScene.mapData.startY);
      stageMap.centerOn(LevelScene.mapData.startX, LevelScene.mapData.startY);
    }
    player.setState((byte) 0);
    player.heal(10000);
    invincible = true;
    // Stored in elapsed seconds, the same unit as getElapsedSeconds.
    invincibleStart = getElapsedSeconds();
  }


  /**
     * Starts the screen-edge flash overlay
     */
    public final void triggerEndFlash() {
        // Does nothing while the player is in state 8, 9, 42 or 11.
        if( player.getState() != 8 &&player.getState() != 9 && player.getState() != 42  && player.getState() != 11){

            // nothing
        }else return;
        stageMap.triggerTileAction();
        endFlashPending = true;
        // Starts the two-frame edge overlay drawn by render in scene 1.
        endFlashFrame = 0;
    }

  /**
   * 教学系统核心逻辑。
   * 在不同地图位置触发教程提示，帮助新手玩家。
   */
  private void checkTeachTriggers() {
    // Hints need tutorials enabled, no running flow, and a non-zero stageMap.multiplier.
    if (!teachEnabled) return;
    if (game.isFlowActive()) return;
        if (!(stageMap.multiplier!=0)) return;
        // A map without monsters offers only hint 1.
        if (stageMap.monsters == null) {
          if (!teachDone[0]) showTeachHint(1);
          return;
        }
      // All other triggers apply only to stage 0 with main 0, chosen by LevelScene.sceneIndex.
      if (this.stage == 0 && GameController.mapMain == 0) {
          if (LevelScene.sceneIndex == 1) {
              if (!teachDone[0]) showTeachHint(1);
              // check if enemy approaching
              if (!teachDone[1]) {
                  // Hint 2 fires when any live monster (state other than 6) is within 100 px
                  // horizontally.
                  for (int mi = 0; mi < stageMap.monsters.length; mi++) {
                      if (stageMap.monsters[mi] != null&& (stageMap.monsters[mi]).getState()!=6)
                          if (Math.abs(stageMap.monsters[mi].x - player.getX())< 100) {showTeachHint(2);break;}
            }
          }
        } else if (LevelScene.sceneIndex == 2) {
          // Hints 4, 5 and 6 come strictly in order: 4 when facing right, 5 when the player is in
          // state 1, and 6 once stageMap.enemyNum reaches 3.
          if (!teachDone[3]) {
              if (this.player.isFacingRight()) showTeachHint(4);
          } else if (!teachDone[4]) {
              if (this.player.getState() == 1) showTeachHint(5);
          } else if (!teachDone[5]) {
              if (stageMap.enemyNum >= 3) showTeachHint(6);
          }
        } else if (LevelScene.sceneIndex == 3) {
          if (!teachDone[6]) {
          // Hint 7 needs a live monster within 100 px horizontally and 30 px vertically.
          // showTeachHint itself refuses while another hint is showing.
          for (int mi = 0; mi < stageMap.monsters.length; mi++){
            if ((stageMap.monsters[mi]==null || stageMap.monsters[mi].getState()==6)) continue;
            if (Math.abs(stageMap.monsters[mi].x - this.player.getX()) < 100&&Math.abs(stageMap.monsters[mi].y - this.player.y) < 30) showTeachHint(7);}
          }
        }
      }
  }

  private void drawHud(Graphics g) {
      // Draws the status block at the top-left from the player's stats plus the combo count.
      HudRenderer.drawStatus(g, 0, 0, player.getDamage() , player.getCost(), player.getMaxHealth(), player.getBaseWeight(), player.getLevel(), player.getGold(), comboCount);
      // The life count shows only while platform feature 0 is active.
      if (GameScreen.platform.isActivated(0)) MathUtil.drawText(new StringBuffer().append("x").append(lives).toString(), 16777215, 0, 113, 10, 6);

  }

}
