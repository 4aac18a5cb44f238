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
import org.renvomex.utils.NoReferenceImageView;
import org.renvomex.utils.StringUtils;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class ChatAdapter extends BaseAdapter implements
        AMap.OnCameraChangeListener, AMap.OnMapLoadedListener {

    private Context mContext;
    public App myApp;

    /**
     * Holds both the receiver and the sender halves of one call row. The layout contains both, and
     * each bind hides one of them.
     */
    public static class VH_VideoCallMessageCell {
        // VideoCall
        public TextView timetitle;
        public RelativeLayout receiver_view;
        public NoReferenceImageView receiver_headicon;
        public TextView receiver_username;
        public RelativeLayout receiverview;
        public TextView receiver_videocalltitlelabel;
        public RoundCornerImageView receiver_subItemIcon;
        public ProgressBar receiver_Indicator;

        public RelativeLayout sender_view;
        public NoReferenceImageView sender_headicon;
        public TextView sender_username;
        public RelativeLayout senderview;
        public TextView sender_videocalltitlelabel;
        public RoundCornerImageView sender_subItemIcon;
        public ProgressBar sender_Indicator;
        public ProgressBar sender_sendIndicator;
    }

    /**
     * Binds a call message into view, inflating msg_videocall_item when view is null, and returns
     * the bound view. Exactly one of the sender and receiver halves is left visible, chosen by
     * sender_is_me.
     */
    public View setVideoCallMessage(View view, VH_VideoCallMessageCell vh,
                                    final UserChatMsg userchatmsg) {

        // The holder is attached as the tag only when the row is freshly inflated. All holder
        // fields are still looked up again on every call.
        boolean issetag = false;
        if (view == null) {
            issetag = true;
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.msg_videocall_item, null);
        }
        vh.timetitle = (TextView) view.findViewById(R.id.timetitle);
        // builddate must be a numeric string, or Long.parseLong throws NumberFormatException.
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

        // The row may be a recycled view from another message. Old images are released and old
        // touch and long-click listeners are cleared before the new ones are attached.
        releaseImageViewResouce(vh.receiver_headicon);
        releaseImageViewResouce(vh.sender_headicon);
        releaseImageViewResouce(vh.receiver_subItemIcon);
        releaseImageViewResouce(vh.sender_subItemIcon);

        vh.receiverview.setOnTouchListener(null);
        vh.receiverview.setOnLongClickListener(null);

        vh.senderview.setOnTouchListener(null);
        vh.senderview.setOnLongClickListener(null);

        final UserChatMsg muserchatmsg = userchatmsg;
        // A new detector is built on every bind so that its callbacks capture this row's message
        // and not the one the recycled view showed before.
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

        // The detector's return value decides whether the view's own touch handling runs.
        // onLongPress above only logs, so the long-press action comes from the long-click listener
        // below.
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
                        // Returning true consumes the long click, so no click follows it.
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


        if (issetag)
            view.setTag(vh);
        // showTime and showName only toggle visibility, so the text is set even when it is hidden.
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
        // The bind needs msgtext to be at least 4 characters, or substring throws
        // StringIndexOutOfBoundsException; callcommand2 is the two characters at indices 2 and 3.
        String callcommand2 = userchatmsg.msgtext.substring(2, 4);

        // With no stored icon, a default icon is encoded to PNG and written back into the message,
        // so later binds of the same message take the else branch. PNG is lossless, so the quality
        // value 50 has no effect. Tag 0 or 1 on the bubbles records which branch ran.
        if (userchatmsg.msgblobsmall == null) {
            Bitmap bmp;
            // Call type "1" picks a video icon facing the side of the bubble. Any other type gets
            // the audio icon.
            if (callcommand1.equals("1")) {
                if (userchatmsg.sender_is_me)
                    bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.videoright);
                else
                    bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.videoleft);

            } else {
                bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.audio);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 50, baos);
            byte[] imageBytes = baos.toByteArray();
            userchatmsg.msgblobsmall = imageBytes;
            vh.senderview.setTag(0);
            vh.receiverview.setTag(0);


        } else {
            vh.sender_Indicator.setVisibility(View.GONE);
            vh.receiver_Indicator.setVisibility(View.GONE);
            vh.senderview.setTag(1);
            vh.receiverview.setTag(1);
        }

        String msgtext = "";
        // Only the status codes "00", "01", "03", "04" and "05" set a label. Any other code leaves
        // the bubble text empty. The non-short-circuit | still gives the plain OR result.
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
            // bak1 holds the call length in seconds, and a null or empty value counts as 0. A
            // non-numeric value makes Integer.parseInt throw. For example, 3725 gives 1 h, 2 min,
            // 5 s and shows "01:02:05", while 125 gives 0 h, so the hour is dropped and it shows
            // "02:05". An hour value of 100 or more prints unpadded with three digits.
            long tongxuntime = 0;
            if (userchatmsg.bak1 == null || userchatmsg.bak1.length() == 0)
                tongxuntime = 0;
            else
                tongxuntime = Integer.parseInt(userchatmsg.bak1);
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
            if (hour == 0) {
                msgtext = mContext.getString(R.string.callvideo_time) + mintStr
                        + ":" + sedStr;
            } else {
                msgtext = mContext.getString(R.string.callvideo_time) + hourStr
                        + ":" + mintStr + ":" + sedStr;
            }
        }

        if (userchatmsg.sender_is_me) {
            // A wsucmsgid containing "nosend" keeps the send progress indicator visible. Any other
            // id hides it.
            if (userchatmsg.wsucmsgid.contains("nosend"))
                vh.sender_sendIndicator.setVisibility(View.VISIBLE);
            else
                vh.sender_sendIndicator.setVisibility(View.GONE);

            vh.receiver_view.setVisibility(View.GONE);
            vh.sender_view.setVisibility(View.VISIBLE);
            vh.sender_videocalltitlelabel.setText(msgtext);

            // msgblobsmall is never null here, because the branch above fills it when it is
            // missing.
            Bitmap bmp = BitmapFactory.decodeByteArray(userchatmsg.msgblobsmall, 0, userchatmsg.msgblobsmall.length);
            vh.sender_subItemIcon.setImageBitmap(bmp);

            // receivertype "2" shows the sender's nickname, and any other type shows sendername.
            if (userchatmsg.receivertype.equals("2"))
                vh.sender_username.setText(userchatmsg.sendernickname);
            else
                vh.sender_username.setText(userchatmsg.sendername);

            // With no head icon yet, a default image is shown and the sender's data is requested.
            // The request is made again on every bind until senderheadiconsmall is filled.
            if (userchatmsg.senderheadiconsmall == null) {
                vh.sender_headicon.setImageResource(R.drawable.default_user);
                vh.sender_headicon.setTag(0);
                ArrayList<String> newmembers = new ArrayList<>();
                newmembers.add(userchatmsg.senderid);
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            } else {
                Bitmap mbmp = BitmapFactory.decodeByteArray(userchatmsg.senderheadiconsmall, 0, userchatmsg.senderheadiconsmall.length);
                // For receivertype "3", the icon background depends on is_kefu for this sender.
                // Every other type uses headicon_bg.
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

}
