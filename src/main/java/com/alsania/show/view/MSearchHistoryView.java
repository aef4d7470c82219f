/*
 * Lays out search-history entries as tag-like TextViews from left to right, wrapping to new lines,
 * by placing each one with absolute margins inside a RelativeLayout. Each relayout removes all
 * views, resets the running width and top offset, and places the tags in list order. When a tag
 * would start a line past maxLines, that entry and every later one are removed from historyList.
 * addHistory puts the newest entry first and saves the trimmed list to preferences.
 */
package com.alsania.show.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.utils.AppPreferences;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史主播view
 */
public class MSearchHistoryView extends RelativeLayout {
    //历史搜索列表
    private List<String> historyList;

    //当前剩余宽度
    private int remainingWidth;
    //最大长度
    private int totalWidth;
    //顶的位置
    private int lineTop;
    //当前行数
    private int currentLine;

    //距离上条线的位置
    private int lineSpacing;
    //高度
    private int tagHeight;
    //内部间距
    private int tagPadding;
    //外间距
    private int tagSpacing;

    //显示历史数量上限
    private int maxItems = 8;
    //显示行数上限
    private int maxLines = 2;

    private Context context;
    private OnClickListener itemClickListener;

    public MSearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        historyList = new ArrayList<>();
        // The available width is the screen width less 24dp.
        totalWidth = Utils.getScreenWidth() - DensityUtils.dp2px(24);

        initSizes();
    }

    private void initSizes() {
        remainingWidth = totalWidth;
        lineTop = DensityUtils.dp2px(context, 14);
        lineSpacing = DensityUtils.dp2px(context, 12);
        tagHeight = DensityUtils.dp2px(context, 28);
        tagPadding = DensityUtils.dp2px(context, 8);
        tagSpacing = DensityUtils.dp2px(context, 10);
    }

    public void setMyOnclickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * 设置数据
     *
     * @param list 历史搜索记录名称集合
     */
    public void setData(List<String> list) {
        // Appends to any existing entries rather than replacing them.
        historyList.addAll(list);
        layoutHistory();
    }

    /**
     * 添加历史搜索记录名称
     *
     * @param history 历史记录名称
     */
    public void addHistory(String history) {
        // Newest first; the list is saved after layout, so entries dropped for lack of room are
        // not saved.
        historyList.add(0, history);
        layoutHistory();
        AppPreferences.saveSearchHistory(historyList);
    }

    private void layoutHistory() {
        resetLayout();
        // initSizes resets the width and top offset, but the line count is reset here.
        currentLine = 1;
        if (historyList.size() > 0) {
            int breakIndex = -1;
            for (int i = 0; i < historyList.size(); i++) {
                if (!addTagView(historyList.get(i))) {
                    breakIndex = i;
                    break;
                }
            }
            // Removes entries from the end down to breakIndex inclusive; for example, 10 entries
            // with breakIndex 6 leave entries 0 to 5.
            if (breakIndex != -1) {
                for (int i = historyList.size() - 1; i > breakIndex - 1; i--) {
                    historyList.remove(i);
                }
            }
        }
    }

    /**
     * 添加历史记录标签
     *
     * @param name 标签的显示的文字
     * @return 如果到达最大行数，返回false
     */
    private boolean addTagView(String name) {
        // Names longer than 20 characters are cut to 20 and followed by "..", giving 22
        // characters.
        if (name.length() > 20) {
            name = name.substring(0, 20) + "..";
        }
        TextView tagView = new TextView(context);
        tagView.setGravity(Gravity.CENTER);
        tagView.setSingleLine(true);
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setText(name);
        tagView.setTextColor(Color.parseColor("#414141"));
        tagView.setTextSize(12);

        tagView.setBackgroundResource(R.drawable.circle_search_room_input_bg);
        if (itemClickListener != null)
            tagView.setOnClickListener(itemClickListener);

        //定义布局
        tagView.measure(0, 0);
        // measure(0, 0) gives the text's natural width; both paddings are added by hand because
        // the padding is only set further down.
        int num = tagView.getMeasuredWidth() + tagPadding * 2;

        // A new line is started only when the tag does not fit and the line already holds a tag,
        // so an over-wide first tag stays on the current line.
        if (num > remainingWidth && remainingWidth != totalWidth) {
            currentLine += 1;
            if (currentLine > maxLines)
                return false;
            else {
                lineTop += lineSpacing + tagHeight;
                remainingWidth = totalWidth;
                currentLine += 1;
            }
        }

        int width = num - tagPadding * 2;
        RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, tagHeight);
        // The left margin is the width already used on this line, and the top margin is the
        // current line's offset.
        tagParams.setMargins(totalWidth - remainingWidth, lineTop, 0, 0);
        tagView.setPadding(tagPadding, 0, tagPadding, 0);
        addView(tagView, tagParams);

        // The tag's text width, the spacing and both paddings are then taken off the remaining
        // width for the next tag.
        if (width <= remainingWidth) {
            remainingWidth = remainingWidth - width;
        } else {
            remainingWidth = totalWidth - width;
        }
        remainingWidth = remainingWidth - tagSpacing - tagPadding * 2;
        return true;
    }

    /**
     * 清楚所有历史记录
     */
    public void clearHistory() {
        // Only the views and in-memory entries are cleared; history saved in preferences is left
        // unchanged.
        resetLayout();
        historyList.clear();
        invalidate();
    }

    private void resetLayout() {
        removeAllViews();
        initSizes();
    }

}
