package com.alsania.ui.show;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvavik.core.util.JsonUtil;
import com.alsania.data.AudienceInfo;
import com.alsania.data.GameType;
import com.alsania.data.RedPacketBean;
import com.alsania.data.RoomListItem;
import com.alsania.event.NewsClickEvent;
import com.alsania.event.NewsHandleEvent;
import com.alsania.event.NewsHandleInfo;
import com.alsania.resource.DefaultResourceProvider;
import com.alsania.resource.ResourceManager;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.bean.RoomInfo;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.show.command.CodedCommand;
import com.alsania.show.command.DownloadResultEvent;
import com.alsania.show.command.EventMessage;
import com.alsania.show.command.SvgaAnimationEvent;
import com.alsania.show.fragment.InputFragment;
import com.alsania.show.fragment.JinshanPlayerFragment;
import com.alsania.show.fragment.JinshanPushFragment;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.show.utils.AudioShowChatConnection;
import com.alsania.show.utils.FlyMessageManager;
import com.alsania.show.utils.download.GameResourceDownloader;
import com.alsania.ui.MessageActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.juvenile.event.JuvenileModeEvent;
import com.alsania.ui.view.ChatActionListener;
import com.alsania.ui.view.ChatMenuView;
import com.alsania.ui.view.ChatServiceCenterView;
import com.alsania.utils.AppConstants2;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.CachedDownloader;
import com.alsania.utils.HashUtils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.TopChatNotice;
import com.alsania.utils.TrackUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LiveStartController;
import com.alsania.view.NotificationDialog;
import com.alsania.view.PopupDialog;
import com.alsania.view.RedPacketCountdownView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioShowActivity extends Cocos2dxActivity {

    public LiveStartController publishBeautyDialog;
    public boolean audioMode;
    public RoomInfo roomInfo;
    AudienceInfo audienceInfo;
    public ChatActionListener dialogView;
    ChatMenuView chatMenuView;
    public int keyboardHeight;
    private int roomId;
    private ChatPacketListener packetListener;
    public int screenWidth;
    private RelativeLayout chatListParent;
    private RelativeLayout bottomLayout;
    private RelativeLayout redPacketLayout;
    private PopupDialog menuDialog;
    private IntervalHandler intervalHandler;
    private Timer heartbeatTimer;
    private RelativeLayout rootLayout;
    private FlyMessageManager flyingMessageView;
    private JinshanPushFragment pushFragment;
    private JinshanPlayerFragment playerFragment;
    private Timer refreshTimer;
    public int screenHeight;
    private PopupDialog moreDialog;
    private RelativeLayout giftLayout;
    private AudioShowChatConnection enterListener;
    public InputFragment inputFragment;
    public boolean isAnchor;
    public BaseInfoInRoom baseInfoInRoom;
    public AnchorBean anchorBean;
    public ArrayList<GiftTpls> giftTemplates;
    public int liveStatus;
    public int micStatus;
    public YJLiveShowFragment liveShowFragment;
    private boolean isPaused = false;
    private boolean hasRoomChanged = false;
    public int currentGameCode = -1;
    public GameType gameType = GameType.NONE;
    private int retryCount = 0;
    public int onlineCount = 0;
    public int fanCount = 0;
    private List<RoomListItem> roomItems = new ArrayList<>();
    private List<RedPacketCountdownView> redPacketViews = new ArrayList<>();
    public int flyScreenMode = 1;
    private boolean gamePublishing = false;
    public boolean gameFullscreen = false;

    private class IntervalHandler extends Handler {
        public IntervalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Messages do nothing unless shouldExitActivity is set. Then only a debug line is
            // logged.
            if (!shouldExitActivity) {
                return;
            }
            LogUtils.logDebug("AudioShowActivity", "IntervalHandler->mShouldExitActivity=true");
        }
    }

	public native void appToCocoMaximize();

	public native void appToCocoXmppMessage(String msg);

	// 调用中间层
	public native void appToCocoXMPPState(int state, int h5);

	public native void toSendRequestCallback(String param);

	public native void initSmallHostGm(String data);

	private native static void nativeStartAnimation(String str);

	public native void removeAnimation(int type);

	public native void playSVGAAnimationFinish(String type);

	public native void removeGmLayer();

	public native void releaseRootLayer();

	// 调用中间层显示SELFGAME
	public native void showPlaneGmMaximize();

	public native void hideRootWebView();

	public native void nativeSetGiftGameAppType();

	/**
	 * 调用cocos的函数,将消息传递给cocos层.
	 *
	 * @param msg 消息参数
	 */
	public void sendToCocos(final JSONObject msg) {
		// Messages reach cocos only in testMode. The string is taken now, so later changes to msg
		// are not seen. The native call is posted to the cocos GL thread.
		if (ShowSelfApp.getInstance().testMode) {
			final String message = msg.toString();
			// 将消息传递给cocos层
			runOnGLThread(new Runnable() {

				@Override
				public void run() {
					appToCocoXmppMessage(message);
				}
			});
		}
	}

	@Override
	protected void sendCocosXmppMsg(String msg) {
		// Outgoing messages are dropped when there is no chat connection.
		if (this.enterListener != null) {
			this.enterListener.sendMessage(msg);
		}
	}

	public void applyRoomTheme() {
		if (roomInfo == null) {
			return;
		}
		RoomInfo.RoomThemeBean roomThemeBean = this.roomInfo.getRoomTheme();
		if (roomThemeBean == null) {
			return;
		}
		String spineMap = roomThemeBean.getSpineMap();
		if (!TextUtils.isEmpty(spineMap)) {
			JSONObject object = null;
			try {
				object = new JSONObject(spineMap);
				// The theme applies only when its roomid matches this room. A missing roomid reads
				// as 0.
				int roomId = object.optInt("roomid");
				if (roomId != getRoomId()) {
					return;
				}
				handleGiftTemplates(roomId, object, spineMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onToAppPlaySvgaAnimation(JSONObject msg) {
		EventBus.getDefault().post(new SvgaAnimationEvent(0, msg));
	}

	/**
	 * 发起游戏
	 *
	 * @param gameCode
	 */
	public void startGame(int gameCode) {
		// Only the first box item with this code is used. An unknown code does nothing.
		for (int j = 0; j < boxItems.size(); j++) {
			if (boxItems.get(j).gameCode == gameCode) {
				onListItemClick(boxItems.get(j));
				break;
			}
		}
	}

    private void onListItemClick(BoxItemBean bean) {
        // The state codes are 0 not downloaded, 1 downloading and 2 ready. Setting 1 before the
        // download means repeat clicks fall through to default until the result arrives.
        switch (bean.downloadState) {
            case 0:
                bean.downloadState = 1;
                GameResourceDownloader.getInstance().download(bean, getRoomId());
                break;
            case 2:
                // While a game is running, clicking the same game only restores its minimized
                // view. Any other game gets a prompt and is not started.
                if (gameType != GameType.NONE) {
                    if (currentGameCode == bean.gameCode) {
                        EventBus.getDefault()
                                .post(new EventMessage(EventMessage.Type.RESUME_MINIMIZED_GAME));
                        break;
                    }
                    Utils.showDialog(this, Utils.getString(com.mifeng.ui.R.string.prompt),
                            "您还有游戏未结束！", "",
                            Utils.getString(com.mifeng.ui.R.string.positive),
                            getResources().getColor(com.mifeng.ui.R.color.custom_dialog_positive_btn), null, true);
                    break;
                }
                sendGameAction(bean.gameCode);
                break;
            default:
                break;
        }
    }

	public void queueFaceUnityItem(String faceUnitUrl, int i, int faceUnitType) {
        // The md5 of the URL names the cache folder, so a bundle is downloaded once per URL.
        String md5 = HashUtils.md5(faceUnitUrl);
        if (hasFaceUnityBundle(md5)) {
            String pathFaceunity = findFaceUnityBundle(md5);
            String pathData = findFaceUnityConfig(md5);
            int faceTime = readFaceUnityTime(pathData);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("faceUnityPath", pathFaceunity);
				jsonObject.put("faceUnitType", faceUnitType);
                // "time" in the config is in seconds and the queue takes milliseconds, so a time
                // of 3 becomes 3000.
                jsonObject.put("faceTime", faceTime*1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The same object is added i times. An i of 0 or less adds nothing.
            for (int a = 0; a < i; a++) {
                this.faceUnityQueue.add(jsonObject);
            }

        } else {
            downloadFaceUnityZip(faceUnitUrl, i);
        }
    }

    private boolean hasFaceUnityBundle(String id) {
        String path = findFaceUnityBundle(id);
        if (path != null) {
            return new File(path).exists();
        }
        return false;
    }

    private String findFaceUnityBundle(String key) {
        String path = AppConstants2.cacheDir+"magicDrop" + File.separator + "Faceunity"
                + File.separator + key;
        File file = new File(path);
        String result = null;
        if (file.exists()) {
            File Subfiles[] = file.listFiles();
            if (Subfiles != null && Subfiles.length > 0) {
                for (File f : Subfiles) {
                    // If several files match, the last one listed wins, and listFiles order is not
                    // fixed. Null is returned when the folder is missing or holds no match.
                    if (f.getAbsolutePath().endsWith(".bundle")) {
                        result = f.getAbsolutePath();
                    }
                }
            }
        }
        return result;

    }

    private String findFaceUnityConfig(String key) {
        String path = AppConstants2.cacheDir+"magicDrop" + File.separator + "Faceunity"
                + File.separator + key;
        File file = new File(path);
        String result = null;
        if (file.exists()) {
            File Subfiles[] = file.listFiles();
            if (Subfiles != null && Subfiles.length > 0) {
                for (File f : Subfiles) {
                    if (f.getAbsolutePath().endsWith(".json")) {
                        result = f.getAbsolutePath();
                    }
                }
            }
        }
        return result;
    }

	protected void downloadFaceUnityZip(String url, final int i) {
		// The same md5 key as queueFaceUnityItem, so the lookups after unzipping search the same
		// key folder.
		final String hash = HashUtils.md5(url);
		CachedDownloader downloader = new CachedDownloader(url, ".zip",hash,AppConstants2.faceunityDir, new CachedDownloader.DownloadListener2() {

			@Override
			public void onProgress(int progress, int length) {

			}

			@Override
			public void onDownloaded(String filePath) {
				File zipFile = new File(filePath);
				// Unzipping must come before the lookups, because the .bundle and .json exist only
				// after extraction.
				Utils.unzip(zipFile);
				String pathFaceunity = findFaceUnityBundle(hash);
				String path = findFaceUnityConfig(hash);
				int faceTime = readFaceUnityTime(path);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("faceUnityPath", pathFaceunity);
					jsonObject.put("faceTime", faceTime*1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for (int a = 0; a < i; a++) {
					faceUnityQueue.add(jsonObject);
				}
			}
		});
		downloader.start();

	}

	/**
	 * Returns 0 when the file is missing, unreadable, not JSON or has no "time".
	 */
	private int readFaceUnityTime(String pathData) {
		int faceTime = 0;
		try {
			JSONObject object = null;

			object = new JSONObject(readFileText(pathData));
			faceTime = object.optInt("time");
			LogUtils.logDebug("faceTime", object.toString() + faceTime);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return faceTime;
	}

	/**
	 * Lines are joined without separators. On any read error the text read so far, possibly "", is
	 * returned.
	 */
	private String readFileText(String pathData) {
		String pathName = pathData;
		String result = "";
		try {
			FileInputStream fin = new FileInputStream(pathName);
			BufferedReader reader=new BufferedReader(new InputStreamReader(fin));
			String line = null;
			while ((line = reader.readLine()) != null) {
				result = result + line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


    /**
     * 飞屏切换
     */
    public void toggleFlyScreen() {
        // The toast text follows flyScreenMode as it stands, where 1 shows the "open" text. This
        // method does not change the mode and only releases the fly-message view.
        Utils.showToast(getApplicationContext(),
                this.flyScreenMode == 1 ? "打开飞屏" : "关闭飞屏");
        if (flyingMessageView != null) {
            flyingMessageView.release();
        }
    }

    public void checkResourceVersion() {
        DefaultResourceProvider defaultResourceProvider = ResourceManager.getProvider();
        // Local data is loaded first when absent, so the version read next reflects what is
        // stored.
        if (defaultResourceProvider.getResourceMap().getDataLists() == null) {
            defaultResourceProvider.refreshAndgetVersion();//1 获取本地版本号
        }
        final long localVersion = defaultResourceProvider.getResourceMap().getVersion();//2 获取本地版本号
        ResourceManager.getProvider().getRsVersion(new DefaultResourceProvider.GetVersionCallBack() {
            @Override
            public void callBackVersion(int serverVersion) { //3 第一个回调，获取此次返回的最新版本号
                // -1 is the invalid version. An equal version means nothing to fetch.
                if (serverVersion != -1 && serverVersion != localVersion) {//过滤无效版本号和当前版本号
                    // If the local version is ahead of the server, for example local 12 and server
                    // 9, data is fetched from 0, which is a full reload. Otherwise it is fetched
                    // from the local version, for example local 7 and server 10 gives start 7.
                    long start = localVersion > serverVersion ? 0 : localVersion;
                    ResourceManager.getProvider().getRsData(serverVersion, (int) start, new DefaultResourceProvider.GetDataCallBack() {
                        @Override
                        public void callBackData() { //4 第二个回调，获取此次刷新的数据

                        }
                    });
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNews(NewsClickEvent event) {
        if (event == null) {
            return;
        }

        // The event is ignored unless this activity is the current one, so instances in the
        // background do not react.
        if (!TrackUtils.isCurrentActivity(getClass().getCanonicalName())) {
            return;
        }

        switch (event.getType()) {
            case PULL_UP_POSTER:
                showChatMessage(event.getUrl());
                break;
            case PULL_UP_GIFT:
                if (liveShowFragment != null) {
                    liveShowFragment.showGiftDialog();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNews(NewsHandleEvent event) {
        if (event == null) {
            return;
        }

        if (!TrackUtils.isCurrentActivity(getClass().getCanonicalName())) {
            return;
        }

        showNextNewsDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(EventMessage eventMessage) {
        switch (eventMessage.getType()) {
            case SHOW_TOP_CHAT: // 显示顶部聊天信息
                // 输入框弹出时直接返回
                if (inputFragment != null && inputFragment.isInputShown()) {
                    return;
                }
                TopChatNotice.show((String) eventMessage.getExtra(), view -> onTopChatClicked((View) view));
                break;
            case RECALLED_MESSAGE:
                if (dialogView != null && dialogView instanceof ChatServiceCenterView) {
                    int sellerId = eventMessage.getValue();
                    ((ChatServiceCenterView) dialogView).onMessageRecalled(sellerId);
                }
                //刷新聊天室消息信息
                if (chatMenuView != null && chatMenuView.isShown()) {
                    chatMenuView.reloadMessages();
                }
                break;
            case SHOW_CHAT: // 关闭聊天窗口
                if (liveShowFragment != null) {
                    liveShowFragment.closeChatAndBar();
                }
                break;
            case RESUME_MINIMIZED_GAME: // 展开游戏区域
                if (liveShowFragment != null) {
                    liveShowFragment.minimizeGame();
                }
                break;
			case FIGHTKING_START:
				if (liveShowFragment != null) {
					liveShowFragment.updateMessageListHeight();
				}
				break;
			case FIGHTKING_END:
				if (liveShowFragment != null) {
					liveShowFragment.updateMessageListHeight();
				}
				break;
			case AUDIO_SHOW_ITEM_BEAUTY_DIALOG_DISMISS: // 美颜弹窗关闭
				if (publishBeautyDialog != null) {
					publishBeautyDialog.showStartLayout();
				}
				break;

			default:
                break;
        }
    }
    
	private void onTopChatClicked(View view) {
    	// Rapid repeat taps are ignored.
    	if (Utils.isFastClick()) {
    		return;
    	}
        TopChatNotice.dismiss();
        // When this activity is on top, the chat and bar are closed here. Otherwise the message
        // screen is opened.
        if (Utils.isActivityOnTop(AudioShowActivity.class.getCanonicalName())) {
            if (liveShowFragment != null) {
                liveShowFragment.closeChatAndBar();
            }
        } else {
            Intent intent = new Intent(AudioShowActivity.this,
                    MessageActivity.class);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JuvenileModeEvent event) {
        switch (event.getAction()) {
            case FINISH_ACTIVITY:
                finish();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(CodedCommand cmd) {
        // params[0] is the game code as a string and params[1] is an Integer progress.
        BoxItemBean boxItemBean = findBoxItemByKey((String) cmd.params[0]);
        if (boxItemBean != null) {
            boxItemBean.progress = (Integer) cmd.params[1];
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(DownloadResultEvent msg) {
        String gameCode = (String) msg.params[0];
        BoxItemBean boxItemBean = findBoxItemByKey(gameCode);
        if (boxItemBean != null) {
            boolean result = (Boolean) msg.params[2];
            if (result) {
                // A finished download auto-starts the game only when no game is fullscreen and the
                // download was for this room. params[3] carries the room id given to download().
                if (!gameFullscreen && roomId == ((Integer) msg.params[3]).intValue()) {
                    try {
                        sendGameAction(Integer.parseInt(gameCode));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A failed download goes back to state 0 with progress 0, so the next click retries
            // it.
            boxItemBean.downloadState = result ? 2 : 0;
            boxItemBean.progress = result ? 100 : 0;
        }
    }

    private BoxItemBean findBoxItemByKey(String gameCode) {
        return findBoxItemByGameCode(gameCode);
    }

    public void showNextNewsDialog() {
		try {
	        // No dialog appears when nothing is stored or one is already up. In audio mode one
	        // appears only while paused. Otherwise, none appears after the room has changed.
	        if (TextUtils.isEmpty(AppPreferences.getNotifications())
	                || NotificationDialog.getInstance().isShowing()
	                || (audioMode && !isPaused)
	                || (!audioMode && hasRoomChanged)) {
	            return;
	        }
	
			Map<String, NewsHandleInfo> notifications = JsonUtil.fromJson(AppPreferences.getNotifications(),
	                LinkedHashMap.class, String.class, NewsHandleInfo.class);
	        for (Iterator<Map.Entry<String, NewsHandleInfo>> i = notifications.entrySet()
	                .iterator(); i.hasNext(); ) {
	            Map.Entry<String, NewsHandleInfo> entry = i.next();
	            String id = entry.getKey();
	            NewsHandleInfo info = entry.getValue();
	            String location = info.getLocation();
	            long now = System.currentTimeMillis() / 1000;
	            // now is in seconds, so expiretime must be in epoch seconds too. An expired entry
	            // is dropped through TrackUtils.removeNotification and removed from this map.
	            if (now > info.getExpiretime()) {
	                TrackUtils.removeNotification(id);
	                i.remove();
	            }
	            // Entries are tried in stored order, since the map is a LinkedHashMap, and only
	            // the first live one for "room" or "all" is shown. An entry whose expiretime
	            // equals now is neither shown nor removed. Dismissing the dialog re-enters this
	            // method to show the next one.
	            if (("room".equals(location) || "all".equals(location))
	                    && now < info.getExpiretime()) {
	                NotificationDialog.getInstance()
	                        .showDialog(this, info.getH5url(), info.isCloseable(), id,
	                                new NotificationDialog.DismissCallback() {
	                                    @Override
	                                    public void onDismissed() {
	                                        showNextNewsDialog();
	                                    }
	                                });
	                return;
	            }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void exitGame() {
        if (playerFragment != null) {
            playerFragment.onPlayerPause();
        }
        finish();
    }

    public BoxItemBean findBoxItemByGameCode(String gameCode) {
        if (boxItems != null && boxItems.size() > 0) {
            for (int j = 0; j < boxItems.size(); j++) {
                BoxItemBean bean = boxItems.get(j);
                // Game codes are compared as decimal strings. The first match wins, and null is
                // returned for an empty list or no match.
                if (("" + bean.gameCode).equals(gameCode)) {
                    return bean;
                }
            }
        }
        return null;
    }

    public void pauseFragmentPlayer() {
        if (liveShowFragment != null) {
            liveShowFragment.showBubbleIfNeeded();
        }
    }

    public boolean isTopMaskVisible() {
        if (this.chatListParent != null) {
            return this.chatListParent.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    public boolean isDialogShowing() {
        if (menuDialog != null && menuDialog.isShowing()) {
            return true;
        }
        return false;
    }

    public boolean isInputShowing() {
        if (inputFragment != null) {
            return inputFragment.isGiftDialogShowing();
        }
        return false;
    }

    public boolean isPopupShowing() {
        return moreDialog != null && moreDialog.isShowing();
    }

    @Override
    public void startPublishGame(String message) {
        if (pushFragment != null) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                final String url = jsonObject.optString("channel");
                final int duration = jsonObject.optInt("duration");
                // When absent, this defaults to true, so the game type switches to ANCHOR_GAME.
                final boolean isChangeGameType = jsonObject.optBoolean("isChangeGameType", true);
                if (isChangeGameType) {
                    this.gameType = GameType.ANCHOR_GAME;                        // 开启SelfGame直播
                }
                gamePublishing = true;

                // duration is 0 when missing. The pk view is hidden before the countdown starts
                // and the push restarts on the channel.
                runOnUiThread(() -> startGamePublish(duration, url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startGamePublish(int duration, String url) {
        hidePkWebView();
        enterListener.startPublishCountdown(duration);
        pushFragment.restartPush(url);
    }

    @Override
    public void stopPublishGame() {
        enterListener.cancelPublishCountdown();
        this.gameType = GameType.NONE;                                            // 停止SelfGame直播

        // The flag makes a repeated stop leave the preview alone. Cancelling the countdown and
        // resetting gameType happen on every call.
        if (gamePublishing) {
            gamePublishing = false;
            if (pushFragment != null) {
                runOnUiThread(() -> {
                    stopGameFragment();
                });
            }
        }
    }

    private void stopGameFragment() {
        pushFragment.stopPreview();
    }

    // 吞掉触摸事件
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    public void resetRoomView() {
    }

    public void refreshRoomView() {
    }

    public void releaseGame() {
    }

    @Override
    protected void onCocosInitDone() {
    }

    private class ChatPacketListener implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            // Packets arrive off the UI thread and are handled on it.
            AudioShowActivity.this.runOnUiThread(new PacketRunnable(packet));
        }
    }

    class RedPacketCountDownTimer extends CountDownTimer {
        RedPacketBean redPacket;
        RedPacketCountdownView countdownView;

        public RedPacketCountDownTimer(long millisInFuture, long countDownInterval, RedPacketBean redPacket,
                RedPacketCountdownView countdownView) {
            super(millisInFuture, countDownInterval);
            this.redPacket = redPacket;
            this.countdownView = countdownView;
        }

        @Override
        public void onFinish() {
            enqueueGiftMessage(redPacket);
            redPacketViews.remove(countdownView);
            // Only the head of redPacketViews is ever attached to redPacketLayout. A finishing
            // timer whose view is not the one shown just drops out of the list. When the shown one
            // finishes, the next queued view takes its place, or the layout hides once the list is
            // empty.
            if (redPacketLayout.getChildAt(0) != null && redPacketLayout.getChildAt(0) == countdownView) {
                redPacketLayout.removeView(countdownView);
                if (redPacketViews.size() > 0) {
                    redPacketLayout.addView(redPacketViews.get(0));
                } else {
                    redPacketLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 125400 ms left gives 125 s, shown as "02:05". Milliseconds are truncated to
            // whole seconds, so the tick with under one second left is skipped and "00:00" is
            // never drawn; onFinish handles the end.
            int seconds = Integer.parseInt(String.valueOf(millisUntilFinished)) / 1000;
            if (seconds == 0) {
                return;
            }
            StringBuffer buffer = new StringBuffer();
            // Minutes under 10 get a leading zero, while 10 or more are printed as they are. For
            // example, 754 s gives "12:34" and 65 s gives "01:05".
            int minutes = seconds / 60;
            if (minutes >= 10) {
                buffer.append(minutes + ":");
            } else if (minutes < 10 && minutes > 0) {
                buffer.append("0" + minutes + ":");
            } else {
                buffer.append("00:");
            }
            int rest = seconds % 60;
            if (rest >= 10) {
                buffer.append(rest);
            } else if (rest < 10 && rest > 0) {
                buffer.append("0" + rest);
            } else {
                buffer.append("00");
            }
            countdownView.setTimeData(buffer.toString());
            if (redPacketLayout.getVisibility() != View.VISIBLE) {
                redPacketLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public List<BoxItemBean> boxItems = new ArrayList<>();
    /**
     * This is a synchronized list, because entries are added both from callers and from download
     * callbacks.
     */
    private List<JSONObject> faceUnityQueue = Collections
            .synchronizedList(new ArrayList<JSONObject>());

}
