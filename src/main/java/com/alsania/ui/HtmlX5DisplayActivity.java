/*
 * Shows a web page chosen by intent extras inside a web view created in code, and ties page links
 * to app features. init builds the final URL from the extras, attaches the link router, the
 * download listener and the chrome client, then loads it. HtmlWebViewClient turns custom-scheme
 * links into app actions: exiting, clearing history, a camera-and-microphone permission flow that
 * enters a room, recharge, deep links and payment apps. The chrome client stores the page's
 * file-chooser callbacks in fields that onActivityResult fills for request code 1. Long-press
 * image saving, a share dialog and Back-key history navigation complete the screen.
 */
package com.alsania.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mifeng.ui.R;
import com.alsania.PermissionHelper.PermissionCallback;
import com.alsania.PermissionHelper.PermissionDenialNotifier;
import com.alsania.PermissionHelper.PermissionRequester;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.context.ContextManager;
import com.alsania.data.ShareData;
import com.alsania.ui.share.callback.ShareListener;
import com.alsania.ui.image.ShareHelper;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;
import com.alsania.utils.helper.RechargeHelper;
import com.alsania.view.webview.BaseWebViewClient2;
import com.alsania.view.webview.SJX5WebView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the click listener itself, so the back button, the share button and every
 * share-dialog icon all arrive in onClick and are told apart by view id.
 */
