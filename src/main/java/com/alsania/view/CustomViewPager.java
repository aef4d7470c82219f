/*
 * A ViewPager whose swiping can be turned off and whose touches are reported to outside listeners.
 * Every touch event first goes to the pre-touch callback, whatever noScroll is set to. With
 * noScroll on, the pager neither intercepts nor consumes touches, so its pages keep every gesture.
 * Otherwise, down, move and up are passed to the touch listener as raw screen coordinates before
 * normal paging runs.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
	/**
	 * Read on each event, so a change takes effect from the next touch.
	 */
	private boolean noScroll = false;
	private CustomViewPager.TouchListener touchListener;
	private CustomViewPager.PreTouchCallback preTouchCallback;
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(this.preTouchCallback != null){
			// Called even when scrolling is off; its result is not used.
			this.preTouchCallback.onTouch(this, event);
		}
		// Returning false for ACTION_DOWN means this view gets no further events from that
		// gesture.
		if (noScroll)
			return false;
		else{
			// Masking removes the pointer index; extra-pointer down and up events go to the
			// default branch and are not reported.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:
					if(this.touchListener != null){
						// Raw coordinates are measured from the screen, not from this view.
						this.touchListener.onTouchDown(event.getRawX(), event.getRawY());
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(this.touchListener != null){
						this.touchListener.onTouchMove(event.getRawX(), event.getRawY());
					}
					break;
				case MotionEvent.ACTION_UP:
					if(this.touchListener != null){
						this.touchListener.onTouchUp(event.getRawX(), event.getRawY());
					}
					break;
				default:
					break;
		}
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Never intercepting lets child pages receive the whole gesture while paging is off.
		if (noScroll)
			return false;
		else
			return super.onInterceptTouchEvent(event);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}
	
	public interface PreTouchCallback{
		void onTouch(View view, MotionEvent event);
	}

	public interface TouchListener{
		void onTouchDown(float x, float y);

		void onTouchMove(float x,float y);

		void onTouchUp(float x,float y);
	}

	public void setTouchListener(CustomViewPager.TouchListener listener){
		this.touchListener = listener;
	}

	public void setPreTouchCallBack(CustomViewPager.PreTouchCallback c){
		// Only one callback is held; setting a new one replaces the previous one.
		this.preTouchCallback = c;
	}
}
