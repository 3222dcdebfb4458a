/*
 * Glide listener for preloading an item's media: a failure is logged with the item's author name
 * and forwarded to the subscriber's onError, while a success is only logged.
 */
package in.fenravo.ui.home;

import android.graphics.drawable.Drawable;

import com.orhanobut.logger.Logger;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import rx.Subscriber;

import in.fenravo.bean.FenravoItem;

class VideoPreloadListener implements RequestListener<Drawable> {

    final FenravoItem item;
    final Subscriber callback;

    VideoPreloadListener(FenravoRecommendFragment fragment, FenravoItem item, Subscriber callback) {
        this.item = item;
        this.callback = callback;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        Logger.d("preLoadVideoSource failed " + item.authorName);
        callback.onError(e);
        e.printStackTrace();
        // Returning false leaves the event unhandled, so Glide still delivers it to the target as
        // usual; onResourceReady does the same.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Logger.d("preLoadVideoSource success " + item.authorName);
        return false;
    }
}
