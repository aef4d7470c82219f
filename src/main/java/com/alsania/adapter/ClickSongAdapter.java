/*
 * Lists songs with name, author and a request button on each row. setSongs stores the list and
 * caches its size for getCount. getView tags each button with its song id and attaches the one
 * shared click listener, which can read that id from the clicked view's tag.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.Song;
import com.alsania.data.UserInfo;

import java.util.ArrayList;

public class ClickSongAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Song> songs;
	/**
	 * Cached list size; 0 until setSongs runs, so no rows are drawn before then.
	 */
	private int count = 0;
	private View.OnClickListener clickListener;
	private int type;
	private UserInfo songManager;

	public ClickSongAdapter(int type, UserInfo manager, View.OnClickListener clickListener, Context context) {
		super();
		this.clickListener = clickListener;
		this.context = context;
		this.type = type;
		this.songManager = manager;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setSongs(ArrayList<Song> songs) {
		this.songs = songs;
		// No notifyDataSetChanged here, so callers refresh the view themselves; a null list
		// throws.
		count = songs.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position, not the Song at it.
		return arg0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClickSongViewHolder holder;
		if (convertView == null) {
			holder = new ClickSongViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.clicksong_item_layout, parent, false);
			holder.authorText = (TextView) convertView.findViewById(R.id.tv_author);
			holder.songNameText = (TextView) convertView.findViewById(R.id.tv_song_name);
			holder.clickButton = (Button) convertView.findViewById(R.id.bt_clicksong);
			convertView.setTag(holder);
		} else {
			holder = (ClickSongViewHolder) convertView.getTag();
		}
		
		Song song = songs.get(position);
		
		holder.songNameText.setText(song.getSongName());
		holder.authorText.setText(song.getAuthor());
		// The tag is reset on every bind, so a recycled button always carries the id of the song
		// it now shows.
		holder.clickButton.setTag(song.getSongId());
		holder.clickButton.setOnClickListener(clickListener);
	
		return convertView;
	}
	
	public class ClickSongViewHolder {
		TextView songNameText;
		TextView authorText;
		Button clickButton;
	}


}
