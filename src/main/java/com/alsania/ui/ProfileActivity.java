/*
 * Shows one user's profile page and, when it is the signed-in user's own page, lets each field and
 * the avatar be edited. The page starts empty: onCreate sends a profile request, and refresh calls
 * init to fill the views when the reply arrives. Each edit goes through the same steps. A row
 * click opens an editor or picker, and onActivityResult or a dialog records which field changed in
 * pendingEditField and editUser, then calls saveField. When the save succeeds, refresh copies the
 * edit into the views and into profileUser. The requestPending flag allows only one request at a
 * time across every path.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.PermissionHelper.PermissionCallback;
import com.alsania.PermissionHelper.PermissionRequester;
import com.alsania.adapter.HobbyAdapter;
import com.alsania.data.AppConfig;
import com.alsania.data.ActivityConfig;
import com.alsania.data.UserInfo;
import com.alsania.data.UserPageInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.utils.AppConstants2;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.TextFilter;
import com.alsania.utils.Utils;
import com.alsania.view.DialogBuilder;
import com.alsania.view.GenderDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for one user's profile, reached with the user id in the "id" extra. All network work goes
 * through addTask, and every reply comes back through refresh, which works out the request from
 * its id.
 */
public class ProfileActivity extends BaseActivity {

    private LinearLayout hobbyLayout;
    private TextView nicknameText, cityText, shuoshuoText, marryText, hightText,
            weightText, sanweiText, bloodText, hobbyText, jobText, companyText, moneyText, schoolText;
    private RelativeLayout nicknameLayout, cityLayout,
            marryLayout,  hightLayout, weightLayout, sanweiLayout, bloodLayout,
            jobLayout, companyLayout, moneyLayout, schoolLayout;
    private ImageView nicknameIcon, cityIcon, genderIcon, shuoshuoIcon,
            marryIcon,  hightIcon, weightIcon, sanweiIcon, bloodIcon,
            hobbyIcon, jobIcon, companyIcon, moneyIcon, schoolIcon;
    private Button navLeftButton;
    private DialogBuilder popupWindow;
    private UserInfo userSession;
    private Handler uiHandler;
    private ClickHandler clickHandler;
    private Bundle intentExtras;
    /**
     * profileUser holds the profile as the server returned it and as later edited. editUser only
     * holds the value of the edit now waiting on the server, and applyPendingEdit reads it back by
     * the field code.
     */
    private UserPageInfo profileUser, editUser;
    ImageLoader imageLoader;
    private AppConfig medalUrlHelper;
    /**
     * These are cached copies of profile values that finish hands back to the caller.
     * saveUserLocally refreshes them after each successful save, so they lag behind profileUser
     * until a save succeeds.
     */
    private String nickname, signature, starSign, avatarUrl, videoUrl;
    /**
     * vipStatus comes from the "vip_status" entry of the profile reply, and a value of 0 means no
     * VIP medal is shown. age is worked out from the birthday and blocks every save while it is
     * under 12.
     */
    private int userId, age, vipStatus;
    /**
     * Set in init by comparing the signed-in uid with the profile's uid. Every edit path checks
     * it, and finish checks it before returning a result.
     */
    private boolean isOwnProfile = false;
    /**
     * Single-flight guard. loadProfile, uploadAvatar, saveField and the hobby row set it before
     * sending, and refresh clears it on any reply. While it is set, further requests are dropped
     * without notice.
     */
    private boolean requestPending;
    /**
     * Code of the field whose edit is waiting on the server. 100 means none. Codes 1, 2 and 4 to
     * 13 match the request codes used for the editors, 3 is hobbies and 17 is gender.
     * applyPendingEdit switches on this value.
     */
    private int pendingEditField = 100;
    /**
     * Compressed cropped avatar image. uploadAvatar sends its path, and the 1013 reply decodes it
     * again to show the new avatar before any reload.
     */
    private File cropFile;
    private int screenWidth;
    /**
     * Gender picked in the popup, 2 for female and 1 for male. It is kept here until the 20031
     * reply confirms it and applyPendingEdit changes the icon.
     */
    private int pendingGender;
    /**
     * Created lazily by the first permission request. onRequestPermissionsResult passes results to
     * it only when it exists.
     */
    private PermissionRequester permissionHelper;

    TextView titleText;
    ImageView avatarView;
    Button changeAvatarButton;
    TextView profileNicknameText;

    /**
     * Bottom sheet for choosing gallery or camera. It is kept as a field so the click handler can
     * dismiss it after a choice.
     */
    private Dialog cardDialog;

