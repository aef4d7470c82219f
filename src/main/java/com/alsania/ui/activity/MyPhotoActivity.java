/*
 * Shows the album of the user described by the "pageInfo" extra as a three column grid, paged 20
 * photos at a time through load more only. Once a first page loads, slot 0 is a placeholder with
 * photo id -100 that starts the camera, and the other slots open the photo viewer. Page requests
 * (1011) and uploads (1005) go out through addTask and come back through the handler into refresh,
 * which clears the loading flag. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, reloads from the first page when an update broadcast arrives.
 */
package com.alsania.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mifeng.ui.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.alsania.PermissionHelper.PermissionCallback;
import com.alsania.PermissionHelper.PermissionDenialNotifier;
import com.alsania.PermissionHelper.PermissionRequester;
import com.alsania.adapter.AdapterListeners;
import com.alsania.adapter.PhotoAdapter;
import com.alsania.data.AlbumPhoto;
import com.alsania.data.UserPageInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.PhotoHelper;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.ui.takepicture.TakePictureActivity;
import com.alsania.utils.ItemActionListener;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.storage.sdcard.SdCardUtils;
import com.alsania.view.ImmersiveStatusBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 照片墙
 */
public class MyPhotoActivity extends BaseActivity implements View.OnClickListener, ItemActionListener {
    private ImmersiveStatusBar statusBar;
    private ImageView backButton;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PhotoAdapter adapter;
    private UserPageInfo pageInfo;

    private PhotoReceiver photoReceiver;
    /**
     * Grid source for the adapter: the add placeholder followed by every loaded photo.
     */
    private List<AlbumPhoto> photoList;
    /**
     * Same photos as photoList, without the placeholder. It is handed to PhotoHelper in init and
     * afterwards only cleared and refilled, never reassigned.
     */
    private List<AlbumPhoto> allPhotos;//相册 所有数据
    private int startIndex = 0;
    private int pageSize = 20;//每页大小
    private boolean hasMore = false;//是否还有更多
    /**
     * Set while a page request is out. loadPhotos drops calls while it is set, and refresh clears
     * it on any reply.
     */
    private boolean loading = false;//正在请求网络

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            refresh(msg.what, msg.obj, msg.arg1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo);
        StatusBarUtils.initStatusBar(this,null);
        initViews();
        StatusBarUtils.setStatusBarColor(this, statusBar, R.color.WhiteColor, true);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alsania.updata");
        filter.addAction("com.alsania.video_error");
        photoReceiver = new PhotoReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(photoReceiver, filter);

