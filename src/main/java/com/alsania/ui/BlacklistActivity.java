/*
 * Shows blocked users in pages of ten and lets the user unblock one by long press, or all loaded
 * ones at once. loadBlockedUsers queues task 10058 with startIndex and recordNum, and unblockUser
 * queues task 10059 for each user. Every reply returns to refresh, which reads the shared
 * requestType to tell a page (0), a single unblock (1) and a clear-all reply (2) apart. startIndex
 * and hasMore hold the paging state: a pull-down restarts from zero, and scrolling to the end
 * fetches the next page. After each reply refreshEmptyState updates the footer and redraws the
 * adapter.
 */
package com.alsania.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.BlockedUser;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlacklistActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
	private Button unlockButton;
	private PullToRefreshView refreshView;
	private ListView listView;
	private BlacklistAdapter blacklistAdapter;
	/**
	 * Becomes false once a page returns fewer than pageSize users or no list at all.
	 */
	private boolean hasMore = true;
    /**
     * deletePosition is the row confirmed for a single unblock; clearedCount counts clear-all
     * replies, failures included.
     */
    private int deletePosition,clearedCount;
	private int scrollState;
	/**
	 * Set by each request path before it queues and read by refresh to interpret the next reply.
	 */
	private int requestType;
	/**
	 * Guards page loads; any reply clears it in refresh.
	 */
	private boolean isLoading = false;
	private LoadingMoreView loadingFooter;
	private View footerView;
	private List<BlockedUser> blockedUsers = new ArrayList<>();
	/**
	 * Offset of the next page: the number of rows loaded minus those removed.
	 */
	private int startIndex = 0;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_blacklist);
		init();
		// The first load goes through onHeaderRefresh.
		refreshView.startHeaderRefresh();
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
	public void init() {
		TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
		Button backButton = (Button) findViewById(R.id.btn_nav_left);
		unlockButton = (Button) findViewById(R.id.btn_nav_right);
		unlockButton.setVisibility(View.VISIBLE);
		unlockButton.setText(R.string.unlock_black);
		unlockButton.setTextColor(Color.parseColor("#af41cf"));
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		listView = (ListView) findViewById(R.id.lv_activity_rank);
		titleView.setText(R.string.blacklist);
		backButton.setOnClickListener(this);
		unlockButton.setOnClickListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		loadingFooter = new LoadingMoreView(this);
		footerView = loadingFooter.createView();
		// The footer doubles as the loading indicator and the empty-list message.
		listView.addFooterView(footerView);
		blacklistAdapter = new BlacklistAdapter();
		listView.setAdapter(blacklistAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				BlacklistActivity.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// During a scroll, loads the next page when firstVisibleItem + visibleItemCount
				// equals totalItemCount; the footer counts as an item, so 10 rows make a total of
				// 11.
				if (scrollState != SCROLL_STATE_IDLE) {
					if (((firstVisibleItem + visibleItemCount) - 1) == (totalItemCount - 1)) {
						if (hasMore) {
							loadBlockedUsers();
							loadingFooter.setState(1);
						}
					}
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... obj) {
		// Any reply ends a page load, even a reply to an unblock.
		isLoading = false;
		HashMap<String, Object> result = (HashMap<String, Object>) obj[1];
		if (result != null) {
			Integer statusCode = (Integer) result.get(ApiConfig.statusCodeKey);
			String message = (String) result.get(ApiConfig.messageKey);
			// Status 0 is success.
			if (statusCode == 0) {
				if (requestType == 0) {
					// A first page replaces the list; later pages append.
					if (startIndex == 0) {
						blockedUsers.clear();
					}
					List<BlockedUser> blockedUsers2 = (List<BlockedUser>) result
							.get("blockusers");
					if (blockedUsers2 != null) {
						blockedUsers.addAll(blockedUsers2);
						// A short page ends paging, e.g. pages of 10 and then 4 rows leave
						// startIndex at 14 and hasMore false.
						if (blockedUsers2.size() < pageSize) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						startIndex += blockedUsers2.size();
					} else {
						hasMore = false;
					}
					if(blockedUsers.size() > 0 && !unlockButton.isShown()){
						unlockButton.setVisibility(View.VISIBLE);
					}
				} else if (requestType == 1) {
					// Removes the confirmed row and steps the offset back one, e.g. from 10 to 9,
					// so the next page starts at the right place once the server drops that user.
					blockedUsers.remove(deletePosition);
					startIndex--;
					Utils.dismissProgressDialog(BlacklistActivity.this);
				} else if(requestType == 2) {
                    // Counts this reply; once every loaded user has answered, the list is emptied
                    // and the counter goes back to 0.
                    clearedCount++;
					if(clearedCount == blockedUsers.size()) {
						Utils.dismissProgressDialog(BlacklistActivity.this);
						blockedUsers.clear();
						clearedCount = 0;
					}
				}

			} else {
				// Failed clear-all replies count too, so the batch still completes and its
				// progress dialog closes.
				if(requestType == 2) {
                    clearedCount++;
					if(clearedCount == blockedUsers.size()) {
						Utils.dismissProgressDialog(BlacklistActivity.this);
						blockedUsers.clear();
						clearedCount = 0;
					}
				}
				Utils.showToast(getApplicationContext(), message);
			}
		}
		refreshEmptyState();
        // removeActivity runs for ordinary replies, where the counter is 0, and for the last
        // clear-all reply, but not for the replies in between.
        if(clearedCount == 0){
			RequestDispatcher.removeActivity(this);
		}else{
			if(clearedCount == blockedUsers.size()) {
				RequestDispatcher.removeActivity(this);
			}
		}
		// Clearing unblocks only the users loaded so far; those of later pages are listed again.
		if (requestType == 2 && clearedCount == 0 && hasMore) {
			onHeaderRefresh(refreshView);
		}
	}

	/**
	 * Ends the header refresh, then sets the footer: the empty message when there are no rows,
	 * state 0 while more pages remain, and state 2 once paging has ended.
	 */
	private void refreshEmptyState() {
		refreshView.finishHeaderRefresh();
		if (blockedUsers.size() == 0) {
			loadingFooter
					.showEmpty(R.drawable.fish_nothing, "空空如也...", 178);
		} else {
			if (hasMore) {
				loadingFooter.setState(0);
			} else {
				loadingFooter.setState(2);
			}
		}
		blacklistAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.btn_nav_right:
			// Asks before clearing; on confirm with a non-empty list it sends one unblock request
			// per loaded user.
			Utils.showCustomDialog(this,
			        null,
					getString(R.string.clear_black_list),
					getString(R.string.negative),
					getResources().getColor(R.color.custom_dialog_negative),
					getString(R.string.positive),
					getResources().getColor(R.color.custom_dialog_positive),
					new UserActionListener() {
						@Override
						public void userAction(boolean action) {
							if (action) {
								if (blockedUsers.size() <= 0) {
									return;
								}
								// Type 2 and a zeroed counter are set before the requests go out,
								// because refresh counts the replies against the list size.
								requestType = 2;
								clearedCount = 0;
								Utils.showProgressDialog(BlacklistActivity.this);
								for (BlockedUser blockedUser : blockedUsers) {
									unblockUser(blockedUser.getUserId());
								}
							}
						}
					}, true);
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// While a page is loading, the pull only ends its indicator and sends no second request.
		if (isLoading) {
			refreshView.finishHeaderRefresh();
			return;
		}
		// Restarting at offset 0 makes refresh replace the list instead of appending.
		startIndex = 0;
		hasMore = true;
		loadBlockedUsers();
	}

	private void loadBlockedUsers() {
		// requestType is set to 0 even when no request follows.
		requestType = 0;
		if (hasMore) {
			if (isLoading) {
				return;
			}
			isLoading = true;
			HashMap<Object, Object> data = new HashMap<>();
			data.put("startIndex", startIndex);
			data.put("recordNum", pageSize);
			TaskRequest taskRequest = new TaskRequest(10058, data);
			addTask(taskRequest, this);
		}
	}

	/**
	 * Queues task 10059 for one user with type 2; refresh reads the reply according to
	 * requestType.
	 */
	private void unblockUser(int fuid) {
		HashMap<Object, Object> data = new HashMap<>();
		data.put("fuid", fuid);
		data.put("type", 2);//2解除屏蔽
		TaskRequest taskRequest = new TaskRequest(10059, data);
		addTask(taskRequest, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        if(blockedUsers != null){
			blockedUsers.clear();
			blockedUsers = null;
		}
	}

	/**
	 * Binds each blocked user to a row showing avatar, nickname, age with a gender sign,
	 * constellation and time.
	 */
	private class BlacklistAdapter extends BaseAdapter {
		ImageLoader imageLoader = ImageLoader.getInstance(getApplicationContext());
		private ViewHolder viewHolder;
		public BlacklistAdapter(){
		}

		@Override
		public int getCount() {
			return blockedUsers.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BlockedUser blockedUser = blockedUsers.get(position);
			// 用户id
			final int userID = blockedUser.getUserId();
			// Only new rows are inflated, with their child views cached in a ViewHolder tag;
			// recycled rows reuse that tag.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
                        R.layout.setting_blacklist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.avatarView = (ImageView) convertView
						.findViewById(R.id.iv_setting_blacklist_avatar);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_setting_blacklist_name);
				viewHolder.ageView = (TextView) convertView
						.findViewById(R.id.tv_setting_blacklist_age);
				viewHolder.starView = (TextView) convertView
						.findViewById(R.id.tv_setting_blacklist_star);
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.tv_setting_blacklist_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The long-press and avatar listeners are bound again on every call, since a recycled
			// view may now show a different position.
			convertView.setOnLongClickListener(new DeleteLongClickListener(position));
			imageLoader.displayImage(blockedUser.getAvatarUrl(),
                    viewHolder.avatarView);
			viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							CardActivity.class);
					// CardActivity reads this "id" extra to choose its fragment.
					intent.putExtra("id", blockedUser.getUserId());
					startActivity(intent);
				}
			});
			viewHolder.nameView.setText(blockedUser.getNickname());
            int age = Utils.getAge(blockedUser.getBirthday());
            String star = Utils.getConstellation(blockedUser.getBirthday());
            String time = Utils.formatTime(blockedUser.
                    getTime());
            // Gender 2 gets the female sign and background; any other value gets the male ones.
            if (blockedUser.getGender() == 2) {
                viewHolder.ageView.setText(age + " ♀");
                viewHolder.ageView.setBackgroundResource(R.drawable.female_age_bg);
            } else {
                viewHolder.ageView.setText(age + " ♂");
                viewHolder.ageView.setBackgroundResource(R.drawable.male_age_bg);
            }
			viewHolder.starView.setText(star);
			viewHolder.timeView.setText(time);
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return blockedUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			ImageView avatarView;
			TextView nameView;
			TextView ageView;
			TextView starView;
			TextView timeView;
		}
	}


	/**
	 * Remembers a row's position and asks for confirmation before unblocking that user.
	 */
	private class DeleteLongClickListener implements View.OnLongClickListener {
		private int position;
		public DeleteLongClickListener(int position) {
			this.position = position;
		}
		@Override
		public boolean onLongClick(View v) {
			// Stored before the dialog so that refresh removes this row when the reply succeeds.
			deletePosition = position;
			Utils.showCustomDialog(BlacklistActivity.this, null,
			        getString(R.string.delete_black_alert),
					getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative),
					getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive),
					new UserActionListener() {

						@Override
						public void userAction(boolean action) {
							if(action){
								// The counter is zeroed so refresh takes the plain removeActivity
								// path for this reply.
								requestType = 1;
                                clearedCount = 0;
								unblockUser(blockedUsers.get(position).getUserId());
								Utils.showProgressDialog(BlacklistActivity.this);
							}
						}
					}, true);
			// Returning false leaves the long press unconsumed.
			return false;
		}

	}

}
