/*
 * Cuts a span of a song with ffmpeg: two fields give the start and end seconds, and saveCut checks
 * them and starts the command asynchronously. Only the success callback stores the new path in the
 * static outPath, sets RESULT_OK and closes the screen; a failed run leaves the screen open with a
 * toast.
 */
package tools.techno.djmushupsongmaker.ringroid.soundfile;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;

import tools.techno.djmushupsongmaker.R;

/**
 * Cuts the song given as the intent's data from a start to an end second into a new MP3 in
 * DJMashup, and hands the new path back through outPath. Back leaves outPath as it was.
 */
public class RingdroidEditActivity extends AppCompatActivity {

    public static String outPath;
    private String songPath;
    private EditText et_start, et_end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_edit);
        songPath = getIntent().getData().getPath();
        ((TextView) findViewById(R.id.txtSongName)).setText(new File(songPath).getName());
        et_start = findViewById(R.id.et_start);
        et_end = findViewById(R.id.et_end);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCut();
            }
        });
    }

    private void saveCut() {
        float start, end;
        try {
            start = Float.parseFloat(et_start.getText().toString());
            end = Float.parseFloat(et_end.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Enter the start and end in seconds", Toast.LENGTH_SHORT).show();
            return;
        }
        // Equal values are refused too, so the span is always positive; for example, start 3 and
        // end 1 stop here.
        if (end <= start) {
            Toast.makeText(this, "The end must be after the start", Toast.LENGTH_SHORT).show();
            return;
        }
        // The .mp3 in the name is dropped and _cut.mp3 is added, so first.mp3 becomes
        // DJMashup/first_cut.mp3; a second cut of the same song writes to the same path, and -y
        // lets ffmpeg replace that file.
        final String cutPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DJMashup/"
                + new File(songPath).getName().replace(".mp3", "") + "_cut.mp3";
        try {
            // -c copy copies the audio stream instead of re-encoding it; the seconds go in as
            // float text, so 1 becomes 1.0.
            FFmpeg.getInstance(this).execute(new String[]{"-y", "-i", songPath, "-ss", String.valueOf(start),
                    "-to", String.valueOf(end), "-c", "copy", cutPath}, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    outPath = cutPath;
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(String s) {
                    Toast.makeText(RingdroidEditActivity.this, "Cut failed", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // If another ffmpeg command is still running, nothing is cut and the screen stays open
            // without a message.
            e.printStackTrace();
        }
    }
}
