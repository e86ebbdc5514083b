/*
 * Extends Order with the full details of one order: account and contact data, an original amount,
 * a set of timestamps, the shipping choice, consignee, region and message. Everything it adds is a
 * String, so times such as create_time or payment_time are stored as supplied and never parsed or
 * compared here. The inherited fields and the OrderProduct list from Order stay reachable through
 * the parent's accessors, so one object carries both the summary and the detail.
 */
package com.torlatec.producer.bean;

public class OrderDetailed extends Order  {

    private String shop_id;
    private String account;
    /**
     * Sits beside the inherited total_amount; this class does no comparison or calculation between
     * the two.
     */
    private String original_amount;
    private String mobile;
    private String address;
    /**
     * Order has no creation time of its own, so on an OrderDetailed object this field is the only
     * creation time.
     */
    private String create_time;
    /**
     * Each time field is independent; nothing here enforces an order such as payment before
     * shipping, or checks whether one is missing.
     */
    private String payment_time;
    private String shipping_time;
    private String receipt_time;
    private String sys_refund_time;
    private String sys_receipt_time;
    private String sys_close_time;
    /**
     * Kept as text, not a boolean, so whatever flag value is set is returned unchanged.
     */
    private String is_changed;
    /**
     * shipping_id and shipping_name are separate from the inherited shipping_code and invoice_no;
     * the class does not link or sync them.
     */
    private String shipping_id;
    private String shipping_name;
    private String consignee;
    private String region;
    private String message;

	public String getShop_id() {
		return shop_id;
	}

    public String getAccount() {
        return account;
    }

    public String getOriginal_amount() {
        return original_amount;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getPayment_time() {
        return payment_time;
    }

    public String getShipping_time() {
        return shipping_time;
    }

    public String getReceipt_time() {
        return receipt_time;
    }

    public String getSys_refund_time() {
        return sys_refund_time;
    }

    public String getSys_receipt_time() {
        return sys_receipt_time;
    }

    public String getSys_close_time() {
        return sys_close_time;
    }

    public String getIs_changed() {
        return is_changed;
    }

    public String getShipping_id() {
        return shipping_id;
    }

    public String getShipping_name() {
        return shipping_name;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getRegion() {
        return region;
    }

    public String getMessage() {
        return message;
    }

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

    public void setAccount(String account) {
        this.account = account;
    }

    public void setOriginal_amount(String original_amount) {
        this.original_amount = original_amount;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setPayment_time(String payment_time) {
        this.payment_time = payment_time;
    }

    public void setShipping_time(String shipping_time) {
        this.shipping_time = shipping_time;
    }

    public void setReceipt_time(String receipt_time) {
        this.receipt_time = receipt_time;
    }

    public void setSys_refund_time(String sys_refund_time) {
        this.sys_refund_time = sys_refund_time;
    }

    public void setSys_receipt_time(String sys_receipt_time) {
        this.sys_receipt_time = sys_receipt_time;
    }

    public void setSys_close_time(String sys_close_time) {
        this.sys_close_time = sys_close_time;
    }

    public void setIs_changed(String is_changed) {
        this.is_changed = is_changed;
    }

    public void setShipping_id(String shipping_id) {
        this.shipping_id = shipping_id;
    }

    public void setShipping_name(String shipping_name) {
        this.shipping_name = shipping_name;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
