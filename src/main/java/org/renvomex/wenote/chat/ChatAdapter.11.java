package org.renvomex.wenote.chat;

import android.Manifest;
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
import org.renvomex.wenote.contacts.fuwuhao.RequestService;

public class ChatAdapter extends BaseAdapter implements AMap.OnCameraChangeListener,
        AMap.OnMapLoadedListener {

    private Context mContext;
    public App myApp;
    public ChatActivity m_ChatActivity;



    //请求服务响应
    public static class VH_RsResponseMessageCell {
        public TextView timetitle;

        public NoReferenceImageView receiver_headicon;
        public RelativeLayout receiver_view;
        public TextView receiver_username;
        public AutoLinkTextView receiver_msgtext;

        public ProgressBar sender_Indicator;
        public RelativeLayout sender_view;
        public NoReferenceImageView sender_headicon;
        public TextView sender_username;
        public AutoLinkTextView sender_msgtext;
    }

    /**
     * Builds one request-service response row. Views are looked up again on every call, so this
     * works whether or not holder came from the recycled view's tag. The tag is written only when
     * a new view is inflated.
     */
    public View setRsResponseMessage(View convertView, VH_RsResponseMessageCell holder, final UserChatMsg muserchatmsg) {
        boolean issetag = false;
        if (convertView == null) {
            issetag = true;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_rsresponse_item, null);
        }

        holder.timetitle = (TextView) convertView.findViewById(R.id.timetitle);
        // builddate must be a decimal millisecond timestamp. Long.parseLong throws
        // NumberFormatException on anything else, including null or "".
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


        // Runs before either head icon is given a new image further down.
        releaseImageViewResouce(holder.receiver_headicon);
        releaseImageViewResouce(holder.sender_headicon);

        // A recycled row still carries the previous message's listeners. They are dropped here
        // before this message's listeners are attached below.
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
        holder.receiver_msgtext.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                Log.w("接收文本点击=", autoLinkMode.toString() + "  " + matchedText);
                // Link modes are compared by their toString text. A URL opens HttpActivity with
                // the matched text as mUrl.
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
                    // The call is only placed through the superPermission callback passed to
                    // checkPermission together with CALL_PHONE.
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


        // Every gesture callback below captures this message, so taps act on the message bound at
        // this call, not on whatever the view shows later.
        final UserChatMsg mUserChatMsg = muserchatmsg;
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

        // The detector's result is returned as is. When it is false, the TextView still handles
        // the event itself, which keeps its link clicks and the long-click listener below working.
        holder.receiver_msgtext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector_r.onTouchEvent(event);
            }
        });
        // Long press is acted on here, not in the detector's onLongPress, which only logs.
        // Returning true consumes the long click.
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


        // The holder is attached only to a newly inflated view. A reused view keeps the tag it
        // already has.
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
            // A wsucmsgid containing "nosend" marks a message not yet sent, and the progress
            // indicator stays visible for it.
            if (muserchatmsg.wsucmsgid.contains("nosend")) {
                holder.sender_Indicator.setVisibility(View.VISIBLE);
            } else {
                holder.sender_Indicator.setVisibility(View.GONE);
            }
            holder.receiver_view.setVisibility(View.GONE);
            holder.sender_view.setVisibility(View.VISIBLE);

            RequestService muserrs=new RequestService();
            // The '$' has to be escaped because split takes a regex, where a bare '$' is the end
            // anchor. split also drops trailing empty strings, so a message whose last fields are
            // empty gives a shorter array; fieldAt covers that by returning "".
            String[] array_str = muserchatmsg.msgtext.split("\\$");

            // Field order in msgtext: 0 to 4 are fuwuhao_kefu name, nickname, user id, tel and
            // head icon, 5 is response_mobilephone, 6 to 20 are the request fields, 22 is keyword,
            // 23 is senderdbdir1 and 24 is postscript. Index 21 is not read.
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
                // The postscript is the last field. Any '$' inside it splits it further, and only
                // the text up to its first '$' is kept. A missing field falls back to "" through
                // the catch.
                muserrs.postscript = array_str[24];
            } catch (Exception e) {
                muserrs.postscript = "";
            }

            // The response heading must stay first in mp, because the colour span below is placed
            // using its position.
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
            // The marker is matched anywhere in the raw msgtext, not in one particular field.
            boolean is_over = muserchatmsg.msgtext.contains("requestservice_is_over");
            // Both sides are always evaluated because this is '|', not '||', so builddate is
            // parsed even when is_over is true. The window is 1000*60*60*24 = 86,400,000 ms (24
            // hours), which fits in an int. An older or finished request gets #8799a3, a newer
            // open one gets #F15A22.
            if ((nowtime - Long.parseLong(muserchatmsg.builddate)) > (1000 * 60 * 60 * 24) | is_over) {
                colorSpan = new ForegroundColorSpan(Color.parseColor("#8799a3"));
            } else {
                colorSpan = new ForegroundColorSpan(Color.parseColor("#F15A22"));
            }
            // The heading is the first text in mp, so index is 0 here and the span runs from 0 to
            // the heading's length. If anything is ever put before the heading in mp, the end
            // value must become index plus length.
            obSpannableString.setSpan(colorSpan, index, mContext.getString(R.string.p_requestserviceresponse).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.sender_msgtext.setText(obSpannableString);


            // For receivertype "2" the sender's nickname is shown, otherwise the sender name.
            if(muserchatmsg.receivertype.equals("2")) {
                holder.sender_username.setText(muserchatmsg.sendernickname);
            }else{
                holder.sender_username.setText(muserchatmsg.sendername);
            }

            // With no cached icon, the default image is shown with tag 0 and a user-data load is
            // started for this sender, so a later render can show the real icon.
            if (muserchatmsg.senderheadiconsmall == null) {
                holder.sender_headicon.setImageResource(R.drawable.default_user);
                holder.sender_headicon.setTag(0);
                //搜索这个用户信息，以便在下次遇到这个用户时有数据(包括头像)展示
                ArrayList<String> newmembers =new ArrayList<String>();
                newmembers.add(muserchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            } else {
                // decodeByteArray returns null when the bytes are not a decodable image.
                Bitmap mbmp = BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall, 0, muserchatmsg.senderheadiconsmall.length);
                // For receivertype "3", senders that is_kefu does not match get the headicon_bgr
                // background. Every other case uses headicon_bg.
                if(muserchatmsg.receivertype.equals("3")) {
                    if(!myApp.mainActivity.is_kefu(muserchatmsg.senderid,muserchatmsg.senderfuwuhaoid)) {
                        holder.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bgr);
                    }else{
                        holder.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                    }
                }else{
                    holder.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                }
                // Tag 1 means a decoded icon was set, and tag 0 means the default image was set.
                holder.sender_headicon.setTag(1);
            }

            // Head-icon gestures: single and double tap go through the detector, while long press
            // is handled by the long-click listener below.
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
            holder.receiver_view.setVisibility(View.VISIBLE);
            holder.sender_view.setVisibility(View.GONE);

            // This branch repeats the parsing and text building of the sender branch for the
            // receiver views. Any change to the field layout or to the text must be made in both
            // places.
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
     * Returns "" for any index past the end, so a short or truncated msgtext gives empty fields
     * instead of throwing. It never returns null for indexes inside the array unless the array
     * itself holds null.
     */
    private static String fieldAt(String[] fields, int i) {
        return i < fields.length ? fields[i] : "";
    }

}
