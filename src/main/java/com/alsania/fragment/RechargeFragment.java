/*
 * Shows the user's balance and a grid of recharge products, lets the user pick one product and one
 * of two payment channels, and starts payment through PayHelper. Each onResume sends task 10008
 * through the activity, and the result comes back on the handler to handleResponse, which updates
 * the balance, refills the product list and restores the selection. The grid's item listener, the
 * shared clickListener and the response handler all write the selectedProduct and payType fields.
 * pay reads those fields when the recharge button is tapped.
 */
package com.alsania.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.RechargeProductAdapter;
import com.alsania.chat.util.BlockedUserChecker;
import com.alsania.data.BadgeManager;
import com.alsania.data.ProductItem;
import com.alsania.data.UserInfo;
import com.alsania.net.ApiConfig;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.Utils;
import com.alsania.utils.helper.PayHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargeFragment extends BaseFragment{
	private BaseActivity activity;
	private Context context;
	private Button navLeftButton;
	private TextView titleView;
	private TextView myMoneyView;//我有多少钱
	private GridView productGrid;
	private TextView alipayView;
	private TextView wechatView;
	private ImageView serviceIcon;
	private TextView rechargeButton;
	private TextView foreignCurrencyView;//外汇通道
	private RechargeProductAdapter productAdapter;
	/**
	 * Balance from the last successful product response, shown after the my-money label.
	 */
	private int money=0;
	/**
	 * Chosen payment code: 116 goes with the Alipay view and 131 with the WeChat view; initViews
	 * starts it at 131.
	 */
	private int payType;
	private PayHelper payHelper;
	/**
	 * Product the next payment is for; null until the first load finds product 100 or the user
	 * taps a grid item.
	 */
	private ProductItem selectedProduct;
	private List<ProductItem> products = new ArrayList<ProductItem>();
	private TextView notificationNumView;
	/**
	 * Passes task results on as handleResponse(what, obj, arg1), so obj[0] is the action code and
	 * obj[1] the response map. Once onDestroy sets this field to null, later messages are dropped.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(handler==null){
				return;
			}
			switch (msg.what) {
			default:
				handleResponse(msg.what, msg.obj, msg.arg1);
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = (BaseActivity)getActivity();
		context = activity.getApplicationContext();
		super.onCreate(savedInstanceState);
	}
	@Override
	protected View createContentView() {
		return LayoutInflater.from(context).inflate(R.layout.fragment_recharge, null);
	}
	@Override
	protected void initViews() {
		navLeftButton = (Button) findContentView(R.id.btn_nav_left);
		titleView = (TextView) findContentView(R.id.tv_nav_title);
		notificationNumView = (TextView) findContentView(R.id.tv_notification_num);

		myMoneyView = (TextView) findContentView(R.id.tv_product_my_money);
		productGrid = (GridView) findContentView(R.id.gv_commodity);
		alipayView = (TextView) findContentView(R.id.tv_alipay);
		wechatView = (TextView) findContentView(R.id.tv_wechat);
		serviceIcon = (ImageView) findContentView(R.id.iv_recharge_service);
		rechargeButton = (TextView) findContentView(R.id.tv_recharge);
		foreignCurrencyView = (TextView) findContentView(R.id.tv_foreign_currency);
		//设置文字下划线
		foreignCurrencyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		foreignCurrencyView.getPaint().setAntiAlias(true);

		// The adapter gets the same clickListener, so clicks on its item views are dispatched by
		// clickListener too.
		productAdapter = new RechargeProductAdapter(context, products, clickListener);
		productGrid.setAdapter(productAdapter);
		titleView.setText("充值");
		payType = 131;
		// WeChat starts highlighted, matching the initial payType of 131.
		wechatView.setSelected(true);

		navLeftButton.setOnClickListener(clickListener);
		alipayView.setOnClickListener(clickListener);
		wechatView.setOnClickListener(clickListener);
		serviceIcon.setOnClickListener(clickListener);
		rechargeButton.setOnClickListener(clickListener);
		foreignCurrencyView.setOnClickListener(clickListener);
		productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Marks only the tapped product as selected, so the grid highlights exactly one
				// item.
				selectedProduct = products.get(position);
				for(int i = 0; i < products.size(); i++){
					products.get(i).selected = i == position;
				}
				productAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Creates the PayHelper on the first payment and reuses it after that.
	 */
	private void ensurePayHelper() {
		if(payHelper == null){
			payHelper = new PayHelper(activity);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the balance and product list are fetched again each time the
		// screen comes back.
		requestProducts();
	}

	private void requestProducts(){
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("subcategory","android");
        TaskRequest task = new TaskRequest(10008, params);
        activity.addTask(task, context, handler);
    }

	/**
	 * Checks in order: no product, then the chosen pay type. For 116 or 131 it looks up the
	 * product's channel for that type and starts payment only when one exists; otherwise a toast
	 * says what is missing.
	 */
	private void pay(){
		if(selectedProduct == null){
			Utils.showToast(getResources().getString(R.string.unselect_product));
		}else if(payType==116){
			int channelId = findChannelId(116);
			if(channelId!=-1){
				ensurePayHelper();
				payHelper.startPay(116, channelId, selectedProduct.productId);
			}else{
				Utils.showToast(getResources().getString(R.string.unsupport_alipay));
			}
		}else if(payType==131) {
			int channelId = findChannelId(131);
			if(channelId!=-1){
				ensurePayHelper();
				payHelper.startPay(131, channelId, selectedProduct.productId);
			}else{
				Utils.showToast(getResources().getString(R.string.unsupport_wechat));
			}
		}else {
			Utils.showToast(getResources().getString(R.string.unselect_pay_type));
		}
	}

	/**
	 * Scans the selected product's channels for the first one whose payType matches. For channels
	 * (116, 5) and (131, 9) and payType 131 it returns 9. It returns -1 when no product is
	 * selected, its channel list is null or empty, or nothing matches.
	 */
	private int findChannelId(int payType) {
		if(selectedProduct != null && selectedProduct.channels != null && selectedProduct.channels.size()>0){
			for(int i = 0; i < selectedProduct.channels.size(); i++){
				if(payType == selectedProduct.channels.get(i).payType){
					return selectedProduct.channels.get(i).channelId;
				}
			}
		}
		return -1;
	}


	public void handleResponse(Object... obj) {
        // The progress dialog is dismissed before the response is examined, so it also closes on a
        // failed or null result.
        Utils.dismissProgressDialog(null);
        int action = (Integer) obj[0];
        HashMap<String, Object> response = (HashMap<String, Object>) obj[1];

        if(response != null){
            int statusCode = (Integer) response.get(ApiConfig.statusCodeKey);
            String message = (String) response.get(ApiConfig.messageKey);

            switch (action) {
                case 10008:
                    if (ApiConfig.successCode == statusCode) {
                    	money=(Integer) response.get("money");
                    	myMoneyView.setText(getString(R.string.my_money)+" "+money);
                    	// The list is cleared and refilled in place because the adapter was built
                    	// over this same list object.
                    	products.clear();
                        products.addAll((List<ProductItem>) response.get("product_list"));
                        // Selection is applied before the adapter is notified, so the redrawn grid
                        // already shows it.
                        applyDefaultSelection(firstLoad);
                        firstLoad = false;
                        productAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showMessage(context, message);
                    }
                    break;
            }
        }
    }

	// On the first load the product with id 100 is preselected; later loads keep the current selection
	private void applyDefaultSelection(boolean firstLoad) {
		// Every item's flag is reset, so only matches end up selected; if no product has id 100,
		// the first load leaves selectedProduct unchanged.
		if (firstLoad) {
			for (int i = 0; i < products.size(); i++) {
				if (products.get(i).productId == 100) {
					products.get(i).selected = true;
					selectedProduct = products.get(i);
				} else {
					products.get(i).selected = false;
				}
			}
		} else {
			for (int i = 0; i < products.size(); i++) {
				// Matching is by productId rather than by object, because each load refills the
				// list with the objects from the new response.
				products.get(i).selected = selectedProduct != null && products.get(i).productId == selectedProduct.productId;
			}
		}
	}

	android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Taps that Utils.isFastClick reports as too quick are ignored, so a quick double tap
			// on recharge reaches pay only once.
			if(Utils.isFastClick()){
				return;
			}
			int resId = 0;
			// A view that carries a tag is dispatched by the tag's Integer value instead of its
			// id; such a tag must be an Integer for the cast to succeed.
			if(view.getTag() == null){
				resId = view.getId();
			}else{
				resId = (Integer)view.getTag();
			}
			switch (resId) {
				case R.id.btn_nav_left:
					activity.finish();
					break;
				case R.id.tv_alipay:
					// Choosing a pay type also flips both views' selected states, so only one
					// channel is highlighted.
					payType=116;
					alipayView.setSelected(true);
					wechatView.setSelected(false);
					break;
				case R.id.tv_wechat:
					payType=131;
					wechatView.setSelected(true);
					alipayView.setSelected(false);
					break;
				case R.id.iv_recharge_service:
				case R.id.tv_foreign_currency:
					// The service icon and the foreign-currency link both open a QQ chat with the
					// customer-service number from login info.
					UserInfo loginInfo = AppPreferences.loadLoginInfo(activity);
					String customerService = loginInfo.getCustomerService();
					BlockedUserChecker.getInstance().startQQ(activity,customerService);
					break;
				case R.id.tv_recharge:
					pay();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * True until the first successful product response, which then preselects product 100.
	 */
	private boolean firstLoad = true;
	@Override
	public void loadData() {
		// The badge is hidden when BadgeManager has no notification count and shows the count
		// otherwise.
		String num = BadgeManager.getInstance().getNotificationNum();
		if (num == null) {
			notificationNumView.setVisibility(View.GONE);
		} else {
			notificationNumView.setVisibility(View.VISIBLE);
			notificationNumView.setText(num);
		}
	}

	@Override
	public void onDestroy() {
		// With the handler nulled, late task results return early instead of touching destroyed
		// views.
		handler = null;
		selectedProduct = null;
		if(products != null){
			products.clear();
		}
		super.onDestroy();
	}
}
