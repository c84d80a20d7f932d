/*
 * Runs one of four timed animations chosen by type: 0 the title, 1 the main menu, and 2 and 3
 * caption-driven cutscenes, with paintTitle, paintMenu, paintScene (the 89-frame timeline of type
 * 2) and paintIntro (the type 3 tables). The constructor calls loadResources, which resets the
 * counters, releases and reloads the static sprite archives and sets per-type tables. Each paint
 * call counts a tick, and once tick exceeds frameDelay() it calls updateScript, which advances
 * frame, swaps caption text at set cues and marks the animation finished past frameLimit. The
 * static sprites, mainSprite and resMeta are shared by all instances and released by dispose.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays the title screen, main menu and the two text-driven cutscene animations.
 */
public final class IntroAnimation {
    /**
     * Fixed at construction; selects the frame limit, delays, caption cues and resources used.
     */
    private int type;

    /**
     * Menu graphics from the mmenu archive; loaded only for type 1 and kept across instances until
     * a type 1 dispose clears it.
     */
    public static BinArchive mainSprite;
    /**
     * Three archives anim00, anim01 and anim02 by index; an entry is left null when the current
     * type does not need it, so paint code reloads some entries lazily.
     */
    public static BinArchive[] sprites;
    /**
     * Zero-based script frame; every paint method works with cue = frame + 1, the same numbering
     * updateScript switches on.
     */
    private int frame;
    /**
     * tick counts paint calls since the last frame advance; frameLimit is the highest frame
     * reached before finished is set.
     */
    private int tick, frameLimit;
    /**
     * Set by updateScript once frame passes frameLimit; only loadResources clears it again.
     */
    private boolean finished;
    /**
     * Shared frame cache of the animdata resource with 49 entries: the title reads entries 0 to 41
     * by frame and the menu reads 42 to 48, so both types reuse one cache.
     */
    private static ResourceCache resMeta;
    /**
     * textBox shows the current caption; captionLines holds every caption line loaded for the
     * cutscene, copied into textBox one line at a time.
     */
    private TextView textBox;
    private TextView captionLines;
    /**
     * Per-paint-call motion accumulators for paintScene, reset to zero by loadResources for type
     * 2; they grow on every paint call, not once per frame.
     */
    private int scrollX, slideShift, blinkCounter, slideInX;
    /**
     * Alpha steps for the white flash over cues 20 to 27 in paintIntro, indexed by cue - 20.
     */
    private int[] flashAlphas;
    /**
     * Vertical offset of the falling image in paintIntro, indexed by cue - 24; cue 42 reads index
     * 18.
     */
    private int[] offsetTable;
    /**
     * These three tables hold 16 entries each, indexed by cue - 7 for cues 7 to 22 in paintIntro:
     * a sprite index added to 10, plus x and y offsets from (120, 63).
     */
    private int[] frameIndexTable;
    private int[] offsetXTable;
    private int[] offsetYTable;
    /**
     * Height of the two black bars in paintIntro cues 3 to 6; starts at 46 and loses 14 per frame.
     */
    private int slideOffset;
    /**
     * Position in optionOrder, kept within 0 to 6 by the wrap in paintMenu.
     */
    private int selectedOption;
    /**
     * Bounce pattern cycled once per menu paint call; it picks the wave image and moves the two
     * arrow buttons by up to 3 pixels.
     */
    private final int[] splashOffsets = new int[]{0, 1, 2, 3, 2, 1};
    private int splashIndex;
    /**
     * Maps selectedOption to the item id returned by getSelectedIndex; its 7 entries match the 0
     * to 6 wrap.
     */
    private int[] optionOrder;

    /**
     * Sizes passed to the BinArchive constructor for anim00, anim01 and anim02; paintScene repeats
     * 19 and 7 when it reloads entries 1 and 2.
     */
    private static final int[] SIZES = new int[]{
            32,  19,  7
        };

