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

    LayoutInflater inflter = null;
    Context context;
    ArrayList<String> songList;
    private MediaPlayer mediaPlayer;

    public DownloadSongAdapter(Context context, ArrayList<String> songList) {
        this.context = context;
        this.songList = songList;
        inflter = (LayoutInflater.from(context));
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

        if (view == null) {
            view = inflter.inflate(R.layout.download_item, null);
            final ViewHolder finalViewHolder = new ViewHolder();

            finalViewHolder.txtSongName = (TextView) view.findViewById(R.id.txtSongName);
            finalViewHolder.iv_play = (ImageView)view.findViewById(R.id.iv_play);
            finalViewHolder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);

            // Text, player and listeners are bound only when a row is first inflated, so a
            // recycled view keeps the song of the position it was created for.
            finalViewHolder.txtSongName.setText(new File(songList.get(position)).getName());


            // One shared field holds the player; each newly inflated row replaces it, so the play
            // buttons of all rows act on whichever player was assigned last.
            mediaPlayer = MediaPlayer.create(context, Uri.parse(songList.get(position)));


            if(mediaPlayer.isPlaying()){
            	finalViewHolder.iv_play.setImageResource(R.drawable.pause);
            }else{
            	finalViewHolder.iv_play.setImageResource(R.drawable.play);
            }
            // Toggles playback of this row's song
            finalViewHolder.iv_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mediaPlayer.isPlaying()) {
						finalViewHolder.iv_play.setImageResource(R.drawable.play);
						mediaPlayer.stop();

					} else {
						// A stopped MediaPlayer cannot be started again without prepare, so a
						// fresh player is created for each start.
						mediaPlayer = MediaPlayer.create(context, Uri.parse(songList.get(position)));
						finalViewHolder.iv_play.setImageResource(R.drawable.pause);
						mediaPlayer.start();
					}
					notifyDataSetChanged();
				}
			});

            // Keeps the shared selection list in sync with the checkbox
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


            view.setTag(finalViewHolder);

        } else {
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
        }

        return view;
    }


    public class ViewHolder {
        TextView txtSongName;
        ImageView iv_play;
        CheckBox checkbox;
    }
}
