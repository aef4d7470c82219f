/*
 * Shows a half-screen or one-screen web poster in a bottom dialog inside the room and handles the
 * links it triggers. Requests arrive as PayEvent objects through EventBus. A SHOW_DIALOG status
 * builds the URL, recreates the web view and shows the dialog, while other statuses reload the
 * current poster. The web view's client turns app-scheme links into payments, recharges, game
 * starts or deep links, and JsBridge lets page script open the dialer or call startQQ. The
 * activity must forward onPause and onDestroy.
 */
package com.alsania.show.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.mifeng.ui.R;
import com.alsania.chat.util.BlockedUserChecker;
import com.alsania.context.ContextManager;
import com.alsania.data.ProductInfo;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;
import com.alsania.utils.helper.PayEvent;
import com.alsania.utils.helper.PayHelper;
import com.alsania.utils.helper.PayManager;
import com.alsania.utils.helper.RechargeHelper;
import com.alsania.view.DialogBuilder;
import com.alsania.view.webview.BaseWebViewClient2;
import com.alsania.view.webview.SJX5WebView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房间内半屏海报的弹窗管理，通过EventBus更新海报
 */
public class RoomPosterManager {

    private AudioShowActivity activity;
    private ImageView closeButton;
    private View posterView;
    private SJX5WebView posterWebView;
    private DialogBuilder posterDialog;
    private String posterUrl;
    /**
     * Both helpers are created lazily; onPause and onDestroy forward to them only if they exist.
     */
    private RechargeHelper rechargeHelper;
    private PayHelper payHelper;

    public RoomPosterManager(AudioShowActivity activity) {
        this.activity = activity;
        // Registering here means onDestroy must run, because that is where the manager
        // unregisters.
        EventBus.getDefault().register(this);
    }

