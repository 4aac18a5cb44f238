/*
 * Link record that pairs one emoji id with its custom group id. It is the element type of
 * UserEmojiGroup.emojigroupmembers and also has two spare text fields.
 */
package org.renvomex.wenote.chat.emojiclass;

public class WsEmojiGroupMember {
    /*
       * 自定义表情组ID
       */
    public String groupid;
    /*
    * 自定义表情ID
         */
            public String emojiid;
            /*
               * 备用字段1
               */
            public String bak0;
            /*
               * 备用字段2
               */
            public String bak1;
}
