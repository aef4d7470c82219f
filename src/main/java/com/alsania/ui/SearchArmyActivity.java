/*
 * Searches army groups by keyword, lists the results with an apply button on each, and opens a
 * group's page when its row is tapped. search posts the keyword and, on success, replaces armies
 * with data.armyGroupList and shows or hides the empty text. ArmyAdapter draws each row from
 * armies. Each row's apply button carries its bean as a tag, and the activity's onClick passes it
 * to applyToJoin. applyToJoin's reply comes back through StatusRequest as a map of status and
 * message.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mifeng.ui.R;
import com.alsania.data.StatusRequest;
import com.alsania.data.UserInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.request.RequestOptions;
import com.alsania.show.bean.SearchArmyBean;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索军团：按军团名称或 ID 搜索，结果可申请加入，点击进入军团主页。
 */
public class SearchArmyActivity extends BaseActivity implements View.OnClickListener {
    private EditText keywordInput;
    private TextView emptyView;
    /**
     * Shared by the adapter and the row-click listener; replaced only after a successful search.
     */
    private final ArrayList<SearchArmyBean> armies = new ArrayList<>();
    private ArmyAdapter adapter;
    private UserInfo userInfo;
    /**
     * Set while a search is in flight so that repeated triggers are dropped.
     */
    private boolean searching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_army);
        userInfo = AppPreferences.loadLoginInfo(this);
        init();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.army_search_title);
        keywordInput = (EditText) findViewById(R.id.et_army_search_keyword);
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key acts like the search button; returning true consumes
                // the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_army_search).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.tv_army_list_empty);
        ListView listView = (ListView) findViewById(R.id.lv_army_list);
        adapter = new ArmyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchArmyBean army = armies.get(position);
                Intent intent = new Intent(SearchArmyActivity.this, TeamPersonActivity.class);
                // The group page gets the internal id, not the id shown in the row.
                intent.putExtra("jid", army.getId());
                intent.putExtra("name", army.getArmyName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_army_search:
                search();
                break;
            case R.id.tv_army_item_action:
                // Rows set this button's tag to their bean in getView.
                applyToJoin((SearchArmyBean) v.getTag());
                break;
            default:
                break;
        }
    }

    private void search() {
        String keyword = keywordInput.getText().toString().trim();
        // An empty or blank keyword only shows a toast.
        if (TextUtils.isEmpty(keyword)) {
            Utils.showToast(this, getString(R.string.army_search_empty_keyword));
            return;
        }
        if (searching) {
            return;
        }
        searching = true;
        Utils.showProgressDialog(this);
        RequestParams params = new RequestParams();
        params.put("uid", userInfo.getUid());
        params.put("keyword", keyword);
        String url = HttpRequest2.buildUrl("armyservice11/armygroupinfo/searcharmygroup.do", 1);
        new HttpRequest2(url, params, new RequestOptions(1), this).execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                // Cleared before the result is checked, so a failed search can be run again.
                searching = false;
                Utils.dismissProgressDialog(SearchArmyActivity.this);
                if (!(result instanceof JSONObject)) {
                    Utils.showToast(SearchArmyActivity.this, getString(R.string.no_connectivity_internet));
                    return;
                }
                JSONObject json = (JSONObject) result;
                // A non-zero status keeps the earlier results on screen.
                if (json.optInt("statuscode") != 0) {
                    Utils.showToast(SearchArmyActivity.this, json.optString("message"));
                    return;
                }
                // Cleared only after a successful reply. A missing data object or list leaves no
                // results and shows the empty text.
                armies.clear();
                JSONObject data = json.optJSONObject("data");
                JSONArray list = data == null ? null : data.optJSONArray("armyGroupList");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        // Null entries in the array are skipped.
                        if (item != null) {
                            armies.add(toBean(item));
                        }
                    }
                }
                emptyView.setVisibility(armies.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The opt getters give 0 or an empty string for any field the item lacks.
     */
    private SearchArmyBean toBean(JSONObject item) {
        SearchArmyBean bean = new SearchArmyBean();
        bean.setId(item.optInt("id"));
        bean.setShowArmyGroupId(item.optInt("showArmyGroupId"));
        bean.setArmyName(item.optString("armyName"));
        bean.setArmyIcon(item.optString("armyIcon"));
        bean.setLevel(item.optInt("level"));
        bean.setLevelNumShow(item.optInt("levelNumShow"));
        bean.setBadge_url(item.optString("badge_url"));
        bean.setAppLevelBgImage(item.optString("appLevelBgImage"));
        return bean;
    }

    /**
     * Has no in-flight guard, so each tap sends its own request.
     */
    private void applyToJoin(SearchArmyBean army) {
        RequestParams params = new RequestParams();
        params.put("uid", userInfo.getUid());
        params.put("armyGroupId", army.getId());
        String url = HttpRequest2.buildUrl("armyservice11/custarmygroupmemberapply/savearmygroupmemberapply.do", 1);
        // StatusRequest makes the result the map read below, with status and message keys.
        new HttpRequest2(url, params, new StatusRequest(), this).execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                HashMap<Object, Object> map = (HashMap<Object, Object>) result;
                // A null map ends the call with no toast.
                if (map == null) {
                    return;
                }
                if ((Integer) map.get(ApiConfig.statusCodeKey) == 0) {
                    Utils.showToast(SearchArmyActivity.this, getString(R.string.army_team_apply_success_tip));
                } else {
                    Utils.showToast(SearchArmyActivity.this, (String) map.get(ApiConfig.messageKey));
                }
            }
        });
    }

    @Override
    public void refresh(Object... params) {
    }

    private class ArmyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return armies.size();
        }

        @Override
        public Object getItem(int position) {
            return armies.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row's position serves as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled one to reuse.
            if (convertView == null) {
                convertView = View.inflate(SearchArmyActivity.this, R.layout.item_army_list, null);
            }
            SearchArmyBean army = armies.get(position);
            Glide.with(SearchArmyActivity.this).load(army.getArmyIcon())
                    .into((ImageView) convertView.findViewById(R.id.iv_army_item_icon));
            ((TextView) convertView.findViewById(R.id.tv_army_item_name)).setText(army.getArmyName());
            ((TextView) convertView.findViewById(R.id.tv_army_item_info)).setText(
                    getString(R.string.army_search_item_info, army.getShowArmyGroupId(), army.getLevelNumShow()));
            TextView action = (TextView) convertView.findViewById(R.id.tv_army_item_action);
            // The action is set again on every call because a recycled row may still hold another
            // army's tag.
            action.setVisibility(View.VISIBLE);
            action.setText(R.string.army_search_apply);
            action.setTag(army);
            // Taps on the action go to the activity's onClick, which reads the tag.
            action.setOnClickListener(SearchArmyActivity.this);
            return convertView;
        }
    }
}
