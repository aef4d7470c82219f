/*
 * Lets the user exchange one balance for another from a fixed set of offers passed in by the
 * caller. onCreate parses the offers from the "jsonArray" extra into four arrays indexed the same
 * way. It also reads the starting balances from the "money" and "jewel" extras before init builds
 * the views. The option dialog stores the chosen offer in selectedId and selectedDiamond.
 * submitConvert checks that choice and queues request 20011, and the response arrives in refresh,
 * which replaces both balances.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换页面
 */
public class ConvertActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Server id (c_id) of the chosen offer; submitConvert sends it, and it only has meaning after
     * an option has been picked.
     */
    private int selectedId;
    
    private TextView diamondView,moneyView,myMoneyView,myJewelView;
    /**
     * optionLabels, optionIds, diamondOptions and moneyOptions run in parallel: entry i of each
     * describes the same offer, so the dialog position which indexes all four.
     */
    private int[] diamondOptions;
    private int[] optionIds;
    private String[] optionLabels;
    /**
     * Cost of the chosen offer, measured against myJewel; it is 0 until the user picks one, and
     * submitConvert treats 0 as no choice.
     */
    private int selectedDiamond;
    private int[] moneyOptions;
    private int myMoney,myJewel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convert_layout);
        Intent intent = getIntent();
        try {
            JSONArray ja=new JSONArray(intent.getStringExtra("jsonArray"));
            // Arrays are allocated only for a non-empty list; a missing field in an entry becomes
            // 0 or an empty string through the opt getters.
            if(ja.length()>0){
                optionLabels=new String[ja.length()];
                optionIds=new int[ja.length()];
                diamondOptions=new int[ja.length()];
                moneyOptions=new int[ja.length()];
                for(int i=0;i<ja.length();i++){
                    JSONObject jo=ja.optJSONObject(i);
                    // The label puts the diamond amount first and the money amount second, so
                    // diamond 100 and money 10 give "100 蜜金兑换 10 蜜钻".
                    optionLabels[i]=jo.optString("diamond")+" 蜜金兑换 "+jo.optString("money")+" 蜜钻";
                    optionIds[i]=jo.optInt("c_id");
                    moneyOptions[i]=jo.optInt("money");
                    diamondOptions[i]=jo.optInt("diamond");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Each balance defaults to 0 when the caller passes no extra.
        myMoney = intent.getIntExtra("money", 0);
        myJewel = intent.getIntExtra("jewel", 0);
        init();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.convert_money);
        findViewById(R.id.bt_selecter).setOnClickListener(this);
        findViewById(R.id.bt_action).setOnClickListener(this);
        diamondView=(TextView) findViewById(R.id.tv_show_jewel1);
        moneyView=(TextView) findViewById(R.id.tv_show_jewel2);
        myMoneyView=(TextView) findViewById(R.id.tv_product_my_money);
        myJewelView=(TextView) findViewById(R.id.tv_product_my_jewel);
        // Opens the picker at once so the user chooses an offer on arrival; the bt_selecter button
        // reopens it later.
        showOptionDialog();
        showBalance();
        
    }

    /**
     * 展示余额信息
     */
    private void showBalance() {
        myMoneyView.setText(getString(R.string.my_money) + ":" + myMoney);
        myJewelView.setText(getString(R.string.my_jewel) + ":" + myJewel);
        
    }

    @Override
    public void refresh(Object... params) {
        // Clears the progress dialog opened by submitConvert before the result is handled.
        Utils.dismissProgressDialog((Context) null);
        RequestDispatcher.removeActivity(this);
        
        // params[0] is the request key, the same number given to TaskRequest, and params[1] is the
        // response map.
        int key = (Integer) params[0];
        @SuppressWarnings("unchecked")
		HashMap<String, Object> obj = (HashMap<String, Object>) params[1];
        if (obj == null)
            return;
        
        switch (key) {
        case 20011:
            int statusCode = (Integer) obj.get(ApiConfig.statusCodeKey);
            String message = (String) obj.get(ApiConfig.messageKey);
            // On success the server's new totals, read from "money" and "diamonds", replace both
            // balances; the message is toasted whether the exchange worked or not.
            if (ApiConfig.successCode==statusCode) {
                myMoney=(Integer) obj.get("money");
                myJewel=(Integer) obj.get("diamonds");
                showBalance();
            } 
            Utils.showToast(this, message);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_nav_left:
            onBackPressed();
            break;
        case R.id.bt_selecter:
            showOptionDialog();
            break;
        case R.id.bt_action:
            submitConvert();
            break;
        default:
            break;
        }
    }
    
    /**
     * 选择兑换页面
     */
    private void showOptionDialog() {
        new AlertDialog.Builder(this).setItems(optionLabels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedId=optionIds[which];
                diamondView.setText(diamondOptions[which]+"");
                selectedDiamond=diamondOptions[which];
                moneyView.setText(moneyOptions[which]+"");
            }
        }).show();
    }
    
    /**
     * 提交兑换
     */
    private void submitConvert() {
        if (0==selectedDiamond) {
            Utils.showToast(this,"请选择兑换数量");
            return;
        }

        // Compares the offer's cost with myJewel, so a cost of 100 with myJewel at 80 stops here
        // with a toast and sends no request.
        if (selectedDiamond>myJewel) {
            Utils.showToast(this,"您的蜜金数量不够");
            return;
        }

        // The progress dialog stays up until refresh dismisses it.
        Utils.showProgressDialog(this);
        HashMap<Object, Object> parameters = new HashMap<Object, Object>();
        parameters.put("c_id", selectedId);
        TaskRequest taskRequest = new TaskRequest(20011, parameters);
        addTask(taskRequest, this);
        
    }
}
