/*
 * Main-thread notice of whether the SDK module loaded.
 */
package com.quanorix;

/**
 * Told on the main thread once the SDK module has loaded, or failed to.
 */
public interface ReadyCallback {
    void onReady();

    void onFailed();
}
