/*
 * Shows the album photos that PhotoHelper returns for the "phototype" extra as swipeable pages,
 * with a bar above them for the photo in view: its position, praise count, comment count and a
 * voice button. onCreate reads the extras, builds the views in init, jumps to the start index and
 * then fills the bar. Each page change stops any playing voice and refills the bar. A praise click
 * queues task 10021 through addTask with the handler, which hands the reply to refresh.
 * praisingPosition links that reply to the photo it was sent for and blocks a second praise until
 * the reply arrives.
 */
package com.alsania.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.mifeng.ui.R;
import com.alsania.data.AlbumPhoto;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.photo.PhotoCommentsActivity;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * 相册大图浏览：左右滑动查看相册照片，可点赞、查看评论、播放照片的语音。phototype 1 为自己的
 * 相册，2 为他人的相册；index 为起始位置。
 */
public class PhotoScrollActivity extends BaseActivity implements View.OnClickListener {
    /** Result code the album screens read as "nothing to reload". */
    private static final int RESULT_UNCHANGED = 212;

    /**
     * Read by both the pager adapter and the info bar; it may be empty, so every index into it is
     * guarded or follows an empty check.
     */
    private List<AlbumPhoto> photos;
    private ViewPager pager;
    private TextView indexView;
    private TextView praiseView;
    private TextView commentView;
    private View voiceView;
    private int fuid;
    private String fnickname;
    private int currentType;
    /**
     * -1 while no praise request is in flight; otherwise the pager position the pending request
     * was sent for.
     */
    private int praisingPosition = -1;
    /**
     * The player for the voice now playing, or null; stopVoice releases it and sets it back to
     * null.
     */
    private MediaPlayer player;

