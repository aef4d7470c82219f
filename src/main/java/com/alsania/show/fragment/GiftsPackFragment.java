/*
 * Shows a paged grid of gift packs for one room and anchor, fetched in pages of 20. A pull-down
 * refresh or a scroll to the last cell calls requestGifts, which queues request 20014 with the
 * current startIndex. The reply comes back on the handler and passes through handleResult into
 * appendGifts. The adapter displays the shared list gifts, which is padded with null cells to fill
 * each row of four and then gets a null footer cell. The loading flag stops a second request while
 * one is pending, and startIndex, hasMore and loadMode carry paging state between calls.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.mifeng.ui.R;
import com.alsania.adapter.GiftPackAdapter;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.ShowGiftPack;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftsPackFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener {

    private GridView giftGrid;
    private PullToRefreshView refreshView;
    /**
     * Offset of the next page. A refresh resets it to 0 and each non-empty page adds its size, so
     * handleResult can also treat 0 as a refresh.
     */
    private int startIndex = 0;
    private boolean hasMore = true;
    private GiftPackAdapter giftAdapter;
    private boolean loading = false;
    /**
     * loadMode is set to this or refreshType before each request, so appendGifts knows whether an
     * old footer cell must be dropped.
     */
    private final int loadMoreType = 1;
    private final int refreshType = 2;
    private int loadMode;
    private ArrayList<ShowGiftPack> gifts = new ArrayList<ShowGiftPack>();
    private int anchorUid;
    private int roomId;
    /**
     * Runs handleResult with the request code from what and the result map from obj. handleResult
     * reads only those first two values.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleResult(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * initViews reads the arguments back under these same keys, so the keys must stay in step.
     */
    public static GiftsPackFragment newInstance(int roomId, int anchor) {
        GiftsPackFragment fragment = new GiftsPackFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("roomid", roomId);
        bundle.putInt("anchor_uid", anchor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.fragment_gift_packet, null);
    }

    @Override
    protected void initViews() {
        roomId = getArguments().getInt("roomid");
        anchorUid = getArguments().getInt("anchor_uid");
        refreshView = (PullToRefreshView) findContentView(R.id.refresh_activity);
        giftGrid = (GridView) findContentView(R.id.gv_gift_packet);
        giftAdapter = new GiftPackAdapter(getTaskHost(), gifts);
        giftGrid.setAdapter(giftAdapter);
        // The last scroll state is kept because onScroll also fires when the grid is only laid
        // out. Requiring a non-idle state keeps a plain layout pass from loading the next page.
        giftGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int newState) {
                scrollState = newState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The last visible position equals the last item, e.g. first 16, visible 8, total
                // 24 gives 16 + 8 - 1 = 23 = 24 - 1.
                if (scrollState != SCROLL_STATE_IDLE
                        && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                    // not loading and has more
                    if (hasMore && !loading) {
                        loadMode = loadMoreType;
                        giftAdapter.setFooterState(loadMoreType);
                        requestGifts();
                    }
                }
            }

        });
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.startHeaderRefresh();
    }

    /**
     * Clears the refresh header and the loading flag before any early return, so a null map or an
     * error status still lets the next request run.
     */
    private void handleResult(Object... ob) {
        Utils.dismissLoading((Context) null);
        refreshView.finishHeaderRefresh();
        loading = false;
        int result = (Integer) ob[0];
        HashMap<String, Object> map = (HashMap<String, Object>) ob[1];
        if (map == null) {
            return;
        }
        int statusCode = (Integer) map.get(ApiConfig.statusCodeKey);
        String message = (String) map.get(ApiConfig.messageKey);
        switch (result) {

            case 20014:
                if (statusCode == 0) {
                    // This local list shadows the field. this.gifts is the list the adapter shows.
                    ArrayList<ShowGiftPack> gifts = (ArrayList<ShowGiftPack>) map.get("giftpack");
                    if (gifts == null || gifts.isEmpty()) {
                        hasMore = false;
                        // A refresh that returns no items still clears the old list, so the grid
                        // shows only the footer cell.
                        if (startIndex == 0) {// 刷新
                            this.gifts.clear();
                        }
                    } else {
                        if (startIndex == 0) {// 刷新
                            this.gifts.clear();
                        }
                        // A page shorter than the 20 requested ends paging. For example, 13 items
                        // set hasMore to false and move startIndex on by 13.
                        if (gifts.size() < 20) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        startIndex += gifts.size();
                    }
                    appendGifts(gifts);
                    giftAdapter.notifyDataSetChanged();
                } else {
                    Utils.showToast(getActivity(), message);
                }
                break;
        }

    }

    /**
     * For a page of 22 items on an empty list, 22 % 4 = 2, so two nulls fill the row to 24 and one
     * more null is the footer, 25 cells in all.
     */
    private void appendGifts(ArrayList<ShowGiftPack> gifts) {
        if (loadMode == loadMoreType && giftAdapter.hasFooter()) {// 如果是加载更多，则删除最后一项FooterView
            this.gifts.remove(this.gifts.get(this.gifts.size() - 1));
        }
        // 判断是否返回的数据是否为空
        if (gifts != null && !gifts.isEmpty()) {
            this.gifts.addAll(gifts);
            // 补齐最后一行（每行4个），再加一项FooterView
            int moreSize = this.gifts.size() % 4;
            if (moreSize == 1) {
                this.gifts.add(null);
                this.gifts.add(null);
                this.gifts.add(null);
            } else if (moreSize == 2) {
                this.gifts.add(null);
                this.gifts.add(null);
            } else if (moreSize == 3) {
                this.gifts.add(null);
            }
            this.gifts.add(null);
        }
        if (this.gifts.size() == 0) {// 如果列表为空
            this.gifts.add(null);
        }
        giftAdapter.setFooterVisible(true);
        // The footer keeps its loading state only when more pages exist and this page had items.
        // Every other case falls through to footer state 2.
        if (hasMore && gifts != null) {
            if (!gifts.isEmpty()) {
                return;
            }
        }
        // 如果已经没有更多数据了，则把FooterView的文字换成没有更多了的字样
        giftAdapter.setFooterState(2);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A refresh that arrives during a pending load is closed at once. startIndex is left
        // alone, so the pending page still lands at its own offset.
        if (loading) {
            view.finishHeaderRefresh();
            return;
        }
        startIndex = 0;
        loadMode = refreshType;
        requestGifts();
    }

    /**
     * recordnum 20 matches the page-size test in handleResult. The room and anchor ids come from
     * the arguments read in initViews.
     */
    private void requestGifts() {
        if (!loading) {
            loading = true;
            HashMap<Object, Object> rawParams = new HashMap<Object, Object>();
            TaskRequest task = new TaskRequest(20014, rawParams);
            rawParams.put("recordnum", 20);
            rawParams.put("startindex", startIndex);
            rawParams.put("type", 1);
            rawParams.put("roomid", roomId);
            rawParams.put("anchor_uid", anchorUid);
            getTaskHost().addTask(task, getActivity(), handler);
        }
    }

    /**
     * Left empty because loading is driven by the header refresh and by scrolling.
     */
    @Override
    public void loadData() {
    }
}
