/*
 * Runs a chat screen with a service-center account. It pages history for a configured UID range
 * out of a local ChatDao, sends text, images and videos, and redraws from app broadcasts and
 * EventBus events. onCreate prepares the store, the connection, the adapter and a receiver filter,
 * then starts the first history load; that load's callback finds the views and calls init. Each
 * outgoing message is inserted into the store, saved as a conversation entry, formatted and handed
 * to DelayedTaskScheduler. Media first goes through executeTask (ids 10117 and 10122), and the
 * upload result returns through refresh. The messages list is shared with the adapter, while
 * hasMore and loadedCount track paging.
 */
package com.alsania.ui.notificationbox;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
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
import com.alsania.adapter.ChatAdapter;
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
import com.alsania.service.TaskRequest;
import com.alsania.show.command.EventMessage;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.emoji.BitmapEmojiFormatter;
import com.alsania.ui.emoji.EmojiFormatter;
import com.alsania.ui.emoji.EmojiPreloader;
import com.alsania.ui.view.EmojiView;
import com.alsania.utils.AppConstants;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.ConnectionManager;
import com.alsania.utils.DensityUtils;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天界面Activity
 */
@SuppressLint("InflateParams")
public class ChatServiceCenterActivity extends BaseActivity {
    /**
     * These views are assigned only inside the first history load's callback (directly or through
     * init), so they stay null until that page has arrived.
     */
    private ImageView backButton, emojiButton, inputEmojiButton;
    private ChatAdapter chatAdapter;
    private Button addButton, sendButton;
    private ImageView photoButton;
    private EditText inputEdit;
    private ListView chatListView;
    private ClickListener clickListener;
    /**
     * Backs the adapter. Older pages are inserted at index 0 and new sends are appended, so the
     * newest message sits at the end. The receiver may replace this reference with a freshly
     * queried list.
     */
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();
    private UserInfo userInfo;
    /**
     * Read from the "fuid" extra; a missing key yields 0. The receiver overwrites it when a
     * message arrives from a sender that BlockedUserChecker accepts as a service center.
     */
    private int otherUid;
    private int myUid;
    /**
     * Both are replaced in onCreate with values from ResourceManager. The nickname becomes the
     * title whenever the connection is up.
     */
    private String otherAvatar = "", otherNickname = "",
            myAvatar;
    /**
     * JSON sent to the peer right after login, and again for each incoming service-center message
     * whose type is not 4, the same type this payload carries.
     */
    String initialPayload = "{\"type\":4,\"_seq\":\"0\"}";
    private IntentFilter receiverFilter;
    private ConnectionManager chatClient;
    private ChatDao chatStore;
    private MessageReceiver messageReceiver;
    /**
     * Guards onResume against registering the receiver twice; onStop clears it after
     * unregistering.
     */
    private boolean receiverRegistered;
    ImageLoader imageLoader;
    private InputMethodManager inputMethodManager;
    private TextView titleView;
    private boolean emojiVisible;
    /**
     * Set to "1" in onCreate, given to the adapter, and stamped on conversation entries saved by
     * the send button.
     */
    private String sourceType;
    /**
     * Text queued by the context-menu resend. While it is non-empty, the send path uses it instead
     * of the input box and leaves the typed input alone. Each send path resets it to "".
     */
    String pendingText = "";
    /**
     * Set by finish and checked before each selected item in handleSelectedPhotos, so a batch
     * stops at the next item boundary.
     */
    private boolean cancelled;
    /**
     * A single thread, so selected photos and videos are processed one after another and off the
     * main thread.
     */
    private ExecutorService executor;
    /**
     * Holds the last Float received by uiHandler; only the value 10 triggers a redraw.
     */
    private float progress;
    /**
     * The history loader thread. While it is alive, loadHistory returns at once, so two pages can
     * never be fetched with the same offset.
     */
    Thread workerThread;
    private LinearLayout addPanel;
    private EmojiView emojiView;
    /**
     * The latest scroll state from the list. onScroll ignores events while it is idle, so calls
     * such as setSelection do not start paging; only a user scroll does.
     */
    private int scrollState;

    private int myLevel;
    // 服务中心消息的UID范围，从ResourceManager读取
    private int minUid = ResourceManager.getServiceCenterMinUid();
    private int maxUid = ResourceManager.getServiceCenterMaxUid();
    /**
     * 0 means the next page replaces the list instead of being prepended. After each page it
     * becomes the total count: for example, 20 shown plus 20 loaded gives 40. The recall event
     * resets it to 0.
     */
    private int loadedCount = 0;
    /**
     * hasMore turns false as soon as a page returns fewer rows than this. With 45 stored rows,
     * pages of 20, 20 and 5 are loaded, and the third stops further paging.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * Built during construction on the main thread, so its messages and posted Runnables run on
     * the main looper. createMessage relies on this to touch views from the executor thread.
     * Posted Runnables run themselves and never reach handleMessage.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj must be a Float; the send-failure branch of the receiver supplies 10f.
            progress = (float) msg.obj;
            // A value of 10 pushes the list, with the failed status applied, to the adapter and
            // scrolls to the bottom.
            if ((int) progress == 10) {
                chatAdapter.setMessages(messages, true);
                chatListView.setSelection(chatAdapter.getCount());
            }
        }
    };
    /**
     * True means the add panel is hidden and the next add-button click opens it. Each code path
     * that hides the panel sets it back to true so the toggle stays in step.
     */
    private boolean pendingAppReady = true;
    private View coverView;

