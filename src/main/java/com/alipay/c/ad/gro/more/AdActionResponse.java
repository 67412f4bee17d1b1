/*
 * Dispatches the two ad actions to RewardVideoAd. preload_ad always builds a new instance and
 * loads it. show_ad shows the instance cached for the placement; with none cached, it uses a new
 * one whose showAd reports failure and starts a load.
 */
package com.alipay.c.ad.gro.more;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.BaseActionResponse;
import com.lanbero.gamesdk.common.utils.SafeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * The rewarded-video module: preload_ad loads a placement's ad, show_ad shows it.
 */
public class AdActionResponse extends BaseActionResponse {
    /**
     * Placement id to its loaded ad.
     */
    public static Map<String, RewardVideoAd> cachedAds = new HashMap<>();

    @Override
    public String[] getActionNames() {
        return new String[]{"preload_ad", "show_ad"};
    }

    @Override
    public void onAction(Action action) {
        if ("preload_ad".equals(action.action)) {
            new RewardVideoAd(action).loadAd();
        } else {
            RewardVideoAd ad = cachedAds.get(SafeMap.transformTo(action.extra, "placementId", ""));
            if (ad == null) {
                ad = new RewardVideoAd(action);
            }
            ad.showAd();
        }
    }
}
