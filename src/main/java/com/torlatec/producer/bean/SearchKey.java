/*
 * Holds one saved search keyword, shown by SearchAdapter.
 */
package com.torlatec.producer.bean;

public class SearchKey {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
