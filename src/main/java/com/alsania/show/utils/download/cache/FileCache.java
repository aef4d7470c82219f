/*
 * File helpers for the download cache: they stream a response into a file while reporting
 * progress, unpack a downloaded zip into a directory, map resource descriptions to cache
 * locations, and create or delete cache directories. writeStreamWithProgress sends its progress as
 * CodedCommand events on the default EventBus, and writeStreamWithCallback reports to a
 * ProgressListener instead. unzipFile uses writeStreamWithProgress for each entry and resolveEntry
 * to keep every entry inside the target directory. There are two roots: AppPaths.DOWNLOAD_DIR
 * holds files named by URL hash, and CACHE_DIR holds files named after their zip.
 */
package com.alsania.show.utils.download.cache;

import android.text.TextUtils;

import com.netease.LDNetDiagnoService.DeviceUtils;
import com.alsania.show.command.CodedCommand;
import com.alsania.show.utils.download.bean.PreLoadResourceInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.activity.UpdateAppActivity;
import com.alsania.utils.AppPaths;
import com.alsania.utils.HashUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 下载文件缓存
 */
public class FileCache {
    /**
     * Evaluated once when the class loads, so ShowSelfApp.getInstance() must already return the
     * application by then.
     */
    public static final String CACHE_DIR = ShowSelfApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + "coco.gmLayer.cache";

