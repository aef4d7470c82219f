/*
 * Queues HTML broadcast messages and shows them one at a time as fly-in views in a container.
 * showMessage parses the HTML, with inline images from imageGetter, on a background HandlerThread,
 * then passes the result to messageHandler, whose enqueue runs on the thread that built the
 * manager. enqueue shows a message at once if fewer than maxVisible are visible and otherwise
 * queues it. When a view finishes, visibleCount drops and showNext shows the next message or hides
 * the container. Clicking the container follows the last shown message's room link unless
 * switching is locked or the link names the current room.
 */
package com.alsania.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.mifeng.ui.R;
import com.alsania.show.view.GlobalMsgFlySmallTextView;
import com.alsania.ui.show.AudioShowActivity;

import java.io.File;
import java.util.LinkedList;

public class GlobalMsgFlySmallTextManager {
    private AudioShowActivity activity;
    private FrameLayout container;

    /**
     * Allows one fly view at a time; visibleCount counts views shown and not yet finished.
     */
    private int maxVisible = 1;
    // 当前可视的个数
    private int visibleCount = 0;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so enqueue, show and
     * showNext all run there and use the queue and views without locking; the manager must be
     * built on the UI thread.
     */
    private Handler messageHandler;

    private int flyDuration;// 飞入时间
    private int displayDuration;// 停留时间
    private LinkedList<FlySmallTextMessage> pendingMessages;

    /**
     * Background thread for Html.fromHtml, since imageGetter loads bitmaps while parsing; in this
     * class only finalize quits it.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    private File cacheDir;

    public GlobalMsgFlySmallTextManager(AudioShowActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
        flyDuration = 500;
        displayDuration = 3000;
        pendingMessages = new LinkedList<FlySmallTextMessage>();

        messageHandler = new Handler() {

            public void handleMessage(Message msg) {
                if (msg.what == 111) {
                    FlySmallTextMessage text = (FlySmallTextMessage) msg.obj;
                    enqueue(text);
                }
            }
        };

        handlerThread = new HandlerThread("GlobalMsgEffectThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Drops waiting messages; the view on screen keeps running.
     */
    public void clearPending() {
        if (pendingMessages != null && pendingMessages.size() > 0) {
            pendingMessages.clear();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        handlerThread.quit();
        handlerThread = null;
    }

    /****
     * 消息体
     *******/
    private class FlySmallTextMessage {

        public Spanned text;
        public String roomLink;
    }

    /**
     * 显示消息
     */
    public void showMessage(final String text, final String roomLink) {
        // Parsing runs off the UI thread; the result comes back as message 111, the only what
        // value handleMessage accepts.
        handler.post(new Runnable() {

            @Override
            public void run() {
                Spanned message = Html.fromHtml(text, imageGetter, null);
                Message msg = Message.obtain();
                msg.what = 111;
                FlySmallTextMessage ms = new FlySmallTextMessage();
                ms.text = message;
                ms.roomLink = roomLink;
                msg.obj = ms;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /***
     * * 创建动画窗口
     * *
     *****/
    private GlobalMsgFlySmallTextView createFlyView() {
        GlobalMsgFlySmallTextView flyView = new GlobalMsgFlySmallTextView(activity);
        // The finish listener drives the queue: it frees a slot and pulls the next message.
        flyView.attach(container, new GlobalMsgFlySmallTextView.FlySmallFinishListener() {

            @Override
            public void onFlyFinished(GlobalMsgFlySmallTextView view) {
                visibleCount--;
                showNext();
            }
        });
        // Durations are read when the view is created, so a change to displayDuration affects only
        // later views.
        flyView.setDurations(flyDuration, displayDuration);
        return flyView;
    }

    /**
     * 加入待播放循环
     */
    private void enqueue(FlySmallTextMessage msg) {
        if (visibleCount >= maxVisible) {
            pendingMessages.add(msg);
            // The queue holds at most 12; a 13th arrival drops the oldest.
            if (pendingMessages.size() > 12) {
                pendingMessages.removeFirst();
            }
            // Above 6 waiting the stay is set to 3000 ms; the constructor and showNext use the
            // same value, so every view in this class stays 3000 ms.
            if (pendingMessages.size() > 6) {
                displayDuration = 3000;
            }
        } else {
            show(msg);
        }
    }

    /**
     * 播放下一条
     */
    private void showNext() {
        if (pendingMessages.size() == 0) {
            // INVISIBLE hides the container but keeps its layout space.
            container.setVisibility(View.INVISIBLE);
        } else {
            FlySmallTextMessage msg = pendingMessages.removeFirst();
            if (pendingMessages.size() <= 6) {
                displayDuration = 3000;
            }
            show(msg);
        }
    }

    /**
     * 显示
     */
    private void show(final FlySmallTextMessage msg) {
        GlobalMsgFlySmallTextView view = createFlyView();
        visibleCount++;
        // A single listener on the whole container is replaced for each shown message, so a click
        // always acts on the most recent one.
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    if (!activity.roomSwitchLocked && !TextUtils.isEmpty(msg.roomLink)) {
                        String[] spliteds = msg.roomLink.split("/");
                        if (String.valueOf(activity.getRoomId()).equals(spliteds[3])) {
                            Utils.showCustomDialog(activity, null, "您已在此房间内 !", null, 0, activity.getString(R.string.positive), activity.getResources().getColor(R.color.custom_dialog_positive), null, true);
                        } else {
                            DeepLinkUtils.startIntent(activity, DeepLinkUtils.parseIntent(msg.roomLink, activity));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        view.showText(msg.text);
    }

    /***
     * 停止所有消息
     ***/
    public void clear() {
        // Also discards parsed messages not yet handed to enqueue; a parse still waiting on the
        // background thread can deliver afterwards.
        pendingMessages.clear();
        messageHandler.removeCallbacksAndMessages(null);
        // Animations are cleared before the views are removed.
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).clearAnimation();
        }
        container.removeAllViews();
    }

    /**
     * Loads each image source through Utils.loadCachedBitmap into a "globalMsgPic" cache folder
     * and sizes it 20dp high with width scaled to the aspect ratio, e.g. intrinsic 40x20 gives
     * dip2px(40) by dip2px(20). Any failure is logged and null is returned.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        private int targetHeightDp = 20;

        @Override
        public Drawable getDrawable(String source) {
            Drawable res = null;
            try {
                if (cacheDir == null) {
                    // Created lazily on the parsing thread at first use; mkdir makes only this one
                    // level.
                    cacheDir = new File(activity.getCacheDir(), "globalMsgPic");
                    if (!cacheDir.exists()) {
                        cacheDir.mkdir();
                    }
                }
                Bitmap bitmap = Utils.loadCachedBitmap(cacheDir, source);
                res = new BitmapDrawable(bitmap);
                int height = res.getIntrinsicHeight();
                int width = res.getIntrinsicWidth();
                res.setBounds(0, 0, DensityUtils.dip2px(activity, targetHeightDp * width / height), DensityUtils.dip2px(activity, targetHeightDp));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return res;
        }
    };
}
