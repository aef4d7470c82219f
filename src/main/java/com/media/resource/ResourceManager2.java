/*
 * Decides whether bundled resources need copying again and starts the copy. isUpToDate is true
 * only when the store marks resources ready and the saved version code equals the installed one.
 * copyResources runs an AssetCopyTask on the "resource" asset folder with this object as its
 * listener. When copying starts, the held target is released if still alive; on success, the ready
 * flag and the current version code are saved.
 */
package com.media.resource;

import android.content.Context;
import android.content.pm.PackageManager;

import com.AppContextHolder;

public class ResourceManager2 extends ResourceContract.Presenter implements AssetCopyTask.AssetCopyListener {

    private ResourceStore store;

    public ResourceManager2() {
        store = ResourceStore.getInstance(AppContextHolder.getInstance().getContext());
    }

    public void copyResources() {
        AssetCopyTask copyTask = new AssetCopyTask(this);
        copyTask.execute("resource");
    }

    public int getAppVersionCode() {
        Context context = AppContextHolder.getInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // -1 is returned when the package lookup fails.
        return -1;
    }

    public boolean isUpToDate() {
        return store.isResourceReady() && store.getVersionCode() == getAppVersionCode();
    }

    @Override
    public Context getContext() {
        return AppContextHolder.getInstance().getContext();
    }

    @Override
    public void onCopyStart() {
        if (isAlive()) {
            get().release();
        }
    }

    @Override
    public void onCopyDone(boolean success) {
        if (success) {
            this.store.setResourceReady(success);
            this.store.setVersionCode(getAppVersionCode());
        }
    }
}
