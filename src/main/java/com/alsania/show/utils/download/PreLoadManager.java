/*
 * Runs a background pass over a caller-supplied list of resources to fetch ahead of need, stopping
 * when the network is unsuitable, the daily byte quota is used up, or a download fails with an
 * interruption. Each item passes needsDownload, then is fetched as a plain asset cached by URL or
 * as a game package whose version is recorded in GameResourceDownloader. pendingList is shared
 * with removePending, called by GameResourceDownloader to take over an item, so changes to it are
 * made under the list's lock. initDownloader must run before preload, and again after shutdown.
 */
package com.alsania.show.utils.download;

import android.text.TextUtils;

import com.alsania.resource.ResourceManager;
import com.alsania.show.command.ServiceCommand;
import com.alsania.show.utils.download.bean.PreLoadResourceInfo;
import com.alsania.show.utils.download.callback.DownloadCallback;
import com.alsania.show.utils.download.cache.DownloadTask;
import com.alsania.show.utils.download.cache.FileCache;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppPaths;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.NetworkUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;

/**
 * 预加载资源时的调度策略：单线程执行
 * 1、每日下载缓存总数量不超过设定值。
 * 2、网络改变等导致下载中断时，放回队列头部，并停止本轮下载。
 * 3、预下载的IO和网络请求在非主线程中。
 */
public class PreLoadManager {
    private ExecutorService executor; // 单线程执行预加载
    /**
     * Latest submitted pass, kept so cancelTask can interrupt it.
     */
    private Future<?> task;
    /**
     * The caller's list itself; items are removed from its head as they are processed.
     */
    private List<PreLoadResourceInfo> pendingList;
    /**
     * Set by a failure callback to end the pass once the failed item is back at the head.
     */
    private boolean retryPending;

    private PreLoadManager() {}

    public static PreLoadManager getInstance() {
        return PreLoadManager.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final PreLoadManager instance = new PreLoadManager();
    }

    public void initDownloader(){
        ensureExecutor();
        FileCache.ensureCacheDirs();
    }

    /**
     * A call made while a pass runs waits behind it on the single thread, then replaces
     * pendingList.
     */
    public void preload(final List<PreLoadResourceInfo> infos) {
        if (!isNetworkAllowed()){
            return;
        }

        if (isDailyQuotaExceeded()){
            return;
        }

        Runnable runnable = () -> runInBackground(infos);
        task = executor.submit(runnable);
    }

    private void runInBackground(List pendingInfos) {
        loadQueue(pendingInfos);
    }

    private void loadQueue(List<PreLoadResourceInfo> pendingInfos){
        // Reset so a stop requested in an earlier pass does not end this one at once.
        retryPending = false;
        pendingList = pendingInfos;

        while (pendingList.size() > 0) {

            if (retryPending){
                return;
            }

            // Checked per item, so files completed in this pass, each adding its size through
            // addDailyDownloads, count toward the limit.
            if (isDailyQuotaExceeded()){
                return;
            }

            PreLoadResourceInfo info = null;
            // Size is rechecked under the lock because removePending may have emptied the list
            // since the loop test.
            synchronized (pendingList){
                if (pendingList.size() >0) {
                    info = pendingList.remove(0);
                }
            }
            try {
                if (info != null && needsDownload(info, FileCache.getResourceFile(info))){
                    switch (info.sourceType){
                        case 0 : { // 普通资源
                            preloadAsset(info);
                            break;
                        }
                        case 1 : { // 游戏资源
                            preloadGameAsset(info);
                            break;
                        }
                        default: break;
                    }
                }
            } catch (Exception e) {
                // A failure on one item is logged and the loop moves to the next.
                e.printStackTrace();
            }
        }
    }

