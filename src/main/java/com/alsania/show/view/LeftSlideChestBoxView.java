/*
 * Shows a three-column grid of chest actions and routes each tap by the item's type and code. The
 * grid items are taken from the hosting activity's item list, filtered by the ids passed to
 * showBoxItems. NativeCode items either toggle a room or playback setting after a confirm dialog,
 * open a ranking screen, or open one of three bottom panels whose data arrives later through
 * onEvent from the AudioShowController. Codes not handled here go to the activity's input
 * fragment. Interaction items switch the input panel and clear chest dot flags, and H5Page items
 * open their url through the activity. Toggle state is kept in each item's displayState as the
 * on/off value plus one.
 */
package com.alsania.show.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mifeng.ui.R;
import com.alsania.data.UserInfo;
import com.alsania.resource.ResourceManager;
import com.alsania.show.adapter.ShowActionHelper;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.ui.RankingListActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.DialogBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 左划宝箱栏
 */
public class LeftSlideChestBoxView extends RelativeLayout implements BaseQuickAdapter.OnItemClickListener, AudioShowCallback {
    /**
     * The hosting screen; initViews casts the context to it, so this view can only be built with
     * an AudioShowActivity as its context.
     */
    private AudioShowActivity activity;
    /**
     * Takes subscribe, anonymous and panel-data requests; it was built with this view as its
     * callback, and results come back through onEvent.
     */
    private AudioShowController chestBoxController;

    private RecyclerView recyclerView;
    private ShowActionHelper adapter;

    /**
     * The ticket and cloth panels are built once and reused; the number panel is rebuilt on each
     * opening.
     */
    private TicketDialog gameTicketView;
    private PropNumberDialog beautyNumberView;
    private ClothPropDialog clothPanelView;
    /**
     * Dialog holding the current panel; each show method dismisses it if it is showing, then
     * replaces it with a new DialogBuilder.
     */
    private DialogBuilder popupDialog;

    private UserInfo userSession;
    private AppPreferenceStore effectManager;
    /**
     * Grid contents, in the order of the ids given to showBoxItems; cleared and refilled in place
     * and never reassigned after being handed to the adapter.
     */
    private ArrayList<BoxItemBean> boxItems = new ArrayList<>();
    /**
     * Position in boxItems of the subscribe item (code 4), recorded while the list is built so
     * onEvent can refresh just that cell.
     */
    private int liveRemindIndex;
    /**
     * Position in boxItems of the anonymous item (code 17), used the same way by onEvent.
     */
    private int anonymousIndex;
    /**
     * Height of one grid row in pixels: the item height plus the top margin counted twice.
     */
    private int itemHeight;

    public LeftSlideChestBoxView(Context context) {
        this(context, null);
    }

