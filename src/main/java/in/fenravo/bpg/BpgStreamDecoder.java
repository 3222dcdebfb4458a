package in.fenravo.bpg;

import android.content.Context;
import android.graphics.Bitmap;

import c.a.a.p.o.s;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Queue;

/**
 * A BPG resource decoder that decodes BPG images from a stream.
 */
public class BpgStreamDecoder implements c.a.a.p.k<InputStream, c.a.a.p.q.g.c_2> {

    /**
     * Both are static, so every decoder instance shares one factory and one parser pool.
     */
    private static final DecoderFactory decoderFactory = new DecoderFactory();
    private static final ParserPool parserPool = new ParserPool();

    private final Context context;
    private c.a.a.p.o.x.e_2 bitmapPool;
    private c.a.a.p.q.g.b_2 decoder;

    public BpgStreamDecoder(Context context) {
        this.context = context;
    }

    @Override
    public boolean a(InputStream source, c.a.a.p.j options) throws IOException {
        return BpgHeaderParser.isBpgFormat(source);
    }

    @Override
    public s<c.a.a.p.q.g.c_2> a(InputStream source, int requestWidth, int requestHeight,
                                c.a.a.p.j options) throws IOException {
        // Built on the first decode from the context-wide instance, then reused for every later
        // decode by this object.
        if (decoder == null) {
            c.g.a.a_2.b("first decode provider need init...");
            bitmapPool = c.a.a.e_2.b(context).d();
            decoder = new c.a.a.p.q.g.b_2(bitmapPool, c.a.a.e_2.b(context).c());
        }

        // The whole stream is buffered in memory first. A read failure gives null, and this method
        // then returns null instead of throwing.
        byte[] data = readStream(source);
        if (data == null) {
            return null;
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        BpgHeaderParser parser = parserPool.obtain(byteBuffer);
        BpgHeader header = parser.parseHeader2();

        // Sample size is fixed at 1. requestWidth and requestHeight go only to the drawable below,
        // never to the decoder.
        c.a.a.o.a_2 gifDecoder = decoderFactory.createDecoder(decoder, header, byteBuffer, 1);
        gifDecoder.b();
        // The first frame is read after b(). If it is null, no resource is returned.
        Bitmap firstFrame = gifDecoder.a();
        if (firstFrame == null) {
            return null;
        }

        c.a.a.p.q.b_2<Bitmap> unitTransformation = c.a.a.p.q.b_2.a();
        c.a.a.p.q.g.c_2 gifDrawable =
                new c.a.a.p.q.g.c_2(
                        context, gifDecoder, bitmapPool, unitTransformation, requestWidth, requestHeight,
                        firstFrame);
        return new c.a.a.p.q.g.e_2(gifDrawable);
    }

    private static byte[] readStream(InputStream body) {
        // The initial capacity and the read chunk are both 16 * 1024 = 16384 bytes. The output
        // grows past that as needed.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(16 * 1024);
        try {
            int bufferSize = 16 * 1024;
            byte[] bufferData = new byte[bufferSize];
            int read;
            // Reads until end of stream. An empty stream yields a zero-length array, not null.
            while ((read = body.read(bufferData)) != -1) {
                buffer.write(bufferData, 0, read);
            }
            buffer.flush();
        } catch (IOException e) {
            c.g.a.a_2.d("BpgxxxStreamDecoder", "Error reading data from stream", e);
            return null;
        }
        return buffer.toByteArray();
    }

    static class DecoderFactory {
        public c.a.a.o.a_2 createDecoder(c.a.a.o.a_2.a_3 bitmapProvider, BpgHeader header,
                                         ByteBuffer data, int sampleSize) {
            return new BpgGifDecoder(bitmapProvider, header, data, sampleSize);
        }
    }

    static class ParserPool {
        private final Queue<BpgHeaderParser> pool = c.a.a.u.i.a(0);

        /**
         * Synchronized because the pool is static and shared by all decoders. A queued parser is
         * reused when present, otherwise a new one is made, and either way it is rebound to this
         * buffer.
         */
        public synchronized BpgHeaderParser obtain(ByteBuffer buffer) {
            BpgHeaderParser result = pool.poll();
            if (result == null) {
                result = new BpgHeaderParser();
            }
            result.setData2(buffer);
            return result;
        }
    }
}
