/*
 * Pages tickets six to a grid in a view pager, with the ticket dialog passed to every page's grid
 * adapter as its listener. The ticket list is split once in the constructor. The grids are built
 * on demand and removed when the pager destroys them.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.mifeng.ui.R;
import com.alsania.data.Ticket;
import com.alsania.show.view.TicketDialog;

import java.util.HashMap;
import java.util.List;

public class TicketPagerAdapter extends PagerAdapter {
    private TicketDialog listener;
    private LayoutInflater inflater;
    private int pageCount;
    /**
     * Each entry is a subList view of the given tickets, so that list must not change size
     * afterwards.
     */
    private HashMap<Integer, List<Ticket>> pagesByIndex = new HashMap<>();
    private Context context;

    public TicketPagerAdapter(Context context, TicketDialog listener, List<Ticket> tickets) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        // Ceiling division by six: 7 tickets give 2 pages, [0,6) and [6,7), and no tickets give 0
        // pages.
        if (tickets.size() % 6 == 0) {
            pageCount = tickets.size() / 6;
        } else {
            pageCount = tickets.size() / 6 + 1;
        }
        for (int i = 0; i < pageCount; i++) {
            int indexEnd = (i + 1) * 6;
            if (i == pageCount - 1)
                indexEnd = tickets.size();
            List<Ticket> ticketList = tickets.subList(i * 6, indexEnd);
            pagesByIndex.put(i, ticketList);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gv = (GridView) inflater.inflate(R.layout.item_ticket_girdview, null);
        // A transparent selector keeps tapped cells from showing the default highlight.
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setAdapter(new TicketGridAdapter(listener,context, pagesByIndex.get(position)));
        container.addView(gv);
        return gv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object returned by instantiateItem is the grid itself.
        View view = (View) object;
        container.removeView(view);
    }
}
