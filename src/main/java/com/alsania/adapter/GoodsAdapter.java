/*
 * Lays out products from a list of VipInfo entries as a grid of three cells per list row, and
 * opens a detail dialog with a buy button when a cell is tapped. The products of all entries are
 * numbered as one flat sequence. Row r shows flat positions 3r, 3r+1 and 3r+2, and locate turns a
 * flat position back into an entry index and a product index. A tap builds a GoodsClickListener
 * holding that entry and product index, and the listener calls showPropDialog. Confirming the
 * purchase there calls buy, which queues request 200043 with the product id on the hosting
 * BaseActivity and shows a progress dialog.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.net.image.ImageLoader;
import com.mifeng.ui.R;
import com.alsania.data.VipInfo;
import com.alsania.service.TaskRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ImageDisplayListener;
import com.alsania.utils.SpanUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.DialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 红人分类 适配器
 */
public class GoodsAdapter extends BaseAdapter {
    /**
     * Always the BaseActivity passed to the constructor, so the casts to BaseActivity in the
     * constructor and in buy succeed.
     */
    private Context context;
    private List<VipInfo> goods;
    /**
     * Total number of products across all entries, counted once by the constructor. getCount and
     * the bounds checks in getView read it, so it does not follow later changes to the goods list.
     */
    private int itemCount = 0;
    private ImageLoader imageLoader;
    /**
     * May be null; buy then uses the addTask overload that takes no handler.
     */
    private Handler handler;
    /**
     * A third of the default display width in pixels, given to each of the three cells of a row.
     */
    private int columnWidth;

	public GoodsAdapter(BaseActivity activity, List<VipInfo> goods, Handler handler) {
        super();
		this.context = activity;
        this.goods = goods;
        this.handler = handler;
        imageLoader = ImageLoader.getInstance(activity);
        this.itemCount = countItems(this.goods);
        Display display = ((BaseActivity)context).getWindowManager().getDefaultDisplay();
		columnWidth = display.getWidth() / 3;
	}

    /**
     * Sums the sizes of the product lists, skipping entries whose list is null; a null goods list
     * gives 0. Entries with lists of sizes 2, null and 3 give 5.
     */
    private int countItems(List<VipInfo> goods) {
        int itemCount = 0;
        for (int i=0; goods != null && i<goods.size(); i++) {
            if (goods.get(i).getProducts() != null)
                itemCount += goods.get(i).getProducts().size();
        }
        return itemCount;
    }


