package com.alsania.utils.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.mifeng.ui.R;
import com.alsania.data.ProductInfo;
import com.alsania.utils.Utils;
import com.alsania.view.DialogBuilder;
import com.alsania.view.GroupPayDialog;

import java.util.List;

/**
 * Payment offered by a web page without a pay type: the user picks Alipay or WeChat Pay in a
 * sheet, then PayHelper pays for the page's product of that type.
 */
public class PayManager {
    private static final int PAY_TYPE_ALIPAY = 116;
    private static final int PAY_TYPE_WECHAT = 131;

    private static PayManager instance;

    private DialogBuilder dialog;
    private PayHelper payHelper;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * price is what the user pays, spend the diamonds it buys.
     */
    public void pay(final Activity activity, final List<ProductInfo> products, final int spend, int price) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final DialogBuilder sheet = new DialogBuilder();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.dismiss();
                if (v.getId() == R.id.ll_alipay) {
                    payWith(activity, products, PAY_TYPE_ALIPAY, spend);
                } else if (v.getId() == R.id.ll_wechatpay) {
                    payWith(activity, products, PAY_TYPE_WECHAT, spend);
                }
            }
        };
        View view = new GroupPayDialog(listener, activity, "选择支付方式", "¥" + price,
                spend + "蜜钻", spend > 0).createView();
        sheet.showDialogFull(activity, view, 1.0f, Gravity.BOTTOM,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, R.style.dialog);
        dialog = sheet;
    }

    private void payWith(Activity activity, List<ProductInfo> products, int payType, int spend) {
        for (ProductInfo product : products) {
            if (product.getType() == payType) {
                payHelper = new PayHelper(activity);
                payHelper.pay(payType, product.getProductId(), spend);
                return;
            }
        }
        Utils.showToast(activity, payType == PAY_TYPE_ALIPAY ? R.string.unsupport_alipay : R.string.unsupport_wechat);
    }
}
