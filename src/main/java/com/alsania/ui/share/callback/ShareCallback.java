/*
 * Callback contract for a share attempt, which ends in success, failure or cancellation.
 */
package com.alsania.ui.share.callback;

public interface ShareCallback {
    public void onSuccess();
    public void onFailure();
    public void onCancel();
}
