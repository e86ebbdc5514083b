/*
 * Carries one order for a customer view: its id, creation time, status and total amount as text,
 * plus the Product entries it holds. The accessors only store and return values and never parse
 * them.
 */
package com.torlatec.producer.bean;

import java.util.List;

public class CustomerOrder {

    private String order_id;
    private String create_time;
    private String order_status;
    private String total_amount;
    private List<Product> list;

    public String getOrder_id() {
        return order_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made to it show up in this
     * order.
     */
    public List<Product> getList() {
        return list;
    }


    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public void setList(List<Product> list) {
        this.list = list;
    }
}
