/*
 * Job that posts a notification-click action to the server. onStartJob reads the action and
 * message id from the transient extras and the account id from social_prefs. sendUserAction posts
 * them through the shared MessageModel and ends the job when the reply or error arrives.
 */
package com.alsatec.center.push.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.Bundle;

import app.push.PushManager;
import app.magic.SharedPrefsUtil;
import common.util.log.Logger;

import rx.android.schedulers.AndroidSchedulers;

@TargetApi(Build.VERSION_CODES.O)
public class PostActionJobService extends JobService {
    private JobParameters jobParams;

    private void sendUserAction(final int accountId, int action, final long msgId) {
        PushManager.init(this);
        // Success ends the job for good; an error asks the scheduler to retry under the job's
        // backoff.
        MessageModel.getInstance(this).postUserAction(msgId, action, accountId).observeOn(AndroidSchedulers.mainThread()).subscribe(
                serverResponse -> {
                    Logger.info("postUserAction success : " + serverResponse.getStatus());
                    jobFinished(jobParams, false);
                },
                throwable -> {
                    Logger.error("postUserAction failed " + throwable);
                    jobFinished(jobParams, true);
                });
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Bundle bundle = params.getTransientExtras();
        jobParams = params;
        int accountId = SharedPrefsUtil.getIntMultiProcess(this, "social_prefs", "user_id", 0);
        int userAction = bundle.getInt("user_action", 0);
        long msgId = bundle.getLong("msg_id", 0);

        Logger.info(" onStartJob : accountId :" + accountId + " action:"
                + userAction + " msgId:" + msgId);

        // Nothing is posted when msg_id is missing or not positive.
        if (msgId > 0) {
            sendUserAction(accountId, userAction, msgId);
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means an interrupted run is not rescheduled.
        return false;
    }
}
