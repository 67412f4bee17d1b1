/*
 * Supplies the token-check path; PostRequest reads only getApi from it, so the request body comes
 * from its json or body call.
 */
package com.alipay.o;

import com.lanbero.gamesdk.common.network.request.IRequestApi;

import java.util.Map;

/**
 * Checks the cached user's token.
 */
public class TokenCheckApi implements IRequestApi {
    public TokenCheckApi(Map<String, Object> params) {
    }

    @Override
    public String getApi() {
        return "/user/token-check";
    }
}