        init();
    }

    private void initViews(){
        allPhotos = new ArrayList<>();
        photoList = new ArrayList<>();
        // The launching intent must carry a UserPageInfo under "pageInfo". Its uid is sent with
        // each page request, and its fields are passed to the photo viewer.
        pageInfo = (UserPageInfo) this.getIntent().getExtras().getSerializable("pageInfo");
        backButton = (ImageView) findViewById(R.id.iv_photo_back);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.my_photo_refresh);
        recyclerView = (RecyclerView)findViewById(R.id.photo_recycler);
        statusBar = (ImmersiveStatusBar) findViewById(R.id.status_bar);
        backButton.setOnClickListener(this);

        // Pull to refresh is off, so a fresh first page comes only from init or the update
        // broadcast.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout layout) {
                // A load more gesture while a request is out just stops the footer, without moving
                // the offset.
                if (loading) {
                    refreshLayout.finishLoadMore();
                } else if (hasMore) {
                    // The offset moves by one page before the request, and refresh moves it back
                    // if the request fails.
                    startIndex += pageSize;
                    loadPhotos(0);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

        });
        GridLayoutManager layoutManager = new GridLayoutManager(this,3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PhotoAdapter(this,photoList,this);
        adapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, int position) {
                // Repeated taps in quick succession are ignored.
                if(Utils.isFastDoubleClick()){
                    return;
                }
                AlbumPhoto albumPhoto = (AlbumPhoto) item;
                // -100 marks the placeholder added in refresh, the only item that opens the
                // camera.
                if(albumPhoto.getPhotoId() == -100){//添加
                    if(SdCardUtils.hasSdCard()){
                        openCamera();
                    } else{
                        Utils.showToast(MyPhotoActivity.this,"没有SD卡");
                    }
                }else{
                    Intent intent = new Intent();
                    intent.setClass(MyPhotoActivity.this, PhotoScrollActivity.class);
                    // Subtracting 1 skips the placeholder at position 0, so grid position 1 opens
                    // the first album photo. Example: position 4 gives index 3.
                    intent.putExtra("index", position - 1);
                    intent.putExtra("phototype", 1);
                    intent.putExtra("relation", pageInfo.getRelation());
                    intent.putExtra("fnickname", pageInfo.getNickname());
                    intent.putExtra("fuid", pageInfo.getUid());
                    intent.putExtra("favatar", pageInfo.getAvatar());
                    intent.putExtra("gender", pageInfo.getRank());
                    intent.putExtra("currentType", 1);
                    // Request code 11 is the one onActivityResult matches.
                    startActivityForResult(intent, 11);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void init() {
        startIndex = 0;
        // Offset 0 makes refresh clear both lists and insert the placeholder.
        loadPhotos(0);
        PhotoHelper.setPhotoList(allPhotos);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void loadPhotos(int myPhotoType) {
        // Only one page request runs at a time. A call during a pending one is dropped, not
        // queued.
        if(loading){
            return;
        }
        loading = true;
        HashMap<Object, Object> map = new HashMap<>();
        map.put("fuid", pageInfo.getUid());
        map.put("startindex", startIndex);
        map.put("recordnum", pageSize);
        // The caller's type is sent unchanged, and every call in this class passes 0.
        map.put("type", myPhotoType);
        map.put("gender", 0);
        addTask(new TaskRequest(1011, map), this, handler);
    }

    @Override
    public void refresh(Object... params) {
        refreshLayout.finishLoadMore();
        // Ends the progress dialog shown for an upload. It runs on every reply, page replies
        // included.
        Utils.dismissProgressDialog((Context) null);
        // Cleared for every reply code, so an upload reply also lets the next page request
        // through.
        loading = false;
        int what = (Integer) params[0];
        HashMap<Object, Object> hashMap = (HashMap<Object, Object>) params[1];
        if (hashMap != null) {
            int statusCode = (Integer) hashMap.get(ApiConfig.statusCodeKey);
            String message = (String) hashMap.get(ApiConfig.messageKey);
            switch (what) {
                case 1011:
                    if (statusCode == ApiConfig.reservedIntA) {
                        List<AlbumPhoto> simplePhotoInfos = (List<AlbumPhoto>) hashMap.get("album");
                        if (simplePhotoInfos != null) {


                            // On the first page, both lists are emptied and the placeholder goes
                            // back to slot 0 ahead of the photos.
                            if(startIndex == 0){
                                photoList.clear();
                                allPhotos.clear();
                                AlbumPhoto photo = new AlbumPhoto();
                                photo.setPhotoId(-100);
                                photoList.add(photo);
                            }

                            // A full page keeps load more active. Example: 20 photos set hasMore,
                            // while 7 clear it, and so does an empty page.
                            if (simplePhotoInfos.size() > 0 && simplePhotoInfos.size() == pageSize) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                            // Both lists grow in step, so a grid position minus 1 matches the
                            // index in allPhotos.
                            photoList.addAll(simplePhotoInfos);
                            allPhotos.addAll(simplePhotoInfos);

                        }
                    } else {
                        // Steps back the offset taken in onLoadMore, so the same page is asked for
                        // next time.
                        if (startIndex > 0) {
                            startIndex -= pageSize;
                        }
                        Utils.showToast(this, message);
                    }
                    // Runs for failures too, and also when the album entry is missing.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo_back:
                finish();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 212 result from request 11 ends here, before the RESULT_OK check.
        if (resultCode == 212 && requestCode == 11) {
            return;
        }
        // Any result other than RESULT_OK, including a cancel, is ignored.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 11:
                try {
                    // A null data Intent throws here and lands in the catch, which shows the same
                    // failure toast.
                    Uri selectedImage = data.getData();
                    if(selectedImage == null){
                        Utils.showToast(this, R.string.network_get_photo_fail);
                        return;
                    }
                    // -1 is passed to compressPhoto unchanged. The compressed file's path is then
                    // uploaded under code 1005 with aid 0.
                    File file = PhotoUtils.compressPhoto(this, PhotoUtils.getPathFromUri(selectedImage, this),-1);
                    HashMap<Object, Object> map = new HashMap<Object, Object>();
                    map.put("aid", 0);
                    map.put("imagePath",file.getPath());
                    addTask(new TaskRequest(1005, map), this, handler);
                    // refresh dismisses this dialog when the upload reply comes back.
                    Utils.showProgressDialog(this);
                } catch (Exception e) {
                    Utils.showToast(this, R.string.network_get_photo_fail);
                }
                break;
        }

    }

    private void openCamera() {
        // Created on first use and kept, so onRequestPermissionsResult routes the answer to the
        // same object.
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(this);
        }
        // The camera and storage permissions are asked for together.
        permissionHelper.requestPermissions(new String[]{
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        }, new PermissionCallback() {

            @Override
            public void onGranted() {
                Intent intent = new Intent(MyPhotoActivity.this, TakePictureActivity.class);
                // Started without a request code, so nothing from it comes back to
                // onActivityResult.
                startActivity(intent);
            }

            @Override
            public void onDenied(String permission) {
                // Called with the permission that was refused.
                new PermissionDenialNotifier(MyPhotoActivity.this).show(permission);
            }
        });
    }

    /**
     * Null until openCamera first runs.
     */
    private PermissionRequester permissionHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer to permissionHelper's request comes back here; it runs the callback.
        if (permissionHelper != null) {
            permissionHelper.handleResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onItemAction(View view, Object item, int position, int action) {

    }

    @Override
    public void onItemAction(View view, Object item, int action) {
        AlbumPhoto photo = (AlbumPhoto) item;
        // The three-argument action shows the photo's tip text as a toast, while the four-argument
        // version does nothing.
        Utils.showToast(photo.getTip());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(photoReceiver != null){
            unregisterReceiver(photoReceiver);
        }
    }


    private class PhotoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionStr = intent.getAction();
            if ("com.alsania.updata".equals(actionStr)) {
                // onReceive runs on the main thread here, so the new Handler posts the reload
                // there 500 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same first-page reload as init, plus a footer reset so load more works
                        // again after a no more data state.
                        startIndex = 0;
                        loadPhotos(0);
                        refreshLayout.resetNoMoreData();
                    }
                }, 500);
            }

        }
    }
}
