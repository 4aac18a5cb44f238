package org.renvomex.wenote;

/**
 * Colours shared by the screens (ARGB ints for setTextColor, Paint.setColor and the action sheet).
 */
public class ConstantClassField {

    /** Accent green of submit/confirm texts, the same value as "#FF4DBA7A" used beside it. */
    public static final int PNGreen = 0xFF4DBA7A;
    /** Blue of cancel buttons. */
    public static final int PNBlue = 0xFF007AFF;
    /** Grey of sheet titles and disabled buttons. */
    public static final int PNButtonGrey = 0xFF8E8E93;
    /** Dark grey of a disabled refresh button's text. */
    public static final int PNDeepGrey = 0xFF555555;
    /** White text of an enabled button. */
    public static final int PNWhite = 0xFFFFFFFF;
    /** Near-black of text drawn on shared pictures. */
    public static final int PNBlack_1 = 0xFF333333;
}
