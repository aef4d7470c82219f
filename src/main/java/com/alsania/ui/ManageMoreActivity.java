/*
 * Shows a list of PropShallBean rooms and lets the viewer open a room or post a cancel for it. The
 * list handed in under the "list" extra is shown at once and then replaced by rooms fetched for
 * the owner id from the "id" extra. One ClickHandler serves both the back button and the adapter's
 * row buttons. A cancel with status 0 starts a fresh room load. The adapter gets mode 1 only when
 * the owner is the logged-in user.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.ManageAdapter;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.data.StatusRequest;
import com.alsania.data.ManageRoomsResponse;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.show.bean.PropShallBean;
import com.alsania.ui.show.AudioShowLauncher;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;

import java.util.ArrayList;
import java.util.HashMap;

public class ManageMoreActivity extends BaseActivity {
	private UserInfo userInfo;
	private int mode = 0;// 1 when the list belongs to the logged-in user
	private Button leftButton;
	private TextView titleView;
	private ListView listView;
	private ManageAdapter adapter;
	private ClickHandler clickHandler;
	/**
	 * Replaced in onCreate by the intent extra, and later by each room list the server sends back.
	 */
	private ArrayList<PropShallBean> propList = new ArrayList<>();
	/**
	 * Read from the "id" extra, so a missing extra gives 0; it is both the fuid of the room
	 * request and the value compared with the logged-in user.
	 */
	private int ownerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motoring_more_layout);
		Intent intent = getIntent();
		// getSerializableExtra returns null when there is no "list" extra, so propList can be null
		// until a server reply replaces it.
		propList = (ArrayList) intent.getSerializableExtra("list");
		ownerId = intent.getIntExtra("id", 0);
		// Loaded before init, because init compares the owner id with this user's id.
		userInfo = AppPreferences.loadLoginInfo(this);
		// Must exist before init, which hands the same instance to the back button and to the
		// adapter.
		clickHandler = new ClickHandler();
		init();

	}

	@Override
	public void init() {
		leftButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText("场控");
		titleView.setSelected(true);
		leftButton.setOnClickListener(clickHandler);
		listView = (ListView) findViewById(R.id.lv_glory_user);
		// Example: opening your own list with id 57 while logged in as 57 gives mode 1; any other
		// id keeps mode 0.
		if (ownerId == userInfo.getUserId()){
			mode = 1;
		}
		// The adapter's buttons report to clickHandler, which reads each button's tag as its
		// PropShallBean.
		adapter = new ManageAdapter(this, mode, clickHandler);
		listView.setAdapter(adapter);
		adapter.setData(propList);
		// The intent list stays visible until this request answers and handleRoomsResult swaps it.
		loadManagedRooms();
	}
	private void enterRoom(PropShallBean prop) {
		AudioShowLauncher.enterRoomWithAvatar(this, prop.getRoomid(),prop.getBigAvatar());
	}
	private void cancelUser(PropShallBean prop) {
		RequestParams params = new RequestParams();
		// roomid_arr carries the single room id with a trailing comma, e.g. room 123 becomes
		// "123,", while roomid sends the bare id; action is 45.
		params.put("roomid_arr",prop.getRoomid()+",");
		params.put("roomid",prop.getRoomid());
		params.put("action", 45);
		String url = HttpRequest2.buildUrl("serv_interact_shall.php", 0);
		StatusRequest response = new StatusRequest();
		new HttpRequest2(url, params, response, this).sendPost(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest2 request, Object object) {
				final HashMap<Object, Object> map = (HashMap<Object, Object>) object;
				handleCancelResult(map);
			}
		});
	}

	/**
	 * A null map does nothing. Status 0 reloads the room list from the server; any other status
	 * only shows the server message.
	 */
	protected void handleCancelResult(HashMap<Object, Object> map) {
		if (map != null) {
			int statusCode = (Integer) map.get(ApiConfig.statusCodeKey);
			String message = (String) map.get(ApiConfig.messageKey);
			if (statusCode == 0) {
				loadManagedRooms();
			} else {
				Utils.showToast(this,message);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Posts fuid=ownerId and category=1 to the profile prop script. The reply is parsed by
	 * ManageRoomsResponse and arrives as a map in handleRoomsResult.
	 */
	private void loadManagedRooms() {
		RequestParams params = new RequestParams();
		params.put("fuid",ownerId);
		params.put("category",1);
		String url = HttpRequest2.buildUrl(ApiConfig.getProfilePropScript, 0);
		ManageRoomsResponse response = new ManageRoomsResponse();
		new HttpRequest2(url, params, response, this).sendPost(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest2 request, Object object) {
				final HashMap<Object, Object> map = (HashMap<Object, Object>) object;
				handleRoomsResult(map);
			}
		});
	}

	private void handleRoomsResult(HashMap<Object, Object> map) {
		if (map != null) {
			int statusCode = (Integer) map.get(ApiConfig.statusCodeKey);
			String message = (String) map.get(ApiConfig.messageKey);
			// On this status the list under "manageRoomsBean" replaces propList; a null or empty
			// list adds an empty-state footer below the rows.
			if (statusCode == ApiConfig.reservedIntA) {
				adapter.notifyDataSetChanged();
				propList = (ArrayList<PropShallBean>) map.get("manageRoomsBean");
				adapter.setData(propList);
				if (propList == null || propList.size() == 0) {
					LoadingMoreView loadingView = new LoadingMoreView(this);
					View v = loadingView.createView();
					listView.addFooterView(v);
					// The image is 110 dp square, turned into pixels by DensityUtils; 175 is
					// passed on unchanged.
					loadingView.showEmptyWithSize(R.drawable.icon_no_manager, "您还木有成为其他人的场控呢~", DensityUtils.dpToPx(110.0F), DensityUtils.dpToPx(110.0F), 175);
				}
			} else {
				// On any other status the earlier list stays, and the empty-state footer is added
				// only if there was no list to begin with.
				if (propList == null || propList.size() == 0) {
					LoadingMoreView loadingView = new LoadingMoreView(this);
					View v = loadingView.createView();
					listView.addFooterView(v);
					loadingView.showEmptyWithSize(R.drawable.icon_no_manager, "您还木有成为其他人的场控呢~", DensityUtils.dpToPx(110.0F), DensityUtils.dpToPx(110.0F), 175);
				}
				Utils.showToast(this, message);
			}
		}
	}

	@Override
	public void refresh(Object... params) {
	}

	/**
	 * Each pair of row-button ids acts the same way, so the adapter can use either id of a pair.
	 */
	private class ClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:// 头部返回按钮
				finish();
				break;
			case R.id.user_card_motoring_use1:
			case R.id.user_card_motoring_use2:
				PropShallBean useProp = (PropShallBean) v.getTag();
				enterRoom(useProp);
				break;
			case R.id.user_card_motoring_cancleuser1:
			case R.id.user_card_motoring_cancleuser2:
				PropShallBean shallProp = (PropShallBean) v.getTag();
				cancelUser(shallProp);
				break;
			}
		}

	}
}
