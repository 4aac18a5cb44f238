/*
 * Renders one chat conversation in a ListView, with eleven row layouts chosen from each message's
 * msgcontenttype (text, picture, expression, voice, video, link, location, call record, service
 * request, response and bill). The adapter holds only light UserChatMsgID keys; getView re-reads
 * the full message from SQLite through getUserChatMsg and hands it to one of the set*Message bind
 * methods, which inflate or reuse a layout, fill a holder and attach gesture listeners that
 * forward taps to m_ChatActivity. A missing thumbnail shows a placeholder and starts a server
 * download, or for locations a live map whose screenshot is kept. Downloads and snapshots write
 * back through mainActivity and send the ChatTableViewNeedReloadData local broadcast, after which
 * the rows are bound again from the database.
 */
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
import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.database.Cursor;
import android.util.Base64;
import android.database.SQLException;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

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
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import org.renvomex.utils.DisplayUtils;
import org.renvomex.utils.StringUtils;
import org.renvomex.wenote.chat.chathttp.HttpActivity;
import java.io.ByteArrayOutputStream;
import org.renvomex.utils.GjUtils;
import com.amap.api.maps2d.MapView;
import org.renvomex.wenote.contacts.fuwuhao.RequestServiceMini;
import org.renvomex.wenote.contacts.fuwuhao.RequestService;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import java.io.InputStream;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.wenote.chat.emojiclass.WsEmoji;
import org.renvomex.utils.FileManager;
import org.renvomex.utils.XOREncryptAndDecrypt;
import org.renvomex.wenote.contacts.qunliao.UserQun;

