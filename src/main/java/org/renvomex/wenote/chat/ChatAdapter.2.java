package org.renvomex.wenote.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import java.util.ArrayList;
import org.renvomex.utils.DisplayUtils;
import org.renvomex.utils.NoReferenceImageView;
import org.renvomex.utils.StringUtils;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.chat.chathttp.HttpActivity;

/**
 * List adapter for the chat screen. setTextMessage builds the row for a plain text message.
 */
public class ChatAdapter extends BaseAdapter  implements AMap.OnCameraChangeListener, AMap.OnMapLoadedListener {

    //定义变量空间
    private Context mContext;
    /**
     * Gives access to mainActivity for message formatting, head-icon frames and user loading.
     */
    public App myApp;

    public ChatActivity m_ChatActivity ;

    /**
     * Holder for the text message row. Its fields are reassigned on every setTextMessage call.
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
     * Binds one text message into a row. A null view is inflated fresh, and a non-null view is
     * reused as is. Every child is looked up again on each call, so the holder always points into
     * the view being returned, whatever view it came with.
     */
    public View setTextMessage(View view, VH_TextMessageCell holder,final UserChatMsg muserchatmsg) {
        boolean issetag=false;
        // Inflated with no parent, so the root layout params in msg_text_item are not applied
        // against a parent here. Only a freshly inflated view gets the holder set as its tag
        // below.
        if (view == null) {
            issetag =true;
            view = LayoutInflater.from(mContext).inflate(R.layout.msg_text_item, null);


        }
        //添加时间等级
        holder.timetitle=view.findViewById(R.id.timetitle);
        // builddate must be a decimal long. A null or non-numeric value makes Long.parseLong throw
        // NumberFormatException and the row is not built.
        long betime=Long.parseLong(muserchatmsg.builddate);
        String shuzi= StringUtils.distanceTimeWithBeforeTime(mContext,betime);
        holder.timetitle.setText(shuzi);

        holder.receiver_view =  view.findViewById(R.id.receiver_view);
        holder.receiver_headicon =  view.findViewById(R.id.receiver_headicon);
        holder.receiver_username =  view.findViewById(R.id.receiver_username);
        holder.receiver_msgtext =  view.findViewById(R.id.receiver_msgtext);

        holder.sender_view =  view.findViewById(R.id.sender_view);
        holder.sender_headicon = view.findViewById(R.id.sender_headicon);
        holder.sender_username =  view.findViewById(R.id.sender_username);
        holder.sender_msgtext = view.findViewById(R.id.sender_msgtext);
        holder.sender_Indicator=   view.findViewById(R.id.sender_Indicator);


        // Runs before either branch assigns a new head icon, so it acts on whatever the reused row
        // was showing.
        releaseImageViewResouce( holder.receiver_headicon);
        releaseImageViewResouce( holder.sender_headicon);

        holder.receiver_msgtext.setOnTouchListener(null);
        holder.receiver_msgtext.setOnLongClickListener(null);

        holder.sender_msgtext.setOnTouchListener(null);
        holder.receiver_msgtext.setOnLongClickListener(null);



        holder.receiver_msgtext.enableUnderLine();

        // Both text views get the same link modes and the same color. Only URL and phone matches
        // lead to an action; hashtag, email and mention matches are styled, but a click on them
        // only logs.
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

       holder.receiver_msgtext.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, final String matchedText) {
                //handle clicks here
                Log.w("接收文本点击=",autoLinkMode.toString()+"  "+matchedText );
                // The mode is matched by substring of its name, not by enum identity.
                if(autoLinkMode.toString().contains(AutoLinkMode.MODE_URL.toString())) {
                    Log.w("打开链接=",matchedText);
                    Intent browserIntent = new Intent();
                    // HttpActivity gets the mode name under "mtitle" and the matched link under
                    // "mUrl".
                    browserIntent.putExtra("mtitle",AutoLinkMode.MODE_URL.toString());
                    browserIntent.putExtra("mUrl",matchedText);
                    browserIntent.setClass(mContext,HttpActivity.class);
                    mContext.startActivity(browserIntent);
                }

                if(autoLinkMode.toString().contains(AutoLinkMode.MODE_PHONE.toString())) {
                    Log.w("拨打电话=",matchedText);
                    final String mobilephone=matchedText;
                    // The number is dialled only from the superPermission callback, so nothing is
                    // dialled unless checkPermission calls back for CALL_PHONE. m_ChatActivity
                    // must be set before a phone link is tapped.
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
                Log.w("receiver_msgtext", "长按");
            }

        });

        // The detector's result is returned, and for a SimpleOnGestureListener that is false on
        // the initial down event. The view's own touch handling therefore still runs, which is
        // what keeps link clicks and the long-click listener below working.
        holder.receiver_msgtext.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return gestureDetector_r.onTouchEvent(event);
            }
        });

        // Long press is acted on here and not in the detector's onLongPress, which only logs.
        // Returning true consumes the long press.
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
            view.setTag(holder);
        }


        // showTime and showName come from the message itself; this method does not compute them.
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



        // Both halves live in one layout. Exactly one of receiver_view and sender_view is visible
        // for each message.
        if (muserchatmsg.sender_is_me) {

            //显示发送圆弧
            if (muserchatmsg.wsucmsgid.contains("nosend")) {
                holder.sender_Indicator.setVisibility(View.VISIBLE);
            } else {
                holder.sender_Indicator.setVisibility(View.GONE);
            }
            //显示发送圆弧



            holder.receiver_view.setVisibility(View.GONE);
            holder.sender_view.setVisibility(View.VISIBLE);

            // The 20 dp size is converted to pixels for the current screen before formatting the
            // text.
            holder.sender_msgtext.setText(myApp.mainActivity.toMessageString(muserchatmsg.msgtext,DisplayUtils.dip2px(mContext,20)));

            // Receiver type "2" shows sendernickname; every other value shows sendername.
            if (muserchatmsg.receivertype.equals("2"))
                holder.sender_username.setText(muserchatmsg.sendernickname);
            else
                holder.sender_username.setText(muserchatmsg.sendername);



            // With no small icon, the default picture is shown, tag 0 is set and a load is
            // requested for this sender alone. Every bind of such a row repeats the request for as
            // long as the icon stays null.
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
                // decodeByteArray returns null for bytes it cannot decode, and that null is passed
                // on as the bitmap. Tag 1 marks a row whose icon came from the message bytes.
                Bitmap  mbmp=  BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall, 0,muserchatmsg.senderheadiconsmall.length);
                // For receiver type "3" the frame is headicon_bgr unless is_kefu is true for this
                // sender and senderfuwuhaoid. All other types use headicon_bg.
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
            holder.sender_headicon.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return gestureDetector_sh.onTouchEvent(event);
                }
            });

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
            // This mirrors the sender branch but fills the receiver half. The sender indicator is
            // not touched here.
            holder.receiver_view.setVisibility(View.VISIBLE);
            holder.sender_view.setVisibility(View.GONE);

            holder.receiver_msgtext.setText(myApp.mainActivity.toMessageString(muserchatmsg.msgtext,DisplayUtils.dip2px(mContext,20)));

            if (muserchatmsg.receivertype.equals("2"))
                holder.receiver_username.setText(muserchatmsg.sendernickname);
            else
                holder.receiver_username.setText(muserchatmsg.sendername);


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

}
