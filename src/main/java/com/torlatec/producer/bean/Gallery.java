/*
 * Describes one gallery image by its path and id, both as text that the getters return exactly as
 * the setters stored them.
 */
package com.torlatec.producer.bean;

public class Gallery {


    private String img_path;
    private String img_id;

    public String getImg_path() {
        return img_path;
    }

    public String getImg_id() {
        return img_id;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public void setImg_id(String img_id) {
        this.img_id = img_id;
    }
}
