/*
 * Configures Glide for the app: a disk cache with a size cap under the app's cache directory, and
 * decoders that turn BPG input streams into animated GifDrawables or Bitmaps.
 */
package in.fenravo.bpg;

import android.content.Context;
import android.graphics.Bitmap;

import in.fenravo.utils.StorageUtils;

import java.io.InputStream;

public class BpgGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        super.applyOptions(context, builder);

        final String downloadDirectoryPath = StorageUtils.getCacheDirectory(context).getAbsolutePath();
        // 磁盘缓存目录及大小(150MB)
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskLruCacheFactory(downloadDirectoryPath, 150 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, com.bumptech.glide.Registry registry) {
        // prepend places the BPG decoder ahead of the GifDrawable decoders already registered for
        // InputStream, so its handles check is tried first.
        registry.prepend(InputStream.class, com.bumptech.glide.load.resource.gif.GifDrawable.class, new BpgStreamDecoder(context));
        // append places the Bitmap decoder after the existing InputStream decoders.
        registry.append(InputStream.class, Bitmap.class, new BpgBitmapDecoder());
    }
}
