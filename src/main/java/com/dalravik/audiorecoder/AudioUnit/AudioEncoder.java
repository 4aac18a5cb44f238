/*
 * Encodes 8 kHz mono PCM into AAC LC frames and hands each frame, prefixed with a 7-byte ADTS
 * header, to an EncoderCallback. start() launches a Worker thread that picks an AAC encoder,
 * configures and starts it, and then sets mPrepared. The producer then calls mWorker.encode() on
 * its own thread for every PCM chunk. Each call queues one chunk, blocking until an input slot is
 * free, and delivers every encoded frame already ready without waiting. stop() releases the codec
 * on the caller's thread and finishes with encodeEnd().
 */
package com.dalravik.audiorecoder.AudioUnit;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioEncoder implements AudioCodec {
    private final String TAG = "AudioRecordAndPlay";
    /**
     * Volatile so the producer thread sees both the Worker assigned by start() and the null set by
     * stop().
     */
    public volatile Worker mWorker;
    private volatile EncoderCallback encoderCallback;
    /**
     * Scratch array for one ADTS frame. It is nulled after each callback so the receiver keeps its
     * array, and it is reused only when no callback is set.
     */
    private byte[] mFrameByte;

    public AudioEncoder(EncoderCallback encoderCallback) {
        this.encoderCallback = encoderCallback;
    }
    public void start(){
        // Creates a Worker only when none exists, so repeated start() calls are ignored until
        // stop().
        if (mWorker == null){
            mWorker = new Worker();
            mWorker.setRunning(true);
            mWorker.start();
        }
    }
    public void stop(){
        if (mWorker != null){
            mWorker.setRunning(false);
            mWorker.release();
            mWorker = null;
        }
    }
    public class Worker extends Thread{
        /**
         * Requested maximum input size. A PCM chunk passed to encode() must fit the input buffer,
         * or ByteBuffer.put throws.
         */
        private final int mFrameSize = 2048;
        private volatile boolean isRunning = false;
        private MediaCodec mEncoder;
        private volatile boolean mPrepared = false;
        ByteBuffer[] inputBuffers= null;
        ByteBuffer[] outputBuffers = null;
        MediaCodec.BufferInfo mBufferInfo;
        /**
         * Counts the input chunks queued, one per encode() call that gets a slot.
         * computePresentationTime turns this count into the timestamp.
         */
        long presentationTimeUs = 0;

        /**
         * Runs once on the Worker thread and then exits. The buffer arrays are fetched before
         * mPrepared is written, so the volatile write makes them visible to encode(). mPrepared
         * only records that an encoder object exists.
         */
        @Override
        public void run() {
            if (!prepare()){
                isRunning = false;
            }
            if (!api21()){
                inputBuffers = mEncoder.getInputBuffers();
                outputBuffers = mEncoder.getOutputBuffers();
            }
            mPrepared = mEncoder != null;
        }
        public void setRunning(boolean run) {
            isRunning = run;
        }
        /**
         * Runs on the thread that calls stop(). It clears the arrays first, then stops and frees
         * the codec, then sends encodeEnd().
         */
        private void release(){
            inputBuffers = null;
            outputBuffers = null;
            if(mEncoder != null){
                mEncoder.stop();
                mEncoder.release();
            }
            if (encoderCallback != null){
                encoderCallback.encodeEnd();
            }
        }
        /**
         * Scans MediaCodecList in order and takes the first codec that is an encoder and lists the
         * AAC MIME type. The inner break stops at that type and the outer break ends the scan. The
         * format asks for 8000 Hz mono, 16 kbps, AAC LC, and at most mFrameSize bytes per input.
         * Returns true only when create, configure and start all complete without an IOException.
         */
        private boolean prepare() {
            String codecName = null;
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
                String[] types = mediaCodecInfo.getSupportedTypes();
                for (String type : types) {
                    if (!TextUtils.equals(type, MediaFormat.MIMETYPE_AUDIO_AAC)) continue;
                    if (mediaCodecInfo.isEncoder()) {
                        codecName = mediaCodecInfo.getName();
                        break;
                    }
                }
                if (codecName != null) {
                    break;
                }
            }
            boolean prepare = false;
            try {
                mBufferInfo = new MediaCodec.BufferInfo();
                mEncoder = MediaCodec.createByCodecName(codecName);
                MediaFormat prepareFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);
                prepareFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
                //比特率 声音中的比特率是指将模拟声音信号转换成数字声音信号后，单位时间内的二进制数据量，是间接衡量音频质量的一个指标
                prepareFormat.setInteger(MediaFormat.KEY_BIT_RATE, 16000);
                /**
                 * 可以设置几个预定义
                 * AACObjectMain 表明是主要的aac格式.
                 * AACObjectLC 表明是低复杂度的aac格式.
                 * AACObjectSSR 表明是可伸缩采样率的aac格式.
                 * AACObjectLD 表明是低延迟的aac格式.
                 * AACObjectHE 表明是高采样率的aac格式.
                 * AACObjectHE_PS 表明是高效的aac格式, 增加了参数立体声的aac格式. 高复杂度, 高压缩比.
                 * AACObjectELD 表明是增强的低延迟的aac格式.
                 */
                prepareFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);// profile

                prepareFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,mFrameSize);//缓冲区最大输入大小

                // The same two-byte csd-0 that AudioDecoder sets on its side.
                ByteBuffer csd = ByteBuffer.allocate(2);
                //配置AAC
                csd.put(0, (byte) 0x15);
                csd.put(1, (byte) 0x88);
                prepareFormat.setByteBuffer("csd-0", csd);

                mEncoder.configure(prepareFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mEncoder.start();
                prepare = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return prepare;
        }

        /**
         * Does nothing for a null chunk or before run() has set mPrepared. The input dequeue uses
         * -1, so the caller blocks until a slot is free. The output dequeue uses timeout 0, so
         * only frames already encoded are delivered now and the rest come out on later calls.
         */
        public void encode(byte[] b){
            if (b != null && mPrepared){
                if (api21()){
                    int inputBufferId = mEncoder.dequeueInputBuffer(-1);
                    if (inputBufferId >= 0) {
                        ByteBuffer inputBuffer = mEncoder.getInputBuffer(inputBufferId);
                        inputBuffer.clear();
                        inputBuffer.put(b);
                        // put leaves position at b.length, and setting the limit there as well
                        // keeps exactly the chunk. queueInputBuffer then takes offset 0 and size
                        // b.length.
                        inputBuffer.limit(b.length);
                        mEncoder.queueInputBuffer(inputBufferId, 0, b.length,
                                computePresentationTime(presentationTimeUs), 0);
                        presentationTimeUs += 1;
                    }
                    int outputBufferId = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
                    while (outputBufferId >= 0) {
                        ByteBuffer outputBuffer = mEncoder.getOutputBuffer(outputBufferId);
                        //设置ByteBuffer的position,limit都是0。无法从里面读取数据
                        outputBuffer.position(mBufferInfo.offset);
                        outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);

                        int adts_packet_type = 7;//ADTS头长度
                        // Each delivered frame is header plus payload. For example, a 200-byte
                        // payload gives a 207-byte array, with the payload copied in from index 7.
                        int length = mBufferInfo.size + adts_packet_type;
                        if (mFrameByte == null || mFrameByte.length < length) {
                            mFrameByte = new byte[length];
                        }
                        if (adts_packet_type == 7) {
                            // The ADTS length field counts the header too, which is why length is
                            // passed here rather than mBufferInfo.size.
                            addADTStoPacket(mFrameByte, length);
                        }
                        outputBuffer.get(mFrameByte, adts_packet_type, mBufferInfo.size);
                        if (encoderCallback != null) {
                            encoderCallback.encodeCallback(mFrameByte);
                            mFrameByte = null;
                        }
                        mEncoder.releaseOutputBuffer(outputBufferId, false);
                        outputBufferId = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
                    }
                }else {
                    int inputBufferId = mEncoder.dequeueInputBuffer(-1);
                    if (inputBufferId >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferId];
                        inputBuffer.clear();
                        inputBuffer.put(b);
                        inputBuffer.limit(b.length);
                        long pts = computePresentationTime(presentationTimeUs);
                        mEncoder.queueInputBuffer(inputBufferId, 0, b.length, pts, 0);
                        presentationTimeUs += 1;
                    }
                    int outputBufferId = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
                    while (outputBufferId >= 0) {
                        int outBitsSize = mBufferInfo.size;
                        // Pre-Lollipop path: the output is read from the array fetched in run(),
                        // indexed by the returned id.
                        ByteBuffer outputBuffer = outputBuffers[outputBufferId];
                        //设置ByteBuffer的position,limit都是0。无法从里面读取数据
                        outputBuffer.position(mBufferInfo.offset);
                        outputBuffer.limit(mBufferInfo.offset + outBitsSize);
                        int adts_packet_type = 7;//ADTS头长度
                        int length = mBufferInfo.size + adts_packet_type;
                        if (mFrameByte == null || mFrameByte.length < length) {
                            mFrameByte = new byte[length];
                        }
                        if (adts_packet_type == 7) {
                            addADTStoPacket(mFrameByte, length);
                        }
                        outputBuffer.get(mFrameByte, adts_packet_type, outBitsSize);
                        outputBuffer.position(mBufferInfo.offset);
                        if (encoderCallback != null) {
                            encoderCallback.encodeCallback(mFrameByte);
                            mFrameByte = null;
                        }
                        mEncoder.releaseOutputBuffer(outputBufferId, false);
                        outputBufferId = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
                    }
                }
            }
        }
        /**
         * Scales the chunk count by 1024 samples per AAC frame at 8000 Hz onto a 90000-per-second
         * clock. Index 1 gives 90000*1024/8000 = 11520 and index 2 gives 23040. The products are
         * computed in long because frameIndex is long.
         */
        private long computePresentationTime(long frameIndex) {
            return 90000 * frameIndex * 1024 / 8000;
        }
        /**
         * Fills header[0..6] with an ADTS header: profile field profile-1, sampling index 11, one
         * channel. With these constants header[2] is (1<<6)+(11<<2)+0 = 108. The 13-bit packetLen
         * is split across three bytes: its top 2 bits go into header[3] after the channel bits,
         * bits 10..3 into header[4], and the low 3 bits into the top of header[5]. For packetLen
         * 207 this gives header[3]=64, header[4]=25 and header[5]=(7<<5)+0x1F=255.
         */
        private void addADTStoPacket(byte[] header, int packetLen) {
            int profile = 2; //AAC LC
            int freqIdx = 11; //11: 8KHz
            int chanCfg = 1; //单声道
            // fill in ADTS data
            header[0] = (byte) 0xFF;
            header[1] = (byte) 0xF9;
            header[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
            header[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
            header[4] = (byte) ((packetLen & 0x7FF) >> 3);
            header[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
            header[6] = (byte) 0xFC;
        }
    }
    /**
     * Outer-class check used by the Worker. It returns true on Lollipop (API 21) and later, which
     * selects the getInputBuffer/getOutputBuffer path; older devices use the arrays from run().
     */
    private boolean api21(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        return true;
    }
}
