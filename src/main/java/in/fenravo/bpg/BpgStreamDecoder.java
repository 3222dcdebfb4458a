/*
 * Turns an InputStream that holds a BPG image into a Glide GifDrawable resource. handles accepts
 * only streams that BpgHeaderParser recognises. decode reads the whole stream into memory, parses
 * the header with a pooled parser and builds a BpgGifDecoder through the static factory. It then
 * reads the first frame and wraps the decoder in a GifDrawable. The bitmap pool and frame provider
 * are fetched from Glide on the first decode and reused by every later decode of the same
 * instance.
 */
package in.fenravo.bpg;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Queue;

/**
 * A BPG resource decoder that decodes BPG images from a stream.
 */
public class BpgStreamDecoder implements com.bumptech.glide.load.ResourceDecoder<InputStream, GifDrawable> {

    /**
     * Static, so every decoder instance shares one factory and one parser pool.
     */
    private static final DecoderFactory decoderFactory = new DecoderFactory();
    private static final ParserPool parserPool = new ParserPool();

    private final Context context;
    private com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;
    private com.bumptech.glide.load.resource.gif.GifBitmapProvider bitmapProvider;

    public BpgStreamDecoder(Context context) {
        this.context = context;
    }

    @Override
    public boolean handles(InputStream source, com.bumptech.glide.load.Options options) throws IOException {
        return BpgHeaderParser.isBpgFormat(source);
    }

    @Override
    public Resource<GifDrawable> decode(InputStream source, int requestWidth, int requestHeight,
                                com.bumptech.glide.load.Options options) throws IOException {
        // Filled on the first decode and reused afterwards; GifDrawable also takes its frame
        // bitmaps from this same bitmapPool.
        if (bitmapProvider == null) {
            com.orhanobut.logger.Logger.d("first decode provider need init...");
            bitmapPool = com.bumptech.glide.Glide.get(context).getBitmapPool();
            bitmapProvider = new com.bumptech.glide.load.resource.gif.GifBitmapProvider(bitmapPool, com.bumptech.glide.Glide.get(context).getArrayPool());
        }

        byte[] data = readStream(source);
        // A failed read gives null, and decode returns it as no resource.
        if (data == null) {
            return null;
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        BpgHeaderParser parser = parserPool.obtain(byteBuffer);
        BpgHeader header = parser.parseHeader();

        // sampleSize 1 decodes frames at full size; requestWidth and requestHeight are passed only
        // to the GifDrawable.
        com.bumptech.glide.gifdecoder.GifDecoder gifDecoder = decoderFactory.createDecoder(bitmapProvider, header, byteBuffer, 1);
        gifDecoder.advance();
        // The first frame is read after advance(). If it is null, no resource is returned.
        Bitmap firstFrame = gifDecoder.getNextFrame();
        if (firstFrame == null) {
            return null;
        }

        com.bumptech.glide.load.resource.UnitTransformation<Bitmap> unitTransformation = com.bumptech.glide.load.resource.UnitTransformation.get();
        GifDrawable gifDrawable =
                new GifDrawable(
                        context, gifDecoder, bitmapPool, unitTransformation, requestWidth, requestHeight,
                        firstFrame);
        return new com.bumptech.glide.load.resource.gif.GifDrawableResource(gifDrawable);
    }

    private static byte[] readStream(InputStream body) {
        // Copies the stream in reads of at most 16384 bytes until read returns -1, so a 40,000
        // byte stream needs at least three reads. An IOException discards the partial data and
        // gives null.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(16 * 1024);
        try {
            int bufferSize = 16 * 1024;
            byte[] bufferData = new byte[bufferSize];
            int read;
            while ((read = body.read(bufferData)) != -1) {
                buffer.write(bufferData, 0, read);
            }
            buffer.flush();
        } catch (IOException e) {
            android.util.Log.i("BpgxxxStreamDecoder", "Error reading data from stream", e);
            return null;
        }
        return buffer.toByteArray();
    }

    static class DecoderFactory {
        public com.bumptech.glide.gifdecoder.GifDecoder createDecoder(com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider bitmapProvider, BpgHeader header,
                                         ByteBuffer data, int sampleSize) {
            return new BpgGifDecoder(bitmapProvider, header, data, sampleSize);
        }
    }

    static class ParserPool {
        private final Queue<BpgHeaderParser> pool = com.bumptech.glide.util.Util.createQueue(0);

        /**
         * Reuses a queued parser if there is one, otherwise creates a new one, then points it at
         * buffer; synchronized guards the shared queue.
         */
        public synchronized BpgHeaderParser obtain(ByteBuffer buffer) {
            BpgHeaderParser result = pool.poll();
            if (result == null) {
                result = new BpgHeaderParser();
            }
            result.setData(buffer);
            return result;
        }
    }
}
