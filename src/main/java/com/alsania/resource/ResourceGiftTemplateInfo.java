package com.alsania.resource;

/**
 * A row of the "giftTemplates" list: a preset gift count with its icon.
 */
public class ResourceGiftTemplateInfo {
    private int tplId;
    private int count;
    private String url;
    private String note;

    public int getTplId() { return tplId; }
    public void setTplId(int tplId) { this.tplId = tplId; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
}
