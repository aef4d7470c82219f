/*
 * Shows an auto-playing banner of poster images with one radio-button dot per poster. setPosters
 * rebuilds the dots, fills pageViews (the list given to the pager adapter), refreshes the adapter
 * and jumps to page 500 × the page count. It then advances every 5000 ms. A null or empty list
 * stops autoplay and hides the view. Each image keeps its poster's action as its tag for the click
 * listener.
 */
package com.alsania.show.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.adapter.PosterPagerAdapter;
import com.alsania.show.bean.SlidePosterBean;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScaledImageListener;
import com.alsania.view.MyViewPager;

import java.util.ArrayList;

/**
 * 左划海报页
 */
public class LeftSlidePosterView extends RelativeLayout {
    //海报数组
    private ArrayList<View> pageViews;

    private MyViewPager viewPager;
    private RadioGroup indicatorGroup;
    private PosterPagerAdapter posterAdapter;

    /**
     * Corner radius of each poster, 4dp, passed to the image listener.
     */
    private int cornerRadius;
    private int pageMargin;

    /**
     * A single LayoutParams shared by every dot, 5dp square; setPosters sets its right margin to
     * 6dp.
     */
    private RadioGroup.LayoutParams dotParams;
    /**
     * Shared by every poster image: 215 by 80dp.
     */
    private ViewGroup.LayoutParams imageParams;

    private OnClickListener clickListener;
    private Context context;
    private ImageLoader imageLoader;

    public LeftSlidePosterView(Context context) {
        this(context, null);
    }

    public LeftSlidePosterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftSlidePosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        cornerRadius = DensityUtils.dp2px(4);
        pageMargin = DensityUtils.dp2px(5);
        dotParams = new RadioGroup.LayoutParams(pageMargin, pageMargin);
        imageParams = new ViewGroup.LayoutParams(DensityUtils.dp2px(215), DensityUtils.dp2px(80));
        imageLoader = ImageLoader.getInstance(context);
        pageViews = new ArrayList<>();

        // The layout must be inflated before initViews looks up the pager and the dot group.
        inflate(getContext(), R.layout.left_slide_poster_pager, this);
        initViews();
    }

    private void initViews() {
        indicatorGroup = findViewById(R.id.radioGroup);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setPageMargin(pageMargin);
        posterAdapter = new PosterPagerAdapter(context, pageViews);
        viewPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page position is wrapped by the dot count, so with 3 dots page 1502 checks
                // dot 1502 % 3 = 2.
                if (indicatorGroup.getChildAt(position
                        % indicatorGroup.getChildCount()) != null)
                    ((RadioButton) indicatorGroup.getChildAt(position
                            % indicatorGroup.getChildCount())).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        viewPager.setAdapter(posterAdapter);
    }

    /**
     * Must be set before setPosters, because the listener is attached to images only when they are
     * created.
     */
    public void setOnPosterClickListener(OnClickListener l) {
        clickListener = l;
    }

    /**
     * 更新海报
     *
     * @param datas 海报集合
     */
    public boolean setPosters(ArrayList<SlidePosterBean> datas) {
        int size;
        // Returns true when the view is hidden for lack of posters, and false when it is shown.
        if (datas == null || (size = datas.size()) == 0) {
            viewPager.stopAutoPlay();
            setVisibility(View.GONE);
            return true;
        } else {
            setVisibility(View.VISIBLE);
            //设置指示灯
            indicatorGroup.removeAllViews();
            // The dots are rebuilt on every call, one for each poster.
            dotParams.rightMargin = DensityUtils.dp2px(6);
            for (int i = 0; i < size; i++) {
                RadioButton rb = new RadioButton(context);
                // An empty BitmapDrawable replaces the radio button's check mark, so only the
                // background resource is drawn.
                rb.setButtonDrawable(new BitmapDrawable());
                rb.setBackgroundResource(R.drawable.ridao_state_hall);
                rb.setLayoutParams(dotParams);
                indicatorGroup.addView(rb);
            }
            //设置海报
            pageViews.clear();
            addPosterViews(datas);
            //如果只有2或3张，再添加一组
            if (pageViews.size() == 2 || pageViews.size() == 3) {
                // For example, 2 posters become 4 pages while the dots stay at 2, and the modulo
                // in onPageSelected maps the pages back onto those dots.
                addPosterViews(datas);
            }
            // 设置默认指示点
            ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);

            posterAdapter.refresh();
            // With 4 pages the start page is 2000, a multiple of the count, which is why dot 0 is
            // checked beforehand.
            viewPager.scrollToPage(500 * pageViews.size(), false);
            viewPager.setTime(5000);
            viewPager.startAutoPlay();
            return false;
        }
    }

    private void addPosterViews(ArrayList<SlidePosterBean> datas) {
        for (int i = 0; i < datas.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(imageParams);

            imageLoader.displayImage(datas.get(i).getImage(), imageView,
                    new ScaledImageListener(imageView,
                            DensityUtils.dp2px(215), cornerRadius));

            if (clickListener != null) imageView.setOnClickListener(clickListener);
            // The poster's action is stored in the view tag for the click listener to read.
            imageView.setTag(datas.get(i).getAction());
            pageViews.add(imageView);
        }
    }
}
