package com.evlato.sdk.browser;

/**
 * Page load listener
 */
public interface PageListener {

    /**
     * Page loaded successfully
     */
    void onSuccess();

    /**
     * Page load failed
     */
    void onFailure();

}
