/*
 * Plays one fly-screen message as a text bubble that crosses the parent FrameLayout from right to
 * left at constant speed. The caller first calls show to bind the parent, text and background.
 * resize then measures the bubble, adds it at the given top margin and starts the animator. The
 * slot is reported finished once the bubble's right edge is startOffset pixels inside the screen's
 * right edge, so the next message can enter. When the animation ends, the view is removed and the
 * slot is released; dismiss ends a running animation early.
 */
package com.alsania.show.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.fly.FlyMessage;
import com.alsania.graphics.NinePatchChunk;
import com.alsania.resource.ResourceManager;
import com.alsania.show.utils.FlyScreenHost;
import com.alsania.show.utils.FlySlotListener;
import com.alsania.utils.text.TextEmojiHelper;

/**
 * 单图飞屏动画
 */
public class SingleBgFlyScreenEffectView extends RelativeLayout implements FlyScreenHost {

	private Context context;
	private FrameLayout parentLayout;
	private TextView textView;

	/**
	 * The configured seconds are converted to milliseconds; initView replaces a non-positive
	 * result with 5000.
	 */
	private int duration = ResourceManager.getConstantsInt("fly.message.run.seconds") * 1000;
	private FlySlotListener callback;
	private int screenWidth;
	private int contentWidth;
	/**
	 * Static, so the options are built once per process from the first view's display metrics.
	 * inDensity is 320, twice DENSITY_DEFAULT, so on a density-3.0 screen the target is 480 and
	 * decoded images are scaled by 1.5.
	 */
	private static BitmapFactory.Options sharedOptions;
	private int startOffset;
	private ObjectAnimator animator;

	public SingleBgFlyScreenEffectView(Context context) {
		super(context);
		this.context = context;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		initView();
	}

	private void initView() {
		View.inflate(context, R.layout.danmu_layout_singlepic, this);
		textView = (TextView) findViewById(R.id.tv_singlepic_tex);
		this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		if (sharedOptions == null) {
			DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
			final int targetDensity = (int) (metrics.density * 160);
			sharedOptions = new BitmapFactory.Options();
			sharedOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT * 2;
			sharedOptions.inTargetDensity = targetDensity;
			sharedOptions.inScreenDensity = targetDensity;
		}
		if (duration <= 0) {
			duration = 5000;
		}
	}

	@Override
	public void show(FrameLayout parentLayout, FlyMessage data, int startOffset, FlySlotListener callback) {
		this.parentLayout = parentLayout;
		this.callback = callback;
		this.startOffset = startOffset;
		textView.setText(data.text);
		TextEmojiHelper.setEmojiText(textView, data.text);
		// Falls back to fly_bg_living both when no path is given and when the file cannot be
		// turned into a drawable.
		if (!TextUtils.isEmpty(data.backgroundPath)) {
			Drawable d = createBackground(data.backgroundPath);
			if (d != null) {
				textView.setBackground(d);
			} else
				textView.setBackgroundResource(R.drawable.fly_bg_living);
		} else
			textView.setBackgroundResource(R.drawable.fly_bg_living);
	}

	@Override
	public void resize(int topMargin, final int slot) {
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// measure(0, 0) passes unspecified specs, so the measured width is the bubble's natural
		// width; that width sets the layout width and the animation's distance and duration.
		measure(0, 0);
		contentWidth = this.getMeasuredWidth();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(contentWidth, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, topMargin, 0, 0);
		parentLayout.addView(this, params);

		animator = getTranslateAnimation();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (Float) animation.getAnimatedValue();
				// translationX is the bubble's left edge, so this test is true once its right edge
				// is startOffset pixels left of the screen's right edge. Removing the listener
				// makes onSlotFinished fire once.
				if (val <= -contentWidth + screenWidth - startOffset) {
					if (callback != null) {
						animator.removeAllUpdateListeners();
						callback.onSlotFinished(slot);
					}
				}
			}
		});

		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The view is removed before the slot is released, so the host never frees a slot
				// that still holds a view.
				parentLayout.removeView(SingleBgFlyScreenEffectView.this);
				if (callback != null)
					callback.onSlotReleased(slot);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animator.start();
	}

	private ObjectAnimator getTranslateAnimation() {
		ObjectAnimator translate = ObjectAnimator.ofFloat(this, "translationX", screenWidth, -contentWidth);
		// Duration grows with the travel distance so the speed stays at one screen width per
		// duration. With a 1080 screen, a 540 bubble and 5000 ms, the animation takes 5000 * 1620
		// / 1080 = 7500 ms.
		translate.setDuration((long) (duration * (((float) (screenWidth + contentWidth)) / screenWidth)));
		translate.setInterpolator(new LinearInterpolator());
		return translate;
	}

	@Override
	public void dismiss() {
		// end() jumps to the final value and runs onAnimationEnd, so the view is removed and the
		// slot is released just as on a natural finish.
		if (animator != null && animator.isRunning()) {
			animator.end();
		}
	}

	/**
	 * Decodes with the shared density options and builds a nine-patch from the bitmap's own chunk.
	 * A null bitmap or any exception gives null, and show then uses the default background.
	 */
	private Drawable createBackground(String path) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(path, sharedOptions);
			if (bitmap == null)
				return null;
			byte[] chunk = bitmap.getNinePatchChunk();
			NinePatchChunk localNinePatchChunk = NinePatchChunk.parse(chunk);
			NinePatchDrawable localNinePathDrawable = new NinePatchDrawable(context.getResources(), bitmap, chunk,
					localNinePatchChunk.padding, null);
			return localNinePathDrawable;
		} catch (Exception e) {
			return null;
		}
	}
}
