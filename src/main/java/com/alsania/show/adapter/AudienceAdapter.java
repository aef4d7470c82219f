/*
 * Binds a list of ResultItem audience entries to rows for AudioShowActivity. Each row shows an
 * avatar loaded from the item's title, an optional tag icon taken from its text, and a badge
 * chosen from count, image and row position. Badges appear only while the activity's room info
 * reports live_status 1. The first three positions use ranked artwork from the mask arrays, and
 * later rows use fixed images. Tapping the avatar or the badge calls activity.showGiftSender with
 * the item's code.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.ResultItem;
import com.alsania.image.ImageLoader2;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;

import java.util.ArrayList;

public class AudienceAdapter extends BaseAdapter {
	private ArrayList<ResultItem> audiences;
	private LayoutInflater inflater;
	private AudioShowActivity activity;
	private ImageLoader imageLoader;
	/**
	 * Each mask array holds one image per top-three position, indexed directly by row position 0
	 * to 2, so the arrays are read only when position is below 3.
	 */
	private int normalMasks[] = {R.drawable.icon_mask_normal_1,R.drawable.icon_mask_normal_2,R.drawable.icon_mask_normal_3};
	private int knightMasks[] = {R.drawable.icon_mask_knight_1,R.drawable.icon_mask_knight_2,R.drawable.icon_mask_knight_3};
	private int silverMasks[] = {R.drawable.icon_mask_silver_1,R.drawable.icon_mask_silver_2,R.drawable.icon_mask_silver_3};
	private int goldMasks[] = {R.drawable.icon_mask_gold_1,R.drawable.icon_mask_gold_2,R.drawable.icon_mask_gold_3};
	private int diamondMasks[] = {R.drawable.icon_mask_diamond_1,R.drawable.icon_mask_diamond_2,R.drawable.icon_mask_diamond_3};

	public AudienceAdapter(AudioShowActivity activity) {
		this.activity = activity;
		this.inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = ImageLoader.getInstance(this.activity);
	}

	/**
	 * Keeps the caller's list and redraws. A null list shows zero rows.
	 */
	public void setAudiences(ArrayList<ResultItem> audiences) {
		this.audiences = audiences;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (audiences != null) {
			count = audiences.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return audiences.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		// A recycled row already carries its looked-up views in its tag, so findViewById runs only
		// for newly inflated rows.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.live_audience_list_item, null);
			holder.avatar = (ImageView) view
					.findViewById(R.id.iv_audience_item_avatar);
			holder.guardianIcon = (ImageView) view.findViewById(R.id.iv_audience_item_avatar_guardian);
			// 用户标签
			holder.tagIcon = (ImageView) view.findViewById(R.id.iv_audience_item_tag);
			holder.lianLayout = (RelativeLayout)view.findViewById(R.id.rl_xiang_lian);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ResultItem audience = audiences.get(position);
		// The code is stored on the view so the click handler can read it back as an Integer for
		// showGiftSender.
		holder.avatar.setTag(audience.code);
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.showGiftSender((Integer) v.getTag());

			}
		});
		ImageLoader2.displayImage(audience.title, holder.avatar);
		// Recycled rows keep their previous badge, so every path below sets the badge's visibility
		// explicitly.
		if (activity.roomInfo!=null && activity.roomInfo.getLive_status() == 1) {
			// count 1 to 4 picks knight, silver, gold or diamond. For example, count 3 at position
			// 1 uses goldMasks[1], while the same count at position 5 uses the gold normal image.
			// Other positive counts make the badge visible without changing its image.
			if(audience.count>0) {
				//铠 银
				holder.guardianIcon.setVisibility(View.VISIBLE);
				if (position < 3) {
					if (audience.count == 1) {
						holder.guardianIcon.setImageResource(knightMasks[position]);
					} else if (audience.count == 2) {
						holder.guardianIcon.setImageResource(silverMasks[position]);
					} else if (audience.count == 3) {
						holder.guardianIcon.setImageResource(goldMasks[position]);
					} else if (audience.count == 4) {
						holder.guardianIcon.setImageResource(diamondMasks[position]);
					}
				}else {
					if (audience.count == 1) {
						holder.guardianIcon.setImageResource(R.drawable.icon_mask_knight_normal);
					}else if (audience.count == 2) {
						holder.guardianIcon.setImageResource(R.drawable.icon_mask_silver_normal);
					} else if (audience.count == 3) {
						holder.guardianIcon.setImageResource(R.drawable.icon_mask_gold_normal);
					} else if (audience.count == 4) {
						holder.guardianIcon.setImageResource(R.drawable.icon_mask_diamond_normal);
					}
				}

			} else {
				//判断头衔竖线
				if (position < 3) {
					// image is read as a string of digits. The badge stays hidden when every digit
					// is 0, or when the only non-zero digit is a 1 in the last place. Any digit
					// above 1, or a 1 before the end, shows normalMasks[position]. Traced: "000"
					// and "001" hide it, while "010" and "002" show it.
					if (audience.image != null && audience.image.length() > 0) {
						holder.guardianIcon.setVisibility(View.VISIBLE);
						boolean isShow = true;
						for (int j = 0; j < audience.image.length(); j++) {

							char assNum = audience.image.charAt(j);
							isShow = String.valueOf(assNum).equals("0");
							if (!isShow) {
								int assString1 = Integer.parseInt(String.valueOf(assNum));
								if (assString1 > 1) {// 有标签
									isShow = false;
									break;
								} else {
									if (j == (audience.image.length() - 1)) {
										isShow = true;
									} else {// 有1，但不是末尾
										isShow = false;
										break;
									}
								}
							}
						}
						if (!isShow) {
							holder.guardianIcon
									.setImageResource(normalMasks[position]);
						} else {
							holder.guardianIcon.setVisibility(View.GONE);
						}
					} else {
						holder.guardianIcon.setVisibility(View.GONE);
					}
				}else {
					holder.guardianIcon.setVisibility(View.GONE);
				}
			}
		} else {
			holder.guardianIcon.setVisibility(View.GONE);
		}
		// The badge gets the same code and the same gift-sender click as the avatar.
		holder.guardianIcon.setTag(audience.code);
		holder.guardianIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showGiftSender((Integer) v.getTag());
			}
		});
		// audience.text is turned into a full image URL by Utils.getImageUrl before loading; an
		// empty value hides the tag icon.
		if (!TextUtils.isEmpty(audience.text)) {
			imageLoader.displayImage(Utils.getImageUrl(audience.text), holder.tagIcon);
			holder.tagIcon.setVisibility(View.VISIBLE);
		} else {
			holder.tagIcon.setVisibility(View.GONE);
		}

		return view;
	}

	class ViewHolder {
		ImageView avatar;
		ImageView guardianIcon;
		ImageView tagIcon;
		RelativeLayout lianLayout;
	}
}
