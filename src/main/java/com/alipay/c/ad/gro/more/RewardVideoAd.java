/*
 * Loads and shows one rewarded-video ad through the ad SDK and reports each stage back to the
 * game. loadAd builds a loader and slot from the code id resolved in the constructor. When the ad
 * is cached, loadAd keeps the SDK ad, replies onAdLoaded and registers itself in
 * AdActionResponse.cachedAds. showAd either attaches an interaction listener and shows, or replies
 * failure and reloads. Every callback mutates and resends the constructor's single reply Action,
 * and a verified reward also pushes eCPM data to native responses.
 */
package com.alipay.c.ad.gro.more;

import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps one rewarded-video placement. A single reply Action is reused for every callback, so each
 * reply overwrites its action name and "callbackName" before it is sent.
 */
public class RewardVideoAd {
    public String adType = "RewardVideo";
    public String placementId;
    /**
     * Final and set once; null when the config has no code id for the placement, which loadAd
     * treats as empty.
     */
    public final String codeId ;

    public Action action;
    /**
     * Set only by onRewardVideoCached(ad) or setRewardVideoAd. While it is null, showAd takes the
     * failure-and-reload path.
     */
    public TTRewardVideoAd rewardVideoAd;
    /**
     * Replaced on every loadAd call.
     */
    public TTAdNative adNative;

    public RewardVideoAd(Action action) {
        // placementId is null when action.extra has no "placementId"; codeId is resolved from it
        // once, here.
        this.placementId = SafeMap.transformTo(action.extra,"placementId",null);
        this.codeId = AdUtils.getCodeId(placementId);

        // This map is the extra of every reply. errCode and placementId stay fixed, while
        // callbackName is overwritten by each callback.
        HashMap<String, Object> extra = new HashMap<>();
        // The reply keeps only the caller's action name. Status 2 and meta code 0 are fixed,
        // whatever happens later.
        this.action = new Action(action.action,2,extra);
        this.action.meta = new Action.ActionMeta(0,StrUtils.getString(0));
        extra.put("errCode",0);
        extra.put("placementId",placementId);
    }

