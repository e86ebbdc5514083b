/*
 * Collects menu items in insertion order for one view type; getMenuItems returns the live list, so
 * changes made through it alter the menu itself.
 */
package com.torlatec.producer.swipeMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of the menu behind the rows of one view type.
 */
public class SwipeMenu {
    private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();
    private int viewType;

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
