package tools.techno.djmushupsongmaker.Util;

import android.media.MediaPlayer;

import java.util.ArrayList;

public class Utils {

    public static boolean is_merging = false;
    /**
     * Chosen song paths, shared between screens; the song list clears it whenever it opens.
     */
    public static ArrayList<String> selectAudio = new ArrayList<>();

    /**
     * With pause, pauses the player if it plays; without, plays on a player that this paused.
     * Returns whether the player now stands paused by this, to be handed back on the next call.
     */
    public static boolean setPaused(MediaPlayer player, boolean paused, boolean pause) {
        if (pause && player.isPlaying()) {
            player.pause();
            return true;
        }
        if (!pause && paused) {
            player.start();
            return false;
        }
        return paused;
    }

}
