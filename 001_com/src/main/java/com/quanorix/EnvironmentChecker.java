/*
 * Finds the calling process's pid among the running app processes and returns true only if that
 * entry's name equals the package name.
 */
package com.quanorix;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * The SDK runs only in the app's main process (the one named after the package).
 */
public class EnvironmentChecker {

    public static boolean check(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // No activity service, no process list or no matching pid all give false.
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
