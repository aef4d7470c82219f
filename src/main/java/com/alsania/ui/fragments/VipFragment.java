/*
 * Shows a list of VIP goods in a store screen and reacts to the server replies and payment results
 * that reach its handler. Every message arrives on one Handler. Message 1 carries a payment SDK
 * result string. Any other `what` value is treated as an operation code and passed, with its
 * response map, to handleResponse. Pulling the refresh view sends operation 200025 with the user
 * id, and the reply writes the balance into the owning StoreShowFragment's money view. The
 * refreshing flag blocks a second request until any reply comes back, and onDestroy clears the
 * handler so late messages are ignored.
 */
package com.alsania.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.PayTask;
import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.adapter.GoodsAdapter;
import com.alsania.data.AppConfig;
import com.alsania.data.UserInfo;
import com.alsania.data.VipInfo;
import com.alsania.fragment.StoreShowFragment;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;
import com.alsania.view.PullToRefreshView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VipFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {
	private Context context;
	private ListView listView;
	private GoodsAdapter adapter;
	/**
	 * Host activity cast to BaseActivity. It is used to queue requests, start payment and show
	 * dialogs, so the fragment must be attached to a BaseActivity.
	 */
	private BaseActivity activity;
	private LinearLayout headerLayout;
	private ImageView levelImage3;
	private ImageView levelImage2;
	private ImageView levelImage1;
	private ImageLoader imageLoader;
	private AppConfig imageUrls;
	private UserInfo userInfo;
	private LinearLayout myVipLayout;
	/**
	 * Cleared when an operation 10076 reply arrives; nothing in this class sets it.
	 */
	boolean paying;
	private PullToRefreshView refreshView;
	private boolean refreshing;
	/**
	 * Starts as an empty list, so a fragment built with the no-argument constructor shows no
	 * adapter.
	 */
	private List<VipInfo> vipItems = new ArrayList<VipInfo>();
	/**
	 * Created on the thread that builds the fragment, so messages posted from the payment thread
	 * are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The check reads the outer field, which onDestroy sets to null, so messages delivered
			// after destruction do nothing.
			if (handler == null) {
				return;
			}
			try {
				switch (msg.what) {
				case 1:
					String resultStr = (String) msg.obj;
					dismissProgress();
					// Takes the text between "resultStatus={" and "};memo=". For example,
					// "resultStatus={9000};memo={};result={...success=\"true\"...}" gives "9000".
					// If either marker is missing, substring throws and the catch below swallows
					// it, so no toast appears.
					String resultStatus = resultStr.substring(resultStr.indexOf("resultStatus={") + "resultStatus={".length(),resultStr.indexOf("};memo=")).trim();
					boolean success = resultStr.contains("success=\"true\"");
					// A recharge counts as successful only when the status is "9000" and the
					// result also contains success="true". Any other combination shows the failure
					// toast.
					if ("9000".equals(resultStatus) && success) {
						Utils.showToast(context, R.string.recharge_success);
					} else {
						Utils.showToast(context, R.string.recharge_fail);
					}
					break;
				default:
					handleResponse(msg.what, msg.obj, msg.arg1);
					break;
				}
				super.handleMessage(msg);
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}

	};
	private ProgressDialog progressDialog = null;

	private StoreShowFragment storeFragment;

	/**
	 * Used when the framework recreates the fragment. In that case the list stays empty and
	 * storeFragment stays null.
	 */
	public VipFragment() {
	}

	public VipFragment(List<VipInfo> vipsList,StoreShowFragment objStorefragment) {
		this.vipItems = vipsList;
		storeFragment = objStorefragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) getActivity();
		// The application context is kept for toasts and requests, so these do not hold the
		// activity.
		context = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.refresh_layout, null, false);
		imageLoader = ImageLoader.getInstance(getActivity());
		imageUrls = AppConfig.getInstance();
		refreshView = (PullToRefreshView) root
				.findViewById(R.id.refresh_activity);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) root.findViewById(R.id.lv_store_content);
		headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.vip_content_header, null);
		headerLayout.setVisibility(View.GONE);

		// The adapter is only attached when there are items. It gets the same handler, so whatever
		// it posts through the handler lands in handleMessage.
		if (vipItems != null && vipItems.size() > 0) {
			adapter = new GoodsAdapter(activity, vipItems, handler);
			listView.setAdapter(adapter);
		}
		imageLoader.displayImage(imageUrls.getImageUrl(3, 0), levelImage3);
		imageLoader.displayImage(imageUrls.getImageUrl(2, 0), levelImage2);
		imageLoader.displayImage(imageUrls.getImageUrl(1, 0), levelImage1);
		myVipLayout = (LinearLayout) headerLayout
				.findViewById(R.id.ll_vip_content_myvip);
		// Login info is loaded here, so onHeaderRefresh relies on the view having been created
		// first.
		userInfo = AppPreferences.loadLoginInfo(context);
		return root;
	}

	/**
	 * Expects args[0] to be the operation code as an Integer and args[1] to be the response map;
	 * the third value is not read. Every reply, whatever its code, ends the refresh state first,
	 * so a failed call does not leave the pull spinner running.
	 */
	public void handleResponse(final Object... args) {
		refreshing = false;
		refreshView.finishHeaderRefresh();
		Utils.dismissLoading((Context) null);
		int operatetion = (Integer) args[0];
		HashMap<String, Object> response = (HashMap<String, Object>) args[1];
		if (response != null) {
			Integer statusCode = (Integer) response.get(ApiConfig.statusCodeKey);
			String message = (String) response.get(ApiConfig.messageKey);
			switch (operatetion) {
			case 10076:
				paying = false;
				if (statusCode == 0) {
					final Integer ret = (Integer) response.get("ret");
					final String retMsg = (String) response.get("retmsg");
					// ret 0 means retmsg holds a URL-encoded payment order string. Any other ret
					// shows retmsg to the user as an alert.
					if (ret != null && ret == 0) {
						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								// The order string is decoded before it is handed to PayTask.pay,
								// which waits for the payment to finish.
								String resultInfo = URLDecoder.decode(retMsg);
								String result = new PayTask((Activity) activity).pay(resultInfo, true);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						};
						// Runs the waiting pay call on its own thread. The result comes back to
						// handleMessage as what=1.
						Thread payThread = new Thread(payRunnable);
						payThread.start();

					} else {
						showRechargeAlert(retMsg);
					}
				} else {
					Utils.showToast(context, message);
				}
				break;

			case 10079:
				Utils.showToast(context, message);
				if (statusCode == 0) {
					// After success the list header refresh is started again, which leads back to
					// the balance request.
					refreshView.startHeaderRefresh();
				}
				break;

			case 200025:
				if (statusCode == 0) {
					// Reads "money" as an Integer. For example, money 120 shows "120" in the
					// store's balance view when a StoreShowFragment was passed in.
					int totalZunInteger = (Integer) response.get("money");
					if (storeFragment != null) {
						storeFragment.moneyView.setText(totalZunInteger + "");
					}
				} else {
					Utils.showToast(context, message);
				}
				break;
			case 200043:
				if (statusCode == 0) {
					refreshView.startHeaderRefresh();
					Utils.showToast(context, message);
					// Tells listeners such as WardFragment's receiver to refresh their store data
					// after this success.
					activity.sendBroadcast(new Intent("com.alsania.refresh.stor"));
				} else if (statusCode == -300) {
					showDiamondDialog(message);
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
	public void onDestroy() {
		handler = null;
		super.onDestroy();
	}



	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Ignores pulls while a request is pending; handleResponse clears the flag on any reply.
		if (!refreshing) {
			refreshing = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("uid", userInfo.getUserId());
			TaskRequest taskRequest = new TaskRequest(200025,
					params);
			activity.addTask(taskRequest, context, handler);
		}
	}

	private void showDiamondDialog(String message) {
		// The negative button only closes the dialog. The positive button opens the recharge
		// screen through GoldHelper.
		Utils.showCustomDialog(activity, null, message,
				getString(R.string.negative),
				getResources().getColor(R.color.custom_dialog_negative),
				"获取蜜钻",
				getResources().getColor(R.color.custom_dialog_positive),
				new UserActionListener() {
					@Override
					public void userAction(boolean continueAction) {
						if (continueAction) {
							GoldHelper.openRecharge(activity);
						}
					}
				}, true);
	}

	/**
	 * Drops the reference after dismissing, so a second call does nothing. Any failure while
	 * dismissing is only printed.
	 */
	void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showRechargeAlert(String message) {
		Utils.showCustomDialog(activity, getString(R.string.recharge_alert), message,
				null, 0, getString(R.string.positive),
				getResources().getColor(R.color.custom_dialog_positive), null,
				true);
	}

}
