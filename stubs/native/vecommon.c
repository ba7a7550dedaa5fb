/*
 * Stand-in for the native library "vecommon" (loaded by com.dw.btime.module.qbb_fun.QbbFunModule before
 * "veffwrapper"), the common part of the video engine, whose binary can't be had. The natives declared
 * with it (com.dw.btve.common.TThread.nativeThreadProc, com.dw.btve.mediacodec.TNativeInput.nativeReadInput)
 * are reached by no code of the app, so this library holds none: it only has to load. The video work
 * the app does call is in veffwrapper.c.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