    public void loadAd() {
        action.action = "preload_ad";

        // A new native loader is created on every load, from the current activity context.
        adNative = TTAdSdk.getAdManager().createAdNative(AppSDK.getInstance().actContext);
        // The slot is built before the code-id check, so it is created even when the load ends
        // early. It uses vertical orientation and a default mediation slot.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId).setOrientation(TTAdConstant.VERTICAL).setMediationAdSlot(new MediationAdSlot.Builder().build())
                .build();
        // An empty code id ends the load before any request is sent, and the failure goes out
        // under "show_ad", not "preload_ad".
        if (TextUtils.isEmpty(AdUtils.getCodeId(placementId))){
            action.extra.put("callbackName", "onAdFailed");
            action.action = "show_ad";
            ActionCenter.getInstance().responseActionToCaller(action);
            return;
        }
        // Only onError and onRewardVideoCached(ad) send anything. The other two load callbacks are
        // empty, so an ad becomes showable only once it is cached.
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // The name is set again because showAd may have switched the shared action to
                // "show_ad" meanwhile.
                action.action = "preload_ad";
                action.extra.put("callbackName", "onAdFailed");
                ActionCenter.getInstance().responseActionToCaller(action);
                // The failure event carries neither placement nor message.
                AdUtils.logEvent("fail",null,null);
            }
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) { }

            @Override
            public void onRewardVideoCached() { }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                // The ad is stored before onAdLoaded is sent, so the field is already set when the
                // reply goes out.
                RewardVideoAd.this.rewardVideoAd = ad;
                action.action = "preload_ad";
                action.extra.put("callbackName", "onAdLoaded");
                ActionCenter.getInstance().responseActionToCaller(action);
                // keep the loaded ad so it can be shown by its placement id
                AdActionResponse.cachedAds.put(placementId,RewardVideoAd.this);
            }
        });
    }

    /**
     * With a loaded ad, this registers the listener and then shows. Without one, it reports
     * onRewardedVideoAdPlayFailed under "show_ad" and starts a new load.
     */
    public void showAd() {
        action.action = "show_ad";
        if (rewardVideoAd != null){
            // The listener is attached before showRewardVideoAd is called, so the callbacks from
            // that show reach it.
            rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    action.action = "show_ad";
                    action.extra.put("callbackName", "onRewardedVideoAdPlayStart");
                    ActionCenter.getInstance().responseActionToCaller(action);
                    AdUtils.logEvent("actvity",placementId,"");

                    // Playback start also goes to native responses as a separate action, apart
                    // from the reply to the caller.
                    Action uploadAction = new Action("native-action-upload-info",1);
                    uploadAction.extra = new HashMap<>();
                    uploadAction.extra.put("callbackName", "onRewardedVideoAdPlayStart");
                    ActionCenter.getInstance().dispatchActionToNatvieResponses(uploadAction);
                }
                @Override
                public void onAdVideoBarClick() {
                    action.action = "show_ad";
                    action.extra.put("callbackName", "onRewardedVideoAdPlayClicked");
                    ActionCenter.getInstance().responseActionToCaller(action);
                }

                @Override
                public void onAdClose() {
                    action.action = "show_ad";
                    action.extra.put("callbackName", "onRewardedVideoAdClosed");
                    ActionCenter.getInstance().responseActionToCaller(action);
                    AdUtils.logEvent("close",placementId,"");
                }

                @Override
                public void onVideoComplete() {
                    action.action = "show_ad";
                    action.extra.put("callbackName", "onRewardedVideoAdPlayEnd");
                    ActionCenter.getInstance().responseActionToCaller(action);
                }

                @Override
                public void onVideoError() {
                    // The callbackName is set before the action name here; both are set before
                    // sending, so the reply is the same as in the other callbacks.
                    action.extra.put("callbackName", "onRewardedVideoAdPlayFailed");
                    action.action = "show_ad";
                    ActionCenter.getInstance().responseActionToCaller(action);
                    AdUtils.logEvent("show_fail",placementId,"playError");
                }

                // Left empty; rewards are reported only from onRewardArrived.
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    // Only a verified reward (isRewardValid true) sends onReward and uploads the
                    // eCPM info; a false flag sends nothing.
                    if (isRewardValid){
                        action.action = "show_ad";
                        action.extra.put("callbackName", "onReward");
                        ActionCenter.getInstance().responseActionToCaller(action);
                        AdUtils.logEvent("success",placementId,"");
                        // Any exception while reading eCPM info is printed and swallowed; the
                        // onReward reply has already been sent.
                        try {
                            // A null mediation manager or null eCPM info throws
                            // NullPointerException here. The catch absorbs it, so no upload is
                            // sent in that case.
                            MediationAdEcpmInfo sdkAdInfo = getRewardVideoAd(RewardVideoAd.this).getMediationManager().getShowEcpm();
                            Map<String, Object> data = new HashMap<>();
                            data.put("adTp","groMoreAndroidAdId");
                            data.put("adGameId", AppSDK.getInstance().getAppSDKConfig().GameID);
                            data.put("logType",17);
                            data.put("ecpm", sdkAdInfo.getEcpm());
                            data.put("slotId",sdkAdInfo.getSlotId());
                            data.put("adChannel",sdkAdInfo.getChannel());
                            data.put("SdkName",sdkAdInfo.getSdkName());
                            data.put("channel",AppSDK.getInstance().getAppSDKConfig().Channel);
                            // sysInfo is a JSON string literal, not a nested map.
                            data.put("sysInfo","{\"system\":\"Android\"}");
                            data.put("adUnitId",placementId);
                            data.put("oaId",AppSDK.getInstance().getAppSDKConfig().OAID);
                            data.put("callbackName","onReward");

                            // The upload uses status 1 with data as its extra, separate from the
                            // shared reply.
                            Action uploadAction = new Action("native-action-upload-info",1,data);
                            ActionCenter.getInstance().dispatchActionToNatvieResponses(uploadAction);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSkippedVideo() {
                }
            });
            rewardVideoAd.showRewardVideoAd(AppSDK.getInstance().getActContext());
            // The placement entry is dropped once show has been called, but this object keeps
            // rewardVideoAd.
            AdActionResponse.cachedAds.remove(placementId);
            // Logged right after show is requested, before any interaction callback, and without a
            // placement.
            AdUtils.logEvent("call",null,null);
        }else{
            // The action name is already "show_ad" from the start of this method.
            action.extra.put("callbackName", "onRewardedVideoAdPlayFailed");
            ActionCenter.getInstance().responseActionToCaller(action);
            // loadAd resets the action name to "preload_ad", so the failure reply above must go
            // out first.
            loadAd();
            AdUtils.logEventMessage("show_fail","广告没有ready");
        }
    }

    /**
     * Static accessor for the field; onRewardArrived uses it to reach the mediation manager.
     */
    public static TTRewardVideoAd getRewardVideoAd(RewardVideoAd video) {
        return video.rewardVideoAd;
    }

    /**
     * Returns the ad it was given, not the previous one.
     */
    public static TTRewardVideoAd setRewardVideoAd(RewardVideoAd video,TTRewardVideoAd rewardVideoAd) {
        video.rewardVideoAd = rewardVideoAd;
        return rewardVideoAd;
    }


    /**
     * Releases mediation resources; does nothing when no ad or manager exists. rewardVideoAd is
     * not cleared.
     */
    public void destroy() {
        if (rewardVideoAd != null && rewardVideoAd.getMediationManager() != null){
            rewardVideoAd.getMediationManager().destroy();
        }
    }
}
