/*
 * Drives the PK battle overlay of a live audio room: the constructor inflates one layout into the
 * given container, and the methods then show, update and tear it down. showPk slides the panel in
 * and posts the PK message. startPk and startPkCountDown fill avatars, win-streak badges, logo and
 * countdown. updateScores and updateScore size two score bars through layout weights. showResult
 * plays win, lose or draw animations and calls showFirstUser, which may show an MVP overlay and,
 * for the logged-in first user, a punishment-gift dialog. Three CountDownTimer subclasses and a
 * Handler share this state, and hidePk cancels them all and hides every panel.
 */
package com.alsania.show.utils.pk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.alsania.data.UserInfo;
import com.alsania.data.PkPunishGift;
import com.alsania.data.PkUser;
import com.alsania.data.PkInfo;
import com.alsania.image.ImageLoader2;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.resource.ResourceManager;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScaledImageListener;
import com.alsania.view.DialogBuilder;

import java.util.ArrayList;

/**
 * Description:语音直播pk view
 */
public class PkView {

    /**
     * Inflated overlay that every view field below is looked up in; it is attached to the
     * container passed to the constructor.
     */
    private View rootView;
    private AudioShowActivity activity;
    private Context context;
    private ImageLoader imageLoader;

    private ImageView mvpAvatar;
    private TextView mvpNickname;
    private TextView leftWinTimes;
    private TextView rightWinTimes;
    private RelativeLayout pkBackground;
    private RelativeLayout resultLayout;
    private RelativeLayout winningStreakLayout;
    private ImageView pkLogo;
    private ImageView leftBar;
    private ImageView rightBar;
    private ImageView leftAvatar;
    private ImageView rightAvatar;
    private LottieAnimationView leftResultAnim;
    private LottieAnimationView middleResultAnim;
    private LottieAnimationView rightResultAnim;
    private TextView leftNum;
    private TextView rightNum;
    private LinearLayout.LayoutParams leftBarParams;
    private LinearLayout.LayoutParams rightBarParams;
    private TextView timeView;
    private TextView timeText;
    /**
     * Each of the three timer fields is null when no timer of that kind runs; the matching cancel
     * helper cancels and nulls it, so a new start always replaces the old timer.
     */
    private PkCountDownTimer pkCountDown;
    private MvpCountDownTimer mvpCountDown;
    /**
     * Set true only by showPk and false only by hidePk; showResult and startPk can make the panel
     * visible without changing it.
     */
    private boolean isShowing = false;

    private DialogBuilder arDialog;
    private ArCountDownTimer arCountDown;

    /**
     * Login info loaded once in the constructor; punishGift reads its access token from here.
     */
    private UserInfo userManager;

    // pk id、对手房间id和惩罚礼物id
    private int pkId;
    /**
     * Room id of the last user in startPkCountDown's list whose room differs from ours; stays 0
     * until then, and the right-avatar click does nothing while it is 0.
     */
    private int opponentId;
    /**
     * Punishment gift sent by punishGift: set to the first list entry when the gift dialog opens,
     * then replaced by whichever item the user taps.
     */
    private int giftId;

    private int displayHeight;

    /**
     * Created on the constructing thread's looper; hidePk calls removeCallbacksAndMessages(null),
     * which also drops the delayed message post from showPk.
     */
    private Handler handler = new Handler();
    private RelativeLayout mvpLayout;
    private RelativeLayout leftWinLayout;
    private RelativeLayout rightWinLayout;
    private SVGAImageView mvpSvga;
    /**
     * Rebuilt on each showArPanel from the four id arrays below; index i in every list is the same
     * gift slot, and arClickListener relies on this when it maps a tapped layout back to its
     * image.
     */
    private ArrayList<LinearLayout> arItemLayouts = new ArrayList<>();
    private ArrayList<ImageView> arItemImages = new ArrayList<>();
    private ArrayList<TextView> arItemTexts = new ArrayList<>();
    private ArrayList<View> arItemSpaces = new ArrayList<>();
    private TextView useButton;
    private TextView arTimerText;
    private ImageView arAvatar;

