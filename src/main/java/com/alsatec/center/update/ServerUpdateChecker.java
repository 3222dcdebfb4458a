/*
 * UpdateChecker used without the Play Store. The constructor builds a Retrofit client on
 * AppConfig's base URL with a Gson converter, creates an UpdateApi proxy from it, then passes the
 * callback to setCallback.
 */
package com.alsatec.center.update;

import android.content.Context;

import app.config.AppConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServerUpdateChecker implements UpdateChecker{
    private Retrofit retrofit;
    public ServerUpdateChecker(Context context, CheckCallback callback) {
        Context applicationContext = context.getApplicationContext();
        retrofit = new Retrofit.Builder().baseUrl(AppConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        UpdateApi updateApi = retrofit.create(UpdateApi.class);
        setCallback(callback);
    }

    @Override
    public void setCallback(CheckCallback callback) {

    }
}
