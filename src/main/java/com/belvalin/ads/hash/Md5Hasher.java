/*
 * Hashes a string with MD5 and returns the 16-byte digest written as a base-36 number.
 */
package com.belvalin.ads.hash;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher implements Hasher {

    @SuppressWarnings("all")
    private byte[] md5(byte[] bytes) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String hash(String image) {
        byte[] hash = md5(image.getBytes());
        // BigInteger reads the digest as a signed value, so abs() keeps a minus sign out of the
        // result; getBytes uses the platform default charset.
        return new BigInteger(hash).abs().toString(36);
    }

}
