/*
 * Shows the user's two balances and a three-column grid of exchange offers fetched from the
 * server, and submits the one the user selects. init sets up the grid and calls loadConvertItems,
 * which sends request 1008. refresh then fills items and the balances from its response. Tapping a
 * cell marks only that item selected and stores its convert id in selectedId. The convert button
 * sends request 20011 with that id, after which refresh shows the new balances and the server
 * message.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mifeng.ui.R;
import com.alsania.adapter.ConvertItemAdapter;
import com.alsania.data.ConvertItem;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ConvertMoneyActivity extends BaseActivity implements View.OnClickListener{

    private static final int API_IAP_LIST = 1008;
    private static final int API_CONVERT_DIAMOND = 20011;

    private ImageView backView;
    private TextView convertButton,moneyView,jewelView;

    private int money,diamonds;
    /**
     * Last offer array received; it is kept between responses, so a successful list response
     * without a "convert" entry re-parses the previous array.
     */
    private JSONArray convertData;
    
    private ConvertItemAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * startIndex and pageSize are sent as the paging window but never change here, so every load
     * asks for the first 20 records.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    /**
     * True while a list request is pending; refresh clears it on any result so that
     * loadConvertItems can send again.
     */
    private boolean loading = false;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private ArrayList<ConvertItem> items = new ArrayList<>();

    /**
     * -100 means no offer is selected, and the convert button does nothing until an item is
     * tapped.
     */
    private int selectedId = -100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convert_money_layout);
        init();
    }

    @Override
    public void init() {
        backView = (ImageView) findViewById(R.id.iv_convert_back);
        moneyView = (TextView) findViewById(R.id.tv_convert_money);
        jewelView = (TextView) findViewById(R.id.tv_convert_jewel);
        convertButton = (TextView) findViewById(R.id.tv_convert_btn);

        recyclerView = (RecyclerView) findViewById(R.id.convert_recycler);

        backView.setOnClickListener(this);
        convertButton.setOnClickListener(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new ConvertItemAdapter(R.layout.layout_convert_item, items);
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // Clears every item before selecting the tapped one so at most one cell shows as
                // selected, then redraws the whole grid.
                for (int i = 0 ;i< items.size();i++){
                    items.get(i).setSelected(false);
                }
                items.get(position).setSelected(true);
                selectedId = items.get(position).getConvertId();
                ConvertMoneyActivity.this.adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);

        loadConvertItems();
    }

    private void showBalance() {
        moneyView.setText(money + "");
        jewelView.setText(diamonds + "");
    }

    @Override
    public void refresh(Object... params) {
        // Every result, success or not, dismisses the dialog and clears loading before the key is
        // examined.
        Utils.dismissProgressDialog((Context) null);
        loading = false;
        RequestDispatcher.removeActivity(this);

        int key = (Integer) params[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> obj = (HashMap<String, Object>) params[1];
        if (obj == null) {
            return;
        }

        int status;
        String message;
        switch (key) {
            case API_IAP_LIST:
                status = (int) obj.get(ApiConfig.statusCodeKey);
                if (status == ApiConfig.successCode) {
                    // The list response gives the balances under "money" and "diamond", while the
                    // convert response below uses "diamonds".
                    money = (int) obj.get("money");
                    diamonds = (int) obj.get("diamond");
                    Object o = obj.get("convert");
                    if(o != null){
                        convertData = (JSONArray) o;
                    }
                    items.clear();
                    items.addAll(ConvertItem.parseList(convertData));
                    adapter.notifyDataSetChanged();
                    showBalance();
                }
                break;
            case API_CONVERT_DIAMOND:
                status = (int) obj.get(ApiConfig.statusCodeKey);
                message = (String) obj.get(ApiConfig.messageKey);
                if (ApiConfig.successCode == status) {
                    money = (int) obj.get("money");
                    diamonds = (int) obj.get("diamonds");
                    showBalance();
                }
                // The server message is toasted whether or not the exchange succeeded.
                Utils.showToast(this, message);
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_convert_back:
                onBackPressed();
                break;
            case R.id.tv_convert_btn:
                if (selectedId != -100) {
                    submitConvert(selectedId);
                }
                break;
        }
    }

    private void loadConvertItems() {
        // Prevents a second list request while one is still pending.
        if (!loading) {
            loading = true;
            HashMap<Object, Object> parameters = new HashMap<Object, Object>();
            parameters.put("type", "IAP");
            parameters.put("startindex", startIndex);
            parameters.put("recordnum", pageSize);
            parameters.put("subcategory", "android");
            TaskRequest taskRequest = new TaskRequest(API_IAP_LIST, parameters);
            addTask(taskRequest, this);
        }
    }

    private void submitConvert(int selectedId) {
        // No balance check happens before sending; the server's response decides the outcome, and
        // refresh dismisses this dialog.
        Utils.showProgressDialog(this);
        HashMap<Object, Object> parameters = new HashMap<Object, Object>();
        parameters.put("c_id", selectedId);
        TaskRequest taskRequest = new TaskRequest(API_CONVERT_DIAMOND, parameters);
        addTask(taskRequest, this);

    }
}