    /**
     * Maps a flat product position to key 0, the index of the entry in goods, and key 1, the
     * product index inside that entry. It walks the entries, adding each list size to
     * countItemIndex until the position falls inside the current list. With sizes 2, null, 3 and
     * position 3: entry 0 covers 0 to 1, so countItemIndex becomes 2; entry 1 is skipped; entry 2
     * covers 2 to 4, giving {0: 2, 1: 1}. A position past the last product returns an empty map.
     */
    private Map<Integer, Integer> locate(int position) {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        int countItemIndex = 0;
        for (int i=0; i<goods.size(); i++) {
            if (goods.get(i).getProducts() == null)
                continue;
            // Each position that reaches this check is at least countItemIndex, so an entry with
            // an empty list never matches and only adds zero to the count.
            if (position <= countItemIndex + goods.get(i).getProducts().size() - 1) {
                /* 返回 vip 项目的索引和其中商品的索引。 */
                map.put(0, i);
                map.put(1, position - countItemIndex);
                return map;
            }
            /* 统计已经过的商品数。*/
            countItemIndex += goods.get(i).getProducts().size();
        }
        return map;

    }
	@Override
	public int getCount() {
        // One row per three products, rounded up in floating point: 7 products give 3 rows, 6 give
        // 2. A null goods list gives 0 rows.
        return (int)(goods == null ? 0:Math.ceil(itemCount/3.0f));
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsViewHolder holder;
		View view;
		// Inflates the three-cell row and caches its views in a GoodsViewHolder tag only for a new
		// view. A recycled convertView reuses that tag, so the column widths and the first cell's
		// 130dp height are set once per row view.
		if (convertView == null) {
			holder = new GoodsViewHolder();
			view = View.inflate(context, R.layout.hongren_store_list_item,
					null);
			holder.itemLayout1 = (RelativeLayout) view
					.findViewById(R.id.rl_store_item_layout1);
			holder.itemImage1 = (ImageView) view
					.findViewById(R.id.iv_store_image1);
			holder.durationText1 = (TextView) view
					.findViewById(R.id.tv_store_duration1);
			holder.priceText1 = (TextView) view
					.findViewById(R.id.tv_store_nane_money1);
			holder.priceLabel1 = (TextView) view
					.findViewById(R.id.tv_store_nane_money_text1);

			holder.itemLayout2 = (RelativeLayout) view
					.findViewById(R.id.rl_store_item_layout2);
			holder.itemImage2 = (ImageView) view
					.findViewById(R.id.iv_store_image2);
			holder.durationText2 = (TextView) view
					.findViewById(R.id.tv_store_duration2);
			holder.priceText2 = (TextView) view
					.findViewById(R.id.tv_store_nane_money2);
			holder.priceLabel2 = (TextView) view
					.findViewById(R.id.tv_store_nane_money_text2);

			holder.itemLayout3 = (RelativeLayout) view
					.findViewById(R.id.rl_store_item_layout3);
			holder.itemImage3 = (ImageView) view
					.findViewById(R.id.iv_store_image3);
			holder.durationText3 = (TextView) view
					.findViewById(R.id.tv_store_duration3);
			holder.priceText3 = (TextView) view
					.findViewById(R.id.tv_store_nane_money3);
			holder.priceLabel3 = (TextView) view
					.findViewById(R.id.tv_store_nane_money_text3);

			holder.itemLayout1.getLayoutParams().width = columnWidth;
	        holder.itemLayout1.getLayoutParams().height = DensityUtils.dp2px(context,130);
			holder.itemLayout2.getLayoutParams().width = columnWidth;
			holder.itemLayout3.getLayoutParams().width = columnWidth;

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (GoodsViewHolder) view.getTag();
		}

        // A cell is filled only when its flat position is below itemCount, which also means locate
        // finds a match rather than returning an empty map. Otherwise the cell is set GONE so a
        // recycled row does not keep showing an earlier product.
        if (3*position < itemCount) {
            Map<Integer, Integer> index = locate(3 * position);
            // The image and name come from the entry, while price and duration come from its
            // product at index.get(1).
            VipInfo vipInfo = GoodsAdapter.this.goods.get(index.get(0));

			imageLoader.displayImage(vipInfo.getVimage(),
					holder.itemImage1);
			// priceLabel1 receives the product price, and priceText1 below receives the entry
			// name.
			holder.priceLabel1.setText(""+
					vipInfo.getProducts().get(index.get(1)).getPrice());
			holder.durationText1.setText(""+
					vipInfo.getProducts().get(index.get(1)).getDuration() + "天");
            holder.priceText1.setText(vipInfo.getName());
            // The listener keeps this entry and product index so the tap opens the dialog for this
            // exact product.
            holder.itemLayout1.setOnClickListener(new GoodsClickListener(vipInfo, index.get(1)));
            holder.itemLayout1.setVisibility(View.VISIBLE);
        } else {
            holder.itemLayout1.setVisibility(View.GONE);
        }
        // Second cell, flat position 3*position+1, filled the same way as the first.
        if (3*position+1 < itemCount) {
            Map<Integer, Integer> index = locate(3*position+1);
            VipInfo vipInfo = GoodsAdapter.this.goods.get(index.get(0));

            imageLoader.displayImage(vipInfo.getVimage(),
                    holder.itemImage2);
            holder.priceLabel2.setText(""+
                    vipInfo.getProducts().get(index.get(1)).getPrice());
            holder.durationText2.setText(""+
                    vipInfo.getProducts().get(index.get(1)).getDuration() + "天");
            holder.priceText2.setText(vipInfo.getName());
            holder.itemLayout2.setOnClickListener(new GoodsClickListener(vipInfo, index.get(1)));
            holder.itemLayout2.setVisibility(View.VISIBLE);
        } else {
            holder.itemLayout2.setVisibility(View.GONE);
        }
        // Third cell, flat position 3*position+2; with 7 products, row 2 shows product 6 in the
        // first cell and hides the other two.
        if (3*position+2 < itemCount) {
            Map<Integer, Integer> index = locate(3*position+2);
            VipInfo vipInfo = GoodsAdapter.this.goods.get(index.get(0));

            imageLoader.displayImage(vipInfo.getVimage(),
                    holder.itemImage3);
            holder.priceLabel3.setText(""+
                    vipInfo.getProducts().get(index.get(1)).getPrice());
            holder.durationText3.setText(""+
                    vipInfo.getProducts().get(index.get(1)).getDuration() + "天");
            holder.priceText3.setText(vipInfo.getName());
            holder.itemLayout3.setOnClickListener(new GoodsClickListener(vipInfo, index.get(1)));
            holder.itemLayout3.setVisibility(View.VISIBLE);
        } else {
            holder.itemLayout3.setVisibility(View.GONE);
        }
		return view;
	}

