/*
 * Shows up to three gift and event bubbles stacked at the bottom of the layout. A new message
 * slides in at the bottom while the visible bubbles are pushed up one spacing each, and each
 * bubble hides itself 3 seconds after it was last shown or updated. Messages that arrive while all
 * three bubbles are in use, or while a slide-in is running, wait in a queue; showNext takes the
 * head when a slide-in ends or a bubble hides. A type 1 message with the same sender and target as
 * a visible bubble is merged into it instead of taking a new bubble.
 */
package com.alsania.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.MessageData;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScaledImageListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CustomShowMessageView extends RelativeLayout {
	/**
	 * Shared by every count pop animation: the scale goes 0.5, 2.5, 0.5 and back to 1.
	 */
	private PropertyValuesHolder scaleXHolder;
	private PropertyValuesHolder scaleYHolder;

	/**
	 * Set by slideIn and cleared when the inner image's slide ends; while it is true, every new
	 * message is queued.
	 */
	private boolean animating = false;
	private RelativeLayout firstItem, secondItem, thirdItem;
	/**
	 * Messages waiting for a free bubble, taken from the front first.
	 */
	private ArrayList<MessageData> queue;
	/**
	 * Vertical step between stacked bubbles, 40 dp converted to pixels.
	 */
	private int itemSpacing;
	/**
	 * Index 0 is always the newest bubble at the bottom; showMessage reorders this list.
	 */
	private ArrayList<ItemHolder> items;
	/**
	 * Count of visible bubbles: showMessage increments it, a hide message decrements it, and
	 * clearMessages resets it.
	 */
	private int showingCount = 0;
	private Context context;
	private ImageLoader imageLoader;
	private MessageHandler handler;
	private AudioShowActivity activity;

	
	public void showNext(){
		// Checks the same limits as showOrQueue, so the message taken here is shown or merged and
		// is not put back in the queue.
		if(queue.size() > 0 && showingCount < items.size() && !animating){
			addMessage(queue.remove(0));
		}
	}
	
	/**
	 * Needed before any shown avatar is tapped, because the click handler calls it directly.
	 */
	public void setActivity(AudioShowActivity activity){
		this.activity=activity;
		
	}
	public CustomShowMessageView(Context context) {
		super(context);
		init(context);
	}

	public CustomShowMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CustomShowMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	};

	private void init(final Context context) {
		this.context = context;

		imageLoader = ImageLoader.getInstance(context);
		handler = new MessageHandler(this);

		itemSpacing = DensityUtils.dpToPx(context, 40.0f);
		// All three bubbles share one bottom-aligned position; their vertical offsets come only
		// from translate animations.
		firstItem = (RelativeLayout) View.inflate(context, R.layout.message_item_layout, null);
		secondItem = (RelativeLayout) View.inflate(context, R.layout.message_item_layout, null);
		thirdItem = (RelativeLayout) View.inflate(context, R.layout.message_item_layout, null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(firstItem, layoutParams);
		addView(secondItem, layoutParams);
		addView(thirdItem, layoutParams);

		// A bubble that isn't shown counts as free, and showMessage relies on that to find one.
		firstItem.setVisibility(View.GONE);
		secondItem.setVisibility(View.GONE);
		thirdItem.setVisibility(View.GONE);
		// Runs after the three layouts are inflated, because the holders look up their child
		// views.
		initItems();
		initScaleHolders();
	}

	private void initScaleHolders() {
		scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 2.5f, 0.5f, 1f);
		scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 2.5f, 0.5f, 1f);
	}

	public void addMessage(MessageData data) {
		MessageData message = new MessageData(data);
		showOrQueue(message);
	}

	/**
	 * View references for one bubble, plus the state needed to move it, time it out and merge into
	 * it.
	 */
	public class ItemHolder {
		public RelativeLayout root;
		public LinearLayout  giftLayout;
		public LinearLayout  nicknameLayout;

		public ImageView headView;
		public TextView nameView;
		public TextView toNameView;
		public TextView tagView;
		
		public ImageView contentView;
		public ImageView luckyContentView;
		public TextView countView;
		public TextView countXView;
		
		/**
		 * Vertical offset in multiples of itemSpacing, 0 at the bottom and negative going up; a
		 * hidden bubble is reset to 0.
		 */
		public int slot;
		/**
		 * Handler message code for this bubble's hide timer; each holder has its own code, so each
		 * timer can be cancelled alone.
		 */
		public int messageWhat;

		public int senderId;
		public int targetId;
		public int count;

	}

	private ItemHolder createItemHolder(RelativeLayout itemLayout, int slot, int messageWhat) {
		ItemHolder h = new ItemHolder();
		h.contentView = (ImageView) itemLayout.findViewById(R.id.iv_message_content);
		h.luckyContentView = (ImageView) itemLayout.findViewById(R.id.iv_luck_message_content);
		h.giftLayout = (LinearLayout) itemLayout.findViewById(R.id.lv_send_gift_news);
		h.nicknameLayout = (LinearLayout)itemLayout.findViewById(R.id.lv_mess_to_nickname);
		h.headView = (ImageView) itemLayout.findViewById(R.id.iv_message_head);
		h.nameView = (TextView) itemLayout.findViewById(R.id.tv_message_name);
		h.toNameView = (TextView) itemLayout.findViewById(R.id.tv_message_to_niclname);
		h.tagView = (TextView) itemLayout.findViewById(R.id.tv_message_tag);
		h.countView = (TextView) itemLayout.findViewById(R.id.tv_message_content_num);
		h.countXView = (TextView) itemLayout.findViewById(R.id.tv_message_content_x);
		h.root = itemLayout;
		h.slot = slot;
		h.messageWhat = messageWhat;

		return h;
	}

	private void initItems() {
		queue = new ArrayList<MessageData>();
		items = new ArrayList<ItemHolder>();
		items.add(createItemHolder(firstItem, 0, 1));
		// Initial slots 0, -1 and -2 match the stacking order used when bubbles are pushed up.
		items.add(createItemHolder(secondItem, -1, 2));
		items.add(createItemHolder(thirdItem, -2, 3));
	}

	public void clearMessages() {
		if (queue != null) {
			queue.clear();
		}
		if(handler != null){
			// A null token removes every pending hide timer, so no bubble hides after the reset.
			handler.removeCallbacksAndMessages(null);
		}
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i) != null && items.get(i).root != null) {
					items.get(i).root.clearAnimation();
					items.get(i).root.setVisibility(View.GONE);
					items.get(i).contentView.clearAnimation();
					items.get(i).contentView.setVisibility(View.GONE);
					items.get(i).luckyContentView.clearAnimation();
					items.get(i).luckyContentView.setVisibility(View.GONE);
					items.get(i).slot = 0;
				}
			}
		}
		showingCount = 0;
		animating = false;
	}

	private void showOrQueue(MessageData data) {
		// Merging is tried first, so a matching bubble is updated even when all three bubbles are
		// busy.
		boolean merged = mergeIntoVisible(data);
		if(!merged){
			// If all bubbles are in use or a slide-in is running, the message waits; otherwise it
			// is shown at once.
			if (showingCount >= items.size() || animating) {
				queue.add(data);
			} else {
				showMessage(data);
			}
		}
	}

	private void showMessage(MessageData data) {
		// The first hidden holder is chosen; if none is hidden, slot stays 0 and the bottom bubble
		// is reused.
		int slot = 0;
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).root.isShown()) {
				slot = i;
				break;
			}
		}
		// Swaps carry the free holder down to index 0, and each holder it passes moves up one
		// spacing. With [A(0), B(-1), C hidden], C ends at index 0, A moves from 0 to -1 and B
		// from -1 to -2.
		for (int i = slot; i > 0; i--) {
			ItemHolder swapSlot = items.get(i);
			items.set(i, items.get(i - 1));
			items.set(i - 1, swapSlot);
			moveToSlot(items.get(i).root, items.get(i).slot);
			items.get(i).slot--;
			items.get(i - 1).slot++;
		}
		// The swap loop can leave the free holder's slot above 0, so it is forced back to the
		// bottom.
		items.get(0).slot = 0;
		bindItem(items.get(0), data);
		slideIn(items.get(0));
		setHideDelay(items.get(0));
		showingCount++;
	}

	// adds the count to a visible item from the same sender to the same target
	@SuppressLint("NewApi")
	private boolean mergeIntoVisible(MessageData data) {
		if(data.type != 1)
			return false;
		boolean merged = false;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).root.isShown() 
					&& data.targetId == items.get(i).targetId 
					&& data.senderId==items.get(i).senderId) {
				// A running total: a bubble showing 5 that receives a message with count 3 shows
				// 8.
				items.get(i).count += data.count;
				
				items.get(i).countView.setText(items.get(i).count + "");

				Animator valueAnimator = createScaleAnimator(items.get(i).countView);
				AnimatorSet as = new AnimatorSet();
				as.setTarget(items.get(i).countView);
				as.playSequentially(valueAnimator);
				as.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {

					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}

					@Override
					public void onAnimationEnd(Animator arg0) {
					}

					@Override
					public void onAnimationCancel(Animator arg0) {

					}
				});
				as.start();

				// Restarting the timer keeps the bubble up for 3 seconds after its last merge.
				setHideDelay(items.get(i));
				merged = true;
			}
		}
		return merged;
	}

	private void bindItem(final ItemHolder h, final MessageData data) {
		imageLoader.displayImage(
				data.avatarUrl, 
				h.headView, 
				new ScaledImageListener(h.headView));
		h.headView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the message's targetId to the activity.
				activity.showGiftSender(data.targetId);
				
			}
		});
		h.nameView.setText(data.nickname);
		// A count of 0 or less hides both the number and its "x" label.
		if (data.count > 0) {
			h.countView.setText(data.count + "");
			if (data.count >= 20 && data.count >= 50 && data.count >= 100) {
				int deletRange = data.count;
			}
			h.countView.setVisibility(View.VISIBLE);
			h.countXView.setVisibility(View.VISIBLE);
		} else {
			h.countView.setVisibility(View.GONE);
			h.countXView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(data.tag)) {
			h.toNameView.setVisibility(View.VISIBLE);
			h.toNameView.setText(data.tag);
		} else {
			h.toNameView.setVisibility(View.GONE);
		}

		// This block runs after the count block, so kind 13 uses the lucky image and hides the
		// count views even when the count is positive.
		if(data.kind != 13){
			imageLoader.displayImage(data.contentUrl, h.contentView);
			h.luckyContentView.setVisibility(View.GONE);
			h.contentView.setVisibility(View.VISIBLE);
		}
		else{
			imageLoader.displayImage(data.contentUrl, h.luckyContentView);
			h.luckyContentView.setVisibility(View.VISIBLE);
			h.contentView.setVisibility(View.GONE);
			h.countView.setVisibility(View.GONE);
			h.countXView.setVisibility(View.GONE);
		}

		// The bubble background depends on kind; any kind not listed gets the send-gift
		// background.
		int resId = R.drawable.icon_qipao_sendgift_bg;
		switch (data.kind) {
		case 2:
		case 4:
		case 8:
			resId = R.drawable.icon_qipao_enter_bg;
			break;
		case 3:
			resId = R.drawable.icon_qipao_update_bg;
			break;
		case 9:
			resId = R.drawable.icon_qipao_guard_bg;
			break;
		case 10:
			resId = R.drawable.icon_qipao_red_bg;
			break;
		case 12:
		case 13:
			resId = R.drawable.icon_qipao_lucky_bg;
			break;
		default:
			resId = R.drawable.icon_qipao_sendgift_bg;
			break;
		}

		h.giftLayout.setBackgroundResource(resId);
		h.tagView.setText(data.content);
		// Stored for mergeIntoVisible; count is the starting point of the running total.
		h.senderId = data.senderId;
		h.targetId = data.targetId;
		h.count = data.count;
	}

	private void setHideDelay(ItemHolder h) {
		// Any pending hide for this bubble is removed first, so calling this again restarts the
		// 3000 ms wait instead of adding a second hide.
		handler.removeMessages(h.messageWhat);
		Message message = new Message();
		message.what = h.messageWhat;
		// The holder travels in the message, so the handler knows which bubble to hide.
		message.obj = h;
		handler.sendMessageDelayed(message, 3000);
	}

	private void slideIn(final ItemHolder h) {
		// Set before the animation starts, so messages added during the slide are queued.
		animating = true;

		Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.left_in);
		h.root.startAnimation(mAnimation);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The inner image slides in only after the bubble itself has finished sliding.
				if(h.luckyContentView.getVisibility() == View.VISIBLE){
					slideInView(h.luckyContentView);
				}
				else{
					slideInView(h.contentView);
				}
			}
		});

		// Once visible, isShown makes this holder count as occupied.
		h.root.setVisibility(View.VISIBLE);
	}

	private void slideInView(View view){
		Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.left_in);
		view.startAnimation(mAnimation);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Apart from clearMessages, this is the only place the flag is cleared, which lets
				// the next queued message in.
				animating = false;
				showNext();
			}
		});

		view.setVisibility(View.VISIBLE);
	}
	
	private void moveToSlot(View v, int slot) {
		// Moves one spacing upward: with itemSpacing 120 px and slot -1, the bubble goes from -120
		// to -240 px.
		Animation mAnimation = createTranslateAnimation(itemSpacing * slot, itemSpacing * (slot - 1));
		v.startAnimation(mAnimation);
	}

	private Animation createTranslateAnimation(float fromY, float toY) {
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, 0, fromY, toY);
		mTranslateAnimation.setDuration(500);
		// Fill-after keeps the bubble at its new offset after the 500 ms move.
		mTranslateAnimation.setFillAfter(true);
		return mTranslateAnimation;
	}

	private Animator createScaleAnimator(View v) {
		return ObjectAnimator.ofPropertyValuesHolder(v, scaleXHolder, scaleYHolder).setDuration(200);
	}
	
	/**
	 * Hides a bubble when its delayed message arrives. It holds the view only weakly, so pending
	 * hide timers do not keep the view reachable.
	 */
	static class MessageHandler extends Handler{
		WeakReference<CustomShowMessageView> mRef;
		MessageHandler(CustomShowMessageView mView){
			mRef = new WeakReference<CustomShowMessageView>(mView);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			CustomShowMessageView mView = mRef.get();
			switch (msg.what) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				// Hides the bubble and its images, puts it back at slot 0, frees one place and
				// tries the next queued message.
				ItemHolder h = (ItemHolder) msg.obj;
				h.root.clearAnimation();
				h.root.setVisibility(View.GONE);
				h.contentView.clearAnimation();
				h.contentView.setVisibility(View.GONE);
				h.luckyContentView.clearAnimation();
				h.luckyContentView.setVisibility(View.GONE);
				h.slot = 0;
				mView.showingCount--;
				mView.showNext();
				break;
			}
		}
	}
}
