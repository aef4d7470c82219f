/*
 * Review screen for a captured picture, with optional recorded audio, where the user picks one
 * tag, writes a caption of at most 50 characters and publishes. onCreate reads the paths and
 * launch mode from the intent extras and picks the tag list, and init then builds the views and
 * listeners. Publishing in modes 2 and 3 broadcasts the result to broadcastAction. Any other mode
 * hands the files to UploadService. Either way the screen then closes. The close button and the
 * back key offer to return to PictureAcitivityPreview.
 */
package com.alsania.ui.takepicture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.TagGridAdapter;
import com.alsania.data.AppConfig;
import com.alsania.data.ChoiceItem;
import com.alsania.service.UploadService;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ImageUtils;
import com.alsania.utils.LogUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.audio.record.AudioPlayer2;
import com.alsania.view.MyGridVeiw;

import java.io.File;
import java.util.ArrayList;

public class PictrueUploadActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bitmapView;// 缩略图

    private EditText describeEdit;// 描述文字

    private TextView maxNumberView;// 最大文字数

    /**
     * Caption limit that the text watcher enforces and that the remaining-count label counts down
     * from.
     */
    private int maxTextLength = 50;// 设置最大文字数量

    private RelativeLayout audioPlayLayout;// 点击播放音频区域

    private TextView audioTextView;// 显示音频时间

    private ImageView audioIconView;// 音频播放动画

    private Button leftButton, rightButton;// 左侧关闭按钮，右侧发表按钮
    private ArrayList<ChoiceItem> tagItems;
    private TagGridAdapter tagAdapter;

    private MyGridVeiw tagGrid;
    private TextView titleView;
    private LinearLayout backLayout;
    private RelativeLayout smallBitmapLayout;
    private RelativeLayout describeLayout;
    private int screenWidth;// 设备屏幕宽度
    private String selectedTag;
    private String[] tags;

    private AudioPlayer2 audioPlayer;
    private String audioPath = null;// 音频路径
    private String picPath = null;// 图片路径
    private Bitmap bitmap;
    private Bitmap thumbBitmap;// 压缩图片
    private int duration;// 音频时间
    /**
     * False from the moment playback starts until the prepared listener runs. While false, taps
     * pause or resume instead of restarting playback.
     */
    private boolean readyToPlay = true;// 防止音频点击播放，暂停响应太快
    private long lastClickTime;// 最后点击时间
    /**
     * Together with lastClickTime, this means a fresh play needs more than 1000 ms since the last
     * fresh play.
     */
    private long lastPlayTime;// 上次点击播放时间
    /**
     * A value of 0 enables the uploading, failure toasts. Any other value is passed to
     * UploadService.
     */
    private int aid;
    private AppConfig configManager;

    private boolean isFinish;
    /**
     * 从那个页面显上传图片
     */
    private int putVideoMode;
    /**
     * Static, so it keeps the action chosen at the last launch. A launch in a mode other than 2 or
     * 3 leaves the previous value unchanged.
     */
    public static String broadcastAction = "movableAction";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.putvideo);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras() is dereferenced without a check, so this screen expects to be started with
        // extras.
        if (bundle.containsKey("audiopath")) {
            audioPath = bundle.getString("audiopath");
        }
        if (bundle.containsKey("picPath")) {
            picPath = bundle.getString("picPath");
        }

        if (bundle.containsKey("isPutvideo")) {
            putVideoMode = bundle.getInt("isPutvideo");
        }
        isFinish = bundle.getBoolean("isfinish", false);

        if (putVideoMode == 3) {
            broadcastAction = "applyAction";
        } else if (putVideoMode == 2) {
            broadcastAction = "movableAction";
        }

        aid = intent.getIntExtra("aid", 0);
        audioPlayer = new AudioPlayer2(this);
        configManager = AppConfig.getInstance();
        String tag;
        // Tags come from config entry 131 as a comma-separated list, using act_photo_tag for modes
        // 2 and 3 and photo_tag otherwise. An empty value falls back to the bundled tags_array.
        if (putVideoMode == 3 || putVideoMode == 2) {

            tag = configManager.getConfig(131, 0, 0, "act_photo_tag");
        } else {
            tag = configManager.getConfig(131, 0, 0, "photo_tag");
        }

        if (!TextUtils.isEmpty(tag))
            tags = tag.split(",");
        else
            tags = getResources().getStringArray(R.array.tags_array);
        // When the player reports it is prepared, playback is stopped, the duration label and play
        // icon are restored, and readyToPlay goes back to true so the next tap restarts playback.
        audioPlayer.setPreparedListener(new AudioPlayer2.PreparedListener() {

            @Override
            public void onPrepared() {
                audioPlayer.stop();
                audioTextView.setText(duration + "\"");
                readyToPlay = true;
                audioIconView.setVisibility(View.VISIBLE);
                audioIconView.setBackgroundResource(R.drawable.play);

            }
        });
        // init runs before super.onCreate, so everything it needs (the layout and the tags) must
        // be set up above this line.
        init();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {

        // Only the compressed thumbnail is recycled here. The decoded full bitmap is left as it
        // is.
        if (thumbBitmap != null) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }

        super.onDestroy();
    }

    @Override
    public void init() {
        bitmapView = (ImageView) findViewById(R.id.iv_bitmap);
        describeEdit = (EditText) findViewById(R.id.et_video_discrible);
        maxNumberView = (TextView) findViewById(R.id.tv_max_number);
        audioPlayLayout = (RelativeLayout) findViewById(R.id.tv_auido_play);
        audioTextView = (TextView) findViewById(R.id.tv_audio_text);
        audioIconView = (ImageView) findViewById(R.id.picture_audio_bit);
        ((TextView) findViewById(R.id.tv_mannage_reminder)).setVisibility(View.GONE);
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(R.string.picture_preview_title);
        rightButton = (Button) findViewById(R.id.btn_nav_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.publish);

        describeEdit.setHint(R.string.write_you_wang_say);
        findViewById(R.id.rl_tags).setVisibility(View.VISIBLE);
        tagGrid = (MyGridVeiw) findViewById(R.id.gv_tag);
        backLayout = (LinearLayout) findViewById(R.id.ll_putvideo_back);
        smallBitmapLayout = (RelativeLayout) findViewById(R.id.rl_small_bitmap);
        describeLayout = (RelativeLayout) findViewById(R.id.rl_describe_parent);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Example: screenWidth 1080 with dpToPx(120) = 360 gives a back area height of (1080 +
        // 360) / 2 = 720 px.
        backLayout.getLayoutParams().height = (screenWidth + DensityUtils.dpToPx(this, 120.0F)) / 2;
        // With no tags, init stops here. The sizing, audio, image, caption and button listener
        // setup below is then never done.
        if (tags == null || tags.length == 0)
            return;
        tagItems = new ArrayList<ChoiceItem>();
        for (int i = 0; i < tags.length; i++) {
            ChoiceItem item = new ChoiceItem();
            item.label = tags[i];
            item.selected = false;
            // The first tag starts selected, so publishing without touching the grid still sends a
            // tag. count stores the item's index.
            if (i == 0) {
                item.selected = true;
            }
            item.count = i;
            tagItems.add(item);
        }
        tagAdapter = new TagGridAdapter(this, tagItems);
        tagGrid.setAdapter(tagAdapter);

        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every item before marking the tapped one keeps exactly one tag
                // selected.
                for (ChoiceItem choice : tagItems) {
                    choice.selected = false;
                }
                tagItems.get(position).selected = true;
                tagAdapter.notifyDataSetChanged();
            }
        });

        // Both boxes are half the screen width after 40 dp is subtracted, and slightly taller than
        // wide. With 1080 px and 40 dp = 120 px, each is 480 px wide and 600 px tall.
        smallBitmapLayout.getLayoutParams().height = (screenWidth + DensityUtils.dpToPx(this, 40.0F)) / 2;
        smallBitmapLayout.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(this, 40.0F)) / 2;
        describeLayout.getLayoutParams().height = (screenWidth + DensityUtils.dpToPx(this, 40.0F)) / 2;
        describeLayout.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(this, 40.0F)) / 2;
        // The audio row only appears, and only becomes clickable, when the recorded file still
        // exists. Otherwise the picture is treated as having no audio in the UI.
        if (audioPath != null && new File(audioPath).exists()) {
            // 播放音频
            LogUtils.logInfo("PictrueUploadActivity", "auidoPath = " + audioPath + "picPath = " + picPath);
            duration = audioPlayer.getDuration(this, Uri.parse("file://" + audioPath));
            audioPlayLayout.setVisibility(View.VISIBLE);
            audioTextView.setText(duration + "\"");
            audioPlayLayout.setOnClickListener(this);
            audioIconView.setVisibility(View.VISIBLE);

        }
        if (picPath != null) {
            bitmap = BitmapFactory.decodeFile(picPath);
            if (bitmap != null) {
                // The preview shows only the compressed copy. If decoding fails, the image view
                // stays empty.
                thumbBitmap = ImageUtils.compressBitmap(bitmap);
            }
        }
        if (thumbBitmap != null) {
            bitmapView.setImageBitmap(thumbBitmap);
        }
        describeEdit.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        describeEdit.addTextChangedListener(new TextWatcher() {

            private CharSequence lastText;// 当前编辑框的内容
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter can briefly show a negative value, for example -1 when a 51st
                // character arrives, before the trim below runs.
                int number = maxTextLength - s.length();
                maxNumberView.setText("" + number);
                selectionStart = describeEdit.getSelectionStart();
                selectionEnd = describeEdit.getSelectionEnd();
                // Removes the character just before the cursor and rewrites the text. setText
                // fires this watcher again on the shorter text. Example: typing a 51st character
                // at the end gives a selection of 51 to 51, so delete(50, 51) brings the length
                // back to 50.
                if (lastText.length() > maxTextLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    describeEdit.setText(s);
                    describeEdit.setSelection(tempSelection);
                }
            }
        });

    }

    // 停止播放
    @Override
    protected void onPause() {
        if (audioPlayer != null)
            audioPlayer.stop();
        super.onPause();
    }

    // 返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event, not auto-repeats, opens the exit dialog. The key is
        // still passed to the base class afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitDialog();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_auido_play:// 播放音频
                lastClickTime = System.currentTimeMillis();
                // A fresh play needs readyToPlay and more than 1 s since the last fresh play.
                // Example: a tap 600 ms after playing goes to the pause/resume branch.
                if (readyToPlay && lastClickTime - lastPlayTime > 1000) {
                    lastPlayTime = System.currentTimeMillis();
                    startAudioPlayback();
                    audioIconView.setBackgroundResource(R.drawable.pause);
                    readyToPlay = false;
                } else {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                        audioIconView.setBackgroundResource(R.drawable.play);
                    } else {
                        audioPlayer.resume();
                        audioIconView.setBackgroundResource(R.drawable.pause);
                    }
                }
                break;
            case R.id.et_video_discrible:// 输入框
                break;
            case R.id.btn_nav_right:// 右边发表按钮

                // A publish with audio needs both paths. A picture alone takes the next branch,
                // and a missing picture ends with a failure toast. All three branches close the
                // screen.
                if (picPath != null && audioPath != null) {
                    // Keeps the label of the selected item. The grid listener allows only one, so
                    // this is the single chosen tag.
                    for (ChoiceItem choice : tagItems) {
                        if (choice.selected)
                            selectedTag = choice.label;
                    }
                    // Modes 2 and 3 send the tag, caption, paths and duration to whoever listens
                    // on broadcastAction, and upload nothing from here.
                    if (putVideoMode == 2 || putVideoMode == 3) {

                        Intent dataIntent = new Intent();
                        dataIntent.setAction(broadcastAction);
                        dataIntent.putExtra("mTag", selectedTag);
                        dataIntent.putExtra("et_picture_discrible", describeEdit.getText().toString());
                        dataIntent.putExtra("auidoPath", audioPath);
                        dataIntent.putExtra("picPath", picPath);
                        dataIntent.putExtra("allTime", duration);
                        sendBroadcast(dataIntent);
                    } else {
                        uploadPicture(selectedTag, describeEdit.getText().toString(), audioPath, picPath, duration);
                        // Disabling the button guards against a second tap before finish takes
                        // effect.
                        rightButton.setEnabled(false);// 按钮不可用
                        if (aid == 0) {
                            Utils.showResToast(getApplicationContext(), R.string.photo_uploading);
                        }
                    }
                    finish();
                } else if (picPath != null) {// 没有音频上传图片
                    for (ChoiceItem choice : tagItems) {
                        if (choice.selected)
                            selectedTag = choice.label;
                    }
                    if (putVideoMode == 2 || putVideoMode == 3) {

                        Intent dataIntent = new Intent();
                        dataIntent.setAction(broadcastAction);
                        dataIntent.putExtra("mTag", selectedTag);
                        dataIntent.putExtra("et_picture_discrible", describeEdit.getText().toString());
                        dataIntent.putExtra("picPath", picPath);
                        sendBroadcast(dataIntent);

                    } else {
                        // Without audio, a null audio path and a duration of 0 are passed to the
                        // upload service.
                        uploadPicture(selectedTag, describeEdit.getText().toString(), null, picPath, 0);
                        rightButton.setEnabled(false);
                        if (aid == 0) {
                            Utils.showResToast(getApplicationContext(), R.string.photo_uploading);
                        }
                    }
                    finish();
                } else {
                    if (aid == 0) {
                        Utils.showResToast(getApplicationContext(), R.string.photo_upload_failed);
                    }
                    finish();
                }
                break;

            case R.id.btn_nav_left:// 左侧关闭
                showExitDialog();
                break;
        }
    }

    /**
     * 启动上传服务
     *
     * @param tag       标签
     * @param note      描述
     * @param audiopath 音频路径
     * @param phontPath 图片路径
     * @param duration  音频时间
     */
    private void uploadPicture(String tag, String note, String audiopath, String phontPath, int duration) {
        // Sends everything to UploadService under the com.alsania.upload.AUDIO action, including
        // aid. The photo path travels under the key phontPath.
        Intent intent = new Intent(this, UploadService.class);
        intent.setAction("com.alsania.upload.AUDIO");
        Bundle bundle = new Bundle();
        bundle.putInt("aid", aid);
        bundle.putInt("duration", duration);
        bundle.putString("tags", tag);
        bundle.putString("note", note);
        bundle.putString("audiopath", audiopath);
        bundle.putString("phontPath", phontPath);
        intent.putExtras(bundle);
        startService(intent);
    }

    // 开始播放音频
    private void startAudioPlayback() {
        // Errors thrown by play are only printed. The icon and the readyToPlay state are still
        // changed by the caller.
        try {
            audioPlayer.play(new AudioPlayer2.RecordCallback() {
                @Override
                public void onSecond(int second) {
                }

                @Override
                public void onError(int error, String description) {

                }
            }, audioPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 提示是否重新录制，确认后返回预览页面
    private void showExitDialog() {

        // Confirming reopens PictureAcitivityPreview with the same picture and isfinish, and modes
        // 2 and 3 also pass their mode. This screen then finishes. Declining does nothing here.
        Utils.showDialog(this, getString(R.string.prompt), getString(R.string.is_record_new),
                getString(R.string.not), getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.right), getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {

                    @Override
                    public void userAction(boolean type) {
                        if (type) {
                            if (putVideoMode == 2 || putVideoMode == 3) {
                                Intent dataIntent = new Intent(PictrueUploadActivity.this, PictureAcitivityPreview.class);
                                dataIntent.putExtra("picPath", picPath);
                                dataIntent.putExtra("isPutvideo", putVideoMode);
                                dataIntent.putExtra("isfinish", isFinish);
                                startActivity(dataIntent);

                            } else {
                                Intent dataIntent = new Intent(PictrueUploadActivity.this, PictureAcitivityPreview.class);
                                dataIntent.putExtra("picPath", picPath);
                                dataIntent.putExtra("isfinish", isFinish);
                                startActivity(dataIntent);

                            }
                            finish();
                        }
                    }
                }, true);
    }
}
