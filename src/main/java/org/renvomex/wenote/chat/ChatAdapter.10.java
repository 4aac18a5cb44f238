package org.renvomex.wenote.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import org.renvomex.wenote.contacts.fuwuhao.RequestServiceMini;

/**
 * Supplies chat rows to the list. It also listens for map camera and map-load events.
 */
public class ChatAdapter extends BaseAdapter implements AMap.OnCameraChangeListener, AMap.OnMapLoadedListener {

    private Context mContext;
    public App myApp;
    public ChatActivity m_ChatActivity;

    //=====================请求服务消息cell=====================
    public static class VH_RequestServiceMessageCell {
        public TextView timetitle;
        public RelativeLayout receiver_view;
        public NoReferenceImageView receiver_headicon;
        public TextView receiver_username;
        public AutoLinkTextView receiver_msgtext;
        public RelativeLayout sender_view;
        public NoReferenceImageView sender_headicon;
        public TextView sender_username;
        public AutoLinkTextView sender_msgtext;
        public ProgressBar sender_Indicator;
    }
    /**
     * Binds a service-request message into a row, either inflating a new view or reusing
     * convertView. It shows the sender bubble when sender_is_me and the receiver bubble otherwise,
     * and rebuilds the text from the dollar-separated msgtext.
     */
    public View setRequestServiceMessage(View convertView, VH_RequestServiceMessageCell holderview, final UserChatMsg userchatmsg){
        boolean issetag = false;
        if (convertView == null) {
            issetag = true;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_requestservice_item, null);
        }
        //时间标题
        holderview.timetitle = convertView.findViewById(R.id.timetitle);
        // builddate must be a numeric string; anything else throws NumberFormatException and the
        // row is not built.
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
        releaseImageViewResouce(holderview.sender_headicon);

        //释放文本链接相应
        holderview.receiver_msgtext.setOnTouchListener(null);
        holderview.receiver_msgtext.setOnLongClickListener(null);
        holderview.sender_msgtext.setOnTouchListener(null);
        holderview.receiver_msgtext.setOnLongClickListener(null);
        //设置标签拦截颜色
        holderview.receiver_msgtext.enableUnderLine();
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
                    // The number is copied into a final local so the anonymous permission callback
                    // can capture it. Dialling happens only after CALL_PHONE is granted.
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
                // Returning false leaves the event unconsumed, so the tap still reaches the text
                // view.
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
                // A long press is only logged here; the real handling is in the
                // OnLongClickListener, so it does not fire twice.
                Log.w("receiver_msgtext","长按");
            }
        });
        holderview.receiver_msgtext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned as is. When it reports false, the TextView
                // still processes the event, which is what lets the link taps and the
                // OnLongClickListener below fire.
                return gestureDetector_r.onTouchEvent(event);
            }
        });
        //长按监听
        holderview.receiver_msgtext.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.w("receiver_msgtext","长按");
                Message_LongPress(userchatmsg, v);
                // Returning true consumes the long click, so no plain click follows it.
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
        // The holder is attached only to a freshly inflated view; a recycled convertView keeps the
        // tag it already has. The holder fields are looked up again on every call either way.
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
                holderview.sender_Indicator.setVisibility(View.VISIBLE);
            } else {
                holderview.sender_Indicator.setVisibility(View.GONE);
            }
            holderview.receiver_view.setVisibility(View.GONE);
            holderview.sender_view.setVisibility(View.VISIBLE);
            //服务请求消息
            RequestServiceMini mRequestServiceMini = new RequestServiceMini();
            // Fields are split on a literal dollar sign; the backslashes are needed because split
            // takes a regex and a bare $ would match only the end of the text. Java's split drops
            // trailing empty fields, so "d$k$x$" yields three parts and postscript is never
            // assigned.
            String[] array_str = userchatmsg.msgtext.split("\\$");
            // Fields go by position: 0 builddate, 1 keyword, 2 senderdbdir1, 3 postscript.
            // Anything after the fourth field is ignored, and a shorter message leaves the later
            // fields unset.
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
            // Without this, string concatenation would print the word "null" after the postscript
            // label when the message has fewer than four fields.
            if(mRequestServiceMini.postscript==null){
                mRequestServiceMini.postscript = "";
            }
            //生成消息
            String str =  mContext.getString(R.string.requestservice)+
                    "\n\n"+mContext.getString(R.string.requestserviceitem)+mRequestServiceMini.keyword+"\n"+
                    mContext.getString(R.string.requestservicepostscript2)+mRequestServiceMini.postscript;
            // The size argument is 20dp converted to pixels, e.g. 60 px on a density-3 screen.
            SpannableString strr = myApp.mainActivity.toMessageString(str,DisplayUtils.dip2px(mContext, 20.0F));
            //高亮显示“服务请求”
            int index = str.indexOf(mContext.getString(R.string.requestservice));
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
                holderview.sender_headicon.setImageResource(R.drawable.default_user);
                holderview.sender_headicon.setTag(0);
                ArrayList<String> newmembers = new ArrayList<>();
                newmembers.add(userchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            } else {
                // decodeByteArray returns null when the bytes are not a decodable image.
                Bitmap mbmp = BitmapFactory.decodeByteArray(userchatmsg.senderheadiconsmall, 0, userchatmsg.senderheadiconsmall.length);
                // For receiver type "3", a sender that is_kefu does not recognise gets the
                // headicon_bgr background; all other cases use headicon_bg.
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
                    // Returning false leaves the event unconsumed, so the head icon's long-click
                    // listener can still fire.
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
            holderview.sender_view.setVisibility(View.GONE);
            //服务请求消息
            RequestServiceMini mRequestServiceMini = new RequestServiceMini();
            // Same positional parse as the sender branch: builddate, keyword, senderdbdir1,
            // postscript, split on a literal dollar sign.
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
            SpannableString strr = myApp.mainActivity.toMessageString(str,DisplayUtils.dip2px(mContext, 20.0F));
            //高亮显示“服务请求”
            int index = str.indexOf(mContext.getString(R.string.requestservice));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#F15A22"));
            strr.setSpan(colorSpan,index,mContext.getString(R.string.requestservice).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // indexOf returns the first match, so if the keyword or postscript contains the hint
            // text, that earlier occurrence gets coloured instead of the hint appended at the end.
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
}
