/*
 * Lists users found by a search, binding avatar, an optional attention-level icon, nickname,
 * gender background, anchor badge, signature and, when enabled, a follow button whose image
 * reflects the stored relation. One listener handles clicks from the row layout, avatar and follow
 * button by view id, either opening CardActivity or starting a follow change. requestFollowStatus
 * sends the change and stores the row position and type in fields. handleFollowResult reads those
 * fields when the response arrives, updates that item's relation and redraws the list. A
 * requesting flag lets only one follow request run at a time.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.data.FlowerInfoRequest;
import com.alsania.data.FriendInfo;
import com.alsania.net.ApiConfig;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class SearchUserAdapter extends BaseAdapter {
    Context context;
    Activity host;
    private List<FriendInfo> items;
    private boolean showFollow; // ture显示按钮，fasle不显示按钮
    ImageLoader imageLoader;

    /**
     * True from sending a follow request until its response arrives. While it is set, further
     * requestFollowStatus calls are dropped.
     */
    private boolean requesting;
    /**
     * Position and type of the request in flight, written by requestFollowStatus and read by
     * handleFollowResult. There is only one pair, so it describes one request at a time.
     */
    private int position, type;

    public SearchUserAdapter(Activity host, List<FriendInfo> items, boolean showFollow) {
        this.context = host;
        this.host = host;
        this.items = items;
        this.showFollow = showFollow;
        imageLoader = ImageLoader.getInstance(host);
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
            holder.searchUserLayout = (LinearLayout) convertView.findViewById(R.id.ll_search_user);

            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_relation_prase_avatar);
            holder.attentionLevel = (ImageView) convertView.findViewById(R.id.iv_attention_level);

            holder.nickname = (TextView) convertView.findViewById(R.id.tv_relation_prase_nickname);
            holder.genderAge = (TextView) convertView.findViewById(R.id.tv_relation_prase_gender_age);
            holder.signature = (TextView) convertView.findViewById(R.id.tv_relation_prase_shuoshuo);
            holder.followButton = (Button) convertView.findViewById(R.id.iv_both_follow);
            holder.anchorStatus = (ImageView) convertView.findViewById(R.id.iv_anchor_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FriendInfo info = items.get(position);

        imageLoader.displayImage(info.getAvatar(), holder.avatar, new AvatarListener(holder.avatar));
        // A null or empty attention-level icon URL removes the icon with GONE. Otherwise the icon
        // is loaded into its view unchanged.
        if(TextUtils.isEmpty(info.getAttentionLevelIcon())){
            holder.attentionLevel.setVisibility(View.GONE);
        }else {
            holder.attentionLevel.setVisibility(View.VISIBLE);
            imageLoader.displayImage(info.getAttentionLevelIcon(), holder.attentionLevel);
        }

        holder.avatar.setTag(R.id.audio_play, info.getUid());
        // The row layout carries the uid as its plain tag, which the ll_search_user click case
        // casts back to Integer to open the user card.
        holder.searchUserLayout.setTag(info.getUid());
        holder.searchUserLayout.setOnClickListener(itemClickListener);
        convertView.setOnClickListener(itemClickListener);

        if (showFollow) {
            holder.followButton.setVisibility(View.VISIBLE);
            // Relation 0 or 1 shows the not-followed image, 2 the followed image and 3 the friend
            // image. Other values keep the recycled row's previous background.
            if (info.getRelation() == 0 || info.getRelation() == 1) {
                holder.followButton.setBackgroundResource(R.drawable.usercard_no_focus_on);
            } else if (info.getRelation() == 2) {
                holder.followButton.setBackgroundResource(R.drawable.usercard_focused_on);
            } else if (info.getRelation() == 3) {
                holder.followButton.setBackgroundResource(R.drawable.friend_relation_image);
            }
            holder.followButton.setOnClickListener(itemClickListener);
            // The click listener falls back to position 0 and a null FriendInfo for views that
            // lack these keyed tags.
            holder.followButton.setTag(R.id.iv_both_follow, position);
            holder.followButton.setTag(R.id.btn_chatting, info);
        }
        // Gender 1 gets the male background and any other value the female one. No age text is set
        // here.
        if (info.getGender() == 1) {
            holder.genderAge.setBackgroundResource(R.drawable.male_age);
        } else {
            holder.genderAge.setBackgroundResource(R.drawable.female_age);
        }

        // Anchor status 1 shows the badge. Any other value removes it with GONE.
        if (info.getAnchorStatus() == 1) {
            holder.anchorStatus.setVisibility(View.VISIBLE);
        } else {
            holder.anchorStatus.setVisibility(View.GONE);
        }

        holder.nickname.setText(info.getNickname());
        holder.signature.setText(info.getSignature());
        holder.avatar.setTag(R.id.btn_chatting, info);
        return convertView;
    }

    /**
     * 关注或取消关注
     * @param dst_fuid 用户(主播)uid
     */
    public void requestFollowStatus(final int status, final int dst_fuid, int position) { //1关注 2不关注
        if (!requesting) {
            requesting = true;
            this.position = position;
            this.type = status;

            RequestParams params = new RequestParams();
            params.put("fuid", dst_fuid);
            params.put("type", status);

            String api = HttpRequest2.getRequestUrl(ApiConfig.updateFriendshipAltScript, 0);

            final FlowerInfoRequest flowerInfoRequest = new FlowerInfoRequest();
            HttpRequest2 request = new HttpRequest2(api, params, flowerInfoRequest, context);

            request.startRequest(new OnRequestFinishListener() {

                @Override
                public void onRequestFinish(HttpRequest2 req, Object result) {
                    // The flag is cleared before the result is checked, so a null result still
                    // allows a new request.
                    requesting = false;
                    HashMap<Object, Object> resultMap = (HashMap<Object, Object>) result;
                    handleFollowResult(resultMap);
                }
            });
        }
    }

    private void handleFollowResult(final HashMap<Object, Object> resultMap) {
        if (resultMap == null) {
            return;
        }
        requesting = false;
        final int returnCode = (Integer) resultMap.get(ApiConfig.statusCodeKey);
        String returnMessage = (String) resultMap.get(ApiConfig.messageKey);

        // Both the configured success code and -770 are treated as success and update the stored
        // relation.
        if (returnCode == ApiConfig.successCode || returnCode == -770) {
            int currentRelation = items.get(position).getRelation();
            // Following turns relation 0 into 2 and 1 into 3. Unfollowing turns 2 into 0 and 3
            // into 1. Any other combination leaves the relation unchanged. For example, following
            // a user with relation 1 stores 3, which then binds the friend image.
            switch (type) {
                case 1: // 关注
                    if (currentRelation == 1) {
                        currentRelation = 3;
                    } else if (currentRelation == 0) {
                        currentRelation = 2;
                    }
                    break;
                case 2: // 取消关注
                    if (currentRelation == 3) {
                        currentRelation = 1;
                    } else if (currentRelation == 2) {
                        currentRelation = 0;
                    }
                    break;
            }
            items.get(position).setRelation(currentRelation);
            notifyDataSetChanged();
        }
        // The server message is shown whether or not the code counted as success.
        Utils.showToast(this.context, returnMessage);

    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // This local position shadows the field and is only passed on to requestFollowStatus.
            int position = v.getTag(R.id.iv_both_follow) == null ? 0 : (Integer) v.getTag(R.id.iv_both_follow);
            FriendInfo info = v.getTag(R.id.btn_chatting) == null ? null : (FriendInfo) v.getTag(R.id.btn_chatting);

            switch (v.getId()) {
                case R.id.ll_search_user:
                    Intent intent = new Intent(context, CardActivity.class);
                    intent.putExtra("id", (Integer) v.getTag());
                    host.startActivity(intent);
                    break;

                case R.id.iv_relation_prase_avatar:
                    if (info == null) {
                        return;
                    }
                    intent = new Intent(context, CardActivity.class);
                    intent.putExtra("id", info.getUid());
                    host.startActivity(intent);
                    break;

                case R.id.iv_both_follow:
                    if (info == null) {
                        return;
                    }
                    //关注恢复 接口
                    int type = info.getRelation() == 0 || info.getRelation() == 1 ? 1 : 2;//去关注、取消关注
                    // Relation 0 or 1 requests a follow (type 1), and any other relation requests
                    // an unfollow (type 2), so a followed (2) or friend (3) user is unfollowed.
                    requestFollowStatus(type, info.getUid(), position);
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
        TextView signature;
        Button followButton;
        ImageView anchorStatus;
        public LinearLayout searchUserLayout;
        ImageView attentionLevel;
    }

    public class AvatarListener implements ImageLoader.ImageListener {
        private ImageView avatarView;

        public AvatarListener(ImageView avatarView) {
            this.avatarView = avatarView;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Draws the loaded avatar as a rounded copy. Load errors leave the view unchanged.
            avatarView.setImageBitmap(Utils.getRoundedBitmap(response.getBitmap(), 0.0f));
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }

    }

}
