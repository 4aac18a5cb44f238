package org.renvomex.wenote.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.luseen.autolinklibrary.AutoLinkTextView;
import java.util.ArrayList;
import java.util.List;
import org.renvomex.utils.BubbleImageView;
import org.renvomex.utils.GifView;
import org.renvomex.utils.NoReferenceImageView;
import org.renvomex.utils.VoiceTextView;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.UserChatMsgID;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class ChatAdapter  extends BaseAdapter implements AMap.OnCameraChangeListener,
        AMap.OnMapLoadedListener {

    private Context mContext;
    private List<UserChatMsgID> mList;
    public App myApp;
    private  static final float ZOOMNUM = 16.6f;
    public ChatActivity m_ChatActivity;
    /**
     * The caller's list is copied into a new ArrayList. Later changes to the caller's list do not
     * show until updateListView is called. A null list gives an empty adapter.
     */
    public ChatAdapter(Context context, List<UserChatMsgID> list) {
        myApp =(App)context.getApplicationContext();
        this.mContext = context;
        if (list == null) {
            this.mList = new ArrayList<>();
        } else {
            if (this.mList != null) {
                this.mList.clear();
            }
            this.mList = null;
            this.mList = new ArrayList<UserChatMsgID>();
            this.mList.addAll(list);
        }
    }

    /**
     * Replaces the rows with a copy of the given list, or with an empty list when given null, and
     * then redraws. The clear() only empties the adapter's own earlier copy, never the caller's
     * list.
     */
    public void updateListView(List<UserChatMsgID> list){
        if (list == null) {
            this.mList = new ArrayList<>();
        } else {
            if (this.mList != null) {
                this.mList.clear();
            }
            this.mList = null;
            this.mList = new ArrayList<UserChatMsgID>();
            this.mList.addAll(list);
        }
        // Must come after mList is replaced, so that getCount and getView read the new rows.
        notifyDataSetChanged();
    }

    /**
     * Holders keep the child views of one row so a recycled row can be rebound without looking
     * them up again. Every row holds both a sender half and a receiver half. Only the sender half
     * has a send indicator.
     */
    public static class VH_ExpressionMessageCell{
        public RelativeLayout sender_view;
        public RelativeLayout receiver_view;
        public TextView timetitle;

        public TextView sender_username;
        public NoReferenceImageView sender_headicon;
        public ProgressBar sender_Indicator;
        public ProgressBar sender_sendIndicator;
        public GifView sender_msgimage;

        public TextView receiver_username;
        public NoReferenceImageView receiver_headicon;
        public ProgressBar receiver_Indicator;
        public GifView receiver_msgimage;
    }
    public static class VH_VoiceMessageCell{
        public RelativeLayout sender_view;
        public RelativeLayout receiver_view;
        public TextView timetitle;


        public TextView sender_username;
        public NoReferenceImageView sender_headicon;
        public ProgressBar sender_Indicator;
        public ProgressBar sender_sendIndicator;
        public VoiceTextView sender_msgtext;
        public ImageView  sender_voice;
        public ImageView  sender_red_dian;
        public TextView sender_time;

        public TextView receiver_username;
        public NoReferenceImageView receiver_headicon;
        public ProgressBar receiver_Indicator;
        public VoiceTextView receiver_msgtext;
        public ImageView  receiver_voice;
        public ImageView  receiver_red_dian;
        public TextView receiver_time;
    }
    public static class VH_VideoMessageCell{
        public RelativeLayout sender_view;
        public RelativeLayout receiver_view;
        public TextView timetitle;


        public TextView sender_username;
        public NoReferenceImageView sender_headicon;
        public ProgressBar sender_Indicator;
        public ProgressBar sender_sendIndicator;
        public BubbleImageView  sender_msgimage;
        public ImageView  sender_playimage;

        public TextView receiver_username;
        public NoReferenceImageView receiver_headicon;
        public ProgressBar receiver_Indicator;
        public BubbleImageView  receiver_msgimage;
        public ImageView  receiver_playimage;
    }
    public static class VH_HttpMessageCell{
        public RelativeLayout sender_view;
        public RelativeLayout receiver_view;
        public TextView timetitle;

        public RelativeLayout senderview;
        public TextView sender_username;
        public NoReferenceImageView sender_headicon;

        public ProgressBar sender_Indicator;
        public ProgressBar sender_sendIndicator;
        public TextView sender_chathttptitlelabel;
        public TextView sender_chathttpsubtitlelabel;
        public RoundCornerImageView sender_subItemIcon;


        public RelativeLayout receiverview;
        public TextView receiver_username;
        public NoReferenceImageView receiver_headicon;

        public ProgressBar receiver_Indicator;
        public TextView receiver_chathttptitlelabel;
        public TextView receiver_chathttpsubtitlelabel;
        public RoundCornerImageView receiver_subItemIcon;
    }

    public static class VH_VideoCallMessageCell{
        public RelativeLayout sender_view;
        public RelativeLayout receiver_view;
        public TextView timetitle;

        public RelativeLayout senderview;
        public TextView sender_username;
        public NoReferenceImageView sender_headicon;

        public ProgressBar sender_Indicator;
        public ProgressBar sender_sendIndicator;
        public TextView sender_videocalltitlelabel;
        public RoundCornerImageView sender_subItemIcon;


        public RelativeLayout receiverview;
        public TextView receiver_username;
        public NoReferenceImageView receiver_headicon;

        public ProgressBar receiver_Indicator;
        public TextView receiver_videocalltitlelabel;
        public RoundCornerImageView receiver_subItemIcon;
    }

    /**
     * The request-service, response and bill holders have the same fields, but each is a separate
     * class. They belong to separate view types, so a recycled row always comes back with its own
     * layout.
     */
    public static class VH_RequestServiceMessageCell{
        public RelativeLayout sender_view;
        public RelativeLayout receiver_view;
        public TextView timetitle;

        public TextView sender_username;
        public NoReferenceImageView sender_headicon;
        public ProgressBar sender_Indicator;
        public AutoLinkTextView sender_msgtext;

        public TextView receiver_username;
        public NoReferenceImageView receiver_headicon;
        public AutoLinkTextView receiver_msgtext;
    }

    public static class VH_RsResponseMessageCell{
        public RelativeLayout sender_view;
        public RelativeLayout receiver_view;
        public TextView timetitle;

        public TextView sender_username;
        public NoReferenceImageView sender_headicon;
        public ProgressBar sender_Indicator;
        public AutoLinkTextView sender_msgtext;

        public TextView receiver_username;
        public NoReferenceImageView receiver_headicon;
        public AutoLinkTextView receiver_msgtext;
    }
    public static class VH_RsBillMessageCell{
        public RelativeLayout sender_view;
        public RelativeLayout receiver_view;
        public TextView timetitle;

        public TextView sender_username;
        public NoReferenceImageView sender_headicon;
        public ProgressBar sender_Indicator;
        public AutoLinkTextView sender_msgtext;

        public TextView receiver_username;
        public NoReferenceImageView receiver_headicon;
        public AutoLinkTextView receiver_msgtext;
    }
    @Override
    public int getCount() {
        // Never null: both the constructor and updateListView always assign a list.
        return this.mList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mList.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }




    /**
     * Maps the stored msgcontenttype string to a view type from 0 to 10. Codes 6 and 11 share the
     * expression cell. Any other code returns -1, which ListView treats as ITEM_VIEW_TYPE_IGNORE:
     * such rows are never recycled, so their convertView is always null. A new code needs a new
     * number here, a case in both switches of getView, and a higher getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        int temptype =-1;
        UserChatMsgID userchatmsgID =mList.get(position);
        if(userchatmsgID.msgcontenttype.equals("1")){
            temptype=0;
        }else if(userchatmsgID.msgcontenttype.equals("3")){
            temptype=1;
        }else if(userchatmsgID.msgcontenttype.equals("6")|userchatmsgID.msgcontenttype.equals("11")){
            temptype=2;
        }else if(userchatmsgID.msgcontenttype.equals("4")){
            temptype=3;
        }else if(userchatmsgID.msgcontenttype.equals("5")){
            temptype=4;
        }else if(userchatmsgID.msgcontenttype.equals("2")){
            temptype=5;
        }else if(userchatmsgID.msgcontenttype.equals("8")){
            temptype=6;
        }else if(userchatmsgID.msgcontenttype.equals("12")){
            temptype=7;
        }else if(userchatmsgID.msgcontenttype.equals("14")){
            temptype=8;
        }else if(userchatmsgID.msgcontenttype.equals("16")){
            temptype=9;
        }else if(userchatmsgID.msgcontenttype.equals("20")){
            temptype=10;
        }

        return temptype;
    }

    /**
     * Must stay one more than the highest type from getItemViewType. ListView keeps one scrap pool
     * per type, and a type equal to or above this count fails when a row is recycled.
     */
    @Override
    public int getViewTypeCount() {
        return 11;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are bound only when getUserChatMsg finds a message for the stored ID. Otherwise the
        // view passed in is returned as it is, which may be null.
        View templateview =convertView;
        UserChatMsgID userchatmsgID =mList.get(position);
        UserChatMsg userchatmsg =getUserChatMsg(userchatmsgID);
        if(userchatmsg!=null)
        {
            int i_ViewType  =getItemViewType(position);
            // A null convertView means a new row. Each setter builds the layout and returns it.
            // The else branch reuses the holder stored on the view, so the setters must leave
            // their holder as the view's tag.
            if(templateview ==null)
            {
                switch (i_ViewType){
                    case 0:
                    {
                        VH_TextMessageCell vh_textMessageCell = new VH_TextMessageCell();
                        templateview =setTextMessage(templateview,vh_textMessageCell,userchatmsg);
                        break;
                    }

                    case 1:
                    {
                        VH_ImageMessageCell vh_imageMessageCell = new VH_ImageMessageCell();
                        templateview =setImageMessage(templateview,vh_imageMessageCell,userchatmsg);
                        break;
                    }
                    case 2:
                    {
                        VH_ExpressionMessageCell vh_expressionMessageCell = new VH_ExpressionMessageCell();
                        templateview =setExpressionMessage(templateview,vh_expressionMessageCell,userchatmsg);
                        break;
                    }
                    case 3:
                    {
                        VH_VoiceMessageCell vh_voiceMessageCell = new VH_VoiceMessageCell();
                        templateview =setVoiceMessage(templateview,vh_voiceMessageCell,userchatmsg);
                        break;
                    }
                    case 4:
                    {
                        VH_VideoMessageCell vh_videoMessageCell = new VH_VideoMessageCell();
                        templateview =setVideoMessage(templateview,vh_videoMessageCell,userchatmsg);
                        break;
                    }
                    case 5:
                    {
                        VH_HttpMessageCell vh_httpMessageCell = new VH_HttpMessageCell();
                        templateview =setHttpMessage(templateview,vh_httpMessageCell,userchatmsg);
                        break;
                    }
                    case 6:
                    {
                        VH_LocationMessageCell vh_locationMessageCell = new VH_LocationMessageCell();
                        templateview =setLocationMessage(templateview,vh_locationMessageCell,userchatmsg);
                        break;
                    }
                    case 7:
                    {
                        VH_VideoCallMessageCell vh_videocallMessageCell = new VH_VideoCallMessageCell();
                        templateview =setVideoCallMessage(templateview,vh_videocallMessageCell,userchatmsg);
                        break;
                    }

                    case 8:
                    {
                        VH_RequestServiceMessageCell vh_RequestServiceMessageCell = new VH_RequestServiceMessageCell();
                        templateview =setRequestServiceMessage(templateview,vh_RequestServiceMessageCell,userchatmsg);
                        break;
                    }
                    case 9:
                    {
                        VH_RsResponseMessageCell vh_RsResponseMessageCell = new VH_RsResponseMessageCell();
                        templateview =setRsResponseMessage(templateview,vh_RsResponseMessageCell,userchatmsg);
                        break;
                    }
                    case 10:
                    {
                        VH_RsBillMessageCell vh_RsBillMessageCell = new VH_RsBillMessageCell();
                        templateview =setRsBillMessage(templateview,vh_RsBillMessageCell,userchatmsg);
                        break;
                    }

                    // Only reached for type -1. The plain text layout is inflated but not bound to
                    // the message.
                    default:
                    {
                        VH_TextMessageCell vh_textMessageCell = new VH_TextMessageCell();
                        templateview = LayoutInflater.from(mContext).inflate(R.layout.msg_text_item,null);
                        break;
                    }
                }

            }else{
                // ListView only passes back a view of the same type as this position, so each cast
                // matches the holder that the setter stored for that type. Type -1 never reaches
                // this switch, because such rows are never recycled.
                switch (i_ViewType){
                    case 0:
                    {
                        VH_TextMessageCell vh_textMessageCell = (VH_TextMessageCell)templateview.getTag();
                        setTextMessage(templateview,vh_textMessageCell,userchatmsg);
                        break;
                    }

                    case 1:
                    {
                        VH_ImageMessageCell vh_imageMessageCell = (VH_ImageMessageCell)templateview.getTag();
                        setImageMessage(templateview,vh_imageMessageCell,userchatmsg);
                        break;
                    }
                    case 2:
                    {
                        VH_ExpressionMessageCell vh_expressionMessageCell = (VH_ExpressionMessageCell)templateview.getTag();
                        setExpressionMessage(templateview,vh_expressionMessageCell,userchatmsg);
                        break;
                    }
                    case 3:
                    {
                        VH_VoiceMessageCell vh_voiceMessageCell = (VH_VoiceMessageCell)templateview.getTag();
                        setVoiceMessage(templateview,vh_voiceMessageCell,userchatmsg);
                        break;
                    }
                    case 4:
                    {
                        VH_VideoMessageCell vh_videoMessageCell = (VH_VideoMessageCell)templateview.getTag();
                        setVideoMessage(templateview,vh_videoMessageCell,userchatmsg);
                        break;
                    }
                    case 5:
                    {
                        VH_HttpMessageCell vh_httpMessageCell = (VH_HttpMessageCell)templateview.getTag();
                        setHttpMessage(templateview,vh_httpMessageCell,userchatmsg);
                        break;
                    }
                    case 6:
                    {
                        VH_LocationMessageCell vh_locationMessageCell = (VH_LocationMessageCell)templateview.getTag();
                        setLocationMessage(templateview,vh_locationMessageCell,userchatmsg);
                        break;
                    }
                    case 7:
                    {
                        VH_VideoCallMessageCell vh_videocallMessageCell = (VH_VideoCallMessageCell)templateview.getTag();
                        setVideoCallMessage(templateview,vh_videocallMessageCell,userchatmsg);
                        break;
                    }

                    case 8:
                    {
                        VH_RequestServiceMessageCell vh_RequestServiceMessageCell = (VH_RequestServiceMessageCell)templateview.getTag();
                        setRequestServiceMessage(templateview,vh_RequestServiceMessageCell,userchatmsg);
                        break;
                    }
                    case 9:
                    {
                        VH_RsResponseMessageCell vh_RsResponseMessageCell = (VH_RsResponseMessageCell)templateview.getTag();
                        setRsResponseMessage(templateview,vh_RsResponseMessageCell,userchatmsg);
                        break;
                    }
                    case 10:
                    {
                        VH_RsBillMessageCell vh_RsBillMessageCell = (VH_RsBillMessageCell)templateview.getTag();
                        setRsBillMessage(templateview,vh_RsBillMessageCell,userchatmsg);
                        break;
                    }

                }
            }
        }

        return templateview;
    }


    /**
     * These callbacks forward to m_ChatActivity. It must be set before any row can raise a
     * gesture; otherwise the call throws NullPointerException.
     */
    public void HeadIcon_SingleTap(UserChatMsg userchatmsg) {
        m_ChatActivity.HeadIcon_SingleTap(userchatmsg);
    }

    public void HeadIcon_DoubleTap(UserChatMsg userchatmsg) {
        m_ChatActivity.HeadIcon_DoubleTap(userchatmsg);
    }

    public void HeadIcon_LongPress(UserChatMsg userchatmsg) {
        m_ChatActivity.HeadIcon_LongPress(userchatmsg);
    }

    public void Message_SingleTap(UserChatMsg userchatmsg) {
        m_ChatActivity.Message_SingleTap(userchatmsg);
    }

    public void Message_SingleTap(UserChatMsg userchatmsg,View v) {
        m_ChatActivity.Message_SingleTap(userchatmsg,v);
    }

    public void Message_onDoubleTap(UserChatMsg userchatmsg){
        m_ChatActivity.Message_onDoubleTap(userchatmsg);
    }
    public void Message_LongPress(UserChatMsg userchatmsg,View v) {
        m_ChatActivity.Message_LongPress(userchatmsg,v);
    }

    /**
     * Frees the bitmap behind the view at once instead of waiting for the garbage collector. Views
     * without a tag are skipped, as are drawables that are not BitmapDrawable. Once the bitmap is
     * recycled, the view must get a new drawable before it is drawn again; drawing a recycled
     * bitmap throws.
     */
    public void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null)
            return;
        if (imageView.getTag()==null)
            return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDraw = (BitmapDrawable) drawable;
            Bitmap bmp = bmpDraw.getBitmap();
            // Checking isRecycled keeps a second call on the same view from recycling the bitmap
            // twice.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                System.gc();
                Log.w("releaseImageViewResouce","bitmap");
            }
        }
    }

}
