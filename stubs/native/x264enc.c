/*
 * Stands in for the app's bundled native library "x264enc" (the H.264 encoder behind
 * org.jalrinix.sw.X264Encoder): a JNI shim that hands the work to the system's libx264
 * (Debian package libx264-dev). It encodes the camera's YV12 preview frames into an
 * Annex-B H.264 stream (start codes, SPS/PPS repeated before every key frame).
 *
 * The Java side:
 *   create(w, h, x264_mode, x264_speed, x264_colorspace, x264_fps, x264_kbps, long[] handle)
 *       X264Encoder always passes mode 3, speed 7, colorspace 0. Here:
 *       mode        0 constant QP, 1 constant quality (CRF), 2 average bitrate,
 *                   3 average bitrate capped by a VBV of kbps (steady rate for a live push)
 *       speed       0..9, higher is faster: x264 preset number 9 - speed (7 = "veryfast")
 *       colorspace  0 YV12 (Y, V, U planes), 1 NV21 (Y, interleaved VU), 2 I420 (Y, U, V)
 *       The encoder's handle goes back in handle[0] (0 when it could not be opened).
 *   encode(handle, yv12, offset, out, outOffset, int[] outLen, byte[] keyFrame)
 *       encodes one w*h*3/2 frame read from yv12[offset]; writes the frame's NAL units into
 *       out[outOffset], their total length into outLen[0] and 1/0 into keyFrame[0] (key frame
 *       or not). Returns that length (0 when the encoder gave nothing for this frame), or -1 on
 *       a bad handle, a short input array, an encoder error or an output array too small.
 *   close(handle)
 *       closes the encoder and frees the handle.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <x264.h>

typedef struct {
    x264_t *enc;
    x264_picture_t pic;
    int width;
    int height;
    int csp;
    int frame_size;
    int64_t pts;
    uint8_t *frame;
} encoder;

static void set_planes(encoder *e)
{
    int luma = e->width * e->height;
    int chroma = (e->width / 2) * (e->height / 2);

    e->pic.img.i_csp = e->csp;
    e->pic.img.plane[0] = e->frame;
    e->pic.img.i_stride[0] = e->width;
    if (e->csp == X264_CSP_NV21) {
        e->pic.img.i_plane = 2;
        e->pic.img.plane[1] = e->frame + luma;
        e->pic.img.i_stride[1] = e->width;
    } else {
        /* Planes in memory order: YV12 is Y,V,U and I420 is Y,U,V; x264 reads them by csp. */
        e->pic.img.i_plane = 3;
        e->pic.img.plane[1] = e->frame + luma;
        e->pic.img.plane[2] = e->frame + luma + chroma;
        e->pic.img.i_stride[1] = e->width / 2;
        e->pic.img.i_stride[2] = e->width / 2;
    }
}

