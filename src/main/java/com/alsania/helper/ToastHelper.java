package com.alsania.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;

/**
 * Prompts that must be acknowledged, where a toast would go unseen.
 */
public class ToastHelper {

    /**
     * A server message (an account refusal, for instance) with a single button.
     */
    public static void show(Activity activity, String message) {
        Utils.showCustomDialog(activity, "提示", message, null, 0,
                "知道了", activity.getResources().getColor(R.color.custom_dialog_positive), null, false);
    }

    /**
     * The user agreement on first start. The content's links stay tappable; the dialog cannot be
     * dismissed without an answer, which the listener hears as true for agree.
     */
    public static void showAgreementDialog(Activity activity, String title, CharSequence content,
                                           final UserActionListener listener) {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setNegativeButton("不同意", (d, which) -> listener.userAction(false))
                .setPositiveButton("同意", (d, which) -> listener.userAction(true))
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setHighlightColor(Color.TRANSPARENT);
        }
    }

    /**
     * Asks before the beauty settings go back to their defaults; the listener hears true to reset.
     */
    public static void showResetDialog(Context context, UserActionListener listener) {
        Utils.showCustomDialog(context, null, "确定要将美颜参数恢复为默认值吗？",
                "取消", context.getResources().getColor(R.color.custom_dialog_negative),
                "确定", context.getResources().getColor(R.color.custom_dialog_positive), listener, true);
    }
}
