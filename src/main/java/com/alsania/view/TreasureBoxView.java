/*
 * Turns the activity's shared boxItems list into two panels: a paged grid of enabled category-4
 * items, and two horizontal lists that take category 1 into funcItems and category 2 into
 * playItems. Clicks on either panel open a web page or deep link, start or launch a downloadable
 * game, flip a room setting after a confirm dialog, or open one of three prop popups. The
 * BoxItemBean objects are the activity's own instances, so displayState (toggle look) and
 * downloadState written here are what the adapters draw. Results come back two ways:
 * AudioShowController calls onEvent for toggles and popup data, and EventBus delivers download
 * progress and results while the chest view is attached to a window.
 */
package com.alsania.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mifeng.ui.R;
import com.alsania.adapter.BoxItemAdapter;
import com.alsania.data.UserInfo;
import com.alsania.resource.ResourceManager;
import com.alsania.show.adapter.BoxPagerAdapter;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.show.command.CodedCommand;
import com.alsania.show.command.DownloadResultEvent;
import com.alsania.show.command.EventMessage;
import com.alsania.show.utils.download.GameResourceDownloader;
import com.alsania.show.view.AudioShowCallback;
import com.alsania.show.view.AudioShowController;
import com.alsania.show.view.ClothPropDialog;
import com.alsania.show.view.PropNumberDialog;
import com.alsania.show.view.TicketDialog;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Builds the treasure box pager and the room function lists of {@link AudioShowActivity},
 * and the prop dialogs opened from them.
 */
public class TreasureBoxView implements AudioShowCallback {
    private AudioShowActivity activity;
    private Context context;
    private View chestView;
    private View functionView;
    /**
     * Chest items in the order the pager shows them; anonymousIndex and liveRemindIndex point into
     * this list.
     */
    private ArrayList<BoxItemBean> boxItems = new ArrayList<>();
    /**
     * Category-2 items for play_recycler; funcItems holds category-1 items for func_recycler.
     */
    private ArrayList<BoxItemBean> playItems = new ArrayList<>();
    private ArrayList<BoxItemBean> funcItems = new ArrayList<>();
    private BoxPagerAdapter chestAdapter;
    private BoxItemAdapter playAdapter;
    private BoxItemAdapter funcAdapter;
    private ViewPager chestPager;
    private RadioGroup pageIndicator;
    /**
     * Number of 12-item chest pages, set in initChestPager and used by buildPageIndicator and
     * PageChangeListener.
     */
    private int pageCount;
    /**
     * Last selected pager page, restored by refreshPager after the adapter is set again.
     */
    private int currentPage;
    /**
     * These are positions in boxItems recorded while loading. onEvent uses them to update
     * those two chest items without searching.
     */
    private int anonymousIndex = -1;
    private int liveRemindIndex = -1;
    /**
     * Shared 7dp by 7dp size with a 10dp right margin for every page dot.
     */
    private RadioGroup.LayoutParams indicatorParams;
    private UserInfo userManager;
    private AppPreferenceStore effectSettings;
    /**
     * One popup at a time: each show method dismisses a showing popup before replacing it, and
     * onEvent fills popup data only while this one is showing.
     */
    private DialogBuilder popupDialog;
    /**
     * Created on first use and then reused; ticketDialog is instead created anew on every open.
     */
    private PropNumberDialog beautyDialog;
    private TicketDialog ticketDialog;
    private ClothPropDialog clothDialog;
    /**
     * Receives this object as its callback, so results of the subscribe, anonymous and prop
     * requests come back through onEvent.
     */
    private AudioShowController roomActionHelper;

    /**
     * Create a helper for rendering the chest/props panel.
     *
     * @param activity host activity providing runtime state
     */
    public TreasureBoxView(AudioShowActivity activity) {
        this.activity = activity;
        // The application context is used for inflating the panels and building indicator buttons;
        // dialogs get the activity itself.
        context = activity.getApplicationContext();
        // Login info is read once here, so every later userId lookup for effect settings and URLs
        // uses this snapshot.
        userManager = AppPreferences.loadLoginInfo(context);
        effectSettings = AppPreferenceStore.getInstance();
        roomActionHelper = new AudioShowController(activity, this);

    }

