/*
 * Glide listener for a video preload request that tells the attached Rx subscriber only about
 * failure. A failed load logs the fragment item's media URL and passes the exception to
 * subscriber.onError, while a successful load only logs. Both callbacks return false, so Glide
 * still does its normal target handling.
 */
package in.fenravo.ui.showVideo;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import common.util.log.Logger;

import rx.Subscriber;

class PreloadListener implements RequestListener<Drawable> {
    final ShowVideoFragment fragment;
    final Subscriber subscriber;

    PreloadListener(ShowVideoFragment fragment, Subscriber subscriber) {
        this.fragment = fragment;
        this.subscriber = subscriber;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                        boolean isFirstResource) {
        Logger.debug("preLoadVideoSource failed " + fragment.fenravoItem.mediaUrl);
        subscriber.onError(e);
        e.printStackTrace();
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                        DataSource dataSource, boolean isFirstResource) {
        Logger.debug("preLoadVideoSource success " + fragment.fenravoItem.mediaUrl);
        // The subscriber gets no onNext or onCompleted from this path.
        return false;
    }
}
