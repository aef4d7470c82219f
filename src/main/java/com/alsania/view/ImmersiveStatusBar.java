package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A strip as tall as the system status bar, placed at the top of screens drawn under it; its
 * colour is set through StatusBarUtils.setStatusBarColor.
 */
public class ImmersiveStatusBar extends View {

    public ImmersiveStatusBar(Context context) {
        super(context);
    }

    public ImmersiveStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = getResources().getDimensionPixelSize(resId);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
