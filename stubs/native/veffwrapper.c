/*
 * Stand-in for the native library "veffwrapper" (loaded by com.dw.btime.module.qbb_fun.QbbFunModule after
 * "vecommon"), the video wrapper's natives, whose binary can't be had. It holds only the natives the app
 * declares and calls, and hands the real work on to Debian's ffmpeg and ffprobe, run as child processes
 * (posix_spawnp) with their output read through a pipe:
 *   com.dw.ffwrapper.TFFWrapper      process, blkProcess, stopFFmpeg: run the ffmpeg command line the Java
 *                                    builds (options only the original binary knew are turned into
 *                                    Debian's: -blk N = cut the output into N-byte blocks
 *                                    "<output>_out_<i>.blk", -d dropped, libfdk_aac = aac, *_mediacodec
 *                                    decoders dropped), report progress (doCallback / doblkCallback) and
 *                                    stop when the Java field forceStop is set;
 *   com.dw.ffwrapper.TThumbGenerator nativeInit, nativeGetThumbnailAtTime, nativeUninit: one frame at a
 *                                    time (ms), scaled and cropped to the size asked, not auto-rotated,
 *                                    as ARGB pixels;
 *   com.dw.ffwrapper.TVideoSplitter  nativeGetMediaInfo (fills TMediaInfo from ffprobe: durations in ms,
 *                                    sizes, clockwise rotation, bitrates, frame rate, audio format, the
 *                                    codecs as the ids TMediaInfo names) and nativeGetKeyFramePos (the
 *                                    key frame at or before / at or after a time, in ms; -1 if none).
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <signal.h>
#include <spawn.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

#define MSG_PROCESS 1
#define MSG_BLOCK_READY 0x66CCFF

/* ---- argument lists ---- */

typedef struct {
    char **v;
    int n;
    int cap;
} args_t;

static void args_push(args_t *a, const char *s) {
    if (a->n + 2 > a->cap) {
        a->cap = a->cap ? a->cap * 2 : 32;
        a->v = (char **) realloc(a->v, sizeof(char *) * (size_t) a->cap);
    }
    a->v[a->n++] = strdup(s);
    a->v[a->n] = NULL;
}

static void args_free(args_t *a) {
    int i;
    for (i = 0; i < a->n; i++) {
        free(a->v[i]);
    }
    free(a->v);
    a->v = NULL;
    a->n = a->cap = 0;
}

/* ---- child processes ---- */

/* Starts argv[0] (found on PATH) with stdin and stderr on /dev/null and stdout on a pipe (*out_fd) or
 * /dev/null when out_fd is NULL. Returns the pid, or -1. */
