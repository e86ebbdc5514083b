/*
 * Holds one news list entry: the chat and shop it belongs to, the last message, its time and a
 * count, all as strings with getters and setters.
 */
package com.torlatec.producer.bean;

public class News {

    private String chat_id;
    private String shop_id;
    private String shop_name;
    private String shop_logo;
    private String message;
    /**
     * Time kept as text, not parsed here.
     */
    private String time;
    /**
     * Count as text; callers parse it if they need a number.
     */
    private String num;

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getShop_logo() {
        return shop_logo;
    }

    public void setShop_logo(String shop_logo) {
        this.shop_logo = shop_logo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
