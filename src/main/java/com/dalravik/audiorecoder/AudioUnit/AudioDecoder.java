/*
 * Decodes ADTS-framed AAC audio (8 kHz, mono) into PCM and appends each decoded block to the
 * receive ring buffer of the ChatUserInfo passed with the frame. start() launches a Worker thread
 * that only builds and starts the MediaCodec. The caller then feeds frames through
 * mWorker.decode() on its own thread; each call blocks for an input slot, queues one frame and
 * drains whatever output is ready. stop() interrupts the Worker, stops and frees the codec, and
 * notifies the callback through decodeEnd(). The decoderCallback field only acts as an on/off
 * switch here: decoded bytes go to the Worker's method of the same name, not to the interface.
 */
package com.dalravik.audiorecoder.AudioUnit;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.renvomex.wenote.chat.chatvideocall.ChatUserInfo;

public class AudioDecoder implements AudioCodec{
    private static final String TAG = "AudioRecordAndPlay";
    /**
     * Null until start() and again after stop(). Callers reach decode() through this field, so a
     * call between those points dereferences null.
     */
    public Worker mWorker;
    private volatile DecoderCallback decoderCallback;
    /**
     * Reusable PCM scratch array that grows to the largest output size seen. While a callback is
     * set it is nulled after each hand-off, so each delivered block gets its own array of exactly
     * the decoded size.
     */
    private byte[] mPcmData;

    public AudioDecoder(DecoderCallback decoderCallback) {
        this.decoderCallback = decoderCallback;
    }

    /**
     * Returns at once. decode() does nothing until the new thread has finished prepare().
     */
    public void start(){
        mWorker = new Worker();
        mWorker.start();
    }
    /**
     * interrupt() sets this Worker's own flag, which the decode loops read through
     * isInterrupted(). release() then runs on the caller's thread, so codec teardown does not wait
     * for the Worker.
     */
    public void stop(){
        if (mWorker != null){
            mWorker.interrupt();
            mWorker.release();
            mWorker = null;
        }
    }
    public class Worker extends Thread {
        private boolean isRunning;
        private MediaCodec mDecoder;
        /**
         * Volatile because the Worker thread writes it and decode() reads it on the feeding
         * thread. The buffer arrays are written just before it, so the volatile write also makes
         * them visible to that thread.
         */
        private volatile boolean mPrepared = false;
        /**
         * Buffer arrays for the pre-Lollipop index-based API. outputBuffers is refreshed when the
         * codec reports INFO_OUTPUT_BUFFERS_CHANGED.
         */
        ByteBuffer[] inputBuffers;
        ByteBuffer[] outputBuffers;
        MediaCodec.BufferInfo mBufferInfo;

        public Worker(){
            isRunning = false;
            inputBuffers = null;
            outputBuffers = null;
        }

        public void setRunning(boolean run) {
            isRunning = run;
        }

        /**
         * The thread ends once setup is done. The input and output buffer arrays are filled here,
         * and until then decode() skips its frame.
         */
        @Override
        public void run() {
            super.run();
            isRunning = true;

            if (!prepare()){
                isRunning = false;
            } else {
                inputBuffers = mDecoder.getInputBuffers();
                outputBuffers = mDecoder.getOutputBuffers();
                mPrepared = true;
            }

        }
        /**
         * Configures a decoder to match AudioEncoder's output: 8000 Hz, mono, 16 kbps, AAC profile
         * value 2, with an ADTS header kept on each input frame. It returns false when
         * createDecoderByType throws IOException. The codec is started only after configure
         * returns.
         */
        public boolean prepare(){
            boolean prepare = false;
            mBufferInfo = new MediaCodec.BufferInfo();
            try {
                mDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
                MediaFormat format = new MediaFormat();
                format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
                // 声道个数：单声道
                format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
                /// 采样率
                format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
                format.setInteger(MediaFormat.KEY_BIT_RATE, 16 * 1000);
                // 是否使用ADTS头，使用 setInteger(MediaFormat.KEY_IS_ADTS, 1)
                format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, 2);

                // Two-byte codec-specific data, the same bytes AudioEncoder sets, given to the
                // decoder as csd-0.
                ByteBuffer csd = ByteBuffer.allocate(2);
                //配置AAC
                csd.put(0, (byte) 0x15);
                csd.put(1, (byte) 0x88);
                format.setByteBuffer("csd-0", csd);//添加csd-0,解码必须

                mDecoder.configure(format, null, null, 0);
            } catch (IOException e) {
                e.printStackTrace();
                return prepare;
            }
            if (mDecoder != null) {
                mDecoder.start();//启动AAC Decode
                prepare = true;
            }
            return prepare;
        }

        /**
         * Appends one decoded PCM block to mchatUserInfo.rcvBuffer. beginWriting reserves N bytes
         * and reports their start in range. The bytes are copied into the array from getBuffer()
         * starting there, and finishWriting(N) commits them. Any exception, for example from a
         * null user info, is caught and that block is dropped without notice.
         */
        public void decoderCallback(byte[] codecData, ChatUserInfo mchatUserInfo) {
            try {
                RingBuffer.Range range = new RingBuffer.Range();

                int N = codecData.length;
                mchatUserInfo.rcvBuffer.beginWriting(N,range);
                for (int i = 0; i < N; i++) {
                    mchatUserInfo.rcvBuffer.getBuffer()[range.getStart() + i] = codecData[i];
                }
                mchatUserInfo.rcvBuffer.finishWriting(N);
            } catch (Exception ex) {

            }
        }