	/**
	 * Views of the three cells of one row, cached as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	private class GoodsViewHolder {
		RelativeLayout itemLayout1;
		ImageView itemImage1;
		TextView priceText1;
		TextView priceLabel1;
		TextView durationText1;

		RelativeLayout itemLayout2;
		ImageView itemImage2;
		TextView priceText2;
		TextView priceLabel2;
		TextView durationText2;

		RelativeLayout itemLayout3;
		ImageView itemImage3;
		TextView priceText3;
		TextView priceLabel3;
		TextView durationText3;
	}

    /**
     * Holds one entry and a product index inside it, and passes both to showPropDialog on a tap.
     */
    private class GoodsClickListener implements View.OnClickListener {
        private VipInfo goods;
        private int index;

        public GoodsClickListener(VipInfo goods, int i) {
            this.goods = goods;
            this.index = i;
        }

        @Override
        public void onClick(View view) {
            showPropDialog(goods, index);
        }
    }

    // 显示道具dialog
    public void showPropDialog(final VipInfo info,
                               final int index) {
        // Builds and shows the detail dialog for product number index of info, filling in its
        // price, renewal and duration texts.
        final DialogBuilder builder = new DialogBuilder();
        View view = View
                .inflate(context, R.layout.show_store_prop_dialog, null);
        ImageView propImage = (ImageView) view
                .findViewById(R.id.iv_show_prop_pic);
        imageLoader.displayImage(info.getVimage(), propImage,
                new ImageDisplayListener(propImage, context));
        TextView contentText = (TextView) view.findViewById(R.id.tv_content);
        TextView goldText = (TextView) view.findViewById(R.id.tv_show_prop_gold);
        TextView renewalsText = (TextView) view.findViewById(R.id.tv_show_prop_renewals);
        TextView durationText = (TextView) view.findViewById(R.id.tv_show_prop_duration);
        // 按所选商品显示价格、续费价格和有效期
        if (index == 0) {
            contentText.setText(info.getName());
            goldText.setText(info.getProducts().get(0).getPrice() + "蜜钻");
            renewalsText.setText(info.getProducts().get(0).getRenewPrice() + "蜜钻");
            durationText.setText(SpanUtils.buildThreeColorText("有效期: ",Color.parseColor("#616161"),
                    info.getProducts().get(0).getDuration()+"", Color.parseColor("#af41cf"), "天",Color.parseColor("#616161")));
        } else {
            // index must be a valid position in info.getProducts(); the grid passes only indexes
            // that locate produced.
            goldText.setText(info.getProducts().get(index).getPrice() + "蜜钻");
            renewalsText.setText(info.getProducts().get(index).getRenewPrice() + "蜜钻");
            contentText.setText(info.getName());
            durationText.setText(SpanUtils.buildThreeColorText("有效期: ",Color.parseColor("#616161"),
                    info.getProducts().get(index).getDuration()+"", Color.parseColor("#af41cf"), "天",Color.parseColor("#616161")));
        }
        TextView propDescr = (TextView) view
                .findViewById(R.id.show_prop_descr);
        // The plain description text is hidden, and the entry's perm descriptions are shown in the
        // list below instead.
        propDescr.setVisibility(View.GONE);
        ListView propPermList = (ListView)view.findViewById(R.id.vip_show_prop_descr);
        propPermList.setDivider(null);
        propPermList.setVisibility(View.VISIBLE);
        ArrayList<String> permListDescr = new ArrayList<String>();
        // One line per perm, taken from getDescr; the loop calls getPerms().size(), so it expects
        // a non-null list.
        for (int i=0; i<info.getPerms().size(); i++) {
            permListDescr.add(info.getPerms().get(i).getDescr());
        }
        PropListAdapter propListAdapter = new PropListAdapter(context, permListDescr);
        propPermList.setAdapter(propListAdapter);
        // Measures every row of the perm list with unspecified specs, which is what measure(0, 0)
        // passes, and sums their heights so the list gets an explicit height inside the dialog.
        // The sum is capped at 130dp. For example, 4 rows of 40px at density 2 sum to 160px, which
        // stays under the 260px cap.
        int totalHeight = 0;
        for (int i=0; i<propListAdapter.getCount(); i++) {
            View listItem = propListAdapter.getView(i, null, propPermList);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        int maxHeight = DensityUtils.dp2px(context, 130);
        totalHeight = totalHeight > maxHeight ? maxHeight : totalHeight;
        propPermList.getLayoutParams().height =  totalHeight;

        Button buyButton = (Button) view.findViewById(R.id.bt_buy);

        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores a tap that Utils.isFastDoubleClick reports as following the previous one
                // too quickly.
                if (Utils.isFastDoubleClick())
                    return;
                Utils.showCustomDialog(context, null,
                        context.getString(R.string.buy_prop_prompt),
                        context.getString(R.string.negative),
                        context.getResources().getColor(R.color.custom_dialog_negative),
                        context.getString(R.string.positive),
                        context.getResources().getColor(R.color.custom_dialog_positive),
                        new UserActionListener() {

                            @Override
                            public void userAction(boolean actionAccept) {
                                // Accepting sends the purchase for the product at index and closes
                                // the detail dialog. Declining closes it unless the tap counts as
                                // a fast double click.
                                if (actionAccept) {
                                    if (index == 0) {
                                        buy(info.getProducts().get(0).getProductId());
                                    } else {
                                        buy(info.getProducts().get(index).getProductId());
                                    }
                                    builder.cancel();
                                } else {
                                    if (Utils.isFastDoubleClick())
                                        return;
                                    builder.cancel();
                                }
                            }
                        }, true);
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        builder.cancel();
                    }
                });
        // Width is fixed at 226dp and height follows the content, which includes the capped perm
        // list.
        builder.showDialog(context, view, 1.0f, Gravity.CENTER,
                DensityUtils.dp2px(context, 226), LinearLayout.LayoutParams.WRAP_CONTENT,R.style.anim_sclae_inout_style);
    }

    /**
     * Queues request 200043 with the product id on the hosting activity. With a handler, the
     * response is routed to it; without one, the two-argument addTask is used. A progress dialog
     * is shown after the request is queued.
     */
    public void buy(int product_id) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("product_id", product_id);
        if (handler != null) {
            TaskRequest taskRequest = new TaskRequest(
                    200043, map);
            ((BaseActivity)context).addTask(taskRequest, context, handler);
        } else {
            TaskRequest taskRequest = new TaskRequest(
                    200043, map);
            ((BaseActivity)context).addTask(taskRequest, context);
        }
        Utils.showProgressDialog(context);
    }
}