static pid_t spawn_child(char **argv, int *out_fd) {
    posix_spawn_file_actions_t fa;
    int fds[2] = {-1, -1};
    pid_t pid;
    int rc;
    if (out_fd != NULL && pipe(fds) != 0) {
        return -1;
    }
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_addopen(&fa, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_addopen(&fa, 2, "/dev/null", O_WRONLY, 0);
    if (out_fd != NULL) {
        posix_spawn_file_actions_adddup2(&fa, fds[1], 1);
        posix_spawn_file_actions_addclose(&fa, fds[0]);
        posix_spawn_file_actions_addclose(&fa, fds[1]);
    } else {
        posix_spawn_file_actions_addopen(&fa, 1, "/dev/null", O_WRONLY, 0);
    }
    rc = posix_spawnp(&pid, argv[0], &fa, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&fa);
    if (out_fd != NULL) {
        close(fds[1]);
        if (rc != 0) {
            close(fds[0]);
            return -1;
        }
        *out_fd = fds[0];
    }
    return rc == 0 ? pid : -1;
}

static int wait_child(pid_t pid) {
    int status = 0;
    while (waitpid(pid, &status, 0) < 0) {
        if (errno != EINTR) {
            return -1;
        }
    }
    if (WIFEXITED(status)) {
        return WEXITSTATUS(status);
    }
    return -1;
}

/* Runs argv to its end; its stdout in *out (NUL-terminated, to free), its length in *len. Returns the
 * exit code, -1 when it could not run. */
static int run_capture(char **argv, char **out, size_t *len) {
    int fd;
    size_t cap = 65536, n = 0;
    char *buf;
    ssize_t r;
    pid_t pid = spawn_child(argv, &fd);
    *out = NULL;
    *len = 0;
    if (pid < 0) {
        return -1;
    }
    buf = (char *) malloc(cap + 1);
    for (;;) {
        if (n == cap) {
            cap *= 2;
            buf = (char *) realloc(buf, cap + 1);
        }
        r = read(fd, buf + n, cap - n);
        if (r < 0 && errno == EINTR) {
            continue;
        }
        if (r <= 0) {
            break;
        }
        n += (size_t) r;
    }
    close(fd);
    buf[n] = '\0';
    *out = buf;
    *len = n;
    return wait_child(pid);
}

/* ---- Java helpers ---- */

static char *jstring_dup(JNIEnv *env, jstring s) {
    const char *c;
    char *r;
    if (s == NULL) {
        return NULL;
    }
    c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) {
        return NULL;
    }
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* the strings of a java.util.List<String> */
static void list_to_args(JNIEnv *env, jobject list, args_t *out) {
    jclass cls = (*env)->FindClass(env, "java/util/List");
    jmethodID size = (*env)->GetMethodID(env, cls, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, cls, "get", "(I)Ljava/lang/Object;");
    jint n = (*env)->CallIntMethod(env, list, size);
    jint i;
    for (i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->CallObjectMethod(env, list, get, i);
        char *c = jstring_dup(env, s);
        args_push(out, c != NULL ? c : "");
        free(c);
        (*env)->DeleteLocalRef(env, s);
    }
}

static int ends_with(const char *s, const char *suffix) {
    size_t ls = strlen(s), lf = strlen(suffix);
    return ls >= lf && strcmp(s + ls - lf, suffix) == 0;
}

/* The app's ffmpeg command line as Debian's ffmpeg takes it, reporting progress on stdout. The block size
 * of -blk goes to *blk (0 when absent). */
static void ffmpeg_args(const args_t *in, args_t *out, long *blk) {
    int i, seen_input = 0;
    *blk = 0;
    args_push(out, "ffmpeg");
    args_push(out, "-nostdin");
    args_push(out, "-hide_banner");
    args_push(out, "-loglevel");
    args_push(out, "error");
    args_push(out, "-nostats");
    args_push(out, "-progress");
    args_push(out, "pipe:1");
    for (i = 1; i < in->n; i++) {
        const char *a = in->v[i];
        if (strcmp(a, "-d") == 0) {
            continue;
        }
        if (strcmp(a, "-blk") == 0 && i + 1 < in->n) {
            *blk = atol(in->v[++i]);
            continue;
        }
        if (strcmp(a, "-i") == 0) {
            seen_input = 1;
        }
        if (!seen_input && strcmp(a, "-c:v") == 0 && i + 1 < in->n && ends_with(in->v[i + 1], "_mediacodec")) {
            i++;
            continue;
        }
        if (strcmp(a, "libfdk_aac") == 0) {
            a = "aac";
        }
        args_push(out, a);
    }
}

static jint get_force_stop(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID f = (*env)->GetFieldID(env, cls, "forceStop", "I");
    return f != NULL ? (*env)->GetIntField(env, thiz, f) : 0;
}

static void call_int3(JNIEnv *env, jobject thiz, const char *name, int a, int b, int c) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "(III)V");
    if (m != NULL) {
        (*env)->CallVoidMethod(env, thiz, m, (jint) a, (jint) b, (jint) c);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
        }
    }
}

/* Runs ffmpeg with the progress report on its stdout; each new time reached (ms) goes to the Java
 * progress method (doCallback or doblkCallback). Returns ffmpeg's exit code, or -1 when it could not run
 * or forceStop was set (*stopped = 1). */
