package in.fenravo.bpg;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the header of a BPG file: the magic bytes 'B' 'P' 'G' 0xFB, one byte with pixel format
 * (3 bits), alpha flag (1 bit) and bit depth - 8 (4 bits), one byte with color space (4 bits) and
 * the extension, second alpha, limited range and animation flags, then width, height and picture
 * data length as ue7 numbers (7 bits a byte, most significant first, high bit set while more
 * bytes follow). An extension block, when flagged, follows with its own ue7 length.
 */
public class BpgHeaderParser {

    static final int MAGIC = 0x425047FB;
    private static final int MAX_BIT_DEPTH = 14;
    private static final int MAX_COLOR_SPACE = 4;

    private ByteBuffer rawData;
    private BpgHeader header;

    /** Checks the four magic bytes at the start of source. */
    public static boolean isBpgFormat(InputStream source) throws IOException {
        int magic = 0;
        for (int i = 0; i < 4; i++) {
            int b = source.read();
            if (b == -1) {
                return false;
            }
            magic = (magic << 8) | b;
        }
        return magic == MAGIC;
    }

    /** Binds the parser to data, read from its start; a previous header is dropped. */
    public void setData(ByteBuffer data) {
        rawData = data.asReadOnlyBuffer();
        rawData.position(0);
        rawData.order(ByteOrder.BIG_ENDIAN);
        header = null;
    }

    public BpgHeader parseHeader() {
        if (rawData == null) {
            throw new IllegalStateException("You must call setData() before parseHeader()");
        }
        if (header != null) {
            return header;
        }
        header = new BpgHeader();
        try {
            readHeader();
        } catch (java.nio.BufferUnderflowException e) {
            header.status = BpgHeader.STATUS_TRUNCATED;
        }
        return header;
    }

    private void readHeader() {
        if (rawData.getInt() != MAGIC) {
            header.status = BpgHeader.STATUS_FORMAT_ERROR;
            return;
        }
        int b = rawData.get() & 0xFF;
        header.format = b >> 5;
        header.alpha = (b & 0x10) != 0;
        header.bitDepth = (b & 0x0F) + 8;
        b = rawData.get() & 0xFF;
        header.colorSpace = b >> 4;
        header.extensionPresent = (b & 0x08) != 0;
        header.limitedRange = (b & 0x02) != 0;
        header.animation = (b & 0x01) != 0;
        if (header.format > BpgHeader.FORMAT_MAX || header.bitDepth > MAX_BIT_DEPTH
                || header.colorSpace > MAX_COLOR_SPACE) {
            header.status = BpgHeader.STATUS_FORMAT_ERROR;
            return;
        }
        header.width = readUe7();
        header.height = readUe7();
        header.pictureDataLength = readUe7();
        if (header.status != BpgHeader.STATUS_OK) {
            return;
        }
        if (header.width <= 0 || header.height <= 0) {
            header.status = BpgHeader.STATUS_FORMAT_ERROR;
            return;
        }
        if (header.extensionPresent) {
            int extensionLength = readUe7();
            if (header.status != BpgHeader.STATUS_OK) {
                return;
            }
            if (extensionLength > rawData.remaining()) {
                header.status = BpgHeader.STATUS_TRUNCATED;
                return;
            }
            int end = rawData.position() + extensionLength;
            readExtensions(end);
            if (header.status != BpgHeader.STATUS_OK) {
                return;
            }
            rawData.position(end);
        }
        header.headerLength = rawData.position();
    }

    /** Reads the tags up to end; only the animation control tag is kept, the others are skipped. */
    private void readExtensions(int end) {
        while (rawData.position() < end && header.status == BpgHeader.STATUS_OK) {
            int tag = readUe7();
            int length = readUe7();
            if (header.status != BpgHeader.STATUS_OK) {
                return;
            }
            if (length > end - rawData.position()) {
                header.status = BpgHeader.STATUS_FORMAT_ERROR;
                return;
            }
            int next = rawData.position() + length;
            if (tag == BpgHeader.EXTENSION_ANIMATION_CONTROL) {
                header.loopCount = readUe7();
                header.framePeriodNum = readUe7();
                header.framePeriodDen = readUe7();
                if (rawData.position() > next) {
                    header.status = BpgHeader.STATUS_FORMAT_ERROR;
                    return;
                }
            }
            rawData.position(next);
        }
    }

    /**
     * One ue7 number: up to 5 bytes, no leading zero group (a first byte of 0x80), at most
     * Integer.MAX_VALUE. A bad number sets the format error status and gives 0.
     */
    private int readUe7() {
        long value = 0;
        for (int i = 0; i < 5; i++) {
            int b = rawData.get() & 0xFF;
            if (i == 0 && b == 0x80) {
                break;
            }
            value = (value << 7) | (b & 0x7F);
            if ((b & 0x80) == 0) {
                if (value > Integer.MAX_VALUE) {
                    break;
                }
                return (int) value;
            }
        }
        if (header.status == BpgHeader.STATUS_OK) {
            header.status = BpgHeader.STATUS_FORMAT_ERROR;
        }
        return 0;
    }
}
