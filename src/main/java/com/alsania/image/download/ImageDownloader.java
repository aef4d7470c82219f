package com.alsania.image.download;

import android.content.Context;

import com.alsania.resource.RequestManager;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.FileUtils;
import com.alsania.utils.HashUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.io.InputStream;

/**
 * Saves an image into the app's cache folder under the hash of its URL, off the main thread. A
 * failed download leaves no file, so the next start tries again.
 */
public class ImageDownloader {
    private static final int TIMEOUT_SECONDS = 15;

    public void download(final String url) {
        final Context context = ShowSelfApp.getAppContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(context.getCacheDir(), HashUtils.hash(url));
                InputStream in = RequestManager.syncDownload(Utils.formatUrl(url), TIMEOUT_SECONDS);
                if (in != null) {
                    FileUtils.writeToFile(in, file);
                }
            }
        }, "ImageDownloader").start();
    }
}
