/*
 * Runs the SDK's account login flows. Each entry method builds a request map from
 * Utils.getCommonParams plus a login type ("tp") and device fields, posts it with EasyHttp, and
 * turns the HttpData reply into Action replies through UserActionResponse. A login that returns
 * LoginData is persisted by saveLoginData into "allInfo", "userinfo", "sdk_info" and
 * "sdk_last_info". onLoginSuccess then reads those stored objects back, notifies the native side,
 * reports the login and closes the dialog. The caller's result is not sent at once: it is parked
 * in the static loginResultAction until replyPendingLogin sends it. Token checks reuse the saved
 * "allInfo" and the last plain request body kept under "xxms", so they depend on an earlier login
 * having run.
 */
package com.lanbero.user;

import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.alipay.o.LoginApi;
import com.alipay.o.LoginReportApi;
import com.alipay.o.TokenCheckApi;
import com.alipay.o.VerifyCodeApi;
import com.alipay.o.WxUserInfoApi;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.LoginData;
import com.lanbero.gamesdk.common.beans.ResultData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.beans.WXUserInfo;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.user.dialog.LoginDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is static, so there is one login state per process, shared by all flows and by
 * their HTTP callbacks, which may finish in any order.
 */
public class UserLoginManager {
    public static final String LOG_TAG = "UserLogin";
    public static String pendingText = "";
    /**
     * The dialog currently on screen. showLoginDialog dismisses any previous one before creating a
     * new one. dismissLoginDialog dismisses it and resets the field to null, so calling it twice
     * is harmless.
     */
    public static LoginDialog loginDialog = null;
    /**
     * Result of the most recent successful login, kept for replyPendingLogin to send later. It is
     * built with no meta, from the server's user object or, for token logins, from the cached
     * UserInfo. It is only ever overwritten, never cleared, so replyPendingLogin resends the
     * latest one each time it is called.
     */
    public static Action loginResultAction = null;
    /**
     * Set true whenever a login dialog is opened. The WeChat, QQ, type-based and JSON-token
     * callbacks set it back to false. onLoginSuccess dismisses the dialog only while it is true,
     * and loginVisitorWithFallback uses it to choose between a toast and an error reply.
     */
    public static boolean loginInProgress = false;
    /**
     * Holds the auto-login Action while the native side is asked for channel or tap info in
     * tryAutoLogin. This class only assigns it.
     */
    public static Action tryLoginAction = null;

    /**
     * Every login callback goes through here before onLoginSuccess, because onLoginSuccess reads
     * "sdk_info" and "sdk_last_info" back from storage rather than from the response.
     */
    public static void applyLoginData(LoginData loginData) {
        saveLoginData(loginData);
    }

    /**
     * Posts a WeChat login built by requestWeChatLogin from the action's extra. A server error is
     * replied with the server's own code and message and shown as a toast. Success persists the
     * data, runs onLoginSuccess and parks the caller's result. Unlike loginWeChat, no analytics
     * events are logged. A result whose meta is not an error but whose data is null gets no reply;
     * only loginInProgress is cleared.
     */
    public static void refreshWeChatLogin(Action loginAction) {
        requestWeChatLogin(loginAction.extra, new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    LoginData data = result.getData();
                    HttpData.Meta meta = result.getMeta();
                    // meta is checked before data, so a non-zero errCode wins even when the
                    // response also carries data. A null meta counts as success.
                    if (meta != null && meta.getErrCode() != 0) {
                        Action resultAction = new Action(loginAction.action, loginAction.getTag(), null);
                        resultAction.meta = new Action.ActionMeta(meta.getErrCode(), meta.getMessage());
                        UserActionResponse.getInstance().replyAction(resultAction);
                        Utils.showShortToast(meta.getMessage());
                    } else if (data != null) {
                        // Order matters: the data must be stored before onLoginSuccess, which
                        // looks it up by key.
                        applyLoginData(data);
                        // A fresh Action keeps the original action name, tag and extra;
                        // onLoginSuccess forwards this extra to the native "native-user-login"
                        // event.
                        onLoginSuccess(new Action(loginAction.action, loginAction.getTag(), loginAction.extra));
                        // Runs only after success, once the request has already carried
                        // Utils.getUDID() as deviceId.
                        Utils.removeUDID();
                        // Not replied here; replyPendingLogin later adds the success meta and
                        // sends it.
                        loginResultAction = new Action(loginAction.action, loginAction.getTag(), Utils.objectToMap(data.getCombUser()));
                    }
                } else {
                    UserActionResponse.getInstance().replyActionError(loginAction.action, loginAction.getTag(), 10016, StrUtils.getString(10016));
                }
                // Cleared on every onSucceed path, including the server-error and null-result
                // branches.
                loginInProgress = false;
            }

