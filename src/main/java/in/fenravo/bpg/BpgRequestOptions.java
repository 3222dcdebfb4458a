/*
 * Glide RequestOptions subclass in which every override calls the superclass method and casts the
 * result, or in the case of lock returns this. Chains of option calls therefore stay typed as
 * BpgRequestOptions. BpgRequestManager.setRequestOptions converts other option sets into this
 * type, and BpgRequestBuilder.applyRequestOptions applies a new, empty instance. The class and
 * each override are final, so these methods cannot be changed by a further subclass.
 */
package in.fenravo.bpg;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class BpgRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @Override
    public final BpgRequestOptions dontTransform() {
        return (BpgRequestOptions) super.dontTransform();
    }

    @Override
    public final BpgRequestOptions disallowHardwareConfig() {
        return (BpgRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    public final BpgRequestOptions centerCrop() {
        return (BpgRequestOptions) super.centerCrop();
    }

    // After autoClone, a later change to these options acts on a copy instead of this instance, so
    // callers must keep the object each call returns.
    @Override
    public final BpgRequestOptions autoClone() {
        return (BpgRequestOptions) super.autoClone();
    }

    @Override
    public final BpgRequestOptions placeholder(int resourceId) {
        return (BpgRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public final BpgRequestOptions timeout(int timeoutMs) {
        return (BpgRequestOptions) super.timeout(timeoutMs);
    }

    // Glide accepts only values from 0 to 1. For example, 0.5 loads the image at half the target
    // width and height.
    @Override
    public final BpgRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (BpgRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public final BpgRequestOptions skipMemoryCache(boolean skip) {
        return (BpgRequestOptions) super.skipMemoryCache(skip);
    }

    // Returns this after locking. Locked options reject later changes unless autoClone was
    // enabled.
    @Override
    public final BpgRequestOptions lock() {
        super.lock();
        return this;
    }

    @Override
    public final BpgRequestOptions dontAnimate() {
        return (BpgRequestOptions) super.dontAnimate();
    }

    @Override
    public final <T> BpgRequestOptions optionalTransform(Class<T> resourceClass, Transformation<T> transformation) {
        return (BpgRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    public final BpgRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (BpgRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    public final BpgRequestOptions transform(Transformation<Bitmap> transformation) {
        return (BpgRequestOptions) super.transform(transformation);
    }

    @Override
    public final BpgRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> o) {
        // Copies only the options that o has set; options o never set keep their current values
        // here.
        return (BpgRequestOptions) super.apply(o);
    }

    @Override
    public final BpgRequestOptions priority(com.bumptech.glide.Priority priority) {
        return (BpgRequestOptions) super.priority(priority);
    }

    @Override
    public final BpgRequestOptions fitCenter() {
        return (BpgRequestOptions) super.fitCenter();
    }

    @Override
    public final <T> BpgRequestOptions set(com.bumptech.glide.load.Option<T> option, T value) {
        return (BpgRequestOptions) super.set(option, value);
    }

    @Override
    public final BpgRequestOptions decode(Class<?> resourceClass) {
        return (BpgRequestOptions) super.decode(resourceClass);
    }

    @Override
    public final BpgRequestOptions format(com.bumptech.glide.load.DecodeFormat format) {
        return (BpgRequestOptions) super.format(format);
    }

    @Override
    public final BpgRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (BpgRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public final BpgRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (BpgRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public final BpgRequestOptions override(int width, int height) {
        // Fixes the target size in pixels, so override(200, 100) decodes for a 200 by 100 target
        // whatever the view's size.
        return (BpgRequestOptions) super.override(width, height);
    }

    @Override
    public final BpgRequestOptions error(int resourceId) {
        return (BpgRequestOptions) super.error(resourceId);
    }

    @Override
    public final BpgRequestOptions placeholder(Drawable drawable) {
        return (BpgRequestOptions) super.placeholder(drawable);
    }

    @Override
    public final BpgRequestOptions error(Drawable drawable) {
        return (BpgRequestOptions) super.error(drawable);
    }

    @Override
    public final BpgRequestOptions clone() {
        // The cast holds because the copy keeps the runtime class, as Object.clone does.
        return (BpgRequestOptions) super.clone();
    }
}