    private void preloadAsset(final PreLoadResourceInfo info) {
        String filePath = FileCache.getCachePathForUrl(info.url);

        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void onComplete(long size) {
                AppPreferences.addDailyDownloads(size);
            }

            @Override
            public void onFailed(Exception error) {
                // Only failures whose text names an interruption or socket exception are
                // re-queued; any other failure drops the item for this pass.
                if (error != null && (error.toString().contains("InterruptedIOException")
                        || error.toString().contains("InterruptedException")
                        || error.toString().contains("SocketException"))) {
                    retryPending = true;
                    synchronized (pendingList){
                        pendingList.add(0, info);
                    }
                }
            }
        };
        DownloadTask.download(info.code, info.url, filePath, false, true, callback);
    }

    private void preloadGameAsset(final PreLoadResourceInfo info) {
        // Same name-based path as GameResourceDownloader, so both write the same file for a URL.
        String filePath = FileCache.getPathForName(info.url);

        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void onComplete(long size) {
                AppPreferences.addDailyDownloads(size);
                // Recording the version makes isUpToDate true, so later downloads and passes skip
                // this game.
                GameResourceDownloader.getInstance().recordVersion(info.code, info.url, info.version);
            }

            @Override
            public void onFailed(Exception error) {
                if (error != null && (error.toString().contains("InterruptedIOException")
                        || error.toString().contains("InterruptedException")
                        || error.toString().contains("SocketException"))) {
                    retryPending = true;
                    synchronized (pendingList){
                        pendingList.add(0, info);
                    }
                }
            }
        };
        DownloadTask.download(info.code, info.url, filePath, true, true, callback);
    }

    /**
     * Removes only the first matching entry, and does nothing before any pass has set pendingList.
     */
    public void removePending(String url){
        if (TextUtils.isEmpty(url) || pendingList == null){
            return;
        }
        synchronized (pendingList){
            for (int i = 0; i < pendingList.size(); i ++){
                if (url.equals(pendingList.get(i).url)){
                    pendingList.remove(i);
                    return;
                }
            }
        }
    }

    private void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(1);
        }
    }

    /**
     * Mobile data counts only when the 4G preload switch is on; any other type value gives false.
     */
    public static boolean isNetworkAllowed() {
        // -1：无网络，1：WiFi，0：移动网络
        int netType = NetworkUtils.getNetworkType(ShowSelfApp.getAppContext());
        if (netType == -1) {
            return false;
        }
        if (netType == 1){
            return true;
        }
        if (netType == 0 && ResourceManager.getPreLoad4GEnable()){
            return true;
        }
        return false;
    }

    public static boolean isDailyQuotaExceeded() {
        // The limit is in megabytes: 50 gives 52,428,800 bytes, and the check trips only once the
        // total is strictly above it. Every exceeded check posts a stop command.
        boolean exeeded = AppPreferences.getDailyDownloads() > ResourceManager.getPreLoadMaxPerDay() * 1024L * 1024L;
        if (exeeded) {
            // 停止预加载
            EventBus.getDefault().post(new ServiceCommand(ServiceCommand.ServiceAction.STOP_SERVICE));
        }
        return exeeded;
    }

    /**
     * Game packages follow GameResourceDownloader state rather than file presence, so an outdated
     * file is fetched again; other resources are fetched only if missing.
     */
    private boolean needsDownload(PreLoadResourceInfo info, File localFile) {
        if (localFile == null){
            return false;
        }

        if (info.sourceType == 1) {
            return !GameResourceDownloader.getInstance().isDownloading(info.code)
                    && !GameResourceDownloader.getInstance().isUpToDate(info.code);
        } else {
            return !localFile.exists();
        }
    }

    public void cancelTask() {
        if (task != null) {
            task.cancel(true);
        }
        DownloadTask.cancelAll();
    }

    /**
     * The cast is needed because ExecutorService exposes no active count; true only while a pass
     * is executing.
     */
    public boolean isRunning() {
        if (executor == null) {
            return false;
        }
        if (executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) executor;
            return threadPoolExecutor.getActiveCount() > 0;
        }
        return false;
    }

    /**
     * Forgetting installed versions makes every game read as stale afterwards.
     */
    public static void clearDownloads() {
        FileCache.deleteDirectory(new File(AppPaths.RESOURCE_DIR), false);
        FileCache.deleteDirectory(new File(FileCache.CACHE_DIR), false);
        GameResourceDownloader.getInstance().clearCache();
    }

    /**
     * Requires an existing executor, so initDownloader must have run.
     */
    public void shutdown(){
        cancelTask();
        executor.shutdownNow();
        executor = null;
    }
}
