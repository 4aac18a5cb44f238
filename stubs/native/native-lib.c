/*
 * STAND-IN for the app's bundled native library "native-lib" (the video-file live push behind
 * org.renvomex.wenote.chat.videofilepusher.VideoFilePusherActivity). The real one streams a video
 * file to an RTSP server; no such server is reachable from this build, so this one hands the
 * file to the streaming server's Java stand-in, org.jalrinix.push.Pusher, which keeps what it
 * gets and serves it to viewers.
 *
 *   stringFromJNI()          a plain line saying what this library is (the activity logs it).
 *   push(videopath, pushUrl) runs on the activity's PushThread until the push ends:
 *       - starts a Pusher with the host, port and stream id of pushUrl
 *         (rtsp://host:port/id.sdp);
 *       - reads the file in chunks at the pace of real-time playback (file size over the
 *         duration in an MP4's movie header; 1 Mbit/s for a file without one), one chunk per
 *         100 ms, each handed to Pusher.pushVideo;
 *       - before each chunk asks the activity's get_isexit(): non-zero means the user left,
 *         and the push stops without a word;
 *       - at the end of the file, or when the file cannot be read, stops the Pusher and calls
 *         the activity's push_end(), which tells the chat and the screen that the live has ended.
 *       Returns 0 after the whole file, 1 when stopped by the user, -1 when the file could not
 *       be opened. An exception thrown by a Java call ends the push and is passed on.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <sys/types.h>

#define DEFAULT_BYTES_PER_SECOND (1000000.0 / 8)
#define TICK_MS 100

static uint64_t read_be(FILE *f, int bytes, int *ok)
{
    unsigned char b[8];
    uint64_t v = 0;
    int i;

    if (fread(b, 1, bytes, f) != (size_t) bytes) {
        *ok = 0;
        return 0;
    }
    for (i = 0; i < bytes; i++) {
        v = (v << 8) | b[i];
    }
    return v;
}

/*
 * Looks for the box of the given type among the boxes between start and end; on success leaves
 * *body and *body_end at its contents.
 */
static int find_box(FILE *f, off_t start, off_t end, const char *type, off_t *body, off_t *body_end)
{
    off_t pos = start;

    while (pos + 8 <= end) {
        int ok = 1;
        uint64_t size;
        char name[4];
        off_t header = 8;

        if (fseeko(f, pos, SEEK_SET) != 0) {
            return 0;
        }
        size = read_be(f, 4, &ok);
        if (!ok || fread(name, 1, 4, f) != 4) {
            return 0;
        }
        if (size == 1) {
            size = read_be(f, 8, &ok);
            header = 16;
            if (!ok) {
                return 0;
            }
        } else if (size == 0) {
            size = (uint64_t) (end - pos);
        }
        if (size < (uint64_t) header || (uint64_t) (end - pos) < size) {
            return 0;
        }
        if (memcmp(name, type, 4) == 0) {
            *body = pos + header;
            *body_end = pos + (off_t) size;
            return 1;
        }
        pos += (off_t) size;
    }
    return 0;
}

/* Seconds of playback in an MP4/MOV file's movie header (moov/mvhd), or 0 when there is none. */
static double mp4_duration(FILE *f, off_t file_size)
{
    off_t moov, moov_end, mvhd, mvhd_end;
    int ok = 1;
    int version;
    uint64_t timescale, duration;

    if (!find_box(f, 0, file_size, "moov", &moov, &moov_end)
            || !find_box(f, moov, moov_end, "mvhd", &mvhd, &mvhd_end)
            || fseeko(f, mvhd, SEEK_SET) != 0) {
        return 0;
    }
    version = (int) read_be(f, 4, &ok) >> 24;
    if (version == 1) {
        read_be(f, 8, &ok);
        read_be(f, 8, &ok);
        timescale = read_be(f, 4, &ok);
        duration = read_be(f, 8, &ok);
    } else {
        read_be(f, 4, &ok);
        read_be(f, 4, &ok);
        timescale = read_be(f, 4, &ok);
        duration = read_be(f, 4, &ok);
    }
    if (!ok || timescale == 0 || duration == 0 || duration == UINT64_MAX || duration == UINT32_MAX) {
        return 0;
    }
    return (double) duration / (double) timescale;
}

static double now_seconds(void)
{
    struct timespec ts;

    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static void sleep_until(double when)
{
    double wait = when - now_seconds();
    struct timespec ts;

    if (wait > 0) {
        ts.tv_sec = (time_t) wait;
        ts.tv_nsec = (long) ((wait - ts.tv_sec) * 1e9);
        nanosleep(&ts, NULL);
    }
}

/* Splits rtsp://host:port/id.sdp into host, port (554 when absent) and id (without ".sdp"). */
static void split_url(const char *url, char *host, char *port, char *id, size_t cap)
{
    const char *p = strstr(url, "://");
    size_t n;

    p = p != NULL ? p + 3 : url;
    n = strcspn(p, ":/");
    snprintf(host, cap, "%.*s", (int) n, p);
    p += n;
    if (*p == ':') {
        p++;
        n = strcspn(p, "/");
        snprintf(port, cap, "%.*s", (int) n, p);
        p += n;
    } else {
        snprintf(port, cap, "554");
    }
    if (*p == '/') {
        p++;
    }
    snprintf(id, cap, "%s", p);
    n = strlen(id);
    if (n >= 4 && strcmp(id + n - 4, ".sdp") == 0) {
        id[n - 4] = '\0';
    }
}

JNIEXPORT jstring JNICALL Java_org_renvomex_wenote_chat_videofilepusher_VideoFilePusherActivity_stringFromJNI(
        JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "native-lib stand-in: pushes a video file to the streaming server's stand-in");
}

