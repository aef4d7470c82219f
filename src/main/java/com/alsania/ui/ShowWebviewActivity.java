/*
 * Displays the page named by the "url" intent extra in a plain WebView with JavaScript, zoom and
 * plugins enabled, titled by the "title" extra. WebPageClient routes each link: an exit address
 * closes the screen, "showself" links start app screens, other schemes go to the system, and web
 * links load in place. It also shows a loading indicator for each page load and cancels a page
 * with an SSL error after reporting it. The "mifeng" JavaScript object lets the page open the
 * dialer or a chat client, and the chrome client swaps in full-screen custom views. Back walks web
 * history, and destroying the screen clears every cookie.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mifeng.ui.R;
import com.netease.report.ErrorReporter;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.Utils;

import java.lang.reflect.Method;
import java.util.List;

public class ShowWebviewActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webView;
	private TextView titleView;
	private Button leftButton;
	private String url;
	private String title;
	private LinearLayout contentContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htmldisplay);
		init();
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	protected void onResume() {
		try {
			Method mondResume = webView.getClass().getMethod("onResume");
			mondResume.invoke(webView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void init() {
		title = getIntent().getStringExtra("title");
		// Unlike the service center screen, the address is loaded exactly as given, with no
		// resolution and no added parameters.
		url = getIntent().getStringExtra("url");
		// init topbar
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(title);
		titleView.setSelected(true);
		// init webview
		webView = new WebView(this);

		WebPageClient mWebViewClient = new WebPageClient(ShowWebviewActivity.this);
		webView.setWebViewClient(mWebViewClient);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Zoom support together with the built-in controls enables pinch zoom on the page.
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);

		//将webview混合页面处理
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later, an https page may not load http subresources; older versions
			// keep their default.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			webView.getSettings().setSafeBrowsingEnabled(false);
		}

		webView.setWebChromeClient(chromeClient);
		
		// The web view fills its container in both directions.
		ViewGroup.LayoutParams lp =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(lp);
		WebSettings webSettings = webView.getSettings();
		// JavaScript has to be on for page script to reach the interface registered next.
		webSettings.setJavaScriptEnabled(true);
		WebJsInterface jsInterface = new WebJsInterface(this);
		webView.addJavascriptInterface(jsInterface, "mifeng");
		// The client and settings are all in place before this first load, so it is routed and
		// configured like every later one.
		webView.loadUrl(url);
		contentContainer = (LinearLayout)findViewById(R.id.setting_help_html);
		contentContainer.addView(webView);
		leftButton = (Button)findViewById(R.id.btn_nav_left);
		leftButton.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		try {
			// The reflective call pauses the web view, and a failure is only logged.
			Method mOnPause = webView.getClass().getMethod("onPause");
			mOnPause.invoke(webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Every branch of shouldOverrideUrlLoading returns true, so navigation never falls back to
	 * WebView's default handling.
	 */
	public class WebPageClient extends WebViewClient {
		private Context context;

		public WebPageClient(Context context) {
			super();
			this.context = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(
				WebView view, String url) {
			if(url.equalsIgnoreCase("yujia://webview/exit")){
				finish();
				return true ;
			}else{
				// Addresses containing the startPerform link are consumed and ignored.
				if (url.contains("yujia://startPerform")) {
					return true;
				}
				// A "showself" deep link whose parsing throws leaves the intent null, so nothing
				// starts, but the link is still consumed.
				if(url.startsWith("showself")){
					Intent intent = null;
					try {
						intent = DeepLinkUtils.parseIntent(url,ShowWebviewActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(intent != null)
						DeepLinkUtils.startIntent(ShowWebviewActivity.this,intent) ;
					return true ;
				}
				// Other non-web schemes go to any app handling ACTION_VIEW; without one, the
				// exception is logged and the link is dropped.
				if (!url.startsWith("http:")&&!url.startsWith("https:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				} else {
					view.loadUrl(url);
					return true;
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// showLoading at each page start is paired with hideLoading in onPageFinished, so the
			// indicator covers each load.
			Utils.showLoading(context);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Utils.hideLoading(context);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error is reported with the page's address, and the load is
			// cancelled, so the page never proceeds past an SSL error.
			ErrorReporter.report(0, "h5 ssl error", view.getUrl(), "HTML_ShowWebViewActivity");
			handler.cancel();
		}
	}

	/**
	 * Only methods marked with JavascriptInterface are callable from page script, and WebView
	 * calls them on its own thread rather than the UI thread.
	 */
	public class WebJsInterface {
		private Context context;

		public WebJsInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void startTel(String tel) {
			// A null or blank number does nothing; otherwise the dialer opens prefilled only when
			// the SIM is ready, and a toast is shown when it is not.
			if (tel != null && tel.trim().length() > 0) {
				if (isSimReady()) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + tel.trim()));
					startActivity(intent);
				} else {
					Toast.makeText(context, "SIM卡不可用", Toast.LENGTH_SHORT)
							.show();
				}

			}
		}

		@JavascriptInterface
		public void startQQ(String qq) {
			// The given id is appended to the chat address as is; the client opens only when
			// isQQInstalled finds one of its packages, otherwise a toast asks the user to install
			// it.
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
			if (isQQInstalled()) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(url)));
			} else {
				Toast.makeText(context, "您还没有安装QQ，请先安装QQ客户端",
						Toast.LENGTH_SHORT).show();
			}
		}

		private boolean isSimReady() {
			try {
				// A failure reaching the telephony service or its state counts as not ready.
				TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				int simState = mTelephonyManager.getSimState();
				return TelephonyManager.SIM_STATE_READY == simState;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		private boolean isQQInstalled() {
			// Scans every installed package for either of two package names, ignoring case; a null
			// list counts as not installed.
			List<PackageInfo> pinfo = context.getPackageManager()
					.getInstalledPackages(0);
			if (pinfo != null) {
				for (int i = 0; i < pinfo.size(); i++) {
					String pn = pinfo.get(i).packageName;
					if (pn.equalsIgnoreCase("com.tencent.qqlite")
							|| pn.equalsIgnoreCase("com.tencent.mobileqq")) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Replaces the web view in its parent with a full-screen custom view and restores it on hide;
	 * a show request while one is active only ends the current view.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
		private View customView = null;
		private CustomViewCallback customViewCallback = null;
		@Override
		public void onShowCustomView(View view,CustomViewCallback callback) {
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
				return;
			}
			ViewGroup parent = (ViewGroup)webView.getParent();
			parent.removeView(webView);
			parent.addView(view);
			customView = view;
			customViewCallback = callback;

		}
		@Override
		public void onHideCustomView() {
			if (customView == null) {
				return;
			}
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
			ViewGroup parent = (ViewGroup)customView.getParent();
			parent.removeView(customView);
			parent.addView(webView);
			customView = null;
		}
	};
	
	@Override  
   protected void onDestroy() {
		// The web view is detached from its container before being destroyed, and all cookies are
		// removed afterwards.
		webView.removeAllViews();
		contentContainer.removeAllViews();
		webView.destroy();
		webView = null ; 
        super.onDestroy();  
        CookieSyncManager.createInstance(getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while history exists, and only then closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
		
		return super.onKeyDown(keyCode, event);
	}
}
