/*
 * Describes one emoji group: its id, name, author and banner fields, header icons as Bitmaps,
 * kind, order, download status and the WsEmoji list in data. The class has no methods, so count,
 * mcount and the page and grid fields keep whatever values the caller sets.
 */
package org.renvomex.wenote.chat.emojiclass;

import android.graphics.Bitmap;

import java.util.List;

public class WsEmojiGroup {
    /*
     * 主键Id UUID
     */

    public String groupid;
    /*
     * 自定义表情组名称
     */
            public String groupname;
            /*
             * 类型 (备用)
             */
            public String type;
            /*
             * 授权人(备用)
             */
            public String authid;
            /*
             * 授权人名称(备用)
             */
            public String authname;
            /*
             * 授权人链接(备用)
             */
            public String authurl;
            /*
             * 创建时间
             */
            public String builddate;
            /**
             * bak0 through bak3 are unlabeled spare strings. bannerid and bannerurl hold the
             * banner's id and address as text.
             */
            public String bak0;
            public String bak1;
            public String bannerid;
            public String bannerurl;
            public String bak2;
            public String bak3;
            public String donatenum;
            /*
             * 自定义表情按钮图标(备用)
             */
            public Bitmap headicon;
            /*
             * 自定义表情按钮图标(备用)
             */
            public Bitmap headiconsmall;
            /*
             * 自定义表情类型
             */
            public ChatMacros.EmojiType emojitype;
            /*
             * 序号
             */
            public int orderid;
            /*
             * 点击按钮状态
             */
            public ChatMacros.EmojiGroupStatus status;
            /*
             * 表情列表
             */
            public List<WsEmoji> data;

            /**
             * count is stored as text while mcount is an int, and nothing in this class keeps the
             * two equal.
             */
            public String count;

    public int mcount;
    public int pageNumber;
    public int pageItemCount;
    public int colNumber;
    public int rowNumber;
    public String groupinfo;
    public String groupdetailInfo;
}
