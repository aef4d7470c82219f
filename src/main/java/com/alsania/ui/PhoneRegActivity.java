/*
 * Hosts a two-tab login screen where a ViewPager pages between a PhoneRegFragment and a
 * PhoneRegPassWordFragment, while a MagicIndicator tab strip mirrors the pager and also drives it.
 * init wires the views, builds the tab strip, attaches the pager adapter, and then fills the
 * shared fragments list that the adapter's getItem reads, reusing any fragments the
 * FragmentManager restored. Page-change callbacks move the indicator and record currentPage, which
 * onActivityResult uses to send results to the visible page. applyBarColor builds a colour layer
 * drawable and cross-fades to it from the previous one.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mifeng.ui.R;
import com.alsania.net.ApiConfig;
import com.alsania.ui.fragments.PhoneRegFragment;
import com.alsania.ui.fragments.PhoneRegPassWordFragment;
import com.alsania.utils.AppConstants2;
import com.alsania.view.GradientLinePageIndicator;
import com.alsania.view.ScaleTransitionPagerTitleView;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class PhoneRegActivity extends BaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    private MagicIndicator magicIndicator;
    private CommonNavigatorAdapter navigatorAdapter;
    private ImageView closeButton;
    /**
     * Replaced by AppConstants2.themeColor in init before applyBarColor first uses it.
     */
    private int barColor = Color.RED;
    /**
     * Tab labels, shared by reference with the pager adapter and the navigator adapter, so its
     * size sets the page count of both.
     */
    private ArrayList<String> titles = new ArrayList<String>();
    /**
     * Last layer drawable built by applyBarColor. It is null until the first call, which is how
     * that method tells the first colour (no transition) from later ones.
     */
    private Drawable background = null;
    private ViewPager viewPager;
    private TitleFragmentAdapter pagerAdapter;
    /**
     * Pages in pager order, with index 0 and 1 matching titles. It is filled at the end of init
     * and read by the adapter's getItem and by onActivityResult.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private final Handler handler = new Handler();
    /**
     * Index of the selected page, set only in onPageSelected. It stays 0 until the user changes
     * page.
     */
    private int currentPage;

    /**
     * On platforms before JELLY_BEAN_MR1, applyBarColor attaches this callback so drawables can
     * schedule frame updates. Scheduled runnables run on the handler created with the activity and
     * can be cancelled, while invalidation requests are ignored.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        @SuppressLint("NewApi")
        public void invalidateDrawable(Drawable who) {
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            // when is an uptimeMillis timestamp, hence postAtTime rather than a delay.
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    @Override
    public void init() {
        titles.add("验证码登录");
        titles.add("密码登录");
        closeButton = (ImageView) findViewById(R.id.iv_exit);
        closeButton.setOnClickListener(this);
        magicIndicator = (MagicIndicator) findViewById(R.id.phone_reg_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Built before the adapter is set; the navigator's getCount reads titles, which already
        // holds both labels at this point.
        initMagicIndicator();
        barColor = AppConstants2.themeColor;
        pagerAdapter = new TitleFragmentAdapter(getSupportFragmentManager(), titles);
        viewPager.setAdapter(pagerAdapter);
        // 0 dip converts to 0 px, so pages sit edge to edge.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        applyBarColor(barColor);
        // The page-change listener is added after this call, so currentPage is not touched here;
        // its default of 0 already matches.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(this);
        // After recreation the FragmentManager has already restored the pages under the tags
        // FragmentPagerAdapter gives them. Looking them up here lets the list hold those
        // instances, so onActivityResult forwards to the fragments actually on screen rather than
        // to unattached copies.
        Fragment restoredCode = getSupportFragmentManager().findFragmentByTag(pageTag(0));
        Fragment restoredPassword = getSupportFragmentManager().findFragmentByTag(pageTag(1));
        // instanceof is false for null, so a missing tag falls through to a fresh fragment.
        PhoneRegFragment phoneRegFragment = restoredCode instanceof PhoneRegFragment
                ? (PhoneRegFragment) restoredCode : new PhoneRegFragment();
        PhoneRegPassWordFragment phoneRegPassWordFragment = restoredPassword instanceof PhoneRegPassWordFragment
                ? (PhoneRegPassWordFragment) restoredPassword : new PhoneRegPassWordFragment();
        fragments.add(phoneRegFragment);
        fragments.add(phoneRegPassWordFragment);
    }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives its pages; for example, pager id 2131 and
     * position 1 give "android:switcher:2131:1". It must match that format, or the lookups in init
     * find nothing.
     */
    private String pageTag(int position) {
        return "android:switcher:" + viewPager.getId() + ":" + position;
    }

    @SuppressLint("NewApi")
    private void applyBarColor(int color) {
        // Below HONEYCOMB nothing is built and only barColor is updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ColorDrawable color2 = new ColorDrawable(color);
            Drawable s = getResources().getDrawable(R.drawable.actionbar_bottom);
            // Solid colour underneath, with actionbar_bottom drawn on top of it.
            LayerDrawable drawable = new LayerDrawable(new Drawable[]{color2, s});
            // On the first call there is no previous drawable to fade from, so only the callback
            // is attached.
            if (background == null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    drawable.setCallback(drawableCallback);
            } else {
                // Later calls cross-fade from the previous drawable to the new one over 200 ms.
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                        background, drawable});
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    td.setCallback(drawableCallback);
                td.startTransition(200);
            }
            // Kept as the starting layer for the next call's transition.
            background = drawable;
        }
        barColor = color;
    }

    private void initMagicIndicator() {
        final CommonNavigator commonNavigator = new CommonNavigator(this);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null list yields zero tabs instead of a crash.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // index is final so the click listener below can capture it for its own tab.
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.tag_normal_color));
                simplePagerTitleView.setTextSize(20.0f);
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.logo_text_color));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tab only moves the pager; the indicator follows through the
                        // forwarded onPageScrolled and onPageSelected calls.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                GradientLinePageIndicator indicator = new GradientLinePageIndicator(context);
                // MODE_EXACTLY draws a fixed-width line, 25 dp here, instead of spanning the tab.
                // It sits 2 dp from the bottom with corners rounded by the indicator-height
                // dimension.
                indicator.setMode(GradientLinePageIndicator.MODE_EXACTLY);
                indicator.setRoundRadius(context.getResources().getDimension(R.dimen.magic_indicator_height));
                indicator.setYOffset(UIUtil.dip2px(context, 2.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 25.0));
                indicator.setColors(context.getResources().getColor(R.color.agreement_text_color));
                return indicator;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        commonNavigator.setLeftPadding(2);
        commonNavigator.setRightPadding(2);
        commonNavigator.setIndicatorOnTop(false);
        magicIndicator.setNavigator(commonNavigator);
    }

    /**
     * Non-static inner class, so getItem can read the activity's fragments list. The constructor
     * replaces its own titles field with the list passed in, which is the activity's titles.
     */
    public class TitleFragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<String> titles = new ArrayList<String>();

        public TitleFragmentAdapter(FragmentManager fm, ArrayList<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // Page count comes from titles, so fragments must hold at least as many entries or
            // getItem throws.
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment with the page's tag exists
            // yet, that is, the first time a page is created.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_reg_activity_layout_copy);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward the result to the fragment of the currently selected page
        if (requestCode == ApiConfig.statusCodeFirst) {
            // The size check keeps currentPage in range; for example, with currentPage 1 and two
            // fragments, the result reaches the PhoneRegPassWordFragment. Other request codes stop
            // at the super call.
            if (fragments != null && fragments.size() > currentPage)
                fragments.get(currentPage).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener.
        switch (v.getId()) {
            case R.id.iv_exit:
                finish();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Forwarding all three pager callbacks keeps the tab strip's scroll position and highlight
        // in step with swipes.
        magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Recorded so onActivityResult can route results to this page.
        currentPage = position;
        magicIndicator.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        magicIndicator.onPageScrollStateChanged(state);
    }
}
