/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), an ad service outside this project. It
 * holds only the members that the rewarded-video wrapper calls, and serves the code ids listed in
 * inventory.properties beside it. It compiles with the SDK and is left out of its jar.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    private final MediationRewardManager mediationManager;
    private RewardAdInteractionListener listener;

    public TTRewardVideoAd(String codeId, String ecpm) {
        mediationManager = new MediationRewardManager(new MediationAdEcpmInfo(ecpm, codeId));
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Plays through on the main thread: shown, video complete, reward arrived, closed.
     */
    public void showRewardVideoAd(Activity activity) {
        // Unlike the SDK, which plays the video in the activity and reports what the viewer does,
        // this stub ignores the activity and fires every callback at once, always granting the
        // reward.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, 1, "reward", 0, "");
            listener.onRewardArrived(true, 0, new Bundle());
            listener.onAdClose();
        });
    }

    public MediationRewardManager getMediationManager() {
        return mediationManager;
    }
}