    /** @param type animation to play: 0 title, 1 main menu, 2 and 3 cutscenes */
    public IntroAnimation(int type) {
        final String[] menuLabels = new String[]{
                "开始游戏",
                "游戏设置",
                "游戏帮助",
                "游戏关于",
                "退出游戏",
                "更多游戏",
                "游戏圈圈",
                "精品推荐",
                "QQ社区",
                "积分榜单",
                "QQ游戏中心",
                "精品游戏推荐",
                "联网挑战"
        };
        final int[] menuIds = new int[]{
                0, 12,
                1,
                5, 10, 9,
                2, 3, 4
            };
        this.optionOrder = new int[] {
                0, 1, 5,
                10, 2, 3, 4
            };
        final int[] reducedIds = new int[]{
                0, 5, 10,
                2, 3, 4,
            };
        System.out.println(new StringBuffer().append("Animation construt : ").append(type).toString());
        this.type = type;
        // Must run before any paint method, since they dereference the sprites, tables and text
        // views it creates.
        this.loadResources();
    }

    /**
     * Stays true after the end is reached: updateScript keeps setting it while it holds the last
     * frames in a loop.
     */
    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * The title (type 0) returns at once, so the shared archives outlive it and are reused by the
     * next instance. Every other type frees all three sprite archives and the text views; the menu
     * also frees mainSprite and resMeta, and type 3 drops its cue tables.
     */
    public final void dispose() {
        if (this.type == 0) {
            return;
        }
        System.out.println("dispse..");
        if (sprites != null) {
            for (int i = 0; i < sprites.length; ++i) {
                if (sprites[i] == null) continue;
                // Each archive that is loaded is cleared before its slot is nulled; null slots,
                // left by types that skip an archive, are passed over.
                sprites[i].clear(true);
                sprites[i] = null;
            }
        }
        sprites = null;
        this.textBox = null;
        this.captionLines = null;
        switch (this.type) {
            case 1: {
                if (mainSprite != null) {
                    mainSprite.clear(true);
                    mainSprite = null;
                }
                if (resMeta != null) {
                    resMeta.release();
                }
                resMeta = null;
                break;
            }
            case 3: {
                this.frameIndexTable = null;
                this.offsetXTable = null;
                this.offsetYTable = null;
                this.flashAlphas = null;
                this.offsetTable = null;
            }
        }
    }

    /**
     * Called from the paint methods once per frame, after frameDelay() + 1 paint calls.
     */
    private void updateScript() {
        ++this.frame;
        // Past the limit the frame is rewound to form a loop: the title goes back to 35 (41 - 6)
        // and cycles 35 to 41, the menu goes back to 4 and cycles 4 to 6, and the cutscenes stay
        // on their last frame. Example, title: frame 41 becomes 42, is set to 35 and finished
        // becomes true.
        if (this.frame > this.frameLimit) {
            this.frame = this.type == 0
                ? this.frameLimit - 6
                : (this.type == 1
                ? this.frameLimit - 2
                : this.frameLimit);
            this.finished = true;
        }
        boolean updated = false;
        switch (this.type) {
            case 2: {
                switch (this.frame + 1) {
                    case 2: {
                        this.textBox.setText(this.captionLines.getLine(0));
                        updated = true;
                        break;
                    }
                    case 19: {
                        this.textBox.setText(this.captionLines.getLine(1));
                        updated = true;
                        break;
                    }
                    case 31: {
                        this.textBox.setText(this.captionLines.getLine(2));
                        updated = true;
                        break;
                    }
                    case 48: {
                        this.textBox.setText(this.captionLines.getLine(3));
                        updated = true;
                        break;
                    }
                    case 77: {
                        this.textBox.setText(this.captionLines.getLine(4));
                        updated = true;
                    }
                }
                break;
            }
            case 3: {
                switch (this.frame + 1) {
                    case 2: {
                        this.textBox.setText(this.captionLines.getLine(0));
                        updated = true;
                        break;
                    }
                    case 3: {
                        this.textBox.setText(this.captionLines.getLine(1));
                        updated = true;
                        break;
                    }
                    case 24: {
                        this.textBox.setText(this.captionLines.getLine(2));
                        updated = true;
                    }
                }
            }
        }
        // Layout runs only when a caption changed, not on every frame; the text is then made white
        // with no scroll bar in a 240 by 240 box.
        if (updated) {
            this.textBox.layoutText(220, "\n", null, true, true);
            this.textBox.textColor = 16777215;
            this.textBox.scrollBarWidth = 0;
            this.textBox.setSize(240, 240);
        }
    }

