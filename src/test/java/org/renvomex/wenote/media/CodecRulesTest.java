package org.renvomex.wenote.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.dalravik.audiorecoder.AudioUnit.AudioDecoder;
import com.dalravik.audiorecoder.AudioUnit.AudioEncoder;
import com.dalravik.audiorecoder.AudioUnit.DecoderCallback;
import com.dalravik.audiorecoder.AudioUnit.EncoderCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.chat.chatvideocall.ChatUserInfo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.ArrayList;
import java.util.List;

/** Rules of the sound code bundled for live and video calls, run on sound made here. */
@RunWith(RobolectricTestRunner.class)
public class CodecRulesTest {

    /** 8 kHz 16-bit mono: n samples of a tone of the given level (0 = silence). */
    static byte[] pcm(int n, int level) {
        byte[] b = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            short s = (short) (level * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        return b;
    }

    /**
     * The phone's AAC codecs as Robolectric offers them: an encoder giving one packet of 1/8 of
     * its input and a decoder giving 2048 bytes of PCM per packet.
     */
    static void aacCodecs() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build()).build());
        // Robolectric finds a codec made by name under that name.
        ShadowMediaCodec.addEncoder("aac.encoder", new ShadowMediaCodec.CodecConfig(2048, 2048,
                (in, out) -> {
                    int n = in.remaining() / 8;
                    for (int i = 0; i < n; i++) {
                        out.put(in.get(in.position() + i * 8));
                    }
                    in.position(in.limit());
                }));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> {
                    in.position(in.limit());
                    byte[] pcm = new byte[2048];
                    java.util.Arrays.fill(pcm, (byte) 0x11);
                    out.put(pcm);
                }));
    }

    @Test
    public void eachAacPacketHasItsAdtsHeaderAndDecodesIntoTheMembersRing() throws Exception {
        aacCodecs();
        final List<byte[]> packets = new ArrayList<>();
        AudioEncoder encoder = new AudioEncoder(new EncoderCallback() {
            @Override public void encodeEnd() { }
            @Override public void encodeCallback(byte[] aac) { packets.add(aac.clone()); }
        });
        encoder.start();
        encoder.mWorker.join();
        for (int i = 0; i < 4; i++) {
            encoder.mWorker.encode(pcm(1024, 8000));
        }
        encoder.stop();
        assertFalse(packets.isEmpty());
        byte[] p = packets.get(0);
        int len = ((p[3] & 3) << 11) | ((p[4] & 0xFF) << 3) | ((p[5] & 0xFF) >> 5);
        assertEquals(7 + 2048 / 8, len);
        assertEquals(len, p.length);
        assertEquals(0xFF, p[0] & 0xFF);
        assertEquals(0xF0, p[1] & 0xF6);                  // sync word, layer 0
        assertEquals(1, (p[2] & 0xFF) >> 6);                // profile AAC LC (2) - 1
        assertEquals(11, (p[2] >> 2) & 0xF);                // 8000 Hz
        assertEquals(1, ((p[2] & 1) << 2) | ((p[3] & 0xFF) >> 6)); // mono

        // A call member's sound: the packets decode into the member's ring.
        ChatUserInfo member = new ChatUserInfo("10002");
        AudioDecoder decoder = new AudioDecoder(new DecoderCallback() {
            @Override public void decodeEnd() { }
            @Override public void decoderCallback(byte[] pcm, ChatUserInfo who) { }
        });
        decoder.start();
        // A packet that comes while the worker still prepares the decoder is skipped.
        decoder.mWorker.decode(packets.get(0), member);
        decoder.mWorker.join();
        for (byte[] packet : packets) {
            decoder.mWorker.decode(packet, member);
        }
        decoder.stop();
        assertEquals(0x11, member.rcvBuffer.getBuffer()[0]);
        assertEquals(0x11, member.rcvBuffer.getBuffer()[2047]);
    }
}
