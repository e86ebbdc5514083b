/*
 * Single-method callback that receives a SwipeMenu through create.
 */
package com.torlatec.producer.swipeMenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
