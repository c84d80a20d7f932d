/*
 * Parses a script stream: an unsigned count n, then n + 1 shorts whose last value is the total
 * length, then three byte layers of total + 1, total and total bytes. It closes the stream and
 * hands every array to a new ScriptVm bound to the owner.
 */
package unnamed;

import java.io.DataInputStream;

/** Reads a compiled script from a stream and prepares a ScriptVm from it. */
public final class ScriptLoader {
    public GameScreen owner;
    public ScriptVm runner;
    public boolean running = false;
    public int scriptId = -1;
    public int frameCount;
    public int totalFrames;
    public short[] frameDurations;
    public byte[] layerOne;
    public byte[] layerTwo;
    public byte[] layerThree;

    public ScriptLoader(GameScreen ctx) {
        this.owner = ctx;
        this.runner = null;
    }

    public final void load(DataInputStream stream) {
        try {
            frameCount     = stream.readUnsignedShort();
            frameDurations = new short[frameCount + 1];
            for (int i = 0; i <= frameCount; i++)
                frameDurations[i] = stream.readShort();

            // Example: frameCount 3 reads four shorts; if the fourth is 10, layerOne gets 11 bytes
            // and the other two layers 10 each.
            totalFrames = frameDurations[frameCount];
            layerOne    = new byte[totalFrames + 1];
            layerTwo    = new byte[totalFrames];
            layerThree  = new byte[totalFrames];
            stream.readFully(layerOne);
            stream.readFully(layerTwo);
            stream.readFully(layerThree);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each load replaces runner with a fresh ScriptVm.
        runner = new ScriptVm(owner);
        runner.load(frameCount, frameDurations, layerOne, layerTwo, layerThree);
        System.out.println("script loaded!  ");
    }
}
