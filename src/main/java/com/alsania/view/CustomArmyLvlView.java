/*
 * Shows an integer as a row of digit images, one ImageView per decimal digit. setNumber clears the
 * row and rebuilds it from the number's decimal string, looking each digit's drawable up in
 * allNums. addDigitView sizes each image from the height field, so setHeight must be called before
 * setNumber to affect the digits it adds.
 */
package com.alsania.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mifeng.ui.R;
import com.alsania.utils.DensityUtils;

public class CustomArmyLvlView extends LinearLayout{
	private Context context;
	/**
	 * Indexed by digit value, so allNums[d] is the image for digit d, 0 through 9.
	 */
	private int [] allNums={R.drawable.showself_team_teamlevel_num_0,R.drawable.showself_team_teamlevel_num_1,R.drawable.showself_team_teamlevel_num_2,
			R.drawable.showself_team_teamlevel_num_3,R.drawable.showself_team_teamlevel_num_4,R.drawable.showself_team_teamlevel_num_5,
			R.drawable.showself_team_teamlevel_num_6,R.drawable.showself_team_teamlevel_num_7,R.drawable.showself_team_teamlevel_num_8,
			R.drawable.showself_team_teamlevel_num_9};
	/**
	 * Digit height in dp; 0 leaves each image at wrap_content.
	 */
	private int height = 10;

	@TargetApi(11)
	public CustomArmyLvlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CustomArmyLvlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void setNumber(int number){
		String str = String.valueOf(number);
		removeAllViews();
		
		for (int i = 0; i < str.length(); i++) {
			// Characters that are not digits are skipped, so -42 becomes "-42", the '-' gives
			// index -3, and only "42" is drawn.
			int index = str.charAt(i)-'0';
			if(index>=0 && index<10){
				addDigitView(allNums[index]);
			}
		}
	}

	/**
	 * Only digits added later use this; digits already shown keep their size until the next
	 * setNumber.
	 */
	public void setHeight(int height){
		this.height = height;
	}
	private void addDigitView(int resId){
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		ImageView iv = new ImageView(context);
		if(height != 0){
			mLayoutParams.height = DensityUtils.dpToPx(context,height);
			// Width is height*14/19 in integer pixels, so a digit 19 px tall is 14 px wide and one
			// 10 px tall is 7 px wide.
			mLayoutParams.width = mLayoutParams.height*14/19;

		}
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setBackgroundResource(resId);
		addView(iv,mLayoutParams);
	}
}
