/*
 * Shows a pull-to-refresh list of rooms, fetched 20 at a time, under a header of auto-playing
 * posters that can be collapsed. Every load begins with a header refresh, started by
 * setUserVisibleHint or initViews. The refresh resets the paging fields, increments
 * requestGeneration and calls requestRooms. handleRoomsResponse then appends the page, sets
 * hasMore and the footer state, and rebuilds or hides the header from the reply's posters.
 * Scrolling to the last list item asks for the next page while hasMore is set and no request is
 * running. The loading flag and requestGeneration together let only the current request change the
 * list.
 */
package com.alsania.show.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.adapter.AttentionRoomAdapter;
import com.alsania.adapter.PosterPagerAdapter;
import com.alsania.data.FollowedRoomsRequest;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiConfig;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.show.bean.AttentionRoomInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.MyViewPager;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotRoomFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
    private Context context;
    private Activity activity;
    private PullToRefreshView refreshView;
    private ListView listView;
    private MyViewPager posterPager;
    private int scrollState;
    private AttentionRoomAdapter roomAdapter;
    /**
     * Offset sent as startindex. After each non-empty page it equals rooms.size(), so it is 20
     * after a first full page, and a refresh sets it back to 0.
     */
    private int startIndex = 0;
    /**
     * Set only when the last page held at least 20 rooms, and onScroll loads more only while it is
     * set.
     */
    private boolean hasMore = false;
    private boolean loading = false;
    private ArrayList<View> posterViews = new ArrayList<>();
    private RadioGroup indicatorGroup;
    private List<AttentionRoomInfo> rooms = new ArrayList<>();
    private LoadingMoreView loadingFooter;
    private View footerView,headerView;
    private RadioGroup.LayoutParams indicatorParams;
    /**
     * Sum of the onlinenum values of every page since the last refresh, passed to the adapter
     * together with the rooms.
     */
    private int onlineCount = 0;
    private ImageView closeButton;
    /**
     * Kept so that initViews can start the first refresh when the page was made visible before its
     * views existed.
     */
    private boolean visibleToUser = false;
    /**
     * Incremented by each refresh, and a reply whose captured generation differs is dropped.
     */
    private int requestGeneration = 0;

    public static HotRoomFragment newInstance() {
        HotRoomFragment fragment = new HotRoomFragment();
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.fragment_room_tag, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before initViews runs, refreshView is null, so only the flag is stored and initViews
        // starts the refresh instead.
        visibleToUser = isVisibleToUser;
        if (isVisibleToUser && refreshView != null)
            refreshView.startHeaderRefresh();
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void initViews() {
        activity = getTaskHost();
        context = activity.getApplicationContext();

        headerView = View.inflate(getActivity(), R.layout.live_room_pager, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        indicatorGroup = (RadioGroup) headerView.findViewById(R.id.radioGroup);
        closeButton = (ImageView) headerView.findViewById(R.id.iv_pager_close);
        // Closing clears ShowSelfApp.analyticsEnabled as well as collapsing the header.
        // handleRoomsResponse shows posters only while that flag is true, so later replies keep
        // the header collapsed.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSelfApp.analyticsEnabled = false;
                headerView.getLayoutParams().height = 0;
                closeButton.setVisibility(View.GONE);
                indicatorGroup.setVisibility(View.GONE);
            }
        });
        posterPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
        refreshView = (PullToRefreshView) findContentView(R.id.refresh_activity);
        listView = (ListView) findContentView(R.id.lv_store_content);

        loadingFooter = new LoadingMoreView(getActivity());
        footerView = loadingFooter.createView();

        roomAdapter = new AttentionRoomAdapter(2, getActivity());
        // The header and footer count as list items, so the totalItemCount that onScroll receives
        // includes them.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setAdapter(roomAdapter);

        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        if(visibleToUser)
            refreshView.startHeaderRefresh();
        // Sizes the blank view at the top to 84 dp plus the status bar height.
        findContentView(R.id.v_refrsh_layout_blank).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(84.0F) + StatusBarUtils.getStatusBarHeight()));
    }

    /**
     * Only one page request runs at a time. Only handleRoomsResponse and a refresh clear loading,
     * so if no response arrives, no later page can load before the next refresh.
     */
    private void requestRooms() {
        if (loading) {
            return;
        }
        loading = true;
        RequestParams params = new RequestParams();
        // The path segment is the int 1 turned into a string. startindex and a fixed recordnum of
        // 20 follow, so the third page sends "&startindex=40&recordnum=20".
        String url = HttpRequest2.buildUrl(String.format("v2/homepage/rooms/%s", 1 + ""), 1);
        url += "&startindex=" + startIndex + "&recordnum=20";
        FollowedRoomsRequest followedRoomsRequest = new FollowedRoomsRequest();
        HttpRequest2 httpRequest2 = new HttpRequest2(url, params, followedRoomsRequest, this.getTaskHost());
        // Captured now and compared in the callback. onHeaderRefresh increments the field, so a
        // page that was in flight when a refresh began is dropped.
        final int generation = requestGeneration;
        httpRequest2.startRequest(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                if (generation != requestGeneration) {
                    return;
                }
                HashMap<Object, Object> map = (HashMap<Object, Object>) result;
                handleRoomsResponse(map);
            }
        });
    }


    private void handleRoomsResponse(HashMap<Object, Object> map) {
        // Refresh and loading are both cleared before anything else. A null map, a non-zero
        // status or a fragment no longer added (the home closed first) still ends the spinner
        // and allows the next request.
        refreshView.finishHeaderRefresh();
        loading = false;
        if (isAdded() && map != null) {
            int statuscode = (Integer) map.get(ApiConfig.statusCodeKey);
            String message = (String) map.get(ApiConfig.messageKey);
            if (statuscode == 0) {
                JSONArray posters = (JSONArray) map.get("poster");
                // The header is shown at 83 dp only for a non-empty poster array while
                // ShowSelfApp.analyticsEnabled is true. Otherwise its height is set to 0 and the
                // close button and indicators are hidden.
                if (null != posters && posters.length() > 0 && ShowSelfApp.analyticsEnabled) {
                    headerView.getLayoutParams().height = DensityUtils.dp2px(activity, 83.0F);
                    closeButton.setVisibility(View.VISIBLE);
                    indicatorGroup.setVisibility(View.VISIBLE);
                    showPosters(posters);
                } else {
                    headerView.getLayoutParams().height = 0;
                    closeButton.setVisibility(View.GONE);
                    indicatorGroup.setVisibility(View.GONE);
                }
                ArrayList<AttentionRoomInfo> tagRooms = (ArrayList<AttentionRoomInfo>) map.get("rooms");
                // onlinenum adds to the running total, so two pages reporting 5 and 3 give the
                // adapter 8.
                if (map.containsKey("onlinenum")) {
                    int tOnlineCount = ((Integer) map.get("onlinenum"));
                    onlineCount += tOnlineCount;
                }
                // A full page of 20 means more may follow, while a shorter or empty page ends
                // paging. startIndex follows the list size, so pages of 20 and then 13 rooms leave
                // it at 33 with hasMore false.
                if (null != tagRooms && !tagRooms.isEmpty()) {
                    if (tagRooms.size() < 20)
                        hasMore = false;
                    else
                        hasMore = true;
                    rooms.addAll(tagRooms);
                    startIndex = rooms.size();
                } else {
                    hasMore = false;
                }

                if (hasMore) {
                    loadingFooter.setState(0);
                } else {
                    loadingFooter.setState(3);
                }
                roomAdapter.setData(onlineCount,rooms);
                roomAdapter.notifyDataSetChanged();
            } else {
                // A non-zero status leaves the list, header and footer unchanged and only shows
                // the server's message.
                Utils.showToast(getActivity(), message);
            }
        }
    }

    private void showPosters(JSONArray posters) {
        // The adapter is detached and the old pages and views are dropped before rebuilding, so a
        // refresh does not stack posters from the previous reply.
        posterPager.setAdapter(null);
        posterPager.removeAllViews();
        posterViews.clear();
        for (int i = 0; i < posters.length(); i++) {
            final JSONObject poster = posters.optJSONObject(i);
            View posterView = View.inflate(getActivity(), R.layout.area_board_poster, null);
            ImageView ivPoster = (ImageView) posterView.findViewById(R.id.iv_poster_bg);
            ivPoster.setScaleType(ImageView.ScaleType.CENTER_CROP);
            posterView.findViewById(R.id.iv_avatar).setVisibility(View.GONE);
            ImageLoader.getInstance(getActivity()).displayImage(poster.optString("image"), ivPoster, R.drawable.viewpager_image);
            posterView.setOnClickListener(posterClickListener);
            posterView.setTag(poster.optString("action"));
            posterViews.add(posterView);
        }
        // 只有2或3张海报时再添加一份副本
        if (posterViews.size() == 2 || posterViews.size() == 3) {
            // The copies share the click listener and action tags, so a 3-poster reply yields 6
            // pages, and page i acts like poster i % 3.
            for (int i = 0; i < posters.length(); i++) {
                final JSONObject poster = posters.optJSONObject(i);
                View posterView = View.inflate(getActivity(), R.layout.area_board_poster, null);
                ImageView ivPoster = (ImageView) posterView.findViewById(R.id.iv_poster_bg);
                ivPoster.setScaleType(ImageView.ScaleType.CENTER_CROP);
                posterView.findViewById(R.id.iv_avatar).setVisibility(View.GONE);
                ImageLoader.getInstance(getActivity()).displayImage(poster.optString("image"), ivPoster, R.drawable.viewpager_image);
                posterView.setOnClickListener(posterClickListener);
                posterView.setTag(poster.optString("action"));
                posterViews.add(posterView);
            }
        }
        indicatorGroup.removeAllViews();
        if (null == indicatorParams) {
            // Made once and shared by every indicator: a 6 dp square with a 4 dp right margin.
            indicatorParams = new RadioGroup.LayoutParams(DensityUtils.dp2px(context, 6.0F), DensityUtils.dp2px(context, 6.0F));
        }
        indicatorParams.rightMargin = DensityUtils.dp2px(context, 4.0F);
        // There is one indicator per poster, not per page, so duplicated pages map back through
        // the modulo in onPageSelected.
        int indicatorSize = posters.length();
        for (int i = 0; i < indicatorSize; i++) {
            RadioButton b = new RadioButton(context);
            b.setButtonDrawable(new BitmapDrawable());
            b.setBackgroundResource(R.drawable.ridao_state);
            b.setLayoutParams(indicatorParams);
            indicatorGroup.addView(b);
        }
        ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
        // With 3 posters, selecting page 4 checks indicator 4 % 3 = 1.
        posterPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                ((RadioButton) indicatorGroup.getChildAt(arg0 % posters.length())).setChecked(true);
            }
        });
        PosterPagerAdapter adapter = new PosterPagerAdapter(getActivity(), posterViews);
        posterPager.setAdapter(adapter);
        // The start page is the page count times 500, which is a multiple of the poster count in
        // every case. One poster gives 500, and 3 posters give 6 pages and 3000, so the start page
        // always maps to indicator 0, the one checked above.
        posterPager.scrollToPage(posterViews.size() * 500, false);
        posterPager.startAutoPlay();
    }


    @Override
    public void loadData() {
    }


    /**
     * 点击头部海报
     */
    private View.OnClickListener posterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps that Utils.isFastDoubleClick reports as repeats are ignored.
            if (Utils.isFastDoubleClick()) {
                return;
            }

            // The tag is the poster's action string, set in showPosters. If parsing throws or
            // returns null, nothing is started.
            String action = (String) v.getTag();
            Intent intent = null;
            try {
                intent = DeepLinkUtils.parseIntent(action, getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (intent != null) {
                DeepLinkUtils.startIntent(getActivity(), intent);
            }
        }

    };

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Paging state is reset before the request. A page request still in flight is
        // superseded, and its reply is ignored.
        requestGeneration++;
        loading = false;
        startIndex = 0;
        onlineCount = 0;
        rooms.clear();
        requestRooms();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored for onScroll, which loads more only while the list is moving, not while it is
        // idle (0).
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible position is the last item, which is the footer. With a
        // header, 20 rooms and the footer there are 22 items, so showing 7 from position 15 gives
        // 21 == 21.
        if(scrollState!=0&&firstVisibleItem+ visibleItemCount-1==totalItemCount-1&& hasMore && ! loading)
            requestRooms();
    }

}
