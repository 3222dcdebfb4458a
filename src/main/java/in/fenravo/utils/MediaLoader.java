/*
 * Static helpers that load remote and local images and GIFs into views or caller targets through
 * BpgGlide, and save fetched media under StoragePaths.fenravoPicturesDir. Every URL display and
 * preload method except loadImageWithCallback first passes the address through resolveUrl, which
 * returns a plain path or a GlideUrl built by App. Results reach a LoadCallback from Glide request
 * listeners, while an ImageViewTarget subclass puts the bitmap on the view. The save methods wrap
 * blocking downloads in RxJava Observables; saveFenravoItem picks one of them by item type, and
 * saveMediaWithProgressDialog drives a ProgressAlertDialog from ProgressManager messages.
 * loadSourceGif and saveMediaWithProgressDialog replace the GlideUrl loader in the shared Glide
 * registry, which affects every later request on that Glide instance.
 */
package in.fenravo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.MessageEvent;
import in.fenravo.bpg.BpgGlide;
import in.fenravo.progress.ProgressDrawable;
import in.fenravo.progress.ProgressManager;
import in.fenravo.c.g.BlurTransformation;
import in.fenravo.gp.R;
import in.fenravo.widget.ProgressAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * All members are static and the class keeps no fields, so calls share nothing but the Glide
 * instance, its caches and its registry.
 */
public class MediaLoader {

    public static void initialize() {
    }

    /**
     * Callback for the loaders below. size is the bitmap's full bounds in some methods and null in
     * others (original, file, placeholder and preload-source loads), so implementations must
     * accept null. resource is the loaded Bitmap or, for animated loads, the drawable resource.
     */
    public interface LoadCallback {
        /**
         * In loadSourceGif, size is the GIF drawable's bounds from copyBounds, not a bitmap's
         * pixel size.
         */
        void onLoaded(Rect size, Object resource);

        /**
         * Only loaders with a RequestListener call this; loadOriginalBitmap and loadFileOriginal
         * use a SimpleTarget and never report failure.
         */
        void onLoadFailed();
    }

