/*
 * Shows a centered modal dialog with the login agreement text, in which the part from the first
 * "《" through the first "》" is a coloured, tappable link that opens the agreement page in
 * HtmlDisplayActivity. The agree button closes the dialog and selects the view passed in by the
 * caller, which LoginListDialogActivity uses as its tick box. The exit button only closes the
 * dialog, and touches outside it are ignored.
 */
package com.alsania.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogBuilder;

/**
 * 登录联盟协议弹窗（用户）
 */
public class LoginRuleDialog {
    /**
     * The given view is not changed unless the user presses agree.
     */
    public static void show(Activity activity, View view) {
        DialogBuilder dialog = new DialogBuilder();
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_login_show_rule, null);
        TextView tvContent = root.findViewById(R.id.tv_rule_content);
        View vExit = root.findViewById(R.id.tv_rule_exit);
        View vAgree = root.findViewById(R.id.tv_rule_agree);

        String content = Utils.getResString(R.string.login_rule_content);
        //设置协议点击事件
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(content);
        ClickableSpan userProtocol = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(activity, "https://static.example/mobile/userAgreement.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Does not call the default styling, so the link is neither underlined nor in the
                // default link colour; its colour comes from the ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        };

        // The text needs a "《" followed by a "》"; the +1 makes the span include the closing
        // bracket.
        int startIndex = content.indexOf("《");
        int endIndex = content.indexOf("》") + 1;
        ssb.setSpan(userProtocol, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(ssb);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#e75567")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(ssb);
        // A transparent highlight removes the background flash when the link is pressed.
        tvContent.setHighlightColor(Color.TRANSPARENT);

        vExit.setOnClickListener(v -> onCancel(dialog, v));
        vAgree.setOnClickListener(v -> onAgree(dialog, view, v));
        dialog.setCancelOnTouchOutside(false);
        // The dialog size is given in dp and converted to pixels for the current screen.
        dialog.showDialogFull(activity, root, 1.0F, Gravity.CENTER, DensityUtils.dp2px(275.0F), DensityUtils.dp2px(152.0F),
                0, R.style.dialog);
    }

    private static void onCancel(DialogBuilder dialog, View view) {
        dialog.dismiss();
    }

    private static void onAgree(DialogBuilder dialog, View view1, View view) {
        dialog.dismiss();
        // Marking the caller's view selected is what lets checkAgreement in the login screen
        // succeed on the next click.
        view1.setSelected(true);
    }

    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, HtmlDisplayActivity.class);
        intent.putExtra("title", "条款");
        intent.putExtra("currentType", 2);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
