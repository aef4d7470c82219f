package com.alsania.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alsania.ui.ProductsActivity;

/**
 * The way to get more diamonds: every "recharge" or "get diamonds" button and page link opens the
 * native recharge screen.
 */
public class GoldHelper {

    public static void openRecharge(Context context) {
        Intent intent = new Intent(context, ProductsActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
