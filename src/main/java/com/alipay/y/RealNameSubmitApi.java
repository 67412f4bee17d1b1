/*
 * Supplies the real-name submission path, which PostRequest appends to ServerUrl to build its URL.
 */
package com.alipay.y;

import com.lanbero.gamesdk.common.network.request.IRequestApi;

/**
 * Submits the user's name and ID number.
 */
public class RealNameSubmitApi implements IRequestApi {
    @Override
    public String getApi() {
        return "/realname/submit";
    }
}