    private void initPosterView() {
        // Each show replaces the web view: the previous one is destroyed and a fresh layout is
        // inflated, so posterView and posterWebView refer to the latest poster.
        if (posterWebView != null) {
            posterWebView.destroyWebView();
        }
        posterView = View.inflate(activity, R.layout.room_half_poster, null);
        posterWebView = (SJX5WebView) posterView.findViewById(R.id.wv_show_poster_show);
        posterWebView.setBackgroundColor(Color.TRANSPARENT);
        closeButton = (ImageView) posterView.findViewById(R.id.iv_show_poster_close);
        closeButton.setOnClickListener(this::onCloseClicked);
        // Page script reaches JsBridge under a fixed interface name.
        posterWebView.addJavascriptInterface(new JsBridge(activity), "mifeng");
        posterWebView.setWebViewClient(new BaseWebViewClient2() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.contains("showself://appPay")) {
                        String[] urlArray = url.substring(11).split("/");
                        if (urlArray.length > 1) {
                            int productId = 0;
                            String map = new String(Base64.decode(urlArray[1], Base64.DEFAULT));
                            JSONObject jsonObject = new JSONObject(map);
                            int type = jsonObject.optInt("type");
                            int spend = jsonObject.optInt("spend");
                            int price = jsonObject.optInt("price");
                            JSONArray pidJsonArray = jsonObject.optJSONArray("productIdObj");
                            List<ProductInfo> productIdObj = new ArrayList<ProductInfo>();
                            // Entries for which ProductInfo.parse returns null are skipped, so the
                            // list may be shorter than the array or empty.
                            if (pidJsonArray != null && pidJsonArray.length() > 0) {
                                int len = pidJsonArray.length();
                                for (int i = 0; i < len; i++) {
                                    ProductInfo productInfo = ProductInfo.parse(pidJsonArray.getJSONObject(i).toString());
                                    if (productInfo != null) {
                                        productIdObj.add(productInfo);
                                    }
                                }
                            }
                            // A missing type reads as 0 through optInt and takes the PayManager
                            // branch with the whole list and the price. A nonzero type pays
                            // through PayHelper with the first product of that type, or with
                            // productId 0 if none matches.
                            if (type != 0) {
                                for (int i = 0; i < productIdObj.size(); i++) {
                                    if (productIdObj.get(i).getType() == type) {
                                        productId = productIdObj.get(i).getProductId();
                                        break;
                                    }
                                }
                                if (payHelper == null) {
                                    payHelper = new PayHelper(activity);
                                }
                                payHelper.pay(type, productId, spend);
                            } else {
                                PayManager.getInstance().pay(activity, productIdObj, spend, price);
                            }
                        }
                        // Without a second path segment nothing is paid, but the link is still
                        // consumed.
                        return true;
                    } else if (url.contains("showself://closePoster")) {
                        // closePoster only dismisses; execution then reaches the final return
                        // true.
                        posterDialog.dismiss();
                    } else if (url.startsWith("showself://getgold")) {
                        GoldHelper.openRecharge(activity);
                        return true;
                    } else if (url.startsWith("showself")) {   //deep link
                        if (!TextUtils.isEmpty(url) && url.contains("showself://startGame")) {
                            String[] urlArray = url.substring(11).split("/");
                            if (urlArray.length > 1) {
                                try {
                                    if (null != posterDialog) {
                                        posterDialog.dismiss();
                                    }
                                    activity.startGame(Integer.parseInt(urlArray[1]));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Intent intent = null;
                            try {
                                intent = DeepLinkUtils.parseIntent(url, activity); //解析跳转链接
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (intent != null) {
                                // Recharge links are not started as activities. Their Intent only
                                // supplies its "action" extra to a RechargeHelper bound to the
                                // current room id, and then the poster closes.
                                if (url.startsWith("showself://recharge/")) { //需要进入到原生充值界面
                                    if (rechargeHelper == null) {
                                        rechargeHelper = new RechargeHelper(activity, activity.getRoomId());
                                    }
                                    rechargeHelper.recharge(intent.getStringExtra("action"));
                                    if (posterDialog != null) {
                                        posterDialog.dismiss();
                                    }
                                } else {
                                    DeepLinkUtils.startIntent(activity, intent);
                                }
                            }
                        }
                        return true;
                    } else {
                        // Non-app links load into the poster view itself, and returning true keeps
                        // the WebView from navigating on its own.
                        view.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

        });
    }


    private void onCloseClicked(View view) {
        posterDialog.dismiss();
    }

    public void showPoster(String posterUrl, boolean isHorizontal, boolean oneScreen) {
        int posterHeight;
        if (posterDialog == null) {
            posterDialog = new DialogBuilder();
        }
        // Here roomid is always appended, and ContextManager.appendContext is then applied to the
        // whole URL.
        String paramsBaseTail = "&roomid=" + activity.getRoomId();
        String midSplit = posterUrl.contains("?") ? "&activity=" : "?activity=";
        this.posterUrl = ContextManager.appendContext(posterUrl + midSplit + Utils.getActivityParam(activity) + paramsBaseTail);
        // initPosterView must run after the URL is built and before loadUrl, because loadUrl
        // targets the newly created web view.
        initPosterView();
        posterWebView.loadUrl(this.posterUrl);
        if (oneScreen) {
            // The one-screen height starts from the screen height minus the navigation bar height
            // when that bar is visible.
            int screenHeight = Utils.getScreenHeight()
                    - (com.blankj.utilcode.util.BarUtils.isNavBarVisible(activity) ? com.blankj.utilcode.util.BarUtils.getNavBarHeight() : 0);
            if (isHorizontal) { // 横屏的一屏展示：高度-为了和页面断开所做的间隙高度
                posterHeight = screenHeight - DensityUtils.dp2px(17);
            } else { // 竖屏的一屏展示
                posterHeight = screenHeight;
            }
        } else { // 一半的屏幕展示
            // Integer math, multiply first: a 1080-pixel-wide screen gives 1080 * 56 / 100 = 604,
            // truncating the .8.
            posterHeight = Utils.getScreenWidth() * 56 / 100;
        }
        posterDialog.showDialogFull(activity,
                posterView,
                1,
                Gravity.BOTTOM,
                ViewGroup.LayoutParams.MATCH_PARENT,
                posterHeight,
                0,
                R.style.dialog_transparent);
    }

    public void onPause() {
        // Pausing closes the poster and forwards the pause to whichever payment helpers were
        // created.
        if (posterDialog != null && posterDialog.isShowing()) {
            posterDialog.dismiss();
        }
        if (rechargeHelper != null) {
            rechargeHelper.onPause();
        }

        if (payHelper != null) {
            payHelper.onPause();
        }
    }

    public void onDestroy() {
        if (posterDialog != null && posterDialog.isShowing()) {
            posterDialog.dismiss();
        }
        if (rechargeHelper != null) {
            rechargeHelper.onDestroy();
        }

        if (payHelper != null) {
            payHelper.onDestroy();
        }
        if (posterWebView != null) {
            posterWebView.destroyWebView();
        }
        // Clearing both fields makes a later showPoster create a new DialogBuilder; unregistering
        // from EventBus comes last.
        posterWebView = null;
        posterDialog = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayEvent event) {
        // roomInfo may be null, in which case both layout flags default to false, giving the
        // half-screen height.
        if (event.getStatus() == PayEvent.PayStatus.SHOW_DIALOG) {
            showPoster(event.getUrl(), activity.roomInfo != null ? activity.roomInfo.isHorizontal() : false,
                    activity.roomInfo != null ? activity.roomInfo.isOneScreen() : false);
        } else {
            // Any other status reloads the last built poster URL into the existing web view, if
            // there is one.
            if (posterWebView != null) {
                posterWebView.loadUrl(posterUrl);
            }
        }
    }

    /**
     * 目前只支持拨打电话与跳转QQ <br/>
     * 内部使用方法 {@link #startTel(String)}与{@link #startQQ(String)}
     */
    public class JsBridge {
        /**
         * Used for the toast and the telephony service; activities are started through the outer
         * manager's activity instead.
         */
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void startTel(String tel) {
            // Null or blank numbers are ignored. Otherwise the trimmed number opens the dialer
            // pre-filled rather than placing a call, and only when a ready SIM is found.
            if (tel != null && tel.trim().length() > 0) {
                if (hasSimCard()) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel.trim()));
                    activity.startActivity(intent);
                } else {
                    Utils.showToast(context, "SIM卡不可用");
                }
            }
        }

        @JavascriptInterface
        public void startQQ(String qqNum) {
            // Passes the outer activity and the raw number straight to BlockedUserChecker.
            BlockedUserChecker.getInstance().startQQ(activity, qqNum);
        }

        //检查是否存在SIM卡
        private boolean hasSimCard() {
            // Only SIM_STATE_READY counts as present; every other state, and any exception from
            // the telephony service, gives false.
            boolean simExist = false;
            try {
                TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int simState = telMgr.getSimState();
                if (TelephonyManager.SIM_STATE_READY == simState) { //已检测到一张SIM卡且存在
                    simExist = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return simExist;
        }
    }
}