    /**
     * Sets up the message handler, reads the extras and screen width, then starts the profile
     * load. The views are not looked up here: init does that once the profile reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_tab);
        // Created on the main thread, so its messages run on the UI thread after init returns.
        // Message 1 shows every edit arrow, the change-avatar button and the gender-row arrow for
        // the owner's view, and message 2 hides them for a visitor.
        uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        nicknameIcon.setVisibility(View.VISIBLE);
                        cityIcon.setVisibility(View.VISIBLE);
                        shuoshuoIcon.setVisibility(View.VISIBLE);
                        marryIcon.setVisibility(View.VISIBLE);
                        hightIcon.setVisibility(View.VISIBLE);
                        weightIcon.setVisibility(View.VISIBLE);
                        sanweiIcon.setVisibility(View.VISIBLE);
                        bloodIcon.setVisibility(View.VISIBLE);
                        hobbyIcon.setVisibility(View.VISIBLE);
                        jobIcon.setVisibility(View.VISIBLE);
                        companyIcon.setVisibility(View.VISIBLE);
                        moneyIcon.setVisibility(View.VISIBLE);
                        schoolIcon.setVisibility(View.VISIBLE);
                        changeAvatarButton.setVisibility(View.VISIBLE);
                        showselfIdIcon.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        nicknameIcon.setVisibility(View.GONE);
                        cityIcon.setVisibility(View.GONE);
                        shuoshuoIcon.setVisibility(View.GONE);
                        marryIcon.setVisibility(View.GONE);
                        hightIcon.setVisibility(View.GONE);
                        weightIcon.setVisibility(View.GONE);
                        sanweiIcon.setVisibility(View.GONE);
                        bloodIcon.setVisibility(View.GONE);
                        hobbyIcon.setVisibility(View.GONE);
                        jobIcon.setVisibility(View.GONE);
                        companyIcon.setVisibility(View.GONE);
                        moneyIcon.setVisibility(View.GONE);
                        schoolIcon.setVisibility(View.GONE);
                        changeAvatarButton.setVisibility(View.GONE);
                        showselfIdIcon.setVisibility(View.GONE);
                        break;
                }
            }
        };

        clickHandler = new ClickHandler();
        userSession = AppPreferences.loadLoginInfo(this);
        imageLoader = ImageLoader.getInstance(getApplicationContext());
        // The extras must contain "id". Without a Bundle, getInt is called on null. "v_url" may be
        // absent, and it is only used as a medal image when the profile is approved.
        intentExtras = this.getIntent().getExtras();
        userId = intentExtras.getInt("id");
        videoUrl = intentExtras.getString("v_url");

        // The width in pixels is kept for the crop size. For example, a 1080-pixel-wide screen
        // gives a 270 by 270 crop output.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;

        loadProfile(userId);
    }

    /**
     * Sends request 1004 with fuid set to the user id and type 2. If a request is already pending,
     * the call is dropped, and the reply reaches refresh, which calls init.
     */
    private void loadProfile(int userId){
        if(!requestPending){
            requestPending = true;
            HashMap<Object, Object> paramsMap = new HashMap<Object, Object>();
            paramsMap.put("fuid", userId);
            paramsMap.put("type", 2);
            TaskRequest taskRequest = new TaskRequest(1004, paramsMap);
            addTask(taskRequest, this);
        }
    }

