/*
 * Holds the display settings of one menu button plus the context it was created with; it only
 * stores values and has no behaviour of its own.
 */
package com.torlatec.producer.swipeMenu;

import android.content.Context;

/**
 * One button of a swipe menu: width in px, background colour resource, optional icon and title.
 */
public class SwipeMenuItem {
    /**
     * Kept so whatever draws the item can reach resources through the same context it was built
     * with.
     */
    private Context context;
    /**
     * Int settings that are never set stay 0, and the title stays null until setTitle is called.
     */
    private int background, width, icon, titleColor, titleSize;
    private String title;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public int getBackground() {
        return background;
    }

    /** A colour (or drawable) resource id. */
    public void setBackground(int background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    /** A colour value, not a resource id. */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }
}
