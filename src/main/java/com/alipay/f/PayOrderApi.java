/*
 * Supplies the payment-order path, which PostRequest appends to the configured ServerUrl to build
 * the request URL.
 */
package com.alipay.f;

import com.lanbero.gamesdk.common.network.request.IRequestApi;

/**
 * Creates a payment order.
 */
public class PayOrderApi implements IRequestApi {
    @Override
    public String getApi() {
        return "/pay/order";
    }
}
