/*
 * Adapts a BPG buffer to Glide's GifDecoder contract. The constructor or either read method parses
 * the header and sets frameCount, status and a rewound framePointer; playback then calls advance,
 * getNextDelay and getNextFrame in turn, because framePointer starts at -1 and getNextFrame fails
 * until advance has run once. status keeps the last outcome: an open error from reading, a format
 * error from a bad header or a failed decode. After clear, frameCount is 0 until new data is read.
 */
package in.fenravo.bpg;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Lets GifDrawable play a BPG file: frames come from BpgDecoder, one at a time, into bitmaps of
 * the bitmap provider. A still image is one frame; an animation has as many as BpgDecoder finds,
 * each shown for the frame period of the header.
 */
public class BpgGifDecoder implements GifDecoder {

    /**
     * Source and sink of frame bitmaps; getNextFrame obtains a new one each call and gives it back
     * only when decoding fails.
     */
    private final BitmapProvider bitmapProvider;
    private BpgHeader header;
    /**
     * getNextFrame passes duplicates of this buffer, so decoding there leaves its own position
     * alone.
     */
    private ByteBuffer rawData;
    /**
     * Divisor for the output size, at least 1; integer division means a 1000 px side at 3 gives
     * 333.
     */
    private int sampleSize;
    private int frameCount;
    private int framePointer = -1;
    private int status = STATUS_OK;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public BpgGifDecoder(BitmapProvider bitmapProvider, BpgHeader header, ByteBuffer data, int sampleSize) {
        this.bitmapProvider = bitmapProvider;
        setData(header, data, sampleSize);
    }

    private void setData(BpgHeader header, ByteBuffer data, int sampleSize) {
        this.header = header;
        this.rawData = data.asReadOnlyBuffer();
        this.rawData.position(0);
        // Values below 1 become 1, which also keeps getWidth and getHeight from dividing by zero.
        this.sampleSize = Math.max(1, sampleSize);
        this.framePointer = -1;
        // frameCount 0 makes advance a no-op and getNextFrame fail, so an invalid header plays
        // nothing.
        if (!header.isValid()) {
            status = STATUS_FORMAT_ERROR;
            frameCount = 0;
            return;
        }
        status = STATUS_OK;
        frameCount = header.isAnimation() ? BpgDecoder.getInstance().getFrameCount(rawData) : 1;
    }

    @Override
    public int getWidth() {
        return header.getWidth() / sampleSize;
    }

    @Override
    public int getHeight() {
        return header.getHeight() / sampleSize;
    }

