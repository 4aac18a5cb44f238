/*
 * Plain record that ties a user id and a custom group id to that group's WsEmojiGroup and its
 * WsEmojiGroupMember links. All fields are public and start as null.
 */
package org.renvomex.wenote.chat.emojiclass;

import java.util.List;

public class UserEmojiGroup {
        /*
           * 用户id
           */
    public String userid;
        /*
	 * 自定义表情组ID
	 */
    public String groupid;
        /*
       * 备用字段1
       */
    public String bak0;
        /*
       * 备用字段2
       */
    public String bak1;
        /*
       * 自定义表情组信息
       */
    public WsEmojiGroup emojigroup;
        /*
        * 自定义表情信息
        */
    public List<WsEmojiGroupMember> emojigroupmembers;
}
