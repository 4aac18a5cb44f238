// STAND-IN for the streaming library (EasyPusher, not served by any registry here): the push's state callback.
package org.jalrinix.push;

/**
 * State of a live push, as told by MediaStream.startStream: 0 activated, 1 connecting,
 * 2 connected, 3 connection failed, 4 connection broken, 5 pushing, 6 disconnected; negative
 * codes are activation errors (-1 invalid key, -3 process name, -6 platform, -7 company).
 */
public interface InitCallback {
    void onCallback(int code);
}