    /**
     * Unlike the other URL loaders, imageUrl goes to Glide unchanged, without resolveUrl, so a
     * .bpg URL is not routed through App.buildVideoSource. Glide's own ImageView target shows the
     * bitmap, and the listener only reports it.
     */
    public static void loadImageWithCallback(Context context, ImageView imageView, String imageUrl, final LoadCallback callback, int placeholder, int error) {
        com.orhanobut.logger.Logger.d("loadHighLevel url:" + imageUrl);
        BpgGlide
                .with(context)
                .asBitmap()
                .load(imageUrl)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(placeholder)
                        .error(error))
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                        // Returning false lets Glide go on to show the error drawable on the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // The bitmap is the one Glide decoded for this view, so the Rect may be
                        // smaller than the source image; a 640x480 result gives Rect(0, 0, 640,
                        // 480).
                        Rect size = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        if (callback != null) {
                            callback.onLoaded(size, bitmap);
                        }
                        // Returning false leaves the bitmap to the ImageView target so it is still
                        // displayed.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * A SimpleTarget built with no size asks Glide for the original dimensions, so the bitmap is
     * not scaled to the view; the method sets it on imageView itself. SimpleTarget ignores the
     * placeholder and failure, so on error the view keeps whatever it already showed.
     */
    public static void loadOriginalBitmap(Context context, final ImageView imageView, String imageUrl, final LoadCallback callback, int placeholder) {
        com.orhanobut.logger.Logger.d("loadOrigBitmap url:" + imageUrl);
        BpgGlide
                .with(context)
                .asBitmap()
                .load(resolveUrl(imageUrl))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(placeholder))
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // Only a non-null bitmap reaches the view and the callback.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            if (callback != null) {
                                callback.onLoaded(null, bitmap);
                            }
                        }
                    }
                });
    }

    /**
     * priority orders this request against others Glide has queued, and the cross-fade blends from
     * the placeholder into the loaded bitmap. Display goes through a custom ImageViewTarget, so
     * the view only ever gets a live bitmap or null.
     */
    public static void loadThumbBitmap(Context context, final ImageView imageView, final String imageUrl, final LoadCallback callback, int placeholder, int error, com.bumptech.glide.Priority priority) {
        com.orhanobut.logger.Logger.d("loadThumBitmap url:" + imageUrl + " " + resolveUrl(imageUrl));
        BpgGlide
                .with(context)
                .asBitmap()
                .load(resolveUrl(imageUrl))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(placeholder)
                        .priority(priority)
                        .error(error))
                .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade())
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        com.orhanobut.logger.Logger.d("loadThumBitmap " + e.getMessage() + " " + imageUrl);
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            // The Rect is built only when a callback will receive it.
                            Rect size = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            callback.onLoaded(size, bitmap);
                        }
                        return false;
                    }
                })
                .into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {

                    // When Glide clears this request, as when another load targets the same view,
                    // the view drops the bitmap so it holds no reference to one Glide may reuse.
                    @Override
                    public void onLoadCleared(Drawable drawable) {
                        if (imageView != null) {
                            imageView.setImageBitmap(null);
                        }
                    }

                    @Override
                    protected void setResource(Bitmap bitmap) {
                        if (imageView != null && bitmap != null && !bitmap.isRecycled()) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
    }

    /**
     * Same pipeline as loadThumbBitmap but with no priority, no error drawable and no cross-fade;
     * on failure the placeholder stays up.
     */
    public static void loadBitmap(Context context, final ImageView imageView, String imageUrl, final LoadCallback callback, int placeholder) {
        com.orhanobut.logger.Logger.d("load url:" + imageUrl);
        BpgGlide
                .with(context)
                .asBitmap()
                .load(resolveUrl(imageUrl))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(placeholder))
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        Rect size = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        if (callback != null) {
                            callback.onLoaded(size, bitmap);
                        }
                        return false;
                    }
                })
                .into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                        if (imageView != null) {
                            imageView.setImageBitmap(null);
                        }
                    }

                    @Override
                    protected void setResource(Bitmap bitmap) {
                        if (imageView != null && bitmap != null && !bitmap.isRecycled()) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
    }

    /**
     * The caller's Target decides the requested size and what is done with the bitmap; the
     * listener's own target parameter shadows this argument inside the listener.
     */
    public static void loadIntoTarget(Context context, final Target target, String imageUrl, final LoadCallback callback, int placeholder) {
        com.orhanobut.logger.Logger.d("load url:" + imageUrl);
        BpgGlide
                .with(context)
                .asBitmap()
                .load(resolveUrl(imageUrl))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(placeholder))
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        Rect size = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        if (callback != null) {
                            callback.onLoaded(size, bitmap);
                        }
                        return false;
                    }
                })
                .into(target);
    }

    /**
     * No cache options are applied, so Glide's defaults hold, and the listener only returns false
     * on both paths.
     */
    public static void loadFileBitmap(Context context, final ImageView imageView, File imageFile) {
        BpgGlide
                .with(context)
                .asBitmap()
                .load(imageFile)
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                        if (imageView != null) {
                            imageView.setImageBitmap(null);
                        }
                    }

                    @Override
                    protected void setResource(Bitmap bitmap) {
                        if (imageView != null && bitmap != null && !bitmap.isRecycled()) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
    }

    /**
     * Same as loadOriginalBitmap but for a local file: original size, no placeholder, and no call
     * on failure.
     */
    public static void loadFileOriginal(Context context, final ImageView imageView, File imageFile, final LoadCallback callback) {
        BpgGlide
                .with(context)
                .asBitmap()
                .load(imageFile)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            if (callback != null) {
                                callback.onLoaded(null, bitmap);
                            }
                        }
                    }
                });
    }

    /**
     * BlurTransformation runs on the decoded bitmap before display. With DiskCacheStrategy.ALL
     * both the downloaded data and the blurred result are cached, so loadThumbBitmap on the same
     * URL can reuse the download.
     */
    public static void loadBlurThumBitmap(Context context, final ImageView imageView, final String imageUrl, final LoadCallback callback, int placeholder, int error, com.bumptech.glide.Priority priority) {
        com.orhanobut.logger.Logger.d("loadBlurThumBitmap url:" + imageUrl);
        BpgGlide
                .with(context)
                .asBitmap()
                .load(resolveUrl(imageUrl))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(placeholder)
                        .priority(priority)
                        .error(error)
                        .transform(new BlurTransformation(context)))
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            Rect size = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            callback.onLoaded(size, bitmap);
                        }
                        return false;
                    }
                })
                .into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                        if (imageView != null) {
                            imageView.setImageBitmap(null);
                        }
                    }

                    @Override
                    protected void setResource(Bitmap bitmap) {
                        if (imageView != null && bitmap != null && !bitmap.isRecycled()) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
    }

    /**
     * Downloads videoUrl into fenravoPicturesDir under fileName. If that file already exists it is
     * emitted at once and no request is made.
     */
    public static Observable<File> saveVideo(final Context context, final String videoUrl, final String fileName) {
        // The body runs once per subscription on a fresh thread, so two subscribers download
        // twice.
        return Observable.<File>create(subscriber -> {
            File saveFile = new File(StoragePaths.fenravoPicturesDir, fileName);
            if (saveFile.exists()) {
                subscriber.onNext(saveFile);
                subscriber.onCompleted();
                return;
            }
            try {
                Request request = new Request.Builder().url(videoUrl).build();
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Only the connect timeout is set here; the read and write timeouts are OkHttp's
                // defaults.
                builder.connectTimeout(10, TimeUnit.SECONDS);
                // execute blocks this worker thread until the response headers arrive.
                Response response = FirebasePerfOkHttpClient.execute(builder.build().newCall(request));
                // A non-2xx status closes the body and throws; the outer catch turns that into
                // onError.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected response code " + response.code());
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    saveFile.getParentFile().mkdirs();
                    fos = new FileOutputStream(saveFile, true);
                    // Copies the stream 2048 bytes at a time until read returns -1.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                } catch (Exception e) {
                    common.util.log.Logger.error(e);
                    // A partial file is deleted because the exists check above would otherwise
                    // emit it as complete on the next call.
                    saveFile.delete();
                    throw new IOException(e);
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                    // The response body is closed on success and failure alike, after the output
                    // stream.
                    response.body().close();
                }
                com.orhanobut.logger.Logger.d("saveVideo saveFile:" + saveFile);
                // The saved file is passed to CommonUtils.notifyMediaScanner before it is emitted.
                CommonUtils.notifyMediaScanner(context, saveFile);
                subscriber.onNext(saveFile);
            } catch (IOException e) {
                e.printStackTrace();
                common.util.log.Logger.error(e);
                subscriber.onError(e);
            }
            subscriber.onCompleted();
        })
                .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    public static void loadSourceGif(Context context, final ImageView imageView, ProgressDrawable progressDrawable, String imageUrl, final LoadCallback callback) {
        com.orhanobut.logger.Logger.d("loadSourceGif url:" + imageUrl);
        // The view's current drawable serves as placeholder and error image, so the picture
        // already shown stays up while the GIF downloads and if it fails.
        Drawable placeholder = imageView.getDrawable();
        if (progressDrawable != null) {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // Looper thread such as the main thread. Each message sets the drawable's level from
            // arg1 and its maximum from arg2.
            ProgressManager.getInstance(context)
                    .register(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (progressDrawable != null) {
                                progressDrawable.setLevel(msg.arg1);
                                progressDrawable.setMaxProgress(msg.arg2);
                            }
                        }
                    });
        }
        BpgGlide
                .with(context)
                .asGif()
                .load(resolveUrl(imageUrl))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
                        .placeholder(placeholder)
                        .error(placeholder))
                .listener(new RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
                        com.orhanobut.logger.Logger.d("onLoadFailed GlideException:" + e);
                        // Replaces the loader Glide uses to fetch GlideUrl models as streams with
                        // a fresh OkHttpUrlLoader.Factory; this is registry state shared by all
                        // later requests.
                        BpgGlide.getGlide(context).getRegistry()
                                .replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        BpgGlide.getGlide(context).getRegistry()
                                .replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
                        if (callback != null) {
                            // The drawable itself is passed as resource, so callers receive a
                            // GifDrawable here, not a Bitmap.
                            callback.onLoaded(resource.copyBounds(), resource);
                        }
                        return false;
                    }
                })
                .into(new com.bumptech.glide.request.target.ImageViewTarget<com.bumptech.glide.load.resource.gif.GifDrawable>(imageView) {

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        com.orhanobut.logger.Logger.d(" onLoadCleared " + placeholder + " " + imageView);
                        if (imageView != null) {
                            imageView.setImageDrawable(null);
                        }
                    }

                    @Override
                    protected void setResource(com.bumptech.glide.load.resource.gif.GifDrawable resource) {
                        // There is no null check here, unlike the bitmap targets.
                        imageView.setImageDrawable(resource);
                    }
                });
        // These starting values are set after the request is queued, so they show until the first
        // progress message arrives.
        if (progressDrawable != null) {
            progressDrawable.setLevel(3);
            progressDrawable.setMaxProgress(100L);
        }
    }

    /**
     * Returns the input unchanged when it is null, empty or an absolute path, and otherwise a
     * GlideUrl. For example, ".../image_bpg/a.bpg" goes to buildVideoSource with "image_bpg",
     * while ".../a.jpg" goes to buildSourceWithHeaders.
     */
    public static Object resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // The path is returned as a String so Glide loads it as a local file.
        if (url.startsWith("/")) {
            return url; // file path
        }
        com.bumptech.glide.load.model.GlideUrl dataSource = null;
        if (url.endsWith(".bpg")) {
            // The markers are tested in order, so a URL containing both image_bpg and gif_bpg is
            // treated as image_bpg.
            if (url.contains("image_bpg")) {
                // image
                dataSource = App.getInstance().buildVideoSource(url, "image_bpg");
            } else if (url.contains("gif_bpg")) {
                // gif
                dataSource = App.getInstance().buildVideoSource(url, "gif_bpg");
            } else if (url.contains("video_bpg")) {
                // video
                dataSource = App.getInstance().buildVideoSource(url, "video_bpg");
            }
        }
        // Covers non-.bpg URLs, .bpg URLs with none of the three markers, and a null return from
        // buildVideoSource.
        if (dataSource == null) {
            dataSource = App.getInstance().buildSourceWithHeaders(url);
        }
        return dataSource;
    }

    /**
     * Cancels any request on target and releases its resource; for a target like the one built in
     * loadSourceGif this runs its onLoadCleared, which empties the view.
     */
    public static void clearGifTarget(final Context context, final Target<com.bumptech.glide.load.resource.gif.GifDrawable> target) {
        BpgGlide
                .with(context)
                .clear(target);
    }

    /**
     * The same drawable, R.drawable.nt, serves as placeholder and error image, so callers pass
     * neither. The callback gets a null size.
     */
    public static void loadPlaceholderBitmap(Context context, final ImageView imageView, String imageUrl, final LoadCallback callback) {
        BpgGlide
                .with(context)
                .asBitmap()
                .load(resolveUrl(imageUrl))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.nt)
                        .error(R.drawable.nt))
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoaded(null, bitmap);
                        }
                        return false;
                    }
                })
                .into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                        if (imageView != null) {
                            imageView.setImageBitmap(null);
                        }
                    }

                    @Override
                    protected void setResource(Bitmap bitmap) {
                        if (imageView != null && bitmap != null && !bitmap.isRecycled()) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
    }

    /**
     * Same as loadFileBitmap but reports the result, with a null size, or the failure to callback.
     */
    public static void loadFileBitmapWithCallback(Context context, final ImageView imageView, File imageFile, final LoadCallback callback) {
        BpgGlide
                .with(context)
                .asBitmap()
                .load(imageFile)
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoaded(null, bitmap);
                        }
                        return false;
                    }
                })
                .into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                        if (imageView != null) {
                            imageView.setImageBitmap(null);
                        }
                    }

                    @Override
                    protected void setResource(Bitmap bitmap) {
                        if (imageView != null && bitmap != null && !bitmap.isRecycled()) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
    }

    /**
     * No listener or options, so Glide's defaults and its standard ImageView target apply.
     */
    public static void loadLocalGif(Context context, final ImageView imageView, File imageFile) {
        com.orhanobut.logger.Logger.d("loadLocalGif imageFile:" + imageFile);
        BpgGlide
                .with(context)
                .asGif()
                .load(imageFile)
                .into(imageView);
    }

    /**
     * Fetches and decodes without a view, caching only the decoded resource, so a later load with
     * matching options can be served from it. Nothing is displayed; the bitmap only reaches the
     * callback.
     */
    public static void preloadSourceBitmap(Context context, String imageUrl, final LoadCallback callback, com.bumptech.glide.Priority priority) {
        com.orhanobut.logger.Logger.d("preloadSourceBitmap url:" + imageUrl);
        BpgGlide
                .with(context)
                .asBitmap()
                .load(resolveUrl(imageUrl))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                        .priority(priority))
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoaded(null, bitmap);
                        }
                        return false;
                    }
                })
                .preload();
    }

    /**
     * Warms the cache with the blurred result, with no view involved. The placeholder and error
     * drawables are set, but with no view attached nothing shows them.
     */
    public static void preloadBlurBitmap(Context context, String imageUrl, final LoadCallback callback, int placeholder, int error) {
        BpgGlide
                .with(context)
                .asBitmap()
                .load(resolveUrl(imageUrl))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .placeholder(placeholder)
                        .error(error)
                        .transform(new BlurTransformation(context)))
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            Rect size = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            callback.onLoaded(size, bitmap);
                        }
                        return false;
                    }
                })
                .preload();
    }

    /**
     * Downloads the image at its original size and writes it to saveDirPath/saveFileName on a new
     * thread. The URL is used as is, without resolveUrl.
     */
    public static Observable<File> saveImageFromUrl(final Context context, final String imageUrl, final String saveDirPath, final String saveFileName) {
        return Observable.<File>create(subscriber -> {
            File saveFile = null;
            try {
                Bitmap bitmap = BpgGlide.with(context)
                        .asBitmap()
                        .load(imageUrl)
                        .submit().get();
                if (bitmap != null) {
                    saveFile = CommonUtils.saveBitmapToSdcard(saveDirPath, saveFileName, bitmap);
                    if (saveFile != null) {
                        CommonUtils.notifyMediaScanner(context, saveFile);
                    }
                }
                // A null bitmap, or a null result from saveBitmapToSdcard, is still emitted, as
                // null.
                subscriber.onNext(saveFile);
            } catch (InterruptedException e) {
                e.printStackTrace();
                common.util.log.Logger.error(e);
                subscriber.onError(e);
            } catch (ExecutionException e) {
                e.printStackTrace();
                common.util.log.Logger.error(e);
                subscriber.onError(e);
            }
            subscriber.onCompleted();
        })
                .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    /**
     * The future's result is cast to File and copied into fenravoPicturesDir. A null future or a
     * null copy result still ends in onNext, then with null.
     */
    public static Observable<File> saveGifFromUrl(Context context, String url, String filename) {
        return Observable.<File>create(subscriber -> {
            File saveFile = null;
            try {
                Future futureTarget = BpgGlide.with(context)
                        .load(url)
                        .downloadOnly(
                                Integer.MIN_VALUE,
                                Integer.MIN_VALUE
                        );
                if (futureTarget != null) {
                    // get() blocks until Glide has the source file in its disk cache and returns
                    // that cached file.
                    File target = (File) futureTarget.get();
                    saveFile = CommonUtils.copyFileToSdcard(StoragePaths.fenravoPicturesDir, filename, target);
                    com.orhanobut.logger.Logger.d("saveGif saveFile:" + saveFile);
                    if (saveFile != null) {
                        CommonUtils.notifyMediaScanner(context, saveFile);
                    }
                }
                subscriber.onNext(saveFile);
            } catch (InterruptedException e) {
                e.printStackTrace();
                common.util.log.Logger.error(e);
                subscriber.onError(e);
            } catch (ExecutionException e) {
                e.printStackTrace();
                common.util.log.Logger.error(e);
                subscriber.onError(e);
            }
            subscriber.onCompleted();
        })
                .subscribeOn(rx.schedulers.Schedulers.newThread());
    }

    /**
     * Saves one item's media to the pictures directory and reports on the main thread. Without
     * storage permission it records the item on the activity, requests the permission under code
     * 116 and returns without saving.
     */
    public static void saveFenravoItem(final BaseActivity baseActivity, FenravoItem fenravoItem, Action1<File> onSuccess, Action1<Throwable> onError) {
        if (!EasyPermissions.hasPermissions(baseActivity, AppConstants.storagePermissions)) {
            // Called before the request so the activity holds the item when the permission result
            // arrives.
            baseActivity.setPermissionCache(fenravoItem, 0);
            EasyPermissions.requestPermissions(baseActivity, baseActivity.getString(R.string.permisison_request_msg), 116, AppConstants.storagePermissions);
            return;
        }
        Observable<File> saveTask = null;
        // Multi-image types are tested first, so such a type takes this branch even if it is also 13, 5
        // or 3. This branch and type 13 save the preview original; the other branches use
        // mediaUrlOriginal.
        if (AppConstants.isMultiImageType(fenravoItem.fenravoType)) {
            String url = fenravoItem.mediaPreUrlOriginal;
            String fileName = CommonUtils.getFileName(url);
            saveTask = MediaLoader.saveImageFromUrl(baseActivity, url, StoragePaths.fenravoPicturesDir, fileName);
        } else if (fenravoItem.fenravoType == 13) {
            String url = fenravoItem.mediaPreUrlOriginal;
            String fileName = CommonUtils.getFileName(url);
            saveTask = MediaLoader.saveImageFromUrl(baseActivity, url, StoragePaths.fenravoPicturesDir, fileName);
        } else if (fenravoItem.fenravoType == 5) {
            String url = fenravoItem.mediaUrlOriginal;
            String fileName = CommonUtils.getFileName(url);
            saveTask = MediaLoader.saveVideo(baseActivity, url, fileName);
        } else if (fenravoItem.fenravoType == 3) {
            String url = fenravoItem.mediaUrlOriginal;
            String fileName = CommonUtils.getFileName(url);
            saveTask = MediaLoader.saveGifFromUrl(baseActivity, url, fileName);
        } else if (fenravoItem.fenravoType != 1) {
            String url = fenravoItem.mediaUrlOriginal;
            String fileName = CommonUtils.getFileName(url);
            saveTask = MediaLoader.saveImageFromUrl(baseActivity, url, StoragePaths.fenravoPicturesDir, fileName);
        }
        if (saveTask == null) {
            return;
        }
        // Results are delivered on the main thread because both the callbacks and the Toast
        // fallbacks touch the UI.
        saveTask.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<File>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.orhanobut.logger.Logger.d("saveFenravoItem error: " + e.getMessage());
                        e.printStackTrace();
                        // A caller's onError replaces the default failure Toast, and a caller's
                        // onSuccess below replaces the default success Toast.
                        if (onError != null) {
                            onError.call(e);
                        } else if (baseActivity != null) {
                            Toast.makeText(baseActivity, R.string.saved_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(File file) {
                        com.orhanobut.logger.Logger.d("saveFenravoItem success: " + file);
                        if (onSuccess != null) {
                            // Gets the emitted File, which can be null when saveImageFromUrl or
                            // saveGifFromUrl got no result.
                            onSuccess.call(file);
                        } else if (baseActivity != null) {
                            Toast.makeText(baseActivity, "Saved to your album. Enjoy!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Writes a square WebP, thumSize on each side, at quality 70 to <fenravoPicturesDir>/<name>.webp
     * and emits its absolute path. Any file of that name is replaced. The directory is not created
     * here. A null bitmap, as BitmapFactory.decodeFile returns for an unreadable file, fails
     * inside squareThumbnail and arrives as onError.
     */
    public static Observable<String> compressToWebp(Bitmap bitmap, String name, int thumSize) {
        // onCompleted runs only after a successful write; any exception, including a null bitmap,
        // goes to onError alone.
        return Observable.<String>create(subscriber -> {
            File dir = new File(StoragePaths.fenravoPicturesDir);
            FileOutputStream os = null;
            try {
                Bitmap thumb = squareThumbnail(bitmap, thumSize);
                File f = new File(dir, name + ".webp");
                os = new FileOutputStream(f);
                // The thumbnail is encoded straight into the file stream, replacing earlier
                // contents since the stream is not in append mode.
                thumb.compress(Bitmap.CompressFormat.WEBP, 70, os);
                os.flush();
                subscriber.onNext(f.getAbsolutePath());
                subscriber.onCompleted();
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            } finally {
                // Closing happens in finally, so the stream is released on success and failure
                // alike.
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Draws the whole image, scaled to fit, centered in a transparent thumSize square. For 400x200
     * and thumSize 100: the y offset is (400-200)/2 = 100 and scale is min(0.25, 0.5) = 0.25,
     * giving a 100x50 image at y 25 to 75.
     */
    private static Bitmap squareThumbnail(Bitmap originalBitmap, int thumSize) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        // A new ARGB_4444 bitmap starts fully transparent, so the bands left by non-square images
        // stay transparent.
        Bitmap newBitmap = Bitmap.createBitmap(thumSize, thumSize, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(newBitmap);
        Matrix matrix = new Matrix();
        // offset the shorter side so the scaled image ends up centered in the square
        if (width < height) {
            float preTranslateX = (height - width) / 2f;
            // preTranslate runs before postScale, so the offset is scaled too: a 200x400 image
            // with thumSize 100 shifts 100 * 0.25 = 25 pixels right.
            matrix.preTranslate(preTranslateX, 0);
        } else {
            float preTranslateY = (width - height) / 2f;
            matrix.preTranslate(0, preTranslateY);
        }
        // The smaller ratio fits the longer side exactly; a square image gets the same ratio both
        // ways and fills the square.
        float scale = Math.min(thumSize / (float)width, thumSize / (float)height);
        matrix.postScale(scale, scale);
        Paint paint = new Paint();
        canvas.drawBitmap(originalBitmap, matrix, paint);
        return newBitmap;
    }

    /**
     * Shows a progress dialog, not closed by outside touches, while url is fetched. The result is
     * then copied into fenravoPicturesDir under the name derived from the URL. The dialog is
     * dismissed on both success and error.
     */
    public static void saveMediaWithProgressDialog(Context context, String url, String title, Action1<File> onSuccess, Action1<Throwable> onError) {
        // The dialog is configured but shown only after the download has been subscribed below.
        final ProgressAlertDialog dialog = new ProgressAlertDialog(context);
        dialog.setExtraViewVisible(false);
        dialog.setMessageText(title);
        dialog.setCanceledOnTouchOutside(false);
        // The Subscription is kept so the dialog's cancel listener can unsubscribe and stop the
        // result from being delivered.
        final Subscription subscription = Observable.<File>create(subscriber -> {
            // downloadOnly fetches the source file into Glide's disk cache at original size
            // without decoding; the URL is used as is, without resolveUrl.
            Future futureTarget = BpgGlide.with(context)
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // When called, each listener path puts a fresh OkHttpUrlLoader.Factory
                            // into the shared registry, as loadSourceGif does.
                            BpgGlide.getGlide(context).getRegistry()
                                    .replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            BpgGlide.getGlide(context).getRegistry()
                                    .replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
                            return false;
                        }
                    })
                    .downloadOnly(
                            Integer.MIN_VALUE,
                            Integer.MIN_VALUE
                    );
            try {
                // get() blocks the io thread until the download finishes; any failure, including
                // the cast, lands in the catch below.
                File resourceFile = (File) futureTarget.get();
                String filename = CommonUtils.getFileName(url);
                File dir = new File(StoragePaths.fenravoPicturesDir);
                // The target directory is created if missing, unlike in compressToWebp.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File destFile = new File(StoragePaths.fenravoPicturesDir + "/" + filename);
                CommonUtils.copyFile(resourceFile.getAbsolutePath(), StoragePaths.fenravoPicturesDir + "/" + filename);
                // A missing or zero-length copy is reported as an error rather than emitted.
                if (destFile.exists() && destFile.length() > 0) {
                    subscriber.onNext(destFile);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Throwable("copy error"));
                }
            } catch (Exception e) {
                com.orhanobut.logger.Logger.e("Exception:" + e);
                subscriber.onError(e);
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<File>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.orhanobut.logger.Logger.e("saveMediaWithProgressDialog onError:" + e);
                        if (dialog != null) {
                            // The dialog closes before the caller's action runs, on error as well
                            // as on success.
                            dialog.dismiss();
                        }
                        if (onError != null) {
                            onError.call(e);
                        }
                    }

                    @Override
                    public void onNext(File file) {
                        com.orhanobut.logger.Logger.d(" saveMediaWithProgressDialog onNext: " + file.getAbsolutePath());
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (onSuccess != null) {
                            onSuccess.call(file);
                        }
                    }
                });
        // Cancelling only unsubscribes; the Glide download itself keeps running.
        dialog.setCancelListener(() -> {
            com.orhanobut.logger.Logger.d("onCancelProgress");
            subscription.unsubscribe();
        });
        // Every dismissal, whether after success, error or cancel, posts MessageEvent.withId(7) on
        // the default EventBus.
        dialog.setOnDismissListener(di -> org.greenrobot.eventbus.EventBus.getDefault().post(MessageEvent.withId(7)));
        dialog.show();
        // Registered after show(), on the calling thread's Looper; each message sets the dialog's
        // maximum from arg2 and its progress from arg1.
        ProgressManager.getInstance(context)
                .register(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (dialog != null) {
                            dialog.setMax(msg.arg2);
                            dialog.setProgress(msg.arg1);
                        }
                    }
                });
    }

    /**
     * Downloads url with the progress dialog, then turns the file into a square WebP thumbnail of
     * thumbSize in the pictures directory and passes its path to onSuccess. A failed download goes
     * straight to onError.
     */
    public static void downloadAndCompressWebp(Context context, String url, int thumbSize, Action1<String> onSuccess, Action1<Throwable> onError) {
        // The output name is the current time in milliseconds, so a clock reading of 123456 gives
        // 123456.webp; two calls in the same millisecond write the same file, and the later one
        // replaces it.
        String tempName = String.valueOf(System.currentTimeMillis());
        final Action1<File> onFileDownloaded = file -> {
            // decodeFile loads the downloaded file at full resolution on the main thread; if it
            // cannot decode, it returns null and compressToWebp reports onError.
            MediaLoader.compressToWebp(
                    BitmapFactory.decodeFile(file.getAbsolutePath()),
                    tempName,
                    thumbSize)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            filePath -> {
                                if (onSuccess != null) {
                                    onSuccess.call(filePath);
                                }
                            },
                            error -> {
                                if (onError != null) {
                                    onError.call(error);
                                }
                            });
        };
        // The dialog title comes from R.string.downloading, and the dialog's success callback
        // starts the compression step.
        saveMediaWithProgressDialog(
                context,
                url,
                context.getResources().getString(R.string.downloading),
                onFileDownloaded,
                onError
        );
    }
}
