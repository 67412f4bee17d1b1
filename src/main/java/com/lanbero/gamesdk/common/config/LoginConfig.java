/*
 * Built by the game and handed to AppSDK.init; the order list is fixed at construction, while the
 * two display flags can be changed later.
 */
package com.lanbero.gamesdk.common.config;

import java.util.List;

/**
 * The login types the game offers, in order, such as "app-oppo", and how the login dialog shows.
 */
public class LoginConfig {
    /**
     * The caller's list itself, not a copy, so later changes to it show through.
     */
    private final List<String> loginOrderConfig;
    /**
     * Defaults to true; dialogHiddenClose defaults to false.
     */
    private boolean showOtherLoginView = true;
    private boolean dialogHiddenClose;

    public LoginConfig(List<String> loginOrderConfig) {
        this.loginOrderConfig = loginOrderConfig;
    }

    public List<String> getLoginOrderConfig() {
        return loginOrderConfig;
    }

    public boolean isShowOtherLoginView() {
        return showOtherLoginView;
    }

    public void setShowOtherLoginView(boolean showOtherLoginView) {
        this.showOtherLoginView = showOtherLoginView;
    }

    public boolean isDialogHiddenClose() {
        return dialogHiddenClose;
    }

    public void setDialogHiddenClose(boolean dialogHiddenClose) {
        this.dialogHiddenClose = dialogHiddenClose;
    }
}
