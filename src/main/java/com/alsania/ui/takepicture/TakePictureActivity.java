/*
 * Gets a photo from the camera or the gallery, compresses it, and opens PictureAcitivityPreview
 * with the photo's path and an upload mode taken from the launching screen's name, then finishes.
 * The camera's target file is kept in the saved state because this activity can be destroyed while
 * the camera app is in front. Cancel and the outside area just finish.
 */
package com.alsania.ui.takepicture;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.mifeng.ui.R;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;

import java.io.File;

/**
 * 上传照片的第一步：拍照或从相册选一张照片，压缩后交给预览页（可加语音，再上传）。
 * classname 说明从哪个页面进入，决定预览页之后的上传方式。
 */
public class TakePictureActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    /**
     * Stays 0 unless classname is ActvyPersonActivity (2) or ApplyActivity (3), and is passed on
     * as "isPutvideo".
     */
    private int putVideoType;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target. Without it, a result arriving after recreation would find
        // cameraFile null and report a failure.
        if (savedInstanceState != null) {
            String cameraPath = savedInstanceState.getString("cameraFile");
            if (cameraPath != null) {
                cameraFile = new File(cameraPath);
            }
        }
        setContentView(R.layout.activity_take_picture);
        String className = getIntent().getStringExtra("classname");
        if ("ActvyPersonActivity".equals(className)) {
            putVideoType = 2;
        } else if ("ApplyActivity".equals(className)) {
            putVideoType = 3;
        }
        init();
    }

    @Override
    public void init() {
        findViewById(R.id.tv_take_picture_camera).setOnClickListener(this);
        findViewById(R.id.tv_take_picture_album).setOnClickListener(this);
        findViewById(R.id.tv_take_picture_cancel).setOnClickListener(this);
        findViewById(R.id.v_take_picture_outside).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_take_picture_camera:
                openCamera();
                break;
            case R.id.tv_take_picture_album:
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pick, REQUEST_ALBUM);
                break;
            default:
                finish();
                break;
        }
    }

    private void openCamera() {
        File dir = new File(Utils.getStoragePath() + "/myPhoto");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp in the name gives each shot its own file.
        cameraFile = new File(dir, "take_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", cameraFile);
        } else {
            uri = Uri.fromFile(cameraFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write into the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker leaves silently, with no toast.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        // The camera writes to the EXTRA_OUTPUT file rather than returning data, so its path comes
        // from cameraFile. A gallery pick is resolved from the returned Uri.
        if (requestCode == REQUEST_CAMERA && cameraFile != null && cameraFile.exists()) {
            path = cameraFile.getPath();
        } else if (requestCode == REQUEST_ALBUM && data != null) {
            path = PhotoUtils.getPathFromUri(data.getData(), this);
        }
        if (TextUtils.isEmpty(path)) {
            Utils.showToast(this, R.string.network_get_photo_fail);
            return;
        }
        // What goes on to the preview is the compressed copy, not the original. A null or missing
        // result counts as a failure.
        File photo = PhotoUtils.compressPhoto(this, path, -1);
        if (photo == null || !photo.exists()) {
            Utils.showToast(this, R.string.network_get_photo_fail);
            return;
        }
        Intent intent = new Intent(this, PictureAcitivityPreview.class);
        Bundle bundle = new Bundle();
        bundle.putString("picPath", photo.getPath());
        bundle.putInt("isPutvideo", putVideoType);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing here means back from the preview does not return to this chooser.
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the path that onCreate reads back.
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getPath());
        }
    }

    @Override
    public void refresh(Object... params) {
    }
}
