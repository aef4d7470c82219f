/*
 * A one-line text banner that crosses the screen from right to left inside a given FrameLayout.
 * After setDurations and attach, showText measures the text with its padding, adds the view to the
 * parent, and chains three TranslateAnimations through their end callbacks. The first enters to
 * mid-screen, the second scrolls the whole text past that point, and the third leaves by the left
 * edge. The final step clears the parent and calls the listener. Offsets come from the screen
 * width stored in attach and from textWidth measured in showText.
 */
package com.alsania.show.view;

import android.content.Context;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsania.utils.DensityUtils;

public class GlobalMsgFlyTextView extends TextView {

    private Spanned text;
    private int textWidth;
    private int screenWidth;
    private FrameLayout parent;
    private FlyFinishListener listener;
    private int enterDuration;
    /**
     * Both durations stay 0 until setDurations is called, and then the steps that use them finish
     * at once.
     */
    private int moveDuration;

    public GlobalMsgFlyTextView(Context context) {
        super(context);
        initView();
    }

    public void setDurations(int enterDuration, int moveDuration){
        this.enterDuration = enterDuration;
        this.moveDuration = moveDuration;
    }

    private void initView(){
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(getContext(), 14.0F));
        setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        setMaxLines(1);
    }

    public void attach(FrameLayout parent, FlyFinishListener l){
        this.parent = parent;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen width in pixels, used for every offset. It must be set by attach before showText
        // runs.
        screenWidth = dm.widthPixels;
        this.listener = l;
    }

    public void showText(Spanned text){
        this.text = text;
        setText(this.text);
        // The 30 dp padding on both sides is part of the measured textWidth, so the exit step
        // carries the padding off screen as well.
        setPadding(DensityUtils.appDp2px(30.0F), 0, DensityUtils.appDp2px(30.0F), 0);
        // UNSPECIFIED specs (0, 0) give the natural single-line size, which the layout params
        // below then fix.
        measure(0,0);
        textWidth = getMeasuredWidth();
        int height = getMeasuredHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(textWidth, height);
        // With no horizontal gravity, the view's layout position is the parent's left edge, and
        // the translations are offsets from it.
        params.gravity = Gravity.CENTER_VERTICAL;
        parent.addView(this, params);

        Animation anim = getEnterTranslateAnimation();
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                startMove();
            }
        });
        startAnimation(anim);
    }

    protected void startMove(){
        Animation anim = getNormalTranslateAnimation();
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                startExit();
            }
        });
        startAnimation(anim);
    }

    protected void startExit(){
        Animation anim = getExitTranslateAnimation();
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears every child of the parent, not only this banner, before notifying the
                // listener.
                parent.removeAllViews();
                if(listener != null){
                    listener.onFlyFinished(GlobalMsgFlyTextView.this);
                }
            }
        });
        startAnimation(anim);
    }

    private Animation getEnterTranslateAnimation(){
        // Example with a screenWidth of 1080: the banner enters from 1080 to 540 over
        // enterDuration.
        int xEnd = screenWidth / 2;
        int xStart = screenWidth;
        TranslateAnimation anim = new TranslateAnimation(xStart, xEnd, 0, 0);
        anim.setDuration(enterDuration);
        return anim;
    }

    private Animation getNormalTranslateAnimation(){
        // Moves left by exactly textWidth. For example, with a textWidth of 600 it goes from 540
        // to -60, so the right edge stops at mid-screen.
        int xEnd = screenWidth / 2 - textWidth;
        int xStart = screenWidth / 2;
        TranslateAnimation anim = new TranslateAnimation(xStart, xEnd, 0, 0);
        anim.setDuration(moveDuration);
        return anim;
    }

    private Animation getExitTranslateAnimation(){
        int xStart = screenWidth / 2 - textWidth;
        // Continuing the example, it moves from -60 to -600, where the right edge reaches 0. Like
        // the entry, this covers screenWidth / 2 in enterDuration, so both run at the same speed.
        int xEnd = -textWidth;
        TranslateAnimation anim = new TranslateAnimation(xStart, xEnd, 0, 0);
        anim.setDuration(enterDuration);
        return anim;
    }

    /**
     * Called after the banner's exit step has removed the parent's children.
     */
    public interface FlyFinishListener{
        void onFlyFinished(GlobalMsgFlyTextView view);
    }
}
