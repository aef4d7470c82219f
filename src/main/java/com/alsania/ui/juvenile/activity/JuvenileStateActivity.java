/*
 * Shows whether teen mode is on, describes its limits from JuvenileModeHelper, and opens
 * JuvenileChangePasswordActivity with the mode that matches the current state. The state is read
 * again from the stored login info on every onResume, so returning from the password page
 * refreshes the labels without extra wiring.
 */
package com.alsania.ui.juvenile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.juvenile.supervision.JuvenileModeHelper;
import com.alsania.utils.AppPreferences;

/**
 * 青少年模式状态页：说明模式的限制，开启或关闭模式，开启后可修改密码。
 */
public class JuvenileStateActivity extends BaseActivity implements View.OnClickListener {
    private TextView stateView;
    private TextView descView;
    private Button switchButton;
    private Button changeButton;
    /**
     * Set in onResume and read by onClick to decide whether the switch button closes or opens the
     * mode.
     */
    private boolean opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juvenile_state);
        init();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.juvenile_mode);
        stateView = (TextView) findViewById(R.id.tv_juvenile_state);
        descView = (TextView) findViewById(R.id.tv_juvenile_desc);
        switchButton = (Button) findViewById(R.id.btn_juvenile_switch);
        changeButton = (Button) findViewById(R.id.btn_juvenile_change_password);
        switchButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a stored value of 1 counts as on; any other value shows the closed state.
        opened = AppPreferences.loadLoginInfo(this).getJuvenileMode() == 1;
        stateView.setText(opened ? R.string.juvenile_mode_open : R.string.juvenile_mode_closed);
        // The description takes the first hour, the last hour and the maximum minutes as format
        // arguments, in that order.
        descView.setText(getString(R.string.juvenile_desc, JuvenileModeHelper.getFirstHour(),
                JuvenileModeHelper.getLastHour(), JuvenileModeHelper.getMaxMins()));
        switchButton.setText(opened ? R.string.juvenile_close_juvenile : R.string.juvenile_open_juvenile);
        // The change-password button is shown only while the mode is on and hidden while it is
        // off.
        changeButton.setVisibility(opened ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_juvenile_switch:
                openPasswordPage(opened ? JuvenileChangePasswordActivity.MODE_CLOSE : JuvenileChangePasswordActivity.MODE_OPEN);
                break;
            case R.id.btn_juvenile_change_password:
                openPasswordPage(JuvenileChangePasswordActivity.MODE_CHANGE);
                break;
            default:
                break;
        }
    }

    private void openPasswordPage(String mode) {
        Intent intent = new Intent(this, JuvenileChangePasswordActivity.class);
        intent.putExtra("mode", mode);
        startActivity(intent);
    }

    @Override
    public void refresh(Object... params) {
    }
}
