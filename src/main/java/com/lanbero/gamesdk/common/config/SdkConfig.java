/*
 * Rebuilt by each AppSDK.init; both flags start false until they are set.
 */
package com.lanbero.gamesdk.common.config;

/**
 * What the SDK finds at run time.
 */
public class SdkConfig {
    public boolean isWeChatInstalled;
    /**
     * Set by the one-key login module once it is ready.
     */
    public boolean isOneKeyInited;
}
