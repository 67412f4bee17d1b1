/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), an ad service outside this project. It
 * holds only the members that the rewarded-video wrapper calls, and serves the code ids listed in
 * inventory.properties beside it. It compiles with the SDK and is left out of its jar.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return manager;
    }
}
