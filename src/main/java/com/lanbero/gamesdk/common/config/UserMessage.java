/*
 * Rebuilt empty by each AppSDK.init; platformId stays null until it is set.
 */
package com.lanbero.gamesdk.common.config;

/**
 * The logged-in user as the SDK knows it.
 */
public class UserMessage {
    private String platformId;

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }
}
