/*
 * Plain public fields that the SDK reads directly after AppSDK.init, with no checks. PostRequest
 * joins ServerUrl straight to each API path, and each path starts with a slash, so the address
 * should not end with one.
 */
package com.lanbero.gamesdk.common.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's settings, handed in at the SDK's start.
 */
public class AppSDKConfig {
    public String GameID;
    public String GameTp;
    public String Channel;
    public String OAID;
    public String ipV6;
    /**
     * Whether the anti-addiction notice ends the process.
     */
    public boolean isExitGame;
    /**
     * Defaults to 18 unless the game sets another value.
     */
    public int AddictionAge = 18;
    public boolean AccountStateCanToken;
    public String GameOriginChannel;
    /**
     * The address of the SDK's account and payment server, such as http://127.0.0.1:8080.
     */
    public String ServerUrl;
    /**
     * The game's ad placement id to the ad code id.
     */
    public Map<String, String> AdCodeIds = new HashMap<>();
}
