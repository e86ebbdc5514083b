/*
 * Holds one banner entry as four text fields: an image path, an event type, a URL and a type id.
 * They are set and read through plain accessors with no checks.
 */
package com.torlatec.producer.bean;

public class Banner {

    /**
     * Each field is null until its setter is called.
     */
    private String img_path;
    private String event_type;
    private String url;
    private String type_id;

    public String getImg_path() {
        return img_path;
    }

    public String getEvent_type() {
        return event_type;
    }

    public String getUrl() {
        return url;
    }

    public String getType_id() {
        return type_id;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }
}
