/*
 * Plain data holder for one contact: ids, profile strings, full and small head icon bitmaps and
 * optional voice bytes, all as public mutable fields. The full constructor copies its arguments
 * and derives simpleNumber; beizhu, lianxirentype and selected are never set by either constructor
 * and stay null.
 */
package org.renvomex.wenote.contacts;

import android.graphics.Bitmap;

public class Contact {
    public String userid;
    public String wsusertongbuid;
    public String customvoiceid;
    public byte[] customvoice;
    public String headiconid;
    public Bitmap headicon;
    public String builddate;
    public Bitmap headiconsmall;
    public String creditlevel;
    public String wshao;
    public String currentcity;
    public String nickname;
    public String xingbie;
    public String userlevel;
    public String areacode;
    public String mobilephone;
    public String sortKey;
    public String beizhu;
    public String lianxirentype;
    public String simpleNumber;
    public String selected;

    /**
     * Leaves every field null, including simpleNumber.
     */
    public Contact() {
    }

    public Contact(String userid,String wsusertongbuid, String customvoiceid,byte[] customvoice,String headiconid,Bitmap headicon,String builddate,Bitmap headiconsmall,String creditlevel,String wshao,String currentcity,String nickname,String xingbie,String userlevel,String areacode,String mobilephone,String sortKey) {
        this.userid = userid;
        this.wsusertongbuid = wsusertongbuid;
        this.customvoiceid = customvoiceid;
        this.customvoice = customvoice;
        this.headiconid = headiconid;
        this.headicon = headicon;
        this.builddate = builddate;
        this.headiconsmall = headiconsmall;
        this.creditlevel = creditlevel;
        this.wshao = wshao;
        this.currentcity = currentcity;
        this.nickname = nickname;
        this.xingbie = xingbie;
        this.userlevel = userlevel;
        this.areacode = areacode;
        this.mobilephone = mobilephone;
        this.sortKey = sortKey;
        // simpleNumber is mobilephone with hyphens and whitespace removed, e.g. "12-34 56" becomes
        // "123456"; it stays null when mobilephone is null.
        if (this.mobilephone != null) {
            this.simpleNumber = this.mobilephone.replaceAll("\\-|\\s", "");
        }

    }
}
