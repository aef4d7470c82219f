/*
 * Runs the app's consent dialogs and the startup work that depends on consent. showPrivacyIfNeeded
 * shows the terms dialog until the agreement flag is saved. Its agree button needs the first box
 * ticked, and it saves privacy consent only when the second box is also ticked. showPrivacyDialog
 * asks for privacy consent alone, and on agree runs onLaunch, which initializes app config, crash
 * reporting, push notifications, server config loading and anti-fraud setup in that order. Both
 * dialogs turn part of their text into links that open a terms page in HtmlDisplayActivity.
 */
package com.alsania.utils;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.mifeng.ui.R;
import com.alsania.data.AppConfig;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.view.DialogBuilder;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * All members are static, and the consent flags live in AppPreferences, which isAgreed and the
 * dialogs read and write.
 */
public class LoginChecker {
    /**
     * The terms dialog passes true on agree and false on refuse; showPrivacyDialog only ever
     * passes true.
     */
    public interface LoginCallback {
        void onResult(boolean isAgree);
    }
    /**
     * Reads only the privacy flag. showAgreementDialog sets it when both boxes are ticked, and
     * showPrivacyDialog sets it on agree; the separate agreement flag is not consulted here.
     */
    public static boolean isAgreed() {
        return AppPreferences.getPrivacyStatus();
    }

    /**
     * Crash reporting is set up first, then push, then the server config request starts last.
     */
    public static void initThirdParty(Activity context) {
        CrashReport.initCrashReport(context.getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        //JPush
        JCoreInterface.setWakeEnable(context.getApplicationContext(),false);

        JPushInterface.init(context.getApplicationContext());
        // Location-based features of the push SDK are turned off right after init.
        JPushInterface.setLbsEnable(context.getApplicationContext(),false);

        // The custom layout's icon, title and content views receive each push's icon and text.
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
                context.getApplicationContext(),
                R.layout.notify_layout,
                R.id.iv_icon,
                R.id.tv_title,
                R.id.tv_content);

        builder.statusBarDrawable = R.drawable.mifeng;
        builder.layoutIconDrawable = R.drawable.mifeng;
        // Notifications clear when tapped and may show the light; sound, vibration and light use
        // the system defaults.
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                | Notification.DEFAULT_LIGHTS;

        // Registered under builder id 1, so pushes that name that id use this layout.
        JPushInterface.setPushNotificationBuilder(1,builder);

        initPolicyLoader(context);
    }

    private static void initPolicyLoader(Context context) {
        // The loaded config string is only stored on the AppConfig singleton; nothing else uses it
        // here.
        new ServerConfigLoader(new ServerConfigLoader.ServerConfigCallback() {
            @Override
            public void onConfigLoaded(String str) {
                AppConfig.getInstance().setServerConfig(str);
            }
        }).load(context);
    }

