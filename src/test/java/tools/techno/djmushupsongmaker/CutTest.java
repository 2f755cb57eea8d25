/*
 * Robolectric tests of cutting a song. One opens the cutter from the merge list and checks that
 * the shorter file replaces the song in the chosen list and in its row. The other checks that an
 * end before the start writes nothing.
 */
package tools.techno.djmushupsongmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import tools.techno.djmushupsongmaker.Util.Utils;
import tools.techno.djmushupsongmaker.activity.MergeActivity;
import tools.techno.djmushupsongmaker.ringroid.soundfile.RingdroidEditActivity;

@RunWith(RobolectricTestRunner.class)
public class CutTest {

    @Before
    public void setUp() {
        TestSongs.playableMedia();
        // The chosen songs live in a static list, so each test starts with it empty.
        Utils.selectAudio.clear();
    }

    private static RingdroidEditActivity cut(Intent intent, String start, String end) {
        // setup() takes the screen through create, start and resume, so its views exist before the
        // fields are filled.
        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_start)).setText(start);
        ((EditText) editor.findViewById(R.id.et_end)).setText(end);
        editor.findViewById(R.id.btn_save).performClick();
        return editor;
    }

    @Test
    public void cutSongTakesItsPlaceInTheMerge() throws Exception {
        File songs = TestSongs.storage("djmashup");
        Utils.selectAudio.add(TestSongs.mp3(songs, "first.mp3", 4).getPath());
        Utils.selectAudio.add(TestSongs.mp3(songs, "second.mp3", 4).getPath());
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class).setup().get();
        ListView listView = TestSongs.rows(merge.findViewById(R.id.listView));
        listView.getChildAt(0).findViewById(R.id.iv_cut).performClick();

        ShadowActivity.IntentForResult started = shadowOf(merge).getNextStartedActivityForResult();
        // The merge screen asks for the cutter's result with request code 11.
        assertEquals(11, started.requestCode);
        RingdroidEditActivity editor = cut(started.intent, "1", "3");
        // ffmpeg runs asynchronously, so the main looper runs until the cutter finishes itself on
        // success.
        TestSongs.idleUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result is passed on by hand, as Robolectric does not deliver it between two
        // separately built screens.
        shadowOf(merge).receiveResult(started.intent, Activity.RESULT_OK, null);

        File cut = TestSongs.storage("DJMashup/first_cut.mp3");
        // Seconds 1 to 3 of a 4-second tone leave 2 seconds, within 0.3 seconds.
        assertEquals(2, TestSongs.seconds(cut), 0.3);
        assertEquals(cut.getPath(), Utils.selectAudio.get(0));
        TextView name = TestSongs.rows(listView).getChildAt(0).findViewById(R.id.txtSongName);
        assertEquals("first_cut.mp3", name.getText().toString());
    }

    @Test
    public void endBeforeStartCutsNothing() throws Exception {
        File song = TestSongs.mp3(TestSongs.storage("djmashup"), "first.mp3", 4);
        RingdroidEditActivity editor = cut(new Intent(Intent.ACTION_EDIT, Uri.parse(song.getPath())), "3", "1");
        assertEquals("The end must be after the start", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertFalse(TestSongs.storage("DJMashup/first_cut.mp3").exists());
    }
}
