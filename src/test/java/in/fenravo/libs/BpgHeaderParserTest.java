package in.fenravo.libs;

import org.junit.BeforeClass;
import in.fenravo.Harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.load.Options;

import in.fenravo.bpg.BpgBitmapDecoder;
import in.fenravo.bpg.BpgHeader;
import in.fenravo.bpg.BpgHeaderParser;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

/** The BPG header rules the app's Glide decoders rest on. */
public class BpgHeaderParserTest {
    /** The app reads the server's address once per sandbox: every test class points it at the stub server first. */
    @BeforeClass
    public static void server() {
        Harness.server();
    }


    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    private static BpgHeader parse(byte[] data) {
        BpgHeaderParser parser = new BpgHeaderParser();
        parser.setData(ByteBuffer.wrap(data));
        return parser.parseHeader();
    }

    private static boolean handled(byte[] data) throws Exception {
        return new BpgBitmapDecoder().handles(new ByteArrayInputStream(data), new Options());
    }

    @Test
    public void readsFormatSizeAndAnimation() throws Exception {
        // 4:2:0, 8 bits, no alpha; 300 x 200 with two-byte sizes; 1000 bytes of picture data.
        byte[] still = bytes(0x42, 0x50, 0x47, 0xFB, 0x20, 0x00, 0x82, 0x2C, 0x81, 0x48, 0x87, 0x68);
        BpgHeader header = parse(still);
        assertTrue(header.isValid());
        assertEquals(1, header.getFormat());
        assertFalse(header.hasAlpha());
        assertEquals(8, header.getBitDepth());
        assertEquals(300, header.getWidth());
        assertEquals(200, header.getHeight());
        assertEquals(1000, header.getPictureDataLength());
        assertEquals(12, header.getHeaderLength());
        assertFalse(header.isAnimation());
        assertEquals(0, header.getFrameDelay());
        assertTrue("Glide must hand BPG data to the BPG decoder", handled(still));

        // 4:4:4 with alpha, 10 bits, colour space 2.
        header = parse(bytes(0x42, 0x50, 0x47, 0xFB, 0x72, 0x22, 0x10, 0x10, 0x00));
        assertTrue(header.isValid());
        assertEquals(3, header.getFormat());
        assertTrue(header.hasAlpha());
        assertEquals(10, header.getBitDepth());
        assertEquals(2, header.getColorSpace());
        assertEquals(16, header.getWidth());

        // Animated 64 x 48: an unknown extension tag is skipped, the animation control tag gives
        // 3 plays of 1/25 s frames, and the picture data starts after the extension block.
        BpgHeader animated = parse(bytes(0x42, 0x50, 0x47, 0xFB, 0x20, 0x09, 0x40, 0x30, 0x00,
                0x09, 0x01, 0x02, 0xAA, 0xBB, 0x05, 0x03, 0x03, 0x01, 0x19, 0xEE));
        assertTrue(animated.isValid());
        assertTrue(animated.isAnimation());
        assertEquals(64, animated.getWidth());
        assertEquals(48, animated.getHeight());
        assertEquals(3, animated.getLoopCount());
        assertEquals(40, animated.getFrameDelay());
        assertEquals(19, animated.getHeaderLength());

        // Other image data is left to Glide's other decoders.
        assertFalse(handled(bytes(0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)));
        assertFalse(handled(bytes(0x47, 0x49, 0x46, 0x38, 0x39, 0x61)));
        assertFalse(handled(bytes(0x42, 0x50, 0x47)));
    }

    @Test
    public void rejectsBadHeaders() {
        int error = BpgHeader.STATUS_FORMAT_ERROR;
        int truncated = BpgHeader.STATUS_TRUNCATED;
        // Not BPG at all.
        assertEquals(error, parse(bytes(0x89, 0x50, 0x4E, 0x47, 0x20, 0x00, 0x10, 0x10, 0x00)).getStatus());
        // Pixel format 6, bit depth 15, colour space 5.
        assertEquals(error, parse(bytes(0x42, 0x50, 0x47, 0xFB, 0xC0, 0x00, 0x10, 0x10, 0x00)).getStatus());
        assertEquals(error, parse(bytes(0x42, 0x50, 0x47, 0xFB, 0x27, 0x00, 0x10, 0x10, 0x00)).getStatus());
        assertEquals(error, parse(bytes(0x42, 0x50, 0x47, 0xFB, 0x20, 0x50, 0x10, 0x10, 0x00)).getStatus());
        // A zero width, a size with a leading zero group, a size over five bytes.
        assertEquals(error, parse(bytes(0x42, 0x50, 0x47, 0xFB, 0x20, 0x00, 0x00, 0x10, 0x00)).getStatus());
        assertEquals(error, parse(bytes(0x42, 0x50, 0x47, 0xFB, 0x20, 0x00, 0x80, 0x10, 0x10, 0x00)).getStatus());
        assertEquals(error, parse(bytes(0x42, 0x50, 0x47, 0xFB, 0x20, 0x00,
                0x81, 0x81, 0x81, 0x81, 0x81, 0x01, 0x10, 0x00)).getStatus());
        // Data ending inside a size, and an extension block longer than the data.
        assertEquals(truncated, parse(bytes(0x42, 0x50, 0x47, 0xFB, 0x20, 0x00, 0x82)).getStatus());
        assertEquals(truncated, parse(bytes(0x42, 0x50, 0x47, 0xFB, 0x20, 0x09, 0x10, 0x10, 0x00,
                0x10, 0x05, 0x03)).getStatus());
        // An extension tag longer than its block.
        assertEquals(error, parse(bytes(0x42, 0x50, 0x47, 0xFB, 0x20, 0x09, 0x10, 0x10, 0x00,
                0x03, 0x05, 0x05, 0x00)).getStatus());
    }
}
