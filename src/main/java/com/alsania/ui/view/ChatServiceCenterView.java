/*
 * Runs an in-app support chat panel that pairs a paged, oldest-first message list backed by
 * ChatDao with a composer for text, emoji, photos and videos. History is read on a background
 * thread in pages of pageSize rows and prepended on the UI thread. Each outgoing item is written
 * to the database first, echoed into messageList, then summarized and handed to
 * DelayedTaskScheduler. Album picks are processed one at a time on a single-thread executor: a
 * placeholder row is saved, the file is compressed and uploaded through RequestDispatcher, and
 * sendResultHandler fills in the media or marks the row with status 4. A BroadcastReceiver,
 * registered while the view is attached, reloads the list, flags failed sends and shows the
 * connection state in the title.
 */
package com.alsania.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.net.image.ImageLoader;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.mifeng.ui.R;
import com.alsania.chat.ChatDao;
import com.alsania.chat.util.BlockedUserChecker;
import com.alsania.data.BadgeManager;
import com.alsania.data.ChatMessage;
import com.alsania.data.ChatMessage;
import com.alsania.data.UserInfo;
import com.alsania.http.HttpRequest2;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiConfig;
import com.alsania.net.NetworkService;
import com.alsania.resource.ResourceManager;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.adapter.ChatAdapter;
import com.alsania.ui.emoji.BitmapEmojiFormatter;
import com.alsania.ui.emoji.EmojiFormatter;
import com.alsania.ui.emoji.EmojiPreloader;
import com.alsania.ui.notificationbox.DelayedTaskScheduler;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.ConnectionManager;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.MessageFormatter;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;
import com.vincent.videocompressor.CompressResult;
import com.vincent.videocompressor.VideoCompressor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 客服中心页面
 *
 */
