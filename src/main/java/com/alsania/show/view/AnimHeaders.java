/*
 * A pull-to-refresh header for the SmartRefreshLayout library. It shows a status text and a
 * four-frame looping image animation. The constructor inflates the header layout, builds the frame
 * animation and puts it in the image view. onStateChanged then switches the text and starts or
 * stops the animation as the pull state changes. onFinish shows the result text and sets how long
 * the header stays open. The refresh kernel arrives in onInitialized, and background colour
 * requests go through it.
 */
package com.alsania.show.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smart.refresh.layout.util.SmartUtil;

/**
 * 经典下拉头部
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class AnimHeaders extends SimpleComponent implements RefreshHeader {

    private Context context;
    private RelativeLayout container;
    private TextView textView;
    private ImageView imageView;
    protected RefreshKernel kernel;
    // Built once in the constructor from four frames of 150 ms each, so one cycle takes 600 ms. An
    // AnimationDrawable repeats unless it is set to one-shot, so it keeps looping until
    // onStateChanged stops it.
    private AnimationDrawable animation;
    // Checked only for ReleaseToTwoLevel. It is false by default, so in that state the text and
    // the animation stay as they were.
    private boolean enableTwoLevel = false;
    // Background colour passed to the kernel. The constructor sets it to white, and colors[0] of
    // setPrimaryColors replaces it.
    protected int primaryColor = 0;

    public AnimHeaders(Context context) {
        this(context, null);
    }

    public AnimHeaders(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        this.context = context;
        this.setGravity(Gravity.CENTER);
        primaryColor = Color.WHITE;
        // With attachToRoot set to false, inflate returns the layout's root without adding it, so
        // addView below is what makes the header visible.
        container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_baseheaders, this, false);
        imageView = (ImageView) container.findViewById(R.id.headers_image);

        textView = (TextView) container.findViewById(R.id.headers_text);
        imageView.setVisibility(View.VISIBLE);
        animation = new AnimationDrawable();
        animation.addFrame(getResources().getDrawable(R.drawable.pull_loading_001), 150);
        animation.addFrame(getResources().getDrawable(R.drawable.pull_loading_002), 150);
        animation.addFrame(getResources().getDrawable(R.drawable.pull_loading_003), 150);
        animation.addFrame(getResources().getDrawable(R.drawable.pull_loading_004), 150);
        imageView.setImageDrawable(animation);
        addView(container);

        // Gives the header a floor of 60 dp whatever the inflated layout measures.
        super.setMinimumHeight(SmartUtil.dp2px(60.0F));

    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move together with the content while it is pulled, rather
        // than staying fixed behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public View getView() {
        return this;//真实的视图就是自己，不能返回null
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // An empty array changes nothing. Index 0 is the background colour and index 1 is the text
        // colour; any further entries are ignored.
        if (colors.length > 0) {
            primaryColor = colors[0];
            // Before onInitialized the kernel is null, so the colour is only stored here and
            // applied when the kernel arrives.
            if (kernel != null) {
                kernel.requestDrawBackgroundFor(this, primaryColor);
            }
            if (colors.length > 1) {
                textView.setTextColor(colors[1]);
            }
        }
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
        this.kernel = kernel;
        // Applies whatever primaryColor holds at this point: white, or a colour given to
        // setPrimaryColors earlier.
        this.kernel.requestDrawBackgroundFor(this, primaryColor);
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        if (success) {
            textView.setText("刷新完成");
        } else {
            textView.setText("刷新失败");
        }
        // The number returned is how many milliseconds the layout waits, showing the result text,
        // before the header closes.
        return 500;//延迟500毫秒之后再弹回
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        // Refreshing does not touch the animation, so the loop started in ReleaseToRefresh keeps
        // running through the refresh. States not listed here leave the header unchanged.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                textView.setText("下拉刷新");
                if(animation != null){
                    animation.stop();
                }
                break;
            case Refreshing:
                textView.setText("正在刷新");
                break;
            case ReleaseToRefresh:
                textView.setText("松开后刷新");
                if(animation != null){
                    animation.start();
                }
                break;
            case ReleaseToTwoLevel:
                if (enableTwoLevel) {
                    textView.setText("下拉查看更多");
                    if(animation != null){
                        animation.stop();
                    }
                }
                break;
            case RefreshFinish:
                if(animation != null){
                    animation.stop();
                }
                // Sets the success text whatever the refresh result was.
                textView.setText("刷新完成");
                break;
        }
    }

    /**
     * 设置是否打开二级刷新功能
     */
    public void setEnableTwoLevel(boolean enable) {
        // Has no other effect than enabling the text and animation-stop for ReleaseToTwoLevel.
        enableTwoLevel = enable;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {

    }
}
