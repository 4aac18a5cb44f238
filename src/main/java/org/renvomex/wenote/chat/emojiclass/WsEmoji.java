/*
 * Carries one emoji: its id, name, full-size and thumbnail image bytes, kind, order and creation
 * text, plus an EmotionFragment reference. It implements Parcelable so it can be passed through
 * Android Parcels, and CREATOR rebuilds instances through the Parcel constructor.
 */
package org.renvomex.wenote.chat.emojiclass;

import android.os.Parcel;
import android.os.Parcelable;

import org.renvomex.wenote.chat.EmotionFragment;

public class WsEmoji implements Parcelable {
    /*
     * 主键Id UUID
     */
    public String emojiid;
    /*
     * 自定义表情名称
     */
    public String emojiname;
    /*
     * 类型 (备用)
     */
    public String type;
    /*
     * 图片尺寸(备用)
     */
    public String picsize;
    /*
     * 图片小尺寸(备用)
     */
    public String picsizesmall;
    /*
     * 自定义表情图片
     */
    public byte[] emojiicon;
    /*
     * 自定义表情缩略图
     */
    public byte[] emojiiconsmall;
    /*
     * 创建时间
     */
    public String builddate;
    /*
     * 备用字段
     */
    public String bak0;
    /*
     * 备用字段
     */
    public String bak1;
    /*
     * 表情类型
     */
    public ChatMacros.EmojiType emojitype;
    /*
     * 序号
     */
    public int orderid;
    public EmotionFragment mEmotionFragment;

    /**
     * getName and getValue both return emojiname, so the name doubles as the value and is null
     * until set.
     */
    public String getName() {
        return emojiname;
    }

    public String getValue() {
        return emojiname;
    }

    public WsEmoji(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android finds this static field by name when it reads the object back from a Parcel.
     * newArray returns an array of the requested size filled with nulls.
     */
    public static final Creator<WsEmoji> CREATOR = new Creator<WsEmoji>() {
        @Override
        public WsEmoji createFromParcel(Parcel in) {
            return new WsEmoji(in);
        }

        @Override
        public WsEmoji[] newArray(int size) {
            return new WsEmoji[size];
        }
    };
}