    /**
     * ar礼物条目的控件id
     */
    private int[] itemLayoutIds = {
            R.id.ll_pk_mvp_ar_first,
            R.id.ll_pk_mvp_ar_second,
            R.id.ll_pk_mvp_ar_third,
            R.id.ll_pk_mvp_ar_fourth};
    /**
     * Image views of the four gift slots, in the same order as itemLayoutIds.
     */
    private int[] itemImageIds = {
            R.id.iv_pk_mvp_ar_first,
            R.id.iv_pk_mvp_ar_second,
            R.id.iv_pk_mvp_ar_third,
            R.id.iv_pk_mvp_ar_fourth};
    /**
     * Name labels of the four gift slots, same order as above.
     */
    private int[] itemTextIds = {
            R.id.tv_pk_mvp_ar_first,
            R.id.tv_pk_mvp_ar_second,
            R.id.tv_pk_mvp_ar_third,
            R.id.tv_pk_mvp_ar_fourth};
    /**
     * Spacer views shown next to each filled gift slot, same order as above.
     */
    private int[] itemSpaceIds = {
            R.id.view_pk_mvp_ar_space_first,
            R.id.view_pk_mvp_ar_space_second,
            R.id.view_pk_mvp_ar_space_third,
            R.id.view_pk_mvp_ar_space_fourth};

    /**
     * Cap on how lopsided the score bars get: once the leading score is at least five times the
     * other, weights are fixed at 5 to 1.
     */
    private float maxWeightRatio = 5;

