/*
 * Holds one row of the gift category list as a plain bean that MessageDataParse.of fills by
 * matching the row's keys to these properties through fastjson.
 */
package com.alsania.resource;

/**
 * A row of the "giftCategories" list.
 */
public class ResourceGiftCategoryInfo {
    /**
     * A row without this key leaves the id at 0.
     */
    private int categoryId;
    private String name;
    private int displayOrder;
    private int status;

    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getDisplayOrder() { return displayOrder; }
    public void setDisplayOrder(int displayOrder) { this.displayOrder = displayOrder; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
