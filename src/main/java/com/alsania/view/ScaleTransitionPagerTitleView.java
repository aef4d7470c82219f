/*
 * Scales and recolours a pager title as the indicator moves between pages. onEnter and onLeave
 * interpolate by the given percent between scale 0.75 with the normal colour and full scale with
 * the selected colour. onSelected and onDeselected snap to those two ends.
 */
package com.alsania.view;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * MagicIndicator title that grows to full size and the selected colour as its page comes in, and
 * shrinks to three quarters and the normal colour as it goes.
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {
    private static final float MIN_SCALE = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setTextColor(getSelectedColor());
        setScale(1f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTextColor(getNormalColor());
        setScale(MIN_SCALE);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        setTextColor(blend(getNormalColor(), getSelectedColor(), enterPercent));
        // Scale rises linearly, e.g. enterPercent 0.5 gives 0.75 + 0.25 × 0.5 = 0.875.
        setScale(MIN_SCALE + (1f - MIN_SCALE) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        setTextColor(blend(getSelectedColor(), getNormalColor(), leavePercent));
        // This mirrors onEnter, e.g. leavePercent 0.5 gives 1 − 0.25 × 0.5 = 0.875.
        setScale(1f + (MIN_SCALE - 1f) * leavePercent);
    }

    private void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Colour fraction of the way from start to end, channel by channel.
     */
    private static int blend(int start, int end, float fraction) {
        // Alpha uses >>> so a top byte of 0xff reads as 255 rather than a negative number. Each
        // channel is start plus the truncated share of its difference, e.g. 0x00 to 0xff at 0.5
        // gives 127.
        int a = (start >>> 24) + (int) (((end >>> 24) - (start >>> 24)) * fraction);
        int r = ((start >> 16) & 0xff) + (int) ((((end >> 16) & 0xff) - ((start >> 16) & 0xff)) * fraction);
        int g = ((start >> 8) & 0xff) + (int) ((((end >> 8) & 0xff) - ((start >> 8) & 0xff)) * fraction);
        int b = (start & 0xff) + (int) (((end & 0xff) - (start & 0xff)) * fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
