/*
 * Downloads an update APK in a started service. onStartCommand reads the download URL from the
 * intent, shows an ongoing progress notification and starts a background thread that streams the
 * response into ApkFileHolder.apkFile. Progress updates, notification cancels, the install step
 * and the failure toast are all posted to handler so they run on the main thread. Installing goes
 * through tryInstall: on Android 8.0 and later it needs the unknown-sources permission, and
 * without it tryInstall asks the top BaseActivity to request it. An ApkCommand event from EventBus
 * can then start the install again.
 */
package com.alsania.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import okhttp3.Response;
import okhttp3.ResponseBody;

import com.mifeng.ui.R;
import com.alsania.net.client.HttpCallBuilder;
import com.alsania.show.command.ApkCommand;
import com.alsania.show.utils.ApkFileHolder;
import com.alsania.show.utils.download.cache.FileCache;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.Utils;

import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateService extends Service {
    /**
     * The service is constructed on the main thread and this handler uses the no-argument
     * constructor, so posts from the download thread run on the main looper.
     */
    private final Handler handler = new Handler();
    /**
     * One id is shared by the progress notification, its updates and its cancel, so each notify
     * replaces the previous one.
     */
    private int notificationId = 2;
    private NotificationCompat.Builder builder;
    private Notification notification;
    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as delivered on a sticky restart, starts no download.
        if (intent != null) {
            String downLoadUrl = intent.getStringExtra("Key_Down_Url");
            ApkFileHolder.prepareApkFile();
            showDownloadNotification();
            downloadApk(downLoadUrl);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The builder is kept in a field so updateProgress can reuse it. Ongoing with auto-cancel off
     * keeps the notification showing while the download runs; progress is measured out of 100.
     */
    private void showDownloadNotification() {
        builder = new NotificationCompat.Builder(UpdateService.this, "update")
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.mifeng)
                .setContentText("下载")
                .setOngoing(true)
                .setProgress(100, 0, false)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        /**
         * 安卓8.0 需要修改
         * IMPORTANCE_HIGH  发出声响,并以浮动通知的形式来显示
         * IMPORTANCE_DEFAULT发出声响
         * IMPORTANCE_LOW不发出声响
         * IMPORTANCE_NONE不显示
         */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On 8.0 and later a notification posted to the "update" channel is not shown unless
            // that channel exists, so the channel is created before notify. Creating it again with
            // the same id does not duplicate it.
            NotificationChannel channel = new NotificationChannel("update", getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notification = builder.build();
        notificationManager.notify(notificationId, notification);

    }

    private void downloadApk(final String downLoadUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each branch that cannot produce the file sets error. The flag is handled once,
                // after the finally block.
                boolean error = false;
                // set once the install step has been handed to the main thread
                boolean installPosted = false;
                Response response = null;
                try {
                    HttpCallBuilder builder = new HttpCallBuilder();
                    // Retries are off, and connect, read and write timeouts are set to 60, 90 and
                    // 60 in the builder's units.
                    response = builder.setRetryOnFailure(false).setConnectTimeout(60).setReadTimeout(90).setWriteTimeout(60).setUrl(downLoadUrl).execute();
                    if (response != null && response.isSuccessful()) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            InputStream in = body.byteStream();
                            // contentLength is -1 when the server sends no length; the value is
                            // passed to the writer as the total either way.
                            long total = body.contentLength();
                            if (in != null) {
                                // The old file is deleted first, so the existence check after
                                // writing reflects this download only.
                                if (ApkFileHolder.apkFile.exists()) {
                                    ApkFileHolder.apkFile.delete();
                                }
                                FileCache.writeStreamWithCallback(
                                        in,
                                        ApkFileHolder.apkFile,
                                        total,
                                        progress -> updateProgress(progress)
                                );
                                // The install is handed to the main thread only when the file
                                // exists after writing. installPosted records this so that a later
                                // exception is not treated as a failure.
                                if (ApkFileHolder.apkFile.exists()) {
                                    installPosted = true;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tryInstall();
                                        }
                                    });
                                } else {
                                    error = true;
                                }
                                // The progress notification is removed in both outcomes. Because
                                // this post comes after the install post, it runs after
                                // tryInstall.
                                handler.post(() -> cancelNotification());
                            } else {
                                error = true;
                            }
                        } else {
                            error = true;
                        }

                    } else {
                        error = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception thrown after the install was posted leaves error false; any
                    // earlier exception counts as a failure.
                    error = !installPosted;
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
                // On failure, the notification is removed and the service is stopped on the main
                // thread, and a failure toast is queued there as well.
                if (error) {
                    handler.post(() -> {
                        cancelNotification();
                        stopSelf();
                    });
                    UpdateService.this.notifyDownloadFailed();
                }
            }

            // Called from the writer's callback on the download thread. The update is posted so
            // the shared builder and notify are used only on the main thread. Progress is drawn
            // against a maximum of 100, so the value is read as a percent.
            private void updateProgress(int progress) {
                handler.post(new Runnable() {
                    public void run() {
                        builder.setContentTitle(getString(R.string.app_name));
                        builder.setContentText("下载中：" + progress + "%");
                        builder.setProgress(100, progress, false);
                        notificationManager.notify(notificationId, builder.build());

                    }
                });
            }

            private void cancelNotification() {
                notificationManager.cancel(notificationId);
            }
        }).start();

    }

    /**
     * Runs on the main thread, either from the download's post or from a MAIN-mode event. Below
     * 8.0 no check is made. On 8.0 and later, without canRequestPackageInstalls the service keeps
     * running and only asks the top activity to request permission, and only when that activity is
     * a BaseActivity.
     */
    private void tryInstall() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            boolean has = getPackageManager().canRequestPackageInstalls();
            if (has) {
                launchInstaller();
            } else {
                Activity activity = BaseActivity.getTopActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).requestPermission();
                }
            }
        } else {
            launchInstaller();
        }
    }

    private void launchInstaller() {
        Uri u;
        // From 7.0, a file URI handed to another app is rejected, so a content URI from the app's
        // FileProvider is used. Its authority is the package name plus ".fileprovider". Older
        // versions use the plain file URI.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            u = FileProvider.getUriForFile(
                    UpdateService.this,
                    ShowSelfApp.getInstance().getPackageName() + ".fileprovider",
                    ApkFileHolder.apkFile);
        } else {
            u = Uri.fromFile(ApkFileHolder.apkFile);
        }
        Intent in = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required to start an activity from a service context, and the read grant
        // lets the installer open the content URI.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        in.setDataAndType(u, "application/vnd.android.package-archive");
        startActivity(in);
        // This handler is created on the main thread, so the delayed cancel still runs after
        // stopSelf below ends the service.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationManager.cancel(R.layout.notification_item);
            }
        }, 1000);
        stopSelf();
    }


    /**
     * Runs on the main thread because of ThreadMode.MAIN. INSTALL_APK skips the permission check
     * that CHECKANDINSTALL_APK performs through tryInstall. A null command and any other type are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApkCommand command) {
        if (command == null) {
            return;
        }
        switch (command.type) {
            case INSTALL_APK:
                launchInstaller();
                break;
            case CHECKANDINSTALL_APK:
                tryInstall();
                break;
        }

    }

    /**
     * Called from the download thread, so the toast and the reset of ShowselfService.isDownloading
     * are posted to run on the main thread.
     */
    public void notifyDownloadFailed() {
        handler.post(() -> showNetworkError());

    }

    private static void showNetworkError() {
        Utils.showToast("网络不给力，请稍后再试");
        ShowselfService.isDownloading = false;
    }

    /**
     * Unregistering pairs with the register call in onCreate, so the bus stops holding this
     * service once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The service is only started, never bound; returning null refuses binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