        /**
         * A null inputData queues an empty buffer with END_OF_STREAM and clears isRunning.
         * Otherwise exactly one frame is queued per call. Until run() has prepared the decoder
         * the call does nothing.
         */
        public void decode(byte[] inputData, ChatUserInfo mchatUserInfo){
            if (!mPrepared) return;
            // api21() in this class always returns false, so only the else branch runs, and it
            // indexes the arrays fetched in run().
            if (api21()){
                boolean sawOutputEOS = false;
                boolean sawInputEOS = false;
                // 每次调用只处理一帧输入
                while (!sawOutputEOS && !isInterrupted()) {
                    if (!sawInputEOS) {
                        //1.先获取有效的inputBuffers索引
                        int inputBufferId = mDecoder.dequeueInputBuffer(-1);
                        ByteBuffer inputBuffer;
                        if (inputBufferId >= 0) {//获取的索引有效
                            inputBuffer = mDecoder.getInputBuffer(inputBufferId);
                            if (inputBuffer == null) break;
                            inputBuffer.clear();
                            if (inputData == null) {
                                //当帧被编码为一个零字节的缓冲区时为EOS
                                mDecoder.queueInputBuffer(inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                sawInputEOS = true;
                                isRunning = false;
                            } else {
                                inputBuffer.put(inputData, 0, inputData.length);
                                mDecoder.queueInputBuffer(inputBufferId, 0, inputData.length, 0, 0);
                            }
                        }
                    }

                    int decoderStatus = mDecoder.dequeueOutputBuffer(mBufferInfo, 10000);
                    while (decoderStatus >= 0) {
                        //3.1 解码，并拿到解码数据
                        ByteBuffer outputBuffer = mDecoder.getOutputBuffer(decoderStatus);
                        if (mPcmData == null || mPcmData.length < mBufferInfo.size) {
                            mPcmData = new byte[mBufferInfo.size];
                        }
                        outputBuffer.get(mPcmData, 0, mBufferInfo.size);//拷贝解码数据
                        outputBuffer.clear();
                        if(decoderCallback != null) {
                            decoderCallback(mPcmData, mchatUserInfo);
                            mPcmData = null;
                        }
                        //释放输出缓冲区
                        mDecoder.releaseOutputBuffer(decoderStatus, false);
                        //解码未完成，继续解码
                        decoderStatus = mDecoder.dequeueOutputBuffer(mBufferInfo, 10000);
                    }
                    sawOutputEOS = true;
                }
            }else{
                boolean sawInputEOS = false;
                boolean sawOutputEOS = false;
                // 每次调用只处理一帧输入
                while (!sawOutputEOS && !isInterrupted()){
                    if (!sawInputEOS){
                        // A timeout of -1 blocks the calling thread until the codec frees an input
                        // slot.
                        int inputBufferIndex = mDecoder.dequeueInputBuffer(-1);
                        ByteBuffer inputBuffer;
                        if (inputBufferIndex >= 0) {//获取的索引有效
                            inputBuffer = inputBuffers[inputBufferIndex];
                            if (inputBuffer == null)break;
                            inputBuffer.clear();
                            if (inputData == null){
                                //当帧被编码为一个零字节的缓冲区时为EOS
                                mDecoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                sawInputEOS = true;
                                isRunning = false;
                            }else {
                                // inputData must fit in the codec's input buffer, or
                                // ByteBuffer.put throws BufferOverflowException.
                                inputBuffer.put(inputData, 0, inputData.length);
                                mDecoder.queueInputBuffer(inputBufferIndex, 0, inputData.length, 0, 0);
                            }
                        }
                    }
                    // Each dequeue waits up to 10000 µs (10 ms). The drain keeps going while
                    // blocks are ready and ends on the first negative status.
                    int decoderStatus = mDecoder.dequeueOutputBuffer(mBufferInfo, 10000);
                    while (decoderStatus >= 0){
                        ByteBuffer outputBuffer;
                        outputBuffer = outputBuffers[decoderStatus];
                        // While a callback is set, the previous array was handed off and nulled,
                        // so a new array of exactly mBufferInfo.size bytes is made. For example, a
                        // 640-byte block yields a 640-byte array that is written whole into
                        // rcvBuffer.
                        if (mPcmData == null || mPcmData.length < mBufferInfo.size) {
                            mPcmData = new byte[mBufferInfo.size];
                        }
                        outputBuffer.get(mPcmData, 0, mBufferInfo.size);//拷贝解码数据
                        outputBuffer.clear();
                        if(decoderCallback != null) {
                            // This resolves to the Worker's own decoderCallback method, so the PCM
                            // lands in the user's ring buffer.
                            decoderCallback(mPcmData, mchatUserInfo);
                            mPcmData = null;
                        }
                        //释放输出缓冲区
                        mDecoder.releaseOutputBuffer(decoderStatus, false);
                        //解码未完成，继续解码
                        decoderStatus = mDecoder.dequeueOutputBuffer(mBufferInfo, 10000);
                        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                        }
                    }

                    //4.更新状态标记
                    if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat outputFormat = mDecoder.getOutputFormat();
                    } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // After this status the old array indices are stale. The next decode()
                        // call indexes into this refreshed array.
                        outputBuffers = mDecoder.getOutputBuffers();
                    }
                    sawOutputEOS = true;
                }
            }
        }
        /**
         * Stops and frees the codec, drops the buffer arrays, then reports decodeEnd(). It runs on
         * the thread that calls stop().
         */
        private void release(){
            if (mDecoder != null) {
                mDecoder.stop();
                mDecoder.release();
            }
            inputBuffers = null;
            outputBuffers = null;
            if (decoderCallback != null){
                decoderCallback.decodeEnd();
            }
        }
        private boolean api21(){
            return false;
        }
    }
}
