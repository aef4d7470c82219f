/*
 * Shows another user's profile card. It takes the user id and a live-session flag from the
 * arguments, then reloads the card on every resume by queuing task 1004 on the host activity.
 * Results come back through the handler into onTaskResult, which binds the views, posts the merged
 * user as a sticky EventBus message for the two pages, and then fetches the top-three contributor
 * avatars over HTTP. Follow and unfollow go through task 10052; the relation value is updated
 * locally and reported back to the host activity as its result. Cloth images arrive as SHOW_CLOTH
 * events, and the avatar can be saved to the gallery on a background thread once storage
 * permission is granted.
 */
package com.alsania.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mifeng.ui.R;
import com.alsania.PermissionHelper.PermissionCallback;
import com.alsania.PermissionHelper.PermissionRequester;
import com.alsania.adapter.CardPagerAdapter;
import com.alsania.data.ClothItem;
import com.alsania.data.FansRankRequest;
import com.alsania.data.UserPageInfo;
import com.alsania.fragment.AchievementFragment;
import com.alsania.fragment.BaseFragment;
import com.alsania.fragment.PhotoFragment;
import com.alsania.net.ApiConfig;
import com.alsania.resource.ResourceManager;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ContributionActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.Utils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.view.DialogBuilder;
import com.alsania.show.command.EventMessage;
import com.alsania.service.TaskRequest;
import com.alsania.http.HttpRequest2;
import com.alsania.http.RequestParams;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.image.ImageLoader2;
import com.alsania.utils.TextFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 他人名片
 */
