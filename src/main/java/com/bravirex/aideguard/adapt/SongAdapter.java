/*
 * Binds Song items to song_item rows, reusing a recycled row whenever one is passed in. The
 * language flag is fixed when Config loads, and the mark follows each song's selected flag, so
 * after the selection changes the list must be redrawn to move the mark.
 */
package com.bravirex.aideguard.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravirex.aideguard.R;
import com.bravirex.aideguard.model.Song;
import com.bravirex.aideguard.util.Config;

import java.util.List;

/**
 * Rows of the song list: the Chinese name on a Chinese system, else the English one, and a mark
 * on the selected song.
 */
public class SongAdapter extends BaseAdapter {
	private Context context;
	private List<Song> songs;

	public SongAdapter(Context context, List<Song> songs) {
		this.context = context;
		this.songs = songs;
	}

	public int getCount() {
		return songs.size();
	}

	public Object getItem(int position) {
		return songs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.song_item, parent, false);
		Song song = songs.get(position);
		((TextView) v.findViewById(R.id.song_name)).setText(Config.isCNLanuage ? song.getCnName() : song.getEnName());
		// INVISIBLE rather than GONE keeps the mark's space, so the names line up in every row.
		v.findViewById(R.id.song_mark).setVisibility(song.isSelected() ? View.VISIBLE : View.INVISIBLE);
		return v;
	}
}
