package com.lanbero.user;

import static org.junit.Assert.assertEquals;

import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.action.Action;

import org.junit.Test;

public class UserLoginTest extends SdkTestBase {

    @Test
    public void visitorLoginGivesTheGameItsLoginResult() throws Exception {
        send("user-visitorlogin");
        nativeAction("native-user-login");
        Action userId = reply("sdk-get-userId");
        Action login = reply("user-visitorlogin");
        assertEquals(0, login.meta.errCode);
        assertEquals(userId.extra.get("userId"), login.extra.get("uniqueId"));
        assertEquals(names(natives).indexOf("real-name-success") >= 0, true);
    }
}
