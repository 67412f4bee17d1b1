/*
 * Each call returns a new PostRequest, so requests share no builder state; only the Activity is
 * passed on.
 */
package com.lanbero.gamesdk.common.network;

import android.app.Activity;

import com.lanbero.gamesdk.common.network.request.PostRequest;

/**
 * Requests to the SDK's server.
 */
public final class EasyHttp {

    /**
     * A POST whose replies run on the given Activity's UI thread.
     */
    public static PostRequest post(Activity lifecycle) {
        return new PostRequest(lifecycle);
    }
}
