/*
 * Shows another user's photo album as a three-column grid, loads it through a task request, and
 * lets the viewer open a photo in a full-screen scroller or like it. Requests go to the host
 * activity's addTask with this fragment's handler. Each reply comes back through that handler into
 * onTaskResult, which tells album replies (1011) from like replies (10021) by their code. The
 * profile data needed to open a photo arrives as a sticky EventBus event. The loading flag, shared
 * by that event, showEmpty and the reply path, decides whether album data is fetched and shown.
 */
package com.alsania.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mifeng.ui.R;
import com.alsania.adapter.AdapterListeners;
import com.alsania.adapter.PhotoAdapter;
import com.alsania.data.AlbumPhoto;
import com.alsania.data.UserPageInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.show.command.EventMessage;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.PhotoHelper;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.utils.ItemActionListener;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 他人主页->相册fragment
 * <p>
 * 他人主页展示用户相册
 */

public class PhotoFragment extends BaseFragment implements ItemActionListener {

    private Context context;
    private BaseActivity activity;
    private RecyclerView photoList;
    private NestedScrollView emptyScroll;
    private List<AlbumPhoto> photos;
    /**
     * Gets the same photos as photos and is handed to PhotoHelper on each resume; unlike photos,
     * it is not cleared when a reply fails or has no album.
     */
    private List<AlbumPhoto> photoCache;
    private UserPageInfo userInfo;
    private PhotoAdapter adapter;
    private int userId;
    /**
     * Never changes in the shown code, so every request asks from the first record and every
     * successful reply clears both lists before adding.
     */
    private int startIndex = 0;
    /**
     * Each request asks for up to 500 records; a reply of exactly 500 is taken to mean more may
     * exist.
     */
    private int pageSize = 500;
    private int clickedPosition;   //点击该作品，选中位置
    private boolean hasMore = false;
    /**
     * Set true only by showEmpty and false again only by a CARD_OTHER event with extra data; while
     * true, onResume sends no request and onTaskResult drops every reply.
     */
    private boolean loading = false;

