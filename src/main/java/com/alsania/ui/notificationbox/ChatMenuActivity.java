package com.alsania.ui.notificationbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.mifeng.ui.R;
import com.alsania.adapter.ChatListAdapter;
import com.alsania.chat.ChatDao;
import com.alsania.chat.util.BlockedUserChecker;
import com.alsania.data.BadgeManager;
import com.alsania.data.ChatMessage;
import com.alsania.data.UserInfo;
import com.alsania.fragment.MyFollowFragment;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.show.command.EventMessage;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.FindActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.emoji.EmojiPreloader;
import com.alsania.utils.AppConstants2;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.ConnectionManager;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.swipeview.SwipeMenu;
import com.alsania.view.swipeview.SwipeMenuCreator;
import com.alsania.view.swipeview.SwipeMenuItem;
import com.alsania.view.swipeview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatMenuActivity extends BaseActivity {
	/**
	 * Rows are ordered by unread count, highest first. Rows with equal counts are ordered by time,
	 * newest first.
	 */
	public class NotificationComparator implements Comparator {
		public int compareItems(ChatMessage a, ChatMessage b) {
			int nRet = 0;

			if (a.getUnreadCount() != b.getUnreadCount()) {
				nRet = b.getUnreadCount() - a.getUnreadCount();
			} else {
				nRet = (b.getTime() > a.getTime()) ? 1 : ((b.getTime() < a.getTime()) ? -1 : 0);
			}

			return nRet;
		}


		public int compare(Object o1, Object o2) {
			return compareItems((ChatMessage)o1, (ChatMessage)o2);
		}
	}


	private ImageView btnBack;
	private ImageView btnMarkAllRead;
	private SwipeMenuListView listView;
	private ChatListAdapter adapter;
	private UserInfo accountManager;

	private ArrayList<ChatMessage> displayList = new ArrayList<>();
	private ArrayList<ChatMessage> systemList = new ArrayList<>();
	private ArrayList<ChatMessage> chatList = new ArrayList<>();

	private ChatDao chatDao;
	private LoadingMoreView footerHelper;
	private View footerView;
	private int scrollState;
	private int pageSize = 20;
	private int pageOffset;

	private boolean hasMore = true;
	private BadgeManager badgeManager = BadgeManager.getInstance();

	NotificationReceiver receiver;
	/**
	 * This payload is sent once per conversation marked read in markAllRead.
	 */
	String heartbeatMsg = "{\"type\":4,\"_seq\":\"0\"}";

	@Override
	public void init() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// This pairs with the registration in onCreate. The receiver and the EventBus subscription
		// are both released here.
		unregisterReceiver(receiver);
		EventBus.getDefault().unregister(this);

		if (displayList != null) {
			displayList.clear();
			displayList = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		EventBus.getDefault().register(this);

		chatDao = new ChatDao();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.alsania.receive_openfiremsg");
		receiver = new NotificationReceiver();
		registerReceiver(receiver, intentFilter);

		btnBack = (ImageView) findViewById(R.id.btn_board_left);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnMarkAllRead = (ImageView) findViewById(R.id.tv_news_all_read);
		updateMarkAllButton();
		
		accountManager = AppPreferences.loadLoginInfo(getApplicationContext());
		
		listView = (SwipeMenuListView) findViewById(R.id.lv_system_notification);
		adapter = new ChatListAdapter(this, displayList, chatDao);

		footerHelper = new LoadingMoreView(this);
		footerView = footerHelper.createView();
		listView.addFooterView(footerView);

		btnMarkAllRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markAllRead();
			}
		});

		SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem swipeMenuItem = new SwipeMenuItem(
						getApplicationContext());
				swipeMenuItem
						.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				swipeMenuItem.setWidth(DensityUtils.dip2px(ChatMenuActivity.this, 90.0F));
				swipeMenuItem.setTitleSize(18);
				swipeMenuItem.setTitleColor(Color.WHITE);
				swipeMenuItem.setTitle("删除");
				menu.addMenuItem(swipeMenuItem);
			}
		};
		listView.setMenuCreator(swipeMenuCreator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				ChatMessage message = displayList.get(position);
				int id = message.getFriendId();
				switch (index) {
				case 0: {
					// These three friend ids are only removed from the shown and system lists.
					// Their stored conversation and the chat badge are left untouched.
					if (id != 1000038 && id != 1000042 && id != 1000048) {
						chatList.remove(message);
						if (chatList != null) {
							if (chatList.contains(message)) {
								chatList.remove(message);
							}
						}

						chatDao.deleteConversation(accountManager.getUid(), id);
						
						BadgeManager.getInstance().setChatUnreadCount(chatDao.getUnreadCount(accountManager.getUid()));
					}

					if (systemList != null) {
						if (systemList.contains(message)) {
							systemList.remove(message);
						}
					}

					displayList.remove(position);
					adapter.notifyDataSetChanged();
				}
					break;
				default:
					break;
				}
			}
		});
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ChatMenuActivity.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This fires while the user is scrolling and the last adapter row, the footer
				// included, is visible. It only fires while more pages may exist.
				if (scrollState != SCROLL_STATE_IDLE
						&& firstVisibleItem + visibleItemCount - 1 == totalItemCount
								- 1 && hasMore)
					loadPageAsync(refreshTask);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past displayList.size() belong to the footer row and are
				// ignored.
				if (position < displayList.size()) {
					Intent intent = new Intent();
					int friendId = displayList.get(position).getFriendId();
					if (friendId == 1000038) {
						badgeManager.setDiscussCount(0);
						intent.setClass(ChatMenuActivity.this, DiscussNotificationAcitvity.class);
						startActivity(intent);
					} else if (friendId == 1000042) {
						badgeManager.setPraiseCount(0);
						intent.setClass(ChatMenuActivity.this, PariseNotificationActivity.class);
						intent.putExtra("id", accountManager.getUid());
						startActivity(intent);
					} else if (friendId == 1000048) {
						intent.setClass(ChatMenuActivity.this, FindActivity.class);
						intent.putExtra("className", MyFollowFragment.class.getName());
						intent.putExtra("title", "好友动态");
						intent.putExtra("type", 2);
						startActivity(intent);
					} else {
						if (position < displayList.size()) {
							if (BlockedUserChecker.isServiceCenter(friendId)) {
								// The badge is lowered by this conversation's unread count before
								// leaving the list.
								int nCnt = chatDao.getUnreadCount(AppPreferences.loadLoginInfo(view.getContext()).getUid(), adapter.getMessage(position).getFriendId());
								badgeManager.setChatUnreadCount(badgeManager.getChatUnreadCount() - nCnt);
								BlockedUserChecker.getInstance().open(ChatMenuActivity.this,"");
							} else {
								intent.setClass(ChatMenuActivity.this, ChatActivity.class);
								Bundle bundle = new Bundle();
								int nCnt = chatDao.getUnreadCount(AppPreferences.loadLoginInfo(view.getContext()).getUid(), adapter.getMessage(position).getFriendId());
								badgeManager.setChatUnreadCount(badgeManager.getChatUnreadCount() - nCnt);

								bundle.putInt("fuid", friendId);
								bundle.putString("favatar", displayList.get(position).getAvatar());
								bundle.putInt("relation", displayList.get(position).getRelation());
								bundle.putString("fnickname", displayList.get(position).getNickname());
								bundle.putInt("f_gender", displayList.get(position).getGender());
								bundle.putString("isOfficial", displayList.get(position).getIsOfficial());
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					}

					Intent intentReceive = new Intent(AppConstants2.notificationNumAction);
					sendBroadcast(intentReceive);
				}
			}
		});

		loadPageAsync(refreshTask);
	}

	private void updateMarkAllButton() {
		if (btnMarkAllRead == null) {
			return;
		}
		// The mark-all button is shown only while the unread notice text is non-empty.
		if (!TextUtils.isEmpty(BadgeManager.getInstance().getUnreadNotice())) {
			btnMarkAllRead.setVisibility(View.VISIBLE);
		} else {
			btnMarkAllRead.setVisibility(View.GONE);
		}
	}

	private void loadPageAsync(final Runnable runnable) {
		// Only one page load runs at a time, until its result is merged. A call made while a load
		// is still running is dropped; if the caller reset the paging state, refreshTask reloads.
		if(loading) {
			return;
		}
		if(hasMore){
			loading = true;
			loadingOffset = pageOffset;
			final int offset = pageOffset;
			refreshThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// pendingList is handed from this worker thread to refreshTask on the UI
					// thread. A null value tells refreshTask that there is nothing ready to merge.
					pendingList = null;
					List<ChatMessage> normalList = new ArrayList<ChatMessage>();
					ChatMessage officialMsg = null;
					List<ChatMessage> messageList = chatDao.getConversations(accountManager.getUid(),
									offset, pageSize);
					pendingRawCount = messageList.size();
					for (ChatMessage msg : messageList) {
						int fId = msg.getFriendId();
						if (BlockedUserChecker.isServiceCenter(fId)) {
							// Of all blocked-user conversations in this page, only the first is
							// kept. It is placed ahead of the normal conversations.
							if (officialMsg == null) {
								officialMsg = msg;
							}
						} else {
							normalList.add(msg);
						}
					}
					pendingList = new ArrayList<ChatMessage>();
					if (officialMsg != null) {
						pendingList.add(officialMsg);
					}
					pendingList.addAll(normalList);
					// Preload the content of each loaded message
					for (ChatMessage msg : pendingList) {
						EmojiPreloader.preloadEmoji(msg.getContent());
					}
					if(runnable!=null){
						runOnUiThread(runnable);
					}
				}
			});
			refreshThread.start();
		}
	}
	
	Thread refreshThread;
	List<ChatMessage> pendingList;
	boolean loading;
	int loadingOffset;
	int pendingRawCount;
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			loading = false;
			if(pendingList!=null && loadingOffset != pageOffset){
				// Paging was reset while this page loaded, so the result is discarded and the
				// load starts again from the current offset.
				pendingList = null;
				loadPageAsync(this);
				return;
			}
			if(pendingList!=null){
				// An offset of 0 marks a fresh load, so earlier chat rows are dropped rather than
				// appended to.
				if(pageOffset == 0){
					chatList.clear();
				}
				// The size checked here is the count read from storage, before the blocked entries
				// were collapsed to at most one. A full page advances the offset by pageSize, so
				// offsets go 0, 20, 40. Any shorter page stops further loading.
				if (pendingRawCount < pageSize){
					hasMore = false;
				}else{
					hasMore = true;
					pageOffset += pageSize;
				}
				chatList.addAll(pendingList);
				pendingList.clear();
				pendingList = null;
				refreshList();
			}
		}
	};

	@Override
	public void refresh(Object... params) {
		RequestDispatcher.removeActivity(this);
		
		int type = (Integer) params[0];
		HashMap<String, Object> jsonObject = (HashMap<String, Object>) params[1];
		
		if (jsonObject != null) {
			int resultCode = 0;
			String strMsg = "";
			resultCode = (Integer) jsonObject.get(ApiConfig.statusCodeKey);
			strMsg = (String) jsonObject.get(ApiConfig.messageKey);

			// On success, systemList is replaced only when the response carries a list. The merged
			// list is rebuilt in either case.
			if (type == 200035) {
				if (resultCode == 0) {
					ArrayList<ChatMessage> listTmp = (ArrayList<ChatMessage>) jsonObject
							.get("showselfMsg");
					if (listTmp != null) {
						systemList.clear();
						systemList.addAll(listTmp);
					}
					refreshList();
				} else {
					Utils.showToast(this, strMsg);
				}
			}
		}
	}

	public class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			BadgeManager.getInstance().setChatUnreadCount(chatDao.getUnreadCount(accountManager.getUid()));
			chatList.clear();
			// Paging restarts from the first page, so the reload replaces chatList instead of
			// extending it. The same reset is repeated in onRestart and handleMessage.
			pageOffset = 0;
			hasMore = true;
			loadPageAsync(refreshTask);
			updateMarkAllButton();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		BadgeManager.getInstance().setChatUnreadCount(chatDao.getUnreadCount(accountManager.getUid()));
		chatList.clear();
		pageOffset = 0;
		hasMore = true;
		loadPageAsync(refreshTask);
		updateMarkAllButton();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleMessage(EventMessage eventMessage) {
		switch (eventMessage.getType()) {
			case RECALLED_MESSAGE:
				BadgeManager.getInstance().setChatUnreadCount(chatDao.getUnreadCount(accountManager.getUid()));
				chatList.clear();
				pageOffset = 0;
				hasMore = true;
				loadPageAsync(refreshTask);
				updateMarkAllButton();
			break;
			default:
			break;
		}
	}
	
	/**
	 * displayList is rebuilt from systemList and chatList on every call and then re-sorted. Edits
	 * made only to displayList do not survive the next rebuild.
	 */
	protected void refreshList() {
		if (displayList == null) {
			return;
		}
		displayList.clear();
		displayList.addAll(systemList);
		displayList.addAll(chatList);
		Collections.sort(displayList, new NotificationComparator());

		adapter.setMessages(displayList);
	}

	private void markAllRead() {
		if (displayList == null || displayList.size() == 0) {
			return;
		}
		final ConnectionManager connectionManager = ConnectionManager.getInstance();
		final List<ChatMessage> unreadMessages = new ArrayList<>();
		for (ChatMessage msg : displayList) {
			if (msg.getUnreadCount() > 0) {
				unreadMessages.add(msg);
				// Storage is marked read on the calling thread for each unread row, before any
				// network send starts.
				chatDao.updateReadState(1, msg.getFriendId(), AppPreferences.loadLoginInfo(ShowSelfApp.getAppContext()).getUid());
				msg.setUnreadCount(0);
			}
		}
		// The sends run off the main thread, one per formerly unread conversation. Local read
		// state and the badge are already cleared, and an exception here is only logged.
		new Thread() {
			@Override
			public void run() {
				try {
					for (ChatMessage msg : unreadMessages) {
						connectionManager.sendMessage(msg.getFriendId() + "", heartbeatMsg, ChatMenuActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		for (ChatMessage msg : chatList) {
			if (msg.getUnreadCount() > 0) {
				msg.setUnreadCount(0);
			}
		}
		adapter.setMessages(displayList);
		badgeManager.setChatUnreadCount(0);
		sendBroadcast(new Intent(AppConstants2.notificationNumAction));
		btnMarkAllRead.setVisibility(View.GONE);
	}
}
