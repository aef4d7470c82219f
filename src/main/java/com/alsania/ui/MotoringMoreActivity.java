/*
 * Lists the vehicles owned by the user whose uid arrives as the id extra. init builds the list and
 * shows the store button only when that uid matches the logged-in user's. onResume then calls
 * loadVehicles each time the screen shows, so coming back from the store reloads the list. Entries
 * from the response's data.vehiclePropsBean become StoreVehicleBean items in the shared vehicles
 * list, which VehicleListAdapter reads directly.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mifeng.ui.R;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.StoreVehicleBean;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 座驾列表：用户拥有的座驾和剩余时间（serv_getprofile_prop.php，category 2）。自己的页面右上角
 * 可去商城购买。id 为要查看的用户。
 */
public class MotoringMoreActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as the category parameter on every load.
     */
    private static final int CATEGORY_VEHICLE = 2;

    private int targetUid;
    private final List<StoreVehicleBean> vehicles = new ArrayList<>();
    private VehicleListAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prop_list);
        // 0 when no id was passed; the request is still sent, with fuid 0.
        targetUid = getIntent().getIntExtra("id", 0);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate makes a vehicle bought in the store appear on
        // return.
        loadVehicles();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.motoring_title);
        TextView storeButton = (TextView) findViewById(R.id.tv_prop_list_right);
        storeButton.setText(R.string.motoring_store);
        storeButton.setOnClickListener(this);
        // Ownership is decided once, at setup, by comparing with the saved login uid.
        storeButton.setVisibility(targetUid == AppPreferences.loadLoginInfo(this).getUid() ? View.VISIBLE : View.GONE);
        emptyView = (TextView) findViewById(R.id.tv_prop_list_empty);
        emptyView.setText(R.string.motoring_empty);
        ListView listView = (ListView) findViewById(R.id.lv_prop_list);
        adapter = new VehicleListAdapter();
        listView.setAdapter(adapter);
    }

    private void loadVehicles() {
        RequestParams params = new RequestParams();
        params.put("fuid", targetUid);
        params.put("category", CATEGORY_VEHICLE);
        String url = HttpRequest2.buildUrl(ApiConfig.getProfilePropScript, 0);
        new HttpRequest2(url, params, new RequestOptions(1), this).execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                // A result that is not JSON, such as a failed request, leaves the current list
                // unchanged and shows no message.
                if (!(result instanceof JSONObject)) {
                    return;
                }
                JSONObject json = (JSONObject) result;
                // A non-zero statuscode shows the server's message and keeps the old rows.
                if (json.optInt("statuscode") != 0) {
                    Utils.showToast(MotoringMoreActivity.this, json.optString("message"));
                    return;
                }
                // The list is cleared only after a good response, so a failed reload does not
                // blank it.
                vehicles.clear();
                JSONObject data = json.optJSONObject("data");
                // A missing data object or array leaves the list empty, which shows the empty
                // text.
                JSONArray list = data == null ? null : data.optJSONArray("vehiclePropsBean");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        // Array entries that are not objects are skipped.
                        if (item != null) {
                            vehicles.add(StoreVehicleBean.jsonToBean(item.toString()));
                        }
                    }
                }
                emptyView.setVisibility(vehicles.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.tv_prop_list_right:
                startActivity(new Intent(this, StorActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    /**
     * Reads the activity's vehicles list in place, so each change to that list is followed by
     * notifyDataSetChanged.
     */
    private class VehicleListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return vehicles.size();
        }

        @Override
        public Object getItem(int position) {
            return vehicles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because rows have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows reuse the item_army_list layout; a recycled view is used as given, and
                // every field is set again so no old values remain.
                convertView = View.inflate(MotoringMoreActivity.this, R.layout.item_army_list, null);
            }
            StoreVehicleBean vehicle = vehicles.get(position);
            Glide.with(MotoringMoreActivity.this).load(vehicle.getPic_url())
                    .into((ImageView) convertView.findViewById(R.id.iv_army_item_icon));
            ((TextView) convertView.findViewById(R.id.tv_army_item_name)).setText(vehicle.getName());
            // A row with a remaining time shows it through motoring_remain; an empty one falls
            // back to the description.
            String remain = vehicle.getRemain();
            ((TextView) convertView.findViewById(R.id.tv_army_item_info)).setText(TextUtils.isEmpty(remain)
                    ? vehicle.getDescr() : getString(R.string.motoring_remain, remain));
            return convertView;
        }
    }
}