    private void initChestPager() {
        // Without room info nothing is bound, chestPager stays null and refreshPager does nothing.
        if (activity.roomInfo2 != null) {
            chestPager = (ViewPager) chestView.findViewById(R.id.vp_show_gift_scroll);
            pageIndicator = (RadioGroup) chestView.findViewById(R.id.radioGroup);
            indicatorParams = new RadioGroup.LayoutParams(DensityUtils.dpToPx(7.0F), DensityUtils.dpToPx(7.0F));
            indicatorParams.rightMargin = DensityUtils.dpToPx(10.0F);
            // Old dots, items and recorded indexes are cleared first, so a rebuild never adds
            // duplicates or keeps indexes that point at the previous list.
            pageIndicator.removeAllViews();
            boxItems.clear();
            anonymousIndex = -1;
            liveRemindIndex = -1;
            // Mode 0 takes only enabled category-4 items and records the anonymous and subscribe
            // positions as it appends.
            loadBoxItems(0);
            // 12 items per page
            if (boxItems.size() % 12 == 0) {
                // Ceiling division: 24 items give 24 / 12 = 2 pages, 25 items give 25 / 12 + 1 = 3
                // pages, and no items give 0 pages.
                pageCount = boxItems.size() / 12;
            } else {
                pageCount = boxItems.size() / 12 + 1;
            }
            // Must follow the pageCount computation, since dots are added only when there is more
            // than one page.
            buildPageIndicator();
            chestPager.setOnPageChangeListener(new PageChangeListener());
            // Pager clicks go to onItemClick, which handles types and codes differently from
            // handleItemAction used by the lists.
            chestAdapter = new BoxPagerAdapter(activity, boxItems, new BoxPagerAdapter.OnBoxItemClickListener() {
                @Override
                public void onBoxItemClick(BoxItemBean boxItemBean) {
                    onItemClick(boxItemBean);
                }
            });
            chestPager.setAdapter(chestAdapter);
        }
    }

