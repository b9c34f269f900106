package backend;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in of the app's server for local runs and tests: the protocol's field cipher, as the app
 * writes it (com.belvalin.crypto.AesCipher): AES/CBC without padding, UTF-8 text zero-padded to
 * the block size, the same 16-byte key and IV, Base64 text.
 */
final class Aes {

    private static final byte[] KEY = "AES_KEY_16_BYTES".getBytes(StandardCharsets.US_ASCII);

    private Aes() {
    }

    static String encrypt(String plain) {
        if (plain == null || plain.isEmpty()) {
            return "";
        }
        try {
            byte[] data = plain.getBytes(StandardCharsets.UTF_8);
            byte[] padded = new byte[(data.length + 15) / 16 * 16];
            System.arraycopy(data, 0, padded, 0, data.length);
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(padded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts the Base64 text; text that is not a cipher text comes back unchanged, as in the app. */
    static String decrypt(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return "";
        }
        try {
            String normal = base64.trim().replace('-', '+').replace('_', '/').replace(' ', '+');
            byte[] data = Base64.getMimeDecoder().decode(normal);
            if (data.length == 0 || data.length % 16 != 0) {
                return base64;
            }
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return base64;
        }
    }

    /** The app's form for a protected URL inside an answer: URL-encoded, then encrypted. */
    static String encryptUrl(String url) {
        try {
            return encrypt(URLEncoder.encode(url, "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
        return c;
    }
}
