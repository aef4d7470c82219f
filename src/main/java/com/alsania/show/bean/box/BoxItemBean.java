package com.alsania.show.bean.box;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the room's treasure box, read from the "treasureBoxes" resource table. type is
 * "Interaction" (a game, gameCode), "H5Page" or "Refer" (a url) or "NativeCode" (codeKey).
 * The last three fields are the item's state on screen.
 */
public class BoxItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public int codeKey;
    public int gameCode;
    public String type;
    public String url;
    /** 1 and 2: function lists, 4: chest. */
    public int category;
    public int seq;
    public boolean enabled;
    /** Looks by state: [0] off, [1] on. */
    public List<BoxBean> appearances = new ArrayList<>();

    /** 1 or 2: which appearance is shown. */
    public int displayState;
    /** 0 not downloaded, 1 downloading, 2 ready. */
    public int downloadState;
    public int progress;
}
