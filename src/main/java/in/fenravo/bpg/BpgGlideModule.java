package in.fenravo.bpg;

import android.content.Context;
import android.graphics.Bitmap;

import in.fenravo.utils.StorageUtils;

import java.io.InputStream;

public class BpgGlideModule extends c.a.a.q.a_2 {
    @Override
    public void a(Context context, c.a.a.f_2 builder) {
        super.a(context, builder);

        // The disk cache lives under the app cache directory and is capped at 150 * 1024 * 1024 =
        // 157,286,400 bytes.
        final String downloadDirectoryPath = StorageUtils.getCacheDirectory(context).getAbsolutePath();
        // 磁盘缓存目录及大小(150MB)
        builder.a(new c.a.a.p.o.y.d_2(downloadDirectoryPath, 150 * 1024 * 1024));
    }

    @Override
    public void a(Context context, c.a.a.e_2 glide, c.a.a.j registry) {
        // InputStream gets two decoders: BpgStreamDecoder for the animated type and
        // BpgBitmapDecoder for Bitmap.
        registry.b(InputStream.class, c.a.a.p.q.g.c_2.class, new BpgStreamDecoder(context));
        registry.a(InputStream.class, Bitmap.class, new BpgBitmapDecoder());
    }
}
