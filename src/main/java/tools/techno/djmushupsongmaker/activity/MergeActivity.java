/*
 * Joins the audio files in Utils.selectAudio, in list order, into one MP3 with FFmpeg and shows
 * progress while it runs. onCreate loads the FFmpeg binary, creates the Merged folder, writes the
 * chosen paths to a text list and wires the list and buttons. The merge button builds a concat
 * command for two to five inputs, and execFFmpegBinary runs it, turning FFmpeg's output lines into
 * a percentage and opening FinalMergeActivity on success. The list adapter shares
 * Utils.selectAudio, follows the activity's pause and resume, and receives its activity results.
 */
package tools.techno.djmushupsongmaker.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.util.Scanner;
import java.util.regex.Pattern;

import tools.techno.djmushupsongmaker.R;
import tools.techno.djmushupsongmaker.Util.Utils;
import tools.techno.djmushupsongmaker.adapter.MergeSongadapter;

public class MergeActivity extends AppCompatActivity {

    /**
     * file is the Merged output folder created in onCreate; mergedFile is the fixed-name MP3
     * inside it that each merge writes.
     */
    private File file, mergedFile;
    private ImageView iv_back;
    private ListView listView;
    private Button iv_btn;
    private MergeSongadapter mergeSongadapter;
    FFmpeg ffmpeg;
    private ProgressDialog progressDialog;
    /**
     * txtfile holds the path of the written path list, and strPath holds the Merged folder path
     * with a trailing slash.
     */
    private String txtfile, strPath, outputPath;
    /**
     * Sum in whole seconds of the input durations that FFmpeg reports during one run, used as the
     * 100 % mark for progress.
     */
    private long totalDur;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);
        // Runs before bindView so the ffmpeg field is normally set before the merge button can
        // call execute on it.
        loadFFMpegBinary();

        // mkdirs creates both DJMashup and Merged if they are missing, and its result is not
        // checked.
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DJMashup/Merged/");
        file.mkdirs();
        strPath = Environment.getExternalStorageDirectory() + "/DJMashup/Merged/";
        txtFileCreate();
        bindView();

    }

    /**
     * Writes each selected path, URL-decoded as UTF-8 (so "%20" becomes a space), on its own line
     * in DJMashup/mergelist.txt. FileWriter opens without append, so earlier content is replaced;
     * any exception is printed and can leave the list partly written.
     */
    private void txtFileCreate() {
        try {

            txtfile = Environment.getExternalStorageDirectory() + "/DJMashup/mergelist.txt";
            File fout = new File(txtfile);
            fout.createNewFile();
            BufferedWriter bw = new BufferedWriter(new FileWriter(fout.getAbsoluteFile()));

            for (int i = 0; i < Utils.selectAudio.size(); i++) {
                File file = new File(Utils.selectAudio.get(i));
                bw.write(URLDecoder.decode(file.getPath(), "UTF-8"));
                bw.newLine();
                Log.e("rrb", "txtFileCreate: " + file.getPath());
            }
            bw.close();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    private void bindView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView = findViewById(R.id.listView);
        // The adapter gets the same list the merge command reads, so the rows it shows are the
        // inputs, in the order they will be joined.
        mergeSongadapter = new MergeSongadapter(MergeActivity.this, Utils.selectAudio);
        listView.setAdapter(mergeSongadapter);

        iv_btn = findViewById(R.id.iv_btn);
        iv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mergeAudioDone();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the adapter the activity is no longer in front; onResume clears the flag again.
        mergeSongadapter.setPaused(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mergeSongadapter.setPaused(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the adapter unchanged, whatever its request code.
        mergeSongadapter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gets the shared FFmpeg instance once and loads its binary asynchronously. A load failure or
     * an unsupported device leads to the closing dialog, and any other exception is ignored.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }

                @Override
                public void onSuccess() {

                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        } catch (Exception e) {
        }
    }

    /**
     * The dialog cannot be cancelled, and OK finishes the activity, so a device that cannot run
     * FFmpeg never reaches the merge button.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MergeActivity.this.finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Picks the command by the number of selected files. A count outside 2 to 5 runs nothing and
     * shows nothing, so the button has no effect then.
     */
    private void mergeAudioDone() {
        // The fixed name and the "-y" flag mean each merge overwrites the previous result.
        String outputfile = "DJ_Mashup_Song_Maker_MergeAudio.mp3";
        outputPath = strPath + outputfile;
        mergedFile = new File(file, outputfile);
        // These two log lines read entries 0 and 1, so they run only when there are two.
        if (Utils.selectAudio.size() >= 2) {
            // length() / 1024 gives the size in KB, so a 5,242,880-byte file logs 5120.
            Log.e("rr", "mergeAudioDone: ========" + Integer.parseInt(String.valueOf(new File(Utils.selectAudio.get(0)).length() / 1024)));
            Log.e("rr", "mergeAudioDone: =======" + Integer.parseInt(String.valueOf(new File(Utils.selectAudio.get(1)).length() / 1024)));
        }
        if (Utils.selectAudio.size() == 2) {
            // The filter graph joins the audio of all the inputs, one after the other.
            execFFmpegBinary(new String[]{"-y",
                    "-i",
                    Utils.selectAudio.get(0),
                    "-i",
                    Utils.selectAudio.get(1),
                    "-strict",
                    "experimental",
                    "-filter_complex",
                    "[0:a][1:a]concat=n=2:v=0:a=1",
                    "-ab",
                    "48000",
                    "-ac",
                    "2",
                    "-ar",
                    "22050",
                    "-q",
                    "4",
                    mergedFile.getAbsolutePath()
            });
        } else if (Utils.selectAudio.size() == 3) {
            // Same settings as the two-input command: input index order is the join order, and the
            // output is stereo at 22050 Hz with a 48000 bit/s bitrate.
            execFFmpegBinary(new String[]{"-y",
                    "-i",
                    Utils.selectAudio.get(0),
                    "-i",
                    Utils.selectAudio.get(1),
                    "-i",
                    Utils.selectAudio.get(2),
                    "-strict",
                    "experimental",
                    "-filter_complex",
                    "[0:a][1:a][2:a]concat=n=3:v=0:a=1",
                    "-ab",
                    "48000",
                    "-ac",
                    "2",
                    "-ar",
                    "22050",
                    "-q",
                    "4",
                    mergedFile.getAbsolutePath()
            });
        } else if (Utils.selectAudio.size() == 4) {
            execFFmpegBinary(new String[]{"-y",
                    "-i",
                    Utils.selectAudio.get(0),
                    "-i",
                    Utils.selectAudio.get(1),
                    "-i",
                    Utils.selectAudio.get(2),
                    "-i",
                    Utils.selectAudio.get(3),
                    "-strict",
                    "experimental",
                    "-filter_complex",
                    "[0:a][1:a][2:a][3:a]concat=n=4:v=0:a=1",
                    "-ab",
                    "48000",
                    "-ac",
                    "2",
                    "-ar",
                    "22050",
                    "-q",
                    "4",
                    mergedFile.getAbsolutePath()
            });
        } else if (Utils.selectAudio.size() == 5) {
            execFFmpegBinary(new String[]{"-y",
                    "-i",
                    Utils.selectAudio.get(0),
                    "-i",
                    Utils.selectAudio.get(1),
                    "-i",
                    Utils.selectAudio.get(2),
                    "-i",
                    Utils.selectAudio.get(3),
                    "-i",
                    Utils.selectAudio.get(4),
                    "-strict",
                    "experimental",
                    "-filter_complex",
                    "[0:a][1:a][2:a][3:a][4:a]concat=n=5:v=0:a=1",
                    "-ab",
                    "48000",
                    "-ac",
                    "2",
                    "-ar",
                    "22050",
                    "-q",
                    "4",
                    mergedFile.getAbsolutePath()
            });
        }
    }

    /**
     * Runs one FFmpeg command and shows a progress dialog that cannot be cancelled. Success opens
     * FinalMergeActivity; failure only says so.
     */
    private void execFFmpegBinary(String[] command) {
        // A new dialog is made for each run; onStart shows it and onFinish dismisses it.
        progressDialog = new ProgressDialog(MergeActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Merge Audio...");
        // Cleared so that durations read in an earlier run are not added to this one.
        totalDur = 0;
        try {
            // execute throws FFmpegCommandAlreadyRunningException while another command is
            // running; it is only printed, and no dialog appears.
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    Log.e("rim", "onFailure: " + s);
                    Toast.makeText(MergeActivity.this, "Merge failed", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    Log.e("rim", "onSuccess: " + s);
                    // The activity is not finished here, so back from FinalMergeActivity returns
                    // to this screen.
                    startActivity(new Intent(MergeActivity.this, FinalMergeActivity.class));
                }

                @Override
                public void onProgress(String s) {
                    super.onProgress(s);
                    Log.e("rim", "onProgress: " + s);
                    // ffmpeg prints a "Duration: HH:MM:SS.ss" line for each input before it
                    // starts, so their sum is the total length of the chosen songs.
                    String durStr = new Scanner(s).findWithinHorizon(Pattern.compile("(?<=Duration: )[\\d:.]+"), 0);
                    if (durStr != null) {
                        String[] split_dur = durStr.split(":");
                        // Hours and minutes are turned into seconds, and the seconds are cut to a
                        // whole number: "00:03:20.50" adds 0 + 180 + 20 = 200.
                        totalDur += Integer.parseInt(split_dur[0]) * (60 * 60) + Integer.parseInt(split_dur[1]) * 60 + (long) Float.parseFloat(split_dur[2]);
                    }
                    String mPATTERN = "(?<=time=)[\\d:.]*";
                    Pattern p = Pattern.compile(mPATTERN);
                    Scanner scan = new Scanner(s);
                    String timeStr = scan.findWithinHorizon(p, 0);
                    if (timeStr != null) {
                        String[] split_string = timeStr.split(":");
                        // The current output position in seconds, keeping the fraction:
                        // "00:01:40.00" gives 100.0.
                        float sec = Integer.parseInt(split_string[0]) * (60 * 60) + Integer.parseInt(split_string[1]) * 60 + Float.parseFloat(split_string[2]);

                        // The check avoids dividing by zero when no duration was read.
                        if (totalDur != 0) {
                            // With two inputs of 200 s each, totalDur is 400, so time 100 s shows
                            // 100 / 400 × 100 = 25 %.
                            int totaltime = (int) (sec / totalDur * 100.0F);
                            progressDialog.setMessage("Please Wait " + String.valueOf(totaltime) + " %");
                        }
                    }

                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Marks in the shared Utils flag that a merge has begun.
                    Utils.is_merging = true;
                    Log.e("rim", "onStart: ");
                    progressDialog.setMessage("Audio Processing started : ");
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Log.e("rim", "onFinish: ");
                    // onFinish follows both success and failure, so the dialog closes in either
                    // case.
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }
}
