package com.alsania.show.bean;

import java.io.Serializable;

/**
 * A prop sold in the room (room admin, fashion, pretty number...). An empty remain means the
 * user does not own it yet; owned props are renewed with renew_id at renew_price.
 */
public class ShowProp implements Serializable {

    private static final long serialVersionUID = 1L;

    public int admin_pid;
    public int renew_id;
    public String name;
    public String pic_url;
    public String descr;
    /** Days bought at once. */
    public int duration;
    public int price;
    public int renew_price;
    /** Remaining time text of an owned prop, "" when not owned. */
    public String remain = "";
    /** Expiry time in seconds of an owned prop, 0 when not owned. */
    public long deadline;
    /** 0 bought for oneself, 1 for the anchor. */
    public int type;
    /** 2 when the pretty number is sold. */
    public int status;
}