    /**
     * Passes msg.what and msg.obj to refresh as params[0] and params[1], which is the order
     * refresh reads them in.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refresh(msg.what, msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_scroll);
        Intent intent = getIntent();
        photos = PhotoHelper.getPhotos(intent.getIntExtra("phototype", 1));
        fuid = intent.getIntExtra("fuid", 0);
        fnickname = intent.getStringExtra("fnickname");
        currentType = intent.getIntExtra("currentType", 1);
        // Must run before the pager is touched below, because init creates it and sets its
        // adapter.
        init();
        int index = intent.getIntExtra("index", 0);
        // An index outside the list, such as 5 for three photos, is ignored and the pager stays on
        // page 0.
        if (index >= 0 && index < photos.size()) {
            pager.setCurrentItem(index, false);
        }
        // Fills the bar for the first page shown, which no page-change event covers when the pager
        // stays on page 0.
        showPhotoInfo(pager.getCurrentItem());
    }

    @Override
    public void init() {
        findViewById(R.id.iv_photo_scroll_back).setOnClickListener(this);
        indexView = (TextView) findViewById(R.id.tv_photo_scroll_index);
        praiseView = (TextView) findViewById(R.id.tv_photo_scroll_praise);
        commentView = (TextView) findViewById(R.id.tv_photo_scroll_comment);
        voiceView = findViewById(R.id.tv_photo_scroll_voice);
        praiseView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        voiceView.setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.vp_photo_scroll);
        pager.setAdapter(new PhotoPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stops the previous photo's voice so it does not keep playing over the next
                // photo.
                stopVoice();
                showPhotoInfo(position);
            }
        });
    }

    private void showPhotoInfo(int position) {
        // Without this check an empty list would throw on photos.get(position).
        if (photos.isEmpty()) {
            indexView.setText("0/0");
            return;
        }
        AlbumPhoto photo = photos.get(position);
        // Counts from 1 for display, so position 2 of 5 photos shows "3/5".
        indexView.setText((position + 1) + "/" + photos.size());
        praiseView.setText(getString(R.string.photo_scroll_praise, photo.getPraiseNum()));
        praiseView.setSelected(photo.getPraised() == 1);
        commentView.setText(getString(R.string.photo_scroll_comment, photo.getCommentCount()));
        // The voice button is hidden when the URL is null or empty, so a voice click always has a
        // URL.
        voiceView.setVisibility(TextUtils.isEmpty(photo.getVoiceUrl()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // With no photos, only the back button still works, because the other actions index
        // photos.
        if (photos.isEmpty() && v.getId() != R.id.iv_photo_scroll_back) {
            return;
        }
        int position = pager.getCurrentItem();
        switch (v.getId()) {
            case R.id.iv_photo_scroll_back:
                close();
                break;
            case R.id.tv_photo_scroll_praise:
                praise(position);
                break;
            case R.id.tv_photo_scroll_comment:
                AlbumPhoto photo = photos.get(position);
                // The comments screen gets the photo id, the album owner and the image, with a
                // fixed type of 1.
                Intent intent = new Intent(this, PhotoCommentsActivity.class);
                intent.putExtra("pid", photo.getPid());
                intent.putExtra("fuid", fuid);
                intent.putExtra("type", 1);
                intent.putExtra("fnickname", fnickname);
                intent.putExtra("imageurl", photo.getUrl());
                intent.putExtra("currentType", currentType);
                startActivity(intent);
                break;
            case R.id.tv_photo_scroll_voice:
                playVoice(photos.get(position).getVoiceUrl());
                break;
            default:
                break;
        }
    }

    private void praise(int position) {
        AlbumPhoto photo = photos.get(position);
        // A photo already praised (1) only gets a toast and sends no request.
        if (photo.getPraised() == 1) {
            Utils.showToast(this, getString(R.string.photo_scroll_praised));
            return;
        }
        // Only one praise may be in flight. A click during a pending request is dropped, even on
        // another photo.
        if (praisingPosition != -1) {
            return;
        }
        praisingPosition = position;
        HashMap<Object, Object> params = new HashMap<>();
        params.put("pid", photo.getPid());
        params.put("type", "praisephoto");
        // The reply comes back through handler with what 10021.
        addTask(new TaskRequest(10021, params), this, handler);
    }

    private void playVoice(String url) {
        // Releases any earlier player so that only one voice plays at a time.
        stopVoice();
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            // prepareAsync prepares off the main thread, and playback starts only once preparation
            // finishes.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A data-source failure, such as a null or bad URL, releases the half-built player.
            stopVoice();
        }
    }

    private void stopVoice() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void refresh(Object... params) {
        int what = (Integer) params[0];
        HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
        // Only the praise reply is handled here.
        if (what != 10021) {
            return;
        }
        int position = praisingPosition;
        // The pending mark is cleared before any check, so a null or failed reply still lets the
        // user praise again.
        praisingPosition = -1;
        // The position is checked again because the list might no longer hold it.
        if (result == null || position < 0 || position >= photos.size()) {
            return;
        }
        int code = (Integer) result.get(ApiConfig.statusCodeKey);
        // On success the local copy is updated instead of reloading; for example, a count of 4
        // becomes 5 and the photo is marked praised.
        if (code == ApiConfig.reservedIntA) {
            AlbumPhoto photo = photos.get(position);
            photo.setPraised(1);
            photo.setPraiseNum(photo.getPraiseNum() + 1);
            // The bar is redrawn only if that photo is still in view; otherwise the next
            // onPageSelected shows the new values.
            if (position == pager.getCurrentItem()) {
                showPhotoInfo(position);
            }
            Utils.showToast(this, getString(R.string.photo_scroll_praise_done));
        } else {
            Utils.showToast(this, (String) result.get(ApiConfig.messageKey));
        }
    }

    /**
     * The back button and the back key both go through here, so the caller gets the same result
     * code from either.
     */
    private void close() {
        setResult(RESULT_UNCHANGED);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            // Consumes the key, so the default back handling does not finish without the result
            // code.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the player when the screen is destroyed.
        stopVoice();
        super.onDestroy();
    }

    /**
     * Builds a fresh full-size ImageView for each page and uses that view as the page's key
     * object.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotoScrollActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Glide loads the image asynchronously into the view, tied to this activity.
            Glide.with(PhotoScrollActivity.this).load(photos.get(position).getUrl()).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned for this page.
            container.removeView((View) object);
        }
    }
}
