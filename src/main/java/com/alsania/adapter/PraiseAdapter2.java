/*
 * Fills rows for FriendInfo users with avatar, gender-tagged age, star sign, signature and level,
 * plus follow and chat buttons when showFollow is set. Each row's position and FriendInfo are
 * stored as keyed view tags, and every click goes through one shared listener that branches on the
 * clicked view's id. Chat opens ChatActivity with the friend's details and the avatar opens
 * CardActivity. The follow button hands the follow or unfollow request to the host, which must be
 * a RelationFansActivity or a FansFragment for anything to happen.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.FriendInfo;
import com.alsania.ui.CardActivity;
import com.alsania.ui.fragments.FansFragment;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.relation.RelationFansActivity;
import com.alsania.utils.Utils;

import java.util.List;

public class PraiseAdapter2 extends BaseAdapter {
	private Context context;
	private List<FriendInfo> items;
	private Object host; //同一个适配器使用,但是宿主不同，导致判断不同
	private boolean showFollow; // ture显示按钮，fasle不显示按钮
	ImageLoader imageLoader;

	public PraiseAdapter2(Context context, List<FriendInfo> items, Object host, boolean showFollow) {
		this.context = context;
		this.items = items;
		this.host = host;
		this.showFollow = showFollow;
		imageLoader = ImageLoader.getInstance(context);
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
			convertView = View.inflate(context, R.layout.relation_lv_prase_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_relation_prase_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_relation_prase_nickname);
			holder.genderAge = (TextView) convertView.findViewById(R.id.tv_relation_prase_gender_age);
			holder.signature = (TextView) convertView.findViewById(R.id.tv_relation_prase_shuoshuo);
			holder.star = (TextView) convertView.findViewById(R.id.tv_relation_prase_star);
			holder.level = (TextView) convertView.findViewById(R.id.tv_relation_prase_level);
			holder.followButton = (Button) convertView.findViewById(R.id.iv_both_follow);
			holder.chatButton = (Button) convertView.findViewById(R.id.btn_chatting);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendInfo info = items.get(position);

		// A new AvatarListener is created on each bind, so the loaded bitmap goes to this row's
		// ImageView and is rounded first.
		imageLoader.displayImage(info.getAvatar(), holder.avatar, new AvatarListener(holder.avatar));

		// Tags are keyed by resource ids so one view can hold several values: audio_play holds the
		// uid, btn_chatting the FriendInfo, and iv_both_follow the list position.
		holder.avatar.setTag(R.id.audio_play, info.getUid());
		holder.avatar.setOnClickListener(itemClickListener);

		if (showFollow) {
			holder.followButton.setVisibility(View.VISIBLE);
			// Relation 0 or 1 shows the not-followed image, 2 the followed image and 3 the friend
			// image. Any other value leaves the background the recycled row already had.
			if (info.getRelation() == 0 || info.getRelation() == 1) {
				holder.followButton.setBackgroundResource(R.drawable.usercard_no_focus_on);
			} else if (info.getRelation() == 2) {
				holder.followButton.setBackgroundResource(R.drawable.usercard_focused_on);
			} else if (info.getRelation() == 3) {
				holder.followButton.setBackgroundResource(R.drawable.friend_relation_image);
			}
			holder.followButton.setOnClickListener(itemClickListener);
			// Only the follow button gets a position tag. The click listener reads position 0 for
			// any view that lacks it.
			holder.followButton.setTag(R.id.iv_both_follow, position);
			holder.followButton.setTag(R.id.btn_chatting, info);

			holder.chatButton.setVisibility(View.VISIBLE);
			holder.chatButton.setBackgroundResource(R.drawable.usercard_visitant_chat);
			holder.chatButton.setTag(R.id.btn_chatting, info);
			holder.chatButton.setOnClickListener(itemClickListener);
		}


		// Here gender appears as a drawable to the right of the age text rather than as a symbol
		// in the text. Gender 1 is male and anything else is female.
		if (info.getGender() == 1) {
				holder.genderAge.setBackgroundResource(R.drawable.male_age_bg);
				holder.genderAge.setText("" + Utils.getAge(info.getBirthday()));
				holder.genderAge.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_card_male_tag, 0);
		} else {
			holder.genderAge.setBackgroundResource(R.drawable.female_age_bg);
			holder.genderAge.setText("" + Utils.getAge(info.getBirthday()));
			holder.genderAge.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_card_female_tag, 0);
		}

		holder.nickname.setText(info.getNickname());
		holder.star.setText(Utils.getStarSign(info.getBirthday()));
		holder.signature.setText(info.getSignature());
		holder.level.setText(Utils.formatLevel(info.getLevel()));
		holder.avatar.setTag(R.id.btn_chatting, info);
		return convertView;
	}

	/**
	 * Shared by the avatar, follow and chat views of every row. Clicks on views without a
	 * FriendInfo tag are ignored.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = v.getTag(R.id.iv_both_follow) == null ? 0 : (Integer) v.getTag(R.id.iv_both_follow);
			FriendInfo info = v.getTag(R.id.btn_chatting) == null ? null : (FriendInfo) v.getTag(R.id.btn_chatting);
			if(info==null)
				return;
			switch (v.getId()){
				case R.id.btn_chatting:
					Intent newIntent = new Intent();
					newIntent.setClass(context, ChatActivity.class);
					Bundle data = new Bundle();
					data.putInt("fuid", info.getUid());
					data.putString("favatar", info.getAvatar());
					data.putInt("relation", info.getRelation());
					data.putString("fnickname", info.getNickname());
					data.putInt("f_gender", info.getGender());
					// skip_type is fixed at 1 for chats opened from this list.
					data.putInt("skip_type", 1);
					newIntent.putExtras(data);
					context.startActivity(newIntent);
					break;
				case R.id.iv_relation_prase_avatar:
					Intent intent = new Intent(context, CardActivity.class);
					intent.putExtra("id", info.getUid());
					context.startActivity(intent);
					break;

				case R.id.iv_both_follow:
					//关注恢复 接口
					int type = info.getRelation() == 0 || info.getRelation() == 1 ? 1 : 2;//去关注、取消关注
					// The host's class decides which requestFollowStatus gets the type, uid and
					// row position. With any other host type the click does nothing.
					if(host instanceof RelationFansActivity){
						((RelationFansActivity)host).requestFollowStatus(type,info.getUid(),position);
					}else if(host instanceof FansFragment){
						((FansFragment)host).requestFollowStatus(type,info.getUid(),position);
					}
					break;
				default:
					break;
			}
		}
	};

	private class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView genderAge;
		TextView star;
		TextView signature;
		TextView level;
		Button followButton;
		Button chatButton;
	}

	public class AvatarListener implements ImageLoader.ImageListener {
		private ImageView avatarView;

		public AvatarListener(ImageView avatarView) {
			this.avatarView = avatarView;
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// Replaces the avatar with a rounded copy of the bitmap each time the loader reports a
			// response. Errors are ignored.
			avatarView.setImageBitmap(Utils.getRoundedBitmap(response.getBitmap(), 0.0f));
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}

	}
}
