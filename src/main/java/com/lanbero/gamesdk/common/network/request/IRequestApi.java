package com.lanbero.gamesdk.common.network.request;

/**
 * One API of the SDK's server.
 */
public interface IRequestApi {
    /**
     * Its path on the server.
     */
    String getApi();
}
