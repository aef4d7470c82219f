package com.alsania.data;

import java.io.Serializable;

/**
 * A country or region of the phone-number picker: its dialling code (86 for China), its name and
 * the index letter it is sorted under, set from the name's pinyin by the pickers ("@" for the pinned top entries, "#" for the rest).
 */
public class AreaInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int code;
    private final String name;
    private String sortKey;

    public AreaInfo(int code, String name, String sortKey) {
        this.code = code;
        this.name = name;
        this.sortKey = sortKey;
    }

    public int getCode() {
        return code;
    }

    public int getAreaCode() {
        return code;
    }

    public int getCountryCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getAreaName() {
        return name;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortLetter(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setSortLetters(String sortKey) {
        this.sortKey = sortKey;
    }
}
