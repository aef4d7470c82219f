/*
 * Feeds a list of chat conversations, one ChatMessage per row, into an AdapterView, and shows a
 * single placeholder row when the list is null or empty. getCount, getItemViewType and getMessage
 * all branch on that same empty test, so type 0 (the placeholder layout) and type 1 (a
 * conversation row) always agree. For type 1, getView fills a ChatViewHolder that stores itself as
 * the row's tag. Each avatar goes to the shared ImageLoader with a ChatAvatarListener that rounds
 * the loaded bitmap. setMessages swaps the backing list and triggers a redraw.
 */
package com.alsania.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.chat.ChatDao;
import com.alsania.chat.util.BlockedUserChecker;
import com.alsania.data.ChatMessage;
import com.alsania.resource.ResourceManager;
import com.alsania.ui.emoji.FileEmojiFormatter;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.utils.text.TextEmojiHelper;

import java.util.Date;
import java.util.List;

/**
 * 会话列表Adapter2
 */
public class ChatListAdapter extends BaseAdapter {

    private Context context;
    private List<ChatMessage> messages;
    int myUserId = 0;
    LayoutInflater inflater;
    ChatDao itemListener;
    ImageLoader imageLoader;

    public ChatListAdapter(Context myContext, List<ChatMessage> messages, ChatDao itemListener) {
        this.context = myContext;
        this.messages = messages;
        this.itemListener = itemListener;
        // Shared loader instance for this context, used for every avatar request made in getView.
        imageLoader = ImageLoader.getInstance(myContext);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The logged-in user's id, read once at construction; getView compares it with each
        // message's sender to decide on the unread badge, so a different login needs a new
        // adapter.
        myUserId = AppPreferences.loadLoginInfo(myContext).getUserId();
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
        // Notifying makes the AdapterView query getCount and getItemViewType again, and those
        // switch between the placeholder and conversation rows depending on whether the new list
        // is empty.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 1 for a null or empty list so the placeholder row is still drawn; for example an
        // empty list gives 1 row and three messages give 3.
        return (messages == null || messages.size() == 0) ? 1 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public ChatMessage getMessage(int position) {
        if (messages != null && messages.size() != 0) {
            // Only reached with a non-empty list; position must lie within its bounds or get
            // throws.
            return messages.get(position);
        } else {
            // The placeholder row has no backing message, so getItem returns null for it.
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are recycled separately, the placeholder and the conversation row, matching
        // the 0 and 1 returned by getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type at any moment, since the choice depends only on whether the list
        // is empty, not on position.
        return (messages == null || messages.size() == 0) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 0：无消息的空视图，1：会话条目
        int type = getItemViewType(position);
        // Only a fresh row is inflated; a recycled convertView already carries its holder tag
        // because the AdapterView hands back views of the same type.
        if (convertView == null) {
            switch (type) {
                case 0:
                    View noView = inflater.inflate(R.layout.item_chatting_no_message, null);
                    // Marks the placeholder with 1 under this key; conversation rows get 0 under
                    // the same key further down.
                    noView.setTag(R.id.iv_public_attestation, 1);
                    convertView = noView;
                    break;

                case 1:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.chatmain_lv_item, null);
                        // The holder registers itself as the view's tag in its constructor, which
                        // is why the new object is not kept here.
                        new ChatViewHolder(convertView);
                    }
                    break;
            }
        }
        if (type == 1) {
            ChatViewHolder holder = (ChatViewHolder) convertView.getTag();
            ChatMessage chatMessage = messages.get(position);
            if (chatMessage != null) {
                // 设置头像
                if (BlockedUserChecker.isServiceCenter(chatMessage.getUserId())) {
                    holder.nicknameText.setText(ResourceManager.getServiceCenterNickname());
                    imageLoader.displayImage(ResourceManager.getServiceCenterAvatar(),
                            holder.avatarImage, new ChatAvatarListener(holder.avatarImage));
                } else {
                    holder.nicknameText.setText(chatMessage.getNickname());
                    imageLoader.displayImage(chatMessage.getAvatarUrl(), holder.avatarImage,
                            new ChatAvatarListener(holder.avatarImage));
                }
                // When the last message came from this user the badge is hidden whatever the
                // unread count is.
                if (chatMessage.getSenderId() == myUserId) {
                    holder.unreadCountText.setVisibility(View.GONE);
                } else {
                    if (chatMessage.getUnreadCount() > 0) {
                        holder.unreadCountText.setVisibility(View.VISIBLE);
                        holder.unreadCountText.setBackgroundResource(R.drawable.icon_pink_dot);
                        holder.unreadCountText.setPadding(3, 0, 3, 0);
                        // An unread count of 3 shows the text "3"; a count of zero or less hides
                        // the badge.
                        holder.unreadCountText.setText("" + chatMessage.getUnreadCount());
                    } else {
                        holder.unreadCountText.setVisibility(View.GONE);
                    }
                }
                // 设置消息
                if (chatMessage.getCategory() == 6) {
                    holder.messageText.setText(context.getString(R.string.chat_get_vip));
                } else if (chatMessage.getMessageType() == 2) {
                    holder.messageText.setText(R.string.chat_image);
                } else if (chatMessage.getMessageType() == 3) {
                    holder.messageText.setText(R.string.chat_audio);
                } else if (chatMessage.getMessageType() == 8) {
                    holder.messageText.setText(R.string.chat_video);
                } else if (!TextUtils.isEmpty(chatMessage.getContent())) {
                    // The content is parsed as HTML, then FileEmojiFormatter and TextEmojiHelper
                    // attach emoji spans to the same spannable and TextView.
                    SpannableStringBuilder spannable = FileEmojiFormatter.buildFileSpannable(Html.fromHtml(chatMessage.getContent()));
                    holder.messageText.setText(spannable);
                    TextEmojiHelper.attachSpans(holder.messageText, spannable);
                } else {
                    // Cleared explicitly so a recycled row does not keep the previous
                    // conversation's text.
                    holder.messageText.setText(null);
                }
                // 设置时间
                Date date = new Date(chatMessage.getTime() * 1000L);
                holder.timeText.setText(Utils.formatChatTime(date));
                if (chatMessage.getState() == 5) {
                    // INVISIBLE keeps the time's space in the layout while startText takes its
                    // place for state 5.
                    holder.timeText.setVisibility(View.INVISIBLE);
                    holder.startText.setVisibility(View.VISIBLE);
                } else {
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.startText.setVisibility(View.GONE);
                }
                // 设置认证标识
                if (!TextUtils.isEmpty(chatMessage.getOfficialFlag()) && chatMessage.getOfficialFlag().equals("1")) {
                    holder.attestationImage.setVisibility(View.GONE);
                    holder.officialLogoImage.setVisibility(View.VISIBLE);
                    convertView.setTag(R.id.iv_public_attestation, 0);
                } else {
                    holder.attestationImage.setVisibility(View.GONE);
                    holder.officialLogoImage.setVisibility(View.GONE);
                    convertView.setTag(R.id.iv_public_attestation, 0);

                }
                // 设置性别
                if (chatMessage.getGender() == 1) {
                    holder.genderImage.setImageResource(R.drawable.icon_gender_boy);
                } else {
                    holder.genderImage.setImageResource(R.drawable.icon_gender_girl);
                }
            }
        }
        return convertView;
    }

