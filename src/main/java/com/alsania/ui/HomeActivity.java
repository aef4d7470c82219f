/*
 * Hosts the four main tabs and handles what the launch intent carries. startHome packs an optional
 * ad bundle, a web address and a room id into a clear-top, single-top intent. onCreate and
 * onNewIntent both pass that intent to handleStartIntent, which shows the ad with a countdown on
 * adHandler, opens the address as an app link or a web page, enters the room, and then strips
 * those extras. Each tab keeps one fragment under its tag in TAGS, and currentTab skips
 * reselection. While the activity lives it is registered on the default EventBus and opens the
 * anchor's room on a KAIBO event once the camera and microphone are granted.
 */
package com.alsania.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alsania.PermissionHelper;
import com.alsania.show.command.EventMessage;
import com.bumptech.glide.Glide;
import com.mifeng.ui.R;
import com.alsania.fragment.CardOwnFragment;
import com.alsania.fragment.LiveShowsFragment;
import com.alsania.fragment.RankingListFragment;
import com.alsania.ui.juvenile.supervision.JuvenileDialogs;
import com.alsania.ui.notificationbox.ChatMenuFragment;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.HashUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页：直播、排行、消息、我的四个标签。启动时可带开屏广告、一个网页地址和一个要进入的房间。
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fragment tags, indexed like tabViews and createTabFragment: position 0 is live and 3 is me,
     * which onActivityResult looks up as TAGS[3].
     */
    private static final String[] TAGS = {"live", "rank", "message", "me"};

    private TextView[] tabViews;
    /**
     * -1 means no tab is shown yet, so the first selectTab(0) in init is not skipped by the
     * same-tab check.
     */
    private int currentTab = -1;
    private View adLayout;
    private TextView adSkipView;
    /**
     * Seconds still shown on the skip button; adTick lowers it once per second.
     */
    private int adSecondsLeft;
    /**
     * This Handler is created with the activity on the main thread, so adTick runs on the UI
     * thread and may change views.
     */
    private final Handler adHandler = new Handler();
    /**
     * Runs one second after each post. With 3 seconds, the runs at 1 s and 2 s show 2 and 1 and
     * repost; the run at 3 s reaches 0 and hides the ad without reposting.
     */
    private final Runnable adTick = new Runnable() {
        @Override
        public void run() {
            adSecondsLeft--;
            if (adSecondsLeft <= 0) {
                hideAd();
            } else {
                adSkipView.setText(getString(R.string.home_ad_skip, adSecondsLeft));
                adHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Opens the home screen. customUrl is opened in the web page host and roomId (when not 0) is
     * entered once home shows; ad holds the launch ad's image, link and seconds.
     */
    public static void startHome(Context context, String customUrl, int roomId, Bundle ad) {
        Intent intent = new Intent(context, HomeActivity.class);
        // If home is already in the task, CLEAR_TOP closes the screens above it and SINGLE_TOP
        // delivers the intent to onNewIntent instead of creating a second home.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("custom_url", customUrl);
        intent.putExtra("roomid", roomId);
        if (ad != null) {
            // The ad is put only when given; handleStartIntent also needs a non-empty
            // ad_display_url before it shows it.
            intent.putExtra("ad", ad);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        init();
        // Runs after init so that the ad views are already looked up when showAd uses them.
        handleStartIntent(getIntent());
        JuvenileDialogs.showEnterDialog(this);
        // Registered here and unregistered in onDestroy, so onEvent is only delivered while the
        // activity exists.
        EventBus.getDefault().register(this);
    }

    /**
     * 开播: the own card's live entry posts KAIBO with the anchor's room id. The camera and the
     * microphone are asked for first, then the anchor's room opens for pushing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        // Every other event type is ignored here.
        if (message.getType() != EventMessage.EventType.KAIBO) {
            return;
        }
        final int roomId = message.getValue();
        // The requester is kept in the field while the request is pending, and both callbacks
        // clear it.
        mPermissionHelper = new PermissionHelper.PermissionRequester(this);
        mPermissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        mPermissionHelper = null;
                        AudioShowLauncher.enterRoom(HomeActivity.this, roomId, null);
                    }

                    @Override
                    public void onDenied(String rejectedPermission) {
                        mPermissionHelper = null;
                        new PermissionHelper.PermissionDenialNotifier(HomeActivity.this).show(rejectedPermission);
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, whose extras handleStartIntent
        // then removes.
        setIntent(intent);
        handleStartIntent(intent);
    }

    @Override
    public void init() {
        tabViews = new TextView[]{
                (TextView) findViewById(R.id.tv_home_tab_live),
                (TextView) findViewById(R.id.tv_home_tab_rank),
                (TextView) findViewById(R.id.tv_home_tab_message),
                (TextView) findViewById(R.id.tv_home_tab_me)};
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        adLayout = findViewById(R.id.rl_home_ad);
        adSkipView = (TextView) findViewById(R.id.tv_home_ad_skip);
        adSkipView.setOnClickListener(this);
        // currentTab starts at -1, so this first call always adds and shows the live tab.
        selectTab(0);
    }

    private void handleStartIntent(Intent intent) {
        Bundle ad = intent.getBundleExtra("ad");
        // An ad with no image address is ignored.
        if (ad != null && !TextUtils.isEmpty(ad.getString("ad_display_url"))) {
            showAd(ad);
        }
        String customUrl = intent.getStringExtra("custom_url");
        if (!TextUtils.isEmpty(customUrl)) {
            // An app link (a tapped push's) opens its screen; anything else is a web page.
            Intent link = DeepLinkUtils.parseIntent(customUrl, this);
            if (link != null) {
                DeepLinkUtils.startIntent(this, link);
            } else {
                openWebPage(customUrl);
            }
        }
        // 0 is the default when no room was passed and means there is no room to enter.
        int roomId = intent.getIntExtra("roomid", 0);
        if (roomId != 0) {
            AudioShowLauncher.enterRoomWithAvatar(this, roomId, "");
        }
        // Handled once: a recreated or re-delivered intent does not open them again.
        intent.removeExtra("ad");
        intent.removeExtra("custom_url");
        intent.removeExtra("roomid");
    }

    /**
     * The ad image is read from the file LoadingActivity cached under the hash of its URL, or
     * loaded from the URL when that file is not there yet.
     */
    private void showAd(Bundle ad) {
        String imageUrl = ad.getString("ad_display_url");
        final String link = ad.getString("ad_hyper_link");
        ImageView adImage = (ImageView) findViewById(R.id.iv_home_ad);
        // The file name is the hash of the image URL. A missing or zero-length file counts as not
        // cached, and the URL is loaded instead.
        File cached = new File(getCacheDir(), HashUtils.hash(imageUrl));
        if (cached.exists() && cached.length() > 0) {
            Glide.with(this).load(cached).into(adImage);
        } else {
            Glide.with(this).load(imageUrl).into(adImage);
        }
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a link, a tap does nothing and the ad stays until the countdown ends or
                // skip is pressed.
                if (!TextUtils.isEmpty(link)) {
                    hideAd();
                    openWebPage(link);
                }
            }
        });
        // A missing or non-positive time_count falls back to 3 seconds.
        adSecondsLeft = ad.getInt("time_count", 3);
        if (adSecondsLeft <= 0) {
            adSecondsLeft = 3;
        }
        adSkipView.setText(getString(R.string.home_ad_skip, adSecondsLeft));
        adLayout.setVisibility(View.VISIBLE);
        // Removing first keeps a second showAd, for example from onNewIntent, from running two
        // countdowns that would each tick every second.
        adHandler.removeCallbacks(adTick);
        adHandler.postDelayed(adTick, 1000);
    }

    private void hideAd() {
        // Stopping the countdown keeps adTick from updating the hidden layout or calling hideAd
        // again.
        adHandler.removeCallbacks(adTick);
        adLayout.setVisibility(View.GONE);
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(this, HtmlDisplayActivity.class);
        intent.putExtra("title", "");
        intent.putExtra("url", url);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    /**
     * Each tab's fragment is made on first use and then kept; switching tabs hides the others.
     */
    private void selectTab(int index) {
        // Reselecting the tab already shown does nothing, so its fragment is not added or shown
        // again.
        if (index == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            // Looking fragments up by tag also finds those the fragment manager restored after
            // recreation, so they are reused rather than added a second time.
            Fragment fragment = fm.findFragmentByTag(TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    ft.add(R.id.fl_home_content, createTabFragment(i), TAGS[i]);
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null) {
                // Tabs never opened have no fragment yet, so only existing ones need hiding.
                ft.hide(fragment);
            }
            tabViews[i].setSelected(i == index);
            // The selected state and text colour are set in the same loop, so only the chosen tab
            // is highlighted.
            tabViews[i].setTextColor(i == index ? Color.parseColor("#FF3380") : Color.parseColor("#999999"));
        }
        // commitAllowingStateLoss lets the switch run even after the state was saved, where commit
        // would throw; in that case the change may be lost on restore.
        ft.commitAllowingStateLoss();
        // Updated only after the transaction is committed, so the same-tab check compares against
        // the tab actually requested last.
        currentTab = index;
    }

    private Fragment createTabFragment(int index) {
        switch (index) {
            case 0:
                return LiveShowsFragment.newInstance();
            case 1:
                return new RankingListFragment();
            case 2:
                return ChatMenuFragment.newInstance(false);
            // Index 3, and any other value, gives the me tab, built for the uid of the saved
            // login.
            default:
                return CardOwnFragment.newInstance(AppPreferences.loadLoginInfo(this).getUid());
        }
    }

    /** The me tab starts the gallery, camera, cropper and own profile on this activity: their results go to it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the me fragment receives the result; if that tab was never opened, the result goes
        // nowhere.
        Fragment me = getSupportFragmentManager().findFragmentByTag(TAGS[3]);
        if (me != null) {
            me.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_home_tab_live:
                selectTab(0);
                break;
            case R.id.tv_home_tab_rank:
                selectTab(1);
                break;
            case R.id.tv_home_tab_message:
                selectTab(2);
                break;
            case R.id.tv_home_tab_me:
                selectTab(3);
                break;
            case R.id.tv_home_ad_skip:
                hideAd();
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that adTick does not run against a destroyed activity.
        adHandler.removeCallbacks(adTick);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
