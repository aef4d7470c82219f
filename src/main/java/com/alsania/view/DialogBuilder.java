/*
 * Creates, configures and shows one Dialog at a time and keeps it for later dismiss, cancel and
 * listener calls. The cancelable and touch-outside flags are read when a show method runs, so
 * their setters must be called first. By default the dialog cannot be cancelled and the back key
 * is swallowed, while a touch outside still cancels it. A width or height of -100 leaves the
 * window size to the style and content.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.mifeng.ui.R;

public class DialogBuilder {
    private DialogInterface.OnCancelListener cancelListener;
    private boolean cancelOnTouchOutside = true;
    private boolean cancelable = false;
    private Dialog dialog;
    private View contentView;

    public DialogBuilder() {

    }

    /**
     * Null-checked, so callers may ask before any dialog exists.
     */
    public boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }

    /**
     * 指定对话框，显示在指定的位置上
     *
     * @param context           应用上下文
     * @param contentView       对话框内容视图.
     * @param percentWidth      宽的百分比
     * @param gravity_direction 对话框的位置
     * @param width             宽
     * @param height            长
     * @param animations        动画
     * @param styleId           对话框样式
     * @return 返回构建出来的对话框体
     */
    public Dialog showDialogFull(Context context, View contentView, float percentWidth, int gravity_direction, int width, int height, int animations, int styleId) {
        // Same steps as showDialog, except that the window style comes from styleId instead of the
        // fixed dialog style.
        this.contentView = contentView;
        dialog = new Dialog(context, styleId);
        dialog.setCancelable(cancelable);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        //对话框内容的最小宽度按屏幕宽度的比例计算。
        float srceenWidth = dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Minimum width is the screen width times percentWidth, truncated; for example, 1080 px
        // times 0.8 gives 864.
        int width_temp = (int) (srceenWidth * percentWidth);
        contentView.setMinimumWidth(width_temp);
        dialog.setContentView(contentView);
        dialog.getWindow().setGravity(gravity_direction);

        if (animations != 0) {
            dialog.getWindow().setWindowAnimations(animations);
        }
        // Both sizes must differ from -100 for an explicit size; if either one is -100, the layout
        // call is skipped.
        if ((height != -100) && (width != -100)) {
            dialog.getWindow().setLayout(width, height);
        }

        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // A non-cancelable dialog gets a key listener that consumes the back key, so back does not
        // close it.
        if (!cancelable) {
            blockBackKey(dialog);
        }

        dialog.show();

        return dialog;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        // Requires a prior show call; the listener attaches only to the current dialog and is not
        // carried over when a later show call replaces it.
        dialog.setOnDismissListener(onDismissListener);
    }

    /**
     * 指定对话框，显示在指定的位置上
     *
     * @param context           应用上下文
     * @param contentView       对话框内容视图.
     * @param percentWidth      宽的百分比
     * @param gravity_direction 对话框的位置
     * @param width             宽
     * @param height            长
     * @param animations        动画
     * @return 返回构建出来的对话框体
     */
    public Dialog showDialog(Context context, View contentView, float percentWidth, int gravity_direction, int width, int height, int animations) {
        this.contentView = contentView;
        dialog = new Dialog(context, R.style.dialog);
        dialog.setCancelable(cancelable);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        //对话框内容的最小宽度按屏幕宽度的比例计算。
        float srceenWidth = dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int width_temp = (int) (srceenWidth * percentWidth);
        contentView.setMinimumWidth(width_temp);
        dialog.setContentView(contentView);
        dialog.getWindow().setGravity(gravity_direction);

        if (animations != 0) {
            dialog.getWindow().setWindowAnimations(animations);
        }
        if ((height != -100) && (width != -100)) {
            dialog.getWindow().setLayout(width, height);
        }

        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (!cancelable) {
            blockBackKey(dialog);
        }

        dialog.show();

        return dialog;
    }

    /**
     * 关闭当前对话框
     */
    public void dismiss() {
        // Expects a dialog from a show call; a dialog that is already closed is left alone.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void cancel() {
        // Unlike dismiss, cancel also fires the OnCancelListener if one was set before showing.
        if (dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        this.cancelOnTouchOutside = cancel;
    }

    public void setCancelable(boolean cancel) {
        this.cancelable = cancel;
    }

    /**
     * 以默认大小、无动画显示对话框
     */
    public Dialog showWithDefaults(Context context, View contentView, float percentWidth, int showposition) {
        // -100 for both sizes skips the explicit window size, and 0 skips the animation.
        return showDialog(context, contentView, percentWidth, showposition, -100, -100, 0);
    }

    /**
     * 以默认大小、指定动画显示对话框
     */
    public Dialog showWithAnimation(Context context, View contentView, float percentWidth, int showposition, int animationstyle) {
        return showDialog(context, contentView, percentWidth, showposition, -100, -100, animationstyle);
    }

    private static void blockBackKey(Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Returning true consumes every back key event, both down and up; all other keys
                // return false and get normal handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    public View getContentView() {
       return this.contentView;
    }
}
