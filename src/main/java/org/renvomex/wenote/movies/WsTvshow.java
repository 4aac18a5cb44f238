/*
 * Plain public-field holder for one TV show's details, with no behavior.
 */
package org.renvomex.wenote.movies;

public class WsTvshow {
    public int orderid;
    public String bak1;

    /**
     * Unlike WsMovies, the icons here are raw bytes rather than decoded Bitmaps.
     */
    public byte[] headicon; // 头像数据 byte数组
    public byte[] headiconsmall;  // 头像小数据 byte数组

    public String filename;
    public String bak2;
    public String authid;
    public String authname;
    public String tvshowid;
    public String tvshowname;
    /**
     * Stored as a String, not a boolean.
     */
    public String visible;
    public String daoyan;
    public String yanyuan;
    public String movietype;

    public String movieinfo;
    public String viplevel;
    public String moviescore;

    public String playcount;
    public String donatenum;
    public String bak3;

    public String moviedetailInfo;
    public String bannerid;
    public String bannerurl;
    public String moviedate;
    public String moviearea;

    public String authurl;
}
