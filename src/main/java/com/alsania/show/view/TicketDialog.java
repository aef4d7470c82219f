/*
 * Builds a game ticket panel that pages through tickets six at a time, plus a detail popup for a
 * single ticket. initView inflates the layout, sizes the shared dot params and attaches a page
 * listener that checks the dot for the selected page. setTickets either builds the dots and a
 * TicketPagerAdapter, which also receives this dialog, or hides the pager and dots and shows the
 * empty hint. showTicketDetail fills a separate card from one Ticket and shows it through a fresh
 * DialogBuilder.
 */
package com.alsania.show.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.Ticket;
import com.alsania.show.adapter.TicketPagerAdapter;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.view.DialogBuilder;

import java.util.List;

/**
 * 游戏券对话框
 */
public class TicketDialog {
    private View rootView;
    private AudioShowActivity activity;
    /**
     * Application context is used for the dots, the adapter, image loading and the detail layout,
     * while the activity inflates rootView and hosts the popup.
     */
    private Context appContext;
    //游戏券显示ViewPager
    private ViewPager ticketPager;
    //页标识
    private ViewGroup pageIndicator;
    //没有游戏券时，显示提示信息的TextView
    private TextView emptyText;
    //游戏券适配器
    private TicketPagerAdapter ticketAdapter;

    //页标识的布局参数
    private RadioGroup.LayoutParams indicatorParams;
    //页标识数量
    private int pageCount;

    public TicketDialog(AudioShowActivity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        initView();

    }

    // 初始化对话框布局
    private void initView() {
        rootView = View.inflate(activity, R.layout.room_gameticket_layout, null);
        ticketPager = (ViewPager) rootView.findViewById(R.id.viewpager_ticket);
        pageIndicator = (ViewGroup) rootView.findViewById(R.id.radioGroup);
        emptyText = (TextView) rootView.findViewById(R.id.tv_pretty_none);
        // Every dot shares these params: a 7dp square with a 10dp right margin.
        indicatorParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(appContext, 7.0f),
                DensityUtils.dip2px(appContext, 7.0f));
        indicatorParams.rightMargin = DensityUtils.dip2px(appContext, 10.0f);
        ticketPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions map straight to dots, with no modulo. With no dots, as for a single
                // page, getChildAt gives null and the instanceof test skips the check.
                View dot = pageIndicator.getChildAt(position);
                if (dot instanceof RadioButton) {
                    ((RadioButton) dot).setChecked(true);
                }
            }
        });
    }

    public View getView() {
        return rootView;
    }

    // 设置游戏券数据，每页6个
    public void setTickets(List<Ticket> tickets) {
        // A null or empty list hides the pager and the dot group and shows the empty hint instead.
        if (tickets != null && tickets.size() > 0) {
            int count = tickets.size();
            // Ceiling division by six. For example, 6 tickets give 1 page with no dots, and 13
            // give 3 pages.
            if (count % 6 == 0) {
                pageCount = count / 6;
            } else {
                pageCount = count / 6 + 1;
            }
            createPageIndicators(pageCount);
            // A new adapter on each call replaces the earlier one in the pager.
            ticketAdapter = new TicketPagerAdapter(appContext, this, tickets);
            ticketPager.setAdapter(ticketAdapter);
        } else {
            ticketPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 创建页标识点
     *
     * @param pageCount 页标识数量
     */
    private void createPageIndicators(int pageCount) {
        //移除原来所有的页标识点
        pageIndicator.removeAllViews();
        // Dots appear only for two or more pages, and the first one is checked to match page 0.
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                RadioButton button = new RadioButton(appContext);
                // The empty drawable hides the radio circle, so only the background selector
                // draws.
                button.setButtonDrawable(new BitmapDrawable());
                button.setBackgroundResource(R.drawable.show_chestbox_radio);
                button.setLayoutParams(indicatorParams);
                pageIndicator.addView(button);
            }
            ((RadioButton) pageIndicator.getChildAt(0)).setChecked(true);
        }
    }

    //显示游戏券详情
    public void showTicketDetail(Ticket ticket) {
        // A null ticket returns before any view is built.
        if (ticket == null)
            return;
        final DialogBuilder dialog = new DialogBuilder();
        View view = LayoutInflater.from(appContext).inflate(R.layout.dialog_ticket_detail_layout, null);
        ImageView close = (ImageView) view.findViewById(R.id.iv_close);
        ImageView iv_ticket_pic = (ImageView) view.findViewById(R.id.iv_ticket_pic);
        TextView ticketName=(TextView)view.findViewById(R.id.tv_ticket_name);
        TextView ticketCostPrice=(TextView)view.findViewById(R.id.tv_ticket_cost_price);
        TextView ticketDesc=(TextView)view.findViewById(R.id.tv_ticket_desc);
        ImageLoader.getInstance(appContext).displayImage(ticket.getPicUrl(), iv_ticket_pic);
        ticketName.setText(ticket.getName());
        ticketCostPrice.setText(""+ticket.getCostPrice());
        ticketDesc.setText(ticket.getDescription());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon dismisses this popup's DialogBuilder.
                dialog.dismiss();
            }
        });
        // The popup is shown centred, with sizes of 235dp and 271dp converted to pixels, and the
        // scale in/out animation style.
        dialog.showDialog(activity, view, 1.0f, Gravity.CENTER, DensityUtils.dip2px(appContext, 235.0f), DensityUtils.dip2px(appContext, 271.0f), R.style.anim_sclae_inout_style);
    }
}
