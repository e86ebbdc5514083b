/*
 * Records one refund as seven text fields, from its id and amount to its status and refusal
 * reason. The accessors store and return each value unchanged, with no checks.
 */
package com.torlatec.producer.bean;

public class Refund {

    private String refund_id;//	退款id
    /**
     * A text flag, not a boolean, so any value set is kept; the class does not decide what counts
     * as yes.
     */
    private String return_goods;//	是否需退货
    private String refund_reason;//	退款原因
    /**
     * The amount is text and is never compared with an order total here.
     */
    private String amount;//	退款金额
    private String create_time;//	创建时间
    private String status;//	状态
    /**
     * Null until set, as with every other field.
     */
    private String refuse_reason;//	拒绝原因

    public String getRefund_id() {
        return refund_id;
    }

    public String getReturn_goods() {
        return return_goods;
    }

    public String getRefund_reason() {
        return refund_reason;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getStatus() {
        return status;
    }


    public String getRefuse_reason() {
        return refuse_reason;
    }

    public void setRefund_id(String refund_id) {
        this.refund_id = refund_id;
    }

    public void setReturn_goods(String return_goods) {
        this.return_goods = return_goods;
    }

    public void setRefund_reason(String refund_reason) {
        this.refund_reason = refund_reason;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRefuse_reason(String refuse_reason) {
        this.refuse_reason = refuse_reason;
    }
}