    public LeftSlideChestBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftSlideChestBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs before initViews, because initViews sets the adapter on the recycler created here.
        initRecyclerView();
        initViews(context);
    }

    /**
     * 初始化列表ui
     */
    private void initRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        this.addView(recyclerView);
    }

    private void initViews(Context context) {
        this.activity = (AudioShowActivity) context;

        chestBoxController = new AudioShowController(activity, this);
        effectManager = AppPreferenceStore.getInstance();
        userSession = AppPreferences.loadLoginInfo(context);

        // For example, a 60px item with a 10px margin gives 60 + 10 * 2 = 80px per row.
        itemHeight = (int) (this.getResources().getDimension(R.dimen.left_slide_chest_item_height)
                + this.getResources().getDimension(R.dimen.left_slide_chest_top_margin) * 2);

        adapter = new ShowActionHelper(R.layout.left_slide_chest_box_item, boxItems);
        recyclerView.setAdapter(adapter);

        // Taps come back to onItemClick with the adapter position, which is used as an index into
        // boxItems.
        adapter.setOnItemClickListener(this);
    }

    /**
     * 刷新宝箱数据
     */
    public boolean showBoxItems(ArrayList<String> boxIds) {
        // Returns true when nothing matched and the view is hidden, and false when items are
        // shown.
        boxItems.clear();
        markOwnedItems(boxIds);

        // boxItems is never null here, so in effect this only tests whether markOwnedItems matched
        // any id.
        if (boxItems == null || boxItems.isEmpty()) {
            setVisibility(View.GONE);
            return true;
        } else {
            setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            // The row count is rounded up: 4 items give (4 + 2) / 3 = 2 rows, or 160px with 80px
            // rows, while 3 items give 5 / 3 = 1 row.
            params.height = itemHeight * ((boxItems.size() + 2) / 3);
            adapter.notifyDataSetChanged();
            return false;
        }
    }

    /**
     * 设置拥有的物品的状态
     *
     * @param boxIds 物品id集合
     */
    private void markOwnedItems(ArrayList<String> boxIds) {
        // With no activity items or a null id list, boxItems stays empty.
        if (activity.boxItems == null || activity.boxItems.size() <= 0 || boxIds == null)
            return;
        // The outer loop over ids keeps the caller's order, and every activity item whose id
        // matches is appended, so an id repeated in boxIds adds the same item again.
        for (int i = 0; i < boxIds.size(); i++) {
            for (int j = 0; j < activity.boxItems.size(); j++) {
                int propId = activity.boxItems.get(j).id;
                BoxItemBean item = activity.boxItems.get(j);
                // The int id is compared as text, so "7" matches id 7 but "07" does not.
                if (("" + propId).equals(boxIds.get(i))) {
                    // This is the default for items without a toggle; the cases below overwrite it
                    // with the current on/off value plus one.
                    item.displayState = 1;
                    switch (activity.boxItems.get(j).codeKey) {
                        case 13:
                            // A false refresh flag skips rebinding here, because showBoxItems
                            // notifies the adapter once after the list is built.
                            setDisplayState(item, effectManager.getVehicleEffect(userSession.getUserId()), false);
                            break;
                        case 14:
                            setDisplayState(item, effectManager.getGiftEffect(userSession.getUserId()), false);
                            break;
                        case 4:
                            setDisplayState(item, activity.hasSubscribed, false);
                            // The index is taken before the add below, so it is this item's
                            // position in boxItems.
                            liveRemindIndex = boxItems.size();
                            break;
                        case 24:
                            setDisplayState(item, activity.micState, false);
                            break;
                        case 17:
                            // Only the position is recorded; the anonymous state is applied later,
                            // when onEvent receives ANONYMOUS.
                            anonymousIndex = boxItems.size();
                            break;
                        case 26:
                            setDisplayState(item, activity.flyScreenMode, false);
                            break;
                    }
                    boxItems.add(item);
                }
            }
        }
    }

    /**
     * 设置item展示的状态
     *
     * @param state 0或者1,1为开 0为关
     */
    private void setDisplayState(BoxItemBean item, int state, boolean refresh) {
        // A state of 0 or 1 is stored as 1 or 2; for example, an effect that is on (1) gives
        // displayState 2. With refresh set, the adapter is set again so every cell is rebound.
        item.displayState = state + 1;
        if (refresh) recyclerView.setAdapter(adapter);
    }

    /**
     * 宝箱点击事件
     *
     * @param view 点击的view
     */
    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // A tap is ignored when Utils.isFastDoubleClick reports a rapid repeat, so a dialog or
        // panel is not opened twice.
        if (!Utils.isFastDoubleClick()) {
            int actionCode = boxItems.get(position).codeKey;
            String type = boxItems.get(position).type;
            // Items of any type other than NativeCode, Interaction or H5Page do nothing.
            if (type.equals("NativeCode")) {
                if (actionCode == 5132) {
                    activity.hideMoreDialogSilently();
                    activity.startActivity(new Intent(activity, RankingListActivity.class));
                } else if (actionCode == 4) {
                    // The cell is refreshed when LIVE_REMIND later reaches onEvent.
                    chestBoxController.toggleSubscribe(activity.anchorInfo.getAnchor_uid());
                } else if (actionCode == 14) {
                    // The current value decides whether the dialog offers to close or to open the
                    // gift effect.
                    boolean useGiftEffect = effectManager.getGiftEffect(userSession.getUserId()) == 1;
                    showConfirmDialog(
                            useGiftEffect ? R.string.gift_effects_close_title : R.string.gift_effects_open_title,
                            useGiftEffect ? R.string.gift_effects_close_note : R.string.gift_effects_open_note,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The value is read again at confirm time and flipped with 1 -
                                    // value, so 1 becomes 0 and 0 becomes 1. When it turns off,
                                    // activity.stopAnimation(1) is called before the new value is
                                    // saved.
                                    int giftEffect = 1 - effectManager.getGiftEffect(userSession.getUserId());
                                    if (giftEffect == 0) activity.stopAnimation(1);
                                    effectManager.setGiftEffect(userSession.getUserId(), giftEffect);
                                    Utils.showToast(giftEffect == 0 ? R.string.gift_effects_close_succeed_note : R.string.gift_effects_open_succeed_note);
                                    // position is the tapped cell, captured by the Runnable, and
                                    // that cell is redrawn with the new value.
                                    setDisplayState(boxItems.get(position), giftEffect, true);
                                }
                            });
                } else if (actionCode == 13) {
                    boolean useVehicleEffect = effectManager.getVehicleEffect(userSession.getUserId()) == 1;
                    showConfirmDialog(
                            useVehicleEffect ? R.string.vehicle_effects_close_title : R.string.vehicle_effects_open_title,
                            useVehicleEffect ? R.string.vehicle_effects_close_note : R.string.vehicle_effects_open_note,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // This follows the same flip-and-save steps as the gift
                                    // effect, but uses the vehicle preference and
                                    // stopAnimation(2).
                                    int vehicleEffect = 1 - effectManager.getVehicleEffect(userSession.getUserId());
                                    if (vehicleEffect == 0) activity.stopAnimation(2);
                                    effectManager.setVehicleEffect(userSession.getUserId(), vehicleEffect);
                                    Utils.showToast(vehicleEffect == 0 ? R.string.vehicle_effects_close_succeed_note : R.string.vehicle_effects_open_succeed_note);
                                    setDisplayState(boxItems.get(position), vehicleEffect, true);
                                }
                            });
                } else if (actionCode == 17) {
                    // The room's current anonymous flag is passed in; the cell is updated when
                    // ANONYMOUS reaches onEvent.
                    chestBoxController.toggleAnonymous(activity.roomInfo2.getAnonymous());
                } else if (actionCode == 24) {
                    int tittleRes, noteRes;
                    // micState 1 means on, so the dialog offers to close it; any other value
                    // offers to open it.
                    if (activity.micState == 1) {
                        tittleRes = R.string.room_post_close_title;
                        noteRes = R.string.room_post_close_note;
                    } else {
                        tittleRes = R.string.room_post_open_title;
                        noteRes = R.string.room_post_open_note;
                    }

                    showConfirmDialog(tittleRes, noteRes, new Runnable() {
                        @Override
                        public void run() {
                            // The cell takes activity.micState as read after toggleMic returns.
                            activity.toggleMic();
                            setDisplayState(boxItems.get(position), activity.micState, true);
                        }
                    });
                } else if (actionCode == 26) {
                    int tittleRes, noteRes;
                    if (activity.flyScreenMode == 1) {
                        tittleRes = R.string.room_fly_screen_close_title;
                        noteRes = R.string.room_fly_screen_close_note;
                    } else {
                        tittleRes = R.string.room_fly_screen_open_title;
                        noteRes = R.string.room_fly_screen_open_note;
                    }
                    showConfirmDialog(tittleRes, noteRes, new Runnable() {
                        @Override
                        public void run() {
                            // Here the mode is flipped before toggleFlyScreen is called, and the
                            // cell shows the flipped value.
                            activity.flyScreenMode = 1 - activity.flyScreenMode;
                            activity.toggleFlyScreen();
                            setDisplayState(boxItems.get(position), activity.flyScreenMode, true);
                        }
                    });
                } else if (actionCode == 5129) {
                    // The more dialog is hidden without notice before a bottom panel opens.
                    activity.hideMoreDialogSilently();
                    showBeautyNumberPanel();
                } else if (actionCode == 5130) {
                    activity.hideMoreDialogSilently();
                    showGameTicketPanel();
                } else if (actionCode == 5131) {
                    activity.hideMoreDialogSilently();
                    showClothPanel();
                } else {
                    // Codes not handled above are passed on with the tapped position.
                    activity.inputFragment.onDialogAction(actionCode, position);
                }
            } else if (type.equals("Interaction")) {
                activity.inputFragment.onPanelChange(boxItems.get(position).gameCode);
                // Tapping game code 58 clears the chest dot flag in preferences.
                if (boxItems.get(position).gameCode == 58)
                    AppPreferenceStore.getInstance().setChestDot(false);
                // In audio mode, tapping the game that the stored dot code names resets that code
                // to -1 and clears the red dot.
                if (activity.audioMode && boxItems.get(position).gameCode == AppPreferenceStore.getInstance().getChestDotGameCode()) {
                    AppPreferenceStore.getInstance().setChestDotGameCode(-1);
                    AppPreferenceStore.getInstance().setChestRedDot(false);
                }
            } else if (type.equals("H5Page")) {
                String boxUrl = boxItems.get(position).url;
                // Code 27 opens only when the new store is enabled and a url is present; the user
                // id is then appended, so url u becomes u?uid=123 for user 123.
                if (actionCode == 27) {
                    if (!ResourceManager.getUseNewStore()) return;
                    if (TextUtils.isEmpty(boxUrl)) return;
                    boxUrl = boxUrl + "?uid=" + userSession.getUserId();
                }
                // Any exception from hiding the dialog or showing the page is printed and
                // swallowed, so the tap ends with no page shown.
                try {
                    activity.hideMoreDialog();
                    activity.showChatMessage(boxUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 弹出确认框
     *
     * @param titleRes_id     弹出框标题文字
     * @param noteRes_id      弹出框说明文字
     * @param actionOnConfirm 确认后的操作
     */
    private void showConfirmDialog(int titleRes_id, int noteRes_id, final Runnable actionOnConfirm) {
        // Nothing is shown for a null action; the action runs only when the listener reports the
        // right button, and the other button just closes the dialog.
        if (actionOnConfirm != null)
            Utils.showCustomDialog(activity, Utils.getString(titleRes_id), Utils.getString(noteRes_id),
                    Utils.getString(R.string.negative), Utils.getColor(R.color.custom_dialog_negative),
                    Utils.getString(R.string.positive), Utils.getColor(R.color.custom_dialog_positive),
                    new UserActionListener() {
                        @Override
                        public void userAction(boolean isRightBtn) {
                            if (isRightBtn && actionOnConfirm != null) actionOnConfirm.run();
                        }
                    }, true);
    }

    /**
     * 展示游戏券面板
     */
    private void showGameTicketPanel() {
        // The ticket panel view is created on first use and kept for later openings.
        if (gameTicketView == null) {
            gameTicketView = new TicketDialog(activity);
        }
        if (popupDialog != null && popupDialog.isShowing())
            popupDialog.dismiss();
        popupDialog = new DialogBuilder();
        // The panel is full width, 320dp tall and anchored to the bottom.
        popupDialog.showDialogFull(activity, gameTicketView.getView(), 1.0f,
                Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(activity, 320), 0, R.style.dialog_transparent);
        // Every panel reports its dismissal to the activity.
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.onDialogDismissed();
            }
        });
        // Data is requested after the dialog is shown; onEvent fills the panel on GAME_TICKET only
        // while a dialog is still showing, so a reply after closing is dropped.
        chestBoxController.requestGameTicket(userSession);
    }

    /**
     * 展示魅力号道具面板
     */
    private void showBeautyNumberPanel() {
        if (popupDialog != null && popupDialog.isShowing())
            popupDialog.dismiss();
        popupDialog = new DialogBuilder();
        // Built on every call, so it holds the DialogBuilder that is showing now.
        beautyNumberView = new PropNumberDialog(activity, popupDialog, chestBoxController.getHandler());
        // Same bottom dialog as the other panels, but with WRAP_CONTENT in place of MATCH_PARENT
        // and a 328dp size.
        popupDialog.showDialogFull(activity, beautyNumberView.getView(), 1.0f,
                Gravity.BOTTOM, ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtils.dp2px(activity, 328), 0, R.style.dialog_transparent);
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.onDialogDismissed();
            }
        });
        // The reply fills the panel through BEAUTY_NUMBER in onEvent.
        chestBoxController.requestBeautyNumber();
    }

    /**
     * 展示男神衣装面板
     */
    private void showClothPanel() {
        if (popupDialog != null && popupDialog.isShowing())
            popupDialog.dismiss();
        popupDialog = new DialogBuilder();
        // Like the ticket panel, the cloth panel is kept after it is first created.
        if (clothPanelView == null) {
            clothPanelView = new ClothPropDialog(activity, chestBoxController.getHandler());
        }
        popupDialog.showDialogFull(activity, clothPanelView.getView(), 1.0f,
                Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(activity, 300), 0, R.style.dialog_transparent);
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.onDialogDismissed();
            }
        });
        // The reply fills the panel through CLOTH in onEvent.
        chestBoxController.requestClothes();
    }

    /**
     * 接收业务组件回调
     */
    @Override
    public void onEvent(EventType eventType, Object data) {
        switch (eventType) {
            case LIVE_REMIND:
                // The index recorded in markOwnedItems locates the subscribe cell, and its new
                // state comes from activity.hasSubscribed.
                setDisplayState(boxItems.get(liveRemindIndex), activity.hasSubscribed, true);
                break;
            case ANONYMOUS:
                setDisplayState(boxItems.get(anonymousIndex), activity.roomInfo2.getAnonymous(), true);
                break;
            case BEAUTY_NUMBER:
                // Panel data is applied only while a dialog is showing; the payload is cast to the
                // map or list type the panel expects.
                if (popupDialog != null && popupDialog.isShowing()) {
                    beautyNumberView.setProps((LinkedHashMap) data);
                }
                break;
            case GAME_TICKET:
                if (popupDialog != null && popupDialog.isShowing())
                    gameTicketView.setTickets((List) data);
                break;
            case CLOTH:
                if (popupDialog != null && popupDialog.isShowing())
                    clothPanelView.setProps((LinkedHashMap) data);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The controller is released when the view leaves the window, before the superclass
        // handles the detach.
        chestBoxController.release();
        super.onDetachedFromWindow();
    }
}
