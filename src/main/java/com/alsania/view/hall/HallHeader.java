/*
 * Shows a looping poster carousel over two stacked backdrop images and status-bar strips that
 * cross-fade as the pager moves. setData turns each JSON item with app_type 0 into a poster view
 * tagged with its object, fills a PosterPagerAdapter and adds one dot per distinct poster.
 * onPageScrolled maps the two visible pages onto the two backdrop slots by page parity and splits
 * 255 alpha between them. onPageSelected moves the dot and reports the shown item to the listener.
 * Tapping a poster runs login and privacy checks, then opens the item's action as a deep link.
 */
package com.alsania.view.hall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.image.ImageLoader2;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.LoginChecker;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.adapter.PosterPagerAdapter;
import org.json.JSONArray;
import org.json.JSONObject;

public class HallHeader extends RelativeLayout implements View.OnClickListener {

    private ScrollViewPager viewPager;
    private LinearLayout dotsContainer;
    private ImageView bottomImageLeft;
    private ImageView bottomImageRight;
    /**
     * Holds one view per app_type 0 item, or two per item when there are two or three posters; the
     * view for a page is posterViews[page % size].
     */
    private ArrayList<View> posterViews = new ArrayList<>();
    private boolean autoPlay = true;
    private PosterScrollListener posterScrollListener;
    private HashMap<String, String> contextMap;
    private View statusBarBg1;
    private View statusBarBg2;
    private View rootView;
    /**
     * Two backdrop slots, indexed by page % 2 so neighbouring pages never share a slot;
     * statusBarBgs pairs each slot with its status-bar strip.
     */
    private ImageView[] bottomImages;
    private View[] statusBarBgs;
    /**
     * The last array passed to setData; dataIndex, getHighBackImage and getBackColor read items
     * from it by index.
     */
    private JSONArray data;
    private int posterHeight;
    private int statusBarHeight;
    private boolean enabled = true;

    public HallHeader(Context context) {
        this(context, null);
    }

