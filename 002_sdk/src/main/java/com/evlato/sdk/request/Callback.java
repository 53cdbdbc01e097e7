/*
 * Two-way result of one request: the response body on success, and a message and code otherwise.
 */
package com.evlato.sdk.request;

/**
 * Result of a request, delivered on the main thread.
 */
public interface Callback {
    void onSuccess(String result);

    void onFailure(String message, int code);
}
