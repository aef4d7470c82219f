/*
 * Serves as the launch target for a push notification. It takes a message URL from the intent's
 * data, or else from the "JMessageExtra" string extra, and turns it into an Intent with
 * PushMessageParser. DeepLinkUtils starts that Intent, and then the screen closes itself.
 */
package com.alsania.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.mifeng.ui.R;
import com.alsania.data.PushMessageParser;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DeepLinkUtils;

public class OPPOFCMJPushMsgRecieveActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oppofcmjpush_msg_recieve);
        init();
    }

    @Override
    public void init() {
        PushMessageParser p = new PushMessageParser();
        String url = null;            //推送内容
        if(getIntent().getData() != null)
            url = getIntent().getData().toString();
        // The extra is read only when the data URI is missing or empty.
        if (TextUtils.isEmpty(url)
                && getIntent().getExtras() != null){
            Bundle bundle = getIntent().getExtras();
            url = bundle.getString("JMessageExtra");
        }
        // Both branches finish, so this screen never stays open.
        if (!TextUtils.isEmpty(url)) {
            DeepLinkUtils.startIntent(this, p.buildIntent(this, p.parseMessage(url,this),activityList));
            finish();
        }else{
            finish();
        }
    }

    @Override
    public void refresh(Object... params) {

    }
}