    public HallHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HallHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.hall_header, this);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAimDuration(500);
        viewPager.setAnimInterval(5000);
        //设置ViewPager滑动速度
        Interpolator sInterpolator = new DecelerateInterpolator();
        viewPager.setViewPagerScroller(new ViewPagerScroller(context, sInterpolator));
        dotsContainer = findViewById(R.id.ll_dots);
        bottomImageLeft = findViewById(R.id.iv_hall_header_bottom_v1);
        bottomImageRight = findViewById(R.id.iv_hall_header_bottom_v2);
        rootView = findViewById(R.id.rl_root_view);
        statusBarBg1 = findViewById(R.id.status_bar_bg1);
        statusBarBg2 = findViewById(R.id.status_bar_bg2);
        bottomImages = new ImageView[]{bottomImageLeft, bottomImageRight};
        statusBarBgs = new View[]{statusBarBg1, statusBarBg2};
        // Negative heights are clamped to 0 for the header and strip sizes.
        statusBarHeight = Math.max(0, StatusBarUtils.getStatusBarHeight());
        // Poster height keeps a 432:750 ratio to screen width minus the status bar. For example,
        // width 1080 and status bar 72 give 1008 * 432 / 750 = 580 px after integer division.
        posterHeight = (Utils.getScreenWidth() -  StatusBarUtils.getStatusBarHeight()) * 432 / 750;
        statusBarBg1.setVisibility(GONE);
        statusBarBg2.setVisibility(GONE);
    }

    public void setData(JSONArray data, HashMap<String, String> contextMap) {
        // Identical JSON text means nothing changed, so the carousel keeps its page and animation;
        // a null array on either side always rebuilds.
        if ((this.data != null && data != null && this.data.toString().equals(data.toString()))) {
            return;
        }
        this.data = data;
        this.contextMap = contextMap;
        // Auto-scroll is stopped while views are torn down and rebuilt, and restarted only after
        // the new adapter and page listener are set.
        viewPager.stopAutoScroll();
        resetViews(data);
        buildPosters(data);
        setPageChangeListener();
        viewPager.startAutoScroll();
    }

    private void resetViews(JSONArray data) {
        // The adapter is detached first so the pager lets go of its pages before the poster views
        // and dots are cleared.
        viewPager.setAdapter(null);
        viewPager.removeAllViews();
        dotsContainer.removeAllViews();
        bottomImageLeft.setImageDrawable(getResources().getDrawable(R.drawable.hall_room_layout_empty_bg));
        bottomImageRight.setImageDrawable(getResources().getDrawable(R.drawable.hall_room_layout_empty_bg));
        posterViews.clear();
        // No data collapses the header to zero height and hides the dots; otherwise the header is
        // one status bar plus one poster tall.
        if (data == null || data.length() <= 0) {
            rootView.getLayoutParams().height = 0;
            dotsContainer.setVisibility(GONE);
        } else {
            rootView.getLayoutParams().height = statusBarHeight + posterHeight;
            statusBarBg1.getLayoutParams().height = statusBarHeight;
            statusBarBg2.getLayoutParams().height = statusBarHeight;
            dotsContainer.setVisibility(VISIBLE);
        }
    }

    private void buildPosters(JSONArray data) {
        //根据banner的数量，添加banner视图
        addPosterViews(data);
        //根据banner的数量，初始化底部指示点
        boolean ordered = false;
        // With two or three posters the whole set is added a second time, so the pager holds twice
        // as many distinct views and ordered tells addDots to count only half; for example, 3
        // posters give 6 views and 3 dots.
        if (posterViews.size() == 2 || posterViews.size() == 3) {
            addPosterViews(data);
            ordered = true;
        }
        // Items exist but none has app_type 0, so the header collapses just as it does for empty
        // data.
        if (posterViews.size() == 0) {
            rootView.getLayoutParams().height = 0;
            dotsContainer.setVisibility(GONE);
            return;
        }
        viewPager.setAdapter(new PosterPagerAdapter(posterViews));
        // Starting at a large multiple of the view count leaves room to swipe both ways, and page
        // % size is 0, so the first poster shows first; for example, 4 views start at page 2000.
        viewPager.setCurrentItem(posterViews.size() * 500, true);
        addDots(ordered);
    }

    private void setPageChangeListener() {
        //每当页面改变时，
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Handles taps on poster views, whose tag is the JSON item set in addPosterViews.
     */
    @Override
    public void onClick(View v) {
        if (Utils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.rl_poster_root) {
            // Inside an Activity, the click stops when startWithEventBus returns true. It also
            // stops when the privacy agreement is not yet accepted: the prompt is shown and its
            // result is ignored.
            if (getContext() instanceof Activity) {
                if (LoginListDialogActivity.startWithEventBus((Activity) getContext(), true)) {
                    return;
                }
                if (!LoginChecker.isAgreed()) {
                    LoginChecker.showPrivacyIfNeeded((Activity) getContext(), new LoginChecker.LoginCallback() {
                        @Override
                        public void onResult(boolean loginOrNot) {

                        }
                    });
                    return;
                }
            }
            JSONObject item = (JSONObject) v.getTag();
            Intent intent = null;
            // A failed parse is only logged; intent stays null and nothing is started.
            try {
                intent = DeepLinkUtils.parseIntent(item.optString("action"), getContext(), true);
                // The context map is attached only when it has entries.
                if (contextMap != null && contextMap.size() > 0) {
                    intent.putExtra("contextMap",contextMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (intent != null) {
                DeepLinkUtils.startIntent(getContext(), intent);
            }
        }
    }

    private void addPosterViews(JSONArray data) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            // Only app_type 0 items get a poster. Others are skipped but keep their position in
            // data, which dataIndex recovers through the tag.
            if (item.optInt("app_type") == 0) {
                View view = View.inflate(getContext(), R.layout.area_board_poster, null);
                ImageView poster = (ImageView) view.findViewById(R.id.iv_poster_bg);
                View avatar = view.findViewById(R.id.iv_avatar);
                avatar.setVisibility(GONE);
                ImageLoader.getInstance(getContext()).displayImage(item.optString("highImage"), poster, R.drawable.viewpager_image);
                view.setOnClickListener(this);
                view.setTag(item);
                posterViews.add(view);
            }
        }
        if (posterViews.size() == 0) {
            return;
        }
        // The left slot shows item 0 at full alpha, and the right slot is preloaded with item 1 at
        // zero alpha, or with item 0 again when the array has a single entry.
        int index = 1;
        if (data.length() == 1) {
            index = 0;
        }
        bindPoster(bottomImageLeft, statusBarBg1,0,255);
        bindPoster(bottomImageRight, statusBarBg2,index,0);
    }

    private void addDots(boolean ordered) {
        //初始化一个用于指示点的参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(getContext(), 4f));
        // Each dot is 4dp tall with 3dp on both sides; one params object is shared by all dots.
        params.rightMargin = DensityUtils.dp2px(getContext(), 3f);
        params.leftMargin = DensityUtils.dp2px(getContext(), 3f);
        // Halved to match the distinct posters when buildPosters added a second copy of each view.
        int count = ordered ? posterViews.size() / 2 : posterViews.size();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.shape_hall_dot_un_selected);
            dot.setLayoutParams(params);
            dotsContainer.addView(dot);
        }
        ((ImageView) dotsContainer.getChildAt(0)).setImageResource(R.drawable.shape_hall_dot_selected);
    }

    private void selectDot(int position) {
        for (int i = 0; i < dotsContainer.getChildCount(); i++) {
            ImageView v = (ImageView) dotsContainer.getChildAt(i);
            if (i == position) {
                v.setImageResource(R.drawable.shape_hall_dot_selected);
            } else {
                v.setImageResource(R.drawable.shape_hall_dot_un_selected);
            }
        }
    }

    private void updatePosterAlpha(int left, int leftAlpha, int right, int rightAlpha) {
        // Slots alternate by page parity; for example, pages 2000 and 2001 use slots 0 and 1, so
        // during a swipe each of the two pages fades its own image.
        ImageView imgLeft = bottomImages[left % 2];
        View statusBarBgLeft = statusBarBgs[left % 2];
        bindPoster(imgLeft,statusBarBgLeft, dataIndex(left), leftAlpha);
        ImageView imgRight = bottomImages[right % 2];
        View statusBarBgRight = statusBarBgs[right % 2];
        bindPoster(imgRight,statusBarBgRight, dataIndex(right), rightAlpha);
    }

    /**
     * Maps a pager page back to its index in data. The page's view carries the JSON object it was
     * built from, and the loop matches it by identity; this works because JSONArray.optJSONObject
     * returns the stored object each time. Returns 0 when there are no posters or no match.
     */
    private int dataIndex(int page) {
        if (posterViews.size() == 0) {
            return 0;
        }
        Object item = posterViews.get(page % posterViews.size()).getTag();
        for (int i = 0; i < data.length(); i++) {
            if (data.optJSONObject(i) == item) {
                return i;
            }
        }
        return 0;
    }

    private void bindPoster(ImageView imageView,View statusBarBg, int position, int alpha) {
        // The URL is kept as a tag keyed by the view's id. When the check calls for a load, the
        // image is fetched with a placeholder and the strip colour is taken from the item.
        if (imageView.getTag() == null || !imageView.getTag(imageView.getId()).equals(getHighBackImage(position))) {
            ImageLoader2.load(getContext(), getHighBackImage(position), R.drawable.hall_room_layout_empty_bg, R.drawable.hall_room_layout_empty_bg, imageView);
            imageView.setTag(imageView.getId(), getHighBackImage(position));
            statusBarBg.setBackgroundColor(getBackColor(position));
        }
        // Alpha is applied on every call, mapping 0..255 to 0..1; for example, 128 gives about
        // 0.5.
        imageView.setAlpha(alpha / 255f);
        statusBarBg.setAlpha(alpha / 255f);
    }

    private String getHighBackImage(int position) {
        return data.optJSONObject(position).optString("highBackImage");
    }

    private int getBackColor(int position) {

        String backColor = data.optJSONObject(position).optString("backColor");
        // An empty or unparsable backColor falls back to white; Color.parseColor throws on a
        // malformed string, and the catch absorbs it.
        if (!TextUtils.isEmpty(backColor)) {
            try {
                return Color.parseColor(backColor);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return Color.parseColor("#ffffff");
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LogUtils.logDebug("HallHeader", " onPageScrolled position is " + position);
            if (data.length() == 0) {
                return;
            }
            // Cross-fade by the swipe fraction; for example, offset 0.3 gives the next page 76 and
            // the current page 179, which sum to 255.
            int rightAlpha = (int) (255 * positionOffset);
            int leftAlpha = 255 - rightAlpha;
            updatePosterAlpha(position, leftAlpha, position + 1, rightAlpha);
        }

        @Override
        public void onPageSelected(int position) {
            // Without dots there is nothing to select, and the listener is not told either.
            if (dotsContainer.getChildCount() == 0) {
                return;
            }
            //改变选中的指示点
            if (dotsContainer.getChildAt(position % dotsContainer.getChildCount()) != null) {

                // The dot index wraps by the dot count, so both copies of a doubled poster light
                // the same dot; with 6 views and 3 dots, page 2004 gives dot 0, matching view 0.
                selectDot(position % dotsContainer.getChildCount());
            }
            if (posterScrollListener != null) {
                // The reported index and color come from the data item shown on the selected page.
                posterScrollListener.onPosterChanged(dataIndex(position), data.optJSONObject(dataIndex(position)).optString("backColor"));
            }
        }
    }

    public void stopAutoScroll() {
        viewPager.stopAutoScroll();
    }

    public void resumeAutoScroll() {
        viewPager.resumeAutoScroll();
    }

    public void setOnPosterScrollListener(PosterScrollListener posterScrollListener) {
        this.posterScrollListener = posterScrollListener;
    }

    /**
     * Replaces the map sent with poster clicks without rebuilding the carousel.
     */
    public void setmContextMap(HashMap<String, String> mContextMap) {
        this.contextMap = mContextMap;
    }

    public interface PosterScrollListener {
        void onPosterChanged(int position, String backColor);
    }

}
