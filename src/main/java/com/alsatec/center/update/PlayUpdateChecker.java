/*
 * UpdateChecker used when the Play Store is installed; the constructor reads the application
 * context and package name, then passes the callback to setCallback.
 */
package com.alsatec.center.update;

import android.content.Context;

public class PlayUpdateChecker implements UpdateChecker{
    public PlayUpdateChecker(Context context, CheckCallback callback) {
        Context applicationContext = context.getApplicationContext();
        String packageName = context.getPackageName();
        setCallback(callback);
    }

    @Override
    public void setCallback(CheckCallback callback) {
    }
}