    /**
     * Opens the URL in the in-app HTML screen with a fixed title and a currentType of 2.
     */
    private static void openPage(Context context, String url) {
        Intent intent = new Intent(context, HtmlDisplayActivity.class);
        intent.putExtra("title", "条款");
        intent.putExtra("currentType", 2);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Called after privacy consent from showPrivacyDialog; AppConfig is initialized before the
     * third-party setup that follows.
     */
    public static void onLaunch(Activity context) {
        AppConfig.getInstance().init();
        initThirdParty(context);
        AntiFraudHelper.initAll(context);
    }

    /**
     * The dialog is captured as final so that both buttons can dismiss it.
     */
    private static void showAgreementDialog(Activity activity, LoginCallback callback){
        final DialogBuilder dialog = new DialogBuilder();
        View contentView = View.inflate(activity, R.layout.layout_info_guide1, null);
        final TextView content1 = contentView.findViewById(R.id.tv_info_content1);
        final TextView content2 = contentView.findViewById(R.id.tv_info_content2);
        TextView agreeView = contentView.findViewById(R.id.tv_agree);
        TextView refuseView = contentView.findViewById(R.id.tv_refuse);
        final CheckBox checkBox1 = contentView.findViewById(R.id.cb_1);
        final CheckBox checkBox2 = contentView.findViewById(R.id.cb_2);

        content1.setMovementMethod(LinkMovementMethod.getInstance());
        content2.setMovementMethod(LinkMovementMethod.getInstance());

        // The first 8 characters of this text become a link to the user agreement, shown in a
        // fixed color without underline. The string must be at least 8 characters long, or setSpan
        // throws.
        String string1 = activity.getString(R.string.info_guide1);
        SpannableStringBuilder spannableString1 = new SpannableStringBuilder( );
        spannableString1.append(string1);
        spannableString1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Ignores rapid repeat taps, so one burst of taps opens one page.
                if(Utils.isFastClick())return;
                openPage(activity, "https://static.example/mobile/terms/userAgreement.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0,8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(new ForegroundColorSpan(Color.parseColor("#B868F1")), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content1.setText(spannableString1);
        // A transparent highlight hides the flash that LinkMovementMethod draws on a tapped span.
        content1.setHighlightColor(Color.TRANSPARENT);
        // The second text follows the same scheme, with its first 6 characters linking to the
        // privacy policy.
        String string2 = activity.getString(R.string.info_guide2);
        SpannableStringBuilder spannableString2 = new SpannableStringBuilder( );
        spannableString2.append(string2);
        spannableString2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(Utils.isFastClick())return;
                openPage(activity, "https://static.example/mobile/terms/privacyPolicy.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0,6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#B868F1")), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content2.setText(spannableString2);
        content2.setHighlightColor(Color.TRANSPARENT);
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first box is required; without it a toast is shown and the dialog stays
                // open.
                if(checkBox1.isChecked()){
                    // The callback runs before the flags are saved, so code in onResult that reads
                    // AppPreferences still sees the old values.
                    callback.onResult(true);
                    AppPreferences.saveAgreementStatus(Boolean.valueOf(true));
                    dialog.dismiss();
                    // Privacy consent is recorded only when the second box is also ticked;
                    // otherwise isAgreed keeps its previous value.
                    if(checkBox2.isChecked()) AppPreferences.savePrivacyStatus(Boolean.valueOf(true));
                }else{
                    Utils.toast(R.string.agreement_and_privacy_failed_note);
                }
            }
        });

        refuseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusing reports false and saves nothing, so the next showPrivacyIfNeeded shows
                // the dialog again.
                callback.onResult(false);
                dialog.dismiss();
            }
        });

        dialog.showDialog(activity,
                contentView,
                1.0f, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
                DensityUtils.dp(280f),
                DensityUtils.dp(370f),
                R.style.dialog_transparent);
    }

    /**
     * The terms dialog appears only while the agreement flag is unset; once that flag is saved,
     * nothing happens and the callback is never called.
     */
    public static void showPrivacyIfNeeded(Activity activity, LoginCallback callback) {
        if (!AppPreferences.getAgreementStatus()) {
            showAgreementDialog(activity, callback);
        }
    }

    /**
     * On agree, this saves the privacy flag, runs the full onLaunch startup, then notifies the
     * optional callback and closes.
     */
    public static void showPrivacyDialog(final Activity activity, final LoginCallback callback) {
        final DialogBuilder dialog = new DialogBuilder();
        View contentView = View.inflate(activity, R.layout.layout_info_guide2, null);
        TextView content = (TextView) contentView.findViewById(R.id.tv_info_content);
        TextView agreeView = (TextView) contentView.findViewById(R.id.tv_agree);
        TextView refuseView = contentView.findViewById(R.id.tv_refuse);

        String string = activity.getString(R.string.privacy_note);
        SpannableStringBuilder spannableString = new SpannableStringBuilder( );
        spannableString.append(string);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(Utils.isFastClick())return;
                openPage(activity, "https://static.example/mobile/terms/privacyPolicy.html");
            }
        };
        // The link covers the bracketed title wherever it first occurs in privacy_note. The text
        // must contain it, because indexOf would return -1 and setSpan rejects a negative start.
        int clickStart = string.indexOf("《隐私协议》");
        int clickEnd = clickStart + "《隐私协议》".length();
        spannableString.setSpan(clickableSpan, clickStart,clickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#B868F1")), clickStart, clickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setHighlightColor(Color.TRANSPARENT);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(spannableString);
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before onLaunch runs, so any isAgreed check during startup
                // already returns true.
                AppPreferences.savePrivacyStatus(Boolean.valueOf(true));
                onLaunch(activity);
                if (callback != null) {
                    callback.onResult(true);
                }
                dialog.dismiss();
            }
        });

        refuseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusing only closes the dialog: nothing is saved and the callback is not
                // called.
                dialog.dismiss();
            }
        });

        dialog.showDialog(activity,
                contentView,
                1.0f, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
                DensityUtils.dp(280f),
                DensityUtils.dp(330f),
                R.style.dialog_transparent);
    }
}
