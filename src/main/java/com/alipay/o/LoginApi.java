/*
 * Supplies the login path; PostRequest reads only getApi from it, so the request body comes from
 * its json or body call.
 */
package com.alipay.o;

import com.lanbero.gamesdk.common.network.request.IRequestApi;

import java.util.Map;

/**
 * Logs in: visitor, mobile, or a channel's login type.
 */
public class LoginApi implements IRequestApi {
    public LoginApi(Map<String, Object> params) {
    }

    @Override
    public String getApi() {
        return "/user/login";
    }
}