public class ChatAdapter  extends BaseAdapter implements AMap.OnCameraChangeListener,
        AMap.OnMapLoadedListener {

    /**
     * Context given by the owner. It is used to inflate rows, read resources and strings, start
     * activities and send the reload broadcast, and it is passed to every GestureDetector built
     * while binding.
     */
    private Context mContext;
    /**
     * Adapter-owned copy of the row keys. Each UserChatMsgID carries the six fields that
     * getUserChatMsg queries by, plus msgcontenttype, showTime and index_pic, which the adapter
     * reads directly. The full message is not kept here: it is loaded again on each getView, so
     * database changes show on the next bind without this list changing.
     */
    private List<UserChatMsgID> mList;
    /**
     * Application object taken from the context. It supplies the SQLite database, mainActivity
     * (user loading, blob updates, text conversion, emoji saving), the current UserID, the open
     * chat in usermsglog, dbdir1 and the stored longitude and latitude.
     */
    public App myApp;
    private  static final float ZOOMNUM = 16.6f;
    /**
     * Assigned from outside after construction and null until then. Binding itself uses it for
     * expression rows of type "6", location rows without a snapshot and text rows in a group chat,
     * and every tap, link and permission callback goes through it. It must therefore be set before
     * the list first draws.
     */
    public ChatActivity m_ChatActivity;
    /**
     * Copies the given list into a new ArrayList, so later edits to the caller's list do not reach
     * the adapter until updateListView runs; a null list gives an empty adapter. The cast to App
     * needs a context whose application object is an App.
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
     * Replaces the row keys with a copy of the given list (empty for null), then notifies the
     * ListView, which calls getCount and getView again for the visible rows. The old list is
     * cleared first. The adapter never hands that list out, because getItem returns single
     * elements.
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
        // Like any adapter change, this must run on the main thread. The reload broadcast
        // receivers elsewhere are expected to call it.
        notifyDataSetChanged();
    }

    /**
     * Holder for expression rows. Every layout used here contains a sender half (own messages) and
     * a receiver half, and each bind shows one half and sets the other GONE, so each holder keeps
     * both sets of views. The fields are looked up again on every bind. The holder object mostly
     * marks, through the root view's tag, that the view was already bound.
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
    /**
     * Holder for voice rows. The *_msgtext views are VoiceTextView bubbles whose width follows the
     * text the bind writes into them, *_voice is the speaker icon handed to them, and *_time shows
     * the duration label.
     */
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
    /**
     * Holder for video rows: a thumbnail bubble with a play icon over it, whose visibility the
     * bind method takes from msgexpire.
     */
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
    /**
     * Holder for shared-link rows. A title and subtitle are parsed from msgtext and shown with a
     * preview icon; senderview and receiverview are the tappable cards inside the outer
     * sender_view and receiver_view.
     */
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

    /**
     * Holder for call-record rows: one label for the call status or talk time, and an icon chosen
     * by the kind of call.
     */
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
     * Holder for service-request rows. Their text is built from the "$"-separated fields of
     * msgtext rather than shown as stored.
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

    /**
     * Holder for service-response rows. It has the same views as the request rows, but msgtext has
     * a longer field layout.
     */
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
    /**
     * Holder for service-bill rows. Their composed text ends with an amount line.
     */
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

    /**
     * Holder for plain text rows. The message views are AutoLinkTextView, so links, phone numbers,
     * emails, hashtags and mentions in the text become clickable spans.
     */
    public static class VH_TextMessageCell {
        public TextView timetitle;


        public RelativeLayout receiver_view;
        public NoReferenceImageView  receiver_headicon;
        public TextView receiver_username;
        public AutoLinkTextView receiver_msgtext;


        public RelativeLayout  sender_view;
        public NoReferenceImageView  sender_headicon;
        public TextView sender_username;
        public AutoLinkTextView sender_msgtext;
        public ProgressBar sender_Indicator;
    }

	/**
	 * Holder for picture rows: BubbleImageView thumbnails, a download spinner for each half
	 * (*_Indicator) and a sending spinner for own messages (sender_sendIndicator).
	 */
	public static class VH_ImageMessageCell {
		public RelativeLayout receiver_view;
		public NoReferenceImageView receiver_headicon;
		public TextView receiver_username;
		public BubbleImageView receiver_msgimage;
		public ProgressBar receiver_Indicator;
		public RelativeLayout sender_view;
		public NoReferenceImageView sender_headicon;
		public TextView sender_username;
		public BubbleImageView sender_msgimage;
		public ProgressBar sender_Indicator;
		public ProgressBar sender_sendIndicator;
		public TextView timetitle;
	}
	/**
	 * Each half can show the place in two ways. *_amap holds a live MapView, used only while no
	 * snapshot is stored, and *_subItemIcon_m holds the stored snapshot picture; the bind shows
	 * exactly one of the two.
	 */
	public static class VH_LocationMessageCell {// 使用ViewHolder模式
		public TextView timetitle;
		public RelativeLayout sender_view , receiver_view;
		public TextView sender_username  ,   receiver_username;
		public NoReferenceImageView sender_headicon  , receiver_headicon;
		public RelativeLayout senderview,receiverview;
		public RoundCornerImageView sender_subItemIcon , receiver_subItemIcon;
		public RelativeLayout sender_subItemIcon_m , receiver_subItemIcon_m;//map
		public TextView sender_chathttptitlelabel  , receiver_chathttptitlelabel;
		public TextView sender_chathttpsubtitlelabel  , receiver_chathttpsubtitlelabel;
		public ImageView sender_center_image  , receiver_center_image;
		public ImageView sender_center_image_m  , receiver_center_image_m;//map
		public ProgressBar sender_Indicator, receiver_Indicator;
		public ProgressBar sender_sendIndicator;
		public RelativeLayout sender_amap;
		public RelativeLayout receiver_amap;
		public MapView sender_mapview;
		public MapView receiver_mapview;
	}
    /**
     * One row for each key in mList.
     */
    @Override
    public int getCount() {
        return this.mList.size();
    }

    /**
     * Returns the UserChatMsgID key, not the loaded message. Code that needs the content must load
     * it through getUserChatMsg.
     */
    @Override
    public Object getItem(int position) {
        return this.mList.get(position);
    }

    /**
     * The position serves as the id, so ids are not stable across updateListView.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }




    /**
     * Maps msgcontenttype to a row type: "1"→0 text, "3"→1 picture, "6" or "11"→2 expression,
     * "4"→3 voice, "5"→4 video, "2"→5 link, "8"→6 location, "12"→7 call record, "14"→8 service
     * request, "16"→9 service response, "20"→10 bill. Any other value gives -1, which AdapterView
     * treats as ITEM_VIEW_TYPE_IGNORE, so such rows are never recycled. A new type needs a number
     * here, a higher getViewTypeCount and a case in both switches of getView.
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
     * Must equal the number of non-negative types above (0 to 10). ListView keeps one recycle pool
     * per type, and a type at or beyond this count would overrun those pools.
     */
    @Override
    public int getViewTypeCount() {
        return 11;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are bound only when getUserChatMsg finds a message for the stored ID. Otherwise the
        // view passed in is returned as it is, or an empty one without a holder (a message the
        // server renamed, until the chat reloads), which a bound row does not reuse.
        View templateview =convertView;
        // Each call loads the message from the database: up to three queries (message, sender,
        // group membership), and a decryption for text in an encrypted chat. After every reload
        // broadcast the visible rows go through this again.
        UserChatMsgID userchatmsgID =mList.get(position);
        // Returns null when no stored row matches all six key fields.
        UserChatMsg userchatmsg =getUserChatMsg(userchatmsgID);
        if(userchatmsg!=null)
        {
            // ListView hands back recycled views only from the pool of this same type. That is
            // why, on the reuse path, the tag can be cast to the holder class of the case.
            int i_ViewType  =getItemViewType(position);
            // A view without a tag was never bound by a set*Message method, for example the blank
            // View returned at the end or the untagged default inflate. It is dropped and a new
            // layout is inflated.
            if(templateview ==null || templateview.getTag() == null)
            {
                // Passing null into the bind methods makes them inflate a layout and tag it with
                // the holder.
                templateview = null;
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

                    // Reached only for type -1. The text layout is inflated but receives neither
                    // holder nor tag, and nothing from the message is written into it; a later
                    // call for this row inflates again.
                    default:
                    {
                        VH_TextMessageCell vh_textMessageCell = new VH_TextMessageCell();
                        templateview = LayoutInflater.from(mContext).inflate(R.layout.msg_text_item,null);
                        break;
                    }
                }

            }else{
                // Reuse path. The holder comes from the tag and the same bind method refills it;
                // its return value is ignored because the view stays the same object.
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

        return templateview != null ? templateview : new View(mContext);
    }



    /**
     * Binds a text row. All eleven bind methods follow the same order: inflate when view is null,
     * look up the child views into the holder, free earlier bitmaps, remove old listeners, attach
     * new ones closed over this message, tag a new view, then show the sender or receiver half and
     * fill it. Returns the view it filled.
     */
    public View setTextMessage(View view, VH_TextMessageCell holder,final UserChatMsg muserchatmsg) {
        // True only when this call inflates the layout. The holder becomes the tag only then,
        // because a recycled view already carries its holder.
        boolean issetag=false;
        if (view == null) {
            issetag =true;
            view = LayoutInflater.from(mContext).inflate(R.layout.msg_text_item, null);


        }
        //添加时间等级
        holder.timetitle=view.findViewById(R.id.timetitle);
        // builddate is a millisecond timestamp stored as text; the response and bill rows subtract
        // it from System.currentTimeMillis. A value that is not a number makes Long.parseLong
        // throw out of getView.
        long betime=Long.parseLong(muserchatmsg.builddate);
        // The relative time text is recomputed on each bind, so it changes as the list is redrawn,
        // even when the message is unchanged.
        String shuzi= StringUtils.distanceTimeWithBeforeTime(mContext,betime);
        holder.timetitle.setText(shuzi);

        // Child views are looked up on every bind, whether or not the view is recycled. The holder
        // therefore never points at stale views, at the cost of these lookups.
        holder.receiver_view =  view.findViewById(R.id.receiver_view);
        holder.receiver_headicon =  view.findViewById(R.id.receiver_headicon);
        holder.receiver_username =  view.findViewById(R.id.receiver_username);
        holder.receiver_msgtext =  view.findViewById(R.id.receiver_msgtext);

        holder.sender_view =  view.findViewById(R.id.sender_view);
        holder.sender_headicon = view.findViewById(R.id.sender_headicon);
        holder.sender_username =  view.findViewById(R.id.sender_username);
        holder.sender_msgtext = view.findViewById(R.id.sender_msgtext);
        holder.sender_Indicator=   view.findViewById(R.id.sender_Indicator);


        // Recycles the previous message's head bitmaps (only those tagged 1) before new ones are
        // set. The half that ends up hidden keeps its recycled bitmap, which is not drawn while
        // its container is GONE. The isRecycled check in the release method prevents a second
        // recycle on a later bind.
        releaseImageViewResouce( holder.receiver_headicon);
        releaseImageViewResouce( holder.sender_headicon);

        // Removes the listeners that an earlier message attached to this recycled view, so a tap
        // cannot reach a message that is no longer shown.
        holder.receiver_msgtext.setOnTouchListener(null);
        holder.receiver_msgtext.setOnLongClickListener(null);

        holder.sender_msgtext.setOnTouchListener(null);
        holder.receiver_msgtext.setOnLongClickListener(null);



        // Link detection is configured again on every bind, for both halves, whichever half ends
        // up visible.
        holder.receiver_msgtext.enableUnderLine();

        holder.receiver_msgtext.addAutoLinkMode(
                AutoLinkMode.MODE_HASHTAG,
                AutoLinkMode.MODE_PHONE,
                AutoLinkMode.MODE_URL,
                AutoLinkMode.MODE_EMAIL,
                AutoLinkMode.MODE_MENTION);


        // All link kinds share the color2 color.
        holder.receiver_msgtext.setHashtagModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holder.receiver_msgtext.setPhoneModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holder.receiver_msgtext.setCustomModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holder.receiver_msgtext.setMentionModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holder.receiver_msgtext.setUrlModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holder.receiver_msgtext.setEmailModeColor(ContextCompat.getColor(mContext,R.color.color2));

       // A URL match opens the in-app HttpActivity, with the link in the mUrl extra and the mode
       // name as mtitle. A phone match goes through the CALL_PHONE permission check before
       // dialing. Hashtag, email and mention matches are only logged.
       holder.receiver_msgtext.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, final String matchedText) {
                //handle clicks here
                Log.w("接收文本点击=",autoLinkMode.toString()+"  "+matchedText );
                if(autoLinkMode.toString().contains(AutoLinkMode.MODE_URL.toString())) {
                    Log.w("打开链接=",matchedText);
                    Intent browserIntent = new Intent();
                    browserIntent.putExtra("mtitle",AutoLinkMode.MODE_URL.toString());
                    browserIntent.putExtra("mUrl",matchedText);
                    browserIntent.setClass(mContext,HttpActivity.class);
                    mContext.startActivity(browserIntent);
                }

                if(autoLinkMode.toString().contains(AutoLinkMode.MODE_PHONE.toString())) {
                    Log.w("拨打电话=",matchedText);
                    final String mobilephone=matchedText;
                    // The number is copied to a final local so the callback can use it. Dialing
                    // happens only inside superPermission of the listener passed to
                    // ChatActivity.checkPermission, together with perm_outgoing_calls and the
                    // CALL_PHONE permission.
                    m_ChatActivity.checkPermission(new ChatActivity.CheckPermListener() {
                        @Override
                        public void superPermission() {
                            dialPhoneNumber(mobilephone);
                        }
                    }, R.string.perm_outgoing_calls, Manifest.permission.CALL_PHONE);
                }

            }
        });




        holder.sender_msgtext.enableUnderLine();

        holder.sender_msgtext.addAutoLinkMode(
                AutoLinkMode.MODE_HASHTAG,
                AutoLinkMode.MODE_PHONE,
                AutoLinkMode.MODE_URL,
                AutoLinkMode.MODE_EMAIL,
                AutoLinkMode.MODE_MENTION);

        holder.sender_msgtext.setHashtagModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holder.sender_msgtext.setPhoneModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holder.sender_msgtext.setCustomModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holder.sender_msgtext.setMentionModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holder.sender_msgtext.setUrlModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holder.sender_msgtext.setEmailModeColor(ContextCompat.getColor(mContext,R.color.color2));



        // Same link handling for the sender's bubble; only the log separator differs.
        holder.sender_msgtext.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, final String matchedText) {
                //handle clicks here
                Log.w("接收文本点击=",autoLinkMode.toString()+"****"+matchedText );
                if(autoLinkMode.toString().contains(AutoLinkMode.MODE_URL.toString())) {
                    Log.w("打开链接=",matchedText);
                    final Intent browserIntent = new Intent();
                    browserIntent.putExtra("mtitle",AutoLinkMode.MODE_URL.toString());
                    browserIntent.putExtra("mUrl",matchedText);
                    browserIntent.setClass(mContext,HttpActivity.class);
                    mContext.startActivity(browserIntent);
                }
                if(autoLinkMode.toString().contains(AutoLinkMode.MODE_PHONE.toString())) {
                    Log.w("拨打电话=",matchedText);
                    final String mobilephone=matchedText;
                    m_ChatActivity.checkPermission(new ChatActivity.CheckPermListener() {
                        @Override
                        public void superPermission() {
                            dialPhoneNumber(mobilephone);
                        }
                    }, R.string.perm_outgoing_calls, Manifest.permission.CALL_PHONE);
                }
            }
        });


        //收到文本消息手势事件
        GestureDetector gestureDetector_r =new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener(){
            //单击事件
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed fires only after the double-tap timeout passes without a
                // second tap. A double tap therefore calls Message_onDoubleTap without a
                // single-tap call before it.
                Log.w("receiver_msgtext", "单击");
                Message_SingleTap(muserchatmsg);
                return false;
            }

            //双击事件
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.w("receiver_msgtext", "双击");
                Message_onDoubleTap(muserchatmsg);
                return false;
            }

            //长按事件
            @Override
            public void onLongPress(MotionEvent e) {
                // The detector's long press only logs. The long-press action is the
                // OnLongClickListener below.
                Log.w("receiver_msgtext", "长按");
            }

        });

        // The detector callbacks return false, and so does SimpleOnGestureListener.onDown, so this
        // listener reports most events as unhandled. The text view's own handling therefore still
        // runs, including link clicks and the long-click timer that drives the listener below.
        holder.receiver_msgtext.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return gestureDetector_r.onTouchEvent(event);
            }
        });

        // Returning true consumes the long press, so the view does not also perform a click when
        // the finger lifts.
        holder.receiver_msgtext.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Log.w("receiver_msgtext", "长按");
                Message_LongPress(muserchatmsg,v);
                return true;
            }
        });
        //收到文本消息手势事件


        //发送文本消息手势事件
        GestureDetector gestureDetector_s =new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener(){
            //单击事件
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.w("sender_msgtext", "单击");
                Message_SingleTap(muserchatmsg);
                return false;
            }

            //双击事件
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.w("sender_msgtext", "双击");
                Message_onDoubleTap(muserchatmsg);
                return false;
            }

            //长按事件
            @Override
            public void onLongPress(MotionEvent e) {
                Log.w("sender_msgtext", "长按");
            }

        });
        // The sender's bubble gets its own detector, so the two halves never share tap state.
        holder.sender_msgtext.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return gestureDetector_s.onTouchEvent(event);
            }
        });

        holder.sender_msgtext.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Log.w("sender_msgtext", "长按");
                Message_LongPress(muserchatmsg,v);
                return true;
            }
        });
        //发送文本消息手势事件


        if (issetag) {
            // The tag is set after the listeners are in place. getView tests it to tell a bound
            // row from a new one.
            view.setTag(holder);
        }


        // showTime comes from the UserChatMsgID key, copied over in getUserChatMsg. showName is
        // true unless a group membership row turns names off.
        if(muserchatmsg.showTime){
            holder.timetitle.setVisibility(View.VISIBLE);
        }else{
            holder.timetitle.setVisibility(View.GONE);
        }

        if (muserchatmsg.showName) {
            holder.receiver_username.setVisibility(View.VISIBLE);;
            holder.sender_username.setVisibility(View.VISIBLE);
        }else{
            holder.receiver_username.setVisibility(View.GONE);;
            holder.sender_username.setVisibility(View.GONE);
        }



        // getUserChatMsg set sender_is_me by comparing senderid with myApp.UserID. Own messages
        // fill the sender half and all others fill the receiver half.
        if (muserchatmsg.sender_is_me) {

            //显示发送圆弧
            if (muserchatmsg.wsucmsgid.contains("nosend")) {
                // A wsucmsgid containing "nosend" marks an own message not yet confirmed as sent,
                // and the spinner stays up until the stored id changes. Text rows use
                // sender_Indicator for this, while the media rows use sender_sendIndicator.
                holder.sender_Indicator.setVisibility(View.VISIBLE);
            } else {
                holder.sender_Indicator.setVisibility(View.GONE);
            }
            //显示发送圆弧



            holder.receiver_view.setVisibility(View.GONE);
            // Only one half is visible, so the same layout serves both directions.
            holder.sender_view.setVisibility(View.VISIBLE);

            // mainActivity.toMessageString turns the stored text into the SpannableString shown in
            // the bubble, with a size of 20dp converted to pixels.
            holder.sender_msgtext.setText(myApp.mainActivity.toMessageString(muserchatmsg.msgtext,DisplayUtils.dip2px(mContext,20)));

            // receivertype "2" is a group message. The name shown is then sendernickname, which
            // getUserChatMsg fills only for groups; other messages show sendername.
            if (muserchatmsg.receivertype.equals("2"))
                holder.sender_username.setText(muserchatmsg.sendernickname);
            else
                holder.sender_username.setText(muserchatmsg.sendername);



            // No stored head icon. The default picture is shown with tag 0 so it is never
            // recycled, and mainActivity.loaduserdata_wsuser_forfwh is asked to load this one
            // sender. The request repeats on every bind until the wsuser row holds an icon.
            if(muserchatmsg.senderheadiconsmall==null)
            {
                holder.sender_headicon.setImageResource(R.drawable.default_user);
                holder.sender_headicon.setTag(0);
                ArrayList<String>  newmembers= new ArrayList<String>();
                newmembers.add(muserchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            }
            else
            {
                // The head icon is decoded from the stored bytes on every bind. For receivertype
                // "3", senders for whom mainActivity.is_kefu returns false get the headicon_bgr
                // resource and the others headicon_bg; all other receiver types use headicon_bg.
                Bitmap  mbmp=  BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall, 0,muserchatmsg.senderheadiconsmall.length);
                if (muserchatmsg.receivertype.equals("3"))
                {
                    if(!myApp.mainActivity.is_kefu(muserchatmsg.senderid,muserchatmsg.senderfuwuhaoid))
                        holder.sender_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bgr);
                    else {
                        holder.sender_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);
                    }
                }
                else
                    holder.sender_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);

                // Tag 1 marks the bitmap as created for this row, so the next bind of this view
                // recycles it.
                holder.sender_headicon.setTag(1);
            }



            //发送消息头像点击
            GestureDetector gestureDetector_sh =new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener(){
                //单击事件
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Log.w("sender_headicon", "单击");
                    HeadIcon_SingleTap(muserchatmsg);
                    return false;
                }

                //双击事件
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.w("sender_headicon", "双击");
                    HeadIcon_DoubleTap(muserchatmsg);
                    return false;
                }

                //长按事件
                @Override
                public void onLongPress(MotionEvent e) {
                    Log.w("sender_headicon", "长按");
                }

            });
            // Head-icon taps go through a separate detector: single and double taps reach
            // HeadIcon_SingleTap and HeadIcon_DoubleTap, and the long-click listener below calls
            // HeadIcon_LongPress. These listeners are attached only to the visible half.
            holder.sender_headicon.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return gestureDetector_sh.onTouchEvent(event);
                }
            });

            // Returning true keeps the long press from also counting as a click.
            holder.sender_headicon.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Log.w("sender_headicon", "长按");
                    HeadIcon_LongPress(muserchatmsg);
                    return true;
                }
            });
            //发送消息头像点击


        }
        else {
            // Receiving half: the same steps are applied to the left-hand views, without a sending
            // spinner.
            holder.receiver_view.setVisibility(View.VISIBLE);
            holder.sender_view.setVisibility(View.GONE);

            // Received text goes through the same toMessageString conversion; by this point
            // getUserChatMsg has already decrypted it.
            holder.receiver_msgtext.setText(myApp.mainActivity.toMessageString(muserchatmsg.msgtext,DisplayUtils.dip2px(mContext,20)));

            if (muserchatmsg.receivertype.equals("2"))
                holder.receiver_username.setText(muserchatmsg.sendernickname);
            else
                holder.receiver_username.setText(muserchatmsg.sendername);


            // Same head-icon handling as on the sender half, including the request to load the
            // sender when no icon is stored.
            if(muserchatmsg.senderheadiconsmall==null)
            {
                holder.receiver_headicon.setImageResource(R.drawable.default_user);
                holder.receiver_headicon.setTag(0);
                ArrayList<String>  newmembers= new ArrayList<String>();
                newmembers.add(muserchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            }
            else
            {
                Bitmap  mbmp=  BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall, 0,muserchatmsg.senderheadiconsmall.length);
                if (muserchatmsg.receivertype.equals("3"))
                {
                    if(!myApp.mainActivity.is_kefu(muserchatmsg.senderid,muserchatmsg.senderfuwuhaoid))
                        holder.receiver_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bgr);
                    else {
                        holder.receiver_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);
                    }
                }
                else
                holder.receiver_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);

                holder.receiver_headicon.setTag(1);
            }


            //收到文本消息头像点击事件
            GestureDetector gestureDetector_rh =new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener(){
                //单击事件
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Log.w("receiver_headicon", "单击");
                    HeadIcon_SingleTap(muserchatmsg);
                    return false;
                }

                //双击事件
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.w("receiver_headicon", "双击");
                    HeadIcon_DoubleTap(muserchatmsg);
                    return false;
                }

                //长按事件
                @Override
                public void onLongPress(MotionEvent e) {
                    Log.w("receiver_headicon", "长按");
                }

            });
            // The receiver's head icon has its own detector, bound to the same message.
            holder.receiver_headicon.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return gestureDetector_rh.onTouchEvent(event);
                }
            });


            holder.receiver_headicon.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Log.w("receiver_headicon", "长按");
                    HeadIcon_LongPress(muserchatmsg);
                    return true;
                }
            });
            //收到文本消息头像点击事件

        }


        return view;
    }


	/**
	 * Binds a picture row. The thumbnail bytes in msgblobsmall are decoded into the bubble, with
	 * chat_s_bg_normal for own pictures and chat_r_bg_normal for received ones. Taps on the bubble
	 * reach the Message_* handlers and taps on the head icon reach the HeadIcon_* handlers.
	 */
	public View setImageMessage(View v, final VH_ImageMessageCell hImageMessage, final UserChatMsg userchatmsg) {
		boolean issetag = false;
		if (v == null) {
			issetag = true;
			v = LayoutInflater.from(mContext).inflate(R.layout.msg_image_item, null);
		}

		// Same relative time label as in the other rows, from the millisecond builddate.
		hImageMessage.timetitle = (TextView) v.findViewById(R.id.timetitle);
		long betime = Long.parseLong(userchatmsg.builddate);
		hImageMessage.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(mContext,betime));
		hImageMessage.receiver_view = (RelativeLayout) v.findViewById(R.id.receiver_view);
		hImageMessage.receiver_headicon = (NoReferenceImageView) v.findViewById(R.id.receiver_headicon);
		hImageMessage.receiver_username = (TextView) v.findViewById(R.id.receiver_username);
		hImageMessage.receiver_msgimage = (BubbleImageView) v.findViewById(R.id.receiver_msgimage);
		hImageMessage.receiver_Indicator = (ProgressBar) v.findViewById(R.id.receiver_Indicator);
		hImageMessage.sender_view = (RelativeLayout) v.findViewById(R.id.sender_view);
		hImageMessage.sender_headicon = (NoReferenceImageView) v.findViewById(R.id.sender_headicon);
		hImageMessage.sender_username = (TextView) v.findViewById(R.id.sender_username);
		hImageMessage.sender_msgimage = (BubbleImageView) v.findViewById(R.id.sender_msgimage);
		hImageMessage.sender_Indicator = (ProgressBar) v.findViewById(R.id.sender_Indicator);
		hImageMessage.sender_sendIndicator = (ProgressBar) v.findViewById(R.id.sender_sendIndicator);

		// Both head icons and both picture bubbles are released, since all four may hold bitmaps
		// created on an earlier bind of this view.
		this.releaseImageViewResouce(hImageMessage.receiver_headicon);
		this.releaseImageViewResouce(hImageMessage.sender_headicon);

		this.releaseImageViewResouce(hImageMessage.receiver_msgimage);
		this.releaseImageViewResouce(hImageMessage.sender_msgimage);
		
		// Clears the bubble listeners left by the previous message before new ones are attached.
		hImageMessage.receiver_msgimage.setOnTouchListener(null);
		hImageMessage.receiver_msgimage.setOnLongClickListener(null);
		hImageMessage.sender_msgimage.setOnTouchListener(null);
		hImageMessage.sender_msgimage.setOnLongClickListener(null);
		
		// Alias for the anonymous listeners. The parameter is already final, so both names refer
		// to the same object.
		final UserChatMsg muserchatmsg = userchatmsg;
		// Detectors are built again on every bind, because their callbacks close over the message
		// being bound.
		final GestureDetector gestureDetector_r = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener() {
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Log.w("receiver_msgimage", "单击");
				Message_SingleTap(muserchatmsg);
				return false;
			}
			public boolean onDoubleTap(MotionEvent e) {
				Log.w("receiver_msgimage", "双击");
				Message_onDoubleTap(muserchatmsg);
				return false;
			}
			public void onLongPress(MotionEvent e) {
				Log.w("receiver_msgimage", "长按");
			}
		});
		
		// Forwards raw touches to the detector. Because its callbacks return false, the bubble's
		// own long-click handling still runs.
		hImageMessage.receiver_msgimage.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, final MotionEvent motionEvent) {  
                return gestureDetector_r.onTouchEvent(motionEvent);  
            }  
        }); 
		
		// Long presses pass the pressed view on to ChatActivity.
		hImageMessage.receiver_msgimage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override  
			public boolean onLongClick(View v) {
				Log.w("receiver_msgimage", "长按");
				Message_LongPress(muserchatmsg,v);
				return true;
			} 
		 });

		final GestureDetector gestureDetector_s = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener() {
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Log.w("sender_msgimage", "单击");
				Message_SingleTap(muserchatmsg);
				return false;
			}
			public boolean onDoubleTap(MotionEvent e) {
				Log.w("sender_msgimage", "双击");
				Message_onDoubleTap(muserchatmsg);
				return false;
			}
			public void onLongPress(MotionEvent e) {
				Log.w("sender_msgimage", "长按");
			}
		});
		
		hImageMessage.sender_msgimage.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, final MotionEvent motionEvent) {  
                return gestureDetector_s.onTouchEvent(motionEvent);  
            }  
        }); 
		
		hImageMessage.sender_msgimage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override  
			public boolean onLongClick(View v) {
				Log.w("sender_msgimage", "长按");
				Message_LongPress(muserchatmsg,v);
				return true;
			} 
		 });
		
		// The holder is stored only on a newly inflated view.
		if (issetag) {
			v.setTag(hImageMessage);
		}
		
		if(userchatmsg.showTime){
			hImageMessage.timetitle.setVisibility(View.VISIBLE);
		}else{
			hImageMessage.timetitle.setVisibility(View.GONE);
		}
		
		// The group setting from getUserChatMsg decides whether both name labels show.
		if(userchatmsg.showName){
			hImageMessage.receiver_username.setVisibility(View.VISIBLE);
			hImageMessage.sender_username.setVisibility(View.VISIBLE);
		}else{
			hImageMessage.receiver_username.setVisibility(View.GONE);
			hImageMessage.sender_username.setVisibility(View.GONE);
		}

		// No thumbnail yet: show a placeholder (tag 0) and fetch the real one
		if(userchatmsg.msgblobsmall==null){
			// The placeholder bytes are written into the in-memory message, so the code below can
			// decode msgblobsmall without a null check. getUserChatMsg builds a new message object
			// on each getView, so until the database holds a thumbnail every bind makes a
			// placeholder and starts another download. PNG is lossless, so the quality argument 50
			// has no effect.
			Bitmap bmp=BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.default_pic);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 50, stream);
			userchatmsg.msgblobsmall = stream.toByteArray();
			// Tag 0 keeps this freshly decoded placeholder out of releaseImageViewResouce on the
			// next bind.
			hImageMessage.sender_msgimage.setTag(0);
			hImageMessage.receiver_msgimage.setTag(0);
			hImageMessage.sender_Indicator.setVisibility(View.VISIBLE);
			hImageMessage.receiver_Indicator.setVisibility(View.VISIBLE);
			// The download runs asynchronously. When it ends it stores the result and broadcasts a
			// reload, which binds this row again from the database.
			this.download_msgblobsmall_from_servr(userchatmsg);
		}else{
			// With stored bytes, the bubble bitmap is tagged 1 so the next bind recycles it.
			hImageMessage.sender_Indicator.setVisibility(View.GONE);
			hImageMessage.receiver_Indicator.setVisibility(View.GONE);
			hImageMessage.sender_msgimage.setTag(1);
			hImageMessage.receiver_msgimage.setTag(1);
		}
		
		// Own picture: the sending spinner follows the "nosend" marker in wsucmsgid.
		if (userchatmsg.sender_is_me) {
			
			if(userchatmsg.wsucmsgid.contains("nosend")){
				hImageMessage.sender_sendIndicator.setVisibility(View.VISIBLE);
			}else{
				hImageMessage.sender_sendIndicator.setVisibility(View.GONE);
			}
			
			// Hides the receiver half so only the own-message bubble is drawn.
			hImageMessage.receiver_view.setVisibility(View.GONE);
			hImageMessage.sender_view.setVisibility(View.VISIBLE);
			// Decodes whatever msgblobsmall now holds, either the real thumbnail or the
			// placeholder. decodeByteArray returns null for bytes it cannot decode.
			Bitmap bmp = BitmapFactory.decodeByteArray(userchatmsg.msgblobsmall, 0, userchatmsg.msgblobsmall.length);
			
	        // The second argument to setLocalImageBitmap is the bubble background resource,
	        // chat_s_bg_normal on the own side.
	        hImageMessage.sender_msgimage.setLocalImageBitmap(bmp,R.drawable.chat_s_bg_normal);
			if(userchatmsg.receivertype.equals("2")){
				hImageMessage.sender_username.setText(userchatmsg.sendernickname);
			}else{
				hImageMessage.sender_username.setText(userchatmsg.sendername);
			}
			
	        // Same head-icon steps as the text row: default picture, tag 0 and a user load when no
	        // icon is stored.
	        if(userchatmsg.senderheadiconsmall==null){
	        	hImageMessage.sender_headicon.setImageResource(R.drawable.default_user);
	        	hImageMessage.sender_headicon.setTag(0);
	        	ArrayList<String> newmembers = new ArrayList<String>();
	        	newmembers.add(userchatmsg.senderid);
	        	myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
	        }else{
		        Bitmap mbmp = BitmapFactory.decodeByteArray(userchatmsg.senderheadiconsmall, 0, userchatmsg.senderheadiconsmall.length);
		        if(userchatmsg.receivertype.equals("3")){
		        	if(!myApp.mainActivity.is_kefu(userchatmsg.senderid , userchatmsg.senderfuwuhaoid)){
		        		hImageMessage.sender_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bgr);
		        	}else{
		        		hImageMessage.sender_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);
		        	}
		        }else{
		        	hImageMessage.sender_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);
		        }
		        hImageMessage.sender_headicon.setTag(1);
	        }
	        
	        // Head-icon gestures for own pictures.
	        final GestureDetector gestureDetector_sh = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener() {
				public boolean onSingleTapConfirmed(MotionEvent e) {
					Log.w("sender_headicon", "单击");
					HeadIcon_SingleTap(muserchatmsg);
					return false;
				}
				public boolean onDoubleTap(MotionEvent e) {
					Log.w("sender_headicon", "双击");
					HeadIcon_DoubleTap(muserchatmsg);
					return false;
				}
				public void onLongPress(MotionEvent e) {
					Log.w("sender_headicon", "长按");
				}
			});
			
			hImageMessage.sender_headicon.setOnTouchListener(new View.OnTouchListener() {
	            @Override  
	            public boolean onTouch(View v, final MotionEvent motionEvent) {  
	                return gestureDetector_sh.onTouchEvent(motionEvent);  
	            }  
	        });
			
			hImageMessage.sender_headicon.setOnLongClickListener(new View.OnLongClickListener() {
				@Override  
				public boolean onLongClick(View v) {
					Log.w("sender_headicon", "长按");
					HeadIcon_LongPress(muserchatmsg);
					return true;
				} 
			 });

		}else{
			
			// Received picture: the receiver half is shown and the chat_r_bg_normal background is
			// used.
			hImageMessage.receiver_view.setVisibility(View.VISIBLE);
			hImageMessage.sender_view.setVisibility(View.GONE);
			Bitmap bmp = BitmapFactory.decodeByteArray(userchatmsg.msgblobsmall, 0, userchatmsg.msgblobsmall.length);
			
			// The receiver bubble takes the same bytes with the left-hand background.
			hImageMessage.receiver_msgimage.setLocalImageBitmap(bmp,R.drawable.chat_r_bg_normal);
			
			if(userchatmsg.receivertype.equals("2")){
				hImageMessage.receiver_username.setText(userchatmsg.sendernickname);
			}else{
				hImageMessage.receiver_username.setText(userchatmsg.sendername);
			}
			
	        // Head icon of the other party; a missing one triggers the same user load.
	        if(userchatmsg.senderheadiconsmall==null){
	        	hImageMessage.receiver_headicon.setImageResource(R.drawable.default_user);
	        	hImageMessage.receiver_headicon.setTag(0);
	        	ArrayList<String> newmembers = new ArrayList<String>();
	        	newmembers.add(userchatmsg.senderid);
	        	myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
	        }else{
		        Bitmap mbmp = BitmapFactory.decodeByteArray(userchatmsg.senderheadiconsmall, 0, userchatmsg.senderheadiconsmall.length);
		        if(userchatmsg.receivertype.equals("3")){
		        	if(!myApp.mainActivity.is_kefu(userchatmsg.senderid , userchatmsg.senderfuwuhaoid)){
		        		hImageMessage.receiver_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bgr);
		        	}else{
		        		hImageMessage.receiver_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);
		        	}
		        }else{
		        	hImageMessage.receiver_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);
		        }
		        hImageMessage.receiver_headicon.setTag(1);
	        }

	        final GestureDetector gestureDetector_rh = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener() {
				public boolean onSingleTapConfirmed(MotionEvent e) {
					Log.w("receiver_headicon", "单击");
					HeadIcon_SingleTap(muserchatmsg);
					return false;
				}
				public boolean onDoubleTap(MotionEvent e) {
					Log.w("receiver_headicon", "双击");
					HeadIcon_DoubleTap(muserchatmsg);
					return false;
				}
				public void onLongPress(MotionEvent e) {
					Log.w("receiver_headicon", "长按");
				}
			});
			
	        hImageMessage.receiver_headicon.setOnTouchListener(new View.OnTouchListener() {  
	            @Override  
	            public boolean onTouch(View v, final MotionEvent motionEvent) {  
	                return gestureDetector_rh.onTouchEvent(motionEvent);  
	            }  
	        }); 
	        
	        hImageMessage.receiver_headicon.setOnLongClickListener(new View.OnLongClickListener() {
				@Override  
				public boolean onLongClick(View v) {
					Log.w("receiver_headicon", "长按");
					HeadIcon_LongPress(muserchatmsg);
					return true;
				} 
			 });

		}

		return v;

	}
	

    /**
     * Binds an expression row (content types "6" and "11"). For type "6" the image is looked up in
     * the local wsemoji table by an emoji id taken from msgtext, and fetched into that table when
     * missing. Type "11" downloads the message's own thumbnail. The bytes go to
     * GifView.setMovieByteArray.
     */
    public View setExpressionMessage(View view, VH_ExpressionMessageCell vh, UserChatMsg userchatmsg) {
        final UserChatMsg muserchatmsg = userchatmsg;
        boolean issetag=false;
        if (view == null) {
            issetag=true;
            view = LayoutInflater.from(mContext).inflate(R.layout.msg_expression_item, null);
        }
        // Relative time label, as in the other rows.
        vh.timetitle = (TextView) view.findViewById(R.id.timetitle);
        long betime=Long.parseLong(userchatmsg.builddate);
        vh.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(mContext, betime));

        vh.receiver_view = (RelativeLayout)view.findViewById(R.id.receiver_view);
        vh.receiver_headicon = (NoReferenceImageView) view.findViewById(R.id.receiver_headicon);
        vh.receiver_username = (TextView) view.findViewById(R.id.receiver_username);
        vh.receiver_msgimage = (GifView) view.findViewById(R.id.receiver_msgimage);
        vh.receiver_Indicator = (ProgressBar) view.findViewById(R.id.receiver_Indicator);

        vh.sender_view = (RelativeLayout)view.findViewById(R.id.sender_view);
        vh.sender_headicon = (NoReferenceImageView) view.findViewById(R.id.sender_headicon);
        vh.sender_username = (TextView) view.findViewById(R.id.sender_username);
        vh.sender_msgimage = (GifView) view.findViewById(R.id.sender_msgimage);
        vh.sender_Indicator = (ProgressBar) view.findViewById(R.id.sender_Indicator);
        vh.sender_sendIndicator = (ProgressBar) view.findViewById(R.id.sender_sendIndicator);


        // Only the head icons are released here. The GifView bubbles receive bytes, not a tagged
        // bitmap.
        releaseImageViewResouce(vh.receiver_headicon);
        releaseImageViewResouce(vh.sender_headicon);

        // Removes the previous message's listeners from both GifView bubbles.
        vh.receiver_msgimage.setOnTouchListener(null);
        vh.receiver_msgimage.setOnLongClickListener(null);
        vh.sender_msgimage.setOnTouchListener(null);
        vh.sender_msgimage.setOnLongClickListener(null);

        // Tap handling on the expression bubble matches the picture rows.
        final GestureDetector gestureDetector_r = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener(){
	        @Override
	        public boolean onSingleTapConfirmed(MotionEvent e) {
	        	Log.w("receiver_msgimage","单击");
	            Message_SingleTap(muserchatmsg);
	            return false;
	        }
	        @Override
	        public boolean onDoubleTap(MotionEvent e) {
                Log.w("receiver_msgimage","双击");
	            Message_onDoubleTap(muserchatmsg);
	            return false;
	        }
	        @Override
	        public void onLongPress(MotionEvent e) {
                Log.w("receiver_msgimage","长按");
	        }
        });
        
        vh.receiver_msgimage.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return gestureDetector_r.onTouchEvent(motionEvent);
			}
		});
        vh.receiver_msgimage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
            	Log.w("receiver_msgimage","长按");
            	Message_LongPress(muserchatmsg,v);
				return true;
			}
        });
        
        final GestureDetector gestureDetector_s = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener(){
	        @Override
	        public boolean onSingleTapConfirmed(MotionEvent e) {
	        	Log.w("sender_msgimage","单击");
	            Message_SingleTap(muserchatmsg);
	            return false;
	        }
	        @Override
	        public boolean onDoubleTap(MotionEvent e) {
                Log.w("sender_msgimage","双击");
	            Message_onDoubleTap(muserchatmsg);
	            return false;
	        }
	        @Override
	        public void onLongPress(MotionEvent e) {
                Log.w("sender_msgimage","长按");
	        }
        });
        
        
        vh.sender_msgimage.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return gestureDetector_s.onTouchEvent(motionEvent);
			}
		});
        vh.sender_msgimage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
            	Log.w("sender_msgimage","长按");
            	Message_LongPress(muserchatmsg,v);
				return true;
			}
        });
        
        
        // The holder is tagged only on a new view.
        if(issetag){
          view.setTag(vh);
        } 
        
        //time
    	if(userchatmsg.showTime==true)vh.timetitle.setVisibility(View.VISIBLE);
    	else vh.timetitle.setVisibility(View.GONE);
    	//username
    	if(userchatmsg.showName==true){
    	   vh.receiver_username.setVisibility(View.VISIBLE);
    	   vh.sender_username.setVisibility(View.VISIBLE);
    	}else{
    		vh.receiver_username.setVisibility(View.GONE);
     	    vh.sender_username.setVisibility(View.GONE);
    	}
		//image
		if(userchatmsg.msgblobsmall==null){
			// Type "6": m_ChatActivity.getemojiidfrommsgtext gives the emoji id, so m_ChatActivity
			// must be set before such a row is bound.
			if(userchatmsg.msgcontenttype.equals("6")){
				userchatmsg.msgblobsmall=ExpressionItem_getImage_from_wsemoji(m_ChatActivity.getemojiidfrommsgtext(userchatmsg.msgtext));
				// Not in wsemoji yet. The default_emoji bytes are shown with spinners, and
				// download_image_from_servr fetches the emoji; it saves the emoji to wsemoji and
				// broadcasts a reload, so the next bind finds it locally.
				if(userchatmsg.msgblobsmall==null){
		            Bitmap mbmp=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_emoji);
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();
		            mbmp.compress(Bitmap.CompressFormat.PNG, 50, baos); 
		            userchatmsg.msgblobsmall=baos.toByteArray();
		            vh.sender_Indicator.setVisibility(View.VISIBLE);
		            vh.receiver_Indicator.setVisibility(View.VISIBLE);
		            download_image_from_servr(userchatmsg);
				}else{
			    	 // Found locally. The stored bytes are used, no spinner shows, and nothing is
			    	 // written back to the message row.
			    	 vh.sender_Indicator.setVisibility(View.GONE);
			    	 vh.receiver_Indicator.setVisibility(View.GONE);
				}
			}
			else if(userchatmsg.msgcontenttype.equals("11")){
	            // Type "11" uses the per-message thumbnail download, as picture rows do.
	            Bitmap mbmp=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_emoji);
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            mbmp.compress(Bitmap.CompressFormat.PNG, 50, baos); 
	            userchatmsg.msgblobsmall=baos.toByteArray();
	            vh.sender_Indicator.setVisibility(View.VISIBLE);
	            vh.receiver_Indicator.setVisibility(View.VISIBLE);
	            download_msgblobsmall_from_servr(userchatmsg);
			}else{
		    	 vh.sender_Indicator.setVisibility(View.GONE);
		    	 vh.receiver_Indicator.setVisibility(View.GONE);
			}
		}else{
	    	 // Bytes already present: no spinner.
	    	 vh.sender_Indicator.setVisibility(View.GONE);
	    	 vh.receiver_Indicator.setVisibility(View.GONE);
		}

		//headicon
		if(userchatmsg.sender_is_me){
			// Own expression: the sending spinner follows the "nosend" marker.
			if(userchatmsg.wsucmsgid.contains("nosend")){
				vh.sender_sendIndicator.setVisibility(View.VISIBLE);
			}else{
				vh.sender_sendIndicator.setVisibility(View.GONE);
			}
		    vh.receiver_view.setVisibility(View.GONE);
		    vh.sender_view.setVisibility(View.VISIBLE);
			
			// Receives the bytes even when they are the PNG placeholder rather than real
			// expression data.
			vh.sender_msgimage.setMovieByteArray(userchatmsg.msgblobsmall);
	        if(userchatmsg.receivertype.equals("2"))vh.sender_username.setText(userchatmsg.sendernickname);
	        else vh.sender_username.setText(userchatmsg.sendername);
	        // Same head-icon handling as the other rows.
	        if(userchatmsg.senderheadiconsmall==null){
				vh.sender_headicon.setImageResource(R.drawable.default_user);
				vh.sender_headicon.setTag(0);
				ArrayList<String> newmembers=new ArrayList<String>();
				newmembers.add(userchatmsg.senderid);
				myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
	        }else{
	            Bitmap mbmp=BitmapFactory.decodeByteArray(userchatmsg.senderheadiconsmall, 0, userchatmsg.senderheadiconsmall.length);
			    if(userchatmsg.receivertype.equals("3")){
			      if(myApp.mainActivity.is_kefu(userchatmsg.senderid, userchatmsg.senderfuwuhaoid)==false)
				  vh.sender_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bgr);
			      else vh.sender_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);
			    }else{
				  vh.sender_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);
			    }
				vh.sender_headicon.setTag(1);
			}
            final GestureDetector gestureDetector_sh = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener(){
		        @Override
		        public boolean onSingleTapConfirmed(MotionEvent e) {
                    Log.w("sender_headicon","单击");
		            HeadIcon_SingleTap(muserchatmsg);
		            return false;
		        }
		        @Override
		        public boolean onDoubleTap(MotionEvent e) {
                    Log.w("sender_headicon","双击");
		            HeadIcon_DoubleTap(muserchatmsg);
		            return false;
		        }
		        @Override
		        public void onLongPress(MotionEvent e) {
                    Log.w("sender_headicon","长按");
		        }
		    });
            vh.sender_headicon.setOnTouchListener(new View.OnTouchListener() { 
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return gestureDetector_sh.onTouchEvent(motionEvent);
				}
			});
            vh.sender_headicon.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
                	Log.w("sender_headicon","长按");
					HeadIcon_LongPress(muserchatmsg);
					return true;
				}
            });
		}else{
		    // Received expression: the receiver half is shown.
		    vh.receiver_view.setVisibility(View.VISIBLE);
		    vh.sender_view.setVisibility(View.GONE);
			
			// The receiver GifView gets the same bytes.
			vh.receiver_msgimage.setMovieByteArray(userchatmsg.msgblobsmall);
	        if(userchatmsg.receivertype.equals("2"))vh.receiver_username.setText(userchatmsg.sendernickname);
	        else vh.receiver_username.setText(userchatmsg.sendername);
	        if(userchatmsg.senderheadiconsmall==null){
				vh.receiver_headicon.setImageResource(R.drawable.default_user);
				vh.receiver_headicon.setTag(0);
				ArrayList<String> newmembers=new ArrayList<String>();
				newmembers.add(userchatmsg.senderid);
				myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
	        }else{
	            Bitmap mbmp=BitmapFactory.decodeByteArray(userchatmsg.senderheadiconsmall, 0, userchatmsg.senderheadiconsmall.length);
			    if(userchatmsg.receivertype.equals("3")){
			      if(myApp.mainActivity.is_kefu(userchatmsg.senderid, userchatmsg.senderfuwuhaoid)==false)
				  vh.receiver_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bgr);
			      else vh.receiver_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);
			    }else{
				  vh.receiver_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);
			    }
				vh.receiver_headicon.setTag(1);
			}

            final GestureDetector gestureDetector_rh = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener(){
		        @Override
		        public boolean onSingleTapConfirmed(MotionEvent e) {
                    Log.w("receiver_headicon","单击");
		            HeadIcon_SingleTap(muserchatmsg);
		            return false;
		        }
		        @Override
		        public boolean onDoubleTap(MotionEvent e) {
                    Log.w("receiver_headicon","双击");
		            HeadIcon_DoubleTap(muserchatmsg);
		            return false;
		        }
		        @Override
		        public void onLongPress(MotionEvent e) {
                    Log.w("receiver_headicon","长按");
		        }
		    });
            vh.receiver_headicon.setOnTouchListener(new View.OnTouchListener() { 
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return gestureDetector_rh.onTouchEvent(motionEvent);
				}
			});
            vh.receiver_headicon.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
                	Log.w("receiver_headicon","长按");
					HeadIcon_LongPress(muserchatmsg);
					return true;
				}
            });
		}


		return view;
    
    }



  

	/**
	 * Binds a voice row. The bubble width follows a string of up to 60 characters built from the
	 * duration in bak1, and taps reach Message_SingleTap together with the bubble view. When the
	 * audio bytes are missing only a spinner shows while download_msgblobsmall_from_servr runs; no
	 * placeholder is written for voice.
	 */
	public View setVoiceMessage(View view, VH_VoiceMessageCell cache,
			UserChatMsg userchatmsg)
	{
		boolean issetag = false;
		if (null == view)
		{
			issetag = true;
			view = LayoutInflater.from(mContext).inflate(
					R.layout.msg_voice_item, null);
		}

		{// 初始化控件
			// Relative time label from builddate.
			cache.timetitle = (TextView) view.findViewById(R.id.timetitle);
			long betime = Long.parseLong(userchatmsg.builddate);
			cache.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(
					mContext, betime));
			// 接收方消息
			cache.receiver_view = (RelativeLayout) view
					.findViewById(R.id.receiver_view);
			cache.receiver_headicon = (NoReferenceImageView) view
					.findViewById(R.id.receiver_headicon);
			cache.receiver_username = (TextView) view
					.findViewById(R.id.receiver_username);

			cache.receiver_msgtext = (VoiceTextView) view
					.findViewById(R.id.receiver_msgtext);
			cache.receiver_voice = (ImageView) view
					.findViewById(R.id.receiver_voice);
			// The receiver's speaker icon is given to its VoiceTextView through the rs_voice
			// field, so the text view holds its own icon.
			cache.receiver_msgtext.rs_voice = cache.receiver_voice;
			cache.receiver_red_dian = (ImageView) view
					.findViewById(R.id.receiver_red_dian);

			cache.receiver_time = (TextView) view
					.findViewById(R.id.receiver_time);
			cache.receiver_Indicator = (ProgressBar) view
					.findViewById(R.id.receiver_Indicator);
			// 发送方消息
			cache.sender_view = (RelativeLayout) view
					.findViewById(R.id.sender_view);
			cache.sender_headicon = (NoReferenceImageView) view
					.findViewById(R.id.sender_headicon);
			cache.sender_username = (TextView) view
					.findViewById(R.id.sender_username);

			cache.sender_msgtext = (VoiceTextView) view
					.findViewById(R.id.sender_msgtext);
			cache.sender_voice = (ImageView) view
					.findViewById(R.id.sender_voice);
			// The sender bubble gets its own speaker icon the same way.
			cache.sender_msgtext.rs_voice = cache.sender_voice;
			cache.sender_red_dian = (ImageView) view
					.findViewById(R.id.sender_red_dian);

			cache.sender_time = (TextView) view.findViewById(R.id.sender_time);
			cache.sender_Indicator = (ProgressBar) view
					.findViewById(R.id.sender_Indicator);
			cache.sender_sendIndicator = (ProgressBar) view
					.findViewById(R.id.sender_sendIndicator);
		}

		// Only the head icons hold tagged bitmaps in this layout.
		releaseImageViewResouce(cache.receiver_headicon);
		releaseImageViewResouce(cache.sender_headicon);

		// Click listeners are cleared too, because voice rows also use setOnClickListener.
		cache.receiver_msgtext.setOnTouchListener(null);
		cache.receiver_msgtext.setOnClickListener(null);
		cache.receiver_msgtext.setOnLongClickListener(null);
		cache.sender_msgtext.setOnTouchListener(null);
		cache.sender_msgtext.setOnClickListener(null);
		cache.sender_msgtext.setOnLongClickListener(null);

		// Alias used by the listeners below.
		final UserChatMsg muserchatmsg = userchatmsg;
		// 初始化手势
		final GestureDetector gestureDetector_r = new GestureDetector(mContext,
				new GestureDetector.SimpleOnGestureListener()
				{
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e)
					{
						// 这里是纯粹的单击
						Log.w("receiver_msgtext", "单击");
						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e)
					{
						// 这里是双击
						Log.w("receiver_msgtext", "双击");
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e)
					{
						// 这里是长按
						Log.w("receiver_msgtext", "长按");
					}

				});
		// In voice rows the detectors only log. The single tap reaches Message_SingleTap through
		// the click listener below, and because the detector returns false the view still performs
		// that click.
		cache.receiver_msgtext.setOnTouchListener(new View.OnTouchListener()
		{
			/**
			 * 将触摸事件交给手势检测器
			 */
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				return gestureDetector_r.onTouchEvent(motionEvent);
			}
		});
		// Uses the two-argument Message_SingleTap, so ChatActivity receives the bubble that was
		// tapped.
		cache.receiver_msgtext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.w("receiver_msgtext", "单击");
				Message_SingleTap(muserchatmsg, v);
			}
		});
		// The long press goes to Message_LongPress and consumes the event, so no click follows.
		cache.receiver_msgtext.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Log.w("receiver_msgtext", "长按");
				Message_LongPress(muserchatmsg, v);
				return true;
			}
		});

		// 初始化手势
		final GestureDetector gestureDetector_s = new GestureDetector(mContext,
				new GestureDetector.SimpleOnGestureListener()
				{
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e)
					{
						// 这里是纯粹的单击
						Log.w("sender_msgtext", "单击");
						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e)
					{
						// 这里是双击
						Log.w("sender_msgtext", "双击");
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e)
					{
						// 这里是长按
						Log.w("sender_msgtext", "长按");
					}

				});
		// The sender bubble uses the same arrangement: a logging detector, a click listener and a
		// long-click listener.
		cache.sender_msgtext.setOnTouchListener(new View.OnTouchListener()
		{
			/**
			 * 将触摸事件交给手势检测器
			 */
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				return gestureDetector_s.onTouchEvent(motionEvent);
			}
		});
		cache.sender_msgtext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.w("sender_msgtext", "单击");
				Message_SingleTap(muserchatmsg, v);
			}
		});
		cache.sender_msgtext.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Log.w("sender_msgtext", "长按");
				Message_LongPress(muserchatmsg, v);
				return true;
			}
		});

		// The holder is tagged only on a new view.
		if (issetag)
		{
			view.setTag(cache);
		}

		// 是否显示时间标题
		if (userchatmsg.showTime)
		{
			cache.timetitle.setVisibility(View.VISIBLE);
		} else
		{
			cache.timetitle.setVisibility(View.GONE);
		}

		// 是否显示名称标题
		if (userchatmsg.showName)
		{
			cache.receiver_username.setVisibility(View.VISIBLE);
			cache.sender_username.setVisibility(View.VISIBLE);
		} else
		{
			cache.receiver_username.setVisibility(View.GONE);
			cache.sender_username.setVisibility(View.GONE);
		}

		// 是否显示加载状态
		if (userchatmsg.msgblobsmall == null)
		{
			cache.sender_Indicator.setVisibility(View.VISIBLE);
			cache.receiver_Indicator.setVisibility(View.VISIBLE);
			this.download_msgblobsmall_from_servr(userchatmsg);
		} else
		{
			cache.sender_Indicator.setVisibility(View.GONE);
			cache.receiver_Indicator.setVisibility(View.GONE);
		}

		if (userchatmsg.sender_is_me)
		{ // 发送方是我
			// Own voice message: the sending spinner follows the "nosend" marker.
			if (userchatmsg.wsucmsgid.contains("nosend"))
			{
				cache.sender_sendIndicator.setVisibility(View.VISIBLE);
			} else
			{
				cache.sender_sendIndicator.setVisibility(View.GONE);
			}
			cache.receiver_view.setVisibility(View.GONE);
			cache.sender_view.setVisibility(View.VISIBLE);
			// 语音时长（最多60秒），用等长字符串撑开气泡宽度
			int mtime = 0;
			// bak1 holds the duration in seconds, and Integer.parseInt throws on a non-numeric
			// value. Example: "7" gives seven "1" characters; "75" is capped at 60 characters
			// while the label below still reads 75". A null bak1 leaves the bubble text empty.
			if (userchatmsg.bak1 != null)
			{
				int ntime = Integer.parseInt(userchatmsg.bak1);
				mtime = ntime >= 60 ? 60 : ntime;
			}

			// Builds the width string one character per second.
			String strtime = new String();
			for (int i = 0; i < mtime; i++)
			{
				strtime += "1";
			}
			cache.sender_msgtext.setText(strtime);

			// String concatenation turns a null bak1 into the text null in this label.
			cache.sender_time.setText(userchatmsg.bak1 + "\"");
			// Group messages show the group nickname, others the sender name.
			if (userchatmsg.receivertype.equals("2"))
			{
				cache.sender_username.setText(userchatmsg.sendernickname);
			} else
			{
				cache.sender_username.setText(userchatmsg.sendername);
			}

			if (userchatmsg.senderheadiconsmall == null)
			{
				cache.sender_headicon.setImageResource(R.drawable.default_user);
				cache.sender_headicon.setTag(0);
				ArrayList<String> newmembers = new ArrayList<String>();
				newmembers.add(userchatmsg.senderid);
				myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
			} else
			{
				Bitmap mbmp = BitmapFactory
						.decodeByteArray(userchatmsg.senderheadiconsmall, 0,
								userchatmsg.senderheadiconsmall.length);
				// Starts from headicon_bg and switches to headicon_bgr only for receivertype "3"
				// senders that is_kefu rejects, as in the other rows.
				int defheadiconres = R.drawable.headicon_bg;
				if (userchatmsg.receivertype.equals("3"))
				{
					boolean iskefu = myApp.mainActivity.is_kefu(
							userchatmsg.senderid, userchatmsg.senderfuwuhaoid);
					if (!iskefu)
						defheadiconres = R.drawable.headicon_bgr;
					cache.sender_headicon.setLocalImageBitmap(mbmp,
							defheadiconres);
				} else
				{
					cache.sender_headicon.setLocalImageBitmap(mbmp,
							defheadiconres);
				}

				cache.sender_headicon.setTag(1);
			}

			// 初始化手势
			final GestureDetector gestureDetector_sh = new GestureDetector(
					mContext, new GestureDetector.SimpleOnGestureListener()
					{
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e)
						{
							// 这里是纯粹的单击
							Log.w("sender_headicon", "单击");
							HeadIcon_SingleTap(muserchatmsg);
							return false;
						}

						@Override
						public boolean onDoubleTap(MotionEvent e)
						{
							// 这里是双击
							Log.w("sender_headicon", "双击");
							HeadIcon_DoubleTap(muserchatmsg);
							return false;
						}

						@Override
						public void onLongPress(MotionEvent e)
						{
							// 这里是长按
							Log.w("sender_headicon", "长按");
						}

					});
			// Head-icon gestures for own voice messages.
			cache.sender_headicon.setOnTouchListener(new View.OnTouchListener()
			{
				/**
				 * 将触摸事件交给手势检测器
				 */
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent)
				{
					return gestureDetector_sh.onTouchEvent(motionEvent);
				}
			});
			cache.sender_headicon
					.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v)
						{
							Log.w("sender_headicon", "长按");
							HeadIcon_LongPress(muserchatmsg);
							return true;
						}
					});

		} else
		{ // 接收方是我
			// Received voice message: the same duration handling on the receiver half.
			cache.receiver_view.setVisibility(View.VISIBLE);
			cache.sender_view.setVisibility(View.GONE);
			// 语音时长（最多60秒），用等长字符串撑开气泡宽度
			int mtime = 0;
			// Same parse and cap of bak1 as on the sender half.
			if (userchatmsg.bak1 != null)
			{
				int ntime = Integer.parseInt(userchatmsg.bak1);
				mtime = ntime >= 60 ? 60 : ntime;
			}
			String strtime = new String();
			for (int i = 0; i < mtime; i++)
			{
				strtime += "1";
			}
			cache.receiver_msgtext.setText(strtime);

			cache.receiver_time.setText(userchatmsg.bak1 + "\"");
			if (userchatmsg.receivertype.equals("2"))
			{
				cache.receiver_username.setText(userchatmsg.sendernickname);
			} else
			{
				cache.receiver_username.setText(userchatmsg.sendername);
			}

			// 头像
			if (userchatmsg.senderheadiconsmall == null)
			{
				cache.receiver_headicon
						.setImageResource(R.drawable.default_user);
				cache.receiver_headicon.setTag(0);
				ArrayList<String> newmembers = new ArrayList<String>();
				newmembers.add(userchatmsg.senderid);
				myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
			} else
			{
				// Decodes the other party's head icon from stored bytes.
				Bitmap mbmp = BitmapFactory
						.decodeByteArray(userchatmsg.senderheadiconsmall, 0,
								userchatmsg.senderheadiconsmall.length);
				int defheadiconres = R.drawable.headicon_bg;
				if (userchatmsg.receivertype.equals("3"))
				{
					boolean iskefu = myApp.mainActivity.is_kefu(
							userchatmsg.senderid, userchatmsg.senderfuwuhaoid);
					if (!iskefu)
						defheadiconres = R.drawable.headicon_bgr;
					cache.receiver_headicon.setLocalImageBitmap(mbmp,
							defheadiconres);
				} else
				{
					cache.receiver_headicon.setLocalImageBitmap(mbmp,
							defheadiconres);
				}

				cache.receiver_headicon.setTag(1);
			}

			// 初始化手势
			final GestureDetector gestureDetector_rh = new GestureDetector(
					mContext, new GestureDetector.SimpleOnGestureListener()
					{
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e)
						{
							// 这里是纯粹的单击
							Log.w("receiver_headicon", "单击");
							HeadIcon_SingleTap(muserchatmsg);
							return false;
						}

						@Override
						public boolean onDoubleTap(MotionEvent e)
						{
							// 这里是双击
							Log.w("receiver_headicon", "双击");
							HeadIcon_DoubleTap(muserchatmsg);
							return false;
						}

						@Override
						public void onLongPress(MotionEvent e)
						{
							// 这里是长按
							Log.w("receiver_headicon", "长按");
						}

					});
			cache.receiver_headicon
					.setOnTouchListener(new View.OnTouchListener()
					{
						/**
						 * 将触摸事件交给手势检测器
						 */
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent)
						{
							return gestureDetector_rh.onTouchEvent(motionEvent);
						}
					});
			cache.receiver_headicon
					.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v)
						{
							Log.w("receiver_headicon", "长按");
							HeadIcon_LongPress(muserchatmsg);
							return true;
						}
					});
		}

		return view;
	}


	/**
	 * Binds a video row. It shows a thumbnail, with the default_video placeholder while
	 * downloading, and a play icon whose visibility depends on msgexpire. Taps reach the Message_*
	 * handlers as for pictures.
	 */
	public View setVideoMessage(View convertView, VH_VideoMessageCell holder, UserChatMsg userchatmsg) {
		 boolean issetag = false;
		 final UserChatMsg muserchatmsg = userchatmsg;

		 if (convertView == null) {
			 issetag = true;
			 LayoutInflater inflater = LayoutInflater.from(mContext);
			 convertView = inflater.inflate(R.layout.msg_video_item, null);				
		 }
			
		 // Relative time label from builddate.
		 holder.timetitle = (TextView) convertView.findViewById(R.id.timetitle);	
		 long betime = Long.parseLong(muserchatmsg.builddate);
		 holder.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(mContext, betime));
			
		 holder.receiver_view = (RelativeLayout) convertView.findViewById(R.id.receiver_view);
		 holder.receiver_headicon = (NoReferenceImageView) convertView.findViewById(R.id.receiver_headicon);
		 holder.receiver_username = (TextView)convertView.findViewById(R.id.receiver_username);
		 holder.receiver_msgimage = (BubbleImageView)convertView.findViewById(R.id.receiver_msgimage);
		 holder.receiver_playimage = (ImageView)convertView.findViewById(R.id.receiver_playimage);
		 // ImageView.setAlpha(int) takes 0 to 255, so 200 draws the play icon about 78% opaque. It
		 // is set again on every bind.
		 holder.receiver_playimage.setAlpha(200);
		 holder.receiver_Indicator = (ProgressBar)convertView.findViewById(R.id.receiver_Indicator);
			
		 holder.sender_view = (RelativeLayout) convertView.findViewById(R.id.sender_view);
		 holder.sender_headicon = (NoReferenceImageView) convertView.findViewById(R.id.sender_headicon);
		 holder.sender_username = (TextView)convertView.findViewById(R.id.sender_username);
		 holder.sender_msgimage = (BubbleImageView)convertView.findViewById(R.id.sender_msgimage);
		 holder.sender_playimage = (ImageView)convertView.findViewById(R.id.sender_playimage);
		 holder.sender_playimage.setAlpha(200);
		 holder.sender_Indicator = (ProgressBar)convertView.findViewById(R.id.sender_Indicator);
		 holder.sender_sendIndicator = (ProgressBar)convertView.findViewById(R.id.sender_sendIndicator);
			
		 // Releases both head icons and both thumbnail bubbles.
		 releaseImageViewResouce(holder.receiver_headicon);
		 releaseImageViewResouce(holder.sender_headicon);
		 releaseImageViewResouce(holder.receiver_msgimage);
		 releaseImageViewResouce(holder.sender_msgimage);
			 
		 // Clears the previous message's bubble listeners.
		 holder.receiver_msgimage.setOnTouchListener(null);
		 holder.receiver_msgimage.setOnLongClickListener(null);			
		 holder.sender_msgimage.setOnTouchListener(null);
		 holder.sender_msgimage.setOnLongClickListener(null);	
	
		 // Each thumbnail gets its own detector, closed over this message.
		 final GestureDetector gestureDetector_r = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				
				Log.w("receiver_msgimage","单击");
				Message_SingleTap(muserchatmsg);
				return false;
			}
			 
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				
				Log.w("receiver_msgimage","双击");
				Message_onDoubleTap(muserchatmsg);
				return false;
			}
			
			public void onLongPress(MotionEvent e) {
				
				Log.w("receiver_msgimage","长按");
			}
		 });
			
		 holder.receiver_msgimage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return gestureDetector_r.onTouchEvent(event);
			}
		 });
		 
		 holder.receiver_msgimage.setOnLongClickListener(new View.OnLongClickListener() {
				
			@Override
			public boolean onLongClick(View v) {
				
				Log.w("receiver_msgimage","长按");
				Message_LongPress(muserchatmsg,v);
				return true;
			}
		 });
			
		 final GestureDetector gestureDetector_s = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				
				Log.w("sender_msgimage","单击");
				Message_SingleTap(muserchatmsg);
				return false;
			}
			 
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				
				Log.w("sender_msgimage","双击");
				Message_onDoubleTap(muserchatmsg);
				return false;
			}
			
			public void onLongPress(MotionEvent e) {
				
				Log.w("sender_msgimage","长按");
			}
		 });
			
		 holder.sender_msgimage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return gestureDetector_s.onTouchEvent(event);
			}
		 });
		 
		 holder.sender_msgimage.setOnLongClickListener(new View.OnLongClickListener() {
				
			@Override
			public boolean onLongClick(View v) {
				
				Log.w("sender_msgimage","长按");
				Message_LongPress(muserchatmsg,v);
				return true;
			}
		 });

		 // The holder is tagged only on a new view.
		 if (issetag) {
			 convertView.setTag(holder);
		 }
			

		if (userchatmsg.showTime) {
			holder.timetitle.setVisibility(View.VISIBLE);
		}
		else {
			holder.timetitle.setVisibility(View.GONE);
		}
			
		if (userchatmsg.showName) {
			holder.receiver_username.setVisibility(View.VISIBLE);
			holder.sender_username.setVisibility(View.VISIBLE);
		}
		else {
			holder.receiver_username.setVisibility(View.GONE);
			holder.sender_username.setVisibility(View.GONE);
		}
			
		if (muserchatmsg.msgblobsmall == null) {
			//消息没有下载完成
			Bitmap bmp = BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.default_video);
			// Placeholder as in picture rows, but using default_video. It is rebuilt on each bind
			// until the download stores a thumbnail.
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 50, output);
			muserchatmsg.msgblobsmall = output.toByteArray();
				
			// Tag 0 keeps the placeholder from being recycled on the next bind.
			holder.sender_msgimage.setTag(0);
			holder.receiver_msgimage.setTag(0);
			holder.sender_Indicator.setVisibility(View.VISIBLE);
			holder.receiver_Indicator.setVisibility(View.VISIBLE);

			// The download result and the reload broadcast replace the placeholder.
			download_msgblobsmall_from_servr(muserchatmsg);
		}
		else {

			// Real thumbnail present: spinners off, and tag 1 so the bitmap is recycled next time.
			holder.sender_Indicator.setVisibility(View.GONE);
			holder.receiver_Indicator.setVisibility(View.GONE);
			holder.sender_msgimage.setTag(1);
			holder.receiver_msgimage.setTag(1);
		}
		
		if(muserchatmsg.sender_is_me == true ) {
			//发出的消息
			if (muserchatmsg.wsucmsgid.contains("nosend")) {
				holder.sender_sendIndicator.setVisibility(View.VISIBLE);
			}
			else {
				holder.sender_sendIndicator.setVisibility(View.GONE);
			}
			holder.receiver_view.setVisibility(View.GONE);
			holder.sender_view.setVisibility(View.VISIBLE);	
				
			// Decodes the thumbnail or the placeholder bytes.
			Bitmap bmp = BitmapFactory.decodeByteArray(muserchatmsg.msgblobsmall,0, muserchatmsg.msgblobsmall.length);
			holder.sender_msgimage.setLocalImageBitmap(bmp, R.drawable.chat_s_bg_normal);
			// The play icon hides only when msgexpire is "0". The download handler sets that value
			// when the server has no thumbnail for the message; null or any other value shows the
			// icon.
			if (muserchatmsg.msgexpire == null) {
				holder.sender_playimage.setVisibility(View.VISIBLE);
			}
			else if (muserchatmsg.msgexpire.equals("0")) {
				holder.sender_playimage.setVisibility(View.GONE);
			}
			else {
				holder.sender_playimage.setVisibility(View.VISIBLE);
			}
				
			if (muserchatmsg.receivertype.equals("2")) {
				//群聊
				holder.sender_username.setText(muserchatmsg.sendernickname);
			}
			else {
				holder.sender_username.setText(muserchatmsg.sendername);
			}
				
			// Head-icon handling as in the other rows.
			if (muserchatmsg.senderheadiconsmall == null) {
				holder.sender_headicon.setImageResource(R.drawable.default_user);
				holder.sender_headicon.setTag(0);
				ArrayList<String> newmembers = new ArrayList<String>();
				 newmembers.add(muserchatmsg.senderid);
				 myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
			}
			else {
				Bitmap mbmp = BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall,0, muserchatmsg.senderheadiconsmall.length);
					
				if(muserchatmsg.receivertype.equals("3")) {
					//服务号
					if (myApp.mainActivity.is_kefu(muserchatmsg.senderid, muserchatmsg.senderfuwuhaoid) == false) {
						holder.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bgr);
					}
					else {
						holder.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
					}
				}
				else {
					holder.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
				}
					
				holder.sender_headicon.setTag(1);
			}
		
			final GestureDetector gestureDetector_sh = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
						
					Log.w("sender_headicon","单击");
					HeadIcon_SingleTap(muserchatmsg);
					return false;
				}
				 
				@Override
				public boolean onDoubleTap(MotionEvent e) {
						
					Log.w("sender_headicon","双击");
					HeadIcon_DoubleTap(muserchatmsg);
					return false;
				}
					
				public void onLongPress(MotionEvent e) {
					
					Log.w("sender_headicon","长按");
				}
			});

			holder.sender_headicon.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
						
					return gestureDetector_sh.onTouchEvent(event);
				}
			});
				 
				
			holder.sender_headicon.setOnLongClickListener(new View.OnLongClickListener() {	
				@Override
				public boolean onLongClick(View v) {
						
					Log.w("sender_headicon","长按");
					HeadIcon_LongPress(muserchatmsg);
					return true;
				}
			});
				
		}
		else {
			//收到
			holder.receiver_view.setVisibility(View.VISIBLE);
			// Received video: the receiver half is shown and the sender half hidden.
			holder.sender_view.setVisibility(View.GONE);	
				
			// Decodes the same bytes into the receiver bubble with its left-hand background.
			Bitmap bmp = BitmapFactory.decodeByteArray(muserchatmsg.msgblobsmall,0, muserchatmsg.msgblobsmall.length);
			holder.receiver_msgimage.setLocalImageBitmap(bmp, R.drawable.chat_r_bg_normal);
				
			// The same msgexpire rule controls the receiver's play icon.
			if (muserchatmsg.msgexpire == null) {
				holder.receiver_playimage.setVisibility(View.VISIBLE);
			}
			else if (muserchatmsg.msgexpire.equals("0")) {
				holder.receiver_playimage.setVisibility(View.GONE);
			}
			else {
				holder.receiver_playimage.setVisibility(View.VISIBLE);
			}
				
			if (muserchatmsg.receivertype.equals("2")) {
				//群聊
				holder.receiver_username.setText(muserchatmsg.sendernickname);
			}
			else {
				holder.receiver_username.setText(muserchatmsg.sendername);
			}
				
			if (muserchatmsg.senderheadiconsmall == null) {
				holder.receiver_headicon.setImageResource(R.drawable.default_user);
				holder.receiver_headicon.setTag(0);
				
				 ArrayList<String> newmembers = new ArrayList<String>();
				 newmembers.add(muserchatmsg.senderid);
				 myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
			}
			else {
				Bitmap mbmp = BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall,0, muserchatmsg.senderheadiconsmall.length);
					
				if(muserchatmsg.receivertype.equals("3")) {
					//服务号
					if (myApp.mainActivity.is_kefu(muserchatmsg.senderid, muserchatmsg.senderfuwuhaoid) == false) {
						holder.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bgr);
					}
					else {
						holder.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
					}
				}
				else {
					holder.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
				}
					
				holder.receiver_headicon.setTag(1);
			}
		
			final GestureDetector gestureDetector_rh = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
						
					Log.w("receiver_headicon","单击");
					HeadIcon_SingleTap(muserchatmsg);
					return false;
				}
				 
				@Override
				public boolean onDoubleTap(MotionEvent e) {
						
					Log.w("receiver_headicon","双击");
					HeadIcon_DoubleTap(muserchatmsg);
					return false;
				}
					
				public void onLongPress(MotionEvent e) {
					
					Log.w("receiver_headicon","长按");
				}
			});

			holder.receiver_headicon.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
						
					return gestureDetector_rh.onTouchEvent(event);
				}
			});
				 
				
			holder.receiver_headicon.setOnLongClickListener(new View.OnLongClickListener() {	
				@Override
				public boolean onLongClick(View v) {
						
					Log.w("receiver_headicon","长按");
					HeadIcon_LongPress(muserchatmsg);
					return true;
				}
			});
		}
			
		return convertView;
	}

    /**
     * Binds a shared-link row. GjUtils.get_chathttptitle and get_chathttpsubtitle give the title
     * and subtitle from msgtext, the icon comes from msgblobsmall, and taps on the whole card
     * (senderview or receiverview) reach the Message_* handlers.
     */
    public View setHttpMessage(View convertView, VH_HttpMessageCell vh, UserChatMsg userchatmsg) {
        boolean issetag = false;
        if (convertView == null) {
            issetag = true;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_http_item, null);
        }
        // Relative time label from builddate.
        vh.timetitle = (TextView) convertView.findViewById(R.id.timetitle);
        long betime = Long.parseLong(userchatmsg.builddate);
        vh.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(this.mContext, betime));

        vh.receiver_view = (RelativeLayout) convertView.findViewById(R.id.receiver_view);

        vh.receiver_headicon = (NoReferenceImageView) convertView.findViewById(R.id.receiver_headicon);
        vh.receiver_username = (TextView) convertView.findViewById(R.id.receiver_username);
        vh.receiverview = (RelativeLayout) convertView.findViewById(R.id.receiverview);
        vh.receiver_chathttptitlelabel = (TextView) convertView.findViewById(R.id.receiver_chathttptitlelabel);
        vh.receiver_chathttpsubtitlelabel = (TextView) convertView.findViewById(R.id.receiver_chathttpsubtitlelabel);
        vh.receiver_subItemIcon = (RoundCornerImageView) convertView.findViewById(R.id.receiver_subItemIcon);
        vh.receiver_Indicator = (ProgressBar) convertView.findViewById(R.id.receiver_Indicator);

        vh.sender_view = (RelativeLayout) convertView.findViewById(R.id.sender_view);

        vh.sender_headicon = (NoReferenceImageView) convertView.findViewById(R.id.sender_headicon);
        vh.sender_username = (TextView) convertView.findViewById(R.id.sender_username);
        vh.senderview = (RelativeLayout) convertView.findViewById(R.id.senderview);
        vh.sender_chathttptitlelabel = (TextView) convertView.findViewById(R.id.sender_chathttptitlelabel);
        vh.sender_chathttpsubtitlelabel = (TextView) convertView.findViewById(R.id.sender_chathttpsubtitlelabel);
        vh.sender_subItemIcon = (RoundCornerImageView) convertView.findViewById(R.id.sender_subItemIcon);
        vh.sender_Indicator = (ProgressBar) convertView.findViewById(R.id.sender_Indicator);
        vh.sender_sendIndicator = (ProgressBar) convertView.findViewById(R.id.sender_sendIndicator);


        // Releases the head icons and the preview icons.
        releaseImageViewResouce(vh.receiver_headicon);
        releaseImageViewResouce(vh.sender_headicon);

        releaseImageViewResouce(vh.receiver_subItemIcon);
        releaseImageViewResouce(vh.sender_subItemIcon);

        // Here the listeners sit on the card containers rather than on a text view.
        vh.receiverview.setOnTouchListener(null);
        vh.receiverview.setOnLongClickListener(null);
        vh.senderview.setOnTouchListener(null);
        vh.senderview.setOnLongClickListener(null);

        final UserChatMsg muserchatmsg=userchatmsg;
        // Card detector: single and double taps go to the Message_* handlers.
        GestureDetector gestureDetector_r = new GestureDetector(this.mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.w("receiverview", "双击");
                Message_onDoubleTap(muserchatmsg);
                return false;
            }
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.w("receiverview", "单击");
                Message_SingleTap(muserchatmsg);
                return false;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                Log.w("receiverview", "长按");
            }
        });
        vh.receiverview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector_r.onTouchEvent(event);
            }
        });
        // A long press on the card passes the card view to Message_LongPress.
        vh.receiverview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.w("receiverview", "长按");
                Message_LongPress(muserchatmsg, v);
                return true;
            }
        });

        GestureDetector gestureDetector_s = new GestureDetector(this.mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.w("senderview", "双击");
                Message_onDoubleTap(muserchatmsg);
                return false;
            }
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.w("senderview", "单击");
                Message_SingleTap(muserchatmsg);
                return false;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                Log.w("senderview", "长按");
            }
        });
        vh.senderview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector_s.onTouchEvent(event);
            }
        });
        vh.senderview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.w("senderview", "长按");
                Message_LongPress(muserchatmsg, v);
                return true;
            }
        });

        // The holder is tagged only on a new view.
        if(issetag){
            convertView.setTag(vh);
        }

        if(muserchatmsg.showTime){
            vh.timetitle.setVisibility(View.VISIBLE);
        }else{
            vh.timetitle.setVisibility(View.GONE);
        }

        if(muserchatmsg.showName){
            vh.receiver_username.setVisibility(View.VISIBLE);
            vh.sender_username.setVisibility(View.VISIBLE);
        }else{
            vh.receiver_username.setVisibility(View.GONE);
            vh.sender_username.setVisibility(View.GONE);
        }

        // No preview yet: show a placeholder picture and fetch the real one
        if(muserchatmsg.msgblobsmall==null){
            // Uses the default_pic picture as PNG bytes, with spinners on and a download started,
            // as in picture rows.
            Bitmap bmp = BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.default_pic);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 50, stream);
            muserchatmsg.msgblobsmall = stream.toByteArray();
            // Here the 0/1 tags go on the card containers.
            vh.senderview.setTag(0);
            vh.receiverview.setTag(0);
            vh.sender_Indicator.setVisibility(View.VISIBLE);
            vh.receiver_Indicator.setVisibility(View.VISIBLE);
            download_msgblobsmall_from_servr(muserchatmsg);
        }else{
            vh.sender_Indicator.setVisibility(View.GONE);
            vh.receiver_Indicator.setVisibility(View.GONE);
            vh.senderview.setTag(1);
            vh.receiverview.setTag(1);
        }

        // Own link: the sending spinner follows the "nosend" marker.
        if(muserchatmsg.sender_is_me){
            if(muserchatmsg.wsucmsgid.contains("nosend")){
                vh.sender_sendIndicator.setVisibility(View.VISIBLE);
            }else{
                vh.sender_sendIndicator.setVisibility(View.GONE);
            }
            vh.receiver_view.setVisibility(View.GONE);
            vh.sender_view.setVisibility(View.VISIBLE);
            // The title and subtitle are parsed from msgtext on each bind; the format is defined
            // by GjUtils.
            vh.sender_chathttptitlelabel.setText(GjUtils.get_chathttptitle(muserchatmsg.msgtext));
            vh.sender_chathttpsubtitlelabel.setText(GjUtils.get_chathttpsubtitle(muserchatmsg.msgtext));
            Bitmap bmp = BitmapFactory.decodeByteArray(muserchatmsg.msgblobsmall, 0, muserchatmsg.msgblobsmall.length);
            // The preview uses a plain setImageBitmap, without a bubble background resource.
            vh.sender_subItemIcon.setImageBitmap(bmp);
            if(muserchatmsg.receivertype.equals("2")){
                vh.sender_username.setText(muserchatmsg.sendernickname);
            }else{
                vh.sender_username.setText(muserchatmsg.sendername);
            }

            if(muserchatmsg.senderheadiconsmall==null){
                vh.sender_headicon.setImageResource(R.drawable.default_user);
                vh.sender_headicon.setTag(0);
                ArrayList<String> newmembers=new ArrayList<String>();
                newmembers.add(muserchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            }else{
                Bitmap mbmp = BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall, 0, muserchatmsg.senderheadiconsmall.length);
                if(muserchatmsg.receivertype.equals("3")){
                    if(myApp.mainActivity.is_kefu(muserchatmsg.senderid,muserchatmsg.senderfuwuhaoid)==false){
                        vh.sender_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bgr);
                    }else{
                        vh.sender_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);
                    }
                }else{
                    vh.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                }
                vh.sender_headicon.setTag(1);
            }

            GestureDetector gestureDetector_sh = new GestureDetector(this.mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.w("sender_headicon", "双击");
                    HeadIcon_DoubleTap(muserchatmsg);
                    return false;
                }
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Log.w("sender_headicon", "单击");
                    HeadIcon_SingleTap(muserchatmsg);
                    return false;
                }
                @Override
                public void onLongPress(MotionEvent e) {
                    Log.w("sender_headicon", "长按");
                }
            });
            vh.sender_headicon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector_sh.onTouchEvent(event);
                }
            });
            vh.sender_headicon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.w("sender_headicon", "长按");
                    HeadIcon_LongPress(muserchatmsg);
                    return true;
                }
            });


        }else{
            // Received link: the same parsing on the receiver half.
            vh.receiver_view.setVisibility(View.VISIBLE);
            vh.sender_view.setVisibility(View.GONE);
            vh.receiver_chathttptitlelabel.setText(GjUtils.get_chathttptitle(muserchatmsg.msgtext));
            vh.receiver_chathttpsubtitlelabel.setText(GjUtils.get_chathttpsubtitle(muserchatmsg.msgtext));
            // Decodes the preview or placeholder for the receiver card.
            Bitmap bmp = BitmapFactory.decodeByteArray(muserchatmsg.msgblobsmall, 0, muserchatmsg.msgblobsmall.length);
            vh.receiver_subItemIcon.setImageBitmap(bmp);
            if(muserchatmsg.receivertype.equals("2")){
                vh.receiver_username.setText(muserchatmsg.sendernickname);
            }else{
                vh.receiver_username.setText(muserchatmsg.sendername);
            }


            if(muserchatmsg.senderheadiconsmall==null){
                vh.receiver_headicon.setImageResource(R.drawable.default_user);
                vh.receiver_headicon.setTag(0);
                ArrayList<String> newmembers=new ArrayList<String>();
                newmembers.add(muserchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            }else{
                Bitmap mbmp = BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall, 0, muserchatmsg.senderheadiconsmall.length);
                if(muserchatmsg.receivertype.equals("3")){
                    if(myApp.mainActivity.is_kefu(muserchatmsg.senderid,muserchatmsg.senderfuwuhaoid)==false){
                        vh.receiver_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bgr);
                    }else{
                        vh.receiver_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);
                    }
                }else{
                    vh.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                }
                vh.receiver_headicon.setTag(1);
            }

            GestureDetector gestureDetector_rh = new GestureDetector(this.mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.w("receiver_headicon", "双击");
                    HeadIcon_DoubleTap(muserchatmsg);
                    return false;
                }
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Log.w("receiver_headicon", "单击");
                    HeadIcon_SingleTap(muserchatmsg);
                    return false;
                }
                @Override
                public void onLongPress(MotionEvent e) {
                    Log.w("receiver_headicon", "长按");
                }
            });
            vh.receiver_headicon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector_rh.onTouchEvent(event);
                }
            });
            vh.receiver_headicon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.w("receiver_headicon", "长按");
                    HeadIcon_LongPress(muserchatmsg);
                    return true;
                }
            });
        }

        return convertView;
    }


    /**
     * Binds a location row. Without a stored snapshot it shows a live MapView at the coordinates
     * parsed from msgtext, and initMap captures a screenshot that is saved as msgblobsmall. Once a
     * snapshot exists, the map container is hidden and the picture container is shown.
     */
    public View setLocationMessage(View convertView,final VH_LocationMessageCell vH,UserChatMsg userchatmsg){
        boolean issetag = false;
        if(convertView==null) {
            issetag=true;
            convertView=LayoutInflater.from(mContext).inflate(R.layout.msg_location_item,null);
        }
        // Relative time label from builddate.
        vH.timetitle =(TextView)convertView.findViewById(R.id.timetitle);
        long betime = Long.parseLong(userchatmsg.builddate);
        vH.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(mContext, betime));

        vH.receiver_view = (RelativeLayout)convertView.findViewById(R.id.receiver_view);
        vH.receiver_headicon = (NoReferenceImageView)convertView.findViewById(R.id.receiver_headicon);
        vH.receiver_username = (TextView)convertView.findViewById(R.id.receiver_username);
        vH.receiverview = (RelativeLayout)convertView.findViewById(R.id.receiverview);
        vH.receiver_chathttptitlelabel = (TextView)convertView.findViewById(R.id.receiver_chathttptitlelabel);
        vH.receiver_chathttpsubtitlelabel =(TextView)convertView.findViewById(R.id.receiver_chathttpsubtitlelabel);
        vH.receiver_amap = (RelativeLayout)convertView.findViewById(R.id.receiver_amap);
        vH.receiver_mapview = (MapView)convertView.findViewById(R.id.receiver_mapview);
        vH.receiver_center_image = (ImageView)convertView.findViewById(R.id.receiver_center_image);
        vH.receiver_subItemIcon_m = (RelativeLayout)convertView.findViewById(R.id.receiver_subItemIcon_m);
        vH.receiver_subItemIcon = (RoundCornerImageView) convertView.findViewById(R.id.receiver_subItemIcon);
        vH.receiver_center_image_m = (ImageView)convertView.findViewById(R.id.receiver_center_image_m);
        vH.receiver_Indicator = (ProgressBar)convertView.findViewById(R.id.receiver_Indicator);

        vH.sender_view = (RelativeLayout)convertView.findViewById(R.id.sender_view);
        vH.sender_headicon = (NoReferenceImageView)convertView.findViewById(R.id.sender_headicon);
        vH.sender_username = (TextView)convertView.findViewById(R.id.sender_username);
        vH.senderview = (RelativeLayout)convertView.findViewById(R.id.senderview);
        vH.sender_chathttptitlelabel = (TextView)convertView.findViewById(R.id.sender_chathttptitlelabel);
        vH.sender_chathttpsubtitlelabel = (TextView)convertView.findViewById(R.id.sender_chathttpsubtitlelabel);
        vH.sender_amap = (RelativeLayout)convertView.findViewById(R.id.sender_amap);
        vH.sender_mapview = (MapView)convertView.findViewById(R.id.sender_mapview);
        vH.sender_center_image = (ImageView)convertView.findViewById(R.id.sender_center_image);
        vH.sender_subItemIcon_m = (RelativeLayout)convertView.findViewById(R.id.sender_subItemIcon_m);
        vH.sender_subItemIcon = (RoundCornerImageView) convertView.findViewById(R.id.sender_subItemIcon);
        vH.sender_center_image_m = (ImageView)convertView.findViewById(R.id.sender_center_image_m);
        vH.sender_Indicator = (ProgressBar)convertView.findViewById(R.id.sender_Indicator);
        vH.sender_sendIndicator = (ProgressBar)convertView.findViewById(R.id.sender_sendIndicator);




        // Releases the head icons and the snapshot icons.
        releaseImageViewResouce(vH.receiver_headicon);
        releaseImageViewResouce(vH.sender_headicon);
        releaseImageViewResouce(vH.receiver_subItemIcon);
        releaseImageViewResouce(vH.sender_subItemIcon);

        // Card listeners from the previous message are removed before new ones are attached.
        vH.receiverview.setOnTouchListener(null);
        vH.receiverview.setOnLongClickListener(null);
        vH.senderview.setOnTouchListener(null);
        vH.senderview.setOnLongClickListener(null);

        final UserChatMsg muserchatmsg = userchatmsg;
        // Card taps reach the Message_* handlers, as in link rows.
        final GestureDetector gestureDetector_r = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.w("receiverview", "单击");
                Message_SingleTap(muserchatmsg);
                return false;
            }
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.w("receiverview", "双击");
                Message_onDoubleTap(muserchatmsg);
                return false;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                Log.w("receiverview", "长按");
            }
        });
        vH.receiverview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector_r.onTouchEvent(event);
            }
        });
        vH.receiverview.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.w("receiverview", "长按");
                        Message_LongPress(muserchatmsg, v);
                        return true;
                    }
                });

        final GestureDetector gestureDetector_s = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.w("senderview", "单击");
                Message_SingleTap(muserchatmsg);
                return false;
            }
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.w("senderview", "双击");
                Message_onDoubleTap(muserchatmsg);
                return false;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                Log.w("senderview", "长按");
            }
        });
        vH.senderview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector_s.onTouchEvent(event);
            }
        });
        vH.senderview.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.w("senderview", "长按");
                        Message_LongPress(muserchatmsg, v);
                        return true;
                    }
                });

        // The holder is tagged only on a new view.
        if(issetag){
            convertView.setTag(vH);
        }

        if(muserchatmsg.showTime) {
            vH.timetitle.setVisibility(View.VISIBLE);
        }else {
            vH.timetitle.setVisibility(View.GONE);
        }
        if(muserchatmsg.showName){
            vH.receiver_username.setVisibility(View.VISIBLE);
            vH.sender_username.setVisibility(View.VISIBLE);
        }else {
            vH.receiver_username.setVisibility(View.GONE);
            vH.sender_username.setVisibility(View.GONE);
        }

        if(muserchatmsg.msgblobsmall == null) {
            // The default_location bytes stand in until the snapshot is saved, and they also fill
            // the subItemIcon below.
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_location);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 50, stream);
            muserchatmsg.msgblobsmall = stream.toByteArray();

            // Tag 0 on the cards while no snapshot is stored.
            vH.senderview.setTag(0);
            vH.receiverview.setTag(0);
            vH.sender_Indicator.setVisibility(View.VISIBLE);
            vH.receiver_Indicator.setVisibility(View.VISIBLE);
            // Double.parseDouble throws when GjUtils finds no number in msgtext, so the text must
            // carry both coordinates.
            double latitude = Double.parseDouble(GjUtils.get_Latitude(muserchatmsg.msgtext));
            double longitude = Double.parseDouble(GjUtils.get_Longitude(muserchatmsg.msgtext));

            if(muserchatmsg.sender_is_me) { //自己发送的
                // Shows the live map and hides the picture container on the own side.
                vH.sender_amap.setVisibility(View.VISIBLE);
                vH.sender_subItemIcon_m.setVisibility(View.GONE);

                // MapView.onCreate takes the activity's saved state, read from m_ChatActivity.
                // Each bind without a snapshot creates and configures the map again.
                vH.sender_mapview.onCreate(m_ChatActivity.msavedInstanceState);
                // Latitude comes before longitude in this call.
                initMap(muserchatmsg,vH.sender_mapview,latitude,   longitude);
            } else {
                vH.receiver_amap.setVisibility(View.VISIBLE);
                vH.receiver_subItemIcon_m.setVisibility(View.GONE);
                vH.receiver_mapview.onCreate(m_ChatActivity.msavedInstanceState);
                initMap(muserchatmsg,vH.receiver_mapview,latitude,   longitude);
            }
        }else {
            // With a snapshot, the live map is hidden and the stored picture is shown, so this row
            // does no map work.
            if(muserchatmsg.sender_is_me) { //自己发送的
                vH.sender_amap.setVisibility(View.GONE);
                vH.sender_subItemIcon_m.setVisibility(View.VISIBLE);
            } else {
                vH.receiver_amap.setVisibility(View.GONE);
                vH.receiver_subItemIcon_m.setVisibility(View.VISIBLE);
            }

            // Snapshot present: no spinners, and tag 1 on both cards.
            vH.sender_Indicator.setVisibility(View.GONE);
            vH.receiver_Indicator.setVisibility(View.GONE);

            vH.senderview.setTag(1);
            vH.receiverview.setTag(1);
        }

        // The map or picture choice is already made; this part picks the half and fills labels and
        // the head icon.
        if(muserchatmsg.sender_is_me) { //自己发送的
            if(muserchatmsg.wsucmsgid.contains("nosend")){
                vH.sender_sendIndicator.setVisibility(View.VISIBLE);
            }else{
                vH.sender_sendIndicator.setVisibility(View.GONE);
            }

            vH.receiver_view.setVisibility(View.GONE);
            vH.sender_view.setVisibility(View.VISIBLE);

            // The title and address name come from GjUtils.get_title and get_addressName applied
            // to msgtext.
            vH.sender_chathttptitlelabel.setText(GjUtils.get_title(muserchatmsg.msgtext));
            vH.sender_chathttpsubtitlelabel.setText(GjUtils.get_addressName(muserchatmsg.msgtext));
            // Decodes the snapshot, or the placeholder while the map is live.
            Bitmap bmp = BitmapFactory.decodeByteArray(muserchatmsg.msgblobsmall, 0, muserchatmsg.msgblobsmall.length);
            vH.sender_subItemIcon.setImageBitmap(bmp);

            if(muserchatmsg.receivertype.equals("2")){  //群
                vH.sender_username.setText(muserchatmsg.sendernickname);
            } else {
                vH.sender_username.setText(muserchatmsg.sendername);
            }

            if(muserchatmsg.senderheadiconsmall == null){
                vH.sender_headicon.setImageResource(R.drawable.default_user);
                vH.sender_headicon.setTag(0);
                ArrayList<String> newmembers = new ArrayList<String>();
                newmembers.add(muserchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            }else {
                Bitmap mbmp = BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall, 0, muserchatmsg.senderheadiconsmall.length);
                if(muserchatmsg.receivertype.equals("3")){ //判断是否是客服
                    if(!myApp.mainActivity.is_kefu(muserchatmsg.senderid,muserchatmsg.senderfuwuhaoid)) {
                        vH.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bgr); //设置圆角大图
                    }else {
                        vH.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                    }
                }else {
                    vH.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                }
                vH.sender_headicon.setTag(1);
            }
            final GestureDetector gestureDetector_sh = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Log.w("sender_headicon", "单击");
                    HeadIcon_SingleTap(muserchatmsg);
                    return false;
                }
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.w("sender_headicon", "双击");
                    HeadIcon_DoubleTap(muserchatmsg);
                    return false;
                }
                @Override
                public void onLongPress(MotionEvent e) {
                    Log.w("sender_headicon", "长按");
                }
            });
            vH.sender_headicon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector_sh.onTouchEvent(event);
                }
            });
            vH.sender_headicon.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Log.w("sender_headicon", "长按");
                            HeadIcon_LongPress(muserchatmsg);
                            return true;
                        }
                    });
        } else {
            // Received location: the same labels and icon on the receiver half.
            vH.receiver_view.setVisibility(View.VISIBLE);
            vH.sender_view.setVisibility(View.GONE);


            vH.receiver_chathttptitlelabel.setText(GjUtils.get_title(muserchatmsg.msgtext));
            vH.receiver_chathttpsubtitlelabel.setText(GjUtils.get_addressName(muserchatmsg.msgtext));
            Bitmap bmp = BitmapFactory.decodeByteArray(muserchatmsg.msgblobsmall, 0, muserchatmsg.msgblobsmall.length);
            vH.receiver_subItemIcon.setImageBitmap(bmp);
            if(muserchatmsg.receivertype.equals("2")){  //群
                vH.receiver_username.setText(muserchatmsg.sendernickname);
            } else {
                vH.receiver_username.setText(muserchatmsg.sendername);
            }

            if(muserchatmsg.senderheadiconsmall == null){
                vH.receiver_headicon.setImageResource(R.drawable.default_user);
                vH.receiver_headicon.setTag(0);
                ArrayList<String> newmembers = new ArrayList<String>();
                newmembers.add(muserchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            }else {
                Bitmap mbmp = BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall, 0, muserchatmsg.senderheadiconsmall.length);
                if(muserchatmsg.receivertype.equals("3")){ //判断是否是客服
                    if(!myApp.mainActivity.is_kefu(muserchatmsg.senderid,muserchatmsg.senderfuwuhaoid)) {
                        vH.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bgr); //设置圆角大图
                    }else {
                        vH.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                    }
                }else {
                    vH.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                }
                vH.receiver_headicon.setTag(1);
            }
            final GestureDetector gestureDetector_rh = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Log.w("receiver_headicon", "单击");
                    HeadIcon_SingleTap(muserchatmsg);
                    return false;
                }
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.w("receiver_headicon", "双击");
                    HeadIcon_DoubleTap(muserchatmsg);
                    return false;
                }
                @Override
                public void onLongPress(MotionEvent e) {
                    Log.w("receiver_headicon", "长按");
                }
            });
            vH.receiver_headicon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector_rh.onTouchEvent(event);
                }
            });
            vH.receiver_headicon.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Log.w("receiver_headicon", "长按");
                            HeadIcon_LongPress(muserchatmsg);
                            return true;
                        }
                    });
        }
        return convertView;
    }

    /**
     * Binds a call-record row. Two codes read from fixed positions of msgtext choose the icon
     * (video facing either side, or audio) and the label (calling, refused, cancelled, or a talk
     * time from bak1). No download is started for these rows.
     */
    public View setVideoCallMessage(View view, VH_VideoCallMessageCell vh,
                                    final UserChatMsg userchatmsg) {

        boolean issetag = false;
        if (view == null) {
            issetag = true;
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.msg_videocall_item, null);
        }
        // Relative time label from builddate.
        vh.timetitle = (TextView) view.findViewById(R.id.timetitle);
        long betime = Long.parseLong(userchatmsg.builddate);
        vh.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(mContext,
                betime));

        vh.receiver_view = (RelativeLayout) view
                .findViewById(R.id.receiver_view);
        vh.receiver_headicon = (NoReferenceImageView) view
                .findViewById(R.id.receiver_headicon);
        vh.receiver_username = (TextView) view
                .findViewById(R.id.receiver_username);
        vh.receiverview = (RelativeLayout) view.findViewById(R.id.receiverview);
        vh.receiver_videocalltitlelabel = (TextView) view
                .findViewById(R.id.receiver_videocalltitlelabel);
        vh.receiver_subItemIcon = (RoundCornerImageView) view
                .findViewById(R.id.receiver_subItemIcon);
        vh.receiver_Indicator = (ProgressBar) view
                .findViewById(R.id.receiver_Indicator);

        vh.sender_view = (RelativeLayout) view.findViewById(R.id.sender_view);
        vh.sender_headicon = (NoReferenceImageView) view
                .findViewById(R.id.sender_headicon);
        vh.sender_username = (TextView) view
                .findViewById(R.id.sender_username);
        vh.senderview = (RelativeLayout) view.findViewById(R.id.senderview);
        vh.sender_videocalltitlelabel = (TextView) view
                .findViewById(R.id.sender_videocalltitlelabel);
        vh.sender_subItemIcon = (RoundCornerImageView) view
                .findViewById(R.id.sender_subItemIcon);
        vh.sender_Indicator = (ProgressBar) view
                .findViewById(R.id.sender_Indicator);
        vh.sender_sendIndicator = (ProgressBar) view
                .findViewById(R.id.sender_sendIndicator);

        // Releases the head icons and the call icons.
        releaseImageViewResouce(vh.receiver_headicon);
        releaseImageViewResouce(vh.sender_headicon);
        releaseImageViewResouce(vh.receiver_subItemIcon);
        releaseImageViewResouce(vh.sender_subItemIcon);

        // Clears the previous message's card listeners.
        vh.receiverview.setOnTouchListener(null);
        vh.receiverview.setOnLongClickListener(null);

        vh.senderview.setOnTouchListener(null);
        vh.senderview.setOnLongClickListener(null);

        final UserChatMsg muserchatmsg = userchatmsg;
        // Card taps reach the Message_* handlers.
        final GestureDetector gestureDetector_r = new GestureDetector(
                mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.w("receiverview", "单击");
                Message_SingleTap(muserchatmsg);

                return false;
            }

            /**
             * 双击的第二下Touch down时触发
             */
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.w("receiverview", "双击");
                Message_onDoubleTap(muserchatmsg);
                return false;
            }

            /**
             * 长按，Touch了不动一直down时触发
             */
            @Override
            public void onLongPress(MotionEvent e) {
                Log.w("receiverview", "长按");

            }

        });

        vh.receiverview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return gestureDetector_r.onTouchEvent(motionEvent);
            }
        });

        vh.receiverview
                .setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.w("receiverview", "长按");
                        Message_LongPress(muserchatmsg, v);
                        return true;
                    }
                });

        final GestureDetector gestureDetector_s = new GestureDetector(
                mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.w("senderview", "单击");
                Message_SingleTap(muserchatmsg);

                return false;
            }

            /**
             * 双击的第二下Touch down时触发
             */
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.w("senderview", "双击");
                Message_onDoubleTap(muserchatmsg);

                return false;
            }

            /**
             * 长按，Touch了不动一直down时触发
             */
            @Override
            public void onLongPress(MotionEvent e) {
                Log.w("senderview", "长按");

            }

        });

        vh.senderview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return gestureDetector_s.onTouchEvent(motionEvent);
            }
        });

        vh.senderview
                .setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.w("senderview", "长按");
                        Message_LongPress(muserchatmsg, v);
                        return true;
                    }
                });


        // The holder is tagged only on a new view.
        if (issetag)
            view.setTag(vh);
        if (userchatmsg.showTime)
            vh.timetitle.setVisibility(View.VISIBLE);
        else
            vh.timetitle.setVisibility(View.GONE);
        if (userchatmsg.showName) {
            vh.receiver_username.setVisibility(View.VISIBLE);
            vh.sender_username.setVisibility(View.VISIBLE);
        } else {
            vh.receiver_username.setVisibility(View.GONE);
            vh.sender_username.setVisibility(View.GONE);
        }
        // msgtext holds the call type at index 1 and the call status at indices 2..3
        String callcommand1 = userchatmsg.msgtext.substring(1, 2);
        String callcommand2 = userchatmsg.msgtext.substring(2, 4);

        // substring(2, 4) needs a msgtext of at least four characters, otherwise it throws.
        if (userchatmsg.msgblobsmall == null) {
            Bitmap bmp;
            // callcommand1 "1" picks a video icon, videoright on the own side and videoleft
            // otherwise; any other value picks the audio icon.
            if (callcommand1.equals("1")) {
                if (userchatmsg.sender_is_me)
                    bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.videoright);
                else
                    bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.videoleft);

            } else {
                bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.audio);
            }

            // The chosen icon is stored as PNG bytes in the in-memory message only.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 50, baos);
            byte[] imageBytes = baos.toByteArray();
            userchatmsg.msgblobsmall = imageBytes;
            // Tags 0 keep the icon bytes from being treated as a row bitmap. This branch leaves
            // the spinners as they were and starts no download.
            vh.senderview.setTag(0);
            vh.receiverview.setTag(0);


        } else {
            // A stored icon switches the spinners off and tags the cards 1.
            vh.sender_Indicator.setVisibility(View.GONE);
            vh.receiver_Indicator.setVisibility(View.GONE);
            vh.senderview.setTag(1);
            vh.receiverview.setTag(1);
        }

        // The label stays empty for any status not listed below.
        String msgtext = "";
        // Status "00" or "01" shows the calling text, "04" refused, "05" cancelled and "03" the
        // talk time.
        if (callcommand2.equals("00") | callcommand2.equals("01")) {
            msgtext = mContext.getString(R.string.callvideo_call);
        }
        if (callcommand2.equals("04")) {
            msgtext = mContext.getString(R.string.callvideo_refuse);

        }
        if (callcommand2.equals("05")) {
            msgtext = mContext.getString(R.string.callvideo_cancel);

        }
        if (callcommand2.equals("03")) {
            // bak1 holds the talk time in seconds; null or empty counts as 0, and a non-number
            // makes parseInt throw.
            long tongxuntime = 0;
            if (userchatmsg.bak1 == null || userchatmsg.bak1.length() == 0)
                tongxuntime = 0;
            else
                tongxuntime = Integer.parseInt(userchatmsg.bak1);
            // Example: 3725 seconds gives hour 1, minute 2 and second 5, so the label is
            // callvideo_time + "01:02:05". For 75 seconds the hour is 0 and is dropped, giving
            // "01:15".
            int hour = (int) (tongxuntime / 3600);
            int mint = (int) (tongxuntime % 3600 / 60);
            int sed = (int) (tongxuntime % 60);

            String hourStr = String.valueOf(hour);
            if (hour < 10) {
                hourStr = "0" + hourStr;
            }
            String mintStr = String.valueOf(mint);
            if (mint < 10) {
                mintStr = "0" + mintStr;
            }
            String sedStr = String.valueOf(sed);
            if (sed < 10) {
                sedStr = "0" + sedStr;
            }
            // The hour part appears only for calls of one hour or longer.
            if (hour == 0) {
                msgtext = mContext.getString(R.string.callvideo_time) + mintStr
                        + ":" + sedStr;
            } else {
                msgtext = mContext.getString(R.string.callvideo_time) + hourStr
                        + ":" + mintStr + ":" + sedStr;
            }
        }

        // Own call record: the sending spinner follows the "nosend" marker.
        if (userchatmsg.sender_is_me) {
            if (userchatmsg.wsucmsgid.contains("nosend"))
                vh.sender_sendIndicator.setVisibility(View.VISIBLE);
            else
                vh.sender_sendIndicator.setVisibility(View.GONE);

            vh.receiver_view.setVisibility(View.GONE);
            vh.sender_view.setVisibility(View.VISIBLE);
            // The status label is the same text on either half.
            vh.sender_videocalltitlelabel.setText(msgtext);

            // Decodes the icon bytes chosen above, or the stored ones.
            Bitmap bmp = BitmapFactory.decodeByteArray(userchatmsg.msgblobsmall, 0, userchatmsg.msgblobsmall.length);
            vh.sender_subItemIcon.setImageBitmap(bmp);

            if (userchatmsg.receivertype.equals("2"))
                vh.sender_username.setText(userchatmsg.sendernickname);
            else
                vh.sender_username.setText(userchatmsg.sendername);

            if (userchatmsg.senderheadiconsmall == null) {
                vh.sender_headicon.setImageResource(R.drawable.default_user);
                vh.sender_headicon.setTag(0);
                ArrayList<String> newmembers = new ArrayList<>();
                newmembers.add(userchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            } else {
                Bitmap mbmp = BitmapFactory.decodeByteArray(userchatmsg.senderheadiconsmall, 0, userchatmsg.senderheadiconsmall.length);
                if (userchatmsg.receivertype.equals("3")) {
                    if (!myApp.mainActivity.is_kefu(userchatmsg.senderid, userchatmsg.senderfuwuhaoid))
                        vh.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bgr);
                    else
                        vh.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                } else {
                    vh.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                }
                vh.sender_headicon.setTag(1);
            }

            final GestureDetector gestureDetector_sh = new GestureDetector(
                    mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Log.w("sender_headicon", "单击");
                    HeadIcon_SingleTap(muserchatmsg);

                    return false;
                }

                /**
                 * 双击的第二下Touch down时触发
                 */
                @Override
                public boolean onDoubleTap(MotionEvent e) {

                    Log.w("sender_headicon", "双击");
                    HeadIcon_DoubleTap(muserchatmsg);
                    return false;
                }

                /**
                 * 长按，Touch了不动一直down时触发
                 */
                @Override
                public void onLongPress(MotionEvent e) {
                    Log.w("sender_headicon", "长按");

                }

            });

            vh.sender_headicon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    return gestureDetector_sh.onTouchEvent(motionEvent);
                }
            });
            vh.sender_headicon
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Log.w("sender_headicon", "长按");
                            HeadIcon_LongPress(muserchatmsg);
                            return true;
                        }
                    });

        } else {

            // Other party's call record: receiver half.
            vh.receiver_view.setVisibility(View.VISIBLE);
            vh.sender_view.setVisibility(View.GONE);
            vh.receiver_videocalltitlelabel.setText(msgtext);

            Bitmap bmp = BitmapFactory.decodeByteArray(userchatmsg.msgblobsmall, 0, userchatmsg.msgblobsmall.length);
            vh.receiver_subItemIcon.setImageBitmap(bmp);

            if (userchatmsg.receivertype.equals("2"))
                vh.receiver_username.setText(userchatmsg.sendernickname);
            else
                vh.receiver_username.setText(userchatmsg.sendername);

            if (userchatmsg.senderheadiconsmall == null) {
                vh.receiver_headicon.setImageResource(R.drawable.default_user);
                vh.receiver_headicon.setTag(0);
                ArrayList<String> newmembers = new ArrayList<>();
                newmembers.add(userchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            } else {
                Bitmap mbmp = BitmapFactory.decodeByteArray(userchatmsg.senderheadiconsmall, 0, userchatmsg.senderheadiconsmall.length);
                if (userchatmsg.receivertype.equals("3")) {
                    if (!myApp.mainActivity.is_kefu(userchatmsg.senderid, userchatmsg.senderfuwuhaoid))
                        vh.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bgr);
                    else
                        vh.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                } else {
                    vh.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                }

                vh.receiver_headicon.setTag(1);
            }


            final GestureDetector gestureDetector_rh = new GestureDetector(
                    mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Log.w("receiver_headicon", "单击");
                    HeadIcon_SingleTap(muserchatmsg);

                    return false;
                }

                /**
                 * 双击的第二下Touch down时触发
                 */
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.w("receiver_headicon", "双击");
                    HeadIcon_DoubleTap(muserchatmsg);
                    return false;
                }

                /**
                 * 长按，Touch了不动一直down时触发
                 */
                @Override
                public void onLongPress(MotionEvent e) {
                    Log.w("receiver_headicon", "长按");

                }

            });

            vh.receiver_headicon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    return gestureDetector_rh.onTouchEvent(motionEvent);
                }
            });
            vh.receiver_headicon
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Log.w("receiver_headicon", "长按");
                            HeadIcon_LongPress(muserchatmsg);
                            return true;
                        }
                    });
        }
        return view;
    }

    /**
     * Binds a service-request row. msgtext is split on "$" into date, keyword, server and
     * postscript, and the keyword and postscript are shown under localized labels with the
     * requestservice title colored. Received requests also get two hint labels, for click and
     * double click, colored separately.
     */
    public View setRequestServiceMessage(View convertView, VH_RequestServiceMessageCell holderview, final UserChatMsg userchatmsg){
        boolean issetag = false;
        if (convertView == null) {
            issetag = true;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_requestservice_item, null);
        }
        //时间标题
        holderview.timetitle = convertView.findViewById(R.id.timetitle);
        // Relative time label from builddate.
        long betime = Long.parseLong(userchatmsg.builddate);
        holderview.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(mContext,betime));
        //receiver
        holderview.receiver_view = convertView.findViewById(R.id.receiver_view);
        holderview.receiver_headicon = convertView.findViewById(R.id.receiver_headicon);
        holderview.receiver_username = convertView.findViewById(R.id.receiver_username);
        holderview.receiver_msgtext = convertView.findViewById(R.id.receiver_msgtext);
        //sender
        holderview.sender_view = convertView.findViewById(R.id.sender_view);
        holderview.sender_headicon = convertView.findViewById(R.id.sender_headicon);
        holderview.sender_username = convertView.findViewById(R.id.sender_username);
        holderview.sender_msgtext = convertView.findViewById(R.id.sender_msgtext);
        holderview.sender_Indicator = convertView.findViewById(R.id.sender_Indicator);
        //回收
        releaseImageViewResouce(holderview.receiver_headicon);
        // Releases both head icons before new ones are set.
        releaseImageViewResouce(holderview.sender_headicon);

        //释放文本链接相应
        holderview.receiver_msgtext.setOnTouchListener(null);
        // Clears the previous message's text listeners.
        holderview.receiver_msgtext.setOnLongClickListener(null);
        holderview.sender_msgtext.setOnTouchListener(null);
        holderview.receiver_msgtext.setOnLongClickListener(null);
        //设置标签拦截颜色
        holderview.receiver_msgtext.enableUnderLine();
        // Link detection on the request text, with the same colors as text rows.
        holderview.receiver_msgtext.addAutoLinkMode(
                AutoLinkMode.MODE_HASHTAG,
                AutoLinkMode.MODE_PHONE,
                AutoLinkMode.MODE_URL,
                AutoLinkMode.MODE_EMAIL,
                AutoLinkMode.MODE_MENTION);
        holderview.receiver_msgtext.setHashtagModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holderview.receiver_msgtext.setPhoneModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holderview.receiver_msgtext.setCustomModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holderview.receiver_msgtext.setMentionModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holderview.receiver_msgtext.setUrlModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holderview.receiver_msgtext.setEmailModeColor(ContextCompat.getColor(mContext,R.color.color2));
        // The link clicks behave as in text rows: URLs open HttpActivity and phone numbers dial
        // after the permission check.
        holderview.receiver_msgtext.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String s) {
                Log.w("接收文本点击=",autoLinkMode.toString()+"  "+s);
                //打开链接
                if(autoLinkMode.toString().contains(AutoLinkMode.MODE_URL.toString())){
                    Log.w("打开链接=",s);
                    Intent intent = new Intent();
                    intent.putExtra("mtitle",AutoLinkMode.MODE_URL.toString());
                    intent.putExtra("mUrl",s);
                    intent.setClass(mContext, HttpActivity.class);
                    mContext.startActivity(intent);
                }
                //拨打电话
                if(autoLinkMode.toString().contains(AutoLinkMode.MODE_PHONE.toString())){
                    Log.w("拨打电话=",s);
                    final String mobilephone = s;
                    // The permission is given as a literal string, the same value as
                    // Manifest.permission.CALL_PHONE used by the other rows.
                    m_ChatActivity.checkPermission(new ChatActivity.CheckPermListener() {
                        @Override
                        public void superPermission() {
                            dialPhoneNumber(mobilephone);
                        }
                    }, R.string.perm_outgoing_calls, "android.permission.CALL_PHONE");
                }
            }
        });
        // The sender bubble gets the same link setup.
        holderview.sender_msgtext.enableUnderLine();
        holderview.sender_msgtext.addAutoLinkMode(
                AutoLinkMode.MODE_HASHTAG,
                AutoLinkMode.MODE_PHONE,
                AutoLinkMode.MODE_URL,
                AutoLinkMode.MODE_EMAIL,
                AutoLinkMode.MODE_MENTION);
        holderview.sender_msgtext.setHashtagModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holderview.sender_msgtext.setPhoneModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holderview.sender_msgtext.setCustomModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holderview.sender_msgtext.setMentionModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holderview.sender_msgtext.setUrlModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holderview.sender_msgtext.setEmailModeColor(ContextCompat.getColor(mContext,R.color.color2));
        holderview.sender_msgtext.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String s) {
                Log.w("接收文本点击=",autoLinkMode.toString()+"****"+s);
                //打开链接
                if(autoLinkMode.toString().contains(AutoLinkMode.MODE_URL.toString())){
                    Log.w("打开链接=",s);
                    Intent intent = new Intent();
                    intent.putExtra("mtitle",AutoLinkMode.MODE_URL.toString());
                    intent.putExtra("mUrl",s);
                    intent.setClass(mContext, HttpActivity.class);
                    mContext.startActivity(intent);
                }
                //拨打电话
                if(autoLinkMode.toString().contains(AutoLinkMode.MODE_PHONE.toString())){
                    Log.w("拨打电话=",s);
                    final String mobilephone = s;
                    m_ChatActivity.checkPermission(new ChatActivity.CheckPermListener() {
                        @Override
                        public void superPermission() {
                            dialPhoneNumber(mobilephone);
                        }
                    }, R.string.perm_outgoing_calls, "android.permission.CALL_PHONE");
                }
            }
        });

        //接收消息文本手势
        final GestureDetector gestureDetector_r = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.w("receiver_msgtext","单击");
                Message_SingleTap(userchatmsg);
                return false;
            }
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.w("receiver_msgtext","双击");
                Message_onDoubleTap(userchatmsg);
                return false;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                Log.w("receiver_msgtext","长按");
            }
        });
        // Taps on the request text reach the Message_* handlers, which let ChatActivity act on the
        // request.
        holderview.receiver_msgtext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector_r.onTouchEvent(event);
            }
        });
        //长按监听
        holderview.receiver_msgtext.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.w("receiver_msgtext","长按");
                Message_LongPress(userchatmsg, v);
                return true;
            }
        });
        //发送消息文本手势
        final GestureDetector gestureDetector_s = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.w("sender_msgtext","单击");
                Message_SingleTap(userchatmsg);
                return false;
            }
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.w("sender_msgtext","双击");
                Message_onDoubleTap(userchatmsg);
                return false;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                Log.w("sender_msgtext","长按");
            }
        });
        holderview.sender_msgtext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector_s.onTouchEvent(event);
            }
        });
        //长按监听
        holderview.sender_msgtext.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.w("sender_msgtext","长按");
                Message_LongPress(userchatmsg, v);
                return true;
            }
        });
        // The holder is tagged only on a new view.
        if (issetag) {
            convertView.setTag(holderview);
        }
        //显示时间
        if(userchatmsg.showTime){
            holderview.timetitle.setVisibility(View.VISIBLE);
        }else{
            holderview.timetitle.setVisibility(View.GONE);
        }
        //显示姓名
        if(userchatmsg.showName){
            holderview.receiver_username.setVisibility(View.VISIBLE);
            holderview.sender_username.setVisibility(View.VISIBLE);
        }else{
            holderview.receiver_username.setVisibility(View.GONE);
            holderview.sender_username.setVisibility(View.GONE);
        }

        //是否我发出的
        if (userchatmsg.sender_is_me) {
            //发送圈圈
            if (userchatmsg.wsucmsgid.contains("nosend")) {
                // For service-request rows the "nosend" marker drives sender_Indicator.
                holderview.sender_Indicator.setVisibility(View.VISIBLE);
            } else {
                holderview.sender_Indicator.setVisibility(View.GONE);
            }
            holderview.receiver_view.setVisibility(View.GONE);
            holderview.sender_view.setVisibility(View.VISIBLE);
            //服务请求消息
            RequestServiceMini mRequestServiceMini = new RequestServiceMini();
            // The "$" is escaped because split takes a regular expression, in which a bare $
            // matches the end of input. Fields: 0 date, 1 keyword, 2 server, 3 postscript; any
            // further fields are ignored. Example: "t$Cleaning$srv$today" gives keyword Cleaning
            // and postscript today. In "t$Cleaning$srv$" split drops the trailing empty field, so
            // postscript stays null and is replaced by "" below.
            String[] array_str = userchatmsg.msgtext.split("\\$");
            for (int j = 0; j < array_str.length; j++) {
                String str = array_str[j];
                if (j == 0) {
                    mRequestServiceMini.builddate = str;
                } else if (j == 1) {
                    mRequestServiceMini.keyword = str;
                } else if (j == 2) {
                    mRequestServiceMini.senderdbdir1 = str;
                } else if (j == 3) {
                    mRequestServiceMini.postscript = str;
                }
            }
            // A missing postscript becomes "". A missing keyword stays null and appears as the
            // text null.
            if(mRequestServiceMini.postscript==null){
                mRequestServiceMini.postscript = "";
            }
            //生成消息
            String str =  mContext.getString(R.string.requestservice)+
                    "\n\n"+mContext.getString(R.string.requestserviceitem)+mRequestServiceMini.keyword+"\n"+
                    mContext.getString(R.string.requestservicepostscript2)+mRequestServiceMini.postscript;
            // The title opens the string, so the index found next is 0 and the span covers exactly
            // the requestservice label.
            SpannableString strr = myApp.mainActivity.toMessageString(str,DisplayUtils.dip2px(mContext, 20.0F));
            //高亮显示“服务请求”
            int index = str.indexOf(mContext.getString(R.string.requestservice));
            // #F15A22 is the highlight used for open items here and in the response and bill rows.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#F15A22"));
            strr.setSpan(colorSpan,index,index+mContext.getString(R.string.requestservice).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            //显示
            holderview.sender_msgtext.setText(strr);

            //昵称
            if(userchatmsg.receivertype.equals("2")) {
                holderview.sender_username.setText(userchatmsg.sendernickname);
            }else{
                holderview.sender_username.setText(userchatmsg.sendername);
            }
            //头像
            if (userchatmsg.senderheadiconsmall == null) {
                // Head-icon handling as in the other rows.
                holderview.sender_headicon.setImageResource(R.drawable.default_user);
                holderview.sender_headicon.setTag(0);
                ArrayList<String> newmembers = new ArrayList<>();
                newmembers.add(userchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            } else {
                Bitmap mbmp = BitmapFactory.decodeByteArray(userchatmsg.senderheadiconsmall, 0, userchatmsg.senderheadiconsmall.length);
                if(userchatmsg.receivertype.equals("3")) {
                    if (!myApp.mainActivity.is_kefu(userchatmsg.senderid,userchatmsg.senderfuwuhaoid)) {
                        holderview.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bgr);
                    }else{
                        holderview.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                    }
                }else{
                    holderview.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                }
                holderview.sender_headicon.setTag(1);
            }

            //发送者头像手势
            final GestureDetector gestureDetector_sh = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                //单击
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Log.w("sender_headicon","单击");
                    HeadIcon_SingleTap(userchatmsg);
                    return false;
                }
                //双击
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.w("sender_headicon","双击");
                    HeadIcon_DoubleTap(userchatmsg);
                    return false;
                }

                //长按
                @Override
                public void onLongPress(MotionEvent e) {
                    Log.w("sender_headicon","长按");
                }
            });
            holderview.sender_headicon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector_sh.onTouchEvent(event);
                }
            });
            //长按监听
            holderview.sender_headicon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.w("sender_headicon","长按");
                    HeadIcon_LongPress(userchatmsg);
                    return true;
                }
            });

        }else{
            //receiver
            holderview.receiver_view.setVisibility(View.VISIBLE);
            // Received request: the receiver half shows the longer text with hints.
            holderview.sender_view.setVisibility(View.GONE);
            //服务请求消息
            RequestServiceMini mRequestServiceMini = new RequestServiceMini();
            // Same field split as on the sender half.
            String[] array_str = userchatmsg.msgtext.split("\\$");
            for (int j = 0; j < array_str.length; j++) {
                String str = array_str[j];
                if (j == 0) {
                    mRequestServiceMini.builddate = str;
                } else if (j == 1) {
                    mRequestServiceMini.keyword = str;
                } else if (j == 2) {
                    mRequestServiceMini.senderdbdir1 = str;
                } else if (j == 3) {
                    mRequestServiceMini.postscript = str;
                }
            }
            if(mRequestServiceMini.postscript==null){
                mRequestServiceMini.postscript = "";
            }
            //生成消息
            String str =  mContext.getString(R.string.requestservice)+
                    "\n\n"+mContext.getString(R.string.requestserviceitem)+mRequestServiceMini.keyword+"\n"+
                    mContext.getString(R.string.requestservicepostscript2)+mRequestServiceMini.postscript+"\n\n"+
                    mContext.getString(R.string.requestserviceclick)+" "+ mContext.getString(R.string.requestservicedoubleclick);
            // Received requests add the click and double-click hints after a blank line, and each
            // hint is found with indexOf.
            SpannableString strr = myApp.mainActivity.toMessageString(str,DisplayUtils.dip2px(mContext, 20.0F));
            //高亮显示“服务请求”
            int index = str.indexOf(mContext.getString(R.string.requestservice));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#F15A22"));
            strr.setSpan(colorSpan,index,mContext.getString(R.string.requestservice).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The two hints are colored #508A88, each from its own indexOf position to that
            // position plus its length.
            index = str.indexOf(mContext.getString(R.string.requestserviceclick));
            ForegroundColorSpan colorSpan_blue = new ForegroundColorSpan(Color.parseColor("#508A88"));
            strr.setSpan(colorSpan_blue,index,index+mContext.getString(R.string.requestserviceclick).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            index = str.indexOf(mContext.getString(R.string.requestservicedoubleclick));
            ForegroundColorSpan colorSpan_blue1 = new ForegroundColorSpan(Color.parseColor("#508A88"));
            strr.setSpan(colorSpan_blue1,index,index+mContext.getString(R.string.requestservicedoubleclick).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            //显示
            holderview.receiver_msgtext.setText(strr);

            //昵称
            if(userchatmsg.receivertype.equals("2")) {
                holderview.receiver_username.setText(userchatmsg.sendernickname);
            }else{
                holderview.receiver_username.setText(userchatmsg.sendername);
            }
            //头像
            if (userchatmsg.senderheadiconsmall == null) {
                holderview.receiver_headicon.setImageResource(R.drawable.default_user);
                holderview.receiver_headicon.setTag(0);
                ArrayList<String> newmembers = new ArrayList<>();
                newmembers.add(userchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            } else {
                Bitmap mbmp = BitmapFactory.decodeByteArray(userchatmsg.senderheadiconsmall, 0, userchatmsg.senderheadiconsmall.length);
                if(userchatmsg.receivertype.equals("3")) {
                    if (!myApp.mainActivity.is_kefu(userchatmsg.senderid,userchatmsg.senderfuwuhaoid)) {
                        holderview.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bgr);
                    }else{
                        holderview.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                    }
                }else{
                    holderview.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                }
                holderview.receiver_headicon.setTag(1);
            }

            //接收者头像手势
            final GestureDetector gestureDetector_rh = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                //单击
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Log.w("receiver_headicon","单击");
                    HeadIcon_SingleTap(userchatmsg);
                    return false;
                }
                //双击
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.w("receiver_headicon","双击");
                    HeadIcon_DoubleTap(userchatmsg);
                    return false;
                }
                @Override
                public void onLongPress(MotionEvent e) {
                    Log.w("receiver_headicon","长按");
                }
            });
            holderview.receiver_headicon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return  gestureDetector_rh.onTouchEvent(event);
                }
            });
            //长按监听
            holderview.receiver_headicon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.w("receiver_headicon","长按");
                    HeadIcon_LongPress(userchatmsg);
                    return true;
                }
            });
        }

        return  convertView;
    }

    /**
     * Binds a service-response row. msgtext carries up to 25 "$"-separated fields, read through
     * fieldAt with "" for any missing one, and some of them are composed into a localized summary.
     * The title turns grey once the message is older than 24 hours or msgtext contains
     * requestservice_is_over; otherwise it is orange.
     */
    public View setRsResponseMessage(View convertView, VH_RsResponseMessageCell holder, final UserChatMsg muserchatmsg) {
        boolean issetag = false;
        if (convertView == null) {
            issetag = true;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_rsresponse_item, null);
        }

        // Relative time label from builddate.
        holder.timetitle = (TextView) convertView.findViewById(R.id.timetitle);
        long betime = Long.parseLong(muserchatmsg.builddate);
        holder.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(mContext, betime));

        holder.receiver_view = (RelativeLayout) convertView.findViewById(R.id.receiver_view);
        holder.receiver_headicon = (NoReferenceImageView) convertView.findViewById(R.id.receiver_headicon);
        holder.receiver_username = (TextView) convertView.findViewById(R.id.receiver_username);
        holder.receiver_msgtext = (AutoLinkTextView) convertView.findViewById(R.id.receiver_msgtext);

        holder.sender_view = (RelativeLayout) convertView.findViewById(R.id.sender_view);
        holder.sender_headicon = (NoReferenceImageView) convertView.findViewById(R.id.sender_headicon);
        holder.sender_username = (TextView) convertView.findViewById(R.id.sender_username);
        holder.sender_msgtext = (AutoLinkTextView) convertView.findViewById(R.id.sender_msgtext);
        holder.sender_Indicator = (ProgressBar) convertView.findViewById(R.id.sender_Indicator);


        // Releases both head icons.
        releaseImageViewResouce(holder.receiver_headicon);
        releaseImageViewResouce(holder.sender_headicon);

        // Clears the previous message's text listeners.
        holder.receiver_msgtext.setOnTouchListener(null);
        holder.receiver_msgtext.setOnLongClickListener(null);
        holder.sender_msgtext.setOnTouchListener(null);
        holder.receiver_msgtext.setOnLongClickListener(null);

        //接收
        holder.receiver_msgtext.enableUnderLine();
        holder.receiver_msgtext.addAutoLinkMode(
                AutoLinkMode.MODE_HASHTAG,
                AutoLinkMode.MODE_PHONE,
                AutoLinkMode.MODE_URL,
                AutoLinkMode.MODE_EMAIL,
                AutoLinkMode.MODE_MENTION);
        holder.receiver_msgtext.setHashtagModeColor(ContextCompat.getColor(mContext, R.color.color2));
        holder.receiver_msgtext.setPhoneModeColor(ContextCompat.getColor(mContext, R.color.color2));
        holder.receiver_msgtext.setCustomModeColor(ContextCompat.getColor(mContext, R.color.color2));
        holder.receiver_msgtext.setMentionModeColor(ContextCompat.getColor(mContext, R.color.color2));
        holder.receiver_msgtext.setUrlModeColor(ContextCompat.getColor(mContext, R.color.color2));
        holder.receiver_msgtext.setEmailModeColor(ContextCompat.getColor(mContext, R.color.color2));
        // Link clicks are handled as in text rows.
        holder.receiver_msgtext.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                Log.w("接收文本点击=", autoLinkMode.toString() + "  " + matchedText);
                if (autoLinkMode.toString().contains(AutoLinkMode.MODE_URL.toString())) {
                    Log.w("打开链接=", matchedText);
                    //链接
                    Intent intent = new Intent();
                    intent.putExtra("mtitle", AutoLinkMode.MODE_URL.toString());
                    intent.putExtra("mUrl", matchedText);
                    intent.setClass(mContext, HttpActivity.class);
                    mContext.startActivity(intent);
                }
                if (autoLinkMode.toString().contains(AutoLinkMode.MODE_PHONE.toString())) {
                    Log.w("拨打电话=", matchedText);
                    //电话
                    final String mobilephone=matchedText;
                    m_ChatActivity.checkPermission(new ChatActivity.CheckPermListener()
                    {
                        public void superPermission()
                        {
                            dialPhoneNumber(mobilephone);
                        }
                    }, R.string.perm_outgoing_calls, Manifest.permission.CALL_PHONE);
                }
            }
        });
        //发送
        holder.sender_msgtext.enableUnderLine();
        holder.sender_msgtext.addAutoLinkMode(
                AutoLinkMode.MODE_HASHTAG,
                AutoLinkMode.MODE_PHONE,
                AutoLinkMode.MODE_URL,
                AutoLinkMode.MODE_EMAIL,
                AutoLinkMode.MODE_MENTION);
        holder.sender_msgtext.setHashtagModeColor(ContextCompat.getColor(mContext, R.color.color2));
        holder.sender_msgtext.setPhoneModeColor(ContextCompat.getColor(mContext, R.color.color2));
        holder.sender_msgtext.setCustomModeColor(ContextCompat.getColor(mContext, R.color.color2));
        holder.sender_msgtext.setMentionModeColor(ContextCompat.getColor(mContext, R.color.color2));
        holder.sender_msgtext.setUrlModeColor(ContextCompat.getColor(mContext, R.color.color2));
        holder.sender_msgtext.setEmailModeColor(ContextCompat.getColor(mContext, R.color.color2));
        // Same link handling for the sender's bubble.
        holder.sender_msgtext.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                Log.w("接收文本点击=", autoLinkMode.toString() + "****" + matchedText);
                if (autoLinkMode.toString().contains(AutoLinkMode.MODE_URL.toString())) {
                    Log.w("打开链接=", matchedText);
                    //链接
                    Intent intent = new Intent();
                    intent.putExtra("mtitle", AutoLinkMode.MODE_URL.toString());
                    intent.putExtra("mUrl", matchedText);
                    intent.setClass(mContext, HttpActivity.class);
                    mContext.startActivity(intent);
                }
                if (autoLinkMode.toString().contains(AutoLinkMode.MODE_PHONE.toString())) {
                    Log.w("拨打电话=", matchedText);
                    //电话
                    final String mobilephone=matchedText;
                    m_ChatActivity.checkPermission(new ChatActivity.CheckPermListener()
                    {
                        public void superPermission()
                        {
                            dialPhoneNumber(mobilephone);
                        }
                    }, R.string.perm_outgoing_calls, Manifest.permission.CALL_PHONE);
                }
            }
        });


        // Alias used by the listeners below.
        final UserChatMsg mUserChatMsg = muserchatmsg;
        // Taps on the response text reach the Message_* handlers.
        final GestureDetector gestureDetector_r = new GestureDetector(mContext,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        Log.w("receiver_msgtext", "单击");
                        Message_SingleTap(mUserChatMsg);
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        Log.w("receiver_msgtext", "双击");
                        Message_onDoubleTap(mUserChatMsg);
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        Log.w("receiver_msgtext", "长按");
                    }
                });

        holder.receiver_msgtext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector_r.onTouchEvent(event);
            }
        });
        holder.receiver_msgtext.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.w("receiver_msgtext", "长按");
                Message_LongPress(mUserChatMsg, v);
                return true;
            }
        });


        final GestureDetector gestureDetector_s = new GestureDetector(mContext,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        Log.w("sender_msgtext", "单击");
                        Message_SingleTap(mUserChatMsg);
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        Log.w("sender_msgtext", "双击");
                        Message_onDoubleTap(mUserChatMsg);
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        Log.w("sender_msgtext", "长按");
                    }
                });

        holder.sender_msgtext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector_s.onTouchEvent(event);
            }
        });
        holder.sender_msgtext.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.w("sender_msgtext", "长按");
                Message_LongPress(mUserChatMsg, v);
                return true;
            }
        });


        // The holder is tagged only on a new view.
        if (issetag) {
            convertView.setTag(holder);
        }

        if (muserchatmsg.showTime) {
            holder.timetitle.setVisibility(View.VISIBLE);
        } else {
            holder.timetitle.setVisibility(View.GONE);
        }

        if (muserchatmsg.showName) {
            holder.receiver_username.setVisibility(View.VISIBLE);
            holder.sender_username.setVisibility(View.VISIBLE);

        } else {
            holder.receiver_username.setVisibility(View.GONE);
            holder.sender_username.setVisibility(View.GONE);
        }
        if (muserchatmsg.sender_is_me) {
            // For response rows, sender_Indicator shows while the id contains "nosend".
            if (muserchatmsg.wsucmsgid.contains("nosend")) {
                holder.sender_Indicator.setVisibility(View.VISIBLE);
            } else {
                holder.sender_Indicator.setVisibility(View.GONE);
            }
            holder.receiver_view.setVisibility(View.GONE);
            holder.sender_view.setVisibility(View.VISIBLE);

            RequestService muserrs=new RequestService();
            // Field layout: 0 to 4 fill the fuwuhao_kefu_* locals, 5 response_mobilephone, 6 to 20
            // the RequestService fields from senderid to builddate, 22 keyword and 23
            // senderdbdir1. Index 21 is not read.
            String[] array_str = muserchatmsg.msgtext.split("\\$");

            String fuwuhao_kefu_name= fieldAt(array_str, 0);
            String fuwuhao_kefu_nickname= fieldAt(array_str, 1);
            String fuwuhao_kefu_user_id= fieldAt(array_str, 2);
            String fuwuhao_kefu_user_tel= fieldAt(array_str, 3);
            String fuwuhao_kefu_headicon= fieldAt(array_str, 4);

            String response_mobilephone= fieldAt(array_str, 5);

            muserrs.senderid = fieldAt(array_str, 6);
            muserrs.nickname = fieldAt(array_str, 7);
            muserrs.areacode = fieldAt(array_str, 8);
            muserrs.mobilephone = fieldAt(array_str, 9);
            muserrs.longitude = fieldAt(array_str, 10);
            muserrs.latitude = fieldAt(array_str, 11);
            muserrs.startlongitude = fieldAt(array_str, 12);
            muserrs.startlatitude = fieldAt(array_str, 13);
            muserrs.startaddresstitle = fieldAt(array_str, 14);
            muserrs.startaddressname = fieldAt(array_str, 15);
            muserrs.endlongitude = fieldAt(array_str, 16);
            muserrs.endlatitude = fieldAt(array_str, 17);
            muserrs.endaddresstitle = fieldAt(array_str, 18);
            muserrs.endaddressname = fieldAt(array_str, 19);
            muserrs.builddate = fieldAt(array_str, 20);
            // Keyword sits at index 22, past the unread index 21.
            muserrs.keyword = fieldAt(array_str, 22);
            muserrs.senderdbdir1 = fieldAt(array_str, 23);


            // Index 24 is read directly. When it is missing, the ArrayIndexOutOfBoundsException is
            // caught and the postscript becomes "", the same result fieldAt would give.
            try {
                muserrs.postscript = array_str[24];
            } catch (Exception e) {
                muserrs.postscript = "";
            }

            // The composed text uses the keyword, fuwuhao_kefu_nickname, fuwuhao_kefu_user_tel,
            // the client nickname and mobilephone, and the postscript.
            String mp = mContext.getString(R.string.p_requestserviceresponse) + "\n\n"
                    + mContext.getString(R.string.requestserviceitem) + muserrs.keyword + "\n\n"
                    + mContext.getString(R.string.requestservicedfwhkefu) + fuwuhao_kefu_nickname + "\n"
                    + mContext.getString(R.string.requestservicedtelphone) + fuwuhao_kefu_user_tel + "\n\n"
                    + mContext.getString(R.string.requestservicedclient) + muserrs.nickname + "\n"
                    + mContext.getString(R.string.requestservicedtelphone) + muserrs.mobilephone + "\n"
                    + mContext.getString(R.string.requestservicepostscript2) + muserrs.postscript;


            SpannableString obSpannableString = myApp.mainActivity.toMessageString(mp,  DisplayUtils.dip2px(mContext, 20));

            // mp starts with the title, so index is 0 and the span below covers just that title.
            int index = mp.indexOf(mContext.getString(R.string.p_requestserviceresponse));
            ForegroundColorSpan colorSpan;
            long nowtime = System.currentTimeMillis();
            // The marker is looked for anywhere in msgtext, so text holding requestservice_is_over
            // greys the title at once.
            boolean is_over = muserchatmsg.msgtext.contains("requestservice_is_over");
            // 1000*60*60*24 is 86,400,000 ms and fits in an int. Example: a message built 25 hours
            // ago gives a difference of 90,000,000, so the title is grey even without the marker.
            // One built an hour ago stays orange.
            if ((nowtime - Long.parseLong(muserchatmsg.builddate)) > (1000 * 60 * 60 * 24) | is_over) {
                colorSpan = new ForegroundColorSpan(Color.parseColor("#8799a3"));
            } else {
                colorSpan = new ForegroundColorSpan(Color.parseColor("#F15A22"));
            }
            obSpannableString.setSpan(colorSpan, index, mContext.getString(R.string.p_requestserviceresponse).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.sender_msgtext.setText(obSpannableString);


            if(muserchatmsg.receivertype.equals("2")) {
                holder.sender_username.setText(muserchatmsg.sendernickname);
            }else{
                holder.sender_username.setText(muserchatmsg.sendername);
            }

            // No stored icon: the default picture shows and a load of this sender is requested.
            if (muserchatmsg.senderheadiconsmall == null) {
                holder.sender_headicon.setImageResource(R.drawable.default_user);
                holder.sender_headicon.setTag(0);
                //搜索这个用户信息，以便在下次遇到这个用户时有数据(包括头像)展示
                ArrayList<String> newmembers =new ArrayList<String>();
                newmembers.add(muserchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            } else {
                Bitmap mbmp = BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall, 0, muserchatmsg.senderheadiconsmall.length);
                if(muserchatmsg.receivertype.equals("3")) {
                    if(!myApp.mainActivity.is_kefu(muserchatmsg.senderid,muserchatmsg.senderfuwuhaoid)) {
                        holder.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bgr);
                    }else{
                        holder.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                    }
                }else{
                    holder.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                }
                holder.sender_headicon.setTag(1);
            }

            final GestureDetector gestureDetector_sh = new GestureDetector(mContext,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            Log.w("sender_headicon", "单击");
                            HeadIcon_SingleTap(mUserChatMsg);
                            return false;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            Log.w("sender_headicon", "双击");
                            HeadIcon_DoubleTap(mUserChatMsg);
                            return false;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            Log.w("sender_headicon", "长按");
                        }
                    });


            holder.sender_headicon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector_sh.onTouchEvent(event);
                }
            });

            holder.sender_headicon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.w("sender_headicon", "长按");
                    HeadIcon_LongPress(mUserChatMsg);
                    return true;
                }
            });
        } else {
            // Received response: the same composition on the receiver half.
            holder.receiver_view.setVisibility(View.VISIBLE);
            holder.sender_view.setVisibility(View.GONE);

            // Same field layout as on the sender half.
            RequestService muserrs=new RequestService();
            String[] array_str = muserchatmsg.msgtext.split("\\$");

            String fuwuhao_kefu_name= fieldAt(array_str, 0);
            String fuwuhao_kefu_nickname= fieldAt(array_str, 1);
            String fuwuhao_kefu_user_id= fieldAt(array_str, 2);
            String fuwuhao_kefu_user_tel= fieldAt(array_str, 3);
            String fuwuhao_kefu_headicon= fieldAt(array_str, 4);

            String response_mobilephone= fieldAt(array_str, 5);

            muserrs.senderid = fieldAt(array_str, 6);
            muserrs.nickname = fieldAt(array_str, 7);
            muserrs.areacode = fieldAt(array_str, 8);
            muserrs.mobilephone = fieldAt(array_str, 9);
            muserrs.longitude = fieldAt(array_str, 10);
            muserrs.latitude = fieldAt(array_str, 11);
            muserrs.startlongitude = fieldAt(array_str, 12);
            muserrs.startlatitude = fieldAt(array_str, 13);
            muserrs.startaddresstitle = fieldAt(array_str, 14);
            muserrs.startaddressname = fieldAt(array_str, 15);
            muserrs.endlongitude = fieldAt(array_str, 16);
            muserrs.endlatitude = fieldAt(array_str, 17);
            muserrs.endaddresstitle = fieldAt(array_str, 18);
            muserrs.endaddressname = fieldAt(array_str, 19);
            muserrs.builddate = fieldAt(array_str, 20);
            muserrs.keyword = fieldAt(array_str, 22);
            muserrs.senderdbdir1 = fieldAt(array_str, 23);

            try {
                muserrs.postscript = array_str[24];
            } catch (Exception e) {
                muserrs.postscript = "";
            }

            String mp = mContext.getString(R.string.p_requestserviceresponse) + "\n\n"
                    + mContext.getString(R.string.requestserviceitem) + muserrs.keyword + "\n\n"
                    + mContext.getString(R.string.requestservicedfwhkefu) + fuwuhao_kefu_nickname + "\n"
                    + mContext.getString(R.string.requestservicedtelphone) + fuwuhao_kefu_user_tel + "\n\n"
                    + mContext.getString(R.string.requestservicedclient) + muserrs.nickname + "\n"
                    + mContext.getString(R.string.requestservicedtelphone) + muserrs.mobilephone + "\n"
                    + mContext.getString(R.string.requestservicepostscript2) + muserrs.postscript;


            SpannableString obSpannableString = myApp.mainActivity.toMessageString(mp,  DisplayUtils.dip2px(mContext, 20));

            int index = mp.indexOf(mContext.getString(R.string.p_requestserviceresponse));
            ForegroundColorSpan colorSpan;
            long nowtime = System.currentTimeMillis();
            boolean is_over = muserchatmsg.msgtext.contains("requestservice_is_over");
            // Same 24-hour or marker rule for the received copy.
            if ((nowtime - Long.parseLong(muserchatmsg.builddate)) > (1000 * 60 * 60 * 24) | is_over) {
                colorSpan = new ForegroundColorSpan(Color.parseColor("#8799a3"));
            } else {
                colorSpan = new ForegroundColorSpan(Color.parseColor("#F15A22"));
            }
            obSpannableString.setSpan(colorSpan, index, mContext.getString(R.string.p_requestserviceresponse).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.receiver_msgtext.setText(obSpannableString);

            if(muserchatmsg.receivertype.equals("2")) {
                holder.receiver_username.setText(muserchatmsg.sendernickname);
            }else{
                holder.receiver_username.setText(muserchatmsg.sendername);
            }

            if (muserchatmsg.senderheadiconsmall == null) {
                holder.receiver_headicon.setImageResource(R.drawable.default_user);
                holder.receiver_headicon.setTag(0);
                //搜索这个用户信息，以便在下次遇到这个用户时有数据(包括头像)展示
                ArrayList<String> newmembers =new ArrayList<String>();
                newmembers.add(muserchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            } else {
                Bitmap mbmp = BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall, 0, muserchatmsg.senderheadiconsmall.length);
                if(muserchatmsg.receivertype.equals("3")) {
                    if(!myApp.mainActivity.is_kefu(muserchatmsg.senderid,muserchatmsg.senderfuwuhaoid)) {
                        holder.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bgr);
                    }else{
                        holder.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                    }
                }else{
                    holder.receiver_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                }
                holder.receiver_headicon.setTag(1);
            }


            final GestureDetector gestureDetector_rh = new GestureDetector(mContext,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            Log.w("receiver_headicon", "单击");
                            HeadIcon_SingleTap(mUserChatMsg);
                            return false;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            Log.w("receiver_headicon", "双击");
                            HeadIcon_DoubleTap(mUserChatMsg);
                            return false;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            Log.w("receiver_headicon", "长按");
                        }
                    });

            holder.receiver_headicon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector_rh.onTouchEvent(event);
                }
            });

            holder.receiver_headicon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.w("receiver_headicon", "长按");
                    HeadIcon_LongPress(mUserChatMsg);
                    return true;
                }
            });
        }

        return convertView;
    }

    /**
     * Returns "" for an index at or past the end, so a short message gives empty fields instead of
     * throwing. Example: "a$b" splits into [a, b], and fieldAt(fields, 5) gives "". The index must
     * not be negative.
     */
    private static String fieldAt(String[] fields, int i) {
        return i < fields.length ? fields[i] : "";
    }


	/**
	 * Binds a service-bill row. Twelve "$"-separated fields of msgtext give the agent, client,
	 * keyword, postscript and amount, composed under the requestservicebill title. The title turns
	 * grey after 24 hours or once msgtext contains requestservice_bill_paid.
	 */
	public View setRsBillMessage(View convertView, VH_RsBillMessageCell holder, final UserChatMsg muserchatmsg) {
		boolean issetag = false;
		if (convertView == null) {
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_rsbill_item, null);
		}
		// Relative time label from builddate.
		holder.timetitle = (TextView) convertView.findViewById(R.id.timetitle);
		long betime = Long.parseLong(muserchatmsg.builddate);
		holder.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(mContext, betime));

		holder.receiver_view = (RelativeLayout)convertView.findViewById(R.id.receiver_view);
		holder.receiver_headicon = (NoReferenceImageView) convertView.findViewById(R.id.receiver_headicon);
		holder.receiver_username = (TextView) convertView.findViewById(R.id.receiver_username);
		holder.receiver_msgtext = (AutoLinkTextView) convertView.findViewById(R.id.receiver_msgtext);

		holder.sender_view = (RelativeLayout)convertView.findViewById(R.id.sender_view);
		holder.sender_headicon = (NoReferenceImageView) convertView.findViewById(R.id.sender_headicon);
		holder.sender_username = (TextView) convertView.findViewById(R.id.sender_username);
		holder.sender_msgtext = (AutoLinkTextView) convertView.findViewById(R.id.sender_msgtext);
		holder.sender_Indicator = (ProgressBar) convertView.findViewById(R.id.sender_Indicator);



		//清除图片资源
		releaseImageViewResouce(holder.receiver_headicon);
		// Both head icons are released before new ones are set.
		releaseImageViewResouce(holder.sender_headicon);

		//清除touch监听
		holder.receiver_msgtext.setOnTouchListener(null);
		holder.receiver_msgtext.setOnLongClickListener(null);
		holder.sender_msgtext.setOnTouchListener(null);
		holder.receiver_msgtext.setOnLongClickListener(null);

		//消息以下划线显示
		holder.receiver_msgtext.enableUnderLine();
		holder.receiver_msgtext.addAutoLinkMode(
				AutoLinkMode.MODE_HASHTAG,
				AutoLinkMode.MODE_PHONE,
				AutoLinkMode.MODE_URL,
				AutoLinkMode.MODE_EMAIL,
				AutoLinkMode.MODE_MENTION);

		holder.receiver_msgtext.setHashtagModeColor(ContextCompat.getColor(mContext,R.color.color2));
		holder.receiver_msgtext.setPhoneModeColor(ContextCompat.getColor(mContext,R.color.color2));
		holder.receiver_msgtext.setCustomModeColor(ContextCompat.getColor(mContext,R.color.color2));
		holder.receiver_msgtext.setMentionModeColor(ContextCompat.getColor(mContext,R.color.color2));
		holder.receiver_msgtext.setUrlModeColor(ContextCompat.getColor(mContext,R.color.color2));
		holder.receiver_msgtext.setEmailModeColor(ContextCompat.getColor(mContext,R.color.color2));

		// Link clicks are handled as in text rows: URLs open HttpActivity and phone numbers dial
		// after the permission check.
		holder.receiver_msgtext.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
			@Override
			public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
				Log.w("接收文本点击=",autoLinkMode.toString()+"  "+matchedText);
				if(autoLinkMode.toString().contains(AutoLinkMode.MODE_URL.toString())){
					Log.w("打开链接=",matchedText);
					Intent intent= new Intent();
					intent.putExtra("mtitle",AutoLinkMode.MODE_URL.toString());
					intent.putExtra("mUrl",matchedText);
					intent.setClass(mContext, HttpActivity.class);
					mContext.startActivity(intent);
				}
				if(autoLinkMode.toString().contains(AutoLinkMode.MODE_PHONE.toString())){
					Log.w("拨打电话=",matchedText);
					final String mobilephone = matchedText;

					m_ChatActivity.checkPermission(new ChatActivity.CheckPermListener() {
						@Override
						public void superPermission() {
							//call phone
							dialPhoneNumber(mobilephone);
						}
					}, R.string.perm_outgoing_calls, Manifest.permission.CALL_PHONE);


				}
			}
		});

