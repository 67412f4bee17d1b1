/*
 * Supplies the login-report path, which PostRequest joins to ServerUrl to build its URL.
 */
package com.alipay.o;

import com.lanbero.gamesdk.common.network.request.IRequestApi;

/**
 * Reports a login.
 */
public class LoginReportApi implements IRequestApi {
    @Override
    public String getApi() {
        return "/user/login-report";
    }
}
