/*
 * Plain public-field holder for one movie, with no behavior. The movie adapters read moviename,
 * movietype, moviedetailInfo, moviescore, viplevel and movieid, and the donate screen reads
 * movieid and authid.
 */
package org.renvomex.wenote.movies;

import android.graphics.Bitmap;

import java.util.List;

import org.renvomex.wenote.chat.emojiclass.ChatMacros;
import org.renvomex.wenote.chat.emojiclass.WsEmoji;

public class WsMovies {
    public int orderid;
    public String bak1;

    /**
     * Icons are held as decoded Bitmaps.
     */
    public Bitmap headicon;
    public Bitmap headiconsmall;

    public ChatMacros.EmojiType emojitype; //表情类型
    public ChatMacros.EmojiGroupStatus status;
    public List<WsEmoji> data;
    public int pageNumber;//总页数
    public int pageItemCount;//页表情数
    public int mcount;

    public int colNumber;
    public int rowNumber;

    public String filename;
    public String builddate;
    public String bak2;

    public String authid;
    public String authname;
    public String authurl;
    public String bannerid;
    public String bannerurl;
    public String movieid;
    public String moviename;
    public String moviedate;
    public String moviearea;
    public String movietype;
    public String daoyan;
    public String yanyuan;
    public String movieinfo;
    /**
     * The adapters compare this with "0" to hide the VIP tag, so it needs a non-null value.
     */
    public String viplevel;
    /**
     * Kept as text and shown by string concatenation, not parsed as a number.
     */
    public String moviescore;
    public String playcount;
    public String donatenum;
    public String bak3;


    public String moviedetailInfo;


    public String type;
    public String count;
}
