/*
 * Receives each ADTS-framed AAC frame from AudioEncoder, and a notice once its codec is released.
 */
package com.dalravik.audiorecoder.AudioUnit;

public interface EncoderCallback {
    void encodeEnd();
    void encodeCallback(byte[] encoder);
}
