/*
 * Carries an IAppPay.startPay outcome back to the caller.
 */
package com.iapppay.interfaces.callback;

/**
 * Stand-in for iAppPay's result callback: resultCode 0 is paid, anything else is not.
 */
public interface IPayResultCallback {
    void onPayResult(int resultCode, String signValue, String resultInfo);
}
