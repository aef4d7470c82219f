/*
 * Builds a two-button alert view from a layout, fills in the title and message, and shows it
 * through a DialogBuilder as a centered window of 270 by 180 dp. Each button first closes the
 * window and then runs its optional ButtonCallback. The callback is read at click time, so it may
 * be set before or after createDialog.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.utils.DensityUtils;

public class AlterDialog {

    private DialogBuilder builder;
    private View contentView;
    private TextView titleText;
    private TextView contentText;
    private TextView negativeButton;
    private TextView positiveButton;
    private TextView durationText;
    private ButtonCallback positiveCallback, negativeCallback;

    public AlterDialog(Context context, String title, String content) {
        init(context, title, content);
    }

    private void init(Context context, String title, String content) {
        builder = new DialogBuilder();
        contentView = LayoutInflater.from(context).inflate(R.layout.my_alter_dialog_layout, null);
        titleText = (TextView) contentView.findViewById(R.id.tv_artel_title);
        contentText = (TextView) contentView.findViewById(R.id.tv_artel_content);
        negativeButton = (TextView) contentView.findViewById(R.id.tv_artel_negative);
        positiveButton = (TextView) contentView.findViewById(R.id.tv_artel_positive);
        durationText = (TextView) contentView.findViewById(R.id.tv_alter_pretty_duration);
        titleText.setText(title);
        contentText.setText(content);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the callback, so the window closes even when no callback
                // is set or the callback throws.
                dismissDialog();
                if (negativeCallback != null) {
                    negativeCallback.onPressed();
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (positiveCallback != null) {
                    positiveCallback.onPressed();
                }
            }
        });
    }

    /**
     * Wraps the duration in a fixed prefix and suffix, so "30" becomes 有效期30天, and forces the line
     * visible.
     */
    public void setDuration(String duration) {
        this.durationText.setText("有效期" + duration + "天");
        this.durationText.setVisibility(View.VISIBLE);
    }

    public void setPositiveText(String text) {
        if (positiveButton != null) {
            positiveButton.setText(text);
        }
    }
    /**
     * The 0.8 sets a minimum width of 80 percent of the screen, such as 864 px on a 1080 px
     * screen. The 270 and 180 dp values become the window's size in pixels, and 0 means no window
     * animation.
     */
    public Dialog createDialog(Context context) {
        return builder.showDialog(context, contentView, 0.8f, Gravity.CENTER, DensityUtils.dpToPx(context, 270.0F), DensityUtils.dpToPx(context, 180.0F), 0);
    }

    public void setPositiveCallback(ButtonCallback callback) {
        positiveCallback = callback;
    }

    public void setNegativeCallback(ButtonCallback callback) {
        negativeCallback = callback;
    }

    /**
     * Does nothing before createDialog, because the builder reports not showing while it has no
     * dialog.
     */
    public void dismissDialog() {
        if (builder.isShowing()) {
            builder.dismiss();
        }
    }

    /**
     * Invoked with no arguments, after the matching button has already closed the dialog.
     */
    public interface ButtonCallback {
        void onPressed();
    }
}
