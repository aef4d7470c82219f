/*
 * Builds the room's overlay on the stream from one inflated layout and keeps it in step with the
 * room. The activity pushes anchor, audience, PK, banner and message data into the public methods,
 * and taps on the bars go back to AudioShowActivity through onClick. All view work runs on the
 * main thread. Two paths, fragment messages and the private-message badge, do their slow part on a
 * worker thread and post the result back through the main-looper handler. That handler also
 * carries every timer: banner rotation, the hiding of banner messages and flowers, and the follow
 * hint. So init, which clears the per-room state and also runs from the constructor, and destroy
 * cancel all of them at once.
 */
package com.alsania.show.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.mifeng.ui.R;
import com.alsania.chat.ChatDao;
import com.alsania.data.ActivityInfo2;
import com.alsania.data.MessageData;
import com.alsania.data.ResultItem;
import com.alsania.data.ShareData;
import com.alsania.fragment.ViewerDialogFragment;
import com.alsania.model.GiftRankBean;
import com.alsania.show.bean.AnchorBean;
import com.alsania.ui.ContributionActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.image.ShareHelper;
import com.alsania.ui.share.callback.ShareListener;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.SpanUtils;
import com.alsania.view.CustomShowMessageView;
import com.alsania.view.CustomViewPager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The room's UI layer over the stream (a View despite its name): anchor bar with follow, host
 * value, audience and top three; banners; the room's message list, gift bubbles and banner
 * messages; PK score bar; the music mode button; and the bottom bar (chat, private messages, gift, song, share, more).
 * Buttons hand their work to AudioShowActivity; the room's messages arrive through the on*
 * methods. Fields read from room messages: 105 count/subtype/avatar; 202 anchorPower.value;
 * 234 status (1 running, 2 ended), leftName, leftScore, rightName, rightScore; 270 content, url;
 * 273 flowerCount; 274 popularity; 278 list[{roomid, popularity}]; 334 roomid, nickname, avatar,
 * text; 335 content.
 */
public class YJLiveShowFragment extends FrameLayout implements View.OnClickListener {
    /**
     * Cap on kept chat rows; beyond it the oldest row and its colour are dropped together.
     */
    private static final int MAX_MESSAGES = 200;
    /**
     * How long a big or small banner message stays up, in milliseconds, before its hide runs.
     */
    private static final long BANNER_MESSAGE_TIME = 5000L;
    /**
     * Text colours of the flower count, picked by colour index modulo four.
     */
    private static final int[] FLOWER_COLORS = {0xFFFF3380, 0xFFFFB300, 0xFF33B5E5, 0xFF99CC00};

    private final AudioShowActivity activity;
    private final FragmentManager fragmentManager;
    /**
     * Bound to the main looper so worker threads can hand results back to the views; it also owns
     * every delayed hide and the banner tick.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageView startLiveImage;
    public ImageView minimizedGameIcon;

    private View topBar;
    private View anchorInfoLayout;
    private ImageView anchorAvatar;
    private TextView anchorName;
    private TextView hostValueView;
    private ImageView levelIcon;
    private TextView followButton;
    private TextView anchorSwitch;
    private LinearLayout audienceLayout;
    private TextView audienceCount;
    private LinearLayout topThreeLayout;
    private TextView popularityView;
    private TextView anchorPowerView;
    private TextView paopaoView;
    private ImageView bannerImage;
    private ImageView subPosterImage;
    private TextView bigMessageView;
    private TextView smallMessageView;
    private TextView vipEffectView;
    private View flowerLayout;
    private ImageView flowerAvatar;
    private TextView flowerCount;
    private View pkLayout;
    private TextView pkLeftView;
    private TextView pkRightView;
    private ProgressBar voiceLevel;
    private View messageLayout;
    private ListView messageList;
    private TextView newMessageView;
    private CustomShowMessageView giftMessageView;
    private View recommendLayout;
    private ImageView recommendAvatar;
    private TextView recommendText;
    private TextView bubbleView;
    private TextView liveEndView;
    private View bottomBar;
    private View giftButton;
    private View songButton;
    private View planeButton;
    private TextView unreadBadge;

    /**
     * messages and messageColors are parallel lists: row i's text and its background, where null
     * means the default. Every add and remove touches both at the same index.
     */
    private final List<CharSequence> messages = new ArrayList<>();
    private final List<Integer> messageColors = new ArrayList<>();
    private MessageAdapter messageAdapter;
    /**
     * True while the last row is on screen. New rows scroll into view only then; otherwise they
     * count as unread.
     */
    private boolean atBottom = true;
    private int unreadMessages;

    private final ArrayList<ResultItem> audiences = new ArrayList<>();
    private int audienceNum;
    private long hostValue;
    /**
     * Follow code last given to setRelation (0 to 3), kept so updateBottomButtons can apply it
     * again.
     */
    private int relation;
    private boolean bubbleShown;
    /**
     * Status from the last PK message: 0 none, 1 running, 2 ended.
     */
    private int pkStatus;
    /**
     * Room id and avatar of the last recommendation, read when the recommendation card is tapped.
     */
    private int recommendRoomId;
    private String recommendRoomAvatar;
    private String minimizedIconUrl;

