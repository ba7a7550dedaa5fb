/*
 * The String overload turns the text into bytes, hashes them with MessageDigest and hex-encodes
 * the digest. Null input, an unknown charset or a missing algorithm each give null, with the stack
 * trace printed.
 */
package com.dw.babytime.util;

import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex strings.
 */
public class BTMD5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String MD5Encode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String MD5Encode(String text, String charsetName) {
        if (text == null) {
            return null;
        }
        try {
            // A null charset uses the platform default, so non-ASCII text may hash differently
            // across devices.
            byte[] bytes = charsetName == null ? text.getBytes() : text.getBytes(charsetName);
            return MD5Encode(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5Encrypt(String text) {
        return MD5Encode(text, "utf-8");
    }

    private static String toHex(byte[] bytes) {
        // Two hex digits per byte: a 16-byte MD5 digest gives 32 characters.
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops sign extension: byte 0xAB (-85) shifted right by 4 is -6, and masking
            // with 0xf gives 10, so 'a'; its low nibble 0xB gives 'b', so the pair is "ab".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
