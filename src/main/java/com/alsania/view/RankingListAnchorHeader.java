/*
 * Shows the top three ranked users as a header above a ranking list. The layout is inflated into
 * this view, and the per-rank avatar, nickname, level, room-id and live-status views are collected
 * in index order, where 0 is the champion, 1 the runner-up and 2 the third place. setData then
 * fills slot i from list element i. It also makes each avatar open the user's card once the login
 * and privacy checks pass.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.alsania.data.RankResult;
import com.alsania.data.RankUser;
import com.alsania.image.ImageLoader2;
import com.alsania.ui.CardActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.ImageSizeListener;
import com.alsania.utils.LoginChecker;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RankingListAnchorHeader extends RelativeLayout {
    /**
     * The id arrays run in parallel: index i names the same rank in every array, and the view
     * lists below are filled in that same order.
     */
    private int[] avatarIds = {R.id.iv_ranking_list_champion_avatar, R.id.iv_ranking_list_runner_up_avatar,
            R.id.iv_ranking_list_third_winner_avatar};
    private int[] nicknameIds = {R.id.tv_ranking_list_champion_nickname, R.id.tv_ranking_list_runner_up_nickname,
            R.id.tv_ranking_list_third_winner_nickname};
    private int[] levelIds = {R.id.iv_ranking_list_champion_level, R.id.iv_ranking_list_runner_up_level,
            R.id.iv_ranking_list_third_winner_level};
    private int[] roomIdViewIds = {R.id.tv_ranking_list_champion_roomid, R.id.tv_ranking_list_runner_up_roomid,
            R.id.tv_ranking_list_third_winner_roomid};
    private int[] liveStatusIds = {R.id.svga_champion_livestatus, R.id.svga_runner_up_livestatus, R.id.svga_third_winner_livestatus};
    protected Context context;
    protected ArrayList<ImageView> avatarViews = new ArrayList<>();
    protected ArrayList<TextView> nicknameViews = new ArrayList<>();
    protected ArrayList<ImageView> levelViews = new ArrayList<>();
    protected ArrayList<TextView> roomIdViews = new ArrayList<>();
    protected ArrayList<SVGAImageView> liveStatusViews = new ArrayList<>();
    protected ImageLoader imageLoader;

    /**
     * Read once by bindViews during construction and again on every setData call.
     */
    private boolean roomIdHidden;

    public RankingListAnchorHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this view as root attaches the layout, so the findViewById calls in
        // bindViews can find its views.
        inflateLayout();
        bindViews();
    }

    public RankingListAnchorHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankingListAnchorHeader(Context context) {
        this(context, null);
    }

    protected void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.ranking_list_anchor_header, this);
    }

    /**
     * To stop the room-id views being bound, this must run before bindViews, for example from an
     * overriding inflateLayout; later it only stops setData writing them.
     */
    protected void hideRoomId() {
        roomIdHidden = true;
    }

    private void bindViews() {
        for (int i = 0; i < avatarIds.length; i++) {
            avatarViews.add((ImageView) findViewById(avatarIds[i]));
        }

        for (int i = 0; i < nicknameIds.length; i++) {
            nicknameViews.add((TextView) findViewById(nicknameIds[i]));
        }

        for (int i = 0; i < levelIds.length; i++) {
            levelViews.add((ImageView) findViewById(levelIds[i]));
        }

        for (int i = 0; i < liveStatusIds.length; i++) {
            liveStatusViews.add((SVGAImageView) findViewById(liveStatusIds[i]));
        }

        // When hidden, roomIdViews stays empty, and setData checks the same flag before indexing
        // it.
        if (!roomIdHidden) {
            for (int i = 0; i < nicknameIds.length; i++) {
                roomIdViews.add((TextView) findViewById(roomIdViewIds[i]));
            }
        }

        context = getContext();
        imageLoader = ImageLoader.getInstance(getContext());
    }

    /**
     * Null or empty data changes nothing; more than three entries would make avatarViews.get(3)
     * throw, and fewer leave the remaining slots as they were.
     */
    public void setData(List<RankResult> data) {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                // Final so the click listener below captures this user's entry.
                final RankUser user = data.get(i).getUser();
                avatarViews.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context must be an Activity or this cast throws; if startDefault
                        // returns true, the click stops here.
                        if (LoginListDialogActivity.startDefault((Activity) getContext()))
                            return;
                        // If privacy has not been agreed, the prompt is shown and the click ends,
                        // because the callback ignores the result and the user must tap again.
                        if (!LoginChecker.isAgreed()) {
                            LoginChecker.showPrivacyIfNeeded((Activity) context, new LoginChecker.LoginCallback() {
                                @Override
                                public void onResult(boolean success) {
                                }
                            });
                            return;
                        }
                        //点击头像进入主播的个人卡片
                        Intent intent = new Intent();
                        intent.setClass(context, CardActivity.class);
                        Bundle bundle = new Bundle();
                        // The card screen receives the user's uid under the key "id".
                        bundle.putInt("id", user.getUid());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                ImageLoader2.loadAvatar(context, user.getAvatar(), R.drawable.ranking_list_default_avatar_bg, R.drawable.ranking_list_default_avatar_bg, avatarViews.get(i));
                nicknameViews.get(i).setText(user.getNickname());

                // When Utils.indexOfScheme finds a match, the URL is converted with toSchemeUrl
                // and loaded with an ImageSizeListener on the level view; otherwise the raw URL is
                // loaded as is.
                if (Utils.indexOfScheme(user.getCreditUrl()) != -1) {
                    imageLoader.displayImage(Utils.toSchemeUrl(user.getCreditUrl()), levelViews.get(i),
                            new ImageSizeListener(levelViews.get(i)));
                } else {
                    imageLoader.displayImage(user.getCreditUrl(), levelViews.get(i));
                }
                if (!roomIdHidden)
                    roomIdViews.get(i).setText("房间号:" + user.getRoomId());
                // The live animation shows only for role type 1 that is also live (status 1);
                // otherwise the view is hidden and its animation cleared, so a slot reused by a
                // later setData stops playing.
                if (user.getRoleType() == 1 && user.getLiveStatus() == 1) {
                    liveStatusViews.get(i).setVisibility(VISIBLE);
                    ImageLoader2.loadSvga(context, "top3_living.svga", liveStatusViews.get(i));
                } else {
                    liveStatusViews.get(i).setVisibility(GONE);
                    ImageLoader2.clearSvga(liveStatusViews.get(i));
                }
            }
        }
    }
}
