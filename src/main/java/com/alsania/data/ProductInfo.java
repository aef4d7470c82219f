package com.alsania.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product id offered by a web page for one pay type.
 */
public class ProductInfo {

    private int type;
    private int productId;

    /** Returns null when the text is not a JSON object. */
    public static ProductInfo parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            ProductInfo info = new ProductInfo();
            info.type = obj.optInt("type");
            info.productId = obj.optInt("productId");
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Pay type, e.g. 116 Alipay, 131 WeChat. */
    public int getType() {
        return type;
    }

    public int getProductId() {
        return productId;
    }
}
