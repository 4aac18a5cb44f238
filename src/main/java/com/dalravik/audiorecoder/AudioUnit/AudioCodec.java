/*
 * Contract with two lifecycle calls, start and stop, for the codec workers.
 */
package com.dalravik.audiorecoder.AudioUnit;

/**
 * An audio codec worker (AudioEncoder: PCM to AAC, AudioDecoder: AAC to PCM) that is started and
 * stopped.
 */
public interface AudioCodec {
    void start();

    void stop();
}
