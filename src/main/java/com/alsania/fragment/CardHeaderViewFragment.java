/*
 * Builds the header of a user card: cover, avatar, nickname, IDs, and a row of four tabs.
 * onCreateView inflates the layout once and keeps it in rootView. initViews looks up the views,
 * wires clickListener and sizes the cover, header and nickname from the screen size.
 * bindTabListeners wires the tabs to tabClickListener, which keeps tabType, restyles every tab
 * through setTabSelected and reports the choice to CardHeaderListener. Avatar taps also go to that
 * listener, while profile, contribution and copy-ID taps are handled here.
 */
package com.alsania.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.ClothItem;
import com.alsania.data.UserInfo;
import com.alsania.data.UserPageInfo;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ContributionActivity;
import com.alsania.ui.ProfileActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;

public class CardHeaderViewFragment extends Fragment {

    private LinearLayout userInfoLayout;
    public TextView approveId, nickName;
    private TextView consumptionText, consumptionText1,
            userIdText, userIdText1, copyUidText, copyUidText1, signatureText;
    public LinearLayout tabLayout, headView;
    public RelativeLayout followFansLayout;
    private RelativeLayout clothLayout, anchorStateLayout;
    public ImageView coverImage, headPortrait;
    private ImageView updateProfileIcon, userClothImage, clothLightImage, genderIcon, anchorStateIcon;
    private LinearLayout consumptionLayout, consumptionLayout1;
    private CardHeaderListener listener;
    private ImageLoader imageLoader;
    private Context appContext;
    private BaseActivity hostActivity;
    private UserInfo loginUser;
    private UserPageInfo userCardInfo;
    /**
     * Width in dp held back from the nickname; initViews subtracts it from the screen width to get
     * the nickname's maximum width.
     */
    private float reservedWidth = 200;
    /**
     * tabType stays 0 until a tab is tapped, then holds 1 to 4 for the attention, photo, archive
     * and fans tabs.
     */
    private int userId, screenWidth, tabType;
    private String hiddenRank, vUrl = "";
    private ArrayList<ClothItem> items = new ArrayList<ClothItem>();
    private View rootView;

    /**
     * Dispatches on view id; an id not listed falls through and does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_user_head_portrait: //点击头像
                    if (listener != null) {
                        listener.onHeaderClick();
                    }
                    break;
                case R.id.iv_user_update_pf://修改用户信息
                    Intent gotoProfileIntent = new Intent(appContext, ProfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", userId);
                    bundle.putString("v_url", vUrl);
                    bundle.putSerializable("pageInfo", userCardInfo);
                    gotoProfileIntent.putExtras(bundle);
                    // On the viewer's own card the profile screen is started through the host
                    // activity with code 512, so its result reaches the activity; other users'
                    // profiles are only opened.
                    if (userId == loginUser.getUserId()) {
                        hostActivity.startActivityForResult(gotoProfileIntent, 512);
                    } else {
                        startActivity(gotoProfileIntent);
                    }
                    break;
                case R.id.ll_follow_fans_visitant://贡献榜
                    Intent intent = new Intent();
                    intent.setClass(appContext, ContributionActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("id", userId);
                    bundle2.putString("hiddenRank", hiddenRank);
                    intent.putExtras(bundle2);
                    startActivity(intent);
                    break;
                // Both copy buttons share this branch; appending "" turns the show id into text,
                // and nothing is copied while userCardInfo is null.
                case R.id.tv_copy_uid: //复制uid
                case R.id.tv_copy_uid1: //复制uid
                    if (userCardInfo != null) {
                        copyToClipboard(userCardInfo.getRefereeShowid() + "");
                    }
                    break;
            }
        }
    };

    /**
     * onTabChanged receives tabType, 1 to 4; onHeaderClick fires when the avatar is tapped.
     */
    public interface CardHeaderListener {
        void onTabChanged(int i);

        void onHeaderClick();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = ImageLoader.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the kept view skips initViews, so the views and tab state survive; it is
        // detached first because a View can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_user_card_header_view, container, false);
        hostActivity = (BaseActivity) getActivity();
        appContext = hostActivity.getApplicationContext();
        screenWidth = DensityUtils.getScreenWidth();
        loginUser = AppPreferences.loadLoginInfo(appContext);

        // Both calls look up views in rootView, so they must run after the inflate above.
        initViews();
        bindTabListeners();

        return rootView;
    }

