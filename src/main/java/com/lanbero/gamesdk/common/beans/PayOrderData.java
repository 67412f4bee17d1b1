/*
 * One order reply in which platType tells which of the three channel parts is filled; the other
 * parts stay null when the reply omits them. The WeChat part is a WxPayInfo object, the Alipay
 * part a single string, and the PayPal part a nested object that holds only the PayPal order id.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The server's new payment order, with the fields of its channel (platType).
 */
public class PayOrderData {
    private String orderId;
    private String platType;
    private WxPayInfo wxPayInfo;
    /**
     * Kept as one string, so any structure inside it is left to whoever consumes it.
     */
    private String aliPayInfo;
    private PaypalPayInfo paypalPayInfo;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPlatType() {
        return platType;
    }

    public void setPlatType(String platType) {
        this.platType = platType;
    }

    public WxPayInfo getWxPayInfo() {
        return wxPayInfo;
    }

    public void setWxPayInfo(WxPayInfo wxPayInfo) {
        this.wxPayInfo = wxPayInfo;
    }

    public String getAliPayInfo() {
        return aliPayInfo;
    }

    public void setAliPayInfo(String aliPayInfo) {
        this.aliPayInfo = aliPayInfo;
    }

    public PaypalPayInfo getPaypalPayInfo() {
        return paypalPayInfo;
    }

    public void setPaypalPayInfo(PaypalPayInfo paypalPayInfo) {
        this.paypalPayInfo = paypalPayInfo;
    }

    /**
     * Static, so fastjson can create it on its own.
     */
    public static class PaypalPayInfo {
        private String paypalOrderId;

        public String getPaypalOrderId() {
            return paypalOrderId;
        }

        public void setPaypalOrderId(String paypalOrderId) {
            this.paypalOrderId = paypalOrderId;
        }
    }
}
