/*
 * Shows one store prop passed in the intent and buys a single unit of it after the user confirms.
 * A tap on buy goes through onClick, then a confirmation dialog, then buy(), which posts the user
 * id, the prop id and a count of 1, and then reads the JSON reply. A zero status shows the server
 * message and closes the page. Two specific codes open a dialog that leads to recharge, and any
 * other code only shows the message. The buying flag is shared by buy() and its callback, so only
 * one purchase request is pending at a time.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mifeng.ui.R;
import com.alsania.data.PropItem;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;

import org.json.JSONObject;

/**
 * 道具购买页：显示道具（prop）的图片、名称、价格和会员要求，确认后用余额购买（serv_buyprop.php）。
 * 余额不足时提示去充值。
 */
public class StorePropDetialActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "prop" extra in onCreate; init() dereferences it, so the extra must be
     * present.
     */
    private PropItem prop;
    /**
     * True from sending a purchase request until its reply arrives, so a second confirmation
     * cannot start another request.
     */
    private boolean buying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_prop_detail);
        // Must run before init(), which reads every displayed value from prop.
        prop = (PropItem) getIntent().getSerializableExtra("prop");
        init();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.product_info);
        Glide.with(this).load(prop.getImageUrl()).into((ImageView) findViewById(R.id.iv_store_prop_image));
        ((TextView) findViewById(R.id.tv_store_prop_name)).setText(prop.getName());
        ((TextView) findViewById(R.id.tv_store_prop_price)).setText(
                getString(R.string.text_buy_price) + prop.getPrice() + getString(R.string.text_buy_unit));
        // The VIP line appears only when the prop needs a level above 0; for example, level 3
        // fills store_prop_vip with 3, and level 0 hides the view.
        TextView vipView = (TextView) findViewById(R.id.tv_store_prop_vip);
        if (prop.getVipLevel() > 0) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setText(getString(R.string.store_prop_vip, prop.getVipLevel()));
        } else {
            vipView.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_store_prop_buy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_store_prop_buy:
                // Drops taps that come too soon after the previous one, so a double tap does not
                // open two confirmation dialogs.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                confirmBuy();
                break;
            default:
                break;
        }
    }

    private void confirmBuy() {
        // Only the positive button leads to buy(); the negative button does nothing.
        Utils.showCustomDialog(this, null, getString(R.string.dialog_text_ask_buy),
                getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean positive) {
                        if (positive) {
                            buy();
                        }
                    }
                }, true);
    }

    private void buy() {
        // Second guard after the click debounce: a confirmation accepted while a request is still
        // pending is ignored.
        if (buying) {
            return;
        }
        buying = true;
        Utils.showProgressDialog(this);
        RequestParams params = new RequestParams();
        params.put("uid", AppPreferences.loadLoginInfo(this).getUid());
        params.put("pid", prop.getId());
        // Each purchase buys exactly one unit.
        params.put("count", 1);
        String url = HttpRequest2.buildUrl(ApiConfig.buyPropScript, 0);
        new HttpRequest2(url, params, new RequestOptions(1), this).execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                // Cleared, and the progress dialog closed, before any branch runs, so every
                // outcome, a failed one included, allows another attempt.
                buying = false;
                Utils.dismissProgressDialog(StorePropDetialActivity.this);
                // A result that is not a JSONObject, null included, is reported as a connectivity
                // failure.
                if (!(result instanceof JSONObject)) {
                    Utils.showToast(StorePropDetialActivity.this, getString(R.string.no_connectivity_internet));
                    return;
                }
                JSONObject json = (JSONObject) result;
                int code = json.optInt("statuscode");
                // Success: show the server's message and close the page.
                if (code == 0) {
                    Utils.showToast(StorePropDetialActivity.this, json.optString("message"));
                    finish();
                } else if (code == -300 || code == -310) {
                    showNoFundsDialog(json.optString("message"));
                } else {
                    Utils.showToast(StorePropDetialActivity.this, json.optString("message"));
                }
            }
        });
    }

    /**
     * Only the positive button, labelled get_money_free, opens recharge through GoldHelper.
     */
    private void showNoFundsDialog(String message) {
        Utils.showCustomDialog(this, getString(R.string.send_gift_alert), message,
                getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.get_money_free), getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean positive) {
                        if (positive) {
                            GoldHelper.openRecharge(StorePropDetialActivity.this);
                        }
                    }
                }, true);
    }

    @Override
    public void refresh(Object... params) {
    }
}
