/*
 * Defines the view actions a page presenter drives: the loading indicator and closing the page.
 */
package com.evlato.sdk.browser;

public interface Contract {
    interface Presenter {
    }

    interface View {
        void showLoading();

        void dismissLoading();

        void finishActivity();
    }
}
