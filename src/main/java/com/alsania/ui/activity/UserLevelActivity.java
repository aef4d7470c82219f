/*
 * Shows a two-tab level screen: a ViewPager of level pages under a tab indicator strip, plus a
 * back button. onCreate reads two UserLevelInfo objects from the launching intent. init then
 * builds the title list, passes the titles and both infos to the pager adapter, and wires up the
 * indicator. Indicator and pager stay in step in both directions. Tapping a tab sets the pager's
 * item. The activity is also the pager's page-change listener and forwards each scroll, selection
 * and state event to the indicator.
 */
package com.alsania.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.mifeng.ui.R;
import com.alsania.adapter.UserLevelPagerAdapter;
import com.alsania.data.UserLevelInfo;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.StatusBarUtils;
import com.alsania.view.GradientLinePageIndicator;
import com.alsania.view.ScaleTransitionPagerTitleView;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class UserLevelActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private MagicIndicator indicator;
    private UserLevelPagerAdapter pagerAdapter;
    private ImageView backButton;
    private ArrayList<String> titles;
    private CommonNavigatorAdapter navigatorAdapter;
    private UserLevelInfo wealthInfo;
    private UserLevelInfo starInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucent(this, null);
        setContentView(R.layout.activity_user_level);
        StatusBarUtils.setStatusBarColor(this, findViewById(R.id.status_bar), R.color.WhiteColor, true);
        // Both extras come from the launch intent's Bundle. getExtras() is used directly and the
        // casts assume UserLevelInfo, so the caller must put both objects there as Serializable
        // under these keys.
        wealthInfo = (UserLevelInfo)getIntent().getExtras().getSerializable("wealthInfo");
        starInfo = (UserLevelInfo)getIntent().getExtras().getSerializable("starInfo");

        init();
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void init() {
        // Tab titles in display order. The indicator takes its tab count and labels from this
        // list, and the same list goes to the pager adapter, so the order has to match the
        // adapter's pages.
        titles = new ArrayList<>();
        titles.add("财富等级");
        titles.add("明星等级");

        backButton = (ImageView)findViewById(R.id.iv_user_level_back);
        indicator = (MagicIndicator)findViewById(R.id.user_level_indicator);
        viewPager = (ViewPager)findViewById(R.id.user_level_viewpager);

        backButton.setOnClickListener(this);

        pagerAdapter = new UserLevelPagerAdapter(getSupportFragmentManager(), titles,wealthInfo,starInfo);
        viewPager.setAdapter(pagerAdapter);
        // initIndicator reads titles, so it must run after the list is filled above.
        initIndicator();
        viewPager.addOnPageChangeListener(this);
        // Opens on the first tab, the first entry in titles.
        viewPager.setCurrentItem(0);
    }

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The null guard gives zero tabs if the navigator asks before init has filled
                // titles.
                return titles != null ? titles.size() : 0;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView sportsPagerTitleView = new ScaleTransitionPagerTitleView(context);
                sportsPagerTitleView.setText(titles.get(index));
                sportsPagerTitleView.setNormalColor(context.getResources().getColor(R.color.tag_normal_color));
                sportsPagerTitleView.setTextSize(18);
                sportsPagerTitleView.setSelectedColor(context.getResources().getColor(R.color.logo_text_color));
                // index is final so the click listener can capture it. Tapping a title moves the
                // pager, and the resulting page-change events come back through onPageScrolled and
                // onPageSelected to animate the indicator.
                sportsPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return sportsPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                GradientLinePageIndicator indicator = new GradientLinePageIndicator(context);
                indicator.setMode(GradientLinePageIndicator.MODE_EXACTLY);
                indicator.setRoundRadius(context.getResources().getDimension(R.dimen.magic_indicator_height));
                indicator.setYOffset(UIUtil.dip2px(context, 5));
                indicator.setLineWidth(UIUtil.dip2px(context, 25));
                indicator.setColors(context.getResources().getColor(R.color.agreement_text_color));
                return indicator;
            }
        };
        // Adjust mode spreads the titles across the full navigator width instead of letting them
        // scroll, which suits the fixed two tabs.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(navigatorAdapter);
        commonNavigator.setLeftPadding(2);
        commonNavigator.setRightPadding(2);
        // Attaching the navigator is what makes the indicator call the adapter above to build the
        // titles and underline.
        indicator.setNavigator(commonNavigator);

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, and it closes the screen.
        switch(v.getId()){
            case R.id.iv_user_level_back:
                finish();
                break;
        }
    }

    /**
     * These three forwards are this class's only link from the pager to the indicator. Without any
     * one of them, the underline or the selected title color stops following swipes.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        indicator.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        indicator.onPageScrollStateChanged(state);
    }
}
