package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;

import android.webkit.WebView;

/**
 * The web view of the X5 pages as used in layouts; SJX5WebView drives it with android.webkit's
 * clients. Settings are made by the screen that holds it.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
