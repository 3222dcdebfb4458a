/*
 * Lets Glide decode BPG streams as bitmaps: handles asks BpgHeaderParser.isBpgFormat about the
 * stream, and decode buffers the stream, parses the header, then has BpgDecoder fill frame 0 at
 * sample size 1 into an ARGB_8888 bitmap. The width and height Glide asks for are ignored; only
 * the header sets the size.
 */
package in.fenravo.bpg;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Decodes the first frame of a BPG stream into a Bitmap of the size in its header. Streams that do
 * not start with the BPG magic are left to the other decoders.
 */
public class BpgBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        return BpgHeaderParser.isBpgFormat(source);
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height, Options options) throws IOException {
        // The whole stream is read into memory in 16 KiB chunks, because the parser and the frame
        // decoder both take one ByteBuffer.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(16 * 1024);
        byte[] chunk = new byte[16 * 1024];
        int read;
        while ((read = source.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        ByteBuffer data = ByteBuffer.wrap(buffer.toByteArray());
        BpgHeaderParser parser = new BpgHeaderParser();
        parser.setData(data);
        BpgHeader header = parser.parseHeader();
        // An unreadable header gives null, so no resource is produced.
        if (!header.isValid()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        // On a failed decode the bitmap, which nothing else holds yet, is recycled before
        // returning null.
        if (!BpgDecoder.getInstance().decodeFrame(data, 0, 1, bitmap)) {
            bitmap.recycle();
            return null;
        }
        // BitmapPoolAdapter is Glide's no-op pool, so this bitmap is not kept in a shared pool
        // when the resource is released.
        return BitmapResource.obtain(bitmap, new BitmapPoolAdapter());
    }
}
