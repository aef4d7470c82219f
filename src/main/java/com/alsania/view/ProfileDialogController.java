/*
 * Loads one room member's profile from the server and shows it as a bottom dialog over
 * AudioShowActivity. setTargetUid records the room and anchor, then starts requestProfile; the
 * parsed response goes to showProfile, which inflates an anonymous or a full layout and fills it
 * through bindUserInfo. The dialog's views are kept in fields, so later calls such as
 * updateFollowState and onClick act on the dialog that is currently shown. Only one request runs
 * at a time, and a reply for a uid that is no longer the target is dropped and requested again.
 * Closing the dialog stops the outfit glow animation.
 */
package com.alsania.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.ProfileResponseParser;
import com.alsania.data.UserInfo;
import com.alsania.data.RoomUserInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.image.ImageLoader2;
import com.alsania.net.ApiConfig;
import com.alsania.show.bean.UserBean;
import com.alsania.ui.CardActivity;
import com.alsania.ui.ImageDragActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileDialogController implements View.OnClickListener {
    /**
     * Holds the four medal slot ids in display order; medalImages is filled at the same indexes
     * for each full profile layout.
     */
    private final int[] medalIds = new int[]{
            R.id.iv_profile_medal1, R.id.iv_profile_medal2, R.id.iv_profile_medal3, R.id.iv_profile_medal4
    };
    private final ImageView[] medalImages = new ImageView[medalIds.length];
    private Context context;
    private AudioShowActivity activity;
    private DialogBuilder dialog;
    public UserInfo appUser;
    private RoomUserInfo userInfo;
    private int selfUid;
    /**
     * Set by setProfileMode; the value 2 swaps the labels and numbers of the diamond and star
     * counters in bindUserInfo.
     */
    private int profileMode;
    private View profileView;
    private ImageView clothImage;
    private ImageView clothLightImage;
    private RelativeLayout clothLayout;
    private AnimationDrawable clothAnimation;
    private TextView userIdView, locationView,introView;
    private TextView fansNumView, followNumView, diamondNumView, starNumView, diamondTextView, starTextView, nicknameView, homepageView;
    private AssetManager assets;
    private Typeface numberTypeface;
    private ImageView avatarImage;
    private TextView reportView;
    private LinearLayout otherCardLayout;

    private ImageView followImage;
    private ImageView sexImage;
    private ImageView levelImage;

    private int liveId;
    private int anchorUid, targetUid;
    /**
     * requestingProfile allows only one request at a time, and requestedUid records which target
     * that request was made for, so onProfileLoaded can tell a stale reply.
     */
    private boolean requestingProfile;
    private int requestedUid;

    public ProfileDialogController(Context context, AudioShowActivity activity) {
        this.context = context;
        this.activity = activity;
        // The logged-in user is read once here; selfUid is then compared against the target to
        // decide on the report, follow and card controls.
        appUser = AppPreferences.loadLoginInfo(activity);
        selfUid = appUser.getUid();
        assets = context.getAssets();
        // The bold number font is loaded once and applied to the four counter views of every full
        // profile that gets inflated.
        numberTypeface = Typeface.createFromAsset(assets, "fonts/OSWALDBOLD.TTF");
    }

    public void setProfileMode(int profileType) {
        profileMode = profileType;
    }

    /**
     * The room id and anchor uid are refreshed before the request because createProfileView and
     * bindUserInfo compare targetUid with anchorUid; without anchor info the anchor uid falls back
     * to 0.
     */
    public void setTargetUid(int uid) {
        this.targetUid = uid;
        liveId = activity.getRoomId();
        if (activity.anchorInfo != null)
            anchorUid = activity.anchorInfo.getAnchor_uid();
        else
            anchorUid = 0;
        requestProfile();
    }

    public void dismissProfile() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Any dialog still open is dismissed first, so at most one profile dialog is on screen and the
     * field views belong to the new one.
     */
    private void showProfile(RoomUserInfo userInfo, ArrayList<String> medals, String dressUrl) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new DialogBuilder();
        View view = createProfileView(userInfo, medals, dressUrl);
        dialog.showDialog(activity, view, 1f, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        // Stops the outfit light animation however the dialog closes, so the AnimationDrawable is
        // not left running.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                stopClothAnimation();
            }
        });
    }

    /**
     * Inflates one of two layouts, and the anonymous one only fills the avatar, report and
     * nickname views. The other view fields keep whatever they held from an earlier full profile.
     */
    public View createProfileView(RoomUserInfo userInfo, ArrayList<String> medals, String clothUrl) {
        if (userInfo.isAnonymous()) {
            profileView = View.inflate(context, R.layout.layout_profile_anonymous, null);
        } else {
            profileView = View.inflate(context, R.layout.layout_user_profile, null);
        }
        if (!userInfo.isAnonymous()) {
            avatarImage = (ImageView) profileView.findViewById(R.id.iv_profile_avatar);
            reportView = (TextView) profileView.findViewById(R.id.tv_profile_report);
            nicknameView = (TextView) profileView.findViewById(R.id.tv_profile_nickname);
            reportView.setOnClickListener(this);
            sexImage = (ImageView) profileView.findViewById(R.id.iv_profile_sex);
            followImage = (ImageView) profileView.findViewById(R.id.iv_profile_follow);
            levelImage = (ImageView) profileView.findViewById(R.id.iv_profile_level);
            userIdView = (TextView) profileView.findViewById(R.id.tv_profile_id);
            clothImage = (ImageView) profileView.findViewById(R.id.iv_cloth);
            clothLightImage = (ImageView) profileView.findViewById(R.id.iv_cloth_light);
            clothLayout = (RelativeLayout) profileView.findViewById(R.id.rl_cloth);
            locationView = (TextView) profileView.findViewById(R.id.tv_profile_loca);
            homepageView = (TextView) profileView.findViewById(R.id.tv_user_homepage);
            diamondTextView = (TextView) profileView.findViewById(R.id.tv_profile_diamond_text);
            diamondNumView = (TextView) profileView.findViewById(R.id.tv_profile_diamond_num);
            starTextView = (TextView) profileView.findViewById(R.id.tv_profile_star_text);
            starNumView = (TextView) profileView.findViewById(R.id.tv_profile_star_num);
            fansNumView = (TextView) profileView.findViewById(R.id.tv_profile_fans_num);
            followNumView = (TextView) profileView.findViewById(R.id.tv_profile_follow_num);
            otherCardLayout = (LinearLayout) profileView.findViewById(R.id.ll_profile_other_card);
            introView = (TextView) profileView.findViewById(R.id.tv_profile_intro);
            fansNumView.setTypeface(numberTypeface);
            followNumView.setTypeface(numberTypeface);
            diamondNumView.setTypeface(numberTypeface);
            starNumView.setTypeface(numberTypeface);
            // Medal slots are looked up again on each inflate, because every dialog has its own
            // new view tree.
            for (int i = 0; i < medalIds.length; i++) {
                medalImages[i] = (ImageView) profileView.findViewById(medalIds[i]);
            }
            // The anchor's profile never shows the other-user card, and shows the homepage link
            // only to the anchor looking at themself. Any other target shows the card, unless it
            // is the viewer, who gets the homepage link instead.
            if (targetUid == anchorUid) {
                otherCardLayout.setVisibility(View.GONE);
                if (appUser.getUid() == targetUid) {
                    homepageView.setVisibility(View.VISIBLE);
                } else {
                    homepageView.setVisibility(View.GONE);
                }
            } else {
                if (targetUid == selfUid) {
                    otherCardLayout.setVisibility(View.GONE);
                    homepageView.setVisibility(View.VISIBLE);
                } else {
                    otherCardLayout.setVisibility(View.VISIBLE);
                    homepageView.setVisibility(View.GONE);
                }
            }
            followImage.setOnClickListener(this);
            avatarImage.setOnClickListener(this);
            homepageView.setOnClickListener(this);
            profileView.findViewById(R.id.tv_profile_chat).setOnClickListener(this);
            profileView.findViewById(R.id.tv_profile_ta).setOnClickListener(this);
            profileView.findViewById(R.id.tv_profile_homepage).setOnClickListener(this);
            profileView.findViewById(R.id.tv_profile_gift).setOnClickListener(this);
            // Medals and outfit are applied only on the full layout, since the anonymous one has
            // no views for them.
            showMedals(medals);
            showCloth(clothUrl);
        } else {
            avatarImage = (ImageView) profileView.findViewById(R.id.iv_anonymous_avatar);
            reportView = (TextView) profileView.findViewById(R.id.tv_anonymous_report);
            nicknameView = (TextView) profileView.findViewById(R.id.tv_anonymous_nickname);
            reportView.setOnClickListener(this);
        }
        // Runs last, after all views are found, because it writes into those fields.
        bindUserInfo(userInfo);
        return profileView;
    }

    /**
     * Keeps the shown user in a field for onClick and updateFollowState. Report is hidden only
     * when the profile is the viewer's own, and all follow, count and location data are bound only
     * for non-anonymous users.
     */
    private void bindUserInfo(RoomUserInfo userInfo) {
        this.userInfo = userInfo;
        if (this.userInfo != null) {
            if (!userInfo.isAnonymous()) {
                ImageLoader2.displayAvatar(this.userInfo.getAvatar(), avatarImage);
            }
            nicknameView.setText(this.userInfo.getNickname());
            if (selfUid != this.userInfo.uid) {
                reportView.setVisibility(View.VISIBLE);
            } else {
                reportView.setVisibility(View.GONE);
            }
            if (!userInfo.isAnonymous()) {
                followImage.setVisibility(View.VISIBLE);
                userIdView.setText("ID:" + this.userInfo.getDisplayId());
                if (profileMode == 2) {
                    diamondTextView.setText("场控");
                    starTextView.setText("守护");
                } else {
                    diamondTextView.setText("送出钻石");
                    starTextView.setText("明星值");
                }
                // Sets the other-card visibility again from the user's uid, overriding what
                // createProfileView chose; the viewer's own profile also loses the follow button.
                if (selfUid != this.userInfo.uid) {
                    otherCardLayout.setVisibility(View.VISIBLE);
                } else {
                    followImage.setVisibility(View.GONE);
                    if (profileMode == 2) {
                        otherCardLayout.setVisibility(View.GONE);
                    } else {
                        otherCardLayout.setVisibility(View.GONE);
                    }
                }

                // The anchor's level icon is loaded straight as a URL. Other users' icons go
                // through Utils.getUserLevelUrl and AvatarSizeListener, which resizes the view to
                // the bitmap's aspect ratio.
                if (targetUid == anchorUid) {
                    ImageLoader2.displayImage(this.userInfo.getLevelIcon(), levelImage);
                } else {
                    ImageLoader.getInstance(context).displayImage(Utils.getUserLevelUrl(this.userInfo.getLevelIcon()), levelImage, new AvatarSizeListener(levelImage));
                }


                if (TextUtils.isEmpty(userInfo.getIntro())) {
                    introView.setVisibility(View.GONE);
                } else {
                    introView.setVisibility(View.VISIBLE);
                    introView.setText(userInfo.getIntro());
                }


                // An empty city or the value "0" shows a fixed placeholder text instead of a
                // looked-up city name.
                if(TextUtils.isEmpty(this.userInfo.getCity()) || this.userInfo.getCity().equals("0")) {
                    locationView.setText("狐狸星球");
                }
                else {
                    locationView.setText(Utils.getCityName(this.userInfo.getCity()));
                }
                // Relation 0 or 1 shows the follow icon, 2 shows the followed icon, and any other
                // value shows the mutual-follow icon; onClick and updateFollowState use the same
                // mapping.
                if (this.userInfo.relation == 0 || this.userInfo.relation == 1) {
                    followImage.setImageResource(R.drawable.icon_profile_follow);
                } else if (this.userInfo.relation == 2) {
                    followImage.setImageResource(R.drawable.icon_profile_followed);
                } else {
                    followImage.setImageResource(R.drawable.icon_profile_follow_each);
                }
                if (this.userInfo.getGender() == 1) {
                    sexImage.setImageResource(R.drawable.icon_profile_boy);
                } else {
                    sexImage.setImageResource(R.drawable.icon_profile_girl);
                }
                setCountText(followNumView, this.userInfo.getFollowCount());
                setCountText(fansNumView, this.userInfo.getFansCount());
                // Mode 2 shows admin and guard counts in the two slots; any other mode shows sent
                // diamonds and star value.
                if (profileMode == 2) {
                    setCountText(diamondNumView, this.userInfo.getAdminCount());
                    setCountText(starNumView, this.userInfo.getGuardCount());
                } else {
                    setCountText(diamondNumView, this.userInfo.getSentDiamonds());
                    setCountText(starNumView, this.userInfo.getStarValue());
                }
            }
        }
    }

    /**
     * Only acts while a dialog is showing, so a follow result that arrives after dismissal changes
     * neither the stored relation nor the icon.
     */
    public void updateFollowState(int followState) {
        if (dialog != null && dialog.isShowing()) {
            userInfo.relation = followState;
            if (userInfo.relation == 0 || userInfo.relation == 1) {
                followImage.setImageResource(R.drawable.icon_profile_follow);
            } else if (userInfo.relation == 2) {
                followImage.setImageResource(R.drawable.icon_profile_followed);
            } else {
                followImage.setImageResource(R.drawable.icon_profile_follow_each);
            }
        }
    }

    /**
     * 按万、亿为单位显示数量
     */
    private void setCountText(TextView v, int count) {
        // Examples: 9999 prints as "9999". 12345 gives 1.2345, rounded to one decimal as 1.2, so
        // "1.2万". 99995 rounds up to "10.0万". 250000 uses integer division to give "25万". 99999999
        // and above print "1亿".
        String text = "";
        if (count <= 9999) {
            text += count;
        } else if (count < 100000) {
            float fv = (float) count;
            float fc = fv / 10000.0f;
            fc = Math.round(fc * 10) / 10.0f;
            text += fc + "万";
        } else if (count < 99999999) {
            text += (count / 10000) + "万";
        } else {
            text += "1亿";
        }
        v.setText(text);
    }

    /**
     * Clearing the reference after stop makes repeated calls, such as one from each dismiss,
     * harmless.
     */
    public void stopClothAnimation() {
        if (clothAnimation != null) {
            clothAnimation.stop();
            clothAnimation = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (Utils.isFastClick()) {
            return;
        }
        // Every click that gets past the fast-click guard refreshes the video first, whichever
        // button was pressed.
        activity.refreshVideo();
        switch (v.getId()) {
            case R.id.iv_auction_close:
                dialog.dismiss();
                break;
            case R.id.iv_profile_avatar:
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getBigAvatar())) {
                    Intent intent = new Intent(activity, ImageDragActivity.class);
                    intent.putExtra("url", userInfo.getBigAvatar());
                    activity.startActivity(intent);
                }
                break;
            case R.id.iv_profile_follow:
                if (userInfo == null)
                    return;

                // Relation 0 or 1 sends action 1, any other relation sends action 2; the icon is
                // updated later through updateFollowState.
                if (userInfo.relation == 0 || userInfo.relation == 1) {
                    activity.sendRelationRequest(1, targetUid);
                } else {
                    activity.sendRelationRequest(2, targetUid);
                }
                break;
            case R.id.tv_anonymous_report:
            case R.id.tv_profile_report:
                if (userInfo == null) {
                    return;
                }
                showReportDialog();
                break;
            case R.id.tv_profile_chat:
                activity.openChat(targetUid, userInfo.nickname, userInfo.avatar);
                dialog.dismiss();
                break;
            // Closes the dialog first and sends the user's nickname to the input 500 ms later, on
            // a Handler bound to the current thread.
            case R.id.tv_profile_ta:
                dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.submitInput(userInfo.nickname);
                    }
                }, 500);
                break;
            // This profile-card button passes the activity's audioMode and expects a result with
            // request code 100, while the own-homepage link below starts the same activity without
            // either.
            case R.id.tv_profile_homepage:
                Intent intent = new Intent(activity, CardActivity.class);
                intent.putExtra("id", targetUid);
                intent.putExtra("pushOrPull", activity.audioMode);
                activity.startActivityForResult(intent, 100);
                dialog.dismiss();
                break;
            case R.id.tv_user_homepage:
                intent = new Intent(activity, CardActivity.class);
                intent.putExtra("id", targetUid);
                activity.startActivity(intent);
                dialog.dismiss();
                break;
            // Turns the shown user into a UserBean and adds it as a gift receiver in the input
            // fragment; nothing happens if the user or the fragment is missing.
            case R.id.tv_profile_gift:
                if (userInfo != null && activity != null && activity.inputFragment != null) {
                    dialog.dismiss();
                    UserBean user = new UserBean();
                    user.setUid(userInfo.uid);
                    user.setNickname(userInfo.getNickname());
                    user.setRole(userInfo.role);
                    user.setAvatar(userInfo.avatar);
                    activity.inputFragment.addReceiver(user);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A separate DialogBuilder is used, so the profile dialog stays open under the report dialog.
     */
    private void showReportDialog() {
        DialogBuilder dialog = new DialogBuilder();
        RoleManageDialog reportDialog = new RoleManageDialog(context, activity, dialog, profileMode, userInfo.role, liveId, userInfo);
        View view = reportDialog.createView();
        dialog.showDialog(context, view, 1f, Gravity.BOTTOM, -1, -2, 0);
    }

    /**
     * A call while a request is in flight does not start a second one; onProfileLoaded notices
     * that targetUid changed and requests again.
     */
    private void requestProfile() {
        if (!requestingProfile) {
            requestingProfile = true;
            requestedUid = targetUid;
            // Example: room 7 and target 42 produce the path "v2/yrooms/7/user/42" before
            // HttpRequest2.buildUrl completes it.
            String url = HttpRequest2.buildUrl(String.format("v2/yrooms/%d/user/%d", activity.getRoomId(), targetUid), 1);
            HttpRequest2 request = new HttpRequest2(url, null, new ProfileResponseParser(), context);
            request.execute(this::onProfileLoaded);
        }
    }

    /**
     * The in-flight flag is cleared first so the retry below can start; a reply for an older
     * target is thrown away instead of being shown.
     */
    private void onProfileLoaded(HttpRequest2 request, Object result) {
        requestingProfile = false;
        if (requestedUid != targetUid) {
            requestProfile();
            return;
        }
        handleProfileResponse(((HashMap<Object, Object>) result));
    }

    /**
     * Status 0 opens the dialog only if a user object came back; any other status shows the server
     * message as a toast.
     */
    private void handleProfileResponse(HashMap<Object, Object> map) {
        if (map != null) {
            int status = (Integer) map.get(ApiConfig.statusCodeKey);
            String msg = (String) map.get(ApiConfig.messageKey);
            if (status == 0) {
                RoomUserInfo userInfo = (RoomUserInfo) map.get("userInfo");
                ArrayList<String> medals = (ArrayList<String>) map.get("medals");
                String dressUrl = (String) map.get("CLOTHES");
                if (userInfo != null) {
                    showProfile(userInfo, medals, dressUrl);
                }
            } else {
                Utils.showToast(context, msg);
            }
        }
    }

    /**
     * The glow drawable on the light image is cast to AnimationDrawable and started; the reference
     * is kept so stopClothAnimation can stop it on dismiss.
     */
    private void showCloth(String clothUrl) {
        if (!TextUtils.isEmpty(clothUrl)) {
            clothLayout.setVisibility(View.VISIBLE);
            ImageLoader2.displayImage(clothUrl, clothImage);
            clothAnimation = (AnimationDrawable) clothLightImage.getDrawable();
            clothAnimation.start();
        } else {
            clothLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills up to four slots in order and ignores extra URLs; unused slots are INVISIBLE, so the
     * row keeps its width.
     */
    private void showMedals(ArrayList<String> medalUrls) {
        for (int i = 0; i < medalImages.length; i++) {
            if (medalUrls != null && i < medalUrls.size()) {
                medalImages[i].setVisibility(View.VISIBLE);
                ImageLoader2.displayImage(medalUrls.get(i), medalImages[i]);
            } else {
                medalImages[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Keeps the level image 15dp tall and sets its width from the loaded bitmap's aspect ratio;
     * load errors leave the view as it is.
     */
    private class AvatarSizeListener implements ImageLoader.ImageListener {
        private ImageView imageView;
        private LinearLayout.LayoutParams layoutParams;

        public AvatarSizeListener(ImageView imageView) {
            this.imageView = imageView;
            layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            if (response != null && response.getBitmap() != null) {
                layoutParams.height = DensityUtils.dip2px(activity, 15);
                // The ratio is worked out in integer dp before conversion. Example: a 60×20 bitmap
                // gives 15·60/20 = 45dp, and a 50×30 bitmap gives 750/30 = 25dp, with the
                // remainder dropped.
                layoutParams.width = DensityUtils.dip2px(activity, 15 * response.getBitmap().getWidth() / response.getBitmap().getHeight());
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(response.getBitmap());
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }
}
