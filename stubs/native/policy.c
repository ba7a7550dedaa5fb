/*
 * Stand-in for the native library "policy" (loaded by com.dw.encrypt.jni.Policy), whose binary can't be
 * had. It holds only the natives the app calls (dcp5b64E, dcp5b64D, encodePhone, decodePhone) and uses
 * our own simple, reversible scheme, not the original's:
 *   dcp5b64E(text, key) = Base64 (standard, no line breaks) of the text's UTF-8 bytes XOR the key's bytes
 *                         (repeated); dcp5b64D undoes it, null if the input is not Base64;
 *   encodePhone(text)   = lowercase hex of the UTF-8 bytes XOR PHONE_KEY; decodePhone undoes it, null if
 *                         the input is not hex.
 * The API server stand-in (com.dw.stubserver.NativeScheme) encodes and decodes the same way in Java.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define PHONE_KEY "bt-stub-phone-key"

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static unsigned char *utf8_bytes(JNIEnv *env, jstring s, jsize *len) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID mid = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray arr = (jbyteArray) (*env)->CallObjectMethod(env, s, mid, cs);
    unsigned char *buf;
    if ((*env)->ExceptionCheck(env) || arr == NULL) {
        return NULL;
    }
    *len = (*env)->GetArrayLength(env, arr);
    buf = (unsigned char *) malloc((size_t) *len + 1);
    (*env)->GetByteArrayRegion(env, arr, 0, *len, (jbyte *) buf);
    return buf;
}

/* new String(bytes, "UTF-8") */
static jstring utf8_string(JNIEnv *env, const unsigned char *buf, jsize len) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jbyteArray arr = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) buf);
    return (jstring) (*env)->NewObject(env, cls, ctor, arr, (*env)->NewStringUTF(env, "UTF-8"));
}

static void xor_key(unsigned char *buf, jsize len, const unsigned char *key, jsize klen) {
    jsize i;
    if (klen <= 0) {
        return;
    }
    for (i = 0; i < len; i++) {
        buf[i] ^= key[i % klen];
    }
}

static int b64_value(char c) {
    const char *p;
    if (c == 0) {
        return -1;
    }
    p = strchr(B64, c);
    return p == NULL ? -1 : (int) (p - B64);
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_dcp5b64E(JNIEnv *env, jclass cls, jstring source, jstring key) {
    jsize len = 0, klen = 0, i, o = 0;
    unsigned char *buf, *kbuf;
    char *out;
    jstring res;
    if (source == NULL || key == NULL) {
        return NULL;
    }
    buf = utf8_bytes(env, source, &len);
    kbuf = utf8_bytes(env, key, &klen);
    if (buf == NULL || kbuf == NULL) {
        free(buf);
        free(kbuf);
        return NULL;
    }
    xor_key(buf, len, kbuf, klen);
    out = (char *) malloc((size_t) (len + 2) / 3 * 4 + 1);
    for (i = 0; i < len; i += 3) {
        unsigned int v = (unsigned int) buf[i] << 16;
        if (i + 1 < len) v |= (unsigned int) buf[i + 1] << 8;
        if (i + 2 < len) v |= buf[i + 2];
        out[o++] = B64[(v >> 18) & 63];
        out[o++] = B64[(v >> 12) & 63];
        out[o++] = i + 1 < len ? B64[(v >> 6) & 63] : '=';
        out[o++] = i + 2 < len ? B64[v & 63] : '=';
    }
    out[o] = 0;
    res = (*env)->NewStringUTF(env, out);
    free(out);
    free(buf);
    free(kbuf);
    return res;
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_dcp5b64D(JNIEnv *env, jclass cls, jstring source, jstring key) {
    jsize len = 0, klen = 0, i, o = 0;
    unsigned char *in, *kbuf, *out;
    jstring res = NULL;
    if (source == NULL || key == NULL) {
        return NULL;
    }
    in = utf8_bytes(env, source, &len);
    kbuf = utf8_bytes(env, key, &klen);
    if (in == NULL || kbuf == NULL || len % 4 != 0) {
        free(in);
        free(kbuf);
        return NULL;
    }
    out = (unsigned char *) malloc((size_t) len / 4 * 3 + 1);
    for (i = 0; i < len; i += 4) {
        int a = b64_value((char) in[i]), b = b64_value((char) in[i + 1]);
        int c = in[i + 2] == '=' ? 0 : b64_value((char) in[i + 2]);
        int d = in[i + 3] == '=' ? 0 : b64_value((char) in[i + 3]);
        unsigned int v;
        int pad = (in[i + 2] == '=') + (in[i + 3] == '=');
        if (a < 0 || b < 0 || c < 0 || d < 0 || (pad > 0 && i + 4 != len) || (in[i + 2] == '=' && in[i + 3] != '=')) {
            goto done;
        }
        v = ((unsigned int) a << 18) | ((unsigned int) b << 12) | ((unsigned int) c << 6) | (unsigned int) d;
        out[o++] = (unsigned char) (v >> 16);
        if (pad < 2) out[o++] = (unsigned char) (v >> 8);
        if (pad < 1) out[o++] = (unsigned char) v;
    }
    xor_key(out, o, kbuf, klen);
    res = utf8_string(env, out, o);
done:
    free(out);
    free(in);
    free(kbuf);
    return res;
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_encodePhone(JNIEnv *env, jclass cls, jstring pln) {
    jsize len = 0, i;
    unsigned char *buf;
    char *hex;
    jstring res;
    if (pln == NULL) {
        return NULL;
    }
    buf = utf8_bytes(env, pln, &len);
    if (buf == NULL) {
        return NULL;
    }
    xor_key(buf, len, (const unsigned char *) PHONE_KEY, (jsize) strlen(PHONE_KEY));
    hex = (char *) malloc((size_t) len * 2 + 1);
    for (i = 0; i < len; i++) {
        hex[2 * i] = "0123456789abcdef"[buf[i] >> 4];
        hex[2 * i + 1] = "0123456789abcdef"[buf[i] & 15];
    }
    hex[2 * len] = 0;
    res = (*env)->NewStringUTF(env, hex);
    free(hex);
    free(buf);
    return res;
}

static int hex_value(unsigned char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

JNIEXPORT jstring JNICALL Java_com_dw_encrypt_jni_Policy_decodePhone(JNIEnv *env, jclass cls, jstring enc) {
    jsize len = 0, i;
    unsigned char *in, *out;
    jstring res = NULL;
    if (enc == NULL) {
        return NULL;
    }
    in = utf8_bytes(env, enc, &len);
    if (in == NULL || len % 2 != 0) {
        free(in);
        return NULL;
    }
    out = (unsigned char *) malloc((size_t) len / 2 + 1);
    for (i = 0; i < len; i += 2) {
        int hi = hex_value(in[i]), lo = hex_value(in[i + 1]);
        if (hi < 0 || lo < 0) {
            goto done;
        }
        out[i / 2] = (unsigned char) (hi << 4 | lo);
    }
    xor_key(out, len / 2, (const unsigned char *) PHONE_KEY, (jsize) strlen(PHONE_KEY));
    res = utf8_string(env, out, len / 2);
done:
    free(out);
    free(in);
    return res;
}
