/*
 * Opens a RealNameAuthDialog both for the game's real_name_show_auth action and for the native
 * action native-show-real-name-auth. The whole action is handed to the dialog, so its tag and
 * extra (such as isHiddenClose, which the tests use) carry through.
 */
package com.lanbero.realname;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.BaseActionResponse;
import com.lanbero.realname.dialog.RealNameAuthDialog;

/**
 * The real-name module: opens the real-name dialog for the game or for another module.
 */
public class RealNameActionResponse extends BaseActionResponse {
    private static final RealNameActionResponse instance = new RealNameActionResponse();

    public static RealNameActionResponse getInstance() {
        return instance;
    }

    @Override
    public String[] getActionNames() {
        return new String[]{"real_name_show_auth"};
    }

    @Override
    public void onAction(Action action) {
        new RealNameAuthDialog(action).show();
    }

    @Override
    public void onNativeAction(Action action) {
        if ("native-show-real-name-auth".equals(action.action)) {
            onAction(action);
        }
    }
}
