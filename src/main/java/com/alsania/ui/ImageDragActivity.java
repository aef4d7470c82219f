/*
 * Shows one image, whose URL comes from the intent extra "url", in a DragImageView sized to the
 * screen minus the status bar, and lets the user save that image to the device. Display and saving
 * take separate paths: ImageLoader fetches the image for the view, while saving opens a bottom
 * dialog from showSaveDialog, asks for write-storage permission, and on grant downloads the same
 * URL again on a background thread. That thread writes the image as a JPEG and registers it with
 * the media store. The url and dialog fields are shared across these steps.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.PermissionHelper.PermissionCallback;
import com.alsania.PermissionHelper.PermissionRequester;
import com.alsania.utils.Utils;
import com.alsania.view.DragImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDragActivity extends BaseActivity implements View.OnClickListener {

    private DragImageView dragImageView;
    /**
     * Full display height in pixels; the drag view is given this value minus statusBarHeight.
     */
    private int screenH;
    private int screenW;
    private int statusBarHeight;
    /**
     * Read once in init and used both for the displayed image and for the later download in
     * saveBitmapToGallery.
     */
    private String url;
    /**
     * Set by showSaveDialog and set to null after each dismissal, so onClick and
     * saveImageInBackground need a dialog shown by showSaveDialog first.
     */
    private Dialog dialog;
    public ImageView iv_guest_avatar_back;
    public Button btn_guest_avatar_select;
    public ImageView iv_guest_close;
    /**
     * Created on first use in checkPermissionAndSave and kept in the field so that
     * onRequestPermissionsResult can hand the system's answer back to it.
     */
    private PermissionRequester permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_drag_lay);
        init();
    }

    @Override
    public void init() {
        // Runs after setContentView in onCreate, so the view lookups find the inflated layout.
        dragImageView = (DragImageView) findViewById(R.id.iv_drag);
        WindowManager wm = this.getWindowManager();
        // Raw display size. For example, on a 1080x1920 display with a 60 px status bar, the drag
        // view gets width 1080 and height 1860.
        screenW = wm.getDefaultDisplay().getWidth();
        screenH = wm.getDefaultDisplay().getHeight();

        url = getIntent().getStringExtra("url");

        //获取状态栏高度
        statusBarHeight = Utils.getStatusBarHeight(this);

        dragImageView.setmActivity(this);
        dragImageView.setScreen_H(screenH - statusBarHeight);
        dragImageView.setScreen_W(screenW);
        dragImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so the view's other long-press
                // handling still runs.
                return false;
            }
        });
        // With no URL, no load is started and the view stays empty.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance(this).displayShowImage(url, dragImageView, new
                    ImageLoadListener());
        }
    }

    /**
     * Load errors are ignored and the view keeps whatever it showed. Each response sets the
     * container's bitmap as it is.
     */
    public class ImageLoadListener implements ImageLoader.ImageListener {
        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean isCache) {
            dragImageView.setImageBitmap(container.getBitmap());
        }

    }

    public void showSaveDialog() {
        // Each call builds a new dialog and replaces the field. Both buttons route their clicks to
        // this activity's onClick.
        dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(
                R.layout.change_guest_avatar, null);
        iv_guest_avatar_back = (ImageView) view
                .findViewById(R.id.iv_guest_avatar_back);
        btn_guest_avatar_select = (Button) view
                .findViewById(R.id.btn_guest_avatar_select);
        btn_guest_avatar_select.setOnClickListener(this);
        iv_guest_close = (ImageView) view.findViewById(R.id.iv_guest_close);
        iv_guest_close.setOnClickListener(this);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.animationStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Network and file I/O run on a new thread, off the UI thread. The dialog is closed and the
     * toast is shown at once, without waiting for that thread, so the toast appears before the
     * file exists.
     */
    private void saveImageInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveBitmapToGallery(url);
            }
        }).start();
        dialog.dismiss();
        dialog = null;
        Utils.showToastRes(this, R.string.save_guest_pic);
    }

    @Override
    public void onClick(View v) {
        Utils.onClickEvent();
        switch (v.getId()) {
            case R.id.btn_guest_avatar_select:
                checkPermissionAndSave();
                break;
            case R.id.iv_guest_close:
                dialog.dismiss();
                dialog = null;
                break;
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper returns true when it handled the request code. No other permission results
        // are processed here.
        if (permissionHelper != null && permissionHelper.handleResult(requestCode, permissions, grantResults)) {
            return;
        }
    }


    /**
     * Asks for write permission on every tap. On grant the save starts; on denial nothing happens.
     */
    private void checkPermissionAndSave() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(this);
        }

        permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // 授权成功时执行保存操作
                        saveImageInBackground();
                    }

                    @Override
                    public void onDenied(String deniedPermission) {

                    }
                });


    }

    /**
     * Runs on the background thread started by saveImageInBackground. mkdir creates only the last
     * folder level, so the storage directory itself must already exist.
     */
    private void saveBitmapToGallery(String imgUrl) {
        File destDir = new File(Utils.getStorageDir(), "Boohee");
        if (!destDir.exists())
            destDir.mkdir();

        Bitmap bitmap = downloadBitmap(imgUrl);
        // If the download or decode fails, nothing is written and the media store is not touched.
        if (bitmap == null) {
            return;
        }
        String filename = System.currentTimeMillis() + ".jpg";
        File destFile = new File(destDir, filename);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(destFile);
            // Writes at full JPEG quality. On a stream error the method returns before any media
            // store step.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            // insertImage copies the file into the media store and returns a URI string, or null
            // on failure. A non-null result ends the method so that no scan broadcast is sent.
            if (MediaStore.Images.Media.insertImage(getContentResolver(), destFile.getAbsolutePath(), filename, null) != null) {
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // When the insert did not succeed, asks the media scanner to index the file that was written directly.
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(destFile)));
    }

    /**
     * Blocking network read, so it must run off the main thread. It returns null for a malformed
     * URL, an I/O error, or data that BitmapFactory cannot decode.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL pictureUrl = new URL(url);
            InputStream in = pictureUrl.openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
