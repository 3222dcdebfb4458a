/*
 * RequestManager that makes every request builder a BpgRequestBuilder and every stored default
 * option set a BpgRequestOptions. as creates the builders. asDrawable, asGif, asBitmap and both
 * load overloads call the superclass and cast what it returns. BpgGlide.with depends on Glide
 * producing this class.
 */
package in.fenravo.bpg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;

public class BpgRequestManager extends RequestManager {

    public BpgRequestManager(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle,
                             com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public BpgRequestBuilder<Drawable> asDrawable() {
        return (BpgRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public BpgRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
        return (BpgRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
    }

    @Override
    public <ResourceType> BpgRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // Builds BpgRequestBuilder directly. The casts in asDrawable(), asGif(), asBitmap() and load(Object) hold only if
        // the superclass creates its builders through this method.
        return new BpgRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public BpgRequestBuilder<Bitmap> asBitmap() {
        return (BpgRequestBuilder<Bitmap>) super.asBitmap();
    }

    @SuppressWarnings("deprecation")
    @Override
    public BpgRequestBuilder<Drawable> load(Object model) {
        return (BpgRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    public BpgRequestBuilder<Drawable> load(String string) {
        return (BpgRequestBuilder<Drawable>) super.load(string);
    }

    /**
     * Stores the defaults as BpgRequestOptions in every case. Options of another type are applied
     * onto a fresh BpgRequestOptions, which copies their set values. An instance that already has
     * the subclass type is stored as given.
     */
    @Override
    protected void setRequestOptions(
            com.bumptech.glide.request.RequestOptions requestOptions) {
        if (requestOptions instanceof BpgRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new BpgRequestOptions().apply(requestOptions));
        }
    }
}
