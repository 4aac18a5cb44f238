/*
 * Receives the decoder's end notice, sent by AudioDecoder after its codec is stopped and released.
 */
package com.dalravik.audiorecoder.AudioUnit;

import org.renvomex.wenote.chat.chatvideocall.ChatUserInfo;

public interface DecoderCallback {
    void decodeEnd();
    void decoderCallback(byte[] decoder, ChatUserInfo mchatUserInfo);
}
