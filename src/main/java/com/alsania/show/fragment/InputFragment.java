/*
 * Drives the input and purchase panels of a live audio room: the chat bar with its emoji and danmu
 * modes, the gift dialog with its tabs, pages, receivers and custom counts, the guard and vehicle
 * prop dialog, and the song request dialog. Most actions build a parameter map and queue a
 * TaskRequest on the hosting AudioShowActivity together with messageHandler. Replies come back
 * through handleResponse, which switches on the service code. A few calls use HttpRequest2
 * directly and read the JSON in their own callbacks. Fields such as targetUid, giftId, giftCount,
 * bagCount and the song page offsets carry selection state between clicks, requests and replies.
 * bindViews fills the chat views, the shared click listener and the default receiver that the
 * later calls rely on.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.adapter.CheckSongAdapter;
import com.alsania.adapter.ClickSongAdapter;
import com.alsania.data.PointSong;
import com.alsania.data.Song;
import com.alsania.data.UserInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.image.ImageLoader2;
import com.alsania.net.ApiConfig;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.resource.ResourceManager;
import com.alsania.service.TaskRequest;
import com.alsania.show.adapter.GiftPagerAdapter;
import com.alsania.show.adapter.ShowPropInputPagerAdapter;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.bean.ShowProp;
import com.alsania.show.bean.UserBean;
import com.alsania.show.im.ImMessage;
import com.alsania.show.view.GiftComboView;
import com.alsania.ui.JoinTeamGroupActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.emoji.BitmapEmojiFormatter;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.GiftPackActivity;
import com.alsania.ui.show.ShowSettingActivity;
import com.alsania.ui.view.EmojiView;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;
import com.alsania.view.DialogBuilder;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.RedPacketDialog;
import com.alsania.view.ReportDialog;
import com.alsania.view.SoftKeyboardWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the scroll listener and the header-refresh listener of the two song lists, so
 * onScroll and onHeaderRefresh branch on songTab to tell which list fired.
 */