    private ArrayList<ActivityInfo2> banners = new ArrayList<>();
    /**
     * Index of the banner on screen. It is -1 before the first is shown, so the next step lands on
     * 0.
     */
    private int bannerIndex;
    /**
     * Delay between banners; setTime replaces it only with a positive value.
     */
    private long bannerInterval = 5000L;
    /**
     * Posted on the handler for each rotation. It is removed by object before a new banner list
     * starts, so two loops never run at once.
     */
    private final Runnable bannerTick = new Runnable() {
        @Override
        public void run() {
            showNextBanner();
        }
    };

    public YJLiveShowFragment(AudioShowActivity activity, FragmentManager fragmentManager) {
        super(activity);
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        // Inflates the layout straight into this FrameLayout. bindViews must run before init,
        // because init uses the adapter and views that bindViews sets up.
        LayoutInflater.from(activity).inflate(R.layout.yj_live_show_fragment, this, true);
        bindViews();
        init();
    }

    private void bindViews() {
        topBar = findViewById(R.id.rl_yj_top);
        anchorInfoLayout = findViewById(R.id.ll_yj_anchor_info);
        anchorAvatar = (ImageView) findViewById(R.id.iv_yj_anchor_avatar);
        anchorName = (TextView) findViewById(R.id.tv_yj_anchor_name);
        hostValueView = (TextView) findViewById(R.id.tv_yj_host_value);
        levelIcon = (ImageView) findViewById(R.id.iv_yj_level);
        followButton = (TextView) findViewById(R.id.tv_yj_follow);
        anchorSwitch = (TextView) findViewById(R.id.tv_yj_anchor_switch);
        audienceLayout = (LinearLayout) findViewById(R.id.ll_yj_audiences);
        audienceCount = (TextView) findViewById(R.id.tv_yj_audience_count);
        topThreeLayout = (LinearLayout) findViewById(R.id.ll_yj_top_three);
        popularityView = (TextView) findViewById(R.id.tv_yj_popularity);
        anchorPowerView = (TextView) findViewById(R.id.tv_yj_anchor_power);
        paopaoView = (TextView) findViewById(R.id.tv_yj_paopao);
        bannerImage = (ImageView) findViewById(R.id.iv_yj_banner);
        subPosterImage = (ImageView) findViewById(R.id.iv_yj_sub_poster);
        bigMessageView = (TextView) findViewById(R.id.tv_yj_big_message);
        smallMessageView = (TextView) findViewById(R.id.tv_yj_small_message);
        vipEffectView = (TextView) findViewById(R.id.tv_yj_vip_effect);
        flowerLayout = findViewById(R.id.ll_yj_flower);
        flowerAvatar = (ImageView) findViewById(R.id.iv_yj_flower_avatar);
        flowerCount = (TextView) findViewById(R.id.tv_yj_flower_count);
        pkLayout = findViewById(R.id.ll_yj_pk);
        pkLeftView = (TextView) findViewById(R.id.tv_yj_pk_left);
        pkRightView = (TextView) findViewById(R.id.tv_yj_pk_right);
        voiceLevel = (ProgressBar) findViewById(R.id.pb_yj_voice);
        messageLayout = findViewById(R.id.fl_yj_messages);
        messageList = (ListView) findViewById(R.id.lv_yj_messages);
        newMessageView = (TextView) findViewById(R.id.tv_yj_new_messages);
        giftMessageView = (CustomShowMessageView) findViewById(R.id.v_yj_gift_messages);
        recommendLayout = findViewById(R.id.ll_yj_recommend);
        recommendAvatar = (ImageView) findViewById(R.id.iv_yj_recommend_avatar);
        recommendText = (TextView) findViewById(R.id.tv_yj_recommend_text);
        bubbleView = (TextView) findViewById(R.id.tv_yj_bubble);
        liveEndView = (TextView) findViewById(R.id.tv_yj_live_end);
        bottomBar = findViewById(R.id.ll_yj_bottom);
        giftButton = findViewById(R.id.tv_yj_gift);
        songButton = findViewById(R.id.tv_yj_song);
        planeButton = findViewById(R.id.tv_yj_plane);
        unreadBadge = (TextView) findViewById(R.id.tv_yj_unread);
        startLiveImage = (ImageView) findViewById(R.id.iv_yj_start_live);
        minimizedGameIcon = (ImageView) findViewById(R.id.iv_yj_minimized_game);

        giftMessageView.setActivity(activity);
        messageAdapter = new MessageAdapter();
        messageList.setAdapter(messageAdapter);
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row counts as reached when the visible range ends at or past the total.
                // For example, first 190 plus 10 visible against 200 rows is reached, and the
                // unread counter and its label are cleared.
                atBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
                if (atBottom) {
                    unreadMessages = 0;
                    newMessageView.setVisibility(GONE);
                }
            }
        });
        // One listener, this view's onClick, serves every id here and tells them apart by view id.
        int[] clickable = {R.id.iv_yj_anchor_avatar, R.id.tv_yj_anchor_name, R.id.tv_yj_follow, R.id.tv_yj_anchor_switch, R.id.tv_yj_audience_count,
                R.id.ll_yj_top_three, R.id.iv_yj_banner, R.id.iv_yj_sub_poster, R.id.tv_yj_big_message,
                R.id.tv_yj_small_message, R.id.tv_yj_new_messages, R.id.ll_yj_recommend, R.id.iv_yj_recommend_close,
                R.id.tv_yj_chat, R.id.tv_yj_private, R.id.tv_yj_gift, R.id.tv_yj_song, R.id.tv_yj_music, R.id.tv_yj_share,
                R.id.tv_yj_more, R.id.tv_yj_chest, R.id.tv_yj_plane, R.id.iv_yj_minimized_game, R.id.iv_yj_start_live};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /** Puts every part back to its state for a newly entered room. */
    public void init() {
        // Clears both parallel lists before notifying the adapter, so it never reads a text
        // without a colour.
        messages.clear();
        messageColors.clear();
        messageAdapter.notifyDataSetChanged();
        unreadMessages = 0;
        newMessageView.setVisibility(GONE);
        audiences.clear();
        audienceNum = 0;
        pkStatus = 0;
        bubbleShown = false;
        // A null token drops every pending runnable and message on the handler: the banner tick,
        // the banner-message and flower hides, and the follow-hint hide.
        handler.removeCallbacksAndMessages(null);
        bannerImage.setVisibility(GONE);
        subPosterImage.setVisibility(GONE);
        bigMessageView.setVisibility(GONE);
        smallMessageView.setVisibility(GONE);
        vipEffectView.setVisibility(GONE);
        flowerLayout.setVisibility(GONE);
        pkLayout.setVisibility(GONE);
        recommendLayout.setVisibility(GONE);
        bubbleView.setVisibility(GONE);
        liveEndView.setVisibility(GONE);
        bottomBar.setVisibility(VISIBLE);
        anchorSwitch.setVisibility(GONE);
        songButton.setVisibility(GONE);
        planeButton.setVisibility(GONE);
        minimizedGameIcon.setVisibility(GONE);
        startLiveImage.setVisibility(GONE);
        topThreeLayout.removeAllViews();
        // Rebinding after the clear leaves no avatars and a count of 0, since audienceNum was also
        // reset.
        bindAudiences();
        updateView();
        updateUnreadBadge();
        // Banners stay hidden here, even if a list is still held, unless the stored poster state
        // for this room is on.
        updateBannerVisibility();
    }

    // ---- anchor bar ----

    /** Shows the room's anchor from the activity, with the follow state and host value. */
    public void updateView() {
        // Nothing is bound while the activity has no anchor yet, but the bottom buttons are still
        // applied again.
        AnchorBean anchor = activity.anchorInfo;
        if (anchor != null) {
            setAnchorInfo(anchor);
        }
        updateBottomButtons();
    }

    public void setAnchorInfo(AnchorBean anchor) {
        anchorName.setText(anchor.getAnchor_nickname());
        Glide.with(activity).load(anchor.getAnchor_avatar()).into(anchorAvatar);
        hostValue = anchor.getHostvalue();
        showHostValue();
        // the follow state the room's enter answer gave
        if (activity.roomInfo2 != null) {
            relation = activity.roomInfo2.getRelation();
        }
        updateBottomButtons();
    }

    private int anchorUid() {
        // 0 stands for an unknown anchor; myUid does the same for an unknown user.
        return activity.anchorInfo == null ? 0 : activity.anchorInfo.getAnchor_uid();
    }

    private int myUid() {
        return activity.userInfo == null ? 0 : activity.userInfo.getUid();
    }

    private void showHostValue() {
        hostValueView.setText(activity.getString(R.string.yj_host_value, hostValue));
    }

    public void addHostValue(long delta) {
        // Adds to the locally held value and redraws without asking the server; a negative delta
        // lowers it.
        hostValue += delta;
        showHostValue();
    }

    public void updateLevelIcon(String url) {
        // An empty url hides the level icon instead of loading nothing.
        if (TextUtils.isEmpty(url)) {
            levelIcon.setVisibility(GONE);
        } else {
            levelIcon.setVisibility(VISIBLE);
            Glide.with(activity).load(url).into(levelIcon);
        }
    }

    /** 0 none, 1 the anchor follows me, 2 I follow the anchor, 3 both. */
    public void setRelation(int relation) {
        this.relation = relation;
        boolean following = relation == 2 || relation == 3;
        // Only codes 2 and 3 mean the viewer follows. The button also hides when the viewer is the
        // anchor, and that includes the case where neither uid is known and both are 0.
        followButton.setVisibility(following || anchorUid() == myUid() ? GONE : VISIBLE);
    }

    public void animateFollowButton() {
        // A hidden follow button is not animated.
        if (followButton.getVisibility() != VISIBLE) {
            return;
        }
        // Scales to 1.2 around the centre. Three repeats in reverse give four 300 ms halves (grow,
        // shrink, grow, shrink), so it ends at normal size.
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(300);
        pulse.setRepeatCount(3);
        pulse.setRepeatMode(ScaleAnimation.REVERSE);
        followButton.startAnimation(pulse);
    }

    public void showAnchorSwitch() {
        anchorSwitch.setVisibility(VISIBLE);
    }

    public void hideAnchorSwitch() {
        anchorSwitch.setVisibility(GONE);
    }

    public void showAnchorInfo() {
        anchorInfoLayout.setVisibility(VISIBLE);
    }

    public void hideAnchorInfo() {
        anchorInfoLayout.setVisibility(GONE);
    }

    public void updateAnchorPower(JSONObject anchorPower) {
        anchorPowerView.setVisibility(VISIBLE);
        // Reads value from the 202 message's anchorPower object; a missing key shows 0.
        anchorPowerView.setText(activity.getString(R.string.yj_anchor_power, anchorPower.optLong("value")));
    }

    public void setPaoPaoCount(int count) {
        paopaoView.setText(activity.getString(R.string.yj_paopao, count));
    }

    public void onPaoPaoUpdate(JSONObject json) {
        setPaoPaoCount(json.optInt("flowerCount"));
    }

    public void onPopularityChanged(JSONObject json) {
        // Takes popularity from a 274 message, or from one entry of a 278 list.
        popularityView.setText(activity.getString(R.string.yj_popularity, json.optLong("popularity")));
    }

    /** The popularity of several rooms at once (a PK); this room's entry is shown. */
    public void onMultiPopularityChanged(JSONObject json) {
        JSONArray list = json.optJSONArray("list");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            // Entries for other rooms and null entries are skipped.
            if (item != null && item.optInt("roomid") == activity.getRoomId()) {
                onPopularityChanged(item);
            }
        }
    }

    // ---- audience and top three ----

    public void setRoomMemberInfos(ArrayList<ResultItem> members) {
        // The list is replaced whole; a null list leaves it empty.
        audiences.clear();
        if (members != null) {
            audiences.addAll(members);
        }
        bindAudiences();
    }

    /** A user entered: shown first in the audience, with a welcome banner. */
    public void addRoomMember(ResultItem member) {
        // A member already listed under the same code is removed first, so a user who enters again
        // moves to the front instead of appearing twice.
        for (int i = 0; i < audiences.size(); i++) {
            if (audiences.get(i).code == member.code) {
                audiences.remove(i);
                break;
            }
        }
        audiences.add(0, member);
        bindAudiences();
        vipEffectView.setText(activity.getString(R.string.yj_welcome, member.text));
        setVipEffectVisible(Boolean.TRUE);
        activity.vipEffectHidden = false;
        // The welcome stays up until the activity's handler gets message 100, queued 3 s ahead.
        // Any earlier pending 100 is removed first, so a new arrival restarts the 3 s.
        activity.vipEffectHandler.removeMessages(100);
        activity.vipEffectHandler.sendEmptyMessageDelayed(100, 3000);
    }

    public void setVipEffectVisible(Boolean visible) {
        vipEffectView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setAudiencesNum(int count) {
        // The reported number is kept so bindAudiences can show it when it is larger than the
        // avatars held.
        audienceNum = count;
        audienceCount.setText(activity.getString(R.string.yj_audience_count, count));
    }

    public void notifyAudienceChanged() {
        bindAudiences();
    }

    /** Another user's details changed: the audience is fetched again. */
    public void updateUser(int uid) {
        // uid is not used: the whole room info is requested again.
        activity.requestRoomInfo();
    }

    private void bindAudiences() {
        audienceLayout.removeAllViews();
        int size = dp(30);
        // At most ten 30 dp avatars are shown; a tap passes that member's code to the activity.
        for (int i = 0; i < audiences.size() && i < 10; i++) {
            final ResultItem member = audiences.get(i);
            ImageView avatar = new ImageView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = dp(4);
            audienceLayout.addView(avatar, lp);
            Glide.with(activity).load(member.title).into(avatar);
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showGiftSender(member.code);
                }
            });
        }
        // Shows the larger of the reported count and the list size. For example, a reported 5 with
        // 8 members held reads 8.
        audienceCount.setText(activity.getString(R.string.yj_audience_count, Math.max(audienceNum, audiences.size())));
    }

    public void updateTopThree(List<GiftRankBean> ranks) {
        topThreeLayout.removeAllViews();
        // Up to three rows, numbered from 1 in rank order; fewer ranks give fewer rows.
        for (int i = 0; i < ranks.size() && i < 3; i++) {
            GiftRankBean rank = ranks.get(i);
            TextView item = new TextView(activity);
            item.setTextColor(Color.WHITE);
            item.setTextSize(11);
            item.setText(activity.getString(R.string.yj_top_three_item, i + 1, rank.getNickname(), rank.getGiftNum()));
            topThreeLayout.addView(item);
        }
    }

    public void openContributionRank() {
        Intent intent = new Intent(activity, ContributionActivity.class);
        // The contribution page gets the anchor's uid, or 0 when no anchor is known.
        intent.putExtra("id", anchorUid());
        activity.startActivity(intent);
    }

    // ---- banners ----

    /** Interval in milliseconds between two banner posters. */
    public void setTime(long interval) {
        if (interval > 0) {
            bannerInterval = interval;
        }
    }

    public void setPosterAdapterBanner(ArrayList<ActivityInfo2> posters) {
        banners = posters;
        // Starting at -1 with the old tick removed, the call shows banner 0 at once and starts a
        // fresh rotation.
        bannerIndex = -1;
        handler.removeCallbacks(bannerTick);
        showNextBanner();
    }

    private void showNextBanner() {
        // A null or empty list hides the banner and ends the rotation, since nothing is posted
        // again.
        if (banners == null || banners.isEmpty()) {
            bannerImage.setVisibility(GONE);
            return;
        }
        // Wraps around: with three banners the index runs 0, 1, 2, 0 and so on.
        bannerIndex = (bannerIndex + 1) % banners.size();
        Glide.with(activity).load(banners.get(bannerIndex).getImage()).into(bannerImage);
        updateBannerVisibility();
        // A single banner stays put; the tick is only posted again when there is another banner to
        // rotate to.
        if (banners.size() > 1) {
            handler.postDelayed(bannerTick, bannerInterval);
        }
    }

    /** Banners show unless the user switched this room's posters off (a stored state of 0; 1 is on). */
    public void updateBannerVisibility() {
        // Any stored value but 1 counts as off.
        boolean enabled = AppPreferences.getRoomPosterState(activity, activity.getRoomId()) == 1;
        bannerImage.setVisibility(enabled && banners != null && !banners.isEmpty() ? VISIBLE : GONE);
    }

    public void showSubPoster(String url, String data) {
        subPosterImage.setVisibility(VISIBLE);
        // The tag carries the link that a tap on the poster opens through openPage.
        subPosterImage.setTag(data);
        Glide.with(activity).load(url).into(subPosterImage);
    }

    private void openPage(String url) {
        // An empty link opens nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, HtmlDisplayActivity.class);
        intent.putExtra("title", "");
        intent.putExtra("url", url);
        intent.putExtra("roomid", activity.getRoomId());
        intent.putExtra("type", 2);
        activity.startActivity(intent);
    }

    // ---- banner messages and effects ----

    public void showBigMessage(String text, String redirectUrl) {
        showTimedText(bigMessageView, text, redirectUrl);
    }

    public void showSmallMessage(String text, String redirectUrl) {
        showTimedText(smallMessageView, text, redirectUrl);
    }

    private void showTimedText(final TextView view, String text, String redirectUrl) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        view.setText(text);
        // The link rides in the tag for onClick; a null or empty one makes the tap do nothing.
        view.setTag(redirectUrl);
        view.setVisibility(VISIBLE);
        // The view itself is the token, so only this view's earlier hide is cancelled. A new text
        // restarts its own 5 s while the other banner view keeps its timer.
        handler.removeCallbacksAndMessages(view);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(GONE);
            }
        }, view, SystemClock.uptimeMillis() + BANNER_MESSAGE_TIME);
    }

    public void onActivityMessage(JSONObject json) {
        showSmallMessage(json.optString("content"), json.optString("url"));
    }

    /** A flower (paopao) was sent: its count, colour index and the sender's avatar, if shown. */
    public void showFlowerEffect(int count, int colorIndex, String avatarUrl) {
        flowerCount.setText(activity.getString(R.string.yj_flower_count, count));
        // A negative index counts as 0, and others wrap: index 5 gives 5 % 4 = 1, the second
        // colour.
        flowerCount.setTextColor(FLOWER_COLORS[Math.max(0, colorIndex) % FLOWER_COLORS.length]);
        if (TextUtils.isEmpty(avatarUrl)) {
            flowerAvatar.setVisibility(GONE);
        } else {
            flowerAvatar.setVisibility(VISIBLE);
            Glide.with(activity).load(avatarUrl).into(flowerAvatar);
        }
        flowerLayout.setVisibility(VISIBLE);
        // The fade waits 1.5 s and runs 0.5 s, ending as the 2 s hide below sets the layout gone.
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setStartOffset(1500);
        fade.setDuration(500);
        flowerLayout.startAnimation(fade);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flowerLayout.setVisibility(GONE);
            }
        }, 2000);
    }

    /** A gift or flip-in message, shown as a bubble. */
    public void onRoomEvent(MessageData messageData) {
        giftMessageView.addMessage(messageData);
    }

    // ---- messages ----

    /**
     * Adds one public message built from template fragments. Images are fetched off the main
     * thread first. bg is a colour (#RRGGBB) for the row; scroll moves the list to the new row
     * unless the user has scrolled up.
     */
    public void postFragments(final List<ResolvedMessage.Fragment> fragments, final String bg, final boolean scroll) {
        // Each call starts its own thread to resolve images, which must stay off the main thread.
        // The finished text is posted back through the handler because views are only touched on
        // the main thread.
        new Thread() {
            @Override
            public void run() {
                SpanUtils.resolveImageFragments(fragments);
                final SpannableStringBuilder text = SpanUtils.buildSpannable(fragments, activity);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        addMessage(text, parseColor(bg), scroll);
                    }
                });
            }
        }.start();
    }

    private Integer parseColor(String color) {
        // Only strings starting with # are parsed. Anything else, or text that Color.parseColor
        // rejects, gives null, which the adapter draws as the default translucent black.
        if (TextUtils.isEmpty(color) || !color.startsWith("#")) {
            return null;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A message from the anchor, set apart in the list. */
    public void onAnchorMessage(JSONObject json, int anchorUid) {
        String content = json.optString("content");
        if (!TextUtils.isEmpty(content)) {
            // The anchor's nickname is used only when the given uid is the known anchor's;
            // otherwise a generic anchor label is shown.
            String name = activity.anchorInfo != null && activity.anchorInfo.getAnchor_uid() == anchorUid
                    ? activity.anchorInfo.getAnchor_nickname() : activity.getString(R.string.yj_anchor);
            // The row gets a fixed translucent pink background and always asks to scroll.
            addMessage(activity.getString(R.string.yj_anchor_message, name, content), 0x66FF3380, true);
        }
    }

    private void addMessage(CharSequence text, Integer color, boolean scroll) {
        messages.add(text);
        messageColors.add(color);
        // Drops the oldest row once the 201st arrives, keeping at most MAX_MESSAGES.
        if (messages.size() > MAX_MESSAGES) {
            messages.remove(0);
            messageColors.remove(0);
        }
        messageAdapter.notifyDataSetChanged();
        // A row that does not scroll, because it was not asked to or because the user has scrolled
        // up, raises the unread count shown on the new-messages label.
        if (scroll && atBottom) {
            messageList.setSelection(messages.size() - 1);
        } else {
            unreadMessages++;
            newMessageView.setText(activity.getString(R.string.yj_new_messages, unreadMessages));
            newMessageView.setVisibility(VISIBLE);
        }
    }

    public void resetUnreadMessages() {
        unreadMessages = 0;
        newMessageView.setVisibility(GONE);
        // Jumps to the last row and marks the list as at the bottom, so the next rows scroll
        // again.
        if (!messages.isEmpty()) {
            messageList.setSelection(messages.size() - 1);
        }
        atBottom = true;
    }

    public void showMessageList(boolean animate) {
        setShown(messageLayout, true, animate);
    }

    public void hideMessageList(boolean animate) {
        setShown(messageLayout, false, animate);
    }

    /** All message overlays: the list, gift bubbles and banner messages. */
    public void showMessages() {
        messageLayout.setVisibility(VISIBLE);
        giftMessageView.setVisibility(VISIBLE);
    }

    public void hideMessages() {
        messageLayout.setVisibility(GONE);
        giftMessageView.setVisibility(GONE);
        bigMessageView.setVisibility(GONE);
        smallMessageView.setVisibility(GONE);
    }

    /** Landscape: a short list. */
    public void resetMessageLayoutNormal() {
        setMessageListHeight(dp(120));
    }

    /** Portrait: the list sits low over the stream. */
    public void resetMessageLayoutLower() {
        setMessageListHeight(dp(240));
    }

    /** The list is shorter while the PK page is shown above it. */
    public void updateMessageListHeight() {
        // 150 dp while the PK page is shown, else 240 dp, the same as the portrait layout.
        setMessageListHeight(activity.isPkWebViewShown() ? dp(150) : dp(240));
    }

    private void setMessageListHeight(int height) {
        // Changes only the height of the layout params already set, keeping their width and type.
        ViewGroup.LayoutParams lp = messageLayout.getLayoutParams();
        lp.height = height;
        messageLayout.setLayoutParams(lp);
    }

    /** Re-binds the anchor bar and lays the list out again, e.g. after the room or PK changed. */
    public void refresh2() {
        updateView();
        updateMessageListHeight();
    }

    // ---- PK ----

    public void onPkMessage(JSONObject json) {
        pkStatus = json.optInt("status");
        // Status 0 hides the bar and leaves the list height alone. Any other status, running or
        // ended, shows both scores and lays the list out again.
        if (pkStatus == 0) {
            pkLayout.setVisibility(GONE);
            return;
        }
        pkLayout.setVisibility(VISIBLE);
        pkLeftView.setText(activity.getString(R.string.yj_pk_side, json.optString("leftName"), json.optLong("leftScore")));
        pkRightView.setText(activity.getString(R.string.yj_pk_side, json.optString("rightName"), json.optLong("rightScore")));
        updateMessageListHeight();
    }

    public boolean isPkActive() {
        return pkStatus == 1;
    }

    public boolean isPkEnded() {
        return pkStatus == 2;
    }

    /** The anchor's voice level (0-100) shown beside the PK bar. */
    public void updatePkState(int level) {
        voiceLevel.setProgress(level);
    }

    // ---- recommendation ----

    public void onRecommend(JSONObject json) {
        // The id and avatar are stored before the check, so they change even when no card is
        // shown.
        recommendRoomId = json.optInt("roomid");
        recommendRoomAvatar = json.optString("avatar");
        // No card is shown for a missing id or for the room already being watched.
        if (recommendRoomId == 0 || recommendRoomId == activity.getRoomId()) {
            return;
        }
        String text = json.optString("text");
        // The server text wins; when it is empty, a line built from the nickname is used.
        recommendText.setText(TextUtils.isEmpty(text)
                ? activity.getString(R.string.yj_recommend, json.optString("nickname")) : text);
        Glide.with(activity).load(recommendRoomAvatar).into(recommendAvatar);
        recommendLayout.setVisibility(VISIBLE);
    }

    public void dismissRecommend() {
        recommendLayout.setVisibility(GONE);
    }

    // ---- bars and buttons ----

    public void showTopBar() {
        topBar.setVisibility(VISIBLE);
    }

    public void hideTopBar() {
        topBar.setVisibility(GONE);
    }

    public void showBottomBar() {
        // Once the live has ended, the bottom bar stays hidden here.
        if (liveEndView.getVisibility() != VISIBLE) {
            bottomBar.setVisibility(VISIBLE);
        }
    }

    public void hideBottomBar(boolean animate) {
        setShown(bottomBar, false, animate);
    }

    /** Closes the chat layer: the message list and the bottom bar. */
    public void closeChatAndBar() {
        hideMessageList(false);
        hideBottomBar(false);
    }

    /** No gift button for the anchor in their own room. */
    public void updateBottomButtons() {
        // Both uids must be known and equal; with no anchor known, the gift button shows.
        boolean isAnchor = anchorUid() != 0 && anchorUid() == myUid();
        giftButton.setVisibility(isAnchor ? GONE : VISIBLE);
        // Applies the follow button again, since it depends on the same uids.
        setRelation(relation);
    }

    public void enableSong() {
        songButton.setVisibility(VISIBLE);
    }

    public void showPlaneButton() {
        planeButton.setVisibility(VISIBLE);
    }

    public void hidePlaneButton() {
        planeButton.setVisibility(GONE);
    }

    public void onGameStart() {
        hidePlaneButton();
        minimizedGameIcon.setVisibility(GONE);
    }

    /** The game was shrunk to an icon; tapping it opens the game again. */
    public void setMinimizedGame(boolean minimized, String icon) {
        // The url is kept even when the icon is hidden.
        minimizedIconUrl = icon;
        minimizedGameIcon.setVisibility(minimized ? VISIBLE : GONE);
        if (minimized) {
            Glide.with(activity).load(icon).into(minimizedGameIcon);
        }
    }

    public void minimizeGame() {
        minimizedGameIcon.setVisibility(GONE);
        activity.maximizeGame();
    }

    public void showGiftDialog() {
        activity.showGiftPanel();
    }

    public void onLiveEnded() {
        liveEndView.setVisibility(VISIBLE);
        bottomBar.setVisibility(GONE);
        pkLayout.setVisibility(GONE);
    }

    /** Private-message unread count on the bottom bar, read from the local store. */
    public void updateUnreadBadge() {
        // The uid is read on the main thread before the worker starts.
        final int uid = myUid();
        new Thread() {
            @Override
            public void run() {
                // The local store is read off the main thread, and the count is posted back to
                // update the badge.
                final int count = new ChatDao().getUnreadCount(uid);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        unreadBadge.setVisibility(count > 0 ? VISIBLE : GONE);
                        // Counts above 99 read 99+; for example, 120 shows as 99+.
                        unreadBadge.setText(count > 99 ? "99+" : String.valueOf(count));
                    }
                });
            }
        }.start();
    }

    /** Once per room, a hint to follow the anchor when the user does not follow them yet. */
    public void showBubbleIfNeeded() {
        // Only init resets bubbleShown, so the hint shows at most once per room, and only while
        // the follow button is showing.
        if (bubbleShown || followButton.getVisibility() != VISIBLE) {
            return;
        }
        bubbleShown = true;
        bubbleView.setText(R.string.yj_follow_bubble);
        bubbleView.setVisibility(VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bubbleView.setVisibility(GONE);
            }
        }, 3000);
    }

    /** Swiping left on the room opens the room recommendation, as on the stream pager. */
    public CustomViewPager.TouchListener getOnTouchListener() {
        return activity.createScrollListener();
    }

    public void showShareDialog() {
        String[] targets = {activity.getString(R.string.yj_share_wechat), activity.getString(R.string.yj_share_moments)};
        new AlertDialog.Builder(activity).setTitle(R.string.yj_share).setItems(targets, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 maps to share target 2 and item 1 to 22; the second number is passed as
                // given.
                ShareHelper.startShare(which == 0 ? 2 : 22, 100003, activity, buildShareData(), new ShareListener(activity));
            }
        }).show();
    }

    /**
     * A random template from the stored watch-share list, with {nickname} and {showid} filled
     * in; null when there is none.
     */
    private ShareData buildShareData() {
        AnchorBean anchor = activity.anchorInfo;
        // The stored value is a JSON array of templates, each with title, content and url.
        String templates = AppPreferences.getMyWatch();
        if (anchor == null || TextUtils.isEmpty(templates)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(templates);
            // Picks one template at random. An empty array makes nextInt throw, and the catch
            // below then returns null.
            JSONObject item = array.optJSONObject(new Random().nextInt(array.length()));
            ShareData data = new ShareData();
            // Only {nickname} is replaced in title and content, and only {showid} in the url; the
            // anchor's avatar is the share image.
            data.title = item.optString("title").replace("{nickname}", anchor.getAnchor_nickname());
            data.content = item.optString("content").replace("{nickname}", anchor.getAnchor_nickname());
            data.url = item.optString("url").replace("{showid}", String.valueOf(anchor.getShowId()));
            data.imageUrl = anchor.getAnchor_avatar();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Every id registered in bindViews lands here; ids not handled fall to default.
        switch (v.getId()) {
            case R.id.iv_yj_anchor_avatar:
                activity.showGiftSender(anchorUid());
                break;
            case R.id.tv_yj_anchor_name:
                // the anchor's rooms, live and replays
                activity.showUserCardDialog();
                break;
            case R.id.tv_yj_follow:
                activity.sendAnchorRelationRequest(1);
                break;
            case R.id.tv_yj_anchor_switch:
                // from the replay to the live show
                activity.openShareDialog();
                break;
            case R.id.tv_yj_audience_count:
                new ViewerDialogFragment().show(fragmentManager, "viewer");
                break;
            case R.id.ll_yj_top_three:
                openContributionRank();
                break;
            case R.id.iv_yj_banner:
                // Opens the banner on screen, with a guard against an index left over from an
                // older list.
                if (banners != null && bannerIndex >= 0 && bannerIndex < banners.size()) {
                    openPage(banners.get(bannerIndex).getAppUrl());
                }
                break;
            case R.id.iv_yj_sub_poster:
            case R.id.tv_yj_big_message:
            case R.id.tv_yj_small_message:
                // These three views store their link in the view tag when shown.
                openPage((String) v.getTag());
                break;
            case R.id.tv_yj_new_messages:
                resetUnreadMessages();
                break;
            case R.id.ll_yj_recommend:
                dismissRecommend();
                // Hides the card, then enters the stored recommended room with its avatar.
                AudioShowLauncher.enterRoomWithAvatar(activity, recommendRoomId, recommendRoomAvatar);
                break;
            case R.id.iv_yj_recommend_close:
                dismissRecommend();
                break;
            case R.id.tv_yj_chat:
                // the chat input opens with the keyboard, the bars out of its way
                activity.applyFullscreen(1, false);
                hideBottomBar(false);
                hideTopBar();
                break;
            case R.id.tv_yj_private:
                hideBottomBar(false);
                activity.showChatMenu();
                break;
            case R.id.tv_yj_gift:
                showGiftDialog();
                break;
            case R.id.tv_yj_song:
                activity.inputFragment.showClickSongDialog();
                break;
            case R.id.tv_yj_music:
                activity.showMusicMode();
                break;
            case R.id.tv_yj_share:
                showShareDialog();
                break;
            case R.id.tv_yj_more:
                hideBottomBar(false);
                activity.showMoreDialog();
                break;
            case R.id.tv_yj_chest:
                hideBottomBar(false);
                activity.showMenuDialog();
                break;
            case R.id.tv_yj_plane:
                hidePlaneButton();
                activity.maximizeGame();
                break;
            case R.id.iv_yj_minimized_game:
                minimizeGame();
                break;
            case R.id.iv_yj_start_live:
                // The start-live image is only dismissed here.
                startLiveImage.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    private void setShown(final View view, boolean shown, boolean animate) {
        if (animate) {
            // The fade starts before the visibility switch, which takes effect at once whether
            // animated or not.
            AlphaAnimation fade = shown ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(250);
            view.startAnimation(fade);
        }
        view.setVisibility(shown ? VISIBLE : GONE);
    }

    private int dp(float value) {
        // Converts dp to pixels, rounding to nearest: 30 dp at density 2.75 is 82.5, plus 0.5
        // gives 83.0, which the cast truncates to 83.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Stops the timers; the room is being closed. */
    public void destroy() {
        // Cancels every pending timer and empties the lists; views are left as they are.
        handler.removeCallbacksAndMessages(null);
        messages.clear();
        messageColors.clear();
        audiences.clear();
    }

    /**
     * Backs the chat list with the two parallel lists.
     */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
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
            // Recycled rows keep the style set when they were first made; only the text and
            // background change.
            TextView text = (TextView) convertView;
            if (text == null) {
                text = new TextView(activity);
                text.setTextColor(Color.WHITE);
                text.setTextSize(13);
                text.setPadding(dp(8), dp(3), dp(8), dp(3));
            }
            text.setText(messages.get(position));
            Integer color = messageColors.get(position);
            // A null colour gives a translucent black row.
            text.setBackgroundColor(color == null ? 0x33000000 : color);
            return text;
        }
    }
}
