/*
 * Builds disk file names by hashing the key with MD5, reading the 16-byte digest as a signed
 * BigInteger, taking its absolute value and printing it in base 36.
 */
package com.dw.babytime.mediapicker.cache;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5FileNameGenerator implements IFileNameGenerator {
    @Override
    public String generator(String key) {
        // getBytes() uses the platform default charset, so the name depends on that encoding.
        byte[] md5Data = md5Digest(key.getBytes());
        BigInteger bi = new BigInteger(md5Data);
        bi = bi.abs();
        return bi.toString(36);
    }

    /**
     * Returns null when the MD5 algorithm is unavailable.
     */
    private byte[] md5Digest(byte[] data) {
        MessageDigest md5 = null;
        byte[] result = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            result = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
