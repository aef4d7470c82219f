/*
 * A Dialog that tells its InputFragment to reset its user card each time dismiss runs, before the
 * window is removed; the fragment must not be null.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;

import com.alsania.show.fragment.InputFragment;

public class InputFragmentDialog extends Dialog {

    private InputFragment fragment;

    public InputFragmentDialog(Context context, int themeResId, InputFragment fragment) {
        super(context, themeResId);
        this.fragment = fragment;
    }

    @Override
    public void dismiss() {
        fragment.resetUserCard();
        super.dismiss();
    }
}