JNIEXPORT void JNICALL Java_org_jalrinix_sw_X264Encoder_create(JNIEnv *env, jclass cls,
        jint w, jint h, jint mode, jint speed, jint colorspace, jint fps, jint kbps, jlongArray handle)
{
    jlong result = 0;
    x264_param_t param;
    encoder *e;
    int preset;

    if (w > 0 && h > 0 && (w % 2) == 0 && (h % 2) == 0) {
        if (speed < 0) {
            speed = 0;
        } else if (speed > 9) {
            speed = 9;
        }
        if (fps <= 0) {
            fps = 25;
        }
        preset = 9 - speed;
        if (x264_param_default_preset(&param, x264_preset_names[preset], "zerolatency") == 0) {
            param.i_width = w;
            param.i_height = h;
            param.i_csp = X264_CSP_I420;
            param.i_fps_num = fps;
            param.i_fps_den = 1;
            param.i_keyint_max = fps * 2;
            param.b_repeat_headers = 1;
            param.b_annexb = 1;
            param.i_log_level = X264_LOG_WARNING;
            switch (mode) {
            case 0:
                param.rc.i_rc_method = X264_RC_CQP;
                param.rc.i_qp_constant = 26;
                break;
            case 1:
                param.rc.i_rc_method = X264_RC_CRF;
                param.rc.f_rf_constant = 23;
                break;
            case 2:
                param.rc.i_rc_method = X264_RC_ABR;
                param.rc.i_bitrate = kbps;
                break;
            default:
                param.rc.i_rc_method = X264_RC_ABR;
                param.rc.i_bitrate = kbps;
                param.rc.i_vbv_max_bitrate = kbps;
                param.rc.i_vbv_buffer_size = kbps;
                break;
            }
            x264_param_apply_profile(&param, "baseline");

            e = calloc(1, sizeof(encoder));
            if (e != NULL) {
                e->width = w;
                e->height = h;
                e->csp = colorspace == 1 ? X264_CSP_NV21 : colorspace == 2 ? X264_CSP_I420 : X264_CSP_YV12;
                e->frame_size = w * h * 3 / 2;
                e->frame = malloc(e->frame_size);
                e->enc = e->frame != NULL ? x264_encoder_open(&param) : NULL;
                if (e->enc == NULL) {
                    free(e->frame);
                    free(e);
                } else {
                    x264_picture_init(&e->pic);
                    set_planes(e);
                    result = (jlong) (intptr_t) e;
                }
            }
        }
    }
    if (handle != NULL && (*env)->GetArrayLength(env, handle) > 0) {
        (*env)->SetLongArrayRegion(env, handle, 0, 1, &result);
    }
}

JNIEXPORT jint JNICALL Java_org_jalrinix_sw_X264Encoder_encode(JNIEnv *env, jclass cls,
        jlong handle, jbyteArray yv12, jint offset, jbyteArray out, jint outOffset,
        jintArray outLen, jbyteArray keyFrame)
{
    encoder *e = (encoder *) (intptr_t) handle;
    x264_nal_t *nals = NULL;
    x264_picture_t pic_out;
    int n = 0;
    int size;
    int i;
    jint total = 0;
    jbyte key = 0;

    if (e == NULL || yv12 == NULL || out == NULL || offset < 0 || outOffset < 0
            || (*env)->GetArrayLength(env, yv12) - offset < e->frame_size) {
        return -1;
    }
    (*env)->GetByteArrayRegion(env, yv12, offset, e->frame_size, (jbyte *) e->frame);
    e->pic.i_pts = e->pts++;
    e->pic.i_type = X264_TYPE_AUTO;
    size = x264_encoder_encode(e->enc, &nals, &n, &e->pic, &pic_out);
    if (size < 0) {
        return -1;
    }
    if (size > 0) {
        if ((*env)->GetArrayLength(env, out) - outOffset < size) {
            return -1;
        }
        /* The NAL payloads lie back to back in one buffer, but copy them one by one anyway. */
        for (i = 0; i < n; i++) {
            (*env)->SetByteArrayRegion(env, out, outOffset + total, nals[i].i_payload,
                    (const jbyte *) nals[i].p_payload);
            total += nals[i].i_payload;
        }
        key = pic_out.b_keyframe ? 1 : 0;
    }
    if (outLen != NULL && (*env)->GetArrayLength(env, outLen) > 0) {
        (*env)->SetIntArrayRegion(env, outLen, 0, 1, &total);
    }
    if (keyFrame != NULL && (*env)->GetArrayLength(env, keyFrame) > 0) {
        (*env)->SetByteArrayRegion(env, keyFrame, 0, 1, &key);
    }
    return total;
}

JNIEXPORT void JNICALL Java_org_jalrinix_sw_X264Encoder_close(JNIEnv *env, jclass cls, jlong handle)
{
    encoder *e = (encoder *) (intptr_t) handle;

    if (e != NULL) {
        x264_encoder_close(e->enc);
        free(e->frame);
        free(e);
    }
}
