/*
 * The combUser part of LoginData, filled by fastjson through its setters; token and uniqueId stay
 * null and timestamp stays 0 when the reply omits them.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The user as the server returns it for the game.
 */
public class UserInfo {
    private String uniqueId;
    private String token;
    private long timestamp;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
