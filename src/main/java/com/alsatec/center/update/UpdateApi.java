package com.alsatec.center.update;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * ServerUpdateChecker's client has no call adapter, so the call is a plain Call. The body is a bare
 * UpgradeInfo object, read through its serialized names.
 */
public interface UpdateApi {
    @GET("upgrade/info")
    Call<UpgradeInfo> getUpgradeInfo(@Query("packageName") String packageName,
                                     @Query("versionCode") int versionCode);
}