    public static PhotoFragment newInstance(int id) {
        PhotoFragment f = new PhotoFragment();

        Bundle args = new Bundle();
        args.putInt("id", id);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription is sticky, so a CARD_OTHER event posted earlier can be delivered during
        // this call and set userInfo.
        EventBus.getDefault().register(this);

        // The id put by newInstance is the album owner, sent as fuid with every album request.
        this.userId = getArguments().getInt("id");
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.fragment_other_card_photo, null);
    }

    @Override
    protected void initViews() {
        photos = new ArrayList<>();
        photoCache = new ArrayList<>();
        photoList = (RecyclerView) findContentView(R.id.other_photo_recycler);
        emptyScroll = (NestedScrollView) findContentView(R.id.card_other_scroll_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        photoList.setLayoutManager(gridLayoutManager);
        adapter = new PhotoAdapter(context, photos, PhotoFragment.this);

        adapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onItemClick(Object object, int position) {
                // Taps in quick succession are dropped so only one viewer opens.
                if (Utils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, PhotoScrollActivity.class);
                intent.putExtra("index", position);
                intent.putExtra("phototype", 1);
                // userInfo comes from the sticky CARD_OTHER event; the intent carries the owner's
                // relation, name, id and avatar, and the rank goes under the gender key.
                intent.putExtra("relation", userInfo.getRelation());
                intent.putExtra("fnickname", userInfo.getNickname());
                intent.putExtra("fuid", userInfo.getUid());
                intent.putExtra("favatar", userInfo.getAvatar());
                intent.putExtra("gender", userInfo.getRank());
                // phototype is put twice; the later value 2 is the one the intent carries.
                intent.putExtra("phototype", 2);
                intent.putExtra("currentType", 1);
                startActivityForResult(intent, 11);
            }
        });
        photoList.setAdapter(adapter);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-requests the album from the start unless showEmpty has been called.
        loadIfNeeded();
        // PhotoHelper gets photoCache at resume time, which can be before the reply to the request
        // just sent fills it.
        PhotoHelper.setCache(photoCache);
    }

    private void loadIfNeeded() {
        if (!loading) {
            requestPhotos(0);
        }
    }

    private void requestPhotos(int type) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("fuid", userId);
        params.put("startindex", startIndex);
        params.put("recordnum", pageSize);
        params.put("type", type);
        params.put("gender",0);
        TaskRequest taskRequest = new TaskRequest(1011, params);
        // The reply is posted to handler and reaches onTaskResult with the request code as what
        // and the reply map as obj.
        activity.addTask(taskRequest, context, handler);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler == null) return;
            switch (msg.what) {
                default:
                    onTaskResult(msg.what, msg.obj, msg.arg1);
                    break;
            }
        }
    };

    /**
     * params are the message's what, obj and arg1, in that order; obj is the reply map or null.
     */
    public void onTaskResult(Object... params) {
        // The loading dialog is dismissed before the loading check, so it closes even when the
        // reply is then dropped.
        Utils.dismissLoading(activity);
        int what = (Integer) params[0];
        HashMap<Object, Object> hashMap = (HashMap<Object, Object>) params[1];
        if (loading) return;

        if (hashMap != null) {
            int code = (Integer) hashMap.get(ApiConfig.statusCodeKey);
            String msg = (String) hashMap.get(ApiConfig.messageKey);

            switch (what) {
                case 1011:
                    if (code == ApiConfig.successCode) {
                        List<AlbumPhoto> album = (List<AlbumPhoto>) hashMap.get("album");
                        if (album != null) {
                            // Always true in the shown code, so each successful reply replaces the
                            // list instead of adding a page.
                            if (startIndex == 0) {
                                photos.clear();
                                photoCache.clear();
                            }
                            this.photos.addAll(album);
                            this.photoCache.addAll(album);

                            // With pageSize 500: 0 photos shows the empty view, 120 shows the grid
                            // with hasMore false, and exactly 500 shows the grid with hasMore
                            // true.
                            if (album.size() == 0) {
                                photoList.setVisibility(View.GONE);
                                emptyScroll.setVisibility(View.VISIBLE);
                                hasMore = false;
                            } else if (album.size() < pageSize) {
                                photoList.setVisibility(View.VISIBLE);
                                emptyScroll.setVisibility(View.GONE);
                                hasMore = false;
                            } else {
                                photoList.setVisibility(View.VISIBLE);
                                emptyScroll.setVisibility(View.GONE);
                                hasMore = true;
                            }
                        } else {
                            photos.clear();
                            photoList.setVisibility(View.GONE);
                            emptyScroll.setVisibility(View.VISIBLE);
                        }

                    } else {
                        photos.clear();
                        photoList.setVisibility(View.GONE);
                        emptyScroll.setVisibility(View.VISIBLE);
                        Utils.showToast(context, msg);
                    }
                    // Runs after both success and failure so the grid matches photos.
                    adapter.notifyDataSetChanged();
                    break;
                case 10021:
                    if (code == ApiConfig.successCode) {
                        Utils.showToast(context, "已赞！");
                        // clickedPosition was stored by onItemClick before the request; the photo
                        // is marked liked and its count raised locally, e.g. 4 likes become 5,
                        // without reloading the album.
                        photos.get(clickedPosition).setPraised(1);
                        photos.get(clickedPosition).setPraiseNum(photos.get(clickedPosition).getPraiseNum() + 1);
                        adapter.notifyDataSetChanged();
                    } else {
                        Utils.showToast(context, msg);
                    }
                    break;
            }
        }
    }

    /**
     * Sticky, so the latest CARD_OTHER event is received even if it was posted before this
     * fragment registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleMessage(EventMessage message) {
        if (message == null) return;
        if (message.getType() == EventMessage.EventType.CARD_OTHER) {
            if (message.getExtra() != null) {
                this.userInfo = (UserPageInfo) message.getExtra();
                // New profile data undoes showEmpty, so the next resume loads the album again.
                loading = false;
            }
        }
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        //点赞
        AlbumPhoto album = (AlbumPhoto) item;
        if (album != null) {
            // The position must still point at the same photo when the like reply arrives, as
            // onTaskResult indexes photos with it.
            clickedPosition = position;
            praisePhoto(album);
        }
    }

    private void praisePhoto(AlbumPhoto photo) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("pid", photo.getPid());
        params.put("type", "praisephoto");
        TaskRequest taskRequest = new TaskRequest(10021, params);
        activity.addTask(taskRequest, context, handler);
        // This dialog is closed at the start of onTaskResult.
        Utils.showLoading(activity);
    }

    @Override
    public void onItemAction(View v, Object item, int action, int position) {

    }

    //显示空视图，并不再加载相册内容
    public void showEmpty(){
        // Setting loading makes onResume skip its request and onTaskResult drop replies until a
        // CARD_OTHER event clears it.
        loading = true;
        photos.clear();
        photoList.setVisibility(View.GONE);
        emptyScroll.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
