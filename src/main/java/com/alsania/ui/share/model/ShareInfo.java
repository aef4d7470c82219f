/*
 * Carries the content for one share: title, text, link, thumbnail and image URLs, extra text and a
 * list of image URLs. Fields start as null, and the accessors store and return values without
 * copying them.
 */
package com.alsania.ui.share.model;

import java.util.ArrayList;

public class ShareInfo {
    private String shareTitle; // 分享标题
    private String shareText; // 分享文本
    private String linkUrl; // 链接地址
    private String thumbUrl; // 缩略图 url
    private String imageUrl; // 图片url
    private String extraText; // 附加文本
    /**
     * A multi-image list kept separate from the single imageUrl. getImageUrls returns this same
     * list object, so a caller's edits change this ShareInfo.
     */
    private ArrayList<String> imageUrls;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }


    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getExtraText() {
        return extraText;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