static int run_ffmpeg(JNIEnv *env, jobject thiz, char **argv, const char *progress_method, int *stopped) {
    int fd;
    char line[512];
    size_t ln = 0;
    long long last_us = 0;
    pid_t pid = spawn_child(argv, &fd);
    *stopped = 0;
    if (pid < 0) {
        return -1;
    }
    for (;;) {
        struct pollfd p;
        int pr;
        p.fd = fd;
        p.events = POLLIN;
        pr = poll(&p, 1, 100);
        if (get_force_stop(env, thiz) != 0) {
            *stopped = 1;
            kill(pid, SIGTERM);
            break;
        }
        if (pr < 0 && errno == EINTR) {
            continue;
        }
        if (pr > 0) {
            char buf[1024];
            ssize_t r = read(fd, buf, sizeof(buf));
            ssize_t k;
            if (r < 0 && errno == EINTR) {
                continue;
            }
            if (r <= 0) {
                break;
            }
            for (k = 0; k < r; k++) {
                if (buf[k] == '\n' || ln == sizeof(line) - 1) {
                    line[ln] = '\0';
                    ln = 0;
                    if (strncmp(line, "out_time_us=", 12) == 0 || strncmp(line, "out_time_ms=", 12) == 0) {
                        long long us = atoll(line + 12);
                        if (us > last_us) {
                            last_us = us;
                            call_int3(env, thiz, progress_method, MSG_PROCESS, (int) (us / 1000), 0);
                        }
                    }
                } else {
                    line[ln++] = buf[k];
                }
            }
        }
    }
    close(fd);
    {
        int rc = wait_child(pid);
        return *stopped ? -1 : rc;
    }
}

JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TFFWrapper_process(JNIEnv *env, jobject thiz, jobject param) {
    args_t in = {0}, cmd = {0};
    long blk;
    int stopped, rc;
    if (param == NULL) {
        return -1;
    }
    list_to_args(env, param, &in);
    ffmpeg_args(&in, &cmd, &blk);
    rc = run_ffmpeg(env, thiz, cmd.v, "doCallback", &stopped);
    args_free(&in);
    args_free(&cmd);
    return rc;
}

/* Cuts path into blocks of blk bytes named "<path>_out_<i>.blk" (i from 0), telling Java of each one,
 * the last one marked. Returns 0, or -1 on an I/O error. */
