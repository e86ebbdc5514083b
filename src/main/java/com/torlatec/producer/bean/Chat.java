/*
 * Holds one chat entry as six string properties with matching getters and setters; nothing is
 * validated or converted, so every value stays exactly as set and may be null.
 */
package com.torlatec.producer.bean;

public class Chat {

    private String chat_id;
    private String name;
    private String logo;
    private String message;
    /**
     * A free string; no set of allowed values is enforced here.
     */
    private String type;
    /**
     * Stored as text, never parsed into a date here.
     */
    private String create_time;

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
