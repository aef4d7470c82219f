/*
 * Builds a number prop panel split into three tabs, lets the user switch between them and confirms
 * purchases. initView inflates the layout, attaches the page listener and creates the tab buttons,
 * highlighting the first. setProps stores the map's lists under the tab names and shows the list
 * of the selected tab. onTabClicked restyles the tabs, records selectedTab and rebuilds the dots
 * and adapter for the chosen list. Both paths set pageCount at six items per page, and the page
 * listener uses it to map a page to its dot. confirmBuy rejects a prop whose status is 2;
 * otherwise its confirm dialog dismisses dialogHelper and queues the purchase.
 */
package com.alsania.show.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.mifeng.ui.R;
import com.alsania.service.TaskRequest;
import com.alsania.show.adapter.BeautifulNumPagerAdapter;
import com.alsania.show.bean.ShowProp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScreenUtils;
import com.alsania.utils.Utils;
import com.alsania.view.AlterDialog;
import com.alsania.view.DialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 靓号对话框
 */

public class PropNumberDialog {
    private View rootView;
    private AudioShowActivity activity;
    private Context appContext;
    private Handler handler;
    /**
     * Holds only the most recent listener, since createTabs makes a fresh one for each tab; each
     * one forwards to onTabClicked.
     */
    private TabClickListener tabClickListener;//标签监听
    /**
     * Outer dialog supplied by the caller. confirmBuy dismisses it, when it is not null, before
     * queuing a purchase.
     */
    private DialogBuilder dialogHelper;
    //标签栏布局
    private LinearLayout tabLayout;
    //显示ViewPager
    private ViewPager motorPager;
    //页标识
    private RadioGroup pageIndicator;
    //没有靓号时，显示提示信息的TextView
    private TextView emptyText;
    //靓号容器布局
    private LinearLayout motorContainer;
    private int unusedCount = 0;
    //页标识的布局参数
    private RadioGroup.LayoutParams indicatorParams;
    //页标识数量
    private int pageCount;
    /**
     * Replaced on every setProps call and tab click, so the pager always shows the latest
     * instance.
     */
    private BeautifulNumPagerAdapter adapter;
    //热门靓号
    private ArrayList<ShowProp> hotProps = new ArrayList<>();
    //高大上靓号
    private ArrayList<ShowProp> highEndProps = new ArrayList<>();
    //奢华靓号
    private ArrayList<ShowProp> luxuryProps = new ArrayList<>();
    /**
     * The tab labels double as map keys in setProps and as match strings in onTabClicked. Indexes
     * 0, 1 and 2 line up with hotProps, highEndProps and luxuryProps and with selectedTab.
     */
    private String[] tabNames = {"热门", "高大上", "奢华"};
    /**
     * Index into tabNames of the highlighted tab, read by currentProps. It starts at 0 to match
     * the first tab highlighted in createTabs.
     */
    private int selectedTab = 0;
    /**
     * The first byte of this colour string is alpha, so unselected tabs are translucent white and
     * the selected one is opaque white.
     */
    private String unselectedColor = "#64ffffff";
    private String selectedColor = "#ffffff";

