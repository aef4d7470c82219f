/*
 * Shows a web page in an SJWebView inside the htmldisplay layout, titled and addressed by the
 * "title" and "url" intent extras. init decodes the title and turns a relative address into an
 * absolute one through Utils.resolveUrl. It then appends an activity query parameter and loads the
 * result. ServiceWebViewClient routes each link: it closes the screen, starts a deep link, hands
 * other schemes to the system, or loads web links in place. Page script reaches the dialer and
 * startQQ through the object exposed as "mifeng", and the chrome client swaps the web view for
 * full-screen custom views. Back walks web history first, and onDestroy tears down the view and
 * clears every cookie.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mifeng.ui.R;
import com.alsania.chat.util.BlockedUserChecker;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.Utils;
import com.alsania.view.webview.BaseWebViewClient;
import com.alsania.view.webview.SJWebView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

public class ServiceCenterActivity extends BaseActivity implements View.OnClickListener{
	private SJWebView webView ;
	private TextView titleView ;
	private Button leftButton ;
	/**
	 * The address actually loaded, after relative-address resolution and the appended activity
	 * parameter.
	 */
	private String url ; 
	private String title ; 
	private LinearLayout contentContainer ;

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
		// WebView.onResume is looked up and called reflectively, so any lookup or invocation
		// failure is only logged and the activity still resumes.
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
		try {
			// Percent escapes and plus signs become characters, so a title extra of
			// "Help%20Center" is shown as "Help Center".
			title = URLDecoder.decode(title,"UTF-8") ; 
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		url = getIntent().getStringExtra("url");
		// Only a non-null address without an http or https prefix is resolved; if resolution
		// throws, the address becomes the empty string and the later steps run on that.
		if(url != null &&!url.startsWith("http:") && !url.startsWith("https:")){
			try {
				url = Utils.resolveUrl(url);
			} catch (Exception e) {
				url = "" ; 
			}
		}
		String extra="?";
		if (url.contains("?"))
			extra="&";
		url +=extra+"activity=" + Utils.getActivityParam(this);
		// init topbar
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(title);
		titleView.setSelected(true);
		// init webview
		webView = new SJWebView(this);
		// The client is attached before loadUrl, so the first page and every later link already
		// pass through its routing.
		ServiceWebViewClient mWebViewClient = new ServiceWebViewClient(ServiceCenterActivity.this);
		webView.setWebViewClient(mWebViewClient);
		webView.setWebChromeClient(chromeClient);
		
		// Script on the loaded page calls the ServiceJsInterface methods through the global name
		// "mifeng".
		webView.addJavascriptInterface(new ServiceJsInterface(this),"mifeng");
		webView.loadUrl(url);
		
		contentContainer = (LinearLayout)findViewById(R.id.setting_help_html);
		// The web view is built in code, so it is visible only once added here; the chrome client
		// later moves it out of and back into this parent.
		contentContainer.addView(webView);
		leftButton = (Button)findViewById(R.id.btn_nav_left) ;
		leftButton.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		// Mirrors onResume: the reflective call pauses the web view, and a failure is logged
		// without blocking the pause.
		try {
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
			finish() ; 
			break;
		default:
			break;
		}
	}

	/**
	 * Every branch of shouldOverrideUrlLoading returns true, so WebView never performs its own
	 * default navigation and this client loads web links itself.
	 */
	public class ServiceWebViewClient extends BaseWebViewClient {
		private Context context;

		public ServiceWebViewClient(Context context) {
			super();
			this.context = context;
		}

        @Override
		public boolean shouldOverrideUrlLoading(
				WebView view, String url) {
			// The exact exit address, compared without regard to case, closes the activity.
			if(url.equalsIgnoreCase("yujia://webview/exit")){
				finish();
				return true ;
			}else{
				// Any address containing the startPerform link is consumed without any action.
				if (url.contains("yujia://startPerform")) {
					return true;
				}
				// Links beginning "showself" become app intents through DeepLinkUtils; if parsing
				// throws, the intent stays null, nothing starts, and the link is still consumed.
				if(url.startsWith("showself")){
					Intent intent = null;
					try {
						intent = DeepLinkUtils.parseIntent(url,ServiceCenterActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(intent != null)
						DeepLinkUtils.startIntent(ServiceCenterActivity.this,intent) ; 
					return true ; 
				}
				// Any other non-web scheme, such as tel: or mailto:, goes to whichever app handles
				// ACTION_VIEW; with no such app the exception is logged and the link is dropped.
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
	}

	public class ServiceJsInterface {
		private Context context;

		public ServiceJsInterface(Context context) {
			this.context = context;
		}

		/**
		 * Null or blank numbers are ignored; a trimmed number opens the dialer prefilled rather
		 * than placing a call, and only when the SIM reports ready, otherwise a toast says the SIM
		 * is unavailable.
		 */
		@JavascriptInterface
		public void startTel(String tel) {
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
			// Passes the activity itself, not the stored context, to BlockedUserChecker.
			BlockedUserChecker.getInstance().startQQ(ServiceCenterActivity.this,qq);
		}

		private boolean isSimReady() {
			// Any failure reaching the telephony service or reading its state counts as not ready.
			try {
				TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				int simState = mTelephonyManager.getSimState();
				return TelephonyManager.SIM_STATE_READY == simState;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}
	
	/**
	 * Supports full-screen custom views by replacing the web view in its parent with the supplied
	 * view and back again; the two fields record what is currently shown.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
		private View customView = null;
		private CustomViewCallback customViewCallback = null;
		@Override
		public void onShowCustomView(View view,CustomViewCallback callback) {
			// While a custom view is active, another show request only ends the current one
			// through its callback and returns without showing the new view.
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
			// The page is notified first, then the web view is put back into the parent the custom
			// view occupied.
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
		// Children are removed and the web view destroyed before its reference is cleared.
		webView.removeAllViews() ; 
		contentContainer.removeAllViews() ; 
		webView.destroyWebView();
		webView = null ; 
        super.onDestroy();  
        // CookieSyncManager is created before CookieManager is used, which older Android versions
        // require; all cookies are then removed, so each visit starts without stored web sessions.
        CookieSyncManager.createInstance(getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the page history while there is any, and only closes the activity
		// once that history is exhausted.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack() ;
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
}
