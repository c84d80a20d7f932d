package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and sound effects: the track "name" is the resource /sound/name.mid. One looped track
 * and one effect play at a time. The players are made and started on the playback thread, so a
 * slow or missing track never holds up a frame; a track that is missing or cannot play is
 * skipped.
 */
public final class MusicPlayer implements Runnable {

    /**
     * Guards every wanted, playing and volume field shared with the playback thread. run waits on
     * it.
     */
    private static final Object lock = new Object();
    private static Thread thread;
    /** The current looped track, kept over stops so it can be resumed; "" for none. */
    private static String currentTrack = "";
    /** The track that should be looping now, null for silence. */
    private static String wantedLoop;
    private static String playingLoop;
    private static String wantedEffect;
    private static Player loopPlayer;
    private static Player effectPlayer;
    private static int musicVolume = 100;
    private static int effectVolume = 100;
    private static boolean paused;

    public static void startPlaybackThread() {
        // Only the first call starts a thread; later calls do nothing.
        if (thread == null) {
            thread = new Thread(new MusicPlayer());
            thread.start();
        }
    }

    /** Loops the track; the one already looping goes on undisturbed. */
    public static void loop(String name) {
        synchronized (lock) {
            currentTrack = name;
            paused = false;
            // At music volume 0 the track is still remembered in currentTrack but is not played.
            wantedLoop = musicVolume > 0 ? name : null;
            lock.notify();
        }
    }

    /** Plays the track once, as a sound effect. */
    public static void play(String name) {
        synchronized (lock) {
            if (effectVolume > 0) {
                wantedEffect = name;
                lock.notify();
            }
        }
    }

    public static void stopAll() {
        synchronized (lock) {
            wantedLoop = null;
            // An empty name, unlike null, wakes run, which closes the effect player and starts
            // nothing.
            wantedEffect = "";
            paused = false;
            lock.notify();
        }
    }

    /** Stops the looped track only. */
    public static void stopLoopPlayer() {
        synchronized (lock) {
            wantedLoop = null;
            paused = false;
            lock.notify();
        }
    }

    public static String getCurrentTrack() {
        return currentTrack;
    }

    /** 0 when the title track (or nothing) was the last looped, 1 for any other track. */
    public static int getLastFile() {
        return currentTrack.length() == 0 || currentTrack.equals("title") ? 0 : 1;
    }

    /** Music and effect volumes, 0 to 100; music at 0 stops the looped track. */
    public static void setVolume(int music, int effects) {
        synchronized (lock) {
            musicVolume = music;
            effectVolume = effects;
            // Effects at 0 need nothing here, because play then queues nothing.
            if (music <= 0) {
                wantedLoop = null;
            }
            lock.notify();
        }
    }

    public static int getVolume() {
        return musicVolume;
    }

    /** Pauses the looped track while the game is hidden. */
    public static void pauseLoop() {
        synchronized (lock) {
            // Only a track that should be looping is paused. Otherwise resumeLoop does nothing.
            if (wantedLoop != null) {
                paused = true;
                wantedLoop = null;
                lock.notify();
            }
        }
    }

    /** Resumes the track that pauseLoop paused. */
    public static void resumeLoop() {
        synchronized (lock) {
            if (paused) {
                paused = false;
                // The paused player was closed, so the track restarts from its beginning.
                wantedLoop = currentTrack;
                lock.notify();
            }
        }
    }

    /**
     * The playback loop. The requests are read under the lock, and players are made and closed
     * outside it.
     */
    public final void run() {
        while (true) {
            String loop;
            String effect;
            synchronized (lock) {
                // Waits while no effect is asked for and the wanted loop equals the playing one,
                // with both null counting as equal. Every wake reapplies the music volume to the
                // loop player, which is how setVolume takes effect.
                while (wantedEffect == null && (wantedLoop == null ? playingLoop == null : wantedLoop.equals(playingLoop))) {
                    setLevel(loopPlayer, musicVolume);
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                // Copied under the lock and played outside it, so loop and play never wait for a
                // slow player.
                loop = wantedLoop;
                effect = wantedEffect;
                // Each effect request is used once. Asking again while it plays restarts it.
                wantedEffect = null;
            }
            if (loop == null ? playingLoop != null : !loop.equals(playingLoop)) {
                // The old loop is closed before the new one starts, so at most one loop plays.
                loopPlayer = close(loopPlayer);
                loopPlayer = start(loop, -1, musicVolume);
                // Recorded even when start failed, so a missing track is not retried on every
                // wake.
                playingLoop = loop;
            }
            if (effect != null) {
                effectPlayer = close(effectPlayer);
                effectPlayer = start(effect, 1, effectVolume);
            }
        }
    }

    private static Player start(String name, int count, int volume) {
        // null or "" means silence.
        if (name == null || name.length() == 0) {
            return null;
        }
        try {
            InputStream in = MusicPlayer.class.getResourceAsStream("/sound/" + name + ".mid");
            if (in == null) {
                return null;
            }
            Player player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            // -1 loops without end; 1 plays once.
            player.setLoopCount(count);
            setLevel(player, volume);
            player.start();
            return player;
        } catch (Throwable e) {
            System.out.println("sound " + name + " skipped: " + e);
            return null;
        }
    }

    private static void setLevel(Player player, int volume) {
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
        }
    }

    private static Player close(Player player) {
        if (player != null) {
            try {
                player.close();
            } catch (Throwable e) {
            }
        }
        // Always null, so callers clear their field in the same statement.
        return null;
    }
}
