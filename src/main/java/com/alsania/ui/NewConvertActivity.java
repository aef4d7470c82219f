/*
 * Lets the user convert jewels or gold ingots into coins. onCreate turns two JSON option lists
 * from the intent extras into parallel arrays for each currency (label, item id, amount, price)
 * and reads the starting balances, and init builds the two tabs and opens the picker. convertMode
 * (1 for jewels, 2 for ingots) is the shared state that picks which arrays, balance, header text
 * and selected count are used. Choosing an option stores its item id and count, the action button
 * checks that count against the balance and sends task 20011, and refresh writes the balances
 * returned in the response back into the header.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.net.ApiConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.TaskRequest;
import com.alsania.utils.Utils;
import com.alsania.view.EnCustomSegmentView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewConvertActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Balances start from the intent extras and are replaced by the values in a successful task
	 * 20011 response.
	 */
	private int myMoney;
	private int myJewel;
	private int myGoldingot;
	private TextView myMoneyView;
	private TextView myJewelView;
	private TextView exchangeView;

	/**
	 * Index i of each of the four jewel arrays comes from the same JSON entry, so one dialog
	 * position reads all four.
	 */
	private String[] jewelOptions;
	private int[] jewelItemIds;
	private int[] jewelAmounts;
	private int[] jewelPrices;

	private String[] goldingotOptions;
	private int[] goldingotItemIds;
	private int[] goldingotAmounts;
	private int[] goldingotPrices;

	private int wealthGrade;
	/**
	 * Value 1 matches tab index 0 and value 2 matches tab index 1 in segmentListener, so the
	 * starting value agrees with the tab selected in init.
	 */
	private int convertMode = 1;

	/**
	 * The item id is shared by both modes, but each mode keeps its own count, and a count of zero
	 * means nothing has been chosen.
	 */
	private int selectedItemId;
	private int selectedJewelCount;
	private int selectedGoldingotCount;

	private EnCustomSegmentView segmentView;
	private TextView ruleView;
	private TextView jewelAmountView;
	private TextView coinAmountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.convert_layout2);
		Intent intent = getIntent();

		try {
			JSONArray jewelArray = new JSONArray(intent.getStringExtra("jsonArray"));
			JSONArray goldingotArray = new JSONArray(intent.getStringExtra("jsonArray_goldingot"));
			// The arrays are filled only when both lists have entries; otherwise they stay null.
			if (jewelArray.length() > 0 && goldingotArray.length() > 0) {
				jewelOptions = new String[jewelArray.length()];
				jewelItemIds = new int[jewelArray.length()];
				jewelAmounts = new int[jewelArray.length()];
				jewelPrices = new int[jewelArray.length()];

				goldingotOptions = new String[goldingotArray.length()];
				goldingotItemIds = new int[goldingotArray.length()];
				goldingotAmounts = new int[goldingotArray.length()];
				goldingotPrices = new int[goldingotArray.length()];

				for (int i = 0; i < jewelArray.length(); i++) {
					JSONObject obj = jewelArray.optJSONObject(i);
					// The label uses optString and the numbers use optInt, so a missing key gives
					// empty label text but a value of 0; for example, diamond 10 and money 100
					// give "10", the separator text, "100" and the coin word.
					jewelOptions[i] = obj.optString("diamond") + getResources().getString(R.string.exchange_xiuzuan_toxiubi2) + obj.optString("money") + getResources().getString(R.string.showself_coin);
					jewelItemIds[i] = obj.optInt("c_id");
					jewelPrices[i] = obj.optInt("money");
					jewelAmounts[i] = obj.optInt("diamond");
				}

				for (int i = 0; i < goldingotArray.length(); i++) {
					JSONObject obj = goldingotArray.optJSONObject(i);
					goldingotOptions[i] = obj.optString("goldingot") + getResources().getString(R.string.exchange_yuanbao_toxiubi2) + obj.optString("money") + getResources().getString(R.string.showself_coin);
					goldingotItemIds[i] = obj.optInt("c_id");
					goldingotPrices[i] = obj.optInt("money");
					goldingotAmounts[i] = obj.optInt("goldingot");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		myMoney = intent.getIntExtra("money", 0);
		myGoldingot = intent.getIntExtra("goldingot", 0);
		myJewel = intent.getIntExtra("jewel", 0);
		wealthGrade = intent.getIntExtra("wealthgrade", 0);

		init();
	}

	@Override
	public void init() {
		String[] tabTitles = {
			getString(R.string.exchange_xiuzuan_toxiubi),
			getString(R.string.exchange_yuanbao_toxiubi)
		};
		segmentView = (EnCustomSegmentView) findViewById(R.id.cs_activity_list_top_segment);
		segmentView.setItems(tabTitles, segmentListener, 0);

		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		findViewById(R.id.bt_selecter).setOnClickListener(this);
		findViewById(R.id.bt_action).setOnClickListener(this);

		jewelAmountView = (TextView) findViewById(R.id.tv_show_jewel1);
		coinAmountView = (TextView) findViewById(R.id.tv_show_jewel2);
		myMoneyView = (TextView) findViewById(R.id.tv_product_my_money);
		myJewelView = (TextView) findViewById(R.id.tv_product_my_jewel);
		exchangeView = (TextView) findViewById(R.id.exchange);
		ruleView = (TextView) findViewById(R.id.textView_rule);

		// The option dialog opens as soon as the screen is built, so the user is asked to choose
		// at once.
		showOptionsForMode();
		refreshHeader();
	}

	private void showOptionsForMode() {
		if (convertMode == 1) {
			showJewelOptions();
		} else if (convertMode == 2) {
			showGoldingotOptions();
		}
	}

	private void refreshHeader() {
		// Rebuilds the balance line, icon and exchange caption for the current mode. It is called
		// after every mode switch and after every successful conversion.
		myMoneyView.setText(getString(R.string.my_money) + " " + myMoney);
		if (convertMode == 1) {
			Drawable drawable = getResources().getDrawable(R.drawable.jewel_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			myJewelView.setCompoundDrawables(drawable, null, null, null);
			myJewelView.setText(getString(R.string.my_jewel) + " " + myJewel);
			exchangeView.setText(getString(R.string.exchange_number_jewel));
			ruleView.setVisibility(View.GONE);
		} else if (convertMode == 2) {
			Drawable drawable = getResources().getDrawable(R.drawable.icon_goldingot);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			myJewelView.setCompoundDrawables(drawable, null, null, null);
			myJewelView.setText(getString(R.string.my_goldingot) + " " + myGoldingot);
			exchangeView.setText(getString(R.string.exchange_number_goldingot));
			ruleView.setVisibility(View.VISIBLE);
			// A new listener replaces the old one each time ingot mode is shown, and the current
			// wealthGrade is added as a query parameter of the help page.
			ruleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), HtmlDisplayActivity.class);
					intent.putExtra("title", getResources().getString(R.string.goldingot_rule_title));
					intent.putExtra("url", "https://www.livestream.example/help/ingotapp.html?grade=" + wealthGrade);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void refresh(Object... params) {
		// Closes the loading dialog that submitConvert opened and stops this activity from
		// receiving more results.
		Utils.dismissProgressDialog(null);
		RequestDispatcher.removeActivity(this);
		// params[0] holds the task id and params[1] holds the response map.
		int taskId = (Integer) params[0];
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (result != null) {
			if (taskId == 20011) {
				int statusCode = (Integer) result.get(ApiConfig.statusCodeKey);
				String message = (String) result.get(ApiConfig.messageKey);
				if (ApiConfig.successCode == statusCode) {
					myMoney = ((Integer) result.get("money")).intValue();
					// The balance key in the response is chosen by the mode at the time the
					// response arrives: "diamonds" in mode 1 and "goldingot" in mode 2.
					if (convertMode == 1) {
						myJewel = ((Integer) result.get("diamonds")).intValue();
					} else if (convertMode == 2) {
						myGoldingot = ((Integer) result.get("goldingot")).intValue();
					}
					refreshHeader();
				}
				// The server message is shown on failure as well as on success.
				Utils.showToast(this, message);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.bt_action) {
			submitConvert();
		} else if (viewId == R.id.bt_selecter) {
			showOptionsForMode();
		} else if (viewId == R.id.btn_nav_left) {
			onBackPressed();
		}
	}

	private void showJewelOptions() {
		new AlertDialog.Builder(this).setItems(jewelOptions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the parallel arrays; the amount goes into the jewel count field
				// and both text views, and the price is shown beside it.
				selectedItemId = jewelItemIds[which];
				jewelAmountView.setText(jewelAmounts[which] + "");
				selectedJewelCount = jewelAmounts[which];
				coinAmountView.setText(jewelPrices[which] + "");
			}
		}).show();
	}

	private void showGoldingotOptions() {
		new AlertDialog.Builder(this).setItems(goldingotOptions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedItemId = goldingotItemIds[which];
				jewelAmountView.setText(goldingotAmounts[which] + "");
				selectedGoldingotCount = goldingotAmounts[which];
				coinAmountView.setText(goldingotPrices[which] + "");
			}
		}).show();
	}

	private void submitConvert() {
		if (convertMode == 1) {
			if (selectedJewelCount == 0) {
				Utils.showToast(this, getResources().getString(R.string.exchange_coin_reminder_number));
				return;
			}
			// For example, choosing 50 jewels with a balance of 30 shows the lack-of-jewels
			// message and sends nothing.
			if (selectedJewelCount > myJewel) {
				Utils.showToast(this, getResources().getString(R.string.exchange_lack_jewel));
				return;
			}
		} else {
			if (selectedGoldingotCount == 0) {
				Utils.showToast(this, getResources().getString(R.string.exchange_coin_reminder_number));
				return;
			}
			if (selectedGoldingotCount > myGoldingot) {
				Utils.showToast(this, getResources().getString(R.string.exchange_lack_goldingot));
				return;
			}
		}
		Utils.showLoadingDialog(this);
		// Only the chosen item id is sent; the amount and price shown on screen are not part of
		// the request.
		HashMap<Object, Object> params = new HashMap<>();
		params.put("c_id", selectedItemId);
		TaskRequest task = new TaskRequest(20011, params);
		addTask(task, this);
	}

	/**
	 * Clears both counts so that a choice made in the other mode cannot be submitted.
	 * selectedItemId is left as it was, but a zero count stops submitConvert before it is sent.
	 */
	private void resetSelection() {
		jewelAmountView.setText("");
		coinAmountView.setText("");
		selectedJewelCount = 0;
		selectedGoldingotCount = 0;
	}

	private EnCustomSegmentView.OnSegmentSelectedListener segmentListener =
		new EnCustomSegmentView.OnSegmentSelectedListener() {
		@Override
		public void onSegmentSelected(int index) {
			switch (index) {
				case 0:
					// Selecting the tab that is already active does nothing, so the current
					// selection and the dialog are left alone.
					if (convertMode != 1) {
						convertMode = 1;
						resetSelection();
						showOptionsForMode();
						refreshHeader();
					}
					break;
				case 1:
					if (convertMode != 2) {
						convertMode = 2;
						resetSelection();
						showOptionsForMode();
						refreshHeader();
					}
					break;
			}
		}
	};
}
