/*
 * Robolectric tests of the screen that shows the merged song. It names the file, plays and pauses
 * it, follows the activity's pause and resume, shares it to three apps or to a chooser, goes home,
 * and releases its player on destroy. When one of the three apps is missing, a toast names it.
 */
package tools.techno.djmushupsongmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import tools.techno.djmushupsongmaker.activity.FinalMergeActivity;
import tools.techno.djmushupsongmaker.adsplashexit.activity.ThirdSplashActivity;

@RunWith(RobolectricTestRunner.class)
public class FinalMergeTest {
    /**
     * The three app share buttons, in the same order as the package and app-name arrays below.
     */
    private static final int[] APP_BUTTONS = {R.id.iv_1, R.id.iv_2, R.id.iv_3};
    private File merged;
    private ActivityController<FinalMergeActivity> controller;
    private FinalMergeActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSongs.playableMedia();
        // The screen shows this fixed name from DJMashup/Merged, so the file is made before the
        // screen starts.
        merged = TestSongs.mp3(TestSongs.storage("DJMashup/Merged"), "DJ_Mashup_Song_Maker_MergeAudio.mp3", 1);
        controller = Robolectric.buildActivity(FinalMergeActivity.class).setup();
        screen = controller.get();
    }

    private Intent share(int button) {
        screen.findViewById(button).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void playsSharesAndGoesHome() {
        assertEquals(merged.getName(), ((TextView) screen.findViewById(R.id.txtSongName)).getText().toString());
        ImageView play = screen.findViewById(R.id.iv_play);
        play.performClick();
        // The player is kept in a private field and is read here by reflection.
        MediaPlayer player = ReflectionHelpers.getField(screen, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause, TestSongs.image(play));
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play, TestSongs.image(play));
        // A third press after a pause releases that player and plays on a new one, so the field is
        // read again below.
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        player = ReflectionHelpers.getField(screen, "mediaPlayer");
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());

        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.bsb.hike"};
        for (int i = 0; i < 3; i++) {
            // Each share sends ACTION_SEND to one app's package, with the merged file's Uri as the
            // stream.
            Intent sent = share(APP_BUTTONS[i]);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            assertEquals(Uri.fromFile(merged), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        assertEquals(Intent.ACTION_CHOOSER, share(R.id.iv_4).getAction());
        assertEquals(ThirdSplashActivity.class.getName(), share(R.id.iv_home).getComponent().getClassName());
        // Destroying the screen releases the player that was playing.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void missingAppIsNamedInTheToast() {
        // With this on, Robolectric fails any start whose intent no installed activity handles, as
        // on a device without the app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String[] apps = {"WhatsApp", "Facebook", "Hike"};
        for (int i = 0; i < 3; i++) {
            screen.findViewById(APP_BUTTONS[i]).performClick();
            assertEquals(apps[i] + " doesn't installed", ShadowToast.getTextOfLatestToast());
        }
    }
}
