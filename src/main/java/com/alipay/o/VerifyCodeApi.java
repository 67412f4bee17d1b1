/*
 * Supplies the verify-code path; its leading slash separates it from ServerUrl when PostRequest
 * joins the two.
 */
package com.alipay.o;

import com.lanbero.gamesdk.common.network.request.IRequestApi;

/**
 * Sends a verify code to a mobile number.
 */
public class VerifyCodeApi implements IRequestApi {
    @Override
    public String getApi() {
        return "/user/verify-code";
    }
}
