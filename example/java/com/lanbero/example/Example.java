/*
 * Runs the SDK end to end in one Robolectric test, sending each action from a system property and
 * waiting after each until the output stops. The game reply callback passed to init and the native
 * listener both go through print, which bumps the shared counter that the wait loop watches.
 */
package com.lanbero.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.config.LoginConfig;
import com.lanbero.gamesdk.common.config.PayConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The game's part, run by Robolectric: starts a game Activity and the SDK against the server at
 * -Dserver, sends the actions of -Dactions in their order ("name {extra as JSON};name ..."), and
 * prints each reply to the game and each native action.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppSDKConfig config = new AppSDKConfig();
        config.GameID = "1001";
        config.GameTp = "android";
        config.Channel = "official";
        config.ServerUrl = System.getProperty("server", "http://127.0.0.1:8080");
        // getCodeId in the ad module reads this map, so only placementId "reward" resolves to a
        // code id here.
        config.AdCodeIds.put("reward", "102030405");
        AtomicInteger printed = new AtomicInteger();
        AppSDK.getInstance().init(activity, config,
                new PayConfig(new ArrayList<>(Arrays.asList("aliPay", "wxPay", "paypal"))),
                new LoginConfig(Arrays.asList("app-visitor")),
                reply -> print("reply to the game", reply, printed));
        ActionCenter.getInstance().addNativeResponse(action -> print("native", action, printed));

        for (String item : System.getProperty("actions", "").split(";")) {
            // For show_ad {"placementId":"reward"} the brace is at index 8, so the name is show_ad
            // and the rest is parsed as extra. With no brace, the whole item is the name.
            int json = item.indexOf('{');
            String name = (json < 0 ? item : item.substring(0, json)).trim();
            // An unset property splits into one empty item, which is skipped here.
            if (name.isEmpty()) {
                continue;
            }
            HashMap<String, Object> extra = json < 0 ? new HashMap<>() : new HashMap<>(JSON.parseObject(item.substring(json)));
            System.out.println("send " + name + " " + JSON.toJSONString(extra));
            ActionCenter.getInstance().sendAction(new Action(name, 1, extra));
            // idle until a second and a half passes with nothing new
            for (int quiet = 0, seen = printed.get(); quiet < 15; ) {
                // idleFor runs the main looper's queued tasks while advancing its clock 100 ms.
                // The real sleep gives other threads time to post work.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                quiet = seen == printed.get() ? quiet + 1 : 0;
                seen = printed.get();
            }
        }
    }

    private static void print(String to, Action action, AtomicInteger printed) {
        System.out.println(to + ": " + JSON.toJSONString(action));
        printed.incrementAndGet();
    }
}
