/*
 * Holds one row of the gift list as a plain bean that MessageDataParse.of fills from the row's
 * keys through fastjson; each field has only a getter and setter, with no checks or derived
 * values.
 */
package com.alsania.resource;

/**
 * A row of the "gifts" list.
 */
public class ResourceGiftInfo {
    private int giftid;
    private String name;
    private String note;
    /**
     * price alone is a boxed Integer, so a row without a price leaves it null rather than 0, and
     * code that unboxes it must check for null first.
     */
    private Integer price;
    private int category;
    private int subcategory;
    private int displayOrder;
    private int status;
    /**
     * isTest is kept as the int the row gives; nothing here turns it into a boolean.
     */
    private int isTest;
    /**
     * The three picture addresses are stored side by side, and this bean neither relates nor
     * checks them.
     */
    private String url;
    private String viewUrl;
    private String originalUrl;

    public int getGiftid() { return giftid; }
    public void setGiftid(int giftid) { this.giftid = giftid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public Integer getPrice() { return price; }
    public void setPrice(Integer price) { this.price = price; }
    public int getCategory() { return category; }
    public void setCategory(int category) { this.category = category; }
    public int getSubcategory() { return subcategory; }
    public void setSubcategory(int subcategory) { this.subcategory = subcategory; }
    public int getDisplayOrder() { return displayOrder; }
    public void setDisplayOrder(int displayOrder) { this.displayOrder = displayOrder; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getIsTest() { return isTest; }
    public void setIsTest(int isTest) { this.isTest = isTest; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getViewUrl() { return viewUrl; }
    public void setViewUrl(String viewUrl) { this.viewUrl = viewUrl; }
    public String getOriginalUrl() { return originalUrl; }
    public void setOriginalUrl(String originalUrl) { this.originalUrl = originalUrl; }
}
