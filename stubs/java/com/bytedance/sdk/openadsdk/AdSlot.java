/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), an ad service outside this project. It
 * holds only the members that the rewarded-video wrapper calls, and serves the code ids listed in
 * inventory.properties beside it. It compiles with the SDK and is left out of its jar.
 */
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    private String codeId;

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        /**
         * Ignored in this stub; the SDK's builder stores the orientation in the slot.
         */
        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot mediationAdSlot) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
