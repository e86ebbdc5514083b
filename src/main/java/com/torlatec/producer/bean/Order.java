/*
 * Holds a summary of one order: identifiers, shop name, status, money amounts, shipping details
 * and the OrderProduct lines it contains. Every scalar value, including amounts and counts, is
 * kept as a String, so any arithmetic must parse it first. OrderDetailed extends this class and
 * adds contact, time and shipping fields on top.
 */
package com.torlatec.producer.bean;

import java.util.List;

public class Order {


    private String order_id;
    private String order_sn;
    private String shop_name;
    private String order_status;
    /**
     * Amounts such as this and shipping_fee are text, so a value like 12.50 stays exactly as
     * supplied and is not rounded or checked.
     */
    private String total_amount;
    private String shipping_fee;//	运费
    private String total_quantity;//	商品总数
    private String shipping_code;//	物流编号
    private String invoice_no;//	物流单号
    private List<OrderProduct> list;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public String getTotal_quantity() {
        return total_quantity;
    }

    public String getShipping_code() {
        return shipping_code;
    }

    public String getInvoice_no() {
        return invoice_no;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public void setShipping_fee(String shipping_fee) {
        this.shipping_fee = shipping_fee;
    }

    public void setTotal_quantity(String total_quantity) {
        this.total_quantity = total_quantity;
    }

    public void setShipping_code(String shipping_code) {
        this.shipping_code = shipping_code;
    }

    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
    }

    /**
     * Gives back the stored list reference, not a copy; it is null until setList is called.
     */
    public List<OrderProduct> getList() {
        return list;
    }

    public void setList(List<OrderProduct> list) {
        this.list = list;
    }
}
