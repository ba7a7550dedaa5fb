/*
 * Part of the API server stand-in: the Java twin of the native library stand-ins stubs/native/btime.c and
 * stubs/native/policy.c. Same keys and our own scheme (not the original's), so the server can check the
 * app's signs and decode what the app encodes.
 */
package com.dw.stubserver;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public final class NativeScheme {
    static final String SIGN_KEY = "bt-stub-sign-key";
    static final String URL_KEY = "bt-stub-url-key";
    /** What BTEngine.native_getDesEncryptKey() hands out. */
    static final String DES_KEY = "bt-stub-des-key";
    static final String PHONE_KEY = "bt-stub-phone-key";

    private NativeScheme() {
    }

    /** As BTEngine.native_getSign. */
    public static String sign(String data) {
        return keyedHash(data, SIGN_KEY);
    }

    /** As BTEngine.native_getSignedUrl (the app checks download URLs of updates with it). */
    public static String signUrl(String url) {
        return keyedHash(url, URL_KEY);
    }

    /**
     * The sign the app puts on a request (CloudCommand.getRequestParam): the raw query values sorted, each
     * URL-decoded (Utils.paramURIDecode), joined and signed.
     */
    public static String requestSign(List<String> rawValues) {
        List<String> values = new ArrayList<String>(rawValues);
        Collections.sort(values);
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            sb.append(uriDecode(v));
        }
        return sign(sb.toString());
    }

    /** As the app's Utils.paramURIDecode: URL-decoded once, the value itself where that fails. */
    public static String uriDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** As Policy.dcp5b64E: Base64 of the UTF-8 bytes XOR the key. */
    public static String dcp5b64Encode(String text, String key) {
        byte[] b = xor(text.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(b);
    }

    /** As Policy.dcp5b64D; null if the text is not Base64. */
    public static String dcp5b64Decode(String enc, String key) {
        try {
            byte[] b = Base64.getDecoder().decode(enc);
            return new String(xor(b, key.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Undoes PwdMaker.encode for the given token: the password sits between the token's first fifth and
     * its part from 3/5 to 4/5. Null when the slices don't match (encoded under another token).
     */
    public static String decodePassword(String enc, String token) {
        String plain = enc == null ? null : dcp5b64Decode(enc, DES_KEY);
        String a = token.substring(0, token.length() / 5);
        String b = token.substring(token.length() * 3 / 5, token.length() * 4 / 5);
        if (plain == null || !plain.startsWith(a) || !plain.endsWith(b) || plain.length() < a.length() + b.length()) {
            return null;
        }
        return plain.substring(a.length(), plain.length() - b.length());
    }

    /** As Policy.encodePhone: lowercase hex of the UTF-8 bytes XOR PHONE_KEY. */
    public static String encodePhone(String text) {
        byte[] b = xor(text.getBytes(StandardCharsets.UTF_8), PHONE_KEY.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** As Policy.decodePhone; null if the text is not hex. */
    public static String decodePhone(String hex) {
        if (hex.length() % 2 != 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < hex.length(); i += 2) {
            int hi = Character.digit(hex.charAt(i), 16);
            int lo = Character.digit(hex.charAt(i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out.write(hi << 4 | lo);
        }
        return new String(xor(out.toByteArray(), PHONE_KEY.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    /** Lowercase hex MD5, as the app's bodySign (BTMD5Utils.MD5Encode) over the body bytes sent. */
    public static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** FNV-1a 64 over key + data + key (UTF-8), 16 lowercase hex digits. */
    private static String keyedHash(String data, String key) {
        long h = 0xcbf29ce484222325L;
        h = fnv(h, key.getBytes(StandardCharsets.UTF_8));
        h = fnv(h, data.getBytes(StandardCharsets.UTF_8));
        h = fnv(h, key.getBytes(StandardCharsets.UTF_8));
        return String.format("%016x", h);
    }

    private static long fnv(long h, byte[] bytes) {
        for (byte b : bytes) {
            h ^= (b & 0xff);
            h *= 0x100000001b3L;
        }
        return h;
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = data.clone();
        for (int i = 0; key.length > 0 && i < out.length; i++) {
            out[i] ^= key[i % key.length];
        }
        return out;
    }
}
