/*
 * Holds a room_red_packet_layout that each of the three constructors inflates and adds as a child,
 * and setTimeData writes the given text into its tv_home_red_packet view.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;

public class RedPacketCountdownView extends RelativeLayout
{
	private Context context;
	
	public RedPacketCountdownView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		// Inflated with no parent, so the layout's root gets default layout params when added.
		View itemView = inflate(context,
				R.layout.room_red_packet_layout, null);
		addView(itemView);
		
	}

	public RedPacketCountdownView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		
		View itemView = inflate(context,
				R.layout.room_red_packet_layout, null);
		addView(itemView);
	}

	public RedPacketCountdownView(Context context)
	{
		super(context);
		this.context = context;
		
		View itemView = inflate(context,
				R.layout.room_red_packet_layout, null);
		addView(itemView);
	}
	
	public void setTimeData(String data)
	{
		// Looked up on every call; the string is shown unchanged.
		TextView timeText = (TextView) findViewById(R.id.tv_home_red_packet);
		timeText.setText(data);
	}

}