    /**
     * Binds every view to profileUser. It needs profileUser to be set already, so refresh calls it
     * only after a successful 1004 reply. Each row starts with its edit arrow hidden. At the end,
     * the owner check posts message 1 or 2 to reveal or keep hiding the arrows.
     */
    @Override
    public void init() {
        editUser = new UserPageInfo();
        medalUrlHelper = AppConfig.getInstance();

        avatarUrl = profileUser.getAvatar();
        // Age is computed once here from the birthday and gates saveField and uploadAvatar.
        // saveUserLocally recomputes it after each successful save.
        age = Utils.getAge(profileUser.getBirthday());


        //顶部标题
        titleText = (TextView) findViewById(R.id.tv_nav_title);
        titleText.setText(getString(R.string.profile));
        navLeftButton = (Button) findViewById(R.id.btn_nav_left);
        navLeftButton.setOnClickListener(clickHandler);

        //用户头像
        avatarView = (ImageView) findViewById(R.id.iv_profile_user_avator);
        // Loads asynchronously, and avatarImageListener sets the rounded bitmap when the image
        // arrives.
        imageLoader.displayImage(avatarUrl, avatarView, avatarImageListener);
        profileNicknameText = (TextView) findViewById(R.id.tv_profile_user_nickname);
        profileNicknameText.setSelected(true);
        nickname = profileUser.getNickname();
        profileNicknameText.setText(nickname);
        updateAgeSexButton();

        //用户勋章
        List<String> medalUrls = buildMedalUrls(profileUser);
        // Rebuilt from scratch each time init runs, because the old icons are removed first, so a
        // reload does not pile up duplicate medals.
        LinearLayout medalLayout = (LinearLayout) findViewById(R.id.ll_profile_user_medals);
        medalLayout.removeAllViews();
        if (medalUrls != null && medalUrls.size() > 0) {
            // Each medal is a square of 20 dp, for example 60 px on a density-3 screen, added in
            // list order.
            int size = DensityUtils.dip2px(getBaseContext(), 20);
            for (int i = 0; i < medalUrls.size(); ++i) {
                ImageView imageView = new ImageView(getBaseContext());
                medalLayout.addView(imageView, size, size);
               imageLoader.displayImage(medalUrls.get(i), imageView);
            }
            medalLayout.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE, so the row keeps its space when there are no medals.
            medalLayout.setVisibility(View.INVISIBLE);
        }

        changeAvatarButton = (Button) findViewById(R.id.btn_profile_change_auth_avatar);
        // Hidden until message 1 from uiHandler shows it, and its click listener is only attached
        // for the owner.
        changeAvatarButton.setVisibility(View.GONE);

        // 昵称
        nicknameLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_nickname);
        nicknameText = (TextView) findViewById(R.id.tv_profile_item_nickname);
        nicknameText.setText(profileUser.getNickname());
        nicknameIcon = (ImageView) findViewById(R.id.iv_profile_item_nickname);
        nicknameIcon.setVisibility(View.GONE);
        nicknameLayout.setOnClickListener(clickHandler);
        // 城市
        cityLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_city);
        cityText = (TextView) findViewById(R.id.tv_profile_item_city);
        // getCityName returning null falls back to the full location text. Otherwise the short
        // city name is shown.
        String simpleCity = Utils.getCityName(profileUser.getLocation());
        if (simpleCity == null) {
            cityText.setText(profileUser.getLocationFullStr());
        } else {
            cityText.setText(simpleCity);
        }
        cityIcon = (ImageView) findViewById(R.id.iv_profile_item_city);
        cityIcon.setVisibility(View.GONE);
        cityLayout.setOnClickListener(clickHandler);
        // 说说
        shuoshuoLayout = (RelativeLayout) findViewById(R.id.ll_profile_item_shuoshuo);
        shuoshuoText = (TextView) findViewById(R.id.tv_profile_item_shuoshuo);
        signature = profileUser.getIntro();
        shuoshuoText.setText(TextFilter.getInstance().parse(signature));
        shuoshuoIcon = (ImageView) findViewById(R.id.iv_profile_item_shuoshuo);
        shuoshuoIcon.setVisibility(View.GONE);
        shuoshuoLayout.setOnClickListener(clickHandler);
        //自身id
        showselfIdLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_showself_id);
        showselfIdLayout.setOnClickListener(clickHandler);
        genderIcon = (ImageView) findViewById(R.id.tv_profile_item_showself_id);
        // A rank of 2 selects the female icon, and any other value selects the male icon. The same
        // rule is used in updateAgeSexButton and for gender code 17.
        if(profileUser.getRank()==2) {
            genderIcon.setBackgroundResource(R.drawable.female_age);
        }else{
            genderIcon.setBackgroundResource(R.drawable.male_age);
        }
        showselfIdIcon = (ImageView) findViewById(R.id.iv_profile_item_showself_id);
        // INVISIBLE here, unlike the other arrows, so this row keeps its layout before uiHandler
        // shows or hides it.
        showselfIdIcon.setVisibility(View.INVISIBLE);
        // 婚姻
        marryLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_marry);
        marryText = (TextView) findViewById(R.id.tv_profile_item_marry);
        marryText.setText(profileUser.getAffectiveStatus());
        marryIcon = (ImageView) findViewById(R.id.iv_profile_item_marry);
        marryIcon.setVisibility(View.GONE);
        marryLayout.setOnClickListener(clickHandler);
        // 身高
        hightLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_hight);
        hightText = (TextView) findViewById(R.id.tv_profile_hight);
        // A height of 0 means unset and shows blank text. Any other value gets a "cm" suffix, for
        // example 170 becomes "170cm". Weight below uses the same rule with "kg".
        if (profileUser.getHeight() == 0) {
            hightText.setText("");
        } else {
            hightText.setText(profileUser.getHeight() + "cm");
        }
        hightIcon = (ImageView) findViewById(R.id.iv_profile_item_hight);
        hightIcon.setVisibility(View.GONE);
        hightLayout.setOnClickListener(clickHandler);
        // 体重
        weightLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_weight);
        weightText = (TextView) findViewById(R.id.tv_profile_item_weight);
        if (profileUser.getWeight() == 0) {
            weightText.setText("");
        } else {
            weightText.setText(profileUser.getWeight() + "kg");
        }
        weightIcon = (ImageView) findViewById(R.id.iv_profile_item_weight);
        weightIcon.setVisibility(View.GONE);
        weightLayout.setOnClickListener(clickHandler);
        // 三维
        sanweiLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_sanwei);
        sanweiText = (TextView) findViewById(R.id.tv_profile_item_sanwei);
        sanweiText.setText(profileUser.getMeasurements());
        sanweiIcon = (ImageView) findViewById(R.id.iv_profile_item_sanwei);
        sanweiIcon.setVisibility(View.GONE);
        sanweiLayout.setOnClickListener(clickHandler);
        // 血型
        bloodLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_blood);
        bloodText = (TextView) findViewById(R.id.tv_profile_item_blood);
        bloodText.setText(profileUser.getBloodtype());
        bloodIcon = (ImageView) findViewById(R.id.iv_profile_item_blood);
        bloodIcon.setVisibility(View.GONE);
        bloodLayout.setOnClickListener(clickHandler);
        // 兴趣
        hobbyLayout = (LinearLayout) findViewById(R.id.rl_profile_item_hobby);
        hobbyText = (TextView) findViewById(R.id.tv_profile_item_hobby);
        hobbyText.setText(profileUser.getInterest());
        hobbyIcon = (ImageView) findViewById(R.id.iv_profile_item_hobby);
        hobbyIcon.setVisibility(View.GONE);
        hobbyLayout.setOnClickListener(clickHandler);
        // 职业
        jobLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_job);
        jobText = (TextView) findViewById(R.id.tv_profile_item_job);
        jobText.setText(profileUser.getOccupation());
        jobIcon = (ImageView) findViewById(R.id.iv_profile_item_job);
        jobIcon.setVisibility(View.GONE);
        jobLayout.setOnClickListener(clickHandler);
        // 公司
        companyLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_company);
        companyText = (TextView) findViewById(R.id.tv_profile_item_company);
        companyText.setText(profileUser.getCompany());
        companyIcon = (ImageView) findViewById(R.id.iv_profile_item_company);
        companyIcon.setVisibility(View.GONE);
        companyLayout.setOnClickListener(clickHandler);
        // 月收入
        moneyLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_money);
        moneyText = (TextView) findViewById(R.id.tv_profile_item_money);
        moneyText.setText(profileUser.getSalary());
        moneyIcon = (ImageView) findViewById(R.id.iv_profile_item_money);
        moneyIcon.setVisibility(View.GONE);
        moneyLayout.setOnClickListener(clickHandler);
        // 学校
        schoolLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_school);
        schoolText = (TextView) findViewById(R.id.tv_profile_item_school);
        schoolText.setText(profileUser.getSchool());
        schoolIcon = (ImageView) findViewById(R.id.iv_profile_item_school);
        schoolIcon.setVisibility(View.GONE);
        schoolLayout.setOnClickListener(clickHandler);

        // Decides owner or visitor. Only the owner gets the change-avatar listener. The other rows
        // always have listeners, but each click case checks isOwnProfile itself.
        if(userSession.getUid()==profileUser.getUid()){
            isOwnProfile = true;
            changeAvatarButton.setOnClickListener(clickHandler);

            uiHandler.sendEmptyMessage(1);
        }else{
            isOwnProfile = false;
            uiHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Makes the age and gender badge visible and picks its background from the rank, 2 for female
     * and anything else for male. It is called again after location, birthday or gender edits
     * succeed.
     */
    private void updateAgeSexButton(){
        Button ageSexButton = (Button) findViewById(R.id.btn_profile_user_age_sex);
        ageSexButton.setVisibility(View.VISIBLE);
        if(profileUser.getRank()==2){
            ageSexButton.setBackgroundResource(R.drawable.female_age);
        }else{
            ageSexButton.setBackgroundResource(R.drawable.male_age);
        }
    }

    /**
     * Builds the ordered list of medal images. The first entry is at most one of these: the 103
     * medal, the 104 medal, or the video URL from the intent when approve is 1. The VIP medal
     * follows when vipStatus is not zero, then the small medals in server order. The result is
     * never null, but it may be empty.
     */
    private List<String> buildMedalUrls(UserPageInfo userPageInfo) {
        List<String> medalUrls = new ArrayList<>();
        if (userPageInfo.getIsRedPerson() == 103) {
            medalUrls.add(medalUrlHelper.getMedalUrl(130, 0, 0,"103"));
        } else if (userPageInfo.getIsRedPerson() == 104) {
            medalUrls.add(medalUrlHelper.getMedalUrl(130, 0, 0,"104"));
        } else if (userPageInfo.getApprove() == 1) {
            medalUrls.add(videoUrl);
        }
        if (vipStatus != 0) {
            medalUrls.add(medalUrlHelper.getVipMedalUrl(vipStatus, 0));
        }
        if (userPageInfo.getSmallMedals() != null && userPageInfo.getSmallMedals().size() > 0) {
            medalUrls.addAll(userPageInfo.getSmallMedals());
        }
        return medalUrls;
    }

    /**
     * Puts the downloaded avatar on avatarView through the rounded-bitmap helper, called with 0.
     * On error it does nothing, so the current image stays.
     */
    private ImageLoader.ImageListener avatarImageListener = new ImageLoader.ImageListener() {
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            avatarView.setImageBitmap(Utils.getRoundedBitmap(response.getBitmap(), 0));
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    private RelativeLayout shuoshuoLayout;
    private RelativeLayout showselfIdLayout;
    private ImageView showselfIdIcon;

    /**
     * Opens the gender picker as a bottom sheet at full width. GenderDialog receives clickHandler,
     * so its two buttons end in the gender cases of onClick, which save code 17.
     */
    private void showGenderPopup() {
        popupWindow = new DialogBuilder();
        GenderDialog genderDialog = new GenderDialog(this, profileUser.getRank(), clickHandler);
        popupWindow.showDialog(this, genderDialog.createView(), 1f, Gravity.BOTTOM,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0);
    }

    /**
     * Maps each result code to one profile field and server field name, records it in editUser and
     * pendingEditField, then sends it through saveField. Codes 14, 15 and 111 form the avatar path
     * instead: gallery pick, then camera shot, then crop result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extra = null;
        // Gallery and camera results skip the null checks, because the camera returns its image
        // through the file, not through data. Code 111 may also arrive without extras, because it
        // reads the crop output from disk.
        if (requestCode != 15 && requestCode != 14) {
            if (data == null) {
                return;
            }

            extra = data.getExtras();

            if (extra == null && requestCode != 111) {
                return;
            }
        }

        // If several blocks below could match one result, the last match decides, but each request
        // code matches only one block.
        String field = null;
        String newValue = null;
        if (resultCode == RESULT_OK && requestCode == 1) {
            pendingEditField = 1;
            // Text editors return their value under "edit", and picker screens return theirs under
            // "context".
            String edit = extra.getString("edit");
            editUser.setNickname(edit);
            newValue = String.valueOf(edit);
            field = "username";
        }
        if (resultCode == RESULT_OK && requestCode == 2) {
            pendingEditField = 2;
            String edit = extra.getString("edit");
            editUser.setIntro(edit);
            newValue = String.valueOf(edit);
            field = "intro";
        }
        if (resultCode == RESULT_OK && requestCode == 20) {
            pendingEditField = 20;
            String edit = extra.getString("edit");
            editUser.setWelcome(edit);
            newValue = String.valueOf(edit);
            field = "address";
        }
        if (resultCode == RESULT_OK && requestCode == 4) {
            pendingEditField = 4;
            String edit = extra.getString("edit");
            editUser.setOccupation(edit);
            newValue = String.valueOf(edit);
            field = "occupation";
        }
        if (resultCode == RESULT_OK && requestCode == 5) {
            pendingEditField = 5;
            editUser.setCompany(extra.getString("edit"));
            field = "company";
            newValue = String.valueOf(extra.getString("edit"));
        }
        if (resultCode == RESULT_OK && requestCode == 6) {
            pendingEditField = 6;
            editUser.setSchool(extra.getString("edit"));
            field = "graduateschool";
            newValue = String.valueOf(extra.getString("edit"));
        }
        if (resultCode == RESULT_OK && requestCode == 7) {
            pendingEditField = 7;
            String context = extra.getString("context");
            editUser.setAffectiveStatus(context);
            field = "affectivestatus";
            newValue = String.valueOf(extra.getString("context"));
        }
        if (resultCode == RESULT_OK && requestCode == 8) {
            pendingEditField = 8;
            String context = extra.getString("context");
            // The picker returns a value with a two-character unit, and the unit is cut off before
            // parsing. For example, "170cm" becomes "170", then 170. Weight does the same with
            // "kg".
            int height = Integer.parseInt(context.substring(0, extra.getString("context").length() - 2));
            editUser.setHeight(height);
            newValue = String.valueOf(height);
            field = "height";
        }
        if (resultCode == RESULT_OK && requestCode == 9) {
            pendingEditField = 9;
            String context = extra.getString("context");
            int weight = Integer.parseInt(context.substring(0, extra.getString("context").length() - 2));
            editUser.setWeight(weight);
            newValue = String.valueOf(weight);
            field = "weight";
        }
        if (resultCode == RESULT_OK && requestCode == 10) {
            pendingEditField = 10;
            editUser.setBloodtype(extra.getString("context"));
            field = "bloodtype";
            newValue = String.valueOf(extra.getString("context"));
        }
        if (resultCode == RESULT_OK && requestCode == 11) {
            pendingEditField = 11;
            editUser.setSalary(extra.getString("context"));
            field = "salary";
            newValue = String.valueOf(extra.getString("context"));
        }
        if (resultCode == RESULT_OK && requestCode == 12) {
            pendingEditField = 12;
            editUser.setMeasurements(extra.getString("context"));
            field = "measurements";
            newValue = String.valueOf(extra.getString("context"));
        }
        if (resultCode == RESULT_OK && requestCode == 13) {
            pendingEditField = 13;
            // The location is stored as the three ids joined by dashes. For example, pid 3, cid 45
            // and zid 0 give "3-45-0".
            String location = extra.getInt("pid") + "-"
                    + extra.getInt("cid") + "-" + extra.getInt("zid");
            editUser.setLocation(location);
            newValue = String.valueOf(location);
            field = "location";
        }
        if (resultCode == RESULT_OK && requestCode == 14) {
            Uri imageUri = data.getData();
            Uri fileUri = Utils.getImageUri(imageUri);
            if (fileUri == null) {
                Utils.showToast(getApplicationContext(), getString(R.string.network_get_photo_fail));
                return;
            }
            // The gallery image goes straight to cropping. The crop helper is passed 1, 1 and a
            // quarter of the screen width twice, which is 270 each on a 1080-pixel screen.
            Utils.cropImage(this, fileUri, 1, 1, screenWidth / 4, screenWidth / 4);
        }
        if (resultCode == RESULT_OK && requestCode == 15) {
            // The camera wrote to myPhoto/temp, the path takePhoto handed over. It is compressed
            // first, then cropped through a content URI on Android 7 and later, because plain file
            // URIs cannot be shared with other apps there.
            File file = PhotoUtils.compressPhoto(this, Utils.getStoragePath() + "/myPhoto/temp", -1);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Utils.cropImage(this, uri, 1, 1, screenWidth / 4, screenWidth / 4);
        }
        // The cropped image is compressed from myPhoto/croptemp into cropFile before upload. Any
        // exception shows the upload-failed toast and sends nothing.
        if (resultCode == RESULT_OK && requestCode == 111) {
            try {
                cropFile = PhotoUtils.compressPhoto(this,
                        Utils.getStoragePath() + "/myPhoto/croptemp", -1);
                uploadAvatar();
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(getApplicationContext(), getString(R.string.upload_fail));
            }
        }
        // Only text or picker results reach the server here. The avatar codes finish through
        // uploadAvatar, and a cancelled editor leaves field null, so nothing is saved.
        if (requestCode != 14 && requestCode != 15 && requestCode != 111 && field != null && newValue != null) {
            saveField(field, newValue);
        }
    }

    /**
     * Sends request 1013 with the cropped file path and shows a progress dialog, which refresh
     * dismisses. It does nothing for visitors, while another request is pending, or when cropFile
     * is null, and under age 12 it only shows a toast.
     */
    private void uploadAvatar(){
        if(!requestPending && isOwnProfile){
            if(age<12){
                Utils.showToast(this, getString(R.string.error_input_age));
            }else if(cropFile!=null){
                requestPending = true;
                HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
                hashMap.put("imagePath", cropFile.getPath());
                TaskRequest req = new TaskRequest(1013, hashMap);
                addTask(req, this);
                Utils.showProgressDialog(this);
            }
        }
    }

    /**
     * Takes the server field name and its new value as two strings. It sends request 20031 with
     * "field" set to the name and the name mapped to the value, for example {field=height,
     * height=170}. The same owner, pending and age checks as uploadAvatar apply.
     */
    public void saveField(Object... obj) {
        if(!requestPending && isOwnProfile){
            if(age<12){
                Utils.showToast(this, getString(R.string.error_input_age));
            }else{
                requestPending = true;
                String field = (String) obj[0];
                String val = (String) obj[1];
                HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
                hashMap.put("field", field);
                hashMap.put(field, val);
                TaskRequest req = new TaskRequest(20031, hashMap);
                addTask(req, getApplicationContext());
            }
        }
    }

    /**
     * Shows the full hobby list from the 10091 reply in a dialog, with the profile's current
     * hobbies checked. Closing the dialog by any cancel saves the checked set. An empty or null
     * list only shows a toast.
     */
    private void showHobbyDialog(ArrayList<String> arrayList) {
        if (arrayList != null && !arrayList.isEmpty()) {
            final Dialog hobbyDialog = new Dialog(this, R.style.dialog);
            View dialogContentView = View.inflate(this, R.layout.hobby_dialog, null);
            TextView tv = (TextView) dialogContentView.findViewById(R.id.tv_nav_title);
            tv.setText(getString(R.string.interest_hobby));
            ListView hobbyList = (ListView) dialogContentView.findViewById(R.id.lv_hobby);
            dialogContentView.findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hobbyDialog.cancel();
                }
            });
            final ArrayList<ActivityConfig> hobbies = new ArrayList<ActivityConfig>();
            for (int i = 0; i < arrayList.size(); ++i) {
                ActivityConfig hobby = new ActivityConfig();
                hobby.image = arrayList.get(i);
                // The check is a substring test on the stored interest text, so a hobby whose name
                // is part of a longer stored name is also checked.
                if (profileUser.getInterest().contains(arrayList.get(i))) {
                    hobby.enabled = true;
                }
                hobbies.add(hobby);
            }
            HobbyAdapter hobbyAdapter = new HobbyAdapter(hobbies, this);
            hobbyList.setAdapter(hobbyAdapter);

            // The dialog is at least 80 percent of the display width, for example 864 px on a
            // 1080-pixel screen.
            dialogContentView.setMinimumWidth((int) (hobbyDialog.getWindow()
                    .getWindowManager().getDefaultDisplay().getWidth() * 0.8f));
            hobbyDialog.setContentView(dialogContentView);
            hobbyDialog.show();
            // Cancel is the only way out, through the back key or the nav button calling cancel,
            // so every close tries to save the selection.
            hobbyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                StringBuilder builder = new StringBuilder();

                @Override
                public void onCancel(DialogInterface arg0) {
                    // Joins the checked hobbies in list order, each followed by a space. For
                    // example, music and reading give "music reading ", and an empty selection
                    // saves an empty string.
                    for (int j = 0; j < hobbies.size(); ++j) {
                        if (hobbies.get(j).enabled) {
                            builder.append(hobbies.get(j).image);
                            builder.append(" ");
                        }
                    }
                    pendingEditField = 3;
                    editUser.setInterest(builder.toString());
                    saveField("interest", builder.toString());
                }
            });
        } else {
            Utils.showToast(this, getString(R.string.get_hobby_fail));
        }
    }

    /**
     * Removes the old temp photo before opening the system image picker. The result returns with
     * request code 14.
     */
    private void pickFromGallery() {
        File tempFile = new File(AppConstants2.tempPhotoPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, 14);
    }

    /**
     * Makes sure myPhoto exists and removes any old temp file, then asks the camera to write into
     * myPhoto/temp. The result returns with code 15, and onActivityResult reads the same path
     * back.
     */
    private void takePhoto() {
        Intent getImageByCamera = new Intent(
                "android.media.action.IMAGE_CAPTURE");
        File file = new File(Utils.getStoragePath() + "/myPhoto");
        if (!file.exists()) {
            file.mkdirs();
        }
        File tempFile = new File(Utils.getStoragePath() + "/myPhoto/temp");
        if (tempFile.exists()) {
            tempFile.delete();
        }
        Uri uri;
        // On Android 7 and later the output location must be a FileProvider content URI. The
        // authority is the package name followed by ".fileprovider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", tempFile);
        } else {
            uri = Uri.fromFile(tempFile);
        }
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(getImageByCamera, 15);
    }

    /**
     * Only a confirm button is shown. It is used after a successful 1005 reply.
     */
    private void showAuthPhotoAlert() {
        Utils.showCustomDialog(this, getString(R.string.prompt), getString(R.string.auth_photo_alert), null, 0,
                getString(R.string.know), getResources().getColor(R.color.custom_dialog_positive), null, true);
    }

    /**
     * Single entry point for every server reply. obj[0] is the request id and obj[1] is the reply
     * map with status and message. It clears requestPending and the progress dialog first, so a
     * failed reply also frees the screen for the next request. A null map is ignored apart from
     * that reset.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... obj) {
        requestPending = false;
        Utils.dismissProgressDialog(this);
        Integer id = (Integer) obj[0];
        HashMap<String, Object> hashMap = (HashMap<String, Object>) obj[1];
        if (hashMap != null) {
            int statusCode = (Integer) hashMap.get(ApiConfig.statusCodeKey);
            String message = (String) hashMap.get(ApiConfig.messageKey);
            switch (id) {
                // Reply to saveField. On success the waiting edit is applied to the views and to
                // profileUser, then the cached values and the session are refreshed. On failure
                // both nickname labels go back to the last saved nickname. Any open gender popup
                // is closed either way.
                case 20031:
                    if (statusCode == ApiConfig.successCode) {
                        applyPendingEdit();
                        saveUserLocally();
                        Utils.showToast(this, message);
                    } else {
                        Utils.showToast(
                                this,
                                getString(R.string.change_fail)
                                        + message);
                        nicknameText.setText(nickname);
                        profileNicknameText.setText(nickname);
                    }
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
                case 10091:
                    if (statusCode != ApiConfig.successCode) {
                        Utils.showToast(this, message);
                    } else {
                        showHobbyDialog((ArrayList<String>) hashMap.get("hobby"));
                    }
                    // continues with the profile handling below
                case 1004:
                    // A reply without a "user" entry keeps the previous profileUser, but it still
                    // runs init.
                    if(statusCode == ApiConfig.successCode){
                        if ((UserPageInfo) hashMap.get("user") != null) {
                            profileUser = (UserPageInfo) hashMap.get("user");
                            vipStatus = (Integer) hashMap.get("vip_status");
                        }
                        init();
                    }else{
                        Utils.showToast(this, message);
                    }
                    break;
                // Shows the upload-failed toast with the server message, or the photo notice on
                // success. In both cases PhotoUtils is released.
                case 1005:
                    if (statusCode != ApiConfig.successCode) {
                        Utils.showToast(this, getString(R.string.upload_fail) + message);
                    } else {
                        showAuthPhotoAlert();
                    }
                    PhotoUtils.release();
                    break;
                // Avatar upload reply. On success the local crop file is shown at once. The server
                // URL replaces the cached avatar only when it is not empty, and the nickname is
                // then persisted.
                case 1013:
                    if(statusCode == ApiConfig.successCode){
                        Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getPath());
                        avatarView.setImageBitmap(Utils.getRoundedBitmap(bitmap, 0));
                        String newAvatarUrl;
                        newAvatarUrl = (String) hashMap.get("avatar");
                        if(!TextUtils.isEmpty(newAvatarUrl)) {
                            avatarUrl = newAvatarUrl;
                            profileUser.setAvatar(avatarUrl);
                            userSession.setAvatarUrl(avatarUrl);
                        }
                        saveUserLocally();
                        Utils.showToast(this, message);
                    } else {
                        Utils.showToast(
                                this,
                                getString(R.string.change_fail)
                                        + message);
                        nicknameText.setText(nickname);
                        profileNicknameText.setText(nickname);
                    }
                    PhotoUtils.release();
                    break;
            }
        }
    }

    /**
     * Refreshes the cached nickname, signature, age and star sign from profileUser, then saves the
     * nickname into the stored login info. Only the nickname and an avatar already set on the
     * session are persisted here.
     */
    private void saveUserLocally() {
        nickname = profileUser.getNickname();
        signature = profileUser.getIntro();
        age = Utils.getAge(profileUser.getBirthday());
        starSign = Utils.getStar(profileUser.getBirthday());
        userSession.setNickname(nickname);
        AppPreferences.saveLoginInfo(this, userSession);
    }

    // 保存成功后，应用修改内容到View
    private void applyPendingEdit() {
        // Copies the confirmed edit into its label and into profileUser. Code 100, or an editUser
        // cleared by finish, means there is nothing to apply. Codes without a case, such as 20,
        // leave the views unchanged.
        if (pendingEditField == 100 || editUser == null) {
            return;
        }
        switch (pendingEditField) {
            case 1:
                nicknameText.setText(editUser.getNickname());
                profileNicknameText.setText(editUser.getNickname());

                profileUser.setNickname(editUser.getNickname());
                break;
            case 2:
                shuoshuoText.setText(TextFilter.getInstance().parse(editUser.getIntro()));
                profileUser.setIntro(editUser.getIntro());
                break;
            case 3:
                hobbyText.setText(editUser.getInterest());
                profileUser.setInterest(editUser.getInterest());
                break;
            case 4:
                jobText.setText(editUser.getOccupation());
                profileUser.setOccupation(editUser.getOccupation());
                break;
            case 5:
                companyText.setText(editUser.getCompany());
                profileUser.setCompany(editUser.getCompany());
                break;
            case 6:
                schoolText.setText(editUser.getSchool());
                profileUser.setSchool(editUser.getSchool());
                break;
            case 7:
                marryText.setText(editUser.getAffectiveStatus());
                profileUser.setAffectiveStatus(editUser.getAffectiveStatus());
                break;
            case 8:
                hightText.setText(editUser.getHeight() + "cm");
                profileUser.setHeight(editUser.getHeight());
                break;
            case 9:
                weightText.setText(editUser.getWeight() + "kg");
                profileUser.setWeight(editUser.getWeight());
                break;
            case 10:
                bloodText.setText(editUser.getBloodtype());
                profileUser.setBloodtype(editUser.getBloodtype());
                break;
            case 11:
                moneyText.setText(editUser.getSalary());
                profileUser.setSalary(editUser.getSalary());
                break;
            case 12:
                sanweiText.setText(editUser.getMeasurements());
                profileUser.setMeasurements(editUser.getMeasurements());
                break;
            case 13:
                String simpleCity = Utils.getCityName(editUser.getLocation());
                if (simpleCity == null) {
                    cityText.setText(profileUser.getLocationFullStr());
                } else {
                    cityText.setText(simpleCity);
                }
                profileUser.setLocation(editUser.getLocation());
                updateAgeSexButton();
                break;
            // Birthday edits only update profileUser and the badge. The cached age changes in
            // saveUserLocally, which runs right after this.
            case 16:
                profileUser.setBirthday(editUser.getBirthday());
                updateAgeSexButton();
                break;
            // Uses pendingGender from the popup click: 2 picks the female icon and anything else
            // the male icon. The rank is then stored so the header badge follows.
            case 17:
                if (pendingGender == 2) {
                    genderIcon.setBackgroundResource(R.drawable.female_age);
                } else {
                    genderIcon.setBackgroundResource(R.drawable.male_age);
                }

                profileUser.setRank(pendingGender);
                updateAgeSexButton();
                break;
        }
    }

    // 选择发照片头像方式
    private void showAvatarCardDialog(){
        // Bottom sheet with gallery, camera and cancel at full width. Its three buttons use
        // clickHandler, so the choices are handled in onClick.
        cardDialog = new Dialog(this, R.style.dialog);
        LayoutInflater cardInflate = LayoutInflater.from(this);
        View cardView = cardInflate.inflate(R.layout.card_dialog, null);
        TextView one = (TextView) cardView.findViewById(R.id.btn_one);
        TextView two = (TextView) cardView.findViewById(R.id.btn_two);
        TextView cancel = (TextView) cardView.findViewById(R.id.btn_cancel);

        cardDialog.setContentView(cardView);
        cardDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cardDialog.getWindow().setGravity(Gravity.BOTTOM);// 设置弹出的位置
        cardDialog.getWindow().setWindowAnimations(R.style.animationStyle);// 设置动画
        cardDialog.setCanceledOnTouchOutside(true);
        cardDialog.show();

        one.setOnClickListener(clickHandler);
        two.setOnClickListener(clickHandler);
        cancel.setOnClickListener(clickHandler);
    }

    /**
     * One listener shared by the nav button, every profile row, the avatar sheet and the gender
     * popup, switching on the view id. Each row case stops at once for visitors, so the listeners
     * set for visitors in init do nothing.
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Gender buttons from the popup. They record code 17 and the choice, 2 for female
                // and 1 for male, before saveField, because the 20031 reply reads both to update
                // the icon.
                case R.id.btn_profile_feman:
                    pendingEditField = 17;
                    pendingGender = 2;
                    saveField("gender", String.valueOf(2));
                    break;
                case R.id.btn_profile_man:
                    pendingEditField = 17;
                    pendingGender = 1;
                    saveField("gender", String.valueOf(1));
                    break;
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.rl_profile_item_nickname:
                    if(!isOwnProfile){
                        break;
                    }
                    Intent mIntent = new Intent();
                    mIntent.setClass(ProfileActivity.this, EditActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("title", getString(R.string.nickname));
                    mBundle.putString("context", profileUser.getNickname());
                    // Text editors get a title, the current value under "context" and an "editnum"
                    // of 20. The signature editor gets 50. Their result comes back in
                    // onActivityResult under the request code used here.
                    mBundle.putInt("editnum", 20);
                    mIntent.putExtras(mBundle);
                    startActivityForResult(mIntent, 1);
                    break;
                case R.id.rl_profile_item_city:
                    if(!isOwnProfile){
                        break;
                    }
                    Intent mIntent1 = new Intent();
                    mIntent1.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("title", getString(R.string.shengzhixiashi));
                    mIntent1.putExtras(bundle1);
                    startActivityForResult(mIntent1, 13);
                    break;
                case R.id.ll_profile_item_shuoshuo:
                    if(!isOwnProfile){
                        break;
                    }
                    Intent mIntent2 = new Intent();
                    mIntent2.setClass(ProfileActivity.this, EditActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("title", getString(R.string.mine_signature));
                    bundle2.putString("context", profileUser.getIntro());
                    bundle2.putInt("editnum", 50);
                    mIntent2.putExtras(bundle2);
                    startActivityForResult(mIntent2, 2);
                    break;
                // A rank2 value of 1 blocks the popup with a toast saying the gender can only be
                // changed once. Any other value opens the gender popup.
                case R.id.rl_profile_item_showself_id:
                    if(!isOwnProfile){
                        break;
                    }
                    if(profileUser.getRank2()==1){
                        Utils.showToast(ProfileActivity.this, "性别只能修改一次");
                    }else{
                        showGenderPopup();
                    }
                    break;
                case R.id.rl_profile_item_marry:
                    if(!isOwnProfile){
                        break;
                    }
                    Intent mIntent3 = new Intent();
                    mIntent3.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("title", getString(R.string.marry_status));
                    mIntent3.putExtras(bundle3);
                    startActivityForResult(mIntent3, 7);
                    break;

                case R.id.rl_profile_item_hight:
                    if(!isOwnProfile){
                        break;
                    }
                    Intent mIntent5 = new Intent();
                    mIntent5.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                    Bundle bundle5 = new Bundle();
                    bundle5.putString("title", getString(R.string.stature));
                    mIntent5.putExtras(bundle5);
                    startActivityForResult(mIntent5, 8);
                    break;
                case R.id.rl_profile_item_weight:
                    if(!isOwnProfile){
                        break;
                    }
                    Intent mIntent6 = new Intent();
                    mIntent6.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                    Bundle bundle6 = new Bundle();
                    bundle6.putString("title", getString(R.string.weight));
                    mIntent6.putExtras(bundle6);
                    startActivityForResult(mIntent6, 9);
                    break;
                case R.id.rl_profile_item_sanwei:
                    if(!isOwnProfile){
                        break;
                    }
                    Intent mIntent7 = new Intent();
                    mIntent7.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                    Bundle bundle7 = new Bundle();
                    bundle7.putString("title", getString(R.string.xiongwei));
                    mIntent7.putExtras(bundle7);
                    startActivityForResult(mIntent7, 12);
                    break;
                case R.id.rl_profile_item_blood:
                    if(!isOwnProfile){
                        break;
                    }
                    Intent mIntent8 = new Intent();
                    mIntent8.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                    Bundle bundle8 = new Bundle();
                    bundle8.putString("title", getString(R.string.blood));
                    mIntent8.putExtras(bundle8);
                    startActivityForResult(mIntent8, 10);
                    break;
                case R.id.rl_profile_item_hobby:
                    // Unlike the other rows, this one also checks requestPending, because it sends
                    // its own request for the hobby list. The 10091 reply opens the dialog.
                    if(!isOwnProfile || requestPending){
                        break;
                    }
                    requestPending = true;
                    Utils.showProgressDialog(ProfileActivity.this);
                    TaskRequest taskRequest = new TaskRequest(10091, new HashMap<Object, Object>());
                    addTask(taskRequest, ProfileActivity.this);
                    break;
                case R.id.rl_profile_item_job:
                    if(!isOwnProfile){
                        break;
                    }
                    Intent mIntent10 = new Intent();
                    mIntent10.setClass(ProfileActivity.this, EditActivity.class);
                    Bundle bundle10 = new Bundle();
                    bundle10.putString("title", getString(R.string.profession));
                    bundle10.putString("context", profileUser.getOccupation());
                    bundle10.putInt("editnum", 20);
                    mIntent10.putExtras(bundle10);
                    startActivityForResult(mIntent10, 4);
                    break;
                case R.id.rl_profile_item_company:
                    if(!isOwnProfile){
                        break;
                    }
                    Intent mIntent11 = new Intent();
                    mIntent11.setClass(ProfileActivity.this, EditActivity.class);
                    Bundle bundle11 = new Bundle();
                    bundle11.putString("title", getString(R.string.company));
                    bundle11.putString("context", profileUser.getCompany());
                    bundle11.putInt("editnum", 20);
                    mIntent11.putExtras(bundle11);
                    startActivityForResult(mIntent11, 5);
                    break;
                case R.id.rl_profile_item_money:
                    if(!isOwnProfile){
                        break;
                    }
                    Intent mIntent12 = new Intent();
                    mIntent12.setClass(ProfileActivity.this, ProfileSelectActivity.class);
                    Bundle bundle12 = new Bundle();
                    bundle12.putString("title", getString(R.string.monthly_pay));
                    mIntent12.putExtras(bundle12);
                    startActivityForResult(mIntent12, 11);
                    break;
                case R.id.rl_profile_item_school:
                    if(!isOwnProfile){
                        break;
                    }
                    Intent mIntent13 = new Intent();
                    mIntent13.setClass(ProfileActivity.this, EditActivity.class);
                    Bundle bundle13 = new Bundle();
                    bundle13.putString("title", getString(R.string.school));
                    bundle13.putString("context", profileUser.getSchool());
                    bundle13.putInt("editnum", 20);
                    mIntent13.putExtras(bundle13);
                    startActivityForResult(mIntent13, 6);
                    break;
                // Only wired up for the owner in init, so visitors never reach this case.
                case R.id.btn_profile_change_auth_avatar:
                    showAvatarCardDialog();
                    break;
                // Each choice asks for the needed permissions first. The sheet is dismissed at
                // once, whatever the user answers.
                case R.id.btn_one://从相册中选取
                    requestGalleryPermission();
                    cardDialog.dismiss();
                    break;
                case R.id.btn_two://拍照
                    requestCameraPermission();
                    cardDialog.dismiss();
                    break;
                case R.id.btn_cancel://取消
                    cardDialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Back runs finish here so the owner's result is set. The key event is then still passed to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK ) {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For the owner it returns the cached nickname, age, star sign, signature and avatar, and the
     * updated profileUser under "pageInfo" with RESULT_OK. Visitors get no result set here.
     * editUser is cleared before closing.
     */
    @Override
    public void finish() {
        if(isOwnProfile) {
            if (userSession.getUid() == profileUser.getUid()) {
                Intent returnStateIntent = new Intent();
                returnStateIntent.putExtra("nickname", nickname);
                returnStateIntent.putExtra("age", age);
                returnStateIntent.putExtra("star", starSign);
                returnStateIntent.putExtra("intro", signature);
                returnStateIntent.putExtra("avatarurl", avatarUrl);
                profileUser.setNickname(nickname);
                profileUser.setAge(age);
                profileUser.setIntro(signature);
                profileUser.setAvatar(avatarUrl);
                returnStateIntent.putExtra("pageInfo", profileUser);
                setResult(RESULT_OK, returnStateIntent);
            }
        }
        editUser = null;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        RequestDispatcher.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission callbacks are delivered through permissionHelper. It is created in the
        // request methods, so a screen made again while a request was open has none.
        if (permissionHelper != null && permissionHelper.handleResult(requestCode, permissions, grantResults)) {
            return;
        }
    }

    /**
     * Asks only for storage write access and opens the gallery once it is granted. A denial does
     * nothing.
     */
    private void requestGalleryPermission() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(this);
        }
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        permissionHelper.requestPermissions(permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                pickFromGallery();
            }

            @Override
            public void onDenied(String permission) {}
        });
    }

    /**
     * Needs both camera and storage write access before takePhoto runs. A denial does nothing.
     */
    private void requestCameraPermission() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(this);
        }
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        permissionHelper.requestPermissions(permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                takePhoto();
            }

            @Override
            public void onDenied(String permission) {}
        });
    }
}
