/*
 * Renders a list of chat messages into recycled rows, choosing for each message either the other
 * party's bubble, the local user's bubble, or one of several full-width panels (gift,
 * ice-breaking, prop guide), based on the sender uid, the numeric message type and the send state.
 * getView binds each row through a cached ViewHolder, and each interactive view gets a listener:
 * UserCardClickListener opens profiles, MessageClickListener plays voice, opens videos or shows
 * pictures, and addMenuItem builds long-press menus that forward to a ChatMenuHandler. Voice
 * playback goes through one shared AudioPlayer whose single listener is swapped on every click,
 * with each message's playState and the playingAudioUrl field recording which clip is loading,
 * playing or idle. Actions the adapter cannot finish itself, such as sending a thank-you or using
 * a prop, are passed out through ChatActionListener.
 */
package com.alsania.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.net.image.ImageLoader;
import com.huantansheng.easyphotos.ui.VideoPlayActivity;
import com.mifeng.ui.R;
import com.alsania.data.AlbumPhoto;
import com.alsania.data.ChatMessage;
import com.alsania.data.UserInfo;
import com.alsania.image.ImageLoader2;
import com.alsania.data.AppConfig;
import com.alsania.chat.ChatDao;
import com.alsania.chat.util.BlockedUserChecker;
import com.alsania.resource.ResourceManager;
import com.alsania.ui.CardActivity;
import com.alsania.ui.GiftActivity;
import com.alsania.ui.emoji.EmojiFormatter;
import com.alsania.ui.emoji.FileEmojiFormatter;
import com.alsania.ui.fragments.BigAvatarFragment;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.view.ChatMenuHandler;
import com.alsania.utils.AppConstants;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.audio.player.AudioPlayer;
import com.alsania.utils.text.TextEmojiHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * List adapter for a single conversation. Rows are recycled, so getView must reset every view and
 * listener it may have changed for an earlier message before binding the current one.
 */
