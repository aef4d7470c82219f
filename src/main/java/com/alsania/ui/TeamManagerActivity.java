/*
 * Lists the members of the army named by the "jid" extra and opens a member's CardActivity when a
 * row is tapped. onCreate loads the login info and builds the views in init() before loadMembers()
 * runs, because the request callback writes into adapter and emptyView. TeamPersonParser turns the
 * reply into a map. On the success status the members list is replaced and the adapter redrawn; on
 * any other status the server message is shown as a toast. MemberAdapter and the click handler
 * both read the shared members list, so that list changes only together with notifyDataSetChanged.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.alsania.show.bean.TeamMemberListBean;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 军团成员列表：每个成员的头像、昵称、军团角色和贡献值，点击进入其主页。jid 为军团 ID。
 */
public class TeamManagerActivity extends BaseActivity {
    /**
     * Taken from the "jid" extra, 0 when absent, and sent as armyGroupId.
     */
    private int armyGroupId;
    /**
     * Loaded once in onCreate; its uid goes with the member request.
     */
    private UserInfo userInfo;
    /**
     * Backing list for MemberAdapter and the item click handler; it is final and changed in place,
     * so both keep reading the same list.
     */
    private final ArrayList<TeamMemberListBean> members = new ArrayList<>();
    private MemberAdapter adapter;
    /**
     * Visible only after a successful load that yields no members.
     */
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army_list);
        armyGroupId = getIntent().getIntExtra("jid", 0);
        userInfo = AppPreferences.loadLoginInfo(this);
        init();
        loadMembers();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing or empty name leaves only the generic title; a name such as X gives X followed
        // by army_member_title.
        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.tv_nav_title)).setText(TextUtils.isEmpty(name)
                ? getString(R.string.army_member_title) : name + getString(R.string.army_member_title));
        emptyView = (TextView) findViewById(R.id.tv_army_list_empty);
        ListView listView = (ListView) findViewById(R.id.lv_army_list);
        adapter = new MemberAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TeamManagerActivity.this, CardActivity.class);
                // The row position indexes members directly, since no header view is added to this
                // list; the member's uid goes in the "id" extra.
                intent.putExtra("id", members.get(position).getUid());
                startActivity(intent);
            }
        });
    }

    private void loadMembers() {
        // Closed again first thing in the callback, whatever the result.
        Utils.showProgressDialog(this);
        RequestParams params = new RequestParams();
        params.put("armyGroupId", armyGroupId);
        params.put("uid", userInfo.getUid());
        String url = HttpRequest2.buildUrl("armyservice11/armygroupinfo/getarmygroupjoin.do", 1);
        new HttpRequest2(url, params, new TeamPersonParser(), this).execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 request, Object result) {
                Utils.dismissProgressDialog(TeamManagerActivity.this);
                // A null map leaves the page as it was, with no message.
                HashMap<Object, Object> map = (HashMap<Object, Object>) result;
                if (map == null) {
                    return;
                }
                // Only the success status replaces the list; any other status keeps the old rows
                // and shows the server message.
                if ((Integer) map.get(ApiConfig.statusCodeKey) == ApiConfig.reservedIntA) {
                    // Clearing first means a missing memberList still leaves an empty list, which
                    // shows emptyView.
                    members.clear();
                    ArrayList<TeamMemberListBean> list = (ArrayList<TeamMemberListBean>) map.get("memberList");
                    if (list != null) {
                        members.addAll(list);
                    }
                    emptyView.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    Utils.showToast(TeamManagerActivity.this, (String) map.get(ApiConfig.messageKey));
                }
            }
        });
    }

    /** 1 commander (-1 on older armies), 2 to 4 his staff, 0 member; the army home gives roles 1 and 2 the leader's tools. */
    private String roleName(int role) {
        // Any value outside -1 to 4, not only 0, falls to the member label; for example, role 5
        // shows as member.
        switch (role) {
            case -1:
            case 1:
                return getString(R.string.army_role_commander);
            case 2:
            case 3:
            case 4:
                return getString(R.string.army_role_staff);
            default:
                return getString(R.string.army_role_member);
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    /**
     * Reads members from the activity on every call and holds no copy of its own.
     */
    private class MemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because the rows have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; every field below is set on each call, so a
            // reused row shows no stale data.
            if (convertView == null) {
                convertView = View.inflate(TeamManagerActivity.this, R.layout.item_army_list, null);
            }
            TeamMemberListBean member = members.get(position);
            // The avatar, nickname, role label and contribution text are all rebound for the
            // current position.
            Glide.with(TeamManagerActivity.this).load(member.getAvatar())
                    .into((ImageView) convertView.findViewById(R.id.iv_army_item_icon));
            ((TextView) convertView.findViewById(R.id.tv_army_item_name)).setText(member.getNickName());
            ((TextView) convertView.findViewById(R.id.tv_army_item_info)).setText(
                    roleName(member.getArmyRole()) + "  " + getString(R.string.army_member_contribution, member.getToltalContribution()));
            return convertView;
        }
    }
}
