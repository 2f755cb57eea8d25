/*
 * Loads a list of song entries from a web service and shows it in a list, while showing ads.
 * onCreate starts the ads, deletes the Merged folder left by earlier merges, creates a djmashup
 * folder and binds the views. bindView resets the static songList before GetSongListData fills it
 * asynchronously with Volley and attaches the adapter once the response arrives. The done button
 * opens DownloadSongListActivity.
 */
package tools.techno.djmushupsongmaker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.techno.djmushupsongmaker.R;
import tools.techno.djmushupsongmaker.adapter.SongListAdapter;
import tools.techno.djmushupsongmaker.adsplashexit.activity.BaseActivity;

public class SongListActivity extends BaseActivity {

    /**
     * Folder created in onCreate; it is public and static, so other classes can reach it without
     * this instance.
     */
    public static File file;
    private ImageView iv_done;
    private ListView listView;
    /**
     * Public static and replaced with a new empty list on each bindView call, so entries from an
     * earlier visit are dropped.
     */
    public static ArrayList<String> songList;
    private String songpath;
    private ProgressDialog mProgressDialog;
    private SongListAdapter songListAdapter;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        showAdmobAdvanceSmall(findViewById(R.id.native_ad_container));
        showFbFullAd();
        initAdmobInterstitial();
        loadAdmobInterstitial();
        // Clears earlier merge output each time this screen is created.
        deleteRecursive(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "//DJMashup/Merged/"));
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/djmashup/");
        file.mkdirs();
        bindView();
    }

    /**
     * Deletes the children before the folder itself, because File.delete only removes a folder
     * once it is empty. Failed deletes only return false and are not reported.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }

    private void bindView() {
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The list must exist before GetSongListData, because the response handler appends to it.
        songList = new ArrayList<>();
        listView = findViewById(R.id.listView);
        GetSongListData();
        iv_done = findViewById(R.id.iv_done);
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SongListActivity.this, DownloadSongListActivity.class));
                showAdmobInterstitial();
            }
        });
    }

    /**
     * Sends a GET request and, on the main thread where Volley delivers its callbacks, fills
     * songList and sets the adapter. A parse or network error only shows a toast, and the list
     * stays empty.
     */
    private void GetSongListData() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.example/app/app/djtoolstech",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The body must be an object with a "data" array of strings;
                            // {"data":["a","b"]} gives two rows.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");


                            for (int i = 0; i < jsonArray.length(); i++) {
                                songList.add((String) jsonArray.get(i));
                            }
                            // The adapter is built only after every entry is added, so the list
                            // appears in one step.
                            songListAdapter = new SongListAdapter(SongListActivity.this, songList);
                            listView.setAdapter(songListAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SongListActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SongListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        // A new request queue is made on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(SongListActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Creates the interstitial with the id in R.string.fb_inter and loads it asynchronously;
     * onAdLoaded shows it as soon as it is ready.
     */
    private void showFbFullAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd();
    }
}
