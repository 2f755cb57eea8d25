/*
 * Checks the launch path. The manifest's launcher entry is the home screen, its Start button opens
 * the song list, and the list fills from the server with one row whose name has its space replaced
 * by an underscore.
 */
package tools.techno.djmushupsongmaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import example.server.SongServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tools.techno.djmushupsongmaker.activity.SongListActivity;
import tools.techno.djmushupsongmaker.adsplashexit.activity.ThirdSplashActivity;

/** Starts the app from the launcher, with the stand-in server serving one song. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Rule
    public TemporaryFolder songs = new TemporaryFolder();
    private SongServer server;

    @After
    public void stopServer() {
        // The proxy host is cleared so later tests do not send HTTP to a stopped server.
        server.stop();
        System.clearProperty("http.proxyHost");
    }

    @Test
    public void startOpensTheSongList() throws Exception {
        TestSongs.mp3(songs.getRoot(), "Party Mix.mp3", 1);
        server = TestSongs.serve(songs.getRoot());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("tools.techno.djmushupsongmaker");
        // The launch intent comes from the manifest, so this fails if another activity becomes the
        // launcher.
        assertEquals(ThirdSplashActivity.class.getName(), launch.getComponent().getClassName());
        ThirdSplashActivity home = Robolectric.buildActivity(ThirdSplashActivity.class, launch).setup().get();
        home.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SongListActivity.class.getName(), next.getComponent().getClassName());

        SongListActivity songList = Robolectric.buildActivity(SongListActivity.class, next).setup().get();
        ListView listView = songList.findViewById(R.id.listView);
        // The list is filled asynchronously, so the looper runs until an adapter is set.
        TestSongs.idleUntil(() -> listView.getAdapter() != null);
        // rows lays out the list so that its first child exists.
        TextView name = TestSongs.rows(listView).getChildAt(0).findViewById(R.id.txtSongName);
        assertEquals("Party_Mix.mp3", name.getText().toString());
    }
}
