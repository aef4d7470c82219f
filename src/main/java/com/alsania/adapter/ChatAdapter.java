/*
 * Binds ChatMessage items to item_service_chat rows, each holding a left "you" block and a right
 * "me" block. Only one block shows per message, chosen by whether the sender is the logged-in
 * user. The user's id and avatar are read once from AppPreferences in the constructor. bindContent
 * shows either a picture or emoji-rendered text and attaches a MessageMenuListener to whichever is
 * shown. Taps go out through ChatActionListener, for resending failed text and for opening a
 * sender from the avatar.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.ChatMessage;
import com.alsania.data.UserInfo;
import com.alsania.ui.emoji.FileEmojiFormatter;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.GlideImageLoader;
import com.alsania.utils.text.TextEmojiHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 客服会话的消息列表。对方的消息在左、自己的在右；长按弹出复制/删除/重发菜单，
 * 菜单项带 "content"、"time"、"id"，由页面的 onContextItemSelected 处理。
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Callbacks supplied by the hosting page. This adapter calls onSendText and onAvatarClick.
     */
    public interface ChatActionListener {
        /**
         * When a failed text is sent again, sendTag gets the message type and this adapter passes
         * false for whisper.
         */
        void onSendText(String message, int sendTag, boolean whisper);

        void onAvatarClick(int uid);

        void onDeleteMessage(String openfireId, long messageId);
    }

    /**
     * Message types that carry media instead of text; every other type is treated as text.
     */
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_VIDEO = 8;
    /**
     * State that shows the failed marker and allows a resend.
     */
    private static final int STATE_FAILED = 4;

    private Context context;
    /**
     * Uid of the conversation partner, whose messages use otherAvatar.
     */
    private int otherUid;
    private List<ChatMessage> messages;
    private String otherAvatar;
    private ChatActionListener listener;
    private int myUid;
    private String myAvatar;
    /**
     * Read only when choosing the avatar for incoming messages.
     */
    private String sourceType;
    private LayoutInflater inflater;
    /**
     * Formats the time label as year-month-day hour:minute.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public ChatAdapter(Context context, int otherUid, List<ChatMessage> messages, String otherAvatar, ChatActionListener listener) {
        this.context = context;
        this.otherUid = otherUid;
        this.messages = messages;
        this.otherAvatar = otherAvatar;
        this.listener = listener;
        // Read once, so myUid and myAvatar stay fixed for the life of the adapter.
        UserInfo me = AppPreferences.loadLoginInfo(context);
        myUid = me.getUserId();
        myAvatar = me.getAvatar();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Passing false for notify lets the caller swap the list now and redraw later.
     */
    public void setMessages(List<ChatMessage> messages, boolean notify) {
        this.messages = messages;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * "1" marks the customer-service conversation, whose replies all show the service avatar.
     */
    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_service_chat, parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.tv_chat_time);
            holder.youLayout = (LinearLayout) convertView.findViewById(R.id.ll_chat_you);
            holder.youAvatar = (ImageView) convertView.findViewById(R.id.iv_chat_you_avatar);
            holder.youNickname = (TextView) convertView.findViewById(R.id.tv_you_nickname);
            holder.youText = (TextView) convertView.findViewById(R.id.tv_chat_you_context);
            holder.youImage = (ImageView) convertView.findViewById(R.id.tv_chat_you_bitmap);
            holder.meLayout = (LinearLayout) convertView.findViewById(R.id.ll_chat_me);
            holder.meAvatar = (ImageView) convertView.findViewById(R.id.iv_chat_me_avatar);
            holder.meText = (TextView) convertView.findViewById(R.id.tv_chat_me_context);
            holder.meImage = (ImageView) convertView.findViewById(R.id.tv_chat_me_bitmap);
            holder.failed = (TextView) convertView.findViewById(R.id.tv_chat_state_failed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ChatMessage message = messages.get(position);
        // Times are in seconds; a label shows before the first message and after gaps over 5 minutes.
        if (position == 0 || message.getTime() - messages.get(position - 1).getTime() > 300) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(timeFormat.format(new Date(message.getTime() * 1000L)));
        } else {
            holder.time.setVisibility(View.GONE);
        }
        // Only the sender uid decides the side. The hidden block is not cleared.
        boolean mine = message.getSenderUid() == myUid;
        holder.youLayout.setVisibility(mine ? View.GONE : View.VISIBLE);
        holder.meLayout.setVisibility(mine ? View.VISIBLE : View.GONE);
        // One menu listener is made per bind and captures this message and side, so the long-press
        // menu acts on the right row.
        View.OnCreateContextMenuListener menuListener = new MessageMenuListener(message, mine);
        if (mine) {
            GlideImageLoader.loadRounded(myAvatar, holder.meAvatar);
            bindContent(message, holder.meText, holder.meImage, menuListener);
            if (message.getState() == STATE_FAILED) {
                holder.failed.setVisibility(View.VISIBLE);
                // This listener captures this bind's message. The other branch clears it, so a
                // recycled row can't resend a different message.
                holder.failed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only text can be sent again from here; media goes through its own upload.
                        if (message.getType() != TYPE_IMAGE && message.getType() != TYPE_VIDEO
                                && !TextUtils.isEmpty(message.getContent())) {
                            listener.onSendText(message.getContent(), message.getType(), false);
                        }
                    }
                });
            } else {
                holder.failed.setVisibility(View.GONE);
                holder.failed.setOnClickListener(null);
            }
        } else {
            // The partner's avatar is used in the service conversation, for the partner's own
            // messages and when a message has no avatar; otherwise the message's own avatar shows.
            String avatar = "1".equals(sourceType) || message.getSenderUid() == otherUid || TextUtils.isEmpty(message.getAvatar())
                    ? otherAvatar : message.getAvatar();
            GlideImageLoader.loadRounded(avatar, holder.youAvatar);
            // The nickname line is hidden for messages that have none.
            if (TextUtils.isEmpty(message.getNickname())) {
                holder.youNickname.setVisibility(View.GONE);
            } else {
                holder.youNickname.setVisibility(View.VISIBLE);
                holder.youNickname.setText(message.getNickname());
            }
            // Passes the message's sender uid, which need not equal otherUid.
            holder.youAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAvatarClick(message.getSenderUid());
                }
            });
            bindContent(message, holder.youText, holder.youImage, menuListener);
        }
        return convertView;
    }

    /**
     * Shows exactly one of the given text and image views and attaches the menu listener to that
     * view, so long-pressing the content opens the menu.
     */
    private void bindContent(ChatMessage message, TextView text, ImageView image, View.OnCreateContextMenuListener menuListener) {
        if (message.getType() == TYPE_IMAGE || message.getType() == TYPE_VIDEO) {
            text.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // Videos show their thumbnail URL and images their own URL.
            String url = message.getType() == TYPE_VIDEO ? message.getThumbnailUrl() : message.getImageUrl();
            GlideImageLoader.loadImageWithContext(context, url, image);
            image.setOnCreateContextMenuListener(menuListener);
        } else {
            image.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            // Emoji codes are drawn as their pictures.
            TextEmojiHelper.setEmojiText(text, FileEmojiFormatter.buildFileSpannable(message.getContent()));
            text.setOnCreateContextMenuListener(menuListener);
        }
    }

    private class MessageMenuListener implements View.OnCreateContextMenuListener {
        private final ChatMessage message;
        private final boolean mine;

        MessageMenuListener(ChatMessage message, boolean mine) {
            this.message = message;
            this.mine = mine;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Copy is offered only for text, delete for every message, and resend only for the
            // user's own failed text.
            boolean text = message.getType() != TYPE_IMAGE && message.getType() != TYPE_VIDEO;
            if (text) {
                addItem(menu, 0, "复制");
            }
            addItem(menu, 1, "删除");
            if (text && mine && message.getState() == STATE_FAILED) {
                addItem(menu, 2, "重发");
            }
        }

        /**
         * Item ids are 0 for copy, 1 for delete and 2 for resend. Every item carries the same
         * message extras, so the handler can tell the action by the id and the message by the
         * intent.
         */
        private void addItem(ContextMenu menu, int itemId, String title) {
            Intent intent = new Intent();
            intent.putExtra("id", message.getId());
            intent.putExtra("time", message.getTime());
            intent.putExtra("content", message.getContent());
            menu.add(0, itemId, 0, title).setIntent(intent);
        }
    }

    /**
     * Child views of one row, found once when the row is inflated.
     */
    private static class ViewHolder {
        TextView time;
        LinearLayout youLayout;
        ImageView youAvatar;
        TextView youNickname;
        TextView youText;
        ImageView youImage;
        LinearLayout meLayout;
        ImageView meAvatar;
        TextView meText;
        ImageView meImage;
        TextView failed;
    }
}
