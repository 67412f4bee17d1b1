/*
 * Robolectric tests that drive the user module's login flows through the base class: each test
 * sends an action by name, then checks the replies the SDK gives the game, the actions it passes
 * to native code, the dialog on screen and the server's state. Logins store the user through Utils
 * under userinfo, sdk_info and sdk_last_info. Several tests read or age those cached objects to
 * steer the next call. Because login empties the replies and natives lists, later checks on those
 * lists see only what came after it.
 */
package com.lanbero.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.user.dialog.LoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

public class UserLoginTest extends SdkTestBase {

    /**
     * Reads the named reply, then clears both recorded lists, so a later names(natives) or replies
     * check cannot pass on actions left over from this login.
     */
    private Action login(String name) throws Exception {
        Action result = reply(name);
        replies.clear();
        natives.clear();
        return result;
    }

    /**
     * The assert runs before the cast, so a different dialog fails the test instead of throwing
     * ClassCastException.
     */
    private LoginDialog loginDialog() {
        assertTrue(dialog() instanceof LoginDialog);
        return (LoginDialog) dialog();
    }

    @Test
    public void visitorLoginGivesTheGameItsLoginResult() throws Exception {
        send("user-visitorlogin");
        nativeAction("native-user-login");
        Action userId = reply("sdk-get-userId");
        Action result = reply("user-visitorlogin");
        assertEquals(0, result.meta.errCode);
        // The uniqueId the game receives must equal the id the SDK reports through sdk-get-userId.
        assertEquals(userId.extra.get("userId"), result.extra.get("uniqueId"));
        assertTrue(names(natives).contains("real-name-success"));
        assertEquals(Utils.getObjectByKey("userinfo", UserInfo.class).getToken(), result.extra.get("token"));
    }

    @Test
    public void theSameDeviceGetsTheSameUserAndIsNewOnlyOnce() throws Exception {
        send("user-visitorlogin");
        Object first = login("user-visitorlogin").extra;
        send("user-visitorlogin");
        // The server keys users by login type plus identity and flags isNewUser only when a user's
        // login count was 0, so the repeat returns an equal extra and no applog action follows it.
        reply("user-visitorlogin");
        assertEquals(first, replies.get(replies.size() - 1).extra);
        assertFalse(names(natives).contains("native-action-applog"));

        UserLoginManager.loginWithUdid(new Action("user-udidlogin", 7, extra("udid", "device-9")));
        Object udidUser = login("user-udidlogin").extra;
        // The udid login is a separate account from the visitor one, so its extra must differ, and
        // its repeat must again match.
        assertNotEquals(first, udidUser);
        UserLoginManager.loginWithUdid(new Action("user-udidlogin", 7, extra("udid", "device-9")));
        assertEquals(udidUser, reply("user-udidlogin").extra);
        assertFalse(names(natives).contains("native-action-applog"));
    }

    /** The cached user's token is accepted, then the cache goes stale and the token is refused. */
    private void acceptedThenStale(String name) throws Exception {
        send("user-visitorlogin");
        Object user = login("user-visitorlogin").extra;
        send(name);
        assertEquals(user, login(name).extra);
        UserInfo stale = Utils.getObjectByKey("userinfo", UserInfo.class);
        // The server checks the request's timestamp for exact equality with the user's, so setting
        // the cached one to 1 makes the next check of the same token fail.
        stale.setTimestamp(1);
        Utils.setObjectByKey("userinfo", stale);
        // The reply is left unread so each caller checks the refusal in its own way.
        send(name);
    }

    @Test
    public void autoLoginChecksTheCachedToken() throws Exception {
        send("user-trylogin");
        Dialog first = loginDialog();
        first.dismiss();
        acceptedThenStale("user-trylogin");
        // Waits until the stale check has replaced the dismissed dialog; only then does
        // loginDialog see the new one.
        until(() -> ShadowDialog.getLatestDialog() != first);
        loginDialog();
        // A refused cached token must never reach native as a login.
        assertFalse(names(natives).contains("native-user-login"));
    }