    private void initViews() {

        coverImage = (ImageView) rootView.findViewById(R.id.iv_card_head_cover);
        headPortrait = (ImageView) rootView.findViewById(R.id.iv_user_head_portrait);
        updateProfileIcon = (ImageView) rootView.findViewById(R.id.iv_user_update_pf);
        followFansLayout = (RelativeLayout) rootView.findViewById(R.id.ll_follow_fans_visitant);
        headView = (LinearLayout) rootView.findViewById(R.id.ll_usercard_head_view);
        genderIcon = (ImageView) rootView.findViewById(R.id.iv_user_gender);
        nickName = (TextView) rootView.findViewById(R.id.tv_user_nick_name);
        approveId = (TextView) rootView.findViewById(R.id.tv_approve_id);
        userInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_info);
        signatureText = (TextView) rootView.findViewById(R.id.tv_user_signature);
        anchorStateLayout = (RelativeLayout) rootView.findViewById(R.id.rlv_anchor_state);
        anchorStateIcon = (ImageView) rootView.findViewById(R.id.iv_anchor_state);
        clothLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cloth);
        userClothImage = (ImageView) rootView.findViewById(R.id.iv_user_cloth);
        clothLightImage = (ImageView) rootView.findViewById(R.id.iv_cloth_light);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_card_tab);
        consumptionLayout = (LinearLayout) rootView.findViewById(R.id.ll_id_consumption);
        consumptionLayout1 = (LinearLayout) rootView.findViewById(R.id.ll_id_consumption1);
        consumptionText = (TextView) rootView.findViewById(R.id.tv_user_consumption);
        consumptionText1 = (TextView) rootView.findViewById(R.id.tv_user_consumption1);
        userIdText = (TextView) rootView.findViewById(R.id.tv_user_id);
        userIdText1 = (TextView) rootView.findViewById(R.id.tv_user_id1);
        copyUidText = (TextView) rootView.findViewById(R.id.tv_copy_uid);
        copyUidText1 = (TextView) rootView.findViewById(R.id.tv_copy_uid1);

        followFansLayout.setOnClickListener(clickListener);
        headPortrait.setOnClickListener(clickListener);
        updateProfileIcon.setOnClickListener(clickListener);
        copyUidText.setOnClickListener(clickListener);
        copyUidText1.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams coverLp = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        // Cover height keeps a 360:187 ratio to the screen width; for example, 1080 px wide gives
        // 1080 × 187 / 360 = 561 px.
        coverLp.height = (DensityUtils.getScreenWidth() * 187) / 360;
        coverImage.setLayoutParams(coverLp);

        RelativeLayout.LayoutParams headLp = (RelativeLayout.LayoutParams) headView.getLayoutParams();
        // Places the header below the status bar plus 50 dp.
        headLp.topMargin = StatusBarUtils.getStatusBarHeight() + DensityUtils.dp2px(50);
        headView.setLayoutParams(headLp);

        // For example, on a 1080 px screen where dp2px(200) returns 600, the nickname may be at
        // most 480 px wide.
        int w = screenWidth - DensityUtils.dp2px(reservedWidth);
        nickName.setMaxWidth(w);
    }

    /**
     * Tapping the tab already selected returns early, with no restyle and no callback. Otherwise
     * tabType is set, the chosen tab is styled as selected and the other three as unselected, and
     * the listener is told. An unlisted id still reaches the callback, with tabType unchanged.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_card_attention_tab:
                    if (tabType == 1) {
                        return;
                    }
                    tabType = 1;
                    setTabSelected(R.id.user_card_attention_tab, true);
                    setTabSelected(R.id.user_card_photo_tab, false);
                    setTabSelected(R.id.user_card_archive_tab, false);
                    setTabSelected(R.id.user_card_fans_tab, false);
                    break;
                case R.id.user_card_photo_tab:
                    if (tabType == 2) {
                        return;
                    }
                    tabType = 2;
                    setTabSelected(R.id.user_card_attention_tab, false);
                    setTabSelected(R.id.user_card_photo_tab, true);
                    setTabSelected(R.id.user_card_archive_tab, false);
                    setTabSelected(R.id.user_card_fans_tab, false);
                    break;
                case R.id.user_card_archive_tab:
                    if (tabType == 3) {
                        return;
                    }
                    tabType = 3;
                    setTabSelected(R.id.user_card_attention_tab, false);
                    setTabSelected(R.id.user_card_photo_tab, false);
                    setTabSelected(R.id.user_card_fans_tab, false);
                    setTabSelected(R.id.user_card_archive_tab, true);
                    break;
                case R.id.user_card_fans_tab:
                    if (tabType == 4) {
                        return;
                    }
                    tabType = 4;
                    setTabSelected(R.id.user_card_attention_tab, false);
                    setTabSelected(R.id.user_card_photo_tab, false);
                    setTabSelected(R.id.user_card_archive_tab, false);
                    setTabSelected(R.id.user_card_fans_tab, true);
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.onTabChanged(tabType);
            }
        }
    };

    private void bindTabListeners() {
        rootView.findViewById(R.id.user_card_attention_tab).setOnClickListener(tabClickListener);
        rootView.findViewById(R.id.user_card_photo_tab).setOnClickListener(tabClickListener);
        rootView.findViewById(R.id.user_card_archive_tab).setOnClickListener(tabClickListener);
        rootView.findViewById(R.id.user_card_fans_tab).setOnClickListener(tabClickListener);
    }

    /**
     * Each tab view holds a bottom indicator image, a number text and a title text, which are
     * looked up inside that tab. The tab is forced visible. Selected tabs get one text colour and
     * a visible indicator; unselected tabs get the other colour and an INVISIBLE indicator, which
     * keeps its space so the row does not shift.
     */
    private void setTabSelected(int viewId, boolean isSelected) {
        View convertView = rootView.findViewById(viewId);
        ImageView categoryRedCircle = (ImageView) convertView.findViewById(R.id.iv_tab_category_bottom);
        TextView tabTopTX = (TextView) convertView.findViewById(R.id.tv_card_head_show_num);
        TextView tabBottomTX = (TextView) convertView.findViewById(R.id.tv_user_card_tab_category_title);
        convertView.setVisibility(View.VISIBLE);
        int tabColor;
        if (isSelected) {
            tabColor = Color.parseColor("#af41cf");
            categoryRedCircle.setVisibility(View.VISIBLE);
        } else {
            tabColor = Color.parseColor("#505050");
            categoryRedCircle.setVisibility(View.INVISIBLE);
        }
        tabBottomTX.setTextColor(tabColor);
        tabTopTX.setTextColor(tabColor);
    }

    /**
     * 把字符串复制到剪切板
     */
    private void copyToClipboard(String text) {
        // Uses the host activity's clipboard service, stores the text as plain text under the
        // label "text", then shows a confirmation tip.
        ClipboardManager clipboard =
                (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
        Utils.showTip("已复制ID");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops tab and avatar callbacks after detach, and the fragment no
        // longer holds a reference to the old host.
        listener = null;
    }

}
