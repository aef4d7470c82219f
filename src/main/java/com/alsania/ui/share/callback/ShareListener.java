/*
 * Turns share outcomes into UI feedback. Each outcome dismisses the progress dialog, toasts the
 * result and resets ShareHelper, and success also runs the optional ShareDoneCallback. Work is
 * posted through runOnUiThread so the outcome methods can arrive on any thread.
 */
package com.alsania.ui.share.callback;

import android.app.Activity;

import com.mifeng.ui.R;
import com.alsania.ui.image.ShareHelper;
import com.alsania.utils.Utils;

public class ShareListener implements ShareCallback {

    private Activity activity;
    private ShareDoneCallback callback;

    /**
     * With this constructor, callback stays null and onSuccess skips onDone.
     */
    public ShareListener(Activity activity) {
        this.activity = activity;
    }

    public ShareListener(Activity activity, ShareDoneCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        Utils.dismissProgressDialog(activity);
        // onDone is posted before the success toast, so off the UI thread it runs first. On the UI
        // thread it runs immediately.
        if (callback != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onDone();
                }
            });
        }
        showToast(R.string.share_success);
        ShareHelper.reset();
    }

    @Override
    public void onFailure() {
        Utils.dismissProgressDialog(activity);
        showToast(R.string.share_fail);
        ShareHelper.reset();
    }

    @Override
    public void onCancel() {
        Utils.dismissProgressDialog(activity);
        showToast(R.string.share_cancel);
        ShareHelper.reset();
    }

    private void showToast(final int stringId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showToast(stringId);
            }
        });
    }

    public interface ShareDoneCallback {
        void onDone();
    }
}
