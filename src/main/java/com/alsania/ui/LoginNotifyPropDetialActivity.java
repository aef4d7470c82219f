/*
 * Shows one prop and a list of persons tied to it, loaded from task 10086. The request carries the
 * admin_pid taken from the intent together with startIndex and recordNum. Pulling the header,
 * creating the screen and restarting it all start a header refresh; onHeaderRefresh resets
 * startIndex and calls requestPropUsers. refresh then stores the prop and persons, sets hasMore
 * and redraws the header and list. A row's buy button opens a dialog only when the prop's
 * remaining count is zero or less, and that dialog leads to the store detail page.
 */
package com.alsania.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.AppConfig;
import com.alsania.data.PropItem;
import com.alsania.data.PropPerson;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;

public class LoginNotifyPropDetialActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
    ImageLoader imageLoader;
    private RelativeLayout propLayout;
    private ImageView propImage;
    private ImageView vipImage;
    private TextView propName;
    private TextView propSell;
    private TextView attentionUsers;
    private ListView usersList;
    private PullToRefreshView refreshView;

    /**
     * These are the paging values sent with each request; every header refresh sets startIndex
     * back to 0.
     */
    private int startIndex;
    private int recordNum;

    private UserInfo currentUser;
    private int adminPid;
    private LoadingMoreView footerHelper;
    private View footerView;
    /**
     * Set when a request is sent and cleared in refresh, so a second pull while one request is in
     * flight sends nothing.
     */
    private boolean loading;
    /**
     * Decides the footer state in bindPropData.
     */
    private boolean hasMore = true;


    /**
     * Replaced by each reply; the adapter reads this list directly.
     */
    private List<PropPerson> persons;
    private PropItem prop;
    /**
     * getCount returns 0 while persons is null. getItem and getItemId return null and 0, so
     * getView reads rows from persons by position.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return persons == null ? 0 : persons.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PropViewHolder propViewHolder;
            View viewInstance;
            // A new row is inflated only when there is no view to recycle, and its holder is
            // stored as the tag. Recycled rows keep their holder but get fresh click listeners,
            // because the person at that position changes.
            if (convertView == null) {
                propViewHolder = new PropViewHolder ();
                View view = View.inflate (getApplicationContext (), R.layout.prop_login_list_item, null);
                propViewHolder.propImage = (ImageView) view.findViewById (R.id.iv_prop_image);
                propViewHolder.propName = (TextView) view.findViewById (R.id.tv_prop_name);
                propViewHolder.propSell = (TextView) view
                        .findViewById (R.id.tv_prop_sell);
                propViewHolder.buyButton = (Button) view
                        .findViewById (R.id.btn_buy);
                view.setTag (propViewHolder);
                viewInstance = view;
            } else {
                propViewHolder = (PropViewHolder) convertView.getTag ();
                viewInstance = convertView;
            }
            final PropPerson person = persons.get (position);
            imageLoader.displayImage (person.getImageUrl (),
                    propViewHolder.propImage);
            propViewHolder.propImage.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a person's image opens CardActivity with that person's id.
                    Intent intent = new Intent (getApplicationContext (),
                            CardActivity.class);
                    intent.putExtra ("id", person.getId ());
                    startActivity (intent);
                }
            });
            propViewHolder.propName.setText (person.getName ());
            // The remaining text is the label followed by the count and the person's own unit.
            propViewHolder.propSell.setText (getString (R.string.product_info_remain) + person.getRemainCount ()
                    + person.getUnit ());
            propViewHolder.buyButton
                    .setOnClickListener (new BuyClickListener (person.getId ()));
            return viewInstance;
        }

        class PropViewHolder {
            ImageView propImage;
            TextView propName;
            TextView propSell;
            Button buyButton;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.prop_detial_login_notify);
        // admin_pid defaults to 0 when missing. init must run before startHeaderRefresh, because
        // refreshView is assigned in init.
        adminPid = getIntent ().getIntExtra ("admin_pid", 0);
        currentUser = AppPreferences.loadLoginInfo (getApplicationContext ());
        init ();
        imageLoader = ImageLoader.getInstance (getApplicationContext ());
        refreshView.startHeaderRefresh ();
    }

    @Override
    protected void onResume() {
        super.onResume ();
    }

    @Override
    protected void onStop() {
        super.onStop ();
    }

    @Override
    protected void onRestart() {
        super.onRestart ();
        // Reloads the data each time the user comes back to this screen.
        refreshView.startHeaderRefresh ();
    }

    @Override
    public void init() {
        refreshView = (PullToRefreshView) findViewById (R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener (this);
        TextView navTitle = (TextView) findViewById (R.id.tv_nav_title);
        navTitle.setText (R.string.product_info);
        Button navLeft = (Button) findViewById (R.id.btn_nav_left);
        navLeft.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish ();
            }
        });
        propLayout = (RelativeLayout) findViewById (R.id.rl_prop_detial);
        propImage = (ImageView) findViewById (R.id.iv_prop_image);
        vipImage = (ImageView) findViewById (R.id.iv_prop_vip);
        propName = (TextView) findViewById (R.id.tv_prop_name);
        propSell = (TextView) findViewById (R.id.tv_prop_sell);
        attentionUsers = (TextView) findViewById (R.id.tv_attention_users);
        usersList = (ListView) findViewById (R.id.lv_prop_users);
        footerHelper = new LoadingMoreView (this);
        footerView = footerHelper.createView ();
        // The footer is added before setAdapter, the order ListView required on older platform
        // versions.
        usersList.addFooterView (footerView);
        usersList.setAdapter (adapter);
        Resources resource = getResources ();

        propName.setTextColor (resource.getColor (R.color.ccapl_black));
        propSell.setTextColor (resource.getColor (R.color.ccapl_black));
        attentionUsers.setTextColor (resource.getColor (R.color.ccapl_black));
    }

    /**
     * Needs a non-null prop. The VIP icon is shown only for a nonzero level. The footer state is 2
     * while hasMore is true and 0 otherwise.
     */
    private void bindPropData() {
        imageLoader.displayImage (prop.getImageUrl (), propImage);
        propName.setText (prop.getName ());
        propSell.setText (getString (R.string.product_info_remain) + prop.getRemainCount () + getString (R.string.unit_a));
        propLayout.setVisibility (View.VISIBLE);
        attentionUsers.setVisibility (View.VISIBLE);
        if (prop.getVipLevel () != 0)
            imageLoader.displayImage (AppConfig.getInstance ().getVipIconUrl (prop.getVipLevel (), 0), vipImage);
        adapter.notifyDataSetChanged ();
        if (hasMore)
            footerHelper.setState (2);
        else
            footerHelper.setState (0);
    }

    @Override
    public void refresh(Object... _param) {
        // The loading flag, the dispatcher registration and the header spinner are all reset
        // before the reply is read, so an error reply does not leave the page stuck refreshing.
        loading = false;
        RequestDispatcher.removeActivity (LoginNotifyPropDetialActivity.this);
        refreshView.finishHeaderRefresh ();

        int action_id = ((Integer) _param[0]).intValue ();
        HashMap<Object, Object> data = (HashMap<Object, Object>) _param[1];
        int code = (int) data.get (ApiConfig.statusCodeKey);
        String message = (String) data.get (ApiConfig.messageKey);
        switch (action_id) {
            case 10086:
                if (code == 0) {
                    prop = (PropItem) data.get ("prop");
                    persons = (List<PropPerson>) data.get ("persons");
                    // hasMore is true when a full page came back. For example, with recordNum 20,
                    // a list of 20 gives true, while 12 or a null list gives false.
                    if (persons != null && persons.size () >= recordNum) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                    // Without a prop, only the list is redrawn.
                    if (prop != null) {
                        bindPropData ();
                    } else {
                        adapter.notifyDataSetChanged ();
                    }
                } else {
                    Toast.makeText (LoginNotifyPropDetialActivity.this, message, Toast.LENGTH_SHORT).show ();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each row gets its own listener holding that row's person id. The click checks the remaining
     * count of the page's prop.
     */
    private class BuyClickListener implements View.OnClickListener {
        int propId;

        public BuyClickListener(int propId) {
            this.propId = propId;
        }

        @Override
        public void onClick(View v) {
            // 弹窗提示
            if (prop.getRemainCount () <= 0) {
                showEmptyPropDialog ();
            }
        }
    }

    /**
     * The positive action opens StorePropDetialActivity with the current prop, whatever value op
     * has.
     */
    private void showEmptyPropDialog() {
        Utils.showCustomDialog (this, null, getString (R.string.product_info_none),
                null, 0, getString (R.string.positive), getResources ()
                        .getColor (R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean op) {
                        Intent intent = new Intent (getApplicationContext (), StorePropDetialActivity.class);
                        intent.putExtra ("prop", prop);
                        startActivity (intent);
                    }
                }, true);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        startIndex = 0;
        requestPropUsers ();
    }

    private void requestPropUsers() {
        // Skips the request while another one is still in flight.
        if (loading)
            return;
        loading = true;
        HashMap<Object, Object> params = new HashMap<> ();
        params.put ("admin_pid", adminPid);
        params.put ("start_index", startIndex);
        params.put ("record_num", recordNum);
        addTask (new TaskRequest (10086, params), LoginNotifyPropDetialActivity.this);
    }

}
