/*
 * PostRequest reads T from the implementing class's generic interface to know what to parse the
 * reply into.
 */
package com.lanbero.gamesdk.common.network.listener;

/**
 * Gets a request's reply, parsed into T, or its failure. Both run on the UI thread.
 */
public interface OnHttpListener<T> {
    void onSucceed(T result);

    void onFail(Exception e);
}