    public PropNumberDialog(AudioShowActivity activity, DialogBuilder dialogHelper, Handler handler) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.handler = handler;
        this.dialogHelper = dialogHelper;
        initView();
    }

    private void initView() {
        //加载布局资源
        rootView = View.inflate(appContext, R.layout.show_prop_number_dialog, null);
        motorContainer = (LinearLayout) rootView.findViewById(R.id.ll_motor_container);
        motorPager = (ViewPager) rootView.findViewById(R.id.vp_show_motor);
        // Attached once here and kept for the life of the view, across every adapter swap.
        motorPager.setOnPageChangeListener(new TabPageChangeListener());
        pageIndicator = (RadioGroup) rootView.findViewById(R.id.radioGroup_motor);
        emptyText = (TextView) rootView.findViewById(R.id.tv_number_none);
        emptyText.setVisibility(View.GONE);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.ll_show_addtab);
        // Shared by every dot: a 7dp square with a 10dp right margin.
        indicatorParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(appContext, 7.0f),
                DensityUtils.dip2px(appContext, 7.0f));
        indicatorParams.rightMargin = DensityUtils.dip2px(appContext, 10.0f);
        motorContainer.setVisibility(View.VISIBLE);
        // Must run before createTabs, which reads ScreenUtils.screenWidth to size each tab.
        ScreenUtils.initScreenSize(activity);
        //创建标题栏
        createTabs();
    }

    public View getView() {
        return rootView;
    }

    /*
     * 根据tab列表创建标签栏
     * */
    private void createTabs() {
        // The joined labels give the total character count used to split the screen width among
        // the tabs.
        String textStr = "";
        for (String text : tabNames) {
            textStr += text;
        }
        for (String text : tabNames) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            Button tab = new Button(activity);
            tab.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            tab.setTextColor(Color.parseColor(unselectedColor));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(appContext, 17.0f));
            tab.setText(text);
            tab.setPadding(0, 1, 0, 0);
            tab.setSingleLine();
            tabClickListener = new TabClickListener();
            tab.setOnClickListener(tabClickListener);
            //定义标签需要占据父控件的宽度为 屏幕宽度除以标签内容
            if (tabNames.length > 3) {
                // With more than three tabs, one extra character slot is added to the divisor.
                params.width = (ScreenUtils.screenWidth / (textStr.length() + 1)) * text.length() - 50;
            } else {
                // For example, the three labels total 7 characters. On a 1080px screen, "高大上" gets
                // 1080/7=154 (integer division), times 3 is 462, minus 50 gives 412px.
                params.width = (ScreenUtils.screenWidth / textStr.length()) * text.length() - 50;
            }
            // These margins and the 50 subtracted above are raw pixels, not dp.
            params.setMargins(20, 0, 20, 0);
            tabLayout.addView(tab, params);
        }
        // 默认第一个标签被选中
        Button firstTab = (Button) tabLayout.getChildAt(0);
        // The first tab gets the underline drawable and white text, matching selectedTab's
        // starting value of 0.
        firstTab.setCompoundDrawablesWithIntrinsicBounds(
                null, null, null, activity.getResources().getDrawable(R.drawable.icon_gift_tab_background));
        firstTab.setTextColor(Color.parseColor(selectedColor));
    }

    //设置靓号
    public void setProps(LinkedHashMap<String, ArrayList<ShowProp>> props) {
        // Keys missing from the map keep the previous list, which starts empty and is never null.
        // A null or empty map still reaches the adapter below with the selected tab's current list.
        if (props == null || props.size() <= 0) {
            // Only the empty hint changes here; pageCount and the dots keep their earlier values.
            emptyText.setVisibility(View.VISIBLE);
        } else {
            if (props.get(tabNames[0]) != null) {
                hotProps = props.get(tabNames[0]);
            }
            if (props.get(tabNames[1]) != null) {
                highEndProps = props.get(tabNames[1]);
            }
            if (props.get(tabNames[2]) != null) {
                luxuryProps = props.get(tabNames[2]);
            }

            // Page count and the pager below follow the selected tab's list.
            ArrayList<ShowProp> current = currentProps();
            //根据类别不同和页标识点数量显示对应的状态
            // Ceiling division by six: 12 items give 2 pages, 14 give 3.
            if (current.size() % 6 == 0) {
                pageCount = current.size() / 6;
            } else {
                pageCount = current.size() / 6 + 1;
            }

            //显示当前类别的界面
            if (current.isEmpty()) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.INVISIBLE);
            }
            // An empty list gives pageCount 0, and a list of six or fewer gives 1; both leave the
            // dot group empty.
            createPageIndicators(pageCount);
        }
        // This adapter gets appContext, while onTabClicked passes the activity.
        adapter = new BeautifulNumPagerAdapter(appContext, currentProps(), this);
        motorPager.setAdapter(adapter);
    }

    /**
     * Picks the list by selectedTab: 1 gives the high-end list, 2 the luxury list, and any other
     * value the hot list.
     */
    private ArrayList<ShowProp> currentProps() {
        if (selectedTab == 1) {
            return highEndProps;
        } else if (selectedTab == 2) {
            return luxuryProps;
        }
        return hotProps;
    }


    /**
     * Runs for every tab button. After the fast-click gate, it clears every tab's underline and
     * colour and styles the tapped one. It then matches the tapped button's text against tabNames
     * to set selectedTab and pick the list.
     */
    private void onTabClicked(View tabView) {
        //防止手抖一直点
        if (Utils.isFastClick()) {
            return;
        }
        //清空标签页样式
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            Button tab = (Button) tabLayout.getChildAt(i);
            tab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tab.setTextColor(Color.parseColor(unselectedColor));
        }
        //设置点击页的样式
        Button tabSelected = (Button) tabView;
        String tabName = tabSelected.getText().toString();
        tabSelected.setCompoundDrawablesWithIntrinsicBounds(
                null, null, null, activity.getResources().getDrawable(R.drawable.icon_gift_tab_background));
        tabSelected.setTextColor(Color.parseColor(selectedColor));

        //根据类别不同和页标识点数量显示对应的状态
        ArrayList<ShowProp> props = new ArrayList<>();
        if (tabName.equals(tabNames[0])) {
            selectedTab = 0;
            props = hotProps;
        } else if (tabName.equals(tabNames[1])) {
            selectedTab = 1;
            props = highEndProps;
        } else if (tabName.equals(tabNames[2])) {
            selectedTab = 2;
            props = luxuryProps;
        }
        // For an empty category the hint is shown and the dots are removed.
        if (props != null && props.size() > 0) {
            emptyText.setVisibility(View.INVISIBLE);
            // Same ceiling division as setProps. For example, 6 items give 1 page with no dots,
            // and 7 give 2 pages.
            if (props.size() % 6 == 0) {
                pageCount = props.size() / 6;
            } else {
                pageCount = props.size() / 6 + 1;
            }
            createPageIndicators(pageCount);

        } else {
            emptyText.setVisibility(View.VISIBLE);
            createPageIndicators(0);
        }
        //显示当前类别的界面
        adapter = new BeautifulNumPagerAdapter(activity, props, this);
        motorPager.setAdapter(adapter);

    }

    //请求购买参数
    private void buyNumber(ShowProp prop) {
        HashMap<Object, Object> params = new HashMap<>();
        //靓号ID参数
        params.put("adminPropId", prop.admin_pid);
        TaskRequest task = new TaskRequest(20111, params);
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
        // Fewer than two pages leave the group empty after removeAllViews.
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                RadioButton button = new RadioButton(appContext);
                // An empty BitmapDrawable replaces the radio circle, so only the selector
                // background draws as the dot.
                button.setButtonDrawable(new BitmapDrawable());
                button.setBackgroundResource(R.drawable.show_chestbox_radio);
                button.setLayoutParams(indicatorParams);
                pageIndicator.addView(button);
            }
            ((RadioButton) pageIndicator.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * 页面发生改变时，对应修改页标识的选中状态
     */
    class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int page) {
            ((RadioButton) pageIndicator.getChildAt(page % pageCount)).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /**
     * createTabs makes one instance per tab; it only forwards the clicked view to onTabClicked.
     */
    class TabClickListener implements View.OnClickListener {
        public TabClickListener() {
        }

        @Override
        public void onClick(View tab) {
            onTabClicked(tab);
        }
    }

    /**
     * 确认购买靓号
     */
    public void confirmBuy(final ShowProp prop) {
        // A null prop is ignored. Status 2 gets a short toast and no confirm dialog.
        if (prop == null) {
            return;
        }
        if(prop.status==2){
            Toast.makeText(appContext,"该靓号已售出，无法购买",Toast.LENGTH_SHORT).show();
            return ;
        }
        String name = prop.name;
        // The confirm dialog shows the name and duration as text. Its positive callback, after the
        // fast-click gate, dismisses dialogHelper if set and then calls buyNumber.
        Utils.showConfirmDialog(activity, "确定购买靓号", "" + name, "" + prop.duration, new AlterDialog.ButtonCallback() {
            @Override
            public void onPressed() {
                if (Utils.isFastClick()){
                    return;
                }
                if (dialogHelper != null) {
                    dialogHelper.dismiss();
                }
                buyNumber(prop);
            }
        }, new AlterDialog.ButtonCallback() {
            @Override
            public void onPressed() {
                // The negative callback only runs the fast-click check and does nothing more.
                if (Utils.isFastClick())
                    return;
            }
        });
    }

}
