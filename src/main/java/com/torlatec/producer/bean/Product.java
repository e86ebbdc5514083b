/*
 * Holds one product's listing data: id, logo, name, price, order_num, stock and sale flag, all as
 * text through plain accessors. CustomerOrder lists these, and ProductDetailed and ProductInfo
 * extend this class with more fields.
 */
package com.torlatec.producer.bean;

public class Product {


    private String product_id;
    private String product_logo;
    private String product_name;
    /**
     * Price is plain text, so its formatting and precision are exactly what the setter received.
     */
    private String price;
    /**
     * Separate from the num field of OrderProduct; the two classes share no state.
     */
    private String order_num;
    private String inventories;//	库存
    /**
     * Stored as a String, not a boolean, so the setter accepts any value and the getter returns it
     * as is.
     */
    private String is_sale;//	上下架

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_logo() {
        return product_logo;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getPrice() {
        return price;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_logo(String product_logo) {
        this.product_logo = product_logo;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getInventories() {
        return inventories;
    }

    public void setInventories(String inventories) {
        this.inventories = inventories;
    }

    public String getIs_sale() {
        return is_sale;
    }

    public void setIs_sale(String is_sale) {
        this.is_sale = is_sale;
    }
}
