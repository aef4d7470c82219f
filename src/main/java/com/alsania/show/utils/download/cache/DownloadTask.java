/*
 * Downloads one zip over HTTP into a temporary file next to the target path, renames it to path +
 * ".res", and unzips it into a directory named path, reporting the result to a DownloadCallback.
 * Calls made with isLimitProgress true are recorded, with their temp files, in two static lists
 * guarded by the DownloadTask.class lock, so cancelAll can cancel their requests and delete their
 * partial files from another thread. download uses a synchronous OkHttp call and blocks the
 * calling thread until the file is written and unzipped.
 */
package com.alsania.show.utils.download.cache;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.alsania.show.utils.download.client.HttpClientFactory;
import com.alsania.show.utils.download.callback.DownloadCallback;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 单个下载任务，zip
 */
public class DownloadTask {
    /***正在执行的任务-任务组***/
    private static ArrayList<File> tempFiles = new ArrayList<>();
    /**
     * Both lists are changed only inside blocks synchronized on DownloadTask.class, which is the
     * same monitor cancelAll holds as a static synchronized method.
     */
    private static ArrayList<Call> activeCalls = new ArrayList<>();

    /**
     *
     * @param isLimitProgress true：不发送进度，任务可被cancelAll取消
     */
    public static void download(String action, String url, String path, boolean replaceExistFile, boolean isLimitProgress, DownloadCallback callback) {
        // For path "/d/abc" the partial download goes to "/d/abctemp.restemp" and the renamed
        // archive to "/d/abc.res", and unzipFile extracts it into "/d/abc" by dropping the last
        // extension.
        File tempFile = new File(path + "temp.restemp");

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call httpCall = HttpClientFactory.getClient().newCall(request);
        // Only limited tasks are registered, so cancelAll never reaches downloads that send
        // progress.
        if (isLimitProgress) {
            synchronized (DownloadTask.class) {
                tempFiles.add(tempFile);
                activeCalls.add(httpCall);
            }
        }
        Response response = null;
        try {
            response = httpCall.execute();
            if (response != null && response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    InputStream inputStream = responseBody.byteStream();
                    long inputLength = responseBody.contentLength();
                    if (null != inputStream) {
                        // writeStreamWithProgress opens its target in append mode, so a leftover
                        // temp file from an earlier attempt must be removed first or its bytes
                        // would come before the new ones.
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        Exception exception = FileCache.writeStreamWithProgress(inputStream, tempFile, !isLimitProgress, action, inputLength, 0, 100);
                        // Success is judged by a non-empty temp file and no exception
                        // returned from the write.
                        if (exception == null && tempFile.exists() && tempFile.length() > 0) {
                            if (inputLength < 0) {
                                inputLength = tempFile.length();
                            }
                            File outputFile = new File(path + ".res");
                            // An older archive of the same name is removed before the rename, and
                            // the delete after the rename only has an effect if the temp file is
                            // still there.
                            if (outputFile.exists()) {
                                outputFile.delete();
                            }
                            tempFile.renameTo(outputFile);
                            tempFile.delete();

                            // unzipFile deletes the archive whether or not extraction succeeds,
                            // and with replaceExistFile it first clears the destination directory.
                            Exception unzipException = FileCache.unzipFile(outputFile, replaceExistFile, action);
                            if (unzipException == null) {
                                if (callback != null) {
                                    // onComplete receives the content length taken from the
                                    // response, or the written size when the response gives none.
                                    callback.onComplete(inputLength);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(unzipException);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(exception);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A cancel from cancelAll ends up here because OkHttp then throws from execute or from
            // the body read, so cancelled tasks also finish with onFailed.
            if (callback != null) {
                callback.onFailed(e);
            }
            e.printStackTrace();
        } finally {
            // This runs on every exit path, and removing a task that was never added changes
            // nothing.
            synchronized (DownloadTask.class) {
                tempFiles.remove(tempFile);
                activeCalls.remove(httpCall);
            }
            // Closing the response releases its connection, while writeStreamWithProgress has
            // already closed the body stream.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * 停止网络请求，删除临时文件
     */
    public static synchronized void cancelAll() {
        // Entries are not removed here, because each running download removes its own in its
        // finally block once this lock is free.
        for (Call call : activeCalls) {
            if (call != null) {
                call.cancel();
            }
        }
        for (File file : tempFiles) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }
}
