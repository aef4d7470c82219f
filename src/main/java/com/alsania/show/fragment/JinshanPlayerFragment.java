/*
 * Plays a room's stream in a TextureView through LivePlayer, with the branch chosen by liveStatus.
 * Status 1 plays, fetching the address from the server when none is known, while 2 and 3 release
 * the player and show a text overlay. newInstance packs the url, status and size flag into
 * arguments, and initViews reads them, builds the player in initPlayer, then calls playMedia.
 * Player errors during status 1 go to handlePlayError, which asks for a new address through
 * handler message 0 two seconds later, up to three times in a row. After that it reports the error
 * and shows a dialog that finishes the activity. Replays skip playMedia and start from
 * onPlayerResume with the url kept by setMediaUrl.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.media.live.LivePlayer;
import com.mifeng.ui.R;
import com.netease.report.ErrorReporter;
import com.alsania.data.UserInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPreferenceStore;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.LogUtils;

import org.json.JSONObject;

public class JinshanPlayerFragment extends BaseFragment {

    /**
     * Created in initPlayer for the room, released when a stream stops and disposed in onDestroy.
     */
    private LivePlayer player;
    private AudioManager audioManager;
    private Context context;
    protected AudioShowActivity activity;
    public String mediaUrl;
    /**
     * Chooses the branch in playMedia: 1 plays, 2 and 3 show an overlay, and other values do
     * nothing there. The focus handler, onResume and the player's error callback act only while it
     * is 1.
     */
    private int liveStatus;
    private AnimationDrawable loadingAnim;
    private RelativeLayout loadingLayout;
    private TextView loadingText;
    private TextureView playView;
    /**
     * true sizes the view to the full screen, false to the screen minus the top bar (see
     * updatePlayerSize).
     */
    private boolean halfOrFull;
    /**
     * Counts failed attempts since the last first frame, and handlePlayError retries while it is
     * below 3.
     */
    private  int retryCount = 0;
    private int replayPosition;
    /**
     * Set by the first onPlayerResume after the fragment starts or after stopPlayer, so only that
     * call starts the stream.
     */
    private boolean replayStarted;

    /**
     * Packs the url, status and size flag into the arguments bundle that initViews reads.
     */
    public static JinshanPlayerFragment newInstance(String mediaUrl, int status, boolean horf){
        JinshanPlayerFragment fragment = new JinshanPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("media_url",mediaUrl);
        bundle.putInt("live_status",status);
        bundle.putBoolean("halfOrFull",horf);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are taken before super.onCreate, and createContentView inflates with this context.
        // The cast requires the host to be an AudioShowActivity.
        context = getTaskHost().getApplicationContext();
        activity = (AudioShowActivity) getTaskHost();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView() {
        return View.inflate(context, R.layout.qianyi_player, null);
    }

    @Override
    protected void initViews() {
        ImageView iv = (ImageView) findContentView(R.id.iv_play_loading_anim);
	    loadingLayout = (RelativeLayout) findContentView(R.id.rl_play_loading);
	    loadingText = (TextView) findContentView(R.id.tv_paly_anim_content);
        loadingAnim = ((AnimationDrawable) iv.getBackground());
        // The hardware volume keys then change the music stream, the same stream that audio focus
        // is requested for.
        loadingAnim.start();
        getTaskHost().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Bundle bundle = getArguments();
        String url = bundle.getString("media_url");
        int status = bundle.getInt("live_status",0);
        halfOrFull = bundle.getBoolean("halfOrFull");
        // The player must exist and liveStatus must be set before playMedia, which switches on the
        // status. Without a url the player is released and the offline text is shown, whatever the
        // status.
        initPlayer();
	    setLiveStatus(status);
        if (!TextUtils.isEmpty(url))
            playMedia(url);
        else {
            player.release();
            if (!loadingLayout.isShown()) {
                Animation animation = AnimationUtils
                        .loadAnimation(context, R.anim.in_alpha);
                loadingLayout.startAnimation(animation);
            }
            loadingText.setText(R.string.offline_anim_tex);
            loadingLayout.setVisibility(View.VISIBLE);
        }

    }

    class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus changes are ignored unless a player exists and the status is 1.
            if (player == null || liveStatus != 1)
                return;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    //获得音频焦点，恢复播放
                    player.resume();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    //失去音频焦点，停止播放音频
                    player.pause();
                    // After a permanent loss, focus is given up and the flag is set so that the
                    // next onResume requests it again.
                    audioManager.abandonAudioFocus(this);
                    audioFocusRequested = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    //短暂失去焦点
                    player.pause();
                    break;
            }
        }
    }

    /**
     * True while focus still needs requesting. It starts true, is cleared when onResume requests
     * focus, and is set again on AUDIOFOCUS_LOSS.
     */
    private boolean audioFocusRequested = true;
    private AudioFocusChangeListener audioFocusListener;
    @Override
    public void onResume() {
        super.onResume();
        if(audioFocusRequested) {
            audioFocusRequested = false;
            audioFocusListener = new AudioFocusChangeListener();
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
        }
        // Playback resumes on return only for status 1.
        if(player!=null&&liveStatus == 1)
            player.resume();
    }

    public void updatePlayerSize(boolean horF) {
        if (playView == null)
            return;
        if(horF){
            ViewGroup.LayoutParams lp = playView.getLayoutParams();
            lp.width = Utils.getFullScreenWidth();
            lp.height = Utils.getFullScreenHeight();
            playView.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = playView.getLayoutParams();
            lp.width = Utils.getScreenWidth();
            lp.height = Utils.getScreenHeight() - Utils.getTopBarHeight();
            playView.setLayoutParams(lp);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingAnim != null && loadingAnim.isRunning())
            loadingAnim.stop();
        // Pending retries and the delayed playMedia call are removed. With handler null
        // afterwards, no retry is scheduled, and a late address reply goes to handlePlayError
        // instead of playing.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusListener = null;
        }
        if (player != null )
            player.dispose();
    }

    private void initPlayer() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        playView = (TextureView) findContentView(R.id.play_view);
        updatePlayerSize(halfOrFull);
    	UserInfo info = AppPreferences.loadLoginInfo(ShowSelfApp.getAppContext());
		AppPreferenceStore prefs = AppPreferenceStore.getInstance();
		// The player id is the login user id passed through prefs.appendUuid, and the player is
		// bound to the room and the play view.
		String uuid = prefs.appendUuid("" + info.getUserId());
		player = new LivePlayer(activity.getRoomId(),playView, uuid);
        player.setPlayListener(new LivePlayer.PlayListener() {
            @Override
            public void onPlayStateChanged(int code) {
                // Only non-zero codes during status 1 count as errors and enter the retry path.
                if (code != 0 && liveStatus == 1)
                    handlePlayError(code);
            }

            @Override
            public void onFirstFrame(String rtmp) {
                loadingLayout.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                // A first frame hides the overlay and resets the retry budget, so a later failure
                // gets three fresh retries.
                retryCount = 0;
            }
        });
    }


    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public int getPlayerStatus(int type) {
        return 0;
    }

    private void requestMediaUrl() {
        RequestParams params = new RequestParams();
        // The request carries the room id both as a parameter and in the path. replay_id is added
        // only when the activity has a non-zero replay id.
        params.put("roomid", activity.getRoomId());
        if (activity.getReplayId() != 0)
            params.put("replay_id", activity.getReplayId());
        RequestOptions options = new RequestOptions(1);
        String s = String.format(
                "v2/yrooms/%d/initialRooms",
                activity.getRoomId());
        String url = HttpRequest2.buildUrl(s, 1);
        HttpRequest2 httpRequest2 = new HttpRequest2(url, params, options, this.context);
        httpRequest2.execute(new OnRequestFinishListener() {
            public void onRequestFinish(HttpRequest2 request, Object result) {
                handleMediaUrlResponse(result);
            }
        });
    }

    protected void handleMediaUrlResponse(Object result) {
        // Replies that are not a JSONObject are ignored. On status 0 the new live_status is stored
        // before playback so that playMedia takes the matching branch, and an empty media_url_app
        // does nothing. A non-zero status goes to handlePlayError with that status as the code.
        if (result instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) result;
            int statuscode = jsonObject.optInt("statuscode");
            if (statuscode == 0) {
                String url = jsonObject.optJSONObject("data").optString("media_url_app");
                liveStatus = jsonObject.optJSONObject("data").optInt("live_status");
                if (!TextUtils.isEmpty(url)) {
                    mediaUrl = url;
                    // Playback is posted through handler 50 ms later. Once onDestroy has nulled
                    // handler, the reply is treated as error -100 instead.
                    if (handler != null)
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (JinshanPlayerFragment.this == null)
                                    return;
                                LogUtils.log(">>>>>>> get media url succeed");
                                playMedia(mediaUrl);
                            }
                        }, 50);
                    else handlePlayError(-100);

                }
            } else
                handlePlayError(statuscode);
        }
    }

    public void playMedia(String mediaUrl) {
        // With status 1 and no address, the address is fetched first, and handleMediaUrlResponse
        // calls back here with it.
        if (liveStatus == 1 && TextUtils.isEmpty(mediaUrl)) {
            requestMediaUrl();
            return;
        }
        // Replays never start here. onPlayerResume starts them from the url kept by setMediaUrl.
        if (activity.getReplayId() != 0)
            return;
        switch (liveStatus) {
            case 1:
	            loadingText.setText(R.string.loading_anim_tex);
	            loadingText.setVisibility(View.VISIBLE);
	            loadingLayout.setVisibility(View.VISIBLE);
                // If starting throws, a dialog is shown whose button finishes the activity.
                try {
                    this.mediaUrl = mediaUrl;
                    if (this.mediaUrl == null) {
                        LogUtils.log("start get media url");
                        requestMediaUrl();
                    } else {
                        if (TextUtils.isEmpty(this.mediaUrl)) {
                            requestMediaUrl();
                        } else
                            player.startPlaying(activity.getRoomId(),this.mediaUrl,true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showCustomDialog(activity, null, "播放器异常，请退出重试", null,
                            0, getString(R.string.positive),
                            activity.getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
                                @Override
                                public void userAction(boolean positive) {
                                    activity.finish();
                                }
                            }, true);
                }
                break;
            case 2:
                // Statuses 2 and 3 both release the player and fade the overlay in only when it is
                // not already shown. They differ only in the text.
                player.release();
                if (!loadingLayout.isShown()) {
                    Animation animation = AnimationUtils
                            .loadAnimation(context, R.anim.in_alpha);
                    loadingLayout.startAnimation(animation);
                }
                loadingText.setText(R.string.zanli_anim_tex);
                loadingText.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                player.release();
                if (!loadingLayout.isShown()) {
                    Animation animation = AnimationUtils
                            .loadAnimation(context, R.anim.in_alpha);
                    loadingLayout.startAnimation(animation);
                }
                loadingText.setText(R.string.offline_anim_tex);
                loadingText.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setMediaUrl(String mediaUrl) {
        try {
            // The url is kept even when empty, and only a toast is shown in that case.
            this.mediaUrl = mediaUrl;
            if (TextUtils.isEmpty(this.mediaUrl))
                Utils.showToast(context, "地址错误");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void handlePlayError(int code) {
        // Nothing is done once the fragment is detached.
        if (isDetached())
            return;
        // Errors one to three each schedule message 0, a new address request, 2 s later. The
        // fourth error without a first frame between them (retryCount already 3) reports the code
        // and url and shows a dialog that finishes the activity.
        if(retryCount < 3) {
            retryCount++;
            if (handler != null)
                handler.sendEmptyMessageDelayed(0, 2000);
            if(loadingLayout == null)
                return;
            if (!loadingLayout.isShown()) {
                Animation animation = AnimationUtils
                        .loadAnimation(context, R.anim.in_alpha);
                loadingLayout.startAnimation(animation);
            }
        } else {
            ErrorReporter.report("拉流失败,错误码=" + code + ",流地址=" + mediaUrl);
            Utils.showCustomDialog(activity, null, "拉流错误，请重试", null,
                    0, getString(R.string.positive),
                    activity.getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
                        @Override
                        public void userAction(boolean positive) {
                            activity.finish();
                        }
                    }, true);
        }
        // Both branches end with the loading text shown, including the final one behind the
        // dialog.
        loadingText.setText(R.string.loading_anim_tex);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void stopPlayer() {
        if (player != null) {
            player.release();
        }
        // Reset so that the next onPlayerResume starts the stream again, and pending address
        // retries are cancelled as well.
        replayStarted = false;
        if(handler != null)
            handler.removeMessages(0);
    }

    @Override
    public void loadData() {
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onPlaybackStart() {

    }

    public void onPlaybackStop() {
    }

    /**
     * Pause and resume call the player directly, so initPlayer must already have run.
     */
    public void onPlayerPause() {
        player.pause();
    }

    /** Replays: the first tap plays the address that setMediaUrl kept, later taps resume it. */
    public void onPlayerResume() {
        player.resume();
        if (!replayStarted) {
            replayStarted = true;
            player.startPlaying(activity.getRoomId(), mediaUrl, true);
        }
    }

    public void onPlayerRelease() {
    }

    /**
     * Replays: the seek bar position the user moved to. LivePlayer pulls streams and cannot seek,
     * so the position is only kept here.
     */
    public void seekTo(int position) {
        replayPosition = position;
    }

    /** Replays: the position shown as played so far. */
    public void updateProgress(int position) {
        replayPosition = position;
    }

    // 0：重新获取播放地址；1：查询播放器状态
    private Handler handler = new Handler() {
        // handlePlayError posts message 0 with a 2 s delay. onDestroy removes all messages, and
        // stopPlayer removes message 0.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    requestMediaUrl();
                    break;
                case 1:
                    getPlayerStatus(0);
                    break;
            }
        }
    };


}
