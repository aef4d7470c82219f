/*
 * Lists recharge products for the type and category taken from the intent and starts a payment
 * when a product is tapped. Both requests go through addTask, and their results come back through
 * refresh: code 10075 fills the adapter, and code 10076 opens YBWebviewRecharge with the returned
 * URL and closes this screen. refresh dismisses the progress dialog and unregisters from
 * RequestDispatcher after every result.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.RechargeAdapter;
import com.alsania.data.RechargeProduct;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class YBDepositPayActivity extends BaseActivity {
    private List<RechargeProduct> rechargeList;
    private RechargeAdapter rechargeAdapter;
    private ListView contentListView;
    private int selectedProductId;
    /**
     * The type and category are sent unchanged with both the list request and the payment request.
     */
    private int rechargeType;
    private int rechargeCategory;
    private String pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_list);
        pageTitle = getIntent().getStringExtra("title");
        // Missing extras fall back to type 121 and category 1.
        rechargeType = getIntent().getIntExtra("type", 121);
        rechargeCategory = getIntent().getIntExtra("category", 1);
        init();
        loadRechargeList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void init() {
        TextView navtitle = (TextView) this.findViewById(R.id.tv_nav_title);
        Button back = (Button) this.findViewById(R.id.btn_nav_left);
        contentListView = (ListView) this.findViewById(R.id.lv_live_address_content);
        navtitle.setText(pageTitle);
        back.setOnClickListener(clickListener);
        rechargeAdapter = new RechargeAdapter(this, clickListener);
        contentListView.setAdapter(rechargeAdapter);
    }

    @Override
    public void refresh(Object... param) {
        // Dismissed before any check, so both request codes, and a null result, close the loading
        // indicator.
        Utils.dismissProgressDialog(this);
        int type = (Integer) param[0];
        HashMap<Object, Object> s = (HashMap<Object, Object>) param[1];
        if (s != null) {
            int statuscode = (Integer) s.get(ApiConfig.statusCodeKey);
            String message = (String) s.get(ApiConfig.messageKey);
            switch (type) {
            case 10075:// 充值列表
                if (statuscode == ApiConfig.reservedIntA) {
                    rechargeList = (List<RechargeProduct>) s.get("recharge_list");
                    // An empty or missing list leaves the adapter's previous data in place.
                    if (rechargeList != null && rechargeList.size() > 0) {
                        rechargeAdapter.setData(rechargeList);
                    }
                } else {
                    Utils.showToast(this, message);
                }
                break;
            case 10076:// 提交充值
                isPaying = false;
                if (statuscode == ApiConfig.reservedIntA) {
                    Integer ret = (Integer) s.get("ret");
                    String retmsg = (String) s.get("retmsg");
                    Intent intent = new Intent(this, YBWebviewRecharge.class);
                    // retmsg is passed on as the page URL for the web view.
                    intent.putExtra("url", retmsg);
                    intent.putExtra("title", "充值");
                    startActivity(intent);
                    // Finishing here means going back from the payment page does not return to
                    // this list.
                    finish();
                } else {
                    Utils.showToast(this, message);
                }
                break;
            }
        }
        // Unregisters after every result; the next addTask registers this screen again.
        RequestDispatcher.removeActivity(this);
    }

    private void loadRechargeList() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("type", rechargeType);
        params.put("category", rechargeCategory);
        addTask(new TaskRequest(10075, params), this);
    }

    private void submitRecharge() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        // The logged-in user's id is sent as fuid together with the product chosen from the row's
        // tag.
        UserInfo userInfo = AppPreferences.loadLoginInfo(this);
        params.put("fuid", userInfo.getUserId());
        params.put("type", rechargeType);
        params.put("category", rechargeCategory);
        params.put("product_id", selectedProductId);
        addTask(new TaskRequest(10076, params), this);
        isPaying = true;
        // The loading indicator started here is dismissed in refresh.
        Utils.showLoading(this);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_nav_left:
                YBDepositPayActivity.this.finish();
                break;
            case R.id.tv_local_city_num:
                // Product rows carry their RechargeProduct in the view tag.
                RechargeProduct product = (RechargeProduct) v.getTag();
                selectedProductId = product.getProductId();
                submitRecharge();
                break;
            }
        }
    };

    private boolean isPaying = false;
}
