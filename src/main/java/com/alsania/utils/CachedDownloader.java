/*
 * Downloads a URL once into a cache directory and hands the local path to a listener. start()
 * first looks for a file named by the save directory, the URL hash and the file name; on a hit it
 * delivers at once on the caller's thread. Otherwise it registers the URL in the shared in-flight
 * list and runs a DownloadTask. The task streams the body into a ".tmp" file, reporting progress,
 * renames it into place, then unregisters the URL and delivers the path, or "" when no file
 * exists. A start() for a URL already in flight starts nothing and never calls back that
 * instance's listener.
 */
package com.alsania.utils;

import android.os.AsyncTask;
import android.view.View;

import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 描述:缓存下载器
 */

public class CachedDownloader {


    /**
     * Computed once when the class loads, from the application's cache directory.
     */
    private static final String picDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "pic";
    public static final String videosDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "videos";

    private DownloadListener2 listener;
    /**
     * When non-null, deliverResult casts listener to DownloadViewListener, so both must be set to
     * match.
     */
    private View targetView;
    private String url;
    private String urlHash;
    private String fileName;
    private String saveDir;
    /**
     * totalBytes holds Content-Length and downloadedBytes accumulates in saveStream; start()
     * resets both for each run.
     */
    private int totalBytes;
    private int downloadedBytes;

    /**
     * URLs with a download in flight, shared by all instances. A URL is added by start() and
     * removed on the thread that runs onPostExecute.
     */
    private static ArrayList<String> downloadingUrls = new ArrayList<String>();

    /**
     * Uses the default picture directory and hashes the URL itself, so the cache file is
     * picDir/<hash><fileName>, e.g. hash "ab12" and "x.png" give picDir/ab12x.png.
     */
    public CachedDownloader(String url, String fileName, DownloadListener2 listener) {
        File dir = new File(picDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.url = url;
        this.listener = listener;
        this.fileName = fileName;
        this.urlHash = HashUtils.hash(this.url);
        saveDir = picDir;
    }

    /**
     * The caller supplies the hash and directory, so two URLs given the same hash and file name
     * share one cache file.
     */
    public CachedDownloader(String url, String fileName, String urlHash, String saveDir, DownloadListener2 listener) {
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.url = url;
        this.listener = listener;
        this.fileName = fileName;
        this.urlHash = urlHash;
        this.saveDir = saveDir;
    }

    public void start() {
        totalBytes = 0;
        downloadedBytes = 0;

        // A finished download only has this name after the rename in saveStream, so a leftover
        // ".tmp" file never counts as a hit.
        File file = new File(saveDir + File.separator + urlHash + fileName);
        if (file.exists()) {
            deliverResult();
        } else {
            // Locking the shared list makes the check and the add one step, so two instances for
            // the same URL start only one task.
            synchronized (downloadingUrls) {
                if (!downloadingUrls.contains(url)) {
                    downloadingUrls.add(url);
                    // Returns at once; the result arrives later through onPostExecute on the UI
                    // thread.
                    new DownloadTask().execute(url);
                }
            }
        }
    }

    /**
     * onProgress runs on the background thread after every chunk; onDownloaded runs once, with the
     * path or "".
     */
    public interface DownloadListener2 {

        public void onProgress(int total, int downloaded);

        public void onDownloaded(String path);
    }

    public interface DownloadViewListener extends DownloadListener2 {

        public void onDownloadedWithView(String path, View targetView);
    }

    private class DownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }

        /**
         * 下载文件流的具体方法
         */
        protected String download(String... arg) {
            // The URL is returned whether or not the download worked, so onDownloadFinished can
            // always remove it from the in-flight list.
            String me = arg[0];
            try {
                URL url = new URL(me);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                // A timeout throws, is only logged, and leaves no cache file, so delivery reports
                // "".
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();
                InputStream is = conn.getInputStream();

                // HttpURLConnection gives -1 when the length is unknown, and that -1 is passed as
                // the total in progress callbacks.
                totalBytes = conn.getContentLength(); // 获得内容长度

                File file = new File(saveDir + File.separator + urlHash + fileName);

                saveStream(is, file);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return me;
        }

        /**
         * 下载完成以后执行的方法
         */
        protected void onDownloadFinished(String url) {

            // Unregistering before delivery means a start() for the same URL made from inside the
            // callback is not skipped as already in flight.
            synchronized (downloadingUrls) {
                downloadingUrls.remove(url);
            }

            deliverResult();
        }
    }

    /**
     * 回调方法
     */
    private void deliverResult() {
        // "" tells the listener the download failed; the existence check covers failed downloads
        // as well as a cache file deleted after the hit check.
        String filePath = saveDir + File.separator + urlHash + fileName;
        if (!new File(filePath).exists()) {
            filePath = "";
        }

        if (targetView == null) {
            listener.onDownloaded(filePath);
        } else {
            ((DownloadViewListener) listener).onDownloadedWithView(filePath, targetView);
        }
    }

    /**
     * Writes to "<outFile>.tmp" and renames it, so outFile either does not exist or is complete;
     * on an IOException or a failed rename the temp file is deleted, and the input stream is
     * closed in every case.
     */
    public void saveStream(InputStream is, File outFile) {
        File tmpFile = new File(outFile.getPath() + ".tmp");
        FileOutputStream os = null;
        boolean complete = false;
        try {
            os = new FileOutputStream(tmpFile);
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);

                // Progress is cumulative; e.g. a 2500-byte body read in 1024-byte chunks reports
                // 1024, 2048, then 2500.
                downloadedBytes += len;

                listener.onProgress(totalBytes, downloadedBytes);
            }
            // Closing before the rename flushes every byte; os is nulled so the finally block does
            // not close it a second time.
            os.close();
            os = null;
            complete = tmpFile.renameTo(outFile);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            try {
                is.close();
            } catch (IOException ignored) {
            }
            if (!complete) {
                tmpFile.delete();
            }
        }
    }


}
