/*
 * Notifies the result of a scan: exactly one of the two methods is called for each scan.
 */
package com.mellarix.pickphotoview.util;

/**
 * Told on the main thread when PickVideoHelper has finished scanning the device's media.
 */
public interface PickPhotoListener {
    void pickSuccess();

    void pickFailed();
}