    @Override
    public ByteBuffer getData() {
        return rawData;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void advance() {
        if (frameCount > 0) {
            // Wraps to 0 after the last frame: with 4 frames the pointer goes -1, 0, 1, 2, 3, 0;
            // the guard avoids modulo by zero.
            framePointer = (framePointer + 1) % frameCount;
        }
    }

    @Override
    public int getDelay(int n) {
        if (n >= 0 && n < frameCount) {
            // Every frame gets the one header delay; an index outside 0 to frameCount - 1 gives
            // -1.
            return header.getFrameDelay();
        }
        return -1;
    }

    @Override
    public int getNextDelay() {
        // Before the first advance there is no current frame, so the delay is 0.
        if (frameCount <= 0 || framePointer < 0) {
            return 0;
        }
        return getDelay(framePointer);
    }

    @Override
    public int getFrameCount() {
        return frameCount;
    }

    @Override
    public int getCurrentFrameIndex() {
        return framePointer;
    }

    @Override
    public void resetFrameIndex() {
        framePointer = -1;
    }

    @Override
    public int getLoopCount() {
        int netscapeLoopCount = getNetscapeLoopCount();
        // A missing Netscape count, as for a still image or one play, reports 1; a header count of
        // 3 passes through as 2.
        return netscapeLoopCount == GifHeader.NETSCAPE_LOOP_COUNT_DOES_NOT_EXIST ? 1 : netscapeLoopCount;
    }

    /**
     * BPG counts plays, a GIF's Netscape count repeats: 3 plays are 2 repeats, one play is no
     * count, and 0 is forever in both.
     */
    @Override
    public int getNetscapeLoopCount() {
        if (!header.isAnimation() || header.getLoopCount() == 1) {
            return GifHeader.NETSCAPE_LOOP_COUNT_DOES_NOT_EXIST;
        }
        if (header.getLoopCount() == 0) {
            return GifHeader.NETSCAPE_LOOP_COUNT_FOREVER;
        }
        return header.getLoopCount() - 1;
    }

    /** BPG's loop count is the number of plays, 0 plays forever; a still image plays once. */
    @Override
    public int getTotalIterationCount() {
        if (!header.isAnimation()) {
            return 1;
        }
        if (header.getLoopCount() == 0) {
            return TOTAL_ITERATION_COUNT_FOREVER;
        }
        return header.getLoopCount();
    }

    @Override
    public int getByteSize() {
        // Encoded bytes plus one 4-byte-per-pixel frame at the scaled size: 10,000 bytes at 100x50
        // give 10,000 + 20,000 = 30,000.
        return rawData.limit() + getWidth() * getHeight() * 4;
    }

    @Override
    public synchronized Bitmap getNextFrame() {
        // No data, or no advance yet, means there is no frame to decode, so this records a format
        // error.
        if (frameCount <= 0 || framePointer < 0) {
            status = STATUS_FORMAT_ERROR;
            return null;
        }
        Bitmap frame = bitmapProvider.obtain(getWidth(), getHeight(), bitmapConfig);
        // The duplicate shares the bytes but has its own position, so each decode starts from the
        // same buffer state.
        if (!BpgDecoder.getInstance().decodeFrame(rawData.duplicate(), framePointer, sampleSize, frame)) {
            // A failed frame goes back to the provider; a returned frame belongs to the caller.
            bitmapProvider.release(frame);
            status = STATUS_FORMAT_ERROR;
            return null;
        }
        status = STATUS_OK;
        return frame;
    }

    @Override
    public int read(InputStream is, int contentLength) {
        if (is != null) {
            try {
                // contentLength only sizes the first buffer; the stream is still read to its end.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 16 * 1024);
                byte[] data = new byte[16 * 1024];
                int count;
                while ((count = is.read(data)) != -1) {
                    buffer.write(data, 0, count);
                }
                // Parsing and status come from read(byte[]); an IOException instead leaves an open
                // error.
                read(buffer.toByteArray());
            } catch (IOException e) {
                status = STATUS_OPEN_ERROR;
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        } else {
            status = STATUS_OPEN_ERROR;
        }
        return status;
    }

    @Override
    public synchronized int read(byte[] data) {
        // The array is wrapped without copying and parsed from scratch, keeping the current
        // sampleSize.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        BpgHeaderParser parser = new BpgHeaderParser();
        parser.setData(buffer);
        setData(parser.parseHeader(), buffer, sampleSize);
        return status;
    }

    @Override
    public void clear() {
        // A default header and empty buffer replace the old data; status is left as it was.
        header = new BpgHeader();
        rawData = ByteBuffer.allocate(0);
        frameCount = 0;
        framePointer = -1;
    }

    /** GIF headers do not describe BPG data. */
    @Override
    public void setData(GifHeader header, byte[] data) {
        throw new UnsupportedOperationException("BPG data has no GIF header");
    }

    @Override
    public void setData(GifHeader header, ByteBuffer buffer) {
        throw new UnsupportedOperationException("BPG data has no GIF header");
    }

    @Override
    public void setData(GifHeader header, ByteBuffer buffer, int sampleSize) {
        throw new UnsupportedOperationException("BPG data has no GIF header");
    }

    @Override
    public void setDefaultBitmapConfig(Bitmap.Config config) {
        // Only bitmaps obtained after this call use the new config; getByteSize still counts 4
        // bytes per pixel.
        bitmapConfig = config;
    }
}
