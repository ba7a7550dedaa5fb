/*
 * Static helpers for Android media-codec work: argument checks that throw RuntimeException,
 * creation of codecs, extractors and video formats, reflective access to MediaCodec methods gated
 * on Android 4.3, choice of an AVC profile and level, and leveled logging. Reflective calls go
 * through findClass, findMethod and invokeMethod, which print failures and return null, so each
 * caller follows them with a check that turns that null into an exception. The class holds no
 * mutable state; its only fields are constants.
 */
package com.dw.btve.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class TUtils {
    public static final int DEQUEUE_WAIT1000MICS = 10000;

    private static final String DEFAULT_LOG_TAG = "[T_MEDIA_CODEC]";

    /**
     * Rounds value up to the next multiple of align with a bit mask, which gives that result only
     * when align is a power of two; e.g. align(1080, 16) = (1080 + 15) & ~15 = 1095 & ~15 = 1088.
     */
    public static int align(int value, int align) {
        return (value + (align - 1)) & ~(align - 1);
    }

    public static void check(Object param) {
        if (param == null)
            check(param, "param invalid!!!!");
    }

    public static void check(Object param, String desc) {
        if (param == null)
            throw new RuntimeException(desc);
    }

    /**
     * Unlike the Object overloads, these throw when the condition is true, so callers pass the
     * failure case, e.g. check(width <= 0).
     */
    public static void check(boolean condition) {
        if (condition)
            check(condition, "param invalid!!!!");
    }

    public static void check(boolean condition, String desc) {
        if (condition)
            throw new RuntimeException(desc);
    }

    /**
     * Throws RuntimeException for a null mimeType; IOException from the platform factory passes
     * through to the caller.
     */
    public static MediaCodec createCodec(String mimeType, boolean isDecoder) throws IOException {
        TUtils.check(mimeType);

        MediaCodec codec;
        if (isDecoder)
            codec = MediaCodec.createDecoderByType(mimeType);
        else
            codec = MediaCodec.createEncoderByType(mimeType);

        TUtils.check(codec);
        return codec;
    }

    public static MediaExtractor createMediaExtractor(String videoPath) {
        // Throws unless the file exists; a later setDataSource failure is only printed, and the
        // extractor is still returned without a data source.
        TUtils.check(!TUtils.fileExist(videoPath));

        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extractor;
    }

    public static MediaFormat createVideoFormat(String mimeType, int width, int height,
                                                int bitRate, int frameRate, int iFrameInterval,
                                                int colorFormat) {
        TUtils.check(mimeType);
        // Any non-positive size, bit rate, frame rate or key-frame interval throws; colorFormat is
        // stored unchecked.
        TUtils.check(width <= 0 || height <= 0 || bitRate <= 0 || frameRate <= 0 || iFrameInterval <= 0);

        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        TUtils.check(format);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        return format;
    }

    public static void destroyMediaExtractor(MediaExtractor extractor) {
        if (extractor != null)
            extractor.release();
    }

    public static boolean fileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Returns null when the class is missing, after printing the stack trace.
     */
    public static Class findClass(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Only public methods are found, because getMethod is used; a missing one yields null.
     */
    public static Method findMethod(Class c, String name, Class... parameterTypes) {
        Method method = null;
        try {
            method = c.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return method;
    }

    public static MediaCodecInfo getCodecInfo(MediaCodec codec) {
        TUtils.check(codec);

        // Below Android 4.3 this returns null rather than throwing, unlike getInputSurface and
        // signalInputEnd.
        if (!osVersionGE43())
            return null;

        final Class c = TUtils.findClass("android.media.MediaCodec");
        TUtils.check(c);
        final Method method = TUtils.findMethod(c, "getCodecInfo");
        TUtils.check(method);
        return (MediaCodecInfo) TUtils.invokeMethod(method, codec);
    }

    public static Surface getInputSurface(MediaCodec codec) {
        TUtils.check(codec);
        // Throws on Android below 4.3; the next guard throws if codec is not a MediaCodec
        // instance.
        TUtils.check(!osVersionGE43());

        final Class c = TUtils.findClass("android.media.MediaCodec");
        TUtils.check(c);
        TUtils.check(!c.isInstance(codec));
        final Method method = TUtils.findMethod(c, "createInputSurface");
        TUtils.check(method);
        return (Surface) TUtils.invokeMethod(method, codec);
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video" or "audio", or -1
     * when none matches or there are no tracks.
     */
    public static int getMediaTrack(MediaExtractor extractor, boolean forVideo) {
        TUtils.check(extractor);

        final int counter = extractor.getTrackCount();
        for (int i = 0; i < counter; ++i) {
            final String value = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (forVideo && value.startsWith("video"))
                return i;
            else if (!forVideo && value.startsWith("audio"))
                return i;
        }
        return -1;
    }

    /**
     * Returns null on any reflection failure; for InvocationTargetException the invoked method's
     * own exception is printed instead of the wrapper.
     */
    public static Object invokeMethod(Method method, Object o, Object... args) {
        Object ret = null;
        try {
            ret = method.invoke(o, args);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.getTargetException().printStackTrace();
        }
        return ret;
    }

    public static void log(String tag, boolean enable, int level, String msg) {
        if (!enable)
            return;

        int priority;
        // Levels outside Log.VERBOSE..Log.ASSERT fall back to INFO, so level 0 logs as INFO while
        // Log.WARN is kept.
        if (level < Log.VERBOSE || level > Log.ASSERT)
            priority = Log.INFO;
        else
            priority = level;

        if (tag == null)
            tag = DEFAULT_LOG_TAG;

        Log.println(priority, tag, msg);
    }

    /**
     * A null Object message logs as an empty string; overloads without an enable flag always log.
     */
    public static void logE(String tag, Object msg) {
        logE(tag, msg == null ? "" : msg.toString());
    }

    public static void logE(String tag, String msg) {
        log(tag, true, Log.ERROR, msg);
    }

    public static void logE(String tag, boolean enable, Object msg) {
        log(tag, enable, Log.ERROR, msg == null ? "" : msg.toString());
    }

    public static void logE(String tag, boolean enable, String msg) {
        log(tag, enable, Log.ERROR, msg);
    }

    public static void logI(String tag, Object msg) {
        logI(tag, msg == null ? "" : msg.toString());
    }

    public static void logI(String tag, String msg) {
        log(tag, true, Log.INFO, msg);
    }

    public static void logI(String tag, boolean enable, Object msg) {
        log(tag, enable, Log.INFO, msg == null ? "" : msg.toString());
    }

    public static void logI(String tag, boolean enable, String msg) {
        log(tag, enable, Log.INFO, msg);
    }

    public static boolean osVersionGE43() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Each failed lookup below logs at INFO and returns with format unchanged; only an exact match
     * of mimeType among the supported types is used.
     */
    public static void setProfileLevel(MediaFormat format, MediaCodecInfo codecInfo, String mimeType) {
        TUtils.check(format);
        TUtils.check(codecInfo);
        TUtils.check(mimeType);


        String errDesc;

        String[] types = codecInfo.getSupportedTypes();
        if (types == null || types.length == 0) {
            errDesc = "codecInfo has no supported types";
            TUtils.logI(DEFAULT_LOG_TAG, errDesc);
            return;
        }

        String targetType = null;
        for (String type : types) {
            if (mimeType.equals(type)) {
                targetType = type;
                break;
            }
        }
        if (targetType == null) {
            errDesc = "codecInfo has no type: " + mimeType;
            TUtils.logI(DEFAULT_LOG_TAG, errDesc);
            return;
        }

        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(targetType);
        if (capabilities == null) {
            errDesc = "codecInfo has no capabilities for type: " + targetType;
            TUtils.logI(DEFAULT_LOG_TAG, errDesc);
            return;
        }

        MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;
        if (profileLevels == null || profileLevels.length == 0) {
            errDesc = "codecInfo has no profileLevels for type: " + targetType;
            TUtils.logI(DEFAULT_LOG_TAG, errDesc);
            return;
        }

        Integer baseLevel = null;
        Integer mainLevel = null;
        Integer highLevel = null;

        // Keeps the first level listed for each AVC profile; entries for other profiles are
        // ignored, so a non-AVC codec ends with all three null.
        for (MediaCodecInfo.CodecProfileLevel profileLevel :
                profileLevels) {

            if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline) {
                if (baseLevel == null)
                    baseLevel = profileLevel.level;
            } else if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain) {
                if (mainLevel == null)
                    mainLevel = profileLevel.level;
            } else if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
                if (highLevel == null)
                    highLevel = profileLevel.level;
            }
        }

        // Prefer Main, then High, then Baseline profile.
        Integer profile;
        Integer level = null;
        if (mainLevel != null) {
            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
            level = mainLevel;
        } else if (highLevel != null) {
            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
            level = highLevel;
        } else if (baseLevel != null) {
            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
            level = baseLevel;
        } else {
            profile = null;
        }

        // level is null exactly when profile is null, so neither key is written when no AVC
        // profile was found.
        if (level != null) {
            TUtils.logI(DEFAULT_LOG_TAG, "set encoder profile: " + profile + ", level: " + level);
            format.setInteger(MediaFormat.KEY_PROFILE, profile);
            format.setInteger(MediaFormat.KEY_LEVEL, level);
        }
    }

    public static void signalInputEnd(MediaCodec codec) {
        TUtils.check(codec);
        // Same guards as getInputSurface: throws below Android 4.3 or when codec is not a
        // MediaCodec; the invoked method's return value is discarded.
        TUtils.check(!osVersionGE43());
        final Class c = TUtils.findClass("android.media.MediaCodec");
        TUtils.check(c);
        TUtils.check(!c.isInstance(codec));
        final Method method = TUtils.findMethod(c, "signalEndOfInputStream");
        TUtils.check(method);
        TUtils.invokeMethod(method, codec);
    }
}
