package st;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet: it shows the one GameCanvas, whose frame loop runs the game.
 */
public class STA extends MIDlet {

    /**
     * Set in the constructor, so it refers to the MIDlet from the moment the system creates it.
     */
    public static STA instance;
    private GameCanvas canvas;

    public STA() {
        instance = this;
    }

    protected void startApp() {
        // Only the first start builds the canvas, which starts its frame thread; later starts
        // resume that canvas.
        if (this.canvas == null) {
            this.canvas = new GameCanvas();
            this.canvas.setFullScreenMode(true);
        } else {
            // Started again after pauseApp.
            this.canvas.resume();
        }
        // Setting the canvas that is already shown would hide it again in this host.
        if (Display.getDisplay(this).getCurrent() != this.canvas) {
            Display.getDisplay(this).setCurrent(this.canvas);
        }
    }

    protected void pauseApp() {
        if (this.canvas != null) {
            this.canvas.pause();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (this.canvas != null) {
            // The frame loop ends after its current frame; this does not wait for the thread.
            this.canvas.stop();
        }
    }
}
