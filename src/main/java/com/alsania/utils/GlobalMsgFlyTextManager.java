/*
 * Queues HTML broadcast messages and shows them one at a time as fly-in views in a container.
 * showMessage parses the HTML, with inline images from imageGetter, on a background HandlerThread
 * and sends the result to messageHandler, which runs enqueue on the thread that built the manager.
 * enqueue shows a message at once when a slot is free and otherwise queues it. Each finished view
 * frees the slot and showNext shows the next message or removes the container. The stay time
 * shortens while a backlog builds and returns to normal as it drains.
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
import com.alsania.show.view.GlobalMsgFlyTextView;
import com.alsania.ui.show.AudioShowActivity;

import java.io.File;
import java.util.LinkedList;

public class GlobalMsgFlyTextManager {
    private AudioShowActivity activity;
    private FrameLayout container;

    /**
     * One view on screen at a time; visibleCount rises in show and falls in the finish listener.
     */
    private int maxVisible = 1;
    // 当前可视的个数
    private int visibleCount = 0;
    /**
     * Bound to the constructing thread's looper, so all queue and view work runs on that thread
     * without locking; build the manager on the UI thread.
     */
    private Handler messageHandler;

    private int flyDuration;// 飞入时间
    private int displayDuration;// 停留时间
    private LinkedList<FlyTextMessage> pendingMessages;

    /**
     * Thread that parses HTML and loads inline bitmaps, so the UI thread does not block.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    private File cacheDir;

    public GlobalMsgFlyTextManager(AudioShowActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
        flyDuration = 500;
        // Normal stay of 5000 ms; enqueue shortens it to 3000 ms while more than 6 wait, and
        // showNext restores it.
        displayDuration = 5000;
        pendingMessages = new LinkedList<FlyTextMessage>();

        messageHandler = new Handler() {

            public void handleMessage(Message msg) {
                if (msg.what == 111) {
                    FlyTextMessage text = (FlyTextMessage) msg.obj;
                    enqueue(text);
                }
            }
        };

        handlerThread = new HandlerThread("GlobalMsgEffectThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Empties the queue only; the visible view finishes normally.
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
    private class FlyTextMessage {

        public Spanned text;
        public String roomLink;
    }

    /**
     * 显示消息
     */
    public void showMessage(final String text, final String roomLink) {
        // The parsed message returns as what 111, the only value handleMessage handles.
        handler.post(new Runnable() {

            @Override
            public void run() {
                Spanned message = Html.fromHtml(text, imageGetter, null);
                Message msg = Message.obtain();
                msg.what = 111;
                FlyTextMessage ms = new FlyTextMessage();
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
    private GlobalMsgFlyTextView createFlyView() {
        GlobalMsgFlyTextView flyView = new GlobalMsgFlyTextView(activity);

        // Finishing decrements visibleCount and advances the queue; nothing else frees the slot.
        flyView.attach(container, new GlobalMsgFlyTextView.FlyFinishListener() {

            @Override
            public void onFlyFinished(GlobalMsgFlyTextView view) {
                visibleCount--;
                showNext();
            }
        });
        // Durations are fixed when the view is built, so the shortened stay applies only to views
        // created during a backlog.
        flyView.setDurations(flyDuration, displayDuration);
        return flyView;
    }

    /**
     * 加入待播放循环
     */
    private void enqueue(FlyTextMessage msg) {
        if (visibleCount >= maxVisible) {
            pendingMessages.add(msg);
            // Caps the queue at 12 by dropping the oldest message.
            if (pendingMessages.size() > 12) {
                pendingMessages.removeFirst();
            }
            // E.g. a 7th waiting message sets 3000 ms, and later views stay 3 s until showNext
            // finds 6 or fewer left.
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
            // GONE takes the container out of layout entirely.
            container.setVisibility(View.GONE);
        } else {
            FlyTextMessage msg = pendingMessages.removeFirst();
            // Checked after removal: 7 waiting, one taken, 6 left, so 5000 ms is restored.
            if (pendingMessages.size() <= 6) {
                displayDuration = 5000;
            }
            show(msg);
        }
    }

    /**
     * 显示
     */
    private void show(final FlyTextMessage msg) {
        final GlobalMsgFlyTextView view = createFlyView();
        visibleCount++;
        // The container's listener is replaced for each shown message, so a click always uses the
        // latest link.
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    if (!activity.roomSwitchLocked && !TextUtils.isEmpty(msg.roomLink)) {
                        // The fourth "/"-separated segment is compared with the current room ID; a
                        // link with fewer segments throws and is only logged.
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
        // Removes delivered-but-unhandled messages; a parse still queued on the background thread
        // can deliver later.
        pendingMessages.clear();
        messageHandler.removeCallbacksAndMessages(null);
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).clearAnimation();
        }
        container.removeAllViews();
    }

    /**
     * Scales each inline image to 20dp high with width in proportion, e.g. intrinsic 30x40 gives
     * width dip2px(20*30/40) = dip2px(15); on any failure null is returned.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        private int targetHeightDp = 20;

        @Override
        public Drawable getDrawable(String source) {
            Drawable res = null;
            try {
                if (cacheDir == null) {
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
