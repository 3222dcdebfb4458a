package in.fenravo.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the public key the app ships as the asset "fenravo.rsa", and the Base64 form
 * the encrypted values are sent in.
 */
public class CipherUtils {

    /**
     * Base64 in Android's default form: padded, with line breaks every 76 characters (callers strip
     * them).
     */
    public static class Base64Codec {
        public static String encode(byte[] data) {
            return Base64.encodeToString(data, Base64.DEFAULT);
        }

        public static byte[] decode(String text) {
            return Base64.decode(text, Base64.DEFAULT);
        }
    }

    /**
     * Reads a public key file: an X.509 SubjectPublicKeyInfo in Base64, with or without the PEM
     * "-----BEGIN PUBLIC KEY-----" and "-----END PUBLIC KEY-----" lines.
     */
    public static class KeyReader {
        public static PublicKey readKey(InputStream in) throws IOException, GeneralSecurityException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[1024];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            StringBuilder body = new StringBuilder();
            for (String line : new String(out.toByteArray(), "UTF-8").split("\n")) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("-----")) {
                    body.append(line);
                }
            }
            byte[] der = Base64.decode(body.toString(), Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        }
    }

    /**
     * RSA with PKCS#1 v1.5 padding. Input longer than one block (key bytes minus 11) is split into
     * blocks that are encrypted one by one and joined.
     */
    public static class RsaCipher {
        private Cipher cipher;
        private int blockSize;

        public static RsaCipher getInstance() {
            return new RsaCipher();
        }

        /**
         * random may be null for the platform's default source; encrypt false sets up decryption.
         */
        public void init(Key key, SecureRandom random, boolean encrypt) throws GeneralSecurityException {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (random != null) {
                cipher.init(mode, key, random);
            } else {
                cipher.init(mode, key);
            }
            int keyBytes = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
            blockSize = encrypt ? keyBytes - 11 : keyBytes;
        }

        public byte[] encrypt(byte[] data) throws GeneralSecurityException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += blockSize) {
                byte[] block = cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset));
                out.write(block, 0, block.length);
            }
            return out.toByteArray();
        }
    }
}
