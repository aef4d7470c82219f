/*
 * Runs the last registration step: the user enters a nickname, picks a gender and may pick an
 * avatar, and then the account is created. The finish button checks the input and calls
 * checkNickname (task 10054), and a successful reply in refresh calls register (task 10030).
 * pendingRequest records which of the two is in flight because refresh handles both ids in one
 * branch, and submitting blocks a second request while one is pending. An avatar goes from the
 * choice dialog to a permission request, then to the gallery (11) or camera (22), then to
 * cropping, and result 111 stores the compressed file as avatarPath and avatarBitmap. After a
 * successful registration the account is saved, LoadingActivity is started and this screen
 * finishes.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mifeng.ui.R;
import com.alsania.PermissionHelper;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.utils.AppConstants;
import com.alsania.utils.AppConstants2;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.LogUtils;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class NickNamAfterRegisterActivity extends BaseActivity {

	private String account;

	private String password;

	/**
	 * 1 means man and 2 means woman. init overwrites the intent value with 1 to match the default
	 * selection it shows.
	 */
	protected int gender;

	private Button backButton, finishButton;

	private EditText nicknameInput;


	private InputMethodManager inputMethodManager;

	private ImageView avatarView;

	/**
	 * Set before each request is queued and cleared at the start of refresh.
	 */
	private boolean submitting;

	private LinearLayout manLayout, womanLayout;

	/**
	 * Values stored in pendingRequest to tell the nickname check apart from the registration
	 * request.
	 */
	private static final int NICKNAME = 2, INFO = 3;

	/**
	 * Passed on both in the registration parameters and to LoadingActivity.
	 */
	private int roomId;

	private ImageView manSelected, womanSelected;

	private int screenWidth;

	/**
	 * avatarBitmap and avatarPath are set together from the request 111 result, and both must be
	 * present before the preview is updated.
	 */
	private Bitmap avatarBitmap;

	private Date birthday;

	private Calendar birthdayCalendar;

	private Context context;

	private String avatarPath;

	private String nickname = "";

	private String promoCode;

	private String registerType;

	private String refereeShowId = "";

	private PermissionHelper.PermissionRequester permissionHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Sets the crop output size to a quarter of this width; for example, a width of 1080 gives
		// a 270 by 270 crop.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		Intent intent = getIntent();
		roomId = intent.getIntExtra("roomid", 0);
		registerType = intent.getStringExtra("registerType");
		account = intent.getStringExtra("account");
		password = intent.getStringExtra("password");
		gender = intent.getIntExtra("gender", 1);
		promoCode = intent.getStringExtra("promocode");
		init();
	}

	@Override
	public void init() {

		setContentView(R.layout.register_step3);
		backButton = (Button) findViewById(R.id.btn_nav_left);
		TextView title = (TextView) findViewById(R.id.tv_nav_title);
		title.setText(getString(R.string.register_info));

		finishButton = (Button) findViewById(R.id.btn_register_finish);
		finishButton.setText(getString(R.string.finish));
		finishButton.setVisibility(View.VISIBLE);

		nicknameInput = (EditText) findViewById(R.id.et_register_nickname);
		avatarView = (ImageView) findViewById(R.id.iv_register_avatar);
		womanLayout = (LinearLayout) findViewById(R.id.ll_register_gender_woman);
		manLayout = (LinearLayout) findViewById(R.id.ll_register_gender_man);

		manSelected = (ImageView) findViewById(R.id.im_select_man);

		womanSelected = (ImageView) findViewById(R.id.im_select_woman);

		birthdayCalendar = Calendar.getInstance();
		// A fixed default birthday; nothing on this screen changes it, so it is always sent as is.
		// Calendar months are zero-based.
		birthdayCalendar.set(1990, 5, 15);
		birthday = birthdayCalendar.getTime();


		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
				finish();
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The nickname is trimmed before it is checked, so the 2 to 20 character rule
				// applies to the trimmed text; for example, "  a " becomes "a", which has length 1
				// and is rejected.
				nickname = nicknameInput.getText().toString().trim();
				if (TextUtils.isEmpty(nickname)) {
					Utils.showToast(context, getString(R.string.input_nickname));
					return;
				}
				if (nickname.length() > 20 || nickname.length() < 2) {
					Utils.showToast(context, getString(R.string.error_nickname));
					return;
				}
				if (gender != 1 && gender != 2) {
					Utils.showToast(context, getString(R.string.select_gender));
					return;
				}
				inputMethodManager.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
				// Only the nickname check is sent here; register runs later, from refresh, once
				// the check succeeds.
				checkNickname();
			}
		});

		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAvatarDialog();
			}
		});


		nicknameInput.addTextChangedListener(nicknameWatcher);
		// Forces the man option so the field and the selected icons agree whatever gender the
		// intent held.
		gender = 1;
		womanSelected.setSelected(false);
		manSelected.setSelected(true);
		womanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gender = 2;
				womanSelected.setSelected(true);
				manSelected.setSelected(false);
			}
		});
		manLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gender = 1;
				womanSelected.setSelected(false);
				manSelected.setSelected(true);
			}
		});

	}

	/**
	 * Changes only the background; the button stays clickable, and the real checks happen in its
	 * click handler.
	 */
	protected void updateFinishButton(boolean enabled) {
		if (enabled) {
			finishButton.setBackgroundResource(R.drawable.register_finish_bg);
		} else {
			finishButton.setBackgroundResource(R.drawable.register_finish_wait_bg);
		}
	}

	private void showAvatarDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.card_dialog, null);
		TextView btn_one = (TextView) view.findViewById(R.id.btn_one);
		TextView btn_two = (TextView) view.findViewById(R.id.btn_two);
		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		dialog.setContentView(view);
		// The dialog is shown full width at the bottom of the screen.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.animationStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		btn_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first button leads to the gallery and the second to the camera; the dialog
				// closes once the permission request has started.
				requestGalleryPermission();
				dialog.dismiss();
			}
		});
		btn_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCameraPermission();
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}


	private TextWatcher nicknameWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Tests the raw text, so input made only of spaces gives the enabled look but still
			// fails the trimmed check on finish.
			if (!TextUtils.isEmpty(nicknameInput.getText())) {
				updateFinishButton(true);
			} else {
				updateFinishButton(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	};

	/**
	 * 调用图库裁剪图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 11 is the gallery pick. Its URI is resolved and sent to a square crop; if it
		// cannot be resolved, the early return skips the preview update at the end.
		if (resultCode == RESULT_OK && requestCode == 11) {
			Uri originalUri = Utils.resolveImageUri(data.getData());
			if (originalUri != null) {
				Utils.cropImage(this, originalUri, 1, 1, screenWidth / 4, screenWidth / 4);
			} else {
				Utils.showToast(getApplicationContext(), getString(R.string.network_get_photo_fail));
				return;
			}
		}
		// Request 111 reads back the cropped file from myPhoto/croptemp and compresses it. On
		// success avatarPath and avatarBitmap are set for the preview and for the registration
		// parameters.
		if (resultCode == RESULT_OK && requestCode == 111) {

			try {
				File file = PhotoUtils.compressPhoto(this, Utils.getStorageDir() + "/myPhoto/croptemp", -1);
				avatarPath = file.getPath();
				avatarBitmap = BitmapFactory.decodeFile(avatarPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (resultCode == RESULT_OK && requestCode == 22) {
			try {
				File file = PhotoUtils.compressPhoto(getApplicationContext(), Utils.getStorageDir() + "/myPhoto/temp", -1);
				// From Android N on, a file URI cannot be given to another app, so a FileProvider
				// content URI is built for the cropper instead.
				Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this,
					ShowSelfApp.getInstance().getPackageName() + ".fileprovider", file) : Uri.fromFile(file);

				Utils.cropImage(this, uri, 1, 1, screenWidth / 4, screenWidth / 4);
			} catch (Exception e) {
			}
		}
		// Runs after every result, so the rounded preview is redrawn whenever a cropped avatar has
		// been loaded.
		if (!TextUtils.isEmpty(avatarPath) && avatarBitmap != null && avatarView != null) {
			Bitmap rBitmap = Utils.toRoundBitmap(avatarBitmap, 0.0F);
			avatarView.setImageBitmap(rBitmap);
		}
	}

	private void pickFromGallery() {
		File file = new File(AppConstants2.tempPhotoPath);
		if (file.exists()) {
			file.delete();
		}
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 11);

	}

	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Uses the stock camera package when it is installed; otherwise any app that can handle
		// the capture intent may answer.
		if (getPackageManager().getLaunchIntentForPackage("com.android.camera") != null) {
			intent.setPackage("com.android.camera");
		}
		// The directory is created and the old temp file removed so the camera writes a new photo
		// to the path that request 22 later reads.
		File f = new File(Utils.getStorageDir() + "/myPhoto");
		if (!f.exists()) {
			f.mkdirs();
		}
		File file = new File(Utils.getStorageDir() + "/myPhoto/temp");

		if (file.exists()) {
			file.delete();
		}
		Uri originalUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
			? FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", file)
			: Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
		startActivityForResult(intent, 22);

	}

	private int pendingRequest;

	private void register() {
		if (!submitting) {
			submitting = true;
			Utils.showProgressDialog(this, getString(R.string.registering), false, false);
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("account", account);
			params.put("password", password);
			params.put("type", registerType);
			params.put("nickname", nickname);
			params.put("avatar", avatarPath);
			params.put("roomid", roomId);
			params.put("birthday", birthday);
			params.put("gender", gender);
			params.put("referee_showid", refereeShowId);
			params.put("promocode", promoCode);
			params.put("location", AppConstants.location);

			// pendingRequest is set before the task is queued because refresh decides what to do
			// from it, not only from the task id.
			TaskRequest taskRequest = new TaskRequest(10030, params);
			pendingRequest = INFO;
			addTask(taskRequest, this);
		}
	}

	private void checkNickname() {
		if (!submitting) {
			submitting = true;
			Utils.showProgressDialog(this, getString(R.string.check_nickname), false, false);
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("value", nickname);
			params.put("type", "nickname");

			TaskRequest taskRequest = new TaskRequest(10054, params);
			pendingRequest = NICKNAME;
			addTask(taskRequest, this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		RequestDispatcher.removeActivity(this);
		Utils.dismissProgressDialog(context);
		submitting = false;
		// params[0] holds the task id and params[1] holds the response map.
		int taskId = ((Integer) params[0]).intValue();
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (result != null) {
			Integer statusCode = (Integer) result.get(ApiConfig.statusCodeKey);
			String message = (String) result.get(ApiConfig.messageKey);
			if (taskId == 10030 || taskId == 10054) {
				// A status of 0 is handled as success. On a successful registration the account is
				// saved with login type 0, LoadingActivity starts with the room id, the service
				// starts unless this is a visitor login, and then the activity finishes and the
				// photo helper is released.
				if (statusCode == 0 && pendingRequest == INFO) {
					AppPreferenceStore preferenceStore = AppPreferenceStore.getInstance();
					preferenceStore.setLoginType(0);
					preferenceStore.saveAccount(0, account, password);

					Utils.showToast(this, getString(R.string.register_succ));
					LogUtils.logDebug("roomid", getClass().getSimpleName() + "  roomid is " + roomId);

					Intent i = new Intent(NickNamAfterRegisterActivity.this, LoadingActivity.class);
					i.putExtra("roomid", roomId);

					startActivity(i);
					ShowSelfApp.setSdkReady(false);
					if (!AppPreferenceStore.isVisitorLogin()) {
						startService(new Intent(getApplicationContext(), ShowselfService.class));
					}
					finish();
					PhotoUtils.release();
				} else if (statusCode == 0 && pendingRequest == NICKNAME) {
					// submitting was cleared earlier in this method, so register's guard lets the
					// request through.
					register();
				} else if (statusCode != 0 && pendingRequest == INFO) {
					Utils.showToast(this, message);
				} else if (statusCode != 0 && pendingRequest == NICKNAME) {
					Utils.showToast(this, message);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The permission helper handles its own request codes; when the callback gets no grant,
		// nothing else happens and no picker opens.
		if (permissionHelper != null && permissionHelper.handleResult(requestCode, permissions, grantResults)) return;

	}

	private void requestGalleryPermission() {
		if (permissionHelper == null) {
			permissionHelper = new PermissionHelper.PermissionRequester(this);
		}
		// The gallery path asks only for storage permission, and pickFromGallery runs only when
		// that permission is granted.
		permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			new PermissionHelper.PermissionCallback() {
				@Override
				public void onGranted() {
					pickFromGallery();
				}

				@Override
				public void onDenied(String message) {
				}
			});
	}

	private void requestCameraPermission() {
		if (permissionHelper == null) {
			permissionHelper = new PermissionHelper.PermissionRequester(this);
		}
		// The camera path needs both camera and storage permission before takePhoto runs.
		permissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
			new PermissionHelper.PermissionCallback() {
				@Override
				public void onGranted() {
					takePhoto();
				}

				@Override
				public void onDenied(String message) {
				}
			});
	}
}
