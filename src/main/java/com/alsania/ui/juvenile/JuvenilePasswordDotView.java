/*
 * Draws one round dot centred in the view, with a radius of 5 dp converted to pixels. select and
 * deselect switch the paint between a transparent colour and a dark grey and schedule a redraw
 * only when the state actually changes.
 */
package com.alsania.ui.juvenile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mifeng.ui.R;
import com.alsania.utils.DensityUtils;

public class JuvenilePasswordDotView extends View {

	private boolean selected = false;
	/**
	 * Field initialisers run after the View super constructor, so getResources is already usable
	 * here.
	 */
	private int unselectedColor = getResources().getColor(R.color.transparent);
	private int selectedColor = Color.parseColor("#333333");
	//默认圆点半径
	private int radius = DensityUtils.dip2px(5.0F);
	private Paint paint = new Paint();


	public JuvenilePasswordDotView(Context context) {
		this(context, null);
	}

	public JuvenilePasswordDotView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JuvenilePasswordDotView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint.setAntiAlias(true);
		paint.setDither(true);
		// Every dot starts in the unselected, transparent colour.
		paint.setColor(unselectedColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division gives the centre. For example, a 31×31 view draws at (15,15).
		canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius, paint);
	}

	/**
	 * postInvalidate may be called from any thread. The selected flag skips the redraw when the
	 * dot is already selected.
	 */
	public void select() {
		if(!selected){
			paint.setColor(selectedColor);
			postInvalidate();
			selected = true;
		}
	}

	public void deselect(){
		if(selected){
			paint.setColor(unselectedColor);
			postInvalidate();
			selected = false;
		}
	}

}
