/*
 * Runs a one-to-one chat panel inside the audio show activity: it loads stored history in pages,
 * sends text, gift and prop messages, and shows gift and prop pickers. Messages live in the
 * messages list, which ChatAdapter renders; sends append to it and write through ChatDao, while
 * ChatReceiver replaces it from the database when a send succeeds or a message arrives. Server
 * calls go through sendRequest and come back to responseHandler keyed by request code, which then
 * opens dialogs, posts gift messages or refreshes gift data. The constructor runs initView, which
 * builds the receiver and filter that onAttachedToWindow registers.
 */
package com.alsania.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.AppConfig;
import com.alsania.chat.ChatDao;
import com.alsania.data.BadgeManager;
import com.alsania.data.ChatMessage;
import com.alsania.data.ChatMessage;
import com.alsania.data.PropItem;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.bean.UserBean;
import com.alsania.ui.VIPActivity;
import com.alsania.ui.adapter.ChatAdapter;
import com.alsania.ui.adapter.GiftItemView;
import com.alsania.ui.adapter.GiftPagerAdapter;
import com.alsania.ui.emoji.BitmapEmojiFormatter;
import com.alsania.ui.emoji.EmojiFormatter;
import com.alsania.ui.emoji.EmojiPreloader;
import com.alsania.ui.notificationbox.DelayedTaskScheduler;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.ConnectionManager;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.MessageFormatter;
import com.alsania.utils.ScreenUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;
import com.alsania.view.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the chat UI and implements ChatActionListener so the activity can route menu, result and
 * permission callbacks here; only handleMenuItem does anything, the other two are empty.
 */
@SuppressLint("NewApi")
public class ChatView extends RelativeLayout implements  ChatActionListener{

	private ConnectionManager connection;
	private AudioShowActivity activity;
	private TextView titleView;
	private ImageView backButton;
	private ImageView recordButton;
	private ListView messageList;
	private EditText inputEdit;
	private Button sendButton;
	private ImageView giftButton;
	private ImageView propButton;
	private IntentFilter filter;
	private ChatReceiver receiver;
	private ChatAdapter messageAdapter;
	private View.OnClickListener clickListener;
	private AppConfig chatSetting;
	private AppPreferenceStore userSession;
	private ChatClickListener clickHandler;
	private UserInfo userInfo;
	/**
	 * Holds the logged-in user's id, set in initView, and is passed as the owner id to every
	 * ChatDao query, insert and read-state call here.
	 */
	private int roomId;
	private String userName;
	/**
	 * The page-loading worker; loadHistory refuses to start another load while this thread is
	 * alive.
	 */
	Thread loadThread;
	// acknowledgement sent back to the chat partner
	String ackPayload = "{\"type\":4,\"_seq\":\"0\"}";
	/**
	 * The UI thread prepends loaded pages and appends sent messages, and ChatReceiver
	 * swaps in a fresh query result. The last element's seq sets the next sequence number.
	 */
	private List<ChatMessage> messages = new ArrayList<ChatMessage>();
	/**
	 * Rows fetched per history page; a page shorter than this marks the history as exhausted.
	 */
	private int pageSize = 20;
	/**
	 * Cleared when a page comes back short; both loadHistory and the scroll listener stop loading
	 * once it is false.
	 */
	private boolean hasMoreHistory = true;
	/**
	 * historyCount starts at 0 so the first page clears messages before prepending; afterwards it
	 * holds the list size after the last page. targetUid is the chat partner.
	 */
	private int historyCount, targetUid, targetRole;
	/**
	 * Overwritten by setCurrentChatUserInfo; selects the tip text shown when the send flag is
	 * missing.
	 */
	private int targetType = 2;
	/**
	 * ackMessage holds the extra string of the ChatMessage that opened the chat; it sets the
	 * adapter mode and is stored on conversation rows saved by the send button. pendingActionId is
	 * sent as text when request 10057 succeeds.
	 */
	private String targetAvatar = "", targetName = "", pendingActionId, ackMessage;
	/**
	 * When non-empty, the send button sends this text instead of the input box and leaves the box
	 * untouched; handleMenuItem sets it to resend a message.
	 */
	String pendingText = "";
	private ChatDao chatDao;
	private InputMethodManager inputManager;
	private EmojiView emojiView;
	Dialog propDialog;
	/**
	 * Type of the last clicked prop; the 10085 response checks it for 3 to run the location
	 * lookup.
	 */
	private int propType;
	private List<PropItem> propList;
	ImageLoader imageLoader;
	private ImageView emojiButton;
	private LinearLayout addPanel;
	/**
	 * Last scroll state of the list; onScroll loads history only while this is not idle, so layout
	 * passes that land on row 0 do not start a load.
	 */
	private int scrollState;
	/**
	 * Guards requestProps against duplicate requests; responseHandler clears it on any response,
	 * whatever its code.
	 */
	private boolean propRequesting;
	private RelativeLayout chatContainer;
	
