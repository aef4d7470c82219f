/*
 * Keeps an in-memory index of game resource entries by code, plus the version tags of installed
 * game packages by download URL, and downloads packages on demand on a small thread pool.
 * startDownload marks a URL as in progress, withdraws it from the preload queue and queues it; the
 * callback clears the mark, saves the version tag and posts a DownloadResultEvent. List screens
 * read the same shared state through isDownloading, isUpToDate and markDownloadStates. After the
 * last download ends, the pool and its Handler are torn down after a delay and rebuilt by the next
 * download.
 */
package com.alsania.show.utils.download;

import android.os.Handler;
import android.text.TextUtils;

import com.alsania.resource.ResourceManager;
import com.alsania.show.command.ResourceUpdateEvent;
import com.alsania.show.command.DownloadResultEvent;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.show.bean.box.GameResourceBean;
import com.alsania.show.utils.download.callback.DownloadCallback;
import com.alsania.show.utils.download.cache.DownloadTask;
import com.alsania.show.utils.download.cache.FileCache;
import com.alsania.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameResourceDownloader {

    /**
     * Keyed by the string form of the numeric code, so every lookup passes code + "".
     */
    private HashMap<String, GameResourceBean> resourceBeans = new HashMap<>();

    /**
     * Maps in-flight URLs to the requested version; only the keys are read, and an empty map is
     * what lets scheduleShutdown close the pool.
     */
    private HashMap<String, Integer> downloading = new HashMap<>();

    /**
     * Seeded from preferences here and kept in step with them by recordVersion and clearCache.
     */
    private HashMap<String, String> installedVersions = new HashMap<>();

    private ThreadPoolExecutor executor;
    private static GameResourceDownloader instance;

    private Handler handler;

    /**
     * Runs once through getInstance and registers the instance on the default EventBus.
     */
    private GameResourceDownloader(){
        this.installedVersions.putAll((Map<? extends String, ? extends String>) (Map) AppPreferences.getCocos2dxPrefs());
        List<GameResourceBean> resList = ResourceManager.getResDataListNew(GameResourceBean.class, "gameResources");
        String code;
        for (GameResourceBean resourceBean : resList) {
            code = resourceBean.code + "";
            this.resourceBeans.put(code, resourceBean);
        }
        FileCache.ensureCacheDirs();
        EventBus.getDefault().register(this);
    }

    public static GameResourceDownloader getInstance(){
        if (instance == null){
            synchronized (GameResourceDownloader.class){
                if (instance == null){
                    instance = new GameResourceDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Only type 0 reloads the index; the clear and refill run under the instance lock, so
     * markDownloadStates, which holds that lock, never walks a half-built index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(ResourceUpdateEvent event){
        if (event.type == 0){
            synchronized (this){
                this.resourceBeans.clear();
                List<GameResourceBean> resList = ResourceManager.getResDataListNew(GameResourceBean.class, "gameResources");
                String code;
                for (GameResourceBean resourceBean : resList) {
                    code = resourceBean.code + "";
                    this.resourceBeans.put(code, resourceBean);
                }
            }
        }
    }

    /**
     * True only when the tag stored for the URL equals the tag built from the code and current
     * gameVersion, so raising gameVersion makes an installed game stale. Unknown codes and entries
     * without a URL give false.
     */
    public boolean isUpToDate(String code){
        GameResourceBean resourceBean = resourceBeans.get(code);
        if (resourceBean == null || TextUtils.isEmpty(resourceBean.au)){
            return false;
        }
        synchronized (this){
            String versionName = FileCache.buildVersionTag(resourceBean.code + "", resourceBean.gameVersion);
            if (versionName.equals(installedVersions.get(resourceBean.au))){
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * State is keyed by URL, so codes sharing a URL report the same result.
     */
    public boolean isDownloading(String code){
        GameResourceBean resourceBean = resourceBeans.get(code);
        if (resourceBean == null || TextUtils.isEmpty(resourceBean.au)){
            return false;
        }
        synchronized (this){
            if (downloading.containsKey(resourceBean.au)){
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * Only "Interaction" items change: 1 while downloading, 2 when installed and current,
     * otherwise unchanged. The downloading test runs first, so a re-download of an installed game
     * shows 1. Nested locking works because Java monitors are reentrant.
     */
    public void markDownloadStates(ArrayList<BoxItemBean> items){
        if (items == null || items.size() <= 0){
            return;
        }
        synchronized (this){
            BoxItemBean itemBean;
            for (int i = 0; i < items.size(); i ++){
                itemBean = items.get(i);
                if ("Interaction".equals(itemBean.type)){
                    if (isDownloading(itemBean.gameCode + "")){
                        itemBean.downloadState = 1;
                    }else if (isUpToDate(itemBean.gameCode + "")){
                        itemBean.downloadState = 2;
                    }
                }
            }
        }
    }

    /**
     * Marking the URL busy before submitting makes the preloader's needsDownload skip it; position
     * is only echoed back in the result event.
     */
    public void startDownload(BoxItemBean item, final int position){
        final GameResourceBean resourceBean = resourceBeans.get(item.gameCode + "");
        if (resourceBean == null || TextUtils.isEmpty(resourceBean.au)){
            return;
        }
        PreLoadManager.getInstance().removePending(resourceBean.au);

        synchronized (this){
            downloading.put(resourceBean.au, resourceBean.gameVersion);
        }
        submitDownload(resourceBean, position);
    }


    private void submitDownload(final GameResourceBean bean, final int position){

        // Handler() binds to the calling thread's looper, so the delayed shutdown runs there.
        if (executor == null) {
            // Three fixed threads and an unbounded queue: at most three downloads run at once and
            // the rest wait.
            executor = new ThreadPoolExecutor(
                    3,
                    3,
                    0L,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
            handler = new Handler();
        }
        // Cancels a shutdown still pending from an earlier idle period, so the pool is not closed
        // under this task.
        handler.removeCallbacksAndMessages(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doDownload(bean, position);
            }
        });
    }

    private void doDownload(final GameResourceBean bean, final int position){
        final String filePath = FileCache.getPathForName(bean.au);
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void onComplete(long size) {
                // Clearing the mark and saving the version under one lock means readers never see
                // the game as neither downloading nor installed.
                synchronized (GameResourceDownloader.this){
                    downloading.remove(bean.au);
                    recordVersion(bean.code + "", bean.au, bean.gameVersion);
                }
                EventBus.getDefault().post(new DownloadResultEvent(0, bean.code + "", bean.gameName, true, position));
                scheduleShutdown();
            }

            @Override
            public void onFailed(Exception error) {
                // No version is saved on failure, so isUpToDate stays false and the game can be
                // retried.
                synchronized (GameResourceDownloader.this){
                    downloading.remove(bean.au);
                }
                EventBus.getDefault().post(new DownloadResultEvent(0, bean.code + "", bean.gameName, false, position));
                scheduleShutdown();
            }
        };
        DownloadTask.download(bean.code + "", bean.au, filePath, true, false, callback);
    }

    /**
     * Also called by PreLoadManager after a game preload. If building or saving the tag throws,
     * the error is printed and memory is left unchanged.
     */
    public synchronized void recordVersion(String name, String key, int version){
        try {
            String versionName = FileCache.buildVersionTag(name, version);
            AppPreferences.saveCocos2dxPref(key, versionName);
            this.installedVersions.put(key, versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private synchronized void scheduleShutdown(){
        // 没有下载任务时，延迟三分钟后关闭线程池
        if (downloading.size() == 0 && handler != null){
            // Example: the last download ending at time t closes the pool at t + 180000 ms unless
            // a new submitDownload clears this first; nulling both fields makes that call build a
            // fresh pair.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (handler != null){
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    if (executor != null){
                        executor.shutdownNow();
                        executor = null;
                    }
                }
            }, 180000L);
        }
    }

    /**
     * Every game reads as stale afterwards; files on disk are untouched here.
     */
    public synchronized void clearCache(){
        AppPreferences.clearCocos2dxPrefs();
        this.installedVersions.clear();
    }
}
