/*
 * Runs Initialization.init once per process at application start, before any activity is created.
 */
package com.privino.hmbb3000;

import android.app.Application;

import com.quanorix.Initialization;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Initialization.init(this);
    }
}
