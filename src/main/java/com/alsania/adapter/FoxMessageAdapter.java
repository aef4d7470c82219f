/*
 * Shows the floating fox's messages in the shared user-row layout. The nickname, gender and
 * description fields hold the title, time and content, and the avatar and level icon are hidden. A
 * tap removes the message from the list shared with the caller and dismisses the dialog if one was
 * given. It then opens the message URL through DeepLinkUtils when that yields an intent, and
 * finally asks the FoxFloatManager to update its dialog.
 */
package com.alsania.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.FoxMessage;
import com.alsania.utils.DeepLinkUtils;
import com.alsania.view.FoxFloatManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 悬浮小狐狸的消息列表。点开一条消息即视为已读：从列表移除、打开它的链接，再让小狐狸刷新对话框。
 */
public class FoxMessageAdapter extends BaseAdapter {
    private Context context;
    private List<FoxMessage> messages;
    private FoxFloatManager manager;
    private Dialog dialog;
    private LayoutInflater inflater;
    /**
     * Times show only hour and minute, with no date, so messages from different days at the same
     * clock time look alike.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

    public FoxMessageAdapter(Context context, List<FoxMessage> messages, FoxFloatManager manager, Dialog dialog) {
        this.context = context;
        this.messages = messages;
        this.manager = manager;
        this.dialog = dialog;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_row, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_user_nickname);
            holder.time = (TextView) convertView.findViewById(R.id.tv_user_gender);
            holder.content = (TextView) convertView.findViewById(R.id.tv_user_desc);
            // Hidden only when a row is inflated; recycled rows come from this adapter and keep
            // them hidden.
            convertView.findViewById(R.id.iv_user_avatar).setVisibility(View.GONE);
            ((ImageView) convertView.findViewById(R.id.iv_user_level)).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FoxMessage message = messages.get(position);
        holder.title.setText(message.getTitle());
        // getTime is in seconds and is multiplied by 1000L as a long, so large values don't
        // overflow int; 1,700,000,000 s becomes 1,700,000,000,000 ms.
        holder.time.setText(timeFormat.format(new Date(message.getTime() * 1000L)));
        holder.content.setText(message.getContent());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is by object, not position, so it still finds the message after earlier
                // rows have gone; it also changes the list the caller passed in.
                messages.remove(message);
                notifyDataSetChanged();
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent intent = DeepLinkUtils.parseIntent(message.getUrl(), context, true);
                if (intent != null) {
                    // The fox lives in a service, so the page needs a task of its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DeepLinkUtils.startIntent(context, intent);
                }
                // Called last, after the removal and any navigation, on every tap whether or not
                // the URL gave an intent.
                manager.updateDialog();
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView time;
        TextView content;
    }
}
