/*
 * Plain serializable holder for one activity's public settings. Two private static lists are
 * filled once, when the class loads, and are shared by every instance.
 */
package com.alsania.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityConfig implements Serializable {
    private static final ArrayList<Integer> typeIds = new ArrayList<>();
    private static final ArrayList<Integer> otherTypeIds = new ArrayList<>();
    static {
        // The upper bound is exclusive, so this list holds 7 through 12 (six values), and the next
        // loop likewise gives 507 through 512.
        for (int i = 7 ; i < 13; i++){
            typeIds.add(i);
        }
        for (int i = 507 ; i < 513; i++){
            otherTypeIds.add(i);
        }
    }
    public int id;
    public String title;
    public String tag;
    public String description;
    public String ruleUrl;
    public String image;
    public String subtitle;
    public int type;
    public boolean enabled;
}
