/*
 * Drives a room list whose first row is a poster header (HallHeader), and uses the scroll position
 * to set how opaque and how dark an external top bar looks. setup must run first: it creates the
 * header, stores the top bar and the load-more callback, and installs the footer and the adapter.
 * bindData then feeds the header and switches between two layouts: a header-less one, where the
 * bar is fully opaque and the list sits below it, and a poster one. While the list scrolls, the
 * listener turns the header's position into percent. applyPercent then fades the bar and posts
 * CategoryEvents with matching colours and icons, and poster auto-scroll stops while the header is
 * off screen.
 */
package com.alsania.view.hall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mifeng.ui.R;
import com.alsania.adapter.CategoryRoomAdapter;
import com.alsania.show.utils.ColorBlender;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class CategoryRoomListView extends ListView {

    /**
     * Created by setup and null before it, so bindData and the auto-scroll methods need setup to
     * have run.
     */
    private HallHeader header;
    /**
     * True when the last bindData got no heroes; scrolling then never moves percent off 1.
     */
    private boolean empty = false;
    /**
     * True while the header row is scrolled out of view, so auto-scroll is stopped or resumed once
     * per change rather than on every scroll callback.
     */
    private boolean scrolling = false;
    private int scrollState;
    /**
     * 0 when the header is fully shown, 1 once it is collapsed behind the top bar; values above 1
     * are ignored by applyPercent.
     */
    private float percent;
    private LoadMoreListener loadMoreListener;
    private View topBar;
    public CategoryRoomListView(Context context) {
        this(context, null);
    }

    public CategoryRoomListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryRoomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollListener(new ScrollListener());
        setLongClickable(true);
    }

    /**
     * Header and footer are added before setAdapter, which older ListView versions require for
     * them to be shown.
     */
    public void setup(View footerView, CategoryRoomAdapter adapter, View topBarView, LoadMoreListener loadMoreListener) {
        header = new HallHeader(getContext());
        this.loadMoreListener = loadMoreListener;
        this.topBar = topBarView;
        addHeaderView(header);
        addFooterView(footerView);
        setAdapter(adapter);
    }

    public void bindData(JSONArray heroList, HashMap<String, String> contextMap) {
        header.setData(heroList, contextMap);
        // The list's parent must itself sit in a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((ViewGroup) getParent()).getLayoutParams();
        if (heroList == null || heroList.length() == 0) {
            empty = true;
            percent = 1.0f;
            topBar.getBackground().mutate().setAlpha(255);
            // With no posters, the list's parent is pushed down by 84dp plus the status bar so the
            // rows start below the opaque top bar.
            int extraTopDistance = DensityUtils.dp2px(getContext(), 84f) + StatusBarUtils.getStatusBarHeight();
            if (params.topMargin != extraTopDistance) {
                params.topMargin = extraTopDistance;
            }
            applyPercent();
        } else {
            // With posters the margin is dropped so the header image runs under the top bar.
            if (params.topMargin != 0) {
                params.topMargin = 0;
            }
            empty = false;
        }
    }

    public void applyPercent() {
        // The negated comparison also returns when percent is NaN, not only when it is above 1.
        if (!(percent <= 1)) {
            return;
        }
        topBar.getBackground().mutate().setAlpha((int) (percent * 255));
        int primaryColor = ColorBlender.blendColor(getResources().getColor(R.color.WhiteColor), getResources().getColor(R.color.color_light_black), percent);
        int iconColor = ColorBlender.blendColor(getResources().getColor(R.color.WhiteColor), getResources().getColor(R.color.hall_header_text_grey), percent);
        // The bar fades through white: up to half, text and icons use the white set with strength
        // 1 - 2*percent; above half, they use the dark set with strength 2*percent - 1. For
        // example, percent 0.25 gives bar alpha 63 and white strength 0.5, and percent 0.75 gives
        // alpha 191 and dark strength 0.5.
        if (percent <= 0.5) {
            EventBus.getDefault().post(new CategoryEvent("LIVE_SHOW_FRAGMENT_CHANGE_TEXT_COLOR", primaryColor, iconColor, true, 1 - percent * 2));
            EventBus.getDefault().post(new CategoryEvent("LIVE_SHOW_FRAGMENT_CHANGE_TOP_IMG_BG", R.drawable.icon_hall_search_white, R.drawable.icon_history_white,
                    R.drawable.icon_customer_service_white, R.color.WhiteColor));
        } else {
            EventBus.getDefault().post(new CategoryEvent("LIVE_SHOW_FRAGMENT_CHANGE_TEXT_COLOR", primaryColor, iconColor, false, percent * 2 - 1));
            EventBus.getDefault().post(new CategoryEvent("LIVE_SHOW_FRAGMENT_CHANGE_TOP_IMG_BG", R.drawable.icon_hall_search_black, R.drawable.icon_history_black,
                    R.drawable.icon_customer_service_black, R.color.search_hint));
        }
    }

    public float getPercent() {
        return percent;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Kept for onScroll, which only asks for more items while the list is moving.
            CategoryRoomListView.this.scrollState = scrollState;
            // Once the header row is off screen, or there are no posters, the bar is forced fully
            // opaque.
            if (view.getFirstVisiblePosition() != 0 || empty) {
                percent = 1;
                applyPercent();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
            if (firstVisibleItem == 0 && header != null && !empty) {
                // Position 0 is the header row, and percent works out to -headerY / (headerHeight
                // - topBarHeight). For example, a 600 px header, a 150 px top bar and header y of
                // -225 give pequalY -225, so percent = -225 / 450 + 1 = 0.5. A y of 0 gives 0, and
                // a y of -450 gives 1.
                float pequalY = -(header.getY() + header.getHeight() - topBar.getHeight());

                percent = pequalY / (header.getHeight() - topBar.getHeight()) + 1;
                applyPercent();
            }
            // Poster auto-scroll runs only while the header row is visible.
            if (firstVisibleItem != 0) {
                if (!scrolling) {
                    stopAutoScroll();
                    scrolling = true;
                }
            } else {
                if (scrolling) {
                    startAutoScroll();
                    scrolling = false;
                }
            }
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Fires when the last visible position is the last adapter item, which counts the
                // footer; loadMoreListener comes from setup.
                if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                    loadMoreListener.onLoadMore();
                }
            }
        }

    }


    /**
     * Does nothing if setup has not created the header yet.
     */
    public void setOnPosterScrollListener(HallHeader.PosterScrollListener listener) {
        if (header != null) {
            header.setOnPosterScrollListener(listener);
        }
    }

    public void stopAutoScroll() {
        header.stopAutoScroll();
    }

    public void startAutoScroll() {
        header.resumeAutoScroll();
    }
}
