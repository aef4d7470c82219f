package com.alsania.adapter;

/**
 * Callback types shared by the RecyclerView adapters of this package.
 */
public final class AdapterListeners {

    private AdapterListeners() {
    }

    public interface OnItemClickListener {
        void onItemClick(Object item, int position);
    }
}
