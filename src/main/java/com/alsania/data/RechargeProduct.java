package com.alsania.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recharge item with a product id, a whole-number money amount, a gold amount and an oprId,
 * parsed from one JSON string.
 */
public class RechargeProduct {

    private int productId;
    private int money;
    private int gold;
    private int oprId;

    /**
     * Null input gives null; malformed JSON still returns the object with zeros. productid and
     * gold are read as strings and parsed as integers, and a missing or non-numeric value throws
     * NumberFormatException out of the method. opr_id uses optInt and falls back to 0.
     */
    public static RechargeProduct parse(String result) {
        RechargeProduct product = null;
        if (result != null) {
            product = new RechargeProduct();
            try {
                JSONObject obj = new JSONObject(result);
                int iPid = Integer.parseInt(obj.optString("productid"));
                product.setProductId(iPid);
                double dmoney = Double.parseDouble(obj.optString("money"));
                product.setMoney(dmoney);
                int igold = Integer.parseInt(obj.optString("gold"));
                product.setGold(igold);
                int oprId = obj.optInt("opr_id");
                product.setOprId(oprId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return product;
    }

    public void setOprId(int oprId) {
        this.oprId = oprId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getMoney() {
        return money;
    }

    /**
     * The int cast cuts the double toward zero, so 6.99 is stored as 6 and -1.5 as -1.
     */
    public void setMoney(double money) {
        this.money = (int) money;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }


}
