/*
 * Shows the top three armies as a ranking header, reusing the avatar, nickname and room-id slots
 * with a badge per army. The compact flag, fixed at construction, selects the root height before
 * the views are collected in rank order. setData fills slot i from element i with badge, icon,
 * name and contribution text. It also makes each avatar open the army's page once the login and
 * privacy checks pass.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.image.ImageLoader2;
import com.alsania.show.bean.ArmyListBean;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.LoginChecker;

import java.util.ArrayList;
import java.util.List;

public class RankingListArmyHeader extends RelativeLayout {
    private int[] avatarIds = {R.id.iv_ranking_list_champion_avatar, R.id.iv_ranking_list_runner_up_avatar,
            R.id.iv_ranking_list_third_winner_avatar};
    private int[] nicknameIds = {R.id.tv_ranking_list_champion_nickname, R.id.tv_ranking_list_runner_up_nickname,
            R.id.tv_ranking_list_third_winner_nickname};
    private int badgeIds[] = {R.id.army_badge_champion, R.id.army_badge_runner_up, R.id.army_badge_third_winner};
    private int[] roomIdViewIds = {R.id.tv_ranking_list_champion_roomid, R.id.tv_ranking_list_runner_up_roomid,
            R.id.tv_ranking_list_third_winner_roomid};
    protected Context context;

    private boolean compact;

    protected ArrayList<ImageView> avatarViews = new ArrayList<>();
    protected ArrayList<TextView> nicknameViews = new ArrayList<>();
    protected ArrayList<ArmyBadgeView> badgeViews = new ArrayList<>();
    protected ArrayList<TextView> roomIdViews = new ArrayList<>();
    protected ImageLoader imageLoader;


    public RankingListArmyHeader(Context context, boolean compact) {
        super(context);
        // Must be assigned before bindViews, which reads it to size the root.
        this.compact = compact;
        inflateLayout();
        bindViews();
    }

    protected void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.ranking_list_army_header, this);
    }

    private void bindViews() {
        if (compact) {
            // Compact uses the plain header height; otherwise the title-bar height is added and
            // the tab height subtracted, e.g. dimens of 200, 48 and 40 px give a root height of
            // 208 px.
            findViewById(R.id.rl_root).getLayoutParams().height = (int) (getResources().getDimension(R.dimen.ranking_list_header_height));
        } else {
            findViewById(R.id.rl_root).getLayoutParams().height = (int) (getResources().getDimension(R.dimen.ranking_list_header_height)
                    + getResources().getDimension(R.dimen.titlebar_high) - getResources().getDimension(R.dimen.ranking_list_tab_height));
        }

        for (int i = 0; i < avatarIds.length; i++) {
            avatarViews.add((ImageView) findViewById(avatarIds[i]));
        }

        for (int i = 0; i < nicknameIds.length; i++) {
            nicknameViews.add((TextView) findViewById(nicknameIds[i]));
        }

        for (int i = 0; i < badgeIds.length; i++) {
            // The badge slots are ArmyBadgeView instances, so the layout must declare that type
            // under these ids.
            badgeViews.add((ArmyBadgeView) findViewById(badgeIds[i]));
        }

        for (int i = 0; i < nicknameIds.length; i++) {
            roomIdViews.add((TextView) findViewById(roomIdViewIds[i]));
        }

        context = getContext();
        imageLoader = ImageLoader.getInstance(getContext());
    }

    /**
     * Null or empty data changes nothing; more than three entries would make the slot lookups
     * throw at index 3, and fewer leave the remaining slots unchanged.
     */
    public void setData(List<ArmyListBean> data) {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                final ArmyListBean armyBean = data.get(i);
                avatarViews.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context must be an Activity for this cast; if startDefault returns
                        // true, the click stops here.
                        if (LoginListDialogActivity.startDefault((Activity) getContext()))
                            return;
                        if (!LoginChecker.isAgreed()) {
                            LoginChecker.showPrivacyIfNeeded((Activity) getContext(), new LoginChecker.LoginCallback() {
                                @Override
                                public void onResult(boolean success) {
                                }
                            });
                            return;
                        }
                        //点击头像进入军团主页
                        Intent intent = new Intent(context, TeamPersonActivity.class);
                        intent.putExtra("jid", armyBean.getId());
                        intent.putExtra("name", armyBean.getArmyName());
                        context.startActivity(intent);
                    }
                });

                // The level, display level and badge image URL are all handed to the badge view,
                // which draws it.
                badgeViews.get(i).setBadge(armyBean.getArmyLevel(), armyBean.getLevelNumShow(), armyBean.getBadgeUrl());
                ImageLoader2.loadAvatar(context, armyBean.getArmyIconUrl(), avatarViews.get(i));
                nicknameViews.get(i).setText(armyBean.getArmyName());
                // The army_contribute_head string is used as a format template, with the
                // contribution value filled in.
                roomIdViews.get(i).setText(String.format(context.getString(R.string.army_contribute_head), armyBean.getConValue()));
            }
        }
    }
}
