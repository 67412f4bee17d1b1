/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), an ad service outside this project. It
 * holds only the members that the rewarded-video wrapper calls, and serves the code ids listed in
 * inventory.properties beside it. It compiles with the SDK and is left out of its jar.
 */
package com.bytedance.sdk.openadsdk.mediation.manager;

/**
 * The eCPM of the ad that was shown, and the slot and network that filled it.
 */
public class MediationAdEcpmInfo {
    private final String ecpm;
    private final String slotId;

    public MediationAdEcpmInfo(String ecpm, String slotId) {
        this.ecpm = ecpm;
        this.slotId = slotId;
    }

    public String getEcpm() {
        return ecpm;
    }

    public String getSlotId() {
        return slotId;
    }

    /**
     * Fixed in this stub; the SDK names the ad network that filled the slot.
     */
    public String getChannel() {
        return "stand-in";
    }

    public String getSdkName() {
        return "stand-in";
    }
}
