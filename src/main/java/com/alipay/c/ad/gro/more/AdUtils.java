/*
 * Looks up a placement's ad code id in the SDK config and sends ad analytics as sdk_ad events
 * carrying state, placement and message.
 */
package com.alipay.c.ad.gro.more;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.utils.HTLogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad module's settings and analytics.
 */
public class AdUtils {

    /**
     * The ad code id of the game's placement, or null when the game sets none.
     */
    public static String getCodeId(String placementId) {
        return AppSDK.getInstance().getAppSDKConfig().AdCodeIds.get(placementId);
    }

    public static void logEvent(String state, String placementId, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("ad_state", state);
        params.put("ad_placement", placementId);
        params.put("ad_msg", msg);
        HTLogUtils.htLogEvent("sdk_ad", params, null);
    }

    /**
     * Logs with ad_placement null, for events not tied to a placement.
     */
    public static void logEventMessage(String state, String msg) {
        logEvent(state, null, msg);
    }
}
