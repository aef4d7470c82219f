/*
 * One-to-one chat screen: reads the partner from the intent extras, logs in to the message
 * connection on a worker thread, and pages the stored conversation into an adapter-backed list.
 * Outgoing text and gift messages are stored in ChatDao, appended to the list and handed to
 * DelayedTaskScheduler. Ordered broadcasts from the connection reload or mark rows while the
 * activity is resumed. Block, report, prop and gift calls go out as numbered TaskRequests on
 * uiHandler, and their results come back through refresh keyed by the same number. Flags such as
 * propRequesting and giftRequesting are set before a request and cleared in refresh.
 */
package com.alsania.ui.notificationbox;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mifeng.ui.R;
import com.alsania.adapter.ChatAdapter;
import com.alsania.chat.ChatDao;
import com.alsania.data.BadgeManager;
import com.alsania.data.ChatMessage;
import com.alsania.data.PropItem;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.adapter.GiftPagerAdapter;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.emoji.BitmapEmojiFormatter;
import com.alsania.ui.emoji.EmojiFormatter;
import com.alsania.ui.emoji.EmojiPreloader;
import com.alsania.ui.view.EmojiView;
import com.alsania.utils.AppConstants;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.ConnectionManager;
import com.alsania.utils.MessageFormatter;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 私聊页面：与 fuid 一对一聊天。消息存本地（ChatDao），经私信连接发送；可发文字和表情，
 * 可屏蔽（10059）、举报（20004）对方，对对方使用道具（10083/10085），送礼物（20025/20026）。
 * skip_type 为 2 时进入后直接打开礼物面板；isOfficial 为 "1" 的官方账号不能回复。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent right after login and in reply to every incoming message whose type is not 4; because
     * this payload is itself type 4, the partner's reply to it is never answered with another one.
     */
    private static final String ACK_PAYLOAD = "{\"type\":4,\"_seq\":\"0\"}";
    /**
     * Rows read per history page; a page shorter than this clears hasMore and ends
     * scroll-triggered paging.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Type values passed to ChatMessage; a TYPE_GIFT message carries its gift details in the extra
     * field rather than in the text.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_GIFT = 25;
    /**
     * Set on a row when the connection reports that its send failed; new outgoing rows start at
     * status 2 instead.
     */
    private static final int STATE_FAILED = 4;
    /**
     * Compared with equals against the selected gift tab key, so it must match the key that
     * arrives in gift_list exactly for bag handling to apply.
     */
    private static final String PACKAGE_TAB = "背包";

    private UserInfo userInfo;
    private int myUid;
    private int otherUid;
    private String otherAvatar;
    private String otherNickname;
    /**
     * A value of 2 opens the gift panel once, when the first gift info arrives; refresh then sets
     * it to 1.
     */
    private int skipType;

    private ChatDao chatDao;
    private ConnectionManager connection;
    private ChatAdapter chatAdapter;
    /**
     * Kept oldest first and given to the adapter through setMessages; in the shown code it is
     * changed only on the UI thread, and reloadLatest replaces the list object outright.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * Stays true until a page returns fewer than PAGE_SIZE rows.
     */
    private boolean hasMore = true;
    /**
     * False until the first page lands, so only that page scrolls to the newest row.
     */
    private boolean historyLoaded;
    /**
     * Lets loadHistory tell whether a page read is still running, so at most one runs at a time.
     */
    private Thread loadThread;
    /**
     * Last state reported by the list; onScroll loads more only while the user is dragging or
     * flinging, not for scroll events caused by layout.
     */
    private int scrollState;
    /**
     * Text chosen from the context menu's resend item; sendInputText uses it once in place of the
     * input field.
     */
    private String pendingText = "";

    private TextView titleView;
    private ListView messageList;
    private EditText inputEdit;
    private EmojiView emojiView;
    private InputMethodManager inputManager;
    private MessageReceiver receiver;
    private IntentFilter filter;

    private View giftPanel;
    private LinearLayout giftTabLayout;
    private ViewPager giftPager;
    private TextView giftMoneyView;
    private LinkedHashMap<String, ArrayList<GiftBean>> giftTabs;
    private ArrayList<GiftTpls> giftTpls;
    private String currentGiftTab;
    /**
     * Set by the gift grid via setGiftPanelState; 0 means nothing is picked, and showGiftTab
     * resets it on every tab change.
     */
    private int selectedGiftId;
    private int selectedBagCount;
    /**
     * Name and picture are read again when the 20026 result arrives, to build the gift chat
     * message.
     */
    private String selectedGiftName;
    private String selectedGiftPic;
    /**
     * Blocks a second gift request until refresh sees the 20026 result, null results included.
     */
    private boolean giftRequesting;

    private List<PropItem> props;
    /**
     * Remembered when a prop is used, because the 10085 result handling needs it: type 3 shows a
     * location.
     */
    private int usingPropType;
    /**
     * Blocks repeated prop-list requests until refresh sees the 10083 result.
     */
    private boolean propRequesting;

    /**
     * Task results arrive as a Message whose what is the request number and whose obj is the
     * result map. The no-argument Handler binds to the looper of the thread creating the activity,
     * so refresh runs on the UI thread.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refresh(msg.what, msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; a missing fuid reads as 0.
        otherUid = extras.getInt("fuid");
        otherAvatar = extras.getString("favatar", "");
        otherNickname = extras.getString("fnickname", "");
        skipType = extras.getInt("skip_type", 1);
        userInfo = AppPreferences.loadLoginInfo(this);
        myUid = userInfo.getUid();
        chatDao = new ChatDao();
        connection = ConnectionManager.getInstance();
        // Runs before connect and loadHistory, which use titleView, chatAdapter and messageList.
        init();
        // Official accounts keep the history and the title, but the input bar and the more button
        // are removed.
        if ("1".equals(extras.getString("isOfficial"))) {
            findViewById(R.id.ll_chat_input).setVisibility(View.GONE);
            findViewById(R.id.iv_chat_more).setVisibility(View.GONE);
        }
        // connect and loadHistory each start their own thread. The 20025 gift request goes out at
        // once, so the panel can open without waiting and skip_type 2 can open it when the result
        // arrives.
        connect();
        loadHistory();
        requestGiftInfo();
    }

    @Override
    public void init() {
        findViewById(R.id.iv_chat_back).setOnClickListener(this);
        findViewById(R.id.iv_chat_more).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_chat_title);
        titleView.setText(otherNickname);
        titleView.setOnClickListener(this);
        messageList = (ListView) findViewById(R.id.lv_chat_messages);
        // The adapter's resend callback ignores sendTag and whisper and always sends a plain text
        // message.
        chatAdapter = new ChatAdapter(this, otherUid, messages, otherAvatar, new ChatAdapter.ChatActionListener() {
            @Override
            public void onSendText(String message, int sendTag, boolean whisper) {
                sendChatMessage(message, TYPE_TEXT, "");
            }

            @Override
            public void onAvatarClick(int uid) {
                openCard(uid);
            }

            // The row is deleted from the store by its id and time, then dropped from the shown
            // list by id.
            @Override
            public void onDeleteMessage(String openfireId, long messageId) {
                chatDao.deleteMessage(openfireId, messageId);
                removeMessage(openfireId);
            }
        });
        messageList.setAdapter(chatAdapter);
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // loadHistory returns early while a page read is alive, so repeated onScroll calls
                // during one fling start no second thread.
                if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem == 0 && hasMore) {
                    loadHistory();
                }
            }
        });
        inputEdit = (EditText) findViewById(R.id.et_chat_input);
        inputEdit.setOnClickListener(this);
        findViewById(R.id.btn_chat_send).setOnClickListener(this);
        findViewById(R.id.iv_chat_emoji).setOnClickListener(this);
        findViewById(R.id.iv_chat_gift).setOnClickListener(this);
        findViewById(R.id.iv_chat_prop).setOnClickListener(this);
        emojiView = (EmojiView) findViewById(R.id.emoji_view);
        emojiView.setOnEmojiClickListener(new EmojiView.EmojiClickListener() {
            @Override
            public void onEmojiClick(String code) {
                // append adds the emoji span at the end of the input, whatever the cursor
                // position.
                inputEdit.append(BitmapEmojiFormatter.buildBitmapSpannable(code));
            }
        });
        emojiView.setVisibility(View.GONE);
        giftPanel = findViewById(R.id.ll_chat_gift_panel);
        giftTabLayout = (LinearLayout) findViewById(R.id.ll_chat_gift_tabs);
        giftPager = (ViewPager) findViewById(R.id.vp_chat_gift);
        giftMoneyView = (TextView) findViewById(R.id.tv_chat_gift_money);
        giftMoneyView.setOnClickListener(this);
        findViewById(R.id.btn_chat_gift_send).setOnClickListener(this);
        giftPanel.setVisibility(View.GONE);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Built once here; the receiver is registered in onResume and removed in onPause, so
        // broadcasts sent while the screen is paused never reach it.
        filter = new IntentFilter();
        filter.addAction("com.alsania.receive_openfiremsg");
        filter.addAction("com.alsania.send_openfiremsg_success");
        filter.addAction("com.alsania.action_openfire_msg_sendfail");
        filter.addAction("com.alsania.action_openfire_login_success");
        filter.addAction("com.alsania.action_openfire_connect_close");
        // The high priority lets this receiver run before lower-priority ones on an ordered
        // broadcast, so its abortBroadcast calls can stop them.
        filter.setPriority(1000);
        receiver = new MessageReceiver();
    }

    /** Logs in to the private-message connection and tells the partner the chat is open. */
    private void connect() {
        // Login and the first send run off the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    connection.login(myUid);
                    connection.sendMessage(String.valueOf(otherUid), ACK_PAYLOAD, ChatActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block updates the title from the connection state whether or not
                    // login threw; the view change is posted to the UI thread.
                    final boolean connected = connection.isConnected();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            titleView.setText(connected ? otherNickname : getString(R.string.chat_not_connected));
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume marks the partner's messages as read, recomputes the chat badge from the
        // unread count and broadcasts ACTION_UPDATE_NOTIFICATION.
        chatDao.updateReadState(1, otherUid, myUid);
        BadgeManager.getInstance().updateChatBadge(chatDao.getUnreadCount(myUid));
        sendBroadcast(new Intent(AppConstants.ACTION_UPDATE_NOTIFICATION));
        // From Android 13 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps the receiver
        // to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume.
        unregisterReceiver(receiver);
        super.onPause();
    }

    /** Reads the next older page of the conversation and puts it in front of the list. */
    private void loadHistory() {
        // A read still in progress makes this call a no-op.
        if (loadThread != null && loadThread.isAlive()) {
            return;
        }
        // The offset is taken on the UI thread before the worker starts. With 20 rows shown, the
        // query skips 20 and reads the next 20 older rows.
        final int offset = messages.size();
        loadThread = new Thread() {
            @Override
            public void run() {
                final List<ChatMessage> page = chatDao.queryMessages(myUid, otherUid, offset, PAGE_SIZE);
                if (page == null) {
                    return;
                }
                // The page is reversed so it reads oldest first before being put in front of the
                // list.
                Collections.reverse(page);
                for (ChatMessage message : page) {
                    // Emoji in each row are preloaded on the worker thread, before the rows reach
                    // the adapter.
                    EmojiPreloader.preloadEmoji(message.getContent());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A full page of 20 keeps paging on; a page of 7 means the start of the
                        // conversation was reached.
                        hasMore = page.size() >= PAGE_SIZE;
                        messages.addAll(0, page);
                        chatAdapter.setMessages(messages, true);
                        if (!historyLoaded) {
                            historyLoaded = true;
                            // The first page jumps to the newest row. A later page selects the
                            // index of the row that was on top before, which the insert at 0
                            // shifted by page.size(): after 20 rows are added, the old first row
                            // sits at 20.
                            messageList.setSelection(chatAdapter.getCount());
                        } else {
                            messageList.setSelection(page.size());
                        }
                    }
                });
            }
        };
        loadThread.start();
    }

    /** Re-reads the newest rows, as many as are shown plus extra, after the store changed. */
    private void reloadLatest(int extra) {
        // This reads on the calling thread, the receiver's. extra is 1 when one message just
        // arrived and 0 after a send confirmation: with 35 rows shown, an incoming message reads
        // the newest 36.
        final List<ChatMessage> latest = chatDao.queryMessages(myUid, otherUid, 0, messages.size() + extra);
        if (latest == null || latest.isEmpty()) {
            return;
        }
        Collections.reverse(latest);
        // The list object is replaced, and setMessages gives the new one to the adapter.
        messages = latest;
        chatAdapter.setMessages(messages, true);
        messageList.setSelection(chatAdapter.getCount());
        // Shown at once, an emoji whose picture can't be fetched as its code; drawn again once the pictures are in.
        EmojiFormatter.ensureLoaded(latest.get(latest.size() - 1).getContent(), new EmojiFormatter.LoadCallback() {
            @Override
            public void onLoaded() {
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Stores one outgoing message, adds it to the conversation list and hands it to the sender,
     * which retries until the server confirms it.
     */
    private void sendChatMessage(String text, int type, String extra) {
        // Time in whole seconds.
        long time = System.currentTimeMillis() / 1000;
        // The sequence follows the last shown row: a last seq of 41 gives 42, and an empty list
        // gives 0.
        long seq = messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getSeq() + 1;
        ChatMessage message = new ChatMessage(myUid, otherUid, text, type, 0, time, myUid, "", 12, 13,
                userInfo.getAvatar(), userInfo.getNickname(), 0, extra, "", seq, userInfo.getGender());
        // Status 2 marks the row as pending until the connection reports success or failure.
        message.setStatus(2);
        String sendTime = Utils.createSendTime();
        message.setSendTime(sendTime);
        long id = -1;
        try {
            id = chatDao.insertMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed insert, whether thrown or a negative id, sends nothing and shows nothing.
        if (id < 0) {
            return;
        }
        // The store id as a string is what the send-failure handler compares against the
        // broadcast's msgid.
        message.setId(String.valueOf(id));
        // Second record for the conversation list, holding the partner's avatar and both
        // nicknames; a failure to save it is printed and the send goes on.
        ChatMessage conversation = new ChatMessage(myUid, otherUid, text, type, 2, time, myUid, otherAvatar,
                userInfo.getNickname(), otherNickname, 0, otherUid);
        conversation.setSendTime(sendTime);
        try {
            chatDao.saveConversation(conversation, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String payload = MessageFormatter.format(message, userInfo.getGender(), 0);
        // The store id goes along with the payload, so later success or failure can be tied back
        // to this row.
        DelayedTaskScheduler.getInstance(getApplicationContext()).schedule(otherUid, id, payload, chatDao);
        // The row enters the list at once, but the adapter is refreshed and scrolled only when the
        // emoji callback runs.
        messages.add(message);
        EmojiFormatter.ensureLoaded(message.getContent(), new EmojiFormatter.LoadCallback() {
            @Override
            public void onLoaded() {
                chatAdapter.setMessages(messages, true);
                messageList.setSelection(chatAdapter.getCount());
            }
        });
    }

    private void sendInputText() {
        // A pending resend text wins over the input field. It is cleared before the blank check,
        // so a blank resend is not kept for the next press.
        String text = TextUtils.isEmpty(pendingText) ? inputEdit.getText().toString() : pendingText;
        boolean fromInput = TextUtils.isEmpty(pendingText);
        pendingText = "";
        // Blank or whitespace-only text is not sent, and the input field is left as it is.
        if (text.trim().isEmpty()) {
            return;
        }
        emojiView.setVisibility(View.GONE);
        sendChatMessage(text, TYPE_TEXT, "");
        // Only a send taken from the input field clears it; a resend leaves the user's draft
        // alone.
        if (fromInput) {
            inputEdit.setText("");
        }
    }

    /**
     * Matches rows by id string and removes only the first match; a null id changes nothing.
     */
    public void removeMessage(String id) {
        if (id == null) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (id.equals(messages.get(i).getId())) {
                messages.remove(i);
                chatAdapter.setMessages(messages, true);
                return;
            }
        }
    }

    private void openCard(int uid) {
        Intent intent = new Intent(this, CardActivity.class);
        intent.putExtra("id", uid);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_chat_back:
                finish();
                break;
            case R.id.tv_chat_title:
                openCard(otherUid);
                break;
            case R.id.iv_chat_more:
                showMoreDialog();
                break;
            case R.id.btn_chat_send:
                sendInputText();
                break;
            // Tapping the input closes both panels before the keyboard is requested.
            case R.id.et_chat_input:
                emojiView.setVisibility(View.GONE);
                giftPanel.setVisibility(View.GONE);
                inputManager.showSoftInput(inputEdit, 0);
                break;
            case R.id.iv_chat_emoji:
                inputManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                giftPanel.setVisibility(View.GONE);
                // The emoji panel toggles on its current visibility, with the keyboard and gift
                // panel already hidden.
                emojiView.setVisibility(emojiView.isShown() ? View.GONE : View.VISIBLE);
                break;
            case R.id.iv_chat_gift:
                inputManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                toggleGiftPanel();
                break;
            case R.id.iv_chat_prop:
                requestProps();
                break;
            case R.id.tv_chat_gift_money:
                GoldHelper.openRecharge(this);
                break;
            case R.id.btn_chat_gift_send:
                sendGift();
                break;
            default:
                break;
        }
    }

    // ---- block and report ----

    private void showMoreDialog() {
        // The third item only closes the dialog, since the listener acts on which 0 and 1.
        String[] items = {getString(R.string.chat_block_user), getString(R.string.chat_report_user), getString(R.string.negative)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    confirm(getString(R.string.chat_block_confirm), new Runnable() {
                        @Override
                        public void run() {
                            // Block request 10059 with type 1; refresh shows the outcome as a
                            // toast.
                            HashMap<Object, Object> params = new HashMap<>();
                            params.put("fuid", otherUid);
                            params.put("type", 1);
                            addTask(new TaskRequest(10059, params), ChatActivity.this, uiHandler);
                        }
                    });
                } else if (which == 1) {
                    confirm(getString(R.string.chat_report_confirm), new Runnable() {
                        @Override
                        public void run() {
                            // Report request 20004 with these fixed values; refresh toasts the
                            // server's message.
                            HashMap<Object, Object> params = new HashMap<>();
                            params.put("roomid", 0);
                            params.put("fuid", otherUid);
                            params.put("action", 3);
                            params.put("note", "");
                            params.put("flag", 0);
                            addTask(new TaskRequest(20004, params), ChatActivity.this, uiHandler);
                        }
                    });
                }
            }
        }).show();
    }

    /**
     * The action runs only when the positive button is pressed; cancel does nothing.
     */
    private void confirm(String message, final Runnable action) {
        Utils.showCustomDialog(this, getString(R.string.prompt), message, getString(R.string.negative),
                getResources().getColor(R.color.custom_dialog_negative), getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
                    @Override
                    public void userAction(boolean positive) {
                        if (positive) {
                            action.run();
                        }
                    }
                }, true);
    }

    // ---- props ----

    private void requestProps() {
        // Stays set until refresh handles the 10083 result, which also dismisses the progress
        // shown below.
        if (propRequesting) {
            return;
        }
        propRequesting = true;
        HashMap<Object, Object> params = new HashMap<>();
        // The prop list is requested for the user's own uid with type 3.
        params.put("fuid", myUid);
        params.put("type", 3);
        addTask(new TaskRequest(10083, params), this, uiHandler);
        Utils.showProgress(this);
    }

    private void showPropDialog() {
        String[] names = new String[props.size()];
        for (int i = 0; i < props.size(); i++) {
            PropItem prop = props.get(i);
            // A prop the user owns is labeled with its count; one the user doesn't own is labeled
            // with its price.
            names[i] = prop.getCount() > 0 ? getString(R.string.chat_prop_item, prop.getName(), prop.getCount())
                    : getString(R.string.chat_prop_item_price, prop.getName(), prop.getPrice());
        }
        new AlertDialog.Builder(this).setTitle(R.string.chat_prop_title).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final PropItem prop = props.get(which);
                // Owned props are used at once; others first ask to confirm the price. Both paths
                // send the same 10085 request.
                if (prop.getCount() > 0) {
                    useProp(prop);
                } else {
                    confirm(getString(R.string.chat_prop_buy_confirm, prop.getPrice()), new Runnable() {
                        @Override
                        public void run() {
                            useProp(prop);
                        }
                    });
                }
            }
        }).show();
    }

    private void useProp(PropItem prop) {
        // Stored before the request, so the 10085 result can be matched to the prop type.
        usingPropType = prop.getType();
        HashMap<Object, Object> params = new HashMap<>();
        params.put("admin_pid", prop.getId());
        params.put("uid", myUid);
        params.put("fuid", otherUid);
        params.put("used", 2);
        addTask(new TaskRequest(10085, params), this, uiHandler);
    }

    /** A type 3 prop answers with the partner's position, shown as an address. */
    private void showLocation(final String latitude, final String longitude) {
        // The address lookup runs on a worker thread; the dialog is skipped if the activity is
        // finishing by then.
        new Thread() {
            @Override
            public void run() {
                final String address = Utils.getAddress(latitude, longitude);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            Utils.showCustomDialog(ChatActivity.this, null, getString(R.string.chat_prop_location, address),
                                    null, 0, getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive),
                                    null, true);
                        }
                    }
                });
            }
        }.start();
    }

    // ---- gifts ----

    private void requestGiftInfo() {
        HashMap<Object, Object> params = new HashMap<>();
        // Gift info is requested for the user's own uid; the 20025 result fills the tabs,
        // templates and balance.
        params.put("fuid", myUid);
        addTask(new TaskRequest(20025, params), this, uiHandler);
    }

    private void toggleGiftPanel() {
        if (giftPanel.getVisibility() == View.VISIBLE) {
            giftPanel.setVisibility(View.GONE);
            return;
        }
        // Without gift data this only requests it and returns. The panel opens on a later tap, or
        // by itself when skip_type is 2.
        if (giftTabs == null || giftTabs.isEmpty()) {
            requestGiftInfo();
            return;
        }
        emojiView.setVisibility(View.GONE);
        giftPanel.setVisibility(View.VISIBLE);
        // Tabs are rebuilt on each opening, in the key order of the LinkedHashMap.
        giftTabLayout.removeAllViews();
        for (final Map.Entry<String, ArrayList<GiftBean>> entry : giftTabs.entrySet()) {
            TextView tab = new TextView(this);
            tab.setText(entry.getKey());
            tab.setPadding(24, 12, 24, 12);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGiftTab(entry.getKey());
                }
            });
            giftTabLayout.addView(tab);
        }
        // Reopens the last tab if it still exists, otherwise the first key; giftTabs is non-empty
        // here, so next() has an element.
        showGiftTab(currentGiftTab != null && giftTabs.containsKey(currentGiftTab)
                ? currentGiftTab : giftTabs.keySet().iterator().next());
    }

    private void showGiftTab(String tab) {
        currentGiftTab = tab;
        // Clearing the pick stops a gift chosen on one tab from being sent from another.
        selectedGiftId = 0;
        for (int i = 0; i < giftTabLayout.getChildCount(); i++) {
            TextView view = (TextView) giftTabLayout.getChildAt(i);
            // The tab whose text equals the key is highlighted; the rest get the other color.
            view.setTextColor(tab.equals(view.getText().toString()) ? Color.parseColor("#FF3380") : Color.parseColor("#999999"));
        }
        // A new adapter per tab; it receives this activity, which it reports picks to through
        // setGiftPanelState.
        giftPager.setAdapter(new GiftPagerAdapter(this, giftTabs.get(tab), tab, this));
    }

    /**
     * Called by the gift grid when a gift is picked. bagCount is the number left in the bag, 0 for
     * a gift bought with the balance.
     */
    public void setGiftPanelState(int giftId, int bagCount, String giftTag, String title, String description,
                                  int giftType, View giftCountParent, String giftPicUrl) {
        // Only the id, bag count, title and picture are kept for sendGift and the 20026 result.
        selectedGiftId = giftId;
        selectedBagCount = bagCount;
        selectedGiftName = title;
        selectedGiftPic = giftPicUrl;
    }

    private void sendGift() {
        // An id of 0 means no gift is picked.
        if (selectedGiftId == 0) {
            Utils.showToast(this, getString(R.string.gift_choose));
            return;
        }
        if (giftRequesting) {
            return;
        }
        HashMap<Object, Object> params = new HashMap<>();
        // On the bag tab a count of at least 1 is required, and the request gains category "999".
        if (PACKAGE_TAB.equals(currentGiftTab)) {
            if (selectedBagCount < 1) {
                Utils.showToast(this, R.string.toast_text_pack_gift_lacked);
                return;
            }
            params.put("category", "999");
        }
        // The lock is set only after every early return, so a refused attempt leaves sending open.
        giftRequesting = true;
        params.put("fuid", otherUid);
        params.put("giftid", selectedGiftId);
        // Uses the first template's id, or 0 when there are no templates.
        params.put("gifttpl_id", giftTpls != null && !giftTpls.isEmpty() ? giftTpls.get(0).gifttpl_id : 0);
        // Always one gift, matching the count of 1 in the chat message and its extra.
        params.put("giftcount", 1);
        addTask(new TaskRequest(20026, params), this, uiHandler);
    }

    private void showNoFundsDialog(String message) {
        Utils.showCustomDialog(this, getString(R.string.send_gift_alert), message, getString(R.string.negative),
                getResources().getColor(R.color.custom_dialog_negative), getString(R.string.get_money_free),
                getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
                    @Override
                    public void userAction(boolean positive) {
                        if (positive) {
                            GoldHelper.openRecharge(ChatActivity.this);
                        }
                    }
                }, true);
    }

    // ---- results ----

    @Override
    public void refresh(Object... params) {
        // params come from uiHandler: the request number first, then the result map, which may be
        // null.
        int what = (Integer) params[0];
        HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
        // Locks and progress are cleared before the null check, so a missing result still frees
        // the next request.
        if (what == 10083) {
            propRequesting = false;
            Utils.dismissProgress(this);
        } else if (what == 20026) {
            giftRequesting = false;
        }
        if (result == null) {
            return;
        }
        // The status code is unboxed, so every non-null result must hold it under statusCodeKey.
        int code = (Integer) result.get(ApiConfig.statusCodeKey);
        String message = (String) result.get(ApiConfig.messageKey);
        switch (what) {
            case 10059:
                // On success the local block message is shown, otherwise the server's message.
                Utils.showToast(this, code == ApiConfig.reservedIntA ? getString(R.string.block_user_success) : message);
                break;
            case 20004:
                Utils.showToast(this, message);
                break;
            case 10083:
                if (code == ApiConfig.reservedIntA) {
                    props = (List<PropItem>) result.get("props");
                    if (props != null && !props.isEmpty()) {
                        showPropDialog();
                    } else {
                        Utils.showToast(this, getString(R.string.chat_prop_none));
                    }
                } else {
                    Utils.showToast(this, message);
                }
                break;
            case 10085:
                // Success with a type 3 prop shows the partner's location. Success with any other
                // type falls to the last branch and toasts the message; code -300 opens the
                // recharge dialog.
                if (code == ApiConfig.reservedIntA && usingPropType == 3) {
                    showLocation((String) result.get("latitude"), (String) result.get("longitude"));
                } else if (code == -300) {
                    showNoFundsDialog(message);
                } else {
                    Utils.showToast(this, message);
                }
                break;
            case 20025:
                if (code == ApiConfig.reservedIntA) {
                    // The map keys become the tab labels in toggleGiftPanel.
                    giftTabs = (LinkedHashMap<String, ArrayList<GiftBean>>) result.get("gift_list");
                    giftTpls = (ArrayList<GiftTpls>) result.get("gifttpls");
                    giftMoneyView.setText(getString(R.string.gift_money, result.get("money")));
                    // skipType is reset first, so later 20025 results, such as the one after a bag
                    // gift, don't reopen the panel.
                    if (skipType == 2) {
                        skipType = 1;
                        toggleGiftPanel();
                    }
                } else {
                    Utils.showToast(this, message);
                }
                break;
            case 20026:
                if (code == ApiConfig.reservedIntA) {
                    // The returned balance replaces the shown one.
                    giftMoneyView.setText(getString(R.string.gift_money, result.get("money")));
                    // The gift is also sent as a chat message: "image||name||id||count".
                    String extra = selectedGiftPic + "||" + selectedGiftName + "||" + selectedGiftId + "||" + 1;
                    // The gift chat message goes through the same store, list and scheduler path
                    // as text, with TYPE_GIFT.
                    sendChatMessage(getString(R.string.chat_gift_message, userInfo.getNickname(), otherNickname, 1, selectedGiftName),
                            TYPE_GIFT, extra);
                    giftPanel.setVisibility(View.GONE);
                    // After a bag gift, gift info is fetched again so the bag counts are current.
                    if (PACKAGE_TAB.equals(currentGiftTab)) {
                        requestGiftInfo();
                    }
                } else if (code == -300 || code == -310) {
                    showNoFundsDialog(message);
                } else {
                    Utils.showToast(this, message);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu items without intent extras are passed to the default handling.
        if (item.getIntent() == null || item.getIntent().getExtras() == null) {
            return super.onContextItemSelected(item);
        }
        // The extras come from the message's context menu: content, the row's time and its id.
        CharSequence content = item.getIntent().getExtras().getCharSequence("content");
        long time = item.getIntent().getExtras().getLong("time");
        String id = item.getIntent().getExtras().getString("id");
        switch (item.getItemId()) {
            // Item 0 copies, item 1 deletes from the store and the list, and item 2 resends.
            case 0:
                if (!TextUtils.isEmpty(content)) {
                    ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(content);
                }
                break;
            case 1:
                chatDao.deleteMessage(id, time);
                removeMessage(id);
                break;
            case 2:
                if (!TextUtils.isEmpty(content)) {
                    pendingText = content.toString();
                    // Resend goes through pendingText, so the input draft is not touched.
                    sendInputText();
                }
                break;
            default:
                break;
        }
        // Every item with extras is treated as handled, including unknown ids.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event counts; it closes the emoji panel, then the gift panel,
        // before the activity can close.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (emojiView.isShown()) {
                emojiView.setVisibility(View.GONE);
                return true;
            }
            if (giftPanel.isShown()) {
                giftPanel.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The badge is recomputed on leaving, since messages may have been read here.
        BadgeManager.getInstance().updateChatBadge(chatDao.getUnreadCount(myUid));
        super.onDestroy();
    }

    /** Ordered broadcasts from the private-message connection. */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A confirmed send is reloaded from the store to show its new state; aborting stops
            // lower-priority receivers from handling it.
            if ("com.alsania.send_openfiremsg_success".equals(action)) {
                reloadLatest(0);
                abortBroadcast();
            } else if ("com.alsania.receive_openfiremsg".equals(action)) {
                String from = intent.getStringExtra("from");
                // Messages from other senders are not aborted, so lower-priority receivers still
                // get them.
                if (!String.valueOf(otherUid).equals(from)) {
                    // Another conversation: leave it to the conversation list.
                    return;
                }
                // Every incoming message gets an ack except an ack itself, which is type 4.
                if (intent.getIntExtra("type", 0) != 4) {
                    connection.sendMessage(String.valueOf(otherUid), ACK_PAYLOAD, ChatActivity.this);
                }
                // The conversation is on screen, so the new message is marked read before the
                // reload.
                chatDao.updateReadState(1, otherUid, myUid);
                reloadLatest(1);
                abortBroadcast();
            } else if ("com.alsania.action_openfire_msg_sendfail".equals(action)) {
                // The fallback of -1 matches no row, since sendChatMessage adds no row with a
                // negative id.
                long id = intent.getLongExtra("msgid", -1);
                for (ChatMessage message : messages) {
                    if (String.valueOf(id).equals(message.getId())) {
                        // Only the first row with that id is marked; the adapter is redrawn even
                        // when nothing matched.
                        message.setStatus(STATE_FAILED);
                        break;
                    }
                }
                chatAdapter.notifyDataSetChanged();
                abortBroadcast();
            } else if ("com.alsania.action_openfire_login_success".equals(action)) {
                // Connection state changes only set the title and are not aborted.
                titleView.setText(otherNickname);
            } else if ("com.alsania.action_openfire_connect_close".equals(action)) {
                titleView.setText(R.string.chat_not_connected);
            }
        }
    }
}
