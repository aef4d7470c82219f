package com.alsania.view;

import android.app.Dialog;
import android.content.Context;

import com.alsania.ui.show.AudioShowActivity;

/**
 * Dialog whose {@link #dismiss()} is handed to the activity;
 * {@link #dismissSilently()} closes the dialog itself.
 */
public class AudioShowDialog extends Dialog {
    private AudioShowActivity activity;

    public AudioShowDialog(Context context, int theme, AudioShowActivity activity) {
        super(context, theme);
        this.activity = activity;
    }

    public void dismissSilently() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // super.dismiss() is not called here, so the dialog remains showing; dismissSilently() is
        // what closes it.
        activity.rollbackGiftQueue();
    }
}
