/*
 * Turns a ListView into one whose rows can slide sideways to reveal buttons. setAdapter wraps the
 * caller's adapter so that each row becomes a MenuLayout, which holds the caller's view and a
 * button strip built once from the SwipeMenuCreator. Touch handling is a small state machine.
 * onInterceptTouchEvent records the touched row and closes any open one. checkSwipe decides
 * between a sideways drag and a list scroll once the finger passes the slop. onTouchEvent drags
 * the row and settles it open or closed on release. openLayout tracks the single open row and is
 * cleared when that row is closed or rebound, or the adapter changes.
 */
package com.alsania.view.swipeview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide left under the finger to show the buttons the SwipeMenuCreator put
 * in their menu. A row opens when dragged past half its menu and closes when it is tapped or
 * another row is touched. A button tap reports the row's adapter position and the button index.
 */
public class SwipeMenuListView extends ListView {
    /**
     * Gesture states: undecided, dragging a row, scrolling the list, and swallowing the rest of a
     * touch that only closed an open row.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;
    private static final int TOUCH_CLOSE = 3;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    /**
     * Reset to TOUCH_NONE on every down, so each gesture is decided afresh.
     */
    private int touchState = TOUCH_NONE;
    private float downX;
    private float downY;
    /**
     * The row's offset at the down, so dragging a row that is already open continues from where it
     * stands.
     */
    private int startOffset;
    private MenuLayout touchLayout;
    /**
     * The one row left open, or null. A touch anywhere else closes it.
     */
    private MenuLayout openLayout;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old rows go away with the old adapter, so no open row is kept.
        openLayout = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchState = TOUCH_NONE;
                // pointToPosition gives -1 when the point hits no row, and getChildAt returns null
                // for an index out of range, which leaves touchLayout null.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchLayout = child instanceof MenuLayout ? (MenuLayout) child : null;
                if (openLayout != null) {
                    // True only inside the revealed button strip of the open row: with a width of
                    // 1080 and an offset of 300, that is x from 780 on.
                    boolean onOpenMenu = touchLayout == openLayout
                            && downX >= openLayout.getWidth() - openLayout.offset;
                    if (!onOpenMenu) {
                        // A touch anywhere but on the open row's buttons just closes it.
                        openLayout.smoothTo(0);
                        openLayout = null;
                        touchState = TOUCH_CLOSE;
                        // Intercepting keeps the children from seeing the press. The rest of the
                        // gesture goes to onTouchEvent in TOUCH_CLOSE.
                        return true;
                    }
                }
                startOffset = touchLayout != null ? touchLayout.offset : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a sideways drag is decided, the list takes the gesture from its children.
                if (checkSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every event of a closing touch, then clears the state on release.
        if (touchState == TOUCH_CLOSE) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchState = TOUCH_NONE;
            }
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // When the list itself took the down, onInterceptTouchEvent is not called again,
                // so the swipe is decided here instead.
                if (touchState == TOUCH_NONE && checkSwipe(ev)) {
                    // Cancel the list's own press and scroll for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (touchState == TOUCH_SWIPE) {
                    // A finger moving left raises the offset: start 0, downX 500 and x 420 give
                    // 80, which setOffset clamps to the menu width.
                    touchLayout.setOffset(startOffset + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_SWIPE) {
                    touchState = TOUCH_NONE;
                    // Settles at the halfway point: with a 300 px menu, offset 160 opens the row
                    // to 300 and offset 150 closes it to 0.
                    if (touchLayout.offset > touchLayout.getMenuWidth() / 2) {
                        touchLayout.smoothTo(touchLayout.getMenuWidth());
                        openLayout = touchLayout;
                    } else {
                        touchLayout.smoothTo(0);
                        if (openLayout == touchLayout) {
                            openLayout = null;
                        }
                    }
                    return true;
                }
                // Scrolls and taps end here and fall through to the list's own handling.
                touchState = TOUCH_NONE;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Decides once per gesture whether it drags a row sideways or scrolls the list.
     */
    private boolean checkSwipe(MotionEvent ev) {
        // Once a swipe is decided, it holds for the rest of the gesture.
        if (touchState == TOUCH_SWIPE) {
            return true;
        }
        // A scroll or closing gesture, a touch that is off every row, or a row with no buttons can
        // never become a swipe.
        if (touchState != TOUCH_NONE || touchLayout == null || touchLayout.getMenuWidth() == 0) {
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // Vertical movement wins ties: with a slop of 16, dx 20 and dy 20 become a scroll.
        if (dy > touchSlop && dy >= dx) {
            touchState = TOUCH_SCROLL;
            return false;
        }
        if (dx > touchSlop && dx > dy) {
            touchState = TOUCH_SWIPE;
            // Start from the finger's position once the slop is passed, so the row does not jump.
            downX = ev.getX();
            // Keeps a scrolling parent from taking over the sideways drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    /**
     * Reports the row's current adapter position and its menu, then slides the row shut.
     */
    private void onMenuButtonClick(MenuLayout layout, int index) {
        if (menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClick(layout.position, layout.menu, index);
        }
        layout.smoothTo(0);
        if (openLayout == layout) {
            openLayout = null;
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Wraps each row of the caller's adapter in a MenuLayout.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout layout;
            // A reused row hands its old content to the wrapped adapter as convertView. The menu
            // is kept, which fits because ListView reuses a view only for the same view type.
            if (convertView instanceof MenuLayout) {
                layout = (MenuLayout) convertView;
                View content = adapter.getView(position, layout.content, parent);
                layout.setContent(content);
                // The row now shows another item, so it is snapped shut and no longer counted as
                // open.
                layout.setOffset(0);
                if (openLayout == layout) {
                    openLayout = null;
                }
            } else {
                View content = adapter.getView(position, null, parent);
                // A menu is built only for new rows. The creator can branch on viewType to give
                // each type different buttons.
                SwipeMenu menu = new SwipeMenu(getContext());
                menu.setViewType(adapter.getItemViewType(position));
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                layout = new MenuLayout(getContext(), content, menu);
            }
            // Refreshed on every bind, so a button click reports the item shown now.
            layout.position = position;
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        /**
         * The rest of the adapter contract is passed straight through, so counts, ids, view types
         * and observers match the caller's adapter.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /**
     * A row: the caller's view, with the menu buttons laid out just past its right edge. offset
     * is how far the row is slid left, from 0 (closed) to the menu width (open).
     */
    private class MenuLayout extends ViewGroup {
        final SwipeMenu menu;
        final LinearLayout menuView;
        View content;
        int position;
        int offset;
        private ValueAnimator animator;

        MenuLayout(Context context, View content, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            // AbsListView params so the list accepts the row. The row fills the width, and its
            // height comes from measuring the content.
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                // Each button keeps its index in the menu, and that index is what a click reports.
                menuView.addView(createButton(context, menu.getMenuItem(i), i));
            }
            setContent(content);
            addView(menuView);
        }

        private View createButton(Context context, SwipeMenuItem item, final int index) {
            TextView button = new TextView(context);
            button.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            // The size is set in sp only when it is positive. Otherwise the TextView default
            // applies.
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            button.setTextColor(item.getTitleColor());
            if (item.getBackground() != null) {
                button.setBackground(item.getBackground());
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuButtonClick(MenuLayout.this, index);
                }
            });
            return button;
        }

        void setContent(View view) {
            // The wrapped adapter may return the same view it was given, and then there is nothing
            // to swap.
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            // Index 0 keeps the content ahead of the button strip among the children.
            addView(content, 0);
        }

        /**
         * Sum of the item widths. An empty menu gives 0, which checkSwipe treats as not swipeable.
         */
        int getMenuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        void setOffset(int value) {
            if (animator != null) {
                animator.cancel();
            }
            // Stops any running slide so the finger wins, then clamps: with a 300 px menu, 350
            // becomes 300 and -20 becomes 0.
            offset = Math.max(0, Math.min(getMenuWidth(), value));
            requestLayout();
        }

        void smoothTo(int target) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(offset, target);
            // Slides over 200 ms from the current offset. Each frame writes offset directly and
            // requests a new layout.
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    offset = (Integer) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            // The row height comes from the content: its fixed layout height if that is positive,
            // otherwise its own unconstrained measure.
            int childHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            int height = content.getMeasuredHeight();
            // The buttons get exactly the menu width and the content's height, so they fill the
            // row.
            menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Both shift left by offset: a width of 1080 and an offset of 300 put the content at
            // -300 to 780 and the buttons at 780 to 1080.
            content.layout(-offset, 0, width - offset, height);
            menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(), height);
        }
    }
}
