package com.alsania.view.swipeview;

/**
 * Fills the menu of one list row with its items. Called once for each row view the list makes.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
