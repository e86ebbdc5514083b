/*
 * Defines operations to reorder items, hide one position, and remove one.
 */
package com.torlatec.producer.view;

public interface DragGridBaseAdapter {

    public void reorderItems(int originalPosition, int newPosition);

    public void setHideItem(int hidePosition);

    public void removeItem(int removePosition);
}
