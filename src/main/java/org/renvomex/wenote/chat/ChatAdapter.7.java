package org.renvomex.wenote.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import org.renvomex.utils.GjUtils;
import org.renvomex.utils.NoReferenceImageView;
import org.renvomex.utils.StringUtils;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

/**
 * List adapter for the chat screen. Each row's views are bound from a UserChatMsg.
 */
public class ChatAdapter extends BaseAdapter  implements AMap.OnCameraChangeListener, AMap.OnMapLoadedListener{

    private Context mContext;
    public App myApp;


        /**
         * Holds the views of one link-message row. The layout contains both a receiver half and a
         * sender half, and every bind shows exactly one of them.
         */
        public static class VH_HttpMessageCell {
        public TextView timetitle;
        public RelativeLayout receiver_view;
        public NoReferenceImageView receiver_headicon;
        public TextView receiver_username;
        public RelativeLayout receiverview;
        public TextView receiver_chathttptitlelabel;
        public TextView receiver_chathttpsubtitlelabel;
        public RoundCornerImageView receiver_subItemIcon;
        public RelativeLayout sender_view;
        public NoReferenceImageView sender_headicon;
        public TextView sender_username;
        public RelativeLayout senderview;
        public TextView sender_chathttptitlelabel;
        public TextView sender_chathttpsubtitlelabel;
        public RoundCornerImageView sender_subItemIcon;
        public ProgressBar receiver_Indicator;
        public ProgressBar sender_Indicator;
        public ProgressBar sender_sendIndicator;
    }

    /**
     * Binds a link message into a row, inflating a new row when convertView is null. The views are
     * looked up again on every call, so a recycled row is fully refreshed. Returns the bound view.
     */
    public View setHttpMessage(View convertView, VH_HttpMessageCell vh, UserChatMsg userchatmsg) {
        boolean issetag = false;
        if (convertView == null) {
            issetag = true;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_http_item, null);
        }
        vh.timetitle = (TextView) convertView.findViewById(R.id.timetitle);
        // builddate must hold a number (a time value); a null or non-numeric string throws
        // NumberFormatException here.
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


        // Called on all four image views before new bitmaps or resources are assigned below.
        releaseImageViewResouce(vh.receiver_headicon);
        releaseImageViewResouce(vh.sender_headicon);

        releaseImageViewResouce(vh.receiver_subItemIcon);
        releaseImageViewResouce(vh.sender_subItemIcon);

        // A recycled row still carries listeners bound to its previous message; they are cleared
        // and then rebuilt for this message.
        vh.receiverview.setOnTouchListener(null);
        vh.receiverview.setOnLongClickListener(null);
        vh.senderview.setOnTouchListener(null);
        vh.senderview.setOnLongClickListener(null);

        // Final copy so the anonymous listeners below can capture this message.
        final UserChatMsg muserchatmsg=userchatmsg;
        // onSingleTapConfirmed fires only after the double-tap timeout passes, so a single tap is
        // reported with a short delay and never alongside a double tap.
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
        // The detector returns false for the down event, so the view's own touch handling still
        // runs. That handling fires the long-click listener below; the detector's onLongPress only
        // logs.
        vh.receiverview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector_r.onTouchEvent(event);
            }
        });
        // Returning true consumes the long press, so no click follows it.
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

        // The holder is attached only to freshly inflated rows; recycled rows keep the tag they
        // already have.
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
            Bitmap bmp = BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.default_pic);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 50 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 50, stream);
            muserchatmsg.msgblobsmall = stream.toByteArray();
            vh.senderview.setTag(0);
            vh.receiverview.setTag(0);
            vh.sender_Indicator.setVisibility(View.VISIBLE);
            vh.receiver_Indicator.setVisibility(View.VISIBLE);
            // The spinners stay visible for this bind; the real preview arrives through the
            // download.
            download_msgblobsmall_from_servr(muserchatmsg);
        }else{
            vh.sender_Indicator.setVisibility(View.GONE);
            vh.receiver_Indicator.setVisibility(View.GONE);
            vh.senderview.setTag(1);
            vh.receiverview.setTag(1);
        }

        if(muserchatmsg.sender_is_me){
            // A message id containing "nosend" marks a message that has not been sent yet, which
            // shows the send spinner.
            if(muserchatmsg.wsucmsgid.contains("nosend")){
                vh.sender_sendIndicator.setVisibility(View.VISIBLE);
            }else{
                vh.sender_sendIndicator.setVisibility(View.GONE);
            }
            // Only the sender half is shown for the user's own messages.
            vh.receiver_view.setVisibility(View.GONE);
            vh.sender_view.setVisibility(View.VISIBLE);
            vh.sender_chathttptitlelabel.setText(GjUtils.get_chathttptitle(muserchatmsg.msgtext));
            vh.sender_chathttpsubtitlelabel.setText(GjUtils.get_chathttpsubtitle(muserchatmsg.msgtext));
            Bitmap bmp = BitmapFactory.decodeByteArray(muserchatmsg.msgblobsmall, 0, muserchatmsg.msgblobsmall.length);
            vh.sender_subItemIcon.setImageBitmap(bmp);
            // receivertype "2" shows the sender's nickname; every other type shows sendername.
            if(muserchatmsg.receivertype.equals("2")){
                vh.sender_username.setText(muserchatmsg.sendernickname);
            }else{
                vh.sender_username.setText(muserchatmsg.sendername);
            }

            // Without a cached avatar, a default is shown and tagged 0. A user-data load for this
            // sender is requested on every bind while the avatar stays null.
            if(muserchatmsg.senderheadiconsmall==null){
                vh.sender_headicon.setImageResource(R.drawable.default_user);
                vh.sender_headicon.setTag(0);
                ArrayList<String> newmembers=new ArrayList<String>();
                newmembers.add(muserchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            }else{
                Bitmap mbmp = BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall, 0, muserchatmsg.senderheadiconsmall.length);
                // For receivertype "3", the avatar background depends on is_kefu: headicon_bgr
                // when it is false, headicon_bg otherwise. All other types use headicon_bg.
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

            // The avatar listeners are set only on the half that is shown.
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
            // Messages from others mirror the sender branch using the receiver half of the row.
            vh.receiver_view.setVisibility(View.VISIBLE);
            vh.sender_view.setVisibility(View.GONE);
            vh.receiver_chathttptitlelabel.setText(GjUtils.get_chathttptitle(muserchatmsg.msgtext));
            vh.receiver_chathttpsubtitlelabel.setText(GjUtils.get_chathttpsubtitle(muserchatmsg.msgtext));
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

}
