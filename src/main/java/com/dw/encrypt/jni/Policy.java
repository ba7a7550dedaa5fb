/*
 * Declares static native methods that all run in the "policy" library, which the static
 * initializer loads when the class is first initialized. Nothing here has a Java body, so each
 * call depends on that load having succeeded.
 */
package com.dw.encrypt.jni;

public class Policy {
    static {
        /* load native library */
        System.loadLibrary("policy");
    }

    public static native byte[] dcp5E(String source, String ciphertextkey);

    public static native String dcp5D(byte[] source, String plaintextkey);

    public static native byte[] sha1(String source, String pattern);

    public static native String b64E(byte[] src, boolean needreturn);

    public static native byte[] b64D(String src);

    public static native String dcp5b64E(String source, String ciphertextkey);

    public static native String dcp5b64D(String source, String plaintextkey);

    public static native String long2_62(long l);

    public static native long c62_2Long(String s);

    public static native String encodePhone(String pln);

    public static native String decodePhone(String enc);
}
