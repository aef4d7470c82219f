/*
 * Shows a captured photo and lets the user record an optional voice note before moving on to the
 * upload screen. onCreate reads the photo path, a caller type code and a finish-mode flag from the
 * intent extras, and loads the recording limit from AppConfig. init then binds the views and
 * decodes the picture. A tap on the record image starts AudioPlayer2, whose per-second callbacks
 * advance the minutes and seconds counters shown in the elapsed/limit label; a later tap or
 * reaching the limit stops it and forwards the audio and photo paths. canRecord is the shared flag
 * that decides which branch a tap takes.
 */
package com.alsania.ui.takepicture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mifeng.ui.R;
import com.alsania.data.AppConfig;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.audio.record.AudioPlayer2;

import java.util.Formatter;
import java.util.Locale;

public class PictureAcitivityPreview extends BaseActivity implements
		View.OnClickListener {
	private Button navLeftButton;
	private TextView titleView;
	private ImageView pictureView;
	private ImageView volumeView;
	private ImageView takeAudioView;
	private ImageView skipView;
	private String picPath,audioPath;
	private Bitmap bitmap;
	// 录音限制参数
	private int maxDuration=300;

	/**
	 * putVideoType comes from the "isPutvideo" extra and is passed on to the upload screen; in
	 * showExitDialog the values 2 and 3 choose the retake screen's "classname" extra. minutes is
	 * the elapsed-minute counter advanced by addSecond.
	 */
	private int putVideoType,minutes;

	private AudioPlayer2 recorder;
	/**
	 * startTime is set when recording starts and clickTime on every tap of the record image; their
	 * difference decides whether a stop tap is accepted (more than 2000 ms).
	 */
	private long startTime, clickTime;
	/**
	 * True while idle; false from the tap that starts recording until a stop or the error callback
	 * sets it back, and onDestroy reads it to stop a recorder still running.
	 */
	private boolean canRecord = true;

	private float volume;
	private AnimationDrawable audioAnimation;

	/**
	 * From the "isfinish" extra, default false; when true, back closes the screen without the
	 * retake dialog.
	 */
	private boolean isFinishMode;

	private TextView remainTimeView;// 录音剩余时间
	private TextView recordTimeView;// 录音时长

	/**
	 * Shared buffer for formatDuration, which clears it before each format because Formatter
	 * appends.
	 */
	private StringBuilder formatBuilder;
	private Formatter formatter;
	/**
	 * Starts at -1 so the first addSecond call brings it to 0.
	 */
	private int seconds=-1;

	// 声音变化Handler
	private Handler volumeHandler = new Handler() {
		public void handleMessage(Message msg) {
			volume = (Float) msg.obj;
			switch ((int) volume) {
			case 0:
				volumeView.setImageResource(R.drawable.amp1);
				break;
			case 1:
				volumeView.setImageResource(R.drawable.amp2);
				break;
			case 2:
				volumeView.setImageResource(R.drawable.amp3);
				break;
			case 3:
				volumeView.setImageResource(R.drawable.amp4);
				break;
			case 4:
				volumeView.setImageResource(R.drawable.amp5);
				break;
			case 5:
				volumeView.setImageResource(R.drawable.amp6);
				break;
			case 6:
				volumeView.setImageResource(R.drawable.amp7);
				break;
			case 9:
				volumeView.setImageResource(R.drawable.amp8);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.picture_audio_preview);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle.containsKey("picPath")) {
			picPath = bundle.getString("picPath");
		}
		if (bundle.containsKey("isPutvideo")) {
			putVideoType = bundle.getInt("isPutvideo");
		}
		isFinishMode = bundle.getBoolean("isfinish", false);
		
		AppConfig appConfig = AppConfig.getInstance();
		// Config group 132, key "max_duration", read as seconds; for example "60" gives a
		// 60-second limit and a "/01:00" label, while a non-numeric value makes parseInt throw.
		if (!TextUtils.isEmpty(appConfig.getConfigValue(132, "max_duration"))) {
			maxDuration = Integer.parseInt(appConfig.getConfigValue(132, "max_duration"));
		}else{
			maxDuration = 130;
		}
		if (!TextUtils.isEmpty(appConfig.getConfigValue(132, "min_duration"))) {
			Integer.parseInt(appConfig.getConfigValue(132, "min_duration"));
		}
		recorder = new AudioPlayer2(this);
		//初始化语音毫秒拼接器
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		// init must run after setContentView, because it looks up views in that layout, and after
		// picPath is read, because it decodes the picture.
		init();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 加载图片Bitmap
	 */
	public Bitmap loadBitmap() {
		// Keeps the decoded bitmap in the field so onDestroy can recycle it; returns null when no
		// path was given, and decodeFile also returns null for an unreadable file, leaving the
		// view empty.
		if (picPath != null) {
			bitmap = BitmapFactory.decodeFile(picPath);
			return bitmap;
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		// A recording still running when the screen is destroyed is stopped, and its file path is
		// ignored, so nothing is forwarded.
		if (!canRecord) {
			recorder.stopRecord(new AudioPlayer2.RecordFileCallback() {

				@Override
				public void onRecordFinished(String path) {
				}
			});
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		// Drops the view's reference so it does not keep the recycled bitmap.
		pictureView.setImageBitmap(null);
		super.onDestroy();
	}

	/**
	 * 重写返回按钮的功能
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断按下的是否为返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The dialog is shown and the key is consumed here. In finish mode only
			// super handles it.
			if(!isFinishMode){
				showExitDialog();
				return true;
			}
		}
		// Repeats, other keys, and back in finish mode fall through to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void init() {
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(R.string.picture_preview_title);
		pictureView = (ImageView) findViewById(R.id.iv_picture_preview);
		volumeView = (ImageView) findViewById(R.id.iv_audio_volume);
		takeAudioView = (ImageView) findViewById(R.id.iv_take_audio);
		skipView = (ImageView) findViewById(R.id.iv_picture_skip);

		// 初始化剩余时间
		remainTimeView = (TextView) findViewById(R.id.tv_audio_last_time);

		recordTimeView = (TextView) findViewById(R.id.tv_startcorder_time);
		

		// 加载图片文件
		pictureView.setImageBitmap(loadBitmap());

		navLeftButton.setOnClickListener(this);
		takeAudioView.setOnClickListener(this);
		skipView.setOnClickListener(this);
	}

	/**
	 * On confirm, opens TakePictureActivity with "classname" set to "ActvyPersonActivity" for type
	 * 2 or "ApplyActivity" for type 3, with no extra otherwise, and then finishes. Declining
	 * leaves the user on this screen.
	 */
	private void showExitDialog() {
		Utils.showCustomDialog(this, getString(R.string.prompt),
				getString(R.string.is_tackphoto_new), getString(R.string.not),
				getResources().getColor(R.color.custom_dialog_negative),
				getString(R.string.right),
				getResources().getColor(R.color.custom_dialog_positive),
				new UserActionListener() {

					@Override
					public void userAction(boolean isPositive) {
						// 返回拍照页面
						if (isPositive) {
							if (putVideoType == 2) {
								// 返回到活动页面
								Intent intent = new Intent(
										PictureAcitivityPreview.this,
										TakePictureActivity.class);
								intent.putExtra("classname", "ActvyPersonActivity");
								startActivity(intent);
							}else if(putVideoType == 3){
								Intent intent = new Intent(
										PictureAcitivityPreview.this,
										TakePictureActivity.class);
								intent.putExtra("classname", "ApplyActivity");
								startActivity(intent);
							}else {
								Intent intent = new Intent(
										PictureAcitivityPreview.this,
										TakePictureActivity.class);
								startActivity(intent);
							}
							finish();
						}
					}
				}, true);
	}

	/**
	 * 录音计时：每次回调秒数加一，满一分钟进位
	 */
	public void addSecond(int second) {
		// One step per call; for example, with seconds at 59 and minutes at 1 the next call gives
		// 0 and 2.
		seconds++;
		if(seconds>=60)
		{
			seconds = 0;
			minutes++;
		}
	}
	
	/**
	 * Pads a single digit, so 7 gives "07" and 12 gives "12".
	 */
	private String twoDigits(int n) { 
	  if ((n / 10) == 0) {
	    return "0" + n;
	  }
	  else {
	    return "" + n;
	  }
	}
	 
	/**
	 * For example, 130 gives "02:10" and 3725 gives "1:02:05"; the hour field appears only when it
	 * is above zero.
	 */
	private String formatDuration(int totalSeconds) {
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours   =  totalSeconds / 3600;

	    formatBuilder.setLength(0);
	    return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
	        : formatter.format("%02d:%02d", minutes, seconds).toString();
	}

	/**
	 * 开始录制语音
	 */
	private void startRecording() {
		recorder.startRecord(new AudioPlayer2.RecordCallback() {

			@Override
			public void onSecond(int second) {
				// 记录秒
				addSecond(second);
				// View updates are posted with runOnUiThread, so they run on the main thread
				// whatever thread calls onSecond.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						
						recordTimeView.setText(twoDigits(minutes) + ":" + twoDigits(seconds) + "/" + formatDuration(maxDuration)); // 显示时长
						// The remaining time is maxDuration minus the elapsed seconds. With a 130
						// s limit at 2:01 elapsed, 9 remain and the warning shows; at exactly 0
						// the recording stops and is handed off just as a manual stop is.
						if (maxDuration - (seconds+minutes*60) > 0
								&& (maxDuration - (seconds+minutes*60)) <= 10) { // 判断剩余时间
							// 控件显示
							remainTimeView.setVisibility(View.VISIBLE);
							remainTimeView
									.setText(getString(R.string.record_time_remain)
											+ (maxDuration - (seconds+minutes*60))
											+ getString(R.string.record_time_remain2));
						} else if (maxDuration - (seconds+minutes*60) == 0) { // 录制已经满最大时长
							// 停止录制
							recorder.stopRecord(new AudioPlayer2.RecordFileCallback() {

								@Override
								public void onRecordFinished(String path) {
									audioPath = path;
									// 跳转到上传页面连同照片路径
									final Intent intent = new Intent(
											PictureAcitivityPreview.this,
											PictrueUploadActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("audiopath", audioPath);
									bundle.putString("picPath", picPath);
									bundle.putInt("isPutvideo", putVideoType);
									intent.putExtras(bundle);
									startActivity(intent);
									// 控件初始化
									remainTimeView.setVisibility(View.GONE);
									recordTimeView.setVisibility(View.GONE);
									volumeView.setVisibility(View.GONE);
									audioAnimation.stop();
									canRecord = true;
									finish();// 关闭当前页面
								}
							});
						}
					}

				});
			}

			@Override
			public void onError(int errorCode, final String errorMsg) {
				// Resets the counters to their starting -1 and 0 and restores the idle views, so
				// the next tap starts a fresh recording.
				LogUtils.logInfo("PictureAcitivityPreview", "second = " + "Error");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(PictureAcitivityPreview.this, errorMsg, Toast.LENGTH_SHORT).show();
						canRecord = true;
						seconds = -1;
						minutes = 0;
						if (audioAnimation != null) {
							audioAnimation.stop();
						}
						navLeftButton.setEnabled(true);
						skipView.setEnabled(true);
						skipView.setVisibility(View.VISIBLE);
						volumeView.setVisibility(View.GONE);
						recordTimeView.setVisibility(View.GONE);
						remainTimeView.setVisibility(View.GONE);
					}
				});
			}
		}, maxDuration * 1000, new AudioPlayer2.VolumeCallback() {

			// Each level goes through volumeHandler, which updates the meter image.
			@Override
			public void onVolumeChanged(float volume) {
				// 发送当前音量
				Message msg = volumeHandler.obtainMessage();
				msg.obj = volume;
				volumeHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same choice as the back key: the dialog normally, a plain finish in finish mode.
		case R.id.btn_nav_left:
			if(!isFinishMode){
				showExitDialog();
			}else{
				finish();
			}
			break;
		case R.id.iv_picture_skip:
			// Forwards the photo without audio, together with the finish-mode flag.
			Intent intent = new Intent(PictureAcitivityPreview.this,
					PictrueUploadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("picPath", picPath);
			bundle.putInt("isPutvideo", putVideoType);
			bundle.putBoolean("isfinish", isFinishMode);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		case R.id.iv_take_audio:
			clickTime = System.currentTimeMillis();
			// canRecord is set back to true only when a recording ends, so while recording every
			// later tap goes to the stop branches.
			if (canRecord) { // 可以录音
				startTime = System.currentTimeMillis();
				canRecord = false;
				// 开始显示动画
				takeAudioView.setImageResource(R.anim.audio_animation);
				audioAnimation = (AnimationDrawable) takeAudioView
						.getDrawable();
				if (audioAnimation.isRunning()) {
					audioAnimation.stop();
				}
				audioAnimation.start();

				// 设置跳过按钮、返回按钮状态
				navLeftButton.setEnabled(false);
				skipView.setEnabled(false);

				// 控件设置初始化
				skipView.setVisibility(View.GONE);
				volumeView.setVisibility(View.VISIBLE);
				recordTimeView.setVisibility(View.VISIBLE);
				// 开始录音. Started last, so an onError from a failed start resets the views set above.
				startRecording();
			} else if (clickTime - startTime > 2000) {// 录音大于2秒
				// 停止录音并跳转上传页面
				recorder.stopRecord(new AudioPlayer2.RecordFileCallback() {

					@Override
					public void onRecordFinished(String path) {
						// Hands the recorded file, the photo path and the type code to the upload
						// screen, resets the recording views, and closes this screen.
						audioPath = path;
						// 跳转到上传页面连同照片路径
						final Intent intent = new Intent(
								PictureAcitivityPreview.this,
								PictrueUploadActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("audiopath", audioPath);
						bundle.putString("picPath", picPath);
						bundle.putInt("isPutvideo", putVideoType);
						intent.putExtras(bundle);
						startActivity(intent);
						// 控件初始化
						remainTimeView.setVisibility(View.GONE);
						recordTimeView.setVisibility(View.GONE);
						volumeView.setVisibility(View.GONE);
						audioAnimation.stop();
						canRecord = true;
						finish();// 关闭当前页面
					}
				});
			} else { // 录音时间过短
				// A stop tap within 2 s of the start does not stop the recorder, and canRecord
				// stays false, so a tap after the 2 s have passed stops it.
				Toast.makeText(this, R.string.time_so_short, Toast.LENGTH_SHORT)
						.show();

				// 设置跳过按钮、返回按钮状态
				navLeftButton.setEnabled(true);
				skipView.setEnabled(true);

				// 控件设置初始化
				volumeView.setVisibility(View.VISIBLE);
				skipView.setVisibility(View.GONE);
				recordTimeView.setVisibility(View.VISIBLE);

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh(Object... objects) {

	}

}
