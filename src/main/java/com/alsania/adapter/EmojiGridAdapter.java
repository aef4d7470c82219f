/*
 * Shows one page of the emoji panel as square image cells and reports a tapped emoji's code to the
 * listener. The constructor takes the key list of EmojiCache.staticUrls and slices it to [start,
 * end), with both ends clamped to the list size. getView maps each position to a code and then to
 * its URL. If EmojiCache reports that URL cached, the cell draws the cached bitmap; otherwise it
 * loads through GlideImageLoader and starts a background EmojiCache.download.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alsania.ui.emoji.EmojiCache;
import com.alsania.ui.view.EmojiView;
import com.alsania.utils.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板的一页：表情表中下标 [start, end) 的表情，点击把表情代码交给监听者。
 */
public class EmojiGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> codes;
    private EmojiView.EmojiClickListener listener;
    private int cellSize;

    public EmojiGridAdapter(Context context, int start, int end, EmojiView.EmojiClickListener listener) {
        this.context = context;
        this.listener = listener;
        // staticUrls keeps the server's order, so its key list gives each emoji a stable index.
        List<String> all = new ArrayList<>(EmojiCache.staticUrls.keySet());
        // Both bounds are clamped to the key count, so a page past the end is empty rather than
        // throwing. With 30 keys, start 28 and end 56 give codes 28 and 29, and start 40 gives an
        // empty list.
        codes = all.subList(Math.min(start, all.size()), Math.min(end, all.size()));
        // Cells are 40 dp square; at density 2.0 that is 80 pixels.
        cellSize = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return codes.size();
    }

    @Override
    public Object getItem(int position) {
        return codes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        // Only ImageViews are reused; any other view is dropped and a new cell is built with the
        // fixed size, padding and scale type.
        if (convertView instanceof ImageView) {
            image = (ImageView) convertView;
        } else {
            image = new ImageView(context);
            image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            // Padding is an eighth of the cell, so 80 px cells get 10 px on each side.
            int padding = cellSize / 8;
            image.setPadding(padding, padding, padding, padding);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        final String code = codes.get(position);
        String url = EmojiCache.staticUrls.get(code);
        // Emojis already on disk are drawn from the cache; others load from the network and are
        // kept on disk, where the text formatter reads them.
        if (EmojiCache.isCached(url)) {
            image.setImageBitmap(EmojiCache.loadBitmap(url));
        } else {
            GlideImageLoader.loadImageWithContext(context, url, image);
            new Thread(() -> EmojiCache.download(url)).start();
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmojiClick(code);
                }
            }
        });
        return image;
    }
}
