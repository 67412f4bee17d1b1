package com.alipay.o;

import com.lanbero.gamesdk.common.network.request.IRequestApi;

import java.util.Map;

/**
 * Checks the cached user's token.
 */
public class b implements IRequestApi {
    public b(Map<String, Object> params) {
    }

    @Override
    public String getApi() {
        return "/user/token-check";
    }
}
