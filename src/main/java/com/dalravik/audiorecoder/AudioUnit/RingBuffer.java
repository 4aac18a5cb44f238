/*
 * Hands out offsets into one shared array and keeps only the write position as state; the writer
 * copies its bytes itself between the two synchronized calls.
 */
package com.dalravik.audiorecoder.AudioUnit;

/**
 * Byte ring of decoded audio for one call member. A writer reserves a run of N bytes
 * (beginWriting), fills getBuffer() from range.getStart() on, and commits it (finishWriting). A
 * run that would pass the end of the ring starts again at 0; when the ring is full the oldest
 * bytes are overwritten, so a late reader loses old sound rather than blocking the decoder.
 */
public class RingBuffer {

    public static class Range {
        private int start;
        private int length;

        public int getStart() {
            return start;
        }

        public int getLength() {
            return length;
        }
    }

    private final byte[] buffer;
    private int writePos;

    public RingBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Does not move writePos, so the caller must commit with finishWriting and the same n before
     * it asks for the next run.
     */
    public synchronized void beginWriting(int n, Range range) {
        if (n > buffer.length) {
            throw new IllegalArgumentException("run of " + n + " bytes in a ring of " + buffer.length);
        }
        // Example: capacity 10, writePos 8, n 4 gives 8 + 4 > 10, so the run starts at 0 and bytes
        // 8 and 9 go unused this lap.
        if (writePos + n > buffer.length) {
            writePos = 0;
        }
        range.start = writePos;
        range.length = n;
    }

    public synchronized void finishWriting(int n) {
        // The modulo turns a run that ends exactly at the end of the ring back to 0.
        writePos = (writePos + n) % buffer.length;
    }
}
