/*
 * A one-line text banner that animates through its own parent FrameLayout. The caller sets
 * durations, attaches a parent and listener, and then calls showText. That call measures the text,
 * adds the view to the parent, and chains TranslateAnimations through their end callbacks: slide
 * in, pause, then either a scroll with a pause for text wider than 258 dp, or a plain pause
 * otherwise. The last animation clears the parent and reports to the listener. textWidth, set in
 * showText, drives every offset.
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

public class GlobalMsgFlySmallTextView extends TextView {

    private Spanned text;
    /**
     * Measured once in showText and used by every later animation step, so it must be set before
     * any of them run.
     */
    private int textWidth;
    private int screenWidth;
    private FrameLayout parent;
    private FlySmallFinishListener listener;
    /**
     * Both durations default to 0 until setDurations is called, and then the enter, pause and exit
     * steps end at once.
     */
    private int enterDuration;
    private int moveDuration;

    public GlobalMsgFlySmallTextView(Context context) {
        super(context);
        initView();
    }

    public void setDurations(int enterDuration, int moveDuration){
        this.enterDuration = enterDuration;
        this.moveDuration = moveDuration;
    }

    private void initView(){
        // The dp value is converted to pixels first, so it is applied with COMPLEX_UNIT_PX to
        // avoid scaling it twice.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(getContext(), 15.0F));
        setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        setMaxLines(1);
    }

    /**
     * Must be called before showText, which adds the view to this parent, and before any step that
     * removes views from it.
     */
    public void attach(FrameLayout parent, FlySmallFinishListener l){
        this.parent = parent;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        this.listener = l;
    }

    public void showText(Spanned text){
        this.text = text;
        setText(this.text);
        // Only bottom padding is set, so the measured width is the text's width with no horizontal
        // margin.
        setPadding(0, 0, 0, DensityUtils.dp2px(getContext(), 6.0F));
        // Zero for both specs means UNSPECIFIED, so the view reports its natural single-line width
        // and height.
        measure(0,0);
        textWidth = getMeasuredWidth();
        int height = getMeasuredHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(textWidth, height);
        // Only vertical gravity is given, so the view sits at the parent's left edge and all
        // translation offsets count from there.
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
                // Text wider than the visible area scrolls before leaving
                if (textWidth > DensityUtils.dp2px(getContext(), 258.0F)) {
                    // Example at a density of 1: a textWidth of 400 is greater than 258, so the
                    // scroll path runs. A textWidth of 200 goes straight to startExit.
                    startLongMove();
                } else {
                    startExit();
                }
            }
        });
        startAnimation(anim);
    }

    protected void startLongMove(){
        Animation anim = getNormalTranslate2Animation();
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                startLongExit();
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
                // Removes every child of the parent, not only this view, and then notifies the
                // listener.
                parent.removeAllViews();
                if(listener != null){
                    listener.onFlyFinished(GlobalMsgFlySmallTextView.this);
                }
            }
        });
        startAnimation(anim);
    }

    protected void startLongExit(){
        Animation anim = getExitTranslate2Animation();
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                parent.removeAllViews();
                if(listener != null){
                    listener.onFlyFinished(GlobalMsgFlySmallTextView.this);
                }
            }
        });
        startAnimation(anim);
    }

    private Animation getEnterTranslateAnimation(){
        int xEnd = DensityUtils.dp2px(getContext(), 8.0F);
        // Starts one full width to the left, which puts the text's right edge on the parent's left
        // edge, and slides in to an 8 dp inset.
        int xStart = -textWidth;
        TranslateAnimation anim = new TranslateAnimation(xStart, xEnd, 0, 0);
        anim.setDuration(enterDuration);
        return anim;
    }

    private Animation getNormalTranslateAnimation(){
        int x = DensityUtils.dp2px(getContext(), 8.0F);
        // Start and end are equal, so this step only holds the text still at 8 dp for
        // moveDuration.
        TranslateAnimation anim = new TranslateAnimation(x, x, 0, 0);
        anim.setDuration(moveDuration);
        return anim;
    }

    private Animation getNormalTranslate2Animation(){
        // Example at a density of 1 with a textWidth of 400: the text moves from 8 to -(400 - 258)
        // = -142. Its right edge ends at -142 + 400 = 258, so the tail of the text fills the first
        // 258 px.
        int xEnd = -(textWidth - DensityUtils.dp2px(getContext(), 258.0F));
        int xStart = DensityUtils.dp2px(getContext(), 8.0F);
        TranslateAnimation anim = new TranslateAnimation(xStart, xEnd, 0, 0);
        // A fixed 2000 ms that setDurations does not change.
        anim.setDuration(2000);
        return anim;
    }

    private Animation getExitTranslateAnimation(){
        int xStart = DensityUtils.dp2px(getContext(), 8.0F);
        // Start and end are equal, so the short path ends with a still hold of enterDuration and
        // then removal, with no slide out.
        int xEnd = DensityUtils.dp2px(getContext(), 8.0F);
        TranslateAnimation anim = new TranslateAnimation(xStart, xEnd, 0, 0);
        anim.setDuration(enterDuration);
        return anim;
    }

    private Animation getExitTranslate2Animation(){
        int xStart = -(textWidth - DensityUtils.dp2px(getContext(), 258.0F));
        // Holds the scrolled position for a fixed 2000 ms, so the tail stays readable before
        // removal.
        int xEnd = -(textWidth - DensityUtils.dp2px(getContext(), 258.0F));
        TranslateAnimation anim = new TranslateAnimation(xStart, xEnd, 0, 0);
        anim.setDuration(2000);
        return anim;
    }

    /**
     * Called once per showText chain, after the parent's children have been removed.
     */
    public interface FlySmallFinishListener{
        void onFlyFinished(GlobalMsgFlySmallTextView view);
    }
}
