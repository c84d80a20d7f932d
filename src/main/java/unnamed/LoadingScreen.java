/*
 * Draws three scenes chosen by GameScreen.currentScene: a 9x9 grid of shrinking squares before
 * scene 0 is requested, a prompt asking whether to turn sound on, and an intro animation while
 * step is 0 or otherwise a progress bar. During the bar, updateLoading starts a BackgroundTask
 * thread on even progress values and waits on odd ones until stopLoadThread marks the load done.
 * At progress 120 it requests scene 4. release frees the images of the scene just left, and the
 * load state is static, guarded by class-level synchronized methods.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen
{

    /**
     * Replaced by each constructor call; the static load methods reach the owner only through it.
     */
    private static GameScreen owner;
    /**
     * Archive of the intro frames, opened in startLoading and emptied and dropped by release after
     * scene 5.
     */
    private static BinArchive soundLoader = null;
    private Image picture;
    /**
     * Frame counter of the current scene; a negative value counts blank frames still to show.
     */
    private int frame;
    /**
     * Scene 1 uses it as the shrink counter; in scene 5, 0 plays the intro and any other value
     * shows the progress bar.
     */
    private int step;
    /**
     * runLoad calls the owner only while this is at least -1; it is set to -100 once loading
     * reaches 120.
     */
    private static int loadStage = 0;
    // Packed offsets: low 16 bits x, high 16 bits y
    private int colorsA[];
    private int colorsB[];
    /**
     * Each entry drives one 3-frame step of the intro: bits 0-3 enable the four parts, and bit 4+k
     * picks the image. Bit 8+k picks colorsB over colorsA, and bits 12+2k pick a nibble of mask.
     * Example: 0x58001 enables part 0 only, with image 0, colorsA[0] and nibble 0.
     */
    private int patterns[];
    /**
     * Packed offsets in the same x/y layout: entry 0 for image 2, entries 1 and 2 for images 3 and
     * 4, and entries 3 and 4 for images 5 and 6.
     */
    private int pixels[];
    /**
     * Four 4-bit values; a 2-bit selector n shifts by n*4, so 0x3210 yields n itself.
     */
    private int mask;
    private static int loadIndex = 0;
    private static boolean loadDone = true;
    private static BackgroundTask loader;
    /**
     * Advanced by 5 every other tick; the bar clamps it to 1..100 while loading runs on to 120.
     */
    private static int progress = 0;

    public LoadingScreen(GameScreen gamescreen)
    {
        frame = 0;
        step = 0;
        colorsA = new int[] {
            0x5a0031, 0x230065, 0x1c0020, 0x410050
        };
        colorsB = new int[] {
            0x520034, 0x25005f, 0x230024, 0x410049
        };
        patterns = new int[] {
            0x58001, 0x58003, 0x5b013, 0x53033, 0x53037, 0x5303f, 0x930ff, 0xfffff
        };
        pixels = new int[] {
            0x3a0039, 0x3c003c, 0x4e003d, 0x2a0049, 0x260048
        };
        mask = 0x3210;
        owner = gamescreen;
    }

    public final void startLoading()
    {
        switch(GameScreen.currentScene)
        {
        default:
            break;

        // Sets step to 1, so after two blank frames (frame -2) scene 5 goes straight to the
        // progress bar. A failure to open the archive is ignored.
        case 5:
            Logger.logLevel("Change to loading.", (byte)1);
            frame = 0;
            step = 1;
            try
            {
                soundLoader = new BinArchive("load", 8, 5);
                soundLoader.closeStream();
            }
            catch(Exception exception) { }
            frame = -2;
            // Starting at -1, an odd value, lets the first update pass without starting a load,
            // since loadDone begins true.
            progress = -1;
            break;

        case 4:
            break;
        }
    }

    public final void render()
    {
        switch(GameScreen.currentScene)
        {
        case 1:
        {
            GameCanvas.fillScreen(0xffffff);
            GameCanvas.graphics.setColor(0);
            boolean flag = true;
            for(int i = 0; i < 9; i++)
            {
                for(int i1 = 0; i1 < 9; i1++)
                {
                    // Square side is 33 + i + i1 - step, clamped to 30, so top-left squares shrink
                    // first. At step 40, (0,0) gets -7 and is skipped while (8,8) gets 9.
                    int j = (i + i1 + 30) - step + 3;
                    int k = (i + i1 + 30) - step + 3;
                    if(j < 0 || k < 0)
                        continue;
                    if(j > 30)
                        j = 30;
                    if(k > 30)
                        k = 30;
                    // (30 - j) >> 1 centres each square in its 30-pixel cell.
                    GameCanvas.graphics.fillRect(i * 30 + (30 - j >> 1), i1 * 30 + (30 - k >> 1), j, k);
                    flag = false;
                }

            }

            step++;
            // flag stays true only once every square is negative, which happens from step 50 on,
            // because the largest side is 16 + 33 - step.
            if(flag)
                owner.requestScene(0);
            break;
        }

        case 4:
        {
            Graphics graphics = GameCanvas.graphics;
            GameCanvas.fillScreen(0);
            // Key -7 mutes the music and leaves the scene. Key -6 turns sound on: with music off
            // and a saved volume it uses volume*20 and its double (volume 3 gives 60 and 120),
            // otherwise 40 and 80, and saves volume 2.
            switch(GameCanvas.lastKey)
            {
            case -7:
                MusicPlayer.setVolume(0, 0);
                owner.requestScene(0);
                break;

            case -6:
                int j1 = 0;
                if(!GameScreen.musicOn && GameScreen.volume > 0)
                {
                    j1 = GameScreen.volume * 20;
                    MusicPlayer.setVolume(j1, j1 << 1);
                } else
                {
                    MusicPlayer.setVolume(40, 80);
                    GameScreen.saveVolume(2);
                }
                System.out.println(new StringBuffer().append("puncode ").append(MusicPlayer.getVolume()).toString());
                owner.requestScene(0);
                break;
            }
            // While the picture is null, image 7 of the archive is loaded again each frame, and it
            // is kept until release clears it after scene 4.
            if(picture == null)
                try
                {
                    BinArchive binarchive = new BinArchive("load", 8, 0);
                    binarchive.closeStream();
                    picture = binarchive.getCachedImage(7);
                    binarchive.clearCache();
                    System.gc();
                }
                catch(Exception exception)
                {
                    Logger.logLevel(new StringBuffer().append("err @ create sound pic : ").append(exception.getMessage()).toString(), (byte)3);
                }
            if(picture != null)
                graphics.drawImage(picture, 120, 120, 33);
            graphics.setColor(0xffffff);
            graphics.drawString("开启声音？", 120, 125, 17);
            GameScreen.drawTopLabel("是", 0xffffff);
            GameScreen.drawBottomLabel("否", 0xffffff);
            break;
        }

        case 5:
        {
            GameCanvas.fillScreen(0);
            Graphics graphics = GameCanvas.graphics;
            // Negative frames are blank, so startLoading's -2 shows two black frames first.
            if(frame < 0)
            {
                GameCanvas.fillScreen(0);
                frame++;
                break;
            }
            if(step == 0)
            {
                GameCanvas.fillScreen(0);
                // Frames 0-21 play the pattern table at one entry per 3 frames, so frame/3 stays
                // within 0-7.
                if(frame < 22)
                {
                    for(int k1 = 0; k1 < 4; k1++)
                        if((patterns[frame / 3] >> k1 & 1) != 0)
                        {
                            // The mask nibble chosen by the part's two selector bits becomes the
                            // second getImage argument.
                            soundLoader.getImage(patterns[frame / 3] >> k1 + 4 & 1, (byte)(mask >> ((patterns[frame / 3] >> 12 + (k1 << 1) & 3) << 2) & 0xf));
                            int l1 = (patterns[frame / 3] >> k1 + 8 & 1) != 0 ? colorsB[k1] : colorsA[k1];
                            graphics.drawImage(soundLoader.currentImage, 58 + (l1 & 0xffff), 42 + (l1 >> 16) & 0xffff, 3);
                        }

                } else
                {
                    soundLoader.getCachedImage(2);
                    graphics.drawImage(soundLoader.currentImage, 58 + (pixels[0] & 0xffff), 42 + (pixels[0] >> 16 & 0xffff), 3);
                    // Frame 22 covers the static image with a white flash.
                    if(frame <= 22)
                        GameCanvas.fillScreen(0xffffff);
                    if(frame > 22)
                    {
                        // From frame 23, image 6 shows while frame/3 is odd and image 5 otherwise;
                        // frame 24 gives 8, so image 5.
                        int l = (frame / 3) % 2 != 0 ? 6 : 5;
                        soundLoader.getCachedImage(l);
                        graphics.drawImage(soundLoader.currentImage, 58 + (pixels[l - 2] & 0xffff), 42 + (pixels[l - 2] >> 16 & 0xffff), 3);
                        soundLoader.getCachedImage(3);
                        graphics.drawImage(soundLoader.currentImage, 58 + (pixels[1] & 0xffff), 42 + (pixels[1] >> 16 & 0xffff), 3);
                        soundLoader.getCachedImage(4);
                        graphics.drawImage(soundLoader.currentImage, 58 + (pixels[2] & 0xffff), 42 + (pixels[2] >> 16 & 0xffff), 3);
                    }
                }
                frame++;
                // After frame 36 the intro ends and the progress bar takes over.
                if(frame > 36)
                {
                    frame = 0;
                    step = 1;
                }
            } else
            {
                GameCanvas.graphics.setColor(0x092329);
                GameCanvas.graphics.fillRect(80, 176, 80, 4);
                GameCanvas.graphics.setColor(0x044b74);
                GameCanvas.graphics.drawRect(79, 175, 82, 6);
                GameCanvas.graphics.setColor(0x2ec9c2);
                // Fill width is i2*80/100 with i2 clamped to 1..100; progress 50 fills 40 pixels.
                int i2 = progress <= 0 ? 1 : progress;
                if(i2 > 100)
                    i2 = 100;
                GameCanvas.graphics.fillRect(80, 176, (i2 * 80) / 100, 5);
                GameCanvas.graphics.setColor(0x13808d);
                GameCanvas.graphics.fillRect(80, 179, (i2 * 80) / 100, 2);
                updateLoading();
            }
            break;
        }
        }
    }

    public final void release()
    {
        // Keyed by the scene just left: scene 5 frees the intro archive, scene 4 the prompt
        // picture.
        switch(GameScreen.previousScene)
        {
        default:
            break;

        case 5:
            soundLoader.clearCache();
            soundLoader = null;
            System.gc();
            break;

        case 4:
            picture = null;
            break;
        }
    }

    /**
     * Fills the 240x240 screen black and draws a centred pause message and the resume label.
     */
    public static void drawPaused()
    {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 240, 240);
        GameCanvas.graphics.setColor(0xffffff);
        GameCanvas.graphics.drawString("游戏暂停中...", 120, 111, 17);
        GameScreen.drawTopLabel("继续游戏", 0xffffff);
    }

    /**
     * Records the stage to load, marks loading pending and starts a new BackgroundTask on its own
     * thread.
     */
    private static synchronized void startLoadThread(int i)
    {
        loadIndex = i;
        loadDone = false;
        loader = new BackgroundTask();
        (new Thread(loader)).start();
    }

    /**
     * Marking the load done lets updateLoading move past an odd progress value.
     */
    public static synchronized void stopLoadThread()
    {
        loadDone = true;
        loadIndex = -1;
        loader = null;
    }

    /**
     * Exceptions from the owner are logged and printed, not thrown on.
     */
    public static final synchronized void runLoad()
    {
        if(loadStage >= -1)
            try
            {
                owner.loadStage(loadIndex);
            }
            catch(Exception exception)
            {
                Logger.logLevel(new StringBuffer().append("loading err in loadByThread!!!").append(exception.getMessage()).toString(), (byte)3);
                exception.printStackTrace();
            }
    }

    private static void updateLoading()
    {
        // Acts on even ticks only: an even progress starts a load for that value, and an odd one
        // returns early while the last load is pending, holding progress back.
        if(GameScreen.waitTicks % 2 == 0)
            try
            {
                if(progress % 2 == 0)
                    startLoadThread(progress);
                else
                if(!loadDone)
                    return;
            }
            catch(Exception exception)
            {
                String s = exception.getMessage();
                if(Logger.isLevelEnabled(3))
                    System.out.println(new StringBuffer().append(Logger.getLevelTag((byte)3)).append("[").append("loading err:").append("]").append('\t').append('\t').append(s).toString());
            }
        // Setting loadStage to -100 stops runLoad from calling the owner after scene 4 is
        // requested.
        if(progress >= 120)
        {
            owner.requestScene(4);
            loadStage = -100;
        }
        // From -1, progress runs 4, 9, 14 and on, so loads start at 4, 14, 24, and each is waited
        // for at the following odd value.
        if(GameScreen.waitTicks % 2 == 0)
            progress += 5;
    }
}
