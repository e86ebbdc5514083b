/*
 * Holds one customer's full record, adding shop id, landline and memo to the summary fields; all
 * nine are strings with plain getters and setters and no validation.
 */
package com.torlatec.producer.bean;

public class CustomerDetailed {

    private String customer_id;
    private String customer_name;
    private String shop_id;
    private String shop_name;
    private String mobile;
    /**
     * Separate from mobile; either may be null on its own.
     */
    private String tel;
    private String order_num;
    /**
     * Amount kept as text and parsed nowhere in this class.
     */
    private String price;
    /**
     * Free-text note; no length limit is applied here.
     */
    private String memo;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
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

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
