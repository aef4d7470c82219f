package com.alsania.show.bean.box;

import java.io.Serializable;

/**
 * One look of a treasure-box item (off or on): its label and icon. iconPath is a local copy of
 * the icon when one has been downloaded.
 */
public class BoxBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String text;
    public String icon;
    public String iconPath;
}