static int split_blocks(JNIEnv *env, jobject thiz, const char *path, long blk) {
    FILE *in = fopen(path, "rb");
    struct stat st;
    long long total, done = 0;
    int index = 0;
    char *buf;
    if (in == NULL || fstat(fileno(in), &st) != 0) {
        if (in != NULL) {
            fclose(in);
        }
        return -1;
    }
    total = (long long) st.st_size;
    buf = (char *) malloc((size_t) blk);
    do {
        char name[4096];
        size_t want = (size_t) ((total - done) < blk ? (total - done) : blk);
        size_t got = want > 0 ? fread(buf, 1, want, in) : 0;
        FILE *out;
        int last;
        if (got != want) {
            free(buf);
            fclose(in);
            return -1;
        }
        snprintf(name, sizeof(name), "%s_out_%d.blk", path, index);
        out = fopen(name, "wb");
        if (out == NULL || fwrite(buf, 1, got, out) != got) {
            if (out != NULL) {
                fclose(out);
            }
            free(buf);
            fclose(in);
            return -1;
        }
        fclose(out);
        done += (long long) got;
        last = done >= total;
        call_int3(env, thiz, "doblkCallback", MSG_BLOCK_READY, index, last ? 1 : 0);
        index++;
    } while (done < total);
    free(buf);
    fclose(in);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TFFWrapper_blkProcess(JNIEnv *env, jobject thiz, jobject param) {
    args_t in = {0}, cmd = {0};
    long blk;
    int stopped, rc;
    if (param == NULL) {
        return -1;
    }
    list_to_args(env, param, &in);
    ffmpeg_args(&in, &cmd, &blk);
    rc = run_ffmpeg(env, thiz, cmd.v, "doblkCallback", &stopped);
    if (rc == 0 && blk > 0 && in.n > 1) {
        rc = split_blocks(env, thiz, in.v[in.n - 1], blk);
    }
    if (rc == 0 && get_force_stop(env, thiz) == 0) {
        call_int3(env, thiz, "doblkCallback", MSG_PROCESS, 0, 1);
    } else {
        call_int3(env, thiz, "doblkCallback", MSG_PROCESS, 0, 2);
        if (rc == 0) {
            rc = -1;
        }
    }
    args_free(&in);
    args_free(&cmd);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TFFWrapper_stopFFmpeg(JNIEnv *env, jobject thiz, jobject blkFirst) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID f = (*env)->GetFieldID(env, cls, "forceStop", "I");
    if (f == NULL) {
        return -1;
    }
    (*env)->SetIntField(env, thiz, f, 1);
    return 0;
}

/* ---- TThumbGenerator ---- */

typedef struct {
    char *path;
    int width;
    int height;
} thumb_t;

static jfieldID handle_field(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    return (*env)->GetFieldID(env, cls, "mNativeHandle", "J");
}

/* ffprobe's entries of path's first video stream, one csv line each, into *out; its exit code */
static int probe_video_stream(const char *entries, const char *path, char **out) {
    args_t cmd = {0};
    size_t len;
    int rc;
    args_push(&cmd, "ffprobe");
    args_push(&cmd, "-v");
    args_push(&cmd, "error");
    args_push(&cmd, "-select_streams");
    args_push(&cmd, "v:0");
    args_push(&cmd, "-show_entries");
    args_push(&cmd, entries);
    args_push(&cmd, "-of");
    args_push(&cmd, "csv=p=0");
    args_push(&cmd, path);
    rc = run_capture(cmd.v, out, &len);
    args_free(&cmd);
    return rc;
}

/* whether ffprobe finds a video stream in path */
static int has_video(const char *path) {
    char *out;
    int rc = probe_video_stream("stream=codec_type", path, &out);
    int ok = rc == 0 && out != NULL && strstr(out, "video") != NULL;
    free(out);
    return ok;
}

JNIEXPORT void JNICALL Java_com_dw_ffwrapper_TThumbGenerator_nativeInit(JNIEnv *env, jobject thiz, jstring filePath,
                                                                        jint outWidth, jint outHeight) {
    char *path = jstring_dup(env, filePath);
    thumb_t *t;
    if (path == NULL || outWidth <= 0 || outHeight <= 0 || access(path, R_OK) != 0 || !has_video(path)) {
        free(path);
        return;
    }
    t = (thumb_t *) calloc(1, sizeof(thumb_t));
    t->path = path;
    t->width = outWidth;
    t->height = outHeight;
    (*env)->SetLongField(env, thiz, handle_field(env, thiz), (jlong) (intptr_t) t);
}

JNIEXPORT jboolean JNICALL Java_com_dw_ffwrapper_TThumbGenerator_nativeGetThumbnailAtTime(JNIEnv *env, jobject thiz,
                                                                                          jlong begin,
                                                                                          jintArray outPixels) {
    thumb_t *t = (thumb_t *) (intptr_t) (*env)->GetLongField(env, thiz, handle_field(env, thiz));
    args_t cmd = {0};
    char ss[64], vf[128];
    char *out;
    size_t len, need;
    int rc;
    jboolean ok = JNI_FALSE;
    if (t == NULL || outPixels == NULL) {
        return JNI_FALSE;
    }
    need = (size_t) t->width * (size_t) t->height;
    if ((size_t) (*env)->GetArrayLength(env, outPixels) < need) {
        return JNI_FALSE;
    }
    snprintf(ss, sizeof(ss), "%.3f", (begin < 0 ? 0 : begin) / 1000.0);
    snprintf(vf, sizeof(vf), "scale=%d:%d:force_original_aspect_ratio=increase,crop=%d:%d",
             t->width, t->height, t->width, t->height);
    args_push(&cmd, "ffmpeg");
    args_push(&cmd, "-nostdin");
    args_push(&cmd, "-loglevel");
    args_push(&cmd, "error");
    args_push(&cmd, "-noautorotate");
    args_push(&cmd, "-ss");
    args_push(&cmd, ss);
    args_push(&cmd, "-i");
    args_push(&cmd, t->path);
    args_push(&cmd, "-frames:v");
    args_push(&cmd, "1");
    args_push(&cmd, "-an");
    args_push(&cmd, "-vf");
    args_push(&cmd, vf);
    args_push(&cmd, "-f");
    args_push(&cmd, "rawvideo");
    args_push(&cmd, "-pix_fmt");
    args_push(&cmd, "bgra");
    args_push(&cmd, "pipe:1");
    rc = run_capture(cmd.v, &out, &len);
    if (rc == 0 && out != NULL && len >= need * 4) {
        /* bgra bytes (B, G, R, A) into the ARGB ints Bitmap.createBitmap takes */
        jint *px = (jint *) malloc(need * sizeof(jint));
        size_t i;
        for (i = 0; i < need; i++) {
            const unsigned char *p = (const unsigned char *) out + i * 4;
            px[i] = (jint) (((uint32_t) p[3] << 24) | ((uint32_t) p[2] << 16) | ((uint32_t) p[1] << 8) | p[0]);
        }
        (*env)->SetIntArrayRegion(env, outPixels, 0, (jsize) need, px);
        free(px);
        ok = JNI_TRUE;
    }
    free(out);
    args_free(&cmd);
    return ok;
}

JNIEXPORT void JNICALL Java_com_dw_ffwrapper_TThumbGenerator_nativeUninit(JNIEnv *env, jobject thiz) {
    jfieldID f = handle_field(env, thiz);
    thumb_t *t = (thumb_t *) (intptr_t) (*env)->GetLongField(env, thiz, f);
    if (t != NULL) {
        free(t->path);
        free(t);
    }
    (*env)->SetLongField(env, thiz, f, 0);
}

/* ---- TVideoSplitter: media info and key frames ---- */

#define MAX_STREAMS 16

typedef struct {
    char codec_type[16];
    char codec_name[32];
    int width, height, channels, sample_rate, bits;
    long long bit_rate;
    double duration;
    int fps_num, fps_den;
    int has_rotate_tag, rotate_tag;
    int has_rotation, rotation;
} stream_t;

typedef struct {
    double duration;
    char creation_time[64];
    char title[256];
    char description[512];
    stream_t s[MAX_STREAMS];
} probe_t;

static void unquote(char *v) {
    size_t n = strlen(v);
    if (n >= 2 && v[0] == '"' && v[n - 1] == '"') {
        memmove(v, v + 1, n - 2);
        v[n - 2] = '\0';
    }
}

static void copy_str(char *dst, size_t cap, const char *src) {
    snprintf(dst, cap, "%s", src);
}

static void parse_stream_key(stream_t *s, const char *key, const char *v) {
    if (strcmp(key, "codec_type") == 0) {
        copy_str(s->codec_type, sizeof(s->codec_type), v);
    } else if (strcmp(key, "codec_name") == 0) {
        copy_str(s->codec_name, sizeof(s->codec_name), v);
    } else if (strcmp(key, "width") == 0) {
        s->width = atoi(v);
    } else if (strcmp(key, "height") == 0) {
        s->height = atoi(v);
    } else if (strcmp(key, "channels") == 0) {
        s->channels = atoi(v);
    } else if (strcmp(key, "sample_rate") == 0) {
        s->sample_rate = atoi(v);
    } else if (strcmp(key, "bits_per_sample") == 0 || strcmp(key, "bits_per_raw_sample") == 0) {
        if (atoi(v) > 0) {
            s->bits = atoi(v);
        }
    } else if (strcmp(key, "bit_rate") == 0) {
        s->bit_rate = atoll(v);
    } else if (strcmp(key, "duration") == 0) {
        s->duration = atof(v);
    } else if (strcmp(key, "avg_frame_rate") == 0 || (strcmp(key, "r_frame_rate") == 0 && s->fps_den <= 0)) {
        int num = 0, den = 0;
        if (sscanf(v, "%d/%d", &num, &den) == 2 && num > 0 && den > 0) {
            s->fps_num = num;
            s->fps_den = den;
        }
    } else if (strcmp(key, "tags.rotate") == 0) {
        s->has_rotate_tag = 1;
        s->rotate_tag = atoi(v);
    } else if (strncmp(key, "side_data_list.side_data.", 25) == 0 && strstr(key, ".rotation") != NULL) {
        s->has_rotation = 1;
        s->rotation = atoi(v);
    }
}

/* runs ffprobe over path; 0 when it read the file */
static int probe(const char *path, probe_t *p) {
    args_t cmd = {0};
    char *out, *line, *save = NULL;
    size_t len;
    int rc;
    memset(p, 0, sizeof(*p));
    args_push(&cmd, "ffprobe");
    args_push(&cmd, "-v");
    args_push(&cmd, "error");
    args_push(&cmd, "-show_entries");
    args_push(&cmd, "format=duration:format_tags=creation_time,title,description:"
                    "stream=codec_type,codec_name,width,height,bit_rate,duration,avg_frame_rate,r_frame_rate,"
                    "channels,sample_rate,bits_per_sample,bits_per_raw_sample:stream_tags=rotate:"
                    "stream_side_data=rotation");
    args_push(&cmd, "-of");
    args_push(&cmd, "flat");
    args_push(&cmd, path);
    rc = run_capture(cmd.v, &out, &len);
    args_free(&cmd);
    if (rc != 0 || out == NULL) {
        free(out);
        return -1;
    }
    for (line = strtok_r(out, "\n", &save); line != NULL; line = strtok_r(NULL, "\n", &save)) {
        char *eq = strchr(line, '=');
        char *key = line, *v;
        if (eq == NULL) {
            continue;
        }
        *eq = '\0';
        v = eq + 1;
        unquote(v);
        if (strcmp(v, "N/A") == 0) {
            continue;
        }
        if (strncmp(key, "streams.stream.", 15) == 0) {
            char *rest;
            long idx = strtol(key + 15, &rest, 10);
            if (idx >= 0 && idx < MAX_STREAMS && *rest == '.') {
                parse_stream_key(&p->s[idx], rest + 1, v);
            }
        } else if (strcmp(key, "format.duration") == 0) {
            p->duration = atof(v);
        } else if (strcmp(key, "format.tags.creation_time") == 0) {
            copy_str(p->creation_time, sizeof(p->creation_time), v);
        } else if (strcmp(key, "format.tags.title") == 0) {
            copy_str(p->title, sizeof(p->title), v);
        } else if (strcmp(key, "format.tags.description") == 0) {
            copy_str(p->description, sizeof(p->description), v);
        }
    }
    free(out);
    return 0;
}

/* TMediaInfo's codec ids (the original library's FFmpeg codec ids); 0 for the others */
static int video_codec_id(const char *name) {
    if (strcmp(name, "h263") == 0) return 5;
    if (strcmp(name, "h264") == 0) return 28;
    if (strcmp(name, "hevc") == 0) return 174;
    if (strcmp(name, "mpeg4") == 0) return 13;
    return 0;
}

static int audio_codec_id(const char *name) {
    if (strcmp(name, "amr_nb") == 0) return 18 << 12;
    if (strcmp(name, "amr_wb") == 0) return (18 << 12) + 1;
    if (strcmp(name, "aac") == 0) return (21 << 12) + 2;
    if (strcmp(name, "qcelp") == 0) return (21 << 12) + 24;
    if (strcmp(name, "pcm_s16be") == 0) return (1 << 16) + 1;
    if (strcmp(name, "mp3") == 0) return (21 << 12) + 1;
    return 0;
}

static void set_int(JNIEnv *env, jclass cls, jobject o, const char *name, int v) {
    jfieldID f = (*env)->GetFieldID(env, cls, name, "I");
    if (f != NULL) {
        (*env)->SetIntField(env, o, f, (jint) v);
    }
}

static void set_bool(JNIEnv *env, jclass cls, jobject o, const char *name, int v) {
    jfieldID f = (*env)->GetFieldID(env, cls, name, "Z");
    if (f != NULL) {
        (*env)->SetBooleanField(env, o, f, v ? JNI_TRUE : JNI_FALSE);
    }
}

static void set_string(JNIEnv *env, jclass cls, jobject o, const char *name, const char *v) {
    jfieldID f;
    if (v == NULL || v[0] == '\0') {
        return;
    }
    f = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    if (f != NULL) {
        (*env)->SetObjectField(env, o, f, (*env)->NewStringUTF(env, v));
    }
}

static int ms(double seconds) {
    return (int) (seconds * 1000.0 + 0.5);
}

JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TVideoSplitter_nativeGetMediaInfo(JNIEnv *env, jclass clazz,
                                                                               jstring pat, jobject mi) {
    char *path = jstring_dup(env, pat);
    probe_t *p;
    jclass cls;
    int i, video = -1, audio = -1;
    if (path == NULL || mi == NULL) {
        free(path);
        return -1;
    }
    p = (probe_t *) malloc(sizeof(probe_t));
    if (probe(path, p) != 0) {
        free(p);
        free(path);
        return -2;
    }
    free(path);
    for (i = 0; i < MAX_STREAMS; i++) {
        if (video < 0 && strcmp(p->s[i].codec_type, "video") == 0) {
            video = i;
        } else if (audio < 0 && strcmp(p->s[i].codec_type, "audio") == 0) {
            audio = i;
        }
    }
    cls = (*env)->GetObjectClass(env, mi);
    set_int(env, cls, mi, "mDuration", ms(p->duration));
    set_string(env, cls, mi, "mCreationTime", p->creation_time);
    set_string(env, cls, mi, "mTitle", p->title);
    set_string(env, cls, mi, "mDescription", p->description);
    set_bool(env, cls, mi, "mHasVideo", video >= 0);
    if (video >= 0) {
        stream_t *s = &p->s[video];
        int rotation = 0;
        if (s->has_rotate_tag) {
            rotation = s->rotate_tag;
        } else if (s->has_rotation) {
            /* the display matrix turns counter-clockwise; TMediaInfo wants it clockwise */
            rotation = -s->rotation;
        }
        rotation = ((rotation % 360) + 360) % 360;
        set_int(env, cls, mi, "mVideoCodec", video_codec_id(s->codec_name));
        set_int(env, cls, mi, "mVideoDuration", s->duration > 0 ? ms(s->duration) : ms(p->duration));
        set_int(env, cls, mi, "mVideoWidth", s->width);
        set_int(env, cls, mi, "mVideoHeight", s->height);
        set_int(env, cls, mi, "mVideoBitrate", (int) s->bit_rate);
        set_int(env, cls, mi, "mVideoRotation", rotation);
        if (s->fps_den > 0) {
            set_int(env, cls, mi, "mVideoFPSNum", s->fps_num);
            set_int(env, cls, mi, "mVideoFPSDen", s->fps_den);
        }
    }
    set_bool(env, cls, mi, "mHasAudio", audio >= 0);
    if (audio >= 0) {
        stream_t *s = &p->s[audio];
        set_int(env, cls, mi, "mAudioCodec", audio_codec_id(s->codec_name));
        set_int(env, cls, mi, "mAudioDuration", s->duration > 0 ? ms(s->duration) : ms(p->duration));
        set_int(env, cls, mi, "mAudioChannel", s->channels);
        set_int(env, cls, mi, "mAudioSampleRate", s->sample_rate);
        set_int(env, cls, mi, "mAudioBitrate", (int) s->bit_rate);
        set_int(env, cls, mi, "mAudioBitDepth", s->bits > 0 ? s->bits : 16);
    }
    free(p);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dw_ffwrapper_TVideoSplitter_nativeGetKeyFramePos(JNIEnv *env, jclass clazz,
                                                                                 jstring filePath, jint position,
                                                                                 jboolean isForward) {
    char *path = jstring_dup(env, filePath);
    char *out, *line, *save = NULL;
    int rc, best = -1;
    if (path == NULL) {
        return -1;
    }
    rc = probe_video_stream("packet=pts_time,flags", path, &out);
    free(path);
    if (rc != 0 || out == NULL) {
        free(out);
        return -1;
    }
    for (line = strtok_r(out, "\n", &save); line != NULL; line = strtok_r(NULL, "\n", &save)) {
        char *comma = strchr(line, ',');
        int t;
        if (comma == NULL || comma[1] != 'K' || strncmp(line, "N/A", 3) == 0) {
            continue;
        }
        t = ms(atof(line));
        if (isForward) {
            /* the last key frame at or before position */
            if (t <= position && t > best) {
                best = t;
            }
        } else if (t >= position && (best < 0 || t < best)) {
            /* the first key frame at or after position */
            best = t;
        }
    }
    free(out);
    return best;
}
