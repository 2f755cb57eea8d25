package tools.techno.djmushupsongmaker.Util;

import java.util.ArrayList;

public class Utils {

    public static boolean is_merging = false;
    /**
     * Chosen song paths, shared between screens; the song list clears it whenever it opens.
     */
    public static ArrayList<String> selectAudio = new ArrayList<>();

}