//消息以下划线显示
		holder.sender_msgtext.enableUnderLine();
		holder.sender_msgtext.addAutoLinkMode(
				AutoLinkMode.MODE_HASHTAG,
				AutoLinkMode.MODE_PHONE,
				AutoLinkMode.MODE_URL,
				AutoLinkMode.MODE_EMAIL,
				AutoLinkMode.MODE_MENTION);

		holder.sender_msgtext.setHashtagModeColor(ContextCompat.getColor(mContext,R.color.color2));
		holder.sender_msgtext.setPhoneModeColor(ContextCompat.getColor(mContext,R.color.color2));
		holder.sender_msgtext.setCustomModeColor(ContextCompat.getColor(mContext,R.color.color2));
		holder.sender_msgtext.setMentionModeColor(ContextCompat.getColor(mContext,R.color.color2));
		holder.sender_msgtext.setUrlModeColor(ContextCompat.getColor(mContext,R.color.color2));
		holder.sender_msgtext.setEmailModeColor(ContextCompat.getColor(mContext,R.color.color2));

		holder.sender_msgtext.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
			@Override
			public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
				Log.w("接收文本点击=",autoLinkMode.toString()+"****"+matchedText);
				if(autoLinkMode.toString().contains(AutoLinkMode.MODE_URL.toString())){
					Log.w("打开链接=",matchedText);
					Intent intent= new Intent();
					intent.putExtra("mtitle",AutoLinkMode.MODE_URL.toString());
					intent.putExtra("mUrl",matchedText);
					intent.setClass(mContext, HttpActivity.class);
					mContext.startActivity(intent);
				}
				if(autoLinkMode.toString().contains(AutoLinkMode.MODE_PHONE.toString())){
					Log.w("拨打电话=",matchedText);
					final String mobilephone = matchedText;

					m_ChatActivity.checkPermission(new ChatActivity.CheckPermListener() {
						@Override
						public void superPermission() {
							//call phone
							dialPhoneNumber(mobilephone);
						}
					}, R.string.perm_outgoing_calls, Manifest.permission.CALL_PHONE);


				}
			}
		});
		// Alias used by all listeners in this method.
		final UserChatMsg muserchat = muserchatmsg;
		//接收的文本事件代理
		/**构建手势识别监听器**/
		final GestureDetector gestureDetector_r = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener() {

			public boolean onSingleTapConfirmed(MotionEvent e) {

				Log.w("receiver_msgtext","单击");
				Message_SingleTap(muserchat);
				return false;
			}

			public boolean onDoubleTap(MotionEvent e) {
				Log.w("receiver_msgtext","双击");
				Message_onDoubleTap(muserchat);
				return false;
			}

			public void onLongPress(MotionEvent e) {
				//长按的处理
				Log.w("receiver_msgtext","长按");

			}
		});

		//接收文本事件屏蔽
		holder.receiver_msgtext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector_r.onTouchEvent(event);
			}
		});
		//接收文本长按菜单事件
		holder.receiver_msgtext.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.w("receiver_msgtext","长按");
				Message_LongPress(muserchat,v);

				return true;
			}
		});

		//发送的文本事件代理
		/**构建手势识别监听器**/
		final GestureDetector gestureDetector_s = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener() {

			public boolean onSingleTapConfirmed(MotionEvent e) {

				Log.w("sender_msgtext","单击");
				Message_SingleTap(muserchat);
				return false;
			}

			public boolean onDoubleTap(MotionEvent e) {
				Log.w("sender_msgtext","双击");
				Message_onDoubleTap(muserchat);
				return false;
			}

			public void onLongPress(MotionEvent e) {
				//处理长按省略
				Log.w("sender_msgtext","长按");

			}
		});
		//发送文本事件屏蔽
		holder.sender_msgtext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector_s.onTouchEvent(event);
			}
		});
		//发送文本长按菜单事件
		holder.sender_msgtext.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.w("sender_msgtext","长按");
				Message_LongPress(muserchat,v);

				return true;
			}
		});

		// The holder is tagged only on a new view.
		if (issetag) {
			convertView.setTag(holder);
		}
		if(muserchatmsg.showTime)holder.timetitle.setVisibility(View.VISIBLE);
		else holder.timetitle.setVisibility(View.GONE);
		if(muserchatmsg.showName){
			holder.receiver_username.setVisibility(View.VISIBLE);
			holder.sender_username.setVisibility(View.VISIBLE);
		}
		else{
			holder.receiver_username.setVisibility(View.GONE);
			holder.sender_username.setVisibility(View.GONE);
		}

		if (muserchatmsg.sender_is_me) {//自己的信息显示在右边
			// For bill rows, sender_Indicator shows while the id contains "nosend".
			if(muserchatmsg.wsucmsgid.contains("nosend")){
				holder.sender_Indicator.setVisibility(View.VISIBLE);
			}
			else{
				holder.sender_Indicator.setVisibility(View.GONE);
			}

			holder.receiver_view.setVisibility(View.GONE);
			holder.sender_view.setVisibility(View.VISIBLE);

			// Only the RequestService fields needed for the text are filled.
			RequestService msg_reqservice = new RequestService();

			// Layout: 0 toid, 1 kefu_nickname, 2 kefu_user_id, 3 kefu_user_tel, 4 senderid, 5
			// client nickname, 6 areacode, 7 mobilephone, 8 builddate, 9 keyword, 10 postscript,
			// 11 amount. Example: a text with eleven fields has no amount, so the amount line ends
			// after the label and a space.
			String[] array_str = muserchatmsg.msgtext.split("\\$");
			String toid = fieldAt(array_str, 0);
			String kefu_nickname = fieldAt(array_str, 1);
			String kefu_user_id = fieldAt(array_str, 2);
			String kefu_user_tel = fieldAt(array_str, 3);
			msg_reqservice.senderid =  fieldAt(array_str, 4);
			msg_reqservice.nickname=  fieldAt(array_str, 5);
			msg_reqservice.areacode =   fieldAt(array_str, 6);
			msg_reqservice.mobilephone =   fieldAt(array_str, 7);
			msg_reqservice.builddate  =  fieldAt(array_str, 8);
			msg_reqservice.keyword =   fieldAt(array_str, 9);
			// A missing postscript index is caught and gives "".
			try{
				msg_reqservice.postscript =   array_str[10];

			}catch (Exception e){
				msg_reqservice.postscript ="";
			}
			// The amount is read the same way; a missing index gives "".
			String amount = "";
			try{
				amount =   array_str[11];

			}catch (Exception e){
				amount ="";
			}



			// The bill text lists the title, keyword, agent name and phone, client name and phone,
			// postscript, then the service_amount label, a space and the amount.
			StringBuilder sb_msg = new StringBuilder();
			sb_msg.append(mContext.getString(R.string.p_requestservicebill)).append("\n\n");
			sb_msg.append(mContext.getString(R.string.requestserviceitem)).append(msg_reqservice.keyword).append("\n\n");
			sb_msg.append(mContext.getString(R.string.requestservicedfwhkefu)).append(kefu_nickname).append("\n");
			sb_msg.append(mContext.getString(R.string.requestservicedtelphone)).append(kefu_user_tel).append("\n\n");
			sb_msg.append(mContext.getString(R.string.requestservicedclient)).append(msg_reqservice.nickname).append("\n");
			sb_msg.append(mContext.getString(R.string.requestservicedtelphone)).append(msg_reqservice.mobilephone).append("\n");
			sb_msg.append(mContext.getString(R.string.requestservicepostscript2)).append(msg_reqservice.postscript).append("\n\n");
			sb_msg.append(mContext.getString(R.string.service_amount)).append(" ").append(amount);
			// Converted by mainActivity.toMessageString at 20dp, as in the other composed rows.
			final SpannableString fullText = myApp.mainActivity.toMessageString(sb_msg.toString(), DisplayUtils.dip2px(mContext,20.0f));
			// The title opens the builder's text, so iindex is 0 and the span covers only the
			// title.
			int iindex = sb_msg.toString().indexOf(mContext.getString(R.string.p_requestservicebill));

			long nowtimes= System.currentTimeMillis();
			ForegroundColorSpan spanx = null;
			boolean ispaid = muserchatmsg.msgtext.contains("requestservice_bill_paid");
			// Same 24-hour rule as service responses (86,400,000 ms), with
			// requestservice_bill_paid as the marker.
			if((nowtimes-Long.parseLong(muserchatmsg.builddate))>(60*60*24*1000)|ispaid){
				//超过24小时或者已经支付的账单，显示灰色字体
				spanx = new ForegroundColorSpan(Color.parseColor("#8799a3"));
			}
			else{
				spanx = new ForegroundColorSpan(Color.parseColor("#F15A22"));
			}

			fullText.setSpan(spanx,iindex, mContext.getString(R.string.p_requestservicebill).length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.sender_msgtext.setText(fullText);
			if(muserchatmsg.receivertype.equals("2")) holder.sender_username.setText(muserchatmsg.sendernickname);
			else holder.sender_username.setText(muserchatmsg.sendername);//显示发送者昵称（备注名或者真实姓名，或者用户名）
			// No stored icon: the default picture shows and the sender is queued for loading.
			if (muserchatmsg.senderheadiconsmall == null) {
				holder.sender_headicon.setImageResource(R.drawable.default_user);
				holder.sender_headicon.setTag(0);

				ArrayList<String> newmembers = new ArrayList<String>();
				newmembers.add(muserchatmsg.senderid);
				myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);//置入列队下载
			} else {

				//从byte转BitMap，第二个参数为偏移量，0即是不偏移;第三个参数是length长度
				Bitmap bmp = BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall,
						0, muserchatmsg.senderheadiconsmall.length);//原始bmp;

				if(muserchatmsg.receivertype.equals("3")){
					//服务号发送的登记头像图标
					if(!myApp.mainActivity.is_kefu(muserchatmsg.senderid,muserchatmsg.senderfuwuhaoid)){
						holder.sender_headicon.setLocalImageBitmap(bmp,R.drawable.headicon_bgr);
					}
					else holder.sender_headicon.setLocalImageBitmap(bmp,R.drawable.headicon_bg);


				}
				else{
					holder.sender_headicon.setLocalImageBitmap(bmp,R.drawable.headicon_bg);
				}


				holder.sender_headicon.setTag(1);

			}


			//处理点击头像发送者事件
			/**构建手势识别监听器**/
			final GestureDetector gestureDetector_sh = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener() {

				public boolean onSingleTapConfirmed(MotionEvent e) {

					Log.w("sender_headicon","单击");
					HeadIcon_SingleTap(muserchat);
					return false;
				}

				public boolean onDoubleTap(MotionEvent e) {
					Log.w("sender_headicon","双击");
					HeadIcon_DoubleTap(muserchat);
					return false;
				}

				public void onLongPress(MotionEvent e) {
					//处理长按省略
					Log.w("sender_headicon","长按");

				}
			});

			holder.sender_headicon.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector_sh.onTouchEvent(event);
				}
			});

			holder.sender_headicon.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Log.w("sender_headicon","长按");
					HeadIcon_LongPress(muserchat);

					return true;
				}
			});

		} else {//来自别人的信息显示在左边

			// Received bill: the same composition on the receiver half.
			holder.receiver_view.setVisibility(View.VISIBLE);
			holder.sender_view.setVisibility(View.GONE);

			RequestService msg_reqservice = new RequestService();

			// Same field layout as on the sender half.
			String[] array_str = muserchatmsg.msgtext.split("\\$");
			String toid = fieldAt(array_str, 0);
			String kefu_nickname = fieldAt(array_str, 1);
			String kefu_user_id = fieldAt(array_str, 2);
			String kefu_user_tel = fieldAt(array_str, 3);
			msg_reqservice.senderid =  fieldAt(array_str, 4);
			msg_reqservice.nickname=  fieldAt(array_str, 5);
			msg_reqservice.areacode =   fieldAt(array_str, 6);
			msg_reqservice.mobilephone =   fieldAt(array_str, 7);
			msg_reqservice.builddate  =  fieldAt(array_str, 8);
			msg_reqservice.keyword =   fieldAt(array_str, 9);
			try{
				msg_reqservice.postscript =   array_str[10];

			}catch (Exception e){
				msg_reqservice.postscript ="";
			}
			String amount = "";
			try{
				amount =   array_str[11];

			}catch (Exception e){
				amount ="";
			}



			StringBuilder sb_msg = new StringBuilder();
			sb_msg.append(mContext.getString(R.string.p_requestservicebill)).append("\n\n");
			sb_msg.append(mContext.getString(R.string.requestserviceitem)).append(msg_reqservice.keyword).append("\n\n");
			sb_msg.append(mContext.getString(R.string.requestservicedfwhkefu)).append(kefu_nickname).append("\n");
			sb_msg.append(mContext.getString(R.string.requestservicedtelphone)).append(kefu_user_tel).append("\n\n");
			sb_msg.append(mContext.getString(R.string.requestservicedclient)).append(msg_reqservice.nickname).append("\n");
			sb_msg.append(mContext.getString(R.string.requestservicedtelphone)).append(msg_reqservice.mobilephone).append("\n");
			sb_msg.append(mContext.getString(R.string.requestservicepostscript2)).append(msg_reqservice.postscript).append("\n\n");
			sb_msg.append(mContext.getString(R.string.service_amount)).append(" ").append(amount);
			final SpannableString fullText = myApp.mainActivity.toMessageString(sb_msg.toString(), DisplayUtils.dip2px(mContext,20.0f));
			int iindex = sb_msg.toString().indexOf(mContext.getString(R.string.p_requestservicebill));

			long nowtimes= System.currentTimeMillis();
			ForegroundColorSpan spanx = null;
			boolean ispaid = muserchatmsg.msgtext.contains("requestservice_bill_paid");
			// Same grey or orange decision for the received copy.
			if((nowtimes-Long.parseLong(muserchatmsg.builddate))>(60*60*24*1000)|ispaid){
				//超过24小时或者已经支付的账单，显示灰色字体
				spanx = new ForegroundColorSpan(Color.parseColor("#8799a3"));
			}
			else{
				spanx = new ForegroundColorSpan(Color.parseColor("#F15A22"));
			}

			fullText.setSpan(spanx,iindex, mContext.getString(R.string.p_requestservicebill).length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.receiver_msgtext.setText(fullText);
			if(muserchatmsg.receivertype.equals("2")) holder.receiver_username.setText(muserchatmsg.sendernickname);
			else holder.receiver_username.setText(muserchatmsg.sendername);//显示发送者昵称（备注名或者真实姓名，或者用户名）
			if (muserchatmsg.senderheadiconsmall == null) {
				holder.receiver_headicon.setImageResource(R.drawable.default_user);
				holder.receiver_headicon.setTag(0);

				ArrayList<String> newmembers = new ArrayList<String>();
				newmembers.add(muserchatmsg.senderid);
				myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);//置入列队下载
			} else {

				//从byte转BitMap，第二个参数为偏移量，0即是不偏移;第三个参数是length长度
				Bitmap bmp = BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall,
						0, muserchatmsg.senderheadiconsmall.length);//原始bmp;

				if(muserchatmsg.receivertype.equals("3")){
					//服务号发送的登记头像图标
					if(!myApp.mainActivity.is_kefu(muserchatmsg.senderid,muserchatmsg.senderfuwuhaoid)){
						holder.receiver_headicon.setLocalImageBitmap(bmp,R.drawable.headicon_bgr);
					}
					else holder.receiver_headicon.setLocalImageBitmap(bmp,R.drawable.headicon_bg);


				}
				else{
					holder.receiver_headicon.setLocalImageBitmap(bmp,R.drawable.headicon_bg);
				}


				holder.receiver_headicon.setTag(1);


			}

			//处理点击头像发送者事件
			/**构建手势识别监听器**/
			final GestureDetector gestureDetector_rh = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener() {

				public boolean onSingleTapConfirmed(MotionEvent e) {

					Log.w("receiver_headicon","单击");
					HeadIcon_SingleTap(muserchat);
					return false;
				}

				public boolean onDoubleTap(MotionEvent e) {
					Log.w("receiver_headicon","双击");
					HeadIcon_DoubleTap(muserchat);
					return false;
				}

				public void onLongPress(MotionEvent e) {
					//处理长按省略
					Log.w("receiver_headicon","长按");

				}
			});

			holder.receiver_headicon.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector_rh.onTouchEvent(event);
				}
			});

			holder.receiver_headicon.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Log.w("receiver_headicon","长按");
					HeadIcon_LongPress(muserchat);

					return true;
				}
			});

		}

		return convertView;
	}


	 //*****************************************************************************************************************
	 //地图处理
	 //*****************************************************************************************************************
	 private void initMap(UserChatMsg vmuserchatmsg,MapView view_mMapView, double mmyLatitude,double mmyLongitude) {
		 // Sets up a small static map: no zoom buttons, compass, zoom or scroll gestures, a scale
		 // bar and one marker. It registers this adapter for camera and load events, requests a
		 // screenshot that replaces the placeholder thumbnail, and moves the camera to the
		 // message's coordinates.
		 UserChatMsg muserchatmsg=vmuserchatmsg;

			// getMap is called on a MapView whose onCreate already ran in setLocationMessage.
			AMap aMap = view_mMapView.getMap();
			aMap.setMapType(1);  //标准地图
			UiSettings obj_settings=aMap.getUiSettings();  //获取地图特征设置对象

			//隐藏缩放按钮
			aMap.getUiSettings().setZoomControlsEnabled(false); 

			obj_settings.setLogoPosition(0);  //把logo设置到左下角
			obj_settings.setCompassEnabled(false);  //隐藏指南针
			obj_settings.setZoomGesturesEnabled(false);  //禁用缩放手势
			obj_settings.setScrollGesturesEnabled(false); //禁用滑动手势
			obj_settings.setScaleControlsEnabled(true);  //显示比例尺

			//标记位置，取不到当前坐标时用默认坐标
			double mlongitude=116.4;
			double mlatitude=39.9;
			try
			{
				// The marker is placed from myApp.longitude and myApp.latitude, while the camera
				// below goes to the coordinates passed in. If either value is null or not a
				// number, the parse fails and the defaults above stay.
				mlongitude=Double.parseDouble(myApp.longitude);
				mlatitude=Double.parseDouble(myApp.latitude);
			}
			catch(Exception e)
			{}
			// anchor(0.5, 0.5) centers the marker icon on its point; the icon is decoded from the
			// marker resource on each call.
			MarkerOptions obj_MarkerOptions=new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
		  	                                 mContext.getResources(),R.drawable.marker)))
		  	.position(new LatLng(mlatitude, mlongitude));  

			//添加标记到地图
			aMap.addMarker(obj_MarkerOptions);

			 // The callbacks on this adapter only log or do nothing. They are registered on each
			 // map.
			 aMap.setOnCameraChangeListener(this);
			 aMap.setOnMapLoadedListener(this);

			 //截屏
			 final MapView mmapView= view_mMapView;
			 // When the SDK delivers the screenshot, it is saved into the message row and this
			 // MapView is destroyed. The MapView is captured in a final local for that reason.
			 aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
					@Override
					public void onMapScreenShot(Bitmap bitmap) {
						 	Log.e("地图截屏", "地图截屏");

					     	//将截图后的图片保存到数据库
							save_snapMapView(muserchatmsg,bitmap);
							// After onDestroy this MapView is no longer used; the reload that
							// follows shows the stored snapshot instead.
							mmapView.onDestroy();//清理地图
					}
				});

			// newLatLngZoom takes latitude first. The zoom level is 16.6.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mmyLatitude,mmyLongitude), 16.6f));
    }

    //把地图截屏保存进聊天表的msgblobsmall
    public void save_snapMapView(UserChatMsg userchatmsg,Bitmap snappicture)
    {
        UserChatMsg mUserChatMsg=userchatmsg;

    	// The snapshot is compressed as JPEG at quality 50, unlike the PNG placeholders written
    	// while binding.
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        snappicture.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        // The bytes go to the message object and, through
        // mainActivity.update_userchatmsg_msgblobsmall, to the database. The reload broadcast then
        // makes getView read the row again and show the picture instead of the map.
        mUserChatMsg.msgblobsmall= baos.toByteArray();
        myApp.mainActivity.update_userchatmsg_msgblobsmall(mUserChatMsg);
        sendChatTableViewNeedReloadData();
    }

    //地图加载完成
    @Override
    public void onMapLoaded() 
    {
    	// Required by AMap.OnMapLoadedListener; it only logs.
    	Log.w("地图加载完成", "地图加载完成");
    }

	/**
	 * Required by AMap.OnCameraChangeListener; it does nothing.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition)
	{
	}

	/**
	 * Required by the same interface; it does nothing.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition)
	{
	}

	 //获取某表情从本地数据库
    public byte[] ExpressionItem_getImage_from_wsemoji(String m_emojiid)
    {
    	// Returns the blob in column 6 of the matching wsemoji row, or null when no row matches or
    	// the blob is null. With several matches, the last readable blob wins.
    	byte[] mimgage_data=null;
    	Log.w("ExpressionItemCell_","getImage_from_wsemoji");
		// The query selects all columns, so column 6 depends on the column order of the wsemoji
		// table.
		Cursor fCursor=myApp.database.query("wsemoji", null, "emojiid=?", new String[]{m_emojiid}, null, null, null, null);  
  		// Each matching row is read in turn, and a later readable blob overwrites an earlier one.
  		while(fCursor.moveToNext())
  	    { 
  			  try
				{ 
  				   //读长度以跳过空的blob
  				   int blobdata_len=fCursor.getBlob(6).length;
  				   mimgage_data=fCursor.getBlob(6);
				}catch (Exception e) 
				{
				}
  	    }
    	// Closes the cursor before returning.
    	if (fCursor != null)
    			fCursor.close();

    	return mimgage_data;
    }

    //从服务器下载补充表情
    public void download_image_from_servr(final UserChatMsg userchatmsg)
    {
				// Fetches one emoji over plain HTTP from the server named by myApp.dbdir1, posting
				// dbdir1, the emoji id from msgtext and a fixed appversion. The first entry of
				// arr_wsemojis becomes a WsEmoji stored with mainActivity.save_WsEmoji, and a
				// reload broadcast lets the row find it in wsemoji.
				AsyncHttpClient uClient = new AsyncHttpClient();

				//下载表情的php
				String uasySaveUrl="http://"+myApp.dbdir1+"/wenotes/downloadmoji.php";

				// The emoji id again comes from m_ChatActivity.getemojiidfrommsgtext.
				RequestParams uparams = new RequestParams();
				uparams.put("dbdir1",myApp.dbdir1);
				uparams.put("emojiid",m_ChatActivity.getemojiidfrommsgtext(userchatmsg.msgtext));
				uparams.put("appversion","1.0.1");

				  Log.w("url",uasySaveUrl);
				JsonHttpResponseHandler uasyHttpResponseHandler =new JsonHttpResponseHandler()
			        {        
						@Override
			            public void onSuccess(int statusCode, Header[] headers,JSONObject response) 
						{
			            	super.onSuccess(statusCode,headers,response);
			            	// Only status 200 is processed; any other status just broadcasts a
			            	// reload.
			            	if(statusCode==200 )
			            	{
				            	try 
				            	{
									// returnstatus must be "YES". A missing key throws
									// JSONException, which is caught below and also ends in a
									// reload broadcast.
									if(response.getString("returnstatus").equals("YES"))
									{
									    JSONArray arr_wsemojis=null;
									    try
									    {
									       arr_wsemojis=response.getJSONArray("arr_wsemojis");
									    }
									    catch(Exception e)
									    {
									    }

									     // A missing arr_wsemojis broadcasts a reload, while an
									     // empty array returns without one.
									     if(arr_wsemojis!=null)
									     {
									    	 //只处理返回的第一个表情
									    	 if(arr_wsemojis.length()>0)
									    	 {
									    		 // Only entry 0 is used, even if the server returns
									    		 // more.
									    		 JSONObject dic=arr_wsemojis.getJSONObject(0);

									    		 //创建表情对象
									    		 WsEmoji obj_WsEmoji=new WsEmoji(null);

						    					 //表情对象赋值
						    					 if(!dic.getString("wsej_emojiid").equals("null"))
						    					    {obj_WsEmoji.emojiid=dic.getString("wsej_emojiid");}
						    					 else
						    						{obj_WsEmoji.emojiid="";} 

						    					 // Each field arrives as a string, and the literal
						    					 // text "null" stands for a missing value that
						    					 // becomes "" or 0. A missing key makes getString
						    					 // throw JSONException.
						    					 if(!dic.getString("wsej_emojiname").equals("null"))
						    					    {obj_WsEmoji.emojiname=dic.getString("wsej_emojiname");}
						    					 else
						    						{obj_WsEmoji.emojiname="";}

						    					 if(!dic.getString("wsej_type").equals("null"))
						    					    {obj_WsEmoji.type=dic.getString("wsej_type");}
						    					 else
						    						{obj_WsEmoji.type="";} 

						    					 if(!dic.getString("wsej_builddate").equals("null"))
						    					    {obj_WsEmoji.builddate=dic.getString("wsej_builddate");}
						    					 else
						    						{obj_WsEmoji.builddate="";} 

						    					 if(!dic.getString("wsej_orderid").equals("null"))   
						    					 {String wsejg_orderid=dic.getString("wsej_orderid");
						    					  // A non-numeric orderid makes parseInt throw
						    					  // NumberFormatException, which is not a
						    					  // JSONException and so is not caught by the handler
						    					  // below.
						    					  obj_WsEmoji.orderid=Integer.parseInt(wsejg_orderid);
						    					 }
						    					 else
						    						{obj_WsEmoji.orderid=0;} 

						    					 if(!dic.getString("wsej_emojiicon").equals("null"))
						    					    {
						    					    		 // Images arrive Base64-encoded. Base64.decode throws
						    					    		 // IllegalArgumentException on malformed input.
						    					    		 obj_WsEmoji.emojiicon=Base64.decode(dic.getString("wsej_emojiicon"), Base64.DEFAULT); 
						    					     } //图像
						    					 else
						    						{obj_WsEmoji.emojiicon=null;} 

						    					 if(!dic.getString("wsej_emojiiconsmall").equals("null"))
						    					    {
						    					    		 obj_WsEmoji.emojiiconsmall=Base64.decode(dic.getString("wsej_emojiiconsmall"), Base64.DEFAULT); 
						    					     } //图像
						    					 else
						    					    {
						    					    	 //加入缺省表情图
						    					    	 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_emoji_no);
						            	    				// Without a small icon, the default_emoji_no picture
						            	    				// is stored in its place as PNG bytes.
						            	    				ByteArrayOutputStream baos = new ByteArrayOutputStream();
						            	    				bit_default.compress(Bitmap.CompressFormat.PNG, 50, baos);
						            	    				byte[] photobyte_b= baos.toByteArray();
						            	    				obj_WsEmoji.emojiiconsmall=photobyte_b;
						    					     } //图像

						    					 if(!dic.getString("wsej_picsize").equals("null"))
						    					    {
						    					     obj_WsEmoji.picsize=dic.getString("wsej_picsize");
						    					    }
						    					 else
						    					    {obj_WsEmoji.picsize="";} 

						    					 if(!dic.getString("wsej_picsizesmall").equals("null"))
						    					    {
						    					    	obj_WsEmoji.picsizesmall=dic.getString("wsej_picsizesmall");
						    					     } 
						    					 else
						    					    {
						    					    	obj_WsEmoji.picsizesmall="";
						    					     } 

						    					 if(!dic.getString("wsej_bak0").equals("null"))
						    					    {obj_WsEmoji.bak0=dic.getString("wsej_bak0");}
						    					 else
						    						{obj_WsEmoji.bak0="";} 

						    					 if(!dic.getString("wsej_bak1").equals("null"))
						    					    {obj_WsEmoji.bak1=dic.getString("wsej_bak1");}
						    					 else
						    						{obj_WsEmoji.bak1="";} 

						    					 // type is set to "4" here, replacing the value read
						    					 // from the server.
						    					 obj_WsEmoji.type="4";  //类型
						    					 // After saving, a rebind of the row can find this
						    					 // emoji in wsemoji by its id.
						    					 myApp.mainActivity.save_WsEmoji(obj_WsEmoji);  //保存表情

						    					 //通知发送通知
						    					 sendChatTableViewNeedReloadData();
									    	 }
									      }
									      else
									      {
									    	  //通知发送通知
				    					      sendChatTableViewNeedReloadData();
									      }
									}
									else
									{
										//通知发送通知
				    					sendChatTableViewNeedReloadData();
									}

								} 
				            	catch (JSONException e1) 
								{ 
									 //通知发送通知
									sendChatTableViewNeedReloadData();
								}
			            	}
				            else
				            {
				            	//通知发送通知
				    			sendChatTableViewNeedReloadData();
				            }
			            }

						 @Override
				            public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) 
				            {
								//通知发送通知
		    			        sendChatTableViewNeedReloadData();
				            }
						 @Override
				            public void onFailure(int statusCode, Header[] headers,String string, Throwable throwable) 
				            {
								//通知发送通知
				    			sendChatTableViewNeedReloadData();
				            }
					};
				// post is asynchronous, so this method returns before any callback runs.
				uClient.post(uasySaveUrl, uparams, uasyHttpResponseHandler);
    }

    //从服务器下载msgblobsmall数据
    public void download_msgblobsmall_from_servr(final UserChatMsg userchatmsg)
    {
 		// Requests one message's small blob over HTTPS from the server named in bak3. It posts the
 		// lookup ids and echoes the message's own key fields as uI* parameters. The handler builds
 		// a new message only from the echoed uI* values, stores the blob or a per-type placeholder
 		// with mainActivity.update_userchatmsg_msgblobsmall, and broadcasts a reload.
 		AsyncHttpClient client = new AsyncHttpClient();

		//下载msgblobsmall的php
 		String uasySaveUrl="https://"+userchatmsg.bak3+"/wenotes/downloadmsgblobsmall.php";

		RequestParams params = new RequestParams();
		// For msgtype other than "1", the lookup uses the msg* fields and sends bak2 as dbdir1.
		// The URL itself is always built from bak3.
		if(userchatmsg.msgtype.equals("1"))  //pending信息类型，即接收到了没看的消息
		{
			//向下插入的消息直接从server上下载
			params.put("dbdir1",userchatmsg.bak3); //服务器地址
			params.put("wsucmsgid", userchatmsg.wsucmsgid);  //消息ID
			params.put("receiverid", userchatmsg.receiverid);  //接收者ID
			params.put("builddate", userchatmsg.builddate);  //消息建立时间
			params.put("senderid", userchatmsg.senderid);   //发送者ID
			params.put("receivertype",userchatmsg.receivertype);  //接收者类别
		}
		else
		{
			//发送的消息，已经在本地，此时应去对方服务器去下载
			params.put("dbdir1",userchatmsg.bak2); //服务器地址
			params.put("wsucmsgid", userchatmsg.msgid);  //消息ID
			params.put("receiverid", userchatmsg.msgrcid);  //接收者ID
			params.put("builddate", userchatmsg.msgbuilddate);  //消息建立时间
			params.put("senderid", userchatmsg.msgsdid);   //发送者ID
			params.put("receivertype",userchatmsg.msgrtype);  //接收者类别
		}

	    // The uI* values come back in the response and are the handler's only way to identify the
	    // message. If any is missing, getString throws and the handler only broadcasts.
	    params.put("uImsgtext",userchatmsg.msgtext);   
	    params.put("uIbak3",userchatmsg.bak3);   

	    params.put("uIwsucmsgid",  userchatmsg.wsucmsgid);   
	    params.put("uIreceiverid", userchatmsg.receiverid);   
	    params.put("uIbuilddate",  userchatmsg.builddate);   
	    params.put("uIsenderid",   userchatmsg.senderid);   
	    params.put("uIreceivertype", userchatmsg.receivertype);
	    params.put("uImsgcontenttype", userchatmsg.msgcontenttype);  //内容类型
	    params.put("uImsgexpire", userchatmsg.msgexpire);   
	    params.put("uImsgtext",userchatmsg.msgtext);   

		params.put("appversion","1.0.1");

		Log.w("url",uasySaveUrl);
		// Every handled outcome below, success or failure, ends with a reload broadcast.
		JsonHttpResponseHandler asyHttpResponseHandler =new JsonHttpResponseHandler()
	        {        
				@Override
	            public void onSuccess(int statusCode, Header[] headers,JSONObject response) 
	            {
	            	super.onSuccess(statusCode,headers,response);
	            	// Only status 200 is processed; any other status just broadcasts.
	            	if(statusCode==200 )
	            	{
		            	try 
		            	{
							// A returnstatus other than "YES" broadcasts without storing anything.
							if(response.getString("returnstatus").equals("YES"))
							{
								//用服务器返回的信息构造消息
								UserChatMsg mUserChatMsg=new UserChatMsg();

								// A new message object is built, so the row object that started
								// the request is not changed.
								mUserChatMsg.msgtext=response.getString("uImsgtext");   
								mUserChatMsg.bak3=response.getString("uIbak3");   
								mUserChatMsg.wsucmsgid=response.getString("uIwsucmsgid");  //消息ID
								mUserChatMsg.receiverid=response.getString("uIreceiverid");  //接收者ID
								mUserChatMsg.builddate=response.getString("uIbuilddate");  //消息建立时间
								mUserChatMsg.senderid=response.getString("uIsenderid");   //发送者ID
								mUserChatMsg.receivertype=response.getString("uIreceivertype");  //接收者类别
							    mUserChatMsg.msgcontenttype=response.getString("uImsgcontenttype");   
							    mUserChatMsg.msgexpire=response.getString("uImsgexpire");
							    mUserChatMsg.msgtext=response.getString("uImsgtext");

								// msgblobsmall given as the text "null" means the server has no
								// blob. Then msgexpire becomes "0", which hides the video play
								// icon, and a "no content" placeholder is stored. Otherwise
								// msgexpire becomes "1" and the Base64 bytes are used.
								if(!response.getString("msgblobsmall").equals("null"))
								{
								   mUserChatMsg.msgexpire="1";
								   mUserChatMsg.msgblobsmall=Base64.decode(response.getString("msgblobsmall"), Base64.DEFAULT);

								   // Bytes that decode to zero length also fall back to a
								   // placeholder chosen by content type: "8" location, "2" link,
								   // "3" picture, "5" video, "11" expression. Other types keep the
								   // empty array.
								   if(mUserChatMsg.msgblobsmall==null||mUserChatMsg.msgblobsmall.length==0)
									{
										//赋默认的图像
										if(mUserChatMsg.msgcontenttype.equals("8"))
										{
											//地图
											 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_location);
											 ByteArrayOutputStream baos = new ByteArrayOutputStream();
							        		 // Placeholders stored from here are JPEG at quality
							        		 // 50, while the ones written during binding are PNG.
							        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
							        		 byte[] photobyte_b= baos.toByteArray();
							        		 mUserChatMsg.msgblobsmall=photobyte_b; 
										}

										if(mUserChatMsg.msgcontenttype.equals("2"))
										{
											//网址
											 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_http);
											 ByteArrayOutputStream baos = new ByteArrayOutputStream();
							        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
							        		 byte[] photobyte_b= baos.toByteArray();
							        		 mUserChatMsg.msgblobsmall=photobyte_b; 
										}

										if(mUserChatMsg.msgcontenttype.equals("3"))
										{
											//图片
											 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_pic);
											 ByteArrayOutputStream baos = new ByteArrayOutputStream();
							        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
							        		 byte[] photobyte_b= baos.toByteArray();
							        		 mUserChatMsg.msgblobsmall=photobyte_b; 
										}

										if(mUserChatMsg.msgcontenttype.equals("5"))
										{
											//视频
											 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_video_a);
											 ByteArrayOutputStream baos = new ByteArrayOutputStream();
							        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
							        		 byte[] photobyte_b= baos.toByteArray();
							        		 mUserChatMsg.msgblobsmall=photobyte_b; 
										}

										if(mUserChatMsg.msgcontenttype.equals("11"))
										{
											//表情
											 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_emoji);
											 ByteArrayOutputStream baos = new ByteArrayOutputStream();
							        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
							        		 byte[] photobyte_b= baos.toByteArray();
							        		 mUserChatMsg.msgblobsmall=photobyte_b; 
										}
									}
								    //更新本地数据库中的msgblobsmall
								    myApp.mainActivity.update_userchatmsg_msgblobsmall(mUserChatMsg);
									//通知发送通知
								    sendChatTableViewNeedReloadData();
								}
								else
								{
									// The server has no blob: "no content" placeholders, and for
									// some types a changed msgtext.
									mUserChatMsg.msgexpire="0";

									if(mUserChatMsg.msgcontenttype.equals("8"))
									{
										//地图
										 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_location);
										 ByteArrayOutputStream baos = new ByteArrayOutputStream();
						        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
						        		 byte[] photobyte_b= baos.toByteArray();
						        		 mUserChatMsg.msgblobsmall=photobyte_b; 
									}
									if(mUserChatMsg.msgcontenttype.equals("2"))
									{
										//网址
										 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_http);
										 ByteArrayOutputStream baos = new ByteArrayOutputStream();
						        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
						        		 byte[] photobyte_b= baos.toByteArray();
						        		 mUserChatMsg.msgblobsmall=photobyte_b; 
									}
									if(mUserChatMsg.msgcontenttype.equals("3"))
									{
										//图片
										//图片变更jpeg
										 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_pic_no);
										 // For pictures the placeholder is default_pic_no, and
										 // msgtext becomes "jpeg".
										 ByteArrayOutputStream baos = new ByteArrayOutputStream();
						        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
						        		 byte[] photobyte_b= baos.toByteArray();
						        		 mUserChatMsg.msgblobsmall=photobyte_b;  
						        		 mUserChatMsg.msgtext="jpeg";
									}
									if(mUserChatMsg.msgcontenttype.equals("5"))
									{
										//视频
										 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_video_no);
										 ByteArrayOutputStream baos = new ByteArrayOutputStream();
						        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
						        		 byte[] photobyte_b= baos.toByteArray();
						        		 mUserChatMsg.msgblobsmall=photobyte_b;
						        		 // For videos, msgtext keeps everything before the first
						        		 // "&" and gains "&jpeg". Example: "clip&mp4" becomes
						        		 // "clip&jpeg", and "clip" without "&" also becomes
						        		 // "clip&jpeg".
						        		 int ampindex=mUserChatMsg.msgtext.indexOf("&");
						        		 String mmsgtext=ampindex>=0?mUserChatMsg.msgtext.substring(0,ampindex):mUserChatMsg.msgtext;   //设置为jpeg
						        		 mUserChatMsg.msgtext=mmsgtext+"&jpeg";
									}
									if(mUserChatMsg.msgcontenttype.equals("11"))
									{
										//表情
										 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_emoji);
										 ByteArrayOutputStream baos = new ByteArrayOutputStream();
						        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
						        		 byte[] photobyte_b= baos.toByteArray();
						        		 mUserChatMsg.msgblobsmall=photobyte_b;  
						        		 // For expressions, msgtext becomes "gif".
						        		 mUserChatMsg.msgtext="gif";
									}
									if(mUserChatMsg.msgcontenttype.equals("4"))
									{
										//语音
										//此时应该从资源文件中获得声音
										InputStream inputStream = mContext.getResources().openRawResource(R.raw.default_audio_no);
										int length = 0;
										try
										{
											length =inputStream.available();
										}
										catch(Exception eee)
										{ }
										// The buffer is sized by available() and filled with one
										// read. Errors are swallowed, leaving the buffer as far as
										// it was filled.
										byte[] buffer = new byte[length];
										try
										{
											inputStream.read(buffer);
											inputStream.close();
										}
										catch(Exception eeee)
										{}

										mUserChatMsg.msgblobsmall=buffer;   
										mUserChatMsg.msgtext="amr";
									}
								    //更新本地数据库中的msgblobsmall
								    myApp.mainActivity.update_userchatmsg_msgblobsmall(mUserChatMsg);
									//通知发送通知
								    sendChatTableViewNeedReloadData();
								}

							}
							else
							{
								 //通知发送通知
								sendChatTableViewNeedReloadData();
							}

						} 
		            	catch (JSONException e1) 
						{ 
							 //通知发送通知
							sendChatTableViewNeedReloadData();
						}
	            	}
		            else
		            {
		            	 //通知发送通知
		            	sendChatTableViewNeedReloadData();
		            }
	            }

				// Both failure callbacks also broadcast a reload. For rows that download while no
				// thumbnail is stored, the rebind finds none and starts the download again.
				@Override
	            public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) 
	            {
	            	 //通知发送通知
					sendChatTableViewNeedReloadData();
	            }
				@Override
	            public void onFailure(int statusCode, Header[] headers,String string, Throwable throwable) 
	            {
	            	 //通知发送通知
					sendChatTableViewNeedReloadData();
	            }

		};
		// post is asynchronous; the callbacks above run later.
		client.post(uasySaveUrl, params, asyHttpResponseHandler);
    }

	///////////////////////////////////////////////////////////////////////////////////////////////
	//通知UI更新ChatTableViewNeedReloadData
	public void sendChatTableViewNeedReloadData(){
		// Receivers match on the action string; the message extra is fixed text.
		// LocalBroadcastManager keeps the intent inside this process.
		Intent mIntent = new Intent("ChatTableViewNeedReloadData");
		// 通过Extra传数据
		mIntent.putExtra("message", "This is my message ChatTableViewNeedReloadData!");
		// The listener for this action, outside this adapter, is what triggers the list reload.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	public UserChatMsg getUserChatMsg(UserChatMsgID _msgid) {
		// Loads the full message for a key. It reads the wsuserchatmsg row matching all six key
		// fields, the sender's wsuser row for name and head icon, for group messages the
		// membership row, and for text in an encrypted chat the decrypted text. Returns null when
		// no message row matches, in which case getView leaves the row unfilled.
		UserChatMsg _msg = null;
		Cursor cur=null;
		try {
			// A null projection selects every column, so the indices below follow the table's
			// column order, and adding or reordering columns shifts them. A null key field makes
			// the query throw, because null bind arguments are rejected.
			cur = this.myApp.database.query("wsuserchatmsg",null,"wsucmsgid=? and senderid=? and receiverid=? and receivertype=? and builddate=? and bak3=?",new String[]{_msgid.wsucmsgid,_msgid.senderid,_msgid.receiverid,_msgid.receivertype,_msgid.builddate,_msgid.bak3},null,null,null,null);
			// If several rows match, each one overwrites _msg and the last is returned.
			while(cur.moveToNext()){
				_msg = new UserChatMsg();
				_msg.wsucmsgid = cur.getString(0);
				_msg.senderid = cur.getString(1);
				_msg.sendertype = cur.getString(2);
				_msg.senderqunid = cur.getString(3);
				_msg.senderfuwuhaoid = cur.getString(4);
				_msg.receiverid = cur.getString(5);
				_msg.receivertype = cur.getString(6);
				_msg.receiverqunid = cur.getString(7);
				_msg.receiverfuwuhaoid = cur.getString(8);
				_msg.msgtype = cur.getString(9);
				_msg.downloadnum = cur.getString(10);
				_msg.msgsource = cur.getString(11);
				_msg.msgcontenttype = cur.getString(12);
				_msg.msgexpire = cur.getString(13);
				_msg.builddate = cur.getString(14);
				_msg.receivernum = cur.getString(15);
				_msg.msgtext = cur.getString(16);
				// Column 17 (msgblob): reading the length throws for a NULL column, and the catch
				// turns that into null. For types other than videos ("5") the stored bytes go
				// through FileManager.readtFileData and its result is kept. An empty result
				// becomes null.
				try{
					int len= cur.getBlob(17).length;
					_msg.msgblob = cur.getBlob(17);
					// Video msgblob bytes are kept as stored.
					if(!_msg.msgcontenttype.equals("5")) {
						_msg.msgblob = FileManager.readtFileData(_msg.msgblob,mContext,myApp.isExistSDCard);
					}
					if(_msg.msgblob.length==0){_msg.msgblob=null;}

				}catch (Exception e) {
					_msg.msgblob = null;
				}
				// Column 18 (msgblobsmall) is read the same way, except that voice ("4") bytes are
				// kept as stored. A null here is what makes the bind methods show placeholders and
				// start downloads.
				try{
					int len= cur.getBlob(18).length;
					_msg.msgblobsmall = cur.getBlob(18);
					if(!_msg.msgcontenttype.equals("4")) {
						_msg.msgblobsmall = FileManager.readtFileData(_msg.msgblobsmall , mContext, myApp.isExistSDCard);
					}
					if(_msg.msgblobsmall.length==0){_msg.msgblobsmall=null;}
				}catch (Exception e){
					_msg.msgblobsmall = null;
				}
				_msg.msgsdid = cur.getString(19);
				_msg.msgrcid = cur.getString(20);
				_msg.msgbuilddate = cur.getString(21);
				_msg.msgid = cur.getString(22);
				_msg.msgstype = cur.getString(23);
				_msg.msgrtype = cur.getString(24);
				_msg.bak0 = cur.getString(25);
				_msg.bak1 = cur.getString(26);
				_msg.bak2 = cur.getString(27);
				_msg.bak3 = cur.getString(28);
			}
		}catch (SQLException e ) {
		}
		// Closes the message cursor before the next query reuses the variable.
		if(cur!=null) {cur.close();}
		if(_msg!=null) {
			// Defaults for a sender without a wsuser row: no head icon, so the rows request the
			// user, and an empty name.
			_msg.senderheadiconsmall = null;
			_msg.sendername = "";
			try {
				// With several wsuser rows for one id, the last one read sets the values.
				cur = this.myApp.database.query("wsuser",null,"userid=?",new String[]{_msg.senderid},null,null,null,null);
				while(cur.moveToNext()){
					try{
						int len= cur.getBlob(7).length;
						_msg.senderheadiconsmall = cur.getBlob(7);
						if(_msg.senderheadiconsmall.length==0){_msg.senderheadiconsmall=null;}
					}catch (Exception e) {
					}
					// Column 11 is the name and column 7 the small head icon; an empty icon blob
					// counts as none.
					_msg.sendername = cur.getString(11);
				}
			}catch (SQLException e ) {
			}
			if(cur!=null) {cur.close();}

			// Decides which half of the row is shown.
			if (_msg.senderid.equals(myApp.UserID)) {_msg.sender_is_me = true;} else {_msg.sender_is_me = false;}
			// Names show by default; only a group membership row can turn them off.
			_msg.showName = true;
			// showTime is copied from the key, so the owner of mList decides where time titles
			// appear.
			_msg.showTime = _msgid.showTime;
			// receivertype "2" marks group messages.
			if(_msg.receivertype.equals("2")) {
				try {
					// The membership row is looked up by myApp.UserID and the open chat's objid
					// from usermsglog.
					cur = this.myApp.database.query("wsuserqun",null,"userid=? and qunid=?",new String[]{myApp.UserID,myApp.usermsglog.objid},null,null,null,null);
					while(cur.moveToNext()){
						_msg.sendernickname = cur.getString(2);
						// An empty column 2 falls back to sendername, and when that is also empty
						// to the user_not_set string.
						if (_msg.sendernickname.equals("")){
							if(_msg.sendername.equals("")) {
								_msg.sendernickname = mContext.getString(R.string.user_not_set);
							} else {
								_msg.sendernickname = _msg.sendername;
							}
						}
						// Column 3 equal to "1" shows names; any other value hides them.
						if(cur.getString(3).equals("1")) {
							_msg.showName = true;
						} else {
							_msg.showName = false;
						}
					}
				}catch (SQLException e ) {
				}
				if(cur!=null) {cur.close();}
			}
			// Only text messages are decrypted. In a group chat (usermsglog.chattype "2") both the
			// group's and the member's jiamisw must be "1", and uq.miyao is the key. Otherwise
			// usermsglog.jiamisw "1" selects usermsglog.miyao. Decryption runs on every load, and
			// the stored text is left unchanged.
			if (_msg.msgcontenttype.equals("1")) {//if is texttype , direct decode
				boolean is_jiami = false;
				String encrypt_text = "";
				if (myApp.usermsglog.chattype.equals("2")) {
					// Needs m_ChatActivity, which returns the group and member settings for the
					// open chat.
					UserQun uq = m_ChatActivity.getUserQun_jiami_attribute(myApp.usermsglog.objid);
					if (uq.qun.jiamisw != null & uq.jiamisw != null) {
						if (uq.qun.jiamisw.equals("1") & uq.jiamisw.equals("1")) {
							is_jiami = true;
							encrypt_text = XOREncryptAndDecrypt.decrypt(_msg.msgtext, uq.miyao);
						}
					}
				} else {
					if (myApp.usermsglog.jiamisw != null) {
						if (myApp.usermsglog.jiamisw.equals("1")) {
							is_jiami = true;
							encrypt_text = XOREncryptAndDecrypt.decrypt(_msg.msgtext, myApp.usermsglog.miyao);
						}
					}
				}
				// Only an encrypted chat replaces msgtext; in other chats the stored text is shown
				// as is.
				if (is_jiami) {
					_msg.msgtext = null;
					_msg.msgtext = encrypt_text;
				}
			}
			// index_pic is carried from the key to the loaded message.
			_msg.index_pic = _msgid.index_pic;
		}
		return _msg;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void sendSMS(String phoneNumber,String message) {
		// Opens the messaging app through an smsto: URI, with the text in the sms_body extra.
		// Nothing is sent from here.
		Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
		Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
		intent.putExtra("sms_body", message);
		m_ChatActivity.startActivity(intent);
	}
	public void dialPhoneNumber(String phoneNum){
		// ACTION_DIAL opens the dialer with the number filled in and places no call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNum));
		// resolveActivity returns null when no app handles the intent, and then nothing starts
		// instead of an ActivityNotFoundException being thrown.
		if(intent.resolveActivity(m_ChatActivity.getPackageManager()) != null){
			m_ChatActivity.startActivity(intent);
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    public void HeadIcon_SingleTap(UserChatMsg userchatmsg) {
        // The anonymous listeners in the bind methods reach ChatActivity through these forwarders.
        // Each one reads m_ChatActivity at the moment the gesture happens.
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

    /**
     * The two-argument form also passes the tapped view; only voice rows use it.
     */
    public void Message_SingleTap(UserChatMsg userchatmsg,View v) {
        m_ChatActivity.Message_SingleTap(userchatmsg,v);
    }

    public void Message_onDoubleTap(UserChatMsg userchatmsg){
        m_ChatActivity.Message_onDoubleTap(userchatmsg);
    }
    /**
     * Long presses on a message pass the view that was pressed.
     */
    public void Message_LongPress(UserChatMsg userchatmsg,View v) {
        m_ChatActivity.Message_LongPress(userchatmsg,v);
    }

    /**
     * Frees the bitmap behind the view at once instead of waiting for the garbage collector. Only
     * views tagged 1 (a bitmap made for the row) are freed; tag 0 marks a shared resource picture,
     * and drawables that are not BitmapDrawable are skipped. Once the bitmap is
     * recycled, the view must get a new drawable before it is drawn again; drawing a recycled
     * bitmap throws.
     */
    public void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null)
            return;
        // Integer.valueOf(1).equals works because setTag(1) autoboxes to an Integer. A view whose
        // tag is null, 0 or any other object is left alone.
        if (!Integer.valueOf(1).equals(imageView.getTag()))
            return;
        Drawable drawable = imageView.getDrawable();
        // Only a BitmapDrawable exposes a bitmap to recycle.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDraw = (BitmapDrawable) drawable;
            Bitmap bmp = bmpDraw.getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                // System.gc is only a request to the runtime, not an immediate collection.
                System.gc();
                Log.w("releaseImageViewResouce","bitmap");
            }
        }
    }

}
