/*
 * Shows an integer as a row of TextViews, one per character of its decimal string. Each view gets
 * the current background resource, white centred text and the stored text size in dp. The setters
 * only affect views built later, so they must be called before setNumber or showNumber.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.utils.DensityUtils;

public class CustomNumberView extends LinearLayout{
	private Context context;
	/**
	 * Drawable id for each digit's background; until set it is 0, and setBackgroundResource(0)
	 * removes any background.
	 */
	private int numberBackground;
	private int textSize;

	public CustomNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@SuppressLint("NewApi")
	public CustomNumberView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setTextSize(int textSize){
		this.textSize = textSize;
	}
	
	public void setNumberBackground(int numberBackground){
		this.numberBackground = numberBackground;
	}
	
	public void setNumber(int number){
		showNumber(number, 10);
	}
	
	/**
	 * Every character becomes a view, so -7 gives two views, "-" and "7".
	 */
	public void showNumber(int number, int base){
		String absStr = String.valueOf(number);
		removeAllViews();
		for (int i = 0; i < absStr.length(); i++) {
			addDigitView(absStr.subSequence(i, i+1));
		}
	}
	
	private void addDigitView(CharSequence text){
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		TextView view = new TextView(context);
		view.setBackgroundResource(numberBackground);
		// The 10 left margin is in raw pixels, not dp, and the first digit gets it too.
		lp.setMargins(10, 0, 0, 0);
		view.setText(text);
		// The dp value is converted to pixels here and passed with the pixel unit, so the system
		// does not scale it a second time.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(context, textSize));
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		addView(view, lp);
	}
}
