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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;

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
 * Chat list adapter; it also serves as the camera-change and map-loaded listener for the maps
 * shown in rows.
 */
public class ChatAdapter extends BaseAdapter implements
        AMap.OnCameraChangeListener,AMap.OnMapLoadedListener {

    public App myApp = null;

    private Context mContext;

    public ChatActivity m_ChatActivity = null;

    /**
     * Binds one location message to its row and returns the view, reusing convertView when given.
     * Sender and receiver layouts share the row, and the one not used is hidden.
     */
    public View setLocationMessage(View convertView,final VH_LocationMessageCell vH,UserChatMsg userchatmsg){
        boolean issetag = false;
        // Only a freshly inflated view gets the holder set as its tag. A recycled view is expected
        // to carry it already, but its children are still looked up again on every call.
        if(convertView==null) {
            issetag=true;
            convertView=LayoutInflater.from(mContext).inflate(R.layout.msg_location_item,null);
        }
        vH.timetitle =(TextView)convertView.findViewById(R.id.timetitle);
        // builddate must hold a numeric timestamp; any other text throws NumberFormatException
        // here.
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




        // The recycled row may still hold the previous message's bitmaps, so they are released
        // before new ones are bound.
        releaseImageViewResouce(vH.receiver_headicon);
        releaseImageViewResouce(vH.sender_headicon);
        releaseImageViewResouce(vH.receiver_subItemIcon);
        releaseImageViewResouce(vH.sender_subItemIcon);

        // Rows are recycled, so listeners from the message previously bound to this view are
        // cleared before new ones are attached.
        vH.receiverview.setOnTouchListener(null);
        vH.receiverview.setOnLongClickListener(null);
        vH.senderview.setOnTouchListener(null);
        vH.senderview.setOnLongClickListener(null);

        // Every listener below captures this one message, so each touch acts on the message bound
        // in this call, not on whatever the view shows later.
        final UserChatMsg muserchatmsg = userchatmsg;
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
            // Long press only logs here; the action runs in the OnLongClickListener, so it is not
            // triggered twice.
            @Override
            public void onLongPress(MotionEvent e) {
                Log.w("receiverview", "长按");
            }
        });
        // Listeners go on both halves whatever the sender, but only the half made visible below
        // can receive touches.
        vH.receiverview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned on every event. On the first down event a
                // SimpleOnGestureListener reports false, so the view's own handling still runs and
                // the long-click listener can fire.
                return gestureDetector_r.onTouchEvent(event);
            }
        });
        vH.receiverview.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.w("receiverview", "长按");
                        Message_LongPress(muserchatmsg, v);
                        // Returning true consumes the long click, so no ordinary click follows it.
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

        // Setting the tag after the listeners changes nothing for them. It only marks the view as
        // holding this holder for reuse.
        if(issetag){
            convertView.setTag(vH);
        }

        // Visibility is set on every bind because a recycled row keeps the previous message's
        // state.
        if(muserchatmsg.showTime) {
            vH.timetitle.setVisibility(View.VISIBLE);
        }else {
            vH.timetitle.setVisibility(View.GONE);
        }
        // showName applies to both halves, since only one of them ends up visible.
        if(muserchatmsg.showName){
            vH.receiver_username.setVisibility(View.VISIBLE);
            vH.sender_username.setVisibility(View.VISIBLE);
        }else {
            vH.receiver_username.setVisibility(View.GONE);
            vH.sender_username.setVisibility(View.GONE);
        }

        // With no stored thumbnail, a default_location PNG is stored into the message itself, so
        // this map branch runs only on the first bind of that message; later binds take the else
        // branch and show the stored image. The PNG quality argument of 50 is ignored because PNG
        // is lossless.
        if(muserchatmsg.msgblobsmall == null) {
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_location);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 50, stream);
            muserchatmsg.msgblobsmall = stream.toByteArray();

            // The row tag is 0 while the live map and loading indicators are shown, and 1 once the
            // stored image is shown.
            vH.senderview.setTag(0);
            vH.receiverview.setTag(0);
            vH.sender_Indicator.setVisibility(View.VISIBLE);
            vH.receiver_Indicator.setVisibility(View.VISIBLE);
            // parseDouble throws if msgtext yields no numeric latitude or longitude, and the whole
            // row bind fails.
            double latitude = Double.parseDouble(GjUtils.get_Latitude(muserchatmsg.msgtext));
            double longitude = Double.parseDouble(GjUtils.get_Longitude(muserchatmsg.msgtext));

            if(muserchatmsg.sender_is_me) { //自己发送的
                vH.sender_amap.setVisibility(View.VISIBLE);
                vH.sender_subItemIcon_m.setVisibility(View.GONE);

                // The map view gets the activity's saved state through onCreate before initMap
                // configures it.
                vH.sender_mapview.onCreate(m_ChatActivity.msavedInstanceState);
                initMap(muserchatmsg,vH.sender_mapview,latitude,   longitude);
            } else {
                vH.receiver_amap.setVisibility(View.VISIBLE);
                vH.receiver_subItemIcon_m.setVisibility(View.GONE);
                vH.receiver_mapview.onCreate(m_ChatActivity.msavedInstanceState);
                initMap(muserchatmsg,vH.receiver_mapview,latitude,   longitude);
            }
        }else {
            if(muserchatmsg.sender_is_me) { //自己发送的
                vH.sender_amap.setVisibility(View.GONE);
                vH.sender_subItemIcon_m.setVisibility(View.VISIBLE);
            } else {
                vH.receiver_amap.setVisibility(View.GONE);
                vH.receiver_subItemIcon_m.setVisibility(View.VISIBLE);
            }

            vH.sender_Indicator.setVisibility(View.GONE);
            vH.receiver_Indicator.setVisibility(View.GONE);

            vH.senderview.setTag(1);
            vH.receiverview.setTag(1);
        }

        if(muserchatmsg.sender_is_me) { //自己发送的
            // A sent message whose id contains "nosend" keeps the send spinner visible.
            if(muserchatmsg.wsucmsgid.contains("nosend")){
                vH.sender_sendIndicator.setVisibility(View.VISIBLE);
            }else{
                vH.sender_sendIndicator.setVisibility(View.GONE);
            }

            // Exactly one half of the row is visible: the sender half for own messages, the
            // receiver half otherwise.
            vH.receiver_view.setVisibility(View.GONE);
            vH.sender_view.setVisibility(View.VISIBLE);

            vH.sender_chathttptitlelabel.setText(GjUtils.get_title(muserchatmsg.msgtext));
            vH.sender_chathttpsubtitlelabel.setText(GjUtils.get_addressName(muserchatmsg.msgtext));
            // decodeByteArray returns null for undecodable data, which leaves the icon empty
            // rather than throwing.
            Bitmap bmp = BitmapFactory.decodeByteArray(muserchatmsg.msgblobsmall, 0, muserchatmsg.msgblobsmall.length);
            vH.sender_subItemIcon.setImageBitmap(bmp);

            // Receiver type "2" shows the sender's nickname; every other type shows the sender
            // name.
            if(muserchatmsg.receivertype.equals("2")){  //群
                vH.sender_username.setText(muserchatmsg.sendernickname);
            } else {
                vH.sender_username.setText(muserchatmsg.sendername);
            }

            // Without a cached head icon the default image is shown with tag 0, and the sender's
            // data is requested. This request repeats on every bind until the icon arrives.
            if(muserchatmsg.senderheadiconsmall == null){
                vH.sender_headicon.setImageResource(R.drawable.default_user);
                vH.sender_headicon.setTag(0);
                ArrayList<String> newmembers = new ArrayList<String>();
                newmembers.add(muserchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            }else {
                Bitmap mbmp = BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall, 0, muserchatmsg.senderheadiconsmall.length);
                // Type "3" chooses the frame from is_kefu; other types always use headicon_bg.
                if(muserchatmsg.receivertype.equals("3")){ //判断是否是客服
                    if(!myApp.mainActivity.is_kefu(muserchatmsg.senderid,muserchatmsg.senderfuwuhaoid)) {
                        vH.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bgr); //设置圆角大图
                    }else {
                        vH.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                    }
                }else {
                    vH.sender_headicon.setLocalImageBitmap(mbmp, R.drawable.headicon_bg);
                }
                // Tag 1 marks that a real head icon is bound, against 0 for the default.
                vH.sender_headicon.setTag(1);
            }
            // A new detector is built on every bind, so it always refers to the message of this
            // call.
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
}