public class CardOtherFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private LottieAnimationView livingAnimation;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private ImageView backIcon, bgImage, genderIcon, clothImage, clothLightImage, followIcon,
            firstContributeAvatar,  secondContributeAvatar,  thirdContributeAvatar;
    private TextView toolbarTitle, nameText, showIdText, copyIdText, signatureText,  followNumText,
            fansNumText,  diamondNumText,  followButtonText,  followLabelText,  fansLabelText;
    /**
     * Builds the fragment with the caller's bundle; onCreate reads "id" and "pushOrPull" from it,
     * so both keys should be present or they fall back to 0 and false.
     */
    public static CardOtherFragment newInstance(Bundle bundle) {
        CardOtherFragment fragment = new CardOtherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private Context context;
    private BaseActivity hostActivity;
    /**
     * Set while a card-info request is in flight so overlapping resumes don't queue duplicates;
     * onTaskResult clears it for any task result it receives.
     */
    private boolean requesting = false;
    /**
     * Starts at 0; requestFollow sets it to the direction just sent (1 or 2), the 10052 result
     * flips it, and onFollowStateChanged recomputes it from relation.
     */
    private int followState = 0; // 1:关注; 2:取消关注
    private PopupWindow cancelFollowPopup;
    private PermissionRequester permissionHelper;
    /**
     * Last successfully loaded card; null before the first load and after a failed one, which is
     * what the click handlers check before acting.
     */
    private UserPageInfo user;
    private DialogBuilder avatarDialog;
    private String avatarUrl;
    /**
     * Id from the arguments; it is sent as "fuid" for the card request and is also the id passed
     * to the follow list, fans list, rank request and activity result.
     */
    private int userId;
    /**
     * Copied from the loaded user; 0 or 1 means the viewer is not following (button shows follow),
     * 2 or 3 means following.
     */
    private int relation;
    /**
     * Value from the rank response, kept only to pass on to ContributionActivity.
     */
    private String hiddenRank;
    private String videoUrl;
    /**
     * When true, the live-room entry is blocked with a hint instead of entering a room.
     */
    private boolean pushOrPull;

    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private ArrayList<String> titles;
    private ArrayList<Fragment> fragments;
    private CardPagerAdapter pagerAdapter;
    private CommonNavigatorAdapter navigatorAdapter;
    private FrameLayout liveStatusLayout;
    private RelativeLayout livingStatusLayout, contributeLayout, clothLayout;
    private FrameLayout followButton,sendButton,chatButton;
    private AnimationDrawable clothAnimation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so SHOW_CLOTH events reach this fragment
        // for its whole lifetime, including while its views are not created.
        EventBus.getDefault().register(this);
        hostActivity = (BaseActivity)getActivity();
        context = hostActivity.getApplicationContext();
        Bundle arguments = getArguments();
        // A missing "id" falls back to 0, which is then requested as a user like any other.
        userId = arguments.getInt("id", 0);
        pushOrPull = arguments.getBoolean("pushOrPull", false);
    }

    @Override
    public void loadData() {

    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.activity_card_other, null);
    }

    @Override
    protected void initViews() {
        // Titles and fragments are filled in the same order and paired by index by the adapter and
        // the indicator: index 0 is the achievement page, index 1 the photo page. Keep both lists
        // aligned when adding tabs.
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        titles.add("成就");
        titles.add("靓照");
        fragments.add(AchievementFragment.newInstance(userId));
        fragments.add(PhotoFragment.newInstance(userId));
        collapsingToolbar = (CollapsingToolbarLayout) findContentView(R.id.collapsingToolBar_card_other);
        toolbar = (Toolbar) findContentView(R.id.card_other_toolbar);
        backIcon = (ImageView) findContentView(R.id.iv_toolbar_back);
        backIcon.setOnClickListener(this);
        liveStatusLayout = (FrameLayout) findContentView(R.id.fl_live_status);
        magicIndicator = (MagicIndicator)findContentView(R.id.card_other_indicator);
        viewPager = (ViewPager)findContentView(R.id.search_viewpager);
        appBarLayout = (AppBarLayout)findContentView(R.id.appBarLayout);
        bgImage = (ImageView)findContentView(R.id.iv_bg_image);
        toolbarTitle = (TextView)findContentView(R.id.tv_toolbar_title);
        genderIcon = (ImageView)findContentView(R.id.iv_card_other_gender);
        clothImage = (ImageView)findContentView(R.id.iv_user_cloth);
        clothLightImage = (ImageView)findContentView(R.id.iv_cloth_light);
        firstContributeAvatar = (ImageView)findContentView(R.id.iv_contribute_first);
        secondContributeAvatar = (ImageView)findContentView(R.id.iv_contribute_second);
        thirdContributeAvatar = (ImageView)findContentView(R.id.iv_contribute_third);
        nameText = (TextView)findContentView(R.id.tv_card_other_name);
        showIdText = (TextView)findContentView(R.id.tv_card_other_showId);
        copyIdText = (TextView)findContentView(R.id.tv_card_other_copyId);
        signatureText = (TextView)findContentView(R.id.tv_card_other_shuoshuo);
        followNumText = (TextView)findContentView(R.id.tv_card_other_follow_num);
        followLabelText = (TextView)findContentView(R.id.tv_card_other_follow_text);
        fansNumText = (TextView)findContentView(R.id.tv_card_other_fans_num);
        fansLabelText = (TextView)findContentView(R.id.tv_card_other_fans_text);
        diamondNumText = (TextView)findContentView(R.id.tv_card_other_send_diamond_num);
        livingAnimation = (LottieAnimationView)findContentView(R.id.other_lottie_living);
        livingStatusLayout = (RelativeLayout)findContentView(R.id.rl_other_living_status);
        contributeLayout= (RelativeLayout)findContentView(R.id.rl_other_contribute);
        followButtonText= (TextView)findContentView(R.id.tv_other_follow);
        followIcon = (ImageView)findContentView(R.id.iv_other_follow);
        clothLayout = (RelativeLayout)findContentView(R.id.rl_cloth);


        chatButton = (FrameLayout)findContentView(R.id.btn_other_chat);
        sendButton = (FrameLayout)findContentView(R.id.btn_other_send);
        followButton = (FrameLayout)findContentView(R.id.btn_other_follow);

        // The Lottie file is loaded from assets once here; bindUserInfo only plays or cancels it.
        livingAnimation.setAnimation("lottie/card_other_living.json");

        livingStatusLayout.setOnClickListener(this);
        livingAnimation.setOnClickListener(this);
        copyIdText.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        followNumText.setOnClickListener(this);
        followLabelText.setOnClickListener(this);
        fansNumText.setOnClickListener(this);
        fansLabelText.setOnClickListener(this);
        contributeLayout.setOnClickListener(this);
        bgImage.setOnClickListener(this);

        // Sizes the header before the adapter is attached, so the first layout pass already uses
        // the screen-width header.
        updateLayoutHeights();
        pagerAdapter = new CardPagerAdapter(hostActivity.getSupportFragmentManager(),titles,fragments);
        viewPager.setAdapter(pagerAdapter);

        initMagicIndicator();

        // The pager forwards its scroll callbacks through this fragment to the indicator, so the
        // tab line follows swipes.
        viewPager.addOnPageChangeListener(this);

        viewPager.setCurrentItem(0);

        // 滚动超过头部后toolbar变为白色并显示标题
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The threshold is 200dp minus the toolbar height, compared with the absolute
                // collapse offset. Example: if 200dp is 600px and the toolbar is 168px, the index
                // is 432, so at an offset of -432 or beyond the toolbar turns white with dark
                // status text and a visible title; above that it stays transparent with a white
                // back icon.
                int index = DensityUtils.dp2px(200.0F) - toolbar.getHeight();
                Log.v("AppBarLayout", "verticalOffset:" + Math.abs(i));
                Log.v("AppBarLayout", "index:" + index);
                if (index <= Math.abs(i)) {
                    toolbar.setBackgroundColor(Color.parseColor("#ffffff"));
                    backIcon.setImageResource(R.drawable.icon_back_black);
                    toolbarTitle.setVisibility(View.VISIBLE);
                    StatusBarUtils.setDarkStatusBarText(hostActivity);
                    StatusBarUtils.setStatusBarColor(hostActivity, Color.parseColor("#ffffff"));
                } else {
                    toolbar.setBackgroundColor(Color.parseColor("#00000000"));
                    backIcon.setImageResource(R.drawable.icon_back_white);
                    toolbarTitle.setVisibility(View.GONE);
                    StatusBarUtils.setLightStatusBarText(hostActivity);
                    StatusBarUtils.setStatusBarColor(hostActivity, Color.parseColor("#00000000"));
                }
            }
        });
    }
    private void updateLayoutHeights() {
        // The background image is made square, as tall as the screen is wide.
        int headerHeight = Utils.getScreenWidth();

        bgImage.getLayoutParams().height = headerHeight;

        //CollapsingToolbarLayout高度 = 背景图片高度 + 200dp
        collapsingToolbar.getLayoutParams().height = DensityUtils.dp2px(200.0F) + headerHeight;

        // The live badge sits 82dp above the bottom of the header and 12dp from the right.
        // Example: with a 1080px-wide screen and 3px per dp, the top margin is 1080 - 246 = 834
        // and the right margin 36, while the collapsing layout is 1080 + 600 = 1680 tall.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)liveStatusLayout.getLayoutParams();
        params.setMargins(0, headerHeight - DensityUtils.dp2px(82.0F), DensityUtils.dp2px(12.0F), 0);
        liveStatusLayout.setLayoutParams(params);
    }
    @Override
    public void onResume() {
        super.onResume();

        // The status bar is set up again and the card refetched on every resume, so counts and
        // relation changed on other screens show up when the user comes back.
        StatusBarUtils.initStatusBar(getActivity(), toolbar);
        refreshCardInfo();
    }
    private void refreshCardInfo() {
        requestCardInfo(userId);
    }
    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(hostActivity);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against a null list; after initViews the count is always 2.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.tag_normal_color));
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.logo_text_color));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title moves the pager; the pager then drives the indicator
                        // through the page-change callbacks.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setRoundRadius(context.getResources().getDimension(R.dimen.magic_indicator_height));
                linePagerIndicator.setYOffset(UIUtil.dip2px(context, 8.0));
                linePagerIndicator.setColors(context.getResources().getColor(R.color.BlackColor));

                return linePagerIndicator;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        // Padding values are plain pixels, 2 on each side.
        commonNavigator.setLeftPadding(2);
        commonNavigator.setRightPadding(2);
        magicIndicator.setNavigator(commonNavigator);
    }
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The handler is a field and this reference is never null while a message is being
            // handled, so each message goes on to onTaskResult.
            if (CardOtherFragment.this.handler == null) {
                return;
            }
            // Messages are unpacked positionally: what becomes the task id, obj the result map and
            // arg1 the third argument, which onTaskResult does not read.
            onTaskResult(msg.what, msg.obj, msg.arg1);
        }
    };

    public void stopClothAnimation() {
        // Stops only a running animation, so it can be called when no cloth is shown or the
        // drawable is null.
        if(null!=clothAnimation&&clothAnimation.isRunning()){
            clothAnimation.stop();
        }
    }

    private void startClothAnimation() {
        // Starting only when not running means a repeated SHOW_CLOTH event does not restart the
        // light animation.
        if(null!=clothAnimation&&!clothAnimation.isRunning()){
            clothAnimation.start();
        }
    }

    /**
     * 向服务器请求名片信息
     */
    private void requestCardInfo(int id) {
        // Returns early while a previous request has not come back, so frequent resumes queue at
        // most one task 1004.
        if (requesting) {
            return;
        }
        requesting = true;
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("fuid", id);
        hashMap.put("type", 1);
        // Task 1004 asks for the card of "fuid" with type 1; the host activity delivers the result
        // to handler, which calls onTaskResult.
        TaskRequest taskRequest = new TaskRequest(1004, hashMap);
        hostActivity.addTask(taskRequest, context, handler);
    }

    public void onTaskResult(Object... params) {
        // Cleared first for any task id, so a follow result also releases the card-request guard.
        requesting = false;
        int taskId = (Integer) params[0];
        HashMap<String, Object> hashMap = (HashMap<String, Object>) params[1];
        if (hashMap == null) {
            return;
        }
        // Status code and message are read before the switch; a map without the status key would
        // fail on the unboxing here.
        int flag = (Integer) hashMap.get(ApiConfig.statusCodeKey);
        String msg = (String) hashMap.get(ApiConfig.messageKey);
        switch (taskId) {
            case 1004:
                requesting = false;
                if (flag == ApiConfig.reservedIntA) {
                    UserPageInfo newUser = (UserPageInfo) hashMap.get("user");
                    if (newUser != null) {
                        // Gift list and affinity, beauty and wealth info are carried over from the
                        // previously loaded object, so a refresh replaces everything else but
                        // keeps these four.
                        if (this.user != null) {
                            newUser.setGiftList(this.user.getGiftList());
                            newUser.setAffinityInfo(this.user.getAffinityInfo());
                            newUser.setBeautyInfo(this.user.getBeautyInfo());
                            newUser.setWealthInfo(this.user.getWealthInfo());
                        }
                        user = newUser;
                        videoUrl = (String) hashMap.get("v_url");
                        relation = user.getRelation();
                        bindUserInfo(user);
                        // The image saved by the avatar dialog comes from this field, refreshed on
                        // each successful load.
                        avatarUrl = user.getNote();
                        // Posted sticky after binding, so the pages, also those created later,
                        // receive the merged user object.
                        EventBus.getDefault().postSticky(new EventMessage(EventMessage.EventType.CARD_OTHER, user));
                        // The contributor avatars are fetched only after a successful card load.
                        requestFansRank();
                    }
                } else {
                    // On a failed status the card is wiped and user set to null, so the click
                    // handlers that need a user stop working until a later resume succeeds.
                    Utils.showToast(context, msg);
                    user = null;
                    clearUserInfo();
                }
                break;
            case 10052:
                // Both reservedIntA and -770 are treated as success for a follow or unfollow
                // request.
                if (flag == ApiConfig.reservedIntA || flag == -770) {
                    if (followState == 1) {
                        followState = 2;
                        // Following adds 2 to relation while keeping its low value: 0 becomes 2
                        // and 1 becomes 3.
                        if (relation == 1) {
                            relation = 3;
                        } else if (relation == 0) {
                            relation = 2;
                        }
                        user.setRelation(relation);
                        onFollowStateChanged();
                        Utils.showToast(context, R.string.affinity_focus_on);
                    } else if (followState == 2) {
                        followState = 1;
                        // Unfollowing removes the 2 again: 2 becomes 0 and 3 becomes 1, the
                        // reverse of the follow case.
                        if (relation == 2) {
                            relation = 0;
                        } else if (relation == 3) {
                            relation = 1;
                        }
                        user.setRelation(relation);
                        onFollowStateChanged();
                        Utils.showToast(context, R.string.affinity_unfocus_on);
                    }
                } else {
                    Utils.showToast(context, msg);
                }
                break;
            default:
        }
    }

    private void clearUserInfo() {
        // Resets every text the bind step fills and swaps in the default background, so no data
        // from an earlier card stays visible.
        nameText.setText("");
        toolbarTitle.setText("");
        showIdText.setText("ID:");
        signatureText.setText("");
        followNumText.setText("");
        fansNumText.setText("");
        diamondNumText.setText("");
        bgImage.setImageResource(R.drawable.icon_login1);
        livingStatusLayout.setVisibility(View.GONE);
        livingAnimation.setVisibility(View.GONE);
        if (livingAnimation.isAnimating()) {
            livingAnimation.cancelAnimation();
        }
        // Each page is told to show its empty state; an instance of any other type in the list is
        // skipped.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof AchievementFragment) {
                ((AchievementFragment)fragment).showEmpty();
            } else if (fragment instanceof PhotoFragment) {
                ((PhotoFragment)fragment).showEmpty();
            }
        }
    }

    private void bindUserInfo(UserPageInfo user) {
        nameText.setText(user.getNickname());
        toolbarTitle.setText(user.getNickname());
        // An avatar containing "@" gets its style swapped: the part before the first "@" is kept
        // and "@!" plus the configured style is appended, with "style_1000" when no style is
        // configured. Example: "a.jpg@x" becomes "a.jpg@!style_1000". If nothing comes before the
        // "@", the avatar is loaded unchanged.
        if(null!=user.getAvatar()&&user.getAvatar().contains("@")){
            String avatarStyle= TextUtils.isEmpty(ResourceManager.getAvatarStyle())?"style_1000": ResourceManager.getAvatarStyle();
            String prefix = user.getAvatar().split("@")[0];
            if(prefix.length() > 0){
                String avatar = user.getAvatar().split("@")[0]+"@!"+avatarStyle;
                ImageLoader2.loadImage(context,avatar,bgImage);
            }else{
                ImageLoader2.loadImage(context,user.getAvatar(), bgImage);
            }
        }else{
            ImageLoader2.loadImage(context,user.getAvatar(), bgImage);
        }
        // A rank of 1 selects the boy icon; any other value, 0 included, selects the girl icon.
        if(user.getRank() == 1) {
            genderIcon.setImageResource(R.drawable.icon_gender_boy);
        } else {
            genderIcon.setImageResource(R.drawable.icon_gender_girl);
        }
        // The shown ID is the refereeShowid value; the copy button puts the same value on the
        // clipboard.
        showIdText.setText("ID:" + user.getRefereeShowid());
        signatureText.setText(TextFilter.getInstance().filter(user.getIntro()));
        followNumText.setText("" + user.getFollowings());
        fansNumText.setText("" + user.getFollowers());
        diamondNumText.setText("" + user.getScore());

        // Only an anchor shows a live entry. The animation shows while online is 1 and the
        // static layout shows otherwise; a non-anchor gets neither.
        if (user.getIsAnchor() == 1) {
            // Playing is started here on each bind and cancelled in every other branch, so the
            // animation only runs while it is visible.
            if (user.getOnline() == 1) { // 直播中
                livingStatusLayout.setVisibility(View.GONE);
                livingAnimation.setVisibility(View.VISIBLE);
                livingAnimation.playAnimation();
            } else {
                livingStatusLayout.setVisibility(View.VISIBLE);
                livingAnimation.setVisibility(View.GONE);
                if (livingAnimation.isAnimating()) {
                    livingAnimation.cancelAnimation();
                }
            }
        } else {
            livingStatusLayout.setVisibility(View.GONE);
            livingAnimation.setVisibility(View.GONE);
            if (livingAnimation.isAnimating()) {
                livingAnimation.cancelAnimation();
            }
        }
        // The follow button is redrawn from user.getRelation(), not from the relation field, so
        // the two must be kept in step (the 10052 handler sets both).
        updateFollowButton();
    }

    /**
     * 更新关注按钮显示
     */
    private void updateFollowButton() {
        // Does nothing before the first successful load.
        if (user != null) {
            if (user.getRelation() == 0 || user.getRelation() == 1) {
                followButton.setBackgroundResource(R.drawable.icon_other_unfollow);
                followButtonText.setText("关注");
                followButtonText.setTextColor(Color.parseColor("#ffffff"));
                followIcon.setImageResource(R.drawable.icon_other_quguanzhu);
            } else {
                followButton.setBackgroundResource(R.drawable.icon_other_followed);
                followButtonText.setText("已关注");
                followButtonText.setTextColor(Color.parseColor("#444444"));
                followIcon.setImageResource(R.drawable.icon_other_guanzhu);
            }
        }
    }

    /**
     * 更新关注状态
     */
    private void onFollowStateChanged() {
        // The host activity's result carries followType 1 when the viewer now follows (relation 2
        // or 3) and 2 otherwise, plus the user id, so the opener can update its own list when this
        // screen closes. followState is reset to the direction the next press would send.
        int type = 2;
        if(relation==3||relation==2){
            type = 1;
            followState = 2;
        }else{
            followState = 1;
            type = 2;
        }
        Intent intent = new Intent();
        intent.putExtra("followType",type);
        intent.putExtra("id", userId);
        hostActivity.setResult(Activity.RESULT_OK, intent);
        updateFollowButton();
    }

    /**
     * 获取贡献排名
     */
    private void requestFansRank() {
        // The rank URL is filled with userId and built with the extra parameter 1; the response is
        // parsed by FansRankRequest into a map.
        String url = String.format(ApiConfig.userRankInfoUrl, userId);
        url = HttpRequest2.buildUrl(url, 1);
        FansRankRequest fansRank = new FansRankRequest();
        HttpRequest2 request = new HttpRequest2(url, new RequestParams(), fansRank, context);
        request.execute(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest2 httpRequest, Object object) {
                // The HTTP result is handed on unchanged; a null result is ignored by
                // onFansRankResult.
                onFansRankResult(object);
            }
        });
    }

    protected void onFansRankResult(Object object) {
        HashMap<String, Object> map = (HashMap<String, Object>) object;
        if (map == null) {
            return;
        }
        int flag = (Integer) map.get(ApiConfig.statusCodeKey);
        // Any status other than reservedIntA leaves the contributor avatars as they were.
        if (flag == ApiConfig.reservedIntA) {
            ArrayList<ClothItem> fansRanks = (ArrayList<ClothItem>) map.get("fansRanks");
            String hiddenRank = (String) map.get("hiddenRank");
            showContributeAvatars(fansRanks, hiddenRank);
        }
    }

    /**
     * 显示贡献粉丝头像
     */
    private void showContributeAvatars(ArrayList<ClothItem> fansRanks, String hiddenRank) {
        this.hiddenRank = hiddenRank;
        // The three default avatars are always loaded first, so a short list leaves the remaining
        // slots on their defaults. Example: two entries fill the first and second slots and the
        // third keeps its default image.
        ImageLoader2.loadImage(context, R.drawable.icon_contribute_first_default_avatar, firstContributeAvatar);
        ImageLoader2.loadImage(context, R.drawable.icon_contribute_second_default_avatar, secondContributeAvatar);
        ImageLoader2.loadImage(context, R.drawable.icon_contribute_third_default_avatar, thirdContributeAvatar);
        if (fansRanks != null) {
            // Each slot is filled only when the list is long enough and the entry is not null.
            if (fansRanks.size() > 0 && fansRanks.get(0) != null) {
                String avatar = fansRanks.get(0).getAvatar();
                ImageLoader2.loadAvatar(context, avatar, firstContributeAvatar);
            }
            if (fansRanks.size() > 1 && fansRanks.get(1) != null) {
                String avatar = fansRanks.get(1).getAvatar();
                ImageLoader2.loadAvatar(context, avatar, secondContributeAvatar);
            }
            if (fansRanks.size() > 2 && fansRanks.get(2) != null) {
                String avatar = fansRanks.get(2).getAvatar();
                ImageLoader2.loadAvatar(context, avatar, thirdContributeAvatar);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                hostActivity.finish();
                break;
            case R.id.iv_bg_image:
                // The avatar dialog opens only once a card has loaded.
                if (user == null) {
                    return;
                }
                showAvatarDialog();
                break;
            case R.id.tv_other_avatar_cancel:
                // The dialog's save and cancel texts use this same listener; avatarDialog is set
                // by showAvatarDialog before they can be clicked.
                avatarDialog.dismiss();
                break;
            case R.id.tv_other_avatar_save:
                // The save flow runs through the permission callback, so the dialog is closed
                // straight away whether or not the image ends up saved.
                checkStoragePermission();
                avatarDialog.dismiss();
                break;
            case R.id.btn_other_chat:
                // Chat and send open the same ChatActivity with the same extras; only skip_type
                // differs, 1 here and 2 for the send button.
                if(user!=null) {
                    Intent intent = new Intent();
                    intent.setClass(context, ChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("fuid", user.getUid());
                    bundle.putString("favatar", user.getAvatar());
                    bundle.putInt("relation", user.getRelation());
                    bundle.putString("fnickname", user.getNickname());
                    bundle.putInt("f_gender", user.getRank());
                    bundle.putInt("skip_type", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.btn_other_send:
                if (user != null) {
                    Intent intent = new Intent();
                    intent.setClass(context, ChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("fuid", user.getUid());
                    bundle.putString("favatar", user.getAvatar());
                    bundle.putInt("relation", user.getRelation());
                    bundle.putString("fnickname", user.getNickname());
                    bundle.putInt("f_gender", user.getRank());
                    bundle.putInt("skip_type", 2);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.rl_other_living_status:
            case R.id.other_lottie_living: // 直播入口
                if (user != null) {
                    // While the pushOrPull flag from the arguments is true, entering another room
                    // is refused with a hint.
                    if (pushOrPull) {
                        Utils.showHint("直播期间不能跳转房间哦");
                        return;
                    }
                    AudioShowLauncher.enterRoomWithAvatar(hostActivity, user.getRoomid(), user.getBigAvatar());
                }
                break;
            case R.id.btn_other_follow:
                if (user != null) {
                    // Relation 0 or 1 follows straight away; 2 or 3 asks for confirmation first
                    // through the popup.
                    if (user.getRelation() == 0
                            || user.getRelation() == 1) {
                        requestFollow(1);
                    } else if (user.getRelation() == 2
                            || user.getRelation() == 3) {
                        showCancelFollowPopup();
                    }
                }
                break;
            case R.id.tv_cancel_focus_on:
                // The popup's text reuses this listener; the relation is rechecked so the unfollow
                // is only sent while the user is still followed, and the popup is dropped after
                // use.
                if (user != null
                        && (user.getRelation() == 2 || user.getRelation() == 3)) {
                    requestFollow(2);
                    cancelFollowPopup.dismiss();
                    cancelFollowPopup = null;
                }
                break;
            case R.id.tv_card_other_follow_num: // 查看关注的人
            case R.id.tv_card_other_follow_text:
                if (user == null) {
                    return;
                }
                // The follow and fans lists are opened for userId from the arguments, and only
                // after a card has loaded.
                Intent followedIntent = new Intent(context, MyFollowActivity.class);
                followedIntent.putExtra("id", userId);
                startActivity(followedIntent);
                break;
            case R.id.tv_card_other_fans_num: // 查看粉丝
            case R.id.tv_card_other_fans_text:
                if (user == null) {
                    return;
                }
                Intent fansIntent = new Intent(context, MyFansActivity.class);
                fansIntent.putExtra("id", userId);
                startActivity(fansIntent);
                break;
            case R.id.rl_other_contribute:
                if (user == null) {
                    return;
                }

                Intent drIntent = new Intent();
                drIntent.setClass(context, ContributionActivity.class);
                Bundle b = new Bundle();
                b.putInt("id", userId);
                // hiddenRank is null until a rank response has arrived.
                b.putString("hiddenRank", hiddenRank);
                drIntent.putExtras(b);
                startActivity(drIntent);
                break;
            case R.id.tv_card_other_copyId:
                if (user != null) {
                    copyToClipboard(user.getRefereeShowid() + "");
                }
                break;
        }

    }

    private void showAvatarDialog() {
        // A new dialog is built on each tap; its save and cancel texts route back into onClick.
        avatarDialog = new DialogBuilder();
        View view = View.inflate(hostActivity, R.layout.dialog_other_avatar, null);
        TextView saveText = (TextView) view.findViewById(R.id.tv_other_avatar_save);
        TextView cancelText = (TextView) view.findViewById(R.id.tv_other_avatar_cancel);
        cancelText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        // Shown at the bottom with full width ratio, using -1 and -2 for width and height.
        avatarDialog.showDialog(hostActivity, view, 1.0f, Gravity.BOTTOM, -1, -2, R.style.animationStyle);
    }
    private void checkStoragePermission() {
        // The requester is created once and kept, because onRequestPermissionsResult passes the
        // system's answer to this same instance.
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(hostActivity);
        }
        permissionHelper.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {

            @Override
            public void onGranted() {
                // Only a granted permission starts the save; a denial does nothing.
                startSaveAvatar();
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer to permissionHelper's request comes back here; it runs the callback.
        if (permissionHelper != null) {
            permissionHelper.handleResult(requestCode, permissions, grantResults);
        }
    }
    private void startSaveAvatar() {
        // Downloading and writing run off the main thread; the toast below shows as soon as the
        // thread starts, before the save finishes or even if it fails.
        Thread saveThread = new Thread(new Runnable() {

            @Override
            public void run() {
                saveImageToGallery(avatarUrl);
            }
        });
        saveThread.start();
        Utils.showToast(context, R.string.save_guest_pic);
    }
    /**
     * 保存图片到图库
     */
    private void saveImageToGallery(String avatarUrl) {
        // A single directory level is created under the storage directory; the file name is the
        // current time in milliseconds, so each save makes a new file.
        File appDir = new File(Utils.getStorageDir(), "Boohee");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        Bitmap bitmap = downloadBitmap(avatarUrl);
        // No file is written and nothing is added to the gallery when the download returns no
        // bitmap.
        if (bitmap == null) {
            return;
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // JPEG quality 100, the highest the compressor accepts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in every case, including after a failed write.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // After the file is written, the image is also inserted into the system media store
            // with the file name as its title.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private Bitmap downloadBitmap(String url) {

        // Returns null when the URL is malformed, the stream fails or the data does not decode as
        // an image.
        Bitmap bitmap = null;
        try {
            InputStream is = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 弹出取消关注弹框
     */
    private void showCancelFollowPopup() {
        View view = View.inflate(context, R.layout.cancel_focus_on, null);
        TextView cancelFollowText = (TextView) view.findViewById(R.id.tv_cancel_focus_on);
        cancelFollowText.setOnClickListener(this);
        // The content is measured before the popup exists so its height is known for placing it.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = view.getMeasuredHeight();
        cancelFollowPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelFollowPopup.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        followButton.getLocationInWindow(location);
        followButton.measure(0, 0);
        cancelFollowPopup.setClippingEnabled(true);
        cancelFollowPopup.setFocusable(true);
        cancelFollowPopup.setAnimationStyle(R.style.dancer_popwindow_anim_style);
        // The popup is anchored to the window's right edge; its top is the follow button's top
        // minus the popup's height plus 3dp, so it sits above the button and overlaps it by 3dp.
        // Example: button top 1500px, popup 120px, 3dp = 9px gives y = 1389.
        cancelFollowPopup.showAtLocation(followButton, Gravity.END | Gravity.TOP, 0, location[1] - height + DensityUtils.dp2px(context, 3.0F));
    }

    /**
     * 发送关注/取消关注请求
     *
     * @param type 1:关注; 2:取消关注
     */
    private void requestFollow(int type) {
        // Recorded before sending so the 10052 result knows whether a follow or an unfollow
        // succeeded.
        followState = type;
        HashMap<Object, Object> hashMap = new HashMap<>();
        // Uses user, so this is only called after a card has loaded; the click handlers check that
        // first.
        hashMap.put("fuid", user.getUid());
        hashMap.put("type", type);
        TaskRequest taskRequest = new TaskRequest(10052, hashMap);
        hostActivity.addTask(taskRequest, context, handler);
    }

    /**
     * Runs on the main thread, so it can touch the cloth views directly; messages of any other
     * type are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(EventMessage message) {
        if (message == null) {
            return;
        }
        if (message.getType() == EventMessage.EventType.SHOW_CLOTH) {
            if (message.getExtra() != null) {
                // The extra of a SHOW_CLOTH message is expected to be the cloth image URL as a
                // String.
                String url = (String) message.getExtra();
                updateClothImage(url);
            }

        }
    }

    private void copyToClipboard(String text) {
        ClipboardManager manager = (ClipboardManager) hostActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cData = ClipData.newPlainText("text", text);
        // Copies under the label "text" and then shows a confirmation message.
        manager.setPrimaryClip(cData);
        Utils.showMessage("已复制ID");
    }

    public void updateClothImage(String url) {
        // An empty URL or the literal string "null" hides the cloth area and drops the animation,
        // so a later URL picks up the drawable again.
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            clothLayout.setVisibility(View.GONE);
            stopClothAnimation();
            clothAnimation = null;
        } else {
            // The light image's drawable must be an AnimationDrawable; it is fetched again on each
            // non-empty URL.
            clothAnimation = (AnimationDrawable) clothLightImage.getDrawable();
            clothLayout.setVisibility(View.VISIBLE);
            startClothAnimation();
            ImageLoader2.displayImage(url, clothImage);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // The three pager callbacks are passed straight through so the indicator tracks the pager
        // position during swipes.
        magicIndicator.onPageScrolled(i, v, i1);
    }

    @Override
    public void onPageSelected(int i) {
        magicIndicator.onPageSelected(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        magicIndicator.onPageScrollStateChanged(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber registered in onCreate.
        EventBus.getDefault().unregister(this);
        // Removes the sticky EventMessage posted after a card load, so pages created later don't
        // receive this card's user.
        EventBus.getDefault().removeStickyEvent(EventMessage.class);
    }
}
