/*
 * A plain bean that fastjson fills through its setters; it serves both as the platform record in
 * LoginData and as the base of EnvCombSdkInfo. Every field is null or false until set.
 */
package com.lanbero.gamesdk.common.beans;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The platform's record of the logged-in user: real-name state, first use, login type and origin.
 */
public class CombSdkInfo {
    private String uniqueId;
    private String birthday;
    private boolean realName;
    private boolean isNewUser;
    private String loginTp;
    private String originalChannel;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isRealName() {
        return realName;
    }

    public void setRealName(boolean realName) {
        this.realName = realName;
    }

    /**
     * Kept out of JSON so the flag is written only once, under the name isNewUser that
     * getIsNewUser gives it and that setIsNewUser reads back.
     */
    @JSONField(serialize = false)
    public boolean isNewUser() {
        return isNewUser;
    }

    /**
     * The getter fastjson serializes; both getters return the same field.
     */
    public boolean getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public String getLoginTp() {
        return loginTp;
    }

    public void setLoginTp(String loginTp) {
        this.loginTp = loginTp;
    }

    public String getOriginalChannel() {
        return originalChannel;
    }

    public void setOriginalChannel(String originalChannel) {
        this.originalChannel = originalChannel;
    }
}
