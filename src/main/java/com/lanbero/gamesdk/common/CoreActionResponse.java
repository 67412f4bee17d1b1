/*
 * Registered by AppSDK.init, it answers show_loading and hide_loading with one HUD that it owns,
 * and answers the native-show-dialog native action with an alert on the SDK's Activity.
 */
package com.lanbero.gamesdk.common;

import android.app.AlertDialog;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.BaseActionResponse;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.loading.KProgressHUD;

/**
 * The SDK's own screens: the loading HUD and the plain notice that modules ask for.
 */
public class CoreActionResponse extends BaseActionResponse {
    public KProgressHUD loadingHud;

    @Override
    public String[] getActionNames() {
        return new String[]{"show_loading", "hide_loading"};
    }

    @Override
    public void onAction(Action action) {
        // Any open HUD is dismissed first, so show_loading replaces the HUD instead of stacking a
        // second one, and hide_loading needs no branch of its own.
        if (loadingHud != null) {
            loadingHud.dismiss();
            loadingHud = null;
        }
        if ("show_loading".equals(action.action)) {
            // The label is extra's title, or "" when it is absent or not a string.
            loadingHud = KProgressHUD.create()
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(SafeMap.transformTo(action.extra, "title", ""))
                    .show();
        }
    }

    @Override
    public void onNativeAction(Action action) {
        // Other native actions reach every module and are ignored here; the OK button has no
        // listener and only closes the dialog.
        if ("native-show-dialog".equals(action.action)) {
            new AlertDialog.Builder(AppSDK.getInstance().getActContext())
                    .setTitle(SafeMap.transformTo(action.extra, "title", ""))
                    .setMessage(SafeMap.transformTo(action.extra, "message", ""))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
