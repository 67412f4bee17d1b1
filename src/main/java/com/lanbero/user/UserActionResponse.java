/*
 * Dispatches the game's seven user action names to UserLoginManager and reacts to two native
 * actions. native-user-login starts a server query for the real-name state, and real-name-success
 * lets UserLoginManager reply the login it has held back. The query result, on success or failure,
 * is wrapped in a native-user-login Action and passed to UserLoginManager.handleRealNameResult, so
 * the login reply waits on that step.
 */
package com.lanbero.user;

import com.alipay.o.RealNameStateApi;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.BaseActionResponse;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.Map;

/**
 * The user module: the game's login actions, and the real-name step that follows each login.
 */
public class UserActionResponse extends BaseActionResponse {
    private static final UserActionResponse instance = new UserActionResponse();

    public static UserActionResponse getInstance() {
        return instance;
    }

    @Override
    public String[] getActionNames() {
        return new String[]{"user-trylogin", "user-tokenlogin", "user-visitorlogin", "user_login_show_dialog",
                "send_verify_code", "sdk-sync-wx-userinfo", "user-logout"};
    }

    @Override
    public void onAction(Action action) {
        // A name with no case here does nothing, so any name added to getActionNames also needs a
        // case below.
        switch (action.action) {
            case "user-trylogin":
                UserLoginManager.tryAutoLogin(action);
                break;
            case "user-tokenlogin":
                UserLoginManager.replyTokenLogin(action);
                break;
            case "user-visitorlogin":
                UserLoginManager.loginAsVisitor(action);
                break;
            case "user_login_show_dialog":
                UserLoginManager.showLoginDialog(action);
                break;
            case "send_verify_code":
                UserLoginManager.sendVerifyCode(action);
                break;
            case "sdk-sync-wx-userinfo":
                UserLoginManager.syncWeChatUserInfo(action);
                break;
            case "user-logout":
                UserLoginManager.logout(action);
                break;
        }
    }

    @Override
    public void onNativeAction(Action action) {
        if ("native-user-login".equals(action.action)) {
            requestRealNameState();
        } else if ("real-name-success".equals(action.action)) {
            UserLoginManager.replyPendingLogin(action);
        }
    }

    /**
     * Asks the server whether the logged-in user must still pass real-name for this game, and hands
     * the answer to UserLoginManager.handleRealNameResult.
     */
    public void requestRealNameState() {
        Map<String, Object> params = Utils.getCommonParams();
        // Needs an sdk_info record stored before this runs (RealNameTest stores one with
        // setObjectByKey); its uniqueId goes to the server with the common params.
        params.put("uniqueId", Utils.getObjectByKey("sdk_info", CombSdkInfo.class).getUniqueId());
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new RealNameStateApi()).json(params).request(new OnHttpListener<HttpData<Map<String, Object>>>() {
            @Override
            public void onSucceed(HttpData<Map<String, Object>> result) {
                // Tag 0 is used because this Action is built here rather than received. The
                // server's data becomes its extra, and the server's code and message become its
                // meta.
                Action state = new Action("native-user-login", 0, result.getData());
                state.meta = new Action.ActionMeta(result.getMeta().getErrCode(), result.getMeta().getMessage());
                UserLoginManager.handleRealNameResult(state);
            }

            @Override
            public void onFail(Exception e) {
                // On a network failure the same action name goes on with no data and no meta, so
                // handleRealNameResult is called exactly once per request either way.
                UserLoginManager.handleRealNameResult(new Action("native-user-login", 0));
            }
        });
    }
}
