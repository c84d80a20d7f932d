package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import java.util.Random;

/**
 * The one canvas of the game. Each frame is drawn into a 240 by 240 off-screen image through the
 * static graphics field and then flushed in paint. Key codes: -1 up, -2 down, -3 left, -4 right,
 * -5 fire, -6 left soft key, -7 right soft key, 48 to 57 digits, 42 '*', 35 '#'.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /** No key: the value lastKey and pressedKey hold when nothing is pressed. */
    public static final int NO_KEY = 268435455;
    /** Milliseconds per frame, about 16 frames a second. */
    private static final int FRAME_TIME = 60;

    public static Font font;
    public static int lineHeight;
    public static int screenWidth;
    /** The paint target of every helper. TileMap swaps it for an off-screen buffer while it draws. */
    public static Graphics graphics;
    /** Key pressed this frame, latched by MathUtil.beginFrame. */
    public static int lastKey = NO_KEY;
    /** Key held down. */
    public static int pressedKey = NO_KEY;
    /** Frames the held key has been down. */
    public static int frameCount;
    /** Held buttons, bit GameScreen.keyToButton(code). */
    public static int keyStates;
    /** Key pressed since the last frame; beginFrame moves it to lastKey. */
    static int queuedKey = NO_KEY;

    private static Image buffer;
    private static Graphics bufferGraphics;
    private static final Random random = new Random();
    private static boolean inputEnabled = true;
    private static boolean focus = true;
    private static int backgroundColor;
    /**
     * Save fields must lie within these 397 bytes. loadData truncates a longer record; a shorter
     * one leaves the remaining bytes unchanged.
     */
    private static byte[] saveBuffer = new byte[397];
    private static final String SAVE_STORE = "save";
    /** Touch areas, five ints each (code, x, y, w, h): those of the frame being drawn, and of the frame shown. */
    private static int[] touchAreas = new int[5 * 16];
    private static int touchAreaCount;
    private static int[] shownTouchAreas = new int[0];

    public GameScreen screen;
    private volatile boolean running;
    private volatile boolean paused;

    static {
        font = Font.getDefaultFont();
        lineHeight = font.getHeight();
        buffer = Image.createImage(240, 240);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setFont(font);
        graphics = bufferGraphics;
        screenWidth = buffer.getWidth();
    }

    public GameCanvas() {
        // The screen exists before the frame thread starts, so run never sees it null.
        this.screen = new GameScreen(this);
        this.running = true;
        new Thread(this).start();
    }

    /** The frame loop: scene change, scene paint, then the frame is shown. No frame runs while paused. */
    public final void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            // A paused loop sleeps one frame at a time, so stop() still ends it promptly.
            if (this.paused) {
                try {
                    Thread.sleep(FRAME_TIME);
                } catch (InterruptedException e) {
                }
                continue;
            }
            try {
                // Reset each frame because TileMap may leave graphics pointing at its own buffer.
                graphics = bufferGraphics;
                graphics.setClip(0, 0, 240, 240);
                this.screen.applyPendingScene();
                // Cleared before painting, so only the areas of this frame count.
                touchAreaCount = 0;
                this.screen.renderScene(graphics);
                // A new array is swapped in whole, so touchCode on the event thread sees either
                // the old set or the new one, never a half-written one.
                int[] shown = new int[touchAreaCount];
                System.arraycopy(touchAreas, 0, shown, 0, touchAreaCount);
                shownTouchAreas = shown;
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.repaint();
            // serviceRepaints returns after paint, so the buffer is not redrawn while it is being
            // flushed.
            this.serviceRepaints();
            // Example: a 45 ms frame waits 15 ms. A frame that overran still sleeps 1 ms, leaving
            // time to other threads.
            long wait = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Ends the frame loop after the current frame. */
    public final void stop() {
        this.running = false;
    }

    /** Hands on to the game's pause once, however many times the system reports it. */
    public final void pause() {
        // Repeated hideNotify or pauseApp calls reach onPause only once.
        if (!this.paused) {
            this.paused = true;
            this.screen.onPause();
        }
    }

    /** Hands on to the game's resume once after a pause. */
    public final void resume() {
        if (this.paused) {
            this.paused = false;
            this.screen.onResume();
        }
    }

    protected final void paint(Graphics g) {
        // Centres the view. Example: on a 240 by 320 screen it starts at y 40.
        int x = (this.getWidth() - 240) / 2;
        int y = (this.getHeight() - 240) / 2;
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.setColor(backgroundColor);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(buffer, x, y, 20);
    }

    protected final void hideNotify() {
        // An expected loss of focus (link, SMS) does not pause the game.
        if (focus) {
            this.pause();
        }
    }

    protected final void showNotify() {
        if (focus) {
            this.resume();
        }
    }

    protected final void keyPressed(int keyCode) {
        press(keyCode);
        int button = GameScreen.keyToButton(keyCode);
        // Bits are set only while input is enabled, but keyReleased always clears them, so a held
        // key cannot stick.
        if (inputEnabled && button >= 0) {
            keyStates |= 1 << button;
        }
    }

    protected final void keyReleased(int keyCode) {
        release(keyCode);
        int button = GameScreen.keyToButton(keyCode);
        if (button >= 0) {
            keyStates &= ~(1 << button);
        }
    }

    /**
     * Touches become key codes: a touch area of the frame on screen gives its code (the last drawn
     * first), the bottom 20 pixels are the soft keys (left third -6, right third -7, middle -5),
     * and anything else is the fire key.
     */
    protected final void pointerPressed(int x, int y) {
        press(touchCode(x - (this.getWidth() - 240) / 2, y - (this.getHeight() - 240) / 2));
    }

    protected final void pointerReleased(int x, int y) {
        release(pressedKey);
    }

    private static int touchCode(int x, int y) {
        int[] areas = shownTouchAreas;
        // Scanning from the end gives the area drawn last priority where areas overlap.
        for (int i = areas.length - 5; i >= 0; i -= 5) {
            if (x >= areas[i + 1] && x < areas[i + 1] + areas[i + 3] && y >= areas[i + 2] && y < areas[i + 2] + areas[i + 4]) {
                return areas[i];
            }
        }
        // The bottom 20 pixels of the 240-pixel view.
        if (y >= 220) {
            return x < 80 ? -6 : (x >= 160 ? -7 : -5);
        }
        return -5;
    }

    /** While the frame being drawn is on screen, a touch in the w by h box at (x, y) gives the code. */
    public static void addTouchArea(int code, int x, int y, int w, int h) {
        if (touchAreaCount + 5 <= touchAreas.length) {
            touchAreas[touchAreaCount++] = code;
            touchAreas[touchAreaCount++] = x;
            touchAreas[touchAreaCount++] = y;
            touchAreas[touchAreaCount++] = w;
            touchAreas[touchAreaCount++] = h;
        }
    }

    private static void press(int keyCode) {
        if (!inputEnabled) {
            return;
        }
        // Only the latest press before a frame survives; earlier presses in the same frame are
        // lost.
        queuedKey = keyCode;
        pressedKey = keyCode;
        frameCount = 0;
    }

    private static void release(int keyCode) {
        // Releasing a key other than the held one leaves pressedKey as is.
        if (pressedKey == keyCode) {
            pressedKey = NO_KEY;
        }
    }

    public static void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
        // Clears keys pressed before disabling, so they are not delivered later.
        if (!enabled) {
            queuedKey = NO_KEY;
            pressedKey = NO_KEY;
        }
    }

    /** False just before the game hands the device to a link or an SMS, true when it is back. */
    public static void setFocus(boolean hasFocus) {
        focus = hasFocus;
    }

    /** Colour around the 240 by 240 view. */
    public static void setBackground(int rgb) {
        backgroundColor = rgb;
    }

    /** Reads the save record into the buffer; a missing record leaves it all zero. */
    public static void loadData() {
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
            // The save is always record 1, the first id addRecord gives in a new store.
            if (store.getNumRecords() > 0) {
                byte[] data = store.getRecord(1);
                System.arraycopy(data, 0, saveBuffer, 0, Math.min(data.length, saveBuffer.length));
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveData() {
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, saveBuffer, 0, saveBuffer.length);
            } else {
                store.addRecord(saveBuffer, 0, saveBuffer.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A field id is byte offset * 16 + width; element index sits at offset + index * width. The
     * value is read big-endian and unsigned for widths below 4.
     */
    public static int readSaveField(int id, int index) {
        // Example: id 0x52 is offset 5, width 2; index 3 reads bytes 11 and 12.
        int width = id & 15;
        int offset = (id >> 4) + index * width;
        int value = 0;
        for (int i = 0; i < width; ++i) {
            // Width 4 gives a signed int; smaller widths are unsigned.
            value = value << 8 | saveBuffer[offset + i] & 0xff;
        }
        return value;
    }

    /** Stores the low bytes of value in the field; saveData writes the buffer out. */
    public static void writeSaveField(int value, int id, int index) {
        int width = id & 15;
        int offset = (id >> 4) + index * width;
        for (int i = width - 1; i >= 0; --i) {
            // Bits above width * 8 are dropped: 300 in a width-1 field stores 44.
            saveBuffer[offset + i] = (byte) value;
            value >>= 8;
        }
    }

    public static void writeSaveByte(byte value, int id) {
        // The byte is sign-extended, but a width-1 field stores the same byte.
        writeSaveField(value, id, 0);
    }

    public static void fillScreen(int rgb) {
        graphics.setColor(rgb);
        graphics.fillRect(0, 0, 240, 240);
    }

    /** Draws the whole image with a Sprite.TRANS_* transform at the anchor point. */
    public static void drawSprite(Image image, int x, int y, int anchor, int transform) {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    public static void drawMirrored(Image image, int x, int y, int anchor) {
        // Transform 2 is Sprite.TRANS_MIRROR.
        drawSprite(image, x, y, anchor, 2);
    }

    /** Upside down (TRANS_MIRROR_ROT180). */
    public static void drawFlippedV(Image image, int x, int y, int anchor) {
        drawSprite(image, x, y, anchor, 1);
    }

    /** Draws the w by h part at (sx, sy) at (x, y), top-left; parts past the image stay empty. */
    public static void drawImageClipped(Image image, int x, int y, int sx, int sy, int w, int h) {
        ImageDrawer.drawRegion(image, x, y, sx, sy, w, h, 20);
    }

    /** A random value from low to high, both included. */
    public static int randomInRange(int low, int high) {
        // Example: randomInRange(3, 3) is always 3. high below low makes nextInt throw
        // IllegalArgumentException.
        return low + random.nextInt(high - low + 1);
    }

    public static int nextIndex(int index, int count, boolean wrap) {
        // Example: nextIndex(4, 5, true) is 0; without wrap it stays at 4.
        return index + 1 < count ? index + 1 : (wrap ? 0 : count - 1);
    }

    public static int prevIndex(int index, int count, boolean wrap) {
        // Example: prevIndex(0, 5, true) is 4; without wrap it stays at 0.
        return index > 0 ? index - 1 : (wrap ? count - 1 : 0);
    }
}