@SuppressLint("NewApi")
public class ChatServiceCenterView extends RelativeLayout implements
        ChatActionListener {

    /**
     * Shared connection singleton; initView logs it in on a background thread, and ChatReceiver
     * also uses it to answer incoming service-center messages.
     */
    private ConnectionManager connection;
    private ImageView backButton;
    private TextView titleView;
    private EditText inputEdit;
    private Button sendButton;
    private ImageView emojiButton;
    private ListView chatListView;
    private ImageView photoButton;

    private ChatAdapter chatAdapter;
    /**
     * Messages in display order, oldest first: history pages are prepended at index 0 and new
     * sends are appended. ChatReceiver may replace the whole reference with a fresh query result,
     * so code must re-read the field rather than keep its own copy.
     */
    private List<ChatMessage> messageList = new ArrayList<ChatMessage>();
    /**
     * Current peer uid. It starts from the opening message and ChatReceiver replaces it whenever a
     * message arrives from a uid that BlockedUserChecker reports as a service center.
     */
    private int targetUid = 0;

    private String targetAvatar = "";
    private String targetNickname = "";

    /**
     * Text queued by the resend menu action. When it is non-empty the send button uses it instead
     * of the input field and leaves the field's draft untouched; each completed send resets it to
     * empty.
     */
    String pendingText = "";

    private boolean hideInputPanel = true;
    private InputMethodManager inputMethodManager;

    /**
     * Row count after the last history page was applied. Zero means the next page replaces
     * messageList instead of extending it, which reload relies on.
     */
    private int loadedCount = 0;
    /**
     * Rows per history query. A page shorter than this ends paging; for example, 13 rows returned
     * makes hasMore false.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * Together with maxUid, sets the uid range that every ChatDao query and read-state update here
     * is scoped to.
     */
    private int minUid = ResourceManager.getServiceCenterMinUid();
    private int maxUid = ResourceManager.getServiceCenterMaxUid();
    /**
     * Last scroll state reported by the list. onScroll reads it so that reaching the top loads
     * history only while the user is actively scrolling, not during layout.
     */
    private int scrollState;
    /**
     * Set on the first emoji-button tap; before that, the tap always opens the panel.
     */
    private boolean emojiShown;

    private EmojiView emojiView;

    private LinearLayout addPanel;

    /**
     * Payload sent to the peer after login and for every incoming service-center message whose
     * type is not 4.
     */
    String heartbeatJson = "{\"type\":4,\"_seq\":\"0\"}";

    /**
     * Role passed to MessageFormatter and stored on conversation records; nothing here changes it
     * from 0.
     */
    private int userRole = 0;

    private UserInfo userInfo;

    ImageLoader imageLoader;
    /**
     * The running history query. loadHistory refuses to start a second one while this thread is
     * alive.
     */
    Thread loadThread;
    private IntentFilter intentFilter;
    private ChatReceiver receiver;
    private int myUid;
    private String myToken;
    private OnClickListener clickListener;
    private ChatDao chatDatabase;
    private ChatClickHandler clickHandler;
    private String sessionType;
    /**
     * Handler bound to the looper of the thread that constructs the view. Background code posts
     * list and widget updates through it, and the posts run in the order they were made.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Only obj value 10 is handled; ChatReceiver sends it after flagging a failed message.
            // An obj that is not an Integer would make the cast throw.
            switch ((int) (Integer) msg.obj) {
                case 10:
                    // 刷新
                    chatAdapter.setMessages(messageList, true);
                    chatListView.setSelection(chatAdapter.getCount());
                    break;
            }
        }
    };

    /**
     * Receives upload replies keyed by request tag in msg.what: 10117 for images and 10122 for
     * videos. The reply map is read for a status code, with 0 treated as success, and for the same
     * keys the send methods put into their requests (messageInfo, newHandle, videoPath,
     * compressed).
     */
    private Handler sendResultHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // The spinner shown by sendImage is cleared for every reply, whether it succeeded or
            // not.
            Utils.hideLoading(activity);

            int requestTag = msg.what;
            HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;

            if (hashMap != null) {
                // The cast unboxes the status, so a reply without this key would throw here.
                int statusCode = (Integer) hashMap.get(ApiConfig.statusCodeKey);
                String message = (String) hashMap.get(ApiConfig.messageKey);

                switch (requestTag) {

                    // Image upload. With newHandle set (the album path), the placeholder row
                    // already exists and only needs its media filled in. Without it (the
                    // request-22 path through sendImage), a new image message is built from the
                    // returned URLs.
                    case 10117:
                        Object tempObj = hashMap
                                .get("messageInfo");
                        ChatMessage uploadingMessage = null;
                        boolean isNewHandle = false;

                        if (tempObj instanceof ChatMessage) {
                            uploadingMessage = (ChatMessage) tempObj;
                        }
                        tempObj = hashMap.get("newHandle");
                        if (tempObj instanceof Boolean) {
                            isNewHandle = (boolean) (Boolean) tempObj;
                        }

                        if (statusCode == 0) {

                            String bigImg = (String) hashMap.get("bigImg");
                            String smallImg = (String) hashMap.get("smallImg");

                            // On success every input surface is closed: keyboard, emoji panel and
                            // add panel.
                            hideInputPanel = true;
                            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            emojiView.setVisibility(View.GONE);
                            addPanel.setVisibility(View.GONE);

                            if (isNewHandle) {
                                if (uploadingMessage != null) {
                                    uploadingMessage.setBigImage(bigImg);
                                    uploadingMessage.setSmallImage(smallImg);
                                    // updateMessageStatus writes the new image fields to the
                                    // stored row and schedules the summary under that row's
                                    // existing id.
                                    updateMessageStatus(uploadingMessage, 2, "");
                                }
                            } else {
                                // Passes through sendMessage's type-2 check, so an empty bigImg
                                // means no message is created.
                                ChatServiceCenterView.this.sendMessage(bigImg, smallImg, 2, 0, "");
                            }

                        } else {
                            // Only album uploads have a placeholder row to mark. A failed
                            // request-22 upload leaves nothing except the cleared spinner.
                            if (isNewHandle && uploadingMessage != null) {
                                // Status 4 is the value that every failure path in this view
                                // assigns. The adapter is notified so the row redraws.
                                uploadingMessage.setStatus(4);
                                chatDatabase.updateStatus(4,
                                        uploadingMessage.getMessageKey());
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                        break;

                    // Video upload. videoPath is the local file that was uploaded, compressed
                    // tells whether the compressor produced that file, and videoUrl comes from the
                    // reply.
                    case 10122:
                        tempObj = hashMap.get("messageInfo");
                        ChatMessage uploadingVideoMessage = null;
                        String compressedVideoPath = "";
                        String resultVideoPath = "";
                        boolean isCompressedFile = false;
                        if (tempObj instanceof ChatMessage) {
                            uploadingVideoMessage = (ChatMessage) tempObj;
                        }
                        Object objVideoTemp = hashMap.get("videoPath");
                        if (objVideoTemp instanceof String) {
                            compressedVideoPath = (String) objVideoTemp;
                        }
                        objVideoTemp = hashMap.get("compressed");
                        if (objVideoTemp instanceof Boolean) {
                            isCompressedFile = (boolean) (Boolean) objVideoTemp;
                        }

                        if (statusCode == 0) {
                            hideInputPanel = true;
                            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            emojiView.setVisibility(View.GONE);
                            addPanel.setVisibility(View.GONE);

                            objVideoTemp = hashMap.get("videoUrl");
                            if (objVideoTemp instanceof String) {
                                resultVideoPath = (String) objVideoTemp;
                            }
                            // Both the local path and the returned URL must be present; otherwise
                            // the placeholder stays as it was.
                            if (!TextUtils.isEmpty(compressedVideoPath) && !TextUtils.isEmpty(resultVideoPath)) {
                                if (uploadingVideoMessage != null) {
                                    // The local path is stored first so updateMessageStatus writes
                                    // it to the database. Type 8 then swaps the URL into the
                                    // in-memory message before the summary is built.
                                    uploadingVideoMessage.setBigImage(compressedVideoPath);
                                    uploadingVideoMessage.setSmallImage(compressedVideoPath);
                                    updateMessageStatus(uploadingVideoMessage, 8, resultVideoPath);
                                }
                            }
                        } else {
                            if (uploadingVideoMessage != null) {
                                uploadingVideoMessage.setStatus(4);
                                chatDatabase.updateStatus(4,
                                        uploadingVideoMessage.getMessageKey());
                                chatAdapter.notifyDataSetChanged();
                            }


                            // Only a file that the compressor flagged as its own output is
                            // deleted; with compressed false, the file at videoPath stays in
                            // place.
                            if (!TextUtils.isEmpty(compressedVideoPath) && isCompressedFile) {
                                File file = new File(compressedVideoPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                        break;
                }
            }
        }
    };
    private ExecutorService executor;
    private AudioShowActivity activity;
    private boolean destroyed;

    /**
     * Creates the single-thread executor before building the UI, so selected media are processed
     * strictly one after another. The rest of the construction happens in setCurrentChatUserInfo.
     */
    public ChatServiceCenterView(AudioShowActivity activity, ChatMessage messageInfo, OnClickListener clickListener) {
        super(activity);
        this.clickListener = clickListener;
        this.activity = activity;
        executor = Executors.newSingleThreadExecutor();
        setCurrentChatUserInfo(messageInfo);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // From Android 13 a runtime-registered receiver must declare an export flag, and
        // RECEIVER_NOT_EXPORTED limits delivery to this app's broadcasts. The receiver and filter
        // already exist because the constructor built them.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Before the receiver is unregistered, the global unread badge is recomputed from the
        // database for the logged-in user.
        BadgeManager.getInstance().setChatUnreadCount(
                chatDatabase.getUnreadCount(userInfo.getUid()));
        activity.unregisterReceiver(receiver);
    }

    /**
     * Only the target uid comes from messageInfo. Avatar and nickname always come from
     * ResourceManager's service-center values, and the session type is fixed at 1; the method then
     * builds the whole view.
     */
    public void setCurrentChatUserInfo(ChatMessage messageInfo) {
        targetUid = messageInfo.getTargetUid();
        targetAvatar = ResourceManager.getServiceCenterAvatar();
        targetNickname = ResourceManager
                .getServiceCenterNickname();
        sessionType = "1";
        initView();
    }

    private void initView() {
        setVisibility(View.VISIBLE);
        // Inflates the chat layout into this view; every findViewById below depends on it.
        View.inflate(activity, R.layout.view_liveroom_chat, this);
        View emptyView = findViewById(R.id.chat_view_empty);
        emptyView.setOnClickListener(clickListener);

        clickHandler = new ChatClickHandler();
        chatDatabase = new ChatDao();
        // The send paths and reportDeviceInfo call methods on userInfo, so this view expects a
        // stored login.
        userInfo = AppPreferences.loadLoginInfo(activity);
        connection = ConnectionManager.getInstance();

        titleView = (TextView) findViewById(R.id.tv_liveroom_title);
        // Login and the first payload go out on a plain thread. Whatever happens, the finally
        // block checks isConnected and, on the UI thread, shows the nickname when connected or the
        // not-connected label otherwise.
        new Thread() {
            @Override
            public void run() {
                try {
                    connection.login(userInfo.getUid());

                    connection.sendMessage("" + targetUid, heartbeatJson, activity);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection.isConnected()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleView.setText(targetNickname);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleView.setText("未连接");
                            }
                        });
                    }
                }
            }
        }.start();
        // Without a login, myUid stays 0 and myToken stays null; every query and outgoing message
        // uses these values.
        if (userInfo != null) {
            myUid = userInfo.getUid();
            myToken = userInfo.getToken();
        }

        // Five actions: send success, incoming message, send failure, login success and connection
        // close. Priority 1000 ranks this receiver early for ordered broadcasts, which lets the
        // abortBroadcast calls in ChatReceiver stop lower-priority receivers.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.alsania.receive_openfiremsg");
        intentFilter.addAction("com.alsania.send_openfiremsg_success");
        intentFilter.addAction("com.alsania.action_openfire_msg_sendfail");
        intentFilter.addAction("com.alsania.action_openfire_login_success");
        intentFilter.addAction("com.alsania.action_openfire_connect_close");
        intentFilter.setPriority(1000);
        receiver = new ChatReceiver();

        // The adapter gets the shared messageList, the service-center avatar and the DAO. Its
        // callbacks send typed messages and remove a thanked gift by id.
        chatAdapter = new ChatAdapter(activity, this,
                new ChatAdapter.ChatActionListener() {
                    @Override
                    public void onMessageSend(String message, int msgType) {
                        sendMessageOfType(message, msgType);
                    }

                    @Override
                    public void onGiftThank(String giftId) {
                        removeMessage(giftId);
                    }

                    @Override
                    public void onPropUse(int propId) {
                        // NOP
                    }
                }, messageList, targetAvatar, chatDatabase, true);
        // The first history page loads before the rest of the UI is wired, and the callback runs
        // on the UI thread once the page is in messageList. initChatList must run before
        // inputMethodManager is fetched because initChatList assigns inputEdit.
        loadHistory(new Runnable() {

            @Override
            public void run() {
                backButton = (ImageView) findViewById(R.id.iv_liveroom_back);
                backButton.setOnClickListener(clickListener);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        DensityUtils.dip2px(activity, 21),
                        DensityUtils.dip2px(activity, 20));
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = DensityUtils.dip2px(activity, 8);

                titleView.setSelected(true);

                imageLoader = ImageLoader.getInstance(activity
                        .getApplicationContext());
                initChatList();

                addPanel = (LinearLayout) findViewById(R.id.ll_chat_add);
                addPanel.setVisibility(View.GONE);

                inputMethodManager = (InputMethodManager) inputEdit
                        .getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

            }
        });

        // The emoji panel is set up right away, outside the history callback, so it exists before
        // the first page arrives. Each pick appends a bitmap span to the end of the input.
        emojiView = (EmojiView) findViewById(R.id.emoji_view);
        emojiView
                .setOnEmojiClickListener(new EmojiView.EmojiClickListener() {
                    @Override
                    public void onEmojiClick(String faceText) {
                        CharSequence emotionSpannable = BitmapEmojiFormatter
                                .buildBitmapSpannable(faceText);
                        inputEdit.append(emotionSpannable);
                    }
                });
        emojiView.setVisibility(View.GONE);
        // Runs once per view construction and needs userInfo to be non-null.
        reportDeviceInfo();
    }

    /**
     * 初使化聊天列表缓存
     */
    public void initChatList() {
        // Sets read state 1 for the logged-in user's rows in the service-center range before the
        // list is shown.
        chatDatabase.updateReadState(1, myUid, minUid, maxUid);

        chatListView = (ListView) findViewById(R.id.lv_chat_context);
        chatListView.setAdapter(chatAdapter);
        chatAdapter.notifyDataSetChanged();
        chatListView.setSelection(chatAdapter.getCount());
        // Older pages are requested when the first row is visible during a user scroll and more
        // pages may exist. loadHistory's alive-thread check keeps repeated onScroll calls from
        // stacking queries.
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ChatServiceCenterView.this.scrollState = scrollState;

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (ChatServiceCenterView.this.scrollState != SCROLL_STATE_IDLE
                        && firstVisibleItem == 0 && hasMore) {
                    loadHistory(new Runnable() {
                        public void run() {
                            chatAdapter.setMessages(messageList, true);
                        }
                    });
                }

            }
        });

        chatAdapter.setMode(sessionType);
        emojiButton = (ImageView) findViewById(R.id.iv_input_emoji);
        emojiButton.setOnClickListener(clickHandler);

        inputEdit = (EditText) findViewById(R.id.et_chat_context);
        // The field starts non-focusable so a touch goes through ChatClickHandler, which enables
        // focus, closes the panels and opens the keyboard itself.
        inputEdit.setFocusable(false);
        inputEdit.setFocusableInTouchMode(false);
        inputEdit.setOnClickListener(clickHandler);

        sendButton = (Button) findViewById(R.id.btn_chat_send);
        sendButton.setOnClickListener(clickHandler);

        photoButton = (ImageView) findViewById(R.id.bt_chat_photo);
        photoButton.setOnClickListener(clickHandler);


        // For this chat the gift button is hidden and the send button shown, and the two help
        // views are switched to their first variant.
        findViewById(R.id.iv_chat_send_gift).setVisibility(View.GONE);
        findViewById(R.id.btn_chat_send).setVisibility(View.VISIBLE);
        findViewById(R.id.chat_help_v1).setVisibility(View.VISIBLE);
        findViewById(R.id.chat_help_v2).setVisibility(View.GONE);
    }

    /**
     * Loads one page of older messages. The offset is the current messageList size, so each call
     * continues where the last one stopped; for example, with 40 rows shown and pageSize 20, the
     * query gets offset 40 and count 20. A call made while a load is running, or after a short
     * final page, does nothing.
     */
    private void loadHistory(final Runnable runnable) {
        if (loadThread != null && loadThread.isAlive()) {
            return;
        }
        if (hasMore) {
            Utils.showLoading(activity);
            loadThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    final List<ChatMessage> list = chatDatabase.queryMessages(myUid, minUid,
                            maxUid, messageList.size(), pageSize);
                    if (list == null) {
                        return;
                    }
                    // Reversed so the page matches messageList's oldest-first order before it is
                    // prepended at index 0.
                    Collections.reverse(list);
                    for (ChatMessage message : list) {
                        // Emoji for each row are preloaded here, on the loader thread, before the
                        // page reaches the adapter.
                        EmojiPreloader.preloadEmoji(message.getContent());
                    }
                    // The page is applied to messageList on the UI thread, and this thread stays
                    // alive until that is done, so no second load reads a stale offset.
                    Utils.runOnUiThreadAndWait(activity, new Runnable() {
                        @Override
                        public void run() {
                            // A zero count means a fresh load (first page or reload), so any rows
                            // already in the list are dropped first.
                            if (loadedCount == 0) {
                                messageList.clear();
                            }
                            if (list.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            // Counts the total after the insert below; for example, 20 existing
                            // rows plus a 20-row page gives 40.
                            loadedCount = messageList.size() + list.size();
                            messageList.addAll(0, list);

                            Utils.hideLoading(activity);

                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    });
                }
            });
            loadThread.start();
        }
    }


    /**
     * Used only for the request-22 result. No placeholder row exists, so the reply handler creates
     * the message once the URLs return. The spinner shown here is hidden by sendResultHandler.
     */
    private void sendImage(String imgName) {
        Utils.showLoading(activity);
        HashMap<Object, Object> request = new HashMap<Object, Object>();
        request.put("uid", myUid);
        request.put("imagePath", imgName);
        TaskRequest taskRequest = new TaskRequest(
                10117, request);

        sendRequest(taskRequest, activity.getApplicationContext(),
                sendResultHandler);
    }

    /**
     * Album image upload. The placeholder row travels in the request with newHandle true, so the
     * reply handler updates that row instead of creating a new one.
     */
    private void sendImageMessage(String photoPath, ChatMessage uploadingMessage) {
        HashMap<Object, Object> request = new HashMap<>();
        request.put("uid", myUid);
        request.put("imagePath", photoPath);
        request.put("newHandle", true);
        request.put("messageInfo", uploadingMessage);
        postRequest(
                new TaskRequest(10117,
                        request), activity.getApplicationContext(), sendResultHandler);
    }

    /**
     * Video upload for an existing placeholder row. compressed tells the reply handler whether the
     * file at videoPath may be deleted on failure.
     */
    private void sendVideoMessage(String videoPath, boolean compressed, ChatMessage message) {
        HashMap<Object, Object> request = new HashMap<Object, Object>();
        request.put("uid", myUid);
        request.put("videoPath", videoPath);
        request.put("compressed", compressed);
        request.put("messageInfo", message);
        postRequest(
                new TaskRequest(10122,
                        request), activity.getApplicationContext(), sendResultHandler);
    }

    /**
     * Resets paging so loadHistory treats the next page as fresh, then redraws the adapter once
     * the page lands.
     */
    public void reload(int minUid) {
        this.loadedCount = 0;
        this.hasMore = true;
        messageList.clear();
        loadHistory(new Runnable() {
            @Override
            public void run() {
                chatAdapter.setMessages(messageList, true);
            }
        });
    }

    /**
     * Creates and stores an outgoing media placeholder of the given type (2 for photos and 8 for
     * videos in the callers here). It returns the message, or null when the database insert fails.
     * It runs on the executor thread, so every list and widget change is posted to refreshHandler.
     */
    private ChatMessage saveOutgoingMessage(String image, String smallImage, int type) {
        long date = System.currentTimeMillis() / 1000l;
        long msgId = 0;
        if (messageList != null && messageList.size() != 0) {
            // The new sequence follows the last row's: a last sequence of 41 gives 42, and an
            // empty list starts at 0.
            msgId = messageList.get(messageList.size() - 1).getSequence() + 1;
        }
        final ChatMessage messageInfo;
        String dateString = Utils.getDateString();
        messageInfo = new ChatMessage(myUid, targetUid, (type == 3 || type == 2) ? smallImage : null, type,
                2, date, myUid, image, 12, 13, myToken, userInfo.getAvatar(),
                0, smallImage, "", msgId, userInfo.getNickname());

        messageInfo.setDateString(dateString);
        // Posted rather than applied directly because this method runs on the executor thread. The
        // refresh posted further down runs after this, so the new row is in the list when the
        // adapter redraws.
        refreshHandler.post(new Runnable() {
            @Override
            public void run() {
                messageList.add(messageInfo);
            }
        });

        long id = -1;
        try {
            id = chatDatabase.insertMessage(messageInfo);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // A negative id means the insert failed or threw; returning null tells the caller to skip
        // the upload.
        if (id >= 0) {
            messageInfo.setId("" + id);
            if (userInfo != null) {
                // Conversation record for this send, built with the peer's avatar and nickname and
                // the current role.
                ChatMessage chatMessage = new ChatMessage(
                        myUid, targetUid, (type == 3 || type == 2) ? smallImage : null, type, 2, date,
                        myUid, targetAvatar, userInfo.getAvatar(),
                        targetNickname, userRole, targetUid);
                chatMessage.setDateString(dateString);
                if (TextUtils.isEmpty(pendingText)) {
                    refreshHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            inputEdit.setText("");
                        }
                    });
                }

                try {
                    chatDatabase.saveConversation(chatMessage, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            refreshHandler.post(new Runnable() {
                @Override
                public void run() {
                    chatListView.setVisibility(View.VISIBLE);
                    chatAdapter.setMessages(messageList, true);
                    chatListView.setSelection(chatAdapter.getCount() - 1);
                    pendingText = "";
                }
            });
        } else {
            return null;
        }
        return messageInfo;
    }

    /**
     * Sends an image, picture or gift message built from upload results. The guard admits only
     * type 2 with a non-empty message, type 3 with a non-empty smallPic, and types 25 and 26 with
     * a non-empty giftName; any other case returns at once. For example, type 2 with message ""
     * does nothing.
     */
    private void sendMessage(String message, String smallPic, int msgType,
                             int giftId, String giftName) {
        long date;
        date = System.currentTimeMillis() / 1000l;

        if (!((msgType == 2 && message != null && !message.equals(""))
                || (msgType == 3 && smallPic != null && !smallPic.equals(""))
                || (msgType == 25 && !giftName.equals(""))
                || (msgType == 26 && !giftName.equals("")))) {
            return;
        }

        long msgId = 0;
        if (messageList != null && messageList.size() != 0) {
            msgId = messageList.get(messageList.size() - 1).getSequence() + 1;
        }
        long id = -1;
        final ChatMessage messageInfo = new ChatMessage(myUid, targetUid,
                msgType == 3 ? smallPic : msgType == 2 ? smallPic : null, msgType, 2, date,
                myUid, message, 12, 13, myToken,
                userInfo.getAvatar(), giftId, smallPic, giftName,
                msgId, userInfo.getNickname());
        // Appended before the insert; the database result only decides whether the conversation,
        // summary and redraw steps run.
        messageList.add(messageInfo);

        try {
            id = chatDatabase.insertMessage(messageInfo);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (id < 0) {
            return;
        }

        if (userInfo != null) {
            ChatMessage chatMessage = new ChatMessage(
                    myUid, targetUid, msgType == 3 ? smallPic : msgType == 2 ? smallPic : null, msgType, 2, date,
                    myUid, targetAvatar, userInfo.getAvatar(),
                    targetNickname, userRole, targetUid);
            // The input is cleared only for ordinary sends; a resend through pendingText keeps
            // whatever draft the user has typed.
            if (TextUtils.isEmpty(pendingText)) {
                inputEdit.setText("");
            }

            try {
                chatDatabase.saveConversation(chatMessage, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 刷新ui
        messageInfo.setId("" + id);

        // The formatted summary and the row id are handed to DelayedTaskScheduler, keyed by the
        // peer uid.
        String lastMessage = MessageFormatter.format(messageInfo,
                userInfo.getNickname(), userRole);
        DelayedTaskScheduler.getInstance(activity.getApplicationContext()).schedule(targetUid, id, lastMessage, chatDatabase);

        chatListView.setVisibility(View.VISIBLE);
        chatAdapter.setMessages(messageList, true);
        chatListView.setSelection(chatAdapter.getCount());

        pendingText = "";
    }

    /**
     * Finishes an upload for a placeholder row. It stores the message's current big and small
     * image under its key, then schedules the summary; a message without an id was never stored
     * and is ignored. For type 8 the in-memory fields are replaced with sourcePath after the
     * write, so the database keeps the earlier values while the summary sees sourcePath.
     */
    private void updateMessageStatus(ChatMessage messageInfo, int msgType, String sourcePath) {
        if (messageInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(messageInfo.getId())) {
            return;
        }

        chatDatabase.updateMedia(messageInfo.getMessageKey(),
                messageInfo.getBigImage(), messageInfo.getSmallImage());


        if (msgType == 8) {
            messageInfo.setBigImage(sourcePath);
            messageInfo.setSmallImage(sourcePath);
        }

        String lastMessage = MessageFormatter.format(messageInfo,
                userInfo.getNickname(), userRole);
        // The id was set from the long row id as a string, and it must fit in an int for parseInt
        // to succeed.
        DelayedTaskScheduler.getInstance(activity.getApplicationContext()).schedule(targetUid, Integer.parseInt(messageInfo.getId()), lastMessage, chatDatabase);
    }

    /**
     * Sends a content-only message of whatever type the adapter's onMessageSend callback chooses.
     * Any message, including an empty one, is stored, and the input field is cleared whenever a
     * login exists.
     */
    public void sendMessageOfType(String message, int msgType) {
        long date;
        date = System.currentTimeMillis() / 1000l;

        long msgId = 0;
        if (messageList != null && messageList.size() != 0) {
            msgId = messageList.get(messageList.size() - 1).getSequence() + 1;
        }
        long id = -1;
        final ChatMessage messageInfo = new ChatMessage(myUid, targetUid, message, msgType,
                0, date, myUid, "", 12, 13, myToken, userInfo.getAvatar(),
                0, "", "", msgId, userInfo.getNickname());
        // Built with status argument 0, then set to 2 before storing, like the other sends.
        messageInfo.setStatus(2);

        String dateString = Utils.getDateString();
        messageInfo.setDateString(dateString);

        messageList.add(messageInfo);
        try {
            id = chatDatabase.insertMessage(messageInfo);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (id < 0) {
            return;
        }

        if (userInfo != null) {
            ChatMessage chatMessage = new ChatMessage(
                    myUid, targetUid, message, msgType, 2, date, myUid,
                    targetAvatar, userInfo.getAvatar(), targetNickname,
                    userRole, targetUid);
            chatMessage.setDateString(dateString);

            try {
                chatDatabase.saveConversation(chatMessage, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            inputEdit.setText("");
        }

        // 刷新ui
        messageInfo.setId("" + id);

        String lastMessage = "";
        if (userInfo != null) {
            lastMessage = MessageFormatter.format(messageInfo,
                    userInfo.getNickname(), userRole);
        }
        DelayedTaskScheduler.getInstance(activity.getApplicationContext()).schedule(targetUid, id, lastMessage, chatDatabase);

        chatAdapter.setMessages(messageList, true);
        chatListView.setSelection(chatAdapter.getCount());

    }

    /**
     * Routes the composer's buttons by view id. handleMenuItem's resend can also trigger the send
     * case programmatically.
     */
    private class ChatClickHandler implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_chat_photo:
                    // Opens the album picker for up to 9 items, videos included, with request code
                    // 111, which onActivityResult matches.
                    EasyPhotos.createAlbum(activity, false, true,
                            com.huantansheng.easyphotos.DefaultImageEngine.getInstance())
                            .setFileProviderAuthority(ShowSelfApp.getInstance().getPackageName() + ".fileprovider")
                            .setCount(9).setVideo(true)
                            .start(111);
                    break;
                case R.id.btn_chat_send: {
                    emojiView.setVisibility(View.GONE);
                    long date = System.currentTimeMillis() / 1000l;

                    String text;
                    // A queued resend takes priority over the field's text.
                    if (!TextUtils.isEmpty(pendingText)) {
                        text = pendingText;
                    } else {
                        text = inputEdit.getText().toString();
                    }

                    // The regex matches empty or whitespace-only text, so for example "   " is
                    // rejected and any queued resend is discarded.
                    if (text == null || text.equals("")
                            || text.matches("\\s*")) {
                        pendingText = "";
                        return;
                    }

                    long msgId = 0;
                    if (messageList != null && messageList.size() != 0) {
                        msgId = messageList.get(messageList.size() - 1).getSequence() + 1;
                    }

                    // Text messages use type 1 and are created with status 2, like the other
                    // sends.
                    final ChatMessage messageInfo = new ChatMessage(
                            myUid, targetUid, text, 1, 0, date, myUid, "", 12, 13,
                            myToken, userInfo.getAvatar(), 0, "", "",
                            msgId, userInfo.getNickname());
                    messageInfo.setStatus(2);
                    String dateString = Utils.getDateString();
                    messageInfo.setDateString(dateString);

                    long id = -1;
                    try {
                        id = chatDatabase.insertMessage(messageInfo);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // On a failed insert nothing is added to the list, the input keeps its text
                    // and pendingText stays set.
                    if (id < 0) {
                        return;
                    }

                    if (userInfo != null) {
                        ChatMessage chatMessage = new ChatMessage(
                                myUid, targetUid, text, 1, 2, date,
                                myUid, targetAvatar, userInfo.getAvatar(),
                                targetNickname, userRole, targetUid);
                        // Only this path tags the conversation record with the session type.
                        chatMessage.setSessionType(sessionType);
                        chatMessage
                                .setDateString(dateString);

                        if (TextUtils.isEmpty(pendingText)) {
                            inputEdit.setText("");
                        }

                        try {
                            chatDatabase.saveConversation(chatMessage, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    messageInfo.setId("" + id);
                    final String lastMessage = MessageFormatter.format(
                            messageInfo, userInfo.getNickname(), userRole);

                    DelayedTaskScheduler.getInstance(activity.getApplicationContext()).schedule(targetUid, id, lastMessage, chatDatabase);

                    // In this path the row is added only after it is stored and its id is set, so
                    // only stored text messages appear.
                    messageList.add(messageInfo);
                    // The redraw waits until the emoji in the text are loaded, then scrolls to the
                    // bottom.
                    EmojiFormatter.ensureLoaded(messageInfo.getContent(), new EmojiFormatter.LoadCallback() {
                        @Override
                        public void onLoaded() {
                            chatAdapter.setMessages(messageList, true);
                            chatListView.setSelection(chatAdapter.getCount());
                        }
                    });

                    pendingText = "";
                }
                break;
                case R.id.et_chat_context: {
                    // Enables focus on the first tap, then hides both panels before asking for the
                    // keyboard.
                    inputEdit.setFocusable(true);
                    inputEdit.setFocusableInTouchMode(true);
                    inputEdit.requestFocus();
                    emojiView.setVisibility(View.GONE);
                    addPanel.setVisibility(View.GONE);
                    inputMethodManager.showSoftInput(inputEdit, 0);
                }
                break;
                case R.id.iv_input_emoji: {
                    chatListView.setSelection(chatAdapter.getCount());
                    addPanel.setVisibility(View.GONE);
                    hideInputPanel = true;
                    inputMethodManager.hideSoftInputFromWindow(
                            inputEdit.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // The first tap always opens the panel because emojiShown starts false; after
                    // that, each tap toggles the panel based on its current visibility.
                    if (!emojiView.isShown() || !emojiShown) {
                        emojiShown = true;
                        emojiView.setVisibility(View.VISIBLE);
                    } else {
                        emojiView.setVisibility(View.GONE);
                    }
                }
                break;
                default:
                    break;

            }
        }

    }

    /**
     * Handles the app's chat broadcasts while the view is attached. Reloads rebuild messageList
     * from the database rather than patching it, and the abort calls keep ordered broadcasts from
     * going further.
     */
    public class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // On API 19 and later, where isAttachedToWindow exists, a broadcast that arrives after
            // detach is ignored.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && !isAttachedToWindow())
                return;
            if ("com.alsania.send_openfiremsg_success".equals(intent
                    .getAction())) {
                // Re-reads as many rows as are shown, from offset 0, so the stored state after the
                // send replaces the old list; for example, 25 shown rows are queried again as 25.
                final List<ChatMessage> o_list = chatDatabase.queryMessages(myUid,
                        minUid, maxUid, 0, messageList.size());
                if (o_list != null && o_list.size() > 0) {
                    EmojiFormatter.ensureLoaded(o_list.get(0).getContent(),
                            new EmojiFormatter.LoadCallback() {
                        @Override
                        public void onLoaded() {
                            // The field is replaced with the query result, which the adapter then
                            // receives; the reverse restores display order.
                            messageList = o_list;
                            Collections.reverse(messageList);
                            chatAdapter.setMessages(messageList, true);
                            chatListView.setSelection(chatAdapter.getCount());
                        }
                    });
                }
                abortBroadcast();
            } else if ("com.alsania.receive_openfiremsg".equals(intent
                    .getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                final List<ChatMessage> r_list;
                // The sender arrives as a string. Anything that does not parse as an int ends
                // handling, without aborting the broadcast.
                String fromUid = bundle.getString("from");
                int msgType = bundle.getInt("type");
                int newTargetUid;
                try {
                    newTargetUid = Integer.parseInt(fromUid);
                } catch (NumberFormatException e) {
                    return;
                }
                // Only a service-center sender changes the peer, triggers the reply payload
                // (skipped for type 4) and marks the range read; any other sender still causes the
                // list reload below.
                if (BlockedUserChecker.isServiceCenter(newTargetUid)) {
                    targetUid = newTargetUid;
                    if (msgType != 4) {
                        connection.sendMessage("" + targetUid, heartbeatJson, context);
                    }

                    chatDatabase.updateReadState(1, myUid, minUid, maxUid);
                }

                // One more row than is shown is read so the incoming message fits; for example, 20
                // shown rows gives a query for 21.
                r_list = chatDatabase.queryMessages(myUid, minUid, maxUid, 0,
                        messageList.size() + 1);

                if (r_list != null && r_list.size() > 0) {
                    EmojiFormatter.ensureLoaded(r_list.get(0).getContent(),
                            new EmojiFormatter.LoadCallback() {
                        @Override
                        public void onLoaded() {
                            messageList = r_list;
                            Collections.reverse(messageList);
                            chatAdapter.setMessages(messageList, true);
                            chatListView.setSelection(chatAdapter.getCount());
                        }
                    });
                }
                abortBroadcast();
            } else if ("com.alsania.action_openfire_msg_sendfail"
                    .equals(intent.getAction())) {
                if (messageList != null) {
                    // The extra is compared with each stored id parsed as a long, and a missing
                    // extra gives -1. The first match is flagged with status 4 and the loop stops.
                    long id = intent.getLongExtra("msgid", -1);
                    for (ChatMessage message : messageList) {
                        if (!TextUtils.isEmpty(message.getId())
                                && id == Long.parseLong(message.getId())) {
                            message.setStatus(4);
                            break;
                        }
                    }
                }

                // The redraw is sent as obj 10, the only value refreshHandler acts on.
                android.os.Message msg = refreshHandler.obtainMessage();
                msg.obj = 10;
                refreshHandler.sendMessage(msg);

                abortBroadcast();
            } else if ("com.alsania.action_openfire_login_success"
                    .equals(intent.getAction())) {
                // Login and close broadcasts only change the title; they are not aborted.
                titleView.setText(targetNickname);
            } else if ("com.alsania.action_openfire_connect_close"
                    .equals(intent.getAction())) {
                titleView.setText("未连接");
            }

        }

    }

    /**
     * Back with no repeat closes the emoji panel if it is open, otherwise hides this view. false
     * is returned either way, so the event is reported as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (emojiView.isShown()) {
                emojiView.setVisibility(View.GONE);
            } else {
                this.setVisibility(View.GONE);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets destroyed so sendSelectedPhotos stops before its next item, interrupts the executor and
     * cancels any compression; these three steps run only when an executor exists. All
     * NetworkService requests are then cancelled.
     */
    public void release() {
        if (executor != null) {
            destroyed = true;
            executor.shutdownNow();
            VideoCompressor.cancel();
        }
        NetworkService.cancelAll();
    }

    /**
     * Removes the first message whose id equals the given one and redraws. Breaking right after
     * the removal keeps the loop from indexing past the shortened list.
     */
    public void removeMessage(String id) {
        if (id == null) {
            return;
        }
        int max = messageList.size();
        for (int i = 0; i < max; i++) {
            if (id.equals(messageList.get(i).getId())) {
                messageList.remove(i);
                chatAdapter.setMessages(messageList, true);
                chatListView.setSelection(chatAdapter.getCount());
                break;
            }
        }
    }

    /**
     * Both request helpers show a toast when offline but still dispatch, and both tag the params
     * with this class's simple name under activityName. This one goes through
     * sendRequestWithHandler; postRequest goes through runRequestNow.
     */
    public void sendRequest(TaskRequest request, Context context, Handler handler) {
        if (!Utils.isNetworkAvailable(context.getApplicationContext())) {
            Utils.showToast(context.getResources()
                    .getString(R.string.no_connectivity_internet));
        }
        request.getParams().put("activityName", this.getClass().getSimpleName());
        LogUtils.d("activityName----->", this.getClass().getSimpleName());
        RequestDispatcher.sendRequestWithHandler(request, context, handler);
    }

    public void postRequest(TaskRequest request, Context context, Handler handler) {
        if (!Utils.isNetworkAvailable(context.getApplicationContext())) {
            Utils.showToast(context.getResources()
                    .getString(R.string.no_connectivity_internet));
        }
        request.getParams().put("activityName", this.getClass().getSimpleName());
        RequestDispatcher.runRequestNow(request, context, handler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 111 belongs to the album picker. The result list is read from the EasyPhotos extra
        // and handed to the executor, so compression and database work stay off the UI thread.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            if (data != null) {
                final ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                if (resultPhotos == null || resultPhotos.size() == 0) {
                    return;
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendSelectedPhotos(resultPhotos);
                    }
                });
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            // Code 22 reads a fixed file, myPhoto/temp under the storage directory, compresses it
            // and uploads it. Any failure is swallowed and no message is created.
            try {
                File outputImage = new File(Utils.getStorageDir(), "/myPhoto/temp");
                File imageFile = PhotoUtils.compressPhoto(activity, outputImage.getAbsolutePath(), -1);
                sendImage(imageFile.getAbsolutePath());
            } catch (Exception e) {
                // NOP
            }
        }
    }

    /**
     * Runs on the executor thread, one item at a time; release sets destroyed so the loop stops
     * before the next item. Items without a type are skipped, and each item's exception is caught
     * so one failure does not stop the rest.
     */
    private void sendSelectedPhotos(ArrayList<Photo> resultPhotos) {
        int i = 0, size = resultPhotos.size();
        while (i < size) {
            if (destroyed) {
                return;
            }
            Photo photo = resultPhotos.get(i++);
            if (TextUtils.isEmpty(photo.type)) {
                continue;
            }
            try {
                // Entries whose type contains "video" take the compression path; all others are
                // sent as images.
                if (photo.type.contains("video")) {
                    compressAndSendVideo(photo);
                } else {
                    sendPhoto(photo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The photo is compressed first; only after that are the placeholder row (type 2, empty
     * images) saved and the upload started, so a failed compression leaves no row.
     */
    private void sendPhoto(Photo photo) {
        if (photo.uri == null) {
            return;
        }
        String path = PhotoUtils.getPathFromUri(photo.uri, activity);
        File imageFile = PhotoUtils.compressPhotoLowQuality(path, -1);
        if (imageFile == null) {
            return;
        }
        ChatMessage message = saveOutgoingMessage("", "", 2);
        if (message == null) {
            return;
        }
        sendImageMessage(imageFile.getAbsolutePath(), message);
    }

    /**
     * The type-8 placeholder is saved before compression starts, so it is visible while the video
     * compresses; a failed compression marks it with status 4.
     */
    private void compressAndSendVideo(Photo photo) {
        final ChatMessage message = saveOutgoingMessage("", "", 8);
        if (message == null) {
            return;
        }
        VideoCompressor.compress(photo.path, photo.size, new VideoCompressor.CompressCallback() {

            @Override
            public void onSuccess(CompressResult event) {
                // The event's video path and compressed flag go to sendVideoMessage.
                sendVideoMessage(event.path, event.compressed, message);
            }

            @Override
            public void onFail() {
                message.setStatus(4);
                chatDatabase.updateStatus(4,
                        message.getMessageKey());
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

    }

    /**
     * Menu item ids: 0 copies the content to the clipboard, 1 deletes the row by id and time and
     * then drops it from the list, and 2 resends the content through the send button using
     * pendingText.
     */
    @Override
    public void handleMenuItem(MenuItem item) {
        CharSequence content = item.getIntent().getExtras()
                .getCharSequence("content");
        long time = item.getIntent().getExtras().getLong("time");
        String id = item.getIntent().getExtras().getString("id");
        switch (item.getItemId()) {
            case 0:
                if (!TextUtils.isEmpty(content)) {
                    ClipboardManager clip = (ClipboardManager) activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(content);
                }
                break;
            case 1:
                chatDatabase.deleteMessage(
                        id, time);

                removeMessage(id);
                break;
            case 2:
                if (!TextUtils.isEmpty(content)) {
                    pendingText = content.toString();
                    // performClick runs the send case synchronously, and that case uses
                    // pendingText in place of the field's text.
                    sendButton.performClick();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Posts the uid, app version, device model, network kind and account creation time to the
     * user-info endpoint. Any connection other than Wi-Fi is reported as 4G.
     */
    private void reportDeviceInfo() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", myUid);
        requestParams.put("appVersion",
                Utils.getPackageInfo((Context) activity).versionName);
        requestParams.put("phoneType", android.os.Build.MODEL);
        requestParams.put("network",
                Utils.isWifiConnected((Context) activity) ? "WIFI" : "4G");
        requestParams.put("createDateTime", userInfo.getCreateDateTime());
        RequestOptions requestOptions = new RequestOptions(1);
        String mURL = HttpRequest2.buildUrl(ApiConfig.saveUserInfoUrl, 1);
        new HttpRequest2(mURL, requestParams, requestOptions, activity)
                .execute(null);
    }
}
