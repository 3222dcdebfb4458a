/*
 * A bound service whose binder hands out the running instance through getService, so a client in
 * the same process can call Service methods on it directly; apart from logging bind and destroy it
 * does nothing by itself.
 */
package com.alsatec.center.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import common.util.log.Logger;

public class FPushDaemonService extends Service {

    private static final String TAG = "FP.DaemonService";

    public FPushDaemonService() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        Logger.log(TAG, "FPushDaemonService: onBind()");
        return new DaemonBinder();
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "FPushDaemonService: onDestroy()");
        super.onDestroy();
    }

    public class DaemonBinder extends Binder {
        public FPushDaemonService getService() {
            // 返回Service对象
            return FPushDaemonService.this;
        }
    }
}