JNIEXPORT jint JNICALL Java_org_renvomex_wenote_chat_videofilepusher_VideoFilePusherActivity_push(
        JNIEnv *env, jobject thiz, jstring videopath, jstring pushUrl)
{
    jclass activity = (*env)->GetObjectClass(env, thiz);
    jmethodID get_isexit = (*env)->GetMethodID(env, activity, "get_isexit", "()I");
    jmethodID push_end = get_isexit != NULL ? (*env)->GetMethodID(env, activity, "push_end", "()V") : NULL;
    jclass pusher_class;
    jobject pusher = NULL;
    jmethodID push_video = NULL;
    jmethodID stop = NULL;
    const char *path;
    FILE *f;
    off_t size = 0;
    double seconds, rate, start;
    jint chunk;
    jbyteArray buffer;
    unsigned char *bytes;
    uint64_t sent = 0;
    jint result = 0;

    if (push_end == NULL) {
        return -1; /* NoSuchMethodError pending */
    }

    /* The streaming server's stand-in (none when its class is missing or the URL is null). */
    pusher_class = pushUrl != NULL ? (*env)->FindClass(env, "org/jalrinix/push/Pusher") : NULL;
    if (pusher_class == NULL) {
        (*env)->ExceptionClear(env);
    } else {
        jmethodID init = (*env)->GetMethodID(env, pusher_class, "<init>", "()V");
        jmethodID start_method = (*env)->GetMethodID(env, pusher_class, "start",
                "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lorg/jalrinix/push/InitCallback;)V");
        push_video = (*env)->GetMethodID(env, pusher_class, "pushVideo", "([BIIZ)V");
        stop = (*env)->GetMethodID(env, pusher_class, "stop", "()V");
        if (init == NULL || start_method == NULL || push_video == NULL || stop == NULL) {
            return -1; /* NoSuchMethodError pending */
        }
        {
            const char *url = (*env)->GetStringUTFChars(env, pushUrl, NULL);
            size_t cap = strlen(url) + 8;
            char *host = malloc(cap), *port = malloc(cap), *id = malloc(cap);

            split_url(url, host, port, id, cap);
            (*env)->ReleaseStringUTFChars(env, pushUrl, url);
            pusher = (*env)->NewObject(env, pusher_class, init);
            if (pusher != NULL) {
                jstring jhost = (*env)->NewStringUTF(env, host);
                jstring jport = (*env)->NewStringUTF(env, port);
                jstring jid = (*env)->NewStringUTF(env, id);
                (*env)->CallVoidMethod(env, pusher, start_method, jhost, jport, jid, NULL);
            }
            free(host);
            free(port);
            free(id);
            if ((*env)->ExceptionCheck(env)) {
                return -1;
            }
        }
    }

    if (videopath == NULL) {
        f = NULL;
    } else {
        path = (*env)->GetStringUTFChars(env, videopath, NULL);
        f = fopen(path, "rb");
        (*env)->ReleaseStringUTFChars(env, videopath, path);
    }
    if (f == NULL) {
        result = -1;
    } else {
        if (fseeko(f, 0, SEEK_END) == 0) {
            size = ftello(f);
        }
        seconds = size > 0 ? mp4_duration(f, size) : 0;
        rate = seconds > 0 ? size / seconds : DEFAULT_BYTES_PER_SECOND;
        chunk = (jint) (rate * TICK_MS / 1000);
        if (chunk < 1024) {
            chunk = 1024;
        }
        fseeko(f, 0, SEEK_SET);
        buffer = (*env)->NewByteArray(env, chunk);
        bytes = malloc(chunk);
        if (buffer == NULL || bytes == NULL) {
            free(bytes);
            fclose(f);
            return -1; /* OutOfMemoryError pending, or none */
        }
        start = now_seconds();
        for (;;) {
            jint isexit = (*env)->CallIntMethod(env, thiz, get_isexit);
            size_t n;

            if ((*env)->ExceptionCheck(env)) {
                free(bytes);
                fclose(f);
                return -1;
            }
            if (isexit != 0) {
                result = 1;
                break;
            }
            n = fread(bytes, 1, chunk, f);
            if (n == 0) {
                break;
            }
            if (pusher != NULL) {
                (*env)->SetByteArrayRegion(env, buffer, 0, (jsize) n, (const jbyte *) bytes);
                (*env)->CallVoidMethod(env, pusher, push_video, buffer, 0, (jint) n, JNI_FALSE);
                if ((*env)->ExceptionCheck(env)) {
                    free(bytes);
                    fclose(f);
                    return -1;
                }
            }
            sent += n;
            sleep_until(start + sent / rate);
        }
        free(bytes);
        fclose(f);
        (*env)->DeleteLocalRef(env, buffer);
    }

    if (pusher != NULL) {
        (*env)->CallVoidMethod(env, pusher, stop);
        if ((*env)->ExceptionCheck(env)) {
            return -1;
        }
    }
    if (result != 1) {
        (*env)->CallVoidMethod(env, thiz, push_end);
    }
    return result;
}
