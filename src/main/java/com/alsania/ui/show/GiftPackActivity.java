/*
 * Hosts a two-tab ViewPager under a sliding tab strip and fills it with one of two fragment sets:
 * a gift feed and gift pack for a room and anchor, or received and sent gift lists when the
 * "isFromMygift" extra is true. onCreate reads the room, anchor and mode extras, then init sizes
 * the strip, chooses one adapter, sets it on the pager and binds the strip to that pager.
 * applyIndicatorColor colours the strip and builds a layered background drawable, fading in from
 * the previous one when one exists. Each adapter maps a tab position to its title and creates the
 * fragment that matches that title.
 */
package com.alsania.ui.show;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mifeng.ui.R;
import com.alsania.show.fragment.GiftsNoticeFragment;
import com.alsania.show.fragment.GiftsPackFragment;
import com.alsania.show.fragment.MyGiftsNoticeFragment;
import com.alsania.ui.BaseActivity;
import com.alsania.view.SlidingTabToPager;

public class GiftPackActivity extends BaseActivity implements View.OnClickListener {
    private GiftsPagerAdapter giftsPagerAdapter;
    private MyGiftsPagerAdapter myGiftsPagerAdapter;
    private SlidingTabToPager tabs;
    private ViewPager viewPager;
    /**
     * getItem picks a fragment by comparing against these exact strings, so renaming a tab here
     * without changing that comparison makes getItem return null.
     */
    String[] titles = new String[]{"动态", "礼物包"};
    String[] myGiftsTitles = new String[]{"收礼", "送礼"};
    /**
     * ARGB colour of the tab indicator, also used as the top layer of the background drawable.
     */
    private int indicatorColor = 0xFFAF41CF;
    /**
     * Layered drawable from the last applyIndicatorColor call; null until the first call, and a
     * later call fades from it.
     */
    private Drawable background = null;
    private final Handler handler = new Handler();
    private TextView titleView;
    private int roomId, anchorUid;
    private boolean fromMyGift = false;

    /**
     * Runs drawable animation steps on this activity's handler; it is attached only below
     * JELLY_BEAN_MR1.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_pack_layout);
        // Room and anchor ids default to 0 when absent and are passed on to every fragment.
        roomId = getIntent().getIntExtra("roomid", 0);
        anchorUid = getIntent().getIntExtra("anchor_uid", 0);
        //是否是的我的礼物模块
        fromMyGift = getIntent().getBooleanExtra("isFromMygift", false);
        init();
    }

    @Override
    public void init() {
        titleView = (TextView) findViewById(R.id.tv_title);
        Button backButton = (Button) findViewById(R.id.bt_left);
        backButton.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);
        backButton.setOnClickListener(this);

        tabs = (SlidingTabToPager) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // Converts dp to pixels for this screen, e.g. at density 2.0 the 66 dp indicator becomes
        // 132 px and the 4 dp page margin 8 px.
        int indicatorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66, getResources().getDisplayMetrics());
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabs.setCustomIndicatorWidth(indicatorWidth);
        tabs.setTabSelectTextSize(16);
        tabs.setTabUnSelectTextSize(14);
        tabs.setShouldExpand(true);
        applyIndicatorColor(indicatorColor);
        /**
         * 礼物和我的礼物模块使用的类不同
         */
        if (fromMyGift) {
            myGiftsPagerAdapter = new MyGiftsPagerAdapter(getSupportFragmentManager());
            titleView.setText("我的礼单");
            viewPager.setAdapter(myGiftsPagerAdapter);
        } else {
            giftsPagerAdapter = new GiftsPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(giftsPagerAdapter);
        }

        // Bound after an adapter was chosen so both modes share the same strip setup, starting on
        // the first tab.
        tabs.setViewPager(viewPager);
        tabs.setCurrentPosition(0);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void applyIndicatorColor(int indicatorColor) {
        tabs.setIndicatorColor(indicatorColor);
        // Below HONEYCOMB only the indicator colour and the field are updated, and no background
        // drawable is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ColorDrawable colorDrawable = new ColorDrawable(indicatorColor);
            Drawable bottomDrawable = getResources().getDrawable(R.drawable.actionbar_bottom);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});
            // First call: nothing to fade from, so the new layer is just stored.
            if (background == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Do nothing
                } else {
                    layerDrawable.setCallback(drawableCallback);
                }
            } else {
                // Later calls cross-fade the old background into the new layer over 200 ms.
                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{background, layerDrawable});
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Do nothing
                } else {
                    transitionDrawable.setCallback(drawableCallback);
                }
                transitionDrawable.startTransition(200);
            }
            // Stored so the next call can fade from it.
            background = layerDrawable;
        }
        this.indicatorColor = indicatorColor;
    }

    /**
     * No requests are queued here, so there are no replies to handle.
     */
    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_left:
                onBackPressed();
                break;
        }
    }

    /**
     * Feed and gift-pack tabs for the given room and anchor.
     */
    public class GiftsPagerAdapter extends FragmentPagerAdapter {

        public GiftsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null when the title matches neither tab name.
            String title = titles[position];

            if (title != null && title.equals("动态")) {

                return GiftsNoticeFragment.newInstance(roomId, anchorUid);

            } else if (title != null && title.equals("礼物包")) {
                return GiftsPackFragment.newInstance(roomId, anchorUid);

            }
            return null;
        }

    }

    /**
     * 我的礼物模块
     */
    public class MyGiftsPagerAdapter extends FragmentPagerAdapter {

        public MyGiftsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return myGiftsTitles[position];
        }

        @Override
        public int getCount() {
            return myGiftsTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null when the title matches neither tab name.
            String title = myGiftsTitles[position];

            if (title != null && title.equals("收礼")) {
                //true:送礼   false收礼
                return MyGiftsNoticeFragment.newInstance(roomId, anchorUid, false);

            } else if (title != null && title.equals("送礼")) {
                return MyGiftsNoticeFragment.newInstance(roomId, anchorUid, true);

            }
            return null;
        }

    }


}
