/*
 * Shows the about page: the app name, the installed version name and an entry that opens the user
 * agreement in HtmlDisplayActivity. The back button just finishes the page.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.utils.Utils;

/**
 * 关于页面：应用名称、版本号和用户协议入口。
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        init();
    }

    @Override
    public void init() {
        Button backButton = (Button) findViewById(R.id.btn_nav_left);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.about_title);
        ((TextView) findViewById(R.id.tv_about_app_name)).setText(R.string.app_name);
        // versionName from the package info fills the about_version format string.
        String version = Utils.getPackageInfo(this).versionName;
        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.about_version, version));
        findViewById(R.id.tv_about_clause).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.tv_about_clause:
                // A second tap in quick succession is ignored, so the agreement page is not opened
                // twice.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(this, HtmlDisplayActivity.class);
                intent.putExtra("title", getString(R.string.about_clause));
                intent.putExtra("currentType", 2);
                intent.putExtra("url", "https://pics.example-app.example/mobile/app/clause.html");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Left empty because nothing on this page reacts to refresh.
     */
    @Override
    public void refresh(Object... params) {
    }
}
