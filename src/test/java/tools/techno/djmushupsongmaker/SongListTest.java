/*
 * Robolectric tests of the online song list, served from a temporary folder by a local server that
 * is reached through the HTTP proxy settings. One test lists two songs, downloads one into
 * djmashup, refuses a second download of it, and shows that downloading a song gone from the
 * server fails. The other starts with the server stopped and expects a toast and no list.
 */
package tools.techno.djmushupsongmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import tools.techno.djmushupsongmaker.activity.DownloadSongListActivity;
import tools.techno.djmushupsongmaker.activity.SongListActivity;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {
    @Rule
    public TemporaryFolder songs = new TemporaryFolder();
    private SongServer server;

    @After
    public void stopServer() {
        // The no-server test stops its own server and sets the field to null.
        if (server != null) {
            server.stop();
        }
        System.clearProperty("http.proxyHost");
    }

    /**
     * Finds a row by its shown name, since row order is not checked here; if no row matches, the
     * test fails.
     */
    private static View row(ListView listView, String name) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView text = listView.getChildAt(i).findViewById(R.id.txtSongName);
            if (text.getText().toString().equals(name)) {
                return listView.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listsAndDownloadsSongs() throws Exception {
        File first = TestSongs.mp3(songs.getRoot(), "first song.mp3", 1);
        File second = TestSongs.mp3(songs.getRoot(), "second-song.mp3", 1);
        server = TestSongs.serve(songs.getRoot());
        // An old merged file is made first, and opening the list screen must remove it.
        File merged = TestSongs.storage("DJMashup/Merged/old.mp3");
        merged.getParentFile().mkdirs();
        merged.createNewFile();

        SongListActivity activity = Robolectric.buildActivity(SongListActivity.class).setup().get();
        assertFalse(merged.exists());
        ListView listView = activity.findViewById(R.id.listView);
        TestSongs.idleUntil(() -> listView.getAdapter() != null);
        // Lays out the rows so that getChildCount counts them.
        TestSongs.rows(listView);
        assertEquals(2, listView.getChildCount());
        // Spaces and hyphens in server names are shown as underscores: first song.mp3 becomes
        // first_song.mp3, and second-song.mp3 becomes second_song.mp3.
        row(listView, "second_song.mp3");
        row(listView, "first_song.mp3").findViewById(R.id.iv_download).performClick();
        TestSongs.idleUntil(() -> "Audio Download Successfully..".equals(ShadowToast.getTextOfLatestToast()));

        File downloaded = TestSongs.storage("djmashup/first_song.mp3");
        // The downloaded file must match the served one byte for byte.
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(downloaded.toPath()));
        ImageView download = row(TestSongs.rows(listView), "first_song.mp3").findViewById(R.id.iv_download);
        // A finished download switches the row's icon to download_complete.
        assertEquals(R.drawable.download_complete, TestSongs.image(download));
        download.performClick();
        assertEquals("Already Download Audio", ShadowToast.getTextOfLatestToast());

        // A song gone from the server leaves no file behind and can be fetched again.
        second.delete();
        row(listView, "second_song.mp3").findViewById(R.id.iv_download).performClick();
        TestSongs.idleUntil(() -> "Audio Download Failed..".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TestSongs.storage("djmashup/second_song.mp3").exists());
        // The failed song's icon is back to the plain download image.
        download = row(TestSongs.rows(listView), "second_song.mp3").findViewById(R.id.iv_download);
        assertEquals(R.drawable.download, TestSongs.image(download));

        activity.findViewById(R.id.iv_done).performClick();
        assertEquals(DownloadSongListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noServerShowsErrorAndNoList() throws Exception {
        server = TestSongs.serve(songs.getRoot());
        // Starting and then stopping a server leaves the proxy settings pointing at a port nothing
        // serves, so the fetch fails.
        server.stop();
        server = null;

        SongListActivity activity = Robolectric.buildActivity(SongListActivity.class).setup().get();
        TestSongs.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        ListView listView = activity.findViewById(R.id.listView);
        // A failed fetch sets no adapter.
        assertNull(listView.getAdapter());
    }
}
