package com.alsania.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mifeng.ui.R;
import com.alsania.adapter.ChatListAdapter;
import com.alsania.data.BadgeManager;
import com.alsania.data.ChatMessage;
import com.alsania.data.UserInfo;
import com.alsania.chat.ChatDao;
import com.alsania.chat.util.BlockedUserChecker;
import com.alsania.show.bean.AnchorBean;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.emoji.EmojiPreloader;
import com.alsania.utils.AppConstants2;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.ConnectionManager;
import com.alsania.utils.DensityUtils;
import com.alsania.view.swipeview.SwipeMenu;
import com.alsania.view.swipeview.SwipeMenuCreator;
import com.alsania.view.swipeview.SwipeMenuItem;
import com.alsania.view.swipeview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A conversation list for the live room. It is loaded page by page from ChatDao on a worker thread
 * and kept in menuList. The anchor's conversation is pinned on top.
 */
@SuppressLint("NewApi") public class ChatMenuView extends LinearLayout{

	private Activity activity;

	private ImageView leftButton;

	private SwipeMenuListView listView;
	private ImageView readAllButton;

	private ChatListAdapter adapter;

	private ArrayList<ChatMessage> menuList = new ArrayList<ChatMessage>();
	private int pageSize = 20;
	private ChatDao messageStore;
	private UserInfo accountManager;
	private boolean hasMore = true;

	private int offset;
	private int scrollState;
	private BadgeManager unreadManager = BadgeManager.getInstance(); 
	MessageReceiver receiver;
	String requestJson = "{\"type\":4,\"_seq\":\"0\"}";
	private OnChatItemSelectedListener itemSelectedListener;
	private View.OnClickListener clickListener;
	private ChatMessage selfMessage;
	private AnchorBean anchor;
	List<ChatMessage> pendingItems;
	List<ChatMessage> loadedItems;
	Thread loadThread;
	public interface OnChatItemSelectedListener{
		public void onItemSelected(ChatMessage msg);
	}

	public ChatMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ChatMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void setOnChatItemSelectedInterface(OnChatItemSelectedListener uiInterface)
	{
		this.itemSelectedListener = uiInterface;
	}

	/**
	 * initView reads activity, anchor and clickListener, so they are assigned before it runs. The
	 * other constructors leave them unset.
	 */
	public ChatMenuView(final Context context, AnchorBean anchor,
			View.OnClickListener listener) {
		super(context);
		this.clickListener = listener;
		this.activity = (Activity) context;
		this.anchor = anchor;
		initView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter intentFilter = new IntentFilter();  
       intentFilter.addAction("com.alsania.receive_openfiremsg");  
       intentFilter.addAction("com.alsania.send_openfiremsg_success");  
       intentFilter.addAction("com.alsania.action_openfire_msg_sendfail");  
       intentFilter.addAction("com.alsania.action_openfire_msg_refresh");  
       receiver = new MessageReceiver();  
       // Any chat broadcast resets paging and reloads from offset 0. The receiver is unregistered
       // in onDetachedFromWindow.
       activity.registerReceiver(receiver,intentFilter);  
       setVisibility(View.VISIBLE);
       BadgeManager.getInstance().setUnreadCount(messageStore.getUnreadCount(accountManager.getUid()));
       offset = 0;
       hasMore = true;
       loadInBackground(loadTask);
	}

	private Runnable loadTask = new Runnable() {
		
		@Override
		public void run() {
			// Runs on the UI thread after a worker load. Offset 0 replaces the list. A page of 20
			// moves offset to 20 and keeps paging; a page of 7 ends it.
			if(loadedItems != null)
			{
				if(offset==0)menuList.clear();
				if(loadedItems.size()<pageSize)
				{
					hasMore = false;
				}else
				{
					hasMore = true;
					offset = offset+pageSize; 
				}
				menuList.addAll(loadedItems);
				if(loadedItems!=null)
				{
					loadedItems.clear();
				}
				loadedItems = null;
				refreshList();
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setVisibility(View.GONE);
		activity.unregisterReceiver(receiver);
		// From here menuList is null. The item click and markAllRead check for that and return
		// early.
		if(menuList!=null)
		{
			menuList.clear();
			menuList = null;
		}
	}

	public class MessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			BadgeManager.getInstance().setUnreadCount(messageStore.getUnreadCount(accountManager.getUid()));
			offset = 0;
			hasMore = true;
			loadInBackground(loadTask);
			refreshReadAllButton();
		}  
	}

