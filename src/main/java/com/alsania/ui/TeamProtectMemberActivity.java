/*
 * Lists the anchors guarded by the army named in the "armyId" extra, each with its occupy status
 * and the army's contribution. A tap on another user's row enters that anchor's room. onCreate
 * loads the login info and builds the views in init() before loadAnchors() posts the army id and
 * the uid. TeamPersonParser turns the reply into a map, and on the success status the anchors list
 * is replaced from its anchorMemberList entry. On any other status the server message is shown as
 * a toast. AnchorAdapter and the click handler both read the shared anchors list, so it changes
 * only together with notifyDataSetChanged.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mifeng.ui.R;
import com.alsania.data.TeamPersonParser;
import com.alsania.data.UserInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.show.bean.TeamProtectAnchorBean;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 军团守护的全部主播：占领状态和军团对其的贡献值，点击进入主播的房间。armyId 为军团 ID。
 */
public class TeamProtectMemberActivity extends BaseActivity {
    /**
     * Taken from the "armyId" extra, 0 when absent, and sent as armyGroupId.
     */
    private int armyId;
    private UserInfo userInfo;
    /**
     * Backing list for AnchorAdapter and the click handler, changed in place only inside the
     * request callback.
     */
    private final ArrayList<TeamProtectAnchorBean> anchors = new ArrayList<>();
    private AnchorAdapter adapter;
    /**
     * Visible only after a successful load that yields no anchors.
     */
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army_list);
        armyId = getIntent().getIntExtra("armyId", 0);
        userInfo = AppPreferences.loadLoginInfo(this);
        init();
        loadAnchors();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.army_protect_title);
        emptyView = (TextView) findViewById(R.id.tv_army_list_empty);
        ListView listView = (ListView) findViewById(R.id.lv_army_list);
        adapter = new AnchorAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TeamProtectAnchorBean anchor = anchors.get(position);
                // A tap on the user's own entry does nothing; any other anchor opens by room id.
                if (anchor.getUid() != userInfo.getUid()) {
                    AudioShowLauncher.enterRoomWithAvatar(TeamProtectMemberActivity.this, anchor.getRoomId(), "");
                }
            }
        });
    }

    private void loadAnchors() {
        Utils.showProgressDialog(this);
        RequestParams params = new RequestParams();
        params.put("armyGroupId", armyId);
        params.put("uid", userInfo.getUid());
        // The anchors come from the anchorMemberList key of the parsed map, not from memberList.
        String url = HttpRequest2.buildUrl("armyservice11/armygroupinfo/getarmygroupjoin.do", 1);
        new HttpRequest2(url, params, new TeamPersonParser(), this).execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                Utils.dismissProgressDialog(TeamProtectMemberActivity.this);
                // A null map leaves the page as it was, with no message.
                HashMap<Object, Object> map = (HashMap<Object, Object>) result;
                if (map == null) {
                    return;
                }
                // Only the success status replaces the list; any other status keeps the old rows
                // and shows the server message.
                if ((Integer) map.get(ApiConfig.statusCodeKey) == ApiConfig.reservedIntA) {
                    // Clearing first means a missing anchorMemberList still shows the empty view.
                    anchors.clear();
                    ArrayList<TeamProtectAnchorBean> list = (ArrayList<TeamProtectAnchorBean>) map.get("anchorMemberList");
                    if (list != null) {
                        anchors.addAll(list);
                    }
                    emptyView.setVisibility(anchors.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    Utils.showToast(TeamProtectMemberActivity.this, (String) map.get(ApiConfig.messageKey));
                }
            }
        });
    }

    /** Occupy status 1 newly occupied, 2 occupied, 3 lost. */
    private String statusName(int status) {
        // An unknown status gives an empty label, so the row starts with the two separator spaces
        // and then the contribution.
        switch (status) {
            case 1:
                return getString(R.string.army_protect_new);
            case 2:
                return getString(R.string.army_protect_have);
            case 3:
                return getString(R.string.army_protect_gone);
            default:
                return "";
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    private class AnchorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return anchors.size();
        }

        @Override
        public Object getItem(int position) {
            return anchors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(TeamProtectMemberActivity.this, R.layout.item_army_list, null);
            }
            // The row text is the status label, two spaces, then army_member_contribution filled
            // with the contribution as a string; for example, status 2 puts the army_protect_have
            // label first.
            TeamProtectAnchorBean anchor = anchors.get(position);
            Glide.with(TeamProtectMemberActivity.this).load(anchor.getAvatar())
                    .into((ImageView) convertView.findViewById(R.id.iv_army_item_icon));
            ((TextView) convertView.findViewById(R.id.tv_army_item_name)).setText(anchor.getNickName());
            ((TextView) convertView.findViewById(R.id.tv_army_item_info)).setText(statusName(anchor.getOccupyStatus())
                    + "  " + getString(R.string.army_member_contribution, String.valueOf(anchor.getToltalContribution())));
            return convertView;
        }
    }
}
