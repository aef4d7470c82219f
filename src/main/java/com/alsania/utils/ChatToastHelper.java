/*
 * Shows a chat notice as a full-width dialog pinned to the top of the current top activity, and
 * reuses it while it is still visible. Two static fields hold the open dialog and the handler that
 * closes it after three seconds. The dismiss listener clears both fields, so the next call builds
 * a fresh dialog.
 */
package com.alsania.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.view.DialogBuilder;

public class ChatToastHelper {
    private static DialogBuilder dialog;
    private static Handler handler;

    public static void showToast(String str, View.OnClickListener listener) {
        Activity activity = BaseActivity.getTopActivity();
        // With no visible activity, or one that is finishing, there is no window to attach the
        // dialog to, so the notice is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        str = String.format(ShowSelfApp.getInstance().getString(R.string.chat_toast_text), str);
        // While a notice is showing, only its text is replaced; the click listener and the
        // three-second timer set by the first call stay as they were.
        if (dialog != null && dialog.isShowing()) {
            TextView tv = dialog.getContentView().findViewById(R.id.tv_text);
            tv.setText(str);
        } else {
            dialog = new DialogBuilder();
            View contentView = LayoutInflater.from(ShowSelfApp.getAppContext())
                    .inflate(R.layout.chat_toast_layout,null);
            TextView tv = contentView.findViewById(R.id.tv_text);
            tv.setText(str);
            contentView.setOnClickListener(listener);
            dialog.showDialogFull(activity, contentView,
                    1.0f,
                    Gravity.TOP,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    R.style.chat_notification_dialog_window_style,
                    R.style.dialog_transparent);
            // Every dismissal path, whether the timer, dismissToast or the user, runs this reset
            // of the shared fields.
            dialog.setOnDismissListener(dialog -> onToastDismissed(dialog));
            handler = new Handler();
            handler.postDelayed(() -> dismissDelayed(), 3000L);
        }
    }

    private static void onToastDismissed(DialogInterface dialog) {
        ChatToastHelper.dialog = null;
        if (handler != null) {
            // Cancels the pending timeout so it cannot fire after this dialog is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private static void dismissDelayed() {
        dismissToast();
    }

    public static void dismissToast() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
