/*
 * Wraps a list or scroll view so it can be dragged down to reveal a header and fire a refresh
 * callback, and holds a hidden footer with its own load callback. The header is inflated in the
 * constructor and parked above the visible area with a negative top margin equal to its measured
 * height. The footer is appended, and the content child located, only after XML inflation.
 * onInterceptTouchEvent claims a downward drag when the content is scrolled to its top, setting
 * pullState; onTouchEvent then moves the header margin and, on release, either starts a refresh or
 * snaps back. A header refresh stays in progress until the caller calls finishHeaderRefresh or
 * finishRefresh.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.utils.LogUtils;

import java.text.SimpleDateFormat;

public class PullToRefreshView extends LinearLayout {
	// 刷新动画图标向上动画
	private RotateAnimation flipUpAnimation;
	// 刷新动画图标向下动画
	private RotateAnimation flipDownAnimation;
	// 其他事件拦截用的变量
	private int lastY;
	/**
	 * These are raw screen coordinates, so the header moving under the finger does not change
	 * them; lastY is also advanced on every MOVE in onTouchEvent, which makes each deltaY there a
	 * per-event step.
	 */
	private int lastX;
	// 刷新事件监听器
	private OnHeaderRefreshListener headerRefreshListener;
	private OnFooterRefreshListener footerRefreshListener;

	// 上拉刷新
	private static final int PULL_UP_STATE = 0;
	// 下拉刷新
	private static final int PULL_DOWN_STATE = 1;

	// 界面状态常量定义
	// 未刷新
	private static final int NONE_REFRESHING = 2;
	// 释放刷新
	private static final int RELEASE_TO_REFRESH = 3;
	// 刷新中
	private static final int REFRESHING = 4;
	// 头的父布局
	private View headerView;
	// 尾的布局
	private View footerView;
	// 头部刷新箭头
	private ImageView headerArrowView;
	// 尾部刷新箭头
	private ImageView footerArrowView;
	// 下拉和上拉刷新文字
	private TextView headerTextView;
	// 下上拉刷新文字
	private TextView footerTextView;
	// 更商刷新时间
	private TextView updatedAtTextView;
	// 图示的进度条
	private ProgressBar headerProgressBar;
	// 尾部进度条
	private ProgressBar footerProgressBar;
	// 头的高度
	private int headerHeight;
	// 尾部的高度
	private int footerHeight;
	// 头部状态
	private int headerState;
	// 下拉状体
	private int pullState;
	// 底部状态
	private int footerState;
	// 充气填充工具
	private LayoutInflater layoutInflater;
	// listview或者是 ScrollView
	private AdapterView<?> adapterView;
	// 滚动的父类
	private ScrollView scrollView;
	// 头部的动画的加载
	private ImageView headerLoadingView;
	// 头部动画
	private AnimationDrawable loadingAnimation;
	// 显示更新的时间格式化
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss");
	//是否支持左右滑动
	private boolean isSwipeSlide = false;

	/**
	 * Code-built instances get the header, but the footer and the content lookup run only in
	 * onFinishInflate, which is called for XML inflation.
	 */
	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	// 初始化
	private void init() {
		// 初始化动画画
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		// Keeping the final angle leaves the arrow flipped after the 250 ms rotation instead of
		// snapping back.
		flipUpAnimation.setFillAfter(true);
		// Reverses flipUpAnimation, turning the arrow from -180 back to 0 degrees about its
		// centre.
		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(250);
		flipDownAnimation.setFillAfter(true);

		// 设置
		layoutInflater = LayoutInflater.from(getContext());
		// Running this in the constructor adds the header before any XML children, so it is always
		// child 0.
		initHeader();
	}

	@Override
	protected void onAttachedToWindow() {
		// In the layout editor preview the method returns without running the superclass attach.
		if (isInEditMode()) {
			return;
		}
		super.onAttachedToWindow();
	}

	// 初始化头部
	private void initHeader() {
		// Inflated without attaching so that the header can be added below with explicitly sized
		// params.
		headerView = layoutInflater.inflate(R.layout.refresh_header, this,
				false);
		headerLoadingView = (ImageView) headerView
				.findViewById(R.id.iv_loading_animation);
		headerLoadingView.setVisibility(View.GONE);
		// Four frames of 150 ms give a 600 ms cycle; it is started and stopped by the drag and
		// refresh methods.
		loadingAnimation = new AnimationDrawable();
		loadingAnimation.addFrame(
				getResources().getDrawable(R.drawable.pull_loading_001), 150);
		loadingAnimation.addFrame(
				getResources().getDrawable(R.drawable.pull_loading_002), 150);
		loadingAnimation.addFrame(
				getResources().getDrawable(R.drawable.pull_loading_003), 150);
		loadingAnimation.addFrame(
				getResources().getDrawable(R.drawable.pull_loading_004), 150);
		headerLoadingView.setImageDrawable(loadingAnimation);
		headerArrowView = (ImageView) headerView
				.findViewById(R.id.pull_to_refresh_image);
		headerTextView = (TextView) headerView
				.findViewById(R.id.pull_to_refresh_text);
		updatedAtTextView = (TextView) headerView
				.findViewById(R.id.pull_to_refresh_updated_at);
		headerProgressBar = (ProgressBar) headerView
				.findViewById(R.id.pull_to_refresh_progress);
		// The header has not been laid out yet, so it is measured by hand to learn the height used
		// as its hide offset and in the release thresholds.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				headerHeight);
		// A header 120 px tall gets topMargin -120, exactly above the top edge; a margin of 0
		// means it is fully shown.
		params.topMargin = -(headerHeight);
		addView(headerView, params);
	}

	public void setHeaderTextColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse; this
		// overload also recolours the update-time text.
		headerTextView.setTextColor(Color.parseColor(color));
		updatedAtTextView.setTextColor(Color.parseColor(color));
	}

	/**
	 * Takes a colour resource id, not a colour value, and recolours only the main header text.
	 */
	public void setHeaderTextColor(int colorid) {
		headerTextView.setTextColor(getResources().getColor(colorid));
	}

	// 初始化尾部，默认是隐藏
	private void initFooter() {
		footerView = layoutInflater.inflate(R.layout.refresh_footer, this,
				false);
		footerArrowView = (ImageView) footerView
				.findViewById(R.id.pull_to_load_image);
		footerTextView = (TextView) footerView
				.findViewById(R.id.pull_to_load_text);
		footerProgressBar = (ProgressBar) footerView
				.findViewById(R.id.pull_to_load_progress);
		measureView(footerView);
		footerHeight = footerView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				footerHeight);
		// Unlike the header, the footer is hidden with GONE instead of a negative margin.
		footerView.setVisibility(View.GONE);
		// Added after the XML children, so the footer is always the last child.
		addView(footerView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer must be added first: findContentView counts it and skips the last child.
		initFooter();
		findContentView();
	}

	// 查询填充内容类型，支持 ListView 和 ScrollView
	private void findContentView() {
		int childCount = getChildCount();
		// Header plus footer plus at least one XML child makes three; fewer means the XML declared
		// no child.
		if (childCount < 3) {
			throw new IllegalArgumentException(
					"this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
		}
		// Stops before the footer; if several children match, the last AdapterView and the last
		// ScrollView found are kept, and both fields may end up set.
		for (int i = 0; i < childCount - 1; ++i) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) view;
			}
			if (view instanceof ScrollView) {
				scrollView = (ScrollView) view;
			}
		}
		if (adapterView == null && scrollView == null) {
			throw new IllegalArgumentException(
					"must contain a AdapterView or ScrollView in this layout!");
		}
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The child is measured against an unspecified parent size of 0, so the width is not bound
		// to this view's width.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive layout height, e.g. 60 px, is measured EXACTLY; wrap or match heights
		// are measured UNSPECIFIED to get the view's natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

    //事件的拦截只有在符合条件下才拦截，否者交给子view处理
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		int x = (int) event.getRawX();
		//当前在Y轴和X轴的坐标
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 首先拦截down事件,记录y坐标
			lastY = y;
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaY > 0 是向下运动,< 0是向上运动
			int deltaY = y - lastY;
			int deltaX = x - lastX;
               //如果开启了左右滑动，且左右滑动的距离大于上下滑动距离的2倍，我们认为当前的操作是左右滑动
              // 向上滑动是不进行拦截处理的，交给子View处理
               if (isSwipeSlide) {
                    int absDeltaX = Math.abs(deltaX);
                    int absDeltaY = Math.abs(deltaY);
                   // With swipe support on, a move such as deltaX 50, deltaY 20 counts as
                   // horizontal (50 > 20 and 50 > 40) and is left to the children.
                   if (Math.abs(deltaX) > 20 && absDeltaX > absDeltaY * 2) {
                        return false;
                   } 
              }
              // A 13 px slop: a 20 px downward drag passes 7 to checkPullEnabled, so from here
              // that method is only reached with a positive value.
              if (deltaY > 13) {
				if (checkPullEnabled(deltaY - 13))// 大于13 和13个像素点的判定
					return true;
			} 
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}

	
	//事件的处理函数
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		//当事件抬起的时候
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			//得到顶部的margin位置和底部的位置
			int topMargin = getHeaderTopMargin();
			int botMargin = getFooterTopMargin();
			if (pullState == PULL_DOWN_STATE) {//当前是下拉刷新的状态
			     //头部完全拉出（topMargin >= 0）时开始刷新
				LogUtils.logInfo("PullToRefreshView"," **************PULL_DOWN_STATE****328");
				// The header counts as fully pulled once its top margin reaches 0; anything less
				// snaps it back to -headerHeight.
				if (topMargin >= 0) {
					// 拉到了一定的位置
					startHeaderRefresh();
				} else {
				  //否者滑动回去
					setHeaderTopMargin(-headerHeight);
				}
			} else if (pullState == PULL_UP_STATE) {
				// 上拉刷新事件
				if (Math.abs(botMargin) >= (headerHeight + footerHeight) / 2) {
					startFooterRefresh();
				} else {
					setFooterBottomMargin(0);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// After interception, the first MOVE here is measured from the DOWN point recorded in
			// onInterceptTouchEvent; later ones are measured from the previous MOVE.
			int deltaY = y - lastY;
			if (pullState == PULL_DOWN_STATE) {
				// 下拉事件
				LogUtils.logInfo("PullToRefreshView"," pull down!parent view move!314");
				// Only the pull-down state moves anything while dragging; the pull-up branch only
				// logs.
				updateHeaderState(deltaY);
			} else if (pullState == PULL_UP_STATE) {
				// 上拉事件
				LogUtils.logInfo("PullToRefreshView", "pull up!parent view move!319");				
			}
			lastY = y;
			break;
		}
		return super.onTouchEvent(event);
	}

	// 控制是否能够判定为下拉刷新和上拉刷新
	// 头部或尾部正在刷新时不能再次刷新
	private boolean checkPullEnabled(int delatY) {
		// A running header or footer refresh blocks any new pull from being claimed.
		if (headerState == REFRESHING || footerState == REFRESHING) {
			return false;
		}
		if (adapterView != null) {
			if (delatY > 0) {
				// 这里做了下兼容处理
				View child = adapterView.getChildAt(0);
				// An empty adapter view has no child 0, so nothing is intercepted.
				if (child == null) {
					// 如果mAdapterView中没有数据,不拦截
					return false;
				}
				if (adapterView.getFirstVisiblePosition() == 0
						&& child.getTop() == 0) {
					pullState = PULL_DOWN_STATE;
					return true;
				}				
				 //第一项的top与paddingTop相差不超过8像素时也认为到顶
				int top = child.getTop();
		        int padding = adapterView.getPaddingTop(); 
				// Also treats the list as at the top when the first item sits within 8 px of the
				// padding, e.g. paddingTop 10 and child top 14.
				if (adapterView.getFirstVisiblePosition() == 0
						&& Math.abs(top - padding) <= 8) {
					pullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (delatY < 0) {
				return false;
			}
		}
		if (scrollView != null) {
			// 子滚动控件
			View child = scrollView.getChildAt(0);
			// A ScrollView is treated as at the top only when scrollY is exactly 0.
			if (delatY > 0 && scrollView.getScrollY() == 0) {
				pullState = PULL_DOWN_STATE;
				return true;
			} else if (delatY < 0
					&& child.getMeasuredHeight() <= getHeight()
							+ scrollView.getScrollY()) {
				pullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	// 根据用户滑屏位置判定 Header View状态
	private void updateHeaderState(int deltaY) {
		// The margin is moved first, and the label, arrow and animation change only when it
		// crosses a boundary.
		int newTopMargin = moveHeader(deltaY);
		// The state check makes the flip fire once when the margin reaches 0, not on every further
		// move.
		if (newTopMargin >= 0 && headerState != RELEASE_TO_REFRESH) {
			
			headerTextView.setText(R.string.pull_to_refresh_release_label);
			headerArrowView.clearAnimation();
			headerArrowView.startAnimation(flipUpAnimation);			
			headerState = RELEASE_TO_REFRESH;
			loadingAnimation.start();
		} else if (newTopMargin < 0 && newTopMargin > -headerHeight
				&& headerState == RELEASE_TO_REFRESH) {
			headerArrowView.clearAnimation();
			headerArrowView.startAnimation(flipDownAnimation);
			headerTextView.setText(R.string.pull_to_refresh_pull_label);
			headerState = NONE_REFRESHING;			
			loadingAnimation.stop();
		}
	}
     /*移动头部的参数*/
	private float movePercent = 0.3f;
	
	/**
	 * set the move speed when move the head;
	 * @param percent 0-1 the smaller ,the slower
	 */
	public void setMovePercent(float percent){
		// No range check is applied; the value scales every drag step in moveHeader.
		movePercent = percent;
	}
   //移动margin距离，返回移到到了哪个位置
	private int moveHeader(int deltaY) {
	     //从这里我们知道了headerview的在父view里的对齐方式
		LayoutParams lp = (LayoutParams) headerView
				.getLayoutParams();
		// Damps the drag, e.g. deltaY 45 at 0.3 gives 13.5, so -120 becomes -106.5 and the int
		// cast truncates it toward zero to -106; the result is not clamped in either direction.
		float changingTopMargin = lp.topMargin + deltaY  * movePercent;
		LogUtils.logInfo("PullToRefreshView"," newTopMargin  changingHeaderViewTopMargin"+changingTopMargin+"  deltaY "+deltaY);
		lp.topMargin = (int)changingTopMargin;
		headerView.setLayoutParams(lp);
		invalidate();
		return lp.topMargin;
	}

	// 通过刷新顶部距离来显示view，这种方式不是实时更新刷新状态。
	// 开始刷新，同时将位置置位0，并将文字更改为刷新中的状态
	public void startHeaderRefresh() {
		// The animation may already be running if the drag passed the release point.
		if (!loadingAnimation.isRunning())
			loadingAnimation.start();
		// Until finishHeaderRefresh resets this state, checkPullEnabled refuses every new pull.
		headerState = REFRESHING;
		setHeaderTopMargin(0);// 显示出header
		headerArrowView.setVisibility(View.GONE);
		headerArrowView.clearAnimation();
		// The arrow image is removed here and restored by finishHeaderRefresh.
		headerArrowView.setImageDrawable(null);
		headerTextView.setText(R.string.pull_to_refresh_refreshing_label);
		// The listener is called after the header shows its refreshing state; calling this method
		// directly shows the same state without a drag.
		if (headerRefreshListener != null) {
			headerRefreshListener.onHeaderRefresh(this);
		}
	}

	private void startFooterRefresh() {
		footerState = REFRESHING;
		// With a 120 px header and an 80 px footer the margin becomes -100, the same value used as
		// the release threshold.
		setFooterBottomMargin(-(headerHeight + footerHeight) / 2);
		footerArrowView.setVisibility(View.GONE);
		footerArrowView.clearAnimation();
		footerArrowView.setImageDrawable(null);
		footerProgressBar.setVisibility(View.VISIBLE);
		footerTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (footerRefreshListener != null) {
			footerRefreshListener.onFooterRefresh(this);
		}
	}

	// 设置header view 的topMargin的值
	private void setHeaderTopMargin(int pixels) {
		LayoutParams lp = (LayoutParams) headerView
				.getLayoutParams();
		lp.topMargin = pixels;
		headerView.setLayoutParams(lp);
		invalidate();
	}

	private void setFooterBottomMargin(int pixels) {
		LayoutParams lp = (LayoutParams) footerView
				.getLayoutParams();
		// This writes topMargin, the same field getFooterTopMargin reads in onTouchEvent.
		lp.topMargin = pixels;
		footerView.setLayoutParams(lp);
		invalidate();
	}

	// 手动刷新完毕调用
	public void finishHeaderRefresh() {
		// Hides the header, restores the arrow cleared in startHeaderRefresh and returns
		// headerState to NONE_REFRESHING so pulls are accepted again.
		setHeaderTopMargin(-headerHeight);
		headerArrowView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		headerArrowView.setVisibility(View.VISIBLE);
		headerTextView.setText(R.string.pull_to_refresh_pull_label);
		headerProgressBar.setVisibility(View.GONE);
		headerState = NONE_REFRESHING;
		// Stamps the current time in the yyyy/MM/dd/ HH:mm:ss pattern.
		setLastUpdated("最近更新：" + dateFormat.format(System.currentTimeMillis()));
		loadingAnimation.stop();
	}

	// 手动刷新完毕调用
	public void finishRefresh(long time) {
		finishHeaderRefresh();
		// Overwrites the stamp just written by finishHeaderRefresh with the given epoch
		// milliseconds.
		setLastUpdated("最近更新：" + dateFormat.format(time));
	}

	public void setLastUpdated(CharSequence lastUpdated) {
		// Null hides the text view, and a later non-null value sets the text without making it
		// visible again.
		if (lastUpdated != null) {
			updatedAtTextView.setText(lastUpdated);
		} else {
			updatedAtTextView.setVisibility(View.GONE);
		}
	}

	// 拿到 topMargin 对应的值
	private int getHeaderTopMargin() {
		LayoutParams lp = (LayoutParams) headerView
				.getLayoutParams();
		return lp.topMargin;
	}

	private int getFooterTopMargin() {
		LayoutParams lp = (LayoutParams) footerView
				.getLayoutParams();
		return lp.topMargin;
	}

	// 头部刷新事件监听器
	public void setOnHeaderRefreshListener(
			OnHeaderRefreshListener headerRefreshListener) {
		this.headerRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(
			OnFooterRefreshListener footerRefreshListener) {
		this.footerRefreshListener = footerRefreshListener;
	}

	// 下拉刷新
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	// 上拉刷新
	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
	
	/**
	 * set is the view can swipe slide;
	 * default is false
	 * if you view has the view slide
	 * please set it true;
	 * 
	 * @param isSwipeSlides 是否支持左右滑动
	 */
	public void setIsSwipeSlide(boolean isSwipeSlides){
		isSwipeSlide = isSwipeSlides;
	}
}
