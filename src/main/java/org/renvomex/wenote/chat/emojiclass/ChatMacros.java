/*
 * Collects the enum types shared by the chat and emoji classes: message menu actions, items in the
 * extra panel below the input bar, message kinds, cell divider styles, emoji group download state,
 * input bar modes and emoji kinds. It holds no state or logic. WsEmoji and WsEmojiGroup both use
 * EmojiType, and WsEmojiGroup also uses EmojiGroupStatus.
 */
package org.renvomex.wenote.chat.emojiclass;

public class ChatMacros {
    /**
     * 消息菜单类型
     */
    public enum ChatMenuItemType {
        /**
         * Constants keep their declaration order, so ordinal() follows it. Inserting or reordering
         * a constant shifts the ordinal of every constant after it.
         */
        ChatMenuItemTypeTingTong, ChatMenuItemTypeCopy,ChatMenuItemTypeCopyLink, ChatMenuItemTypeTransmit,ChatMenuItemTypeCollect, ChatMenuItemTypeRevoke,ChatMenuItemTypeCancel,ChatMenuItemTypeDelete,ChatMenuItemTypeFavorite,ChatMenuItemTypeEdit,
        ChatMenuItemTyperequestserviceorder, ChatMenuItemTyperequestservicecancelc,ChatMenuItemTyperequestservicemore,ChatMenuItemTyperequestservicecustomer,ChatMenuItemTyperequestservicebusiness,ChatMenuItemTyperequestserviceover,
    }
    /**
     * 底部更多消息面板
     */
    public enum MoreKeyboardItemType {
        MoreKeyboardItemTypeImage, MoreKeyboardItemTypeCamera, MoreKeyboardItemTypeVideo, MoreKeyboardItemTypeVideoCall, MoreKeyboardItemTypeWallet, MoreKeyboardItemTypeTransfer, MoreKeyboardItemTypePosition, MoreKeyboardItemTypeFavorite, MoreKeyboardItemTypeBusinessCard, MoreKeyboardItemTypeVoice, MoreKeyboardItemTypeCards
    }
    /**
     * 消息类型
     */
    public enum MessageType {
        MessageTypeUnknown,MessageTypeText, MessageTypeImage, MessageTypeExpression, MessageTypeVoice, MessageTypeVideo, MessageTypeURL, MessageTypePosition, MessageTypeBusinessCard, MessageTypeSystem,MessageTypeOther

    }

    /**
     * Cell 分隔线的显示类型
     */
    public enum CellLineStyle {
        CellLineStyleNone,CellLineStyleDefault, CellLineStyleFill
    }
    /**
     * 表情组的下载状态
     */
    public enum EmojiGroupStatus {
        /**
         * WsEmojiGroup.status holds one of these three values and stays null until something sets
         * it.
         */
        EmojiGroupStatusUnDownload,EmojiGroupStatusDownloaded, EmojiGroupStatusDownloading
    }
    public enum  ChatBarStatus {
        ChatBarStatusInit, ChatBarStatusVoice, ChatBarStatusEmoji, ChatBarStatusMore, ChatBarStatusKeyboard
    }

    /**
     * WsEmoji.emojitype and WsEmojiGroup.emojitype both use this type, so an emoji and its group
     * can carry the same kind.
     */
    public enum EmojiType{
        EmojiTypeEmoji,EmojiTypeFavorite,EmojiTypeFace,EmojiTypeImage,EmojiTypeImageWithTitle,EmojiTypeOther
    }
}
