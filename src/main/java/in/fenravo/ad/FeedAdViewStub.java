/*
 * Keeps the feed-ad entry points callable while doing nothing, so every caller must handle a null
 * ViewGroup and an unchanged layout; apart from one log line, every parameter, including
 * cardTypeRegistry, is ignored.
 */
package in.fenravo.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

/**
 * 信息流广告视图：各方法都不生成布局，返回 null
 */
public class FeedAdViewStub {

    public static ViewGroup createFeedAdView(Context context,
                                           FenravoADItem adConfig,
                                           int cardTypeRegistry) {
        return null;
    }


    public static ViewGroup inflateFeedAdLayout(Context context,
                                                FenravoADItem fenravoADItem, int cardTypeRegistry) {
        return null;
    }


    public static void bindFeedAdView(Context context, FenravoADItem adModel, ViewGroup feedAdLayout) {
        // do nothing
    }

    public static ViewGroup populateFeedAdView(Context context, FenravoADItem fenravoADItem, ViewGroup feedAdLayout) {
        // The only trace left by this class: the item is logged at debug level before null is
        // returned.
        Logger.d("populateFeedListAdView :" + fenravoADItem);
        return null;
    }
}
