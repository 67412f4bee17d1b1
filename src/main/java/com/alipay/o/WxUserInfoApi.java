/*
 * Supplies the WeChat-profile path; PostRequest reads only getApi from it, so the request body
 * comes from its json or body call.
 */
package com.alipay.o;

import com.lanbero.gamesdk.common.network.request.IRequestApi;

import java.util.Map;

/**
 * The logged-in user's WeChat profile.
 */
public class WxUserInfoApi implements IRequestApi {
    public WxUserInfoApi(Map<String, Object> params) {
    }

    @Override
    public String getApi() {
        return "/user/wx-userinfo";
    }
}
