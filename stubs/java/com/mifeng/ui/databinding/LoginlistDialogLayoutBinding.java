// Stands in for the data-binding generator's output for res/layout/loginlist_dialog_layout.xml: one
// field per view with an id, named from the id.
package com.mifeng.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.mifeng.ui.R;

public class LoginlistDialogLayoutBinding extends ViewDataBinding {
    public final EditText etPhone;
    public final EditText etPin;
    public final LinearLayout rlContent;
    public final TextView tvAreaCode;
    public final TextView tvGetPin;
    public final TextView tvLoginAccount;
    public final TextView tvLoginOneKey;
    public final TextView tvUserAgreement;
    public final TextView vAreaCodeList;
    public final ImageView vIconArticles;
    public final ImageView vIconClose;
    public final TextView vIconQq;
    public final TextView vIconSina;
    public final TextView vIconWechat;
    public final TextView vLoginPin;

    private LoginlistDialogLayoutBinding(View root) {
        super(root);
        etPhone = root.findViewById(R.id.et_phone);
        etPin = root.findViewById(R.id.et_pin);
        rlContent = root.findViewById(R.id.rl_content);
        tvAreaCode = root.findViewById(R.id.tv_area_code);
        tvGetPin = root.findViewById(R.id.tv_get_pin);
        tvLoginAccount = root.findViewById(R.id.tv_login_account);
        tvLoginOneKey = root.findViewById(R.id.tv_login_one_key);
        tvUserAgreement = root.findViewById(R.id.tv_user_agreement);
        vAreaCodeList = root.findViewById(R.id.v_area_code_list);
        vIconArticles = root.findViewById(R.id.v_icon_articles);
        vIconClose = root.findViewById(R.id.v_icon_close);
        vIconQq = root.findViewById(R.id.v_icon_qq);
        vIconSina = root.findViewById(R.id.v_icon_sina);
        vIconWechat = root.findViewById(R.id.v_icon_wechat);
        vLoginPin = root.findViewById(R.id.v_login_pin);
    }

    public static LoginlistDialogLayoutBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.loginlist_dialog_layout, null, false));
    }

    /**
     * Any view is accepted here, and an id the view lacks leaves its field null, unlike generated
     * data-binding code, whose bind throws when the view was not inflated from this layout.
     */
    public static LoginlistDialogLayoutBinding bind(View view) {
        return new LoginlistDialogLayoutBinding(view);
    }
}