public class HtmlX5DisplayActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView;
	/**
	 * webview
	 **/

    private SJX5WebView webView;
	/**
	 * Decoded from the intent; shown in the title bar and reused as both the share title and the
	 * share content.
	 */
	private String title;
	private String url;
	/**
	 * Resolved page URL captured before the identity, version and context parameters are appended;
	 * buildShareContent falls back to it and compares against it.
	 */
	private String originalUrl;
	/**
	 * Value 2 makes init append the "activity" query key; any other value appends "idCheckData".
	 */
	private int type;
	private LinearLayout helpContainer;
	private Button backButton;
	/**
	 * While false (its default), the Back key first steps back through page history.
	 */
	private boolean backKeyBlocked;
	private TextView shareButton;
	private boolean showShare;
	/**
	 * When true, generic showself deep links are still parsed but the resulting intent is not
	 * started.
	 */
	private boolean pushOrPull;
	/**
	 * Gates the long-press listener that offers to save tapped images.
	 */
	private boolean picDownloadEnabled;
	/**
	 * 处理支付等
	 */
	private RechargeHelper payHelper;

	private ImageView errorView;


	/**
	 * setContentView must come before init, because init looks up the title bar, the share button
	 * and the web view container by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htmldisplay);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	    webView.resumeWebView();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void init() {
		StatusBarUtils.initStatusBar(this, null);
		// "noTitleBar" hides the whole title bar; otherwise, on devices that support immersive
		// mode, a placeholder view is sized to the status bar height so the bar is not drawn under
		// it.
		if (getIntent().getBooleanExtra("noTitleBar", false)) {
			StatusBarUtils.setImmersive(this);
			findViewById(R.id.btn_title_relative).setVisibility(View.GONE);
		} else {
			if (StatusBarUtils.isImmersiveSupported()) {
				View view = findViewById(R.id.view_immersive_title_bar);
				view.getLayoutParams().height = StatusBarUtils.getStatusBarHeight();
				StatusBarUtils.setTitleBarBackground(this, view, getResources().getDrawable(R.drawable.navigationbar_bg), true);
			}
		}
		StatusBarUtils.setImmersive(this);
		title = getIntent().getStringExtra("title");
		try {
			if (!TextUtils.isEmpty(title)) {
				// The title arrives URL-encoded; if decoding fails, the raw string is kept.
				title = URLDecoder.decode(title, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = getIntent().getStringExtra("url");
		picDownloadEnabled = getIntent().getBooleanExtra("supportPicDownload", false);
		type = getIntent().getIntExtra("type", 0);
		// Non-http(s) values go through Utils.resolveUrl, and any failure there turns the URL into
		// an empty string.
		if (url != null && !url.startsWith("http:") && !url.startsWith("https:")) {
			try {
				url = Utils.resolveUrl(url);
			} catch (Exception e) {
				url = "";
			}
		}
		String appPram = "";
		if (type == 2) {
			appPram = url.contains("?") ? "&activity=" : "?activity="; //活动
		} else {
			appPram = url.contains("?") ? "&idCheckData=" : "?idCheckData="; //其他
		}
		// Saved before parameters are appended, so sharing can expose the page without the
		// identity data.
		originalUrl = url;
		url = url + appPram + Utils.getIdCheckData(this) + "&version=" + com.blankj.utilcode.util.AppUtils.getAppVersionName();
		url = ContextManager.appendContext(url);

		titleView = findViewById(R.id.tv_nav_title);
		titleView.setText(title);
		titleView.setSelected(true);
		showShare = getIntent().getBooleanExtra("showShare", false);
		pushOrPull = getIntent().getBooleanExtra("pushOrPull", false);
		shareButton = findViewById(R.id.tv_nav_right);
		// The share button is shown and made clickable only when requested, drawn as a 19dp square
		// with a 24dp right margin.
		if (showShare) {
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setBackgroundResource(R.drawable.html_share_icon);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
			lp.width = DensityUtils.dp2px(19.0F);
			lp.height = DensityUtils.dp2px(19.0F);
			lp.rightMargin = DensityUtils.dp2px(24.0F);
			shareButton.setOnClickListener(this);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		/*================webview 配置=======================*/
		errorView = new ImageView(this);
		errorView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		errorView.setImageResource(R.drawable.webview_error_view);
		errorView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		webView = new SJX5WebView(this);

        // The client, the download listener and the chrome client are attached before loadUrl, so
        // the first page's links and file choosers already go through them.
        HtmlWebViewClient htmlX5WebViewClient = new HtmlWebViewClient();
        webView.setWebViewClient(htmlX5WebViewClient);

        FileDownloadListener fileDownloadListener = new FileDownloadListener();
        webView.setDownloadListener(fileDownloadListener);
        webView.setWebChromeClient(chromeClient);

		webView.loadUrl(url);

		helpContainer = findViewById(R.id.setting_help_html);
		// The web view is added to the layout container here; onDestroy removes it from that same
		// container.
		helpContainer.addView(webView);
		backButton = findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(this);

		if (picDownloadEnabled) {
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
					// Only image hits (a plain image or an image inside a link) open the dialog
					// and consume the long press; other hits return false so the default
					// long-press handling runs.
					if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
						Utils.showConfirmDialog(HtmlX5DisplayActivity.this,
								"提示",
								"保存图片到本地",
								getString(R.string.dialog_button_cancel),
								getResources().getColor(R.color.custom_dialog_negative),
								getString(R.string.dialog_button_confirm),
								getResources().getColor(R.color.custom_dialog_positive),
								new UserActionListener() {
									@Override
									public void userAction(boolean isConfirmed) {
										if (isConfirmed) {
											// For these hit types getExtra holds the image URL;
											// the download runs on a new thread because
											// downloadImage does blocking network I/O.
											final String pickedUrl = hitTestResult.getExtra();
											new Thread(new Runnable() {
												@Override
												public void run() {
													downloadImage(pickedUrl);
												}
											}).start();
										} else {
											return;
										}
									}
								},
								true);
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * 保存图片的URL
	 *
	 * @param imageUrl
	 */
	public void downloadImage(String imageUrl) {
		try {
			URL url = new URL(imageUrl);
			URLConnection conn = url.openConnection();
			// 获取到文件的大小
			int length = ((HttpURLConnection) conn).getContentLength();
			conn.connect();
			// 将输入流转换成bitmap
			InputStream is = conn.getInputStream();
			Bitmap bitmap;
			// The buffer is sized to the reported content length when it is known; an unknown
			// length (-1) or zero uses the default buffer size.
			BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
			// decodeStream returns null for data that is not an image; then nothing is written and
			// no message is shown.
			if (bitmap != null) {
				saveBitmap(bitmap, imageUrl);
			}
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(HtmlX5DisplayActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			});
			e.printStackTrace();
		}
	}

	/**
	 * Writes into a "mifeng" folder at the external storage root. The file name is the last
	 * "/"-separated piece of the URL, so ".../a/b/pic.png" gives "pic.png". The bitmap is always
	 * encoded as JPEG at quality 100, whatever the extension, and a file with the same name is
	 * overwritten.
	 */
	private void saveBitmap(Bitmap bitmap, String imageUrl) {
		File mifengFolder = new File(Environment.getExternalStorageDirectory(), "mifeng");

		if (!mifengFolder.exists()) {
			mifengFolder.mkdir();
		}

		// 从 URL 中提取文件名
		String[] split = imageUrl.split("/");
		String fileName = split[split.length - 1];

		File file = new File(mifengFolder, fileName);

		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				// Closing in finally releases the stream even when compress or flush throws; the
				// IOException still reaches the outer catch and shows the failure toast.
				fos.close();
			}
			notifyMediaScanner(file);
		} catch (IOException e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(HtmlX5DisplayActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			});
			e.printStackTrace();
		}
	}

	/**
	 * Broadcasts a media scan so gallery apps list the new file, then confirms success; both steps
	 * are posted to the main thread because the caller runs on the worker thread.
	 */
	private void notifyMediaScanner(File file) {
		// 通知媒体库更新（在主线程中显示 Toast）
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
				sendBroadcast(scanIntent);
				Toast.makeText(HtmlX5DisplayActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * Looks up a public no-argument onPause on the web view's runtime class by reflection; if the
	 * lookup or the call fails, the error is only logged and super.onPause still runs.
	 */
	@Override
	protected void onPause() {
        try {
            Method method = webView.getClass().getMethod("onPause");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
		super.onPause();
	}

	/**
	 * Request code 1 matches every chooser launched by the chrome client. The array callback takes
	 * priority over the single-Uri one. A cancel delivers null, which tells the page the pick
	 * ended, and the callback is cleared so the next chooser can store a new one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareHelper.dispatchActivityResult(requestCode, resultCode, data);
		// 网页选择文件的回调
		if (requestCode == 1) {
			if (fileCallback == null && fileCallbackLollipop == null) {
				return;
			}
			Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
			if (fileCallbackLollipop != null) {
				handleFileChooserResult(requestCode, resultCode, data);
			} else if (fileCallback != null) {
				fileCallback.onReceiveValue(result);
				fileCallback = null;
			}
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ShareHelper.dispatchNewIntent(intent);
	}

	private ValueCallback<Uri> fileCallback;
	private ValueCallback<Uri[]> fileCallbackLollipop;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && fileCallbackLollipop != null) {
			Uri[] results = null;
			if (resultCode == RESULT_OK && data != null) {
				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null) {
					results = new Uri[]{Uri.parse(dataString)};
				}
			}
			fileCallbackLollipop.onReceiveValue(results);
			fileCallbackLollipop = null;
		}
	}

	/**
	 * Created lazily on the first startPerform link; permission results are forwarded to it only
	 * once it exists.
	 */
	private PermissionRequester permissionHelper;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionHelper != null && permissionHelper.handleResult(requestCode, permissions, grantResults)) {
			return;
		}
	}

	/**
	 * Asks for camera and microphone together. Full grant continues to startInteraction; each
	 * denied permission is reported through its own notifier.
	 */
	private void requestCameraAndAudioPermission() {
		if (permissionHelper == null) permissionHelper = new PermissionRequester(this);
		permissionHelper.requestPermissions(new String[]{
				android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO
		}, new PermissionCallback() {
			@Override
			public void onGranted() {
				startInteraction();
			}

			@Override
			public void onDenied(String permission) {
				PermissionDenialNotifier notifier = new PermissionDenialNotifier(HtmlX5DisplayActivity.this);
				notifier.show(permission);
			}
		});
	}

	/**
	 * Checks each permission again and prompts about whichever one is missing. Then it posts
	 * action 20 with the logged-in user id. Status code 0 enters the room using "roomid" and
	 * "param_quality" from the response's "data" object; any other status shows the server's
	 * message, and a null result is ignored.
	 */
	private void startInteraction() {
		if (!permissionHelper.hasCameraPermission()) {
			Utils.showPrompt(R.string.camera_permission_lack_prompt);
			return;
		}
		if (!permissionHelper.hasRecordAudioPermission()) {
			Utils.showPrompt(R.string.record_permission_lack_prompt);
			return;
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("action", 20);
		requestParams.put("fuid", AppPreferences.loadLoginInfo(this).getUserId());
		String url = HttpRequest2.buildUrl("serv_interact_shall.php", 0);
		RequestOptions options = new RequestOptions(1);
		HttpRequest2 request = new HttpRequest2(url, requestParams, options, this);
		request.execute(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest2 request, Object result) {
				JSONObject retData = (JSONObject) result;
				if (null != retData) {
					if (retData.optInt("statuscode") == 0) {
						enterRoom(retData.optJSONObject("data").optInt("roomid"), retData.optJSONObject("data").optString("param_quality"));
					} else {
						Utils.showToast(HtmlX5DisplayActivity.this, retData.optString("message"));
					}
				}
			}
		});
	}

	/**
	 * Finishes after launching the room, so Back from the room does not return to this page.
	 */
	protected void enterRoom(int roomid, String quality) {
		AudioShowLauncher.enterRoom(this, roomid, quality);
		finish();
	}

	@Override
	public void refresh(Object... params) {
	}

	/**
	 * Matches "platformapi/startApp" anywhere in the URL. Only above API level 23 do the two words
	 * also match separately: "x/platformapi?a=startApp" is true there and false on older systems.
	 */
	public boolean isPaymentUrl(String url) {
		if (url.contains("platformapi/startApp")) {
			return true;
		} else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
			return url.contains("platformapi") && url.contains("startApp");
		} else {
			return false;
		}
	}


	/**
	 * Initialized when the activity is constructed, so it already exists when init attaches it.
	 * Full-screen video works by swapping the web view and the custom view inside the same parent.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
		/** 视频播放相关的变量 */
		private View customView = null;
		private CustomViewCallback customViewCallback = null;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

			// If a callback is already stored, this request only tells that earlier callback to
			// hide, then returns without showing the new view.
			if (null != customViewCallback) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
				return;
			}

			ViewParent parent = webView.getParent();
			((ViewGroup) parent).removeView(webView);
			((ViewGroup) parent).addView(view);
			customView = view;
			customViewCallback = callback;
		}

		// Returning true means the page waits until the stored callback is called, which
		// onActivityResult does with request code 1.
		@Override
		public boolean onShowFileChooser(WebView mWebView,
										 ValueCallback<Uri[]> filePathCallback,
										 WebChromeClient.FileChooserParams fileChooserParams) {
			fileCallbackLollipop = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
			return true;
		}

		// All three openFileChooser forms store the single-Uri callback and use request code 1.
		// The two-argument form accepts any type; the others accept images only.
		public void openFileChooser(ValueCallback<Uri> uploadFile) {
			fileCallback = uploadFile;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		public void openFileChooser(ValueCallback uploadFile, String acceptType) {
			fileCallback = uploadFile;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Browser"), 1);
		}

		public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
			fileCallback = uploadFile;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		// Does nothing when no custom view is showing. Otherwise it notifies the callback and puts
		// the web view back into the parent the custom view occupied.
		@Override
		public void onHideCustomView() {

			if (null == customView) {
				return;
			}
			if (null != customViewCallback) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
			ViewParent parent = customView.getParent();
			((ViewGroup) parent).removeView(customView);
			((ViewGroup) parent).addView(webView);
			customView = null;
		}

	};


	public class HtmlWebViewClient extends BaseWebViewClient2 {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Exact match, ignoring case, on the exit link closes the page.
			if (url.equalsIgnoreCase("yujia://webview/exit")) {
				finish();
				return true;
			}

            /*
             * 清除记录
             */
			if (url.contains("showself://clearhistory")) {
				// Uses contains, so the clear-history link is recognized even with extra text, and
				// before the generic showself branch can claim it.
				view.clearHistory();
				return true;
			}

			if (url.contains("yujia://startPerform")) {
				requestCameraAndAudioPermission();
				return true;
			}

			if (url.startsWith("showself://getgold")) {
				GoldHelper.openRecharge(HtmlX5DisplayActivity.this);
				return true;
			}

			// Any other showself link is turned into an intent. Recharge paths feed the intent's
			// "action" extra to a lazily created RechargeHelper that is reused afterwards. Parse
			// errors are only logged, and the link is consumed either way.
			if (url.startsWith("showself")) {
				try {
					Intent intent = DeepLinkUtils.parseIntent(url, HtmlX5DisplayActivity.this);
					if (intent != null) {
						if (url.startsWith("showself://recharge/")) {
							if (payHelper == null)
								payHelper = new RechargeHelper(HtmlX5DisplayActivity.this, 0);
							payHelper.recharge(intent.getStringExtra("action"));
						} else {
							if (!pushOrPull) DeepLinkUtils.startIntent(HtmlX5DisplayActivity.this, intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			// h5内jump跳转
			if (url.contains("checkmweb")) {
				// These links are reloaded inside the page with a fixed Referer header added.
				Map<String, String> header = new HashMap<String, String>();
				header.put("Referer", "http://www.streamapp.example");
				view.loadUrl(url, header);
				return true;
			}
			// This payment scheme is handed to the system; when no app handles it, a tip toast is
			// shown instead.
			if (url.startsWith("weixin://wap/pay?")) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					HtmlX5DisplayActivity.this.startActivity(intent);
				} catch (Exception e) {
					Utils.showToast(getApplicationContext(), R.string.no_install_wx_tip);
				}
				return true;
			}
			// The URL is parsed as an intent: URI. Clearing the component and the selector and
			// adding BROWSABLE means only activities that accept browsable links can receive it,
			// not an explicit component named inside the URI.
			if (isPaymentUrl(url)) {
				try {
					Intent intent = Intent.parseUri(url,
							Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			if (url.startsWith("http:") || url.startsWith("https:")) {
				view.loadUrl(url);
				return true;
			}
			// Any remaining scheme is offered to the system; a missing handler is silently
			// ignored.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
	}

	/**
	 * Downloads are not saved in the app; the URL is opened with ACTION_VIEW for whichever app
	 * handles it, and a missing handler is only logged.
	 */
	private class FileDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition,
									String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The web view is detached from its child views and its container before it is destroyed, then
	 * the field is nulled. Afterwards every cookie in the app's CookieManager is removed, not only
	 * this page's.
	 */
	@Override
	protected void onDestroy() {
		//remove all  views
		webView.removeAllViews();
		helpContainer.removeAllViews();
		webView.destroyWebView();
		webView = null;
		super.onDestroy();
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * The share icons map their view ids to the numeric share codes passed to shareTo; unknown ids
	 * do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.iv_share_qzone:
				shareTo(11);
				break;
			case R.id.iv_share_sina:
				shareTo(3);
				break;
			case R.id.iv_share_wx_space:
				shareTo(22);
				break;
			case R.id.iv_share_wx_friend:
				shareTo(2);
				break;
			case R.id.iv_share_qq:
				shareTo(1);
				break;
			case R.id.tv_nav_right:
				showShareDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * Share content is rebuilt on every click, so it reflects the page currently shown.
	 */
	private void shareTo(int shareType) {
		ShareHelper.startShare(shareType, 100003, this, buildShareContent(), new ShareListener(this));
	}

	private ShareData buildShareContent() {
		ShareData shareData = new ShareData();
		shareData.title = title;
		shareData.content = title;
		String url = webView.getUrl();
		if (url == null) {
			url = originalUrl;
		}
		if (url.indexOf("?") > 0) {
			url = url.substring(0, url.indexOf("?"));
		}
		shareData.url = url.equals(originalUrl) ? originalUrl : url;
		shareData.imageUrl = "https://pics.streamapp.example/icons/logo120.png";
		return shareData;
	}

	/**
	 * Full-width dialog anchored at the bottom; taps outside close it, and each icon routes
	 * through onClick.
	 */
	private void showShareDialog() {

		final Dialog dialog = new Dialog(this, R.style.dialog);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.share_dialog, null);
		ImageView wxSpace = (ImageView) dialogView.findViewById(R.id.iv_share_wx_space);
		ImageView wxFriend = (ImageView) dialogView.findViewById(R.id.iv_share_wx_friend);
		ImageView qzone = (ImageView) dialogView.findViewById(R.id.iv_share_qzone);
		ImageView qq = (ImageView) dialogView.findViewById(R.id.iv_share_qq);
		ImageView sina = (ImageView) dialogView.findViewById(R.id.iv_share_sina);

		wxSpace.setOnClickListener(this);
		wxFriend.setOnClickListener(this);
		qzone.setOnClickListener(this);
		qq.setOnClickListener(this);
		sina.setOnClickListener(this);

		dialog.setContentView(dialogView);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.animationStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}


	/**
	 * Back moves to the previous page while history exists; otherwise the default handling runs
	 * and closes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!backKeyBlocked) {
			if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
