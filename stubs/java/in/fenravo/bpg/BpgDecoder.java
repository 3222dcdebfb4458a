// Stand-in for the app's native BPG pixel decoder: decoding BPG needs an HEVC codec that no served package has, so this decodes no frame at all.
package in.fenravo.bpg;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public final class BpgDecoder {

    private static final BpgDecoder INSTANCE = new BpgDecoder();

    private BpgDecoder() {
    }

    public static BpgDecoder getInstance() {
        return INSTANCE;
    }

    /** Number of frames in data; 0, since nothing can be decoded here. */
    public int getFrameCount(ByteBuffer data) {
        return 0;
    }

    /** Would draw frame frameIndex of data, scaled down by sampleSize, into output; always false here. */
    public boolean decodeFrame(ByteBuffer data, int frameIndex, int sampleSize, Bitmap output) {
        return false;
    }

    /** Would free the codec's native buffers; there are none here. */
    public void releaseAllBuffers() {
    }
}
