package tools.techno.djmushupsongmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import example.server.SongServer;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Songs made with ffmpeg, and the waits and looks that the tests share. */
public final class TestSongs {

    /** A sine tone of the given length, as MP3. */
    public static File mp3(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // Needs ffmpeg on the host PATH. lavfi makes a 440 Hz tone of the given length, and -y
        // overwrites an existing file.
        run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        return file;
    }

    public static double seconds(File file) throws Exception {
        // ffprobe prints only the duration, for example "2.035". trim drops the line break.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).trim());
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor so a full pipe cannot block the process. Errors are
        // merged in so a failing assertion shows ffmpeg's message.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** Starts the stand-in server on the folder and points the JVM's HTTP at it. */
    public static SongServer serve(File folder) throws Exception {
        // Port 0 lets the system pick a free port.
        SongServer server = new SongServer(folder, 0);
        // All plain HTTP goes through this proxy, so whatever host the app asks for reaches the
        // server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** The host has no decoder: every song is taken as a playable one of one second. */
    public static void playableMedia() {
        // The media info here is 1000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 60 000 ms is the one-minute limit.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs tasks posted from background threads. The sleep gives those threads time to
            // post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The list's rows as the screen shows them. */
    public static ListView rows(ListView listView) {
        // Lays out the rows without a window, so getChildAt finds them.
        shadowOf(listView).populateItems();
        return listView;
    }

    public static int image(ImageView view) {
        // The resource id the drawable was made from, to compare with R.drawable values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