    private void initFunctionRecycler() {
        // As with the chest, nothing is bound when the room info is missing and both item lists
        // stay empty.
        if (activity.roomInfo2 != null) {
            RecyclerView playRecycler = (RecyclerView) functionView.findViewById(R.id.play_recycler);
            RecyclerView funcRecycler = (RecyclerView) functionView.findViewById(R.id.func_recycler);
            LinearLayoutManager manager1 = new LinearLayoutManager(activity);
            LinearLayoutManager manager2 = new LinearLayoutManager(activity);
            manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
            manager2.setOrientation(LinearLayoutManager.HORIZONTAL);
            playRecycler.setLayoutManager(manager1);
            funcRecycler.setLayoutManager(manager2);
            TextView textTitle1 = (TextView) functionView.findViewById(R.id.tv_function_title_1);
            TextView textTitle2 = (TextView) functionView.findViewById(R.id.tv_function_title_2);
            textTitle1.setText(ResourceManager.getTreasureBoxesTitle2());
            textTitle2.setText(ResourceManager.getTreasureBoxesTitle1());
            playItems.clear();
            funcItems.clear();
            // Mode 1 sorts enabled items into funcItems when category is 1 and playItems when
            // category is 2.
            loadBoxItems(1);
            playAdapter = new BoxItemAdapter(activity, R.layout.layout_room_function_item, playItems);
            funcAdapter = new BoxItemAdapter(activity, R.layout.layout_room_function_item, funcItems);
            playRecycler.setAdapter(playAdapter);
            funcRecycler.setAdapter(funcAdapter);
            playAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    // The position indexes the list behind this adapter. It is also passed on,
                    // because unhandled codes go to inputFragment.onDialogAction with it.
                    handleItemAction(i, playItems.get(i));
                }
            });
            funcAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    // The position indexes funcItems here, the list behind funcAdapter.
                    handleItemAction(i, funcItems.get(i));
                }
            });
        }
    }

    /**
     * Refresh the pager to reflect any state changes.
     */
    public void refreshPager() {
        // Setting the adapter again rebuilds the page views so changed displayState values show,
        // and it moves the pager back to the first page, which setCurrentItem then undoes.
        if (chestPager != null) {
            chestPager.setAdapter(chestAdapter);
            chestPager.setCurrentItem(currentPage);
        }
    }

    /**
     * Build the chest pager view hierarchy.
     *
     * @return root view for the chest UI
     */
    public View createChestView() {
        // Loading the items happens here, so the chest list reflects activity.boxItems at the
        // moment the view is created.
        chestView = View.inflate(context, R.layout.show_chestbox_dialog, null);
        initChestPager();
        // Registering on attach and unregistering on detach keeps the EventBus calls paired, so
        // the download handlers run only while the chest can be seen.
        chestView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                EventBus.getDefault().register(TreasureBoxView.this);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                EventBus.getDefault().unregister(TreasureBoxView.this);
            }
        });
        return chestView;
    }

    /**
     * Build the room function lists.
     *
     * @return root view for the function list
     */
    public View createFunctionView() {
        functionView = View.inflate(context, R.layout.layout_room_function, null);
        initFunctionRecycler();
        return functionView;
    }

    /**
     * Click handling for the function lists. Type is checked before codeKey. Toggles refresh the
     * recycler adapters through notifyItemState rather than rebuilding the pager, and any other
     * codeKey falls through to inputFragment.onDialogAction.
     */
    private void handleItemAction(int i, BoxItemBean boxItemBean) {
        // type is compared before codeKey, so an H5Page, Interaction or Refer item never reaches
        // the code branches even if its code matches one.
        if (boxItemBean.type.equals("H5Page")) {
            // 打开网页
            String url = boxItemBean.url;
            // Code 27 opens only when the new-store flag is on and the URL is not empty; the user
            // id is then appended, e.g. "…/store" becomes "…/store?uid=1001" for user 1001.
            if(boxItemBean.codeKey == 27){
                if(!ResourceManager.getUseNewStore()){
                    return;
                }
                if (TextUtils.isEmpty(url))return;
                url = url + "?uid=" + userManager.getUserId();
            }
            // A failure while hiding the menu or opening the page is printed and the click
            // otherwise ignored.
            try {
                activity.hideMoreDialog();
                activity.showChatMessage(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (boxItemBean.type.equals("Interaction")) {
            // 启动游戏
            activity.inputFragment.onPanelChange(boxItemBean.gameCode);
            // Game code 58 also clears the chest dot flag.
            if(boxItemBean.gameCode == 58) {
                AppPreferenceStore.getInstance().setChestDot(false);
            }
            if( activity.audioMode) {
                // In audio mode, opening the game that the stored red-dot code names clears that
                // code to -1 and hides the red dot.
                if ((boxItemBean.gameCode == AppPreferenceStore.getInstance().getChestDotGameCode())){
                    AppPreferenceStore.getInstance().setChestDotGameCode(-1);
                    AppPreferenceStore.getInstance().setChestRedDot(false);
                }

            }
        } else if (boxItemBean.type.equals("Refer")) {
            String url = boxItemBean.url;
            try {
                // The URL is turned into an Intent by DeepLinkUtils; if parsing or starting
                // throws, the catch prints it and the menu stays open because hideMenuDialog is
                // never reached.
                android.content.Intent intent = com.alsania.utils.DeepLinkUtils.parseIntent(url,  activity);
                activity.startActivity(intent);
                activity.hideMenuDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (boxItemBean.codeKey == 4) {
            // The result comes back as a LIVE_REMIND event, which updates the chest item and any
            // list item with code 4.
            roomActionHelper.toggleSubscribe(activity.anchorInfo.getAnchor_uid());
        } else if (boxItemBean.codeKey == 10) {
            activity.closeGiftFragment();
            activity.hideMenuDialog();
        } else if (boxItemBean.codeKey == 14) {
            // 礼物特效
            final int effect = (effectSettings.getGiftEffect(userManager.getUserId()) == 1) ? 1 : 0;
            // effect picks the wording only: a stored 1 shows the close title and note, anything
            // else the open ones.
            showConfirmDialog(effect != 0 ? R.string.gift_effects_close_title : R.string.gift_effects_open_title, effect != 0 ? R.string.gift_effects_close_note : R.string.gift_effects_open_note, new Runnable() {
                @Override
                public void run() {
                    // The stored value is read again at confirm time, so the flip uses the current
                    // setting: stored 1 gives newState 0, stops gift animations (type 1) and shows
                    // the closed toast.
                    int newState = 1 - effectSettings.getGiftEffect(userManager.getUserId());
                    if (newState == 0) {
                         activity.stopAnimation(1);
                    }
                    effectSettings.setGiftEffect(userManager.getUserId(), newState);
                    Utils.showToast(newState == 0 ? R.string.gift_effects_close_succeed_note : R.string.gift_effects_open_succeed_note);
                    // The list items are redrawn through their adapters; the chest pager is not
                    // rebuilt from here.
                    notifyItemState(boxItemBean, newState);
                }
            });
        } else if (boxItemBean.codeKey == 13) {
            // 座驾特效
            final int effect = (effectSettings.getVehicleEffect(userManager.getUserId()) == 1) ? 1 : 0;
            // Same pattern as the gift effect, for the vehicle setting; turning it off stops
            // animation type 2.
            showConfirmDialog(effect != 0 ? R.string.vehicle_effects_close_title : R.string.vehicle_effects_open_title, effect != 0 ? R.string.vehicle_effects_close_note : R.string.vehicle_effects_open_note, new Runnable() {
                @Override
                public void run() {
                    int newState = 1 - effectSettings.getVehicleEffect(userManager.getUserId());
                    if (newState == 0) {
                         activity.stopAnimation(2);
                    }
                    effectSettings.setVehicleEffect(userManager.getUserId(), newState);
                    Utils.showToast(newState == 0 ? R.string.vehicle_effects_close_succeed_note : R.string.vehicle_effects_open_succeed_note);
                    notifyItemState(boxItemBean, newState);
                }
            });
        } else if (boxItemBean.codeKey == 17) {
            // 切换匿名
            roomActionHelper.toggleAnonymous(activity.roomInfo2.getAnonymous());
        } else if (boxItemBean.codeKey == 24) {
            int title, note;
            // The wording is chosen from micState before the toggle; micState 1 asks to close.
            if ( activity.micState == 1) {
                title = R.string.room_post_close_title;
                note = R.string.room_post_close_note;
            } else {
                title = R.string.room_post_open_title;
                note = R.string.room_post_open_note;
            }
            showConfirmDialog(title, note, new Runnable() {
                @Override
                public void run() {
                     activity.toggleMic();
                    // micState is read after toggleMic, so the item shows whatever state the
                    // activity now holds.
                    notifyItemState(boxItemBean, activity.micState);
                }
            });
        } else if (boxItemBean.codeKey == 26) {
            //飞屏开关
            int title, note;
            // flyScreenMode 1 shows the close wording, any other value the open wording.
            if ( activity.flyScreenMode == 1) {
                title = R.string.room_fly_screen_close_title;
                note = R.string.room_fly_screen_close_note;
            } else {
                title = R.string.room_fly_screen_open_title;
                note = R.string.room_fly_screen_open_note;
            }
            showConfirmDialog(title, note, new Runnable() {
                @Override
                public void run() {
                     // The mode is flipped here before toggleFlyScreen is called, so the activity
                     // sees the new value; 1 becomes 0 and 0 becomes 1.
                     activity.flyScreenMode = 1 - activity.flyScreenMode;
                     activity.toggleFlyScreen();
                    notifyItemState(boxItemBean, activity.flyScreenMode);
                }
            });
        } else if (boxItemBean.codeKey == 5129) {
            // The menu is hidden through the silent path before each prop popup opens.
            activity.hideMoreDialogSilently();
            showBeautyDialog();
        } else if (boxItemBean.codeKey == 5130) {
            //游戏入场券
            activity.hideMoreDialogSilently();
            showTicketDialog();
        } else if (boxItemBean.codeKey == 5131) {
            activity.hideMoreDialogSilently();
            showClothDialog();
        } else if (boxItemBean.codeKey == 20) {
            //显示礼物
            activity.openGiftFragment();
        } else {
            // Any other code is passed with the list position to the input fragment.
            activity.inputFragment.onDialogAction(boxItemBean.codeKey, i);
        }
    }

    private void showConfirmDialog(int title, int note, final Runnable action) {
        // A null action shows no dialog at all.
        if (action != null) {
            Utils.showCustomDialog( activity, Utils.getString(title), Utils.getString(note), Utils.getString(R.string.negative), Utils.getColor(R.color.custom_dialog_negative), Utils.getString(R.string.positive), Utils.getColor(R.color.custom_dialog_positive), new UserActionListener() {
                @Override
                public void userAction(boolean input) {
                    // The action runs only when the user picks the positive button; dismissing or
                    // choosing negative changes nothing.
                    if (input && action != null) {
                        action.run();
                    }
                }
            }, true);
        }
    }

    private void showBeautyDialog() {
        // A popup still showing is closed before being replaced, which keeps onEvent from filling
        // the wrong popup.
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        popupDialog = new DialogBuilder();
        // The beauty view is built once, with the DialogBuilder current at that moment, and reused
        // on later opens.
        if (beautyDialog == null) {
            beautyDialog = new PropNumberDialog( activity, popupDialog, roomActionHelper.getHandler());
        }
        // Full width, wrap-content width parameter, 328dp high and anchored to the bottom with a
        // transparent style.
        popupDialog.showDialogFull( activity, beautyDialog.getView(), 1.0F, Gravity.BOTTOM, ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx( activity, 328.0F), 0, R.style.dialog_transparent);
        // Every way the popup closes reports to the activity through onDialogDismissed.
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.onDialogDismissed();
            }
        });
        // Requested after showing. The result arrives in onEvent as BEAUTY_NUMBER and is
        // applied only if the popup is still showing.
        roomActionHelper.requestBeautyNumber();
    }

    /**
     * Same pattern as the beauty popup, 300dp high; the clothes list arrives later as a CLOTH
     * event.
     */
    private void showClothDialog() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        popupDialog = new DialogBuilder();
        if (clothDialog == null) {
            clothDialog = new ClothPropDialog( activity, roomActionHelper.getHandler());
        }
        popupDialog.showDialogFull( activity, clothDialog.getView(), 1.0F, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx( activity, 300.0F), 0, R.style.dialog_transparent);
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.onDialogDismissed();
            }
        });
        roomActionHelper.requestClothes();
    }

    private void showTicketDialog() {
        // A new TicketDialog is made on each open, so no ticket list from a previous open is kept.
        ticketDialog = new TicketDialog( activity);
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        popupDialog = new DialogBuilder();
        popupDialog.showDialogFull( activity, ticketDialog.getView(), 1.0F, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx( activity, 320.0F), 0, R.style.dialog_transparent);
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.onDialogDismissed();
            }
        });
        // The ticket list arrives as a GAME_TICKET event and fills ticketDialog only if this popup
        // is still showing.
        roomActionHelper.requestGameTicket(userManager);
    }

    private void buildPageIndicator() {
        // With one page or none no dots are added and the indicator stays empty.
        if (pageCount > 1) {
            RadioButton button;
            for (int i = 0; i < pageCount; i++) {
                button = new RadioButton(context);
                // An empty BitmapDrawable hides the radio circle so only the dot background shows.
                button.setButtonDrawable(new BitmapDrawable());
                button.setBackgroundResource(R.drawable.show_chestbox_radio);
                button.setLayoutParams(indicatorParams);
                pageIndicator.addView(button);
            }
            ((RadioButton) pageIndicator.getChildAt(0)).setChecked(true);
        }
    }

    private void loadBoxItems(int i) {
        // A null or empty source list adds nothing, leaving the target lists as cleared by the
        // caller.
        if ( activity.boxItems != null &&  activity.boxItems.size() > 0) {
            BoxItemBean itemBean;
            int codeKey;
            boolean enabled;
            int category;
            // Both modes walk the whole list; the same BoxItemBean objects are placed in the panel
            // lists, not copies.
            for (int j = 0; j < activity.boxItems.size(); j++) {
                codeKey =  activity.boxItems.get(j).codeKey;
                enabled =  activity.boxItems.get(j).enabled;
                itemBean =  activity.boxItems.get(j);
                category = itemBean.category;
                // Resets to the "state 0" look (0 + 1) for items of the category being loaded.
                // Toggle codes below overwrite it from their current state.
                if (i == 0 ? category == 4 : (category == 1 || category == 2)) {
                    itemBean.displayState = 1;
                }
                if (i == 0) {
                    // Disabled items and items of other categories are skipped in chest mode.
                    if (enabled && category == 4) {
                        switch (codeKey) {
                            case 17:
                                // 匿名模式
                                applyBoxState(itemBean,  activity.roomInfo2.getAnonymous(), false);
                                // The size before adding equals the position the item takes, since
                                // it is appended after the switch.
                                anonymousIndex = boxItems.size();
                                break;
                            case 4:
                                applyBoxState(itemBean,  activity.hasSubscribed, false);
                                // The subscribe item's position is kept so LIVE_REMIND can update
                                // it without a search.
                                liveRemindIndex = boxItems.size();
                                break;
                            case 14:
                                applyBoxState(itemBean, effectSettings.getGiftEffect(userManager.getUserId()), false);
                                break;
                            case 13:
                                applyBoxState(itemBean, effectSettings.getVehicleEffect(userManager.getUserId()), false);
                                break;
                            case 24:
                                applyBoxState(itemBean,  activity.micState, false);
                                break;
                            case 26:
                                //飞屏开关
                                applyBoxState(itemBean,  activity.flyScreenMode, false);
                                break;
                            // continue applies to the for loop, so code 5132 skips the add below
                            // and is never placed in the list.
                            case 5132:
                                // never listed
                                continue;
                            default:
                                break;
                        }
                        // Items with codes outside the switch are added with the reset look of
                        // displayState 1.
                        boxItems.add(itemBean);
                    }
                } else {
                    // In list mode only enabled category 1 and 2 items are kept; code 5132 is
                    // skipped the same way.
                    if (enabled && (category == 1 || category == 2)) {
                        switch (codeKey) {
                            case 14:
                                applyBoxState(itemBean, effectSettings.getGiftEffect(userManager.getUserId()), false);
                                break;
                            case 13:
                                applyBoxState(itemBean, effectSettings.getVehicleEffect(userManager.getUserId()), false);
                                break;
                            case 24:
                                applyBoxState(itemBean,  activity.micState, false);
                                break;
                            case 4:
                                applyBoxState(itemBean,  activity.hasSubscribed, false);
                                break;
                            case 17:
                                // 匿名
                                applyBoxState(itemBean,  activity.roomInfo2.getAnonymous(), false);
                                break;
                            case 26:
                                //飞屏开关
                                applyBoxState(itemBean,  activity.flyScreenMode, false);
                                break;
                            case 5132:
                                // never listed
                                continue;
                            default:
                                break;
                        }
                        // Category 1 goes to funcItems and category 2 to playItems, which feed
                        // func_recycler and play_recycler.
                        if (category == 1) {
                            funcItems.add(itemBean);
                        } else if (category == 2) {
                            playItems.add(itemBean);
                        }
                    }
                }
            }
            if (i == 0) {
                // Only the chest items are handed to the downloader; the function lists never are.
                GameResourceDownloader.getInstance().markDownloadStates(boxItems);
            }
        }
    }

    private void applyBoxState(BoxItemBean itemBean, int state, boolean reload) {
        // displayState is the state plus one, e.g. state 0 gives 1 and state 1 gives 2; reload
        // true rebuilds the whole pager through refreshPager.
        itemBean.displayState = state + 1;
        if (reload)
            refreshPager();
    }

    private void notifyItemState(BoxItemBean itemBean, int state) {
        // Same state plus one mapping as applyBoxState, but only the two list adapters are
        // refreshed.
        itemBean.displayState = state + 1;
        if (playAdapter != null) {
            playAdapter.notifyDataSetChanged();
        }
        if (funcAdapter != null) {
            funcAdapter.notifyDataSetChanged();
        }

    }

    /**
     * An item may sit in either list, so both are searched and every match with this code is
     * updated.
     */
    private void updateFunctionItems(int codeKey, int state) {
        for (BoxItemBean itemBean : playItems) {
            if (itemBean.codeKey == codeKey) notifyItemState(itemBean, state);
        }
        for (BoxItemBean itemBean : funcItems) {
            if (itemBean.codeKey == codeKey) notifyItemState(itemBean, state);
        }
    }

    @Override
    public void onEvent(EventType eventType, Object o) {
        switch (eventType) {
            case LIVE_REMIND:
                // The bounds check skips the chest update when no subscribe item was loaded (index
                // -1) or the list is now shorter.
                if (liveRemindIndex >= 0 && liveRemindIndex < boxItems.size())
                    applyBoxState(boxItems.get(liveRemindIndex),  activity.hasSubscribed, true);
                // The list items with code 4 are updated too, from the same hasSubscribed value.
                updateFunctionItems(4, activity.hasSubscribed);
                break;
            case ANONYMOUS:
                if (anonymousIndex >= 0 && anonymousIndex < boxItems.size())
                    applyBoxState(boxItems.get(anonymousIndex),  activity.roomInfo2.getAnonymous(), true);
                updateFunctionItems(17, activity.roomInfo2.getAnonymous());
                break;
            case BEAUTY_NUMBER:
                // The isShowing guard drops results that arrive after the popup was closed; o is
                // expected as a LinkedHashMap here and for CLOTH, and as a List for GAME_TICKET.
                if (popupDialog != null && popupDialog.isShowing()) {
                    beautyDialog.setProps((LinkedHashMap) o);
                }
                break;
            case GAME_TICKET:
                if (popupDialog != null && popupDialog.isShowing()) {
                    ticketDialog.setTickets((List) o);
                }
                break;
            case CLOTH:
                if (popupDialog != null && popupDialog.isShowing()) {
                    clothDialog.setProps((LinkedHashMap) o);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(CodedCommand codedCommand) {
        // params[0] is matched against gameCode as text and params[1] is the progress as an int;
        // only chest items are searched.
        int i = findItemIndex((String) codedCommand.params[0]);
        if (i >= 0) {
            BoxItemBean itemBean = boxItems.get(i);
            if (itemBean != null) {
                int progress = (int) codedCommand.params[1];
                // Progress marks the item as downloading (state 1).
                itemBean.downloadState = 1;
                itemBean.progress = progress;
                // Pager children are not ordered by page, so every loaded page is refreshed.
                for (int j = 0; j < chestPager.getChildCount(); j++) {
                    // Each child that is a RecyclerView has its adapter refreshed so the progress
                    // shows.
                    View v = chestPager.getChildAt(j);
                    if (v instanceof RecyclerView)
                        ((RecyclerView) v).getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(DownloadResultEvent event) {
        Object[] args = event.params;
        // args[2] is the success flag and args[3] the room id; a successful download for this room
        // hides the menu.
        if ((boolean) args[2] && ((int) args[3]) == activity.getRoomId()) {
            activity.hideMoreDialog();
        }
        int i = findItemIndex((String) args[0]);
        if (i >= 0) {
            BoxItemBean itemBean = boxItems.get(i);
            if (itemBean != null) {
                // Success sets state 2 (ready to launch); failure resets to 0 so the next click
                // starts the download again.
                itemBean.downloadState = (boolean) args[2] ? 2 : 0;
                for (int j = 0; j < chestPager.getChildCount(); j++) {
                    View v = chestPager.getChildAt(j);
                    if (v instanceof RecyclerView)
                        ((RecyclerView) v).getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    private int findItemIndex(String id) {
        if (boxItems != null) {
            for (int i = 0; i < boxItems.size(); i++) {
                // The code is turned into a string, e.g. gameCode 58 matches "58"; the first match
                // wins and -1 means no match.
                if (("" + boxItems.get(i).gameCode).equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Handle click interactions triggered from the pager adapter.
     *
     * @param boxItemBean selected item descriptor
     */
    public void onItemClick(final BoxItemBean boxItemBean) {
        // The menu closes after the click unless a branch clears this flag or returns early.
        boolean hideMenu = true;
        // Clicks rejected by Utils.isFastDoubleClick do nothing.
        if (!Utils.isFastDoubleClick()) {
            // Mic status is read fresh from stored login info; status 1 ignores the click and
            // leaves the menu open.
            int isMic = AppPreferences.loadLoginInfo( activity).getMicStatus();
            if (isMic == 1) {
                return;
            }
            if (boxItemBean.type.equals("Interaction")) {
                // 启动游戏
                if(boxItemBean.gameCode == 58) {
                    AppPreferenceStore.getInstance().setChestDot(false);
                }

                // Starting or waiting on a download keeps the menu open so the progress can be
                // seen.
                hideMenu = handleDownloadState(boxItemBean);
            } else if ("H5Page".equals(boxItemBean.type)) {
                String url = boxItemBean.url;
                // Same rule as in handleItemAction: code 27 needs the new-store flag and a
                // non-empty URL, then gets the user id appended.
                if(boxItemBean.codeKey == 27){
                    if(!ResourceManager.getUseNewStore()){
                        return;
                    }
                    if (TextUtils.isEmpty(url))return;
                    url = url + "?uid=" + userManager.getUserId();
                }
                try {
                    activity.hideMoreDialog();
                     activity.showChatMessage(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (boxItemBean.type.equals("NativeCode")) {
                // 原生控件
                int data = boxItemBean.codeKey;
                // Only NativeCode items reach these codes from the pager; unknown codes do nothing
                // here.
                if (data == 4) {
                    roomActionHelper.toggleSubscribe( activity.anchorInfo.getAnchor_uid());
                }  else if (data == 14) {
                    // 礼物特效
                    final int effect = (effectSettings.getGiftEffect(userManager.getUserId()) == 1) ? 1 : 0;
                    showConfirmDialog(effect != 0 ? R.string.gift_effects_close_title : R.string.gift_effects_open_title, effect != 0 ? R.string.gift_effects_close_note : R.string.gift_effects_open_note, new Runnable() {
                        @Override
                        public void run() {
                            int newState = 1 - effectSettings.getGiftEffect(userManager.getUserId());
                            if (newState == 0) {
                                 activity.stopAnimation(1);
                            }
                            effectSettings.setGiftEffect(userManager.getUserId(), newState);
                            Utils.showToast(newState == 0 ? R.string.gift_effects_close_succeed_note : R.string.gift_effects_open_succeed_note);
                            // Unlike the list handler, the pager is rebuilt with reload true so
                            // the chest item shows the new state.
                            applyBoxState(boxItemBean, newState, true);
                        }
                    });
                } else if (data == 13) {
                    // 座驾特效
                    final int effect = (effectSettings.getVehicleEffect(userManager.getUserId()) == 1) ? 1 : 0;
                    showConfirmDialog(effect != 0 ? R.string.vehicle_effects_close_title : R.string.vehicle_effects_open_title, effect != 0 ? R.string.vehicle_effects_close_note : R.string.vehicle_effects_open_note, new Runnable() {
                        @Override
                        public void run() {
                            int newState = 1 - effectSettings.getVehicleEffect(userManager.getUserId());
                            if (newState == 0) {
                                 activity.stopAnimation(2);
                            }
                            effectSettings.setVehicleEffect(userManager.getUserId(), newState);
                            Utils.showToast(newState == 0 ? R.string.vehicle_effects_close_succeed_note : R.string.vehicle_effects_open_succeed_note);
                            applyBoxState(boxItemBean, newState, true);
                        }
                    });
                } else if (data == 17) {
                    // 切换匿名
                    roomActionHelper.toggleAnonymous( activity.roomInfo2.getAnonymous());
                } else if (data == 24) {
                    int title, note;
                    if ( activity.micState == 1) {
                        title = R.string.room_post_close_title;
                        note = R.string.room_post_close_note;
                    } else {
                        title = R.string.room_post_open_title;
                        note = R.string.room_post_open_note;
                    }
                    showConfirmDialog(title, note, new Runnable() {
                        @Override
                        public void run() {
                             activity.toggleMic();
                            // micState is read after toggleMic so the chest item matches the
                            // activity.
                            applyBoxState(boxItemBean,  activity.micState, true);
                        }
                    });
                } else if (data == 26) {
                    //飞屏开关
                    int title, note;
                    if ( activity.flyScreenMode == 1) {
                        title = R.string.room_fly_screen_close_title;
                        note = R.string.room_fly_screen_close_note;
                    } else {
                        title = R.string.room_fly_screen_open_title;
                        note = R.string.room_fly_screen_open_note;
                    }
                    showConfirmDialog(title, note, new Runnable() {
                        @Override
                        public void run() {
                             // The mode is flipped before toggleFlyScreen, as in the list handler,
                             // and the pager then rebuilt with the new value.
                             activity.flyScreenMode = 1 - activity.flyScreenMode;
                             activity.toggleFlyScreen();
                            applyBoxState(boxItemBean,  activity.flyScreenMode, true);
                        }
                    });
                } else if (data == 5129) {
                    activity.hideMoreDialogSilently();
                    showBeautyDialog();
                } else if (data == 5130) {
                    //游戏入场券
                    activity.hideMoreDialogSilently();
                    showTicketDialog();
                } else if (data == 5131) {
                    activity.hideMoreDialogSilently();
                    showClothDialog();
                }
            }
            // This runs even after a confirm dialog was opened, so the menu closes while the
            // dialog waits for an answer.
            if (hideMenu) {
                activity.hideMoreDialog();
            }
        }
    }

    private boolean handleDownloadState(final BoxItemBean boxItemBean) {
        // Returns whether the caller should hide the menu: false for states 0 and 1, true for
        // state 2 and any other value.
        switch (boxItemBean.downloadState) {
            case 0:
                // 未下载
                if ( activity.gameFullscreen) {
                    // A game is already running full screen, so only a prompt is shown and no
                    // download starts.
                    Utils.showCustomDialog( activity, Utils.getString(R.string.prompt), "您还有游戏未结束！", null, 0, Utils.getString(R.string.positive), Utils.getColor(R.color.custom_dialog_positive_btn), null, true);
                } else {
                    // The item is marked downloading and redrawn before the download starts, so a
                    // second click falls into state 1.
                    boxItemBean.downloadState = 1;
                    for (int j = 0; j < chestPager.getChildCount(); j++) {
                        View v = chestPager.getChildAt(j);
                        if (v instanceof RecyclerView)
                            ((RecyclerView) v).getAdapter().notifyDataSetChanged();
                    }
                    // Progress and the result come back as the CodedCommand and
                    // DownloadResultEvent handled above.
                    GameResourceDownloader.getInstance().startDownload(boxItemBean,  activity.getRoomId());
                }
                // The menu stays open both when the prompt is shown and when the download starts.
                return false;
            // A click during a download is ignored and the menu stays open.
            case 1:
                // 下载中
                return false;
            case 2:
                // 下载完成
                if ( activity.gameFullscreen) {
                    // If the running game is this one, it is resumed through an EventBus message
                    // instead of launched again.
                    if ( activity.currentMode == boxItemBean.gameCode) {
                        // Posting RESUME_MINIMIZED_GAME leaves it to subscribers of EventMessage
                        // to bring the game back.
                        EventBus.getDefault().post(new EventMessage(EventMessage.EventType.RESUME_MINIMIZED_GAME));
                    } else {
                        Utils.showCustomDialog( activity, Utils.getString(R.string.prompt), "您还有游戏未结束！", null, 0, Utils.getString(R.string.positive), Utils.getColor(R.color.custom_dialog_positive_btn), null, true);
                    }
                } else {
                     // Without a full-screen game running, the downloaded game is launched by its
                     // code.
                     activity.sendGameAction(boxItemBean.gameCode);
                }
                break;
        }
        // Reached for state 2 and for any state outside 0 to 2, so the menu closes in both cases.
        return true;
    }


    /**
     * Only page selection is used, to remember the page and move the checked dot.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // The page is stored so refreshPager can return to it after rebuilding.
            currentPage = arg0;
            ((RadioButton) pageIndicator.getChildAt(arg0 % pageCount)).setChecked(true);
        }

    }
}
