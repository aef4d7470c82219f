/*
 * Callback contract for a platform login: success with the result, error with a message, or
 * cancel.
 */
package com.alsania.ui.share.callback;

import com.alsania.ui.share.model.AuthInfo2;

public interface PlatformAuthListener {
    public void onSuccess(AuthInfo2 data);
    public void onError(String info);
    public void onCancel();
}
