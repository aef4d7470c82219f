/*
 * Shows rich-text flying messages over the room screen, one after another. showMessage can first
 * load background frames through SuperScreenResource. buildAndSend then formats the text on a
 * worker HandlerThread and posts the result as message 111 to uiHandler, which feeds enqueue.
 * enqueue starts an effect view at once while fewer than maxConcurrent are running, and otherwise
 * appends to pendingQueue. Each view's end callback decrements runningCount and pulls the next
 * queued message; stop and clear drop queued and running work.
 */
package com.alsania.show.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.mifeng.ui.R;
import com.alsania.data.fly.FlyScreenMessage;
import com.alsania.resource.ResourceManager;
import com.alsania.show.view.SuperFlyScreenEffectView;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.SpanUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FlyScreenManager
{
    private AudioShowActivity activity;
    private FrameLayout container;

    private HandlerThread workerThread;
    private Handler workerHandler;

    /**
     * With the value 1, only one message flies at a time, and later ones wait in FIFO order in
     * pendingQueue.
     */
    private int maxConcurrent = 1;
    private int runningCount = 0;

    private LinkedList<FlyScreenMessage> pendingQueue = new LinkedList<>();

    /**
     * The scale is read once from the constants table and sizes both the formatted text and each
     * effect view.
     */
    private float ratio;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the manager; enqueue is only reached through this handler.
     */
    private Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 111:
                    FlyScreenMessage message = (FlyScreenMessage) msg.obj;
                    enqueue(message);
                    break;
                default:
                    break;
            }
        }
    };

    public FlyScreenManager(AudioShowActivity activity, RelativeLayout audioShow)
    {
        this.activity = activity;
        attachContainer(audioShow);

        workerThread = new HandlerThread("FlyingScreenThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        ratio = ResourceManager.getConstantsFloat("fly.message.super.ratio");
    }

    private void attachContainer(RelativeLayout audioShow)
    {
        // A transparent full-width layer whose top margin is the top bar height plus 6dp, so
        // flights sit just below the bar; it is the container handed to each effect view and the
        // one clear empties.
        container = new FrameLayout(activity);
        container.setBackgroundResource(R.color.transparent);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,
                Utils.getTopBarHeight(activity.topBarMode) + DensityUtils.dp2px(6),
                0, 0);
        audioShow.addView(container, params);
    }

    public void showMessage(final List<ResolvedMessage.Fragment> fragments,
                            String imgUrl,
                            final String audioUrl,
                            final String audioName,
                            final Object tag
    )
    {
        // stop nulls workerHandler, so after stop this returns without doing anything.
        if (workerHandler == null || uiHandler == null)
        {
            return;
        }
        // With an image key, buildAndSend runs from the resource's listener. A cached resource
        // calls it before load returns, and a failed download hands it null frames. If that URL is
        // already downloading for another request, this listener is not called.
        if (!TextUtils.isEmpty(imgUrl))
        {
            SuperScreenResource resource = new SuperScreenResource(imgUrl);
            resource.setListener(new SuperScreenResource.BitmapsListener()
            {
                @Override
                public void onBitmapsLoaded(ArrayList<Bitmap> bitmapArrayList)
                {
                    buildAndSend(fragments, bitmapArrayList, audioUrl, audioName, tag);
                }
            });
            resource.load();
        } else
        {
            buildAndSend(fragments, null, audioUrl, audioName, tag);
        }
    }

    public void buildAndSend(final List<ResolvedMessage.Fragment> fragments,
                             final ArrayList<Bitmap> backs, final String audioUrl,
                             final String audioName,
                             final Object tag
    )
    {
        // This guard also covers a frame listener that fires after stop.
        if (workerHandler == null || uiHandler == null)
        {
            return;
        }
        workerHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A null fragment list sends nothing, so that message is dropped silently.
                if (fragments != null)
                {
                    // Image fragments are resolved and the spannable is built on the worker
                    // thread; only the finished FlyScreenMessage crosses back to the UI handler.
                    SpanUtils.resolveImageFragments(fragments);
                    SpannableStringBuilder sb = SpanUtils.buildScaledSpannable(activity, fragments, ratio);
                    Message msg = Message.obtain();
                    msg.what = 111;
                    FlyScreenMessage flyMessage = new FlyScreenMessage();
                    flyMessage.text = sb;
                    flyMessage.backgroundFrames = backs;
                    flyMessage.url = audioUrl;
                    flyMessage.avatarUrl = audioName;
                    flyMessage.extra = tag;
                    msg.obj = flyMessage;
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    private void enqueue(FlyScreenMessage message)
    {
        // With maxConcurrent 1, the first message starts and runningCount becomes 1; a second one
        // arriving before it ends is queued until onFlyEnd drops the count back to 0.
        if (runningCount >= maxConcurrent)
        {
            pendingQueue.add(message);
        } else
        {
            startFly(message);
        }
    }

    private void startFly(FlyScreenMessage message)
    {
        runningCount++;
        SuperFlyScreenEffectView view = new SuperFlyScreenEffectView(activity, container, message, ratio);
        view.setFlyListener(new SuperFlyScreenEffectView.FlyListener()
        {
            @Override
            public void onFlyEnd(SuperFlyScreenEffectView view)
            {
                runningCount--;
                startNextPending();
            }
        });
        view.startFly();
    }

    private void startNextPending()
    {
        // Returns when nothing waits or the limit is reached; otherwise it starts the oldest
        // queued message, which increments runningCount again.
        if (pendingQueue.size() == 0 || runningCount == maxConcurrent)
        {
            return;
        }
        FlyScreenMessage message = pendingQueue.removeFirst();
        startFly(message);
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

        workerThread.quit();
        workerThread = null;
    }

    public void stop()
    {
        clear();
        // Nulling the handler before quitting makes later showMessage and buildAndSend calls
        // return early instead of posting to a quit looper.
        workerHandler = null;
        workerThread.quit();
    }

    public void clear()
    {
        // Queued messages are dropped first. Then removeCallbacksAndMessages(null) discards any
        // message 111 posted but not yet handled, and finally running views are cancelled and
        // removed.
        pendingQueue.clear();
        if (uiHandler != null)
        {
            uiHandler.removeCallbacksAndMessages(null);
        }
        for (int i = 0; i < container.getChildCount(); i++)
        {
            View view = container.getChildAt(i);
            if (view instanceof SuperFlyScreenEffectView)
            {
                ((SuperFlyScreenEffectView) view).cancelFly();
            }
        }
        container.removeAllViews();
    }

    public void clearWhenIdle()
    {
        // Clears only when the activity's flyScreenMode is 0; any other mode keeps queued and
        // running messages.
        if ( activity.flyScreenMode == 0 )
        {
            clear();
        }
    }
}
