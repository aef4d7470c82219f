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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mifeng.ui.R;
import com.alsania.adapter.ChatListAdapter;
import com.alsania.data.UserInfo;
import com.alsania.data.ChatMessage;
import com.alsania.data.BadgeManager;
import com.alsania.fragment.BaseFragment;
import com.alsania.fragment.MyFollowFragment;
import com.alsania.show.command.EventMessage;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.FindActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.ConnectionManager;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.AppConstants2;
import com.alsania.view.ImmersiveStatusBar;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.swipeview.SwipeMenuListView;
import com.alsania.view.swipeview.SwipeMenuItem;
import com.alsania.view.swipeview.SwipeMenuCreator;
import com.alsania.view.swipeview.SwipeMenu;
import com.alsania.chat.ChatDao;
import com.alsania.chat.util.BlockedUserChecker;
import com.alsania.ui.emoji.EmojiPreloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Conversation list screen. displayItems is rebuilt from systemItems plus pagedItems, and pages
 * are read from ChatDao off the main thread. The list reloads from offset 0 on every resume, on
 * every receiver broadcast and on every RECALLED_MESSAGE event.
 */
public class ChatMenuFragment extends BaseFragment implements View.OnClickListener {

    private BaseActivity activity;
    private Context appContext;
    private UserInfo user;

    /**
     * 标记是否显示返回按钮.true:显示.false:不显示
     */
    private boolean showBack;
    private ImageView backButton;
    private TextView titleView;
    private ImageView readAllButton;
    private SwipeMenuListView listView;
    private ConstraintLayout emptyLayout;
    private LoadingMoreView footer;
    private View footerView;
    private ChatListAdapter adapter;
    private ChatDao chatDao;
    private int scrollState;
    /**
     * Written by the load thread and consumed on the UI thread by loadMoreTask. Null means no page
     * is ready, so loadMoreTask does nothing.
     */
    List<ChatMessage> pendingItems;
    private int pendingRawCount;
    private boolean reloadRequested;
    private ArrayList<ChatMessage> displayItems = new ArrayList();
    private ArrayList<ChatMessage> systemItems = new ArrayList();
    private ArrayList<ChatMessage> pagedItems = new ArrayList();
    private int pageSize = 20;
    /**
     * Advances by pageSize only when a full page arrives. It is reset to 0 before every fresh
     * reload.
     */
    private int offset;
    private boolean hasMore = true;
    Thread loadThread;
    private ImmersiveStatusBar statusBar;

    ChatMenuFragment.OpenFireMessageReceiver receiver;
    private BadgeManager notificationCounter = BadgeManager.getInstance();