    /**
     * Returns the number of extra paint calls each frame lasts: paint methods advance when tick >
     * delay, so a delay d shows a frame for d + 1 calls. Type 2 uses 3 up to cue 30 and 2 after it
     * (frame 29 gives cue 30 and 3, frame 30 gives cue 31 and 2). Type 3 holds cue 2 with 71 and
     * uses 2 for every other cue. Any other type gets 0.
     */
    private int frameDelay() {
        int delay = 0;
        switch (this.type) {
            case 0:
            case 1: {
                delay = 1;
                break;
            }
            case 2: {
                delay = 2;
                if (this.frame + 1 > 30) break;
                delay = 3;
                break;
            }
            case 3: {
                switch (this.frame + 1) {
                    case 2: {
                        delay = 71;
                        return delay;
                    }
                }
                delay = 2;
            }
        }
        return delay;
    }

    private void loadResources() {
        this.frame = 0;
        this.tick = 0;
        this.finished = false;
        // Runs after the counters are reset, so types 1 to 3 rebuild their archives from scratch;
        // for type 0 it does nothing and any archives already loaded are kept.
        this.dispose();
        switch (this.type) {
            case 0: {
                if (resMeta == null) {
                    resMeta = new ResourceCache("animdata", 49);
                }
                // 41 frames match resMeta entries 0 to 41, which paintTitle draws by frame.
                this.frameLimit = 41;
                break;
            }
            case 1: {
                // Menu frames 0 to 6 read resMeta entries 42 to 48, the last entries of the 49.
                this.frameLimit = 6;
                if (resMeta == null) {
                    resMeta = new ResourceCache("animdata", 49);
                }
                if (mainSprite == null) {
                    try {
                        mainSprite = new BinArchive("mmenu", 20, 20);
                        // The archive's stream is closed right after construction, once the
                        // archive has been read.
                        mainSprite.closeStream();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 2: {
                // Type 2 starts its sliding and blinking accumulators from zero.
                this.frameLimit = 89;
                this.scrollX = 0;
                this.slideShift = 0;
                this.blinkCounter = 0;
                this.slideInX = 0;
                break;
            }
            case 3: {
                this.frameLimit = 41;
                // Starts the letterbox bars of paintIntro at 46 pixels.
                this.slideOffset = 46;
                this.frameIndexTable = new int[]{
                    0, 0, 0, 0, 0, 0,
                        0, 1, 2, 1, 2, 1,
                    2, 3, 2, 3,
                };
                this.offsetXTable = new int[]{
                    15, 9, 18, 15, 15,
                        0, 15, 14, 14, 14,
                    14, 14, 14, 14, 14,
                    14
                };
                this.offsetYTable = new int[]{
                    13, 31, 46, 56, 60,
                        0, 60, 62, 62, 62,
                    62, 62, 62, 62, 62,
                    62
                };
                this.offsetTable = new int[]{
                    0, 0, 8, 16, 26, 37,
                        45, 53, 62, 56, 61, 60,
                    61, 61, 61, 61, 61, 61,
                    61, 61, 61, 61, 61, 61,
                    61, 61, 61, 61, 61, 61
                };
                this.flashAlphas = new int[]{
                    20, 40, 70, 100,
                        100, 70, 40, 20
                };
            }
        }
        switch (this.type) {
            case 2:
            case 3: {
                this.captionLines = new TextView();
                try {
                    // Loads the caption lines; updateScript copies single lines from captionLines
                    // into textBox at set cues.
                    this.captionLines.loadText(GameScreen.resourceFile.openEntry(this.type == 2 ? 16 : 11));
                    GameScreen.resourceFile.closeStream();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.textBox = new TextView();
            }
        }
        // Archives are built only when no set exists, so a set left by a type 0 instance is reused
        // as it stands, with any slots it skipped still null.
        if (sprites == null) {
            System.out.println("init bin??");
            try {
                sprites = new BinArchive[3];
                for (int i = 0; i < sprites.length; ++i) {
                    String binName;
                    // anim00 is only needed by the title and menu, anim01 only by the cutscenes
                    switch (i) {
                        case 0: {
                            if (this.type != 0 && this.type != 1) continue;
                            break;
                        }
                        case 1: {
                            if (this.type == 0 || this.type == 1) continue;
                        }
                    }
                    StringBuffer sb = new StringBuffer().append("anim");
                    // Builds a two-digit name, for example i = 0 gives anim00 and i = 2 gives
                    // anim02.
                    binName = new StringBuffer().append(sb).append(i < 10 ? new StringBuffer().append("0").append(i).toString() : new StringBuffer().append("").append(i).toString()).toString();
                    if (sprites[i] != null) continue;
                    // Slots that are already loaded are kept; the size for slot i comes from
                    // SIZES[i] for both arguments.
                    sprites[i] = new BinArchive(binName, IntroAnimation.SIZES[i], IntroAnimation.SIZES[i]);
                }
            } catch (Exception e2) {
                // An exception ends the loop, so slots after the failing one stay null.
                e2.printStackTrace();
            }
        }
    }

    public final void paintScene(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 240);
        int cue = this.frame + 1;
        // The backdrop, image 0 of anim01, is shown over cues 2 to 30 and from cue 81 on; anim01
        // is reloaded here if the slot was left null.
        if (cue >= 2 && cue <= 30 || cue >= 81) {
            if (sprites[1] == null) {
                try {
                    sprites[1] = new BinArchive("anim01", 19, 19);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            graphics.drawImage(sprites[1].getCachedImage(0), 120, 52, 17);
        }
        // Cues 5 to 14 scroll image 17 left by 26 pixels per paint call from x 421, reaching 161
        // after 10 calls.
        if (cue >= 5 && cue <= 14) {
            graphics.drawImage(sprites[1].getCachedImage(17), 421 - this.scrollX, 52, 20);
            this.scrollX += 26;
        } else if (cue >= 20 && cue <= 30) {
            if (sprites[2] == null) {
                try {
                    sprites[2] = new BinArchive("anim02", 7, 7);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sprites[2].getCachedImage(5);
            ImageDrawer.drawRegion(sprites[2].currentImage, 60 + this.slideShift, 52, 0, 0, sprites[2].currentImage.getWidth(), 146, 24);
            sprites[2].getCachedImage(0);
            ImageDrawer.drawRegion(sprites[2].currentImage, 160 - this.slideShift, 52, 0, 0, sprites[2].currentImage.getWidth(), 146, 20);
            this.slideShift += 3;
            sprites[2].getCachedImage(1);
            for (int i = 0; i < 10; ++i) {
                ImageDrawer.drawRegion(sprites[2].currentImage, i * 25, 198, 0, 0, 25, 20, 36);
            }
        } else if (cue >= 32 && cue <= 47) {
            // After cue 35 every even cue shakes the centre image down by one pixel and adds image
            // 7; the three small sprites use image 14 up to cue 35 and image 5 after it.
            int yOff = 0;
            if (cue > 35 && cue % 2 == 0) {
                yOff = 1;
            }
            graphics.drawImage(sprites[1].getCachedImage(3), 120, 52 + yOff, 17);
            if (yOff > 0) {
                graphics.drawImage(sprites[1].getCachedImage(7), 114, 60, 20);
            }
            sprites[1].getCachedImage(cue <= 35 ? 14 : 5);
            for (int i2 = 0; i2 < 3; ++i2) {
                GameCanvas.drawSprite(sprites[1].currentImage, i2 == 0 ? 95 : (i2 == 1 ? 145 : 120), 52 + (i2 < 2 ? 90 : 110), 3, cue != 33 && cue != 35 ? 0 : 2);
            }
        } else if (cue >= 49 && cue <= 66) {
            int clipH = 0;
            // Image 15 is revealed downward in sixths: cue 51 gives (51 - 50) * 146 / 6 = 24
            // pixels, cue 56 gives 146, and cue 57 gives 170, capped to 146.
            if ((clipH = (cue - 49 - 1) * 146 / 6) > 146) {
                clipH = 146;
            }
            sprites[1].getCachedImage(15);
            GameCanvas.drawImageClipped(sprites[1].currentImage, 172, 52, 0, 0, sprites[1].currentImage.getWidth(), clipH);
            if (cue == 54 || cue == 56 || cue == 58) {
                sprites[1].getCachedImage(18);
                graphics.drawImage(sprites[1].currentImage, 147, 52, 20);
            }
            if (cue >= 54 && cue <= 66) {
                // From cue 57 even cues, and cue 66, move image 9 up and left by one pixel; odd
                // cues from 57 add image 8, and image 4 too up to cue 63.
                int shift = cue >= 57 && cue % 2 == 0 || cue == 66 ? 1 : 0;
                sprites[1].getCachedImage(9);
                graphics.drawImage(sprites[1].currentImage, 30 - shift, 198 - shift, 36);
                if (cue >= 57 && cue % 2 == 1) {
                    sprites[1].getCachedImage(8);
                    graphics.drawImage(sprites[1].currentImage, 48, 194, 36);
                    if (cue >= 57 && cue <= 63 && cue % 2 == 1) {
                        sprites[1].getCachedImage(4);
                        graphics.drawImage(sprites[1].currentImage, 19, 170, 36);
                    }
                }
            }
        } else if (cue >= 67 && cue <= 76) {
            // Slides image 2 in from the left in about 9 steps until its left edge sits at (240 -
            // w) / 2. Example, w = 100: the target is 170, the step is 18, the tenth call reaches
            // 180 and is capped to 170, so the image is drawn at x 70.
            sprites[1].getCachedImage(2);
            int w = sprites[1].currentImage.getWidth();
            graphics.drawImage(sprites[1].currentImage, this.slideInX - w, 92, 20);
            this.slideInX += (w + (240 - w) / 2) / 9;
            if (this.slideInX >= w + (240 - w) / 2) {
                this.slideInX = w + (240 - w) / 2;
            }
        } else if (cue == 78 || cue == 80) {
            // Cues 78 and 80 flash the screen red and reset slideShift for the final phase.
            graphics.setColor(0xFF0000);
            graphics.fillRect(0, 0, 240, 240);
            this.slideShift = 0;
        } else if (cue >= 81) {
            if (cue == 86) {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 52, 240, 146);
            }
            sprites[2].getCachedImage(5);
            ImageDrawer.drawRegion(sprites[2].currentImage, 180 - this.slideShift, 52, 0, 0, sprites[2].currentImage.getWidth(), 146, 20);
            sprites[2].getCachedImage(0);
            ImageDrawer.drawRegion(sprites[2].currentImage, 60 + this.slideShift, 52, 0, 0, sprites[2].currentImage.getWidth(), 146, 24);
            // In the final phase the two images move 35 pixels per paint call, capped at 177.
            this.slideShift += 35;
            if (this.slideShift >= 177) {
                this.slideShift = 177;
            }
            int index = 0;
            // Over cues 81 to 85 black bars at the top and bottom shrink and the tile strip rises
            // with the bottom bar: cue 81 gives index 94 and a top bar 27 pixels tall, cue 85
            // gives 31 and 9.
            if (cue <= 85) {
                index = (6 - (cue - 81)) * 94 / 6;
                graphics.setColor(0);
                graphics.fillRect(0, 52, 240, (6 - (cue - 81)) * 27 / 6);
                graphics.fillRect(0, 198 - index, 240, index);
            }
            sprites[2].getCachedImage(1);
            for (int i3 = 0; i3 < 10; ++i3) {
                ImageDrawer.drawRegion(sprites[2].currentImage, i3 * 25, 198 - index, 0, 0, 25, 20, 36);
            }
            if (cue >= 87) {
                // From cue 87 blinkCounter cycles through 0 to 3 * delay - 1, so images 2, 3 and 4
                // each last delay paint calls; with delay 2 the sequence is 2, 2, 3, 3, 4, 4.
                sprites[2].getCachedImage(2 + this.blinkCounter / this.frameDelay());
                graphics.drawImage(sprites[2].currentImage, 120, 240, 33);
                this.blinkCounter = (this.blinkCounter + 1) % (3 * this.frameDelay());
            }
        }
        // Over cues 15 to 23 five black bars grow and then shrink: cue 15 gives 0, cue 19 and cue
        // 20 give 146, cue 23 gives 36.
        if (cue >= 15 && cue <= 23) {
            int n = 0;
            if (cue >= 15 && cue <= 19) {
                n = (cue - 15) * 146 / 4;
            } else if (cue >= 20) {
                n = (5 - (cue - 19)) * 146 / 4;
            }
            graphics.setColor(0);
            graphics.fillRect(60, 52, 120, n);
            graphics.fillRect(0, 52, 30, n);
            graphics.fillRect(210, 52, 30, n);
            graphics.fillRect(30, 198 - n, 30, n);
            graphics.fillRect(180, 198 - n, 30, n);
        }
        // Darkening levels 80, 50 and 20 are passed to fillAlpha over the backdrop, in turn at
        // cues 2 to 4 and 32 to 34 and in reverse at 28 to 30, 45 to 47 and 73 to 75, and 90 at
        // cue 76.
        switch (cue) {
            case 2: 
            case 30: 
            case 32: 
            case 47: 
            case 75: {
                ImageDrawer.fillAlpha(0, 52, 240, 146, 0, 80);
                break;
            }
            case 3: 
            case 29: 
            case 33: 
            case 46: 
            case 74: {
                ImageDrawer.fillAlpha(0, 52, 240, 146, 0, 50);
                break;
            }
            case 4: 
            case 28: 
            case 34: 
            case 45: 
            case 73: {
                ImageDrawer.fillAlpha(0, 52, 240, 146, 0, 20);
                break;
            }
            case 76: {
                ImageDrawer.fillAlpha(0, 52, 240, 146, 0, 90);
            }
        }
        if (cue >= 5 && cue <= 16 || cue >= 20 && cue <= 30 || cue >= 32 && cue <= 64 && cue != 48 || cue >= 81) {
            // The caption sits above the bottom edge: y is 240 minus its line count times the
            // per-line value from TextView.originOffset, minus 45.
            this.textBox.drawAligned(10, 240 - this.textBox.lineCount * TextView.originOffset(false, 5) - 30 - 15, 20, true, 0);
        }
        // The splash overlay is drawn on each call until the timeline has finished.
        if (!this.finished) {
            GameController.drawSplash();
        }
        // Counting ticks after drawing means the frame just drawn is the one a new cue's caption
        // applies to on the next advance.
        ++this.tick;
        if (this.tick > this.frameDelay()) {
            this.tick = 0;
            this.updateScript();
        }
    }

    /**
     * Type 3 timeline, driven by the offset, index and alpha tables that loadResources sets for
     * that type.
     */
    public final void paintIntro(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 240);
        int cue = this.frame + 1;
        // Cues 3 to 22 show image 1; from cue 24 two panels frame image 16, which falls by
        // offsetTable, with image 6 on top from cue 35 except at cue 37.
        if (cue >= 3 && cue <= 22) {
            graphics.drawImage(sprites[1].getCachedImage(1), 120, 63, 17);
        } else if (cue >= 24) {
            ImageDrawer.drawRegion(sprites[2].getCachedImage(5), 30, 63, 26, 15, 37, 117, 20);
            ImageDrawer.drawRegion(sprites[2].getCachedImage(0), 210, 63, 59, 14, 37, 117, 24);
            graphics.drawImage(sprites[1].getCachedImage(16), 120, 63 + this.offsetTable[cue - 24], 17);
            if (cue >= 35 && cue != 37) {
                graphics.drawImage(sprites[1].getCachedImage(6), 123, 63 + this.offsetTable[cue - 24] + 9, 20);
            }
        }
        if (cue >= 3 && cue <= 6) {
            graphics.setColor(0);
            graphics.fillRect(0, 63, 240, this.slideOffset);
            graphics.fillRect(0, 179 - this.slideOffset, 240, this.slideOffset);
            // The bars shrink only on the last paint call of a frame, when tick equals
            // frameDelay(), giving heights 46, 32, 18 and 4 over cues 3 to 6.
            this.slideOffset -= this.tick == this.frameDelay() ? 14 : 0;
        } else if (cue >= 7 && cue <= 22 && cue != 12) {
            // Cues 7 to 22 place sprite 10 + frameIndexTable at offsets from (120, 63); cue 12
            // draws nothing here.
            sprites[1].getCachedImage(10 + this.frameIndexTable[cue - 7]);
            graphics.drawImage(sprites[1].currentImage, 120 + this.offsetXTable[cue - 7], 63 + this.offsetYTable[cue - 7], 3);
        }
        if (cue >= 20 && cue <= 27) {
            // White flash over cues 20 to 27 using alphas 20, 40, 70, 100, 100, 70, 40, 20.
            ImageDrawer.fillAlpha(19, 63, 202, 116, 16777215, this.flashAlphas[cue - 20]);
        }
        // True for every cue from 2 except 23; at cue 2 the caption is centred vertically, and
        // afterwards it is drawn at y 199.
        if (cue == 2 || cue >= 3 && cue <= 22 || cue >= 24) {
            this.textBox.drawAligned(10, cue == 2 ? (240 - this.textBox.lineCount * TextView.originOffset(false, 5)) / 2 : 199, 20, true, 0);
        }
        // Cues 41 and 42 fade to black by 15 per tick: with delay 2, cue 41 gives 15, 30, 45 and
        // cue 42 gives 65, 80, 95; cue 42 is the held last frame, so it repeats.
        if (cue == 41) {
            ImageDrawer.fillAlpha(0, 0, 240, 240, 0, 15 + this.tick * 15);
        }
        if (cue == 42) {
            ImageDrawer.fillAlpha(0, 0, 240, 240, 0, 65 + this.tick * 15);
        }
        ++this.tick;
        if (this.tick > this.frameDelay()) {
            this.tick = 0;
            this.updateScript();
        }
        // Unlike paintScene, the splash overlay is drawn on every call, finished or not.
        GameController.drawSplash();
    }

    public final void paintMenu(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 240);
        // Frames 0 to 6 pick resMeta entries 42 to 48 as the background, and the button panel
        // rises as frames pass: y 220, then 195, then 170 from frame 2 on.
        resMeta.loadEntry(42 + this.frame);
        resMeta.drawCurrent(0, 0, 0);
        int buttonY = this.frame == 0 ? 220 : (this.frame == 1 ? 195 : 170);
        Graphics g = graphics;
        IntroAnimation c = this;
        mainSprite.getCachedImage(0);
        if (mainSprite.currentImage != null) {
            // The panel is clipped to 176 by 42 at x 32; nine copies of image 0, 21 pixels apart,
            // fill its top row.
            g.setClip(32, buttonY, 176, 42);
            for (int j = 0; j < 9; ++j) {
                g.drawImage(mainSprite.currentImage, 32 + j * 21, buttonY, 20);
            }
            g.setClip(0, 0, 240, 240);
        }
        // Advanced on each paint call, so the wave image (1 + offset, one of images 1 to 4) and
        // the arrow bounce animate at the paint rate.
        c.splashIndex = (c.splashIndex + 1) % 6;
        mainSprite.getCachedImage(1 + c.splashOffsets[c.splashIndex]);
        g.setClip(32, buttonY, 176, 42);
        if (mainSprite.currentImage != null) {
            for (int i = 0; i < 10; ++i) {
                g.drawImage(mainSprite.currentImage, 32 + i * 19, buttonY + 21, 6);
            }
        }
        g.setClip(0, 0, 240, 240);
        mainSprite.getCachedImage(5);
        if (mainSprite.currentImage != null) {
            g.drawImage(mainSprite.currentImage, 120, buttonY + 21 - 10, 3);
        } else {
            // If image 5 is missing, a UI panel is drawn in its place.
            GameController.loadUiImages();
            DialogBox.drawPanel(GameCanvas.graphics, GameController.uiImages.getCachedImage(37), 2229562, 80, 46, buttonY, 148, 40);
        }
        // The label image is 7 plus the selected item id, so ids 0 to 10 use images 7 to 17.
        mainSprite.getCachedImage(7 + this.getSelectedIndex());
        g.drawImage(mainSprite.currentImage, 120, buttonY + 21 + 3, 3);
        // The up arrow sits above the panel and the down arrow below it, moved apart by the
        // current bounce offset.
        IntroAnimation.paintButton(g, 0, 120, buttonY - 5 - this.splashOffsets[this.splashIndex], 33);
        IntroAnimation.paintButton(g, 1, 120, buttonY + 42 + this.splashOffsets[this.splashIndex], 17);
        // Input is read only after the intro frames have finished and while no dialog is open.
        // Codes -2 and 56 (the character '8') move down and codes -1 and 50 (the character '2')
        // move up, wrapping between 0 and 6.
        if (this.finished && !DialogBox.isOpen()) {
            switch (GameCanvas.lastKey) {
                case -2: 
                case 56: {
                    ++this.selectedOption;
                    if (this.selectedOption <= 6) break;
                    this.selectedOption = 0;
                    break;
                }
                case -1: 
                case 50: {
                    --this.selectedOption;
                    if (this.selectedOption >= 0) break;
                    this.selectedOption = 6;
                }
            }
        }
        ++this.tick;
        if (this.tick > this.frameDelay()) {
            this.tick = 0;
            this.updateScript();
        }
    }

    /**
     * Example: selectedOption 3 returns optionOrder[3] = 10.
     */
    public final int getSelectedIndex() {
        return optionOrder[this.selectedOption];
    }

    /**
     * Draws image 6 of mainSprite at x 120 whatever width is: type 0 flips it vertically and type
     * 1 draws it plain, and both add a number from UI image 46 (2 for type 0, 8 for type 1)
     * through HudRenderer.drawNumber. Types 2 and 3 draw the image as sprite variants 5 and 4,
     * with numbers 4 and 6 placed slightly off centre.
     */
    private static void paintButton(Graphics graphics, int type, int width, int height, int mask) {
        Image root = mainSprite.getCachedImage(6);
        switch (type) {
            case 0: {
                GameCanvas.drawFlippedV(root, 120, height, mask);
                GameMenu.getUiBin().getCachedImage(46);
                HudRenderer.drawNumber(GameMenu.getUiBin().currentImage, 120, height, 2, mask, 11);
                break;
            }
            case 1: {
                graphics.drawImage(root, 120, height, mask);
                GameMenu.getUiBin().getCachedImage(46);
                HudRenderer.drawNumber(GameMenu.getUiBin().currentImage, 120, height, 8, mask, 11);
                break;
            }
            case 2: {
                GameCanvas.drawSprite(root, 120, height, mask, 5);
                GameMenu.getUiBin().getCachedImage(46);
                HudRenderer.drawNumber(GameMenu.getUiBin().currentImage, 114, height + 3, 4, mask, 11);
                break;
            }
            case 3: {
                GameCanvas.drawSprite(root, 120, height, mask, 4);
                GameMenu.getUiBin().getCachedImage(46);
                HudRenderer.drawNumber(GameMenu.getUiBin().currentImage, 121, height + 3, 6, mask, 11);
            }
        }
    }

    public final void paintTitle(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 240);
        // Each title frame draws the matching resMeta entry, 0 to 41, shifted up 30 pixels.
        resMeta.loadEntry(this.frame);
        resMeta.drawCurrent(0, -30, 0);
        // Frame 6 flashes white, frame 13 dims with 50, and frames 23 to 26 fade a white overlay
        // with 100, 75, 50 and 25.
        if (this.frame == 6) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 240, 240);
        } else if (this.frame == 13) {
            ImageDrawer.fillAlpha(0, 0, 240, 240, 0, 50);
        } else if (this.frame >= 23 && this.frame <= 26) {
            ImageDrawer.fillAlpha(0, 0, 240, 240, 16777215, (4 - (this.frame - 23)) * 100 / 4);
        }
        // After finishing, the prompt shows only on frames where frame % 4 < 2, which in the 35 to
        // 41 loop are 36, 37, 40 and 41; if image 6 is missing the prompt is drawn as outlined
        // text.
        if (this.finished && this.frame % 4 < 2 && sprites[2] != null) {
            sprites[2].getCachedImage(6);
            if (sprites[2].currentImage != null) {
                graphics.drawImage(sprites[2].currentImage, 120, 25, 33);
            } else {
                MathUtil.drawOutlined("按任意键开始", 16777215, 647160, 120, 230, 33);
            }
        }
        // a key press skips ahead to the looping end of the title
        if (this.frame > 1 && this.frame < this.frameLimit - 6 && MathUtil.anyKeyPressed()) {
            this.frame = this.frameLimit - 6;
        }
        // The frame < 35 test is false throughout the loop, so the splash overlay is drawn only
        // before the loop is reached.
        if ((!this.finished || this.frame % 4 >= 2) && this.frame < this.frameLimit - 6) {
            GameController.drawSplash();
        }
        ++this.tick;
        if (this.tick > this.frameDelay()) {
            this.tick = 0;
            this.updateScript();
        }
    }
}
