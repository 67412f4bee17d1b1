/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), an ad service outside this project. It
 * holds only the members that the rewarded-video wrapper calls, and serves the code ids listed in
 * inventory.properties beside it. It compiles with the SDK and is left out of its jar.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.Properties;

public class TTAdNative {
    public static final int ERROR_NO_AD = 20001;
    private static final Properties INVENTORY = inventory();

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    /**
     * Delivers the code id's ad on the main thread, or onError when the inventory has none.
     */
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        // Unlike the SDK, which requests an ad over the network, this stub looks the code id up in
        // inventory.properties and uses the stored value as the ad's eCPM.
        String ecpm = INVENTORY.getProperty(String.valueOf(adSlot.getCodeId()));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ecpm == null) {
                listener.onError(ERROR_NO_AD, "no ad for code id " + adSlot.getCodeId());
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd(adSlot.getCodeId(), ecpm);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    private static Properties inventory() {
        Properties inventory = new Properties();
        try (InputStream in = TTAdNative.class.getResourceAsStream("inventory.properties")) {
            inventory.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("inventory.properties missing", e);
        }
        return inventory;
    }
}
