/*
 * One eager singleton that holds a name-to-module map and a list of native listeners. AppSDK.init
 * calls init and then registers each module. sendAction looks up a module by the action's name,
 * modules answer the game through responseActionToCaller, and dispatchActionToNatvieResponses
 * broadcasts to every native listener.
 */
package com.lanbero.gamesdk.common.action;

import com.lanbero.gamesdk.common.logs.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes actions: the game's to the module registered for their name, replies to the game's
 * listener, and native actions to every registered native response.
 */
public class ActionCenter {
    public static final String TAG = "ActionCenter";

    private static final ActionCenter instance = new ActionCenter();

    private ActionListener caller;
    /**
     * One module per name; registering a name again replaces the earlier module.
     */
    private final Map<String, BaseActionResponse> actionResponses = new HashMap<>();
    private final List<ActionListener> nativeResponses = new ArrayList<>();

    public static ActionCenter getInstance() {
        return instance;
    }

    /**
     * Keeps the game's reply listener and drops the registrations of an earlier start.
     */
    public void init(ActionListener caller) {
        this.caller = caller;
        actionResponses.clear();
        nativeResponses.clear();
    }

    public void registerActionResponse(BaseActionResponse response) {
        for (String name : response.getActionNames()) {
            actionResponses.put(name, response);
        }
        // Every registered module also hears all native actions through its onNativeAction, in
        // registration order.
        nativeResponses.add(response::onNativeAction);
    }

    /**
     * A listener for native actions: the channel modules outside the SDK, or the game.
     */
    public void addNativeResponse(ActionListener response) {
        nativeResponses.add(response);
    }

    public void sendAction(Action action) {
        BaseActionResponse response = actionResponses.get(action.action);
        if (response == null) {
            Log.e(TAG, "no module takes " + action.action);
            return;
        }
        response.onAction(action);
    }

    public void responseActionToCaller(Action action) {
        // Replies sent before init, or after init with a null listener, are dropped.
        if (caller != null) {
            caller.onAction(action);
        }
    }

    public void dispatchActionToNatvieResponses(Action action) {
        // Iterates a copy, so a listener may add native responses during dispatch without a
        // ConcurrentModificationException; responses added this way join from the next dispatch.
        for (ActionListener response : new ArrayList<>(nativeResponses)) {
            response.onAction(action);
        }
    }
}
