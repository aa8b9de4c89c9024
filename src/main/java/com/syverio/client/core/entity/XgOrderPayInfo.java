/*
 * Plain holder of a locally stored payment: its row id, its trade number, the payment details as
 * one string, and a creation time kept as a long.
 */
package com.syverio.client.core.entity;

/**
 * 本地支付记录, one row of DatabaseHelper.XG_ORDER_TABLE_NAME.
 */
public class XgOrderPayInfo {
    /**
     * Row id, 0 until set.
     */
    private int id;
    private String xgTradeNo;
    private String payInfoString;
    private long createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getXgTradeNo() {
        return xgTradeNo;
    }

    public void setXgTradeNo(String xgTradeNo) {
        this.xgTradeNo = xgTradeNo;
    }

    public String getPayInfoString() {
        return payInfoString;
    }

    public void setPayInfoString(String payInfoString) {
        this.payInfoString = payInfoString;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