	public void initView() {
		selfMessage = new ChatMessage();
		setVisibility(View.VISIBLE);
		View.inflate(activity, R.layout.view_liveroom_chat_menu, this);
		messageStore = new ChatDao();
		leftButton = (ImageView) findViewById(R.id.btn_board_left);
		readAllButton = (ImageView) findViewById(R.id.tv_news_all_read);
		refreshReadAllButton();
		leftButton.setOnClickListener(clickListener);
		accountManager = AppPreferences.loadLoginInfo(activity.getApplicationContext());
		listView = (SwipeMenuListView) findViewById(R.id.lv_system_notification);
		adapter = new ChatListAdapter(activity, menuList,messageStore);
		readAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				markAllRead();
			}
		});

		
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3f, 0x25)));
				deleteItem.setWidth(DensityUtils.dp2px(activity, 90));
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(0xFFFFFFFF);
				deleteItem.setTitle("删除");
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);


		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {


			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				int uid = menuList.get(position).getUid();
				switch (index) {
				case 0:
					// For these three uids only the row leaves the list and the stored
					// conversation is kept. For others the conversation is deleted and the badge
					// total is recomputed from the store.
					if(uid==1000038||uid==1000042||uid==1000048)
					{
						//普通通知也分系统通知，房管通知，警告通知
					}else
					{
						messageStore.deleteConversation(accountManager.getUid(), uid);
						BadgeManager.getInstance().setUnreadCount(messageStore.getUnreadCount(accountManager.getUid()));
					}
					menuList.remove(position);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}

			}
		});
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {		
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page only while the user is scrolling and the last row is
				// visible.
				if(scrollState!=SCROLL_STATE_IDLE&&firstVisibleItem+visibleItemCount-1==totalItemCount-1&&hasMore)
				{
					loadInBackground(loadTask);
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(menuList == null || menuList.size() <= position)return;
				menuList.get(position).setUnreadCount(0);
				ChatMessage sc = menuList.get(position);
				if(itemSelectedListener!=null)
				{
					itemSelectedListener.onItemSelected(sc);
				}
				adapter.setMessages(menuList);
				// The count is read before updateReadState marks the conversation read. That makes
				// the amount taken off the badge the unread count it had.
				int num = messageStore.getUnreadCount(AppPreferences.loadLoginInfo(view.getContext()).getUid(), adapter.getMessage(position).getUid());
				unreadManager.setUnreadCount(unreadManager.getUnreadCount()-num);
				messageStore.updateReadState(1, adapter.getMessage(position).getUid(), AppPreferences.loadLoginInfo(view.getContext()).getUid());
				//刷新通知图标
				activity.sendBroadcast(new Intent(AppConstants2.notificationNumAction));

			}
		});
		loadInBackground(loadTask);
	}

	private void markAllRead() {
		if(menuList == null || menuList.size() == 0)return;
		final ConnectionManager cm = ConnectionManager.getInstance();
		final List<ChatMessage> readMsgs = new ArrayList<ChatMessage>();
		// Store updates run on the calling thread. The network requests run on a separate thread,
		// one per conversation with unread messages. An exception stops the remaining sends.
		for(ChatMessage message:menuList)
		{
			if(message.getUnreadCount()>0)
			{
				readMsgs.add(message);
				messageStore.updateReadState(1, message.getUid(), AppPreferences.loadLoginInfo(ShowSelfApp.getAppContext()).getUid());
				message.setUnreadCount(0);
			}
		}
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					for(ChatMessage msg:readMsgs)
					{
						cm.sendMessage(msg.getUid()+"", requestJson, activity);
					}
					readMsgs.clear();
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}.start();
		adapter.setMessages(menuList);
		unreadManager.setUnreadCount(0);
		//刷新通知图标
		activity.sendBroadcast(new Intent(AppConstants2.notificationNumAction));
		readAllButton.setVisibility(View.GONE);	
	}

	private void refreshReadAllButton(){
		if(readAllButton == null)return;
		if(!TextUtils.isEmpty(BadgeManager.getInstance().getUnreadText())){
			readAllButton.setVisibility(VISIBLE);	
		}else{
			readAllButton.setVisibility(GONE);
		}
	}
	private void loadInBackground(Runnable task)
	{
		// Only one load runs at a time. A request made while a thread is alive is dropped, not
		// queued.
		if(loadThread!=null&&loadThread.isAlive())return;
		if(hasMore){
			loadThread = new Thread(new Runnable() {

				@Override
				public void run() {
					loadedItems = null;
					List<ChatMessage> unBlockedItems = new ArrayList<ChatMessage>();

					List<ChatMessage> dbList = messageStore.getConversations(accountManager.getUid(), offset, pageSize);
					ChatMessage firstUnblockedChatItem = null;
					// Of the blocked conversations in this page only the first is kept. It is
					// placed ahead of the unblocked ones, despite the variable name.
					for(ChatMessage chatmessage:dbList)
					{
						// 命中检查的会话只保留第一条
						if(BlockedUserChecker.isServiceCenter(chatmessage.getUid()))
						{
							if(firstUnblockedChatItem==null)
							{
								firstUnblockedChatItem = chatmessage;
							}
						}else
						{
							unBlockedItems.add(chatmessage);
						}
					}
					loadedItems = new ArrayList<ChatMessage>();
					if(firstUnblockedChatItem!=null)
					{
						loadedItems.add(firstUnblockedChatItem);
					}
					loadedItems.addAll(unBlockedItems);

					// Emoji decoding runs here, off the UI thread, before the list shows the rows.
					for (ChatMessage sc : loadedItems) {
						EmojiPreloader.preloadEmoji(sc.getContent());
					}
					if(task!=null)activity.runOnUiThread(task);
				}
			});
			loadThread.start();
		}
	}

	protected void refreshList() {
		
		Collections.sort(menuList, new MessageComparator());
		selfMessage.setAvatar(anchor.getAnchor_avatar());
		selfMessage.setNickname(anchor.getAnchor_nickname());
		selfMessage.setUid(anchor.getAnchor_uid());
		selfMessage.setAnchorUid(anchor.getAnchor_uid());
		selfMessage.setUnreadCount(0);
		selfMessage.setType(5);
		selfMessage.setOwnerUid(accountManager.getUid());
		// The anchor's conversation is pinned only when the logged-in user is not the anchor.
		if(!(anchor.getAnchor_uid()==accountManager.getUid())){
			// containsAnchor searches the whole store, but the matching entry is looked for only
			// in loaded pages. If it is not loaded yet, nothing is pinned.
			if(containsAnchor()){
				//列表里有他的聊天记录,更新列表
				ChatMessage message=null;
				for(ChatMessage msg:menuList){
					if(msg.getUid()==anchor.getAnchor_uid()){
						message = msg;
						break;
					}
				}
				if(message!=null){
					moveToTop(message);
				}
			}else{
				//列表里没有他的聊天记录,增加一条记录
				moveToTop(selfMessage);
			}
		}
		
		adapter.setMessages(menuList);
	}

	private void moveToTop(ChatMessage message){

		// selfMessage is the same object on every refresh, so removing it first keeps a single
		// copy in the list.
		if(menuList.contains(message)){
			menuList.remove(message);
		}
		menuList.add(0, message);
	}
	public class MessageComparator implements Comparator {
        @Override
        public int compare(Object bean1, Object bean2) {
            int flag = compareMessages((ChatMessage) bean1, (ChatMessage) bean2);
            return flag;
        }
        public int compareMessages(ChatMessage msg1, ChatMessage msg2) {
        	// More unread messages sort first, so 3 comes before 1. With equal counts the later
        	// time sorts first.
        	if (msg1.getUnreadCount() != msg2.getUnreadCount())
                return msg2.getUnreadCount() - msg1.getUnreadCount();	
            else 
            {
            	if (msg2.getTime() >= msg1.getTime()) 
                    return 1;
            }
        	return -1;
        }
    }
	
	public void reloadMessages(){
		BadgeManager.getInstance().setUnreadCount(messageStore.getUnreadCount(accountManager.getUid()));
		offset = 0;
		hasMore = true;
		loadInBackground(loadTask);
		refreshReadAllButton();
	}
	private boolean containsAnchor(){
		// Reads every stored conversation of the user, so the cost grows with the size of the
		// store.
		int size=messageStore.getMessageCount(accountManager.getUid());
		pendingItems = messageStore.getConversations(accountManager.getUid(), 0, size);
		boolean b=false;
		for(int i=0;i<pendingItems.size();i++){
			if(pendingItems.get(i).getUid()==selfMessage.getUid()){
				b=true;
			}
		}
		return b;
	}
}
