/*
 * Stands in for the app's bundled native library "webrtc_vad" (voice-activity detection behind
 * com.android.webrtc.audio.MobileVAD): a JNI shim over the WebRTC VAD that Debian ships inside
 * libwebrtc_audio_processing (packages libwebrtc-audio-processing1 / -dev). That library exports
 * the VAD's C functions but installs no header for them, so their prototypes are declared below.
 *
 * Built with -DVAD_ENERGY_ONLY (build.sh does so when the library is not installed), it answers
 * with a plain energy threshold instead: a frame is speech when its RMS level is above a floor
 * that rises with the mode.
 *
 * The Java methods take no handle, so the VAD state lives here, one per calling thread:
 *   WebRtcVadCreate()   makes the state                       0, or -1 on failure
 *   WebRtcVadInit()     (re)initialises it                     0, or -1 without a state
 *   WebRtcVadsetmode(m) aggressiveness 0..3                    0, or -1
 *   WebRtcVadProcess(fs, frame, len)  fs 8000/16000/32000/48000 Hz, len samples of 10/20/30 ms:
 *                       1 speech, 0 silence, -1 error (no state, bad rate/length, short array)
 *   WebRtcVadFree()     frees the state                        0
 */
#include <jni.h>
#include <stdint.h>
#include <stddef.h>
#include <stdlib.h>
#include <math.h>

#ifndef VAD_ENERGY_ONLY

typedef struct WebRtcVadInst VadInst;

VadInst *WebRtcVad_Create(void);
void WebRtcVad_Free(VadInst *handle);
int WebRtcVad_Init(VadInst *handle);
int WebRtcVad_set_mode(VadInst *handle, int mode);
int WebRtcVad_Process(VadInst *handle, int fs, const int16_t *audio_frame, size_t frame_length);
int WebRtcVad_ValidRateAndFrameLength(int rate, size_t frame_length);

#else

typedef struct {
    int initialised;
    int mode;
} VadInst;

/* RMS floors (of 32768) for modes 0..3. */
static const double energy_floor[4] = { 200.0, 300.0, 450.0, 700.0 };

static VadInst *WebRtcVad_Create(void)
{
    return calloc(1, sizeof(VadInst));
}

static void WebRtcVad_Free(VadInst *handle)
{
    free(handle);
}

static int WebRtcVad_Init(VadInst *handle)
{
    if (handle == NULL) {
        return -1;
    }
    handle->initialised = 1;
    handle->mode = 0;
    return 0;
}

static int WebRtcVad_set_mode(VadInst *handle, int mode)
{
    if (handle == NULL || !handle->initialised || mode < 0 || mode > 3) {
        return -1;
    }
    handle->mode = mode;
    return 0;
}

static int WebRtcVad_ValidRateAndFrameLength(int rate, size_t frame_length)
{
    size_t per_ms;

    if (rate != 8000 && rate != 16000 && rate != 32000 && rate != 48000) {
        return -1;
    }
    per_ms = (size_t) rate / 1000;
    if (frame_length == per_ms * 10 || frame_length == per_ms * 20 || frame_length == per_ms * 30) {
        return 0;
    }
    return -1;
}

static int WebRtcVad_Process(VadInst *handle, int fs, const int16_t *audio_frame, size_t frame_length)
{
    double sum = 0.0;
    size_t i;

    if (handle == NULL || !handle->initialised || audio_frame == NULL
            || WebRtcVad_ValidRateAndFrameLength(fs, frame_length) != 0) {
        return -1;
    }
    for (i = 0; i < frame_length; i++) {
        sum += (double) audio_frame[i] * audio_frame[i];
    }
    return sqrt(sum / frame_length) > energy_floor[handle->mode] ? 1 : 0;
}

#endif

static __thread VadInst *vad;

JNIEXPORT jint JNICALL Java_com_android_webrtc_audio_MobileVAD_WebRtcVadCreate(JNIEnv *env, jclass cls)
{
    if (vad != NULL) {
        WebRtcVad_Free(vad);
    }
    vad = WebRtcVad_Create();
    return vad != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_android_webrtc_audio_MobileVAD_WebRtcVadInit(JNIEnv *env, jclass cls)
{
    return vad != NULL ? WebRtcVad_Init(vad) : -1;
}

JNIEXPORT jint JNICALL Java_com_android_webrtc_audio_MobileVAD_WebRtcVadsetmode(JNIEnv *env, jclass cls, jint mode)
{
    return vad != NULL ? WebRtcVad_set_mode(vad, mode) : -1;
}

JNIEXPORT jint JNICALL Java_com_android_webrtc_audio_MobileVAD_WebRtcVadProcess(JNIEnv *env, jclass cls,
        jint fs, jshortArray audio_frame, jint frame_length)
{
    jshort *samples;
    int result;

    if (vad == NULL || audio_frame == NULL || frame_length <= 0
            || (*env)->GetArrayLength(env, audio_frame) < frame_length
            || WebRtcVad_ValidRateAndFrameLength(fs, (size_t) frame_length) != 0) {
        return -1;
    }
    samples = (*env)->GetShortArrayElements(env, audio_frame, NULL);
    if (samples == NULL) {
        return -1;
    }
    result = WebRtcVad_Process(vad, fs, (const int16_t *) samples, (size_t) frame_length);
    (*env)->ReleaseShortArrayElements(env, audio_frame, samples, JNI_ABORT);
    return result < 0 ? -1 : (result > 0 ? 1 : 0);
}

JNIEXPORT jint JNICALL Java_com_android_webrtc_audio_MobileVAD_WebRtcVadFree(JNIEnv *env, jclass cls)
{
    if (vad != NULL) {
        WebRtcVad_Free(vad);
        vad = NULL;
    }
    return 0;
}
