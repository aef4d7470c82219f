/*
 * Shows a paged list of gift records for the logged-in user, either received or sent, chosen by
 * the isSendOrReciever argument. A pull-down refresh restarts from offset 0 and scrolling to the
 * bottom loads the next page of 20. Both paths go through loadGifts, which holds off further
 * requests while loading is set, then through handleResponse, which appends the page, moves offset
 * forward and sets hasMore and the footer state. requestSeq makes only the newest request's reply
 * update the list.
 */
package com.alsania.show.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mifeng.ui.R;
import com.alsania.data.UserInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiConfig;
import com.alsania.show.adapter.GiftNoticeAdapter;
import com.alsania.show.bean.GiftNotice;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我收到礼物、我送出礼物
 * isSendOrReceive  false 我收到礼物  true 我送出礼物
 */
public class MyGiftsNoticeFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener {
	private GiftNoticeAdapter adapter;
	private PullToRefreshView refreshView;
	private LoadingMoreView footerLoader;
	private ListView listView;
	private View footerView;
	/**
	 * Number of records already loaded; sent as the start parameter of the next request and reset
	 * to 0 by a refresh.
	 */
	private int offset = 0;
	private boolean hasMore = true;
	private boolean loading = false;
	/**
	 * Incremented for each request; a reply is applied only if its captured number still equals
	 * this value.
	 */
	private int requestSeq = 0;
	private int roomId;//房间号
	private int anchorUid;//主播id
	private ArrayList<GiftNotice> giftNotices = new ArrayList<GiftNotice>();
	private boolean isSendOrReceive = false;//false 收到礼物  true 送出礼物
	
	
	public static MyGiftsNoticeFragment newInstance(int roomid,int anchorUid,boolean isSendOrReceive) {
		MyGiftsNoticeFragment sb = new MyGiftsNoticeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("roomid", roomid);
		bundle.putInt("anchor_uid", anchorUid);
		bundle.putBoolean("isSendOrReciever", isSendOrReceive);
		sb.setArguments(bundle);
		return sb;
	}
	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.refresh_layout, null);
	}

	@Override
	protected void initViews() {
		roomId = getArguments().getInt("roomid");
		anchorUid = getArguments().getInt("anchor_uid");
		isSendOrReceive = getArguments().getBoolean("isSendOrReciever");
		listView = (ListView) findContentView(R.id.lv_store_content);
		refreshView = (PullToRefreshView) findContentView(R.id.refresh_activity);
		footerLoader = new LoadingMoreView(getActivity());
		footerView = footerLoader.createView();
		listView.addFooterView(footerView);
		adapter = new GiftNoticeAdapter(giftNotices,getActivity(),anchorUid);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int scrollState;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page only during a scroll or fling, once the last visible row is
				// the last row, footer included: first 12, visible 8, total 20 gives 12 + 8 - 1 =
				// 19 = 20 - 1.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//非空闲状态
					if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {//底部显示
						if (hasMore && !loading) {//还有更多数据
							loadGifts();
						}
					}
				}
			}
		});
		refreshView.setOnHeaderRefreshListener(this);
		// Starting the header refresh is expected to trigger onHeaderRefresh and so the first page
		// load.
		refreshView.startHeaderRefresh();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		offset = 0;
		// Clearing loading lets the refresh start at once; the bumped requestSeq then makes
		// loadGifts discard the older request's reply.
		loading = false;
		loadGifts();
	}

	/**
	 * The loading flag allows only one request at a time; a header refresh replaces one in flight. The footer shows state 0 for the first
	 * page and state 1 for later pages.
	 */
	private void loadGifts() {
		if (!loading) {
			loading = true;
			if (offset == 0) {
				footerLoader.setState(0);
			} else {
				footerLoader.setState(1);
			}
			RequestParams requestParams = new RequestParams();
			// Both endpoints are filled with the user id from stored login info; the anchor uid is
			// only given to the adapter.
			String url = isSendOrReceive ? String.format(ApiConfig.sendedGiftsUrl, AppPreferences.loadLoginInfo(getActivity()).getUserId()) : String.format(ApiConfig.receivedGiftsUrl, AppPreferences.loadLoginInfo(getActivity()).getUserId());
			url = HttpRequest2.buildUrl(url, 1);
			url += "&start=" + offset + "&count=20";
			RequestOptions requestOptions = new RequestOptions(1);
			final int seq = ++requestSeq;
             new HttpRequest2(url, requestParams, requestOptions, getActivity()).execute(new OnRequestFinishListener() {
				@Override
				public void onRequestFinish(HttpRequest2 http, Object obj) {
					// Example: a page request gets seq 1, a refresh then gets seq 2, and when
					// reply 1 arrives it is ignored.
					if (seq == requestSeq) {
						handleResponse(obj);
					}
				}
			});
		}
	}

	protected void handleResponse(Object result) {
		// Runs for every accepted reply, so the refresh header and loading flag are reset even
		// when the result is not JSON or reports an error.
		refreshView.finishHeaderRefresh();
		loading = false;
		if (result instanceof JSONObject) {
			JSONObject data = (JSONObject) result;
			int statuscode = data.optInt("statuscode");
			String message = data.optString("message");
			if (statuscode == 0 && data.optJSONObject("data") != null) {
				ArrayList<GiftNotice> myGiftBeans;
				if (isSendOrReceive) {//我赠送的礼物
					myGiftBeans = GiftNotice.json2MySendGiftBean(data.optJSONObject("data"));
				}else{//我收到的礼物
					myGiftBeans = GiftNotice.json2MyGiftBean(data.optJSONObject("data"));
				}
			
				if (myGiftBeans != null && !myGiftBeans.isEmpty()) {
					if (offset == 0) {
						// A page at offset 0 replaces the list instead of appending to it.
						giftNotices.clear();
					}
					giftNotices.addAll(myGiftBeans);
					// A short page means the end: at offset 40 a reply of 12 items sets offset to
					// 52 and hasMore to false, so the footer switches to state 2.
					if (myGiftBeans.size() < 20) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					offset += myGiftBeans.size();
				} else {
					// A missing or empty page also ends paging without changing the current list.
					hasMore = false;
				}
				if (hasMore) {
					footerLoader.setState(0);
				} else {
					footerLoader.setState(2);
				}
				adapter.notifyDataSetChanged();
			} else {
				// The application context is used for the toast, so it does not depend on the
				// fragment still being attached.
				Utils.showToast(ShowSelfApp.getInstance().getApplicationContext(), message);
			}
		}
	}

	@Override
	public void loadData() {
		
	}

}
