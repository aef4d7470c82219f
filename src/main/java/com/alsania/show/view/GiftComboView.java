package com.alsania.show.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.ui.show.AudioShowActivity;
import com.mifeng.ui.R;

/**
 * The gift combo badge of a room: the gift's picture, the running count of repeated sends and a
 * countdown ring. It sits over the room's content, just above the gift panel; a tap sends again.
 */
public class GiftComboView {

    public View comboLayout;
    public TextView comboCountText;
    public ImageView comboGiftImage;
    public AnimationDrawable comboAnimator;

    public GiftComboView(final Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        comboLayout = LayoutInflater.from(activity).inflate(R.layout.show_gift_combo, content, false);
        content.addView(comboLayout);
        comboCountText = (TextView) comboLayout.findViewById(R.id.tv_gift_combo_count);
        comboGiftImage = (ImageView) comboLayout.findViewById(R.id.iv_gift_combo_gift);
        comboAnimator = (AnimationDrawable) ((ImageView) comboLayout.findViewById(R.id.iv_gift_combo_countdown)).getDrawable();
        // A tap on the badge sends the same gift again, counting on.
        comboLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof AudioShowActivity && ((AudioShowActivity) activity).inputFragment != null) {
                    ((AudioShowActivity) activity).inputFragment.sendGift();
                }
            }
        });
    }
}
