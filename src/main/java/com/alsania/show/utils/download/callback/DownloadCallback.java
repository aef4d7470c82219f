package com.alsania.show.utils.download.callback;

/**
 * Outcome of one resource download, called on the downloading thread.
 */
public interface DownloadCallback {

    /**
     * The file is saved and unpacked; size is the downloaded length in bytes.
     */
    void onComplete(long size);

    void onFailed(Exception error);
}
