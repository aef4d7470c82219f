/*
 * Shows a privacy settings list with one row for each of five runtime permissions: phone state,
 * camera, storage, audio recording and fine location. Each row is labelled opened or to be set up
 * according to the current grant. Tapping any permission row sends the user to the app settings
 * page through PermissionDenialNotifier, and a returning APP_SETTINGS_REQUEST result re-reads
 * every label. Other rows open the terms page or the account removal screen, and the back button
 * finishes the activity.
 */
package com.alsania.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.PermissionHelper.PermissionDenialNotifier;
import com.alsania.utils.Utils;

public class PrivacySetActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleBar;
    private Button backButton;
    private TextView titleView;
    private RelativeLayout phoneItem;
    private TextView phoneStateText;
    private RelativeLayout cameraItem;
    private TextView cameraStateText;
    private RelativeLayout storageItem;
    private TextView storageStateText;
    private RelativeLayout audioItem;
    private TextView audioStateText;
    private RelativeLayout locationItem;
    private TextView locationStateText;
    private TextView ruleText;
    private RelativeLayout removeAccountItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_set);
        init();
    }

    @Override
    public void init() {
        // All views are looked up first because the listeners and refreshPermissionStates at the
        // end rely on them.
        titleBar = (RelativeLayout) findViewById(R.id.btn_title_relative);
        backButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        phoneItem = (RelativeLayout) findViewById(R.id.rl_phone);
        phoneStateText = (TextView) findViewById(R.id.tv_phone_state);
        cameraItem = (RelativeLayout) findViewById(R.id.rl_camera);
        cameraStateText = (TextView) findViewById(R.id.tv_camera_state);
        storageItem = (RelativeLayout) findViewById(R.id.rl_file_store);
        storageStateText = (TextView) findViewById(R.id.tv_file_store_state);
        audioItem = (RelativeLayout) findViewById(R.id.rl_record_audio);
        audioStateText = (TextView) findViewById(R.id.tv_record_audio_state);
        locationItem = (RelativeLayout) findViewById(R.id.rl_location);
        locationStateText = (TextView) findViewById(R.id.tv_location_state);
        ruleText = (TextView) findViewById(R.id.tv_rule);
        titleBar.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
        backButton.setBackgroundResource(R.drawable.juvenile_left_icon_black);
        backButton.setOnClickListener(this);
        titleView.setText(R.string.privacy_set);
        phoneItem.setOnClickListener(this);
        cameraItem.setOnClickListener(this);
        storageItem.setOnClickListener(this);
        audioItem.setOnClickListener(this);
        locationItem.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        removeAccountItem = (RelativeLayout) findViewById(R.id.rl_remove_account);
        removeAccountItem.setOnClickListener(this);
        // Labels are set once on creation; later updates come only from onActivityResult.
        refreshPermissionStates();
    }

    /**
     * Maps each of the five permissions to a label: to_set_up when checkSelfPermission reports
     * anything other than granted, and opened otherwise. Below Android M this method does nothing,
     * so the labels keep whatever text the layout gives them.
     */
    private void refreshPermissionStates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                phoneStateText.setText(R.string.to_set_up);
            else
                phoneStateText.setText(R.string.opened);

            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                cameraStateText.setText(R.string.to_set_up);
            else
                cameraStateText.setText(R.string.opened);

            // WRITE_EXTERNAL_STORAGE alone decides the storage row.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                storageStateText.setText(R.string.to_set_up);
            else
                storageStateText.setText(R.string.opened);

            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                audioStateText.setText(R.string.to_set_up);
            else
                audioStateText.setText(R.string.opened);

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                locationStateText.setText(R.string.to_set_up);
            else
                locationStateText.setText(R.string.opened);
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.rl_phone:
            case R.id.rl_camera:
            case R.id.rl_file_store:
            case R.id.rl_record_audio:
            case R.id.rl_location:
                // All five rows lead to the same settings page, because grants are changed there
                // and not from this screen.
                PermissionDenialNotifier.openAppSettings(PrivacySetActivity.this);
                break;
            case R.id.tv_rule:
                // A true result from Utils.isFastDoubleClick drops this tap without opening the
                // terms page.
                if (Utils.isFastDoubleClick())
                    return;
                openAgreement();
                break;
            case R.id.rl_remove_account:
                Intent intent = new Intent(PrivacySetActivity.this,RemoveAccountActivity.class);
                startActivity(intent);
        }
    }

    /**
     * Passes the title, a currentType of 2 and the terms page address as extras for
     * HtmlDisplayActivity to read.
     */
    private void openAgreement() {
        Intent intent = new Intent(this, HtmlDisplayActivity.class);
        intent.putExtra("title", "条款");
        intent.putExtra("currentType", 2);
        intent.putExtra("url", "https://pics.showapp.example/mobile/app/clause.html");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Labels are re-read only when the app's settings page comes back with RESULT_CANCELED.
        // Any other combination leaves them as they were.
        if (resultCode == RESULT_CANCELED && requestCode == PermissionDenialNotifier.APP_SETTINGS_REQUEST) {
            refreshPermissionStates();
        }
    }
}
