package com.android.webrtc.audio;

public class MobileVAD {
    /**
     * 创建WebRtcVad 实例(VAD状态）
     */
    private static native int WebRtcVadCreate();
    /**
     * 用于VAD模块初始化
     */
    private static native int WebRtcVadInit();
    /**
     * 静音检测
     * @param fs 采样频率 8KHz/16KHz/32KHz/48KHz
     * @param audio_frame 音材帧
     * @param frame_length 分为10,20 or 30ms
     * @return return -1 发生错误 0 为静音 1 表示有信号
     */
    private static native int WebRtcVadProcess(int fs, short[] audio_frame, int frame_length);
    /**
     * 设置VAD工作模式，主要用来值Vad的留存阀值，值越大，要求越严格，这时，留存就越容易
     * @param mode 0 -3 的值，代表了几种模式
     * @return -1表示错误
     */
    private static native int WebRtcVadsetmode(int mode);

    /**
     * 释放已经分配的VAD实例。（释放VAD状态）
     */
    private static native int WebRtcVadFree();

    static {
        // The native methods fail until this library is loaded, so it loads once when the class is
        // first used.
        System.loadLibrary("webrtc_vad"); //加载库
    }
    public MobileVAD(){
    }

    /**
     * Each call creates, initialises, sets mode 2 and frees the native VAD state, so no state
     * carries over between frames. Only a result of 1 gives true; silence (0) and error (-1) both
     * give false.
     */
    public boolean Vad_Process(int fs, short[] audio_frame, int frame_length){
        boolean is_vad = false;
        MobileVAD.WebRtcVadCreate();
        MobileVAD.WebRtcVadInit();
        MobileVAD.WebRtcVadsetmode(2);
        int state = MobileVAD.WebRtcVadProcess(fs, audio_frame, frame_length);
        MobileVAD.WebRtcVadFree();
        if (state == 1){  //有信号，TRUE
            is_vad = true;
        }
        return is_vad;
    }
}
