/*
 * Sends requests for an audio live room and turns their replies into room state changes, toasts
 * and callback events. The pretty-number and clothes requests go through HttpRequest2, each with
 * its own finish listener. Game-ticket, subscribe and anonymous requests are queued as
 * TaskRequests whose replies come back through the shared Handler into handleResponse, which
 * branches on the request code. The activity and the callback are held weakly and read again at
 * each use. release clears both references and drops messages already queued on the handler.
 */
package com.alsania.show.view;

import android.os.Handler;
import android.os.Message;

import com.mifeng.ui.R;
import com.alsania.data.UserInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.net.ResponseParser;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;
import com.alsania.view.AlterDialog;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 音频直播间的请求与回调处理
 */
public class AudioShowController {

	/**
	 * Each message is unpacked into handleResponse's varargs as what, obj and arg1, in that order;
	 * handleResponse reads only the first two.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (AudioShowController.this.handler == null)
				return;

			handleResponse(msg.what, msg.obj, msg.arg1);
		}
	};
	/**
	 * Weak references let the activity and the callback be collected while a request is pending;
	 * getListener and getActivity return null once a reference is cleared or collected.
	 */
	private Reference<AudioShowCallback> listenerRef;
	private Reference<AudioShowActivity> activityRef;
	/**
	 * Shared by requestBeautyNumber and requestClothes: it is true from the start of either
	 * request until that request's finish listener runs. A call made in that window by either
	 * method is dropped, not queued.
	 */
	private boolean requesting;

	public AudioShowController(AudioShowActivity activity, AudioShowCallback listenr) {
		activityRef = new WeakReference<>(activity);
		listenerRef = new WeakReference<>(listenr);
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * After this, getListener returns null, so HTTP replies that arrive later raise no events, and
	 * task replies still waiting on the handler are discarded.
	 */
	public void release() {
		if (listenerRef != null)
			listenerRef.clear();
		if (activityRef != null)
			activityRef.clear();
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	private AudioShowCallback getListener() {
		return listenerRef == null ? null : listenerRef.get();
	}

	private AudioShowActivity getActivity() {
		return activityRef == null ? null : activityRef.get();
	}

	/**
	 * The listener gets a BEAUTY_NUMBER event only when the parsed map holds "prop_list". A
	 * response that is not a JSONObject just resets the flag and raises no event.
	 */
	public void requestBeautyNumber() {
		if (!requesting) {
			requesting = true;
			RequestParams params = new RequestParams();
			String url = HttpRequest2.buildUrl(ApiConfig.prettyNoUrl, 1);
			RequestOptions options = new RequestOptions(1);
			HttpRequest2 request = new HttpRequest2(url, params, options, ShowSelfApp.getInstance().getApplicationContext());
			request.execute(new OnRequestFinishListener() {

				@Override
				public void onRequestFinish(HttpRequest2 requestInfo, Object response) {
					// The flag is reset before parsing, so a failed or unparseable reply does not
					// block later requests.
					requesting = false;
					if (response instanceof JSONObject) {
						JSONObject content = (JSONObject) response;
						HashMap<Object, Object> data = ResponseParser.parseBeautyNumbers(content.toString());
						if (data != null && data.containsKey("prop_list") && getListener() != null) {
							getListener().onEvent(AudioShowCallback.EventType.BEAUTY_NUMBER, data.get("prop_list"));
						}
					}
				}
			});
		}
	}

	/**
	 * Works like requestBeautyNumber but raises a CLOTH event. Because both methods share the
	 * requesting flag, calling this while a pretty-number request is pending does nothing.
	 */
	public void requestClothes() {
		if (!requesting) {
			requesting = true;
			RequestParams params = new RequestParams();
			String url = HttpRequest2.buildUrl("v2/users/clothes", 1);
			RequestOptions options = new RequestOptions(1);
			HttpRequest2 request = new HttpRequest2(url, params, options, ShowSelfApp.getInstance().getApplicationContext());
			request.execute(new OnRequestFinishListener() {

				@Override
				public void onRequestFinish(HttpRequest2 requestInfo, Object response) {
					requesting = false;
					if (response instanceof JSONObject) {
						JSONObject content = (JSONObject) response;
						HashMap<Object, Object> data = ResponseParser.parseClothes(content.toString());
						if (data != null && data.containsKey("prop_list") && getListener() != null) {
							getListener().onEvent(AudioShowCallback.EventType.CLOTH, data.get("prop_list"));
						}
					}
				}
			});
		}
	}

	/**
	 * The reply is handled in handleResponse's 20116 branch, which forwards "ticket" as a
	 * GAME_TICKET event when that value is present.
	 */
	public void requestGameTicket(UserInfo userInfo) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("uid", userInfo.getUserId());
		RequestDispatcher.sendRequestWithHandler(new TaskRequest(20116, params), getActivity(), handler);
	}

	/**
	 * When hasSubscribed is 1, a confirm dialog appears first and a positive answer sends action
	 * 35. When it is 0, action 34 is sent at once. Any other value sends nothing. Both actions go
	 * as task 20004 with roomid and fuid.
	 */
	public void toggleSubscribe(final int fuid) {
		if (getActivity().hasSubscribed == 1) {
			Utils.showCustomDialog(getActivity(), Utils.getString(R.string.startremind_title),
					"您确定要取消订阅主播" + getActivity().anchorInfo.getAnchor_nickname() + "的开播通知吗？", Utils.getString(R.string.negative),
					Utils.getColor(R.color.custom_dialog_negative), Utils.getString(R.string.positive),
					Utils.getColor(R.color.custom_dialog_positive), new UserActionListener() {
						@Override
						public void userAction(boolean positive) {
							if (!positive)
								return;
							HashMap<Object, Object> params = new HashMap<Object, Object>();
							params.put("roomid", getActivity().getRoomId());
							params.put("fuid", fuid);
							params.put("action", 35);
							TaskRequest request = new TaskRequest(20004, params);
							getActivity().addTask(request, getActivity(), handler);
						}
					}, true);
		} else if (getActivity().hasSubscribed == 0) {
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("roomid", getActivity().getRoomId());
			params.put("fuid", fuid);
			params.put("action", 34);
			TaskRequest request = new TaskRequest(20004, params);
			getActivity().addTask(request, getActivity(), handler);
		}

	}

	/**
	 * Sends the flipped value: anonymous 0 sends def_anonymous 1, and 1 sends 0. roomInfo2 itself
	 * is flipped only in handleResponse, after a status-0 reply.
	 */
	public void toggleAnonymous(int anonymous) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", getActivity().getRoomId());
		params.put("action", 55);
		params.put("def_anonymous", 1 - anonymous);
		TaskRequest request = new TaskRequest(20004, params);
		getActivity().addTask(request, getActivity(), handler);
	}