    private class ChatViewHolder {
        TextView unreadCountText;          // 未读消息数
        ImageView avatarImage;             // 用户头像
        ImageView genderImage;             // 用户性别
        TextView nicknameText;             // 用户昵称
        TextView startText;
        TextView messageText;              // 消息内容
        TextView timeText;                 // 消息时间
        ImageView attestationImage;        // 认证标识
        ImageView officialLogoImage;       // 官方认证

        public ChatViewHolder(View convertView) {
            unreadCountText = (TextView) convertView.findViewById(R.id.tv_chat_notification_num);
            avatarImage = (ImageView) convertView.findViewById(R.id.iv_chatmain_avatar);
            genderImage = (ImageView) convertView.findViewById(R.id.iv_chatmain_gender);
            nicknameText = (TextView) convertView.findViewById(R.id.tv_chatmain_name);
            startText = (TextView) convertView.findViewById(R.id.chat_start);
            messageText = (TextView) convertView.findViewById(R.id.tv_chatmain_message);
            timeText = (TextView) convertView.findViewById(R.id.tv_chatmain_time);
            attestationImage = (ImageView) convertView.findViewById(R.id.iv_public_attestation);
            officialLogoImage = (ImageView) convertView.findViewById(R.id.iv_guanfang_logo);
            // 通过tag把holder与convertView关联起来
            convertView.setTag(this);
        }
    }

    // 头像加载回调，设置处理后的头像
    public class ChatAvatarListener implements ImageLoader.ImageListener {

        /**
         * The ImageView this request was made for; in a recycled row it is the same view on every
         * bind.
         */
        private ImageView iv;

        public ChatAvatarListener(ImageView iv) {
            this.iv = iv;
        }

        @Override
        public void onErrorResponse(VolleyError arg0) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean paramBoolean) {
            // Rounds the loaded bitmap through Utils.toRoundBitmap with 0.0f before showing it;
            // the error callback does nothing, so the view keeps what it had.
            iv.setImageBitmap(Utils.toRoundBitmap(container.getBitmap(), 0.0f));
        }
    }

}
