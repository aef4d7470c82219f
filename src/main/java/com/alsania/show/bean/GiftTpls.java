package com.alsania.show.bean;

import java.io.Serializable;

/**
 * A gift-count template of the gift panel: the count sent at once and its icon and label.
 * A count of 0 stands for "custom count".
 */
public class GiftTpls implements Serializable {

    private static final long serialVersionUID = 1L;

    public int gifttpl_id;
    public int count;
    public String icon;
    public String note;
}
