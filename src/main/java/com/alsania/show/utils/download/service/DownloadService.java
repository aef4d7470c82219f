/*
 * An unbound Android service that fetches the user's resource list from the server, merges it with
 * locally stored preload entries and hands the sorted list to PreLoadManager. Once preloading
 * starts, a singleton NetworkChangeReceiver watches connectivity and posts START_DOWNLOAD or
 * STOP_DOWNLOAD ServiceCommands on the EventBus. onDownLoadEvent receives them on the main thread
 * and resumes or cancels PreLoadManager's work. The resources list is the shared state: the
 * request callback and startPreload fill it, and resumeDownload reuses it. When there is nothing
 * to load, both startPreload and resumeDownload stop the service.
 */
package com.alsania.show.utils.download.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.resource.ResourceManager;
import com.alsania.show.command.ServiceCommand;
import com.alsania.show.utils.download.PreLoadManager;
import com.alsania.show.utils.download.bean.PreLoadResourceInfo;
import com.alsania.show.utils.download.cache.DelayedRunner;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadService extends Service {
    /**
     * Cleared on each server response before the new entries are parsed, then extended with local
     * entries in mergeResources.
     */
    private ArrayList<PreLoadResourceInfo> resources = new ArrayList<>();
    /**
     * Lets onDestroy unregister only a receiver that was registered, because Android's
     * unregisterReceiver throws for one that never was.
     */
    private boolean receiverRegistered;

    @Override
    public IBinder onBind(Intent intent) {
        // With a null binder, clients can start this service but cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        requestResourceList();
        EventBus.getDefault().register(this);
        PreLoadManager.getInstance().initDownloader();
    }

    private void requestResourceList() {
        RequestParams params = new RequestParams();
        String commandString = String.format("v2/users/setting");
        String url = HttpRequest2.buildUrl(commandString, 1);
        RequestOptions options = new RequestOptions(1);
        HttpRequest2 httpRequest2 = new HttpRequest2(url, params, options, this);
        httpRequest2.start(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 sender, Object data) {
                JSONObject result = (JSONObject) data;
                resources.clear();
                // Only statuscode 0 counts as success. For any other response, resources stays
                // empty after the clear above.
                if (null != result && result.optInt("statuscode") == 0) {
                    JSONObject obj = result.optJSONObject("data");

                    JSONArray userResources = obj != null ? obj.optJSONArray("userResources") : null;
                    if (userResources != null) {
                        for (int i = 0; i < userResources.length(); i++) {
                            JSONObject jobj = userResources.optJSONObject(i);
                            PreLoadResourceInfo info = new PreLoadResourceInfo();
                            info.id = jobj.optInt("id");
                            info.url = jobj.optString("url");
                            info.code = jobj.optString("code");
                            info.version = jobj.optInt("version");
                            info.category = jobj.optInt("category");
                            info.sourceType = jobj.optInt("sourceType");
                            info.priority = jobj.optInt("priority");
                            resources.add(info);
                        }
                    }
                }
                // Runs after every response, so when the request fails the local preload list
                // alone decides whether anything is loaded.
                startPreload();
            }
        });
    }

    /**
     * 合并本地资源列表，排序后开始预加载
     */
    private void startPreload() {
        // Local entries come from the "preloads" resource data and are merged before sorting, so
        // they take part in the ordering.
        mergeResources(ResourceManager.getResDataListNew(PreLoadResourceInfo.class, "preloads"));

        if (resources.size() > 0) {
            // The order comes from the natural ordering that PreLoadResourceInfo defines.
            Collections.sort(resources);
            PreLoadManager.getInstance().preload(resources);
            // The receiver is registered only once a preload has started, so later network changes
            // can pause and resume it.
            receiverRegistered = registerNetworkReceiver();
        } else {
            stopSelf();
        }
    }

    /**
     * For each local entry, only the first server entry with the same non-empty URL is compared.
     * If the remote priority is 1 and the local one is 3, the remote entry is removed and the
     * local one added. With equal priorities the remote entry stays and the local one is dropped.
     * Local entries with an empty URL or no match are always appended.
     */
    private void mergeResources(List<PreLoadResourceInfo> resourceList) {
        for (int i = 0; i < resourceList.size(); i++) {
            PreLoadResourceInfo local = resourceList.get(i);
            boolean exist = false;
            for (int j = 0; j < resources.size(); j++) {
                PreLoadResourceInfo remote = resources.get(j);
                if (!TextUtils.isEmpty(local.url) && local.url.equals(remote.url)) {
                    if (remote.priority < local.priority) {
                        // local覆盖remote
                        resources.remove(j);
                        break;
                    } else {
                        // remote覆盖local
                        exist = true;
                        break;
                    }
                }
            }

            if (!exist) {
                resources.add(local);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownLoadEvent(ServiceCommand cmd) {
        switch (cmd.getAction()) {
            case START_DOWNLOAD: {
                // START is ignored while PreLoadManager is running, so repeated connectivity
                // broadcasts do not start a second preload.
                if (!PreLoadManager.getInstance().isRunning()) {
                    resumeDownload();
                }
                break;
            }
            case STOP_DOWNLOAD: {
                // STOP cancels the current task but keeps resources, so a later START can preload
                // the same list again.
                pauseDownload();
                break;
            }
        }
    }

    /**
     * 恢复下载
     */
    private void resumeDownload() {
        if (resources.size() > 0) {
            PreLoadManager.getInstance().preload(resources);
        } else {
            stopSelf();
        }
    }

    /**
     * 暂停下载
     */
    private void pauseDownload() {
        PreLoadManager.getInstance().cancelTask();
    }

    public boolean registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the application context and stays registered until
        // onDestroy removes it.
        ShowSelfApp.getAppContext().registerReceiver(NetworkChangeReceiver.getInstance(), intentFilter);
        // Always reports success, and that result is what startPreload stores in
        // receiverRegistered.
        return true;
    }

    public void unregisterNetworkReceiver() {
        if (receiverRegistered) {
            ShowSelfApp.getAppContext().unregisterReceiver(NetworkChangeReceiver.getInstance());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNetworkReceiver();
        PreLoadManager.getInstance().shutdown();
        // Teardown undoes onCreate's setup: first the receiver, then the preloader, then the
        // EventBus subscription.
        EventBus.getDefault().unregister(this);
    }

    public final static class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * The holder class is initialised only on the first call to getInstance, so the single
         * receiver is created then.
         */
        private static class InstanceHolder {
            private final static NetworkChangeReceiver INSTANCE = new NetworkChangeReceiver();
        }

        private static NetworkChangeReceiver getInstance() {
            return InstanceHolder.INSTANCE;
        }

        /**
         * Read once when the singleton is created, so later changes to the setting do not reach
         * this receiver.
         */
        private boolean preLoadEnabled = ResourceManager.getPreLoadEnterRoom();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // 网络变更后延迟判断是否继续下载
                DelayedRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The decision goes back to the service as an EventBus command, which
                        // onDownLoadEvent handles on the main thread.
                        if (PreLoadManager.isNetworkAllowed() && isDownloadAllowed()) {
                            EventBus.getDefault().post(new ServiceCommand(ServiceCommand.ServiceAction.START_DOWNLOAD));
                        } else {
                            EventBus.getDefault().post(new ServiceCommand(ServiceCommand.ServiceAction.STOP_DOWNLOAD));
                        }
                    }
                }, 500);
            }
        }

        /**
         * Checks whether AudioShowActivity is running by passing its canonical class name to
         * Utils.isActivityRunning.
         */
        private boolean isDownloadAllowed() {
            if (preLoadEnabled) {
                return true;
            }
            // 未开启进房预加载时，语音页不下载
            boolean isAudio = Utils.isActivityRunning(AudioShowActivity.class.getCanonicalName());
            return !isAudio;
        }
    }
}
