/*
 * The view is built with the room activity and reads anchorInfo once, at construction, for the
 * name and the avatar. Its exit button calls back into hideMusicMode. The spinning animator exists
 * only while the view is attached: it is created and started on attach, and cancelled and dropped
 * on detach, so each re-attach starts a fresh turn from 0°.
 */
package com.alsania.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mifeng.ui.R;
import com.alsania.show.bean.AnchorBean;
import com.alsania.ui.show.AudioShowActivity;

/**
 * Shown in the room in place of the message list while only the sound plays: the anchor's
 * avatar turns like a record, with the anchor's name and a button back to the normal view.
 */
public class MusicModeView extends RelativeLayout {
    private final ImageView discView;
    private ObjectAnimator spin;

    public MusicModeView(final AudioShowActivity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.view_music_mode, this, true);
        // Fills the parent so it covers the area it replaces.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        discView = (ImageView) findViewById(R.id.iv_music_disc);
        TextView nameView = (TextView) findViewById(R.id.tv_music_anchor_name);
        AnchorBean anchor = activity.anchorInfo;
        // Without anchor info, the name and picture stay as the layout defines them; they are not
        // refreshed later.
        if (anchor != null) {
            nameView.setText(anchor.getAnchor_nickname());
            Glide.with(activity).load(anchor.getAnchor_avatar())
                    .apply(RequestOptions.circleCropTransform())
                    .into(discView);
        }
        findViewById(R.id.tv_music_exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideMusicMode();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // One full turn every 10 s at constant speed, repeating until cancelled.
        spin = ObjectAnimator.ofFloat(discView, "rotation", 0f, 360f);
        spin.setDuration(10000);
        spin.setInterpolator(new LinearInterpolator());
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spin != null) {
            // Stops the endless animator so it does not keep running after the view leaves the
            // window.
            spin.cancel();
            spin = null;
        }
        super.onDetachedFromWindow();
    }
}
