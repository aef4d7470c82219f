/*
 * Shows another user's achievements from profile data delivered as a sticky CARD_OTHER event, and
 * never fetches anything itself. The fragment registers on EventBus in onCreate and unregisters in
 * onDestroy. Each matching event stores the UserPageInfo, clears the blocked flag and calls
 * loadData, which also runs from initViews once the views exist. loadData either shows the empty
 * view or fills in the medals, three totals parsed from JSON strings, and a gift list built row by
 * row.
 */
package com.alsania.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mifeng.ui.R;
import com.alsania.data.UserPageInfo;
import com.alsania.show.command.EventMessage;
import com.alsania.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 他人主页->成就：勋章、魅力值、亲密值、财富值和收到的礼物。数据来自主页资料（CARD_OTHER 事件），
 * 不单独请求。wealth_info/beauty_info/affinity_info 读 total，gift_list 每项读 name、image、count。
 */
public class AchievementFragment extends BaseFragment {
    private UserPageInfo userInfo;
    /** Set by showEmpty; the next CARD_OTHER event clears it. */
    private boolean blocked;

    private View contentLayout;
    private View emptyView;
    private LinearLayout medalLayout;
    private TextView wealthView;
    private TextView beautyView;
    private TextView affinityView;
    private LinearLayout giftLayout;

    public static AchievementFragment newInstance(int id) {
        AchievementFragment fragment = new AchievementFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sticky event may be handled before initViews runs; the contentView check in loadData
        // and the call at the end of initViews cover that order.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.fragment_achievement, null);
    }

    @Override
    protected void initViews() {
        contentLayout = findContentView(R.id.ll_achieve_content);
        emptyView = findContentView(R.id.tv_achieve_empty);
        medalLayout = (LinearLayout) findContentView(R.id.ll_achieve_medals);
        wealthView = (TextView) findContentView(R.id.tv_achieve_wealth);
        beautyView = (TextView) findContentView(R.id.tv_achieve_beauty);
        affinityView = (TextView) findContentView(R.id.tv_achieve_affinity);
        giftLayout = (LinearLayout) findContentView(R.id.ll_achieve_gifts);
        // Renders whatever userInfo an earlier event left, or the empty view if none has come yet.
        loadData();
    }

    @Override
    public void loadData() {
        if (contentView == null) {
            return;
        }
        // Both blocked and a missing profile show the same empty view; the content views keep
        // their previous children but are hidden.
        if (blocked || userInfo == null) {
            contentLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        bindMedals(userInfo.getSmallMedals());
        wealthView.setText(getString(R.string.achieve_wealth, total(userInfo.getWealthInfo())));
        beautyView.setText(getString(R.string.achieve_beauty, total(userInfo.getBeautyInfo())));
        affinityView.setText(getString(R.string.achieve_affinity, total(userInfo.getAffinityInfo())));
        bindGifts(userInfo.getGiftList());
    }

    /**
     * Parses a stored JSON object string and returns its total; null, empty or malformed JSON and
     * a missing key all give 0, while {"total":1200} gives 1200.
     */
    private long total(String json) {
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        try {
            return new JSONObject(json).optLong("total");
        } catch (Exception e) {
            return 0;
        }
    }

    private void bindMedals(List<String> medals) {
        // Cleared first because loadData can run many times; without this, medals would pile up on
        // every event.
        medalLayout.removeAllViews();
        // A null list hides the row, while an empty list leaves it visible with no icons.
        if (medals == null) {
            medalLayout.setVisibility(View.GONE);
            return;
        }
        medalLayout.setVisibility(View.VISIBLE);
        int size = DensityUtils.dpToPx(32.0F);
        for (String url : medals) {
            ImageView image = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // The right margin is a quarter of the icon size by integer division, so a size of 96
            // px gives a 24 px gap.
            lp.rightMargin = size / 4;
            medalLayout.addView(image, lp);
            Glide.with(this).load(url).into(image);
        }
    }

    private void bindGifts(String giftList) {
        giftLayout.removeAllViews();
        JSONArray gifts = null;
        try {
            // A parse failure is logged and leaves gifts null, so bad JSON shows the same no-gift
            // text as an empty list.
            gifts = TextUtils.isEmpty(giftList) ? null : new JSONArray(giftList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gifts == null || gifts.length() == 0) {
            TextView none = new TextView(getActivity());
            none.setText(R.string.achieve_no_gift);
            giftLayout.addView(none);
            return;
        }
        int size = DensityUtils.dpToPx(40.0F);
        for (int i = 0; i < gifts.length(); i++) {
            JSONObject gift = gifts.optJSONObject(i);
            // Non-object entries are skipped; if every entry is skipped the layout stays empty
            // rather than showing the no-gift text.
            if (gift == null) {
                continue;
            }
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(getActivity());
            row.addView(icon, new LinearLayout.LayoutParams(size, size));
            Glide.with(this).load(gift.optString("image")).into(icon);
            TextView text = new TextView(getActivity());
            text.setText(getString(R.string.achieve_gift_item, gift.optString("name"), gift.optInt("count")));
            // Left padding of a quarter of the icon size separates the text from the icon.
            text.setPadding(size / 4, 0, 0, 0);
            row.addView(text);
            giftLayout.addView(row);
        }
    }

    /**
     * Sticky, so the last CARD_OTHER posted before this fragment registered is still delivered on
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleMessage(EventMessage message) {
        // Events of other types, and a CARD_OTHER whose extra isn't a UserPageInfo, are ignored
        // and keep the current state.
        if (message != null && message.getType() == EventMessage.EventType.CARD_OTHER
                && message.getExtra() instanceof UserPageInfo) {
            userInfo = (UserPageInfo) message.getExtra();
            blocked = false;
            loadData();
        }
    }

    /** Shows the empty view and ignores the data until the next card update. */
    public void showEmpty() {
        // userInfo is kept; only the next CARD_OTHER event, which resets the flag, brings the
        // content back.
        blocked = true;
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
