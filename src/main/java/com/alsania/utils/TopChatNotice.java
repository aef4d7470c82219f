/*
 * Only one notice exists at a time: the static noticeView and the shared main-thread handler hold
 * it, and show first dismisses any current notice and cancels its pending timer. The notice is a
 * TextView added at the top of the front activity's content frame, so it is not part of that
 * screen's own layout. show and dismiss add and remove views, so they must run on the main thread.
 */
package com.alsania.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsania.ui.ShowSelfApp;

/**
 * A one-line private-chat notice slid over the top of the current screen. It closes by itself
 * after a few seconds, on dismiss(), or when another notice replaces it.
 */
public class TopChatNotice {

    public interface OnNoticeClickListener {
        void onClick(View view);
    }

    private static final long SHOW_MILLIS = 3000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static TextView noticeView;

    /**
     * A single shared runnable, so removeCallbacks in dismiss cancels the timer of whichever
     * notice is showing.
     */
    private static final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public static void show(String text, final OnNoticeClickListener listener) {
        dismiss();
        Activity activity = ShowSelfApp.getInstance().getTopActivity();
        // The previous notice is already gone at this point, so empty text or a finishing screen
        // leaves no notice at all.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(text)) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        TextView view = new TextView(activity);
        view.setText(text);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextColor(Color.WHITE);
        view.setTextSize(14);
        view.setBackgroundColor(Color.parseColor("#CC000000"));
        int padding = DensityUtils.dp2px(activity, 12.0F);
        // The top padding adds the status bar height, because the content frame may run under a
        // transparent bar; for example, a padding of 36 px gives a top of the bar height plus 18.
        view.setPadding(padding, StatusBarUtils.getStatusBarHeight() + padding / 2, padding, padding);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        content.addView(view, lp);
        noticeView = view;
        // The timer starts only after the view is added; a later show or dismiss cancels it.
        handler.postDelayed(autoDismiss, SHOW_MILLIS);
    }

    public static void dismiss() {
        handler.removeCallbacks(autoDismiss);
        if (noticeView != null) {
            // The parent can already be null if the screen has been torn down; the reference is
            // cleared either way.
            ViewGroup parent = (ViewGroup) noticeView.getParent();
            if (parent != null) {
                parent.removeView(noticeView);
            }
            noticeView = null;
        }
    }
}
