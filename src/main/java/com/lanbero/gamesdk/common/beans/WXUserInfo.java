/*
 * A plain bean filled by fastjson from the WeChat profile reply; each field stays null when the
 * reply omits it. encryptUserData is carried as one opaque string and is not decoded here.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The WeChat profile of the logged-in user.
 */
public class WXUserInfo {
    private String userIcon;
    private String userName;
    private String encryptUserData;

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEncryptUserData() {
        return encryptUserData;
    }

    public void setEncryptUserData(String encryptUserData) {
        this.encryptUserData = encryptUserData;
    }
}
