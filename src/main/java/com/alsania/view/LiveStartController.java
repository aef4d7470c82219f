/*
 * Builds and drives the setup screen shown in AudioShowActivity before a broadcast starts.
 * createView inflates the layout, caches every child view in fields and routes their clicks to
 * onClick, so it must run before any other method here. The activity reports a picked photo back
 * through PhotoPickCallback, and the photo then fills both the preview panel and the round avatar.
 * Share buttons build a ShareData from templates kept in AppPreferences and hand it to
 * ShareHelper. The two quality-mode buttons only post an RtcCommand on EventBus, and the start
 * button hides the whole screen once the activity reports it is recording.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.ShareData;
import com.alsania.show.command.RtcCommand;
import com.alsania.ui.share.callback.ShareListener;
import com.alsania.ui.image.ShareHelper;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;

import java.io.File;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveStartController implements View.OnClickListener {
    private AudioShowActivity activity;
    private Context context;

    /**
     * Starts GONE in createView and is slid in or out by showPanel and hidePanel; the photo
     * callbacks write straight into its avatarImage.
     */
    public ChangeMasterAvatarView avatarPreview;


    private EditText titleEdit;
    private ImageView avatarView;
    private TextView startButton;
    private TextView beautyButton;
    private ImageView closeButton;
    private ImageView titleEditIcon;

    private ImageView weiboButton;
    private ImageView wechatButton;
    private ImageView qqButton;
    private ImageView wechatFriendButton;
    private ImageView qzoneButton;

    private View rootView;
    private RelativeLayout bottomLayout;
    private RelativeLayout startLayout;
    /**
     * Created lazily on the first beauty click and then reused, so later clicks show the same
     * panel instance.
     */
    private BeautyPanel beautyPanel;

    /**
     * Only stores the activity, as both the Context and the typed activity; no views exist until
     * createView is called.
     */
    public LiveStartController(AudioShowActivity activity) {
        this.context = activity;
        this.activity = activity;
    }

    public View createView() {
        rootView = View.inflate(context, R.layout.yj_start_live_layout, null);
        startLayout = (RelativeLayout) rootView.findViewById(R.id.rl_live_start);
        avatarPreview = (ChangeMasterAvatarView) rootView.findViewById(R.id.rl_change_avatar);
        startButton = (TextView) rootView.findViewById(R.id.tv_start);
        beautyButton = (TextView) rootView.findViewById(R.id.tv_live_beauty);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        titleEdit = (EditText) rootView.findViewById(R.id.et_live_title);
        titleEditIcon = (ImageView) rootView.findViewById(R.id.iv_live_title_edit);
        weiboButton = (ImageView) rootView.findViewById(R.id.iv_start_live_share_weibo);
        qqButton = (ImageView) rootView.findViewById(R.id.iv_start_live_share_qq);
        qzoneButton = (ImageView) rootView.findViewById(R.id.iv_start_live_share_qzone);
        wechatFriendButton = (ImageView) rootView.findViewById(R.id.iv_start_live_share_wx_friend);
        wechatButton = (ImageView) rootView.findViewById(R.id.iv_start_live_share_wx);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_start_live_bottom);
        // Has to run after bottomLayout is looked up above, because it edits that view's
        // LayoutParams in place.
        adjustBottomMargin();
        titleEdit.setSelected(false);
        avatarPreview.setVisibility(View.GONE);
        avatarPreview.init(activity, this);
        // Passing a null listener still marks the root clickable in Android, so taps on empty
        // parts of this screen are consumed here and do not reach the views underneath.
        rootView.setOnClickListener(null);
        startButton.setOnClickListener(this);
        beautyButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Hides the pencil icon as soon as the title field is touched; returning false leaves the
        // touch to the EditText so focus and cursor placement still work.
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                titleEditIcon.setVisibility(View.GONE);
                return false;
            }
        });
        titleEditIcon.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        wechatFriendButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        // The activity may deliver a picked photo as a path, loaded asynchronously through
        // ImageLoader and rounded in AvatarBitmapListener, or as a File, decoded synchronously
        // here and rounded at once.
        activity.setListener(new PhotoPickCallback() {
            @Override
            public void onPhotoPath(String path) {
                ImageLoader.getInstance(context).displayImage(path, avatarPreview.avatarImage);
                ImageLoader.getInstance(context).displayImage(path, avatarView, new AvatarBitmapListener(avatarView));
            }

            @Override
            public void onPhotoFile(File file) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                avatarPreview.avatarImage.setImageBitmap(bitmap);
                avatarView.setImageBitmap(Utils.toRoundBitmap(bitmap, 0));
            }
        });
        // Both buttons post the same RtcCommand action and differ only in its boolean; the
        // receiver on the EventBus does the actual switch.
        rootView.findViewById(R.id.tv_zhengti).setOnClickListener(LiveStartController::setFullQualityMode);
        rootView.findViewById(R.id.tv_bufen).setOnClickListener(LiveStartController::setPartQualityMode);
        return rootView;
    }

    private class AvatarBitmapListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public AvatarBitmapListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0));
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    private static void setFullQualityMode(View view) {
        EventBus.getDefault().post(new RtcCommand(RtcCommand.RtcAction.CHANGE_TI_LIANG_MODE, true));
    }

    private static void setPartQualityMode(View view) {
        EventBus.getDefault().post(new RtcCommand(RtcCommand.RtcAction.CHANGE_TI_LIANG_MODE, false));
    }

    public interface PhotoPickCallback {
        void onPhotoPath(String path);

        void onPhotoFile(File file);
    }

    @Override
    public void onClick(View view) {
        // Drops a click that Utils.isFastClick treats as too close to the previous one, so double
        // taps cannot share twice or open two panels.
        if (Utils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            // Hides the start controls and stops the media player before the beauty panel opens;
            // showStartLayout brings the controls back later.
            case R.id.tv_live_beauty:
                hideStartLayout();
                activity.stopMediaPlayer();
                if (beautyPanel == null) {
                    beautyPanel = new BeautyPanel();
                }
                beautyPanel.show(activity);
                break;
            case R.id.iv_close:
                activity.finish();
                break;
            case R.id.tv_start:
                // Until the activity reports recording, the title is not handed over and the
                // screen stays up; the user only gets a toast and can tap again.
                if (activity.isRecording) {
                    activity.setPendingTitle(titleEdit.getText().toString());
                    rootView.setVisibility(View.GONE);
                } else {
                    Utils.showToast(context, "正在初始化相机，请稍后");
                }
                // Runs in both branches, so the keyboard closes whether or not the broadcast
                // actually started.
                InputMethodManager iMM = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                iMM.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case R.id.iv_avatar:
                showPanel();
                break;
            case R.id.iv_live_title_edit:
                showKeyboard(titleEdit);
                titleEditIcon.setVisibility(View.GONE);
                break;
            case R.id.et_live_title:
                titleEditIcon.setVisibility(View.GONE);
                break;
            // Each share button passes a fixed platform code to shareTo, which forwards it
            // unchanged to ShareHelper.
            case R.id.iv_start_live_share_weibo:
                shareTo(3);
                break;
            case R.id.iv_start_live_share_wx:
                shareTo(2);
                break;
            case R.id.iv_start_live_share_qq:
                shareTo(1);
                break;
            case R.id.iv_start_live_share_qzone:
                shareTo(11);
                break;
            case R.id.iv_start_live_share_wx_friend:
                shareTo(22);
                break;
        }
    }

    /**
     * Puts the share row inside the space left below the video. Example: with a 2000 px screen, a
     * 1600 px video, no nav bar and an 80 px status bar, bottomSpace is 320; at a density where
     * 50dp is 150 px and 3dp is 9 px, the margin becomes 320 − 150 − 9 = 161. When bottomSpace is
     * 150 px or less, a fixed 60dp margin is used instead.
     */
    public void adjustBottomMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        int aspectRatioHeight = Utils.getScreenHeight();
        int bottom = Utils.getVideoHeight();
        int status = com.blankj.utilcode.util.BarUtils.isNavBarVisible(activity) ? com.blankj.utilcode.util.BarUtils.getNavBarHeight() : 0;
        int top = Utils.getStatusBarHeight();
        int bottomSpace = aspectRatioHeight - bottom - status - top;
        int height = DensityUtils.dp2px(50);
        if (bottomSpace > height) {
            params.bottomMargin = bottomSpace - height - DensityUtils.dp2px(3);
        } else if (bottomSpace > 0) {
            params.bottomMargin = DensityUtils.dp2px(60);
        } else {
            params.bottomMargin = DensityUtils.dp2px(60);
        }
    }


    /**
     * Closes the keyboard and makes the start button INVISIBLE, so it keeps its layout space,
     * before the avatar panel slides in from the bottom.
     */
    public void showPanel() {
        hideKeyboard();
        startButton.setVisibility(View.INVISIBLE);
        showPanelAnimation();
    }

    public void hidePanel() {
        hidePanelAnimation();
        startButton.setVisibility(View.VISIBLE);
    }

    /**
     * The animation is attached to the panel before it is made visible, so the panel appears
     * through the bottom_enter transition instead of popping in.
     */
    private void showPanelAnimation() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_enter);
        avatarPreview.setAnimation(anim);
        anim.start();
        avatarPreview.setVisibility(View.VISIBLE);
    }

    private void hidePanelAnimation() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_exit);
        avatarPreview.setAnimation(anim);
        anim.start();
        avatarPreview.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) titleEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returns null when the stored template string is empty, when it parses to an empty array or
     * when parsing throws; ShareHelper receives that null as it is.
     */
    private ShareData buildShareInfo() {
        Random random = new Random();
        ShareData info = null;
        String templates = AppPreferences.getMyLive();
        if (!TextUtils.isEmpty(templates)) {
            try {
                JSONArray array = new JSONArray(templates);
                if (array.length() == 0) {
                    return null;
                }
                // Picks one template at random, so repeated shares can use different wording.
                JSONObject template = array.optJSONObject(random.nextInt(array.length()));
                info = new ShareData();
                info.content = template.optString("content");
                info.title = template.optString("title");
                // Example: a template url "…?id={showid}" with show id 42 becomes
                // "…?id=42&source=42".
                info.url = template.optString("url").replace("{showid}", "" + activity.userInfo.getShowId()) + "&source=" + activity.userInfo.getShowId();
                info.imageUrl = activity.userInfo.getAvatar();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * A fresh ShareData is built on every click, so a new random template is drawn each time.
     */
    private void shareTo(int sharePlatform) {
        ShareHelper.startShare(sharePlatform, 100003, activity, buildShareInfo(), new ShareListener(activity, new ShareListener.ShareDoneCallback() {
            @Override
            public void onDone() {
                // The share result is requested only if the activity is still present and not on
                // its way out.
                if (activity != null && !activity.isShouldExit()) {
                    activity.requestShareResult();
                }
            }
        }));
    }

    /**
     * The field is made focusable first because requestFocus fails on a view that cannot take
     * focus, and the soft keyboard is then asked for explicitly.
     */
    private void showKeyboard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Restores the start controls only while the root screen is still visible, so it does nothing
     * once the broadcast has started and the root is GONE.
     */
    public void showStartLayout() {
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            startLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideStartLayout() {
        if (rootView != null) {
            startLayout.setVisibility(View.GONE);
        }
    }

}
