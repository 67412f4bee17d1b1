/*
 * Has a single method, so the game or a module can pass a lambda.
 */
package com.lanbero.gamesdk.common.action;

/**
 * Takes an action: the game's reply listener, or a native response.
 */
public interface ActionListener {
    void onAction(Action action);
}
