/*
 * Lists the songs picked for merging, each row with its name, a play toggle backed by its own
 * MediaPlayer and a cut button that opens RingdroidEditActivity. The song being edited is handed
 * over through the static RingdroidEditActivity.outPath, and the edited path is read back from
 * that same field when the result arrives. onActivityResult then writes it into both songSelect
 * and Utils.selectAudio at the index saved in pos. setPaused walks every holder created so far.
 */
package tools.techno.djmushupsongmaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import tools.techno.djmushupsongmaker.R;
import tools.techno.djmushupsongmaker.Util.Utils;
import tools.techno.djmushupsongmaker.ringroid.soundfile.RingdroidEditActivity;

public class MergeSongadapter extends BaseAdapter {

    LayoutInflater inflater = null;
    /**
     * Shared by all getView calls and reassigned on each one, so listeners must capture the local
     * finalViewHolder rather than this field.
     */
    ViewHolder viewHolder = null;
    Context context;
    ArrayList<String> songSelect;
    /**
     * Gains one holder per inflated row and never loses one, so setPaused reaches each player
     * created.
     */
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    /**
     * Becomes true once any row is inflated and is then sent to the editor as the
     * was_get_content_intent extra.
     */
    private boolean mWasGetContentIntent;
    /**
     * Index of the row whose cut button was pressed last; onActivityResult writes the edited path
     * there.
     */
    private int pos;

    public MergeSongadapter(Context context, ArrayList<String> songSelect) {
        this.context = context;
        this.songSelect = songSelect;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return songSelect.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.merge_item, null);
            viewHolder = new ViewHolder();
            mWasGetContentIntent = true;
            viewHolder.txtSongName = view.findViewById(R.id.txtSongName);
            viewHolder.iv_play = view.findViewById(R.id.iv_play);
            viewHolder.iv_cut = view.findViewById(R.id.iv_cut);

            // Each row holds its own player, so its play button acts on the song that it plays.
            viewHolder.mediaPlayer = MediaPlayer.create(context, Uri.parse(songSelect.get(position)));
            holders.add(viewHolder);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

            // Text and listeners are bound on every call, so a recycled row shows, plays and edits
            // the song of its current position.
            File f = new File(songSelect.get(position));
            viewHolder.txtSongName.setText(f.getName());

            // Fixes the holder of this call for the listeners below, since the viewHolder field
            // will point at another row later.
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.iv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalViewHolder.mediaPlayer.isPlaying()) {
                        finalViewHolder.iv_play.setImageResource(R.drawable.play);
                        finalViewHolder.mediaPlayer.stop();
                    } else {
                        // The stopped player is released before a fresh one takes its place.
                        finalViewHolder.mediaPlayer.release();
                        finalViewHolder.mediaPlayer = MediaPlayer.create(context, Uri.parse(songSelect.get(position)));
                        finalViewHolder.iv_play.setImageResource(R.drawable.pause);
                        finalViewHolder.mediaPlayer.start();
                        // The restarted song repeats until the button stops it.
                        finalViewHolder.mediaPlayer.setLooping(true);
                    }
                }
            });

            // Opens the editor for this song; the result comes back through onActivityResult
            viewHolder.iv_cut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Saved before the editor starts, because the result arrives later with no row
                    // index of its own.
                    pos = position;

                    // The editor takes this path as its input, and onActivityResult later reads
                    // the same field as the edited file's path.
                    RingdroidEditActivity.outPath = songSelect.get(position);
                    Intent intent_edit = new Intent(Intent.ACTION_EDIT, Uri.parse(RingdroidEditActivity.outPath));
                    Log.e("MergeDebug", "onClick: " + pos);
                    Log.e("MergeDebug", "onClick: " + songSelect.get(position));
                    intent_edit.putExtra("was_get_content_intent", mWasGetContentIntent);
                    intent_edit.setClassName("tools.techno.djmushupsongmaker", "tools.techno.djmushupsongmaker.ringroid.soundfile.RingdroidEditActivity");
                    ((Activity) context).startActivityForResult(intent_edit, 11);

                }
            });

        return view;
    }

    /**
     * Pauses the rows' songs while the screen is paused, and plays them on when it resumes.
     */
    public void setPaused(boolean pause) {
        for (ViewHolder holder : holders) {
            holder.paused = Utils.setPaused(holder.mediaPlayer, holder.paused, pause);
        }
    }

    /**
     * A BaseAdapter does not receive activity results itself, so the host activity has to pass
     * them on here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the request code is checked, so the path is written back whatever the result code
        // is.
        if (requestCode == 11) {
            songSelect.set(pos, RingdroidEditActivity.outPath);
            // Assumes Utils.selectAudio holds the same songs in the same order as songSelect, so
            // index pos names the same song in both.
            Utils.selectAudio.set(pos, RingdroidEditActivity.outPath);
            // Rebinding the rows shows the new name on the row at pos.
            notifyDataSetChanged();
        }
    }

    public class ViewHolder {
        TextView txtSongName;
        ImageView iv_play, iv_cut;
        MediaPlayer mediaPlayer;
        boolean paused;
    }
}
