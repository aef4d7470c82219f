/*
 * A pull-to-refresh header for the SmartRefreshLayout library that shows only a status text. It
 * inflates the same header layout as the animated variant but never assigns its animation field.
 * Because of that, every null-guarded start or stop call is skipped, and the image view stays as
 * the layout defines it. onStateChanged maps pull states to texts, onFinish shows the result and
 * holds the header for 500 ms, and colours reach the kernel once onInitialized has supplied it.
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
public class BaseHeaders extends SimpleComponent implements RefreshHeader {

    private Context context;
    private RelativeLayout container;
    private TextView textView;
    private ImageView imageView;
    protected RefreshKernel kernel;
    // Never assigned anywhere, so it stays null and each guarded animation call in onStateChanged
    // does nothing.
    private AnimationDrawable animation;
    private boolean enableTwoLevel = false;
    // Replaced by white in the constructor and by colors[0] in setPrimaryColors; it is sent to the
    // kernel as the header background.
    protected int primaryColor = 0;

    public BaseHeaders(Context context) {
        this(context, null);
    }

    public BaseHeaders(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        this.context = context;
        this.setGravity(Gravity.CENTER);
        primaryColor = Color.WHITE;
        // Because attachToRoot is false, the returned root must be attached by the addView call
        // below.
        container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_baseheaders, this, false);
        imageView = (ImageView) container.findViewById(R.id.headers_image);

        textView = (TextView) container.findViewById(R.id.headers_text);
        addView(container);

        // Keeps the header at least 60 dp tall regardless of the layout's content.
        super.setMinimumHeight(SmartUtil.dp2px(60.0F));

    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public View getView() {
        return this;//真实的视图就是自己，不能返回null
    }

    @Override
    public void setPrimaryColors(int... colors) {

        // An empty array is ignored. A kernel that is still null only delays the background
        // request until onInitialized.
        if (colors.length > 0) {
            primaryColor = colors[0];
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
        // Applies a colour that was stored before the kernel existed, or white by default.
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
        // The layout keeps the header open showing the result text for this many milliseconds
        // before it springs back.
        return 500;//延迟500毫秒之后再弹回
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        // Only the text really changes here. Refreshing and RefreshFinish both set fixed texts,
        // and RefreshFinish does not check the success flag given to onFinish.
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
                // When two-level is off, this state leaves the previous text in place.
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
                textView.setText("刷新完成");
                break;
        }
    }

    /**
     * 设置是否打开二级刷新功能
     */
    public void setEnableTwoLevel(boolean enable) {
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
