/*
 * Hosts the home room list: it fetches the room tags from the server, builds one pager page per
 * tag, and keeps the top bar in one of two looks. The top bar is the tab strip, search box,
 * history and service icons and status bar text mode. The page whose tag type is 8 gets a light
 * look with white text and light status bar text, and every other page gets the dark look.
 * initViews registers a broadcast receiver, sizes the top bar and starts the tag request;
 * onTagsLoaded then installs the adapter, and setupPager finds the hall position and applies the
 * first look. After that, the page listener, EventBus CategoryEvent messages and the receiver keep
 * look and page in step through the shared hall_index, currentIndex and statusBarModel fields.
 */
package com.alsania.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mifeng.ui.R;
import com.alsania.data.ActivityBoundRequest;
import com.alsania.data.RoomTag;
import com.alsania.net.ApiConfig;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.chat.util.BlockedUserChecker;
import com.alsania.show.fragment.HallFragment;
import com.alsania.show.fragment.HotRoomFragment;
import com.alsania.show.fragment.RoomTagFragment;
import com.alsania.show.utils.ColorBlender;
import com.alsania.ui.HistoryRecordActivity;
import com.alsania.ui.SearchRoomActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LoginChecker;
import com.alsania.utils.StatusBarUtils;
import com.alsania.view.hall.CategoryEvent;
import com.alsania.view.hall.CategoryMessageEvent;
import com.alsania.view.hall.CategoryRoomListView;
import com.alsania.view.hall.PagerSlidTab;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveShowsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Pager position of the tag with type 8, or -1 when there is none; it stays 0 until setupPager
     * runs after a successful load.
     */
    private int hall_index;
    private ViewPager viewPager;
    private LiveShowsFragment.TagPagerAdapter adapter;
    /**
     * Starts empty and is replaced by the server list; the adapter and the tab strip are handed
     * the same list.
     */
    private ArrayList<RoomTag> tags = new ArrayList();
    private Activity activity;
    private PagerSlidTab slidingTab;
    private LiveShowsFragment.PageChangeListener pageListener;
    private ImageView historyIv;
    private ImageView searchIv;
    private ImageView serviceIv;
    private RelativeLayout searchLayout;
    private TextView searchTv;
    private LiveShowsFragment.UpdateReceiver updateReceiver;
    private View statusBarView;
    private View whiteBg;
    /**
     * Last position passed to onPageSelected; it stays 0 until the first selection, so the hall
     * checks in getMessage compare 0 with hall_index until then.
     */
    private int currentIndex;
    /**
     * Created in initViews and nulled in onDestroy; selectTabByType checks for null before
     * posting.
     */
    private Handler handler;
    /**
     * True when the hall page last asked for light status bar text, false for dark; onPageSelected
     * and the status bar mode event restore it when the hall becomes current.
     */
    private boolean statusBarModel = true;
    private RelativeLayout topBar;
    private boolean isTagsRequesting = false;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * must stay.
     */
    public LiveShowsFragment() {
    }

    @Override
    protected View createContentView() {
        // Inflated without a parent, so the root's layout attributes are not applied against a
        // container here.
        return View.inflate(this.getActivity(), R.layout.roomslist_layout, null);
    }

    public static LiveShowsFragment newInstance() {
        LiveShowsFragment fragment = new LiveShowsFragment();
        // An empty arguments bundle; nothing is read from it in this class.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void initViews() {
        this.activity = this.getTaskHost();
        this.handler = new Handler();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.show.ui.slidingTab");
        filter.addAction("com.show.ui.updateHotRoom");
        this.updateReceiver = new LiveShowsFragment.UpdateReceiver();
        // Registered on the host activity and unregistered in onDestroy, so the two calls must
        // stay paired.
        this.activity.registerReceiver(this.updateReceiver, filter);
        this.slidingTab = (PagerSlidTab)this.findContentView(R.id.tabs);
        this.viewPager = (ViewPager)this.findContentView(R.id.pager);
        this.searchIv = (ImageView)this.findContentView(R.id.iv_search);
        this.historyIv = (ImageView)this.findContentView(R.id.iv_history);
        this.serviceIv = (ImageView)this.findContentView(R.id.iv_custom_service);
        this.searchTv = (TextView)this.findContentView(R.id.tv_search_hint);
        this.searchLayout = (RelativeLayout)this.findContentView(R.id.rl_search_layout);
        this.historyIv.setOnClickListener(this);
        this.serviceIv.setOnClickListener(this);
        this.searchLayout.setOnClickListener(this);
        this.whiteBg = this.findContentView(R.id.v_white_bg);
        this.topBar = (RelativeLayout)this.findContentView(R.id.rl_room_list_top);
        // Top bar height is the status bar height plus 78dp in pixels; at density 3 that adds 234
        // pixels below the status bar, so the tabs and search row clear it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight() + DensityUtils.dp2px(78.0F));
        this.topBar.setLayoutParams(params);
        this.statusBarView = this.findContentView(R.id.v_room_list_status);
        // The status bar placeholder gets exactly the status bar height; StatusBarUtils later sets
        // its colour together with the text mode.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight());
        this.statusBarView.setLayoutParams(params);
        // Created now but only attached to the pager in setupPager, once tags have arrived.
        this.pageListener = new LiveShowsFragment.PageChangeListener();
        this.requestTags();
    }

    private void requestTags() {
        RequestParams params = new RequestParams();
        HttpRequest2 task = new HttpRequest2(HttpRequest2.buildUrl("v2/homepage/alltags", 1), params, new ActivityBoundRequest(this.activity), this.getTaskHost());
        task.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object obj) {
                HashMap<Object, Object> hash = (HashMap)obj;
                LiveShowsFragment.this.onTagsLoaded(hash);
            }
        });
    }

    private void onTagsLoaded(HashMap<Object, Object> hash) {
        // The flag is cleared whatever the outcome. On a null map, a non-zero status or a fragment
        // no longer added (the home closed first) the pager keeps no adapter and no tabs.
        this.isTagsRequesting = false;
        // The status value is unboxed to int, so a non-null map must hold an Integer under
        // statusCodeKey.
        if (this.isAdded() && hash != null && (Integer)hash.get(ApiConfig.statusCodeKey) == 0) {
            this.tags = (ArrayList)hash.get("tag");
            // Child fragment manager, so the page fragments belong to this fragment rather than to
            // the activity.
            this.adapter = new LiveShowsFragment.TagPagerAdapter(this.getChildFragmentManager(), this.tags);
            this.viewPager.setAdapter(this.adapter);
            this.setupPager();
        }
    }

    private void setupPager() {
        this.viewPager.setOffscreenPageLimit(0);
        // 4dp converted to pixels for the gap between pages; at density 3 this is 12 pixels.
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, this.getResources().getDisplayMetrics());
        this.viewPager.setPageMargin(margin);
        this.viewPager.addOnPageChangeListener(this.pageListener);
        // The tab strip reads titles from the same list the adapter pages over, so tab i matches
        // page i.
        this.slidingTab.setViewPager(this.viewPager, this.tags);
        int i;
        // Reset first so that a list without a type 8 tag leaves no hall page.
        this.hall_index = -1;
        if (this.tags != null && this.tags.size() > 0) {
            // the hall tab has type 8
            for(i = 0; i < this.tags.size(); ++i) {
                if (this.tags.get(i).getType() == 8) {
                    this.hall_index = i;
                }
            }
        }

        // The pager starts at position 0, so the first look depends only on whether the hall is
        // first; with tags of types [1, 8], hall_index is 1 and the dark look is applied.
        if (this.hall_index == 0) {
            StatusBarUtils.setLightTextMode(this.getActivity(), this.statusBarView, R.color.transparent, true);
            this.applyTopStyle(R.color.WhiteColor, R.color.WhiteColor, R.drawable.icon_hall_search_white, true, 1.0F);
            this.historyIv.setImageResource(R.drawable.icon_history_white);
            this.serviceIv.setImageResource(R.drawable.icon_customer_service_white);
            this.searchTv.setTextColor(this.getResources().getColor(R.color.WhiteColor));
        } else {
            StatusBarUtils.setDarkTextMode(this.getActivity(), this.statusBarView, R.color.transparent, true);
            this.applyTopStyle(R.color.hall_header_text_grey, R.color.color_light_black, R.drawable.icon_hall_search_black, false, 1.0F);
            this.historyIv.setImageResource(R.drawable.icon_history_black);
            this.serviceIv.setImageResource(R.drawable.icon_customer_service_black);
            this.searchTv.setTextColor(this.getResources().getColor(R.color.search_hint));
        }

    }

    /**
     * Sets tab text colours, with selected text at size 17, the indicator flag and ratio, and the
     * search icon; callers set the history and service icons and the hint colour themselves.
     */
    private void applyTopStyle(int normalTextColor, int selectedTextColor, int searchIcon, boolean showIndicator, float ratio) {
        this.slidingTab.setTextColor(this.getResources().getColor(normalTextColor));
        this.slidingTab.setSelectTextStyle(this.getResources().getColor(selectedTextColor), 17);
        this.slidingTab.setIndicatorStyle(showIndicator, ratio);
        this.searchIv.setImageResource(searchIcon);
    }

    /**
     * Full dark look for non-hall pages; unlike applyTopStyle, it changes the selected colour but
     * not the selected text size, and it covers every top bar icon plus the hint colour.
     */
    private void applyDarkStyle() {
        this.slidingTab.setTextColor(this.getResources().getColor(R.color.hall_header_text_grey));
        this.slidingTab.setSelectTextColor(this.getResources().getColor(R.color.color_light_black));
        this.slidingTab.setIndicatorStyle(false, 1.0F);
        this.searchIv.setImageResource(R.drawable.icon_hall_search_black);
        this.historyIv.setImageResource(R.drawable.icon_history_black);
        this.serviceIv.setImageResource(R.drawable.icon_customer_service_black);
        this.searchTv.setTextColor(this.getResources().getColor(R.color.search_hint));
    }

    /**
     * Matches the decimal text of each tag type and takes the first match; if no tag matches or
     * tags have not loaded yet, nothing happens.
     */
    public void selectTabByType(String type) {
        if (this.tags != null && this.viewPager != null) {
            for(int i = 0; i < this.tags.size(); ++i) {
                String tmp = "" + this.tags.get(i).getType();
                if (type.equals(tmp)) {
                    if (this.handler != null) {
                        int finalI = i;
                        // The switch runs 200 ms later and is dropped if onDestroy removes the
                        // handler's callbacks first.
                        this.handler.postDelayed(new Runnable() {
                            public void run() {
                                LiveShowsFragment.this.viewPager.setCurrentItem(finalI);
                            }
                        }, 200L);
                    }
                    break;
                }
            }
        }

    }

    @Override
    public void loadData() {
    }

    public void onClick(View v) {
        // A click acts only when startDefault returns false; then, if the user has agreed, the
        // view id picks the action, and otherwise the privacy prompt is shown and its result is
        // not used.
        if (!LoginListDialogActivity.startDefault(this.getActivity())) {
            if (LoginChecker.isAgreed()) {
                switch(v.getId()) {
                    case R.id.iv_history:
                        this.startActivity(new Intent(this.getActivity(), HistoryRecordActivity.class));
                        break;
                    case R.id.iv_custom_service:
                        BlockedUserChecker.getInstance().open(this.getActivity(), "");
                        break;
                    case R.id.rl_search_layout:
                        Intent intent = new Intent(this.getActivity(), SearchRoomActivity.class);
                        // The search screen receives a hint text and searchType 1.
                        intent.putExtra("hint", "输入主播名称、ID、房间号");
                        intent.putExtra("searchType", 1);
                        this.getActivity().startActivity(intent);
                }
            } else {
                LoginChecker.showPrivacyIfNeeded(this.getActivity(), new LoginChecker.LoginCallback() {
                    @Override
                    public void onResult(boolean success) {

                    }
                });
            }
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    @SuppressLint({"Range"})
    public void getMessage(CategoryEvent event) {
        String key = event.getKey();
        switch(key) {
            case "LIVE_SHOW_FRAGMENT_CHANGE_TEXT_COLOR": {
                if (this.currentIndex != this.hall_index) {
                    return;
                }

                // Params layout: [0] selected text colour, [1] normal text colour, [2] light-look
                // flag, [3] indicator ratio; the colours are used as colour values, not resource
                // ids.
                boolean whiteStyle = ((Boolean)event.getParams()[2]).booleanValue();
                this.slidingTab.setTextColor((Integer)event.getParams()[1]);
                this.slidingTab.setSelectTextColor((Integer)event.getParams()[0]);
                this.slidingTab.setIndicatorStyle(whiteStyle, ((Float)event.getParams()[3]).floatValue());
                if (whiteStyle) {
                    StatusBarUtils.setLightTextMode(this.getActivity(), this.statusBarView, R.color.transparent, true);
                    // Remembered so the same text mode can be restored when the hall is selected
                    // again.
                    this.statusBarModel = true;
                } else {
                    StatusBarUtils.setDarkTextMode(this.getActivity(), this.statusBarView, R.color.transparent, true);
                    this.statusBarModel = false;
                }
                break;
            }
            case "LIVE_SHOW_FRAGMENT_CHANGE_TOP_IMG_BG":
                if (this.currentIndex != this.hall_index) {
                    return;
                }

                // Params layout: [0] search icon, [1] history icon, [2] service icon, [3] hint
                // colour resource id, which is resolved through resources here.
                this.searchIv.setImageResource((Integer)event.getParams()[0]);
                this.historyIv.setImageResource((Integer)event.getParams()[1]);
                this.serviceIv.setImageResource((Integer)event.getParams()[2]);
                this.searchTv.setTextColor(this.getResources().getColor((Integer)event.getParams()[3]));
                break;
            case "LIVE_SHOW_FRAGMENT_CHANGE_STATUS_BAR_MODE":
                if (this.currentIndex != this.hall_index) {
                    // Off the hall page, this event forces the full dark look and dark status bar
                    // text.
                    this.applyDarkStyle();
                    StatusBarUtils.setDarkTextMode(this.getActivity(), this.statusBarView, R.color.transparent, true);
                    break;
                }
                if (this.statusBarModel) {
                    StatusBarUtils.setLightTextMode(this.getActivity(), this.statusBarView, R.color.transparent, true);
                } else {
                    StatusBarUtils.setDarkTextMode(this.getActivity(), this.statusBarView, R.color.transparent, true);
                }

                // Posted only on the hall page, after its remembered mode is restored.
                EventBus.getDefault().post(new CategoryMessageEvent("CATEGORY_UPDATE_STATUSBAR_COLOR", true));
                break;
            case "LIVE_SHOW_FRAGMENT_SELECT_TAB":
                if (this.tags != null && this.tags.size() != 0) {
                    // Data is the tag type as a string; every matching tag selects its tab in
                    // turn, so the last match ends current, with no delay unlike selectTabByType.
                    String type = (String)event.getData();

                    for(int i = 0; i < this.tags.size(); ++i) {
                        String typeTemp = String.valueOf(this.tags.get(i).getType());
                        if (type.equals(typeTemp)) {
                            this.slidingTab.setCurrentTab(i);
                        }
                    }
                    return;
                }

                return;
            case "LIVE_SHOW_FRAGMENT_CHANGE_TOP_ALPHA": {
                // The top bar opacity is derived from the data: 0 gives 1, values up to 1 give 1
                // minus the value (0.25 gives 0.75), and values above 1 give 0.
                float percent = (Float)event.getData();
                if (percent == 0.0F) {
                    this.setTopAlpha(1.0F);
                } else if (percent <= 1.0F) {
                    this.setTopAlpha(1.0F - percent);
                } else {
                    this.setTopAlpha(0.0F);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive over the whole fragment
        // lifetime, not only while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.activity.unregisterReceiver(this.updateReceiver);
        if (this.handler != null) {
            // Clears delayed tab switches from selectTabByType; nulling the handler makes later
            // selectTabByType calls do nothing.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

    }

    /**
     * Fades the tabs, search box, history and service icons; the status bar placeholder and white
     * background are not changed.
     */
    private void setTopAlpha(float alpha) {
        this.slidingTab.setAlpha(alpha);
        this.searchLayout.setAlpha(alpha);
        this.historyIv.setAlpha(alpha);
        this.serviceIv.setAlpha(alpha);
    }

    /**
     * FragmentPagerAdapter calls getItem only when the page fragment is not already in the child
     * manager, so each tag's fragment is built once and reused.
     */
    public class TagPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<RoomTag> tagList;

        public TagPagerAdapter(FragmentManager fm, ArrayList<RoomTag> tags) {
            super(fm);
            this.tagList = tags;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // Reads the outer tags field rather than tagList; after onTagsLoaded both refer to the
            // same list.
            return LiveShowsFragment.this.tags.get(i).getName();
        }

        @Override
        public int getCount() {
            return this.tagList.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Type 8 gives the hall page, type 1 the hot room page, and any other type a tag page
            // built for that type.
            int type = this.tagList.get(i).getType();
            if (type == 8) {
                return HallFragment.newInstance();
            } else {
                return (Fragment) (type == 1 ? HotRoomFragment.newInstance() : RoomTagFragment.newInstance(type));
            }
        }
    }

    /**
     * Changes the top bar smoothly as pages slide: it sizes a white background behind the top bar
     * and blends tab colours between the light and dark looks.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Screen width, read once when the listener is created; a background at this width covers
         * the whole top bar.
         */
        private int defaultWidth = DensityUtils.getScreenWidth();

        PageChangeListener() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int offset = positionOffsetPixels;
            // An offset above 0.99 counts as having reached the next page: position 2 with offset
            // 0.995 becomes position 3 with offset 0.
            if (positionOffset > 0.99) {
                position++;
                positionOffset = 0.0F;
                offset = 0;
            }

            boolean isHall = position == LiveShowsFragment.this.hall_index;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)LiveShowsFragment.this.whiteBg.getLayoutParams();
            // With no layout params yet, it starts from zero width and full parent height.
            params = params == null ? new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT) : params;
            // Work is skipped only when the background already spans the screen and the hall page
            // is not involved, so scrolls between other pages cost nothing.
            if (params.width != this.defaultWidth || isHall) {
                // the white background grows from the right while the hall page is scrolled away
                if (position + 1 == LiveShowsFragment.this.hall_index) {
                    // Between the page before the hall and the hall, the white background is
                    // removed and the dark look applied.
                    params.width = 0;
                    LiveShowsFragment.this.applyDarkStyle();
                } else {
                    // On the hall, the width follows the pixel offset, so on a 1080 pixel screen
                    // an offset of 540 covers the right half; elsewhere it covers the full width.
                    params.width = isHall ? offset : this.defaultWidth;
                }

                params.height = -1;
                // Aligned to the right edge, so the white area grows from the side where the next
                // page enters.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                LiveShowsFragment.this.whiteBg.setLayoutParams(params);
                LiveShowsFragment.this.whiteBg.setBackgroundColor(LiveShowsFragment.this.getResources().getColor(R.color.WhiteColor));
                if (isHall) {
                    // The hall's list view supplies how far it has scrolled; if the view is not
                    // found in the content, no blending happens.
                    CategoryRoomListView nearbyLiveRoom = (CategoryRoomListView)LiveShowsFragment.this.findContentView(R.id.lv_store_content_cr);
                    if (nearbyLiveRoom != null) {
                        float percent = nearbyLiveRoom.getPercent();
                        // A NaN percent ends the callback before any colour is set, leaving the
                        // previous colours.
                        if (Float.valueOf(percent).isNaN()) {
                            return;
                        }

                        if (percent > 1.0F) {
                            percent = 1.0F;
                        }

                        // Each tab colour is blended twice: first white with the dark colour by
                        // the list percent, then that result with the dark colour by the scroll
                        // offset.
                        int colorWhiteLight = ColorBlender.blendColor(LiveShowsFragment.this.getResources().getColor(R.color.WhiteColor), LiveShowsFragment.this.getResources().getColor(R.color.color_light_black), percent);
                        int colorWhiteGrey = ColorBlender.blendColor(LiveShowsFragment.this.getResources().getColor(R.color.WhiteColor), LiveShowsFragment.this.getResources().getColor(R.color.hall_header_text_grey), percent);
                        int colorLightBlack = LiveShowsFragment.this.getResources().getColor(R.color.color_light_black);
                        int colorGrey = LiveShowsFragment.this.getResources().getColor(R.color.hall_header_text_grey);
                        LiveShowsFragment.this.slidingTab.setTextColor(ColorBlender.blendColor(colorWhiteGrey, colorGrey, positionOffset));
                        LiveShowsFragment.this.slidingTab.setSelectTextColor(ColorBlender.blendColor(colorWhiteLight, colorLightBlack, positionOffset));
                        // When the list is past halfway, the icons are already dark; the indicator
                        // is restyled only once the offset passes 2*percent-1, so percent 0.75 and
                        // offset 0.6 give ratio 0.2.
                        if (percent > 0.5) {
                            LiveShowsFragment.this.searchIv.setImageResource(R.drawable.icon_hall_search_black);
                            LiveShowsFragment.this.historyIv.setImageResource(R.drawable.icon_history_black);
                            LiveShowsFragment.this.serviceIv.setImageResource(R.drawable.icon_customer_service_black);
                            LiveShowsFragment.this.searchTv.setTextColor(LiveShowsFragment.this.getResources().getColor(R.color.search_hint));
                            if (percent * 2.0F - 1.0F < positionOffset) {
                                LiveShowsFragment.this.slidingTab.setIndicatorStyle(false, positionOffset * 2.0F - 1.0F);
                            }
                        } else {
                            // When the list is at or below halfway, the icons switch from white to
                            // black once the scroll offset passes 0.5.
                            LiveShowsFragment.this.searchIv.setImageResource(positionOffset <= 0.5 ? R.drawable.icon_hall_search_white:R.drawable.icon_hall_search_black);
                            LiveShowsFragment.this.historyIv.setImageResource(positionOffset <= 0.5 ? R.drawable.icon_history_white:R.drawable.icon_history_black);
                            LiveShowsFragment.this.searchTv.setTextColor(LiveShowsFragment.this.getResources().getColor(positionOffset <= 0.5 ? R.color.WhiteColor:R.color.search_hint));
                            LiveShowsFragment.this.serviceIv.setImageResource(positionOffset <= 0.5 ? R.drawable.icon_customer_service_white:R.drawable.icon_customer_service_black);
                            // The indicator is restyled only while the offset stays below
                            // 1-2*percent; percent 0.25 and offset 0.2 give a light indicator with
                            // ratio 0.6.
                            if (1.0F - percent * 2.0F > positionOffset) {
                                LiveShowsFragment.this.slidingTab.setIndicatorStyle(positionOffset <= 0.5, positionOffset <= 0.5 ? 1.0F - positionOffset * 2.0F : positionOffset * 2.0F - 1.0F);
                            }
                        }
                    }
                } else {
                    // A non-hall position while the background is partly sized gets the dark look
                    // and dark status bar text.
                    LiveShowsFragment.this.applyDarkStyle();
                    StatusBarUtils.setDarkTextMode(LiveShowsFragment.this.getActivity(), LiveShowsFragment.this.statusBarView, R.color.transparent, true);
                }

            }
        }

        @Override
        public void onPageSelected(int position) {
            // Stored for the hall checks in getMessage; on the hall, only the status bar mode is
            // restored here, and tab colours come from the scroll blending and events.
            LiveShowsFragment.this.currentIndex = position;
            if (position != LiveShowsFragment.this.hall_index) {
                LiveShowsFragment.this.applyDarkStyle();
                StatusBarUtils.setDarkTextMode(LiveShowsFragment.this.getActivity(), LiveShowsFragment.this.statusBarView, R.color.transparent, true);
            } else if (LiveShowsFragment.this.statusBarModel) {
                StatusBarUtils.setLightTextMode(LiveShowsFragment.this.getActivity(), LiveShowsFragment.this.statusBarView, R.color.transparent, true);
            } else {
                StatusBarUtils.setDarkTextMode(LiveShowsFragment.this.getActivity(), LiveShowsFragment.this.statusBarView, R.color.transparent, true);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {
        private UpdateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.show.ui.updateHotRoom")) {
                // A hot room update moves the pager back to the first page; other actions received
                // here change nothing.
                LiveShowsFragment.this.viewPager.setCurrentItem(0);
            }

        }
    }
}
