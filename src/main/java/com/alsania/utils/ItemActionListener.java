package com.alsania.utils;

import android.view.View;

/**
 * Taps and actions on list items, reported by the item's view.
 */
public interface ItemActionListener {
    void onItemAction(View view, Object item, int action, int position);

    default void onItemClick(View view, Object item, int position) {
    }

    default void onItemAction(View view, Object item, int action) {
    }
}
