/*
 * Lists calling areas sorted by the first pinyin letter of their names, with a side bar that jumps
 * to a letter, and returns the tapped AreaInfo to the caller. loadAreas tags each area with its
 * letter, or with "#" when that letter is not A to Z, then sorts with SortKeyComparator before
 * AreaAdapter shows the list. A tap sets result ApiConfig.statusCodeSecond with the area under
 * "chooseAreaInfo", the pair that BindPhoneActivity checks.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.adapter.AreaAdapter;
import com.alsania.data.AreaInfo;
import com.alsania.net.ApiConfig;
import com.alsania.utils.Utils;
import com.alsania.view.PinyinHelper;
import com.alsania.view.SideBar;
import com.alsania.view.SortKeyComparator;

import java.util.Collections;
import java.util.List;

public class ChooseAreaActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener {
	private Button backButton;
	private TextView titleView;
	private AreaAdapter areaAdapter;
	private AreaInfo selectedArea;
	private ListView listView;
	private SideBar sideBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_country_area);
		init();
	}

	@Override
	public void init() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText("选择分区号");
		areaAdapter = new AreaAdapter(this, loadAreas());
		listView = (ListView) findViewById(R.id.lv_country_content);
		listView.setAdapter(areaAdapter);
		listView.setOnItemClickListener(this);
		sideBar = (SideBar) findViewById(R.id.fast_scroller);
		sideBar.setOnTouchingLetterChangedListener(this);
	}

	/**
	 * 加载国家区号
	 */
	private List<AreaInfo> loadAreas() {
		// A null or empty list is returned unchanged.
		List<AreaInfo> areaInfos = Utils.getAreaList();
		if (areaInfos != null && !areaInfos.isEmpty()) {
			PinyinHelper pinyinHelper = PinyinHelper.getInstance();
			for (int i = 0; i < areaInfos.size(); i++) {
				// 实现国家区号中文转拼音并且根据A~Z进行字符排序
				String pingyin = pinyinHelper.getPinyin(areaInfos.get(i).getName());
				String sortString = pingyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					areaInfos.get(i).setSortLetter(sortString.toUpperCase());
				} else {
					areaInfos.get(i).setSortLetter("#");
				}
			}
			Collections.sort(areaInfos, new SortKeyComparator());
		}
		return areaInfos;
	}

	@Override
	public void refresh(Object... obj) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedArea = (AreaInfo) areaAdapter.getItem(position);
		Intent backIntent = new Intent();
		backIntent.putExtra("chooseAreaInfo", selectedArea);
		// The caller must check for this result code; backing out with the nav button sets no
		// result.
		setResult(ApiConfig.statusCodeSecond, backIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Asks the adapter for the first row of the touched letter; -1 means there is none, and
		// the list stays where it is.
		int position = areaAdapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			listView.setSelection(position);
		}
	}

}