    @Test
    public void autoLoginHandsSingleChannelAndTapTapLoginsToNative() throws Exception {
        UserLoginManager.loginByType("app-taptap", "app_taptap", new Action("user-taplogin", 7, extra("openId", "tap-1")));
        login("user-taplogin");
        send("user-trylogin");
        // The native request is expected to carry tag 7, the tag of the earlier TapTap login
        // action.
        assertEquals(7, nativeAction("sdk-get-tap-info-try-req").tag);

        start(new ArrayList<>(), "app-oppo");
        send("user-trylogin");
        // After a restart with app-oppo, trylogin asks native for the oppo info and passes the
        // channel as dialogType.
        assertEquals("app-oppo", nativeAction("sdk-get-oppo-info-try-req").extra.get("dialogType"));
    }

    @Test
    public void tokenLogin() throws Exception {
        send("user-tokenlogin");
        // With no cached user the token login is refused with 10018; after the cache is aged, the
        // refusal code is 10100.
        assertEquals(10018, login("user-tokenlogin").meta.errCode);
        acceptedThenStale("user-tokenlogin");
        assertEquals(10100, reply("user-tokenlogin").meta.errCode);
    }

    @Test
    public void mobileLoginWithAVerifyCode() throws Exception {
        send("user_login_show_dialog");
        LoginDialog dialog = loginDialog();
        ((EditText) dialog.findViewById(R.id.inputMobile)).setText("13800000000");
        click(dialog, R.id.getCodeBtn);
        // The code exists only on the server, so polling until it appears waits for the request to
        // finish.
        until(() -> server.verifyCode("13800000000") != null);
        String code = server.verifyCode("13800000000");
        ((EditText) dialog.findViewById(R.id.inputCode)).setText("x" + code);
        click(dialog, R.id.loginBtn);
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.inputCode)).setText(code);
        // The server removes a code only after a match, so the same code still works after the
        // failed attempt.
        click(dialog, R.id.loginBtn);
        Action result = reply("user_login_show_dialog");
        assertEquals(0, result.meta.errCode);
        assertEquals(Utils.getObjectByKey("sdk_info", CombSdkInfo.class).getUniqueId(), result.extra.get("uniqueId"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginDialogButtons() throws Exception {
        send("user_login_show_dialog");
        click(loginDialog(), R.id.visitorBtn);
        assertEquals(0, reply("user-visitorlogin").meta.errCode);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        send("user_login_show_dialog");
        click(loginDialog(), R.id.closeBtn);
        // Closing is reported under the dialog's own action name with errCode 10017.
        assertEquals(10017, reply("user_login_show_dialog").meta.errCode);

        // With the close button hidden and other logins off, both the close and visitor buttons
        // are GONE.
        send("user_login_show_dialog", "isHiddenClose", true, "showOtherLogin", false);
        assertEquals(View.GONE, loginDialog().findViewById(R.id.closeBtn).getVisibility());
        assertEquals(View.GONE, loginDialog().findViewById(R.id.visitorBtn).getVisibility());
    }

    @Test
    public void oneKeyLoginFallsBackToTheMobileDialog() throws Exception {
        send("user_login_show_dialog", "dialogType", "app-one-key-mobile");
        // Until one-key login is initialised, the one-key type falls back to the mobile dialog.
        assertEquals("app-mobile", loginDialog().dialogType);

        AppSDK.getInstance().getSdkConfig().isOneKeyInited = true;
        send("user_login_show_dialog", "dialogType", "app-one-key-mobile");
        assertEquals(7, nativeAction("native-start-onekey-auth").tag);
    }

    @Test
    public void sendVerifyCode() throws Exception {
        send("send_verify_code", "mobile", "13900000000");
        assertEquals(0, login("send_verify_code").meta.errCode);
        // The server pads codes with %06d, so even 42 becomes 000042, six characters.
        assertEquals(6, server.verifyCode("13900000000").length());
        send("send_verify_code", "mobile", "13900000000");
        // A second request for the same number right after the first is refused with 10019.
        assertEquals(10019, reply("send_verify_code").meta.errCode);
    }

    @Test
    public void channelLogins() throws Exception {
        UserLoginManager.loginWeChat(new Action("wx-login", 7, extra("openId", "wx-1")));
        assertEquals(0, login("wx-login").meta.errCode);
        UserLoginManager.refreshWeChatLogin(new Action("wx-refresh", 7, extra("openId", "wx-1")));
        assertEquals(0, login("wx-refresh").meta.errCode);
        UserLoginManager.loginQq(new Action("qq-login", 7, extra("openId", "qq-1")));
        assertEquals(0, login("qq-login").meta.errCode);
        UserLoginManager.handleJsonLogin(new Action("json-login", 7, extra("tp", "app-huawei", "openId", "hw-1")));
        assertEquals(0, login("json-login").meta.errCode);
        // The tp extra of a JSON login is kept as loginTp in sdk_last_info.
        assertEquals("app-huawei", Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class).getLoginTp());
        UserLoginManager.loginByType("app-douyin", "app_douyin", new Action("dy-login", 7, extra("openId", "dy-1")));
        assertEquals(0, login("dy-login").meta.errCode);
        assertTrue(activity.getSharedPreferences("lanbero_sdk", 0).getBoolean("douyin_min", false));

        UserLoginManager.loginWeChat(new Action("wx-login", 7, extra()));
        // With no openId the server has no identity and refuses; its code and message reach the
        // game unchanged.
        Action refused = reply("wx-login");
        assertEquals(40001, refused.meta.errCode);
        assertEquals("缺少登录身份", refused.meta.errMsg);
    }

    @Test
    public void weChatUserInfo() throws Exception {
        UserLoginManager.loginWeChat(new Action("wx-login", 7, extra("openId", "wx-2")));
        login("wx-login");
        send("sdk-sync-wx-userinfo", "code", "c1");
        Action info = login("sdk-sync-wx-userinfo");
        // The server answers with the user's identity as userName and an icon that ends with the
        // uniqueId.
        assertEquals("wx-2", info.extra.get("userName"));
        assertTrue(((String) info.extra.get("userIcon")).endsWith(Utils.getObjectByKey("sdk_info", CombSdkInfo.class).getUniqueId()));
        assertTrue(info.extra.get("encryptUserData") != null);

        // Only the server's salt changes, so its sign no longer matches the one the SDK sent,
        // which the server refuses with 40005.
        server.signSalt = "another salt";
        send("sdk-sync-wx-userinfo", "code", "c1");
        assertEquals(40005, reply("sdk-sync-wx-userinfo").meta.errCode);
    }

    @Test
    public void realNameComesBeforeTheLoginResult() throws Exception {
        server.realNameRequired = true;
        send("user-visitorlogin");
        // The login stops at the real-name step; even after settle there is no login reply and the
        // dialog stays up.
        assertEquals(true, nativeAction("native-show-real-name-auth").extra.get("isHiddenClose"));
        settle();
        assertFalse(names(replies).contains("user-visitorlogin"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void realNamePassedForAnotherGameCounts() throws Exception {
        config.GameID = "2002";
        send("user-visitorlogin");
        login("user-visitorlogin");
        send("real_name_show_auth");
        Dialog auth = dialog();
        ((EditText) auth.findViewById(com.lanbero.realname.R.id.inputName)).setText("张三");
        ((EditText) auth.findViewById(com.lanbero.realname.R.id.inputId)).setText("11010519491231002X");
        click(auth, com.lanbero.realname.R.id.submit);
        login("real_name_show_auth");

        config.GameID = "1001";
        send("user-visitorlogin");
        // Real-name was passed under game 2002, so game 1001 counts it too, shows a notice, and
        // still replies with success.
        assertEquals("提示", nativeAction("native-show-dialog").extra.get("title"));
        assertEquals(0, reply("user-visitorlogin").meta.errCode);
        assertTrue(Utils.getObjectByKey("sdk_info", CombSdkInfo.class).isRealName());
        // The server takes characters 6 to 13 of the ID number as the birthday: 11010519491231002X
        // gives 19491231.
        assertEquals("19491231", Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class).getBirthday());
        assertTrue(dialog() instanceof android.app.AlertDialog);
    }

    @Test
    public void logoutClearsTheCachedUser() throws Exception {
        send("user-visitorlogin");
        login("user-visitorlogin");
        String deviceId = Utils.getDeviceID();
        send("user-logout");
        assertEquals(deviceId, nativeAction("native-user-logout").extra.get("dId"));
        assertNull(Utils.getObjectByKey("userinfo", UserInfo.class));
        assertNull(Utils.getObjectByKey("sdk_info", CombSdkInfo.class));
        assertNull(Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class));
        // The logout reply is held back; it appears only once the main looper has run one more
        // second.
        assertTrue(replies.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, reply("user-logout").meta.errCode);
    }
}
