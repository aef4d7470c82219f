/*
 * Draws two text labels at x positions given by the caller, both vertically centred in the view.
 * The labels start empty, and setLabels replaces both texts and positions at once and schedules a
 * redraw.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mifeng.ui.R;
import com.alsania.utils.DensityUtils;

public class RankingListCategoryTabIndicator extends View {

    private String leftText = "";
    private String rightText = "";
    private Paint paint;

    private int startX;
    private int endX;

    public RankingListCategoryTabIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.ranking_list_sub_tab_text_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(DensityUtils.spToPx(14f));
    }

    public RankingListCategoryTabIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankingListCategoryTabIndicator(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centres the text box on the view: with height 40, top -15 and bottom 4, this gives 20 +
        // 9.5 - 4 = 25.5, truncated to a baseline of 25.
        int y = (int) (getHeight() / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
        canvas.drawText(leftText, startX, y, paint);
        canvas.drawText(rightText, endX, y, paint);
    }

    public void setLabels(String leftText, String rightText, int leftX, int rightX) {
        this.leftText = leftText;
        this.rightText = rightText;
        this.startX = leftX;
        this.endX = rightX;
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }
}
