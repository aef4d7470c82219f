/*
 * Builds the clothing prop panel and a detail popup for buying or renewing one item. The
 * constructor inflates a shared layout, hides the gift count row and the tab bar, shows the
 * balance from activity.roomInfo2 and wires the recharge button. setProps takes the "时装" list from
 * the map, makes one dot per page of eight items and hands the list to ShowPropPagerAdapter, which
 * also receives this dialog. showClothDetail opens a popup whose buy button, after a confirm
 * dialog, calls buyProp to queue a TaskRequest on the activity with the handler given at
 * construction.
 */
package com.alsania.show.view;

import android.content.Context;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mifeng.ui.R;
import com.alsania.image.ImageLoader2;
import com.alsania.service.TaskRequest;
import com.alsania.show.adapter.ShowPropPagerAdapter;
import com.alsania.show.bean.ShowProp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.GoldHelper;
import com.alsania.view.DialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 时装对话框
 */

public class ClothPropDialog {
    /**
     * Built once in the constructor; getView hands it to the caller to place.
     */
    private View rootView;
    private AudioShowActivity activity;
    /**
     * Application context is used for the pager adapter, the indicator dots and the detail layout,
     * while the activity inflates rootView and hosts the dialogs.
     */
    private Context appContext;
    /**
     * Passed through to activity.addTask, so the purchase task's result reaches whoever supplied
     * this handler.
     */
    private Handler handler;
    //标签栏布局
    private LinearLayout tabLayout;
    //余额显示控件
    private TextView propMoneyText;
    //时装显示ViewPager
    private ViewPager giftPager;
    //页标识
    private RadioGroup pageIndicator;

    //页标识的布局参数
    private RadioGroup.LayoutParams indicatorParams;
    //页标识数量
    private int pageCount;

