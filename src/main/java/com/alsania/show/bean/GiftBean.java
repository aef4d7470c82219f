/*
 * Models one gift, built either from a full gift list in JSON or from a gift message that carries
 * only ids and counts. The first jsonToBean copies every field straight from the "gifts" array of
 * the given object. The second takes only giftid and gift_num from each array element and looks up
 * the rest in the "gifts" resource table keyed by "giftid". Both return a new list in array order,
 * empty when the array is absent or empty. Neither parser sets state, animType or picName, so
 * state starts at 0 for every parsed gift.
 */
package com.alsania.show.bean;

import com.alsania.resource.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftBean implements Serializable {
    private static final long serialVersionUID = 4L;
    private String id;
    private String price;
    private String name;
    private String picName;
    private String animType;
    private String originalUrl;
    private int type;
    private String note;
    private int giftNum;
    private int state = 0;// 0 未选中状态, 1选中状态
    private String pic_url;
    private String viewUrl;//individual 独座 common普通

    public String getViewUrl() {
        return viewUrl;
    }
    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }
    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    /**
     * Price stays a string exactly as the JSON gives it, giftid becomes id, and subcategory
     * becomes type.
     */
    public static ArrayList<GiftBean> jsonToBean(String key, JSONObject jsonObject) {
        ArrayList<GiftBean> giftsList = new ArrayList<GiftBean>();
        JSONArray jsonArray = jsonObject.optJSONArray("gifts");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                GiftBean item = new GiftBean();
                JSONObject itemJson = jsonArray.optJSONObject(i);
                // Missing keys give an empty string or 0, so a gift without a note or pic_url
                // still enters the list.
                item.setNote(itemJson.optString("note"));// 送礼物时要显示的
                item.setId(itemJson.optString("giftid"));
                item.setPrice(itemJson.optString("price"));
                item.setName(itemJson.optString("name"));
                item.setViewUrl(itemJson.optString("viewUrl"));
                item.setPic_url(itemJson.optString("pic_url"));
                item.setGiftNum(itemJson.optInt("gift_num"));
                item.setOriginalUrl(itemJson.optString("originalUrl"));
                item.setType(itemJson.optInt("subcategory"));
                giftsList.add(item);
            }
        }
        return giftsList;
    }


    /**
     * 解析接送礼消息获取礼物信息
     */
    public static ArrayList<GiftBean> jsonToBean(JSONArray array) {
        // Elements are read as JSON objects, and only giftid and gift_num come from the message
        // itself.
        ArrayList<GiftBean> List = new ArrayList<GiftBean>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                GiftBean giftBean = new GiftBean();
                JSONObject itemJson = array.optJSONObject(i);
                giftBean.setId(itemJson.optString("giftid"));
                giftBean.setGiftNum(itemJson.optInt("gift_num"));
                // Every later field is fetched from the resource table by this id, so setId must
                // run before these lookups, and the result depends on the table holding an entry
                // for this giftid.
                String originalUrl = ResourceManager.getResourceString("gifts", "giftid", giftBean.getId(),
                        "originalUrl");
                giftBean.setOriginalUrl(originalUrl);
                String note = ResourceManager.getResourceString("gifts", "giftid", giftBean.getId(), "note");
                giftBean.setNote(note);
                // Price is read from the table as an int and stored as its decimal string, e.g.
                // 100 becomes "100". This matches the string price that the first parser stores.
                int price = ResourceManager.getResourceInt("gifts", "giftid", giftBean.getId(), "price");
                giftBean.setPrice(String.valueOf(price));
                String name = ResourceManager.getResourceString("gifts", "giftid", giftBean.getId(), "name");
                giftBean.setName(name);
                String viewUrl = ResourceManager.getResourceString("gifts", "giftid", giftBean.getId(), "viewUrl");
                giftBean.setViewUrl(viewUrl);
                // The table's "url" column fills pic_url, whereas the first parser reads a key
                // named "pic_url".
                String url = ResourceManager.getResourceString("gifts", "giftid", giftBean.getId(), "url");
                giftBean.setPic_url(url);
                int type = ResourceManager.getResourceInt("gifts", "giftid", giftBean.getId(), "subcategory");
                giftBean.setType(type);
                List.add(giftBean);
            }
        }
        return List;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAnimType() {
        return animType;
    }

    public void setAnimType(String animType) {
        this.animType = animType;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

}