	/**
	 * The loading dialog is dismissed and the activity is removed from RequestDispatcher before
	 * anything else, so this happens even when data is null or the status is an error. Status 0 is
	 * handled per request code, -300 opens the recharge dialog, and any other status toasts the
	 * server message.
	 */
	@SuppressWarnings("unchecked")
	private void handleResponse(Object... objs) {
		Utils.dismissLoading(getActivity());
		RequestDispatcher.removeActivity(getActivity());
		int what = (Integer) objs[0];
		HashMap<Object, Object> data = (HashMap<Object, Object>) objs[1];
		if (data != null) {
			int statusCode = (Integer) data.get(ApiConfig.statusCodeKey);
			String message = (String) data.get(ApiConfig.messageKey);
			if (statusCode == 0) {
				if (what == 20004) {
					int action = (Integer) data.get("action");
					switch (action) {
					case 34:
					case 35:
						String affinityToast = null;
						int affinityValue;
						// hasSubscribed is read before it is flipped, so 0 here means a subscribe
						// was just confirmed and the "15On" text is used. If the affinity value is
						// 5, the toast text gets "5" appended; a value of 0 leaves the text as it
						// is.
						if (getActivity().hasSubscribed == 0) {
							affinityToast = Utils.getString(R.string.affinity_online_notice);
							affinityValue = ShowSelfApp.getAffinityValue("15On");
						} else {
							affinityToast = Utils.getString(R.string.affinity_cancel_online_notice);
							affinityValue = ShowSelfApp.getAffinityValue("15Off");
						}
						if (affinityValue != 0) {
							affinityToast += affinityValue;
						}
						Utils.showToast(affinityToast);
						// The flag flips between 0 and 1 only after the server reports success, so
						// the local flag follows the confirmed state.
						getActivity().hasSubscribed = 1 - getActivity().hasSubscribed;
						if (getListener() != null)
							getListener().onEvent(AudioShowCallback.EventType.LIVE_REMIND, null);
						break;
					case 55:
						Utils.showToast(message);
						// The anonymous name is stored only when switching from 0, and before the
						// flip.
						if (getActivity().roomInfo2.getAnonymous() == 0)
							getActivity().roomInfo2.setAnonymousName((String) data.get("anonyname"));
						getActivity().roomInfo2.setAnonymous(1 - getActivity().roomInfo2.getAnonymous());
						if (getListener() != null)
							getListener().onEvent(AudioShowCallback.EventType.ANONYMOUS, null);
						break;
					}
				} else if (what == 20111) {
					Utils.showToast(message);
				} else if (what == 20116) {
					// 游戏房票券
					if (data.get("ticket") != null && getListener() != null) {
						getListener().onEvent(AudioShowCallback.EventType.GAME_TICKET, data.get("ticket"));
					}
				} else if (what == 20118) {
					// A non-zero "money" value replaces roomInfo2's money; zero keeps the old
					// value.
					int award_pretty_no = (Integer) data.get("money");
					if (award_pretty_no != 0) {
						getActivity().roomInfo2.setMoney(award_pretty_no);
					}
					Utils.showToast(message);
				}
			} else if (statusCode == -300) {
				showGetMoneyDialog(message);
			} else
				Utils.showToast(message);
		}
	}

	/**
	 * The single button opens recharge; the isFastDoubleClick guard keeps a quick second tap from
	 * opening it twice.
	 */
	private void showGetMoneyDialog(String message) {
		Utils.showSingleButtonDialog(getActivity(), Utils.getString(R.string.sweet_hint), message, Utils.getString(R.string.get_money_free),
				new AlterDialog.ButtonCallback() {
					@Override
					public void onPressed() {
						if (Utils.isFastDoubleClick())
							return;
						GoldHelper.openRecharge(getActivity());
					}
				});
	}

}
