/*
 * Shows a hall screen with a poster header, a list of room themes and a SmartRefreshLayout whose
 * header can open a second-floor page. A refresh queues request 20017 for themes and posters, and
 * reaching the list end queues 20018 for more rooms of the last theme. Both replies come back
 * through the handler into handleResult. The posters list, rebuilt from each 20017 reply, drives
 * the top color, the second-floor image and the two-level switch, indexed by currentPosition.
 * EventBus registration runs from onCreate to onDestroy. Poster auto-scroll stops while the header
 * is pulled or the fragment is paused, and restarts when it settles or resumes.
 */
package com.alsania.show.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mifeng.ui.R;
import com.scwang.smart.refresh.header.TwoLevelHeader;
import com.scwang.smart.refresh.header.listener.OnTwoLevelListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;
import com.alsania.adapter.CategoryRoomAdapter;
import com.alsania.data.AccountInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.image.ImageLoader2;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.show.view.BaseHeaders;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.LoginChecker;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshAnchorView;
import com.alsania.view.hall.CategoryEvent;
import com.alsania.view.hall.CategoryMessageEvent;
import com.alsania.view.hall.CategoryRoomListView;
import com.alsania.view.hall.HallHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class HallFragment extends BaseFragment implements PullToRefreshAnchorView.OnHeaderRefreshListener {

    /**
     * Number of rooms already held by the last theme. requestMoreThemes sends it as startindex.
     */
    private int startIndex = 0;
    /**
     * parsePosters fills these entries. userName holds the pull image, nickName the background
     * color, avatarUrl the action, and remember is true when a pull image exists.
     */
    private ArrayList<AccountInfo> posters = new ArrayList<AccountInfo>();
    /**
     * Becomes true only after a 20017 reply with a non-empty theme list. So while it is true,
     * themes has a last element for requestMoreThemes to read.
     */
    private boolean hasMore = false;
    private boolean loading = false;
    private CategoryRoomListView roomListView;
    private CategoryRoomAdapter roomAdapter;
    private LinkedList<ShowRoomThemeInfo> themes = new LinkedList<ShowRoomThemeInfo>();
    /**
     * setState gets 1 while more rooms load, 0 when idle and 3 once hasMore turns false.
     */
    private LoadingMoreView secondFloorHelper;
    private View secondFloorView;
    private View whiteBackground;
    private SmartRefreshLayout refreshLayout;
    private TwoLevelHeader twoLevelHeader;
    private RelativeLayout secondFloorLayout;
    private ImageView secondFloorImage;
    private BaseHeaders baseHeaders;
    private RelativeLayout categoryLayout;
    private HashMap<String, String> contextMap;
    private int currentPosition = 0;//当前海报位置
    private Animation secondFloorAnimation;
    /**
     * Only the first successful 20017 reply applies the first poster's color, before the poster
     * listener has reported any change.
     */
    private boolean firstLoad = true;
    /**
     * Keeps the visibility hint when it arrives before initViews, so initViews can start the first
     * refresh itself.
     */
    private boolean visibleHint;

    /**
     * The checks run in order, and each one stops the click: a login flow that started, privacy
     * not yet agreed, then a fast repeat click. After that, the action string of the view's
     * JSONObject tag is turned into an intent.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LoginListDialogActivity.startWithEventBus(getActivity(), true)) {
                return;
            }
            if (!LoginChecker.isAgreed()) {
                LoginChecker.showPrivacyIfNeeded(getActivity(), new LoginChecker.LoginCallback() {
                    @Override
                    public void onResult(boolean success) {

                    }
                });
                return;
            }
            if (Utils.isFastClick()) {
                return;
            }
            JSONObject item = (JSONObject) v.getTag();
            Intent intent = null;
            try {
                // If parsing or putExtra throws, intent stays null and nothing is started.
                intent = DeepLinkUtils.parseIntent(item.optString("action"), getActivity().getApplicationContext(), true);
                // The contextMap from the last 20017 reply is attached only when it has entries.
                if (contextMap != null && contextMap.size() > 0) {
                    intent.putExtra("contextMap", contextMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (intent != null)
                DeepLinkUtils.startIntent(getActivity(), intent);
        }
    };

    public static HallFragment newInstance() {
        HallFragment fragment = new HallFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so getMessage gets events for the
        // fragment's whole life, including before initViews has run.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // handleMessage checks this field, so replies that arrive after destruction are dropped
        // instead of reaching released views.
        handler = null;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // Restarts poster auto-scroll and closes a second floor that may still be open from a deep
        // link started by onTwoLevel.
        roomListView.startAutoScroll();
        twoLevelHeader.finishTwoLevel();
        super.onResume();
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.fragment_category_room, null);
    }


    @Override
    protected void initViews() {
        whiteBackground = findContentView(R.id.v_white_bg);
        // The white strip's height is 84 dp plus the status bar height.
        whiteBackground.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(84.0F) + StatusBarUtils.getStatusBarHeight()));
        categoryLayout = (RelativeLayout) findContentView(R.id.rl_category);
        baseHeaders = (BaseHeaders) findContentView(R.id.baseHeaders);
        secondFloorLayout = (RelativeLayout) findContentView(R.id.rl_second_floor);
        refreshLayout = (SmartRefreshLayout) findContentView(R.id.hall_smart_refresh);
        roomListView = (CategoryRoomListView) findContentView(R.id.lv_store_content_cr);
        twoLevelHeader = (TwoLevelHeader) findContentView(R.id.header);
        secondFloorImage = (ImageView) findContentView(R.id.second_floor);
        secondFloorHelper = new LoadingMoreView(getActivity());
        secondFloorView = secondFloorHelper.createView();
        roomAdapter = new CategoryRoomAdapter(getActivity());
        // Load-more is guarded by hasMore and loading, so the list cannot start a second page
        // request while one is pending.
        roomListView.setup(secondFloorView, roomAdapter, whiteBackground, new CategoryRoomListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore && !loading) {
                    requestMoreThemes();
                }
            }
        });
        // The background is first set from nextColor. A poster with a pull image then overrides it
        // with white and loads the image into the second floor. Any other poster clears the image
        // and uses its own background color.
        roomListView.setOnPosterScrollListener(new HallHeader.PosterScrollListener() {
            @Override
            public void onPosterChanged(int position, String nextColor) {
                currentPosition = position;
                setTopBackgroundColor(nextColor);
                updateTwoLevelEnabled(currentPosition);
                if (posters != null && posters.size() > 0) {
                    if (posters.get(position).isRemember()) {
                        setTopBackgroundColor("#ffffff");
                        ImageLoader2.loadImage(getActivity(), posters.get(position).getUserName(), secondFloorImage);
                    } else {
                        secondFloorImage.setImageDrawable(null);
                        if (!TextUtils.isEmpty(posters.get(position).getNickName()))
                            secondFloorImage.setBackgroundColor(Color.parseColor(posters.get(position).getNickName()));
                    }
                }
            }
        });
        roomListView.setAdapter(roomAdapter);
        // Returning remember lets the second floor open only for posters with a pull image. In
        // that case, 300 ms later the poster's action is opened as a deep link and the second
        // floor is closed.
        twoLevelHeader.setOnTwoLevelListener(new OnTwoLevelListener() {
            @Override
            public boolean onTwoLevel(RefreshLayout refreshLayout) {
                if (posters.get(currentPosition).isRemember()) {
                    refreshLayout.getLayout().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = null;
                            try {
                                intent = DeepLinkUtils.parseIntent(posters.get(currentPosition).getAvatarUrl(), getContext(), true);
                                if (contextMap != null && contextMap.size() > 0) {
                                    intent.putExtra("contextMap", contextMap);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (intent != null) {
                                DeepLinkUtils.startIntent(getContext(), intent);
                                twoLevelHeader.finishTwoLevel();
                            }
                        }
                    }, 300);
                }
                return posters.get(currentPosition).isRemember();
            }
        });
        refreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader refreshHeader, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // The second-floor layout follows the header offset, capped at the layout height
                // minus the header height. With a 200 header, a 500 offset and a 1000 layout,
                // min(300, 800) gives 300.
                secondFloorLayout.setTranslationY(Math.min(offset - twoLevelHeader.getHeight(), refreshLayout.getLayout().getHeight() - twoLevelHeader.getHeight()));
                // Sends the pull percent to other EventBus subscribers.
                EventBus.getDefault().post(new CategoryEvent("LIVE_SHOW_FRAGMENT_CHANGE_TOP_ALPHA", percent));
            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
                LogUtils.logDebug("TwoLevel", "oldState:" + oldState + " ===== newState:" + newState);
                // Auto-scroll stops when a pull begins and restarts when the refresh finishes, the
                // pull is canceled or the second floor finishes.
                if (newState == RefreshState.PullDownToRefresh) {
                    roomListView.stopAutoScroll();
                } else if (newState == RefreshState.TwoLevelReleased) {
                    secondFloorAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.second_floor);
                    secondFloorImage.startAnimation(secondFloorAnimation);
                } else if (newState == RefreshState.RefreshFinish) {
                    roomListView.startAutoScroll();
                } else if (newState == RefreshState.PullDownCanceled) {
                    roomListView.startAutoScroll();
                } else if (newState == RefreshState.TwoLevel) {
                    refreshLayout.getLayout().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            twoLevelHeader.finishTwoLevel();
                        }
                    }, 300);
                } else if (newState == RefreshState.TwoLevelFinish) {
                    roomListView.startAutoScroll();
                }
            }

            @Override
            public void onHeaderFinish(RefreshHeader refreshHeader, boolean success) {
                roomListView.startAutoScroll();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // A refresh starts over from the first page. finishRefresh runs right after
                // queuing, and handleResult calls it again when the reply arrives.
                startIndex = 0;
                requestThemes();
                refreshLayout.finishRefresh();
            }
        });
        // Load-more is disabled on the layout because paging goes through the list's own
        // LoadMoreListener.
        refreshLayout.setEnableLoadMore(false);
        // Refreshes here only if the fragment was already visible. Otherwise setUserVisibleHint
        // starts the refresh later.
        if (visibleHint)
            refreshLayout.autoRefresh();
    }

    /**
     * 更新二楼开关
     */
    private void updateTwoLevelEnabled(int position) {
        // Turns the two-level header on only for a poster with a pull image. With no posters the
        // setting is left unchanged.
        if (posters != null && posters.size() > 0) {
            boolean wishYou = posters.get(position).isRemember();
            baseHeaders.setEnableTwoLevel(wishYou);
        }
    }

    /**
     * Shares the loading flag with requestMoreThemes, so only one of the two requests is pending
     * at a time. No paging values are sent, so it always fetches from the start.
     */
    private void requestThemes() {
        if (!loading) {
            loading = true;
            secondFloorHelper.setState(0);
            HashMap<Object, Object> rawParams = new HashMap<Object, Object>();
            rawParams.put("tagid", 8);
            TaskRequest task = new TaskRequest(20017, rawParams);
            getTaskHost().addTask(task, getTaskHost(), handler);
        }

    }


    /**
     * Pages the rooms of the last theme by its theme_id, starting after the rooms it already
     * holds.
     */
    private void requestMoreThemes() {
        if (!loading) {
            loading = true;
            secondFloorHelper.setState(1);
            HashMap<Object, Object> rawParams = new HashMap<Object, Object>();
            rawParams.put("startindex", startIndex);
            rawParams.put("recordnum", 20);//表示一次拉20个
            rawParams.put("theme_id", themes.get(themes.size() - 1).theme_id);
            TaskRequest task = new TaskRequest(20018, rawParams);
            getTaskHost().addTask(task, getTaskHost(), handler);
        }
    }

    /**
     * The refresh and loading state are reset first, and the loading indicator is hidden at the
     * end, even when the map is null.
     */
    private void handleResult(Object... ob) {
        refreshLayout.finishRefresh();
        loading = false;
        int result = (Integer) ob[0];
        HashMap<String, Object> map = (HashMap<String, Object>) ob[1];
        if (map != null) {
            int statusCode = (Integer) map.get(ApiConfig.statusCodeKey);
            String message = (String) map.get(ApiConfig.messageKey);
            switch (result) {
                case 20017:
                    if (statusCode == 0) {
                        LinkedList<ShowRoomThemeInfo> themeInfos = (LinkedList<ShowRoomThemeInfo>) map.get("themelist");
                        JSONArray postersJson = (JSONArray) map.get("poster");
                        contextMap = (HashMap<String, String>) map.get("contextMap");
                        if (firstLoad) {
                            firstLoad = false;
                            applyFirstPosterColor(postersJson);
                        }
                        parsePosters(postersJson);
                        // Clamps the index when the new poster list is shorter. For example,
                        // position 4 with 3 posters falls back to 0.
                        if (currentPosition >= posters.size()) {
                            currentPosition = 0;
                        }
                        updateTwoLevelEnabled(currentPosition);
                        if (posters != null && posters.size() > 0) {
                            if (posters.get(currentPosition).isRemember()) {
                                ImageLoader2.loadImage(getActivity(), posters.get(currentPosition).getUserName(), secondFloorImage);
                            } else {
                                secondFloorImage.setImageDrawable(null);
                                if (!TextUtils.isEmpty(posters.get(currentPosition).getNickName()))
                                    secondFloorImage.setBackgroundColor(Color.parseColor(posters.get(currentPosition).getNickName()));
                            }
                        }
                        roomListView.bindData(postersJson, contextMap);
                        // Themes are replaced only by a non-empty list, so an empty reply keeps
                        // the old themes. If the last theme holds 12 rooms, startIndex becomes 12
                        // for the next 20018.
                        if (themeInfos != null && !themeInfos.isEmpty()) {
                            themes.clear();
                            themes.addAll(themeInfos);
                            startIndex = themes.get(themes.size() - 1).roominfolist.size();
                            hasMore = true;
                            secondFloorHelper.setState(0);
                        }
                        JSONArray smallPosters2 = (JSONArray) map.get("poster2");
                        roomAdapter.setData(themes);
                        roomAdapter.notifyDataSetChanged();


                    } else {
                        Utils.showToast(getActivity(), message);
                    }
                    break;

                case 20018:
                    if (statusCode == 0) {
                        // New rooms are appended to the last theme. A page of 20 at startIndex 12
                        // moves it to 32 and keeps hasMore true, while fewer than 20 end paging.
                        ArrayList rooms = (ArrayList) map.get("rooms");
                        if (rooms == null || rooms.isEmpty()) {
                            hasMore = false;
                        } else {
                            if (rooms.size() < 20) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            ShowRoomThemeInfo themeInfo = themes.get(themes.size() - 1);
                            themeInfo.roominfolist.addAll(rooms);
                            startIndex = themeInfo.roominfolist.size();
                        }
                        if (hasMore) {
                            secondFloorHelper.setState(0);
                        } else {
                            secondFloorHelper.setState(3);
                        }
                        roomAdapter.setData(themes);
                        roomAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showToast(getActivity(), message);
                    }
                    break;
            }
        }
        Utils.hideLoading(getActivity());
    }

    /**
     * The null check matches onDestroy clearing this field. Exceptions from handleResult are
     * caught, so one malformed reply does not take the screen down.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            try {
                handleResult(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Runs on the main thread as ThreadMode.MAIN asks. The poster-control action expects a Boolean
     * that tells whether to pause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(CategoryMessageEvent event) {
        switch (event.getAction()) {
            case "CATEGORY_UPDATE_STATUSBAR_COLOR":
                reloadRoomList();
                break;

            case "CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER":
                boolean isPause = (Boolean) event.getData();
                if (isPause) {
                    roomListView.stopAutoScroll();
                } else {
                    roomListView.startAutoScroll();
                }
                break;
        }
    }

    /**
     * Checks for null because events can arrive between registration in onCreate and initViews
     * creating the list.
     */
    private void reloadRoomList() {
        if (roomListView != null) {
            roomListView.applyPercent();
        }
    }

    /**
     * An empty color keeps the current background, and a color that cannot be parsed falls back to
     * white. For example, the single space from applyFirstPosterColor is not empty, so parseColor
     * throws and white is used.
     */
    private void setTopBackgroundColor(String nextColor) {
        if (!TextUtils.isEmpty(nextColor)) {
            try {
                categoryLayout.setBackgroundColor(Color.parseColor(nextColor));
            } catch (Exception e) {
                categoryLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
    }

    /**
     * 解析posters
     */
    private void parsePosters(JSONArray postersJson) {
        // Clears the list first so it mirrors only the latest reply. A null or empty array leaves
        // it empty, and updateTwoLevelEnabled then changes nothing.
        posters.clear();
        if (postersJson != null && postersJson.length() > 0) {
            for (int i = 0; i < postersJson.length(); i++) {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setUserName(postersJson.optJSONObject(i).optString("pullImage"));
                accountInfo.setNickName(postersJson.optJSONObject(i).optString("backColor"));
                accountInfo.setAvatarUrl(postersJson.optJSONObject(i).optString("action"));
                accountInfo.setRemember(postersJson.optJSONObject(i).optString("pullImage").equals("") ? false : true);
                posters.add(accountInfo);
            }
        }
    }

    /**
     * Colors the top bar from the first poster's backColor. With no posters, the single-space
     * value sends setTopBackgroundColor to its white fallback.
     */
    private void applyFirstPosterColor(JSONArray postersJson) {
        String nextColor;
        if (postersJson != null && postersJson.length() > 0) {
            nextColor = postersJson.optJSONObject(0).optString("backColor");
        } else {
            nextColor = " ";
        }
        setTopBackgroundColor(nextColor);
    }

    @Override
    public void loadData() {
    }

    /**
     * Becoming visible after the views exist starts a fresh refresh each time.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visibleHint = isVisibleToUser;
        if (isVisibleToUser && refreshLayout != null)
            refreshLayout.autoRefresh();
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Does the same reset and theme request as the SmartRefreshLayout refresh, for the
     * PullToRefreshAnchorView callback.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshAnchorView view) {
        startIndex = 0;
        requestThemes();
    }

    @Override
    public void onPause() {
        // Paired with startAutoScroll in onResume, so posters do not scroll while the fragment is
        // paused.
        roomListView.stopAutoScroll();
        super.onPause();
    }
}
