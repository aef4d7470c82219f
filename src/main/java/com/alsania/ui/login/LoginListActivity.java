/*
 * Shows a login screen that lets the user pick a sign-in route, with a looping background image
 * animation. Every route except the terms link and the visitor link first passes an agreement
 * gate. Third-party sign-in goes through ShareHelper, whose result comes back to
 * handleLoginResult. Results are either stored directly in AppPreferenceStore or, for platform 5,
 * exchanged with the server first. A successful login opens LoadingActivity with the room id this
 * screen was started with, then finishes this screen.
 */
package com.alsania.ui.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.data.RequestDialog;
import com.alsania.net.ApiConfig;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.PhoneRegActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.image.ShareHelper;
import com.alsania.ui.share.callback.AuthListener;
import com.alsania.ui.share.model.AuthInfo2;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.LoginChecker;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogBuilder;
import com.alsania.helper.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "roomid" extra in onCreate (0 when absent) and forwarded to LoadingActivity on
	 * every exit path. It is static, so a later instance overwrites it for all instances.
	 */
	public static int roomId;

	private AppPreferenceStore loginManager;
	private CheckBox agreementCheckBox;
	private RelativeLayout oneKeyLoginLayout;

	@Override
	public void refresh(Object... params) {
	}

	/**
	 * Error passed in by whoever started this screen; init and onNewIntent both re-read it and
	 * show a toast only for statusCodeNegative with a non-empty message.
	 */
	private int errorCode;
	private String errorMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loginlistact);
		StatusBarUtils.setStatusBar(this, null);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		// getRealMetrics, available from API 17, includes system bar areas; older devices fall
		// back to getMetrics.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getMetrics(dm);
		} else {
			display.getRealMetrics(dm);
		}
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// roomId must be set before init, because the visitor and login paths read it later.
		roomId = getIntent().getIntExtra("roomid", 0);
		loginManager = AppPreferenceStore.getInstance();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both branches hide the layout, so the one-key entry is never shown here.
		if (Utils.isOneKeyLoginEnabled()) {
			oneKeyLoginLayout.setVisibility(View.GONE);
		} else {
			oneKeyLoginLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by every ImageView built in showNextImage, so all images get the same size and
	 * offset.
	 */
	private FrameLayout.LayoutParams imageLayoutParams;
	private ImageView firstImage;
	private ImageView secondImage;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private ArrayList<Bitmap> bitmaps;
	@Override
	public void init() {
		// The image is square with the screen height as its side, so on a portrait screen it is
		// wider than the screen. Example: 1080x2340 gives 2340x2340 with a left margin of
		// (1080-2340)/2 = -630, centring the overflow.
		imageHeight = screenHeight;
		imageWidth = screenHeight;
		bitmaps = new ArrayList<Bitmap>();

		imageLayoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
		imageLayoutParams.setMargins((screenWidth - imageWidth) / 2,0,0,0);
		oneKeyLoginLayout = (RelativeLayout) findViewById(R.id.rl_one_key_login);
		RelativeLayout sinaLoginLayout = (RelativeLayout) findViewById(R.id.rl_login_list_sina_login);
		RelativeLayout qqLoginLayout = (RelativeLayout) findViewById(R.id.rl_qq_login);
		RelativeLayout wxLoginLayout = (RelativeLayout) findViewById(R.id.rl_wechat_login);
		agreementCheckBox = findViewById(R.id.agreement_check_box);
		agreementCheckBox.setOnClickListener(this);
		findViewById(R.id.tv_yujia_agreement).setOnClickListener(this);
		findViewById(R.id.rl_login_list_phone_login).setOnClickListener(this);
		TextView tvLoginVisitor = findViewById(R.id.tv_login_visitor);
		tvLoginVisitor.setOnClickListener(this);
		tvLoginVisitor.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvLoginVisitor.getPaint().setAntiAlias(true);
		tvLoginVisitor.setVisibility(AppPreferenceStore.getInstance().isVisitorLogin() ? View.VISIBLE : View.GONE);
		oneKeyLoginLayout.setOnClickListener(this);
		sinaLoginLayout.setOnClickListener(this);
		qqLoginLayout.setOnClickListener(this);
		wxLoginLayout.setOnClickListener(this);
		// Must run after bitmaps and imageLayoutParams exist, because initAnimations decodes a
		// bitmap and calls showNextImage.
		initAnimations();
		this.errorCode = getIntent().getIntExtra("errorCode", 0);
		this.errorMsg = getIntent().getStringExtra("errorMsg");
		if (this.errorCode == ApiConfig.statusCodeNegative && !TextUtils.isEmpty(this.errorMsg)) {
			ToastHelper.show(this, this.errorMsg);
		}
	}

	private void placeholder() {
	}
	Animation leftAnimation;
	Animation rightAnimation;
	Animation fadeOutFirst;
	Animation fadeOutSecond;
	AnimationSet slideRightSet;
	AnimationSet slideLeftSet;

	/**
	 * Builds two animation sets that each slide for 6000 ms and then fade out over 3000 ms
	 * starting at 6000 ms. Each fade's end starts the other set, and each slide's start prepares
	 * the next image.
	 */
	private void initAnimations() {

		bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_login1));

		slideLeftSet = new AnimationSet(true);
		slideRightSet = new AnimationSet(true);
		// Shifts by a sixth of the overflow. Example: imageWidth 2340 on a 1080-wide screen moves
		// 210 px left; rightAnimation moves 210 px right.
		leftAnimation = new TranslateAnimation(0,(imageWidth - screenWidth)/6,0,0);
		leftAnimation.setDuration(6000);
		rightAnimation = new TranslateAnimation(0,(screenWidth-imageWidth)/6,0,0);
		rightAnimation.setDuration(6000);
		fadeOutFirst = new AlphaAnimation(1f, 0);
		fadeOutFirst.setDuration(3000);
		fadeOutFirst.setStartOffset(6000);
		fadeOutSecond = new AlphaAnimation(1f, 0);
		fadeOutSecond.setDuration(3000);
		fadeOutSecond.setStartOffset(6000);
		slideLeftSet.addAnimation(leftAnimation);
		slideLeftSet.addAnimation(fadeOutFirst);

		slideRightSet.addAnimation(rightAnimation);
		slideRightSet.addAnimation(fadeOutSecond);
		// The first call flips imageToggle from 0 to 1, so only secondImage is assigned at this
		// point.
		showNextImage();
		fadeOutFirst.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				secondImage.startAnimation(slideRightSet);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		fadeOutSecond.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				firstImage.startAnimation(slideLeftSet);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		leftAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				showNextImage();
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		rightAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				showNextImage();
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		placeholder();
	}
	/**
	 * imageToggle alternates between 0 and 1 to pick which field receives the next image.
	 * imageIndex cycles through bitmaps.
	 */
	int imageToggle = 0;
	int imageIndex = 0;
	/**
	 * Makes a new ImageView for the current bitmap, then advances the index with wraparound. With
	 * the single bitmap added in initAnimations, 0+1 equals size 1, so the index stays 0.
	 */
	protected void showNextImage() {
		if (imageToggle == 0) {
			imageToggle = 1;
		} else {
			imageToggle = 0;
		}
		ImageView newImage = new ImageView(this);

		newImage.setLayoutParams(imageLayoutParams);
		newImage.setImageBitmap(bitmaps.get(imageIndex));
		if (imageIndex + 1== bitmaps.size()) {
			imageIndex = 0;
		} else {
			imageIndex += 1;
		}
		if (imageToggle == 0) {
			firstImage = newImage;
		} else {
			secondImage = newImage;
		}
	}

	@Override
	public void onClick(View v) {
		// The numbers passed to loginByPlatform are platform codes for ShareHelper. Each login
		// route runs only when checkAgreementChecked returns true; otherwise that check shows a
		// prompt and the tap is dropped.
		switch (v.getId()) {
		case R.id.rl_one_key_login:
			if (checkAgreementChecked()) {
				loginByOneKey();
			}
			break;
		case R.id.rl_login_list_sina_login:
			if (checkAgreementChecked()) {
				loginByPlatform(3);
			}
			break;
		case R.id.rl_qq_login:
			if (checkAgreementChecked()) {
				loginByPlatform(1);
			}
			break;
		case R.id.rl_wechat_login:
			if (checkAgreementChecked()) {
				loginByPlatform(2);
			}
			break;
		case R.id.rl_login_list_phone_login:
			if (checkAgreementChecked()) {
				startActivity(new Intent(getApplicationContext(), PhoneRegActivity.class));
			}
			break;
		case R.id.tv_yujia_agreement:
			openWebPage("https://static.example/mobile/userAgreement.html");
			break;
		case R.id.agreement_check_box:
			// Only a checked state is saved; unchecking leaves the stored status true.
			// checkAgreementChecked still requires the box itself to be ticked.
			if (agreementCheckBox.isChecked()) {
				AppPreferences.saveAgreementStatus(true);
			}
			break;
		case R.id.tv_login_visitor:
			// Visitor login skips the agreement check, records login type 4, and leaves straight
			// for LoadingActivity.
			loginManager.setLoginType(4);
			Intent intent = new Intent(this, LoadingActivity.class);
			intent.putExtra("roomid", roomId);
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * Opens a page in HtmlDisplayActivity with a fixed title and currentType 2.
	 */
	private void openWebPage(String url) {
		Intent intent = new Intent(LoginListActivity.this, HtmlDisplayActivity.class);
		intent.putExtra("title", "条款");
		intent.putExtra("currentType", 2);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	private void loginByPlatform(int platformType) {
		// The callback ignores a null result, so a cancelled or failed authorisation leaves the
		// screen unchanged.
		ShareHelper.shareWith(platformType, this, new AuthListener(this, new AuthListener.AuthResultCallback() {
			@Override
			public void onAuthResult(AuthInfo2 authInfo) {
				if (authInfo != null) {
					handleLoginResult(authInfo);
				}
			}
		}));
	}

	/**
	 * Platform 5 needs a server round trip; the other platforms are mapped to a login type
	 * locally. Mapping: 1 gives type 1 with the access token as account id; 2 gives type 2 with
	 * the uid; 8 keeps the default type 8 with the uid. Any other platform becomes -1 and is
	 * dropped.
	 */
	private void handleLoginResult(AuthInfo2 authInfo) {
		if (authInfo.getPlatform() == 5) {
			// this platform hands back a code that the server exchanges for a login
			requestLoginByCode(authInfo.getAvatarUrl());
		} else {
			int loginType = 8;
			String accountId = null;
			if (authInfo.getPlatform() == 1) {
				loginType = 1;
				accountId = authInfo.getAccessToken();
			} else if (authInfo.getPlatform() == 2) {
				loginType = 2;
				accountId = authInfo.getUid();
			} else if (authInfo.getPlatform() == 8) {

				accountId = authInfo.getUid();
			} else {
				loginType = -1;
			}
			String userName = authInfo.getUserName();
			long expires_in = authInfo.getExpiresIn();
			// Nothing is saved and the screen stays open unless the type is known and a user name
			// came back. The expiry is stored as a decimal string, e.g. 7200 becomes "7200".
			if (loginType != -1 && !TextUtils.isEmpty(userName)) {
				loginManager.setLoginType(loginType);
				loginManager.saveThirdPartyLogin(loginType, accountId, userName, expires_in + "");
				startLoadingActivity();
				finish();
			}
		}
	}

	/**
	 * The value from getAvatarUrl is sent as "code" together with a fixed type 5 and account.
	 * RequestDialog is handed to HttpRequest2, which uses it while the request runs.
	 */
	private void requestLoginByCode(String code) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("code", code);
		requestParams.put("type", 5);
		requestParams.put("account", "1111");
		String url = HttpRequest2.buildUrl(ApiConfig.loginWeixinScript, 0);
		RequestDialog dialog = new RequestDialog(this);
		HttpRequest2 httpRequest = new HttpRequest2(url, requestParams, dialog, this);
		httpRequest.execute(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest2 request, Object result) {
				// The listener assumes the result is a HashMap holding at least the status and
				// message keys from ApiConfig.
				HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				handleLoginResponse(map);
			}
		});
	}

	private void handleLoginResponse(HashMap<Object, Object> map) {
		// The status is unboxed, so the map must contain an Integer under statusCodeKey.
		int status = (int) map.get(ApiConfig.statusCodeKey);
		String message = (String) map.get(ApiConfig.messageKey);
		if (status == ApiConfig.reservedIntA) {
			saveThirdPartyLogin(map);
			startLoadingActivity();
			finish();
		} else if (status == ApiConfig.statusCodeNegative && !TextUtils.isEmpty(message)) {
			ToastHelper.show(this, message);
		} else {
			Utils.showToast(this, message);
		}
	}

	/**
	 * Saves login type 5 with union_id as the account id and refresh_token in the slot that
	 * handleLoginResult fills with the user name, with an empty expiry. It also stores the open id
	 * and token set separately through saveWxLogin.
	 */
	private void saveThirdPartyLogin(HashMap<Object, Object> map) {
		AppPreferenceStore store = AppPreferenceStore.getInstance();
		store.setLoginType(5);
		store.saveThirdPartyLogin(5, (String) map.get("union_id"),
				(String) map.get("refresh_token"), "");
		store.saveWxLogin((String) map.get("open_id"), (String) map.get("access_token"), (String) map.get("refresh_token"), (String) map.get("union_id"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes the intent to ShareHelper before reading error extras, so an authorisation
		// redirect that reuses this activity still reaches the auth flow.
		ShareHelper.dispatchNewIntent(intent);
		this.errorCode = intent.getIntExtra("errorCode", 0);
		this.errorMsg = intent.getStringExtra("errorMsg");
		if (this.errorCode == ApiConfig.statusCodeNegative && !TextUtils.isEmpty(this.errorMsg)) {
			ToastHelper.show(this, this.errorMsg);
		}
	}

	@Override
	protected void onActivityResult(int i, int i1, Intent intent) {
		super.onActivityResult(i, i1, intent);
		// Lets ShareHelper finish auth flows that return through an activity result.
		ShareHelper.dispatchActivityResult(i, i1, intent);
	}

	private void startLoadingActivity() {
		Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
		intent.putExtra("roomid", roomId);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back runs exit() from BaseActivity, and the event is still handed to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				exit();
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * 一键登录
	 */
	private void loginByOneKey() {
		// One-key login is another ShareHelper platform, code 6, with the same callback path as
		// the other platforms.
		loginByPlatform(6);
	}


	private final int REQUEST_ALL_CODE = 1000;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A toast explains a denied permission, but one-key login is retried either way.
		if (requestCode == REQUEST_ALL_CODE) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Utils.showToast(this, getString(R.string.open_get_phone_right));
			}
			loginByOneKey();
		}
	}
	@Override
	public void finish() {
		// Runs on every finish, including after a successful login, before the activity is closed.
		ShowSelfApp.setSdkReady(false);
		super.finish();
	}
	@Override
	protected void onDestroy() {
		// Recycled bitmaps can no longer be drawn, so this waits until the views are being torn
		// down.
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.size(); i++) {
				if (bitmaps.get(i) != null) {
					bitmaps.get(i).recycle();
				}
			}
		}
		super.onDestroy();
	}

	/**
	 * Returns true only when the agreement was accepted earlier and the box is ticked. Otherwise
	 * it prompts and returns false, so the user has to tap the login option again afterwards.
	 */
	private boolean checkAgreementChecked() {
		if (AppPreferences.getAgreementStatus()) {
			if (agreementCheckBox != null && agreementCheckBox.isChecked()) {
				return true;
			}
			showLoginRuleDialog();
		} else {
			// The privacy prompt answers asynchronously. Accepting only ticks the box, and
			// declining calls exit().
			LoginChecker.showPrivacyIfNeeded(this, new LoginChecker.LoginCallback() {
				@Override
				public void onResult(boolean result) {
					if (result) {
						agreementCheckBox.setChecked(true);
					} else {
						exit();
					}
				}
			});
		}
		return false;
	}

	/**
	 * Shows a fixed-size 275x152 dp dialog that cannot be closed by touching outside. It explains
	 * the rules and offers an agreement link, an exit button and an agree button.
	 */
	private void showLoginRuleDialog() {
		DialogBuilder dialog = new DialogBuilder();
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_login_show_rule, null);
		TextView ruleContent = dialogView.findViewById(R.id.tv_rule_content);
		View exit = dialogView.findViewById(R.id.tv_rule_exit);
		View agree = dialogView.findViewById(R.id.tv_rule_agree);
		String content = getString(R.string.login_rule_content);
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(content);
		ClickableSpan span = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				openWebPage("https://static.example/mobile/userAgreement.html");
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
		// The link covers the first 《 through the first 》 inclusive. The string must contain both
		// in that order for the range to be valid. Example: in "read 《Terms》 now", 《 is at 5 and 》
		// at 11, so the span is [5, 12).
		int start = content.indexOf("《");
		int end = content.indexOf("》") + 1;
		style.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ruleContent.setText(style);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#c26afc")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod makes the ClickableSpan respond to taps. Setting the text again
		// applies the colour span, and the transparent highlight hides the tap flash.
		ruleContent.setMovementMethod(LinkMovementMethod.getInstance());
		ruleContent.setText(style);
		ruleContent.setHighlightColor(Color.TRANSPARENT);
		// Exit only closes the dialog, leaving the agreement unaccepted.
		exit.setOnClickListener(v -> dismissDialog(dialog, v));
		agree.setOnClickListener(v -> agreeAndDismiss(dialog, v));
		dialog.setCancelOnTouchOutside(false);
		dialog.showDialogFull(this, dialogView, 1f, Gravity.CENTER, DensityUtils.dp2px(275), DensityUtils.dp2px(152), 0, R.style.dialog);
	}

	private static void dismissDialog(DialogBuilder dialog, View v) {
		dialog.dismiss();
	}

	/**
	 * Ticks the box and saves acceptance, so the next tap on a login option passes
	 * checkAgreementChecked.
	 */
	private void agreeAndDismiss(DialogBuilder dialog, View v) {
		dialog.dismiss();
		agreementCheckBox.setChecked(true);
		AppPreferences.saveAgreementStatus(true);
	}
}