            @Override
            public void onFail(Exception e) {
                UserActionResponse.getInstance().replyActionError(loginAction.action, loginAction.getTag(), 10016, StrUtils.getString(10016));
                loginInProgress = false;
            }
        });
    }

    /**
     * Builds the QQ login body. It starts from Utils.getCommonParams(extra) and adds tp "app-qq",
     * deviceId, oaid and packageName. The plain JSON is saved under "xxms" before the body is
     * passed through codeBase64 and then encodeBase64. LoginApi receives the unencoded params map
     * while the encoded string becomes the POST body.
     */
    public static void requestQqLogin(Map<String, Object> extra, OnHttpListener<HttpData<LoginData>> listener) {
        Map<String, Object> params = Utils.getCommonParams(extra);
        params.put("tp", "app-qq");
        params.put("deviceId", Utils.getUDID());
        params.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        params.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        String body = Utils.mapToJson(params);
        String tmp = Utils.codeBase64(body);
        // Stores the plain JSON, not the encoded form; buildLoginInfo parses it back as JSON when
        // a later token check embeds it as "requestBodyInfo".
        Utils.putPreString("xxms", body);
        tmp = Utils.encodeBase64(tmp);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).body(tmp).api(new LoginApi(params)).request(listener);
    }

    /**
     * Same reply shape as refreshWeChatLogin, but the request comes from requestTokenLogin. That
     * request is sent as plain JSON, with no tp added here and no "xxms" save. A null result
     * replies 10016, while a transport failure replies 10107.
     */
    public static void handleJsonLogin(Action loginAction) {
        requestTokenLogin(loginAction.extra, new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    LoginData data = result.getData();
                    HttpData.Meta meta = result.getMeta();
                    if (meta != null && meta.getErrCode() != 0) {
                        Action resultAction = new Action(loginAction.action, loginAction.getTag(), null);
                        resultAction.meta = new Action.ActionMeta(meta.getErrCode(), meta.getMessage());
                        UserActionResponse.getInstance().replyAction(resultAction);
                        Utils.showShortToast(meta.getMessage());
                    } else if (data != null) {
                        applyLoginData(data);
                        onLoginSuccess(new Action(loginAction.action, loginAction.getTag(), loginAction.extra));
                        Utils.removeUDID();
                        loginResultAction = new Action(loginAction.action, loginAction.getTag(), Utils.objectToMap(data.getCombUser()));
                    }
                } else {
                    UserActionResponse.getInstance().replyActionError(loginAction.action, loginAction.getTag(), 10016, StrUtils.getString(10016));
                }
                loginInProgress = false;
            }

            @Override
            public void onFail(Exception e) {
                UserActionResponse.getInstance().replyActionError(loginAction.action, loginAction.getTag(), 10107, StrUtils.getString(10107));
                loginInProgress = false;
            }
        });
    }

    /**
     * Builds the WeChat login body: common params merged from extra, tp "app-we" and deviceId.
     * Unlike the QQ and visitor-by-UDID requests it adds no oaid or packageName. The plain JSON
     * goes to "xxms" and the double-encoded form is posted.
     */
    public static void requestWeChatLogin(Map<String, Object> extra, OnHttpListener<HttpData<LoginData>> listener) {
        Map<String, Object> params = Utils.getCommonParams(extra);
        params.put("tp", "app-we");
        params.put("deviceId", Utils.getUDID());
        String body = Utils.mapToJson(params);
        String tmp = Utils.codeBase64(body);
        Utils.putPreString("xxms", body);
        tmp = Utils.encodeBase64(tmp);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).body(tmp).api(new LoginApi(params)).request(listener);
    }

    /**
     * Sends the parked login result with errCode 0 and the text StrUtils.getString(0). If no login
     * has succeeded yet in this process, it does nothing. It also sets AccountStateCanToken to
     * true; within this class that is the only place setting it, and replyTokenLogin requires it
     * whenever a channel response class is present.
     */
    public static void replyPendingLogin(Action action) {
        if (loginResultAction != null) {
            loginResultAction.meta = new Action.ActionMeta();
            loginResultAction.meta.errCode = 0;
            loginResultAction.meta.errMsg = StrUtils.getString(0);
            AppSDK.getInstance().getAppSDKConfig().AccountStateCanToken = true;
            UserActionResponse.getInstance().replyAction(loginResultAction);
        }
    }

    /**
     * The reply is always named "send_verify_code", whatever the incoming action's name is. Any
     * outcome other than a result whose meta has errCode 0 gives error 10019: a null result, a
     * null meta, a non-zero code or a transport failure.
     */
    public static void sendVerifyCode(Action action) {
        requestVerifyCode(action.extra, new OnHttpListener<HttpData<ResultData>>() {
            @Override
            public void onSucceed(HttpData<ResultData> result) {
                if (result != null) {
                    HttpData.Meta meta = result.getMeta();
                    if (meta != null && meta.getErrCode() == 0) {
                        UserActionResponse.getInstance().replyActionSuccess("send_verify_code", action.getTag());
                    } else {
                        UserActionResponse.getInstance().replyActionError("send_verify_code", action.getTag(), 10019, StrUtils.getString(10019));
                    }
                } else {
                    UserActionResponse.getInstance().replyActionError("send_verify_code", action.getTag(), 10019, StrUtils.getString(10019));
                }

            }

            @Override
            public void onFail(Exception e) {
                UserActionResponse.getInstance().replyActionError("send_verify_code", action.getTag(), 10019, StrUtils.getString(10019));
            }
        });
    }

    /**
     * Chooses how to resume a session at startup. If the configured login order has exactly one
     * entry and it is one of the three channel types, extra gets that dialogType and
     * showOtherLogin false, and the action is stored in tryLoginAction. A cached user then sends a
     * per-channel native request; otherwise the dialog is shown. In every other configuration, no
     * cached user opens the dialog, a last login of type "app-taptap" goes to the native side, and
     * anything else runs loginWithToken. For example, an order of ["app-vivo"] with a cached user
     * sends "sdk-get-vivo-info-try-req".
     */
    public static void tryAutoLogin(Action action) {
        UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        // The size()==1 test means a channel branch is taken only when that channel is the sole
        // configured entry. An order such as ["app-oppo","app-we"] has size 2 and falls through to
        // the general path.
        if (AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().size() == 1 && AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().contains("app-oppo")) {
            // action.extra is written in place, so it must be non-null. The same map then travels
            // to the native request or to the dialog.
            action.extra.put("dialogType", "app-oppo");
            action.extra.put("showOtherLogin", false);
            UserLoginManager.tryLoginAction = action;
            if (userInfo != null) {
                UserActionResponse.getInstance().replyActionToNative("sdk-get-oppo-info-try-req", action.getTag(), action.extra);
            } else {
                showLoginDialog(action);
            }
        } else if (AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().size() == 1 && AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().contains("app-vivo")) {
            action.extra.put("dialogType", "app-vivo");
            action.extra.put("showOtherLogin", false);
            UserLoginManager.tryLoginAction = action;
            if (userInfo != null) {
                UserActionResponse.getInstance().replyActionToNative("sdk-get-vivo-info-try-req", action.getTag(), action.extra);
            } else {
                showLoginDialog(action);
            }
        } else if (AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().size() == 1 && AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().contains("app-xiaomi")) {
            action.extra.put("dialogType", "app-xiaomi");
            action.extra.put("showOtherLogin", false);
            UserLoginManager.tryLoginAction = action;
            if (userInfo != null) {
                UserActionResponse.getInstance().replyActionToNative("sdk-get-xiaomi-info-try-req", action.getTag(), action.extra);
            } else {
                showLoginDialog(action);
            }
        } else {
            // In the general path a missing cache is logged as a failure before falling back to
            // the dialog.
            if (userInfo == null) {
                logLoginFailure("app_trylogin", "缓存数据为空");
                showLoginDialog(action);
                return;
            }
            // "sdk_last_info" is written by saveLoginData on each credential login, so this
            // reflects the tp of the last successful login.
            EnvCombSdkInfo envCombSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
            if (envCombSdkInfo != null && "app-taptap".equals(envCombSdkInfo.getLoginTp())) {
                //优先处理taptap环境
                UserLoginManager.tryLoginAction = action;
                UserActionResponse.getInstance().replyActionToNative("sdk-get-tap-info-try-req", action.getTag(), action.extra);
                return;
            }
            // loginWithToken re-reads the cache and falls back to the dialog on any failure.
            loginWithToken(action);
        }
    }

    /**
     * Opens the dialog in "app-mobile" mode. The login config is updated first, with
     * showOtherLogin defaulting to true and isHiddenClose to false when extra lacks them, so the
     * dialog reads the values for this request. loginInProgress is raised before the dialog
     * exists, so a login finishing meanwhile will try to dismiss it.
     */
    public static void showMobileLoginDialog(Action action) {
        loginInProgress = true;
        Map<String, Object> extra = action.extra;
        boolean showOtherLogin = SafeMap.transformTo(extra, "showOtherLogin", true);
        boolean dialogHiddenClose = SafeMap.transformTo(extra, "isHiddenClose", false);
        AppSDK.getInstance().getLoginConfig().setShowOtherLoginView(showOtherLogin);
        AppSDK.getInstance().getLoginConfig().setDialogHiddenClose(dialogHiddenClose);
        loginDialog = new LoginDialog(action, "app-mobile");
        loginDialog.show();
    }

    /**
     * Checks the cached token and answers the caller under "user-tokenlogin" instead of opening a
     * dialog. Every refusal replies an error code. A valid token does not reply directly: it parks
     * the cached user in loginResultAction for replyPendingLogin.
     */
    public static void replyTokenLogin(Action action) {
        // Uses common params without a caller extra; only timestamp and packageName are added
        // below.
        Map<String, Object> extra = Utils.getCommonParams();
        UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        // Without a cached user there is nothing to check, so the call ends with 10018 before any
        // request is made.
        if (userInfo == null) {
            logLoginFailure("app_trylogin", "缓存数据为空");
            UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10018, StrUtils.getString(10018));
            return;
        }
        boolean otherLogin = false;
        // The three class checks only ask whether any channel response class is present; which one
        // it is makes no difference.
        if (Utils.isSupportClass("com.lanbero.xiaomi.XiaoMiActionResponse")) {
            otherLogin = true;
        } else if (Utils.isSupportClass("com.lanbero.vivo.VivoActionResponse")) {
            otherLogin = true;
        } else if (Utils.isSupportClass("com.lanbero.oppo.OppoActionResponse")) {
            otherLogin = true;
        }
        if (otherLogin) {
            // When a channel class exists, a token login is refused until replyPendingLogin has
            // set AccountStateCanToken.
            if (!AppSDK.getInstance().getAppSDKConfig().AccountStateCanToken) {
                UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10018, StrUtils.getString(10018));
                return;
            }
        }
        EnvCombSdkInfo envCombSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        // Unlike tryAutoLogin, which forwards a last "app-taptap" login to the native side, this
        // path refuses it with 10018.
        if (envCombSdkInfo != null && "app-taptap".equals(envCombSdkInfo.getLoginTp())) {
            UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10018, StrUtils.getString(10018));
            return;
        }
        // The timestamp comes from the cached user, so the server checks the token issued at the
        // last login.
        extra.put("timestamp", userInfo.getTimestamp());
        extra.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        // The full LoginData JSON written by saveLoginData; it becomes the "loginInfo" object of
        // the body.
        String allInfo = Utils.getPreString("allInfo");
        String body = Utils.mapToJson(extra);
        // Adds "loginInfo", which is the stored LoginData plus "requestBodyInfo" from
        // buildLoginInfo. If "allInfo" is missing or is not JSON, the constructor throws, the
        // catch keeps the plain params body, and the request goes out without loginInfo.
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONObject loginInfo = new JSONObject(allInfo);
            loginInfo.put("requestBodyInfo", buildLoginInfo());
            jsonObject.put("loginInfo", loginInfo);
            body = jsonObject.toString();
        } catch (Exception e) {
        }
        // Same two-step encoding as the login requests. TokenCheckApi still receives the extra map
        // without loginInfo.
        String tmp = Utils.codeBase64(body);
        tmp = Utils.encodeBase64(tmp);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new TokenCheckApi(extra)).body(tmp).request(new OnHttpListener<HttpData<Boolean>>() {
            @Override
            public void onSucceed(HttpData<Boolean> result) {
                if (result != null) {
                    HttpData.Meta meta = result.getMeta();
                    // Each failure branch logs an "app_trylogin" failure with its own reason
                    // before replying. Server errors, null data and a null result share 10016,
                    // while an expired token gets 10100.
                    if (meta != null && meta.getErrCode() != 0) {
                        reportLoginFailure("app_trylogin", "服务端返回错误");
                        UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10016, StrUtils.getString(10016));
                    } else {
                        Boolean data = result.getData();
                        if (data != null) {
                            // The token is valid. Analytics and onLoginSuccess run only when
                            // "sdk_info" is cached, but loginResultAction is set either way from
                            // the cached UserInfo.
                            if (data) {//Token有效
                                CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
                                // Read again inside the callback, because the cache may have
                                // changed while the request was in flight.
                                UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
                                if (combSdkInfo != null) {
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("login_type", "app_trylogin");
                                    params.put("is_new", combSdkInfo.getIsNewUser());
                                    DisplayMetrics metrics = AppSDK.getInstance().actContext.getResources().getDisplayMetrics();
                                    params.put("widthPixels", metrics.widthPixels);
                                    params.put("heightPixels", metrics.heightPixels);
                                    HTLogUtils.htLogEvent("sdk_loginsuccess", params, null);
                                    HashMap<String, Object> userParams = new HashMap<>();
                                    userParams.put("is_new", combSdkInfo.getIsNewUser());
                                    // "sdk_login" reuses the same params map as
                                    // "sdk_loginsuccess", plus userParams with is_new as user
                                    // properties.
                                    HTLogUtils.htLogEvent("sdk_login", params, userParams);
                                    // Called before loginResultAction is assigned below, so this
                                    // login's result is not yet parked while onLoginSuccess runs.
                                    onLoginSuccess(action);
                                }
                                Map<String, Object> param = Utils.objectToMap(userInfo);
                                loginResultAction = new Action(action.action, action.getTag(), param);
                            } else {
                                reportLoginFailure("app_trylogin", "token失效");
                                UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10100, StrUtils.getString(10100));
                            }
                        } else {
                            reportLoginFailure("app_trylogin", "返回数据为空");
                            UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10016, StrUtils.getString(10016));
                        }
                    }
                } else {
                    reportLoginFailure("app_trylogin", "null");
                    UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10016, StrUtils.getString(10016));
                }
            }

            @Override
            public void onFail(Exception e) {
                reportLoginFailure("app_trylogin", e.getMessage());
                UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10016, StrUtils.getString(10016));
            }
        });
    }

    /**
     * Visitor login through requestVisitorLogin, which generates its device id with
     * Utils.createUDID. The error reply and the parked result are always named
     * "user-visitorlogin", whatever the incoming action's name is. Success also logs
     * "sdk_loginsuccess" and "sdk_login" with login_type "app_tourist". This method never changes
     * loginInProgress.
     */
    public static void loginAsVisitor(Action action) {
        requestVisitorLogin(new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    HttpData.Meta meta = result.getMeta();
                    LoginData data = result.getData();
                    if (meta != null && meta.getErrCode() != 0) {
                        reportLoginFailure("app_tourist", meta.getMessage());
                        Action resultAction = new Action("user-visitorlogin", action.getTag(), null);
                        resultAction.meta = new Action.ActionMeta(meta.getErrCode(), meta.getMessage());
                        UserActionResponse.getInstance().replyAction(resultAction);
                        Utils.showShortToast(meta.getMessage());
                    } else if (data != null) {
                        applyLoginData(data);
                        // is_new comes from the response's CombSdkInfo, not from the stored copy
                        // that onLoginSuccess may already have reset.
                        CombSdkInfo sdkInfo = data.getCombSdkInfo();
                        onLoginSuccess(new Action("user-visitorlogin", action.getTag(), action.extra));
                        loginResultAction = new Action("user-visitorlogin", action.getTag(), Utils.objectToMap(data.getCombUser()));
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("login_type", "app_tourist");
                        params.put("is_new", sdkInfo.getIsNewUser());
                        DisplayMetrics metrics = AppSDK.getInstance().actContext.getResources().getDisplayMetrics();
                        params.put("widthPixels", metrics.widthPixels);
                        params.put("heightPixels", metrics.heightPixels);
                        HTLogUtils.htLogEvent("sdk_loginsuccess", params, null);
                        HashMap<String, Object> userParams = new HashMap<>();
                        userParams.put("is_new", sdkInfo.getIsNewUser());
                        HTLogUtils.htLogEvent("sdk_login", params, userParams);
                    } else {
                        reportLoginFailure("app_tourist", "null");
                        UserActionResponse.getInstance().replyActionError("user-visitorlogin", action.getTag(), 10016, StrUtils.getString(10016));
                    }
                } else {
                    reportLoginFailure("app_tourist", "null");
                    UserActionResponse.getInstance().replyActionError("user-visitorlogin", action.getTag(), 10016, StrUtils.getString(10016));
                }
            }

            @Override
            public void onFail(Exception e) {
                reportLoginFailure("app_tourist", e.getMessage());
                UserActionResponse.getInstance().replyActionError("user-visitorlogin", action.getTag(), 10016, StrUtils.getString(10016));
            }
        });
    }

    /**
     * Logs in as a visitor with a device id supplied by the caller in extra "udid". A missing key
     * gives a null deviceId; the server's handling of that cannot be seen here. The body is built
     * like the other logins: plain JSON to "xxms", then double-encoded. A null result or a result
     * with no data sends no reply. A transport failure replies 10107. loginInProgress is left
     * unchanged.
     */
    public static void loginWithUdid(Action action) {
        Map<String, Object> extra = action.extra;
        String udid = SafeMap.transformTo(extra, "udid", null);
        Map<String, Object> params = Utils.getCommonParams();
        params.put("deviceId", udid);
        params.put("tp", "app-visitor");
        params.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        params.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        String body = Utils.mapToJson(params);
        Utils.putPreString("xxms", body);
        String tmp = Utils.codeBase64(body);
        tmp = Utils.encodeBase64(tmp);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new LoginApi(params)).body(tmp).request(new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    LoginData data = result.getData();
                    HttpData.Meta meta = result.getMeta();
                    if (meta != null && meta.getErrCode() != 0) {
                        Action resultAction = new Action(action.action, action.getTag(), null);
                        resultAction.meta = new Action.ActionMeta(meta.getErrCode(), meta.getMessage());
                        UserActionResponse.getInstance().replyAction(resultAction);
                        Utils.showShortToast(meta.getMessage());
                    } else if (data != null) {
                        applyLoginData(data);
                        onLoginSuccess(new Action(action.action, action.getTag(), action.extra));
                        Utils.removeUDID();
                        loginResultAction = new Action(action.action, action.getTag(), Utils.objectToMap(data.getCombUser()));
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                UserActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10107, StrUtils.getString(10107));
            }
        });
    }

    /**
     * Shared post-login step; every successful path calls it after the login data is stored. It
     * clears the stored new-user flags, sets GameOriginChannel, sends "native-user-login" to the
     * native side, updates the analytics user properties, calls reportLogin, and finally dismisses
     * the dialog if one was opened. It never resets loginInProgress; the calling callbacks do
     * that.
     */
    public static void onLoginSuccess(Action action) {
        CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        EnvCombSdkInfo envCombSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        if (combSdkInfo != null) {
            Log.d(LOG_TAG, "combSdkInfo= " + Utils.objectToJson(combSdkInfo));
            // Resetting and re-saving means a second onLoginSuccess without a new saveLoginData
            // sees isNewUser as false.
            if (combSdkInfo.isNewUser()) {//第一次使用对应渠道
                combSdkInfo.setIsNewUser(false);
                Utils.setObjectByKey("sdk_info", combSdkInfo);
            }
        }
        if (envCombSdkInfo != null) {
            // The origin channel from "sdk_last_info" takes precedence; "sdk_info" is used only
            // when no env record is stored.
            AppSDK.getInstance().getAppSDKConfig().GameOriginChannel = envCombSdkInfo.getOriginalChannel();
            // A new user in the env record triggers one "native-action-applog" event, with type
            // set to the login tp, eventType 1 and tag 1. The flag is then cleared and saved, so
            // the event fires again only after saveLoginData stores a record marked new.
            if (envCombSdkInfo.getIsNewUser()) {
                Map<String, Object> extra = new HashMap<>();
                extra.put("type", envCombSdkInfo.getLoginTp());
                extra.put("eventType", 1);
                Action createRole = new Action("native-action-applog", 1, extra);
                UserActionResponse.getInstance().replyActionToNative(createRole);
                envCombSdkInfo.setIsNewUser(false);
                Utils.setObjectByKey("sdk_last_info", envCombSdkInfo);
            }
        } else {
            if (combSdkInfo != null) {
                AppSDK.getInstance().getAppSDKConfig().GameOriginChannel = combSdkInfo.getOriginalChannel();
            }
        }
        Map<String, Object> loginExtra;
        // Accepts a null action or extra and substitutes an empty map, so "native-user-login"
        // always carries a non-null extra.
        if (action == null || action.extra == null) {
            loginExtra = new HashMap<>();
        } else {
            loginExtra = action.extra;
        }
        Action loginEvent = new Action("native-user-login", 0, loginExtra);
        UserActionResponse.getInstance().replyActionToNative(loginEvent);

        // Adds 1 to the running login count rather than setting it.
        HTLogUtils.htLogAddUserProperty("sdk_total_login", 1);
        // Seconds since the epoch; integer division drops the milliseconds, so 12345 ms becomes
        // 12.
        HTLogUtils.htLogSetUserProperty("sdk_last_time", System.currentTimeMillis()/1000);

        reportLogin();
        // Only flows that opened a dialog have raised this flag, so logins that never opened one
        // skip dismissLoginDialog.
        if (loginInProgress) {
            dismissLoginDialog();
        }
    }

    /**
     * QQ login. Same reply shape as refreshWeChatLogin, but it also logs a failure on server
     * errors and logs the "app_QQ" success events before onLoginSuccess. A null result or a
     * missing data object sends no reply; only loginInProgress is cleared.
     */
    public static void loginQq(Action loginAction) {
        requestQqLogin(loginAction.extra, new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    LoginData data = result.getData();
                    HttpData.Meta meta = result.getMeta();
                    if (meta != null && meta.getErrCode() != 0) {
                        reportLoginFailure("app_QQ", meta.getMessage());
                        Action resultAction = new Action(loginAction.action, loginAction.getTag(), null);
                        resultAction.meta = new Action.ActionMeta(meta.getErrCode(), meta.getMessage());
                        UserActionResponse.getInstance().replyAction(resultAction);
                        Utils.showShortToast(meta.getMessage());
                    } else if (data != null) {
                        applyLoginData(data);
                        CombSdkInfo sdkInfo = data.getCombSdkInfo();
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("login_type", "app_QQ");
                        params.put("is_new", sdkInfo.getIsNewUser());
                        DisplayMetrics metrics = AppSDK.getInstance().actContext.getResources().getDisplayMetrics();
                        params.put("widthPixels", metrics.widthPixels);
                        params.put("heightPixels", metrics.heightPixels);
                        HTLogUtils.htLogEvent("sdk_loginsuccess", params, null);
                        HashMap<String, Object> userParams = new HashMap<>();
                        userParams.put("is_new", sdkInfo.getIsNewUser());
                        HTLogUtils.htLogEvent("sdk_login", params, userParams);
                        onLoginSuccess(new Action(loginAction.action, loginAction.getTag(), loginAction.extra));
                        Utils.removeUDID();
                        loginResultAction = new Action(loginAction.action, loginAction.getTag(), Utils.objectToMap(data.getCombUser()));
                    }
                }
                loginInProgress = false;
            }

            @Override
            public void onFail(Exception e) {
                reportLoginFailure("app_QQ", e.getMessage());
                UserActionResponse.getInstance().replyActionError(loginAction.action, loginAction.getTag(), 10016, StrUtils.getString(10016));
                loginInProgress = false;
            }
        });
    }

    /**
     * Central dialog entry. It raises loginInProgress and copies isHiddenClose and showOtherLogin
     * from extra into the login config before choosing a mode. For "app-one-key-mobile" there are
     * three outcomes. With fromOnekey true the one-key dialog opens. Otherwise, if one-key is
     * initialised, native one-key auth starts without any dialog. If it is not initialised, a new
     * "user_login_show_dialog" action asking for "app-mobile" is sent back through
     * AppSDK.sendActionFromNative. Any other dialogType, including the default empty one, opens a
     * LoginDialog of that type.
     */
    public static void showLoginDialog(Action action) {
        loginInProgress = true;
        Map<String, Object> extra = action.extra;
        String dialogType = SafeMap.transformTo(extra, "dialogType", "");
        boolean fromOneKey = SafeMap.transformTo(extra, "fromOnekey", false);
        boolean dialogHiddenClose = SafeMap.transformTo(extra, "isHiddenClose", false);
        boolean showOtherLogin = SafeMap.transformTo(extra, "showOtherLogin", true);
        AppSDK.getInstance().getLoginConfig().setDialogHiddenClose(dialogHiddenClose);
        AppSDK.getInstance().getLoginConfig().setShowOtherLoginView(showOtherLogin);//默认仍要显示“其他方式登录”按钮
        if (dialogType.equals("app-one-key-mobile")) {
            if (fromOneKey) {
                // Dismissed first so an older dialog is not left on screen behind the new one.
                dismissLoginDialog();
                loginDialog = new LoginDialog(action, dialogType);
                loginDialog.show();
            } else {
                if (AppSDK.getInstance().getSdkConfig().isOneKeyInited) {
                    // loginInProgress stays true here even though no dialog is shown.
                    UserActionResponse.getInstance().replyActionToNative("native-start-onekey-auth", action.getTag(), extra);
                } else {
                    // The fallback request carries isHiddenClose and showOtherLogin over, but not
                    // fromOnekey, so it lands in the plain dialog branch when it comes back in.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("dialogType", "app-mobile");
                    params.put("isHiddenClose", dialogHiddenClose);
                    params.put("showOtherLogin", showOtherLogin);
                    Action nextLoginAction = new Action("user_login_show_dialog", action.getTag(), params);
                    AppSDK.getInstance().sendActionFromNative(nextLoginAction);
                }
            }
        } else {
            dismissLoginDialog();
            loginDialog = new LoginDialog(action, dialogType);
            loginDialog.show();
        }
    }

    /**
     * Visitor login used from the dialog flow. The server-error reply uses the incoming action
     * name, but the parked result is named "user-visitorlogin". On transport failure, an open
     * dialog (loginInProgress true) only gets a toast so the user can retry there. Without a
     * dialog, the caller gets 10016 under "user_login_show_dialog". A null result or null data
     * produces nothing, and loginInProgress is never cleared here.
     */
    public static void loginVisitorWithFallback(Action loginAction) {
        requestVisitorLogin(new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    LoginData data = result.getData();
                    HttpData.Meta meta = result.getMeta();
                    if (meta != null && meta.getErrCode() != 0) {
                        reportLoginFailure("app_tourist", meta.getMessage());
                        Action resultAction = new Action(loginAction.action, loginAction.getTag(), null);
                        resultAction.meta = new Action.ActionMeta(meta.getErrCode(), meta.getMessage());
                        UserActionResponse.getInstance().replyAction(resultAction);
                        Utils.showShortToast(meta.getMessage());
                    } else if (data != null) {
                        applyLoginData(data);
                        CombSdkInfo sdkInfo = data.getCombSdkInfo();
                        onLoginSuccess(new Action(loginAction.action, loginAction.getTag(), loginAction.extra));
                        loginResultAction = new Action("user-visitorlogin", loginAction.getTag(), Utils.objectToMap(data.getCombUser()));
                        HashMap<String, Object> params = new HashMap<>(4);
                        params.put("login_type", "app_tourist");
                        params.put("is_new", sdkInfo.getIsNewUser());
                        DisplayMetrics metrics = AppSDK.getInstance().actContext.getResources().getDisplayMetrics();
                        params.put("widthPixels", metrics.widthPixels);
                        params.put("heightPixels", metrics.heightPixels);
                        HTLogUtils.htLogEvent("sdk_loginsuccess", params, null);
                        HashMap<String, Object> userParams = new HashMap<>();
                        userParams.put("is_new", sdkInfo.getIsNewUser());
                        HTLogUtils.htLogEvent("sdk_login", params, userParams);
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                reportLoginFailure("app_tourist", e.getMessage());
                if (loginInProgress) {
                    Utils.showToast("游客登录失败,请检查网络");
                } else {
                    UserActionResponse.getInstance().replyActionError("user_login_show_dialog", loginAction.getTag(), 10016, StrUtils.getString(10016));
                }
            }
        });
    }

    /**
     * WeChat login used from the dialog. Its success analytics also record extra "appFrom" and
     * "state" as from_app and app_state, defaulting to empty strings when they are absent. A null
     * result or a missing data object sends no reply; only loginInProgress is cleared.
     */
    public static void loginWeChat(Action loginAction) {
        Map<String, Object> extra = loginAction.extra;
        requestWeChatLogin(extra, new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    LoginData data = result.getData();
                    HttpData.Meta meta = result.getMeta();
                    if (meta != null && meta.getErrCode() != 0) {
                        reportLoginFailure("app_wechat", meta.getMessage());
                        Action resultAction = new Action(loginAction.action, loginAction.getTag(), null);
                        resultAction.meta = new Action.ActionMeta(meta.getErrCode(), meta.getMessage());
                        UserActionResponse.getInstance().replyAction(resultAction);
                        Utils.showShortToast(meta.getMessage());
                    } else if (data != null) {
                        applyLoginData(data);
                        CombSdkInfo sdkInfo = data.getCombSdkInfo();
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("login_type", "app_wechat");
                        params.put("is_new", sdkInfo.getIsNewUser());
                        params.put("from_app", SafeMap.transformTo(extra, "appFrom", ""));
                        params.put("app_state", SafeMap.transformTo(extra, "state", ""));
                        DisplayMetrics metrics = AppSDK.getInstance().actContext.getResources().getDisplayMetrics();
                        params.put("widthPixels", metrics.widthPixels);
                        params.put("heightPixels", metrics.heightPixels);
                        HTLogUtils.htLogEvent("sdk_loginsuccess", params, null);
                        HashMap<String, Object> userParams = new HashMap<>();
                        userParams.put("is_new", sdkInfo.getIsNewUser());
                        HTLogUtils.htLogEvent("sdk_login", params, userParams);
                        onLoginSuccess(new Action(loginAction.action, loginAction.getTag(), loginAction.extra));
                        Utils.removeUDID();
                        loginResultAction = new Action(loginAction.action, loginAction.getTag(), Utils.objectToMap(data.getCombUser()));
                    }
                }
                loginInProgress = false;
            }

            @Override
            public void onFail(Exception e) {
                reportLoginFailure("app_wechat", e.getMessage());
                UserActionResponse.getInstance().replyActionError(loginAction.action, loginAction.getTag(), 10016, StrUtils.getString(10016));
                loginInProgress = false;
            }
        });
    }

    /**
     * Only delegates to logLoginFailure; the callback text is recorded in analytics and nothing is
     * sent to the caller.
     */
    public static void reportLoginFailure(String type, String callback) {
        logLoginFailure(type, callback);
    }

    /**
     * Fetches WeChat profile data for an auth code in extra "code". Unlike the login requests, the
     * body is plain JSON, not encoded and not saved to "xxms". uniqueId is empty when no
     * "sdk_info" is cached. A zero errCode replies userIcon, userName and encryptUserData under
     * "sdk-sync-wx-userinfo". A server error replies its own code and message, and a transport
     * failure replies -1 with the exception message.
     */
    public static void syncWeChatUserInfo(Action action) {
        Map<String, Object> extra = action.extra;
        String code = SafeMap.transformTo(extra, "code", "");
        // One timestamp, in seconds, is used for both the signature and the "timestamp" param, so
        // the two always agree.
        long currentTimeSecond = System.currentTimeMillis() / 1000;
        String packageName = AppSDK.getInstance().getActContext().getPackageName();
        String appGameId = AppSDK.getInstance().getAppSDKConfig().GameID;
        Map<String, Object> params = new HashMap<>();
        String uniqueId = "";
        CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        if (combSdkInfo != null) {
            uniqueId = combSdkInfo.getUniqueId();
        }
        // Fields are joined as key=value pairs in a fixed order, ending with the salt literal, and
        // the whole string is hashed with Utils.stringToMd5. For example, gameId "g1", no cached
        // uniqueId, packageName "p", code "c" and timestamp 100 produce
        // "gameId=g1&uniqueId=&packageName=p&code=c&timestamp=100&salt=" followed by the salt.
        // Changing the order or any value changes the hash.
        String tmpSign = "gameId=" + appGameId + "&uniqueId=" + uniqueId + "&packageName=" + packageName + "&code=" + code + "&timestamp=" + currentTimeSecond + "&salt=" + "YOUR_SIGN_SALT";
        String sign = Utils.stringToMd5(tmpSign);
        params.put("tp", "app-we");
        params.put("gameId", appGameId);
        params.put("uniqueId", uniqueId);
        // alias is sent empty and takes no part in the signature.
        params.put("alias", "");
        params.put("timestamp", currentTimeSecond);
        params.put("packageName", packageName);
        params.put("code", code);
        params.put("sign", sign);
        String body = Utils.mapToJson(params);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).body(body).api(new WxUserInfoApi(params)).request(new OnHttpListener<HttpData<WXUserInfo>>() {
            @Override
            public void onSucceed(HttpData<WXUserInfo> result) {
                if (result.getMeta().getErrCode() == 0) {
                    WXUserInfo data = result.getData();
                    Map<String, Object> extra = new HashMap<>();
                    extra.put("userIcon", data.getUserIcon());
                    extra.put("userName", data.getUserName());
                    extra.put("encryptUserData", data.getEncryptUserData());
                    UserActionResponse.getInstance().replyAction("sdk-sync-wx-userinfo", action.getTag(), extra);
                } else {
                    UserActionResponse.getInstance().replyActionError("sdk-sync-wx-userinfo", action.getTag(), result.getMeta().getErrCode(), result.getMeta().getMessage());
                }
            }

            @Override
            public void onFail(Exception e) {
                UserActionResponse.getInstance().replyActionError("sdk-sync-wx-userinfo", action.getTag(), -1, e.getMessage());
            }
        });

    }

    /**
     * Sends the params as plain JSON through json(). Unlike the other login requests it adds no
     * tp, saves nothing to "xxms" and does no encoding. If Utils.getCommonParams(extra) returns
     * null, no request is made and the listener is never called.
     */
    public static void requestTokenLogin(Map<String, Object> extra, OnHttpListener<HttpData<LoginData>> listener) {
        Map<String, Object> params = Utils.getCommonParams(extra);
        if (params != null) {
            params.put("deviceId", Utils.getUDID());
            params.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
            params.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
            String body = Utils.mapToJson(params);
            EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new LoginApi(params)).json(body).request(listener);
        }
    }

    /**
     * Mobile login request: tp "app-mobile" plus deviceId and oaid, without packageName. The plain
     * JSON goes to "xxms" before double encoding.
     */
    public static void requestMobileLogin(Map<String, Object> extra, OnHttpListener<HttpData<LoginData>> listener) {
        Map<String, Object> params = Utils.getCommonParams(extra);
        params.put("tp", "app-mobile");
        params.put("deviceId", Utils.getUDID());
        params.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        String body = Utils.mapToJson(params);
        Utils.putPreString("xxms", body);
        String tmp = Utils.codeBase64(body);
        tmp = Utils.encodeBase64(tmp);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).body(tmp).api(new LoginApi(params)).request(listener);
    }

    /**
     * Adds "limit" true to the common params and sends the map itself as JSON, with no encoding
     * and no "xxms" save.
     */
    public static void requestVerifyCode(Map<String, Object> extra, OnHttpListener<HttpData<ResultData>> listener) {
        Map<String, Object> params = Utils.getCommonParams(extra);
        params.put("limit", true);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new VerifyCodeApi()).json(params).request(listener);
    }

    /**
     * Acts on the result of a real-name config request. A missing meta does nothing, and a
     * non-zero errCode is only logged. With extra "realName" true and "realNameOtherGame" false,
     * the native side is asked to show the real-name auth screen with isHiddenClose true. In every
     * other case "real-name-success" is sent and then "native-start-heart-beat". With
     * "realNameOtherGame" true, an info dialog is also shown in between and both stored records
     * are updated.
     */
    public static void handleRealNameResult(Action result) {
        if (result.meta != null) {
            if (result.meta.errCode == 0) {
                Map<String, Object> extra = result.extra;
                boolean haveRealName = SafeMap.transformTo(extra, "realName", false);
                boolean openOtherRealName = SafeMap.transformTo(extra, "realNameOtherGame", false);
                if (haveRealName && !openOtherRealName) {
                    HashMap<String, Object> params = new HashMap<>();
                    // isHiddenClose true asks the native screen to hide its close control.
                    params.put("isHiddenClose", true);
                    UserActionResponse.getInstance().replyActionToNative("native-show-real-name-auth", result.getTag(), params);
                } else {
                    Action successAction = new Action("real-name-success", 0);
                    UserActionResponse.getInstance().replyActionToNative(successAction);
                    if (openOtherRealName) {
                        Action dialogAction = new Action("native-show-dialog", 1);
                        dialogAction.extra = new HashMap<>();
                        dialogAction.extra.put("message", ("您的实名信息已存在于" + AppSDK.getInstance().actContext.getString(R.string.companyName) + "平台的账号实名库，目前可以正常登录疯狂游戏进行体验，请确认"));
                        dialogAction.extra.put("title", "提示");
                        UserActionResponse.getInstance().replyActionToNative(dialogAction);

                        // Both stored records are marked real-name, so reportLogin's isRealName
                        // and later reads agree. birthday is overwritten only when extra provides
                        // a non-empty one.
                        CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
                        String birthday = SafeMap.transformTo(extra, "birthday", "");
                        if (combSdkInfo != null) {
                            if (!TextUtils.isEmpty(birthday)) {
                                combSdkInfo.setBirthday(birthday);
                            }
                            combSdkInfo.setRealName(true);
                            Utils.setObjectByKey("sdk_info", combSdkInfo);
                        }
                        EnvCombSdkInfo envCombSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
                        if (envCombSdkInfo != null) {
                            if (!TextUtils.isEmpty(birthday)) {
                                envCombSdkInfo.setBirthday(birthday);
                            }
                            envCombSdkInfo.setRealName(true);
                            Utils.setObjectByKey("sdk_last_info", envCombSdkInfo);
                        }
                    }
                    // Sent last on every branch that is not the auth screen, after any dialog and
                    // record updates.
                    Action heartBeatAction = new Action("native-start-heart-beat", 0);
                    UserActionResponse.getInstance().replyActionToNative(heartBeatAction);
                }
            } else {
                Log.d(LOG_TAG, "请求实名认证配置出错");
            }
        }

    }

    /**
     * Finishes a mobile login whose LoginData was obtained by the caller. loginResultAction is
     * assigned first, named "user_login_show_dialog", because the same object is then passed to
     * onLoginSuccess. As a result, params become both the native login event's extra and the
     * parked result. data and its CombSdkInfo must be non-null, since saveLoginData and the
     * analytics read them.
     */
    public static void onMobileLoginSuccess(LoginData data, int tag, Map<String, Object> params) {
        loginResultAction = new Action("user_login_show_dialog", tag, params);
        saveLoginData(data);
        CombSdkInfo sdkInfo = data.getCombSdkInfo();

        HashMap<String, Object> sdkParams = new HashMap<>();
        sdkParams.put("login_type", "app_mobile");
        sdkParams.put("is_new", sdkInfo.getIsNewUser());
        DisplayMetrics metrics = AppSDK.getInstance().actContext.getResources().getDisplayMetrics();
        sdkParams.put("widthPixels", metrics.widthPixels);
        sdkParams.put("heightPixels", metrics.heightPixels);
        HTLogUtils.htLogEvent("sdk_loginsuccess", sdkParams, null);
        HashMap<String, Object> userParams = new HashMap<>();
        userParams.put("is_new", sdkInfo.getIsNewUser());
        HTLogUtils.htLogEvent("sdk_login", sdkParams, userParams);

        onLoginSuccess(loginResultAction);
        Utils.removeUDID();
    }

    /**
     * Reports the login to the server when "sdk_info" is cached. The report carries
     * Utils.getDeviceID() rather than the UDID used in login requests, and its outcome is only
     * logged. It then passes the uniqueId to the caller as "sdk-get-userId" with tag 2 through
     * ActionCenter.
     */
    public static void reportLogin() {
        Map<String, Object> extra = Utils.getCommonParams();
        CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        if (combSdkInfo != null) {
            extra.put("deviceId", Utils.getDeviceID());
            extra.put("uniqueId", combSdkInfo.getUniqueId());
            extra.put("isRealName", combSdkInfo.isRealName());
            extra.put("birthday", combSdkInfo.getBirthday());
            String body = Utils.mapToJson(extra);
            EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).json(body).api(new LoginReportApi()).request(new OnHttpListener<HttpData<String>>() {
                @Override
                public void onSucceed(HttpData<String> result) {
                    Log.d(LOG_TAG, "ReportLogin Succeess");
                }

                @Override
                public void onFail(Exception e) {
                    Log.e(LOG_TAG, "ReportLogin Fail");
                }
            });
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", combSdkInfo.getUniqueId());
        Action action = new Action("sdk-get-userId", 2, params);
        ActionCenter.getInstance().responseActionToCaller(action);
    }

    /**
     * Persists a login response. The whole LoginData is stored as JSON under "allInfo"; if
     * serialising fails, the previous value stays. The user goes to "userinfo" and the CombSdkInfo
     * to "sdk_info", and its uniqueId becomes the platform id. "sdk_last_info" is always written:
     * the server's env record when present, otherwise one built from six CombSdkInfo fields. Both
     * data and data.getCombSdkInfo() must be non-null.
     */
    public static void saveLoginData(LoginData data) {
        try {
            String allInfo = JSON.toJSONString(data);
            Utils.putPreString("allInfo", allInfo);
        } catch (Exception e) {
        }

        Utils.setObjectByKey("userinfo", data.getCombUser());
        Utils.setObjectByKey("sdk_info", data.getCombSdkInfo());
        AppSDK.getInstance().getUserMessage().setPlatformId(data.getCombSdkInfo().getUniqueId());
        // The copied record keeps onLoginSuccess and tryAutoLogin working when the server sends no
        // env info, because both read "sdk_last_info".
        if (data.getEnvCombSdkInfo() == null) {
            Log.d(LOG_TAG, "getEnvCombSdkInfo=null");
            EnvCombSdkInfo envCombSdkInfo = new EnvCombSdkInfo();
            envCombSdkInfo.setRealName(data.getCombSdkInfo().isRealName());
            envCombSdkInfo.setBirthday(data.getCombSdkInfo().getBirthday());
            envCombSdkInfo.setLoginTp(data.getCombSdkInfo().getLoginTp());
            envCombSdkInfo.setIsNewUser(data.getCombSdkInfo().getIsNewUser());
            envCombSdkInfo.setUniqueId(data.getCombSdkInfo().getUniqueId());
            envCombSdkInfo.setOriginalChannel(data.getCombSdkInfo().getOriginalChannel());
            Utils.setObjectByKey("sdk_last_info", envCombSdkInfo);
        } else {
            Log.d(LOG_TAG, "getEnvCombSdkInfo not null");
            Utils.setObjectByKey("sdk_last_info", data.getEnvCombSdkInfo());
        }
    }

    /**
     * Visitor login request: tp "app-visitor" and a device id from Utils.createUDID(), with no
     * oaid or packageName. Both the plain JSON and the encoded body are written to the debug log.
     * The plain form is stored under "xxms" for buildLoginInfo.
     */
    public static void requestVisitorLogin(OnHttpListener<HttpData<LoginData>> listener) {
        Map<String, Object> params = Utils.getCommonParams();
        params.put("tp", "app-visitor");
        params.put("deviceId", Utils.createUDID());
        String json = Utils.mapToJson(params);
        Log.d(LOG_TAG, "visitor tmp=" + json);
        Utils.putPreString("xxms", json);
        String body = Utils.codeBase64(json);
        body = Utils.encodeBase64(body);
        Log.d(LOG_TAG, "visitor body=" + body);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).body(body).api(new LoginApi(params)).request(listener);
    }

    /**
     * Logs one "sdk_loginfail" analytics event with the login type and a reason text; nothing else
     * happens on failure.
     */
    public static void logLoginFailure(String tpName, String message) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("login_type", tpName);
        params.put("login_callback", message);
        HTLogUtils.htLogEvent("sdk_loginfail", params, null);
    }

    /**
     * Logs out only when none of the three channel response classes is present; otherwise the call
     * does nothing and the caller gets no reply. The device id is read before the cached user,
     * "sdk_info" and "sdk_last_info" are removed. The "allInfo" and "xxms" preferences are left in
     * place. Analytics and "native-user-logout" are sent at once, and the success reply one second
     * later.
     */
    public static void logout(Action action) {
        boolean otherLogin = false;
        if (Utils.isSupportClass("com.lanbero.xiaomi.XiaoMiActionResponse")) {
            otherLogin = true;
        } else if (Utils.isSupportClass("com.lanbero.vivo.VivoActionResponse")) {
            otherLogin = true;
        } else if (Utils.isSupportClass("com.lanbero.oppo.OppoActionResponse")) {
            otherLogin = true;
        }
        if (!otherLogin) {
            String deviceId = Utils.getDeviceID();
            Utils.removeObjectByKey("userinfo");
            Utils.removeObjectByKey("sdk_info");
            Utils.removeObjectByKey("sdk_last_info");

            HashMap<String, Object> params = new HashMap<>();
            params.put("dId", deviceId);
            HTLogUtils.htLogEvent("sdk_logoutl", params, null);
            UserActionResponse.getInstance().replyActionToNative("native-user-logout", action.getTag(), params);

            // new Handler() binds to the calling thread's Looper, so logout must run on a thread
            // that has one, such as the main thread. The 1000 ms delay means the caller's success
            // reply arrives after the native logout notice.
            new Handler().postDelayed(() -> UserActionResponse.getInstance().replyActionSuccess(action.action, action.getTag(), null), 1000);
        }
    }

    /**
     * Builds the "requestBodyInfo" object for token checks. It parses the last login body saved
     * under "xxms" and adds "ipv6". If nothing was saved, it uses the common params without ipv6.
     * Any parse error gives an empty object, so callers always get a non-null JSONObject.
     */
    public static JSONObject buildLoginInfo() {
        try {
            String tmp = Utils.getPreString("xxms");
            if (TextUtils.isEmpty(tmp)) {
                String body = Utils.mapToJson(Utils.getCommonParams());
                return new JSONObject(body);
            }
            JSONObject jsonObject = new JSONObject(tmp);
            jsonObject.put("ipv6", AppSDK.getInstance().getAppSDKConfig().ipV6);
            return jsonObject;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Generic login request for any tp string: common params from extra plus tp and deviceId,
     * without oaid or packageName. The plain JSON goes to "xxms" and the body is double-encoded
     * like the others.
     */
    public static void requestLoginWithType(String loginType, Map<String, Object> extra, OnHttpListener<HttpData<LoginData>> listener) {
        Map<String, Object> params = Utils.getCommonParams(extra);
        params.put("tp", loginType);
        params.put("deviceId", Utils.getUDID());
        String body = Utils.mapToJson(params);
        Utils.putPreString("xxms", body);
        String tmp = Utils.codeBase64(body);
        tmp = Utils.encodeBase64(tmp);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).body(tmp).api(new LoginApi(params)).request(listener);
    }

    public static void dismissLoginDialog() {
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
    }

    /**
     * Token check used by tryAutoLogin. It builds the same body as replyTokenLogin, with stored
     * "allInfo" plus "requestBodyInfo" under "loginInfo". Any outcome other than a valid token
     * with "sdk_info" cached opens the login dialog instead of replying an error. That includes a
     * missing cache, a server error, a false or null result and a transport failure. The
     * AccountStateCanToken and "app-taptap" checks of replyTokenLogin are not made here.
     */
    public static void loginWithToken(Action loginAction) {
        UserInfo cacheUser = Utils.getObjectByKey("userinfo", UserInfo.class);
        Map<String, Object> extra = Utils.getCommonParams();
        if (cacheUser != null) {
            extra.put("timestamp", cacheUser.getTimestamp());
            extra.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
            String allInfo = Utils.getPreString("allInfo");
            String json = Utils.mapToJson(extra);
            // If "allInfo" is missing or not JSON, the catch keeps the plain params body and the
            // check is sent without loginInfo.
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject loginInfo = new JSONObject(allInfo);
                loginInfo.put("requestBodyInfo", buildLoginInfo());
                jsonObject.put("loginInfo", loginInfo);
                json = jsonObject.toString();
            } catch (Exception e) {
            }
            String body = Utils.codeBase64(json);
            body = Utils.encodeBase64(body);
            EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new TokenCheckApi(extra)).body(body).request(new OnHttpListener<HttpData<Boolean>>() {
                @Override
                public void onSucceed(HttpData<Boolean> result) {
                    if (result != null) {
                        HttpData.Meta meta = result.getMeta();
                        if (meta != null && meta.getErrCode() != 0) {
                            showLoginDialog(loginAction);
                        } else {
                            Boolean data = result.getData();
                            if (data != null) {
                                if (data) {//Token有效
                                    CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
                                    UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
                                    if (combSdkInfo != null) {
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("login_type", "app_trylogin");
                                        params.put("is_new", combSdkInfo.getIsNewUser());
                                        DisplayMetrics metrics = AppSDK.getInstance().actContext.getResources().getDisplayMetrics();
                                        params.put("widthPixels", metrics.widthPixels);
                                        params.put("heightPixels", metrics.heightPixels);
                                        HTLogUtils.htLogEvent("sdk_loginsuccess", params, null);
                                        HashMap<String, Object> userParams = new HashMap<>();
                                        userParams.put("is_new", combSdkInfo.getIsNewUser());
                                        HTLogUtils.htLogEvent("sdk_login", params, userParams);
                                        // Here the result is parked before onLoginSuccess runs,
                                        // the reverse of replyTokenLogin's order.
                                        Map<String, Object> param = Utils.objectToMap(userInfo);
                                        loginResultAction = new Action(loginAction.action, loginAction.getTag(), param);
                                        onLoginSuccess(loginAction);
                                    } else {
                                        showLoginDialog(loginAction);
                                    }
                                } else {//无效 走原流程
                                    showLoginDialog(loginAction);
                                }
                            } else {
                                showLoginDialog(loginAction);
                            }
                        }
                    } else {
                        showLoginDialog(loginAction);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    showLoginDialog(loginAction);//走原流程
                }
            });
        } else {
            showLoginDialog(loginAction);
        }
    }

    /**
     * Generic credential login: tp is sent to the server, while tName is the label used in
     * analytics and failure logs. The reply shape matches the QQ path: a server error replies its
     * own code and toasts, a transport failure replies 10016, and a null result or missing data
     * sends nothing. loginInProgress is cleared on every outcome.
     */
    public static void loginByType(String tp, String tName, Action loginAction) {
        requestLoginWithType(tp, loginAction.extra, new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    LoginData data = result.getData();
                    HttpData.Meta meta = result.getMeta();
                    if (meta != null && meta.getErrCode() != 0) {
                        reportLoginFailure(tName, meta.getMessage());
                        Action resultAction = new Action(loginAction.action, loginAction.getTag(), null);
                        resultAction.meta = new Action.ActionMeta(meta.getErrCode(), meta.getMessage());
                        UserActionResponse.getInstance().replyAction(resultAction);
                        Utils.showShortToast(meta.getMessage());
                    } else if (data != null) {
                        applyLoginData(data);
                        CombSdkInfo sdkInfo = data.getCombSdkInfo();
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("login_type", tName);
                        params.put("is_new", sdkInfo.getIsNewUser());
                        DisplayMetrics metrics = AppSDK.getInstance().actContext.getResources().getDisplayMetrics();
                        params.put("widthPixels", metrics.widthPixels);
                        params.put("heightPixels", metrics.heightPixels);
                        HTLogUtils.htLogEvent("sdk_loginsuccess", params, null);
                        HashMap<String, Object> userParams = new HashMap<>();
                        userParams.put("is_new", sdkInfo.getIsNewUser());
                        HTLogUtils.htLogEvent("sdk_login", params, userParams);
                        onLoginSuccess(new Action(loginAction.action, loginAction.getTag(), loginAction.extra));
                        Utils.removeUDID();
                        loginResultAction = new Action(loginAction.action, loginAction.getTag(), Utils.objectToMap(data.getCombUser()));
                        // For the one tp value compared here, the boolean preference is set only
                        // after the rest of the success path has run.
                        if ("app-douyin".equals(tp)) {
                            Utils.putPreBoolean("douyin_min", true);
                        }
                    }
                }
                loginInProgress = false;
            }

            @Override
            public void onFail(Exception e) {
                reportLoginFailure(tName, e.getMessage());
                UserActionResponse.getInstance().replyActionError(loginAction.action, loginAction.getTag(), 10016, StrUtils.getString(10016));
                loginInProgress = false;
            }
        });
    }
}
