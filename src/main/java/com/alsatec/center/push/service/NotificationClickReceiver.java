/*
 * Handles a notification click: rebuilds the stored intent string, launches it, then reports the
 * click with the message id. On Android O and later it reports through PostActionJobService, and
 * on older versions through FPushService. Clicks without a positive id, or with a null or empty
 * intent string, are ignored.
 */
package com.alsatec.center.push.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import common.util.log.Logger;

import java.util.concurrent.TimeUnit;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("onReceive NotificationClickReceiver");
        String intentNF = intent.getStringExtra("intent_nf");
        int id = intent.getIntExtra("id", 0);
        long msgId = intent.getLongExtra("fcm_id", 0);
        if (id > 0 && intentNF != null && !intentNF.equals("")) {
            // fcm_id wins when it is positive; otherwise the notification id is used, e.g. id 7
            // with no fcm_id reports 7.
            if (msgId <= 0) {
                msgId = id;
            }
            Intent msg = com.alsatec.center.push.service.PushMessage2.parseIntent(intentNF);
            // A launch failure is only logged, so the click is still reported below.
            try {
                context.startActivity(msg);
            } catch (ActivityNotFoundException e) {
                Logger.info("Unable to launch. intent=" + intent, e);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // The job id is fixed at 1, so scheduling again before the job runs replaces the
                // pending report.
                JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context, PostActionJobService.class));
                Bundle bundle = new Bundle();
                bundle.putInt("user_action", 100);
                bundle.putLong("msg_id", msgId);

                // Transient extras are not kept across a reboot. A run that finishes asking for a
                // retry is retried with linear backoff starting at 10 minutes.
                builder.setTransientExtras(bundle)
                        // require devices connected to network
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setMinimumLatency(TimeUnit.MILLISECONDS.toMillis(10)) // 10ms
                        .setOverrideDeadline(TimeUnit.MILLISECONDS.toMillis(15)) // 15ms
                        .setBackoffCriteria(TimeUnit.MINUTES.toMillis(10), JobInfo.BACKOFF_POLICY_LINEAR);
                JobInfo userAction = builder.build();
                if (jobScheduler != null) {
                    Logger.info("startScheduler:" + jobScheduler.schedule(userAction));
                }
            } else {
                // Before O, the same msg_id goes to FPushService through an explicit intent; start
                // failures are only printed.
                Intent action = new Intent("android.intent.action.FP_ACTION_NOTIFICATION");
                action.setClass(context, FPushService.class);
                action.putExtra("msg_id", msgId);
                try {
                    context.startService(action);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
