// Stand-in for the video compressor (com.vincent.videocompressor, not served) as the app calls it:
// it does not compress; it hands back the picked file itself, marked as not compressed, so the
// caller uploads it and does not delete it.
package com.vincent.videocompressor;

import java.io.File;

public final class VideoCompressor {
    public interface CompressCallback {
        void onSuccess(CompressResult result);

        void onFail();
    }

    private VideoCompressor() {
    }

    public static void compress(String srcPath, long size, CompressCallback callback) {
        if (srcPath != null && new File(srcPath).canRead()) {
            callback.onSuccess(new CompressResult(srcPath, false));
        } else {
            callback.onFail();
        }
    }

    public static void cancel() {
        // Nothing runs in the background, so there is nothing to stop.
    }
}
