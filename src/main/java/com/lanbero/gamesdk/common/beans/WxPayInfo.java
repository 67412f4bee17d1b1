/*
 * A plain bean that fastjson fills from an order reply's WeChat part. fastjson maps keys through
 * the getter and setter names, so app_id and nonce_str are read under those exact underscore keys,
 * while the other fields use camel case. timestamp is a string, not a number, and every field
 * stays null when absent.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * What the WeChat app needs to start a payment.
 */
public class WxPayInfo {
    private String app_id;
    private String partnerId;
    private String prepayId;
    private String nonce_str;
    private String timestamp;
    private String packageName;
    /**
     * Passed on unchanged; nothing here computes or checks it.
     */
    private String sign;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
