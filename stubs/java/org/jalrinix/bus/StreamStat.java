// STAND-IN for the streaming library (EasyPusher, not served by any registry here): the push's throughput figures.
package org.jalrinix.bus;

/**
 * Throughput of a live push over the last second.
 */
public class StreamStat {
    public final int framePerSecond;
    public final int bytesPerSecond;

    public StreamStat(int framePerSecond, int bytesPerSecond) {
        this.framePerSecond = framePerSecond;
        this.bytesPerSecond = bytesPerSecond;
    }
}
