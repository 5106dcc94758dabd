/*
 * Pairs a refresh token with the callback to answer once that refresh ends; both are fixed when
 * the node is constructed.
 */
package com.qualerix.mobile.lib.xbase.account.event;

import com.qualerix.mobile.lib.xbase.account.callback.IRefreshTokenCallback;

/**
 * One waiting refresh request of RefreshTokenQueue.
 */
public class EventRefreshNode {
    /**
     * Kept as the value given when the node was queued, so later writes to the stored token do not
     * change it.
     */
    private final String refreshToken;
    private final IRefreshTokenCallback callback;

    public EventRefreshNode(String refreshToken, IRefreshTokenCallback callback) {
        this.refreshToken = refreshToken;
        this.callback = callback;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public IRefreshTokenCallback getCallback() {
        return callback;
    }
}