    /**
     * Only stores the height; the panel is re-laid out right away when it is on screen, otherwise
     * on the next showPk or initViews.
     */
    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
        if (rootView != null && rootView.isShown()) {
            updateLayoutSize();
        }
    }

    /**
     * Needs rootView to be attached to a parent whose params are MarginLayoutParams, or the cast
     * fails. Height is half the screen, e.g. a 1920 px screen gives 960 px, with the top margin
     * from Utils.getTopOffset().
     */
    private void updateLayoutSize() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        //高度等于屏幕高度/2
        params.height = Utils.getScreenHeight() / 2;
        params.topMargin = Utils.getTopOffset();
        rootView.setLayoutParams(params);
    }

    /**
     * Inflates with a null parent and then adds to the container, so the container supplies the
     * layout params; initViews must run after addView because updateLayoutSize reads those params.
     */
    public PkView(AudioShowActivity activity, RelativeLayout container) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.imageLoader = ImageLoader.getInstance(context);
        userManager = AppPreferences.loadLoginInfo(context);

        rootView = View.inflate(activity, R.layout.rl_pk_layout, null);

        container.addView(rootView);

        initViews();
    }

    /**
     * Looks only inside rootView; the gift-dialog views are looked up separately in showArPanel.
     */
    private View findView(int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * Each cast must match the widget type declared in the layout. All four panels start hidden
     * until showPk or showResult reveals them.
     */
    private void initViews() {
        timeView = (TextView) findView(R.id.chronometer_pk_time);
        pkBackground = (RelativeLayout) findView(R.id.rlv_pk_bg);
        resultLayout = (RelativeLayout) findView(R.id.rlv_pk_result);
        winningStreakLayout = (RelativeLayout) findView(R.id.rlv_pk_winning_streak);
        mvpLayout = (RelativeLayout) findView(R.id.rl_pk_mvp);
        mvpSvga = (SVGAImageView) findView(R.id.iv_pk_mvp_lottie);
        mvpAvatar = (ImageView) findView(R.id.iv_pk_mvp_avatar);
        mvpNickname = (TextView) findView(R.id.tv_pk_mvp_nickname);
        leftWinLayout = (RelativeLayout) findView(R.id.rl_pk_left_win_times);
        leftWinTimes = (TextView) findView(R.id.tv_left_pk_win_times);
        rightWinLayout = (RelativeLayout) findView(R.id.rl_pk_right_win_times);
        rightWinTimes = (TextView) findView(R.id.tv_right_pk_win_times);
        timeText = (TextView) findView(R.id.chronometer_pk_text);
        pkLogo = (ImageView) findView(R.id.iv_pk_logo);
        leftBar = (ImageView) findView(R.id.iv_pk_left_bar);
        rightBar = (ImageView) findView(R.id.iv_pk_right_bar);
        leftAvatar = (ImageView) findView(R.id.iv_pk_left_avatar);
        rightAvatar = (ImageView) findView(R.id.iv_pk_right_avatar);
        leftResultAnim = (LottieAnimationView) findView(R.id.iv_left_pk_result);
        middleResultAnim = (LottieAnimationView) findView(R.id.iv_middle_pk_result);
        rightResultAnim = (LottieAnimationView) findView(R.id.iv_right_pk_result);
        leftNum = (TextView) findView(R.id.tv_pk_left_num);
        rightNum = (TextView) findView(R.id.tv_pk_right_num);
        // These params objects are kept and mutated later; a weight change only takes effect once
        // it is passed back through setLayoutParams.
        leftBarParams = (LinearLayout.LayoutParams) leftBar.getLayoutParams();
        rightBarParams = (LinearLayout.LayoutParams) rightBar.getLayoutParams();
        pkBackground.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        winningStreakLayout.setVisibility(View.GONE);
        mvpLayout.setVisibility(View.GONE);
        updateLayoutSize();
    }

    /**
     * Forces portrait first, then posts the PK message, records the PK id and slides the
     * background panel in.
     */
    @SuppressLint("NewApi")
    public void showPk(final String message, final int pkId, int pkType) {
        if (activity.isLandscape()) {
            activity.toggleOrientation();
        }

        // Type 4 posts the message at once; any other type posts it 500 ms later through the
        // handler, so a hidePk inside that window cancels it.
        if (pkType == 4) {
            activity.pushLiveMessage(message);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.pushLiveMessage(message);
                }
            }, 500);
        }

        // Kept for the punishment request, which puts this id in both its URL and its parameters.
        this.pkId = pkId;

        isShowing = true;

        Animation slideInTopAnim = AnimationUtils.loadAnimation(context, R.anim.top_enter);
        pkBackground.setAnimation(slideInTopAnim);
        slideInTopAnim.start();
        slideInTopAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        // Made visible after the enter animation is attached, so the slide-in plays as the panel
        // appears.
        pkBackground.setVisibility(View.VISIBLE);
        winningStreakLayout.setVisibility(View.VISIBLE);
        updateLayoutSize();
    }

    private void cancelPkCountDown() {
        if (pkCountDown != null) {
            pkCountDown.cancel();
            pkCountDown = null;
        }
    }

    /**
     * Stops every pending callback, timer and the gift dialog before hiding views, so no tick or
     * delayed post can touch the panel after it is gone.
     */
    public void hidePk() {
        isShowing = false;
        handler.removeCallbacksAndMessages(null);
        cancelPkCountDown();
        cancelArCountDown();
        cancelMvpCountDown();
        dismissArPanel();
        activity.startPush();
        if (pkBackground.getVisibility() == View.VISIBLE) {
            Animation slideOutTopAnim = AnimationUtils.loadAnimation(context, R.anim.top_exit);
            pkBackground.setAnimation(slideOutTopAnim);
            slideOutTopAnim.start();
        }
        // Bars go back to equal weight so the next PK starts from an even split.
        leftBarParams.weight = 1;
        rightBarParams.weight = 1;
        leftBar.setLayoutParams(leftBarParams);
        rightBar.setLayoutParams(rightBarParams);
        pkBackground.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        winningStreakLayout.setVisibility(View.GONE);
        mvpLayout.setVisibility(View.GONE);
    }

    /**
     * The user whose room id matches the activity's room is the left side; every other user is
     * treated as the opponent, and with more than two users the last one wins. Scores of 120
     * against 80 play the win animation left and the lose animation right, 80 against 120 the
     * reverse, and a tie hides both and plays the middle draw animation.
     */
    public void showResult(PkInfo pkInfo) {
        ArrayList<PkUser> pkUsers = pkInfo.getUsers();

        if (pkUsers != null && pkUsers.size() > 0) {
            int userScore = 0;
            int opponentScore = 0;
            for (int i = 0; i < pkUsers.size(); i++) {
                PkUser user = pkUsers.get(i);
                if (user.getRoomId() == activity.getRoomId()) {
                    userScore = user.getScore();
                    if (pkInfo.getStreakStatus() == 1 && user.getWinStreak() > 0) {
                        leftWinLayout.setVisibility(View.VISIBLE);
                        leftWinTimes.setText(user.getWinStreak() > 999 ? "999+连胜" : (user.getWinStreak() + "连胜"));
                    } else {
                        leftWinLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (pkInfo.getStreakStatus() == 1 && user.getWinStreak() > 0) {
                        rightWinLayout.setVisibility(View.VISIBLE);
                        rightWinTimes.setText(user.getWinStreak() > 999 ? "999+连胜" : (user.getWinStreak() + "连胜"));
                    } else {
                        rightWinLayout.setVisibility(View.GONE);
                    }
                    opponentScore = user.getScore();
                }
            }

            // The result layout is only revealed when the user list is non-empty; with a null or
            // empty list only the setup below can run.
            resultLayout.setVisibility(View.VISIBLE);
            if (userScore > opponentScore) {
                middleResultAnim.setVisibility(View.GONE);
                leftResultAnim.setVisibility(View.VISIBLE);
                rightResultAnim.setVisibility(View.VISIBLE);
                leftResultAnim.setAnimation("lottie/pkwin.json");
                rightResultAnim.setAnimation("lottie/pklose.json");
                leftResultAnim.playAnimation();
                rightResultAnim.playAnimation();
            } else if (userScore < opponentScore) {
                middleResultAnim.setVisibility(View.GONE);
                leftResultAnim.setVisibility(View.VISIBLE);
                rightResultAnim.setVisibility(View.VISIBLE);
                leftResultAnim.setAnimation("lottie/pklose.json");
                rightResultAnim.setAnimation("lottie/pkwin.json");
                leftResultAnim.playAnimation();
                rightResultAnim.playAnimation();
            } else {
                leftResultAnim.setVisibility(View.GONE);
                rightResultAnim.setVisibility(View.GONE);
                middleResultAnim.setVisibility(View.VISIBLE);
                middleResultAnim.setAnimation("lottie/pklevel.json");
                middleResultAnim.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition composition) {
                        composition.getDuration();
                    }
                });
                middleResultAnim.playAnimation();
            }
        }

        // When a result arrives while the panel is hidden, the panel is first set up with a
        // zero-length countdown, and then the bars are filled, since startPk resets them to 1 to
        // 1.
        if (pkBackground.getVisibility() != View.VISIBLE) {
            pkBackground.setVisibility(View.VISIBLE);
            // 面板未显示时先初始化pk信息
            startPk(pkInfo, 0);
            updateScores(pkUsers);
        }

        // Passes false so the MVP display and dialog durations come from ResourceManager settings,
        // not from pkInfo.
        showFirstUser(pkInfo, false);
    }

    /**
     * Scores 30 and 10 give ratio 3, below the cap, so weights are 30 and 10; 60 and 10 give ratio
     * 6, so 5 and 1; 10 and 0 also give 5 and 1. A non-zero tie takes the second branch with ratio
     * 1 and equal weights. Both zero leaves the bars as they were.
     */
    public void updateScore(int userScore, int opponentScore) {
        if (userScore != 0 || opponentScore != 0) {
            if (userScore > opponentScore) {
                if (opponentScore == 0) {
                    leftBarParams.weight = 5;
                    rightBarParams.weight = 1;
                } else {
                    float ratio = (float) userScore / (float) opponentScore;

                    if (ratio < maxWeightRatio) {
                        leftBarParams.weight = userScore;
                        rightBarParams.weight = opponentScore;
                    } else if (ratio >= maxWeightRatio) {
                        leftBarParams.weight = 5;
                        rightBarParams.weight = 1;
                    }
                }
            } else {
                if (userScore == 0) {
                    leftBarParams.weight = 1;
                    rightBarParams.weight = 5;
                } else {
                    float ratio = (float) opponentScore / (float) userScore;

                    if (ratio < maxWeightRatio) {
                        leftBarParams.weight = userScore;
                        rightBarParams.weight = opponentScore;
                    } else if (ratio >= maxWeightRatio) {
                        leftBarParams.weight = 1;
                        rightBarParams.weight = 5;
                    }
                }
            }

            leftBar.setLayoutParams(leftBarParams);
            rightBar.setLayoutParams(rightBarParams);
        }

        // The number labels are refreshed every time, even when both scores are zero and the bars
        // are left alone.
        leftNum.setText(userScore + "");
        rightNum.setText(opponentScore + "");
    }

    /**
     * Plain PK start: not the punishment phase and no MVP display.
     */
    public void startPk(PkInfo pkInfo, int countDownTime) {
        startPkCountDown(pkInfo, countDownTime, false, false);
    }

    /**
     * countDownTime is passed straight to CountDownTimer, so it is in milliseconds. isPunish
     * switches the logo, colours and timer to the punishment phase, whose timer hides the panel
     * when it ends. isFirst is only read in that branch, where it shows the MVP using pkInfo's own
     * durations.
     */
    public void startPkCountDown(PkInfo pkInfo, int countDownTime, boolean isPunish, boolean isFirst) {

        ArrayList<PkUser> pkUsers = pkInfo.getUsers();

        if (pkUsers != null && pkUsers.size() > 0) {
            for (int i = 0; i < pkUsers.size(); i++) {
                PkUser user = pkUsers.get(i);
                if (user.getRoomId() == activity.getRoomId()) {
                    imageLoader.displayImage(user.getAvatar(), leftAvatar, new ScaledImageListener(leftAvatar));
                    if (pkInfo.getStreakStatus() == 1 && user.getWinStreak() > 0) {
                        leftWinLayout.setVisibility(View.VISIBLE);
                        leftWinTimes.setText(user.getWinStreak() > 999 ? "999+连胜" : (user.getWinStreak() + "连胜"));
                    } else {
                        leftWinLayout.setVisibility(View.GONE);
                    }
                } else {
                    opponentId = user.getRoomId();
                    imageLoader.displayImage(user.getAvatar(), rightAvatar, new ScaledImageListener(rightAvatar));
                    if (pkInfo.getStreakStatus() == 1 && user.getWinStreak() > 0) {
                        rightWinLayout.setVisibility(View.VISIBLE);
                        rightWinTimes.setText(user.getWinStreak() > 999 ? "999+连胜" : (user.getWinStreak() + "连胜"));
                    } else {
                        rightWinLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Replaced on every call; opponentId is read at tap time, and nothing happens in audio
        // mode or before an opponent is known.
        rightAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.audioMode && opponentId != 0) {
                    AudioShowLauncher.enterRoomWithAvatar(activity, opponentId, "");
                }
            }
        });

        // The old timer is stopped before a new one is made, so only one countdown updates
        // timeView.
        cancelPkCountDown();

        // Any win, lose or draw animation still playing is stopped and hidden before the
        // punishment countdown takes over.
        if (isPunish) {
            if (middleResultAnim.isAnimating()) {
                middleResultAnim.cancelAnimation();
            }
            if (rightResultAnim.isAnimating()) {
                rightResultAnim.cancelAnimation();
            }
            if (leftResultAnim.isAnimating()) {
                leftResultAnim.cancelAnimation();
            }
            leftResultAnim.setVisibility(View.GONE);
            middleResultAnim.setVisibility(View.GONE);
            rightResultAnim.setVisibility(View.GONE);
            // No URL, only the local punishment drawable resource, is loaded into the logo.
            imageLoader.displayImage(null, pkLogo, R.drawable.icon_pk_punish);
            timeText.setText("倒计时");
            timeText.setTextColor(Color.parseColor("#FF78B7"));
            timeView.setTextColor(Color.parseColor("#FF78B7"));
            pkCountDown = new PkCountDownTimer(countDownTime, 1000, true);
            if (isFirst) {
                showFirstUser(pkInfo, true);
            }
        } else {
            // The logo comes from the icon ResourceManager maps to this PK type, and the countdown
            // text goes back to white.
            imageLoader.displayImage(ResourceManager.getPKTypeIcon(pkInfo.getPkType()), pkLogo);
            timeText.setText("倒计时");
            timeText.setTextColor(Color.parseColor("#ffffff"));
            timeView.setTextColor(Color.parseColor("#ffffff"));
            pkCountDown = new PkCountDownTimer(countDownTime, 1000, false);
        }
        pkCountDown.start();

        // Bars start at 1 to 1; callers such as showResult apply real scores afterwards.
        leftBarParams.weight = 1;
        rightBarParams.weight = 1;
        leftBar.setLayoutParams(leftBarParams);
        rightBar.setLayoutParams(rightBarParams);
    }

    /**
     * isReverse true takes display and countdown seconds from pkInfo, false from ResourceManager.
     * The two checks are independent. The MVP overlay needs a positive display time and first-user
     * id; for example, 5 seconds starts a 5000 ms timer that hides it. The gift dialog also needs
     * the feature enabled and the first user to be the logged-in user.
     */
    private void showFirstUser(PkInfo pkInfo, boolean isReverse) {
        int displayTime;
        int countDownTime;
        if (isReverse) {
            displayTime = pkInfo.getFirstUserDisplay();
            countDownTime = pkInfo.getFirstUserCountDown();
        } else {
            displayTime = ResourceManager.getFirstUserDisplay();
            countDownTime = ResourceManager.getFirstUserCountDownSeconds();
        }
        if (displayTime > 0 && pkInfo.getFirstUserId() > 0) {
            imageLoader.displayImage(pkInfo.getFirstUserAvatar(), mvpAvatar, new ScaledImageListener(mvpAvatar));
            mvpNickname.setText(pkInfo.getFirstUserNickname());
            showMvp(pkInfo.getFirstUserAvatar());
            cancelMvpCountDown();
            mvpCountDown = new MvpCountDownTimer(displayTime * 1000, 1000);
            mvpCountDown.start();
        }
        if (countDownTime > 0 && ResourceManager.getFirstUserCountDownEnable()
                && pkInfo.getFirstUserId() == AppPreferences.loadLoginInfo(context).getUserId()) {
            showArPanel(countDownTime, pkInfo.getFirstUserAvatar());
        }
    }

    /**
     * Splits scores the same way as showResult; a null or empty list changes nothing, so bars and
     * labels keep their last values.
     */
    public void updateScores(ArrayList<PkUser> pkUsers) {
        if (pkUsers != null && pkUsers.size() > 0) {
            int userScore = 0;
            int opponentScore = 0;
            for (int i = 0; i < pkUsers.size(); i++) {
                PkUser user = pkUsers.get(i);
                if (user.getRoomId() == activity.getRoomId()) {
                    userScore = user.getScore();
                } else {
                    opponentScore = user.getScore();
                }
            }

            updateScore(userScore, opponentScore);
        }
    }

    /**
     * Any earlier dialog is dismissed, then a fresh layout is inflated and the four slots are
     * reset to hidden with placeholder images. Slots are then filled from ResourceManager's gift
     * list. With a null or empty list no dialog is shown and no timer starts.
     */
    private void showArPanel(int time, String avatarUrl) {
        dismissArPanel();
        arDialog = new DialogBuilder();
        arDialog.setCancelOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_pk_mvp_ar, null);

        arItemLayouts.clear();
        for (int i = 0; i < itemLayoutIds.length; i++) {
            LinearLayout item = (LinearLayout) view.findViewById(itemLayoutIds[i]);
            arItemLayouts.add(item);
        }

        arItemImages.clear();
        for (int i = 0; i < itemImageIds.length; i++) {
            ImageView image = (ImageView) view.findViewById(itemImageIds[i]);
            arItemImages.add(image);
        }

        arItemTexts.clear();
        for (int i = 0; i < itemTextIds.length; i++) {
            TextView text = (TextView) view.findViewById(itemTextIds[i]);
            arItemTexts.add(text);
        }

        arItemSpaces.clear();
        for (int i = 0; i < itemSpaceIds.length; i++) {
            View space = view.findViewById(itemSpaceIds[i]);
            arItemSpaces.add(space);
        }
        useButton = (TextView) view.findViewById(R.id.tv_pk_mvp_ar_use);
        arTimerText = (TextView) view.findViewById(R.id.tv_pk_mvp_ar_timer);
        arAvatar = (ImageView) view.findViewById(R.id.iv_pk_mvp_ar_avatar);
        if (avatarUrl != null) {
            ImageLoader2.loadAvatar(activity, avatarUrl, arAvatar);
        }

        for (int i = 0; i < arItemLayouts.size(); i++) {
            arItemLayouts.get(i).setVisibility(View.GONE);
            arItemImages.get(i).setBackgroundResource(R.drawable.pk_mvp_ar_unselected_bg);
            arItemImages.get(i).setImageResource(R.drawable.defalt_big_image);
            arItemTexts.get(i).setText(" ");
        }
        // Slot 0 is marked selected because giftId defaults to the first gift's id below.
        arItemImages.get(0).setBackgroundResource(R.drawable.pk_mvp_ar_selected_bg);

        for (int i = 0; i < arItemSpaces.size(); i++) {
            arItemSpaces.get(i).setVisibility(View.GONE);
        }

        ArrayList<PkPunishGift> arList = ResourceManager.getPKARList();

        if (arList != null && arList.size() > 0) {
            // Stops at the smaller of the list size and four slots, so gifts past the fourth are
            // never shown. The tag holds the gift id that the click listener reads back.
            for (int i = 0; i < arList.size() && i < arItemLayouts.size(); i++) {
                arItemLayouts.get(i).setVisibility(View.VISIBLE);
                arItemSpaces.get(i).setVisibility(View.VISIBLE);
                arItemLayouts.get(i).setTag(arList.get(i).getGiftId());
                arItemLayouts.get(i).setOnClickListener(arClickListener);
                imageLoader.displayImage(arList.get(i).getImage(), arItemImages.get(i), new ScaledImageListener(arItemImages.get(i)));
                arItemTexts.get(i).setText(arList.get(i).getName());
            }
            //显示礼物列表默认选中第一个的giftId
            giftId = arList.get(0).getGiftId();
            // The use button is wired only here, so it works only when at least one gift was
            // listed; the dialog is 285 by 325 dp and cannot be closed by tapping outside.
            useButton.setOnClickListener(arClickListener);
            arDialog.showDialog(activity, view, 1.0f, Gravity.CENTER, DensityUtils.dp2px(285), DensityUtils.dp2px(325), R.style.anim_sclae_inout_style);

            // time is in seconds, e.g. 10 gives a 10000 ms timer; when it ends the dialog closes
            // without sending any gift.
            cancelArCountDown();
            arCountDown = new ArCountDownTimer(time * 1000, 1000);
            arCountDown.start();
        }
    }

    /**
     * Only closes a dialog that is showing; the arDialog reference is kept, and showArPanel
     * replaces it.
     */
    private void dismissArPanel() {
        if (arDialog != null && arDialog.isShowing()) {
            arDialog.dismiss();
        }
    }

    /**
     * The use button closes the dialog, stops its timer and sends the selected gift. A slot tap
     * reads the gift id from the tapped layout's tag and highlights only the image at the matching
     * index.
     */
    private View.OnClickListener arClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_pk_mvp_ar_use) {
                dismissArPanel();
                cancelArCountDown();
                punishGift();
            } else {
                for (int i = 0; i < itemLayoutIds.length; i++) {
                    if (v.getId() == itemLayoutIds[i]) {
                        giftId = (int) v.getTag();
                        arItemImages.get(i).setBackgroundResource(R.drawable.pk_mvp_ar_selected_bg);
                    } else {
                        arItemImages.get(i).setBackgroundResource(R.drawable.pk_mvp_ar_unselected_bg);
                    }
                }
            }
        }
    };

    /**
     * The PK id and gift id go both into the path and into the parameters; for pkId 12 and giftId
     * 3 the path is v2/ygames/12/punishGift/3. The response is not used.
     */
    private void punishGift() {
        RequestParams mParams = new RequestParams();
        mParams.put("pkid", pkId);
        mParams.put("giftid", giftId);
        mParams.put("accessToken", userManager.getAccessToken());
        String url = HttpRequest2.buildUrl(String.format("v2/ygames/%d/punishGift/%d", pkId, giftId), 1);
        RequestOptions opts = new RequestOptions(1);
        new HttpRequest2(url, mParams, opts, activity).execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {

            }
        });
    }

    /**
     * Called before a new gift timer starts and when the gift is sent, so a stale tick cannot
     * overwrite the timer label.
     */
    private void cancelArCountDown() {
        if (arCountDown != null) {
            arCountDown.cancel();
            arCountDown = null;
        }
    }

    /**
     * Slides the MVP layout in, decodes the bundled SVGA file and injects the avatar URL as the
     * dynamic image for key img_6 before starting playback. Decoding finishes in a callback, so
     * playback can start after this method returns.
     */
    private void showMvp(String avatarUrl) {
        Animation enterAnimation = AnimationUtils.loadAnimation(activity, R.anim.top_enter);
        mvpLayout.startAnimation(enterAnimation);
        mvpLayout.setVisibility(View.VISIBLE);
        SVGAParser parser = new SVGAParser(context);
        parser.decodeFromAssets("pkmvp.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADynamicEntity dynamicItem = new SVGADynamicEntity();
                dynamicItem.setDynamicImage(avatarUrl, "img_6");
                final SVGADrawable drawable = new SVGADrawable(videoItem, dynamicItem);
                mvpSvga.setImageDrawable(drawable);
                mvpSvga.startAnimation();
            }

            @Override
            public void onError() {
            }
        });
        // On finish or repeat, playback restarts from frame 80 instead of the first frame, so only
        // the tail of the animation keeps looping.
        mvpSvga.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onStep(int i, double v) {

            }

            @Override
            public void onFinished() {
                mvpSvga.stepToFrame(80, true);
            }

            @Override
            public void onRepeat() {
                mvpSvga.stepToFrame(80, true);
            }
        });
    }

    /**
     * Called before each new MVP timer so an earlier one cannot hide the overlay early.
     */
    private void cancelMvpCountDown() {
        if (mvpCountDown != null) {
            mvpCountDown.cancel();
            mvpCountDown = null;
        }
    }

    /**
     * punish marks the punishment-phase timer, the only kind whose end hides the whole PK panel.
     */
    class PkCountDownTimer extends CountDownTimer {
        boolean punish;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public PkCountDownTimer(long millisInFuture, long countDownInterval, boolean punish) {
            super(millisInFuture, countDownInterval);
            this.punish = punish;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Milliseconds are cut down to whole seconds: 125400 gives 125, so minute 2 gives
            // "02:" and second 5 gives "05", shown as 02:05; 600 seconds gives "10:00".
            int time = Integer.parseInt(String.valueOf(millisUntilFinished)) / 1000;
            StringBuffer sb = new StringBuffer();
            // 分钟
            int minute = time / 60;
            if (minute >= 10) {
                sb.append(minute + ":");
            } else if (minute < 10 && minute > 0) {
                sb.append("0" + minute + ":");
            } else {
                sb.append("00:");
            }

            // 秒
            int sec = time % 60;
            if (sec >= 10) {
                sb.append(sec);
            } else if (sec < 10 && sec > 0) {
                sb.append("0" + sec);
            } else {
                sb.append("00");
            }

            timeView.setText(sb);
        }

        /**
         * The label is pinned to zero because the last tick can show a second or more left; only
         * the punishment timer then calls hidePk.
         */
        @Override
        public void onFinish() {
            timeView.setText("00:00");
            if (punish) {
                hidePk();
            }

        }
    }

    /**
     * Shows the seconds left in the gift dialog, e.g. 9500 ms left shows "9s", and closes the
     * dialog when time runs out.
     */
    class ArCountDownTimer extends CountDownTimer {

        public ArCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            arTimerText.setText(Integer.parseInt(String.valueOf(l)) / 1000 + "s");
        }

        @Override
        public void onFinish() {
            dismissArPanel();
        }
    }

    /**
     * Ticks do nothing; when it ends it hides the MVP layout and stops the SVGA animation if it is
     * still playing.
     */
    class MvpCountDownTimer extends CountDownTimer {
        public MvpCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            mvpLayout.setVisibility(View.GONE);
            if (mvpSvga.isAnimating()) {
                mvpSvga.stopAnimation();
            }
        }
    }

    /**
     * Reports the flag set by showPk and cleared by hidePk, not whether any view is visible.
     */
    public boolean isShowing() {
        return isShowing;
    }
}
