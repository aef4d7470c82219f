/*
 * Sends fly messages to two displays that share one container. showMessage turns an optional
 * flyBgChat key into a download source through the constants table, fetches the image and then
 * queues the message in FlyingScreenManager, using its weight as the priority level.
 * showBottomMessage goes to FlyScreenManager. pause clears both and sets the activity's
 * flyScreenMode to 1, release applies the current mode, and destroy tears both down.
 */
package com.alsania.show.utils;

import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.alsania.resource.ResourceManager;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.CachedDownloader;

import java.util.List;

import org.json.JSONObject;

public class FlyMessageManager {
    private AudioShowActivity activity;
    private FlyingScreenManager flyingScreen;
    private FlyScreenManager bottomManager;
    private final int defaultLevel;

    public FlyMessageManager(AudioShowActivity a, RelativeLayout container) {
        activity = a;
        flyingScreen = new FlyingScreenManager(activity, container);
        bottomManager = new FlyScreenManager(activity, container);
        // Priority used for messages without a numeric weight, read once from the constants table.
        defaultLevel = ResourceManager.getConstantsInt("fly.message.default.level");
    }

    public void setFlyingLevel(int flyingLevel) {
        if (null != flyingScreen) {
            // The value is used as pixels: the layer slides up by that amount.
            flyingScreen.animateTranslation(flyingLevel);
        }
    }

    public void showMessage(JSONObject message, List<ResolvedMessage.Fragment> list) {
        String bgResKey = message.optString("flyBgChat");
        int level = message.optInt("weight", defaultLevel);
        if (!TextUtils.isEmpty(bgResKey)) {
            String bg = ResourceManager.getConstantsString(bgResKey);
            CachedDownloader downloader = new CachedDownloader(bg, ".png", new CachedDownloader.DownloadListener2() {
                @Override
                public void onProgress(int downLoadSize, int totalSize) {
                }

                @Override
                public void onDownloaded(String localFilePath) {
                    // The message is queued only after the image is on disk, so messages with a
                    // background wait for their download.
                    flyingScreen.enqueue(list, localFilePath, level);
                }
            });
            downloader.start();
        } else {
            flyingScreen.enqueue(list, null, level);
        }
    }

    public void showBottomMessage(List<ResolvedMessage.Fragment> list, String prefix, String nickName, String content, Object tag) {
        if(null!=bottomManager){
            bottomManager.showMessage(list,prefix,nickName,content,tag);
        }
    }

    public void destroy() {
        if (null != flyingScreen) {
            flyingScreen.destroy();
        }
        if (null != bottomManager) {
            bottomManager.stop();
        }
    }

    public void pause() {
        if (null != flyingScreen) {
            flyingScreen.clear();
        }
        if (null != bottomManager) {
            bottomManager.clear();
        }
        activity.flyScreenMode = 1;
    }

    public void release() {
        if (null != flyingScreen) {
            flyingScreen.updateVisibility();
        }
        if (null != bottomManager) {
            bottomManager.clearWhenIdle();
        }
    }
}
