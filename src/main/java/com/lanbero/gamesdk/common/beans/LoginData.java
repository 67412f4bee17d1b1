/*
 * Holds the three parts of one login reply, each filled from the JSON key that matches its setter;
 * a part absent from the reply stays null. combSdkInfo and envCombSdkInfo share the same fields
 * but are parsed separately.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The server's answer to a login.
 */
public class LoginData {
    private UserInfo combUser;
    private CombSdkInfo combSdkInfo;
    private EnvCombSdkInfo envCombSdkInfo;

    public UserInfo getCombUser() {
        return combUser;
    }

    public void setCombUser(UserInfo combUser) {
        this.combUser = combUser;
    }

    public CombSdkInfo getCombSdkInfo() {
        return combSdkInfo;
    }

    public void setCombSdkInfo(CombSdkInfo combSdkInfo) {
        this.combSdkInfo = combSdkInfo;
    }

    public EnvCombSdkInfo getEnvCombSdkInfo() {
        return envCombSdkInfo;
    }

    public void setEnvCombSdkInfo(EnvCombSdkInfo envCombSdkInfo) {
        this.envCombSdkInfo = envCombSdkInfo;
    }
}
