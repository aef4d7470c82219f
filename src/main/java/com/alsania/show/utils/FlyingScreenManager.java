/*
 * Lays fly messages out in five fixed slots on a transparent FrameLayout added to the given
 * parent. enqueue builds the spannable text on a background HandlerThread and hands a FlyMessage
 * to uiHandler. dispatch then puts it in a free slot or, when none is free, in one of five queues
 * chosen by level. When a view reports its animation finished, its slot becomes reusable and
 * drainQueue dispatches the next message, level 1 first, dropping expired lower levels. The
 * activity's flyScreenMode gates enqueuing and visibility.
 */
package com.alsania.show.utils;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.mifeng.ui.R;
import com.alsania.data.fly.FlyMessage;
import com.alsania.data.fly.FlySlot;
import com.alsania.resource.ResourceManager;
import com.alsania.show.view.SingleBgFlyScreenEffectView;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.SpanUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FlyingScreenManager {
    private ArrayList<FlyMessage> queueLevel1 = new ArrayList<>();
    private ArrayList<FlyMessage> queueLevel2 = new ArrayList<>();
    private ArrayList<FlyMessage> queueLevel3 = new ArrayList<>();
    private ArrayList<FlyMessage> queueLevel4 = new ArrayList<>();
    private ArrayList<FlyMessage> queueOther = new ArrayList<>();

    private AudioShowActivity activity;
    private FrameLayout container;
    private int expireSeconds;
    private String[] closedChannels;
    private int translationY;
    private int itemHeight = DensityUtils.dp2px(44.0F);
    // 槽位状态：-1 空闲（优先使用），0 可用，1 占用
    private ArrayList<FlySlot> slots = new ArrayList<>();
    private int slotSize;
    private int spacing;
    private int startY;
    private int bottomY;
    private boolean hasRoomForStack;
    /**
     * The no-arg Handler binds to the looper of the thread that builds this manager, so dispatch
     * and the queues are worked there.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==111){
                FlyMessage flyMessage=(FlyMessage)msg.obj;
                dispatch(flyMessage);
            }
        }
    };
    private HandlerThread flyThread;
    private Handler flyHandler;

    public FlyingScreenManager(AudioShowActivity a, RelativeLayout container) {
        activity = a;
        attachContainer(container);
        flyThread = new HandlerThread("FlyingScreenThread");
        flyThread.start();
        flyHandler = new Handler(flyThread.getLooper());
        slotSize = DensityUtils.dp2px(40.0F);
        spacing = DensityUtils.dp2px(0.0F);
        int statusBarHeight = Utils.getStatusBarHeight();
        // startY lies 35 dp below a line at the status bar plus half the screen width, and bottomY
        // lies 40 dp above that line.
        startY = statusBarHeight + Utils.getScreenWidth() / 2 + DensityUtils.dp2px(35.0F);
        bottomY = statusBarHeight + Utils.getScreenWidth() / 2 - DensityUtils.dp2px(40.0F) - spacing;
        int totalStructuredHeight = itemHeight * 3 + spacing * 3;
        // True when three rows below startY still leave at least 54 dp above the navigation bar;
        // it decides where slot 4 goes.
        hasRoomForStack = Utils.getScreenHeight() - Utils.getNavigationBarHeight() - startY - totalStructuredHeight >= DensityUtils.dp2px(54.0F);
        loadConfig();
    }

    private void attachContainer(RelativeLayout parent) {
        container = new FrameLayout(activity);
        container.setBackgroundResource(R.color.transparent);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        parent.addView(container,params);
    }

    public void enqueue(List<ResolvedMessage.Fragment> list, String bgPath, int level) {
        if (flyHandler == null || uiHandler == null)return;
        flyHandler.post(new Runnable() {
            @Override
            public void run() {
                // Copied locally because destroy() may null the field while this runs on the fly
                // thread.
                Handler handler = uiHandler;
                if (handler == null) {
                    return;
                }
                // Unless flyScreenMode is 1 the message is dropped, not queued.
                if (activity.flyScreenMode == 1) {
                    Message msg = Message.obtain();
                    msg.what = 111;
                    FlyMessage data = new FlyMessage();
                    data.backgroundPath = bgPath;
                    data.createdAt = System.currentTimeMillis();
                    data.level = level;
                    // Fragment resolution and span building happen on the fly thread; only the
                    // finished FlyMessage crosses to the dispatching thread.
                    SpanUtils.resolveImageFragments(list);
                    data.text = SpanUtils.buildSpannable(list, activity);
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void dispatch(FlyMessage data) {
        int slotIndex = acquireSlot();
        if (slotIndex == -1) {
            addToQueue(data);
        } else {
            placeAt(data, slotIndex);
        }
    }

    private void placeAt(FlyMessage data, int slotIndex) {
        FlyScreenHost host = createView(data);
        int topY;
        // With 44 dp rows and no spacing: slot 0 sits at startY, 1 at startY + 44 dp, 2 at bottomY
        // − 44 dp and 3 at bottomY − 88 dp. Slot 4 sits at startY + 88 dp when there is room,
        // otherwise at bottomY − 132 dp.
        if (slotIndex == 0 || slotIndex == 1) {
            topY = startY + (itemHeight + spacing) * slotIndex;
        } else if (slotIndex == 2 || slotIndex == 3) {
            topY = bottomY + (1 - slotIndex) * (itemHeight + spacing);
        } else if (hasRoomForStack) {
            topY = startY + (slotIndex - 2) * (itemHeight + spacing);
        } else {
            topY = bottomY + (1 - slotIndex) * (itemHeight + spacing);
        }
        host.resize(topY, slotIndex);
    }

    private FlyScreenHost createView(FlyMessage data) {
        FlyScreenHost host = new SingleBgFlyScreenEffectView(activity);
        host.show(container, data, slotSize, new FlySlotListener() {
            @Override
            public void onSlotReleased(int index) {
                // A released slot becomes idle (-1) once its use count reaches zero, and the count
                // never goes below zero.
                if (index < slots.size()) {
                    FlySlot slot = slots.get(index);
                    slot.useCount--;
                    if (slot.useCount <= 0) {
                        slot.useCount = 0;
                        slot.state = -1;
                    }
                }
            }

            @Override
            public void onSlotFinished(int index) {
                // The slot is freed before drainQueue, so the next queued message can take it.
                if (index < slots.size()) {
                    slots.get(index).state = 0;
                }
                drainQueue();
            }
        });
        return host;
    }

    private void addToQueue(FlyMessage data) {
        // Levels other than 1–4, including 0 and negatives, share queueOther, the lowest priority.
        if (data.level == 1) {
            queueLevel1.add(data);
        } else if (data.level == 2) {
            queueLevel2.add(data);
        } else if (data.level == 3) {
            queueLevel3.add(data);
        } else if (data.level == 4) {
            queueLevel4.add(data);
        } else {
            queueOther.add(data);
        }
    }

    private void drainQueue() {
        if (queueLevel1.size() == 0 && queueLevel2.size() == 0 && queueLevel3.size() == 0 && queueLevel4.size() == 0 && queueOther.size() == 0) {
            return;
        }
        FlyMessage data;
        // Takes the oldest message of the highest-priority queue that is not empty.
        if (queueLevel1.size() != 0) {
            data = queueLevel1.remove(0);
        } else if (queueLevel2.size() != 0) {
            data = queueLevel2.remove(0);
        } else if (queueLevel3.size() != 0) {
            data = queueLevel3.remove(0);
        } else if (queueLevel4.size() != 0) {
            data = queueLevel4.remove(0);
        } else {
            data = queueOther.remove(0);
        }
        // 过期的非最高级消息直接丢弃
        if (System.currentTimeMillis() - data.createdAt < expireSeconds * 1000 || data.level <= 1) {
            // Level 1 or lower is kept at any age; other levels must be younger than
            // expireSeconds. With 10 s, a level-3 message queued 12 s ago is skipped, and with 0
            // every higher level is dropped.
            dispatch(data);
        } else {
            // Recurses once per expired message until one is dispatched or all queues are empty.
            drainQueue();
        }
    }

    /**
     * Searches twice, first for an idle slot (-1), then for a reusable one (0): states [1, 0, -1,
     * 1, 1] give index 2. The chosen slot is marked 1 and its use count raised, and
     * synchronization keeps concurrent callers of this method from picking the same slot.
     */
    private synchronized int acquireSlot() {
        int slotIndex = -1;
        for (int i = 0; i < slots.size(); i++) {
            FlySlot slot = slots.get(i);
            if (slot.state == -1) {
                slotIndex = i;
                slot.state = 1;
                slot.useCount++;
                break;
            }
        }
        if (slotIndex == -1) {
            for (int i = 0; i < slots.size(); i++) {
                FlySlot slot = slots.get(i);
                if (slot.state == 0) {
                    slotIndex = i;
                    slot.state = 1;
                    slot.useCount++;
                    break;
                }
            }
        }
        return slotIndex;
    }

    private void loadConfig() {
        expireSeconds = ResourceManager.getConstantsInt("fly.message.expire.seconds");
        String channelStr = ResourceManager.getConstantsString("fly.message.closed.channels");
        if (!TextUtils.isEmpty(channelStr)) {
            // A comma list of 1-based slot numbers: "2,5" closes indexes 1 and 4.
            closedChannels = channelStr.split(",");
        }
        resetSlots();
    }

    private void resetSlots() {
        slots.clear();
        for (int i = 0; i < 5; i++) {
            slots.add(new FlySlot());
        }
        if (closedChannels != null) {
            for (int j = 0; j < closedChannels.length; j++) {
                // parseInt accepts no spaces, so an entry like " 3" throws; numbers outside 1–5
                // are skipped.
                int slotIndex = Integer.parseInt(closedChannels[j]) - 1;
                if (slots.size() > slotIndex && slotIndex >= 0) {
                    FlySlot slot = slots.get(slotIndex);
                    slot.state = 1;
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Stops the fly thread if the manager is collected without destroy().
        flyThread.quit();
        flyThread= null;
    }

    public void destroy() {
        if(null!=uiHandler){
            // Handlers are nulled first, so runnables already on the fly thread return at their
            // local handler check.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (flyHandler != null) {
            flyHandler.removeCallbacksAndMessages(null);
            flyHandler = null;
        }
        if (flyThread != null) {
            flyThread.quit();
        }
        container.removeAllViews();
    }

    public void clear() {
        queueLevel1.clear();
        queueLevel2.clear();
        queueLevel3.clear();
        queueLevel4.clear();
        queueOther.clear();
        // Pending dispatches are removed so nothing queued before the reset appears afterwards.
        if (null != uiHandler) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        resetSlots();
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).clearAnimation();
            View v = container.getChildAt(i);
            if (v instanceof FlyScreenHost) {
                ((FlyScreenHost) v).dismiss();
            }
        }
        container.removeAllViews();
    }

    public void updateVisibility() {
        // Mode 1 shows the layer and any other mode hides it; mode 0 also empties the queues and
        // slots.
        container.setVisibility(activity.flyScreenMode == 1 ? View.VISIBLE : View.GONE);
        if (activity.flyScreenMode == 0) {
            clear();
        }
    }

    public void animateTranslation(int px) {
        // Animates from the current offset to −px over 100 ms; 120 moves the layer up 120 px.
        translationY = -px;
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, container.getTranslationY(), translationY);
        animator.setDuration(100L);
        animator.start();
    }
}
