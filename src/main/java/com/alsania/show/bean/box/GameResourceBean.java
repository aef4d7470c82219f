package com.alsania.show.bean.box;

import java.io.Serializable;

/**
 * A game package of the "gameResources" table: the game code, its name, the package url (au) and
 * its version.
 */
public class GameResourceBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String gameName;
    public String au;
    public int gameVersion;
}
