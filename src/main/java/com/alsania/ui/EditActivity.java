/*
 * Edits a single text value for the caller and returns it through setResult. onCreate reads the
 * title, current text, hint and length cap from the intent extras. bindViews, setupContent and
 * bindListeners then run in that order, because the later two use the views the first one finds.
 * The title also decides which length rules apply on save, and the counter shows how many
 * characters remain below the cap. A timer toggles the soft keyboard shortly after start and is
 * cancelled in onDestroy.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.utils.TextFilter;
import com.alsania.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 *公告/欢迎/欢迎语编辑页面
 **/
public class EditActivity extends BaseActivity{
	private TextView titleTextView, countTextView;
	private Button saveButton, cancleButton;
	private EditText editText;

	/**
	 * Character cap from the "editnum" extra; it drives both the InputFilter and the
	 * remaining-count display.
	 */
	private int maxLength;
	/**
	 * Also picks the validation rules on save, by comparison with string resources.
	 */
	private String title = "";

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_tab);

		// Extras keys are "title", "context" for the starting text, "hint" and "editnum".
		Bundle budle = getIntent().getExtras();
		title = budle.getString("title");
		String data = budle.getString("context");
		String hint = budle.getString("hint");
		maxLength = budle.getInt("editnum");

		bindViews();
		setupContent(data, hint);
		bindListeners();
	}

	private void bindViews() {
		countTextView = (TextView) findViewById(R.id.tv_edit_num);
		titleTextView = (TextView) findViewById(R.id.tv_nav_title);
		editText = (EditText) findViewById(R.id.et_edit_contxt);
		cancleButton = (Button) findViewById(R.id.btn_nav_left);
		saveButton = (Button) findViewById(R.id.btn_nav_right);
		saveButton.setBackgroundDrawable(null);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText(getResources().getString(R.string.str_save));
		saveButton.setTextColor(Color.parseColor("#af41cf"));
	}

	private void setupContent(String data, String hint) {
		titleTextView.setText(title);
		timer = new Timer();
		// Runs once after 100 ms on the timer's own thread and toggles the soft keyboard for the
		// editor.
		timer.schedule(new KeyboardToggleTask(), 100);
		
		// A hint is set only when there is no starting text, and any starting text passes through
		// TextFilter before it is shown.
		if (TextUtils.isEmpty(data)) {
			if (TextUtils.isEmpty(hint)) {
				editText.setText("");
			} else {
				editText.setHint(hint);
			}
		} else {
			editText.setText(TextFilter.getInstance().filter(data));
		}
		
		
		if (data == null || data.equals("")) {
			countTextView.setText(String.valueOf(maxLength));
		} else {
			// The remaining count uses the unfiltered data, so a cap of 30 with 12 characters
			// shows 18.
			countTextView.setText(String.valueOf(maxLength - data.length()));
		}
	}

	private void bindListeners() {
		// Cancel and save share one listener class, which tells them apart by view id.
		cancleButton.setOnClickListener(new SaveClickListener());
		saveButton.setOnClickListener(new SaveClickListener());

		// Enter-key handling is attached only when the nickname is being edited.
		if (title.equals(getString(R.string.nickname))){
			editText.setOnEditorActionListener(new EnterKeyListener());
		}
		// LengthFilter blocks input beyond maxLength, which keeps the counter from going negative.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		editText.addTextChangedListener(new CountTextWatcher());
	}

	private class KeyboardToggleTask extends TimerTask{

		@Override
		public void run() {
			InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm == null) {
				return;
			}
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private class CountTextWatcher implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Updates only while the remaining count is zero or more, so a cap of 20 with 7
			// characters shows 13.
			if(maxLength - s.length() >= 0){
				countTextView.setText(String.valueOf(maxLength - s.length()));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	}
	
	/**
	 * Returns true for hardware Enter key events so they count as handled; IME actions, which come
	 * with a null event, return false and keep their default handling.
	 */
	private class EnterKeyListener implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// event is null for soft keyboard IME actions
			if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				return true;
			else
				return false;
		}
	
	}
	
	private class SaveClickListener implements View.OnClickListener{
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.btn_nav_right:
				// Checks run in order, and the first failing rule shows its message and leaves the
				// activity open; lengths are counted before trimming, so a 4-character
				// announcement fails the 5 to 30 rule.
				if(getString(R.string.str_announcement).equals(title))
					if(editText.getText().length() < 5 || editText.getText().length() > 30){
						Utils.showMessage(getString(R.string.str_announcement_description));
						return;
					}
				if(getString(R.string.str_welcome_message).equals(title))
					if(editText.getText().length() < 5 || editText.getText().length() > 50){
						Utils.showMessage(getString(R.string.str_welcome_message_description));
						return;
					}
				if(getString(R.string.str_opening_greeting).equals(title))
					if(editText.getText().length() > 15){
						Utils.showMessage(getString(R.string.str_opening_greeting_description));
						return;
					}
				// A nickname needs 2 to 20 characters and, in the next check, must not be blank
				// after trimming, so three spaces pass the length rule but fail there.
				if(getString(R.string.nickname).equals(title))
					if (editText.getText().length() < 2 || editText.getText().length() > 20){
						Utils.showMessage(getString(R.string.str_nick_name_description1));
						return;
					}
				if(getString(R.string.nickname).equals(title))
					if (editText.getText().toString().trim().length() == 0){
						Utils.showMessage(getString(R.string.str_nick_name_description2));
						return;
					}
				
				Intent newIntent = new Intent();
				newIntent.setClass(EditActivity.this, ProfileActivity.class);
				Bundle bundle = new Bundle();
				// The result carries the trimmed text under "edit" with RESULT_OK; cancel finishes
				// without setting a result here.
				bundle.putString("edit", editText.getText().toString().trim());
				newIntent.putExtras(bundle);
				EditActivity.this.setResult(RESULT_OK, newIntent);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... params) {
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps a keyboard toggle that has not run yet from firing after the activity
		// is gone.
		if(timer != null){
			timer.cancel();
			timer = null;
		} 
	}
}
