/*
 * Supplies the real-name-state path; PostRequest joins it to ServerUrl and posts whatever body it
 * was given.
 */
package com.alipay.o;

import com.lanbero.gamesdk.common.network.request.IRequestApi;

/**
 * The logged-in user's real-name state for this game.
 */
public class RealNameStateApi implements IRequestApi {
    @Override
    public String getApi() {
        return "/user/realname-state";
    }
}