	/**
	 * Built with no looper argument, so it runs on the thread that creates this view.
	 * ChatReceiver's send-failure branch posts Float 10, which passes the check here and redraws
	 * the list with the changed status, then scrolls to the end; any other value is ignored.
	 */
	private Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			float offset = (Float) msg.obj;
			if ((int) offset == 10) {
				messageAdapter.setMessages(messages, true);
				messageList.setSelection(messageAdapter.getCount());
			}
		}
	};
	/**
	 * Receives the results of every sendRequest call from this view: msg.what carries the request
	 * code and msg.obj the parsed result map. A null map is ignored after the common cleanup.
	 */
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Done before the switch, so any response, even for another request, unlocks
			// requestProps and hides the progress dialog.
			propRequesting = false;
			Utils.dismissProgress(activity);
			int requestCode = msg.what;
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			if (result != null) {
				int statusCode = (Integer) result.get(ApiConfig.statusCodeKey);
				String message = (String) result.get(ApiConfig.messageKey);
				switch (requestCode) {
				case 10057:
					// Status -300 or -310 offers recharge, because the positive label passed is
					// the get_money_free string that showFreeMoneyDialog tests for.
					if (statusCode == -300 || statusCode == -310) {
						showFreeMoneyDialog(message, activity.getString(R.string.get_money_free), activity.getString(R.string.negative));
					} else if (statusCode == 0) {
						// On success the pending action id is posted as a local text with 22 in
						// the type slot, then cleared so a later response does not send it again.
						sendTextMessage(pendingActionId, 22);
						pendingActionId = "";
						Utils.showToast(activity, message);
					}  else{
						Utils.showToast(activity, message);
					}
					break;
				case 10059:
					if (statusCode == ApiConfig.successCode) {
						Utils.showToast(activity, R.string.block_user_success);
					} else {
						Utils.showToast(activity, message);
					}
					break;
				case 10083:
					if (statusCode == ApiConfig.successCode) {
						// filterProps keeps at most one prop per type; the dialog opens only if
						// any survive.
						List<PropItem> props = (List<PropItem>) result.get("props");
						if (props != null && props.size() > 0) {
							propList = filterProps(props);
							if (propList.size() > 0) {
								showPropDialog();
							}
						}
					} else Utils.showToast(activity, message);
					break;
				case 10085:
					if (statusCode == -300) {
						showFreeMoneyDialog(message, activity.getString(R.string.get_money_free), activity.getString(R.string.negative));
					} else if (statusCode == 0) {
						// Only a type 3 prop returns coordinates. The address lookup runs on a new
						// thread, off the UI thread, and its dialog is posted back only while this
						// view is still attached.
						if (propType == 3) {
							final String longitude =(String) result.get("longitude");
							final String latitude =(String) result.get("latitude");
							new Thread() {
								@Override
								public void run() {
									final String address = Utils.getAddress(latitude,longitude);
									if (isAttachedToWindow()) activity.runOnUiThread(new Runnable() {public void run() {showLocationDialog(address);}});
								}
							}.start();
						} else {
							Utils.showToast(activity, message);
						}
					} else {
						Utils.showToast(activity, message);
					}
					break;
				case 20025:
					if (statusCode == ApiConfig.successCode){
						// Marks gift data as ready, so the gift button toggles the panel instead
						// of fetching again.
						giftInfoLoaded = true;
						// The gift_list map keeps its entry order; initGiftPanel builds one tab
						// per key in that order.
						giftTabs = (LinkedHashMap<String,ArrayList<GiftBean>>) result.get("gift_list");
						giftTpls = (ArrayList<GiftTpls>) result.get("gifttpls");
						if(giftTpls != null && giftTpls.size() > 0){
							for(int i = 0; i < giftTpls.size(); i++){
								GiftTpls giftTpl = giftTpls.get(i);
								// Templates whose count is 0 are dropped from the list as the loop
								// reaches them.
								if(giftTpl.count == 0){
									giftTpls.remove(giftTpl);
								}
							}
						}
						// Balance shown in moneyView the next time the gift panel is built.
						goldMoney = (Integer) result.get("money");
					} else {
						Utils.showToast(activity, message);
					}
					break;
				case 20026:
					if (statusCode == ApiConfig.successCode) {
						// The balance after sending; it replaces goldMoney just below.
						packMoney = (Integer) result.get("money");

						packageGifts = (ArrayList<GiftBean>) result.get("packagegifts");
						String giftName = (String) result.get("giftname");
						String giftImage = (String) result.get("giftimage");
						int lotterycount = (Integer) result.get("lotterycount");
						int lotterygold = (Integer) result.get("lotterygold");
						int giftid = (Integer) result.get("giftid");
						int giftcount = (Integer) result.get("giftcount");

						goldMoney = packMoney;
						// Only when the gift came from the '背包' tab is that tab's list replaced.
						// Removing before put moves the key to the end of the LinkedHashMap, so
						// that tab appears last when the panel is next built.
						if ("背包".equals(giftCategory)) {
							if (packageGifts != null) {// 有礼物时
								if (giftTabs != null && giftTabs.containsKey("背包")) {
									giftTabs.remove("背包");
									giftTabs.put("背包", packageGifts);
								}
							} else {// 没有礼物
								packageGifts = new ArrayList<GiftBean>();
								giftTabs.remove("背包");
								giftTabs.put("背包", packageGifts);
							}
						}

						// Posts a type 25 gift message whose content joins image, name, id and
						// count with "||"; image u, name Rose, id 7, count 3 gives u||Rose||7||3.
						// The visible text comes from giftSendFormat.
						ChatView.this.sendMessage("", "", 25, 0, giftImage + "||" + giftName + "||" + giftid + "||" + giftcount, giftName, giftcount, 0, 0);
						// A lottery message of type 26 follows only when both the multiple and the
						// gold won are non-zero.
						if (lotterycount != 0 && lotterygold != 0) {
							String name = userInfo.getNickname();
							ChatView.this.sendMessage("", "", 26, 0, name + "||" + lotterycount + "||" + giftName + "||" + giftImage + "||" + lotterygold, giftName, 0,
									lotterycount, lotterygold);
						}
						Log.i("lotteryCount", "" + lotterycount);
						Log.i("lotteryGold", "" + lotterygold);
						// Toggling with uid 0 resets the gift selection and, while the container
						// holds the panel, closes it.
						toggleGiftPanel(0);
					} else if(statusCode != -300 && statusCode != -310){
						Utils.showToast(activity, message);
					}else {
						showSendGiftAlert(message);
					}
					break;
				case 20004:
					if (statusCode == ApiConfig.successCode) {
						Utils.showToast(activity, message);
					} else {
						Utils.showToast(activity, message);
					}
					// the failure toast is already shown above
					break;
				// Only failures are reported for this code.
				case 10068:
					if (statusCode != ApiConfig.successCode) {
						Utils.showToast(activity, message);
					}
					break;

				default:
					break;
				}
			}
		}
	};

	private boolean panelVisible = true;
	/**
	 * Recipient uid for the next gift; 0 makes sendGift fall back to the first entry of
	 * targetUsers.
	 */
	private int giftTargetUid = 0;
	/**
	 * Quantity to send; reset to 1 on each panel toggle and changed by the count popup or the
	 * custom count dialog, which keeps it between 1 and 3344.
	 */
	private int giftCount = 1;
	/**
	 * Chosen count template id; 0 makes sendGift use the first template.
	 */
	private int giftTplId = 0;
	/**
	 * Count templates from request 20025; the count popup lists them and sendGift defaults to the
	 * first.
	 */
	private ArrayList<GiftTpls> giftTpls = null;
	private boolean giftInfoLoaded = false;
	View giftView;
	private DialogBuilder bottomDialog;
	private LinearLayout tabLayout;
	private TextView moneyView;
	private ViewPager giftPager;
	private Button giftSendButton;
	private RelativeLayout changeTargetLayout;
	private TextView personCountView;
	private RadioGroup pageIndicator;
	private RadioGroup.LayoutParams dotParams;
	private int giftPageCount = 0;
	private RelativeLayout giftContainer;
	private String giftNote;
	/**
	 * 0 means no gift chosen; the send button refuses until a pager item sets it, and switching
	 * tabs or rebuilding the panel resets it.
	 */
	private int selectedGiftId;
	/**
	 * Tab title to gift list, in server order; filled by request 20025 and patched for the '背包'
	 * tab after a gift is sent.
	 */
	private LinkedHashMap<String,ArrayList<GiftBean>> giftTabs;
	/**
	 * Quantity the selected gift has in the pack; above 0 makes sendGift send category 999 and
	 * check stock first.
	 */
	private int packCount = 0;
	/**
	 * Category of the selected gift, compared with '背包' when the send result arrives.
	 */
	private String giftCategory;
	/**
	 * Filled in order with sender nickname, target name, count and gift name.
	 */
	String giftSendFormat = "【%s】送【%s】%d个【%s】";
	/**
	 * Filled in order with nickname, win multiple, gift name and gold won.
	 */
	String luckyWinFormat = "恭喜【%s】喜中【%d】倍【%s】大奖，获得【%d】蜜钻！";
	private PopupWindow countPopup;
	private ListView countList;
	private AbsListView.LayoutParams itemParams;
	/**
	 * The pack's gift list from the latest 20026 response; replaced with an empty list when the
	 * response has none and the '背包' tab was used.
	 */
	private ArrayList<GiftBean> packageGifts = null;
	private int packMoney;
	private int goldMoney;
	/**
	 * Holds only the chat partner, added in initView; sendGift takes its first entry when no
	 * recipient is set.
	 */
	private ArrayList<UserBean> targetUsers = new ArrayList<UserBean>();
	private InputMethodManager dialogInputManager;

	/**
	 * Copies the partner's uid, avatar, name, type and extra from chatInfo, then reruns initView,
	 * which inflates the layout, rebuilds the adapter and starts a login thread and a history load
	 * with these values. The constructor calls it once; any later call repeats the whole setup on
	 * this same view.
	 */
	public void setCurrentChatUserInfo(ChatMessage chatInfo){
		targetUid = chatInfo.getTargetUid();
		targetAvatar = chatInfo.getAvatar();
		targetName = chatInfo.getNickname();
		targetType = chatInfo.getType();
		ackMessage = chatInfo.getExtra();
		initView(activity);
	}
	
	/**
	 * activity and clickListener are stored before setCurrentChatUserInfo because initView uses
	 * both: clickListener for the empty area and the back button, activity for inflation, dialogs
	 * and threads.
	 */
	public ChatView(AudioShowActivity activity,ChatMessage chatInfo,View.OnClickListener clickListener){
		super(activity);
		this.clickListener = clickListener;
		this.activity = activity;
		setCurrentChatUserInfo(chatInfo);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// From API 33 the flag-taking overload is available; registering as not exported keeps
		// other apps from delivering these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops any audio the adapter is playing and refreshes the global unread badge from the
		// database before the receiver is unregistered.
		messageAdapter.stopAudio();
		BadgeManager.getInstance().setUnreadCount(chatDao.getUnreadCount(userInfo.getUserId()));
		activity.unregisterReceiver(receiver);
	}

	
	
	/**
	 * Builds the whole panel. Order matters: the receiver and filter are created before
	 * attachment, messageAdapter exists before loadHistory because the load callback installs it,
	 * and the views inside the callback are wired only after the first page has been applied.
	 */
	private void initView(Context context) {
		setVisibility(VISIBLE);
		inflate(activity, R.layout.view_liveroom_chat, this);//向此布局添加 chatView
		giftContainer = (RelativeLayout) findViewById(R.id.rl_gift_content);
		chatContainer = (RelativeLayout) findViewById(R.id.rl_chat_view);
		findViewById(R.id.chat_view_empty).setOnClickListener(clickListener);
		// Taller screens get a fixed 350dp chat area; otherwise it takes the usable height minus
		// 296dp. With 700dp usable the area is 350dp; with 600dp usable it is 304dp.
		if (Utils.getScreenHeight() - Utils.getStatusBarHeight() > DensityUtils.dp2px(646.0f)) {
			ViewGroup.LayoutParams chatParams = chatContainer.getLayoutParams();
			chatParams.height = DensityUtils.dp2px(350.0f);
			chatContainer.setLayoutParams(chatParams);
		} else {

			ViewGroup.LayoutParams chatParams = chatContainer.getLayoutParams();
			chatParams.height = Utils.getScreenHeight() - Utils.getStatusBarHeight() - DensityUtils.dp2px(296.0f);
			chatContainer.setLayoutParams(chatParams);
		}

		clickHandler = new ChatClickListener();
		chatDao = new ChatDao();
		userInfo = AppPreferences.loadLoginInfo(activity);
		connection = ConnectionManager.getInstance();
		titleView = (TextView) findViewById(R.id.tv_liveroom_title);
		// Login and the acknowledgement send run off the UI thread; the title is set in the
		// finally block, so it reflects the connection even when login throws.
		new Thread() {
			@Override
			public void run() {
				try {
					connection.login(userInfo.getUserId());
					connection.sendMessage(targetUid + "", ackPayload,activity);
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					if (connection.isConnected()) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								titleView.setText(targetName);
							}
						});
					}else{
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
		userSession = AppPreferenceStore.getInstance();
		// Without stored login info, roomId and userName keep their defaults.
		if (userInfo != null) {
			roomId = userInfo.getUserId();
			userName = userInfo.getUserName();
		}
		chatSetting = AppConfig.getInstance();
		// Five actions from the messaging connection; priority 1000 lets this receiver see ordered
		// broadcasts before lower-priority receivers, which the handlers then abort.
		filter = new IntentFilter();
		filter.addAction("com.alsania.receive_openfiremsg");
		filter.addAction("com.alsania.send_openfiremsg_success");
		filter.addAction("com.alsania.action_openfire_msg_sendfail");
		filter.addAction("com.alsania.action_openfire_login_success");
		filter.addAction("com.alsania.action_openfire_connect_close");
		filter.setPriority(1000);
		receiver = new ChatReceiver();

		// The partner becomes the single default gift recipient.
		UserBean userBean = new UserBean();
		userBean.setUid(targetUid);
		userBean.setNickname(targetName);
		userBean.setAvatar(targetAvatar);
		targetUsers.add(userBean);

		// Adapter callbacks route a resend to sendTextMessage, a gift thank to removeMessage and a
		// prop use to sendAdminCommand.
		messageAdapter = new ChatAdapter(activity, this,
				new ChatAdapter.ChatActionListener() {

					@Override
					public void onMessageSend(String content, int seq) {
						sendTextMessage(content, seq);
					}

					@Override
					public void onGiftThank(String msgId) {
						removeMessage(msgId);
					}

					@Override
					public void onPropUse(int pid) {
						sendAdminCommand(pid);
					}
				}, messages, targetAvatar, chatDao, false);
		// The first page must be in messages before initMessageList installs the adapter and
		// scrolls to the end, so the remaining views are wired inside this callback.
		loadHistory(new Runnable() {

			@Override
			public void run() {
				backButton = (ImageView) ChatView.this
						.findViewById(R.id.iv_liveroom_back);
				recordButton = (ImageView) ChatView.this
						.findViewById(R.id.tv_liveroom_record);
				backButton.setOnClickListener(clickListener);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						DensityUtils.dp2px(activity, 21.0f), DensityUtils.dp2px(
								activity, 20.0f));
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				lp.rightMargin = DensityUtils.dp2px(activity, 8.0f);
				recordButton.setLayoutParams(lp);
				recordButton.setImageResource(R.drawable.icon_block_user);
				recordButton.setVisibility(VISIBLE);
				recordButton.setOnClickListener(clickHandler);
				titleView.setSelected(true);
				imageLoader = ImageLoader
						.getInstance(activity.getApplicationContext());
				// initMessageList assigns inputEdit, which the input manager lookup at the end of
				// this callback needs.
				initMessageList();
				addPanel = (LinearLayout) ChatView.this
						.findViewById(R.id.ll_chat_add);
				addPanel.setVisibility(GONE);
				giftButton = (ImageView) ChatView.this
						.findViewById(R.id.iv_chat_send_gift);
				giftButton.setOnClickListener(clickHandler);
				propButton = (ImageView) ChatView.this
						.findViewById(R.id.iv_chat_prop);
				propButton.setOnClickListener(clickHandler);
				// clear unread
				if (chatSetting.isFlagSet("5",
						userInfo.getUserId(), targetUid)) {
					// Unread counts are cleared only when flag 5 is set for this user and partner.
					chatDao.clearUnread(userInfo.getUserId());
				}
				inputManager = (InputMethodManager) inputEdit.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
			}

		});
		// Gift data is fetched right away so the first gift tap can open the panel.
		getGiftInfo();
		emojiView = (EmojiView) this.findViewById(R.id.emoji_view);
		emojiView.setOnEmojiClickListener(new EmojiView.EmojiClickListener() {

			@Override
			public void onEmojiClick(String emoji) {
				// EditText.append adds the emoji span at the end of the text, not at the cursor.
				inputEdit.append(BitmapEmojiFormatter.buildBitmapSpannable(emoji));
			}
		});
		emojiView.setVisibility(GONE);
	}

	/**
	 * Marks the partner's messages read, installs the adapter and scrolls to the last row. The
	 * input box starts unfocusable so the first tap reaches ChatClickListener, which then enables
	 * focus and shows the keyboard.
	 */
	public void initMessageList() {
		chatDao.updateReadState(1, targetUid, roomId);
		messageList = (ListView) findViewById(R.id.lv_chat_context);
		messageList.setAdapter(messageAdapter);
		messageAdapter.notifyDataSetChanged();

		messageList.setSelection(messageAdapter.getCount());
		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ChatView.this.scrollState = scrollState;

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Reaching row 0 while scrolling prepends the next older page; loadHistory
					// itself ignores calls while a load runs or once history is exhausted.
					if (firstVisibleItem == 0 && hasMoreHistory) {
						loadHistory(new Runnable() {
							public void run() {
								messageAdapter.setMessages(messages, true);
							}
						});
					}
				}
			}
		});
		// The extra string from the opening ChatMessage selects the adapter's mode.
		messageAdapter.setMode(ackMessage);

		emojiButton = (ImageView) findViewById(R.id.iv_input_emoji);
		emojiButton.setOnClickListener(clickHandler);
		inputEdit = (EditText) findViewById(R.id.et_chat_context);
		inputEdit.setFocusable(false);
		inputEdit.setFocusableInTouchMode(false);
		inputEdit.setOnClickListener(clickHandler);
		sendButton = (Button) findViewById(R.id.btn_chat_send);
		sendButton.setOnClickListener(clickHandler);
		sendButton.setVisibility(View.VISIBLE);
		
		// The picture row and the first help row are hidden, the second help row shown.
		View picView = findViewById(R.id.chat_pic_rv);
		picView.setVisibility(GONE);
		
		View msgHelpV1 = findViewById(R.id.chat_help_v1);
		msgHelpV1.setVisibility(GONE);
		View msgHelpV2 = findViewById(R.id.chat_help_v2);
		msgHelpV2.setVisibility(VISIBLE);
		

		addInputWatcher();
		
	}

	/**
	 * An empty box hides the send button only for users whose anchor flag is 0; for others it
	 * stays visible. Any text shows it again.
	 */
	private void addInputWatcher() {
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = inputEdit.getText().toString();
				if (content == null || "".equals(content)) {
					if (userInfo != null) {
						if (userInfo.getAnchorFlag() == 0) {
							sendButton.setVisibility(View.GONE);
						}
					}
				} else {
					sendButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Loads the next older page on a worker thread. offset is the current list size, so with 20
	 * rows loaded the query skips those 20 and returns up to pageSize more. The callback runs on
	 * the UI thread after the page is prepended; nothing happens while a load is in progress or
	 * once history is exhausted.
	 */
	private void loadHistory(final Runnable callback) {
		if (loadThread != null && loadThread.isAlive()) {
			return;
		}
		// Progress is shown here and dismissed only when a page is applied on the UI thread.
		if (hasMoreHistory) {
			Utils.showProgress(activity);
			final int offset = messages.size();
			loadThread = new Thread(new Runnable() {

				@Override
				public void run() {
					final List<ChatMessage> history = chatDao.queryMessages(
							roomId, targetUid, offset, pageSize);
					if (history != null) {
						// Reversed so that, inserted at index 0, the page reads oldest to newest
						// above the rows already shown.
						Collections.reverse(history);
						for (ChatMessage message : history) {
							// Emoji in each message are preloaded here, off the UI thread, before
							// the page is shown.
							EmojiPreloader.preloadEmoji(message.getContent());
						}
						// The page is applied on the UI thread, and this thread stays alive until
						// that is done, so no second load reads a stale offset.
						Utils.runOnUiThreadAndWait(activity, new Runnable() {
							@Override
							public void run() {
								// historyCount is 0 only before the first page, so the first load
								// drops anything already in the list.
								if (historyCount == 0) {
									messages.clear();
								}
								// With pageSize 20, a page of 12 ends paging while a full 20 keeps
								// it on; if no older rows remain, the next load returns an empty
								// page and ends it.
								if (history.size() < pageSize) {
									hasMoreHistory = false;
								} else {
									hasMoreHistory = true;
								}
								// 20 rows shown plus a 12-row page gives historyCount 32.
								historyCount = messages.size() + history.size();
								messages.addAll(0, history);
								Utils.dismissProgress(activity);
								if (callback != null) {
									callback.run();
								}
							}
						});
					}
				}

			});
			loadThread.start();
		}
	}

	/**
	 * 屏蔽房间用户
	 */
	private void blockUser(int targetId, int block) {
		// Request 10059 with the target as fuid and block as type; showBlockConfirm passes 1, and
		// responseHandler toasts the result.
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("fuid", targetId);
		params.put("type", block);
		TaskRequest taskRequest = new TaskRequest(10059,
				params);
		sendRequest(taskRequest, activity.getApplicationContext(),
				responseHandler);
	}

	

	/**
	 * 直播间部分操作
	 */
	private void sendRoomAction(int roomid, int fuid, int action, String type) {
		// Request 20004 carries room, target, action and note; action 3 also sends flag 0. The
		// result is only toasted.
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", roomid);
		params.put("fuid", fuid);
		params.put("action", action);
		params.put("note", type);
		if (action == 3) {
			params.put("flag", 0);
		}
		TaskRequest taskRequest = new TaskRequest(
				20004, params);
		sendRequest(taskRequest, activity.getApplicationContext(),
				responseHandler);
	}

	/**
	 * Asks for the prop list with the current user as fuid and type 3; the guard drops taps until
	 * any response arrives, and a 10083 success opens the prop dialog.
	 */
	private void requestProps() {
		if (!propRequesting) {
			propRequesting = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("fuid", userInfo.getUserId());
			params.put("type", 3);
			TaskRequest taskRequest = new TaskRequest(10083,
					params);
			sendRequest(taskRequest, activity, responseHandler);
			Utils.showProgress(activity);
		}
	}

	/**
	 * Keeps the last prop of each type and orders them 1, 3, 2; other types are dropped. Types [2,
	 * 1, 1, 5] give the second type-1 prop followed by the type-2 prop.
	 */
	private List<PropItem> filterProps(List<PropItem> props) {
		List<PropItem> newList = new ArrayList<PropItem>();
		PropItem commItem = null;
		PropItem specItem = null;
		PropItem luxeItem = null;
		for (PropItem prop : props) {
			if (prop.getType() == 2) {
				luxeItem = prop;
			} else if (prop.getType() == 3) {
				specItem = prop;
			} else if (prop.getType() == 1) {
				commItem = prop;
			}
		}
		if (commItem != null) {
			newList.add(commItem);
		}
		if (specItem != null) {
			newList.add(specItem);
		}
		if (luxeItem != null) {
			newList.add(luxeItem);
		}
		return newList;
	}

	/**
	 * Bottom-sheet dialog with a grid over propList; it is kept in propDialog so PropClickListener
	 * can dismiss it. Each cell inflates a fresh view and gets a listener bound to its position.
	 */
	private void showPropDialog() {
		if (propList == null || propList.size() == 0) {
			return;
		}
		propDialog = new Dialog(activity, R.style.dialog);
		View conv = View.inflate(activity, R.layout.prop_dialog, null);
		GridView propListView = (GridView) conv.findViewById(R.id.gv_prop_list);
		propListView.setAdapter(new BaseAdapter() {

			@Override
			@SuppressLint("ViewHolder")
			public View getView(int position, View convertView, ViewGroup parent) {
				View conv = View.inflate(activity, R.layout.prop_dialog_item,
						null);
				ImageView iconView = (ImageView) conv
						.findViewById(R.id.iv_prop_image);
				ImageView vipView = (ImageView) conv
						.findViewById(R.id.iv_vip_image);
				TextView countView = (TextView) conv
						.findViewById(R.id.tv_prop_count);
				TextView nameView = (TextView) conv
						.findViewById(R.id.tv_prop_name);
				conv.setOnClickListener(new PropClickListener(position));

				// A VIP badge appears only for props with a non-zero VIP level.
				if (propList.get(position).getVipLevel() != 0) {
					vipView.setVisibility(View.VISIBLE);
					imageLoader.displayImage(chatSetting.getVipIconUrl(propList.get(position).getVipLevel(), 0), vipView);
				}
				imageLoader.displayImage(
						propList.get(position).getImageUrl(), iconView);
				// Counts above 0 are shown; otherwise the label is hidden, and tapping such a prop
				// asks the user to pay.
				if (propList.get(position).getCount() > 0) {
					countView.setText(""
							+ propList.get(position).getCount());
				} else {
					countView.setVisibility(GONE);
				}
				nameView.setText(propList.get(position).getName());
				return conv;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return propList.size();
			}
		});
		Button cancleBtn = (Button) conv.findViewById(R.id.btn_cancle);
		// Cancel reuses a listener built for item 0; its id makes onClick skip the prop logic and
		// only dismiss, though propType is still set from item 0.
		cancleBtn.setOnClickListener(new PropClickListener(0));
		propDialog.setContentView(conv);
		propDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		propDialog.getWindow().setGravity(Gravity.BOTTOM);
		propDialog.getWindow().setWindowAnimations(R.style.animationStyle);
		propDialog.setCanceledOnTouchOutside(true);
		propDialog.show();
	}

	/**
	 * Request 10085 applies prop pid to the partner with used fixed at 2; the response reads
	 * propType to choose between a toast and the location dialog.
	 */
	public void sendAdminCommand(int pid) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("admin_pid", pid);
		params.put("uid", userInfo.getUserId());
		params.put("fuid", targetUid);
		params.put("used", 2);
		TaskRequest taskRequest = new TaskRequest(
				10085, params);
		sendRequest(taskRequest, activity, responseHandler);
	}

	/**
	 * The command is sent only when the user confirms the dialog.
	 */
	public void confirmAdminCommand(final String message, final int pid) {
		Utils.showCustomDialog(activity, null, message,
				null, 0, getResources().getString(
						R.string.positive), getResources().getColor(
						R.color.custom_dialog_positive),
				new UserActionListener() {

					@Override
					public void userAction(boolean action) {
						if (action) {
							sendAdminCommand(pid);
						}
					}
				}, true);
	}

	/**
	 * The positive button's action is chosen by its label: if positive equals the get_money_free
	 * string it opens recharge, otherwise VIPActivity. Callers select the target by which label
	 * they pass.
	 */
	private void showFreeMoneyDialog(final String message,final String positive, String netNative) {
		Utils.showCustomDialog(activity, null, message, netNative, getResources()
				.getColor(R.color.custom_dialog_negative),positive,getResources().getColor(
						R.color.custom_dialog_positive),
				new UserActionListener() {

					@Override
					public void userAction(boolean action) {
						if (action) {
							if(activity.getString(R.string.get_money_free).equals(positive)){
								GoldHelper.openRecharge(activity);
							} else{
								activity.startActivity(new Intent(activity.getApplicationContext(), VIPActivity.class));
							}
						}
					}
				}, true);
	}

	/**
	 * Confirming opens recharge; the fast double click check stops a quick second tap from opening
	 * it twice.
	 */
	private void showSendGiftAlert(final String message) {
		Utils.showCustomDialog(activity, getResources().getString(R.string.send_gift_alert), message, getResources().getString(R.string.negative), getResources().getColor(
				R.color.custom_dialog_negative),getResources().getString(R.string.get_money_free),getResources().getColor(
						R.color.custom_dialog_positive),
				new UserActionListener() {

					@Override
					public void userAction(boolean action) {
						if (action) {
							if(Utils.isFastDoubleClick()){
								return;
							}
							GoldHelper.openRecharge(activity);
						}
					}
				}, true);
	}

	

	/**
	 * Posts a local gift, lottery or media message. It acts only when the type's payload is
	 * present: type 2 needs sendId, type 3 needs sendPortraitUrl, types 25 and 26 need content;
	 * any other call returns without changes. Without flag 4 for this pair, a prompt is shown and
	 * nothing is stored.
	 */
	private void sendMessage(String sendId, String sendPortraitUrl, int type, int subType, String content, String textMessage, int lotteryGiftCount, int nWinMultiple, int nWinCoin) {
		long timestamp = System.currentTimeMillis() / 1000;
		if (type == 2 && !(sendId == null || sendId.equals("")) || type == 3 && !(sendPortraitUrl == null || sendPortraitUrl.equals(""))
				|| ((type == 25) && !content.equals("")) || ((type == 26) && !content.equals(""))) {

			if (!chatSetting.isFlagSet(
					"4", userInfo.getUserId(),
					targetUid)) {
				Utils.showPromptDialog(activity,
						chatSetting.getTipText(116, targetType,
								userInfo.getGender(), "0"), activity.getString(R.string.have_card),
								activity.getString(R.string.leave_out));
			} else {
				// The next sequence number is the last message's seq plus one, or 0 for an empty
				// list; a last seq of 41 gives 42.
				long p_count = 0;
				if (messages != null && messages.size() != 0) {
					p_count = messages.get(messages.size() - 1).getSeq();
					p_count++;
				}
				String message = sendPortraitUrl;

				// Types 25 and 26 get readable text from the format strings; types 2 and 3 use
				// sendPortraitUrl as the text.
				if (type == 25) {
					message = formatGiftMessage(userInfo.getNickname(), targetName,
							textMessage, lotteryGiftCount);
				} else if (type == 26) {
					message = formatLuckyMessage(userInfo.getNickname(), nWinMultiple,
							textMessage, nWinCoin);
				} else if (!(type == 3 || type == 2)) {
					message = null;
				}

				final ChatMessage chatMessage = new ChatMessage(roomId,
						targetUid, message, type, 2,
						timestamp, roomId, sendId, 12.0, 13.0, userName,
						userInfo.getGender(), subType, sendPortraitUrl, content,
						p_count, userInfo.getNickname());
				chatMessage.setGiftCount(lotteryGiftCount);
				if (nWinCoin != 0 && nWinMultiple != 0) {
					chatMessage.setWinMultiple(nWinMultiple);
					chatMessage.setWinCoin(nWinCoin);
				} else {
					chatMessage.setWinMultiple(0);
					chatMessage.setWinCoin(0);
				}
				String dateTime = Utils.getCurrentDateTime();
				chatMessage.setDateTime(dateTime);
				// The message joins the list before it is stored; if the insert fails or throws,
				// the method returns without saving the conversation or redrawing.
				messages.add(chatMessage);

				long id = -1;
				try {
					id = chatDao.insertMessage(chatMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (id < 0) {
					return;
				}

				// A conversation row with the partner's avatar and name is saved too; the input
				// box is cleared only when no pendingText is in use.
				if (userInfo != null) {
					ChatMessage chatItem = new ChatMessage(
							roomId, targetUid, message, type,
							2, timestamp, roomId,
							targetAvatar, userInfo.getGender(), targetName, targetRole,
							targetUid);
					chatItem.setDateTime(dateTime);
					if (TextUtils.isEmpty(pendingText)) {
						inputEdit.setText("");
					}
					try {
						chatDao.saveConversation(chatItem, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The database id becomes the message id, which removeMessage and the send-failure
				// branch match against.
				chatMessage.setId("" + id);
				
				String msgHead = MessageFormatter.formatHead(chatMessage, userInfo.getNickname(), targetRole);
				// Setting flag 4 for this pair lets later sends pass the check that otherwise
				// shows the prompt.
				chatSetting.setFlag(
						roomId, targetUid, "4");
				// Hands the stored row to DelayedTaskScheduler keyed by partner and row id, with a
				// head built by MessageFormatter.
				DelayedTaskScheduler.getInstance(activity.getApplicationContext()).schedule(targetUid, id, msgHead, chatDao);
				messageList.setVisibility(View.VISIBLE);
				messageAdapter.setMessages(messages, true);
				messageList.setSelection(messageAdapter.getCount());
			}

			// Reached whether or not the flag prompt was shown, so pendingText is cleared after
			// any accepted gift or lottery post.
			pendingText = "";
		}
	}

	/**
	 * Sender A, target B, gift Rose and count 3 fill giftSendFormat as A, B, 3, Rose in that
	 * order.
	 */
	private String formatGiftMessage(String sendName, String targetName, String giftName, int giftCount) {
		return String.format(giftSendFormat, sendName, targetName, giftCount, giftName);
	}

	private String formatLuckyMessage(String userNickname, int nWinTime, String giftName, int finalCoin) {
		return String.format(luckyWinFormat, userNickname, nWinTime, giftName, finalCoin);
	}

	/**
	 * The negative button, labelled copy_location, copies the address to the clipboard and toasts;
	 * the positive button's callback does nothing.
	 */
	private void showLocationDialog(final String address) {
		String context = activity.getString(R.string.check_ta_location)
				+ address
				+ activity.getString(R.string.check_ta_location2);
		Utils.showCustomDialog(activity,
				null,
				context,
				getResources().getString(R.string.copy_location),
				getResources().getColor(R.color.custom_dialog_negative),
				getResources().getString(R.string.positive),
				getResources().getColor(R.color.custom_dialog_negative),
				new UserActionListener() {

					@Override
					public void userAction(boolean action) {
						if (!action) {
							ClipboardManager copy = (ClipboardManager) activity
									.getSystemService(Context.CLIPBOARD_SERVICE);
							copy.setText(address);
							Utils.showToast(activity.getApplicationContext(),
									R.string.copy_success);
						}
					}
				}, true);
	}

	/**
	 * Stores and shows an outgoing text without the flag 4 check the send button makes. seq fills
	 * the constructor slot where the send button passes 1 and sendMessage its type;
	 * responseHandler passes 22. The list is redrawn without waiting for emoji to load.
	 */
	public void sendTextMessage(String message, int seq) {
		long timestamp = System.currentTimeMillis() / 1000;
		long p_count = 0;
		if (messages != null && messages.size() != 0) {
			p_count = messages.get(messages.size() - 1).getSeq();
			p_count++;
		}
		ChatMessage chatMessage = new ChatMessage(roomId, targetUid, message,
				seq, 0, timestamp, roomId, "", 12.0,
				13.0, userName, userInfo.getGender(), 0, "", "", p_count,
				userInfo.getNickname());
		chatMessage.setStatus(2);
		String dateTime = Utils.getCurrentDateTime();
		chatMessage.setDateTime(dateTime);
		messages.add(chatMessage);

		long id = -1;
		try {
			id = chatDao.insertMessage(chatMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On a failed insert the method stops before saving the conversation or redrawing the
		// list.
		if (id < 0) {
			return;
		}

		if (userInfo != null) {
			ChatMessage chatItem = new ChatMessage(roomId,
					targetUid, message, seq, 2,
					timestamp, roomId, targetAvatar, userInfo.getGender(),
					targetName, targetRole, targetUid);
			chatItem.setDateTime(dateTime);
			try {
				chatDao.saveConversation(chatItem, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clears the input box whatever pendingText holds, unlike the send button.
			inputEdit.setText("");
		}
		chatMessage.setId("" + id);
		String msgHead = "";
		if(userInfo != null){
			msgHead = MessageFormatter.formatHead(chatMessage, userInfo.getNickname(), targetRole);
		}
		chatSetting.setFlag(
				roomId, targetUid, "4");
		DelayedTaskScheduler.getInstance(activity.getApplicationContext()).schedule(targetUid, id, msgHead, chatDao);
		messageAdapter.setMessages(messages, true);
		messageList.setSelection(messageAdapter.getCount());
	}

	/**
	 * Confirming blocks the partner with block value 1 through request 10059.
	 */
	private void showBlockConfirm(String context) {
		Utils.showCustomDialog(activity, getResources().getString(R.string.prompt), context, getResources().getString(R.string.negative),getResources().getColor(R.color.custom_dialog_negative), getResources().getString(R.string.positive), getResources()
				.getColor(R.color.custom_dialog_positive), new UserActionListener() {

			@Override
			public void userAction(boolean action) {
				if (action) {
					blockUser(targetUid, 1);
				}
			}
		}, true);
	}

	/**
	 * Only a positive button is offered; its callback reports the partner through sendRoomAction
	 * with room 0 and action 3, which adds flag 0.
	 */
	private void showReportConfirm(String context) {
		Utils.showCustomDialog(activity, activity.getString(R.string.prompt),
				context,
				null, 0,
				activity.getString(R.string.positive), getResources()
						.getColor(R.color.custom_dialog_positive),
				new UserActionListener() {

					@Override
					public void userAction(boolean action) {
						sendRoomAction(0, targetUid, 3, "");
					}
				}, true);
	}
	
	/**
	 * A first back press closes the emoji panel if shown, otherwise hides the whole chat view;
	 * either way it returns false, so the event is not marked handled. Repeats and other keys go
	 * to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (emojiView.isShown()) {
				emojiView.setVisibility(View.GONE);
			} else {
				setVisibility(GONE);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bottom sheet 152dp tall with block, report and cancel; block and report each open their own
	 * confirmation.
	 */
	private void showBlockUserDialog() {
		DialogBuilder builder = new DialogBuilder();
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.layout_chat_block_user, null);
		TextView blockConfirm = (TextView) contentView
				.findViewById(R.id.tv_block_confirm);
		blockConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBlockConfirm(activity.getString(R.string.block_user_alert));
			}
		});
		TextView reportUser = (TextView) contentView
				.findViewById(R.id.tv_report_user);
		reportUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showReportConfirm(activity
						.getString(R.string.report_user_alert));
			}
		});
		TextView blockCancel = (TextView) contentView
				.findViewById(R.id.tv_block_cancel);
		blockCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		builder.showDialog(activity, contentView, 1.0f, Gravity.BOTTOM,
				LayoutParams.MATCH_PARENT, DensityUtils.dp2px(152.0f),
				R.style.dialog_transparent);
	}

	

	/**
	 * Removes the first message whose id equals msgId and redraws; a null id or no match changes
	 * nothing. Breaking right after the removal keeps the loop from indexing past the shrunken
	 * list.
	 */
	public void removeMessage(String msgId) {
		if (msgId == null) {
			return;
		}
		int size = messages.size();
		for (int i = 0; i < size; i++) {
			String id = messages.get(i).getId();
			if (msgId.equals(id)) {
				messages.remove(i);
				messageAdapter.setMessages(messages, true);
				messageList.setSelection(messageAdapter.getCount());
				break;
			}
		}
	}

	/**
	 * Handles taps on the record, send, input, emoji, gift and prop views.
	 */
	private class ChatClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The record button shows the block icon, so it opens the block and report sheet.
			case R.id.tv_liveroom_record:
				showBlockUserDialog();
				break;

			case R.id.btn_chat_send:
				emojiView.setVisibility(GONE);
				emojiButton.setImageResource(R.drawable.icon_emoji);
				long timestamp = System.currentTimeMillis() / 1000;

				// A resend from handleMenuItem puts its text in pendingText, which wins over the
				// input box.
				final String message = TextUtils.isEmpty(pendingText) ? inputEdit
						.getText().toString() : pendingText;
				// Whitespace-only text, such as three spaces, is not sent.
				if (message == null || message.equals("")
						|| message.matches("\\s*"))
					return;
				if (!chatSetting.isFlagSet(
						"4", userInfo.getUserId(),
						targetUid)) {
					Utils.showPromptDialog(activity,
							chatSetting.getTipText(116, targetType,
									userInfo.getGender(), "0"),
							activity.getString(R.string.have_card),
							activity.getString(R.string.leave_out));
				} else {
					long p_count = 0;
					if (messages != null && messages.size() != 0) {
						p_count = messages.get(messages.size() - 1).getSeq();
						p_count++;
					}
					ChatMessage chatMessage = new ChatMessage(roomId,
							targetUid, message,
							1,
							0, timestamp, roomId,"",12.0,13.0, userName, userInfo.getGender(), 0,
							"", "", p_count, userInfo.getNickname());
					chatMessage.setStatus(2);
					String dateTime = Utils.getCurrentDateTime();
					chatMessage.setDateTime(dateTime);

					// Here the message is stored before it joins the list, so a failed insert
					// leaves the list untouched.
					long id = -1;
					try {
						id = chatDao.insertMessage(chatMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (id < 0) {
						return;
					}

					if (userInfo != null) {
						ChatMessage chatItem = new ChatMessage(
								roomId, targetUid, message,
								1,
								2, timestamp, roomId,
								targetAvatar, userInfo.getGender(),
								targetName, targetRole,
								targetUid);
						// The conversation row carries ackMessage as its extra.
						chatItem.setExtra(ackMessage);
						chatItem.setDateTime(dateTime);
						if (TextUtils.isEmpty(pendingText)) {
							inputEdit.setText("");
						}
						try {
							chatDao.saveConversation(chatItem, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					chatMessage.setId("" + id);
					String msgHead = MessageFormatter.formatHead(chatMessage, userInfo.getNickname(), targetRole);
					chatSetting.setFlag(
							roomId, targetUid, "4");
					DelayedTaskScheduler.getInstance(activity.getApplicationContext())
							.schedule(targetUid, id, msgHead, chatDao);
					// The list is redrawn only after EmojiFormatter has loaded the emoji in this
					// message.
					messages.add(chatMessage);
					EmojiFormatter.ensureLoaded(chatMessage.getContent(),
							new EmojiFormatter.LoadCallback() {
								@Override
								public void onLoaded() {
									messageAdapter.setMessages(messages, true);
									messageList.setSelection(messageAdapter
											.getCount());
								}
							});
				}

				// pendingText is cleared on every path past the blank check, including the prompt
				// path.
				pendingText = "";
				break;
			case R.id.et_chat_context:
				// Focus is enabled here because initMessageList left the box unfocusable; the
				// emoji panel closes and the gift panel's views are removed before the keyboard
				// opens.
				inputEdit.setFocusable(true);
				inputEdit.setFocusableInTouchMode(true);
				inputEdit.requestFocus();
				emojiView.setVisibility(GONE);
				emojiButton.setImageResource(R.drawable.icon_emoji);
				addPanel.setVisibility(GONE);
				giftContainer.removeAllViews();
				giftButton.setImageResource(R.drawable.icon_gift);
				inputManager.showSoftInput(inputEdit, 0);
				break;
			case R.id.iv_input_emoji:
				messageList.setSelection(messageAdapter.getCount());
				// Opening emoji hides the send button and the keyboard, where 2 is
				// InputMethodManager.HIDE_NOT_ALWAYS, and hides the gift container without
				// removing its views.
				sendButton.setVisibility(View.GONE);
				inputEdit.setVisibility(View.VISIBLE);
				emojiButton.setImageResource(R.drawable.icon_emoji_pink);
				giftButton.setImageResource(R.drawable.icon_gift);
				addPanel.setVisibility(GONE);
				giftContainer.setVisibility(GONE);

				panelVisible = true;

				inputManager.hideSoftInputFromWindow(
						inputEdit.getWindowToken(), 2);
				emojiView.setVisibility(View.VISIBLE);
				break;
			case R.id.iv_chat_send_gift:
				inputManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// With gift data loaded the panel toggles; otherwise only a fetch starts, and
				// since the 20025 handler just stores the data, the panel opens on a later tap.
				if (Utils.isNetworkAvailable(activity)) {
					if (giftInfoLoaded) {
						toggleGiftPanel(0);
					} else {
						getGiftInfo();
					}
				} else {
					Utils.showToast(activity, R.string.no_connectivity_internet);
				}
				break;
			case R.id.iv_chat_prop:
				requestProps();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Menu items carry content, time and id in their intent extras. Item 0 copies content, 1
	 * deletes the row by id and time and then drops it from the list, and 2 resends by setting
	 * pendingText and clicking send, which sends and clears it.
	 */
	@Override
	public void handleMenuItem(MenuItem item) {
		String content = item.getIntent().getExtras().getCharSequence("content").toString();
		long time = item.getIntent().getExtras().getLong("time");
		String id = item.getIntent().getExtras().getString("id");
		switch (item.getItemId()) {
		case 0:
			((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(content);
			break;
		case 1:
			chatDao.deleteMessage(id, time);
			removeMessage(id);
			break;
		case 2:
			pendingText = content;
			sendButton.performClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	/**
	 * Reacts to the messaging connection's broadcasts while this view is attached. Sent and
	 * received messages reload the list from ChatDao rather than patching it, a failed send marks
	 * the matching message, and login or close updates the title.
	 */
	public class ChatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// isAttachedToWindow exists from API 19, so the check runs only there; on older
			// versions every broadcast is handled.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && !isAttachedToWindow()){
				return;
			}
			if ("com.alsania.send_openfiremsg_success".equals(intent
					.getAction())) {
				// Re-reads the newest rows, as many as are shown now, so the sent message appears
				// with its stored state; with 25 rows shown, 25 rows are read from offset 0.
				final List<ChatMessage> history = chatDao.queryMessages(
						roomId, targetUid, 0, messages.size());
				if (history != null && history.size() > 0) {
					EmojiFormatter.ensureLoaded(
							history.get(0).getContent(),
							new EmojiFormatter.LoadCallback() {
								@Override
								public void onLoaded() {
									// The field is replaced, not filled, so loadHistory's next
									// offset comes from this reloaded list.
									messages = history;
									Collections.reverse(messages);
									messageAdapter.setMessages(messages, true);
									messageList.setSelection(messageAdapter
											.getCount());
								}
							});
				}
				// For an ordered broadcast, aborting stops it from reaching lower-priority
				// receivers.
				abortBroadcast();
			} else if ("com.alsania.receive_openfiremsg".equals(intent
					.getAction())) {
				Bundle bundle = intent.getExtras();
				String fromUid = bundle.getString("from");
				int nType = bundle.getInt("type");
				// Only messages from the current partner are acknowledged, and not those of type
				// 4, the type ackPayload itself carries.
				if (Integer.parseInt(fromUid) == targetUid) {
					if(nType!=4) connection.sendMessage(targetUid+"",ackPayload,context);
					chatDao.updateReadState(1, targetUid, roomId);
				}
				// clear unread
				if (chatSetting.isFlagSet(
						"5",
						userInfo.getUserId(), targetUid)) {
					chatDao.clearUnread(userInfo.getUserId());
				}
				// One more row than currently shown is read so the arrived message fits; with 25
				// shown, 26 rows are read.
				final List<ChatMessage> history = chatDao.queryMessages(
						roomId, targetUid, 0, messages.size() + 1);
				if (history != null && history.size() > 0) {
					EmojiFormatter.ensureLoaded(
							history.get(0).getContent(),
							new EmojiFormatter.LoadCallback() {
								@Override
								public void onLoaded() {
									messages = history;
									Collections.reverse(messages);
									messageAdapter.setMessages(messages, true);
									messageList.setSelection(messageAdapter
											.getCount());
								}
							});
				}
				abortBroadcast();
			}
			else if ("com.alsania.action_openfire_msg_sendfail"
					.equals(intent.getAction())) {
				// The failed message is found by parsing each stored id; status 4 is set on the
				// first match, and the redraw goes through scrollHandler with the value 10 it
				// checks for.
				if (messages != null) {
					long id = intent.getLongExtra("msgid", -1);
					for (ChatMessage message : messages) {
						if (message.getId() != null && id == Long.parseLong(message.getId())) {
							message.setStatus(4);
							break;
						}
					}
				}
				android.os.Message scrollMsg = scrollHandler
						.obtainMessage();
				scrollMsg.obj = Float.valueOf(10);
				scrollHandler.sendMessage(scrollMsg);
				abortBroadcast();
			}
			else if ("com.alsania.action_openfire_login_success".equals(intent.getAction())) {
				titleView.setText(targetName);
			}else if ("com.alsania.action_openfire_connect_close".equals(intent.getAction())) {
				titleView.setText("未连接");
			} 
		}
	}

	/**
	 * Bound to one propList entry when created. On click it records the prop's type, then checks
	 * VIP level and stock; the dialog is always dismissed and dropped afterwards, cancel included.
	 */
	private class PropClickListener implements View.OnClickListener {

		private PropItem prop;

		public PropClickListener(int position) {
			prop = propList.get(position);
		}

		@Override
		public void onClick(View v) {
			propType = prop.getType();

			if (v.getId() != R.id.btn_cancle) {
				// A user whose VIP level is below the prop's gets an upgrade dialog; its positive
				// label is card_prop_alert4, so unless that string equals get_money_free,
				// confirming opens VIPActivity.
				if (userSession.getVip() < prop.getVipLevel()) {
					// show vip infor
					String level = null;
					// Levels 1 to 3 map to a label, and the same label fills two places in the
					// notice.
					if (prop.getVipLevel() == 1) {
						level = activity
								.getString(R.string.card_vip_level1);
					} else if (prop.getVipLevel() == 2) {
						level = activity
								.getString(R.string.card_vip_level2);
					} else if (prop.getVipLevel() == 3) {
						level = activity
								.getString(R.string.card_vip_level3);
					}
					String notice = activity.getString(R.string.card_prop_alert1)
							+ level
							+ activity.getString(R.string.card_prop_alert2)
							+ level + activity.getString(R.string.card_prop_alert3);
					showFreeMoneyDialog(notice, activity.getString(R.string.card_prop_alert4), activity.getString(R.string.negative));
				} else {
					// With none in stock the user sees tip 134 for this prop plus its price and
					// must confirm; otherwise the prop is used at once.
					if (prop.getCount() <= 0) {
						String executeReason = chatSetting.getTipText(134,
								prop.getId() + "");
						String notice = activity.getString(R.string.card_pay_alert1)
								+ prop.getPrice()
								+ activity.getString(R.string.card_pay_alert2);
						confirmAdminCommand(executeReason + notice, prop.getId());
					} else {
						sendAdminCommand(prop.getId());
					}
				}
			}
			propDialog.dismiss();
			propDialog = null;
		}
	}

	/**
	 * Resets recipient, template, selection and a count of 1 on every call. If the container holds
	 * the panel it is removed; otherwise a fresh panel is built and added, and the add and emoji
	 * panels close. uid 0 leaves the recipient for sendGift to pick.
	 */
	public void toggleGiftPanel(int uid){
		giftTargetUid = uid;
		giftTplId = 0;
		selectedGiftId = 0;
		giftCount = 1;
		if (giftContainer.getChildCount() > 0) {
			giftContainer.removeAllViews();
			giftButton.setImageResource(R.drawable.icon_gift);
		} else {
			giftButton.setImageResource(R.drawable.icon_gift_pink);
			initGiftPanel();
			giftContainer.setVisibility(VISIBLE);
			giftContainer.addView(giftView);
			panelVisible = true;
			addPanel.setVisibility(GONE);
			//隐藏表情字典面板
			emojiView.setVisibility(GONE);
			emojiButton.setImageResource(R.drawable.icon_emoji);
		}

	}
	
	/**
	 * Inflates a new panel each time it opens and adds one tab button per giftTabs key in map
	 * order. The first tab is selected and its gifts fill the pager at eight per page, with dots
	 * when there is more than one page.
	 */
	private void initGiftPanel(){
		giftView = View.inflate(activity, R.layout.view_liveroom_gift, null);
		tabLayout = (LinearLayout) giftView.findViewById(R.id.ll_show_addtab);
		moneyView = (TextView) giftView.findViewById(R.id.tv_show_gift_money);
		moneyView.setText(String.valueOf(goldMoney));
		giftPager = (ViewPager) giftView.findViewById(R.id.vp_show_gift_scroll);
		giftSendButton = (Button) giftView.findViewById(R.id.bt_show_send_bt);
		changeTargetLayout = (RelativeLayout) giftView.findViewById(R.id.rl_gift_changeP);
		personCountView = (TextView) giftView.findViewById(R.id.tv_show_gift_personP);
		pageIndicator = (RadioGroup) giftView.findViewById(R.id.radioGroup);
		GiftClickListener giftListener = new GiftClickListener();
		View rechargeButton = giftView.findViewById(R.id.tv_show_gift_recharge_tag);
		rechargeButton.setOnClickListener(giftListener );
		moneyView.setOnClickListener(giftListener);
		changeTargetLayout.setOnClickListener(giftListener);
		giftSendButton.setOnClickListener(giftListener );
		pageIndicator.removeAllViews();
		int i = 0;
		ScreenUtils.getScreenWidth(activity);

		Iterator<Map.Entry<String,ArrayList<GiftBean>>> it = giftTabs.entrySet().iterator();
		GiftTabListener listener = new GiftTabListener();
		for (; it.hasNext() && i <= 5; i++) {
			String title = it.next().getKey();
		}

		if (giftTabs != null) {
			it = giftTabs.entrySet().iterator();
			while (it.hasNext()) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(activity,50.0f),DensityUtils.dp2px(activity, 24.0f));
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				layoutParams.leftMargin = DensityUtils.dp2px(activity, 7.0f);
				layoutParams.rightMargin = DensityUtils.dp2px(activity, 7.0f);
				Map.Entry<String, ArrayList<GiftBean>> entry = it.next();
				String title = entry.getKey();
				Button textView = new Button(activity);
				textView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
				textView.setTextColor(Color.parseColor("#d4d4d4"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtils.dp2px(activity, 12.0f));
				textView.setText(title);
				textView.setPadding(0, 0, 0, 0);
				textView.setSingleLine();
				textView.setTag(entry);
				textView.setOnClickListener(listener);
				tabLayout.addView(textView,layoutParams);
			}
			Button v = (Button) tabLayout.getChildAt(0);
			v.setBackgroundResource(R.drawable.show_gift_tab_select);
			v.setTextColor(Color.WHITE);
			
			ArrayList<GiftBean> defaultGiftList = null;
			String defaultGiftTab = null;
			defaultGiftTab = v.getText().toString();
			defaultGiftList = giftTabs.get(defaultGiftTab);
			// Page count rounds up: 19 gifts give 19 / 8 = 2 full pages plus one, so 3; 16 gifts
			// give exactly 2.
			if(defaultGiftList.size() % 8 == 0){
				giftPageCount = defaultGiftList.size() / 8;
			} else {
				giftPageCount = (defaultGiftList.size()/8) + 1;
			}
			createPageDots(giftPageCount);
			giftPager.setOnPageChangeListener(new GiftPageListener());
			giftPager.setAdapter(new GiftPagerAdapter(activity,
					defaultGiftList, defaultGiftTab,
					new GiftItemView.GiftSelectListener() {

						@Override
						public void onGiftSelected(int giftId, int packCount,
								String category, String title,
								String note, String detail) {
							selectGift(giftId, packCount, category,
									title, note, detail);

						}
					}));
			// The offscreen limit equals the page count, so every page stays built while the panel
			// is open.
			giftPager.setOffscreenPageLimit(giftPageCount);
			selectedGiftId = 0;
		}

	}
	/**
	 * Called by the pager when a gift is tapped; stores the id, note, pack quantity and category
	 * that sendGift and the 20026 response read. title and detail are not kept.
	 */
	public void selectGift(int giftId, int packCount,
			String category, String title,
			String note, String detail) {
		selectedGiftId = giftId;
		this.giftNote = note;
		this.packCount = packCount;
		this.giftCategory = category;
	}
	
	/**
	 * Request 20025 for the logged-in user; the response fills giftTabs, giftTpls and goldMoney.
	 */
	public void getGiftInfo() {
		HashMap<Object, Object> param = new HashMap<Object, Object>();
		param.put("fuid", AppPreferences.loadLoginInfo(activity).getUserId());
		TaskRequest taskRequest = new TaskRequest(20025, param);
		sendRequest(taskRequest, activity, responseHandler);
	}
	
	
	/**
	 * 创建礼物展示页面点标
	 */
	private void createPageDots(int pageCount){

		// A single page gets no indicator, so dots are added only for two or more. The layout
		// params are built once and shared by every dot, and the first dot starts checked.
		if(pageCount > 1){
			for( int i = 0; i < pageCount; i++ ){
				RadioButton dot = new RadioButton(activity);
				dot.setButtonDrawable(new BitmapDrawable());
				dot.setBackgroundResource(R.drawable.show_gift_radio);
				if(dotParams == null){
					dotParams = new RadioGroup.LayoutParams(DensityUtils.dp2px(getContext(), 6.0f), DensityUtils.dp2px(getContext(), 6.0f));
					dotParams.leftMargin = DensityUtils.dp2px(getContext(), 10.0f);
				}
				dot.setLayoutParams(dotParams);
				pageIndicator.addView(dot);
			}
			((RadioButton)pageIndicator.getChildAt(0)).setChecked(true);
		}
	}
	/**
	 * 自定义数量对话框
	 */
	private void showCustomCountDialog(){
		// The input row and gift container are hidden while the dialog is open and shown again on
		// dismiss.
		findViewById(R.id.ll_input).setVisibility(GONE);
		giftContainer.setVisibility(GONE);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.show_defined_giftnum_layout, null);
		final DialogBuilder builder = new DialogBuilder();
		builder.showDialogFull(activity, view, 1.0f, Gravity.BOTTOM,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,0, R.style.dialog_transparent);
		final EditText et_defined_giftnum = (EditText) view.findViewById(R.id.et_defined_giftnum);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				findViewById(R.id.ll_input).setVisibility(VISIBLE);
				giftContainer.setVisibility(VISIBLE);
				giftButton.setImageResource(R.drawable.icon_gift);
			}
		});
		et_defined_giftnum.setFocusable(true);
		et_defined_giftnum.setFocusableInTouchMode(true);
		et_defined_giftnum.requestFocus();	
		dialogInputManager = (InputMethodManager) et_defined_giftnum.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard request is posted 100 ms later, after showDialogFull has run.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				dialogInputManager.showSoftInput(et_defined_giftnum, 0);
			}
		}, 100);		
		TextView tv_defined_sure = (TextView) view.findViewById(R.id.tv_defined_sure);
		tv_defined_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String s = et_defined_giftnum.getText().toString();
				// An empty field keeps the previous count; values over 3344 are refused with a
				// toast and 0 becomes 1. Entering 0 sets the count to 1, entering 12 sets 12.
				if (!TextUtils.isEmpty(s)) {
					if (Integer.parseInt(s) > 3344) {
						Utils.showToast(activity, "礼物数量至多3344");
						return;
					}
					if (Integer.parseInt(s) == 0) {
						s = "1";
					}
					giftCount = Integer.parseInt(s);
					personCountView.setText(""+giftCount);
				}
				builder.dismiss();
			}
		});
		et_defined_giftnum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typed values over 3344 are replaced with 3344 at once, with the cursor at the
				// end; typing 5000 shows 3344.
				if (s != null) {
					String str = s.toString();
					if (!TextUtils.isEmpty(str)) {
						if (Integer.parseInt(str) > 3344) {
							et_defined_giftnum.setText("3344");
							et_defined_giftnum.setSelection("3344".length());
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	/**
	 * Lists giftTpls in a popup above the anchor; the popup and row params are created once and
	 * reused, the adapter rebuilt each call. A template with count 0 shows its note and, when
	 * picked, opens the custom count dialog; others set giftCount directly.
	 */
	@SuppressLint("InflateParams")
	private void showCountPopup(View view){
		if (countPopup == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = mLayoutInflater.inflate(R.layout.group_list, null);
			countList = (ListView) contentView.findViewById(R.id.lv_show);
			countPopup = new PopupWindow(contentView,
					DensityUtils.dp2px(activity, 108.0f), DensityUtils.dp2px(activity, 163.0f));
		}
		if (itemParams == null) {
			itemParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 33.0f));
		}
		countList.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(activity, R.layout.show_popup_item, null);
					convertView.setLayoutParams(itemParams);
				}
				TextView textView = (TextView) convertView;
				if(giftTpls.get(position).count == 0){
					textView.setText(giftTpls.get(position).note);
				}else{
					textView.setText("" + giftTpls.get(position).count);
				}
				textView.setTag(giftTpls.get(position));
				convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Utils.isFastDoubleClick()){
						return;
					}
					GiftTpls gt = (GiftTpls) v.getTag();
					if(gt != null){
						giftTplId = gt.gifttpl_id;
						giftCount = gt.count;
					}
					countPopup.dismiss();
					if (giftCount == 0) {
						showCustomCountDialog();
					} else {
						personCountView.setText("" + giftCount);
					}
				}
			});
			
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return giftTpls.get(position).note;
			}
			
			@Override
			public int getCount() {
				return giftTpls.size();
			}
		});
		countPopup.setFocusable(true);
		countPopup.setOutsideTouchable(true);
		// 必须为popuwindow设置一个背景才能点击外部使其消失
		countPopup.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// Puts the popup's right edge on the anchor's right edge and its bottom on the anchor's
		// top. An anchor at x 500, y 900, 100 wide, with a 324 by 489 popup, gives 276 and 411.
		int popW = location[0] + view.getWidth() - countPopup.getWidth();
		int popH = location[1] - countPopup.getHeight();
		countPopup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, popW, popH);
	}

	
	/**
	 * 送礼物
	 */
	public void sendGift(){
		// Builds request 20026 from the current selection; the recipient falls back to the partner
		// in targetUsers and the template to the first in giftTpls.
		if(giftTargetUid == 0 && targetUsers != null){
			giftTargetUid = targetUsers.get(0).getUid();
		}

		if(giftTplId == 0){
			giftTplId = giftTpls.get(0).gifttpl_id;
		}
		
		HashMap<Object, Object> param = new HashMap<Object, Object>();
		// Pack gifts send category 999 and need enough stock: with 3 in the pack, a count of 5
		// toasts and sends nothing, while a count of 3 is sent.
		if(packCount > 0){
			if (packCount >= giftCount) {
				param.put("category", "999");
				param.put("fuid", giftTargetUid);
				param.put("giftid", selectedGiftId);
				param.put("gifttpl_id", giftTplId);
				param.put("giftcount", giftCount);
			} else 
			{
				Utils.showToast(activity, R.string.toast_text_pack_gift_lacked);
				return;
			}
		} else {
			param.put("fuid", giftTargetUid);
			param.put("giftid", selectedGiftId);
			param.put("gifttpl_id", giftTplId);
			param.put("giftcount", giftCount);
		}

		TaskRequest taskRequest = new TaskRequest(20026, param);
		sendRequest(taskRequest, activity, responseHandler);
	}
	
	/**
	 * Adds the simple class name of this view as activityName to the request, then hands it to
	 * RequestDispatcher with the handler that receives the result. With no connection a toast is
	 * shown first, and the request is still dispatched.
	 */
	public void sendRequest(TaskRequest request, Context context, Handler handler) {
		if (!Utils.isConnected(context.getApplicationContext())) {
			Utils.showToast(context,
					context.getResources().getString(R.string.no_connectivity_internet));
		}
		request.getParams().put("activityName", getClass().getSimpleName());
		LogUtils.logInfo("activityName----->",getClass().getSimpleName());
		RequestDispatcher.sendRequestWithHandler(request, context, handler);
	}

	
	/**
	 * Ignores rapid repeat taps. Money and recharge open recharge after closing bottomDialog if
	 * one exists; send requires a selected gift; the count area opens the count popup.
	 */
	class GiftClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			if(Utils.isFastDoubleClick()){
				return;
			}
			switch (v.getId()) {
			case R.id.tv_show_gift_money:
			case R.id.tv_show_gift_recharge_tag:
				if(bottomDialog != null){
					bottomDialog.dismiss();
				}
				GoldHelper.openRecharge(activity);
				break;
			case R.id.bt_show_send_bt:
				if (selectedGiftId == 0 ) {
					Toast.makeText(activity, "请选择礼物！", Toast.LENGTH_SHORT).show();
					return;
				}
				sendGift();
				break;
			case R.id.rl_gift_changeP:
				showCountPopup(v);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Restyles every tab as unselected, highlights the tapped one and clears the gift selection.
	 * The tapped tab's list, read from the map entry in its tag, replaces the pager with
	 * recomputed pages and dots.
	 */
	class GiftTabListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			if(Utils.isFastDoubleClick()){
				return;
			}
			for (int i = 0; i < tabLayout.getChildCount(); i++) {
				tabLayout.getChildAt(i).setBackgroundDrawable(null);
				((Button) tabLayout.getChildAt(i)).setTextColor(Color.parseColor("#d4d4d4"));
			}
			String title = ((Map.Entry<String, ArrayList<GiftBean>>) v.getTag()).getKey();
			selectedGiftId = 0;
			pageIndicator.removeAllViews();

			v.setBackgroundResource(R.drawable.show_gift_tab_select);
			((Button)v).setTextColor(Color.WHITE);

			ArrayList<GiftBean> giftlist = ((Map.Entry<String, ArrayList<GiftBean>>) v
					.getTag()).getValue();
			if(giftlist.size() % 8 == 0){
				giftPageCount = giftlist.size() / 8;
			} else {
				giftPageCount = (giftlist.size()/8) + 1;
			}
			createPageDots(giftPageCount);
			giftPager.setAdapter(new GiftPagerAdapter(
					activity, giftlist, title,
					new GiftItemView.GiftSelectListener() {

						@Override
						public void onGiftSelected(int giftId, int packCount,
								String category, String title,
								String note,
								String detail) {
							selectGift(giftId, packCount, category,
									title, note,
									detail);

						}
					}));
			giftPager.setOffscreenPageLimit(giftPageCount);
		}
	}
	
	/**
	 * Only page selection matters: the dot at the selected position modulo the page count is
	 * checked.
	 */
	class GiftPageListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			
		}

		@Override
		public void onPageSelected(int position) {
			((RadioButton)pageIndicator.getChildAt(position % giftPageCount)).setChecked(true);
		}

	}
	


}
