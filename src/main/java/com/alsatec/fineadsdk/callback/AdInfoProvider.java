package com.alsatec.fineadsdk.callback;

import android.content.Context;
import android.widget.ImageView;

/**
 * Source of the base URL, user agent, device id and head info for ad action reports, and of ad
 * image loading.
 */
public interface AdInfoProvider {
   String getBaseUrl();

    String getDeviceId(Context context);

    String getUserAgent(Context context);

    String getHeadInfo(Context context);

    void loadImage(ImageView imageView, String url);

}
