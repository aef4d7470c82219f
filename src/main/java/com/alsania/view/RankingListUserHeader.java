/*
 * Variant of RankingListAnchorHeader whose inflateLayout override puts the user header layout into
 * this view and then calls the inherited hideRoomId.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.mifeng.ui.R;

public class RankingListUserHeader extends RankingListAnchorHeader {

	public RankingListUserHeader(Context context) {
		super(context);
	}

	public RankingListUserHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RankingListUserHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void inflateLayout() {
		LayoutInflater.from(getContext()).inflate(R.layout.ranking_list_user_header, this);
		// Runs only after the inflate, once this header holds the user layout's views.
		hideRoomId();
	}



}
