/*
 * Binds a list of GiftRankUser records to list rows, reusing recycled rows through a ViewHolder
 * kept in each row's tag. Each row shows a rank badge for the first three positions, the avatar
 * loaded through the shared ImageLoader, the nickname, an age label whose background and symbol
 * follow the gender code, a star sign, the signature and the beauty value after a string-resource
 * prefix.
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
import com.alsania.data.GiftRankUser;
import com.alsania.utils.Utils;

import java.util.List;

public class GiftRankAdapter extends BaseAdapter {
	private Context context;
	private List<GiftRankUser> gifts;
	ImageLoader imageLoader;
	LayoutInflater inflater;

	public GiftRankAdapter(Context context, List<GiftRankUser> gifts) {
		this.context = context;
		this.gifts = gifts;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once and cached in the holder. Recycled rows get the holder
		// back from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.relation_lv_gift_item, null);
			holder.rank = (TextView) convertView.findViewById(R.id.tv_relation_gift_top);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_relation_gift_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_relation_gift_nickname);
			holder.genderAge = (TextView) convertView.findViewById(R.id.tv_relation_gift_gender_age);
			holder.star = (TextView) convertView.findViewById(R.id.tv_relation_gift_star);
			holder.signature = (TextView) convertView.findViewById(R.id.tv_relation_gift_shuoshuo);
			holder.time = (TextView) convertView.findViewById(R.id.tv_relation_gift_time);
			holder.image = (TextView) convertView.findViewById(R.id.tv_relation_gift_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The badge is reset to VISIBLE on each bind because a recycled row may come from position
		// 3 or later, where the default branch made it INVISIBLE. INVISIBLE keeps the badge's
		// space in the layout.
		holder.rank.setVisibility(View.VISIBLE);
		switch (position) {
		case 0:
			holder.rank.setText("1");
			break;
		case 1:
			holder.rank.setText("2");
			break;
		case 2:
			holder.rank.setText("3");
			break;
		default:
			holder.rank.setVisibility(View.INVISIBLE);
			break;
		}

		imageLoader.displayImage(gifts.get(position).getAvatar(), holder.avatar);

		holder.nickname.setText(gifts.get(position).getNickname());

		// Gender code 1 picks the male background and ♂. Any other value, including 0, falls to
		// the female branch.
		if (gifts.get(position).getGender() == 1) {
			holder.genderAge.setBackgroundResource(R.drawable.male_age_bg);
			holder.genderAge.setText("" + Utils.getAge(gifts.get(position).getBirthday()) + "♂");
		} else {
			holder.genderAge.setBackgroundResource(R.drawable.female_age_bg);
			holder.genderAge.setText("" + Utils.getAge(gifts.get(position).getBirthday()) + "♀");
		}
		holder.star.setBackgroundResource(R.drawable.female_star_bg);
		holder.star.setText("" + Utils.getStarSign(gifts.get(position).getBirthday()));
		holder.signature.setText(gifts.get(position).getSignature());
		holder.time.setText(context.getString(R.string.beauty_add) + gifts.get(position).getBeautyValue());
		// The image text view is hidden on every row.
		holder.image.setVisibility(View.INVISIBLE);

		return convertView;
	}

	private class ViewHolder {
		TextView rank;
		ImageView avatar;
		TextView nickname;
		TextView genderAge;
		TextView star;
		TextView signature;
		TextView time;
		TextView image;
	}

}
