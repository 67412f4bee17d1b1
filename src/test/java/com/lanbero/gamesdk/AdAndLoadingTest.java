/*
 * Drives the ad and loading actions as a game would. It checks the order of callbacks replied to
 * the game, the AdActionResponse cache and the native upload of a reward. Each step sends one
 * action, then callbacks() settles the looper and drains the replies as action:callbackName
 * strings.
 */
package com.lanbero.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.c.ad.gro.more.AdActionResponse;
import com.lanbero.gamesdk.common.action.Action;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class AdAndLoadingTest extends SdkTestBase {

    /**
     * Clearing replies after each read means every assertion sees only the callbacks of the latest
     * send.
     */
    private List<String> callbacks() throws InterruptedException {
        settle();
        List<String> callbacks = new ArrayList<>();
        for (Action reply : replies) {
            callbacks.add(reply.action + ":" + reply.extra.get("callbackName"));
        }
        replies.clear();
        return callbacks;
    }

    @Test
    public void preloadThenShowARewardedVideo() throws Exception {
        send("preload_ad", "placementId", "reward");
        assertEquals("[preload_ad:onAdLoaded]", callbacks().toString());
        assertTrue(AdActionResponse.cachedAds.containsKey("reward"));

        send("show_ad", "placementId", "reward");
        assertEquals("[show_ad:onRewardedVideoAdPlayStart, show_ad:onRewardedVideoAdPlayEnd, show_ad:onReward, "
                + "show_ad:onRewardedVideoAdClosed]", callbacks().toString());
        // Showing consumes the cached ad, so the placement must be preloaded again before it can
        // be shown again.
        assertFalse(AdActionResponse.cachedAds.containsKey("reward"));
        assertEquals("onRewardedVideoAdPlayStart", natives.get(0).extra.get("callbackName"));
        Action upload = natives.get(1);
        assertEquals("onReward", upload.extra.get("callbackName"));
        // slotId is the code id that SdkTestBase maps to the reward placement, and adUnitId is the
        // placement name itself.
        assertEquals("1250.00", upload.extra.get("ecpm"));
        assertEquals("102030405", upload.extra.get("slotId"));
        assertEquals("reward", upload.extra.get("adUnitId"));
    }

    @Test
    public void showWithNothingLoadedLoadsAgain() throws Exception {
        send("show_ad", "placementId", "reward");
        // With nothing cached, the show fails first and a preload then follows by itself, which
        // leaves the placement cached.
        assertEquals("[show_ad:onRewardedVideoAdPlayFailed, preload_ad:onAdLoaded]", callbacks().toString());
        assertTrue(AdActionResponse.cachedAds.containsKey("reward"));
    }

    @Test
    public void placementsWithoutAnAd() throws Exception {
        send("preload_ad", "placementId", "no-code-id");
        // A placement with no code id in the config fails under show_ad, while unserved, which has
        // a code id, fails under preload_ad. Neither one is cached.
        assertEquals("[show_ad:onAdFailed]", callbacks().toString());
        send("preload_ad", "placementId", "unserved");
        assertEquals("[preload_ad:onAdFailed]", callbacks().toString());
        assertTrue(AdActionResponse.cachedAds.isEmpty());
    }

    @Test
    public void loadingShowsItsTitle() {
        send("show_loading", "title", "认证中...");
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        ViewGroup layout = (ViewGroup) hud.findViewById(android.R.id.content);
        // The HUD layout is the first child of the content view, and the label is its second
        // child, after the spinner.
        View label = ((ViewGroup) layout.getChildAt(0)).getChildAt(1);
        assertEquals("认证中...", ((TextView) label).getText().toString());
        send("hide_loading");
        assertFalse(hud.isShowing());
    }
}
