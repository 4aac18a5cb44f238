/*
 * One user's settings for a group as public String fields, plus fields that are not part of the
 * stored row: the Qun, its QunMember list and a selected flag.
 */
package org.renvomex.wenote.contacts.qunliao;

import java.util.List;

public class UserQun {

    public String userid;
    public String qunid;
    public String qunnickname;
    public String qunnicknamesw;
    public String messagesw;
    public String zhidingsw;
    public String jiamisw;
    public String miyao; //密钥
    public String beizhu;

    //非表结构内元素
    public Qun qun;
    public List<QunMember> qunmembers;
    public String selected;
}
