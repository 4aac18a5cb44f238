package org.renvomex.wenote.chat.camera;

/**
 * Callbacks for one focus pass: begin at a point, then end when the next pass can start.
 */
public interface CameraFocusListener {

    /**
     * Called when a camera Focus is begin of focusing.
     */
    void onFocusBegin(float x, float y);

    /**
     * Called when a camera Focus is ready for next a focusing.
     */
    void onFocusEnd();

}
