/*
 * Plays back the merged song from a fixed path on external storage and offers ways to share it.
 * onCreate shows the ads, shows the file name, builds one MediaPlayer and wires the play button
 * and four share buttons. The mediaPlayer field is replaced on each play press, so every later
 * method works on whichever instance is current. pausedSong carries state from onPause to onResume
 * through Utils.setPaused, and onDestroy releases the current player. Back opens
 * ThirdSplashActivity instead of closing the screen.
 */
package tools.techno.djmushupsongmaker.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;

import tools.techno.djmushupsongmaker.R;
import tools.techno.djmushupsongmaker.Util.Utils;
import tools.techno.djmushupsongmaker.adsplashexit.activity.BaseActivity;
import tools.techno.djmushupsongmaker.adsplashexit.activity.ThirdSplashActivity;

public class FinalMergeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_play, iv_1, iv_2, iv_3, iv_4;
    private MediaPlayer mediaPlayer;
    private String mergedPath;
    private TextView txtSongName;
    private InterstitialAd interstitialAd;
    /**
     * True only while this screen's onPause has paused a playing song; onResume reads it to decide
     * whether to play on.
     */
    private boolean pausedSong;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_merge);
        showAdmobAdvanceMedium(findViewById(R.id.native_ad_container));
        showFbFullAd();
        ImageView iv_home = findViewById(R.id.iv_home);
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtSongName = findViewById(R.id.txtSongName);

        // The path is fixed, so this screen always plays the file written under that name; the
        // text view shows only its last part, DJ_Mashup_Song_Maker_MergeAudio.mp3.
        mergedPath = Environment.getExternalStorageDirectory() + "/DJMashup/Merged/DJ_Mashup_Song_Maker_MergeAudio.mp3";
        File file = new File(mergedPath);
        txtSongName.setText(file.getName());
        // The player is prepared here but not started; on the first press isPlaying is false, so
        // the else branch releases this one and starts a fresh one.
        mediaPlayer = MediaPlayer.create(FinalMergeActivity.this, Uri.parse(mergedPath));
        iv_play = findViewById(R.id.iv_play);
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    iv_play.setImageResource(R.drawable.play);
                    // A stopped player cannot restart without being prepared again, so the else
                    // branch releases it and creates a fresh one from the same path.
                    mediaPlayer.stop();
                } else {
                    // Releasing before the field is reassigned frees the old player, whose
                    // reference is dropped on the next line.
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(FinalMergeActivity.this, Uri.parse(mergedPath));
                    iv_play.setImageResource(R.drawable.pause);
                    mediaPlayer.start();
                }
            }
        });

        iv_1 = findViewById(R.id.iv_1);
        iv_2 = findViewById(R.id.iv_2);
        iv_3 = findViewById(R.id.iv_3);
        iv_4 = findViewById(R.id.iv_4);

        iv_1.setOnClickListener(this);
        iv_2.setOnClickListener(this);
        iv_3.setOnClickListener(this);
        iv_4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Every button builds the same send intent, with the song as an audio stream and a text
        // line holding the app name and a store link made from the package name.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " " + "Create By : https://play.google.com/store/apps/details?id=" + getPackageName());

        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mergedPath)));

        switch (v.getId()) {
            case R.id.iv_1:
                try {
                    // Setting a package limits the intent to that one app; if no such app is
                    // installed, startActivity throws ActivityNotFoundException, which the catch
                    // turns into a toast.
                    share.setPackage("com.whatsapp");
                    startActivity(share);
                } catch (Exception e) {
                    Toast.makeText(FinalMergeActivity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_2:
                try {
                    share.setPackage("com.facebook.katana");
                    startActivity(share);
                } catch (Exception e) {
                    Toast.makeText(FinalMergeActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_3:
                try {
                    share.setPackage("com.bsb.hike");
                    startActivity(share);
                } catch (Exception e) {
                    Toast.makeText(FinalMergeActivity.this, "Hike doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_4:
                // The chooser lists every app that accepts the intent, so this case has no catch.
                startActivity(Intent.createChooser(share, "Share Image using"));
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses the song, and coming back plays it on.
        pausedSong = Utils.setPaused(mediaPlayer, pausedSong, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trace: while the song plays, onPause pauses it and stores true, then onResume starts it
        // and stores false. If the play button stopped it, onPause finds it not playing and keeps
        // false, so onResume leaves it silent.
        pausedSong = Utils.setPaused(mediaPlayer, pausedSong, false);
    }

    @Override
    protected void onDestroy() {
        // Releases the current player, which after any play press is the one most recently created
        // in the click handler.
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this screen is not finished; ThirdSplashActivity opens on top of
        // it.
        startActivity(new Intent(FinalMergeActivity.this, ThirdSplashActivity.class));
    }

    /**
     * Creates an interstitial with the id from the fb_inter string and starts loading it. The
     * listener shows the ad as soon as onAdLoaded confirms it is loaded, and the other callbacks
     * do nothing, so a failed load just leaves no ad.
     */
    private void showFbFullAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // loadAd returns at once, and the result arrives later through the listener above.
        interstitialAd.loadAd();
    }
}
