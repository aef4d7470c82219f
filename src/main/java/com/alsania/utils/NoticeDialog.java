package com.alsania.utils;

import android.app.Dialog;

/**
 * Handle on a notice shown by Utils.showNoticeDialog, so the caller can tell whether it is still
 * on screen.
 */
public class NoticeDialog {
    private final Dialog dialog;

    public NoticeDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }
}
