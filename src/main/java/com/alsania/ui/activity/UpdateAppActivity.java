/*
 * Downloads a new APK from the URL passed to start and installs it. start sets
 * ShowselfService.isUpdating before launching, and init prepares the target file in ApkFileHolder
 * before starting the download on a worker thread. Progress and completion are posted to the UI
 * thread, which resizes a bar, shows an install button and opens the package installer at once.
 * Any failure toasts a network message, clears isUpdating and closes the screen, and the back key
 * is swallowed throughout.
 */
package com.alsania.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import okhttp3.Response;
import okhttp3.ResponseBody;

import com.mifeng.ui.R;
import com.alsania.PermissionHelper.PermissionRequester;
import com.alsania.net.client.HttpCallBuilder;
import com.alsania.show.utils.ApkFileHolder;
import com.alsania.show.utils.download.cache.FileCache;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.hall.CategoryMessageEvent;

import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class UpdateAppActivity extends BaseActivity {
    private TextView progressText;
    /**
     * A TextView used as the progress bar: its width, not its text, shows progress.
     */
    private TextView progressBar;
    private View bottomBg, updateButton;
    private PermissionRequester permissionHelper;


    public static void start(Activity activity, String url, boolean zoomIn) {
        // The flag is set before the screen exists, and showNetworkError clears it on failure.
        ShowselfService.isUpdating = true;
        Intent intent = new Intent(activity, UpdateAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("zoomIn", zoomIn);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_app_layout);
        boolean zoomIn = getIntent().getBooleanExtra("zoomIn", false);
        // 0 means no custom enter animation.
        overridePendingTransition(zoomIn ? R.anim.activity_zoom_in : 0, 0);
        StatusBarUtils.setStatusBarAlpha(this, 0, null);
        init();
    }

    @Override
    public void init() {
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressBar = (TextView) findViewById(R.id.tv_progress_bar);
        bottomBg = findViewById(R.id.view_bottom_bg);
        updateButton = findViewById(R.id.tv_update);
        String url =  getIntent().getStringExtra("url");

        // Must run before downloadApk, which reads and writes ApkFileHolder.apkFile.
        ApkFileHolder.prepareApkFile();
        downloadApk(url);
    }

    private void downloadApk(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean error = false;
                Response response = null;
                try {
                    // setAsync(false) makes execute return the response on this worker thread, so
                    // the body can be read right here.
                    response = new HttpCallBuilder().setAsync(false).setConnectTimeout(60).setReadTimeout(90).setWriteTimeout(60).setUrl(url).execute();
                    if (response != null && response.isSuccessful()) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            InputStream inputStream = body.byteStream();
                            // OkHttp reports -1 here when the length is unknown. The value goes
                            // with the stream to the progress writer.
                            long size = body.contentLength();
                            if (inputStream != null) {
                                // An older file at the same path is removed before the new bytes
                                // are written.
                                if (ApkFileHolder.apkFile.exists()) {
                                    ApkFileHolder.apkFile.delete();
                                }

                                FileCache.writeStreamWithCallback(inputStream, ApkFileHolder.apkFile, size, new ProgressListener() {

                                    @Override
                                    public void onPublishProgress(final int progress) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                progressText.setText("下载中： " + progress + "%");
                                                // The width is 240dp scaled by the percent, with a
                                                // 10dp floor. Example: at 50 it is half of
                                                // dp2px(240), while at 2 the product falls below
                                                // dp2px(10) and the floor is used.
                                                progressBar.getLayoutParams().width = Math.max(DensityUtils.dp2px(10.0F), DensityUtils.dp2px(240.0F) * progress / 100);
                                            }
                                        });
                                    }
                                });
                                // Success is judged only by the file existing after the write.
                                if (ApkFileHolder.apkFile.exists()) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            progressText.setText("下载完成");
                                            bottomBg.setVisibility(View.VISIBLE);
                                            updateButton.setVisibility(View.VISIBLE);
                                            updateButton.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    onInstallClick();
                                                }
                                            });
                                            // The installer opens as soon as the download ends,
                                            // and the button lets the user open it again.
                                            onInstallClick();
                                        }
                                    });
                                } else {
                                    error = true;
                                }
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
                    error = true;
                } finally {
                    // The body is closed whatever happened, exceptions included.
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                }
                // Every failure path above ends here, with one toast and the screen closed.
                if (error) {
                    showNetworkError();
                }
            }
        }).start();
    }

    public void showNetworkError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showToast("网络不给力，请稍后再试");
                // The flag set in start is cleared before the screen closes.
                ShowselfService.isUpdating = false;
                finish();
            }
        });
    }

    public void installApk() {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider" and must match the
            // FileProvider the app declares.
            fileUri = FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", ApkFileHolder.apkFile);
        } else {
            fileUri = Uri.fromFile(ApkFileHolder.apkFile);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK together with the read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void onInstallClick() {
        installApk();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null && permissionHelper.handleResult(requestCode, permissions, grantResults)) {
            return;
        }
    }

    /**
     * Progress callback given to FileCache.writeStreamWithCallback. The value is shown as a
     * percent and scales the bar over 0 to 100.
     */
    public interface ProgressListener {
        void onPublishProgress(int progress);
    }
    @Override
    public void refresh(Object... params) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a CategoryMessageEvent with this key and false each time the screen resumes.
        EventBus.getDefault().post(new CategoryMessageEvent("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", false));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // Back is consumed, so the back key can't leave this screen during the download or
                // while it waits for the install.
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
