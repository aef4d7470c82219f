/*
 * A Button kept to a single line with an end ellipsis that shrinks its own text when it doesn't
 * fit. After normal measuring, it checks whether the last line is ellipsized and, if so, lowers
 * the text size one pixel at a time and measures again. The reduced size is kept, so later
 * measures start from it and the text never grows back.
 */
package com.alsania.view;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class CustomButton extends Button {

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public CustomButton(Context context) {
		super(context);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Layout layout = getLayout();
		if (layout != null) {
			int line = layout.getLineCount();
			if (line > 0) {
				if (layout.getEllipsisCount(line - 1) > 0) {
					// shrink the text by one pixel at a time, at most 10 times, until the last line fits
					for (int i = 0; i < 10; i++) {
						// The layout is fetched again on each pass because setTextSize and the new
						// measure can replace it.
						int ellipsisCount = getLayout().getEllipsisCount(line-1);
						if(ellipsisCount > 0){
							this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize()-1);
							super.onMeasure(widthMeasureSpec, heightMeasureSpec);
						}else{
							break;
						}
						
					}
				}
			}
		}
	}
	
}
