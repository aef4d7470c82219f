/*
 * Lists store items and keeps a StoreShowFragment's balance label current. onCreate registers a
 * broadcast receiver on the host activity and loads the login info; onHeaderRefresh queues the
 * balance task, and the handler routes its reply to handleResult, which ends the pull animation.
 * onDestroy clears the handler and unregisters the receiver.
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
import com.alsania.adapter.StoreAdapter;
import com.alsania.data.PropItem;
import com.alsania.data.UserInfo;
import com.alsania.fragment.StoreShowFragment;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the store item list. A pull or a "com.alsania.refresh.stor" broadcast reloads the wallet
 * balance (task 200025) into showFragment.moneyView.
 */
public class StoreFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * items and showFragment are set only by the two-argument constructor; with the empty
	 * constructor both stay null, so no adapter is made and no balance is written.
	 */
	private List<PropItem> items;
	private StoreAdapter adapter;
	private PullToRefreshView refreshView;
	private ListView listView;
	/**
	 * True while a balance request runs, so further pulls or broadcasts send nothing until its
	 * reply arrives.
	 */
	private boolean loading;
	private UserInfo userInfo;
	private BaseActivity activity;
	private Context context;
	private StoreShowFragment showFragment;
	/**
	 * Last balance read from a successful reply; starts at 0.
	 */
	private int money = 0;
	private StoreReceiver receiver;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets handler to null, so a reply still queued at that point is dropped
			// here.
			if (handler == null) {
				return;
			}
			handleResult(msg.what, msg.obj, msg.arg1);
		}
	};

	public StoreFragment() {
	}

	public StoreFragment(List<PropItem> i, StoreShowFragment s) {
		items = i;
		showFragment = s;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BaseActivity, which both registers the receiver and runs tasks; its
		// application context is kept for toasts and tasks.
		activity = (BaseActivity) getActivity();
		context = activity.getApplicationContext();
		receiver = new StoreReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alsania.refresh.stor");
		activity.registerReceiver(receiver, filter);
		userInfo = AppPreferences.loadLoginInfo(context);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.refresh_layout, null,
				false);
		refreshView = (PullToRefreshView) view
				.findViewById(R.id.refresh_activity);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) view.findViewById(R.id.lv_store_content);
		// An adapter is attached only for a non-empty list; otherwise the list has none.
		if (items != null && items.size() > 0) {
			adapter = new StoreAdapter(getActivity(), items, showFragment);
			listView.setAdapter(adapter);
		}
		return view;
	}

	/**
	 * Always clears loading and stops the header animation, then for task 200025 with status 0
	 * writes the "money" value to the balance label, or shows the message on failure.
	 */
	public void handleResult(Object... params) {
		loading = false;
		refreshView.finishHeaderRefresh();
		int what = (Integer) params[0];
		HashMap<String, Object> map = (HashMap<String, Object>) params[1];
		
		if (null != map) {
			Integer statuscode = (Integer) map.get(ApiConfig.statusCodeKey);
			String message = (String) map.get(ApiConfig.messageKey);
			if (what == 200025) {
				if (statuscode == 0) {
					money = (Integer) map.get("money");
					if (showFragment != null) {
						showFragment.moneyView.setText("" + money);
					}
				} else {
					Utils.showToast(context, message);
				}
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (!loading) {
			loading = true;
			HashMap<Object, Object> parameters = new HashMap<Object, Object>();
			parameters.put("uid", userInfo.getUserId());
			TaskRequest mRequest = new TaskRequest(200025, parameters);
			activity.addTask(mRequest, context, handler);
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the handler first lets its null check drop late replies; the receiver is
		// unregistered from the same activity that registered it.
		handler = null;
		super.onDestroy();
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}
	}

	/**
	 * 接受广播 刷新钱包信息
	 *
	 */
	private class StoreReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// refreshView is set in onCreateView, so this relies on the view having been created.
			refreshView.startHeaderRefresh();
		}

	}
}
