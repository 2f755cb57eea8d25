/*
 * Shows downloadable song URLs, naming each row after the URL's last part with spaces and hyphens
 * turned into underscores. The download button shows whether a file of that name already exists
 * under djmashup on external storage. A click stores the escaped URL in songUrl and starts
 * ProgressBack, which shows a blocking dialog, runs downloadFile off the UI thread, then dismisses
 * the dialog, reports by toast and rebinds the rows so the finished song shows as downloaded.
 * songUrl, file and format are adapter fields shared by the click, the worker thread and
 * onPostExecute, and each new download overwrites them.
 */
package tools.techno.djmushupsongmaker.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import tools.techno.djmushupsongmaker.R;

public class SongListAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    Context context;
    ArrayList<String> songList = new ArrayList<>();
    private boolean isdownload = true;
    private ProgressDialog mProgressDialog;
    private boolean flagdownload;
    /**
     * Set by downloadFile and read by onPostExecute to choose the toast.
     */
    private File file;
    private File file_check;
    private String songpath;
    private String format;
    private ImageView iv_done;
    /**
     * Written on the UI thread by a click and read by the worker thread in doInBackground.
     */
    private String songUrl;
    private int pos;

    public SongListAdapter(Context context, ArrayList<String> songList) {
        this.context = context;
        this.songList = songList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        pos = position;
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.songlist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_download = view.findViewById(R.id.iv_download);
            viewHolder.txtSongName = view.findViewById(R.id.txtSongName);

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        // For a URL ending in "My Song-Mix.mp3" the name becomes "My_Song_Mix.mp3".
        String format = songList.get(position).replace("http://media-host.example/app/images/djmashup/", "");
        format = format.replace(" ", "_");
        format = format.replace("-", "_");

        final String songpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/djmashup/" + format;

        // A local copy means the song was already downloaded
        if (new File(songpath).exists()) {
            viewHolder.iv_download.setImageResource(R.drawable.download_complete);
            viewHolder.iv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "Already Download Audio", Toast.LENGTH_SHORT).show();
                }
            });
        } else {

            viewHolder.iv_download.setImageResource(R.drawable.download);
            viewHolder.iv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Spaces become %20 so the URL can be opened; downloadFile undoes this before
                    // building the file name.
                    songUrl = songList.get(position).replaceAll(" ", "%20");
                    new ProgressBack().execute();
                }
            });
        }
        viewHolder.txtSongName.setText(format);


        return view;
    }

    public class ViewHolder {
        TextView txtSongName;
        ImageView iv_download;
    }

    public void downloadFile(String downloadUrl) {


        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "djmashup/");

        // Undoing %20 first makes the name match getView's: "My%20Song-Mix.mp3" becomes "My
        // Song-Mix.mp3" and then "My_Song_Mix.mp3".
        format = downloadUrl.replaceAll("%20", " ").replace("http://media-host.example/app/images/djmashup/", "");
        format = format.replace(" ", "_");
        format = format.replace("-", "_");
        songpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/djmashup/" + format + ".mp3";

        File outputFile = new File(file, format);

        try {
            // The canonical path of the output must lie inside the djmashup directory, so a name
            // holding parts such as "../" is refused.
            String basePath = file.getCanonicalPath() + File.separator;
            if (!outputFile.getCanonicalPath().startsWith(basePath)) {
                Log.d("Error....", "Invalid file name: " + format);
                // Returns before connecting and before the media scanner broadcast below.
                return;
            }

            URL u = new URL(downloadUrl);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setDoInput(true);
            c.connect();

            FileOutputStream fos = new FileOutputStream(outputFile);
            InputStream is = c.getInputStream();

            byte[] buffer = new byte[1024];
            int len1 = 0;
            // Copies the response body in 1024-byte chunks until read reports the end of the
            // stream.
            while ((len1 = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len1);
            }
            fos.close();
            // From here file names the downloaded song, which onPostExecute checks for.
            file = outputFile;
        } catch (IOException e) {
            // A partly written file is deleted, so the row offers the download again; the media
            // scanner is told here and again below.
            file = outputFile;
            outputFile.delete();
            Log.d("Error....", e.toString());
            Intent i = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri uri1 = Uri.fromFile(file);
            i.setData(uri1);
            context.sendBroadcast(i);

        }
        // Ask the media scanner to index the file
        Intent i = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri uri1 = Uri.fromFile(file);
        i.setData(uri1);
        context.sendBroadcast(i);

    }

    private class ProgressBack extends AsyncTask<String, String, String> {

        /**
         * Runs on a worker thread and uses songUrl as it stands then, not the url arguments.
         */
        @Override
        protected String doInBackground(String... url) {
            downloadFile(songUrl);
            return null;
        }

        /**
         * Runs on the UI thread; the toast says whether the file was downloaded.
         */
        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            // The dialog was created in onPreExecute, which runs before doInBackground, so it
            // exists by now.
            mProgressDialog.dismiss();
            isdownload = false;
            flagdownload = true;

            Toast.makeText(context, file.exists() ? "Audio Download Successfully.." : "Audio Download Failed..", Toast.LENGTH_SHORT).show();
            // Rebinding makes the new file found by getView's exists check, so its row switches to
            // the downloaded icon.
            notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Please Wait Until Audio Is Download...");
            mProgressDialog.show();
        }
    }
}
