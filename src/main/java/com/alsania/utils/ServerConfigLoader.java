/*
 * A loader holds one callback. Each load call starts a new background thread that downloads the
 * portal config, reads the whole stream as UTF-8 text and posts the text to the main looper. The
 * handler is bound to the main looper rather than the caller's looper. So load may be called from
 * any thread, and the callback still runs on the main thread.
 */
package com.alsania.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alsania.net.NetConfig;
import com.alsania.resource.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the server's portal config (NetConfig.mainPortalUrl) off the main thread and hands the
 * text to the callback on the main thread. Nothing is reported when the fetch fails.
 */
public class ServerConfigLoader {

    public interface ServerConfigCallback {
        void onConfigLoaded(String str);
    }

    private final ServerConfigCallback callback;

    public ServerConfigLoader(ServerConfigCallback callback) {
        this.callback = callback;
    }

    public void load(Context context) {
        final String url = NetConfig.mainPortalUrl;
        // With no portal url configured, no thread starts and the callback is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed download hands read a null stream, and read then returns null; a read
                // error also gives null, and in neither case is anything posted.
                final String text = read(RequestManager.syncDownload(url, 10));
                if (text != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConfigLoaded(text);
                        }
                    });
                }
            }
        }, "ServerConfigLoader").start();
    }

    private static String read(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the stream in 4 KB chunks until the end; the bytes are decoded only once
            // complete, so a multi-byte UTF-8 character split across two chunks stays intact.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on both success and failure; an error while closing is ignored.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
