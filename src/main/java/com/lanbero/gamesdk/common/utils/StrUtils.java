/*
 * Both reads look up resources through AppSDK's Activity, so they need AppSDK.init first.
 * getString(7) looks for code_7; a missing name makes getIdentifier return 0, which gives "".
 */
package com.lanbero.gamesdk.common.utils;

import android.content.Context;

import com.lanbero.gamesdk.common.AppSDK;

/**
 * Strings of the SDK's resources.
 */
public class StrUtils {

    /**
     * The message of a reply code: the string resource code_&lt;code&gt;.
     */
    public static String getString(int code) {
        return getResourceString("code_" + code);
    }

    /**
     * The string resource of that name, or "" when there is none.
     */
    public static String getResourceString(String name) {
        Context context = AppSDK.getInstance().getActContext();
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
