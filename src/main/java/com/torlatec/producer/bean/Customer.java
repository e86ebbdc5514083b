/*
 * Holds a customer summary as seven string properties with getters and setters; counts and amounts
 * are text too, so callers must parse them before any arithmetic.
 */
package com.torlatec.producer.bean;

public class Customer {

    private String customer_id;
    private String customer_name;
    private String shop_name;
    private String mobile;
    /**
     * Order count as text; this class does not require it to be numeric.
     */
    private String order_num;
    /**
     * Amount stored as text, so no rounding happens here.
     */
    private String price;
    /**
     * Chat count, also text.
     */
    private String chat_num;

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getChat_num() {
        return chat_num;
    }

    public void setChat_num(String chat_num) {
        this.chat_num = chat_num;
    }
}
