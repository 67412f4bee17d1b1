/*
 * Holds the game's Activity and settings in one eager singleton and wires the SDK's modules into
 * ActionCenter. init must run first: StrUtils, Utils and PostRequest all read the Activity or
 * settings through getInstance, and every getter returns null until then. After init, game actions
 * flow through ActionCenter to the registered modules, and those modules reply to the listener
 * given here.
 */
package com.lanbero.gamesdk.common;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.alipay.c.ad.gro.more.AdActionResponse;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionListener;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.config.LoginConfig;
import com.lanbero.gamesdk.common.config.PayConfig;
import com.lanbero.gamesdk.common.config.SdkConfig;
import com.lanbero.gamesdk.common.config.UserMessage;
import com.lanbero.pay.PayActionResponse;
import com.lanbero.realname.RealNameActionResponse;
import com.lanbero.user.UserActionResponse;

/**
 * The SDK as the game sees it. The game starts it once with init, then sends its actions through
 * ActionCenter.sendAction and gets the replies on its listener.
 */
public class AppSDK {
    private static final AppSDK instance = new AppSDK();

    /**
     * Public and also returned by getActContext and getActivityLifecycle, so assigning it
     * elsewhere changes the context for toasts, dialogs, preferences and request replies all at
     * once.
     */
    public Activity actContext;
    private AppSDKConfig appSDKConfig;
    private SdkConfig sdkConfig;
    private PayConfig payConfig;
    private LoginConfig loginConfig;
    private UserMessage userMessage;

    public static AppSDK getInstance() {
        return instance;
    }

    /**
     * The start: the game's Activity, its settings and its reply listener. The SDK's modules are
     * made and registered here.
     */
    public void init(Activity activity, AppSDKConfig appSDKConfig, PayConfig payConfig, LoginConfig loginConfig, ActionListener listener) {
        // Set first because isAppInstalled reads it a few lines below.
        this.actContext = activity;
        this.appSDKConfig = appSDKConfig;
        this.payConfig = payConfig;
        this.loginConfig = loginConfig;
        // Made fresh on every init, so a second init discards the earlier run-time flags and user.
        this.sdkConfig = new SdkConfig();
        this.userMessage = new UserMessage();
        sdkConfig.isWeChatInstalled = isAppInstalled("com.tencent.mm");

        // ActionCenter.init clears earlier registrations, so it must come before the register
        // calls; when two modules share an action name, the later registration wins.
        ActionCenter center = ActionCenter.getInstance();
        center.init(listener);
        center.registerActionResponse(new CoreActionResponse());
        center.registerActionResponse(UserActionResponse.getInstance());
        center.registerActionResponse(RealNameActionResponse.getInstance());
        center.registerActionResponse(PayActionResponse.getInstance());
        center.registerActionResponse(new AdActionResponse());
    }

    private boolean isAppInstalled(String packageName) {
        try {
            // Flags 0 asks for no extra package details; an absent package throws
            // NameNotFoundException, which becomes false.
            actContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An action from inside the SDK, taken as if the game had sent it.
     */
    public void sendActionFromNative(Action action) {
        // Uses the same name routing as the game's actions; an unregistered name is only logged.
        ActionCenter.getInstance().sendAction(action);
    }

    public Activity getActContext() {
        return actContext;
    }

    /**
     * What network requests are bound to: their replies run on this Activity's UI thread.
     */
    public Activity getActivityLifecycle() {
        return actContext;
    }

    public AppSDKConfig getAppSDKConfig() {
        return appSDKConfig;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public PayConfig getPayConfig() {
        return payConfig;
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public UserMessage getUserMessage() {
        return userMessage;
    }
}
