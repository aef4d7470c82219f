/*
 * An ImageView whose drawing catches any Exception from the normal draw, logs two marker strings
 * and prints a recycled-bitmap message instead of letting the exception propagate.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alsania.utils.LogUtils;

public class CustomImageView extends ImageView {

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomImageView(Context context) {
		super(context);
	}


	@Override
	protected void onDraw(Canvas canvas){
		try{
			LogUtils.log("22222222222222");
			// If this throws, the image is not drawn for this pass; the next invalidate tries
			// again.
			super.onDraw(canvas);
		}catch (Exception e) {
			LogUtils.log("11111111111111");
			System.out.println("MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
		}
	}

}
