package tools.techno.djmushupsongmaker.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import tools.techno.djmushupsongmaker.R;
import tools.techno.djmushupsongmaker.Util.Utils;

/**
 * Adapter over a list of local audio paths; each row shows the file name, a play toggle and a
 * checkbox that feeds Utils.selectAudio.
 */
public class DownloadSongAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    Context context;
    ArrayList<String> songList;
    private final ArrayList<ViewHolder> holders = new ArrayList<>();

    public DownloadSongAdapter(Context context, ArrayList<String> songList) {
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
    public View getView(int position, View view, ViewGroup viewGroup) {

        final ViewHolder finalViewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.download_item, null);
            finalViewHolder = new ViewHolder();

            finalViewHolder.txtSongName = view.findViewById(R.id.txtSongName);
            finalViewHolder.iv_play = view.findViewById(R.id.iv_play);
            finalViewHolder.checkbox = view.findViewById(R.id.checkbox);

            // Each row holds its own player, so its play button acts on the song that it plays.
            finalViewHolder.mediaPlayer = MediaPlayer.create(context, Uri.parse(songList.get(position)));
            holders.add(finalViewHolder);
            view.setTag(finalViewHolder);

        } else {
            finalViewHolder = (ViewHolder) view.getTag();
        }

        // Text, image and listeners are bound on every call, so a recycled row shows, plays and
        // selects the song of its current position.
        finalViewHolder.txtSongName.setText(new File(songList.get(position)).getName());


            if(finalViewHolder.mediaPlayer.isPlaying()){
            	finalViewHolder.iv_play.setImageResource(R.drawable.pause);
            }else{
            	finalViewHolder.iv_play.setImageResource(R.drawable.play);
            }
            // Toggles playback of this row's song
            finalViewHolder.iv_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (finalViewHolder.mediaPlayer.isPlaying()) {
						finalViewHolder.iv_play.setImageResource(R.drawable.play);
						finalViewHolder.mediaPlayer.stop();

					} else {
						// A stopped MediaPlayer cannot be started again without prepare, so the
						// old one is released and a fresh player is created for each start.
						finalViewHolder.mediaPlayer.release();
						finalViewHolder.mediaPlayer = MediaPlayer.create(context, Uri.parse(songList.get(position)));
						finalViewHolder.iv_play.setImageResource(R.drawable.pause);
						finalViewHolder.mediaPlayer.start();
					}
					notifyDataSetChanged();
				}
			});

            // Keeps the shared selection list in sync with the checkbox
            finalViewHolder.checkbox.setOnCheckedChangeListener(null);
            finalViewHolder.checkbox.setChecked(Utils.selectAudio.contains(songList.get(position)));
            finalViewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                   if(b)
                   {
                        // Checking the same song twice adds it twice; unchecking removes only one
                        // occurrence.
                        Utils.selectAudio.add(songList.get(position));
                    }else{
                       Utils.selectAudio.remove(songList.get(position));
                   }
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


    public class ViewHolder {
        TextView txtSongName;
        ImageView iv_play;
        CheckBox checkbox;
        MediaPlayer mediaPlayer;
        boolean paused;
    }
}