    /**
     * initView runs at once, so every view field is set before setProps or getView can be called.
     */
    public ClothPropDialog(AudioShowActivity activity, Handler handler) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.handler = handler;
        initView();
    }

    private void initView() {
        rootView = View.inflate(activity, R.layout.show_other_function_dialog, null);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.ll_show_tab);
        propMoneyText = (TextView) rootView.findViewById(R.id.tv_show_prop_money);
        giftPager = (ViewPager) rootView.findViewById(R.id.vp_show_gift_scroll);
        pageIndicator = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        // The layout is shared with other panels, so the gift count row is hidden and the prop
        // balance row is shown in its place.
        rootView.findViewById(R.id.rl_show_gift_change_count).setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_show_prop_change_count).setVisibility(View.VISIBLE);
        // The balance text is set only here, from activity.roomInfo2, when the view is built.
        propMoneyText.setText(String.valueOf(activity.roomInfo2.getMoney()));
        // Only the clothing category is shown, so the tab bar is hidden.
        tabLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.bt_show_prop_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoldHelper.openRecharge(activity);

            }
        });
    }

    public View getView() {
        return rootView;
    }


    /**
     * 显示时装列表，每页8个
     *
     * @param propMap
     */
    public void setProps(LinkedHashMap<String, ArrayList<ShowProp>> propMap) {
        // A null map or a missing "时装" key returns without touching the pager, so any earlier
        // adapter and dots stay as they were.
        if (propMap == null)
            return;

        ArrayList<ShowProp> clothProps = propMap.get("时装");
        if (clothProps == null)
            return;

        // Ceiling division by eight. For example, 16 items give 2 pages and 17 give 3. An empty
        // list gives 0, and createPageIndicators then adds no dots.
        if (clothProps.size() % 8 == 0) {
            pageCount = clothProps.size() / 8;
        } else {
            pageCount = clothProps.size() / 8 + 1;
        }
        // The dots are rebuilt on each call, and pageCount also feeds the modulo in
        // PageIndicatorListener.
        createPageIndicators(pageCount);
        //创建显示
        giftPager.setOnPageChangeListener(new PageIndicatorListener());
        // A new adapter is built on each call, so the pager shows the list from the latest map.
        ShowPropPagerAdapter adapter = new ShowPropPagerAdapter(appContext, clothProps, this);
        giftPager.setAdapter(adapter);
    }

    /**
     * Inflates a detail card for one prop and shows it through a fresh DialogBuilder. The buy
     * button opens a confirm dialog first. Only its positive choice cancels the card and calls
     * buyProp; the negative choice just cancels the card.
     */
    public void showClothDetail(final ShowProp prop) {
        final DialogBuilder dialog = new DialogBuilder();
        View view = View.inflate(appContext, R.layout.show_cloth_detail_layout, null);
        ImageView componentPic = view.findViewById(R.id.iv_show_prop_pic);
        ImageLoader2.displayImage(prop.pic_url, componentPic);
        TextView name = view.findViewById(R.id.tv_content);
        name.setText(prop.name);
        TextView gold = view.findViewById(R.id.tv_show_prop_gold);
        TextView renewals = view.findViewById(R.id.tv_show_prop_renewals);
        TextView duration = view.findViewById(R.id.tv_show_prop_duration);
        // Both prices get the coin suffix string appended, and the duration gets the day suffix.
        gold.setText(prop.price + activity.getString(R.string.showself_coin));
        renewals.setText(prop.renew_price + activity.getString(R.string.showself_coin));
        TextView descr = view.findViewById(R.id.show_prop_descr);
        duration.setText(prop.duration + "天");
        Button bt = view.findViewById(R.id.bt_buy);
        // The description scrolls inside its TextView instead of growing the card.
        descr.setMovementMethod(ScrollingMovementMethod.getInstance());
        // When deadline is above zero, the button label switches to renew, and the confirm prompt
        // below uses the renew text as well.
        if (prop.deadline > 0) {
            bt.setText(R.string.text_renew);
        }
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止手抖一直点购买按钮
                if (Utils.isFastClick())
                    return;
                UserActionListener listener = new UserActionListener() {
                    @Override
                    public void userAction(boolean positive) {
                        if (positive) {
                            // The fast-click gate runs again inside the confirm callback. A choice
                            // made too soon after the outer tap is dropped, and both dialogs stay
                            // as they are.
                            if (Utils.isFastClick()) {
                                return;
                            }
                            dialog.cancel();
                            buyProp(prop);
                        } else {
                            if (Utils.isFastClick())
                                return;
                            dialog.cancel();
                        }
                    }
                };
                // Utils.showCustomDialog gets a null title. The positive label is the literal
                // "确定", while the negative label and both colours come from resources.
                String title = null;
                String content=prop.deadline > 0 ? activity.getString(R.string.dialog_text_ask_renew) : activity.getString(R.string.dialog_text_ask_buy);
                String negativeButton = activity.getString(R.string.negative);
                int negativeColor = activity.getResources().getColor(R.color.custom_dialog_negative);
                String positiveButton = "确定";
                int positiveColor = activity.getResources().getColor(R.color.custom_dialog_positive);
                Utils.showCustomDialog(activity, title, content, negativeButton, negativeColor, positiveButton, positiveColor, listener, true);
            }
        });

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // The card is shown centred with the scale in/out animation style.
        dialog.showWithAnimation(activity, view, 1.0f, Gravity.CENTER, R.style.anim_sclae_inout_style);
    }

    /**
     * Puts the prop's admin_pid under "adminPropId" into a TaskRequest built with 20118. It hands
     * that task to activity.addTask together with the handler given at construction.
     */
    private void buyProp(ShowProp prop) {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        //道具ID参数
        params.put("adminPropId", prop.admin_pid);
        TaskRequest task = new TaskRequest(20118, params);
        activity.addTask(task, appContext, handler);
    }

    /**
     * 创建页标识点
     *
     * @param pageCount 页标识数量
     */
    private void createPageIndicators(int pageCount) {
        //移除原来所有的页标识点
        pageIndicator.removeAllViews();
        // With one page or fewer, no dots are made, so the group stays empty after removeAllViews.
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                RadioButton button = new RadioButton(appContext);
                button.setBackgroundResource(R.drawable.show_gift_radio);
                // One params object is created lazily and shared by every dot: a 6dp square with a
                // 10dp left margin.
                if (indicatorParams == null) {
                    indicatorParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(appContext, 6.0f), DensityUtils.dip2px(appContext, 6.0f));
                    indicatorParams.leftMargin = DensityUtils.dip2px(appContext, 10.0f);
                }
                button.setLayoutParams(indicatorParams);
                pageIndicator.addView(button);

            }
            ((RadioButton) pageIndicator.getChildAt(0)).setChecked(true);
        }
    }


    /**
     * 页面发生改变时，对应修改页标识的选中状态
     */
    class PageIndicatorListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Maps the page to a dot with page modulo pageCount and checks it. Checking one
         * RadioButton in a RadioGroup unchecks the others.
         */
        @Override
        public void onPageSelected(int page) {
            ((RadioButton) pageIndicator.getChildAt(page % pageCount)).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
