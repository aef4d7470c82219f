package com.media.effect.model;

/**
 * A face prop (sticker) to show on the anchor's camera: where it lies and how it is used. Status
 * 0 means "no prop" and clears the current one.
 */
public class EffectListener {

    private final String downloadUrl;
    private final String propUrl;
    private final int maxFace;
    private final int status;

    public EffectListener(String downloadUrl, String propUrl, int maxFace, int status) {
        this.downloadUrl = downloadUrl;
        this.propUrl = propUrl;
        this.maxFace = maxFace;
        this.status = status;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPropUrl() {
        return propUrl;
    }

    public int getStatus() {
        return status;
    }
}
