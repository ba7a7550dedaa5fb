/*
 * Stand-in for the app's native library "btime" (loaded by com.dw.babytime.engine.BTEngine), whose
 * binary can't be had. It holds only the natives BTEngine declares and uses our own simple scheme,
 * not the original's:
 *   sign       = hex of FNV-1a 64 over SIGN_KEY + data + SIGN_KEY (UTF-8 bytes), 16 lowercase hex digits;
 *   signed url = the same hash keyed with URL_KEY;
 *   des key    = DES_KEY, the key com.dw.encrypt.jni.Policy.dcp5b64E/D take for passwords.
 * The API server stand-in (com.dw.stubserver.NativeScheme) computes and checks the same values in Java.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define SIGN_KEY "bt-stub-sign-key"
#define URL_KEY "bt-stub-url-key"
#define DES_KEY "bt-stub-des-key"

static char g_host[512];

static uint64_t fnv1a(uint64_t h, const unsigned char *p, size_t n) {
    size_t i;
    for (i = 0; i < n; i++) {
        h ^= p[i];
        h *= 0x100000001b3ULL;
    }
    return h;
}

/* The string's UTF-8 bytes through String.getBytes("UTF-8"); caller frees. NULL on failure. */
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

static jstring keyed_hash(JNIEnv *env, jstring data, const char *key) {
    jsize len = 0;
    unsigned char *buf;
    uint64_t h = 0xcbf29ce484222325ULL;
    char hex[17];
    int i;
    if (data == NULL) {
        return NULL;
    }
    buf = utf8_bytes(env, data, &len);
    if (buf == NULL) {
        return NULL;
    }
    h = fnv1a(h, (const unsigned char *) key, strlen(key));
    h = fnv1a(h, buf, (size_t) len);
    h = fnv1a(h, (const unsigned char *) key, strlen(key));
    free(buf);
    for (i = 15; i >= 0; i--) {
        hex[i] = "0123456789abcdef"[h & 0xf];
        h >>= 4;
    }
    hex[16] = 0;
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT void JNICALL Java_com_dw_babytime_engine_BTEngine_native_1init(JNIEnv *env, jclass cls) {
    g_host[0] = 0;
}

JNIEXPORT void JNICALL Java_com_dw_babytime_engine_BTEngine_native_1setHost(JNIEnv *env, jobject thiz, jstring host) {
    const char *s;
    if (host == NULL) {
        g_host[0] = 0;
        return;
    }
    s = (*env)->GetStringUTFChars(env, host, NULL);
    strncpy(g_host, s, sizeof(g_host) - 1);
    g_host[sizeof(g_host) - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, host, s);
}

JNIEXPORT jstring JNICALL Java_com_dw_babytime_engine_BTEngine_native_1getDesEncryptKey(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, DES_KEY);
}

JNIEXPORT jstring JNICALL Java_com_dw_babytime_engine_BTEngine_native_1getSign(JNIEnv *env, jobject thiz, jstring data) {
    return keyed_hash(env, data, SIGN_KEY);
}

JNIEXPORT jstring JNICALL Java_com_dw_babytime_engine_BTEngine_native_1getSignedUrl(JNIEnv *env, jobject thiz, jstring url) {
    return keyed_hash(env, url, URL_KEY);
}
