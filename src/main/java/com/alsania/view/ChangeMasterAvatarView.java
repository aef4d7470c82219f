package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.mifeng.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;

import java.io.File;

/**
 * Cover picker on the start-live screen: a preview of the chosen cover and buttons to take a
 * photo (request 2, written to myPhotos/temp) or pick one from the gallery (request 202). The room
 * crops the result and shows it back through avatarImage.
 */
public class ChangeMasterAvatarView extends RelativeLayout implements View.OnClickListener {
    public ImageView avatarImage;
    private AudioShowActivity activity;
    private LiveStartController controller;

    public ChangeMasterAvatarView(Context context) {
        this(context, null);
    }

    public ChangeMasterAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_change_master_avatar, this, true);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar_back);
    }

    public void init(AudioShowActivity activity, LiveStartController controller) {
        this.activity = activity;
        this.controller = controller;
        findViewById(R.id.btn_avatar_select1).setOnClickListener(this);
        findViewById(R.id.btn_avatar_select2).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        // A tap on the dimmed area above the panel closes it.
        setOnClickListener(this);
        findViewById(R.id.ll_change_avatar_panel).setClickable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_avatar_select1) {
            openCamera();
        } else if (id == R.id.btn_avatar_select2) {
            openGallery();
        }
        controller.hidePanel();
    }

    private void openCamera() {
        File dir = new File(Utils.getStorageDir() + "/myPhotos");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(Utils.getStorageDir() + "/myPhotos/temp");
        // An old shot must not be taken for the new one.
        if (file.exists()) {
            file.delete();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 2);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 202);
    }
}