    /**
     * showBack travels in the arguments so it survives fragment recreation. onCreate reads it back
     * with false as the default.
     */
    public static ChatMenuFragment newInstance(boolean showBack) {
        ChatMenuFragment fragment = new ChatMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showBack", showBack);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. Registering twice on the same instance would
        // make EventBus throw.
        EventBus.getDefault().register(this);
        activity = (BaseActivity) getActivity();
        appContext = activity.getApplicationContext();
        showBack = getArguments().getBoolean("showBack", false);
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.chat_main, null);
    }

    @Override
    protected void initViews() {
        chatDao = new ChatDao();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alsania.receive_openfiremsg");
        receiver = new OpenFireMessageReceiver();
        // Registered on the activity, not the fragment, and unregistered in onDestroy. The two
        // calls must stay paired.
        activity.registerReceiver(receiver, filter);

        backButton = (ImageView) findContentView(R.id.btn_board_left);
        backButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
        titleView = (TextView) findContentView(R.id.tv_chat_main_title);
        readAllButton = (ImageView) findContentView(R.id.tv_news_all_read);
        emptyLayout = (ConstraintLayout) findContentView(R.id.constraintLayout_no_chat);

        backButton.setOnClickListener(this);
        updateReadAllButton();
        user = AppPreferences.loadLoginInfo(appContext);
        listView = (SwipeMenuListView) findContentView(R.id.lv_system_notification);
        // The adapter is built on the displayItems list itself, and refreshList later passes that
        // same list back.
        adapter = new ChatListAdapter(appContext, displayItems, chatDao);
        footer = new LoadingMoreView(activity);
        footerView = footer.createView();
        listView.addFooterView(footerView);
        readAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markAllRead();
            }
        });
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        appContext);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9,
                        0x3f, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtils.dip2px(appContext,
                        90.0F));
                deleteItem.setTitleSize(18);
                // set item text color
                deleteItem.setTitleColor(Color.WHITE);
                // set item title
                deleteItem.setTitle("删除");
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes displayItems. Index 0 is the only menu item, the delete entry
                // built above.
                ChatMessage itemToRemove = displayItems.get(position);
                int chatType = itemToRemove.getFuid();
                switch (index) {
                    case 0:
                        //删除聊天记录.
                        if (chatType != 1000038 &&
                                chatType != 1000042 &&
                                chatType != 1000048){
                            pagedItems.remove(itemToRemove);
                            if (pagedItems != null && pagedItems.contains(itemToRemove)) {
                                pagedItems.remove(itemToRemove);
                            }
                            chatDao.deleteConversation(user.getUid(), chatType);
                            // The badge is recomputed from ChatDao after the deletion rather than
                            // by subtracting this conversation's count.
                            BadgeManager.getInstance().setChatUnreadCount(chatDao.getUnreadCount(user.getUid()));
                        }

                        if (systemItems != null && systemItems.contains(itemToRemove)){
                            systemItems.remove(itemToRemove);
                        }
                        displayItems.remove(position);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ChatMenuFragment.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 0 is AbsListView.SCROLL_STATE_IDLE. Loading starts only while the user is
                // scrolling, so layout-driven onScroll calls never fetch a page.
                if (scrollState == 0) {
                    //静止状态
                    return;
                }
                // True when the last visible row is the last row, which is the footer. For
                // example, first 15 plus visible 6 minus 1 gives 20, and total 21 minus 1 also
                // gives 20.
                if ((firstVisibleItem + visibleItemCount - 1) == totalItemCount - 1) {
                    if (!hasMore) {
                        //没有更多消息时，返回。
                        return;
                    }
                    // loadConversations returns at once while a load thread is alive, so the burst
                    // of onScroll callbacks starts at most one load.
                    loadConversations(loadMoreTask);
                    return;
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // Keeps the footer row, whose index equals displayItems.size(), from being treated
                // as a conversation.
                if (index < displayItems.size()) {
                    Intent intent = new Intent();
                    int type = displayItems.get(index).getFuid();
                    if (type == 1000038 || type == 1000042 || type == 1000048) {
                        // A notice row's notices are read once it is opened, in the list and the badge.
                        chatDao.updateReadState(1, type, user.getUid());
                        notificationCounter.setChatUnreadCount(chatDao.getUnreadCount(user.getUid()));
                    }
                    if (type == 1000038) {
                        notificationCounter.setDiscussCount(0);
                        intent.setClass(appContext, DiscussNotificationAcitvity.class);
                        startActivity(intent);
                    } else if (type == 1000042) {
                        notificationCounter.setPraiseCount(0);
                        intent.setClass(appContext, PariseNotificationActivity.class);
                        intent.putExtra("id", user.getUid());
                        startActivity(intent);
                    } else if (type == 1000048) {
                        intent.setClass(appContext, FindActivity.class);
                        intent.putExtra("className", MyFollowFragment.class.getName());
                        intent.putExtra("title", "好友动态");
                        intent.putExtra("type",2);
                        startActivity(intent);
                    } else if (index < displayItems.size()) {
                        // Both branches subtract this conversation's unread count from the chat
                        // badge before leaving the list. For example, a badge of 12 with 5 unread
                        // here becomes 7.
                        if (BlockedUserChecker.isServiceCenter(type)) {
                            int messageType = adapter.getMessage(index).getFuid();
                            int id2 = chatDao.getUnreadCount(AppPreferences.loadLoginInfo(view.getContext()).getUid(), messageType);
                            int offset = notificationCounter.getChatUnreadCount() - id2;
                            notificationCounter.setChatUnreadCount(offset);
                            BlockedUserChecker.getInstance().open(activity, "");
                        } else {
                            intent.setClass(appContext, ChatActivity.class);
                            Bundle bundle = new Bundle();
                            int messageType = adapter.getMessage(index).getFuid();
                            int id2 = chatDao.getUnreadCount(AppPreferences.loadLoginInfo(view.getContext()).getUid(), messageType);
                            int offset = notificationCounter.getChatUnreadCount() - id2;
                            notificationCounter.setChatUnreadCount(offset);

                            bundle.putInt("fuid", type);
                            bundle.putString("favatar", displayItems.get(index).getAvatar());
                            bundle.putInt("relation", displayItems.get(index).getRelation());
                            bundle.putString("fnickname", displayItems.get(index).getNickname());
                            bundle.putInt("f_gender", displayItems.get(index).getGender());
                            bundle.putString("isOfficial", displayItems.get(index).getIsOfficial());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                    // Sent for every in-range tap, including the three special fuids, so listeners
                    // re-read the counts.
                    Intent updateCounter = new Intent(AppConstants2.UNREAD_COUNT_CHANGED);
                    activity.sendBroadcast(updateCounter);
                }
            }
        });
        statusBar = (ImmersiveStatusBar) findContentView(R.id.status_bar);
        applyStatusBar();
    }

    /**
     * Only one load thread runs at a time; a call made while one is alive is dropped, except that a
     * reload from offset 0 runs again once the running load returns.
     * From the blocked conversations in a page, only the first is kept and it goes to the head of
     * the page. The rest are left out, and the size check in loadMoreTask counts the rows read.
     */
    private void loadConversations(final Runnable task) {
        if (loadThread != null && loadThread.isAlive()) {
            if (offset == 0) {
                reloadRequested = true;
            }
            return;
        }
        if (hasMore) {
            loadThread = new Thread(new Runnable() {
                public void run() {
                    // Stays null until the page is fully built, so a loadMoreTask that runs early
                    // finds nothing.
                    pendingItems = null;
                    List<ChatMessage> items = new ArrayList();
                    List<ChatMessage> list = chatDao.getConversations(user.getUid(), offset, pageSize);
                    ChatMessage firstHidden = null;
                    for (ChatMessage msg : list) {
                        if (BlockedUserChecker.isServiceCenter(msg.getFuid())) {
                            if (firstHidden == null) {
                                firstHidden = msg;
                            }
                        } else {
                            items.add(msg);
                        }
                    }
                    List<ChatMessage> page = new ArrayList();
                    if (firstHidden != null) {
                        page.add(firstHidden);
                    }
                    page.addAll(items);
                    for (ChatMessage item : page) {
                        // Emoji are preloaded on this background thread before the UI sees the
                        // items.
                        EmojiPreloader.preloadEmoji(item.getContent());
                    }
                    pendingRawCount = list.size();
                    pendingItems = page;
                    if (task != null) {
                        activity.runOnUiThread(task);
                    }
                }
            });
            loadThread.start();
        }
    }

    /**
     * The two sources are merged and sorted on every refresh. The empty layout shows only when
     * both are empty.
     */
    protected void refreshList() {
        displayItems.clear();
        displayItems.addAll(systemItems);
        displayItems.addAll(pagedItems);
        Collections.sort(displayItems, new ConversationComparator());
        if (displayItems.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        adapter.setMessages(displayItems);
    }

    @Override
    public void loadData() {

    }

    private Runnable loadMoreTask = new Runnable() {

        @Override
        public void run() {
            // An offset of 0 marks a fresh load, so the previous page contents are replaced. A
            // full page of 20 moves offset from 0 to 20. A page of 7 sets hasMore to false and
            // leaves offset where it was.
            if (pendingItems != null) {
                if (reloadRequested) {
                    reloadRequested = false;
                    pendingItems = null;
                    loadThread = null;
                    loadConversations(this);
                    return;
                }
                if (offset == 0) {
                    pagedItems.clear();
                }
                if (pendingRawCount < pageSize) {
                    hasMore = false;
                } else {
                    hasMore = true;
                    offset += pageSize;
                }
                pagedItems.addAll(pendingItems);
                pendingItems.clear();
                pendingItems = null;
                refreshList();
            }

        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_board_left) {
            activity.finish();
        }
    }

    /**
     * The read-all button is shown only while BadgeManager holds a non-empty last message id.
     */
    private void updateReadAllButton() {
        if (readAllButton == null) {
            return;
        }
        String lastMsgId = BadgeManager.getInstance().getLastMessageId();
        if (!TextUtils.isEmpty(lastMsgId)) {
            readAllButton.setVisibility(View.VISIBLE);
        } else {
            readAllButton.setVisibility(View.GONE);
        }
    }

    String ackMessage = "{\"type\":4,\"_seq\":\"0\"}";

    /**
     * Read state is written to ChatDao on the UI thread. Acks go out on a separate thread over the
     * msgList snapshot, so that thread never walks displayItems. One exception ends the loop and
     * the remaining acks are not sent.
     */
    private void markAllRead() {
        if (displayItems == null || displayItems.size() == 0) {
            return;
        }
        final ConnectionManager connectionManager = ConnectionManager.getInstance();
        final List<ChatMessage> msgList = new ArrayList();
        for (ChatMessage chatItem : displayItems) {
            if (chatItem.getUnreadCount() > 0) {
                msgList.add(chatItem);
                chatDao.updateReadState(1, chatItem.getFuid(), AppPreferences.loadLoginInfo(ShowSelfApp.getAppContext()).getUid());
                chatItem.setUnreadCount(0);
            }
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    for (ChatMessage chatItem : msgList) {
                        // The fuid is sent as a string, one ack per conversation that had unread
                        // messages.
                        connectionManager.sendMessage(chatItem.getFuid() + "", ackMessage,appContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();

        for (ChatMessage chatItem : pagedItems) {
            if (chatItem.getUnreadCount() > 0) {
                chatItem.setUnreadCount(0);
            }
        }
        adapter.setMessages(displayItems);

        // The chat badge is set straight to 0 rather than recomputed from ChatDao.
        notificationCounter.setChatUnreadCount(0);
        Intent updateCounter = new Intent(AppConstants2.UNREAD_COUNT_CHANGED);
        activity.sendBroadcast(updateCounter);
        readAllButton.setVisibility(View.GONE);
    }

    /**
     * Delivered on the main thread. A recall refreshes the badge from ChatDao and reloads the list
     * from the first page.
     */
    @Subscribe
            (threadMode = ThreadMode.MAIN)
    public void handleMessage(EventMessage event) {
        switch (event.getType()) {
            case RECALLED_MESSAGE:
                int unreadCount = chatDao.getUnreadCount(user.getUid());
                BadgeManager.getInstance().setChatUnreadCount(unreadCount);
                // The reset has to come before loadConversations; with hasMore still false the
                // load would be skipped. If a load is already running, the reload starts once it returns.
                pagedItems.clear();
                offset = 0;
                hasMore = true;
                loadConversations(loadMoreTask);
                updateReadAllButton();
                break;
        }
    }

    public void applyStatusBar() {
        if (statusBar != null) {
            StatusBarUtils.setStatusBarColor(getActivity(), statusBar, R.color.WhiteColor, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is re-read on every resume, so the uid used by the ChatDao queries follows the
        // stored login.
        user = AppPreferences.loadLoginInfo(appContext);
        final BadgeManager notificationCounter = BadgeManager.getInstance();
        int unreadCount = chatDao.getUnreadCount(user.getUid());
        notificationCounter.setChatUnreadCount(unreadCount);
        pagedItems.clear();
        offset = 0;
        hasMore = true;
        loadConversations(loadMoreTask);
        updateReadAllButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * onReceive runs on the main thread and does the same full reload as onResume.
     */
    public class OpenFireMessageReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            final BadgeManager notificationCounter = BadgeManager.getInstance();
            int unreadCount = chatDao.getUnreadCount(user.getUid());
            notificationCounter.setChatUnreadCount(unreadCount);
            pagedItems.clear();
            offset = 0;
            hasMore = true;
            loadConversations(loadMoreTask);
            updateReadAllButton();
        }
    }

    /**
     * More unread messages sort first; equal counts fall back to the newer lastTime. For example,
     * 3 unread comes before 1, and on a tie a lastTime of 200 comes before 100.
     */
    public class ConversationComparator implements Comparator {

        public int compare(Object arg0, Object arg1) {
            return compareItems((ChatMessage) arg0, (ChatMessage) arg1);
        }

        public int compareItems(ChatMessage message1, ChatMessage message2) {
            if (message1.getUnreadCount() != message2.getUnreadCount()) {
                // Subtracting the counts puts the larger count first, for example 1 minus 3 gives
                // a negative result.
                return message2.getUnreadCount() - message1.getUnreadCount();
            } else {
                if (message2.getLastTime() > message1.getLastTime()) {
                    return 1;
                } else if (message2.getLastTime() < message1.getLastTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }
}
