package com.alsatec.fineadsdk.callback;

import android.content.Context;
import android.widget.ImageView;

/**
 * Source of the SDK name, channel, user id and app key, and of ad image loading.
 */
public interface AdInfoProvider {
   String getSdkName();

    String getChannel(Context context);

    String getUserId(Context context);

    String getAppKey(Context context);

    void loadImage(ImageView imageView, String url);

}
