/*
 * Shows BadgeInfo rewards, drawing each badge bitmap with a level label when the level is positive
 * and a black mask over unselected badges. reorderRewards rebuilds the backing list so that
 * selected badges keep their indexes while the other slots are filled in a random order, then
 * refreshes the view.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.BadgeInfo;
import com.alsania.utils.LogUtils;

import java.util.ArrayList;
import java.util.Random;

public class RewardAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<BadgeInfo> rewards;

	@Override
	public Object getItem(int position) {
		return getReward(position);
	}

	public RewardAdapter(ArrayList<BadgeInfo> rewards, Context context) {
		// A null or empty list is rejected at construction, so every instance starts with at least
		// one reward.
		if (rewards == null || rewards.isEmpty()) {
			throw new IllegalArgumentException("the data of Adapter can't be Empty !");
		}
		inflater = LayoutInflater.from(context);
		this.rewards = rewards;
	}

	@Override
	public int getCount() {
		return rewards.size();
	}
	
	/**
	 * 重新排列数据
	 */
	public void reorderRewards(ArrayList<BadgeInfo> selectedRewards) {
		int capacity = 9;
		ArrayList<BadgeInfo> result = new ArrayList<BadgeInfo>(capacity);
		ArrayList<BadgeInfo> unselectedRewards = new ArrayList<BadgeInfo>();
		ArrayList<Integer> selectedIndex = new ArrayList<Integer>();
		ArrayList<Integer> unSelectedIndex = new ArrayList<Integer>();
		BadgeInfo reward;
		Random rnd = new Random();

		int i;
		// Splits the current indexes by each badge's selected flag, keeping ascending order in
		// both lists.
		for (i = 0; i < rewards.size(); i++) {
			reward = rewards.get(i);
			if (reward.selected) {
				selectedIndex.add(i);
			} else {
				unSelectedIndex.add(i);
			}
		}
		// The pool that entries are drawn from begins with the passed-in selectedRewards, followed
		// by the current unselected badges in their original order.
		unselectedRewards.addAll(selectedRewards);
		for (i = 0; i < unSelectedIndex.size(); i++) {
			unselectedRewards.add(rewards.get(unSelectedIndex.get(i)));
		}

		ArrayList<Integer> rndIndex = new ArrayList<Integer>();
		i = 0;
		// Builds a random permutation of 0..n-1, where n is the unselected count, by redrawing
		// whenever an index is already taken. With n = 3 it might yield 2, 0, 1.
		while (i < unSelectedIndex.size()) {
			int index = rnd.nextInt(unSelectedIndex.size());
			if (rndIndex.contains(index)) {
				continue;
			}
			rndIndex.add(index);
			i++;
		}

		for (i = 0; i < rndIndex.size(); i++) {
			result.add(unselectedRewards.get(rndIndex.get(i)));
		}

		// Selected badges are inserted back at their original indexes in ascending order, shifting
		// the drawn entries right. With four rewards and index 1 selected, the three drawn entries
		// end up in slots 0, 2 and 3.
		for (i = 0; i < selectedIndex.size(); i++) {
			result.add(selectedIndex.get(i), rewards.get(selectedIndex.get(i)));
		}
		rewards = result;

		notifyDataSetChanged();
	}

	public BadgeInfo getReward(int position) {
		return rewards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.reward_item, null, false);
			holder.front = (ImageView) convertView.findViewById(R.id.iv_front);

			holder.giftLayout = (RelativeLayout) convertView.findViewById(R.id.rl_gift);
			holder.giftImage = ((ImageView) holder.giftLayout.findViewById(R.id.iv_gift));
			holder.value = (TextView) holder.giftLayout.findViewById(R.id.tv_value);
			holder.blackMask = (ImageView) holder.giftLayout.findViewById(R.id.iv_black);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BadgeInfo badge = getReward(position);
		LogUtils.logInfo("Bitmap", "w " + badge.icon.getWidth() + "; h " + badge.icon.getHeight());
		if (badge.selected) {
			holder.blackMask.setVisibility(View.INVISIBLE);
		} else {
			holder.blackMask.setVisibility(View.VISIBLE);
		}

		// A level of 0 or less removes the label with GONE. Otherwise the label reads as the level
		// followed by the type label.
		if (badge.level > 0) {
			holder.value.setVisibility(View.VISIBLE);
			holder.value.setText(badge.level + badge.getTypeLabel());
		} else {
			holder.value.setVisibility(View.GONE);
		}
		holder.giftImage.setImageBitmap(badge.icon);
		return convertView;

	}

	private class ViewHolder {
		public ImageView front;
		public RelativeLayout giftLayout;
		public ImageView giftImage;
		public TextView value;
		public ImageView blackMask;
	}
}
