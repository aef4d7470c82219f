/*
 * Runs the camera preview and outgoing live stream for an audio show activity, and reacts to bus
 * commands and media events to start the stream, start a linked call, change the layout and adjust
 * beauty settings. Starting a stream goes through a room status request. Its response supplies the
 * push URL and the push type used by the watermark, and a single background thread waits until the
 * fragment has resumed, then either starts the plain stream or posts START_RTC, which leads back
 * into startPush. Errors from the camera view pass through the main-thread handler into
 * retryRequest, which repeats the status request up to ten times and then shows a dialog that ends
 * the show.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.event.MediaEvent;
import com.media.beauty.filter.param.EffectCallback;
import com.media.effect.model.EffectListener;
import com.media.zego.ZegoEngine;
import com.media.laifeng.StreamConfigProvider;
import com.media.laifeng.handler.StreamHandler;
import com.media.laifeng.render.watermark.WatermarkImage;
import com.media.laifeng.render.watermark.WatermarkItem;
import com.media.laifeng.ui.CameraLivingView;
import com.mifeng.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.helper.ToastHelper;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.show.command.EventMessage;
import com.alsania.show.command.RtcCommand;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.NoticeDialog;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class JinshanPushFragment extends BaseFragment {

  /**
   * Codes read by the handler below; any other code falls to its default branch, which shows the
   * message text as a toast.
   */
  private static final int HANDLE_WHAT_LIVE_SUCC = 1;
  private static final int HANDLE_WHAT_VIDEO_INIT_DONE = 2;
  private static final int HANDLE_WHAT_PUSH_READY = 1001;
  private static final int HANDLE_WHAT_IGNORED = 9997;
  private static final int HANDLE_WHAT_LIVE_ERROR = 9999;

  private Context context;
  private CameraLivingView livingView;
  private StreamConfigProvider liveConfig;
  /**
   * True between startPush and stopPush, so repeated startPush calls do not start a second call.
   */
  private boolean pushStarted;

  /**
   * Set while a linked call runs; updateLayout returns without change while it is set.
   */
  private boolean layoutLocked;
  private PhoneCallListener phoneStateListener;
  private NoticeDialog dialog;

  private boolean halfScreen;
  private AudioShowActivity activity;
  /**
   * Stays -1 until a status response's push URL matches one of three substrings; passed to
   * createTimeBitmap for the second watermark.
   */
  private int pushType = -1;
  /**
   * Filled from the status response; startPush and restartPush send a status request instead of
   * pushing while it is empty.
   */
  private String pushMediaUrl;

  /**
   * onCreate reads both arguments back, so the fragment must be built here: with the bare
   * constructor getArguments returns null and onCreate throws.
   */
  public static JinshanPushFragment newInstance(String qualitySetting, boolean isHalfOrFull) {
    JinshanPushFragment fragment = new JinshanPushFragment();
    Bundle args = new Bundle();
    args.putString("quality", qualitySetting);
    args.putBoolean("halfOrFull", isHalfOrFull);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The application context is used for inflation, asset reading and the status request.
    context = getActivity().getApplicationContext();
    Bundle args = getArguments();
    halfScreen = args.getBoolean("halfOrFull");
    liveConfig = new StreamConfigProvider();
    liveConfig.setQuality(args.getString("quality"));
    // Both subscriber methods below run on the main thread; the registration is undone in
    // onDestroy.
    EventBus.getDefault().register(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected View createContentView() {
    return View.inflate(context, R.layout.camera_activity, null);
  }

  @Override
  protected void initViews() {
    // The host must be an AudioShowActivity or this cast throws; initCamera must run first because
    // initListeners attaches to the view it looks up.
    activity = ((AudioShowActivity) getTaskHost());
    initCamera();
    initListeners();
  }

  private void initCamera() {
    StreamHandler.setEnabled(true);
    livingView = (CameraLivingView) findContentView(R.id.liveView);
    // updateLayout returns early while livingView is null, so it must follow the lookup above.
    updateLayout(halfScreen);
    livingView.prepare(
        liveConfig, (TextureView) findContentView(R.id.remoteUserView));
    livingView.startPreview();
    // The 10 dp rounded outline only clips drawing because clipToOutline is enabled on the next
    // line.
    livingView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dpToPx(10.0F)));
    livingView.setClipToOutline(true);
    // pushType is still -1 here; handlePkStatusResponse and the full-screen layout event add the
    // watermarks again.
    addWaterMarks();
  }

  private void initListeners() {
    phoneStateListener = new PhoneCallListener();
    TelephonyManager tm =
        (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    // Lets the view react to ringing and idle call states; onDestroy stops it with LISTEN_NONE.
    tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    livingView.setLivingStartListener(
        new CameraLivingView.LivingStartListener() {
          @Override public void onInitDone() {
            // Each callback returns when the activity is gone, so late engine callbacks after
            // finishing do nothing.
            if (!Utils.isActivityAlive(activity)) {
              return;
            }
            handler.obtainMessage(HANDLE_WHAT_VIDEO_INIT_DONE, "KSYVIDEO_INIT_DONE").sendToTarget();
          }

          @Override public void onError(int error) {
            if (!Utils.isActivityAlive(activity)) {
              return;
            }
            // After onDestroy has nulled the handler, an error skips the retry path and goes
            // straight to the dialog.
            errorCode = error;
            streamStarted = false;
            if (handler != null) {
              handler.obtainMessage(HANDLE_WHAT_LIVE_ERROR, "").sendToTarget();
            } else {
              showErrorDialog();
            }
          }

          @Override public void onStreamStarted() {
            if (!Utils.isActivityAlive(activity)) {
              return;
            }
            // A later START_STREAM command with true sees this flag and re-sends success instead
            // of requesting status again.
            streamStarted = true;
            handler.obtainMessage(HANDLE_WHAT_LIVE_SUCC, "start stream succ").sendToTarget();
          }
        });
  }

  private void showErrorDialog() {
    // Repeated failures give one dialog: it returns while the activity is finishing or an earlier
    // dialog is still showing.
    if (activity == null || activity.isFinishing()) {
      return;
    }
    if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
      return;
    }
    // An errorCode of 0 uses the string resource; any other code gives fixed text with the number
    // appended, e.g. 5 ends in ":5".
    String msg = errorCode == 0 ? activity.getResources().getString(R.string.push_exception_tex) : "直播异常，请检查网络环境 错误码:" + errorCode;
    dialog = Utils.showNoticeDialog(
        activity, null, msg, null, 0, getString(R.string.positive), activity.getResources().getColor(R.color.custom_dialog_positive),
        new UserActionListener() {
          // The click value is ignored: either way the activity reports its end status and
          // finishes.
          @Override public void userAction(boolean click) {
            activity.sendEndStatus();
            activity.finish();
          }
        },
        false);
  }


  /**
   * Last code from onError; 0 means none has been reported.
   */
  private int errorCode = 0;
  /**
   * Counts consecutive status retries; reset by the success and video-init messages.
   */
  private int retryCount = 0;
  /**
   * Written on the main thread and read by the polling thread, hence volatile; onPause never
   * clears it.
   */
  private volatile boolean resumed = false;

  @Override
  public void onResume() {
    super.onResume();
    livingView.resumePreview();
    resumed = true;
  }

  @Override
  public void onPause() {
    super.onPause();
    if (livingView != null) {
      livingView.pausePreview();
    }
  }

  /**
   * Set true by onStreamStarted and false by onError.
   */
  private boolean streamStarted = false;
  private boolean unusedFlag = false;
  private boolean unusedEnabledFlag = true;

  @Override
  public void onDestroy() {
    super.onDestroy();
    // 释放所有资源
    livingView.release();
    // shutdownNow interrupts a poll sleeping in pollPkStatus; the interrupt ends its loop through
    // the catch.
    executor.shutdownNow();
    TelephonyManager tm =
        (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    phoneStateListener = null;
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      // With the handler null, handlePkStatusResponse schedules no more polls and onError shows
      // the dialog directly.
      handler = null;
    }
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void getMessage(RtcCommand command) {
    RtcCommand.Flag flag = command.getFlag();
    switch (command.getCommand()) {
      // params[0] true clears the failure flag and either re-reports success or asks for status;
      // false streams to the URL in params[1], or else marks failure so the poll calls retryStream
      // instead of startStream.
      case START_STREAM:
        if ((Boolean) command.getParams()[0]) {
          streamFailed = false;
          if (streamStarted) {
            handler.obtainMessage(HANDLE_WHAT_LIVE_SUCC, "start stream succ").sendToTarget();
          } else {
            onPushReady();
            requestPkStatus();
          }
        } else {
          if (command.getParams()[1] != null) {
            onUrlReceived((String) command.getParams()[1]);
          } else {
            streamFailed = true;
            requestPkStatus();
          }
        }
        break;
      case START_RTC:
        // params[0] is the channel name, as built in pollPkStatus.
        startPush((String) command.getParams()[0]);
        break;
      case START_GAME_RTC:

        // Values are inserted as they are, e.g. 5 and 60 give
        // {"channel":5,"duration":60,"isChangeGameType":false}.
        String game_options="{\"channel\":"+command.getParams()[0]+",\"duration\":"+command.getParams()[1]+",\"isChangeGameType\":"+false+"}";
        activity.startPublishGame(game_options);

        break;
      case USE_FACE_UNITY_PROP:
        EffectListener effectListener = (EffectListener) command.getParams()[0];
        int id = (Integer) command.getParams()[1];
        livingView.setFaceUnityProp(effectListener);
        break;
      case SET_MUTE_AUDIO:
        // An enabled flag means sound on, so mute is its inverse.
        livingView.setAudioMuted(!flag.getEnabled());
        break;
      case SWITCH_CAMERA:
        livingView.switchCamera();
        break;
      case TOGGLE_TORCH:
        livingView.toggleTorch();
        break;
      default:
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onMediaEvent(MediaEvent event) {
    switch (event.getType()) {
      case IF_H5_DIALOG_RESUME:
        livingView.resumePreview();
        break;
      case BEAUTY_CHANGE: {
        EffectCallback callback = (EffectCallback) event.getParams()[0];
        livingView.setBeautyParams(callback);
      }
      break;
      case BEAUTY_RESET:
        livingView.resetBeauty();
        break;
      case BEAUTY_FILTER_NAME:
        livingView.setFilterName((String) event.getParams()[0]);
        livingView.setFilterLevel(((Float) event.getParams()[1]).floatValue());
        break;
      case BEAUTY_FILTER_VALUE:
        livingView.setFilterLevel(((Float) event.getParams()[0]).floatValue());
        break;
      case CHANGE_LAYOUT_TO_PK_MODE: {
        // 更换成小屏
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) livingView.getLayoutParams();
        // params[1] true fills the screen and returns before the corner change; otherwise mode 1
        // shrinks the view to half display width and half screen height below the PK margin with
        // square corners. Other modes leave the layout alone.
        int result = (int) event.getParams()[0];
        if ((boolean) event.getParams()[1]) {
          params.topMargin = 0;
          params.width = Utils.getScreenWidth();
          params.height = Utils.getScreenHeight();
          // -1 is FrameLayout's unspecified gravity, which places the child top-start.
          params.gravity = -1;
          livingView.setLayoutParams(params);
          return;
        }
        if (result == 1) {
          params.topMargin = Utils.getPkTopMargin();
          params.width = Utils.getDisplayWidth() / 2;
          params.height = Utils.getScreenHeight() / 2;
          params.gravity = -1;
          livingView.setLayoutParams(params);
          livingView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dpToPx(0.0F)));
        }
        break;
      }
      case CHANGE_LAYOUT_TO_FULL_SCREEN: {
        // 更换成全屏
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) livingView.getLayoutParams();
        params.topMargin = 0;
        params.width = Utils.getScreenWidth();
        params.height = Utils.getScreenHeight();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        livingView.setLayoutParams(params);
        livingView.setOutlineProvider(new RoundOutlineProvider(DensityUtils.dpToPx(10.0F)));
        // Posted so the watermarks are rebuilt after the current event finishes and the new layout
        // params are queued.
        livingView.post(() -> addWaterMarks());
        break;
      }
      case SHOW_RESET_DIALOG: {
        // The reset event is posted only when the dialog reports true.
        ToastHelper.showResetDialog(getContext(), JinshanPushFragment::postBeautyReset);
        break;
      }
      case BEAUTY_DIALOG_DISMISS:
        activity.showBottomBar();
        // Without network the bottom bar still shows, but nothing is uploaded and the dismiss
        // event is not forwarded.
        if (!Utils.isNetworkAvailable(ShowSelfApp.getAppContext())) {
          return;
        }
        String url =
            HttpRequest2.getUrl(String.format("v2/yrooms/%s/anchorBeautyParam", activity.getRoomId()), 1);
        RequestParams params = new RequestParams();
        // Each entry of the map in params[0] is copied into the request and posted to the room's
        // beauty endpoint with no result listener.
        Map<String, Object> beautyParams = (Map<String, Object>) event.getParams()[0];
        for (String key : beautyParams.keySet()) {
          params.put(key, beautyParams.get(key));
        }
        RequestOptions option = new RequestOptions(1);
        final HttpRequest2 httpRequestHelper =
            new HttpRequest2(url, params, option, ShowSelfApp.getAppContext());
        httpRequestHelper.post(null);
        EventBus.getDefault().post(new EventMessage(EventMessage.EventType.AUDIO_SHOW_ITEM_BEAUTY_DIALOG_DISMISS));
        break;
      default:
        break;
    }
  }

  private static void postBeautyReset(boolean result) {
    if (result) {
      EventBus.getDefault()
          .post(new MediaEvent(MediaEvent.LayoutEventType.RESET_BEAUTY));
    }
  }

  public void forwardTouchEvent(MotionEvent event) {
    livingView.handleTouchEvent(event);
  }

  /**
   * Sets an exact pixel size with unspecified gravity and, unlike updateLayout, ignores
   * layoutLocked.
   */
  public void setPreviewSize(int width, int height) {
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) livingView.getLayoutParams();
    params.width = width;
    params.height = height;
    params.gravity = -1;
    livingView.setLayoutParams(params);
  }

  @Override
  public void loadData() {

  }

  /**
   * Does nothing before initCamera or while a linked call holds the lock; both branches set a
   * full-screen, horizontally centred size.
   */
  public void updateLayout(boolean fullScreen) {
    if (livingView == null) {
      return;
    }
    if (layoutLocked) {
      return;
    }

    if (fullScreen) {
      // 更换成全屏
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) livingView.getLayoutParams();
      params.width = Utils.getScreenWidth();
      params.height = Utils.getScreenHeight();
      params.gravity = Gravity.CENTER_HORIZONTAL;
      livingView.setLayoutParams(params);
    } else {
      // 更换成全屏
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) livingView.getLayoutParams();
      params.width = Utils.getScreenWidth();
      params.height = Utils.getScreenHeight();
      params.gravity = Gravity.CENTER_HORIZONTAL;
      livingView.setLayoutParams(params);

    }
  }

  /**
   * Only ringing and idle are forwarded; off-hook falls to the default branch.
   */
  private class PhoneCallListener extends PhoneStateListener {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      super.onCallStateChanged(state, incomingNumber);
      switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:
          if (livingView != null) {
            livingView.onCallIdle();
          }
          break;
        case TelephonyManager.CALL_STATE_RINGING:
          if (livingView != null) {
            livingView.onCallRinging();
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Built with the no-argument constructor, so it binds to the looper of the thread creating the
   * fragment; messages with a null obj are dropped, which is why every send passes a string.
   */
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {

      if (msg == null || msg.obj == null) {
        return;
      }
      String obj = msg.obj.toString();
      switch (msg.what) {
        case HANDLE_WHAT_PUSH_READY:
          onPushReady();
          break;
        case HANDLE_WHAT_IGNORED:
          break;
        case HANDLE_WHAT_LIVE_ERROR:
          // An error triggers another status request, not a direct restart.
          retryRequest();
          break;
        case HANDLE_WHAT_LIVE_SUCC:
          retryCount = 0;
          activity.onPushSucceeded();
          break;
        case HANDLE_WHAT_VIDEO_INIT_DONE:
          activity.isRecording = true;
          retryCount = 0;
          break;

        default:
          Utils.showToast(obj);
          break;
      }
    }
  };

  /**
   * One thread, so polls run one after another, never at once.
   */
  ExecutorService executor = Executors.newSingleThreadExecutor();

  /**
   * Adds two 60x55 dp watermarks: a bundled asset image at (0,20) and a bitmap generated from the
   * room id and pushType at (15,20). Any exception is printed and swallowed so callers continue.
   */
  private void addWaterMarks() {

    //创建一个WatermarkImage，可设置自己的bitmap和尺寸
    try {

      AssetManager assetManager = context.getAssets();
      InputStream ims = null;
      try {
        ims = assetManager.open("water_mifeng.png");
      } catch (IOException e) {
        e.printStackTrace();
      }
      Bitmap bitmapImage = BitmapFactory.decodeStream(ims);
      if (ims != null) {
        try {
          ims.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      WatermarkImage watermarkImage = new WatermarkImage(bitmapImage, DensityUtils.dpToPx(60.0F), DensityUtils.dpToPx(55.0F));
      watermarkImage.setPosition(0, 20);
      //创建WatermarkItem，并设置其名称和WatermarkImage
      WatermarkItem watermarkLayer = new WatermarkItem();
      watermarkLayer.setName("waterMarkImg");
      watermarkLayer.setImage(watermarkImage);
      livingView.addWatermark(watermarkLayer);
      int width = DensityUtils.dpToPx(60.0F);
      int height = DensityUtils.dpToPx(55.0F);
      Bitmap timeBitema = Utils.createTimeBitmap(activity.getRoomId(), pushType, width, height);
      WatermarkImage watermarkImage2 = new WatermarkImage(timeBitema, width, height);
      watermarkImage2.setPosition(15, 20);
      //创建WatermarkItem，并设置其名称和WatermarkImage
      WatermarkItem watermarkLayer2 = new WatermarkItem();
      watermarkLayer2.setName("waterTime");
      watermarkLayer2.setImage(watermarkImage2);
      livingView.addWatermark(watermarkLayer2);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * An empty URL falls back to the status request.
   */
  public void onUrlReceived(String url) {
    if (!TextUtils.isEmpty(url)) {
      startStreamWithUrl(url);
    } else {
      requestPkStatus();
    }
  }

  private void startStreamWithUrl(String url) {
    livingView.startStream(activity.getRoomId() + "", url);
  }

  /**
   * Only one status request may be in flight; the flag is cleared in its finish listener.
   */
  private boolean statusRequesting = false;

  private void requestPkStatus() {
    if (statusRequesting) {
      return;
    }
    statusRequesting = true;


    RequestParams params = new RequestParams();
    params.put("terminal", 2);
    RequestOptions option = new RequestOptions(1);
    String action = String.format("v2/yrooms/%s/pk/status", activity.getRoomId());
    String sec_sign_key = HttpRequest2.getUrl(action, 1);
    final HttpRequest2 httpRequestHelper = new HttpRequest2(sec_sign_key, params, option, context);
    httpRequestHelper.start(new OnRequestFinishListener() {
      @Override
      public void onRequestFinish(HttpRequest2 request, Object result) {
        // Cleared before handling so a retry inside handlePkStatusResponse can start a new
        // request.
        statusRequesting = false;
        handlePkStatusResponse(result);
      }
    });
  }

  private boolean streamFailed = false;

  /**
   * Success needs a JSONObject with statuscode 0, a data object and a non-empty pushMediaUrl; each
   * failed check calls retryRequest, while a non-JSON result does nothing. The first matching
   * substring sets pushType, and no match keeps the old value.
   */
  protected void handlePkStatusResponse(Object result) {
    if (result instanceof JSONObject) {
      JSONObject data = (JSONObject) result;
      if (data.optInt("statuscode") == 0) {
        JSONObject dataObj = data.optJSONObject("data");
        if (dataObj != null) {
          pushMediaUrl = dataObj.optString("pushMediaUrl");
          if (!TextUtils.isEmpty(pushMediaUrl)) {
            if (pushMediaUrl.contains("jspush")) {
              pushType = 1;
            } else if (pushMediaUrl.contains("zmypush")) {
              pushType = 3;
            } else if (pushMediaUrl.contains("alpush")) {
              pushType = 2;
            }
            addWaterMarks();
            if (handler != null && !executor.isShutdown()) {
              executor.submit(() -> pollPkStatus(data));
            }
          } else {
            retryRequest();
          }
        } else {
          retryRequest();
        }
      } else {
        retryRequest();
      }
    }
  }

  // 等页面 onResume 之后再推流或发起连麦
  private void pollPkStatus(JSONObject data) {
    // Runs on the executor thread and checks resumed every 3 seconds. Once resumed, a failed
    // stream retries on the UI thread; a live PK posts START_RTC, and anything else starts the
    // plain stream with the response's push URL.
    boolean goOn = true;
    while (goOn) {
      try {
        if (resumed) {
          if (streamFailed) {
            activity.runOnUiThread(() -> startPushUrl());
            return;
          }
          // All four must hold: type "PK", more than 2 seconds left, a positive id and inPk equal
          // to 1.
          if (data.optJSONObject("data").optString("linkMicType").equals("PK")
              && data.optJSONObject("data").optInt("remainSeconds") > 2
              && data.optJSONObject("data").optInt("id") > 0
              && data.optJSONObject("data").optInt("inPk") == 1) {

            // A non-zero refCmId names the channel, otherwise id: id 42 with refCmId 0 gives the
            // suffix 42.
            if (data.optJSONObject("data").optInt("refCmId") != 0) {
              EventBus.getDefault().post(new RtcCommand(RtcCommand.RtcAction.START_RTC,
                  "mifeng_pk_" + data.optJSONObject("data").optInt("refCmId")));
            } else {
              EventBus.getDefault().post(new RtcCommand(RtcCommand.RtcAction.START_RTC,
                  "mifeng_pk_" + data.optJSONObject("data").optInt("id")));
            }
          } else {
            livingView.startStream(activity.getRoomId() + "", data.optJSONObject("data").optString("pushMediaUrl"));
          }
          goOn = false;
        } else {
          Thread.sleep(3000L);
        }
      } catch (Exception e) {
        e.printStackTrace();
        break;
      }
    }
  }

  /**
   * Runs on the UI thread from the poll and clears the failure flag after retrying.
   */
  private void startPushUrl() {
    livingView.retryStream(pushMediaUrl);
    streamFailed = false;
  }

  protected void retryRequest() {
    // Allows ten retries: at retryCount 10 the error dialog shows instead.
    if (retryCount < 10) {
      ++retryCount;
      requestPkStatus();
    } else {
      showErrorDialog();
    }
  }

  private int[] countdownImages = {R.drawable.start_count_3, R.drawable.start_count_2, R.drawable.start_count_1};

  public void onPushReady() {
  }

  /**
   * Without a push URL it only asks for status, and params are not kept for later.
   */
  public void restartPush(String params) {
    if (StringUtils.isEmpty(pushMediaUrl)) {
      requestPkStatus();
      return;
    }
    livingView.restartRtc(activity.getRoomId() + "", pushMediaUrl, params);
  }


  public void startPush(String params) {

    if (StringUtils.isEmpty(pushMediaUrl)) {
      requestPkStatus();
      return;
    }
    if (!pushStarted) {
      // If the engine reports hardware encoding, it switches to software before the call starts.
      if (ZegoEngine.getInstance().isHardwareEncoder()) {
        ZegoEngine.getInstance().useSoftwareEncoder();
      }
      livingView.startRtc(activity.getRoomId() + "", pushMediaUrl, params);
      // Locks the layout and marks the push started; later calls do nothing until stopPush.
      layoutLocked = true;
      pushStarted = true;
    }
  }

  public void stopPreview() {
    livingView.stopPreview();
  }

  public void stopPush() {
    if (pushStarted) {
      YJLiveShowFragment liveShowFragment = activity.liveShowFragment;

      if (ZegoEngine.getInstance().isHardwareEncoder()) {
        ZegoEngine.getInstance().useHardwareEncoder();
      }
      // Stopping the call unlocks the layout and allows startPush again.
      livingView.stopRtc();
      layoutLocked = false;
      pushStarted = false;
    }
  }


  /**
   * Rounds the corners of a rectangle placed at (0,0) with the width and height of the view's
   * visible global rect, so a partly hidden view gets an outline of only its visible size; a
   * radius of 0 gives square corners.
   */
  public static class RoundOutlineProvider extends ViewOutlineProvider {
    float radius;

    public RoundOutlineProvider(float radius) {
      this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
      Rect rect = new Rect();
      view.getGlobalVisibleRect(rect);

      int leftMargin = 0;
      int topMargin = 0;

      Rect selfRect = new Rect(leftMargin, topMargin, rect.right - rect.left - leftMargin, rect.bottom - rect.top - topMargin);

      outline.setRoundRect(selfRect, radius);
    }
  }
}
