/*
 * Before each test, starts a StandInServer, builds a Robolectric Activity and initialises AppSDK
 * with a fixed config pointed at that server. Every reply to the game and every native action is
 * then recorded as a copy. Tests send actions with send() and then run the main looper through
 * until/await or settle until the expected actions show up. After each test, the server is stopped
 * and the static login and ad state is reset.
 */
package com.lanbero.gamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.alipay.c.ad.gro.more.AdActionResponse;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.config.LoginConfig;
import com.lanbero.gamesdk.common.config.PayConfig;
import com.lanbero.server.StandInServer;
import com.lanbero.user.UserLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the SDK on a game Activity against the in-process server stand-in, as a game does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StandInServer server;
    protected Activity activity;
    protected AppSDKConfig config = new AppSDKConfig();
    /** Replies to the game and native actions, copied as they arrived. */
    protected final List<Action> replies = new ArrayList<>();
    protected final List<Action> natives = new ArrayList<>();

    @Before
    public void startSdk() throws Exception {
        // ServerUrl is built from the port the server reports, so no port is fixed in the test.
        server = new StandInServer(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config.GameID = "1001";
        config.GameTp = "android";
        config.Channel = "official";
        config.ServerUrl = "http://127.0.0.1:" + server.getPort();
        config.AdCodeIds.put("reward", "102030405");
        config.AdCodeIds.put("unserved", "555");
        // aliPay appears twice in this list; PayTest expects three items, one per distinct
        // channel, with the first one recommended.
        start(new ArrayList<>(Arrays.asList("aliPay", "wxPay", "aliPay", "paypal")), "app-visitor");
    }

    @After
    public void stopServer() {
        server.stop();
        // These are statics that outlive a test, so leaving them set would let one test's login or
        // cached ads change the next test.
        UserLoginManager.loginResultAction = null;
        UserLoginManager.loginDialog = null;
        UserLoginManager.loginInProgress = false;
        AdActionResponse.cachedAds.clear();
    }

    protected void start(ArrayList<String> payList, String... loginOrder) {
        // Calling start again re-initialises AppSDK with new pay and login settings and registers
        // a further native listener; PayTest does this to change the pay list mid-test.
        AppSDK.getInstance().init(activity, config, new PayConfig(payList), new LoginConfig(Arrays.asList(loginOrder)),
                action -> replies.add(copy(action)));
        ActionCenter.getInstance().addNativeResponse(action -> natives.add(copy(action)));
    }

    private static Action copy(Action action) {
        // The extra map is copied so later changes to the same map do not alter what the test
        // recorded; meta is shared, not copied.
        Action copy = new Action(action.action, action.tag, action.extra == null ? null : new HashMap<>(action.extra));
        copy.meta = action.meta;
        return copy;
    }

    protected static Map<String, Object> extra(Object... keysAndValues) {
        Map<String, Object> extra = new HashMap<>();
        // Keys and values are read in pairs. An odd count throws ArrayIndexOutOfBoundsException,
        // and a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extra.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return extra;
    }

    /** The game sends an action, with tag 7. */
    protected void send(String name, Object... keysAndValues) {
        ActionCenter.getInstance().sendAction(new Action(name, 7, extra(keysAndValues)));
    }

    /** Runs the main looper until the condition holds. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of about 10 ms each, so a condition that never holds fails after
        // roughly ten seconds plus the idle time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    /** The first action of that name in the list, once it arrives. */
    protected Action await(List<Action> list, String name) throws InterruptedException {
        until(() -> names(list).contains(name));
        // indexOf returns the first match, so an earlier action with the same name wins over later
        // ones.
        return list.get(names(list).indexOf(name));
    }

    protected Action reply(String name) throws InterruptedException {
        return await(replies, name);
    }

    protected Action nativeAction(String name) throws InterruptedException {
        return await(natives, name);
    }

    /** Lets pending requests finish: the main looper runs for a while. */
    protected void settle() throws InterruptedException {
        // Runs 30 rounds of 10 ms, about 0.3 s, with no condition to stop early; tests use it
        // before checking that something did not arrive.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static List<String> names(List<Action> list) {
        List<String> names = new ArrayList<>();
        // Iterates over a copy, so an action recorded while the list is being read does not
        // disturb the loop.
        for (Action action : new ArrayList<>(list)) {
            names.add(action.action);
        }
        return names;
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }
}
