/*
 * Activity base whose getActivity returns the activity itself.
 */
package com.evlato.sdk.base;

import android.app.Activity;

public class BaseActivity extends Activity {

    public Activity getActivity() {
        return this;
    }
}
