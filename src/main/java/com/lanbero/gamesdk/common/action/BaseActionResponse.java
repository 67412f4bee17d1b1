/*
 * Modules extend this and register with ActionCenter, which calls onAction for their action names
 * and onNativeAction for every native broadcast. The reply helpers build an Action and send it
 * either to the game's listener or to all native listeners, so a module never calls ActionCenter
 * directly.
 */
package com.lanbero.gamesdk.common.action;

import com.lanbero.gamesdk.common.utils.StrUtils;

import java.util.Map;

/**
 * A module of the SDK: takes the game's actions by name, hears native actions, and replies to the
 * game or to the native responses.
 */
public abstract class BaseActionResponse {

    /**
     * The names of the game's actions this module takes.
     */
    public abstract String[] getActionNames();

    /**
     * Called on the thread that called sendAction, for any name the module lists in
     * getActionNames.
     */
    public abstract void onAction(Action action);

    public void onNativeAction(Action action) {
    }

    /**
     * An action without a result is replied as a success.
     */
    public void replyAction(Action action) {
        if (action.meta == null) {
            // Sets meta on the given action itself, using the message of resource code_0, or ""
            // when that resource is absent.
            action.meta = new Action.ActionMeta(0, StrUtils.getString(0));
        }
        ActionCenter.getInstance().responseActionToCaller(action);
    }

    public void replyAction(String name, int tag, Map<String, Object> extra) {
        replyAction(new Action(name, tag, extra));
    }

    public void replyActionSuccess(String name, int tag) {
        replyAction(name, tag, null);
    }

    public void replyActionSuccess(String name, int tag, Map<String, Object> extra) {
        replyAction(name, tag, extra);
    }

    /**
     * Error replies carry no extra; meta is set before the call, so replyAction keeps the given
     * code.
     */
    public void replyActionError(String name, int tag, int code, String msg) {
        Action action = new Action(name, tag);
        action.meta = new Action.ActionMeta(code, msg);
        replyAction(action);
    }

    /**
     * Native replies get no default meta: it stays null unless replyActionErrorToNative sets it.
     */
    public void replyActionToNative(Action action) {
        ActionCenter.getInstance().dispatchActionToNatvieResponses(action);
    }

    public void replyActionToNative(String name, int tag, Map<String, Object> extra) {
        replyActionToNative(new Action(name, tag, extra));
    }

    public void replyActionErrorToNative(String name, int tag, int code, String msg) {
        Action action = new Action(name, tag);
        action.meta = new Action.ActionMeta(code, msg);
        replyActionToNative(action);
    }
}