public class ChatAdapter extends BaseAdapter {
    /**
     * Backing list, read by position in getView and walked in full by the voice click handlers to
     * reset playState; it may be null, which getCount reports as an empty list.
     */
    private List<ChatMessage> messages;
    private Activity activity;
    private AudioShowActivity showActivity;
    private Activity hostActivity;
    /**
     * Avatar URL of the conversation partner, shown only in the gift panel of messages the local
     * user sent.
     */
    private String friendAvatar;
    private String myAvatar;
    /**
     * Uid of the logged-in user, compared with each message's sender uid to decide whether the row
     * is drawn on the local user's side or the other party's side.
     */
    private int myUid;
    ImageLoader imageLoader;
    private AudioPlayer audioPlayer;
    /**
     * Extra field (audio URL) of the clip most recently started, used to tell a second tap on the
     * same clip (toggle) apart from a tap on a different clip (switch).
     */
    private String playingAudioUrl;
    /**
     * When false, the green, orange and sending indicators on the local user's messages stay
     * hidden; the failed icons for state 4 are shown either way.
     */
    private boolean showSendStatus;
    LayoutInflater inflater;
    private UserInfo userInfo;
    AppPreferenceStore userSession;
    AppConfig requestManager;
    private AudioManager audioManager;
    /**
     * Receives sends, thank-you confirmations and prop uses triggered from rows; it is never
     * checked for null before use.
     */
    private ChatActionListener actionListener;
    private ChatDao giftSender;
    /**
     * Looping frame animations for the voice icons, one instance per side, shared by every row of
     * that side, so starting it for one row restarts it for any view currently showing it.
     */
    private AnimationDrawable rightFrames;
    private AnimationDrawable leftFrames;
    private ChatMenuHandler menuHandler;
    /**
     * Callbacks to the host for actions the adapter starts but does not carry out: sending a text
     * with a type, reporting that a gift message was thanked, and using a prop by id.
     */
    public interface ChatActionListener {
        void onMessageSend(String content, int type);
        void onGiftThank(String messageId);
        void onPropUse(int messageId);
    }
    /**
     * Shared by every context menu item this adapter adds; it hands the item to the
     * ChatMenuHandler, which reads the id, time and content extras from the item's intent.
     */
    private MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            menuHandler.handleMenuItem(item);
            // Returning false leaves the click unconsumed, so normal menu item handling continues
            // after the handler has run.
            return false;
        }
    };


    /**
     * Reads the logged-in user from stored preferences, so a saved login is required: the uid and
     * avatar are read from it without a null check. The same activity is kept under three fields;
     * showActivity is the one that supplies the fragment manager for the big picture dialog.
     */
    public ChatAdapter(AudioShowActivity activity1, ChatMenuHandler menuHandler, ChatActionListener audioSenderListener, List<ChatMessage> messages, String fuid_avatar, ChatDao giftSender, boolean showSendStatus) {
        super();
        this.menuHandler = menuHandler;
        this.actionListener = audioSenderListener;
        userInfo = AppPreferences.loadLoginInfo(activity1);
        myUid = userInfo.getUid();
        myAvatar = userInfo.getAvatar();
        this.showActivity = activity1;
        this.activity = activity1;
        this.friendAvatar = fuid_avatar;
        this.giftSender = giftSender;
        this.hostActivity = activity1;
        this.messages = messages;
        this.imageLoader = ImageLoader.getInstance(activity1);
        this.showSendStatus = showSendStatus;
        this.audioManager = (AudioManager) activity1.getSystemService(Context.AUDIO_SERVICE);
        this.inflater = (LayoutInflater) activity1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.requestManager = AppConfig.getInstance();
        this.userSession = AppPreferenceStore.getInstance();

        // One process-wide player serves every row, which is why each voice click installs a new
        // listener before playing.
        audioPlayer = AudioPlayer.getInstance();
        leftFrames = new AnimationDrawable();
        rightFrames = new AnimationDrawable();
        // Each animation cycles through three frames of 300 ms, one full loop every 900 ms. The
        // chat_me frames drive the local user's voice icon and the chat_you frames drive the other
        // party's.
        leftFrames.addFrame(activity1.getResources().getDrawable(R.drawable.chat_me_auido_one), 300);
        leftFrames.addFrame(activity1.getResources().getDrawable(R.drawable.chat_me_auido_two), 300);
        leftFrames.addFrame(activity1.getResources().getDrawable(R.drawable.chat_me_auido_three), 300);
        // Not one-shot, so the animation loops until stop() is called from a playback callback or
        // a second tap.
        leftFrames.setOneShot(false);

        rightFrames.addFrame(activity1.getResources().getDrawable(R.drawable.chat_you_auido_one), 300);
        rightFrames.addFrame(activity1.getResources().getDrawable(R.drawable.chat_you_auido_two), 300);
        rightFrames.addFrame(activity1.getResources().getDrawable(R.drawable.chat_you_auido_three), 300);
        rightFrames.setOneShot(false);
    }

    /**
     * Swaps the list reference without copying it. Passing notify as false lets a caller replace
     * the data and redraw later, for example after several changes.
     */
    public void setMessages(List<ChatMessage> messages, boolean notify) {
        this.messages = messages;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing, so the adapter can be attached before
        // any messages are loaded.
        return (messages == null) ? 0 : messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, not message ids, so they change whenever messages are inserted above
        // a row.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the root layout parameters from the XML are not applied
            // against the list.
            convertView = inflater.inflate(R.layout.chat_lv_item, null);
            holder.llGift = (LinearLayout) convertView.findViewById(R.id.ll_gift);
            holder.ivGiftUid = (ImageView) convertView.findViewById(R.id.iv_gift_uid);
            holder.ivGiftFuid = (ImageView) convertView.findViewById(R.id.iv_gift_fuid);
            holder.ivGiftId = (ImageView) convertView.findViewById(R.id.iv_gift_id);
            holder.tvGiftNum = (TextView) convertView.findViewById(R.id.tv_gift_num);
            holder.tvGiftNickname = (TextView) convertView.findViewById(R.id.tv_gift_nickname);
            holder.rlPrize = (RelativeLayout) convertView.findViewById(R.id.rl_prize);
            holder.tvPrize = (TextView) convertView.findViewById(R.id.tv_prize);
            holder.tvChatTime = (TextView) convertView.findViewById(R.id.tv_chat_time);
            holder.llChatYou = (RelativeLayout) convertView.findViewById(R.id.ll_chat_you);
            holder.ivChatYouAvatar = (ImageView) convertView.findViewById(R.id.iv_chat_you_avatar);
            holder.tvYouNickname = (TextView) convertView.findViewById(R.id.tv_you_nickname);
            holder.tvChatYouContext = (TextView) convertView.findViewById(R.id.tv_chat_you_context);
            // The original text colours are saved once per inflated row so they can be restored
            // after the state-6 path turns the text grey.
            holder.youContextColors = holder.tvChatYouContext.getTextColors();
            holder.rlChatYouBitmap = (RelativeLayout) convertView.findViewById(R.id.rl_chat_you_bitmap);
            holder.ivChatYouBitmap = (ImageView) convertView.findViewById(R.id.tv_chat_you_bitmap);
            holder.btnChatYouSend = (TextView) convertView.findViewById(R.id.btn_chat_you_send);
            holder.llChatLinearLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_chat_linearLayout1);
            holder.ivChatYouAudio = (ImageView) convertView.findViewById(R.id.im_chat_you_audio);
            holder.barChatYouAudio = (ProgressBar) convertView.findViewById(R.id.im_chat_you_bar);
            holder.llChatMeAudioPlayer = (LinearLayout) convertView.findViewById(R.id.ll_chat_me_auido_player);
            holder.llChatMe = (RelativeLayout) convertView.findViewById(R.id.ll_chat_me);
            holder.flMeContentText = (LinearLayout) convertView.findViewById(R.id.fl_me_content_text);
            holder.flMeContentImg = (LinearLayout) convertView.findViewById(R.id.fl_me_content_img);
            holder.btnChatStateTv = (ImageView) convertView.findViewById(R.id.btn_chat_state_tv);
            holder.btnChatStateImg = (ImageView) convertView.findViewById(R.id.btn_chat_state_img);
            holder.ivChatStateTvSending = (ImageView) convertView.findViewById(R.id.btn_chat_state_tv_sending);
            holder.ivChatStateImgSending = (ImageView) convertView.findViewById(R.id.btn_chat_state_img_sending);
            holder.ivChatMeAudio = (ImageView) convertView.findViewById(R.id.im_chat_me_audio);
            holder.barChatMeAudio = (ProgressBar) convertView.findViewById(R.id.im_chat_me_bar);
            holder.tvChatMeContext = (TextView) convertView.findViewById(R.id.tv_chat_me_context);
            holder.ivChatMeBitmap = (ImageView) convertView.findViewById(R.id.tv_chat_me_bitmap);
            holder.ivChatMeAvatar = (ImageView) convertView.findViewById(R.id.iv_chat_me_avatar);
            holder.llIcebreaking = (LinearLayout) convertView.findViewById(R.id.ll_icebreaking);
            holder.ivIcebreakingAvatar = (ImageView) convertView.findViewById(R.id.iv_icebreaking_avatar);
            holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
            holder.btnThanks = (Button) convertView.findViewById(R.id.btn_thanks);
            holder.rlPropGuide = (RelativeLayout) convertView.findViewById(R.id.rl_propguide);
            holder.ivChatStateFailed = (ImageView) convertView.findViewById(R.id.iv_chat_state_failed);
            holder.ivMessageStateFailed = (ImageView) convertView.findViewById(R.id.iv_message_state_failed);
            holder.ivPlayMe = (ImageView) convertView.findViewById(R.id.iv_play_me);
            holder.ivPlayOther = (ImageView) convertView.findViewById(R.id.iv_play_other);

            // The holder travels with the recycled view, so findViewById runs only once per
            // inflated row, not on every bind.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Panels that only some message types show are hidden first; each branch below makes
        // visible only what its type needs.
        holder.llIcebreaking.setVisibility(View.GONE);
        holder.rlPropGuide.setVisibility(View.GONE);
        holder.barChatMeAudio.setVisibility(View.GONE);
        holder.llGift.setVisibility(View.GONE);
        holder.ivChatStateFailed.setVisibility(View.GONE);
        holder.ivMessageStateFailed.setVisibility(View.GONE);
        final ChatMessage message = messages.get(i);
        // Click listeners are cleared because a recycled row may still carry listeners holding the
        // previous message.
        holder.ivChatYouAvatar.setOnClickListener(null);
        holder.btnChatYouSend.setOnClickListener(null);
        holder.btnThanks.setOnClickListener(null);
        holder.ivChatMeAvatar.setOnClickListener(null);
        holder.ivChatYouBitmap.setOnClickListener(null);
        holder.llChatLinearLayout1.setOnClickListener(null);
        holder.ivChatMeBitmap.setOnClickListener(null);
        holder.llChatMeAudioPlayer.setOnClickListener(null);
        if (null != message) {
            // the time label is hidden for messages within 300 seconds of the previous one
            if (i != 0) {
                // Times are seconds, as the multiplication by 1000 for Date shows. Example:
                // previous 1000 and current 1250 differ by 250, so the label is hidden; a current
                // time of 1301 differs by 301, so the label shows.
                if ((messages.get(i).getTime() - messages.get(i - 1).getTime()) <= 300) {
                    holder.tvChatTime.setVisibility(View.GONE);
                } else {
                    holder.tvChatTime.setVisibility(View.VISIBLE);
                    Date date = new Date(message.getTime() * 1000L);
                    // Formatted with the device's default locale and time zone, giving text such
                    // as 2020-01-01 08:30.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String timeStr = format.format(date);
                    holder.tvChatTime.setText(timeStr);
                }
            } else {
                // The first row always shows its time, since there is no earlier message to
                // compare with.
                holder.tvChatTime.setVisibility(View.VISIBLE);
                Date date = new Date(message.getTime() * 1000L);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String timeStr = format.format(date);
                holder.tvChatTime.setText(timeStr);
            }
            // A row belongs to the other party whenever the sender is not the local user;
            // everything else, including messages whose sender equals myUid, takes the local
            // user's branch below.
            if (myUid != message.getSenderUid()) {
                holder.llChatYou.setVisibility(View.VISIBLE);
                holder.llChatMe.setVisibility(View.GONE);
                holder.rlPrize.setVisibility(View.GONE);
                holder.llChatLinearLayout1.setVisibility(View.VISIBLE);
                holder.rlChatYouBitmap.setVisibility(View.GONE);
                holder.ivChatYouAudio.setVisibility(View.GONE);
                // Restores the colours saved at inflation, undoing the grey set by the state-6
                // path for a message this row showed earlier.
                holder.tvChatYouContext.setTextColor(holder.youContextColors);
                // Service-centre senders get the resource manager's fixed avatar and a visible
                // nickname, with a built-in name used when the message carries none; other senders
                // show only the avatar from the message.
                if (BlockedUserChecker.isServiceCenter(message.getSenderUid())) {
                    imageLoader.displayImage(ResourceManager.getServiceCenterAvatar(), holder.ivChatYouAvatar, new AvatarImageListener(holder.ivChatYouAvatar));
                    String nickName = message.getNickname();
                    holder.tvYouNickname.setVisibility(View.VISIBLE);
                    holder.tvYouNickname.setText(StringUtils.isEmpty(nickName) ? "星语官方客服" : nickName);
                } else {
                    holder.tvYouNickname.setVisibility(View.GONE);
                    imageLoader.displayImage(message.getAvatar(), holder.ivChatYouAvatar, new AvatarImageListener(holder.ivChatYouAvatar));
                }
                // Tapping the other party's avatar opens the sender's profile card, unless mode is
                // "1" (see openUserCard).
                holder.ivChatYouAvatar.setOnClickListener(new UserCardClickListener(message.getSenderUid()));
                holder.btnChatYouSend.setVisibility(View.GONE);
                // Types 20 and 21 both show a button opening GiftActivity for the sender; only
                // type 20 adds status 1 to the intent.
                if (message.getType() == 20) {
                    holder.btnChatYouSend.setVisibility(View.VISIBLE);
                    holder.btnChatYouSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(hostActivity, GiftActivity.class);
                            intent.putExtra("fuid", message.getSenderUid());
                            intent.putExtra("status", 1);
                            hostActivity.startActivity(intent);
                        }
                    });
                } else if (message.getType() == 21) {
                    holder.btnChatYouSend.setVisibility(View.VISIBLE);
                    holder.btnChatYouSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(hostActivity, GiftActivity.class);
                            intent.putExtra("fuid", message.getSenderUid());
                            hostActivity.startActivity(intent);
                        }
                    });
                } else if (message.getType() == 22) {//破冰消息类型
                    // Both bubbles are hidden, so the row shows only the time label and the
                    // ice-breaking panel.
                    holder.llChatYou.setVisibility(View.GONE);
                    holder.llChatMe.setVisibility(View.GONE);
                    holder.llIcebreaking.setVisibility(View.VISIBLE);

                    imageLoader.displayImage(message.getAvatar(), holder.ivIcebreakingAvatar);
                    holder.tvMessage.setText(message.getContent());
                    holder.btnThanks.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Order on thanks: first a fixed thank-you string is sent as type 1,
                            // then the stored message is deleted by id and time, then the host is
                            // told which message id was thanked.
                            actionListener.onMessageSend(hostActivity.getString(R.string.chat_thanks_gift), 1);
                            giftSender.deleteMessage(message.getMessageId(), message.getTime());
                            actionListener.onGiftThank(message.getMessageId());
                        }
                    });
                } else if (message.getType() == 101) {//道具引导消息类型
                    holder.llChatYou.setVisibility(View.GONE);
                    holder.llChatMe.setVisibility(View.GONE);
                    holder.llIcebreaking.setVisibility(View.GONE);
                    holder.rlPropGuide.setVisibility(View.VISIBLE);

                    // The prop-guide views are looked up on each bind because the holder does not
                    // cache them.
                    TextView propMsg = (TextView) convertView.findViewById(R.id.tv_propguide_msg);
                    Button propButton = (Button) convertView.findViewById(R.id.btn_propguide_useorbuy);
                    propButton.setVisibility(View.VISIBLE);
                    propMsg.setText(message.getContent());
                    // The button caption comes from the message's extra field.
                    propButton.setText(message.getExtra());
                    propButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both values are narrowed to int; only an action of 1 reaches
                            // onPropUse, and any other action makes the tap do nothing.
                            int propId = (int) message.getPropId();
                            int action = (int) message.getPropAction();
                            if (action == 1) {
                                actionListener.onPropUse(propId);
                            }
                        }
                    });
                } else if (message.getType() == 24) {//道具引导消息类型
                    holder.llChatYou.setVisibility(View.GONE);
                    holder.llChatMe.setVisibility(View.GONE);
                    holder.llIcebreaking.setVisibility(View.GONE);
                    holder.rlPropGuide.setVisibility(View.VISIBLE);

                    TextView propMsg = (TextView) convertView.findViewById(R.id.tv_propguide_msg);
                    Button propButton = (Button) convertView.findViewById(R.id.btn_propguide_useorbuy);
                    // Type 24 reuses the prop-guide panel for its text but always hides the
                    // button.
                    propButton.setVisibility(View.GONE);
                    propMsg.setText(message.getContent());
                } else if (messages.get(i).getType() == 2) {//图片消息类型
                    // The text bubble is hidden and the picture container shown; ivPlayOther is
                    // the play overlay, hidden for pictures and shown for video.
                    holder.llChatLinearLayout1.setVisibility(View.GONE);
                    holder.rlChatYouBitmap.setVisibility(View.VISIBLE);
                    holder.ivPlayOther.setVisibility(View.GONE);
                    // The placeholder shows while loading; the listener then sizes the view from
                    // the bitmap's aspect ratio.
                    imageLoader.displayImage(message.getImageUrl(), holder.ivChatYouBitmap, R.drawable.chat_image_cell_placeholder, new AvatarImageListener(holder.ivChatYouBitmap));
                    imageLoader.displayImage(message.getAvatar(), holder.ivChatYouAvatar, new AvatarImageListener(holder.ivChatYouAvatar));
                    holder.ivChatMeAvatar.setOnClickListener(new UserCardClickListener(message.getOwnerUid()));
                    holder.ivChatYouBitmap.setOnClickListener(new MessageClickListener(message, holder, i));
                    // Long-pressing a picture offers only the delete action as the first item.
                    holder.ivChatYouBitmap.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            addMenuItem(menu, 1, 0, message);
                        }
                    });
                } else if (messages.get(i).getType() == 3) {//语音消息类型
                    holder.llChatLinearLayout1.setVisibility(View.VISIBLE);
                    holder.flMeContentImg.setVisibility(View.GONE);
                    holder.rlChatYouBitmap.setVisibility(View.GONE);
                    holder.ivChatYouAudio.setVisibility(View.VISIBLE);
                    // playState 1 shows the spinner in place of the icon, and 2 shows the static
                    // last frame; for 3 nothing here changes, so the icon keeps whatever state the
                    // row already had.
                    if (message.playState == 1) {
                        holder.barChatYouAudio.setVisibility(View.VISIBLE);
                        holder.ivChatYouAudio.setVisibility(View.GONE);
                    } else if (message.playState == 2) {
                        holder.barChatYouAudio.setVisibility(View.GONE);
                        holder.ivChatYouAudio.setImageResource(R.drawable.chat_me_auido_three);
                    } else {
                        if (message.playState == 3) {

                        }
                    }

                    holder.btnChatYouSend.setVisibility(View.GONE);
                    // Longer clips get a wider left margin. Example: a 12 second clip gets margins
                    // of 30, 0, 10, 0 and shows 12'' as its text; a 10 second clip gets 20 on the
                    // left.
                    if (message.getDuration() > 10) {
                        LinearLayout.LayoutParams paramsContent = (LinearLayout.LayoutParams) holder.tvChatYouContext.getLayoutParams();
                        paramsContent.setMargins(30, 0, 10, 0);
                    } else {
                        LinearLayout.LayoutParams paramsContent = (LinearLayout.LayoutParams) holder.tvChatYouContext.getLayoutParams();
                        paramsContent.setMargins(20, 0, 10, 0);
                    }
                    holder.tvChatYouContext.setText(message.getDuration() + "''");
                    imageLoader.displayImage(message.getAvatar(), holder.ivChatYouAvatar, new AvatarImageListener(holder.ivChatYouAvatar));
                    // The whole bubble is the play target; MessageClickListener takes the
                    // ll_chat_linearLayout1 branch for it.
                    holder.llChatLinearLayout1.setOnClickListener(new MessageClickListener(message, holder, i));
                } else if (messages.get(i).getType() == 8) {//视频消息类型
                    holder.llChatLinearLayout1.setVisibility(View.GONE);
                    holder.rlChatYouBitmap.setVisibility(View.VISIBLE);
                    holder.ivPlayOther.setVisibility(View.VISIBLE);

                    // Video thumbnails are forced to a 100 dp square, converted to pixels, unlike
                    // pictures, which take their size from the bitmap.
                    ViewGroup.LayoutParams layoutParams = holder.ivChatYouBitmap.getLayoutParams();
                    layoutParams.width = DensityUtils.dp2px(100.0F);
                    layoutParams.height = layoutParams.width;
                    holder.ivChatYouBitmap.setLayoutParams(layoutParams);
                    // For the other party's video the thumbnail is loaded from the extra field,
                    // the same field the click handler plays.
                    ImageLoader2.loadVideoThumbnail(activity, message.getExtra(), R.drawable.chat_image_cell_placeholder
                            , R.drawable.chat_image_cell_placeholder, holder.ivChatYouBitmap);

                    imageLoader.displayImage(message.getAvatar(), holder.ivChatYouAvatar, new AvatarImageListener(holder.ivChatYouAvatar));
                    holder.ivChatMeAvatar.setOnClickListener(new UserCardClickListener(message.getOwnerUid()));
                    holder.ivChatYouBitmap.setOnClickListener(new MessageClickListener(message, holder, i));
                    holder.ivChatYouBitmap.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            addMenuItem(menu, 1, 0, message);
                        }
                    });
                } else if (message.getType() == 25) {//礼物消息类型
                    holder.llChatYou.setVisibility(View.GONE);
                    holder.llChatMe.setVisibility(View.GONE);
                    holder.rlPrize.setVisibility(View.GONE);
                    holder.llGift.setVisibility(View.VISIBLE);
                    // gift info is "||"-separated: [0] gift image, [1] nickname, [3] count
                    imageLoader.displayImage(message.getAvatar(), holder.ivGiftUid);
                    // In a received gift the second avatar is the local user's, since the local
                    // user is the recipient.
                    imageLoader.displayImage(myAvatar, holder.ivGiftFuid);
                    imageLoader.displayImage(message.getGiftInfo().split("\\|\\|")[0], holder.ivGiftId);
                    holder.tvGiftNickname.setText(message.getGiftInfo().split("\\|\\|")[1]);
                    holder.tvGiftNum.setText(message.getGiftInfo().split("\\|\\|")[3]);
                    holder.ivGiftUid.setOnClickListener(new UserCardClickListener(message.getSenderUid()));
                    holder.ivGiftFuid.setOnClickListener(new UserCardClickListener(message.getOwnerUid()));
                } else if (message.getType() == 26) {
                    holder.llChatYou.setVisibility(View.GONE);
                    holder.llChatMe.setVisibility(View.GONE);
                    holder.llGift.setVisibility(View.GONE);
                } else if (message.getType() == 1) {//文字消息类型
                    // LinkMovementMethod makes links in the text clickable.
                    holder.tvChatYouContext.setMovementMethod(LinkMovementMethod.getInstance());
                    // Text containing emoji codes is rendered through the emoji spannable; other
                    // text is parsed as HTML and then given link handling that depends on the
                    // adapter's mode.
                    if (EmojiFormatter.containsEmoji(message.getContent())) {
                        TextEmojiHelper.setEmojiText(holder.tvChatYouContext, FileEmojiFormatter.buildFileSpannable(message.getContent()));
                    } else {
                        holder.tvChatYouContext.setText(Html.fromHtml(message.getContent()));
                        Utils.setLinkText(activity, holder.tvChatYouContext, mode);
                    }
                }
                // For state 6 from a sender that is not the service centre, the content is
                // replaced by a fixed VIP prompt in grey, and the bubble's click listener,
                // including a voice play listener set above, is replaced by the privilege check
                // below.
                if (!BlockedUserChecker.isServiceCenter(message.getSenderUid()) && message.getState() == 6) {
                    holder.btnChatYouSend.setVisibility(View.GONE);
                    holder.tvChatYouContext.setText(hostActivity.getString(R.string.chat_get_vip));
                    holder.tvChatYouContext.setTextColor(Color.parseColor("#919191"));
                    holder.llChatLinearLayout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String type = "5";
                            int myUid = userInfo.getUid();
                            // The check passes the privilege type "5", the current uid and the
                            // message owner's uid; when it passes the tap does nothing, otherwise
                            // a dialog built from tip 117 with the sender's name, own nickname and
                            // VIP level is shown.
                            if (requestManager.hasPrivilege(type, myUid, message.getOwnerUid())) {
                                return;
                            }
                            Utils.showDialog(hostActivity, requestManager.buildTip(117, message.getSenderName(), userInfo.getNickname(), userSession.getVip() + ""), AppConstants.VIP_DIALOG_CONFIRM, hostActivity.getString(R.string.negative));
                        }
                    });
                }
                // The long-press menu is set on the text bubble for every received type: voice
                // offers delete only, every other type offers copy then delete.
                holder.llChatLinearLayout1.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        Intent intent = new Intent();
                        intent.putExtra("id", message.getMessageId());
                        intent.putExtra("time", message.getTime());
                        intent.putExtra("content", message.getContent());

                        // Each addMenuItem index must equal the number of items already added,
                        // because addMenuItem fetches the new item by that index.
                        if (message.getType() == 3) {
                            addMenuItem(menu, 1, 0, message);
                        } else {
                            addMenuItem(menu, 0, 0, message);
                            addMenuItem(menu, 1, 1, message);
                        }
                    }
                });
            } else {
                holder.llChatYou.setVisibility(View.GONE);
                holder.llChatMe.setVisibility(View.VISIBLE);
                holder.rlPrize.setVisibility(View.GONE);

                // First pass at the state icon; the state branches below override it for states 1
                // to 4.
                if (showSendStatus) {
                    holder.btnChatStateTv.setVisibility(View.VISIBLE);
                } else {
                    holder.btnChatStateTv.setVisibility(View.GONE);
                }

                // State 1 shows the green indicator on both the text and the image variants when
                // showSendStatus is set, and hides every sending and failed marker.
                if (message.getState() == 1) {
                    if (showSendStatus) {
                        holder.btnChatStateTv.setBackgroundResource(R.drawable.chat_message_state_green_bg_image);
                        holder.btnChatStateTv.setVisibility(View.VISIBLE);

                        holder.btnChatStateImg.setBackgroundResource(R.drawable.chat_message_state_green_bg_image);
                        holder.btnChatStateImg.setVisibility(View.VISIBLE);
                    } else {
                        holder.btnChatStateTv.setVisibility(View.GONE);
                        holder.btnChatStateImg.setVisibility(View.GONE);
                    }

                    holder.ivChatStateFailed.setVisibility(View.GONE);
                    holder.ivMessageStateFailed.setVisibility(View.GONE);

                    holder.ivChatStateTvSending.setVisibility(View.GONE);
                    holder.ivChatStateImgSending.setVisibility(View.GONE);
                } else if (message.getState() == 2) {
                    if (showSendStatus) {
                        holder.ivChatStateTvSending.setVisibility(View.VISIBLE);

                        // Setting the resource creates the frame animation; it is stopped first if
                        // running so start() begins again from the first frame.
                        holder.ivChatStateTvSending.setImageResource(R.anim.chat_message_state_sending);
                        AnimationDrawable frameAnimation = (AnimationDrawable) holder.ivChatStateTvSending.getDrawable();
                        if (frameAnimation.isRunning()) {
                            frameAnimation.stop();
                        }
                        frameAnimation.start();

                        holder.ivChatStateImgSending.setVisibility(View.VISIBLE);
                        holder.ivChatStateImgSending.setImageResource(R.anim.chat_message_state_sending);
                        AnimationDrawable imgFrameAnimation = (AnimationDrawable) holder.ivChatStateImgSending.getDrawable();
                        if (imgFrameAnimation.isRunning()) {
                            imgFrameAnimation.stop();
                        }
                        imgFrameAnimation.start();
                    } else {
                        holder.ivChatStateTvSending.setVisibility(View.GONE);
                        holder.ivChatStateImgSending.setVisibility(View.GONE);
                    }

                    holder.btnChatStateTv.setVisibility(View.GONE);
                    holder.btnChatStateImg.setVisibility(View.GONE);
                    holder.ivChatStateFailed.setVisibility(View.GONE);
                    holder.ivMessageStateFailed.setVisibility(View.GONE);
                } else if (message.getState() == 3) {
                    if (showSendStatus) {
                        holder.btnChatStateTv.setVisibility(View.VISIBLE);

                        holder.btnChatStateImg.setVisibility(View.VISIBLE);

                        holder.btnChatStateTv.setBackgroundResource(R.drawable.chat_message_state_orange_bg_image);
                        holder.btnChatStateImg.setBackgroundResource(R.drawable.chat_message_state_orange_bg_image);
                    } else {
                        holder.btnChatStateTv.setVisibility(View.GONE);
                        holder.btnChatStateImg.setVisibility(View.GONE);
                    }
                    holder.ivChatStateFailed.setVisibility(View.GONE);
                    holder.ivMessageStateFailed.setVisibility(View.GONE);

                    holder.ivChatStateTvSending.setVisibility(View.GONE);
                    holder.ivChatStateImgSending.setVisibility(View.GONE);
                } else if (message.getState() == 4) {
                    holder.ivChatStateFailed.setVisibility(View.VISIBLE);
                    holder.ivMessageStateFailed.setVisibility(View.VISIBLE);

                    holder.ivChatStateTvSending.setVisibility(View.GONE);
                    holder.ivChatStateImgSending.setVisibility(View.GONE);

                    holder.btnChatStateTv.setVisibility(View.GONE);
                    holder.btnChatStateImg.setVisibility(View.GONE);
                }

                // For the local user's own messages the avatar always comes from myAvatar, not
                // from the message.
                if (message.getType() == 2) {//图片消息类型
                    holder.flMeContentText.setVisibility(View.GONE);
                    holder.ivChatMeAudio.setVisibility(View.GONE);
                    holder.flMeContentImg.setVisibility(View.VISIBLE);
                    holder.ivPlayMe.setVisibility(View.GONE);
                    imageLoader.displayImage(message.getImageUrl(), holder.ivChatMeBitmap, R.drawable.chat_image_cell_placeholder, new AvatarImageListener(holder.ivChatMeBitmap));
                    imageLoader.displayImage(myAvatar, holder.ivChatMeAvatar, new AvatarImageListener(holder.ivChatMeAvatar));
                    holder.ivChatMeAvatar.setOnClickListener(new UserCardClickListener(message.getOwnerUid()));
                    holder.ivChatMeBitmap.setOnClickListener(new MessageClickListener(message, holder, i));
                    holder.ivChatMeBitmap.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            addMenuItem(menu, 1, 0, message);
                        }
                    });

                } else if (message.getType() == 3) {//语音消息类型
                    holder.flMeContentText.setVisibility(View.VISIBLE);
                    holder.flMeContentImg.setVisibility(View.GONE);
                    holder.ivChatMeAudio.setVisibility(View.VISIBLE);
                    // Same playState mapping as on the other side: 1 shows the spinner, 2 the
                    // static last frame, and 3 leaves the views unchanged.
                    if (message.playState == 1) {
                        holder.barChatMeAudio.setVisibility(View.VISIBLE);
                        holder.ivChatMeAudio.setVisibility(View.GONE);
                    } else if (message.playState == 2) {
                        holder.barChatMeAudio.setVisibility(View.GONE);
                        holder.ivChatMeAudio.setImageResource(R.drawable.chat_me_auido_three);
                    } else {
                        if (message.playState == 3) {

                        }
                    }
                    if (message.getDuration() > 10) {
                        LinearLayout.LayoutParams paramsContent = (LinearLayout.LayoutParams) holder.tvChatMeContext.getLayoutParams();
                        paramsContent.setMargins(30, 0, 10, 0);
                    } else {
                        LinearLayout.LayoutParams paramsContent = (LinearLayout.LayoutParams) holder.tvChatMeContext.getLayoutParams();
                        paramsContent.setMargins(20, 0, 10, 0);
                    }
                    holder.tvChatMeContext.setText(message.getDuration() + "''");
                    imageLoader.displayImage(myAvatar, holder.ivChatMeAvatar, new AvatarImageListener(holder.ivChatMeAvatar));
                    holder.ivChatMeAvatar.setOnClickListener(new UserCardClickListener(message.getOwnerUid()));
                    // Only the player area inside the bubble is clickable for own voice messages;
                    // MessageClickListener handles it in the ll_chat_me_auido_player case.
                    holder.llChatMeAudioPlayer.setOnClickListener(new MessageClickListener(message, holder, i));
                    holder.llChatMeAudioPlayer.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            addMenuItem(menu, 1, 0, message);
                        }
                    });

                } else if (message.getType() == 8) {//视频消息类型
                    holder.flMeContentText.setVisibility(View.GONE);
                    holder.ivChatMeAudio.setVisibility(View.GONE);
                    holder.flMeContentImg.setVisibility(View.VISIBLE);
                    holder.ivPlayMe.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams layoutParams = holder.ivChatMeBitmap.getLayoutParams();
                    layoutParams.width = DensityUtils.dp2px(100.0F);
                    layoutParams.height = layoutParams.width;
                    holder.ivChatMeBitmap.setLayoutParams(layoutParams);
                    // For an own video the thumbnail is loaded from the image URL field, while
                    // tapping plays the extra field.
                    ImageLoader2.loadVideoThumbnail(activity, message.getImageUrl(), R.drawable.chat_image_cell_placeholder
                            , R.drawable.chat_image_cell_placeholder, holder.ivChatMeBitmap);
                    imageLoader.displayImage(myAvatar, holder.ivChatMeAvatar, new AvatarImageListener(holder.ivChatMeAvatar));
                    holder.ivChatMeAvatar.setOnClickListener(new UserCardClickListener(message.getOwnerUid()));
                    holder.ivChatMeBitmap.setOnClickListener(new MessageClickListener(message, holder, i));
                    holder.ivChatMeBitmap.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            addMenuItem(menu, 1, 0, message);
                        }
                    });
                } else if (message.getType() == 25) {//礼物消息类型
                    holder.llChatYou.setVisibility(View.GONE);
                    holder.llChatMe.setVisibility(View.GONE);
                    holder.rlPrize.setVisibility(View.GONE);
                    holder.llGift.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(message.getAvatar(), holder.ivGiftUid);
                    // In a sent gift the second avatar is the partner's; its tap opens the friend
                    // uid's card and the first avatar opens the owner's.
                    imageLoader.displayImage(friendAvatar, holder.ivGiftFuid);
                    imageLoader.displayImage(message.getGiftInfo().split("\\|\\|")[0], holder.ivGiftId);
                    holder.tvGiftNickname.setText(message.getGiftInfo().split("\\|\\|")[1]);
                    holder.tvGiftNum.setText(message.getGiftInfo().split("\\|\\|")[3]);
                    holder.ivGiftUid.setOnClickListener(new UserCardClickListener(message.getOwnerUid()));
                    holder.ivGiftFuid.setOnClickListener(new UserCardClickListener(message.getFriendUid()));
                } else if (message.getType() == 26) {
                    holder.llChatYou.setVisibility(View.GONE);
                    holder.llChatMe.setVisibility(View.GONE);
                    holder.llGift.setVisibility(View.GONE);
                } else if (message.getType() == 24) {//道具引导消息类型
                    holder.llChatYou.setVisibility(View.GONE);
                    holder.llChatMe.setVisibility(View.GONE);
                    holder.llIcebreaking.setVisibility(View.GONE);
                    holder.rlPropGuide.setVisibility(View.VISIBLE);

                    TextView propMsg = (TextView) convertView.findViewById(R.id.tv_propguide_msg);
                    Button propButton = (Button) convertView.findViewById(R.id.btn_propguide_useorbuy);
                    propButton.setVisibility(View.GONE);
                    propMsg.setText(message.getContent());
                } else {
                    holder.flMeContentText.setVisibility(View.VISIBLE);
                    holder.ivChatMeAudio.setVisibility(View.GONE);
                    holder.flMeContentImg.setVisibility(View.GONE);
                    SpannableStringBuilder spannableStringBuilder = FileEmojiFormatter.buildFileSpannable(message.getContent());
                    holder.tvChatMeContext.setText(spannableStringBuilder);
                    // The spannable is set once as plain text and then again through the emoji
                    // helper.
                    TextEmojiHelper.setEmojiText(holder.tvChatMeContext, spannableStringBuilder);
                    imageLoader.displayImage(myAvatar, holder.ivChatMeAvatar, new AvatarImageListener(holder.ivChatMeAvatar));
                    holder.ivChatMeAvatar.setOnClickListener(new UserCardClickListener(message.getOwnerUid()));
                    // Own text messages offer copy, delete and resend, added in that order at
                    // indices 0, 1 and 2.
                    holder.tvChatMeContext.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            addMenuItem(menu, 0, 0, message);
                            addMenuItem(menu, 1, 1, message);
                            addMenuItem(menu, 2, 2, message);
                        }
                    });
                }
            }
        }
        return convertView;
    }

    /**
     * Volley image callback that finishes binding a specific view: chat pictures are sized from
     * the bitmap and set as is, while every other target gets the bitmap passed through the
     * rounding utility with radius 0.
     */
    public class AvatarImageListener implements ImageLoader.ImageListener {

        private ImageView target;

        public AvatarImageListener(ImageView imageView) {
            this.target = imageView;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            Bitmap bitmap = response.getBitmap();
            // Only the two chat picture views are resized; avatars and other targets keep their
            // layout size.
            if (target.getId() == R.id.tv_chat_me_bitmap || target.getId() == R.id.tv_chat_you_bitmap) {
                // chat pictures are a quarter of the screen wide, keeping their aspect ratio
                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                // Example with a 1080 px wide screen and an 800 by 600 bitmap: width is 1080 / 4 =
                // 270 and height is 270 * 600 / 800 = 202, using integer division.
                layoutParams.width = DensityUtils.getScreenWidth() / 4;
                layoutParams.height = ((DensityUtils.getScreenWidth() / 4) * bitmap.getHeight()) / bitmap.getWidth();
                target.setImageBitmap(bitmap);
            } else {
                target.setImageBitmap(Utils.getRoundedBitmap(bitmap, 0.0F));
            }
        }

        /**
         * Load failures are ignored, so the view keeps its placeholder or the image it showed
         * before.
         */
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    /**
     * Cached child views of one inflated chat_lv_item row, filled once in getView and reused with
     * the row.
     */
    private class ViewHolder {
        ImageView ivChatMeAvatar;
        ImageView ivChatMeAudio;
        ProgressBar barChatMeAudio;
        LinearLayout llChatMeAudioPlayer;
        LinearLayout llIcebreaking, llGift;
        ImageView ivIcebreakingAvatar;
        ImageView ivGiftUid, ivGiftId;
        TextView tvMessage;
        TextView tvGiftNum;
        Button btnThanks;
        RelativeLayout rlPropGuide;
        ImageView ivChatStateFailed;
        ImageView ivMessageStateFailed;
        ImageView ivChatStateTvSending;
        ImageView ivChatStateImgSending;
        ImageView ivPlayMe, ivPlayOther;
        TextView tvGiftNickname;
        TextView tvChatTime;
        TextView tvYouNickname;
        RelativeLayout llChatYou, rlPrize, llChatMe;
        ImageView ivChatYouAvatar, ivGiftFuid;
        TextView tvChatYouContext;
        ColorStateList youContextColors;
        TextView tvPrize, btnChatYouSend;
        LinearLayout llChatLinearLayout1, flMeContentText, flMeContentImg;
        RelativeLayout rlChatYouBitmap;
        ImageView ivChatYouBitmap, ivChatYouAudio, btnChatStateTv, btnChatStateImg;
        ProgressBar barChatYouAudio;
        TextView tvChatMeContext;
        ImageView ivChatMeBitmap ;
    }

    /**
     * Stores the mode used by openUserCard and by link handling in received text; it does not
     * redraw, so existing rows pick up a new value only when they are next bound.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Mode "1" disables profile cards entirely; any other value, including null or empty, opens
     * CardActivity with the uid under the "id" extra.
     */
    private void openUserCard(int uid) {
        if (!TextUtils.isEmpty(mode) && mode.equals("1")) {
            return;
        }
        Intent intent = new Intent(hostActivity, CardActivity.class);
        intent.putExtra("id", uid);
        hostActivity.startActivity(intent);
    }

    private String mode;

    /**
     * Opens the profile card of the uid bound at creation, but only when the tapped view is one of
     * the four avatar ids; a tap on any other view does nothing.
     */
    private class UserCardClickListener implements View.OnClickListener {
        private int userId;

        public UserCardClickListener(int userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_chat_me_avatar:
                case R.id.iv_chat_you_avatar:
                case R.id.iv_gift_fuid:
                case R.id.iv_gift_uid:
                    openUserCard(userId);
                    break;
            }
        }
    }

    /**
     * Wraps the two URLs in an AlbumPhoto and shows them in a BigAvatarFragment dialog tagged
     * "dialog" on the host's support fragment manager.
     */
    private void showBigAvatar(String avatarUrl, String plusAvatarUrl) {
        AlbumPhoto albumPhoto = new AlbumPhoto();
        albumPhoto.setAvatarUrl(avatarUrl);
        albumPhoto.setPlusAvatarUrl(plusAvatarUrl);
        BigAvatarFragment.newInstance(albumPhoto).show(showActivity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Handles taps on voice bubbles, pictures and videos, choosing the behaviour by the tapped
     * view's id. It keeps the holder of the row it was bound to, so playback callbacks update that
     * row's views.
     */
    private class MessageClickListener implements View.OnClickListener {
        private ChatMessage message;
        private ViewHolder holder;

        public MessageClickListener(ChatMessage message, ViewHolder holder, int position) {
            super();
            this.message = message;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_chat_me_auido_player: {
                    // With the session's isTele flag set, audio is routed as a call: speaker off,
                    // voice call stream as the volume stream, normal ringer, in-call mode, and
                    // voice call volume raised to its maximum. Otherwise the mode is put back to
                    // normal.
                    if (userSession.isTele()) {
                        audioManager.setSpeakerphoneOn(false);
                        hostActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        int maxRingerVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxRingerVolume, AudioManager.FLAG_PLAY_SOUND);
                    } else {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                    }


                    // The player holds a single listener, so installing this one moves all later
                    // playback callbacks to this row's views and message.
                    audioPlayer.setListener(new AudioPlayer.AudioPlayListener() {

                        @Override
                        public void onPlayStart() {
                            holder.barChatMeAudio.setVisibility(View.GONE);
                            holder.ivChatMeAudio.setVisibility(View.VISIBLE);
                            holder.ivChatMeAudio.setImageDrawable(leftFrames);
                            if (leftFrames.isRunning())
                                leftFrames.stop();
                            leftFrames.start();
                            audioPlayer.startProgress();
                            // playState 3 marks the clip as playing once the player confirms the
                            // start.
                            message.playState = 3;
                            holder.llChatMeAudioPlayer.setEnabled(true);
                        }

                        @Override
                        public void onPlayError(Exception e) {
                            message.playState = 2;
                            holder.barChatMeAudio.setVisibility(View.GONE);
                            holder.ivChatMeAudio.setVisibility(View.VISIBLE);
                            holder.ivChatMeAudio.setImageResource(R.drawable.chat_me_auido_three);
                            holder.llChatMeAudioPlayer.setEnabled(true);
                        }

                        @Override
                        public void onPlayStop() {
                            if (leftFrames != null)
                                leftFrames.stop();
                            message.playState = 2;
                            holder.ivChatMeAudio.setImageResource(R.drawable.chat_me_auido_three);
                        }
                    });
                    // A second tap on the clip already started toggles it: stop if it is playing,
                    // otherwise start it again with the spinner shown.
                    if (message.getExtra().equals(playingAudioUrl)) {
                        if (audioPlayer.isPlaying()) {
                            if (leftFrames.isRunning())
                                leftFrames.stop();
                            holder.llChatMeAudioPlayer.setEnabled(true);
                            holder.barChatMeAudio.setVisibility(View.GONE);
                            holder.ivChatMeAudio.setVisibility(View.VISIBLE);
                            holder.ivChatMeAudio.setImageResource(R.drawable.chat_me_auido_three);
                            message.playState = 2;
                            audioPlayer.stop();
                        } else {
                            playingAudioUrl = message.getExtra();
                            if (leftFrames.isRunning())
                                leftFrames.stop();
                            message.playState = 1;
                            holder.ivChatMeAudio.setImageResource(R.drawable.chat_me_auido_three);
                            holder.barChatMeAudio.setVisibility(View.VISIBLE);
                            holder.ivChatMeAudio.setVisibility(View.GONE);
                            audioPlayer.play(playingAudioUrl, hostActivity);
                        }
                    } else {
                        // Switching clips first marks every message in the list as idle (2), then
                        // marks this one as loading (1); notifyDataSetChanged then redraws the
                        // other rows so their icons drop back to the static frame.
                        for (int i = 0; i < messages.size(); i++) {
                            messages.get(i).playState = 2;
                        }
                        message.playState = 1;
                        if (leftFrames.isRunning())
                            leftFrames.stop();
                        playingAudioUrl = message.getExtra();
                        holder.ivChatMeAudio.setImageResource(R.drawable.chat_me_auido_three);
                        holder.barChatMeAudio.setVisibility(View.VISIBLE);
                        holder.ivChatMeAudio.setVisibility(View.GONE);
                        audioPlayer.play(playingAudioUrl, hostActivity);
                        notifyDataSetChanged();
                    }
                    break;
                }
                case R.id.tv_chat_me_bitmap:
                case R.id.tv_chat_you_bitmap: {
                    // For video, state 2 only shows a toast that it is still sending and state 4 a
                    // toast about a bad path; any other state opens the player on the extra field.
                    if (message.getType() == 8) {
                        if (message.getState() == 2) {
                            Utils.showToast(R.string.video_sending);
                        } else if (message.getState() == 4) {
                            Utils.showToast(R.string.error_video_path);
                        } else {
                            VideoPlayActivity.start(activity, message.getExtra());
                        }
                    } else {
                        // Pictures open the enlarged view, with the content field passed as the
                        // avatar URL and the extra field as the second URL.
                        showBigAvatar(message.getContent(), message.getExtra());
                    }
                    break;
                }
                case R.id.ll_chat_linearLayout1: {
                    // Same toggle and switch logic for the other party's voice messages, using the
                    // right-hand frames and chat_you icons.
                    audioPlayer.setListener(new AudioPlayer.AudioPlayListener() {
                        @Override
                        public void onPlayStart() {
                            holder.barChatYouAudio.setVisibility(View.GONE);
                            holder.ivChatYouAudio.setVisibility(View.VISIBLE);
                            holder.ivChatYouAudio.setImageDrawable(rightFrames);
                            if (rightFrames.isRunning())
                                rightFrames.stop();
                            rightFrames.start();
                            audioPlayer.startProgress();
                            message.playState = 3;
                            holder.llChatLinearLayout1.setEnabled(true);
                        }

                        @Override
                        public void onPlayError(Exception e) {
                            message.playState = 2;
                            holder.barChatYouAudio.setVisibility(View.GONE);
                            holder.ivChatYouAudio.setVisibility(View.VISIBLE);
                            holder.ivChatYouAudio.setImageResource(R.drawable.chat_you_auido_three);
                            holder.llChatLinearLayout1.setEnabled(true);
                        }

                        @Override
                        public void onPlayStop() {
                            if (rightFrames != null)
                                rightFrames.stop();
                            message.playState = 2;
                            holder.ivChatYouAudio.setImageResource(R.drawable.chat_you_auido_three);
                        }
                    });
                    if (message.getExtra().equals(playingAudioUrl)) {
                        if (audioPlayer.isPlaying()) {
                            if (rightFrames.isRunning())
                                rightFrames.stop();
                            holder.llChatLinearLayout1.setEnabled(true);
                            holder.barChatYouAudio.setVisibility(View.GONE);
                            holder.ivChatYouAudio.setVisibility(View.VISIBLE);
                            holder.ivChatYouAudio.setImageResource(R.drawable.chat_you_auido_three);
                            message.playState = 2;
                            audioPlayer.stop();
                        } else {
                            playingAudioUrl = message.getExtra();
                            message.playState = 1;
                            holder.barChatYouAudio.setVisibility(View.VISIBLE);
                            holder.ivChatYouAudio.setVisibility(View.GONE);
                            // The bubble stays disabled while the clip loads; onPlayStart or
                            // onPlayError re-enables it, which stops repeated taps from starting
                            // the same clip twice.
                            holder.llChatLinearLayout1.setEnabled(false);
                            audioPlayer.play(playingAudioUrl, hostActivity);
                        }
                    } else {
                        // Unlike the own-message branch, this switch resets every message's
                        // playState without calling notifyDataSetChanged, so other rows redraw
                        // only when they are next bound.
                        for (int i = 0; i < messages.size(); i++) {
                            messages.get(i).playState = 2;
                        }
                        message.playState = 1;
                        rightFrames.stop();
                        playingAudioUrl = message.getExtra();
                        holder.barChatYouAudio.setVisibility(View.VISIBLE);
                        holder.ivChatYouAudio.setVisibility(View.GONE);
                        holder.llChatLinearLayout1.setEnabled(false);
                        audioPlayer.play(playingAudioUrl, hostActivity);
                    }
                    break;
                }
            }

        }

    }

    /**
     * Adds one context menu item: action 0 is copy, 1 delete and 2 resend, and any other value
     * adds nothing. The item's id is the action and its intent carries the message id, time and
     * content for the menu handler.
     */
    private void addMenuItem(ContextMenu menu, int actionType, int index, ChatMessage message) {
        int titleId = 0;
        switch (actionType) {
            case 0:
                titleId = R.string.menu_copy;
                break;
            case 1:
                titleId = R.string.menu_delete;
                break;
            case 2:
                titleId = R.string.menu_resend;
                break;
            default:
                return;
        }

        Intent intent = new Intent();
        intent.putExtra("id", message.getMessageId());
        intent.putExtra("time", message.getTime());
        intent.putExtra("content", message.getContent());

        // Items are added with order 0, so getItem(index) must name the item just added; callers
        // pass indices matching the order in which they add items.
        menu.add(0, actionType, 0, hostActivity.getString(titleId)).setIntent(intent);
        menu.getItem(index).setOnMenuItemClickListener(menuItemListener);
    }

    /**
     * Stops the shared player; other screens using the same singleton player are stopped too.
     */
    public void stopAudio() {
        audioPlayer.stop();
    }

}
