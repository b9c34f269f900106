/*
 * Encrypts strings with AES in CBC mode using one fixed key and IV shared by every call, pads the
 * encoded bytes with zero bytes to a whole block, and returns the ciphertext as Base64 text.
 * Decryption reverses these steps and trims the result. Both directions return empty text for
 * empty input, and return their input unchanged if any step throws.
 */
package com.belvalin.crypto;

import android.text.TextUtils;

import com.belvalin.SdkCore;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密/解密，CBC模式，数据以零字节补齐到块大小
 */
public class AesCipher {
    private static final byte[] keyBytes = "AES_KEY_16_BYTES".getBytes();
    private static final byte[] ivBytes = "AES_KEY_16_BYTES".getBytes();
    private static final SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
    private static final IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);


    public static String encrypt(String plainText) {
        return encrypt(plainText, "utf-8");
    }


    public static String encrypt(String plainText, String charset) {
        if (TextUtils.isEmpty(plainText))
            return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = plainText.getBytes(charset);
            int plaintextLength = dataBytes.length;
            if (plaintextLength % blockSize != 0) {
                // Rounds up to the next whole block. With AES's 16-byte block, 20 bytes become 20
                // + (16 - 4) = 32; a length that is already a multiple is kept.
                plaintextLength += (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            // The new array starts zeroed, so the bytes after the copied data form the zero
            // padding that NoPadding mode needs.
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            return Base64Codec.encodeToString(cipher.doFinal(plaintext));
        } catch (Exception e) {
            if (SdkCore.isEnabled())
                e.printStackTrace();
        }

        // On failure the plain input comes back, so callers cannot tell from the result alone
        // whether encryption happened.
        return plainText;
    }


    public static String decrypt(String base64Text) {
        return decrypt(base64Text, "utf-8");
    }


    public static String decrypt(String base64Text, String charset) {
        if (TextUtils.isEmpty(base64Text))
            return "";

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] data = cipher.doFinal(Base64Codec.decodeFromString(base64Text));
            // trim removes the zero bytes that encrypt added, because they fall below the space
            // character; it also strips any leading or trailing whitespace from the original text.
            return new String(data, charset).trim();
        } catch (Exception e) {
            if (SdkCore.isEnabled())
                e.printStackTrace();
        }

        return base64Text;
    }

}
