package unnamed;

/** Runs one stage of the loading screen's work on its own thread, then marks the stage done. */
public final class BackgroundTask implements Runnable {

    public final void run() {
        LoadingScreen.runLoad();
        // Runs only after runLoad returns; if runLoad throws, the stage is not marked done.
        LoadingScreen.stopLoadThread();
    }
}
