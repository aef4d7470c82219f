/*
 * Hosts a single fragment whose class name and title come from the intent, with an optional right
 * button that opens the signed-in user's friend list. The fragment is added under its class name
 * as tag, and only when no fragment with that tag exists. A recreated activity therefore keeps the
 * fragment the manager restored instead of adding a second copy.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mifeng.ui.R;
import com.alsania.utils.AppPreferences;

public class FindActivity extends BaseActivity implements View.OnClickListener {
    private String className;
    private String title;
	private Button rightButton;
    /**
     * Type 1, the default when no extra is given, hides the right button; any other value shows it
     * and wires its click.
     */
    private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_content_layout);
        className = getIntent().getStringExtra("className");
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type",1);
		init();
	}

	@Override
	public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        TextView titleView = (TextView)findViewById(R.id.tv_nav_title);
        rightButton = (Button)findViewById(R.id.btn_nav_right);
        if (type == 1) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
        }
        titleView.setText(title);
        // Looking the fragment up by the class-name tag first avoids adding a duplicate when the
        // manager has already restored one.
        if (getSupportFragmentManager().findFragmentByTag(className) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.find_content, Fragment.instantiate(getBaseContext(), className), className)
                    .commit();
        }
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_nav_left:
			onBackPressed();
			break;
        case R.id.btn_nav_right:
            Intent intent = new Intent(this, FriendActivity.class);
            // The stored login's user id becomes the "fuid" extra that FriendActivity reads.
            intent.putExtra("fuid", AppPreferences.loadLoginInfo(getApplicationContext()).getUserId());
            startActivity(intent);
            break;
        default:
            break;
		}
	}
	
	@Override
	public void refresh(Object... values) {	}
}
