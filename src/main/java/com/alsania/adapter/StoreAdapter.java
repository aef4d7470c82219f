/*
 * Lists store props with image, name, remaining count, an optional VIP limit and price. A row tap
 * opens the prop detail screen and passes the prop under the "prop" extra. Because the prop goes
 * into an Intent extra, PropItem must be Serializable or Parcelable.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mifeng.ui.R;
import com.alsania.data.PropItem;
import com.alsania.fragment.StoreShowFragment;
import com.alsania.ui.StorePropDetialActivity;
import com.alsania.utils.GlideImageLoader;

import java.util.List;

/**
 * 商城的道具列表：图片、名称、价格和剩余数量。点击打开道具详情页购买。
 */
public class StoreAdapter extends BaseAdapter {
    private Activity activity;
    private List<PropItem> props;
    private LayoutInflater inflater;

    public StoreAdapter(Activity activity, List<PropItem> props, StoreShowFragment storeFragment) {
        this.activity = activity;
        this.props = props;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return props == null ? 0 : props.size();
    }

    @Override
    public Object getItem(int position) {
        return props.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_store_prop, parent, false);
        }
        // Declared final so the click listener created below can capture this position's prop.
        final PropItem prop = props.get(position);
        GlideImageLoader.loadImageWithContext(activity, prop.getImageUrl(), (ImageView) convertView.findViewById(R.id.iv_store_prop));
        ((TextView) convertView.findViewById(R.id.tv_store_prop_name)).setText(prop.getName());
        // With 3 remaining and VIP level 2 the line reads "剩余3个  VIP2可用". At level 0 it is just
        // "剩余3个".
        TextView desc = (TextView) convertView.findViewById(R.id.tv_store_prop_desc);
        // A VIP level above 0 limits the prop to members of that level.
        desc.setText("剩余" + prop.getRemainCount() + "个" + (prop.getVipLevel() > 0 ? "  VIP" + prop.getVipLevel() + "可用" : ""));
        ((TextView) convertView.findViewById(R.id.tv_store_prop_price)).setText(prop.getPrice() + "蜜钻");
        // The listener is replaced on every bind so a recycled row opens the prop it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, StorePropDetialActivity.class);
                intent.putExtra("prop", prop);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
}
