/*
 * Describes one product line inside an order: product id, logo, name, price and num, all stored as
 * text and returned unchanged. Order and OrderDetailed each hold a list of these.
 */
package com.torlatec.producer.bean;

public class OrderProduct {


    private String product_id;
    private String product_logo;
    private String product_name;
    /**
     * Price and num are strings, so a line total such as 2 times 9.90 needs both parsed by the
     * caller first.
     */
    private String price;
    private String num;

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

    public String getNum() {
        return num;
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

    public void setNum(String num) {
        this.num = num;
    }

}
