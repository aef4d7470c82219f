/*
 * Downloads one emoji image per URL into the cache directory and calls back each requester when it
 * is ready. load checks a static map of URLs in flight: a request for a URL already downloading
 * joins its waiting list, an uncached URL starts an AsyncTask, and a cached one is answered at
 * once. The task writes a temporary file, renames it into place, then notifies every waiter and
 * drops the URL from the map. All access to that map is synchronized on the map.
 */
package com.alsania.ui.emoji;

import android.os.AsyncTask;

import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class EmojiDownloader {

    private static final String cacheDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "emoji";
    private String url;
    private String fileName;
    private DownloadCallback callback;
    /**
     * Keyed by URL; each list holds every downloader waiting on that URL, including the one that
     * started the task.
     */
    private static HashMap<String, ArrayList<EmojiDownloader>> pendingTasks = new HashMap<>();

    public EmojiDownloader(String url, DownloadCallback callback) {
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        this.url = url;
        this.callback = callback;
        this.fileName = HashUtils.hash(url);
    }

    public void load() {
        synchronized (pendingTasks) {
            File file = new File(cacheDir + File.separator + fileName);
            // Requests for a URL already being downloaded wait for that download
            if (pendingTasks.containsKey(url)) {
                ArrayList<EmojiDownloader> list = pendingTasks.get(url);
                if (list != null) {
                    list.add(this);
                }
            } else {
                // Only the final file name is checked, so a leftover .tmp file does not count as
                // cached.
                if (!file.exists()) {
                    ArrayList<EmojiDownloader> list = new ArrayList<>();
                    list.add(this);
                    pendingTasks.put(url, list);

                    DownloadTask task = new DownloadTask();
                    task.execute(url);
                } else {
                    // Runs on the caller's thread while the lock is held.
                    notifyCallback();
                }
            }
        }
    }

    private class DownloadTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected Object doInBackground(String... params) {
            return downloadFile(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDownloaded((String) result);
        }

        protected String downloadFile(String... params) {
            String url = params[0];
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setDoInput(true);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();
                InputStream in = conn.getInputStream();
                File temp = new File(cacheDir + File.separator + fileName + ".tmp");

                saveStream(in, temp);
                // The final name is used only when saveStream returned with a non-empty temp file;
                // an IOException during the copy deletes the temp file instead.
                if (temp.exists() && temp.length() > 0) {
                    temp.renameTo(new File(cacheDir + File.separator + fileName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The URL is returned even when the download failed, so waiters are still notified and
            // must check the cache themselves.
            return url;
        }

        protected void onDownloaded(String url) {
            synchronized (pendingTasks) {
                // Runs on the main thread through onPostExecute; all waiters are called back while
                // the lock is held, then the entry is removed so a later load checks the file
                // again.
                ArrayList<EmojiDownloader> list = pendingTasks.get(EmojiDownloader.this.url);
                if (list != null) {
                    for (EmojiDownloader task : list) {
                        task.notifyCallback();
                    }
                }
                pendingTasks.remove(url);
            }
        }
    }

    private void notifyCallback() {
        if (callback != null)
            callback.onReady();
    }

    public void saveStream(InputStream in, File file) {
        FileOutputStream fos = null;
        // Copies in 1 KB chunks, flushing after each write.
        byte[] buffer = new byte[1024];
        int len;
        try {
            fos = new FileOutputStream(file);
            while ((len = in.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                fos.flush();
            }
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            // A failed copy removes the partial file, so the caller's length check finds nothing.
            file.delete();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }

    }

    public interface DownloadCallback {
        void onReady();
    }

}
