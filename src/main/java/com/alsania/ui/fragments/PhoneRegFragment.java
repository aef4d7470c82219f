/*
 * Runs phone-number sign-in by SMS code: one button asks for a code over HTTP, another sends phone
 * and code as task 1000, and task replies come back through the handler into handleResult. The
 * handler also drives a 60-second countdown that keeps the code button idle while it runs. A
 * shared busy flag lets only one request run at a time. A chosen area other than 86 is prefixed to
 * the phone as "code-number" in every request. On success the screen either logs the user in and
 * finishes the host, or opens the nickname screen for a new account.
 */
package com.alsania.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.AreaInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.ChooseAreaActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.NickNamAfterRegisterActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class PhoneRegFragment extends BaseFragment implements View.OnClickListener {
	
	private EditText phoneInput,pinInput;
	private TextView getPinButton, registerButton,countryTagView;
	private Context context;
	private InputMethodManager inputMethodManager;
	/**
	 * account holds the trimmed phone entry; after a task 1000 success it may gain the area prefix
	 * before it is saved or passed on.
	 */
	private String account, pin, registerType;
	// Passed on for request 20019; this fragment never assigns it
	private String password;
	/**
	 * busy blocks overlapping requests, countingDown blocks code requests during the countdown,
	 * and focusPinInput tells onClick whether the last code request went out, so focus can move to
	 * the code field.
	 */
	private boolean busy, countingDown, focusPinInput;
	/**
	 * countdownMessage is the message id of a countdown tick; it must differ from every task id,
	 * because any other what value is sent to handleResult. randomToken is a four-digit number set
	 * in initViews and sent with each login.
	 */
	private int countdownMessage = 1,randomToken = 0,countdownSeconds;
	private ImageView countryButton;
	private AreaInfo areaInfo;

	/**
	 * Handles two kinds of messages: countdown ticks, which it re-posts every 1000 ms until zero,
	 * and task replies, whose what, obj and arg1 it hands to handleResult.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (handler == null) {
				return;
			}
			try {
				// Each tick lowers the count by one and redraws the button; from 60 the first tick
				// shows 59s, and when the count reaches 0 the label resets and no further tick is
				// posted.
				if (msg.what == countdownMessage) {
					countdownSeconds--;
					updateCountdownText();
					if (countdownSeconds > 0) {
						sendEmptyMessageDelayed(countdownMessage, 1000);
					}
				} else {
					handleResult(msg.what, msg.obj, msg.arg1);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both fields must hold text for updateButtonState(true); clearing either one passes
			// false.
			if (!TextUtils.isEmpty(phoneInput.getText())
					&& !TextUtils.isEmpty(pinInput.getText())) {
				updateButtonState(true);
			} else {
				updateButtonState(false);
			}
		}
	};

	@Override
	public void onDestroy() {
		// Removes any pending tick so no delayed countdown message runs after the fragment is
		// gone.
		handler.removeMessages(countdownMessage);
		super.onDestroy();
	}

	/**
	 * Empty in this class; subclasses can override it to react to the watcher's result.
	 */
	protected void updateButtonState(boolean isEnabled) {
	}

	protected void updateCountdownText() {
		// While time remains the button is greyed, shows the seconds left, and countingDown stops
		// onClick from asking for another code; at zero it gets its normal colour and label back.
		if (countdownSeconds > 0) {
			getPinButton.setTextColor(Color.parseColor("#bfbfbf"));
			getPinButton.setText("重新获取（" + countdownSeconds + "s）");
			countingDown = true;
		} else {
			getPinButton.setTextColor(Color.parseColor("#202020"));
			getPinButton.setText(getString(R.string.register_pin_button));
			countingDown = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.phone_reg_fragment_layout_copy, null);
	}

	/**
	 * Reads params[0] as the request id and params[1] as the reply map, as sent by the handler;
	 * status 0 means success and the id picks the action. Every reply first clears busy and the
	 * progress dialog, so a new request can start.
	 */
	public void handleResult(Object... params) {
		Utils.dismissProgressDialog(context);
		busy = false;
		HashMap<String, Object> map = (HashMap<String, Object>) params[1];
		int what = (Integer) params[0];
		if (null != map) {
			int statuscode = (Integer) map.get(ApiConfig.statusCodeKey);
			String message = (String) map.get(ApiConfig.messageKey);
			if (statuscode == 0) {
				// Request 20019 opens the nickname screen with the current account, the password
				// field and the register type.
				if(what == 20019){
					Intent intent = new Intent(context,NickNamAfterRegisterActivity.class);
					intent.putExtra("account", account);
					intent.putExtra("password", password);
					intent.putExtra("registerType", registerType);
					startActivity(intent);
				}else if (what == 10054) {
					// The tick is queued before the count is set, but it runs later from the
					// message queue, so it already sees 60 and shows 59s.
					handler.sendEmptyMessage(countdownMessage);
					countdownSeconds = 60;
					Utils.showToast(context, message);
				} else if (what == 1000) {
					busy = false;
					Utils.dismissProgressDialog(context);
					// The room id defaults to 0 when the reply has no "downroom" entry; "isnewreg"
					// is read without such a check.
					int downRoom = 0;
					if(map.containsKey("downroom")){
						downRoom = (Integer) map.get("downroom");
					}
					int isNewReg = (Integer) map.get("isnewreg");
					if(null != areaInfo){
					// No area or area 86 keeps the bare number; otherwise area 852 and 12345678
					// give "852-12345678", the same account requestLogin sent.
					if(areaInfo.getAreaCode() != 86){
						account = areaInfo.getAreaCode() + "-" + account;
					}
					}
					// An existing account (isnewreg 0) is saved with password "mb" + token + code,
					// e.g. token 4821 and code 1234 give "mb48211234"; then the loading screen and
					// service start and the host finishes. A new account (1) carries the same
					// values to the nickname screen.
					if (isNewReg == 0) {
						AppPreferenceStore appPreferenceStore = AppPreferenceStore.getInstance();
						appPreferenceStore.setLoginType(0);
						appPreferenceStore.saveAccount(0, account, "mb" + randomToken + pin);
						Intent intent = new Intent(getTaskHost(),
								LoadingActivity.class);
						intent.putExtra("roomid", downRoom);
						startActivity(intent);
						ShowSelfApp.setSdkReady(false);
						context.startService(new Intent(
								context, ShowselfService.class));
						getTaskHost().finish();
						PhotoUtils.init();
					} else if (isNewReg == 1) {
						Intent intent = new Intent(context,
								NickNamAfterRegisterActivity.class);
						intent.putExtra("roomid", downRoom);
						intent.putExtra("account", account);
						intent.putExtra("password", "mb" + randomToken + pin);
						intent.putExtra("registerType", registerType);
						startActivity(intent);
					}
				}
			} else {
				// A failure with the negative status code and a non-empty message goes to
				// ToastHelper; any other failure goes to Utils.showMessage.
				if(statuscode == ApiConfig.statusCodeNegative && !StringUtils.isEmpty(message)){
					com.alsania.helper.ToastHelper.show(getActivity(), message);
				}else{
					Utils.showMessage(message);
				}
			}
		}
	}

	@Override
	public void initViews() {
		context = getActivity();
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// nextInt(9000) gives 0 to 8999, so the token is 1000 to 9999; it stays fixed while these
		// views live and becomes part of the saved password.
		randomToken = new SecureRandom().nextInt(9000) + 1000;
		phoneInput = (EditText) findContentView(R.id.et_phone_reg_num);
		pinInput = (EditText) findContentView(R.id.et_reg_pin);
		getPinButton = (TextView) findContentView(R.id.btn_reg_get_pin);
		registerButton = (TextView) findContentView(R.id.btn_phone_reg);
		countryTagView = (TextView) findContentView(R.id.tv_reg_phone_tag);
		countryButton = (ImageView) findContentView(R.id.iv_more_country);
		getPinButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		countryTagView.setOnClickListener(this);
		countryButton.setOnClickListener(this);
		countingDown = false;
		phoneInput.addTextChangedListener(textWatcher);
		pinInput.addTextChangedListener(textWatcher);
	}

	@Override
	public void loadData() {
		// Hides the keyboard when data loads, using the phone field's window token.
		inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(),0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reg_get_pin:
			// A code is asked for only when no countdown runs; focus moves to the code field only
			// if requestPinCode actually sent a request.
			if (!countingDown) {
				requestPinCode();
				if (focusPinInput) {
					phoneInput.clearFocus();
					pinInput.requestFocus();
				}
			}
			break;
		case R.id.btn_phone_reg:
			submitRegister();
			break;
		case R.id.tv_reg_phone_tag:
		case R.id.iv_more_country:
			// Both the area label and the arrow open the area picker; onActivityResult reads its
			// answer under the same request code.
			Intent intent = new Intent(context, ChooseAreaActivity.class);
			startActivityForResult(intent,ApiConfig.statusCodeFirst);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks phone, then code, showing a hint for the first empty one, and only then hides the
	 * keyboard, sets the register type and calls requestLogin.
	 */
	private void submitRegister() {

		account = phoneInput.getText().toString().trim();
		pin = pinInput.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Utils.showToast(context, getString(R.string.register_get_pin_num_note));
			return;
		}
		if (TextUtils.isEmpty(pin)) {
			Utils.showToast(context, getString(R.string.input_code));
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
		registerType = "mobile";
		requestLogin();
	}

	/**
	 * Rereads the phone and, unless a request is running, shows a progress dialog and queues task
	 * 1000 with account, token and code; the reply returns through handler.
	 */
	private void requestLogin() {
		account = phoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Utils.showToastRes(context, R.string.register_get_pin_num_note);
			return;
		}
		if (!busy) {
			busy = true;
			String message = getString(R.string.logining);
			Utils.showProgressDialog(context, message, false, false);
			HashMap<Object, Object> parameters = new HashMap<Object, Object>();
			if(null != areaInfo){
				if(areaInfo.getAreaCode() != 86){
					parameters.put("account",areaInfo.getAreaCode() + "-" + account);
				}else {
					parameters.put("account", account);
				}
			}else {
				parameters.put("account", account);
			}
			parameters.put("token",randomToken);
			parameters.put("pass", pin);
			TaskRequest mRequest = new TaskRequest(1000, parameters);
			getTaskHost().addTask(mRequest, context, handler);
		}
	}

	/**
	 * Sends type 3 and the phone, prefixed as in the login request, to the code URL; focusPinInput
	 * becomes true only when a request goes out, and stays unchanged while busy.
	 */
	private void requestPinCode() {
		account = phoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Utils.showToastRes(context, R.string.register_get_pin_num_note);
			focusPinInput = false;
			return;
		}
		if (!busy) {
			busy = true;
			focusPinInput = true;
			String message = getString(R.string.getpining);
			Utils.showProgressDialog(context, message, false, false);

			RequestParams requestParams = new RequestParams();
			requestParams.put("type", 3);
			if(null != areaInfo){
				if(areaInfo.getAreaCode() != 86){
					requestParams.put("mobile",areaInfo.getAreaCode() + "-" + account);
				}else {
					requestParams.put("mobile", account);
				}
			}else {
				requestParams.put("mobile", account);
			}
			String url = HttpRequest2.buildUrl(ApiConfig.getCodeAltScript, 0);
			RequestOptions requestOptions = new RequestOptions(1);
			HttpRequest2 httpRequest = new HttpRequest2(url,requestParams, requestOptions , context);
			// This reply does not pass through handleResult, so the listener clears busy and the
			// dialog itself; status 0 starts the countdown as request 10054 does, and a null reply
			// counts as a network error.
			httpRequest.execute(new OnRequestFinishListener() {

				@Override
				public void onRequestFinish(HttpRequest2 request, Object object) {
					busy = false;
					Utils.dismissProgressDialog(context);
					JSONObject jObj = (JSONObject) object;
					if(null != jObj){
						int statuscode = jObj.optInt("statuscode");
						String message = jObj.optString("message");
						if(statuscode == 0){
							handler.sendEmptyMessage(countdownMessage);
							countdownSeconds = 60;
							Utils.showToast(context, message);
						} else {
							Utils.showToast(context, message);
						}
					} else {
						Utils.showToastRes(context, R.string.network_error);
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with the picker's request code and the expected result code is used; the
		// label then reads e.g. "+852   " and the area name, and an empty phone field gets focus.
		if(requestCode == ApiConfig.statusCodeFirst && resultCode == ApiConfig.statusCodeSecond){
			Serializable serializableExtra = data.getSerializableExtra("chooseAreaInfo");
			if(serializableExtra instanceof AreaInfo){
				areaInfo = (AreaInfo) serializableExtra;
				countryTagView.setText("+" + areaInfo.getAreaCode()+"   "+areaInfo.getAreaName());
				if(TextUtils.isEmpty(phoneInput.getText().toString())){
					phoneInput.requestFocus();
				}
			}
		}
	}
}