    /**
     * 单次流读写，进度范围 <最小进度，最大进度>，失败时删除目标文件
     *
     */
    public static Exception writeStreamWithProgress(InputStream input, File target, boolean isCallback, String action, long contentLength, int minProgress, int maxProgress) {
        OutputStream output = null;
        try {
            // The target opens in append mode, so callers delete an existing file first, and 512
            // KB is both the output buffer size and the read chunk size.
            output = new BufferedOutputStream(new FileOutputStream(target, true), 512 * 1024);
            byte[] buffer = new byte[512 * 1024];
            int length;
            long dataContent = 0;

            int interval = maxProgress - minProgress;
            long targetTime = System.currentTimeMillis();
            int targetProgress = minProgress;
            long updateTime = 100;

            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
                output.flush();

                if (isCallback) {
                    dataContent += length;
                    // Bytes read so far are mapped into the minProgress to maxProgress range: with
                    // 0 and 100 and a contentLength of 2,000,000, after 500,000 bytes the progress
                    // is 0 + 0.25 × 100 = 25.
                    int dataProgress = (int) (minProgress + (dataContent * 1.0f / contentLength) * interval);
                    // 限制发送频率，100ms或者超过8的增幅
                    long now = System.currentTimeMillis();
                    // targetTime and targetProgress hold the values from the last posted event, so
                    // both limits are measured from that event and not from the previous chunk.
                    if (now - targetTime > updateTime || dataProgress - targetProgress > 8) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new CodedCommand(0, action, dataProgress));
                        targetTime = now;
                        targetProgress = dataProgress;
                    }
                }
            }
            // Errors are returned instead of thrown, and DownloadTask and unzipFile check the
            // returned value.
            return null;
        } catch (Exception e) {
            if (target.exists()) {
                target.delete();
            }
            return e;
        } finally {
            try {
                // The input stream is closed here on every path, so a caller cannot read from it
                // after this call.
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 写入流并回调下载进度，失败时删除目标文件
     *
     */
    public static void writeStreamWithCallback(InputStream input, File target, long contentLength, UpdateAppActivity.ProgressListener progressListener) {
        OutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(target, true), 512 * 1024);
            byte[] buffer = new byte[512 * 1024];
            int length;
            long dataContent = 0;

            int lastProgress = 0;
            int currentProgress = 0;
            long lastTime = System.currentTimeMillis();

            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
                output.flush();


                //计算获得当前进度
                dataContent += length;
                // This is a plain percentage of contentLength, and the check below always reports
                // when it reaches exactly 100, so the listener sees completion.
                currentProgress = (int) ((dataContent * 1.0f / contentLength) * 100);
                // 限制发送频率，100ms或者超过8的增幅
                long now = System.currentTimeMillis();
                if (now - lastTime > 100 || (currentProgress - lastProgress) > 8 || currentProgress == 100) {
                    progressListener.onPublishProgress(currentProgress);
                    lastProgress = currentProgress;
                    lastTime = now;
                }

            }
        } catch (Exception e) {
            if (target.exists()) {
                target.delete();
            }
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解压缩
     *
     */
    public static Exception unzipFile(File file, boolean deleteFirst, String action) {
        File output = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entryArray = zipFile.entries();

            // The destination is the archive path without its last extension, so "/d/abc.res"
            // unzips into "/d/abc".
            String outputParent = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("."));
            output = new File(outputParent);
            // clearDirectory removes the old directory itself as well as its contents, which is
            // why mkdirs follows.
            if (deleteFirst) {
                clearDirectory(output);
            }
            output.mkdirs();

            while (entryArray.hasMoreElements()) {
                ZipEntry entry = entryArray.nextElement();
                if (entry.isDirectory()) {
                    // resolveEntry throws for a name such as "../x.txt" whose canonical path falls
                    // outside the destination, and that aborts the whole extraction.
                    File childFile = resolveEntry(output, entry.getName());
                    childFile.mkdirs();
                } else {
                    File tempFile = resolveEntry(output, entry.getName());
                    InputStream inputStream = zipFile.getInputStream(entry);
                    // Existing files are deleted because the writer appends, and parent
                    // directories are created because an archive can list a file without a
                    // separate entry for its directory.
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    tempFile.getParentFile().mkdirs();
                    // isCallback is false, so no events are sent for entries and the 0 length and
                    // the 100–100 range are never used.
                    Exception writeError = writeStreamWithProgress(inputStream, tempFile, false, action, 0, 100, 100);
                    if (writeError != null) {
                        throw writeError;
                    }
                }
            }
            zipFile.close();
            return null;
        } catch (Exception e) {
            // A failed extraction removes the whole destination directory. When opening the
            // archive fails, output is still null and clearDirectory returns at once.
            clearDirectory(output);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            return e;
        } finally {
            // The archive is deleted after both success and failure, so a failed unzip cannot be
            // retried from the same file.
            file.delete();
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the check. The result may be
     * the directory itself or anything below it, and anything else throws IOException.
     */
    private static File resolveEntry(File dir, String name) throws IOException {
        File target = new File(dir, name);
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
            throw new IOException("Zip entry outside of target directory: " + name);
        }
        return target;
    }

    /**
     * 资源文件
     */
    public static File getResourceFile(PreLoadResourceInfo resourceInfo) {
        // Returns null for a missing description or an empty URL. sourceType 0 maps the URL to a
        // hashed file under DOWNLOAD_DIR, 1 maps it to a named entry under CACHE_DIR, and any
        // other value gives null.
        if (resourceInfo == null || TextUtils.isEmpty(resourceInfo.url)) {
            return null;
        }
        switch (resourceInfo.sourceType) {
            case 0:
                return getFileForUrl(resourceInfo.url);
            case 1:
                return getFileForName(resourceInfo.url);
            default:
                return null;
        }
    }

    /**
     * 获取缓存文件
     */
    public static File getFileForUrl(String url) {
        return new File(getCachePathForUrl(url));
    }

    /**
     * 获取缓存文件路径
     */
    public static String getCachePathForUrl(String url) {
        // The file name is HashUtils.hash of the whole URL, so the same URL always maps to the
        // same file.
        return AppPaths.DOWNLOAD_DIR + File.separator + HashUtils.hash(url);
    }

    /**
     * 获取缓存文件
     */
    public static File getFileForName(String action) {
        return new File(getPathForName(action));
    }

    /**
     * 获取缓存文件路径
     */
    public static String getPathForName(String action) {
        // The action is treated as a zip URL and reduced to its base name by getNameFromUrl.
        return CACHE_DIR + File.separator + getNameFromUrl(action);
    }

    public static String buildVersionTag(String anim, int version) {
        // For anim "1" the value of DeviceUtils.getVersion for the app context is appended, so
        // version 3 gives "3_" followed by that value. Any other anim gives just "3".
        if ("1".equals(anim)) {
            return version + "_" + DeviceUtils.getVersion(ShowSelfApp.getAppContext());
        }
        return String.valueOf(version);
    }

    public static String getNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Takes the text between the last "/" and the last ".zip", so "a/b/pack.zip" yields
        // "pack". A non-empty URL without ".zip" after its last slash makes substring throw.
        return url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".zip"));
    }

    public static void clearDirectory(File oldDir) {
        // Passes justInclude as true, so the directory itself is deleted along with its contents.
        deleteDirectory(oldDir, true);
    }

    /**
     * Returns at once for a null, missing or non-directory source. Subdirectories are always
     * removed entirely through clearDirectory, and justInclude only decides whether source itself
     * is deleted.
     */
    public static void deleteDirectory(File source, boolean justInclude) {
        if (source == null || !source.exists() || !source.isDirectory()) {
            return;
        }
        for (File file : source.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                clearDirectory(file);
            }
        }
        if (justInclude) {
            source.delete();
        }
    }

    /**
     * Creates the two roots used by getCachePathForUrl and getPathForName when they are missing.
     */
    public static void ensureCacheDirs() {
        File downloadDir = new File(AppPaths.DOWNLOAD_DIR);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        File cacheDir = new File(CACHE_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
}
