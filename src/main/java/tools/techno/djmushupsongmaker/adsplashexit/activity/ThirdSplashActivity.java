/*
 * Shows the home layout, and its Start button opens SongListActivity; this screen does not finish,
 * so it stays under the song list on the back stack.
 */
package tools.techno.djmushupsongmaker.adsplashexit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import tools.techno.djmushupsongmaker.R;
import tools.techno.djmushupsongmaker.activity.SongListActivity;

/**
 * The launcher and home screen: its Start button opens the song list.
 */
public class ThirdSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_splash);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press starts another instance of the song list.
                startActivity(new Intent(ThirdSplashActivity.this, SongListActivity.class));
            }
        });
    }
}
