package org.renvomex.wenote.chat.emojiclass;

/**
 * Favorite emoji record that repeats WsEmoji's image fields and adds the owner, group and favorite
 * type.
 */
public class WsEmojiFavorite {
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
    public String bak2;
    public String bak3;
    /*
* 用户id string
*/
    public String userid;
    /*
     * 自定义表情组ID
     */
    public String groupid;
    /*
* 表情收藏类型
*/
    public String favoritetype;
    /*
* 序号
*/
    public int orderid;
}
