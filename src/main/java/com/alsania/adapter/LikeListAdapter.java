/*
 * Turns a list of FriendInfo records into list rows showing avatar, nickname, a gender-coloured
 * age label, star sign, signature, formatted level and praise count. Rows are recycled through a
 * ViewHolder kept in the row's tag, so child views are looked up only when a new row is inflated.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.FriendInfo;
import com.alsania.utils.Utils;

import java.util.List;

public class LikeListAdapter extends BaseAdapter {
	private Context context;
	private List<FriendInfo> items;
	ImageLoader imageLoader;
	LayoutInflater inflater;

	public LikeListAdapter(Context context, List<FriendInfo> items) {
		this.context = context;
		this.items = items;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return items.size();
	}	
	@Override
	public Object getItem(int position) {
		return items.get(position);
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
			convertView = inflater.inflate(R.layout.relation_lv_prase_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_relation_prase_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_relation_prase_nickname);
			holder.genderAge = (TextView) convertView.findViewById(R.id.tv_relation_prase_gender_age);
			holder.signature = (TextView) convertView.findViewById(R.id.tv_relation_prase_shuoshuo);
			holder.star = (TextView) convertView.findViewById(R.id.tv_relation_prase_star);
			holder.level = (TextView) convertView.findViewById(R.id.tv_relation_prase_level);
			holder.likeCount = (TextView) convertView.findViewById(R.id.tv_num);
			// The count view is made visible only when a row is first inflated. Recycled rows keep
			// that state, since nothing else here hides it.
			holder.likeCount.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The item is fetched once per bind and reused for every field below.
		FriendInfo info = items.get(position);

		imageLoader.displayImage(info.getAvatar(), holder.avatar);
		holder.nickname.setText(info.getNickname());
		// Gender 1 selects the male background and the ♂ suffix. Every other value gets the female
		// ones.
		if (info.getGender() == 1) {
			holder.genderAge.setBackgroundResource(R.drawable.male_age_bg);
			holder.genderAge.setText(""  + Utils.getAge(info.getBirthday()) + "♂");
		} else {
			holder.genderAge.setBackgroundResource(R.drawable.female_age_bg);
			holder.genderAge.setText(""  + Utils.getAge(info.getBirthday()) + "♀");
		}
		holder.star.setText("" + Utils.getStarSign(info.getBirthday()));
		holder.signature.setText(info.getSignature());
		holder.level.setText(Utils.formatLevel(info.getLevel()));
		// Wraps the praise count in a fixed phrase, so a count of 5 renders as 赞5次.
		holder.likeCount.setText("赞"+info.getPraiseCount()+"次");

		return convertView;
	}
	
	private class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView genderAge;
		TextView star;
		TextView signature;
		TextView level;
		TextView likeCount;
	}
}