public class InputFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * One shared instance, created in bindViews and attached to the chat bar and to most gift
	 * dialog views; it switches on view id.
	 */
	private ActionClickListener actionClickListener;

	/**
	 * Login info loaded in bindViews; it supplies the uid and nickname for requests and the chat
	 * length, frequency and repeat limits and their tips.
	 */
	private UserInfo userManager;

	private AudioShowActivity audioActivity;

	private InputMethodManager inputMethodManager;

	public RelativeLayout inputLayout;// 聊天
	private ImageView switchEmojiView;	//切换表情按钮
	private ImageView danmuView;	//弹幕
	private EditText chatInput;
	private EmojiView emojiView;// emoji面板
	private boolean emojiMode; //为true时显示软键盘，表情面板隐藏
	private View hideInputView;
	private boolean danmuMode; //是否处于弹幕模式
	private boolean atMode;	//是否处于@模式
	/**
	 * Nickname that follows the '@' put in by replyTo; its length is subtracted when checking the
	 * length of a low-grade user's message.
	 */
	private String atTarget;

	private Context context;
	private TextView changeReceiverView;//更换收礼物的人
	private RadioGroup pageIndicator;
	private Button backpackButton;
	private TextView giftCountTagView;
	private TextView giftMoneyView;
	private TextView propMoneyView;
	private TextView receiverNameView;
	private HorizontalScrollView tabScrollView;
	private LinearLayout addTabLayout;
	/**
	 * Uid of the first anchor, set in bindViews. It is the fuid of chat and danmu requests and the
	 * fallback gift receiver.
	 */
	public int anchorUid;
	private TextView giftTitleView;
	/**
	 * 0 means no receiver was picked, which sendGift resolves to the anchor; -1 sends chat text
	 * through sendChatMessage instead of a chat packet.
	 */
	private int targetUid = 0;	//收礼人UID
	private TextView receiverCountView;
	/**
	 * Label of the selected gift tab. The send button saves it, and the next showGiftDialog reads
	 * it back to preselect that tab.
	 */
	public String currentTab;
	private String anchorNickname;
	/**
	 * Starts with the anchor (added in bindViews) and grows through addReceiver; it backs the
	 * receiver popup of the gift dialog.
	 */
	private ArrayList<UserBean> receivers = new ArrayList<UserBean>();
	/**
	 * True while the chat panel (or the custom count dialog's keyboard) is open; the keyboard
	 * listener reads it to decide whether to close the panel.
	 */
	private boolean inputShown = false;
	/**
	 * Prop lists keyed by category name, filled by the 20007 reply. Null makes the next guard or
	 * vehicle action request them again; a successful purchase (10085) clears it.
	 */
	private LinkedHashMap<String, ArrayList<ShowProp>> propListMap;
	public DialogBuilder giftDialog;
	private View giftRootView;
	private View giftView;
	private View giftListView;
	private ListView giftGridView;
	private View giftCoverView;
	/**
	 * Set by requestTeamInfo and cleared by the 200029 reply, so only one team lookup is in flight
	 * at a time.
	 */
	private boolean joiningArmyGroup;	//是否正在请求军团数据
	private int myUid;

	//礼物
	private ViewPager giftPager;
	/**
	 * 0 means no gift is selected; sendGift and the send button do nothing in that case.
	 */
	private int giftId = 0;
	private int giftType;
	/**
	 * Template id sent as gifttpl_id. It defaults to the first template and changes when a count
	 * is picked from the popup.
	 */
	private int giftTplId = 0;
	/**
	 * Count sent with the gift. Picking a template whose count is 0 leaves this at 0 until the
	 * custom count dialog sets it.
	 */
	private int giftCount = 1;
	/**
	 * Remaining count of the selected bag gift, 0 for a paid gift. Its sign chooses the request
	 * path in sendGift.
	 */
	private int bagCount = 0;
	/**
	 * Bag gifts keyed by tab label, filled by the bag fetch or by a gift reply's gift_list.
	 */
	private HashMap<String, ArrayList<GiftBean>> bagGifts = null;
	/**
	 * Rebuilt in showGiftDialog to hold only the bag entry, which becomes the backpack button's
	 * tag.
	 */
	private HashMap<String, ArrayList<GiftBean>> giftMap =  new HashMap<String, ArrayList<GiftBean>>();
	/**
	 * Holds the song request dialog; sendGift, prop purchase and recharge clicks dismiss it when
	 * it is set.
	 */
	private DialogBuilder giftPopup;

	private AbsListView.LayoutParams tabLayoutParams;
	private int role;
	private int armyGroupId;
	private int propType;

	/**
	 * Time of the last throttled chat send; compared with the user's interval limit.
	 */
	private long lastSendTime = 0;
	/**
	 * Last text put into a chat packet, used to reject an identical message from low-grade users.
	 */
	private String lastMessage = "";
	/**
	 * Last non-empty chat text sent by sendChatMessage or sendDanmu; it is reused when the input
	 * box is empty at send time.
	 */
	private String chatNote;

	/**
	 * Cleared when the user card dialog opens and set again by resetUserCard, so only one card
	 * opens at a time.
	 */
	private boolean userCardAllowed = true;
	private String giftPicUrl;
	private View giftCountParentView;
	/**
	 * Set when a gift request is queued and cleared in the 20006 reply; while set, sendGift queues
	 * nothing.
	 */
	private boolean sendingGift = false;
	/**
	 * Set when a count-0 template opens the custom count dialog; the next showGiftCombo consumes
	 * it and skips the combo once.
	 */
	private boolean customCountPending;
	/**
	 * True while the custom count dialog is up; exposed through isCustomNumberShowing.
	 */
	private boolean customCountShowing;

	private ImageLoader imageLoader;

	/**
	 * Free danmu count from the flyscreen endpoint; it chooses between the two danmu hints.
	 */
	private int freeDanmuCount;

	/**
	 * Number of 8-gift pages in the current pager; the page listener uses it to map a page to its
	 * indicator dot.
	 */
	private int pageCount = 0;
	private RadioGroup.LayoutParams indicatorParams;
	/**
	 * Type of the gift dialog now shown (1 gifts, 3 props), so a repeat request for the same type
	 * is ignored.
	 */
	private int dialogType;

	/**
	 * Running total of gifts sent in the current combo; clearGiftCombo resets it.
	 */
	public int sentCount = 0;
	private GiftComboView giftCombo;

	/**
	 * Receives the replies of every queued TaskRequest. msg.what carries the service code, and
	 * msg.obj the response map.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets the field to null, so a reply delivered afterwards is dropped here.
			if (InputFragment.this.messageHandler == null) {
				return;
			}
			// what 0 is skipped; the gift code clears pending what-0 messages whenever the
			// selection or tab changes.
			if (msg.what != 0) {
				handleResponse(msg.what, msg.obj, msg.arg1);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host is cast to AudioShowActivity, so this fragment only works inside that activity.
		// These fields are assigned before super.onCreate runs.
		audioActivity = (AudioShowActivity) getActivity();
		context = audioActivity.getApplicationContext();
		imageLoader = ImageLoader.getInstance(context);
		myUid = AppPreferences.loadLoginInfo(context).getUid();
		registerKeyboardListener();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View createContentView() {
		return View.inflate(context, R.layout.show_input, null);
	}

	public void bindViews() {
		// The first anchor of the room becomes the default receiver and the first entry of
		// receivers.
		targetUid = audioActivity.roomInfo2.getAnchors().get(0).getAnchor_uid();
		anchorNickname = audioActivity.roomInfo2.getAnchors().get(0).getAnchor_nickname();
		anchorUid = targetUid;

		UserBean anchor = new UserBean();
		anchor.setUid(anchorUid);
		anchor.setNickname(anchorNickname);
		receivers.add(anchor);

		// 输入框面板控件
		inputLayout = (RelativeLayout) findContentView(R.id.rl_input);
		hideInputView = findContentView(R.id.view_hide_input);
		switchEmojiView = (ImageView) findContentView(R.id.iv_chat_switch);
		chatInput = (EditText) findContentView(R.id.et_chat_context);
		danmuView = (ImageView) findContentView(R.id.iv_danmu);
		TextView sendButton = (TextView) findContentView(R.id.btn_chat_send);
		emojiView = (EmojiView) findContentView(R.id.emoji_view);
		// Dot size and margin for the page indicator, 4dp each; updateIndicator builds these again
		// if they are missing.
		indicatorParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(context, 4.0F),
                DensityUtils.dip2px(context, 4.0F));
		indicatorParams.leftMargin = DensityUtils.dip2px(context, 4.0F);
		inputMethodManager = (InputMethodManager) chatInput.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		userManager = AppPreferences.loadLoginInfo(audioActivity);

        // Only room roles 0, 1 and 2 are copied; any other value leaves role at its default of 0.
        if(audioActivity.roomInfo2.getRole()==1){
            role = 1;
        }else if(audioActivity.roomInfo2.getRole()==2){
            role = 2;
        }else if(audioActivity.roomInfo2.getRole()==0){
            role = 0;
        }

		actionClickListener = new ActionClickListener();
        sendButton.setOnClickListener(actionClickListener);
        switchEmojiView.setOnClickListener(actionClickListener);
        chatInput.setOnClickListener(actionClickListener);
        hideInputView.setOnClickListener(actionClickListener);
		emojiView.setOnEmojiClickListener(new EmojiView.EmojiClickListener() {

			@Override
			public void onEmojiClick(String emojiId) {
				// The emoji id is turned into a bitmap span and appended at the end of the input,
				// not at the caret.
				chatInput.append(BitmapEmojiFormatter.buildBitmapSpannable(emojiId));
			}
		});

		danmuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips danmu mode. The hint shows the free count only when the count is
				// above 0, e.g. 3 free gives the "with free" hint formatted with 3.
				danmuMode = !danmuMode;
				if (danmuMode) {
					danmuView.setImageResource(R.drawable.icon_danmu_pink);
					if (freeDanmuCount > 0) {
						chatInput.setHint(String.format(getString(R.string.danmu_hint_with_free_danmu), freeDanmuCount));
					} else {
						chatInput.setHint(R.string.danmu_hint_without_free_danmu);
					}
				} else {
					danmuView.setImageResource(R.drawable.icon_danmu_gray);
					chatInput.setHint(getResources().getString(R.string.input_hint_txt));
				}
			}
		});
		// Fetches the free danmu count once when binding, so the hint is right the first time
		// danmu mode is turned on.
		requestFreeDanmuCount();
	}

	@SuppressWarnings("unchecked")
	public void showGiftDialog(int uid, final int type) {
		// Asking again for the type already shown is ignored; asking for the other type dismisses
		// the open dialog and builds a new one.
		if (giftDialog != null && giftDialog.isShowing()) {
			if (dialogType == type)
				return;
			giftDialog.dismiss();
		}
		// Each call builds a fresh DialogBuilder and inflates a fresh view, so all view fields
		// below point at the newest dialog.
		audioActivity.hideMoreDialogSilently();
		dialogType = type;
		targetUid = uid;
		giftDialog = new DialogBuilder();
		View view = null;
		if (type == 1) {
			view = View.inflate(audioActivity, R.layout.show_gift_dialog, null);
			// Type 1 passes the gift view height plus its hint height to applyVolume; the dismiss
			// listener passes 0 again.
			audioActivity.applyVolume(getResources().getDimensionPixelSize(R.dimen.gift_view_height) + getResources().getDimensionPixelSize(R.dimen.gift_view_hint_height));
		} else {
			view = View.inflate(audioActivity,
					R.layout.show_other_function_dialog, null);
		}
		tabScrollView = (HorizontalScrollView) view
				.findViewById(R.id.scrollv_show_addtab);
		addTabLayout = (LinearLayout) view.findViewById(R.id.ll_show_addtab);
		LinearLayout tabLayout = (LinearLayout) view
				.findViewById(R.id.ll_show_tab);
		giftTitleView = (TextView) view.findViewById(R.id.tv_title_luck);
		backpackButton = (Button) view.findViewById(R.id.bt_back_pack);
		giftMoneyView = (TextView) view.findViewById(R.id.tv_show_gift_money);
		propMoneyView = (TextView) view.findViewById(R.id.tv_show_prop_money);
		giftPager = (ViewPager) view
				.findViewById(R.id.vp_show_gift_scroll);
		Button sendView = (Button) view
				.findViewById(R.id.bt_show_send_bt);
		RelativeLayout changeReceiverLayout = (RelativeLayout) view.findViewById(R.id.rl_gift_changeP);
		receiverCountView = (TextView) view.findViewById(R.id.tv_show_gift_personP);
		giftCountTagView = (TextView) view.findViewById(R.id.tv_show_gift_count_tag);
		receiverNameView = (TextView) view.findViewById(R.id.tv_gift_receiver);
		changeReceiverView = (TextView) view.findViewById(R.id.bt_show_gift_changeP);
		RelativeLayout receiverLayout = (RelativeLayout) view.findViewById(R.id.rv_gift_receiver);
		ImageView giftRechargeView = (ImageView) view.findViewById(R.id.iv_show_gift_recharge);
		pageIndicator = (RadioGroup) view.findViewById(R.id.radioGroup);

		giftGridView = (ListView) view.findViewById(R.id.select_gift_list_view);
		giftListView = view.findViewById(R.id.ll_gift_list);
		giftRootView = view.findViewById(R.id.rl_gift_root);
		giftView = view.findViewById(R.id.rl_gift);
		giftCoverView = view.findViewById(R.id.view_gift_cover);
		// These views are looked up by id and may be absent from the inflated layout, hence the
		// null checks.
		if (giftRootView != null) {
			giftRootView.setOnClickListener(actionClickListener);
		}
		if (giftView != null) {
			giftView.setOnClickListener(actionClickListener);
		}
		if (giftCoverView != null) {
			giftCoverView.setOnClickListener(actionClickListener);
		}

		// Both balance labels show the room's current money; the 20006 reply updates them after
		// each gift.
		giftMoneyView.setText(String.valueOf(audioActivity.roomInfo2.getMoney()));
		propMoneyView.setText(String.valueOf(audioActivity.roomInfo2.getMoney()));
		receiverNameView.setText(anchorNickname);
		receiverLayout.setOnClickListener(new ActionClickListener());
        view.findViewById(R.id.tv_show_gift_recharge_tag).setOnClickListener(actionClickListener);
		giftMoneyView.setOnClickListener(actionClickListener);
		giftRechargeView.setOnClickListener(actionClickListener);
		changeReceiverLayout.setOnClickListener(actionClickListener);
		sendView.setOnClickListener(actionClickListener);
		sendView.setVisibility(View.VISIBLE);

		GiftTabClickListener tabListener = new GiftTabClickListener(type);
		// The indicator, pending what-0 messages and the combo are cleared before the pager is
		// filled again, so no state from the previous dialog remains.
		pageIndicator.removeAllViews();
		messageHandler.removeMessages(0);
		clearGiftCombo();
		if (type == 1) {
			if (this.audioActivity.giftTemplates != null && this.audioActivity.giftTemplates.size() > 0) {
				// The first gift template is the default count; a template count of 0 is shown and
				// sent as 1.
				giftTplId = this.audioActivity.giftTemplates.get(0).gifttpl_id;	//默认选中第一个
				giftCount = this.audioActivity.giftTemplates.get(0).count;
				if (giftCount == 0) {
					giftCount = 1;
				}
				receiverCountView.setText("" + giftCount);
			}
			giftId = 0;
			view.findViewById(R.id.rl_show_gift_change_count).setVisibility(View.VISIBLE);
			view.findViewById(R.id.rl_show_prop_change_count).setVisibility(View.GONE);

			String pk_str = getString(R.string.tex_packsack);
			// The bag entry is moved into giftMap and stored as the backpack button's tag, so the
			// button works like the other tabs.
			if (bagGifts != null && bagGifts.containsKey(getString(R.string.tex_packsack))) {
				/**
				 * 背包礼物显示到一个tab中
				 */
				giftMap.clear();
				giftMap.put(pk_str, bagGifts.get(pk_str));
				for(final Map.Entry<String, ArrayList<GiftBean>> entry : giftMap.entrySet()){
					backpackButton.setTag(entry);
					backpackButton.setOnClickListener(tabListener);
				}
			}
			if (this.audioActivity.giftsByType != null && this.audioActivity.giftsByType.size() > 0) {
				// Saved tab label from the last send, used to preselect that tab.
				final String tab = AppPreferences.getGiftTab();
				int selectTabIndex = 0;
				int i = 0;
				for (final Map.Entry<String, ArrayList<GiftBean>> entry : this.audioActivity.giftsByType
						.entrySet()) {
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
							DensityUtils.dip2px(context, 50.0F),
							DensityUtils.dip2px(context, 25.0F));
					lp1.gravity = Gravity.CENTER_VERTICAL;
					lp1.leftMargin = DensityUtils.dp2px(4.0F);
					lp1.rightMargin = DensityUtils.dp2px(5.0F);
					String str = entry.getKey();
					final Button button = new Button(getContext());
					button.setText(str);
					// Each tab starts unselected; selectGiftTab highlights the chosen one after
					// the loop.
					setTabSelected(button, false);
					button.setSingleLine();
					button.setTag(entry);
					button.setGravity(Gravity.CENTER);
					button.setPadding(0, 0, 0, 0);
					button.setOnClickListener(tabListener);
					// Records the index of the tab whose label matches the saved one; with no
					// match selectTabIndex stays 0.
					if (str.equals(tab)) {
						selectTabIndex = i;
					}
					i++;
					addTabLayout.addView(button, lp1);
				}
				Button selectButton = null;
				// With no saved tab, or one other than "背包", the tab at selectTabIndex is chosen;
				// a saved "背包" chooses the backpack button.
				if (TextUtils.isEmpty(tab) || !"背包".equals(tab)) {
					selectButton = (Button) addTabLayout
							.getChildAt(selectTabIndex);
				} else {
					selectButton = backpackButton;
				}
				String gifttext = ((Map.Entry<String, ArrayList<GiftBean>>) selectButton
						.getTag()).getKey();
				ArrayList<GiftBean> gifts = ((Map.Entry<String, ArrayList<GiftBean>>) selectButton
						.getTag()).getValue();
				// When the bag tab is chosen but holds no gifts, selection falls back to the first
				// regular tab.
				if ("背包".equals(gifttext) && (gifts == null || gifts.size() == 0)) {
					selectButton = (Button) addTabLayout.getChildAt(0);
					gifttext = ((Map.Entry<String, ArrayList<GiftBean>>) selectButton
							.getTag()).getKey();
					gifts = ((Map.Entry<String, ArrayList<GiftBean>>) selectButton
							.getTag()).getValue();
				}
				if (selectButton != null) {
					selectGiftTab(selectButton);
				}
				// Without a gift list the method returns here, before the dialog is shown.
				if (gifts == null){
					return;
				}
				final int position = selectTabIndex;
				// Tabs past index 4 are scrolled into view after 200 ms, 54dp per extra tab; e.g.
				// index 6 scrolls 108dp.
				if (selectTabIndex > 4) {
					// 选中的tab不在可见范围内时滚动过去
					tabScrollView.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (tabScrollView != null) {
								tabScrollView
										.scrollBy(
												DensityUtils.dp2px(54.0F) * (position - 4), 0);
							}
						}
					}, 200);
				}
				// Pages hold 8 gifts each, rounded up: 16 gifts give 2 pages, 17 give 3.
				if (gifts.size() % 8 == 0) {
					pageCount = gifts.size() / 8;
				} else {
					pageCount = gifts.size() / 8 + 1;
				}
				updateIndicator(pageCount);
				giftPager.setOnPageChangeListener(new GiftPageChangeListener());
				giftPager.setAdapter(new GiftPagerAdapter(context,
						gifts, gifttext,
						this));
				// All pages are kept offscreen, so flipping pages does not rebuild them.
				giftPager.setOffscreenPageLimit(pageCount);
			}

		} else if (type == 3) {
			// Type 3 shows props instead of gifts; the gift tabs and gift count row are hidden,
			// and the prop row is shown.
			if (propListMap != null) {
				view.findViewById(R.id.rl_show_gift_change_count).setVisibility(View.GONE);
				view.findViewById(R.id.rl_show_prop_change_count).setVisibility(View.VISIBLE);
				tabLayout.setVisibility(View.GONE);
				ArrayList<ShowProp> propLessMap = null;
				// propType 3 reads the "座驾" list, any other value the "守护" list; onDialogAction
				// sets 3 for vehicles and 2 for guards.
				if (propType == 3) {
					propLessMap = propListMap.get("座驾");
				} else {
					propLessMap = propListMap.get("守护");
				}
				if (propLessMap != null) {
					if (propLessMap.size() % 8 == 0) {
						pageCount = propLessMap.size() / 8;
					} else {
						pageCount = propLessMap.size() / 8 + 1;
					}
					updateIndicator(pageCount);
					giftPager
							.setOnPageChangeListener(new GiftPageChangeListener());
					giftPager
							.setAdapter(new ShowPropInputPagerAdapter(context,
									propLessMap, this));
				}
				// The prop dialog's extra button opens recharge.
				view.findViewById(R.id.bt_show_prop_bt).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								GoldHelper.openRecharge(
										audioActivity);
							}
						});
			}
		}
		giftDialog.showDialogFull(audioActivity, view, 1.0F, Gravity.BOTTOM,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
				R.style.dialog_transparent);
		// The listener is set after showDialogFull, so it applies from this dialog's first dismiss
		// onward.
		giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only the gift dialog changed the volume area, so only type 1 resets it to 0 when
				// dismissed.
				if (type == 1) {
					audioActivity.applyVolume(0);
				}
				audioActivity.hideMenuDialog();
				audioActivity.showBottomBar();
			}
		});
	}

	/**
	 * Handles taps on gift tabs and the backpack button; each tab's tag is a Map.Entry of label to
	 * gift list.
	 */
	class GiftTabClickListener implements View.OnClickListener {

		private int type;

		public GiftTabClickListener(int pos) {
			type = pos;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// Ignores taps that follow too closely, and taps on the tab already selected.
			if(Utils.isFastClick()){
				return;
			}
			Button button = (Button) v;
			String text = button.getText().toString();
			if (!TextUtils.isEmpty(currentTab) && currentTab.equals(text)) {
				return;
			}
			selectGiftTab(button);
			String title = ((Map.Entry<String, ArrayList<GiftBean>>) v.getTag())
					.getKey();
			// Changing tabs clears the selected gift, so the send button asks for a choice again.
			giftId = 0;
			if (type == 1) {
				ArrayList<GiftBean> gifts = ((Map.Entry<String, ArrayList<GiftBean>>) v
						.getTag()).getValue();
				// Same 8-per-page rounding as in showGiftDialog, e.g. 9 gifts give 2 pages.
				if (gifts.size() % 8 == 0) {
					pageCount = gifts.size() / 8;
				} else {
					pageCount = gifts.size() / 8 + 1;
				}
				updateIndicator(pageCount);
				// A tab change ends any running combo, so counts from the old tab are not carried
				// over.
				messageHandler.removeMessages(0);
				clearGiftCombo();
				giftPager.setAdapter(new GiftPagerAdapter(context,
						gifts, title, InputFragment.this));
				giftPager.setOffscreenPageLimit(pageCount);
			}
		}
	}

	/**
	 * Sets currentTab, shows the luck title for the "幸运" tab and the ordinary title otherwise,
	 * then highlights only this button.
	 */
	private void selectGiftTab(Button button) {
		currentTab = button.getText().toString();
		if ("幸运".equals(currentTab)) {
			showGiftTitle(audioActivity.getString(R.string.luck_gift_title_txt));
		} else {
			showGiftTitle(audioActivity.getString(R.string.ordinary_gift_title_txt));
		}
		for (int i = 0; i < addTabLayout.getChildCount(); i++) {
			setTabSelected(((Button) addTabLayout.getChildAt(i)), false);
		}
		setTabSelected(backpackButton, false);

		// Clears the indicator dots; callers rebuild them with updateIndicator after the new page
		// count is known.
		pageIndicator.removeAllViews();
		setTabSelected(button, true);
	}

	/**
	 * A selected tab gets the tab background, the selected color and 13dp text; an unselected one
	 * has no background and 12dp text.
	 */
	private void setTabSelected(Button button, boolean selectFlag) {
		if (selectFlag) {
			button.setBackgroundResource(R.drawable.icon_gift_tab_bg);
			button.setTextColor(getResources().getColor(R.color.color_room_gift_tex_selected));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(13.0F));
		} else {
			button.setBackgroundDrawable(null);
			button.setTextColor(getResources().getColor(R.color.color_room_gift_name_unselect));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(12.0F));
		}
	}

	/**
	 * Keeps the radio dots in step with the pager.
	 */
	class GiftPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * The page index is taken modulo pageCount, e.g. page 4 with 3 pages checks dot 1.
		 */
		@Override
		public void onPageSelected(int pos) {
			((RadioButton) pageIndicator.getChildAt(pos % pageCount)).setChecked(true);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Dots are added only for more than one page, so a single page shows none; all dots share one
	 * LayoutParams instance.
	 */
	private void updateIndicator(int count) {
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				RadioButton radioButton = new RadioButton(context);
				radioButton
						.setBackgroundResource(R.drawable.show_gift_radio);
				if (indicatorParams == null) {
					indicatorParams = new RadioGroup.LayoutParams(
							DensityUtils.dip2px(context, 4.0F),
							DensityUtils.dip2px(context, 4.0F));
					indicatorParams.leftMargin = DensityUtils.dip2px(context, 4.0F);
				}
				radioButton.setLayoutParams(indicatorParams);
				pageIndicator.addView(radioButton);
			}
			((RadioButton) pageIndicator.getChildAt(0)).setChecked(true);
		}
	}

	/**
	 * Lets the activity know the custom count dialog is up.
	 */
	public boolean isCustomNumberShowing() {
		return customCountShowing;
	}

	/**
	 * Slides the popup list in and shows the cover view that catches taps outside it.
	 */
	private void showGiftListAnimation() {
		Animation animation = AnimationUtils.loadAnimation(audioActivity, R.anim.gift_bottom_enter);
		giftGridView.setAnimation(animation);
		giftGridView.startAnimation(animation);
		giftListView.setVisibility(View.VISIBLE);
		giftCoverView.setVisibility(View.VISIBLE);
	}

	/**
	 * Slides the list out, hides the cover and turns the arrow of the tab whose tag was set by
	 * refreshGiftPopup back down.
	 */
	private void hideGiftList() {
		Animation animation = AnimationUtils.loadAnimation(audioActivity, R.anim.gift_bottom_exit);
		giftGridView.setAnimation(animation);
		giftGridView.startAnimation(animation);
		giftListView.setVisibility(View.GONE);
		giftCoverView.setVisibility(View.GONE);
		// Flag 2 means "not 1", so the arrow drawn is the pull-down one.
		updateTabArrowByView(giftListView, 2);
	}

	/**
	 * Fills the shared popup list with gift counts (type 0) or receivers (type 1) and opens it
	 * over the tapped view; nothing happens while there are no gift templates.
	 */
	private void refreshGiftPopup(View v, final int type) {
		if (audioActivity != null
				&& audioActivity.giftTemplates != null && audioActivity.giftTemplates.size() > 0) {

			if (tabLayoutParams == null) {
				tabLayoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						DensityUtils.dip2px(context, 33.0F));
			}
			// The popup type is stored as the list's tag so hideGiftList knows which arrow to
			// reset.
			giftListView.setTag(type);

			// Count list: rows show each template's count, or its note when the count is 0.
			if (type == 0) {
				//送礼时的礼物数量选择
				giftGridView
						.setAdapter(new BaseAdapter() {

							@Override
							public View getView(int position, View view,
									ViewGroup parent) {
								if (view == null) {
									view = View.inflate(context,
											R.layout.show_room_popup_item, null);
									view.setLayoutParams(tabLayoutParams);
								}
								TextView tv = (TextView) view;
								// A count of 0 marks the template that asks the user for a custom
								// number.
								if(audioActivity.giftTemplates.get(position).count==0){
									tv.setText(audioActivity.giftTemplates.get(position).note);
								}else {
									tv.setText(""
											+ audioActivity.giftTemplates.get(
											position).count);
								}

								tv.setTag(audioActivity.giftTemplates.get(position));
								view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Picking a row sets the template and count and closes the
										// list. A count of 0 opens the custom count dialog; any
										// other count is shown at once.
										if (Utils.isFastClick()) {
											return;
										}
										GiftTpls bean = (GiftTpls) v.getTag();
										giftTplId = bean.gifttpl_id;
										giftCount = bean.count;
										hideGiftList();
										if (giftCount == 0) {
											customCountPending = true;
											showCustomGiftNumDialog();
										} else {
											customCountPending = false;
											receiverCountView.setText("" + giftCount);
										}
									}
								});
								return view;
							}

							@Override
							public long getItemId(int position) {
								return position;
							}

							@Override
							public Object getItem(int position) {
								// Returns the template note, or null when the activity or its
								// templates are gone.
								if (audioActivity != null
										&& audioActivity.giftTemplates != null) {
									return audioActivity.giftTemplates.get(position).note;
								}
								return null;
							}

							@Override
							public int getCount() {
								return audioActivity.giftTemplates.size();
							}
						});
			} else if (type == 1) {
				//送礼时的收礼人
				giftGridView
						.setAdapter(new BaseAdapter() {

							@Override
							public int getCount() {
								return receivers.size();
							}

							@Override
							public Object getItem(int position) {
								// Returns null for an empty receiver list instead of indexing it.
								if (receivers != null && receivers.size() > 0) {
									return receivers.get(position);
								}
								return null;
							}

							@Override
							public long getItemId(int position) {
								return position;
							}

							@Override
							public View getView(int position, View view,
									ViewGroup parent) {
								if (view == null) {
									view = View.inflate(context,
											R.layout.show_room_popup_item, null);
									view.setLayoutParams(tabLayoutParams);
								}
								TextView tv = (TextView) view;
								tv.setText(receivers.get(position).getNickname());
								tv.setTag(receivers.get(position));
								view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if(Utils.isFastClick()){
											return;
										}
										// Choosing a receiver changes targetUid and the shown
										// name; anchorNickname now holds that receiver's name.
										UserBean bean = (UserBean) v.getTag();
										targetUid = bean.getUid();
										anchorNickname = bean.getNickname();
										receiverNameView.setText(anchorNickname);
										hideGiftList();
									}
								});
								return view;
							}

						});
			}
			// Turns the arrow of the popup's tab up while the list is open.
			updateTabArrow(type, 1);
			int[] loc2 = new int[2];
			v.getLocationInWindow(loc2);
			// Centers a 108dp-wide list on the tapped view: a view at x 100px and 300px wide, with
			// 108dp as 324px, gives 100 + (300 - 324) / 2 = 88px.
			int left = loc2[0] + (v.getWidth() - DensityUtils.dp2px(108.0F)) / 2;
			int bottom = loc2[1];
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) giftListView.getLayoutParams();
			mp.leftMargin = left;
			// The bottom margin is the root's measured height minus the view's window y, e.g. 800
			// - 650 = 150px.
			mp.bottomMargin = giftRootView.getMeasuredHeight() - bottom;
			showGiftListAnimation();
		}
	}

	/**
	 * Opens the number entry dialog over the gift dialog. It hides the gift content and pauses the
	 * live stream until it is dismissed.
	 */
	private void showCustomGiftNumDialog() {
		inputShown = false;
		customCountShowing = true;
		audioActivity.pauseLive();
		giftDialog.getContentView().setVisibility(View.GONE);
		View view = LayoutInflater.from(context).inflate(R.layout.show_defined_giftnum_layout, null);
		final DialogBuilder dialog = new DialogBuilder();
		dialog.showDialogFull(audioActivity, view, 1.0F, Gravity.BOTTOM,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
				R.style.dialog_transparent);
		audioActivity.checkFloatingView();
		final EditText numberInput = (EditText) view.findViewById(R.id.et_defined_giftnum);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface di) {
				giftDialog.getContentView().setVisibility(View.VISIBLE);
				customCountShowing = false;
				audioActivity.resumeLive();
				// Closing with an empty box puts the count back to 1 and drops the pending flag,
				// so the next combo is not skipped.
				if (TextUtils.isEmpty(numberInput.getText().toString())) {
					customCountPending = false;
					giftCount = 1;
				}
			}
		});
		// Focus is requested first, and the keyboard is shown 100 ms later.
		numberInput.setFocusable(true);
		numberInput.setFocusableInTouchMode(true);
		numberInput.requestFocus();
		inputMethodManager = (InputMethodManager) numberInput.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// 显示软键盘
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				inputMethodManager.showSoftInput(numberInput, 0);
			}
		}, 100);
		((TextView) view.findViewById(R.id.tv_defined_sure))
				.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty box just closes the dialog. Above 3344 shows a toast and keeps it open,
				// 0 becomes 1, and any other value becomes giftCount, e.g. "25" gives 25.
				String text = numberInput.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					if (Integer.parseInt(text) > 3344) {
						Utils.showToast(context, "礼物数量至多3344");
						return;
					}
					if (Integer.parseInt(text) == 0) {
						giftCount = 1;
					} else {
						giftCount = Integer.parseInt(text);
					}
					receiverCountView.setText("" + giftCount);
				}
				dialog.dismiss();
			}
		});
		// 输入超过上限时自动改为3344
		numberInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				if (sequence != null) {
					String text = sequence.toString();
					// Typing past 3344, e.g. 5000, replaces the text with 3344 and puts the caret
					// after it.
					if (!TextUtils.isEmpty(text) && Integer.parseInt(text) > 3344) {
						numberInput.setText("3344");
						numberInput.setSelection("3344".length());
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
		});
	}

	/**
	 * Reads the arrow type from the view's tag. A view with no tag makes the unboxing throw, and
	 * the exception is caught and printed.
	 */
	public void updateTabArrowByView(View view, int flag) {
		try {
			updateTabArrow(((Integer) view.getTag()).intValue(), flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tag 0 is the count arrow and tag 1 the receiver arrow; flag 1 draws it pointing up, any
	 * other flag pointing down. Other tags change nothing.
	 */
	public void updateTabArrow(int tag, int flag) {
		switch (tag) {
		case 0:
			if (flag == 1) {
				giftCountTagView.setBackgroundResource(R.drawable.show_giftcount_pull_up);
			} else {
				giftCountTagView.setBackgroundResource(R.drawable.show_giftcount_pull_down);
			}
			break;
		case 1:
			if (flag == 1) {
				changeReceiverView.setBackgroundResource(R.drawable.show_giftcount_pull_up);
			} else {
				changeReceiverView.setBackgroundResource(R.drawable.show_giftcount_pull_down);
			}
			break;
		default:
			break;
		}
	}

	public void replyTo(String nickname) {
		inputShown = true;
		atMode = true;
		atTarget = nickname;
		chatInput.setVisibility(View.VISIBLE);
		inputLayout.setVisibility(View.VISIBLE);
		emojiView.setVisibility(View.GONE);
		chatInput.setFocusable(true);
		chatInput.setFocusableInTouchMode(true);
		chatInput.requestFocus();
		chatInput.setText("@" + nickname);
		chatInput.setSelection(chatInput.getText().toString().length());

		// 显示软键盘
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				inputMethodManager.showSoftInput(chatInput, 0);
			}
		}, 100);
	}

	/**
	 * Sends chat through task 20004 with action 53; its reply is handled in the action 53 branch
	 * of handleResponse.
	 */
	private void sendChatMessage(int flag) {
		Utils.showProgressDialog(audioActivity);
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", audioActivity.getRoomId());
		params.put("fuid", anchorUid);
        params.put("action", 53);
		// An empty input keeps the previous chatNote, so the last non-empty text is sent again.
		if (!TextUtils.isEmpty(chatInput.getText().toString())) {
			chatNote = chatInput.getText().toString();
		}
		params.put("note", chatNote);
		params.put("flag", flag);
		// The progress dialog shown above is dismissed at the start of handleResponse.
		TaskRequest taskRequest = new TaskRequest(20004, params);
		audioActivity.addTask(taskRequest, context, messageHandler);
	}

	/**
	 * GETs the room's flyscreen endpoint and stores the free count. The hint changes only while
	 * danmu mode is on; the reply is ignored when the activity is exiting.
	 */
	public void requestFreeDanmuCount() {
		RequestParams params = new RequestParams();
		RequestOptions options = new RequestOptions(1);
		// The room id is put into the URL template after buildUrl, e.g. room 88 gives
		// ".../v2/yrooms/88/flyscreen".
		String url = String.format(HttpRequest2.buildUrl("v2/yrooms/%s/flyscreen", 1), "" + audioActivity.getRoomId());
		new HttpRequest2(url, params, options, context).get(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest2 request, Object data) {
				if (!audioActivity.isShouldExit() && data instanceof JSONObject) {
					JSONObject jo = (JSONObject) data;
					if (jo.optInt("statuscode") == 0 && jo.optJSONObject("data") != null) {
						JSONObject idata = jo.optJSONObject("data");
						freeDanmuCount = idata.optInt("count");
						if (danmuMode) {
							if (freeDanmuCount > 0) {
								chatInput.setHint(String.format(getString(R.string.danmu_hint_with_free_danmu), freeDanmuCount));
							} else {
								chatInput.setHint(R.string.danmu_hint_without_free_danmu);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * POSTs the danmu text to the same flyscreen URL as requestFreeDanmuCount, with the anchor as
	 * fuid.
	 */
	private void sendDanmu() {
		RequestParams params = new RequestParams();
		params.put("fuid", anchorUid);
		if (!TextUtils.isEmpty(chatInput.getText().toString())) {
			chatNote = chatInput.getText().toString();
		}
		params.put("text", chatNote);
		RequestOptions options = new RequestOptions(1);
		String url = String.format(HttpRequest2.buildUrl("v2/yrooms/%s/flyscreen", 1), "" + audioActivity.getRoomId());
		new HttpRequest2(url, params, options, context).post(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest2 request, Object data) {
				if (data instanceof JSONObject) {
					JSONObject jo = (JSONObject) data;
					int statusCode = jo.optInt("statuscode");
					String message = jo.optString("message");
					// On success the new money and free count are stored, the input is cleared and
					// the panel closes. Codes -300 and -310 open the gift alert, and other
					// failures only show a toast.
					if (statusCode == 0 && jo.optJSONObject("data") != null) {
						JSONObject idata = jo.optJSONObject("data");
						int money = idata.optInt("money");
						if (audioActivity.roomInfo2 != null) {
							audioActivity.roomInfo2.setMoney(money);
						}
						chatInput.setText("");
						Utils.showToast(context, jo.optString("message"));
						freeDanmuCount = idata.optInt("count");
						if (danmuMode) {
							if (freeDanmuCount > 0) {
								chatInput.setHint(String.format(getString(R.string.danmu_hint_with_free_danmu), freeDanmuCount));
							} else {
								chatInput.setHint(R.string.danmu_hint_without_free_danmu);
							}
						}
						hideInputPanel();
					} else if (statusCode != -300 && statusCode != -310) {
						Utils.showToast(context, message);
					} else {
						showGiftAlert(message);
					}
				}
			}
		});
	}

	/**
	 * Handles the replies of every queued task: values[0] is the service code, values[1] the
	 * response map and values[2] the message's arg1.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void handleResponse(Object... values) {
		// The progress dialog is always dismissed first, even for a null response.
		Utils.dismissProgressDialog(audioActivity);
		final int service = (Integer) values[0];
		HashMap<Object, Object> response = (HashMap<Object, Object>) values[1];
		if(response==null){
			return;
		}
		// Every reply map must carry a status code and message; unboxing would throw if the status
		// is absent.
		final int statusCode = (Integer) response.get(ApiConfig.statusCodeKey);
		final String message = (String) response.get(ApiConfig.messageKey);

		switch (service) {
            // Prop purchase reply. On success the prop cache is cleared so the next open
            // refetches; money is updated only when nonzero.
            case 10085:
                if (statusCode == 0) {
                    propListMap = null;
                    int newMoney = (Integer)response.get("money");
                    int evtId = (Integer) response.get("event_cost");
                    if (newMoney != 0 && audioActivity.roomInfo2 != null) {
                        audioActivity.roomInfo2.setMoney(newMoney);
                    }
                    // Countdown value is event_cost times the affinity factor for "13", e.g. a
                    // cost of 2 and a factor of 5 give 10.
                    int affinity = evtId * ShowSelfApp.getAffinityValue("13");
                    audioActivity.startCountdown(affinity);
                    Utils.showToast(context, message);
                } else if (statusCode == -300 || statusCode == -310) {
                    showGiftAlert(message);
                } else {
                    Utils.showToast(context, message);
                }
                break;
            case 20004:
                // Service 20004 carries several actions: 33 returns bag gifts, while 12 and 53 are
                // chat sends; any other action is ignored.
                int action = (Integer)response.get("action");
                if (action == 33) {
                    if (statusCode == 0) {
                        bagGifts = (LinkedHashMap<String, ArrayList<GiftBean>>) response
                                .get("gift_list");
                        int money = (Integer) response.get("money");
                        if (audioActivity.roomInfo2 != null) {
                            audioActivity.roomInfo2.setMoney(money);
                        }
                        // The bag is removed from giftsByType so it shows only behind the backpack
                        // button and not as a regular tab.
                        if (audioActivity.giftsByType != null
                                && audioActivity.giftsByType.containsKey("背包")) {
                            audioActivity.giftsByType.remove("背包");
                        }
                        //弹出礼物dialog
                        showGiftDialog(targetUid, 1);
                    } else {
                        Utils.showToast(context, message);
                    }
                    break;
                }
                if (action != 12 && action != 53) {
                    break;
                }
                if (statusCode == 0) {
                    // A chat success resets targetUid to 0, so the next sendGift without a chosen
                    // receiver goes to the anchor.
                    targetUid = 0;
                    chatInput.setText("");
                    int newMoney = (Integer)response.get("money");
                    if (audioActivity.roomInfo2 != null) {
                        audioActivity.roomInfo2.setMoney(newMoney);
                    }
                    int eventTypeId = (Integer)response.get("eventTypeId");
                    int affinityValue = (Integer)response.get("event_cost");
                    // The countdown starts only when both the event type and the cost are nonzero,
                    // e.g. a cost of 3 times a factor of 4 gives 12.
                    if (eventTypeId != 0 && affinityValue != 0) {
                        int affinity = affinityValue * ShowSelfApp.getAffinityValue(String.valueOf(eventTypeId));
                        audioActivity.startCountdown(affinity);
                    }
                    Utils.showToast(context, message);
                } else if (statusCode == -300 || statusCode == -310) {
                    showGiftAlert(message);
                } else {
                    Utils.showToast(context, message);
                }
                break;

			// Gift send reply, queued by sendGift; sendingGift is cleared at the end of this
			// block.
			case 20006:
				if (audioActivity != null && audioActivity.roomInfo2 != null) {
					LogUtils.logInfo("tag", "giftType="+giftType);
					if (statusCode == 0) {
						int money = (Integer) response.get("money");
						if (audioActivity.roomInfo2 != null) {
							audioActivity.roomInfo2.setMoney(money);
						}
						if (giftMoneyView != null) {
							giftMoneyView.setText("" + money);
						}
                        if (propMoneyView != null) {
                            propMoneyView.setText("" + money);
                        }
						bagGifts = (LinkedHashMap<String, ArrayList<GiftBean>>) response
								.get("gift_list");
						// For a bag gift the local count drops by the count sent, e.g. 5 - 3
						// leaves 2 and the item label shows 2.
						if (bagCount > 0 && bagGifts != null && bagGifts.containsKey("背包")) {
							if (audioActivity.giftsByType.containsKey("背包")) {
								audioActivity.giftsByType.remove("背包");
							}
							bagCount = bagCount - giftCount;
							if (giftCountParentView != null) {
								((TextView) giftCountParentView.findViewById(R.id.tv_show_gift_count)).setText("" + bagCount);
							}
							// Once the bag item is used up the selection is cleared and the pager
							// is filled from the new bag list; otherwise a type 1 gift continues
							// the combo.
							if (bagCount <= 0) {	//发完背包里的礼物后
								giftId = 0;
								giftPager
								.setAdapter(new GiftPagerAdapter(
										context,
										bagGifts.get("背包"), "背包",
										InputFragment.this));
								giftPager.setOffscreenPageLimit(pageCount);
								messageHandler.removeMessages(0);
								clearGiftCombo();
							} else if (giftType == 1) {
								showGiftCombo();
							}
						} else if (giftType == 1){
							showGiftCombo();
						}
					} else {
						if (statusCode == -300 || statusCode == -310) {
							showGiftAlert(message);
						} else if(statusCode == -301){
							showRechargeDialog(message);
						} else if(statusCode == -302){
							showErrorDialog(message);
						}else {
							Utils.showToast(context, message);
						}
					}
					// Reached for success and failure alike, so a failed send does not block the
					// next one.
					sendingGift = false;
				}
				break;
			case 20007:
				if (statusCode == 0) {
					// Prop lists arrive here and open the prop dialog with receiver 0.
					propListMap = (LinkedHashMap<String, ArrayList<ShowProp>>) response
							.get("prop_list");
					showGiftDialog(0, 3);
				} else {
					Utils.showToast(context, message);
				}
				break;
			case 30000:
				// Song list reply. A page offset of 0 means a fresh load, which replaces the list
				// instead of appending.
				if (statusCode == 0) {
					loadingClickSongsFlag = false;
					clickSongRefresh.finishHeaderRefresh();
					ArrayList<Song> newData = (ArrayList<Song>) response
							.get("songlist");
					songPrice = (Integer) response.get("pointCoin");
					// Offsets count rows, not pages: 20 rows at offset 0 move the offset to 20.
					// Fewer than pageSize rows, e.g. 12, mark the end.
					if (clickSongPage == 0) {
						songs.clear();
					}
					if (newData != null && !newData.isEmpty()) {
						songs.addAll(newData);
						// 如果返回的条数比要求的小，说明没有下一页了
						if (newData.size() < pageSize) {
							hasMoreClickSongsFlag = false;
						} else {
							hasMoreClickSongsFlag = true;
						}
						clickSongPage += newData.size();
					} else {
						hasMoreClickSongsFlag = false;
					}

					// Footer state 0 is used while more rows remain, and state 2 once the list is
					// complete.
					if (hasMoreClickSongsFlag) {
						clickSongFooter.setState(0);
					} else {
						clickSongFooter.setState(2);
					}
					clickSongAdapter.setSongs(songs);
					clickSongAdapter.notifyDataSetChanged();
				} else {
					loadingClickSongsFlag = false;
					clickSongRefresh.finishHeaderRefresh();
					Utils.showToast(context, message);
				}
				break;
			case 30001:
				if (statusCode == 0) {
					// Service 30001 answers both the song state check and the chosen-song list;
					// pendingClickSong tells them apart.
					if (pendingClickSong) {
						int clicked = -1;
						if(response.containsKey("isclicksong")){
							clicked = (Integer) response.get("isclicksong");
						}
						if (clicked == 1) {
							Utils.toastById(R.string.toast_text_cannot_song);
						} else {
							showClickSongDialog();
						}
					} else {
						loadingCheckSongsFlag = false;
						checkSongRefresh.finishHeaderRefresh();
						ArrayList<PointSong> newData = (ArrayList<PointSong>) response
								.get("pointSongList");
						if (checkSongPage == 0) {
							checkSongs.clear();
						}
						if (newData != null && !newData.isEmpty()) {
							checkSongs.addAll(newData);
							// 如果返回的条数比要求的小，说明没有下一页了
							if (newData.size() < pageSize) {
								hasMoreCheckSongsFlag = false;
							} else {
								hasMoreCheckSongsFlag = true;
							}
							checkSongPage += newData.size();
						} else {
							hasMoreCheckSongsFlag = false;
						}

						if (hasMoreCheckSongsFlag) {
							checkSongFooter
									.setState(0);
						} else {
							checkSongFooter
									.setState(2);
						}
						checkSongAdapter.setSongRequests(checkSongs);
						checkSongAdapter.notifyDataSetChanged();
					}
					// Cleared after a successful reply so later 30001 replies fill the list.
					pendingClickSong = false;
				} else {
					// A failed state check leaves the list flags alone, because no list load was
					// started.
					if (!pendingClickSong) {
						loadingCheckSongsFlag = false;
						checkSongRefresh.finishHeaderRefresh();
					}
					Utils.showToast(context, message);
				}
				break;

			case 30002:
				if (statusCode == 0) {
					Utils.showToastById(context, R.string.toast_text_song_succeed);
					songInput.setText("");
					// The song reply carries the new balance as newMoney, not money.
					int newMoney = (Integer) response.get("newMoney");
					if (audioActivity.roomInfo2 != null) {
						audioActivity.roomInfo2.setMoney(newMoney);
					}
				} else {
					Utils.showToast(context, message);
				}
				break;
			case 200029:
				// Cleared before the status check, so a failed lookup can be retried.
				joiningArmyGroup = false;
				if (statusCode == 0) {
					int isJoin = (Integer) response.get("isJoin");
					// isJoin 0 opens the join screen; isJoin 1 opens the team screen with the
					// group id as "jid".
					armyGroupId = (Integer) response.get("armyGroupId");
                    ((Integer) response.get("role")).intValue();
					if (isJoin == 0) {
						Intent intent=new Intent(audioActivity, JoinTeamGroupActivity.class);
						audioActivity.startActivity(intent);
					}else if (isJoin == 1) {
						Intent intent=new Intent(audioActivity, TeamPersonActivity.class);
						intent.putExtra("jid", armyGroupId);
						audioActivity.startActivity(intent);
					}
				} else {
					Utils.showToast(context, message);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shows or continues the combo badge with the running total and the gift picture, and restarts
	 * its animation.
	 */
	private void showGiftCombo() {
		if (customCountPending) {	//礼物数量自己定义时，第一次点显示为0，此时不显示礼物combo
			customCountPending = false;
			return;
		}

		if (!giftCombo().comboLayout.isShown()) {
			giftCombo().comboLayout.setVisibility(View.VISIBLE);
		}
		// The total adds the count of each send, and values above 9999 are shown as 9999, e.g.
		// 9998 + 10 gives "9999".
		sentCount += giftCount;
		String sentCountText = sentCount > 9999 ? "9999" : "" + sentCount;
		giftCombo().comboCountText.setText(sentCountText);
		ImageLoader2.displayImage(giftPicUrl, giftCombo().comboGiftImage);
		giftCombo().comboAnimator.start();
	}

	/**
	 * Stops the animation, hides the badge and resets the total; callers run it whenever the gift,
	 * tab or dialog changes.
	 */
	public void clearGiftCombo() {
		if (giftCombo().comboAnimator != null && giftCombo().comboAnimator.isRunning()) {
			giftCombo().comboAnimator.stop();
		}
		giftCombo().comboLayout.setVisibility(View.GONE);
		giftCombo().comboCountText.setText("");
		sentCount = 0;
	}

	/**
	 * The combo badge is added to the room's content the first time it is needed.
	 */
	private GiftComboView giftCombo() {
		// Built lazily on first use and reused afterwards.
		if (giftCombo == null) {
			giftCombo = new GiftComboView(audioActivity);
		}
		return giftCombo;
	}

	/**
	 * Points the gift target and name at the activity's current anchor info.
	 */
	public void refreshAnchorInfo() {
		anchorNickname = audioActivity.anchorInfo.getAnchor_nickname();
		targetUid = audioActivity.anchorInfo.getAnchor_uid();
	}

	/**
	 * Resets the count to 1 and the combo, then fetches the bag; onGiftBagResponse opens the gift
	 * dialog from the result.
	 */
	public void requestGiftBag() {
		giftCount = 1;
		clearGiftCombo();
		RequestParams params = new RequestParams();
        RequestOptions options = new RequestOptions(1);
        String url = HttpRequest2.buildUrl(ApiConfig.yroomBagUrl, 1);
		new HttpRequest2(url, params, options, context).get(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest2 request, Object data) {
				onGiftBagResponse(data);
			}
		});
	}

	/**
	 * On success it stores the balance and the bag under "背包", then opens the gift dialog; on
	 * failure it shows the message and hides the menu.
	 */
	private void onGiftBagResponse(Object data) {
		if (data instanceof JSONObject) {
			JSONObject jo = (JSONObject) data;
			int statusCode = jo.optInt(ApiConfig.statusCodeKey);
			String message = jo.optString(ApiConfig.messageKey);
			if (statusCode == 0) {
				JSONObject idata = jo.optJSONObject("data");
				// The bag array is read from the data object and converted with
				// GiftBean.jsonToBean into the one bag entry.
				JSONArray jArray = idata.optJSONArray("bag");
				long money = idata.optLong("money");
				if (audioActivity.roomInfo2 != null) {
					audioActivity.roomInfo2.setMoney(money);
				}

				LinkedHashMap<String, ArrayList<GiftBean>> giftsMap = new LinkedHashMap<String, ArrayList<GiftBean>>();
				giftsMap.put("背包", GiftBean
						.jsonToBean(jArray));

				bagGifts = giftsMap;
                if (audioActivity.giftsByType != null
                        && audioActivity.giftsByType.containsKey("背包")) {
                    audioActivity.giftsByType.remove("背包");
                }
				// The dialog opens for the current targetUid; a new dialog picks up the bag
				// through bagGifts.
				showGiftDialog(targetUid, 1);
			} else {
				Utils.toast(message);
				audioActivity.hideMenuDialog();
			}
		}
	}

	/**
	 * 设置当前选中的礼物
	 */
	public void setGiftPanelState(int giftId, int bagCount, String giftTag,
			String title, String description, int giftType,
			View giftCountParent, String giftPicUrl) {
		// Records the gift picked in a pager page. Picking a different gift ends the running
		// combo, while tapping the same one keeps it.
		if (this.giftId != giftId) {
			messageHandler.removeMessages(0);
			clearGiftCombo();
		}
		this.giftCountParentView = giftCountParent;
		this.giftId = giftId;
		this.bagCount = bagCount;
		this.giftType = giftType;
		this.giftPicUrl = giftPicUrl;
		showGiftTitle(title);
		// Gift ids 408 and 410 always use the first template and a count of 1; the count button
		// refuses to change it for them.
		if (this.giftId == 408 || this.giftId == 410) {
			giftTplId = this.audioActivity.giftTemplates.get(0).gifttpl_id;
			giftCount = 1;
			receiverCountView.setText("1");
		}
	}

	/**
	 * Empty titles are ignored. The title is shown at full opacity and fades out over 3 seconds;
	 * fill-after keeps it faded until the next call.
	 */
	private void showGiftTitle(String title) {
		if (TextUtils.isEmpty(title)) {
			return;
		}
		if (this.giftTitleView.getVisibility() != View.VISIBLE) {
			giftTitleView.setVisibility(View.VISIBLE);
		}
		this.giftTitleView.setText(title);
		AlphaAnimation sb = new AlphaAnimation(1.0F, 0.0F);
		sb.setDuration(3000);
		sb.setFillAfter(true);
		this.giftTitleView.startAnimation(sb);
	}

	/**
	 * Closes the song dialog, resolves the receiver and queues a 20006 gift task; a bag gift adds
	 * category 999 and is checked against the remaining count.
	 */
	public void sendGift() {
		if (giftPopup != null) {
			giftPopup.dismiss();
		}
		int type;
		// A chosen receiver sends type 2. With none, the anchor becomes targetUid and type is 1;
		// targetUid keeps that value after this call.
		if (targetUid != 0) {
			type = 2;
		} else {
			targetUid = anchorUid;//如果为点击送礼物进来，赠送给主播
			type = 1;
		}

		// With no gift selected the method stops after resolving the receiver.
		if (giftId == 0) {
			return;
		}

		// While a send is in flight, further calls queue nothing until the 20006 reply clears the
		// flag.
		if (!sendingGift) {
			if (bagCount > 0) {	//背包礼物赠送
				// Asking for more than the bag holds, e.g. 10 with 3 left, shows a toast and sends
				// nothing.
				if (bagCount < giftCount) {
					Utils.showToastById(context, R.string.toast_text_pack_gift_lacked);
					return;
				}
				sendingGift = true;
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				// A count below 1, left by an unconfirmed custom count, is sent as 1.
				if(giftCount < 1){
					params.put("giftcount", 1);
				}else{
					params.put("giftcount", (giftCount));
				}
				params.put("category", "999");	//背包类型分类为999
				params.put("type", type);
				params.put("roomid", audioActivity.getRoomId());
				params.put("fuid", targetUid);
				params.put("giftid", giftId);
				params.put("gifttpl_id", giftTplId);
				TaskRequest taskRequest = new TaskRequest(
						20006,
						params);
				audioActivity.addTask(taskRequest, context,
						messageHandler);
			} else if (bagCount == 0) {//非背包礼物赠送
				// Paid gift path: the same fields as the bag path without the category.
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				if(giftCount < 1){
					params.put("giftcount", 1);
				}else{
					params.put("giftcount", (giftCount));
				}
				sendingGift = true;
				params.put("type", type);
				params.put("roomid", audioActivity.getRoomId());
				params.put("fuid", targetUid);
				params.put("giftid", giftId);
				params.put("gifttpl_id", giftTplId);
				TaskRequest taskRequest = new TaskRequest(
						20006,
						params);
				audioActivity.addTask(taskRequest, context,
						messageHandler);
			}
		}
	}

	/**
	 * Shows a prop's picture, prices, duration and description in a centered dialog; its button
	 * buys or renews after a confirm dialog.
	 */
	public void showPropDetail(final ShowProp prop) {
		final DialogBuilder dialog = new DialogBuilder();
		View view = View.inflate(context, R.layout.show_car_detail_layout,
				null);
		ImageView pic = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
		TextView name = (TextView) view.findViewById(R.id.tv_content);
		TextView price = (TextView) view.findViewById(R.id.tv_show_prop_gold);
		TextView renewPrice = (TextView) view
				.findViewById(R.id.tv_show_prop_renewals);
		TextView duration = (TextView) view
				.findViewById(R.id.tv_show_prop_duration);
		TextView descr = (TextView) view
				.findViewById(R.id.show_prop_descr);
		Button buyButton = (Button) view.findViewById(R.id.bt_buy);
		imageLoader.displayImage(prop.pic_url, pic);
		name.setText(prop.name);
		price.setText(prop.price + getString(R.string.text_buy_unit));
		renewPrice.setText(prop.renew_price + getString(R.string.text_buy_unit));
		descr.setVisibility(TextUtils.isEmpty(prop.descr) ? View.GONE : View.VISIBLE);
		descr.setText(prop.descr);
		duration.setText(prop.duration + "天");
		descr.setMovementMethod(ScrollingMovementMethod.getInstance());
		// A non-empty remain value marks a prop the user already has, so the button reads renew.
		if (!"".equals(prop.remain)) {
			buyButton.setText(R.string.text_renew);
		}
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Utils.isFastClick()){
					return;
				}
				// The confirm text also depends on remain: buy when it is empty, renew otherwise.
				Utils.showCustomDialog(
						audioActivity,
						null,
						"".equals(prop.remain) ? getString(R.string.dialog_text_ask_buy)
								: getString(R.string.dialog_text_ask_renew),
						getString(R.string.negative),
						getResources().getColor(R.color.custom_dialog_negative),
						"确定",
						getResources().getColor(R.color.custom_dialog_positive),
						new UserActionListener() {

							@Override
							public void userAction(boolean value) {
								if (value) {	//点击了确定按钮
									if(Utils.isFastClick()){
										return;
									}
									// Confirming closes the detail dialog before queuing the
									// purchase, and both answers close the song dialog when it is
									// set.
									dialog.cancel();
									buyProp(prop);
									if (giftPopup != null) {
										giftPopup.dismiss();
									}

								} else {
									if(Utils.isFastClick()){
										return;
									}
									dialog.cancel();
									if (giftPopup != null) {
										giftPopup.dismiss();
									}
								}
							}
						}, true);
			}
		});
		view.findViewById(R.id.iv_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		dialog.showWithAnimation(audioActivity, view, 1.0F, Gravity.CENTER,
				R.style.anim_sclae_inout_style);
	}

	/**
	 * Queues purchase task 10085; the reply clears the prop cache and starts the affinity
	 * countdown.
	 */
	private void buyProp(ShowProp prop) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("uid", myUid);
		// Prop type 0 is bought for the user, type 1 for the anchor; any other type sends no fuid.
		if (prop.type == 0) {
			params.put("fuid", myUid);
		} else if (prop.type == 1) {
			params.put("fuid", anchorUid);
		}
		// remain不为空表示续费
		if (!"".equals(prop.remain)) {
			params.put("type", 2);
			params.put("admin_pid", prop.renew_id);
		} else {
			params.put("type", 1);
			params.put("admin_pid", prop.admin_pid);
		}

		// used is always sent as 2.
		params.put("used", 2);

		params.put("roomid", audioActivity.getRoomId());
		TaskRequest taskRequest = new TaskRequest(
				10085, params);
		audioActivity.addTask(taskRequest, context, messageHandler);
	}

	/**
	 * 处理菜单中的操作
	 * @param index
	 * @param type
	 */
	public void onDialogAction(int index, int type) {
		// Index codes come from the room menu. 1 is guard, 2 is vehicle, 3 is recharge, 9 is song
		// request, 11 is gift pack, 22 is team, 23 is the anchor's notice and greeting, and 5128 mutes
		// the whole room after confirmation.
		switch (index) {
		case 1:
            // With the new guard page enabled, the anchor id is added as a query parameter:
            // "a?x=1" becomes "a?x=1&anchorId=…", and "a" becomes "a?anchorId=…".
            if (ResourceManager.getUseNewGuard()) {
                String url = ResourceManager.getRoomGuardNewUrl();
                if (url != null) {
                    if (url.contains("?")) {
                        url += "&";
                    } else {
                        url += "?";
                    }
                    url += "anchorId=" + audioActivity.anchorInfo.getAnchor_uid();
                    audioActivity.showChatMessage(url);
                    audioActivity.hideMoreDialog();
                }
                break;
            }
			// The old guard path reuses cached props when present and otherwise requests them; the
			// 20007 reply opens the dialog.
			propType = 2;
			if (propListMap != null && propListMap.size() > 0) {
				showGiftDialog(0, 3);
			} else {
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put("anchor_uid", anchorUid);
				TaskRequest taskRequest = new TaskRequest(
						20007,
						params);
				audioActivity.addTask(taskRequest, context, messageHandler);
			}
			break;
		case 2:
			// Same as guards, with propType 3 so the vehicle list is shown.
			propType = 3;
			audioActivity.hideMoreDialog();
			if (propListMap != null && propListMap.size() > 0) {
				showGiftDialog(0, 3);
			} else {
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put("anchor_uid", anchorUid);
				TaskRequest taskRequest = new TaskRequest(
						20007,
						params);
				audioActivity.addTask(taskRequest, context, messageHandler);
			}
			break;
        case 3:
            audioActivity.hideMoreDialog();
            GoldHelper
                    .openRecharge(audioActivity);
            break;
		case 9:
			audioActivity.hideMoreDialog();
			requestSongState();
			break;
		case 11:
			audioActivity.hideMoreDialog();
			openGiftPack();
			break;
		case 15:
			audioActivity.hideMoreDialog();
			audioActivity.showRoleDialog(1);
			break;
		case 18:
			audioActivity.hideMoreDialog();
            showUserCard();
			break;
		case 21:
			showSongMenu(anchorUid);
			break;
		case 22:
			audioActivity.hideMoreDialog();
			requestTeamInfo();
			break;
		case 23:
			audioActivity.hideMoreDialog();
			Intent settings = new Intent(audioActivity, ShowSettingActivity.class);
			settings.putExtra("notice", audioActivity.roomInfo2.getNotice());
			settings.putExtra("greetings", audioActivity.anchorInfo.getGreetings());
			settings.putExtra("roomid", audioActivity.getRoomId());
			// Request code 500 identifies this settings result when it returns to the activity.
			audioActivity.startActivityForResult(settings, 500);
			break;
		case 25:
			audioActivity.hideMoreDialog();
			audioActivity.showRoleDialog(2);
			break;
        case 26:
            audioActivity.hideMoreDialogSilently();
            audioActivity.showContentPanel();
            break;
		case 5128:
			// Muting the whole room needs a confirm; only a positive answer calls muteAll.
			Utils.showCustomDialog(this.getActivity(), null, "是否开启全场禁言功能？", "取消",
					getResources().getColor(R.color.custom_dialog_negative), "确认",
					getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
				@Override
				public void userAction(boolean value) {
					if (value) {
						muteAll();
					}
				}
			}, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Debounced. It shows a loading dialog and POSTs to the room's silent-all URL; the callback
	 * dismisses it and toasts the result.
	 */
	private void muteAll() {
		if (Utils.isFastClick()) {
			return;
		}
		Utils.showLoading(this.getActivity(), null, false, false);
		RequestParams params = new RequestParams();
		RequestOptions options = new RequestOptions(1);
		// The room id is formatted into the path before buildUrl adds the rest of the address.
		String url = HttpRequest2.buildUrl(String.format(ApiConfig.silentAllUrl, Integer.valueOf(audioActivity.getRoomId())), 1);
		new HttpRequest2(url, params, options, this.getActivity()).postWithoutLoading(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest2 request, Object data) {
				Utils.dismissProgressDialog(getActivity());
				if (data instanceof JSONObject) {
					JSONObject jo = (JSONObject) data;
					int statusCode = jo.optInt("statuscode");
					if (statusCode == 0) {
						Utils.showToast(getActivity(), "禁言成功");
					} else {
						String message = jo.optString("message");
						Utils.showToast(getActivity(), message);
					}
				}
			}
		});
	}

	/**
	 * Forwards the panel type to the activity's game action.
	 */
	public void onPanelChange(int type) {
		audioActivity.sendGameAction(type);
	}

	private String songName;
	/**
	 * Rows asked for per request; a reply with fewer rows means there is no next page.
	 */
	private int pageSize = 20;// 默认每页显示条数
	/**
	 * Row offset of the next popular-songs request; reset to 0 by a header refresh.
	 */
	private int clickSongPage;// 请求最新歌曲数据起始索引

	/**
	 * Row offset of the next chosen-songs request; requestSongState also sends it.
	 */
	private int checkSongPage;// 请求选点歌曲数据起始索引

	/**
	 * Price of one song request from the list reply, compared with the balance before asking.
	 */
	private int songPrice;
	/**
	 * 表明分类:1大家都在点，2选点歌曲
	 */
	private int songTab;
	/**
	 * 列表是否正在加载数据
	 */
	private boolean loadingClickSongsFlag = false;
	private boolean loadingCheckSongsFlag = false;
	/**
	 * 是否还有更多数据
	 */
	private boolean hasMoreClickSongsFlag = true;
	private boolean hasMoreCheckSongsFlag = true;

	ArrayList<Song> songs = new ArrayList<Song>();
	ArrayList<PointSong> checkSongs = new ArrayList<PointSong>();
	private ListView clickSongList;
	private ListView checkSongList;
	private TextView clickSongTab;
	private TextView checkSongTab;
	private RelativeLayout checkSongLayout;//选点歌曲布局
	private RelativeLayout clickSongLayout;//大家都在点布局
	private ImageView songCloseButton;
	private Button songSendButton;
	private PullToRefreshView clickSongRefresh;
	private PullToRefreshView checkSongRefresh;
	private LoadingMoreView clickSongFooter;
	private LoadingMoreView checkSongFooter;
	private EditText songInput;
	private ClickSongAdapter clickSongAdapter;
	private CheckSongAdapter checkSongAdapter;

	private SongDialogClickListener songDialogListener;
	private SongItemClickListener songItemListener;
	private int scrollState;
	/**
	 * True while a requestSongState reply is awaited, so the 30001 reply is read as a state check.
	 */
	private boolean pendingClickSong;

	/**
	 * Builds the song dialog with its two tabs and lists, shows it at the bottom, and starts a
	 * refresh of the popular tab, which loads page 0.
	 */
	public void showClickSongDialog() {
		if (giftPopup != null && giftPopup.isShowing()) {
			giftPopup.dismiss();
		}
		giftPopup = new DialogBuilder();
		View layout = View
				.inflate(audioActivity, R.layout.show_clicksong_dialog, null);

		// The popular tab is active first; SongDialogClickListener switches songTab when a tab is
		// tapped.
		songTab = 1;
		songDialogListener = new SongDialogClickListener();
		songItemListener = new SongItemClickListener();
		clickSongRefresh = (PullToRefreshView) layout
				.findViewById(R.id.refresh_clicksong);
		checkSongRefresh = (PullToRefreshView) layout
				.findViewById(R.id.refresh_checksong);
		clickSongLayout = (RelativeLayout) layout.findViewById(R.id.rl_clicksong);
		checkSongLayout = (RelativeLayout) layout
				.findViewById(R.id.rl_checksong);
		clickSongTab = (TextView) layout.findViewById(R.id.tv_click_song);
		checkSongTab = (TextView) layout.findViewById(R.id.tv_select_song);
		songInput = (EditText) layout.findViewById(R.id.tv_input_song);
		songSendButton = (Button) layout.findViewById(R.id.bt_clicksong_send);
		songCloseButton = (ImageView) layout.findViewById(R.id.iv_clicksong_close);
		clickSongList = (ListView) layout.findViewById(R.id.lv_clicksong);
		checkSongList = (ListView) layout.findViewById(R.id.lv_checksong);
		songSendButton.setOnClickListener(songDialogListener);

		checkSongAdapter = new CheckSongAdapter(context);
		checkSongFooter = new LoadingMoreView(this.getActivity());
		// Footers are added before setAdapter, and onScroll counts them as the last item.
		checkSongList.addFooterView(checkSongFooter.createView());
		checkSongList.setAdapter(checkSongAdapter);
		checkSongList.setOnScrollListener(InputFragment.this);

		clickSongAdapter = new ClickSongAdapter(
				audioActivity.getRoomId(), userManager,
				songItemListener, context);
		clickSongFooter = new LoadingMoreView(this.getActivity());
		clickSongList.addFooterView(clickSongFooter.createView());
		clickSongList.setAdapter(clickSongAdapter);
		clickSongList.setOnScrollListener(InputFragment.this);

		clickSongRefresh.setOnHeaderRefreshListener(InputFragment.this);
		// Starting the refresh calls onHeaderRefresh, which loads the first popular page.
		clickSongRefresh.startHeaderRefresh();

		checkSongRefresh.setOnHeaderRefreshListener(this);

		clickSongTab.setOnClickListener(songDialogListener);
		checkSongTab.setOnClickListener(songDialogListener);
		giftPopup.showDialog(audioActivity, layout, 1.0F, Gravity.BOTTOM,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		songCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				giftPopup.dismiss();
			}
		});
	}

	// 打开点歌界面前先检查是否已经选点过
	private void requestSongState() {
		// Marks the next 30001 reply as a state check; the dialog opens only when the reply does
		// not report isclicksong 1.
		pendingClickSong = true;
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", audioActivity.getRoomId());
		params.put("startindex", checkSongPage);
		params.put("recordnum", pageSize);
		TaskRequest taskRequest = new TaskRequest(
				30001, params);
		audioActivity.addTask(taskRequest, context, messageHandler);
	}

	/**
	 * Queues one 30000 page at clickSongPage; the flag blocks overlapping loads until the reply
	 * clears it.
	 */
	private void loadClickSongs() {
		if (!loadingClickSongsFlag) {
			loadingClickSongsFlag = true;
			// A first-page load sets footer state 0, and a later page sets state 1.
			if (clickSongPage == 0) {
				clickSongFooter.setState(0);
			} else {
				clickSongFooter.setState(1);
			}
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("roomid", audioActivity.getRoomId());
			params.put("startindex", clickSongPage);
			params.put("recordnum", pageSize);
			TaskRequest taskRequest = new TaskRequest(
					30000, params);
			audioActivity.addTask(taskRequest, context, messageHandler);
		}
	}

	/**
	 * Same as loadClickSongs for the chosen-songs list, using service 30001 and checkSongPage.
	 */
	private void loadCheckSongs() {
		if (!loadingCheckSongsFlag) {
			loadingCheckSongsFlag = true;
			if (checkSongPage == 0) {
				checkSongFooter.setState(0);
			} else {
				checkSongFooter.setState(1);
			}
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("roomid", audioActivity.getRoomId());
			params.put("startindex", checkSongPage);
			params.put("recordnum", pageSize);
			TaskRequest taskRequest = new TaskRequest(
					30001, params);
			audioActivity.addTask(taskRequest, context, messageHandler);
		}
	}

	/**
	 * Toggles the keyboard away, then queues 30002 with the typed song name.
	 */
	private void submitSongTip() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", audioActivity.getRoomId());
		params.put("uid", userManager.getUid());
		params.put("nickname", userManager.getNickname());
		params.put("pointName", songName);
		TaskRequest taskRequest = new TaskRequest(30002,
				params);
		audioActivity.addTask(taskRequest, context, messageHandler);
	}

	/**
	 * Queues 30002 with a song id picked from the list; its reply shares the success path with
	 * submitSongTip.
	 */
	private void clickSongItem(int id) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", audioActivity.getRoomId());
		params.put("uid", userManager.getUid());
		params.put("nickname", userManager.getNickname());
		params.put("songId", id);
		TaskRequest taskRequest = new TaskRequest(30002,
				params);
		audioActivity.addTask(taskRequest, context, messageHandler);
	}

	/**
	 * Song rows carry their id as the tag, or as the view id when there is no tag.
	 */
	class SongItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int i;
			if(v.getTag()==null){
				i = v.getId();
			}else{
				i = (Integer)v.getTag();
			}
			final int songId = i;
			// With money at least the song price it asks to confirm; otherwise it offers recharge.
			if (audioActivity.roomInfo2.getMoney() >= songPrice) {
				Utils.showCustomDialog(
						audioActivity,
						null,
						String.format(
								getString(R.string.dialog_text_ask_click_song),
								songPrice), getString(R.string.negative),
						getResources().getColor(R.color.custom_dialog_negative),
						getString(R.string.positive), getResources()
								.getColor(R.color.custom_dialog_positive),
						new UserActionListener() {

							@Override
							public void userAction(boolean value) {
								if (value) {
									clickSongItem(songId);
								}
							}
						}, true);
			} else {
				Utils.showCustomDialog(
						audioActivity,
						null,
						getString(R.string.dialog_text_gold_low),
						getString(R.string.negative),
						getResources().getColor(R.color.custom_dialog_negative),
						getString(R.string.positive), getResources()
								.getColor(R.color.custom_dialog_positive),
						new UserActionListener() {

							@Override
							public void userAction(boolean value) {
								if (value) {
									GoldHelper.openRecharge(
											audioActivity);
								}
							}
						}, true);
			}
		}

	}

	class SongDialogClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Tab taps switch the visible list and colors. Only the chosen-songs tab starts a
			// refresh, because the popular list loads when the dialog opens.
			switch (v.getId()) {
			case R.id.tv_click_song:
				songTab = 1;
				clickSongLayout.setVisibility(View.VISIBLE);
				checkSongLayout.setVisibility(View.GONE);
				clickSongTab.setBackgroundResource(R.drawable.show_gift_tab_select);
				clickSongTab.setTextColor(Color.parseColor("#000000"));
				checkSongTab.setBackgroundDrawable(null);

				checkSongTab.setTextColor(Color.parseColor("#ae9381"));
				break;
			case R.id.tv_select_song:
				songTab = 2;
				checkSongLayout.setVisibility(View.VISIBLE);
				clickSongLayout.setVisibility(View.GONE);
				checkSongTab.setBackgroundResource(R.drawable.show_gift_tab_select);
				checkSongTab.setTextColor(Color.parseColor("#000000"));
				clickSongTab.setBackgroundDrawable(null);
				clickSongTab.setTextColor(Color.parseColor("#ae9381"));
				checkSongRefresh.startHeaderRefresh();
				break;
			case R.id.bt_clicksong_send:
				songName = songInput.getText().toString();
				// An empty name shows a toast; otherwise the same price check and confirm as a
				// list item, then submitSongTip.
				if (songName == null || "".equals(songName)) {
					Utils.showToastById(context, R.string.toast_text_please_input_song_name);
				} else {
					if (audioActivity.roomInfo2.getMoney() >= songPrice) {
						Utils.showCustomDialog(
								audioActivity,
								null,
								String.format(
										getString(R.string.dialog_text_ask_click_song),
										songPrice),
								getString(R.string.negative),
								getResources().getColor(
										R.color.custom_dialog_negative),
								getString(R.string.positive),
								getResources().getColor(
										R.color.custom_dialog_positive),
								new UserActionListener() {

									@Override
									public void userAction(boolean value) {
										if (value) {
											submitSongTip();
										}
									}
								}, true);
					} else {
						Utils.showCustomDialog(
								audioActivity,
								null,
								getString(R.string.dialog_text_gold_low),
								getString(R.string.negative),
								getResources().getColor(
										R.color.custom_dialog_negative),
								getString(R.string.positive),
								getResources().getColor(
										R.color.custom_dialog_positive),
								new UserActionListener() {

									@Override
									public void userAction(boolean value) {
										if (value) {
											GoldHelper.openRecharge(
													audioActivity);
										}
									}
								}, true);
					}

				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Pull-to-refresh on either list resets that list's offset to 0 and reloads it.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (songTab == 1) {
			clickSongPage = 0;
			loadClickSongs();
		} else if (songTab == 2) {
			checkSongPage = 0;
			loadCheckSongs();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads only during a scroll, not when the list settles, so laying out a short list does
		// not fetch again.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}
		// Loads when the last visible index is the last item: first 10, 11 visible and 21 total
		// give 20, which equals 21 - 1.
		int lastIndex = firstVisibleItem + visibleItemCount - 1;
		// 滑到底部时加载下一页
		if (lastIndex == totalItemCount-1) {
			if (songTab == 1) {
				if (hasMoreClickSongsFlag && !loadingClickSongsFlag) {
					loadClickSongs();
				}
			} else if (songTab == 2) {
				if (hasMoreCheckSongsFlag && !loadingCheckSongsFlag) {
					loadCheckSongs();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored for onScroll; one field serves both lists.
		this.scrollState = scrollState;
	}

    class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
			// Every click here is debounced first.
			if(Utils.isFastClick()){
				return;
			}
            switch (v.getId()) {
				case R.id.bt_show_send_bt:
					if (giftId == 0) {
						Utils.toast("请选择礼物！");
						return;
					}
					// Sending to oneself is refused before the dialog closes.
					if (userManager.getUid() == targetUid) {
						Utils.toast("不可以给自己赠送礼物哦");
						return;
					}
					if (giftDialog != null && giftDialog.isShowing()) {
						giftDialog.dismiss();
					}
					// The tab is saved before sending so the next gift dialog opens on it.
					AppPreferences.saveGiftTab(currentTab);
					sendGift();
					break;
                case R.id.btn_chat_send:
                    sendChatText();
					break;
                // Tapping the input switches to keyboard mode and hides the emoji panel.
                case R.id.et_chat_context:
                    inputShown = true;
                    emojiMode = true;
                    chatInput.setFocusable(true);
                    chatInput.setFocusableInTouchMode(true);
                    chatInput.requestFocus();
                    inputMethodManager.showSoftInput(chatInput, 0);
                    emojiView.setVisibility(View.GONE);
                    switchEmojiView.setImageResource(R.drawable.icon_emoji_pink);
                    break;
                case R.id.iv_chat_switch:
                    // Toggles between the emoji panel, which hides the keyboard, and the keyboard,
                    // which setEmojiMode(false) shows after a delay.
                    if (emojiMode) {
                        emojiMode = false;
                        switchEmojiView.setImageResource(R.drawable.icon_emoji);
                        emojiView.setVisibility(View.VISIBLE);
                        hideKeyboard();
						audioActivity.hideSoftKeyboardPanel();
                    } else {
                        emojiMode = true;
                        emojiView.setVisibility(View.GONE);
                        setEmojiMode(false);
                        switchEmojiView.setImageResource(R.drawable.icon_emoji_pink);
                        audioActivity.checkBottomLayout(1);
                    }
                    break;
				case R.id.iv_show_gift_recharge:
				case R.id.tv_show_gift_money:
				case R.id.tv_show_gift_recharge_tag:
					if(giftPopup!=null){
						giftPopup.dismiss();
					}
					if (giftDialog != null && giftDialog.isShowing()) {
						giftDialog.dismiss();
					}
					GoldHelper.openRecharge(audioActivity);
					break;
				case R.id.rl_gift_changeP:
					// Ids 408 and 410 keep count 1; the template is reset to the first one and a
					// tip is shown instead of the count list.
					if (giftId != 408 && giftId != 410) {
						refreshGiftPopup(v, 0);
					} else {
						giftTplId = audioActivity.giftTemplates.get(0).gifttpl_id;
						Utils.showToast(
								audioActivity,
								getString(R.string.show_gift_num_one_tip));
					}
					break;
				case R.id.rl_gift_root:
					// A tap on the dialog background first closes an open popup list; only a tap
					// with no list open dismisses the dialog.
					if (giftListView.isShown()) {
						hideGiftList();
					} else {
						giftDialog.dismiss();
					}
					break;
				case R.id.rv_gift_receiver:
					refreshGiftPopup(v, 1);
					break;
				case R.id.view_gift_cover:
					hideGiftList();
					break;
                case R.id.view_hide_input:
                    // The hide strip closes the keyboard, the emoji panel and the chat bar, then
                    // restores the bar and player.
                    inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    emojiView.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.GONE);
                    audioActivity.hideMenuDialog();
                    audioActivity.showBottomBar();
                    audioActivity.refreshPlayer();
                    break;
				default:
					break;
			}
		}
    }

	/**
	 * True when the text is no longer than the user's chat length limit; used only for danmu.
	 */
	private boolean isWithinLengthLimit() {
		if (chatInput.getText().toString().length() > userManager.getChatLengthLimit()) {
			return false;
		}
		return true;
	}

	/**
	 * Checks the text in order: empty, length 100, danmu, role, then throttle. The first check
	 * that fails shows a tip and stops.
	 */
	private void sendChatText() {
		AppPreferenceStore preferenceStore = AppPreferenceStore.getInstance();
		String text = chatInput.getText().toString();
		if (TextUtils.isEmpty(text)||text.matches("\\s*")) {
			// Text of only spaces is cleared before the tip, and @ mode is dropped.
			if(text.matches("\\s+")){
				chatInput.setText("");
			}
			Utils.toastById(R.string.toast_text_please_input_sth);
			atMode = false;
			return;
		}
		// Over 100 characters is refused for every role and for danmu.
		if (text.length() > 100) {
			Utils.toastById(R.string.tolong_alertmessage);
			return;
		}
		// Danmu mode goes through sendDanmu only; muted users and over-limit text are refused.
		if (danmuMode) {
			if (audioActivity.roomInfo2 != null && audioActivity.roomInfo2.getSilent() == 1) {
				Utils.showToast(context, "您已被禁言");
				return;
			}
			if (isWithinLengthLimit()){
				sendDanmu();
				atMode = false;
			} else {
				Utils.showToast(context, userManager.getLengthLimitTip());
			}
			return;
		}
		// Role 2 sends at once through sendChatPacket(106, 1), without the throttle checks.
		if(role==2){
			sendChatPacket(106, 1);
			atMode = false;
		}else if(role==1||role==0){
			// targetUid -1 goes through sendChatMessage with flag 0 when isShowAlert(53) is true,
			// and flag 2 otherwise.
			if (targetUid == -1) {
			    if (AppPreferences.isShowAlert(53)) {
                    sendChatMessage(0);
                } else {
                    sendChatMessage(2);
                }
			} else {
                if (audioActivity.roomInfo2 != null && audioActivity.roomInfo2.getSilent() == 1) {
                    Utils.showToast(context, "您已被禁言");
                    return;
                }
                // 等级不足的普通用户受发言频率和长度限制
				if (preferenceStore.getUserGrade() < userManager.getFrequencyLimit() && audioActivity.vip == 0) {
					// Low-grade users without vip must wait the interval, may not repeat the last
					// message, and must stay within the max length.
					if (System.currentTimeMillis() - lastSendTime > userManager.getIntervalMillis()) {
						if (!lastMessage.equals(text)) {
							if (atMode) {
								// In @ mode the "@name" prefix does not count: "@Ann hello" gives
								// 10 - 3 - 1 = 6 characters.
								if ((text.length() - atTarget.length()-1) > userManager.getMaxLength()) {
									Utils.showToast(context, userManager.getMaxLengthTip());
								} else {
									lastSendTime = System.currentTimeMillis();
									sendChatPacket(107, 1);
									atMode = false;
								}
							} else {
								if (text.length() > userManager.getMaxLength()) {
									Utils.showToast(context, userManager.getMaxLengthTip());
								} else {
									lastSendTime = System.currentTimeMillis();
									sendChatPacket(107, 1);
									atMode = false;
								}
							}
						} else {
							Utils.toast(userManager.getRepeatTip());
						}
					} else {
						Utils.toast(userManager.getIntervalTip());
					}
				} else {
					// Users past the limits send at once, with 1 when no receiver is set and 2
					// otherwise.
					if (targetUid == 0) {
						sendChatPacket(107, 1);
					} else {
						sendChatPacket(107, 2);
					}
					atMode = false;
				}
			}
		}
	}

	/**
	 * Builds the chat JSON, records the text, clears the input and hands the message to the
	 * activity's timer task 200 ms later.
	 */
	private void sendChatPacket(int type, int subType) {
        final JSONObject jObject = new JSONObject();
        // 105 builds a join-style packet, while 106 and 107 both build a type 107 chat packet; any
        // other type leaves the object empty.
        switch (type) {
            case 105:
                try {
                    jObject.put("type", 105)
                            .put("roomid", audioActivity.getRoomId())
                            .put("uid", userManager.getUid())
                            .put("nickname", userManager.getNickname())
                            .put("avatar", userManager.getAvatar());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 106:
            case 107:
                try {
                    jObject.put("type", 107)
                            .put("subtype", 1)
                            .put("from_uid", userManager.getUid())
                            .put("roomid", audioActivity.getRoomId())
                            .put("from_avatar", userManager.getAvatar())
                            .put("nickname", userManager.getNickname())
                            .put("text", chatInput.getText().toString())
                            .put("uid", userManager.getUid())
                            .put("levelUrl", audioActivity.levelUrl);
                    // Stored for the repeat check in sendChatText.
                    lastMessage = chatInput.getText().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        // Cleared only after the text was copied into the packet above.
        chatInput.setText("");
        // The callback adds the reply's msgid to the packet when the status code is 0 and the
        // packet type is 106.
        final ImMessage imMessage = new ImMessage(jObject.toString()) {

            @Override
            public void onResponse(JSONObject data) {
                if (data != null && data.optJSONObject("status") != null
                        && data.optJSONObject("status").optInt("statuscode") == 0 && jObject.optInt("type") == 106) {
                    try {
                        jObject.put("msgid", data.optInt("msgid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Sent only if the activity and its timer task still exist when the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioActivity != null && audioActivity.getShowTimerTask() != null)
                    audioActivity.getShowTimerTask().send(imMessage);
            }
        }, 200);

    }

	/**
	 * checkBottomLayout(0) runs even before bindViews; the rest needs the views and returns early
	 * without them.
	 */
	public void hideInputPanel() {
		audioActivity.checkBottomLayout(0);
		if (inputLayout == null)
			return;
		inputLayout.setVisibility(View.GONE);
		emojiView.setVisibility(View.GONE);
		inputShown = false;
		inputMethodManager.hideSoftInputFromWindow(
				chatInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		audioActivity.hideMenuDialog();
		audioActivity.showBottomBar();
		audioActivity.refreshPlayer();
	}

    /**
     * Shows the message with a single confirm button and no action.
     */
    private void showErrorDialog(String message) {
        Utils.showCustomDialog(
                audioActivity,
                getString(R.string.prompt),
                message, null,
                0,
                getString(R.string.dialog_button_confirm),
                getResources().getColor(R.color.custom_dialog_positive),
                null, true);
    }

	/**
	 * The positive button runs onDialogAction(1, 0), the guard action.
	 */
	private void showRechargeDialog(String message) {
		Utils.showCustomDialog(
				audioActivity,
				getString(R.string.prompt),
				message,
				getString(R.string.dialog_button_text_open_negative),
				getResources().getColor(R.color.custom_dialog_negative),
				getString(R.string.dialog_button_text_open),
				getResources().getColor(R.color.custom_dialog_positive),
				new UserActionListener() {

					@Override
					public void userAction(boolean value) {
						if (value) {
							if(Utils.isFastClick()){
								return;
							}
							// Debounced so a double tap does not open guards twice.
							onDialogAction(1, 0);
						}
					}
				}, true);
	}

	/**
	 * Shown for status -300 and -310; the positive button opens recharge.
	 */
	private void showGiftAlert(String message) {
		Utils.showCustomDialog(audioActivity, getString(R.string.send_gift_alert), message,
				getString(R.string.negative),
				getResources().getColor(R.color.custom_dialog_negative),
				getString(R.string.get_money_free),
				getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {

					@Override
					public void userAction(boolean value) {
						if (value) {
							if(Utils.isFastClick()){
								return;
							}
							GoldHelper.openRecharge(
									audioActivity);
						}
					}
				}, true);
	}

	/**
	 * Opens the red packet dialog for the room and the user, then blocks further openings until
	 * resetUserCard.
	 */
	private void showUserCard() {
	    if (userManager != null && userCardAllowed) {
	        new RedPacketDialog(this, audioActivity, audioActivity.getRoomId(), userManager.getUid());
            userCardAllowed = false;
        }
	}

	/**
	 * Ignored while a lookup is in flight; the 200029 reply opens the join or team screen.
	 */
	private void requestTeamInfo() {
		if (!joiningArmyGroup) {
			joiningArmyGroup = true;
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("uid", userManager.getUid());
            TaskRequest taskRequest =
                    new TaskRequest(200029,
                            params);
            audioActivity.addTask(taskRequest, context, messageHandler);
		}

	}

	/**
	 * Shows the report dialog for the given uid at the bottom of the screen.
	 */
	public void showSongMenu(int mUid) {
		DialogBuilder dialog = new DialogBuilder();
		ReportDialog shareBottomDialogView = new ReportDialog(context,
				dialog, this, mUid);
		dialog.showDialog(this.audioActivity, shareBottomDialogView.createView(), 1.0F,
				Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0);
	}

	/**
	 * Asks the activity to run room action 3 for that user.
	 */
	public void showUserPanel(String nickname, int uid) {
		audioActivity.sendRoomAction(3, uid, nickname);
	}

    /**
     * Lets the next showUserCard open a card again.
     */
    public void resetUserCard() {
        userCardAllowed = true;
    }

    @Override
	public void onDestroy() {
		// Pending replies and callbacks are removed, and the field is set to null so any later
		// message is ignored.
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		if (giftPopup != null) {
			giftPopup.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void initViews() {
	}

	@Override
	public void loadData() {
	}

	/**
	 * Opens the gift pack screen for the room and its first anchor.
	 */
	private void openGiftPack() {
		Intent intent = new Intent(audioActivity, GiftPackActivity.class);
		intent.putExtra("roomid", audioActivity.getRoomId());
		intent.putExtra("anchor_uid",audioActivity.roomInfo2.getAnchors().get(0).getAnchor_uid());
		startActivity(intent);
	}

    /**
     * Opens the chat bar. show true shows the emoji panel and hides the keyboard; false hides the
     * panel and shows the keyboard after 100 ms.
     */
    public void setEmojiMode(boolean show) {
        inputShown = true;
        chatInput.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.VISIBLE);
        chatInput.setFocusable(true);
        chatInput.setFocusableInTouchMode(true);
        chatInput.requestFocus();
        if (show) {
            emojiMode = false;
            switchEmojiView.setImageResource(R.drawable.icon_emoji);
            emojiView.setVisibility(View.VISIBLE);
            audioActivity.hideSoftKeyboardPanel();
        } else {
            emojiMode = true;
            emojiView.setVisibility(View.GONE);
            switchEmojiView.setImageResource(R.drawable.icon_emoji_pink);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(chatInput, 0);
                }
            }, 100);
        }
    }

    /**
     * Null is ignored. A user already in the list is not added twice (by UserBean.equals) but
     * still becomes the target, and the gift panel opens.
     */
    public void addReceiver(UserBean userBean) {
        if (userBean == null) {
            return;
        }
        // The list is locked while it is checked, changed and the target is set.
        synchronized (receivers) {
            if (!receivers.contains(userBean)) {
                receivers.add(userBean);
            }
            targetUid = userBean.getUid();
            anchorNickname = userBean.getNickname();
			audioActivity.showGiftPanel();
        }
    }

    /**
     * Registered from onCreate, before any view exists; the callback reads only the flags until
     * the panel is closed.
     */
    private void registerKeyboardListener() {
        SoftKeyboardWatcher.attach(audioActivity, new SoftKeyboardWatcher.KeyboardListener() {
            @Override
            public void onKeyboardHidden(int height) {
                // 软键盘收起时关闭输入面板（表情面板打开时除外）
                if (inputShown && emojiMode) {
                    hideInputPanel();
                }
            }

            @Override
            public void onKeyboardShown(int height) {

            }
        });
    }

    /**
     * Does nothing when the input method manager was never set.
     */
    public void hideKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    chatInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	/**
	 * Closes the gift dialog only when it is showing.
	 */
	public void dismissGiftDialog() {
		if (giftDialog != null && giftDialog.isShowing()) {
			giftDialog.dismiss();
		}
	}

	public void dismissSongDialog() {
		if (giftPopup != null && giftPopup.isShowing()) {
			giftPopup.dismiss();
		}
	}

	/**
	 * True only while a gift dialog exists and is showing.
	 */
	public boolean isGiftDialogShowing() {
		return (giftDialog != null && giftDialog.isShowing());
	}

	public boolean isInputShown() {
		return inputShown;
	}
}