    /**
     * Marks the service-center range in the store, then recounts unread messages for the badge, so
     * the badge reflects the update. It also broadcasts a notification refresh and registers the
     * receiver if needed.
     */
    @Override
    protected void onResume() {
        chatStore.updateReadState(1, myUid, minUid, maxUid);
        BadgeManager.getInstance().updateChatBadge(chatStore.getUnreadCount(userInfo.getUid()));
        sendBroadcast(new Intent(AppConstants.ACTION_UPDATE_NOTIFICATION));
        if (!receiverRegistered) {
            // From Android 13 the receiver is registered as not exported, so only broadcasts from
            // inside the app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(messageReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(messageReceiver, receiverFilter);
            }
            receiverRegistered = true;
        }
        super.onResume();
    }

    /**
     * Unregisters with no check, so it relies on onResume having registered first. Clearing the
     * flag lets the next onResume register again.
     */
    @Override
    protected void onStop() {
        unregisterReceiver(messageReceiver);
        receiverRegistered = false;
        super.onStop();
    }

    /**
     * The extras bundle must be present, because getInt is called on it directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_service_center);
        EventBus.getDefault().register(this);
        executor = Executors.newSingleThreadExecutor();
        clickListener = new ClickListener();
        chatStore = new ChatDao();
        userInfo = AppPreferences.loadLoginInfo(this);
        chatClient = ConnectionManager.getInstance();
        chatListView = (ListView) findViewById(R.id.lv_chat_context);

        coverView = findViewById(R.id.view_cover);
        coverView.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_chat_service_title);
        Bundle bundle = getIntent().getExtras();
        otherUid = bundle.getInt("fuid");
        // Logging in and sending the opening payload are blocking network work, so they run on
        // their own thread. The finally block sets the title whether or not they threw.
        new Thread() {
            @Override
            public void run() {
                try {
                    chatClient.login(userInfo.getUid());
                    chatClient.sendMessage("" + otherUid, initialPayload, ChatServiceCenterActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The title shows the peer's nickname when the connection is up, and "未连接"
                    // ("not connected") otherwise. The receiver updates it the same way on login
                    // and close broadcasts.
                    if (chatClient.isConnected()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleView.setText(otherNickname);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleView.setText("未连接");
                            }
                        });
                    }
                }
            }
        }.start();
        // Without saved login info, myUid stays 0 and myAvatar stays null. createMessage returns
        // null in that case.
        if (userInfo != null) {
            myUid = userInfo.getUid();
            myAvatar = userInfo.getAvatar();
        }
        // Five connection actions are handled by MessageReceiver. Priority 1000 matters for
        // ordered broadcasts, where the receiver calls abortBroadcast so lower-priority receivers
        // do not also handle them.
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.alsania.receive_openfiremsg");
        receiverFilter.addAction("com.alsania.send_openfiremsg_success");
        receiverFilter.addAction("com.alsania.action_openfire_msg_sendfail");
        receiverFilter.addAction("com.alsania.action_openfire_login_success");
        receiverFilter.addAction("com.alsania.action_openfire_connect_close");
        receiverFilter.setPriority(1000);

        messageReceiver = new MessageReceiver();
        otherAvatar = ResourceManager.getServiceCenterAvatar();
        otherNickname = ResourceManager.getServiceCenterNickname();
        sourceType = "1";
        // The adapter holds the same messages list. A resend from a row goes to sendTextMessage,
        // and a delete removes the row from the store first and then from the list by its id.
        chatAdapter = new ChatAdapter(this, otherUid, messages, otherAvatar, new ChatAdapter.ChatActionListener() {
            @Override
            public void onSendText(String message, int sendTag, boolean whisper) {
                sendTextMessage(message, sendTag);
            }

            @Override
            public void onAvatarClick(int uid) {
            }

            @Override
            public void onDeleteMessage(String openfireId, long messageId) {
                chatStore.deleteMessage(openfireId, messageId);
                removeMessage(openfireId);
            }
        });

        // The first page is fetched before the views are wired. This callback finds the back
        // button and add panel and calls init, which creates inputEdit; the keyboard manager is
        // obtained from inputEdit afterwards.
        loadHistory(new Runnable() {
            @Override
            public void run() {
                backButton = (ImageView) findViewById(R.id.iv_chat_service_back);
                backButton.setOnClickListener(clickListener);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(21.0F), DensityUtils.dpToPx(20.0F));
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = DensityUtils.dpToPx(8.0F);
                titleView.setSelected(true);
                imageLoader = ImageLoader.getInstance(getApplicationContext());
                init();
                addPanel = (LinearLayout) findViewById(R.id.ll_chat_add);
                addPanel.setVisibility(View.GONE);
                inputMethodManager = (InputMethodManager) inputEdit.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
            }
        });
        // Runs straight away and does not wait for the history load.
        reportChatInfo();
    }

    /**
     * Attaches the adapter, scrolls to the last row, installs the paging listener and hooks every
     * input control to the shared ClickListener.
     */
    @Override
    public void init() {
        chatListView.setAdapter(chatAdapter);
        chatAdapter.notifyDataSetChanged();
        chatListView.setSelection(chatAdapter.getCount());
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ChatServiceCenterActivity.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    return;
                }
                // Reaching the top item during a scroll fetches the next older page. loadHistory
                // itself ignores the call while a fetch is in progress, so repeated scroll events
                // do not stack loads.
                if (firstVisibleItem == 0 && hasMore) {
                    loadHistory(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter.setMessages(messages, true);
                        }
                    });
                }
            }
        });
        chatAdapter.setSourceType(sourceType);
        emojiButton = (ImageView) findViewById(R.id.bt_chat_emoji);
        emojiButton.setOnClickListener(clickListener);
        inputEdit = (EditText) findViewById(R.id.et_chat_context);
        // The box starts unfocusable so the keyboard does not open on entry. Its click handler
        // makes it focusable and shows the keyboard.
        inputEdit.setFocusable(false);
        inputEdit.setFocusableInTouchMode(false);
        inputEdit.setOnClickListener(clickListener);
        sendButton = (Button) findViewById(R.id.btn_chat_send);
        sendButton.setOnClickListener(clickListener);
        addButton = (Button) findViewById(R.id.btn_chat_add);
        addButton.setOnClickListener(clickListener);
        photoButton = (ImageView) findViewById(R.id.bt_chat_photo);
        photoButton.setOnClickListener(clickListener);
        inputEmojiButton = (ImageView) findViewById(R.id.iv_input_emoji);
        inputEmojiButton.setOnClickListener(clickListener);
        emojiView = (EmojiView) findViewById(R.id.emoji_view);
        emojiView.setOnEmojiClickListener(new com.alsania.ui.view.EmojiView.EmojiClickListener() {
            @Override
            public void onEmojiClick(String key) {
                // The emoji bitmap span is appended to the end of the text, not inserted at the
                // cursor.
                inputEdit.append(BitmapEmojiFormatter.buildBitmapSpannable(key));
            }
        });
        emojiView.setVisibility(View.GONE);
    }

    /**
     * The query offset is the current list size, so each call continues after the rows already
     * shown. Example: with 20 shown and pageSize 20, it asks for offset 20 and limit 20; if 12
     * rows come back, hasMore becomes false and loadedCount becomes 32.
     */
    private void loadHistory(final Runnable runnable) {
        if (workerThread != null && workerThread.isAlive()) {
            return;
        }
        if (hasMore) {
            Utils.showLoading(this);
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<ChatMessage> list = chatStore.queryMessages(myUid, minUid, maxUid, messages.size(), pageSize);
                    if (list != null) {
                        // The store's order is reversed before the rows are put at index 0, which
                        // keeps older pages above the rows already shown.
                        Collections.reverse(list);
                        if (list.size() < pageSize) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        for (ChatMessage msg : list) {
                            // Emoji in each row are preloaded on this worker thread so the adapter
                            // does not have to load them while drawing.
                            EmojiPreloader.preloadEmoji(msg.getContent());
                        }
                        // The list shared with the adapter is changed on the main thread only.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The offset was taken from the list size at query time, so
                                // callers that want a fresh list empty it first, as the recall
                                // handler does.
                                if (loadedCount == 0) {
                                    messages.clear();
                                }
                                loadedCount = messages.size() + list.size();
                                messages.addAll(0, list);
                                Utils.hideLoading(ChatServiceCenterActivity.this);
                                if (runnable != null) {
                                    // The callback runs only when the query returned a list. On the
                                    // first load it is what wires up the views.
                                    runnable.run();
                                }
                            }
                        });
                    }
                }
            });
            workerThread.start();
        }
    }

    /**
     * Task 10117 carries the pending message in the map. refresh reads "messageInfo" back from the
     * result to find the message to update.
     */
    private void uploadImage(String imgPath, ChatMessage chatMessage) {
        HashMap<Object, Object> map = new HashMap<>();
        map.put("uid", myUid);
        map.put("imagePath", imgPath);
        map.put("newHandle", true);
        map.put("messageInfo", chatMessage);
        executeTask(new TaskRequest(10117, map), this);
    }

    /**
     * The "compressed" flag is returned with the result so refresh can delete the temporary
     * compressed file when the upload fails.
     */
    private void sendVideoMessage(String videoPath, boolean deleteFile, ChatMessage chatMessage) {
        HashMap<Object, Object> map = new HashMap<>();
        map.put("uid", myUid);
        map.put("videoPath", videoPath);
        map.put("compressed", deleteFile);
        map.put("messageInfo", chatMessage);
        executeTask(new TaskRequest(10122, map), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // 101 is the request code used when the album is opened from the photo button.
            // Selections arrive under the key "keyOfEasyPhotosResult", and an empty selection is
            // ignored.
            if (requestCode == 101) {
                if (data != null) {
                    final ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                    if (photos == null || photos.size() == 0) {
                        return;
                    }
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            handleSelectedPhotos(photos);
                        }
                    });
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets the cancel flag for a new batch. Items with an empty type are skipped, and an
     * exception on one item is logged without stopping the rest.
     */
    private void handleSelectedPhotos(ArrayList<Photo> list) {
        cancelled = false;
        for (int i = 0; i < list.size(); i++) {
            if (cancelled) {
                return;
            }
            Photo photo = list.get(i);
            if (!TextUtils.isEmpty(photo.type)) {
                try {
                    // An entry whose type contains "video" takes the video route. Every other
                    // non-empty type is sent as an image.
                    if (photo.type.contains("video")) {
                        sendVideoPhoto(photo);
                    } else {
                        sendImagePhoto(photo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The type-8 message is created before compression, so it is already stored and on screen
     * while compression runs. On failure it is set to status 4 both in memory and in the store,
     * keyed by its send time.
     */
    private void sendVideoPhoto(Photo video) {
        final ChatMessage chatMessage = createMessage("", "", 8);
        if (chatMessage == null) {
            return;
        }
        VideoCompressor.compress(video.path, video.size, new VideoCompressor.CompressCallback() {

            @Override
            public void onSuccess(CompressResult videoCompressResult) {
                sendVideoMessage(videoCompressResult.path, videoCompressResult.compressed, chatMessage);

            }

            @Override
            public void onFail() {
                chatMessage.setStatus(4);
                chatStore.updateStatus(4, chatMessage.getSendTime());
                chatAdapter.notifyDataSetChanged();
            }

        });

    }

    /**
     * Compression runs before the type-2 message is created, so a photo whose compression returns
     * null leaves no entry in the store or on screen.
     */
    private void sendImagePhoto(Photo photo) {
        if (photo.uri == null) {
            return;
        }
        String photoPath = PhotoUtils.getPathFromUri(photo.uri, this);
        File photoFile = PhotoUtils.compressPhotoLowQuality(photoPath, -1);
        if (photoFile == null) {
            return;
        }
        ChatMessage chatMessage = createMessage("", "", 2);
        if (chatMessage == null) {
            return;
        }
        uploadImage(photoFile.getAbsolutePath(), chatMessage);
    }

    /**
     * params[0] is the task id and params[1] the result map. A status code of 0 means success; the
     * message text is read but not used.
     */
    @Override
    public void refresh(Object... params) {
        int id = ((Integer) params[0]).intValue();
        HashMap<String, Object> result = (HashMap<String, Object>) params[1];
        if (result != null) {
            int statusCode = (Integer) result.get(ApiConfig.statusCodeKey);
            String msg = (String) result.get(ApiConfig.messageKey);
            switch (id) {
                case 10117:
                    Object obj = result.get("messageInfo");
                    ChatMessage chatMessagePhoto = null;
                    if (obj instanceof ChatMessage) {
                        chatMessagePhoto = (ChatMessage) obj;
                    }
                    // On success the add panel, emoji panel and keyboard are all hidden, with the
                    // toggle reset. The returned large and small image URLs are then stored on the
                    // message before it is scheduled for sending.
                    if (statusCode == 0) {
                        String bigImg = (String) result.get("bigImg");
                        String smallImg = (String) result.get("smallImg");
                        pendingAppReady = true;
                        addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
                        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        emojiView.setVisibility(View.GONE);
                        addPanel.setVisibility(View.GONE);
                        if (chatMessagePhoto != null) {
                            chatMessagePhoto.setImageUrl(bigImg);
                            chatMessagePhoto.setThumbnailUrl(smallImg);
                            notifyMessageSent(chatMessagePhoto, 2, "");
                        }

                    } else {
                        // Status 4 marks a failed send. The store row is found by send time, and
                        // the adapter is told to redraw the row.
                        if (chatMessagePhoto != null) {
                            chatMessagePhoto.setStatus(4);
                            chatStore.updateStatus(4, chatMessagePhoto.getSendTime());
                            chatAdapter.notifyDataSetChanged();
                        }

                    }
                    break;
                case 10122:
                    Object objVideo = result.get("messageInfo");
                    Object objVideoPath = result.get("videoPath");
                    Object objCompressed = result.get("compressed");
                    ChatMessage videoMessage = null;
                    String videoUrl;
                    String imgUrl;
                    if (objVideo instanceof ChatMessage) {
                        videoMessage = (ChatMessage) objVideo;
                    }
                    String videoPath = null;
                    if (objVideoPath instanceof String) {
                        videoPath = (String) objVideoPath;
                    }
                    boolean deleteVideo = false;
                    if (objCompressed instanceof Boolean) {
                        deleteVideo = (Boolean) objCompressed;
                    }
                    // The local video path is used as both image and thumbnail. notifyMessageSent
                    // stores that path, then swaps both fields to the remote videoUrl before
                    // formatting, so the store keeps the local path while the outgoing string
                    // carries the URL. Nothing is sent unless the path, the URL and the message
                    // are all present.
                    if (statusCode == 0) {
                        imgUrl = videoPath;
                        pendingAppReady = true;
                        addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
                        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        emojiView.setVisibility(View.GONE);
                        addPanel.setVisibility(View.GONE);
                        Object objUrl = result.get("videoUrl");
                        if (objUrl instanceof String) {
                            videoUrl = (String) objUrl;
                        } else {
                            videoUrl = null;
                        }
                        if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(videoUrl) && videoMessage != null) {
                            videoMessage.setImageUrl(imgUrl);
                            videoMessage.setThumbnailUrl(imgUrl);
                            notifyMessageSent(videoMessage, 8, videoUrl);
                        }

                    } else {
                        if (videoMessage != null) {
                            videoMessage.setStatus(4);
                            chatStore.updateStatus(4, videoMessage.getSendTime());
                            chatAdapter.notifyDataSetChanged();
                        }
                        // The file is deleted only when the compressed flag is true, so a path not
                        // produced by compression is left in place.
                        if (!TextUtils.isEmpty(videoPath) && deleteVideo) {
                            File videoTempFile = new File(videoPath);
                            if (videoTempFile.exists()) {
                                videoTempFile.delete();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns null when there is no login info or the insert fails, and callers then skip the
     * upload. seq is one past the last message's: a last seq of 41 gives 42, and an empty list
     * gives 0. It runs on the executor thread, so list and view changes go through uiHandler.
     */
    private ChatMessage createMessage(String content, String extra, int type) {
        if (userInfo == null) {
            return null;
        }
        // Seconds since the epoch. sendTime from Utils.createSendTime is what later status and
        // media updates use to find the row.
        long time = System.currentTimeMillis() / 1000;
        long seq = 0;
        if (messages != null && messages.size() != 0) {
            seq = messages.get(messages.size() - 1).getSeq() + 1;
        }
        String sendTime = Utils.createSendTime();
        final ChatMessage chatMessage = new ChatMessage(myUid, otherUid, null, type, 2, time, myUid, content, 12, 13, myAvatar, userInfo.getNickname(), 0, extra, "", seq, userInfo.getGender());
        chatMessage.setSendTime(sendTime);
        // The message is queued for the list on the main thread before the insert. The caller
        // treats a null return as "do not upload".
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                messages.add(chatMessage);
            }
        });
        long chatId = -1;
        try {
            chatId = chatStore.insertMessage(chatMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (chatId < 0) {
            return null;
        }
        // The id is the store's row id as a string; notifyMessageSent parses it back to an int and
        // refuses messages without one.
        chatMessage.setId("" + chatId);
        // A separate entry for the conversation list, built with the peer's avatar and nickname
        // and saved with the flag true.
        ChatMessage queueChat = new ChatMessage(myUid, otherUid, null, type, 2, time, myUid, otherAvatar, userInfo.getNickname(), otherNickname, myLevel, otherUid);
        queueChat.setSendTime(sendTime);
        // The input box is cleared only for a normal send; a resend of pendingText keeps the
        // user's typing.
        if (TextUtils.isEmpty(pendingText)) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    inputEdit.setText("");
                }

            });
        }

        try {
            chatStore.saveConversation(queueChat, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted after the add, and the main looper runs posts in order, so the list already
        // contains the new message when the adapter is refreshed and scrolled to its last row.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                chatListView.setVisibility(View.VISIBLE);
                chatAdapter.setMessages(messages, true);
                chatListView.setSelection(chatAdapter.getCount() - 1);
                pendingText = "";
            }

        });

        return chatMessage;
    }

    /**
     * Does nothing for a message that has no id, which is the case when its insert failed. The
     * image URLs are saved to the store by send time before the video swap below.
     */
    private void notifyMessageSent(ChatMessage message, int type, String videoUrl) {
        if (message == null) {
            return;
        }
        if (TextUtils.isEmpty(message.getId())) {
            return;
        }
        chatStore.updateMedia(message.getSendTime(), message.getImageUrl(), message.getThumbnailUrl());
        if (type == 8) {
            message.setImageUrl(videoUrl);
            message.setThumbnailUrl(videoUrl);
        }
        String chatMsgStr = MessageFormatter.format(message, userInfo.getGender(), myLevel);
        // The formatted string is handed to DelayedTaskScheduler with the peer id and row id. This
        // class does not transmit it itself.
        DelayedTaskScheduler.getInstance(getApplicationContext()).schedule(otherUid, Integer.parseInt(message.getId()), chatMsgStr, chatStore);
    }

    // 发送文字消息
    public void sendTextMessage(String text, int type) {
        // Used for resends from the adapter. The message joins the list before the insert; if the
        // insert fails, the method returns without refreshing the adapter.
        long time = System.currentTimeMillis() / 1000;
        long seq = 0;
        if (messages != null && messages.size() != 0) {
            seq = messages.get(messages.size() - 1).getSeq() + 1;
        }
        ChatMessage message = new ChatMessage(myUid, otherUid, text, type, 0, time, myUid, "", 12, 13, myAvatar, userInfo.getNickname(), 0, "", "", seq, userInfo.getGender());
        message.setStatus(2);
        String sendTime = Utils.createSendTime();
        message.setSendTime(sendTime);
        messages.add(message);
        long chatId = -1;
        try {
            chatId = chatStore.insertMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (chatId < 0) {
            return;
        }
        if (userInfo != null) {
            ChatMessage queueChat = new ChatMessage(myUid, otherUid, text, type, 2, time, myUid, otherAvatar, userInfo.getNickname(), otherNickname, myLevel, otherUid);
            queueChat.setSendTime(sendTime);
            try {
                chatStore.saveConversation(queueChat, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputEdit.setText("");
        }
        message.setId("" + chatId);
        String chatMsgStr = "";
        if (userInfo != null) {
            chatMsgStr = MessageFormatter.format(message, userInfo.getGender(), myLevel);
        }
        // Scheduled with the row id; chatMsgStr stays "" when there is no login info.
        DelayedTaskScheduler.getInstance(getApplicationContext()).schedule(otherUid, chatId, chatMsgStr, chatStore);
        chatAdapter.setMessages(messages, true);
        chatListView.setSelection(chatAdapter.getCount());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open emoji panel and otherwise finishes; key repeats are passed on
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (emojiView.isShown()) {
                emojiView.setVisibility(View.GONE);
                return false;
            }
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(EventMessage event) {
        switch (event.getType()) {
            case RECALLED_MESSAGE: {
                event.getValue();
                loadedCount = 0;
                hasMore = true;
                messages.clear();
                loadHistory(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.setMessages(messages, true);
                    }
                });
                break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item's intent carries "content" (row text), "time" (used as the message id for
        // the store delete) and "id" (the string id matched against the list).
        CharSequence content = item.getIntent().getExtras().getCharSequence("content");
        long messageId = item.getIntent().getExtras().getLong("time");
        String sequence = item.getIntent().getExtras().getString("id");
        switch (item.getItemId())

        {
            case 0: // copy
                if (!TextUtils.isEmpty(content)) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(content);
                }
                break;
            case 1:
                chatStore.deleteMessage(sequence, messageId);
                removeMessage(sequence);
                break;
            // A resend copies the text into pendingText and clicks send, so the send handler uses
            // it instead of the input box.
            case 2:
                if (!TextUtils.isEmpty(content)) {
                    pendingText = content.toString();
                    sendButton.performClick();
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Despite the parameter name, the value is compared with message ids. Only the first match is
     * removed, and the method returns at once, so the shrinking list never affects the loop index.
     */
    public void removeMessage(String uid) {
        if (uid == null) {
            return;
        }
        int length = messages.size();
        for (int i = 0; i < length; i++) {
            if (uid.equals(messages.get(i).getId())) {
                messages.remove(i);
                chatAdapter.setMessages(messages, true);
                chatListView.setSelection(chatAdapter.getCount());
                return;
            }
        }
    }

    /**
     * One instance handles every clickable control; the view id picks the action.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_chat_service_back:
                    finish();
                    break;
                case R.id.et_chat_context:
                    // The box becomes focusable on the first tap. The add panel, emoji panel and
                    // cover are hidden before the keyboard is shown.
                    inputEdit.setFocusable(true);
                    inputEdit.setFocusableInTouchMode(true);
                    inputEdit.requestFocus();
                    addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
                    emojiView.setVisibility(View.GONE);
                    addPanel.setVisibility(View.GONE);
                    coverView.setVisibility(View.GONE);
                    inputMethodManager.showSoftInput(inputEdit, 0);
                    break;
                case R.id.btn_chat_add:
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    emojiView.setVisibility(View.GONE);
                    // Toggles the add panel and its icon, with the keyboard and emoji panel hidden
                    // either way.
                    if (pendingAppReady) {
                        pendingAppReady = false;
                        addPanel.setVisibility(View.VISIBLE);
                        addButton.setBackgroundResource(R.drawable.icon_chat_add_gone);
                        coverView.setVisibility(View.GONE);
                    } else {
                        pendingAppReady = true;
                        addPanel.setVisibility(View.GONE);
                        addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
                    }
                    break;
                case R.id.btn_chat_send:
                    emojiView.setVisibility(View.GONE);
                    long time = System.currentTimeMillis() / 1000;
                    String content = "";
                    if (!TextUtils.isEmpty(pendingText)) {
                        content = pendingText;
                    } else {
                        content = inputEdit.getText().toString();
                    }
                    // Content that is empty or only whitespace ("\\s*" must match the whole
                    // string, so "   " matches) stops the send and clears pendingText.
                    if (content == null || content.equals("") || content.matches("\\s*")) {
                        pendingText = "";
                        return;
                    }
                    long seq = 0;
                    if (messages != null && messages.size() != 0) {
                        seq = messages.get(messages.size() - 1).getSeq() + 1;
                    }
                    // The message type is 1 here; the seq is computed the same way as in
                    // createMessage.
                    ChatMessage message =
                            new ChatMessage(myUid,
                                    otherUid,
                                    content,
                                    1,
                                    0,
                                    time,
                                    myUid,
                                    "",
                                    12, 13, myAvatar, userInfo.getNickname(), 0, "", "", seq, userInfo.getGender());
                    message.setStatus(2);
                    String sendTime = Utils.createSendTime();
                    message.setSendTime(sendTime);
                    long mid = -1;
                    try {
                        mid = chatStore.insertMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed insert returns before anything is saved, scheduled or shown.
                    if (mid < 0) {
                        return;
                    }
                    if (userInfo != null) {
                        ChatMessage queueChat = new ChatMessage(myUid, otherUid, content, 1, 2, time, myUid, otherAvatar, userInfo.getNickname(), otherNickname, myLevel, otherUid);
                        queueChat.setSourceType(sourceType);
                        queueChat.setSendTime(sendTime);
                        if (TextUtils.isEmpty(pendingText)) {
                            inputEdit.setText("");
                        }
                        try {
                            chatStore.saveConversation(queueChat, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    message.setId("" + mid);
                    String chatMsgStr = MessageFormatter.format(message, userInfo.getGender(), myLevel);
                    DelayedTaskScheduler.getInstance(getApplicationContext()).schedule(otherUid, mid, chatMsgStr, chatStore);
                    // The message is added only after scheduling; the adapter redraws once the
                    // emoji in its text are loaded.
                    messages.add(message);
                    EmojiFormatter.ensureLoaded(message.getContent(), new EmojiFormatter.LoadCallback() {
                        @Override
                        public void onLoaded() {
                            chatAdapter.setMessages(messages, true);
                            chatListView.setSelection(chatAdapter.getCount());
                        }
                    });
                    pendingText = "";
                    break;
                case R.id.bt_chat_emoji:
                case R.id.iv_input_emoji:
                    chatListView.setSelection(chatAdapter.getCount());
                    inputEdit.setVisibility(View.VISIBLE);
                    addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
                    addPanel.setVisibility(View.GONE);
                    coverView.setVisibility(View.GONE);
                    pendingAppReady = true;
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // emojiVisible becomes true on the first open and is never set back to false,
                    // so after that the toggle depends only on whether the panel is shown.
                    if (emojiView.isShown() && emojiVisible) {
                        emojiView.setVisibility(View.GONE);
                    } else {
                        emojiVisible = true;
                        emojiView.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.bt_chat_photo:
                    // Opens the album for up to 9 items, videos included. The file provider
                    // authority is the package name plus ".fileprovider", and the result returns
                    // with request code 101.
                    EasyPhotos.createAlbum(ChatServiceCenterActivity.this, false, true,
                            com.huantansheng.easyphotos.DefaultImageEngine.getInstance())
                            .setFileProviderAuthority(ShowSelfApp.getInstance().getPackageName() + ".fileprovider")
                            .setCount(9)
                            .setVideo(true)
                            .start(101);
                    break;
            }
        }
    }

    /**
     * Refreshes the list from the store and updates the title for the connection actions in the
     * filter.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.alsania.send_openfiremsg_success".equals(intent.getAction())) {
                // Re-queries from offset 0 as many rows as are shown now (with 40 shown, offset 0
                // and limit 40), so the visible window keeps its size with updated statuses. The
                // new list replaces the field once emoji are loaded.
                final List<ChatMessage> list = chatStore.queryMessages(myUid, minUid, maxUid, 0, messages.size());
                if (list != null && list.size() > 0) {
                    EmojiFormatter.ensureLoaded(list.get(0).getContent(), new EmojiFormatter.LoadCallback() {
                        @Override
                        public void onLoaded() {
                            messages = list;
                            Collections.reverse(messages);
                            chatAdapter.setMessages(messages, true);
                            chatListView.setSelection(chatAdapter.getCount() - 1);
                        }
                    });
                }
                abortBroadcast();
            } else if ("com.alsania.receive_openfiremsg".equals(intent.getAction())) {
                // "from" must parse as an integer and pass the service-center check before
                // otherUid is retargeted and the read state updated. The list refresh below runs
                // for every sender.
                String sender = intent.getStringExtra("from");
                int type = intent.getIntExtra("type", 0);
                Integer parsedSenderId = parseSenderId(sender);
                if (parsedSenderId != null && BlockedUserChecker.isServiceCenter(parsedSenderId)) {
                    int senderId = parsedSenderId;
                    otherUid = senderId;
                    if (type != 4) {
                        chatClient.sendMessage("" + otherUid, initialPayload, ChatServiceCenterActivity.this);
                    }
                    chatStore.updateReadState(1, myUid, minUid, maxUid);
                }
                // One more row than is shown is fetched so the new message fits: with 20 shown, 21
                // rows are queried.
                final List<ChatMessage> list = chatStore.queryMessages(myUid, minUid, maxUid, 0, messages.size() + 1);
                if (list != null && list.size() > 0) {
                    EmojiFormatter.ensureLoaded(list.get(0).getContent(), new EmojiFormatter.LoadCallback() {
                        @Override
                        public void onLoaded() {
                            messages = list;
                            Collections.reverse(messages);
                            chatAdapter.setMessages(messages, true);
                            chatListView.setSelection(chatAdapter.getCount());
                        }
                    });
                }
                abortBroadcast();
            } else if ("com.alsania.action_openfire_msg_sendfail".equals(intent.getAction())) {
                if (messages != null) {
                    // The "msgid" extra is compared with each id parsed as a long. The first match
                    // is marked failed, and the 10f message makes uiHandler redraw on the main
                    // thread.
                    long messageId = intent.getLongExtra("msgid", -1);
                    for (ChatMessage message : messages) {
                        if (!TextUtils.isEmpty(message.getId()) && messageId == Long.parseLong(message.getId())) {
                            message.setStatus(4);
                            break;
                        }
                    }
                }
                Message msg = uiHandler.obtainMessage();
                msg.obj = 10f;
                uiHandler.sendMessage(msg);
                abortBroadcast();
            } else if ("com.alsania.action_openfire_login_success".equals(intent.getAction())) {
                titleView.setText(otherNickname);
            } else if ("com.alsania.action_openfire_connect_close".equals(intent.getAction())) {
                titleView.setText("未连接");
            }
        }

        /**
         * Returns null for an empty value or text that is not an integer after trimming, so the
         * caller only retargets on a valid numeric sender.
         */
        private Integer parseSenderId(String sender) {
            if (TextUtils.isEmpty(sender)) {
                return null;
            }
            try {
                return Integer.parseInt(sender.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    // 上报用户及设备信息
    private void reportChatInfo() {
        // Sends uid, app version name, device model, network type and account creation time. Any
        // network that is not Wi-Fi is reported as "4G".
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", myUid);
        PackageInfo pi = Utils.getPackageInfo(this);
        requestParams.put("appVersion", pi.versionName);
        requestParams.put("phoneType", android.os.Build.MODEL);
        String networkType;
        if (Utils.isWifi(this)) {
            networkType = "WIFI";
        } else {
            networkType = "4G";
        }
        requestParams.put("network", networkType);
        requestParams.put("createDateTime", userInfo.getCreateDateTime());
        RequestOptions requestOptions = new RequestOptions(1);
        String url = HttpRequest2.buildUrl(ApiConfig.saveUserInfoUrl, 1);
        HttpRequest2 httpRequest = new HttpRequest2(url, requestParams, requestOptions, this);
        httpRequest.start(null);
    }

    @Override
    public void finish() {
        // Stops the photo batch at the next item, interrupts the executor's running task, cancels
        // any video compression, and cancels pending network requests before the activity
        // finishes.
        if (executor != null) {
            cancelled = true;
            executor.shutdownNow();
            VideoCompressor.cancel();
        }
        NetworkService.cancelAll();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The badge is recounted one last time so it matches the read states left by this screen.
        BadgeManager.getInstance().updateChatBadge(chatStore.getUnreadCount(userInfo.getUid()));
        super.onDestroy();
    }
}
