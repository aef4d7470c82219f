/*
 * Signs in with phone number and password: submitRegister checks the entries and queues task
 * 10000, and the handler passes the reply to handleResult. On success the account and password are
 * saved, the loading screen opens and the host finishes. The area picker works as on the code
 * screen, prefixing the number with any area code other than 86.
 */
package com.alsania.ui.fragments;

import android.content.Context;
import android.content.Intent;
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
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.ui.ChooseAreaActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class PhoneRegPassWordFragment extends BaseFragment implements View.OnClickListener {
	
	private EditText phoneInput,passwordInput;
	private TextView registerButton,countryTagView;
	private Context context;
	private InputMethodManager inputMethodManager;
	/**
	 * phone and password keep the last submitted entries, so handleResult saves the values that
	 * were sent.
	 */
	private String phone;
	private String password;
	private ImageView countryButton;
	private AreaInfo areaInfo;

	/**
	 * Preference store fetched in initViews; it records the login type and account after a
	 * successful reply.
	 */
	private AppPreferenceStore loginManager;

	/**
	 * Passes each reply's what, obj and arg1 on to handleResult.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			int request = msg.what;
			handleResult(msg.what, msg.obj, msg.arg1);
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
					&& !TextUtils.isEmpty(passwordInput.getText())) {
				updateButtonState(true);
			} else {
				updateButtonState(false);
			}
		}
	};

	/**
	 * Empty in this class; subclasses can override it to react to the watcher's result.
	 */
	protected void updateButtonState(boolean isEnabled) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.phone_reg_fragment_layout_password, null);
	}

	/**
	 * Reads params[0] as the request id and params[1] as the reply map; only request 10000 is
	 * acted on, status 0 meaning success. The host is removed from RequestDispatcher and the
	 * dialog closed before the map is checked, so both happen for every reply.
	 */
	public void handleResult(Object... params) {
		RequestDispatcher.removeActivity(getTaskHost());
		Utils.dismissProgressDialog(context);
		int what = (Integer) params[0];
		HashMap<String, Object> map = (HashMap<String, Object>) params[1];
		// An answer that comes after the tab has closed is not used.
		if (null != map && isAdded()) {
			if (what == 10000) {
				int statuscode = (Integer) map.get(ApiConfig.statusCodeKey);
				String message = (String) map.get(ApiConfig.messageKey);
				if (statuscode == 0) {
					loginManager.setLoginType(0);
					// The saved account matches the one sent: area 852 and 12345678 become
					// "852-12345678", while area 86 or no area keep the bare number.
					if(null != areaInfo){
					if(areaInfo.getAreaCode() != 86){
						loginManager.saveAccount(0, areaInfo.getAreaCode() + "-"+phone, password);
					}else{
						loginManager.saveAccount(0,phone, password);
					}
					}else {
						loginManager.saveAccount(0,phone, password);
					}
					// The room id defaults to 0 when the reply has no "downroom" entry.
					int downRoom = 0;
					if (map.containsKey("downroom")) {
						downRoom = (Integer) map.get("downroom");
					}
					Intent intent = new Intent(getTaskHost(),
							LoadingActivity.class);
					intent.putExtra("roomid", downRoom);
					startActivity(intent);
					ShowSelfApp.setSdkReady(false);
					// The service starts only when this is not a visitor login; the host finishes
					// either way.
					if(!AppPreferenceStore.isVisitorLogin()){
						getTaskHost().startService(
								new Intent(context, ShowselfService.class));
					}
					getTaskHost().finish();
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
	}

	@Override
	public void loadData() {
		// Hides the keyboard when data loads, using the phone field's window token.
		inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(),0);
	}

	@Override
	public void initViews() {
		context = getActivity();
		loginManager = AppPreferenceStore.getInstance();
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		phoneInput = (EditText) findContentView(R.id.et_phone_reg_num);
		passwordInput = (EditText) findContentView(R.id.et_reg_password);
		registerButton = (TextView) findContentView(R.id.btn_phone_reg);
		countryButton = (ImageView) findContentView(R.id.iv_more_country);
		countryButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		phoneInput.addTextChangedListener(textWatcher);
		passwordInput.addTextChangedListener(textWatcher);
		countryTagView = (TextView) findContentView(R.id.tv_reg_phone_tag);
		countryTagView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			getTaskHost().finish();
			break;
		case R.id.btn_phone_reg:
			submitRegister();
			break;
		case R.id.iv_more_country:
		case R.id.tv_reg_phone_tag:
			// Both area controls open the picker; onActivityResult matches its answer on the same
			// request code.
			Intent intent = new Intent(context, ChooseAreaActivity.class);
			startActivityForResult(intent,ApiConfig.statusCodeFirst);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order: network, empty phone, empty password, then the password rule in
	 * Utils.isValidPassword, each stopping with its own hint; only when all pass is a loading
	 * dialog shown and task 10000 queued.
	 */
	private void submitRegister() {
		if (!Utils.isNetworkAvailable(getTaskHost())) {
			Utils.showToast(context, getResources().getString(R.string.no_connectivity_internet));
			return;
		}
		phone = phoneInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		if (phone == null || phone.equals("")) {
			Utils.showToastRes(context,R.string.input_login_username);
			return;
		}
		if (password == null || password.equals("")) {
			Utils.showToastRes(context, R.string.input_pwd);
			return;
		} else if (!Utils.isValidPassword(password)) {
			Utils.showToastRes(getActivity(), R.string.error_pwd);
			return;
		} else {
			Utils.showLoadingDialog(context);
			HashMap<Object, Object> parameters = new HashMap<Object, Object>();
			if(null != areaInfo){
				if(areaInfo.getAreaCode() != 86){
					parameters.put("account",areaInfo.getAreaCode() + "-" + phone);
				}else {
					parameters.put("account", phone);
				}
			}else {
				parameters.put("account", phone);
			}
			parameters.put("password", password);
			TaskRequest mRequest = new TaskRequest(10000, parameters);
			getTaskHost().addTask(mRequest, context, handler);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picker's result with the expected codes is used; the label shows e.g. "+852   "
		// and the area name, and an empty phone field gets focus.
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
