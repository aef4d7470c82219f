/*
 * Inflates a payment sheet that shows a title, an amount and, optionally, a diamond figure. Taps
 * on the close icon and on both payment rows go to one listener from the caller, which tells them
 * apart by view id. The constructor stores the values, and createView inflates a new view on each
 * call.
 */
package com.alsania.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mifeng.ui.R;

public class GroupPayDialog {
    private View.OnClickListener listener;
    private String title;
    private String money;
    private String diamond;
    private boolean showDiamond;
    private Context context;
    public GroupPayDialog(View.OnClickListener l, Context context, String title, String money, String diamond,boolean showDiamond){
        this.listener=l;
        this.title=title;
        this.money=money;
        this.diamond=diamond;
        this.showDiamond=showDiamond;
        this.context=context;
    }

    public View createView(){
        View view = View.inflate(context, R.layout.dialog_pay_true_love_group, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ImageView iv_close = view.findViewById(R.id.iv_close);
        TextView tv_pay_title = view.findViewById(R.id.tv_pay_title);
        LinearLayout ll_alipay = view.findViewById(R.id.ll_alipay);
        LinearLayout ll_wechatpay = view.findViewById(R.id.ll_wechatpay);
        TextView tv_pay_money = view.findViewById(R.id.tv_pay_money);
        TextView tv_pay_diamond = view.findViewById(R.id.tv_pay_diamond);

        tv_pay_title.setText(title);
        tv_pay_money.setText(money);
        // When showDiamond is false, the diamond TextView keeps whatever text the layout gives it.
        if(showDiamond){
            tv_pay_diamond.setText(diamond);
        }
        // Nothing here dismisses anything; a close tap only reaches the listener.
        iv_close.setOnClickListener(listener);
        ll_alipay.setOnClickListener(listener);
        ll_wechatpay.setOnClickListener(listener);
    }

}
