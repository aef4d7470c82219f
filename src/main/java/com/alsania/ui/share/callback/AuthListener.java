/*
 * Turns platform login results into UI feedback. Each outcome dismisses the progress dialog, shows
 * a result toast and resets ShareHelper, and only success passes the AuthInfo2 to the optional
 * callback. Toasts and the callback are posted through runOnUiThread, so these methods may be
 * called from a non-UI thread.
 */
package com.alsania.ui.share.callback;

import android.app.Activity;

import com.mifeng.ui.R;
import com.alsania.ui.image.ShareHelper;
import com.alsania.ui.share.model.AuthInfo2;
import com.alsania.utils.Utils;

public class AuthListener implements PlatformAuthListener {
    public interface AuthResultCallback {
        void onAuthResult(AuthInfo2 data);
    }

    private Activity activity;
    private AuthResultCallback callback;

    public AuthListener(Activity activity, AuthResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final AuthInfo2 authInfo) {
        Utils.dismissProgressDialog(activity);
        showToast(R.string.author_success);
        ShareHelper.reset();
        // A null callback is allowed, and then success only shows the toast.
        if (callback != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onAuthResult(authInfo);
                }
            });
        }
    }

    @Override
    public void onError(String info) {
        Utils.dismissProgressDialog(activity);
        showToast(R.string.author_fail);
        ShareHelper.reset();
    }

    @Override
    public void onCancel() {
        Utils.dismissProgressDialog(activity);
        showToast(R.string.author_cancel);
        ShareHelper.reset();
    }

    /**
     * runOnUiThread runs the toast at once when already on the UI thread and queues it otherwise.
     */
    public void showToast(final int stringId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showToast(stringId);
            }
        });
    }
}
