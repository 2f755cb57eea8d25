/*
 * Robolectric tests of choosing and merging songs. Tones are made in the djmashup folder, picked
 * by checkbox on the downloaded list, and merged on the merge screen, and the output's length is
 * checked against the sum of the inputs. Other tests cover the two-to-five choice limits, which
 * files the list shows, rows reused for another song, an empty or failing merge, and a missing
 * ffmpeg binary. The chosen songs are a static list that passes from one screen to the next.
 */
package tools.techno.djmushupsongmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import tools.techno.djmushupsongmaker.Util.Utils;
import tools.techno.djmushupsongmaker.activity.DownloadSongListActivity;
import tools.techno.djmushupsongmaker.activity.FinalMergeActivity;
import tools.techno.djmushupsongmaker.activity.MergeActivity;
import tools.techno.djmushupsongmaker.ringroid.soundfile.RingdroidEditActivity;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {
    /**
     * Resolved against Robolectric's external storage, which is where the downloaded list finds
     * its songs.
     */
    private final File songs = TestSongs.storage("djmashup");

    @Before
    public void setUp() {
        TestSongs.playableMedia();
    }

    private DownloadSongListActivity downloadList() {
        return Robolectric.buildActivity(DownloadSongListActivity.class).setup().get();
    }

    /**
     * Each click toggles a checkbox, so naming a checked row again unchooses it.
     */
    private static void check(ListView listView, int... rows) {
        for (int row : rows) {
            ((CheckBox) TestSongs.rows(listView).getChildAt(row).findViewById(R.id.checkbox)).performClick();
        }
    }

    /** Chooses every song in the list, merges them, and checks the merged file. */
    private void merge(int... seconds) throws Exception {
        double total = 0;
        for (int i = 0; i < seconds.length; i++) {
            // The expected total is the sum of the lengths ffprobe measures for the files made,
            // not of the lengths asked for.
            total += TestSongs.seconds(TestSongs.mp3(songs, "song" + i + ".mp3", seconds[i]));
        }
        DownloadSongListActivity list = downloadList();
        for (int i = 0; i < seconds.length; i++) {
            check(list.findViewById(R.id.listView), i);
        }
        list.findViewById(R.id.iv_done).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class, next).setup().get();
        merge.findViewById(R.id.iv_btn).performClick();
        // The merge runs asynchronously; the looper runs until the merge starts the final screen.
        TestSongs.idleUntil(() -> shadowOf(merge).peekNextStartedActivity() != null);

        assertEquals(FinalMergeActivity.class.getName(),
                shadowOf(merge).getNextStartedActivity().getComponent().getClassName());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog shows a whole percentage, such as Please Wait 100 %.
        assertTrue(shadowOf(progress).getMessage().toString().matches("Please Wait \\d+ %"));
        File merged = TestSongs.storage("DJMashup/Merged/DJ_Mashup_Song_Maker_MergeAudio.mp3");
        // For songs of 2 and 3 seconds, the merged file must last about 5 seconds, within 0.3.
        assertEquals(total, TestSongs.seconds(merged), 0.3);
    }

    @Test
    public void mergesTwoSongs() throws Exception {
        merge(2, 3);
    }

    @Test
    public void mergesAllThreeSongs() throws Exception {
        merge(1, 2, 3);
    }

    @Test
    public void doneNeedsTwoToFiveSongs() throws Exception {
        File song = TestSongs.mp3(songs, "song0.mp3", 1);
        // The copies make six songs in all, one more than the limit.
        for (int i = 1; i < 6; i++) {
            Files.copy(song.toPath(), new File(songs, "song" + i + ".mp3").toPath());
        }
        DownloadSongListActivity list = downloadList();
        ListView listView = list.findViewById(R.id.listView);

        check(listView, 0);
        list.findViewById(R.id.iv_done).performClick();
        assertEquals("Select at least 2 Song", ShadowToast.getTextOfLatestToast());
        // Rows 0 to 5 are now checked: six songs, over the limit of five.
        check(listView, 1, 2, 3, 4, 5);
        list.findViewById(R.id.iv_done).performClick();
        assertEquals("Max 5 Song Select", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // Clicking rows 2 to 5 again unchecks them, which leaves two songs, enough to go on.
        check(listView, 2, 3, 4, 5);
        list.findViewById(R.id.iv_done).performClick();
        assertEquals(MergeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsOnlyMp3sOverOneKilobyteInDescendingOrder() throws Exception {
        songs.mkdirs();
        // The list takes an MP3 only above 1024 bytes: 1025 and 2048 pass, 1024 does not, and a
        // text file of any size is left out.
        Files.write(new File(songs, "a.mp3").toPath(), new byte[1025]);
        Files.write(new File(songs, "b.mp3").toPath(), new byte[2048]);
        Files.write(new File(songs, "small.mp3").toPath(), new byte[1024]);
        Files.write(new File(songs, "notes.txt").toPath(), new byte[2048]);

        downloadList();
        // b.mp3 comes before a.mp3; both its name and its size are larger, so either key would
        // give this order.
        assertEquals(Arrays.asList(songs + "/b.mp3", songs + "/a.mp3"), DownloadSongListActivity.DOWNLOADED_SONG_LIST);
    }

    /**
     * Reuses a row made for the first song for the second, as a scrolled list does, and presses its
     * play: the second song plays on the row's own player, pauses with the screen, stops, and is
     * released when the next play makes a fresh player.
     */
    private static View playAndStop(ActivityController<?> screen, String song, boolean looping) {
        ListView list = screen.get().findViewById(R.id.listView);
        Adapter adapter = list.getAdapter();
        // The inner call builds a row for position 0, and the outer call passes it back as
        // convertView for position 1.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals(new File(song).getName(), ((TextView) row.findViewById(R.id.txtSongName)).getText().toString());
        ImageView play = row.findViewById(R.id.iv_play);
        play.performClick();
        // The player belongs to the holder kept in the row's tag, not to the activity.
        MediaPlayer player = ReflectionHelpers.getField(row.getTag(), "mediaPlayer");
        assertTrue(player.isPlaying());
        // The downloaded list plays once while the merge list loops, so the caller says which to
        // expect.
        assertEquals(looping, player.isLooping());
        assertEquals(DataSource.toDataSource(song), shadowOf(player).getDataSource());
        assertEquals(R.drawable.pause, TestSongs.image(play));
        screen.pause();
        assertFalse(player.isPlaying());
        screen.resume();
        assertTrue(player.isPlaying());

        // Building a fresh row for the first song must not touch this row's player, which still
        // pauses on the next press.
        adapter.getView(0, null, list);
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play, TestSongs.image(play));
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        return row;
    }

    @Test
    public void recycledRowsPlayChooseAndCutTheirOwnSong() throws Exception {
        TestSongs.mp3(songs, "song0.mp3", 1);
        TestSongs.mp3(songs, "song1.mp3", 1);
        ActivityController<DownloadSongListActivity> download = Robolectric.buildActivity(DownloadSongListActivity.class).setup();
        ListView list = download.get().findViewById(R.id.listView);
        View row = playAndStop(download, DownloadSongListActivity.DOWNLOADED_SONG_LIST.get(1), false);
        // The same row view is bound again to song 0, and its checkbox is chosen.
        CheckBox checkbox = list.getAdapter().getView(0, row, list).findViewById(R.id.checkbox);
        checkbox.performClick();
        list.getAdapter().getView(1, row, list);
        // Bound again to song 1, the row must show that song's own unchosen state, not the box
        // just ticked for song 0.
        assertFalse(checkbox.isChecked());
        checkbox.performClick();
        assertEquals(DownloadSongListActivity.DOWNLOADED_SONG_LIST, Utils.selectAudio);

        row = playAndStop(Robolectric.buildActivity(MergeActivity.class).setup(), Utils.selectAudio.get(1), true);
        row.findViewById(R.id.iv_cut).performClick();
        // Pressing cut on the reused row records that row's song in outPath, not song 0.
        assertEquals(Utils.selectAudio.get(1), RingdroidEditActivity.outPath);
    }

    @Test
    public void failedOrEmptyMergeOpensNoResult() throws Exception {
        // As when the app was restarted on this screen, nothing is chosen.
        Utils.selectAudio.clear();
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class).setup().get();
        merge.findViewById(R.id.iv_btn).performClick();
        assertNull(shadowOf(merge).getNextStartedActivity());

        Utils.selectAudio.add(TestSongs.mp3(songs, "song0.mp3", 1).getPath());
        File notAudio = new File(songs, "song1.mp3");
        // 2048 zero bytes named .mp3 hold no audio, so merging this pair fails.
        Files.write(notAudio.toPath(), new byte[2048]);
        Utils.selectAudio.add(notAudio.getPath());
        merge = Robolectric.buildActivity(MergeActivity.class).setup().get();
        merge.findViewById(R.id.iv_btn).performClick();
        // The failure is reported asynchronously, so the looper runs until the toast appears.
        TestSongs.idleUntil(() -> "Merge failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(merge).getNextStartedActivity());
    }

    @Test
    public void noFfmpegShowsDeviceNotSupported() {
        // Points the ffmpeg lookup at a path that does not exist, so the merge screen finds no
        // binary when it is created.
        System.setProperty("ffmpeg.binary", "/nonexistent/ffmpeg");
        try {
            MergeActivity merge = Robolectric.buildActivity(MergeActivity.class).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(merge.getString(R.string.device_not_supported), shadowOf(dialog).getTitle().toString());
        } finally {
            // Cleared in finally, so the other tests find ffmpeg even if an assertion fails here.
            System.clearProperty("ffmpeg.binary");
        }
    }
}
