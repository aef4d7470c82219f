package com.alsania.ui.view;

import android.view.MenuItem;

/**
 * Handles a long-press menu item of a chat message (copy, delete, resend).
 */
public interface ChatMenuHandler {
    void handleMenuItem(MenuItem item);
}
