/*
 * Pairs a call member's id with that member's own receive ring, so each member's sound is buffered
 * apart from the others.
 */
package org.renvomex.wenote.chat.chatvideocall;

import com.dalravik.audiorecoder.AudioUnit.RingBuffer;

/**
 * One member of a video call: who it is and the ring the decoder writes the member's received
 * sound into (one second of 8 kHz 16-bit mono by default).
 */
public class ChatUserInfo {

    public String userid;
    public RingBuffer rcvBuffer;

    public ChatUserInfo(String userid) {
        this.userid = userid;
        this.rcvBuffer = new RingBuffer(16000);
    }
}
