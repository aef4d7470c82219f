/*
 * Lists prize items in a store screen and keeps the shown balance up to date. Operation 200025 is
 * sent with the user id, either when the list is pulled or when a store refresh broadcast arrives.
 * The reply is delivered through the handler to handleResponse, which stores the balance and
 * copies it into the StoreShowFragment's money view. The refreshing flag stops a second request
 * while one is pending. The broadcast receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.alsania.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mifeng.ui.R;
import com.alsania.adapter.WardListAdapter;
import com.alsania.data.UserInfo;
import com.alsania.fragment.StoreShowFragment;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.StorePropBean;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;

/**
 * Store tab listing prize items. Its balance refresh mirrors VipFragment and also runs when the
 * "com.alsania.refresh.stor" broadcast arrives.
 */
public class WardFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {
	private Context context;
	private ListView listView;
	private WardListAdapter adapter;

	private BaseActivity activity;
	private UserInfo userInfo;
	private PullToRefreshView refreshView;
	private boolean refreshing;

	private RefreshReceiver refreshReceiver;
	/**
	 * Last balance read from a 200025 reply; it stays 0 until one succeeds.
	 */
	private int money;
	/**
	 * The check reads the outer field that onDestroy nulls, so replies arriving after destruction
	 * are dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			handleResponse(msg.what, msg.obj, msg.arg1);
		}

	};
	private List<StorePropBean> prizes;

	private StoreShowFragment storeFragment;

	public WardFragment() {
	}

	public WardFragment(List<StorePropBean> prizesList,StoreShowFragment storeFragment) {
		this.prizes = prizesList;
		this.storeFragment = storeFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) getActivity();
		context = activity.getApplicationContext();
		// Registered against the activity, so it hears the broadcast VipFragment sends after its
		// 200043 success.
		refreshReceiver = new RefreshReceiver();
		IntentFilter i = new IntentFilter();
		i.addAction("com.alsania.refresh.stor");
		activity.registerReceiver(refreshReceiver, i);
		// Loaded in onCreate, so a broadcast or pull that comes before the view exists still has a
		// user id.
		userInfo = AppPreferences.loadLoginInfo(context);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.refresh_layout, null, false);
		refreshView = (PullToRefreshView) root
				.findViewById(R.id.refresh_activity);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) root.findViewById(R.id.lv_store_content);

		// The adapter is only attached for a non-empty list; the no-argument constructor leaves
		// prizes null and the list empty.
		if (prizes != null && prizes.size() > 0) {
			adapter = new WardListAdapter(getActivity(), prizes);
			listView.setAdapter(adapter);
		}

		return root;
	}

	/**
	 * args[0] is the operation code and args[1] the response map. The refresh state is cleared for
	 * every reply, including a null map, so the spinner never stays on.
	 */
	public void handleResponse(final Object... args) {
		refreshing = false;
		refreshView.finishHeaderRefresh();
		int operatetion = (Integer) args[0];
		HashMap<String, Object> response = (HashMap<String, Object>) args[1];
		if (response != null) {
			Integer statusCode = (Integer) response.get(ApiConfig.statusCodeKey);
			String message = (String) response.get(ApiConfig.messageKey);
			switch (operatetion) {

			case 200025:
				if (statusCode == 0) {
					// For example, a reply with money 80 stores 80 and shows "80" when a
					// StoreShowFragment was given.
					money = (Integer) response.get("money");
					if (storeFragment != null) {
						storeFragment.moneyView.setText(money + "");
					}
				} else {
					Utils.showToast(context, message);
				}
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Repeated pulls or broadcasts while a request is pending are ignored until handleResponse
		// resets the flag.
		if (!refreshing) {
			refreshing = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("uid", userInfo.getUserId());
			TaskRequest taskRequest = new TaskRequest(200025,
					params);
			activity.addTask(taskRequest, context, handler);
		}
	}

	@Override
	public void onDestroy() {
		// The handler is cleared before the receiver is removed, so any reply still in flight
		// finds it null and returns.
		handler = null;
		super.onDestroy();
		if (refreshReceiver != null) {
			activity.unregisterReceiver(refreshReceiver);
		}
	}

	/**
	 * 接收商城刷新的广播
	 */
	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Asks the refresh view to start its header refresh, the same call VipFragment makes
			// after a successful action.
			refreshView.startHeaderRefresh();
		}

	}

}
