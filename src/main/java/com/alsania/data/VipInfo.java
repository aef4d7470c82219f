/*
 * Holds a vip level, a name, an image, a list of privilege descriptions and a list of priced
 * products. The static fromJson factory parses these from a server JSON object. Scalars are read
 * with optInt and optString, and the perms and products arrays become PropDescr and StorePrice
 * lists.
 */
package com.alsania.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipInfo {

    private int vip;
    private String name;
    private String vimage;

    /**
     * Null unless the perms array is present and non-empty.
     */
    private List<PropDescr> perms; // 成员特权

    /**
     * Null unless the products array is present and non-empty.
     */
    private List<StorePrice> products;


    /**
     * A null argument gives null. Text that fails to parse prints the exception and gives a
     * VipInfo with vip 0 and null fields. Missing keys fall back to 0 or the empty string.
     */
    public static VipInfo fromJson(String response) {
        VipInfo vipInfo = null;
        if (null != response) {
            vipInfo = new VipInfo();
            try {
                JSONObject jsonObject = new JSONObject(response);
                vipInfo.setVip(jsonObject.optInt("vip"));
                vipInfo.setName(jsonObject.optString("name"));
                vipInfo.setVimage(jsonObject.optString("vimage"));
                JSONArray jsonArray = jsonObject.optJSONArray("perms");
                if (null != jsonArray && jsonArray.length() > 0) {
                    List<PropDescr> perms = new ArrayList<>();
                    for (int i = 0, n = jsonArray.length(); i < n; i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        // PropDescr receives image, description and name in that order, from
                        // p_image, p_des and p_name.
                        perms.add(new PropDescr(object.optString("p_image"), object.optString("p_des"), object.optString("p_name")));
                    }
                    vipInfo.setPerms(perms);
                }
                // jsonArray is reused for products, so perms must be fully built before this
                // reassignment.
                jsonArray = jsonObject.optJSONArray("products");
                if (null != jsonArray && jsonArray.length() > 0) {
                    List<StorePrice> products = new ArrayList<>();
                    for (int i = 0, n = jsonArray.length(); i < n; i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        // Arguments follow productid, name, spend, renew_price, iap_product_id and
                        // duration, with a missing key becoming 0 or the empty string.
                        StorePrice storePrice = new StorePrice(object.optInt("productid"), object.optString("name"), object.optInt("spend"), object.optInt("renew_price"), object.optString("iap_product_id"), object.optInt("duration"));
                        products.add(storePrice);
                    }
                    vipInfo.setProducts(products);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return vipInfo;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVimage() {
        return vimage;
    }

    public void setVimage(String vimage) {
        this.vimage = vimage;
    }

    public List<PropDescr> getPerms() {
        return perms;
    }

    public void setPerms(List<PropDescr> perms) {
        this.perms = perms;
    }

    public List<StorePrice> getProducts() {
        return products;
    }

    public void setProducts(List<StorePrice> products) {
        this.products = products;
    }


}
