/*
 * Shows song requests as rows with song name, requester nickname, a colored status label and an
 * HH:mm request time. setSongRequests stores the list and caches its size for getCount. getView
 * reuses a SongRequestViewHolder kept in each row's tag and formats the time through formatTime.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.PointSong;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CheckSongAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<PointSong> songRequests;
	/**
	 * Cached list size; stays 0 until setSongRequests is called, so no rows are drawn before then.
	 */
	private int count = 0;

	public CheckSongAdapter(Context context) {
		super();
		this.context = context;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setSongRequests(ArrayList<PointSong> songRequests) {
		this.songRequests = songRequests;
		// Does not notify the adapter, so the caller must call notifyDataSetChanged afterwards; a
		// null list throws here.
		count = songRequests.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, not the PointSong at it.
		return arg0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SongRequestViewHolder holder;
		if (convertView == null) {
			holder = new SongRequestViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.checksong_item_layout, parent, false);
			holder.agreeText = (TextView) convertView.findViewById(R.id.tv_agree_song);
			holder.songNameText = (TextView) convertView.findViewById(R.id.tv_song_name);
			holder.nickText = (TextView) convertView.findViewById(R.id.tv_nick_clicksong);
			holder.requestTimeText = (TextView) convertView.findViewById(R.id.tv_agree_song_time);
			convertView.setTag(holder);
		} else {
			holder = (SongRequestViewHolder) convertView.getTag();
		}
		
		PointSong song = songRequests.get(position);
		
		holder.songNameText.setText(song.getSongName());
		holder.nickText.setText(song.getNickname());
		
		// 2：同意，3：拒绝，1：排队中
		if (song.getStatus() == 2) {
			holder.agreeText.setTextColor(Color.parseColor("#498f23"));
			holder.agreeText.setText("同意");
		} else if (song.getStatus() == 3) {
			holder.agreeText.setTextColor(context.getResources().getColor(R.color.RedColor));
			holder.agreeText.setText("拒绝");
		} else if (song.getStatus() == 1) {
			holder.agreeText.setTextColor(Color.parseColor("#1e84ec"));
			holder.agreeText.setText("排队中");
		}
		
		holder.requestTimeText.setText(formatTime(song.getDataline()));
	
		return convertView;
	}
	
	public String formatTime(String time) {
		// A new formatter on each call, using the default locale and time zone.
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
		// The value is a numeric string of seconds, multiplied by 1000 for Date; "90" gives 90,000
		// ms, and a non-numeric string throws NumberFormatException.
		long tempTime = Long.parseLong(time) * 1000;
		Date date = new Date(tempTime);
		String timeStr = sdf.format(date);
		return timeStr;
	}
	
	public class SongRequestViewHolder {
		TextView agreeText;
		TextView songNameText;
		TextView nickText;
		TextView requestTimeText;
	}

}
