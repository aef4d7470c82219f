/*
 * Shows a "super" fly-screen banner that slides in from the right, holds near the right edge, then
 * slides off to the left, and follows the message's link when tapped. The constructor reads the
 * screen width and timing, inflates the layout, fills in the avatar, text and background, and
 * attaches the view to the parent at once. startFly must then be called to play the three stages;
 * when they end, the view is removed and the FlyListener is told. cancelFly ends the sequence
 * early through the same end path.
 */
package com.alsania.show.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.fly.FlyScreenMessage;
import com.alsania.image.ImageLoader2;
import com.alsania.resource.ResourceManager;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.text.TextEmojiHelper;

import java.util.ArrayList;

public class SuperFlyScreenEffectView extends RelativeLayout {

	private int screenWidth;
	private int margin;
	private AnimatorSet animatorSet;
	private FrameLayout parent;
	private int holdDuration;
	private int slideDuration;
	private int totalDuration;
	private float restX;
	private float flyWidth;
	private FlyListener listener;

	public void setFlyListener(FlyListener flyListener) {
		listener = flyListener;
	}

	public interface FlyListener {
		public void onFlyEnd(SuperFlyScreenEffectView flyView);
	}

	public SuperFlyScreenEffectView(final AudioShowActivity context, FrameLayout parent, final FlyScreenMessage l, float f) {
		super(context);
		this.parent = parent;
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		flyWidth = this.getResources().getDimension(R.dimen.super_fly_screen_width);
		margin = DensityUtils.dip2px(6.0F);
		// Resting translation that puts the banner's right edge margin pixels inside the screen.
		// For example, with a 1080 screen, a 300 width and an 18 px margin, restX is 762.
		restX = screenWidth - flyWidth - margin;
		totalDuration = ResourceManager.getConstantsInt("fly.message.super.run.seconds") * 1000;
		// Each slide takes a quarter of the total and the hold takes half. For an 8-second
		// setting, that is 2000 ms in, 4000 ms held and 2000 ms out.
		holdDuration = totalDuration / 2;
		slideDuration = totalDuration / 4;

		initContent(l, context, f);

	}

	private void initContent(final FlyScreenMessage l, final AudioShowActivity context, float f) {
		View root = LayoutInflater.from(context).inflate(R.layout.layout_super_flying, this);
		RelativeLayout fly = (RelativeLayout) root.findViewById(R.id.rl_super_flying);
		TextView tvFlyText = (TextView) root.findViewById(R.id.tv_super_fly_text);
		ImageView ivFlyHead = (ImageView) root.findViewById(R.id.iv_super_fly_avatar);
		fly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleClick(context, l.url, l.extra);
			}
		});
		if (!TextUtils.isEmpty(l.avatarUrl))
			ImageLoader2.loadAvatar(getContext(), l.avatarUrl, ivFlyHead);
		TextEmojiHelper.setEmojiText(tvFlyText, l.text);
		// With no frames, six built-in drawables play at 100 ms each. A single frame becomes a
		// static background, and two or more become an animation with 100 ms per frame.
		if (l.backgroundFrames == null || l.backgroundFrames.size() == 0) {
			AnimationDrawable flyAnim = new AnimationDrawable();
			flyAnim.addFrame(this.getResources().getDrawable(R.drawable.super_fly_bg1), 100);
			flyAnim.addFrame(this.getResources().getDrawable(R.drawable.super_fly_bg2), 100);
			flyAnim.addFrame(this.getResources().getDrawable(R.drawable.super_fly_bg3), 100);
			flyAnim.addFrame(this.getResources().getDrawable(R.drawable.super_fly_bg4), 100);
			flyAnim.addFrame(this.getResources().getDrawable(R.drawable.super_fly_bg5), 100);
			flyAnim.addFrame(this.getResources().getDrawable(R.drawable.super_fly_bg6), 100);
			fly.setBackground(flyAnim);
			flyAnim.start();
		} else if (l.backgroundFrames.size() == 1) {
			// 单图
			fly.setBackground(new BitmapDrawable(getResources(), l.backgroundFrames.get(0)));
		} else {
			// 多图，转为动画
			AnimationDrawable flyAnim = new AnimationDrawable();
			for (int i = 0; i < l.backgroundFrames.size(); i++) {
				flyAnim.addFrame(new BitmapDrawable(getResources(), l.backgroundFrames.get(i)), 100);
			}
			fly.setBackground(flyAnim);
			flyAnim.start();
		}
		// Constructing the view already attaches it, so callers must not add it to the parent
		// again.
		parent.addView(this);
	}

	public void startFly() {
		ObjectAnimator flyIn = ObjectAnimator.ofFloat(this, "translationX", screenWidth, restX);
		// Animates from restX to restX, which holds the banner still for holdDuration between the
		// two slides.
		ObjectAnimator fly = ObjectAnimator.ofFloat(this, "translationX", restX, restX);
		ObjectAnimator flyOut = ObjectAnimator.ofFloat(this, "translationX", restX, -flyWidth);
		flyIn.setDuration(slideDuration);
		fly.setDuration(holdDuration);
		flyOut.setDuration(slideDuration);
		animatorSet = new AnimatorSet();
		animatorSet.playSequentially(flyIn, fly, flyOut);
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The view is removed before the listener is told, so the listener sees the banner
				// already detached.
				parent.removeView(SuperFlyScreenEffectView.this);
				if (listener != null)
					listener.onFlyEnd(SuperFlyScreenEffectView.this);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animatorSet.start();

	}

	private void handleClick(final AudioShowActivity context, String url, Object flyTag) {
		if (flyTag != null && flyTag instanceof ArrayList<?>) {
			ArrayList<?> carolItems = (ArrayList<?>) flyTag;
			if (carolItems.size() > 0) {
				String userId = (String) carolItems.get(0);
			}
		}
		final String[] uris = url.split("/");
		String currentUriId = String.valueOf(context.getRoomId());
		if (uris.length > 3 && currentUriId.equals(uris[3])) {
			Utils.showCustomDialog(context, null, context.getString(R.string.already_in_the_current_room), null, 0,
					context.getString(R.string.positive), context.getResources().getColor(R.color.custom_dialog_positive), null, true);
			return;
		}
		Intent intent = null;
		try {
			// A parse exception is logged and then treated like a null intent, so the tap has no
			// effect.
			intent = DeepLinkUtils.parseIntent(url, context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (intent == null)
			return;

		// A "halfwebview" extra is shown inside the room through showChatMessage. Otherwise the
		// intent is launched, except in audioMode, where the tap does nothing.
		String halfUrl = intent.getStringExtra("halfwebview");

		if (!TextUtils.isEmpty(halfUrl)) {
			context.showChatMessage(halfUrl);
		} else {
			if (context instanceof AudioShowActivity && context.audioMode) {
				return;
			}
			DeepLinkUtils.startIntent(context, intent);
		}
	}

	/**
	 * end() runs onAnimationEnd, so the banner is removed and the FlyListener is told, just as
	 * when the sequence finishes normally.
	 */
	public void cancelFly() {
		if (animatorSet != null && animatorSet.isRunning()) {
			animatorSet.end();
		}
	}

}
