package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container of the anchor lists; its header listener gets this view.
 */
public class PullToRefreshAnchorView extends PullToRefreshView {

    public PullToRefreshAnchorView(Context context) {
        super(context);
    }

    public PullToRefreshAnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshAnchorView view);
    }
}
