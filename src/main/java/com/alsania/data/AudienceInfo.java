package com.alsania.data;

import java.io.Serializable;

/**
 * A viewer in a room's audience list. userType 100 marks the service staff, whose row opens the
 * service page.
 */
public class AudienceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int userId;
    public String nickname;
    public String avatar;
    public int gender;
    public int level;
    /** Room role: 0 viewer, 1 room manager, 2 anchor. */
    public int role;
    /** 1 while the viewer is a room admin. */
    public int adminFlag;
    public int userType;
}
