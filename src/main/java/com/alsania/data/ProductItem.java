package com.alsania.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A recharge product: its id, price and coins, and the pay channels that sell it. selected marks
 * the product chosen on the recharge page.
 */
public class ProductItem {

    public int productId;
    public String name;
    /** Price in yuan. */
    public int price;
    public int coin;
    public boolean selected;
    public List<PayChannel> channels = new ArrayList<>();

    public static class PayChannel {
        public int payType;
        public int channelId;
    }

    public static ProductItem fromJson(JSONObject obj) {
        ProductItem item = new ProductItem();
        item.productId = obj.optInt("productid");
        item.name = obj.optString("name");
        item.price = obj.optInt("price");
        item.coin = obj.optInt("coin");
        JSONArray array = obj.optJSONArray("channels");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject c = array.optJSONObject(i);
                if (c != null) {
                    PayChannel channel = new PayChannel();
                    channel.payType = c.optInt("paytype");
                    channel.channelId = c.optInt("channelid");
                    item.channels.add(channel);
                }
            }
        }
        return item;
    }
}
