/*
 * Lists the mp3 files found directly inside the djmashup folder of external storage and lets the
 * user go on to merging once the right number of songs is picked. onCreate clears the shared
 * Utils.selectAudio selection, then bindView scans the folder into the static DOWNLOADED_SONG_LIST
 * and hands that same list to a DownloadSongAdapter. The done button checks the size of
 * Utils.selectAudio to decide whether to open MergeActivity. onPause and onResume pass the
 * screen's visibility to the adapter through setPaused.
 */
package tools.techno.djmushupsongmaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import tools.techno.djmushupsongmaker.R;
import tools.techno.djmushupsongmaker.Util.Utils;
import tools.techno.djmushupsongmaker.adapter.DownloadSongAdapter;

public class DownloadSongListActivity extends AppCompatActivity {
    private ListView listView;
    private DownloadSongAdapter downloadSongAdapter;
    public static ArrayList<String> DOWNLOADED_SONG_LIST = new ArrayList<String>();
    private ImageView iv_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_song_list);
        // A VM policy built with no detections replaces whatever policy was set before, so no VM
        // checks run while this policy stays in place.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Utils.selectAudio is static and outlives earlier visits, so each new screen starts with
        // an empty selection.
        Utils.selectAudio.clear();
        bindView();
    }

    private void bindView() {
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The list is static, so clearing it before the scan stops a re-created screen from
        // listing each song twice.
        DOWNLOADED_SONG_LIST.clear();
        listAllSongs(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/djmashup/"));
        listView = findViewById(R.id.listView);

        downloadSongAdapter = new DownloadSongAdapter(getApplicationContext(), DOWNLOADED_SONG_LIST);

        listView.setAdapter(downloadSongAdapter);

        iv_done = findViewById(R.id.iv_done);
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a selection of 2 to 5 songs, both ends included, opens MergeActivity; a
                // count of 1 or 6 shows a toast instead.
                if (Utils.selectAudio.size() < 2) {
                    Toast.makeText(DownloadSongListActivity.this, "Select at least 2 Song", Toast.LENGTH_SHORT).show();
                } else if (Utils.selectAudio.size() > 5) {
                    Toast.makeText(DownloadSongListActivity.this, "Max 5 Song Select", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(DownloadSongListActivity.this, MergeActivity.class));
                }
            }
        });


    }

    /**
     * Scans only the folder's direct entries; listFiles gives null when the path is not a
     * directory or cannot be read, which falls to the else branch and adds nothing.
     */
    private void listAllSongs(File file) {
        File listFile[] = file.listFiles();

        if (listFile != null) {
            for (int i = listFile.length - 1; i >= 0; i--) {
                String s = listFile[i].toString();
                File file1 = new File(s);
                Log.d(file1.length() + "", file1.length() + "");
                // Entries of 1024 bytes or less are only logged and are left out of the list.
                if (file1.length() <= 1024) {
                    Log.e("Invalid Video", "Delete Video");
                } else {
                    // The test matches ".mp3" anywhere in the path, not only as the extension.
                    if (file1.toString().contains(".mp3")) {
                        DOWNLOADED_SONG_LIST.add(s);
                        // Sorting and then reversing after each add keeps the whole list in
                        // descending string order, so the backward walk does not decide the order:
                        // a.mp3, c.mp3 and b.mp3 end up as c, b, a.
                        Collections.sort(DOWNLOADED_SONG_LIST);
                        Collections.reverse(DOWNLOADED_SONG_LIST);
                    }
                }
                System.out.println(s);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        downloadSongAdapter.setPaused(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        downloadSongAdapter.setPaused(false);
    }



}
