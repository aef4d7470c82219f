/*
 * A single-line, end-ellipsized TextView that fits its text by shrinking it. Each measure first
 * restores the size read at construction, then lowers it one pixel at a time while the first line
 * is still ellipsized, stopping at 1 px. Because of the reset, the text can grow back when more
 * width is available.
 */
package com.alsania.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CustomTextView extends TextView {
	/**
	 * Read after the superclass constructor, so it includes any size set in XML; a later
	 * setTextSize is replaced by this value at the next measure.
	 */
	private final float baseTextSize;
	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
		baseTextSize = getTextSize();
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
		baseTextSize = getTextSize();
	}

	public CustomTextView(Context context) {
		super(context);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
		baseTextSize = getTextSize();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int ellipsisCount = getLayout().getEllipsisCount(0);
		// With base 30 px, if the text is ellipsized at 30 and 29 but fits at 28, two extra
		// measure passes run; the 1 px floor stops the loop if it never fits.
		while(ellipsisCount > 0 && this.getTextSize() > 1){
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize()-1);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			ellipsisCount = getLayout().getEllipsisCount(0);
		}
	}
}
