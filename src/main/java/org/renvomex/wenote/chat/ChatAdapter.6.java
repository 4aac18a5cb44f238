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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import org.renvomex.utils.BubbleImageView;
import org.renvomex.utils.NoReferenceImageView;
import org.renvomex.utils.StringUtils;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;

public class ChatAdapter extends BaseAdapter implements AMap.OnCameraChangeListener, AMap.OnMapLoadedListener {

	private Context mContext;
	public App myApp;
	
	/**
	 * Holds the views for both halves of a video row, since one layout serves sent and received
	 * messages.
	 */
	public static class VH_VideoMessageCell {
		public TextView timetitle;	
		
		public RelativeLayout receiver_view;
		public TextView  receiver_username;
		public NoReferenceImageView receiver_headicon;
		public BubbleImageView receiver_msgimage;
		public ProgressBar receiver_Indicator;
		public ImageView receiver_playimage;
		
		public RelativeLayout sender_view;
		public NoReferenceImageView sender_headicon;
		public BubbleImageView sender_msgimage;
		public ProgressBar sender_Indicator;
		public ProgressBar sender_sendIndicator;
		public TextView  sender_username;
		public ImageView sender_playimage;

	}

	/**
	 * Binds one video message row, reusing convertView or inflating msg_video_item. Only one half
	 * of the row is visible, chosen by sender_is_me, and both halves are rebound on every call.
	 */
	public View setVideoMessage(View convertView, VH_VideoMessageCell holder, UserChatMsg userchatmsg) {
		 boolean issetag = false;
		 final UserChatMsg muserchatmsg = userchatmsg;

		 // issetag is true only when the row is inflated here, so the holder becomes the tag only
		 // on new rows. Recycled rows keep their existing tag, and every view is looked up again
		 // below either way.
		 if (convertView == null) {
			 issetag = true;
			 LayoutInflater inflater = LayoutInflater.from(mContext);
			 convertView = inflater.inflate(R.layout.msg_video_item, null);				
		 }
			
		 holder.timetitle = (TextView) convertView.findViewById(R.id.timetitle);	
		 // builddate must hold a decimal long. A null or non-numeric value makes parseLong throw
		 // NumberFormatException and the row fails to bind.
		 long betime = Long.parseLong(muserchatmsg.builddate);
		 holder.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(mContext, betime));
			
		 holder.receiver_view = (RelativeLayout) convertView.findViewById(R.id.receiver_view);
		 holder.receiver_headicon = (NoReferenceImageView) convertView.findViewById(R.id.receiver_headicon);
		 holder.receiver_username = (TextView)convertView.findViewById(R.id.receiver_username);
		 holder.receiver_msgimage = (BubbleImageView)convertView.findViewById(R.id.receiver_msgimage);
		 holder.receiver_playimage = (ImageView)convertView.findViewById(R.id.receiver_playimage);
		 // 200 on the 0 to 255 scale leaves the play icon about 78% opaque.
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
			
		 // A recycled row still shows the previous message's images, so these are released before
		 // new bitmaps are set.
		 releaseImageViewResouce(holder.receiver_headicon);
		 releaseImageViewResouce(holder.sender_headicon);
		 releaseImageViewResouce(holder.receiver_msgimage);
		 releaseImageViewResouce(holder.sender_msgimage);
			 
		 // Recycled rows still carry listeners that capture the previous message, so they are
		 // cleared before new ones are bound.
		 holder.receiver_msgimage.setOnTouchListener(null);
		 holder.receiver_msgimage.setOnLongClickListener(null);			
		 holder.sender_msgimage.setOnTouchListener(null);
		 holder.sender_msgimage.setOnLongClickListener(null);	
	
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
			
		 // When the detector leaves an event unhandled, this returns false and the view's own
		 // touch handling still runs. That handling is what fires the long-click listener set
		 // next. Single taps use onSingleTapConfirmed, so they arrive only after the double-tap
		 // window has passed.
		 holder.receiver_msgimage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return gestureDetector_r.onTouchEvent(event);
			}
		 });
		 
		 // The long press is handled here, while the detector's onLongPress only logs. Returning
		 // true consumes the press.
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

		 if (issetag) {
			 // The holder is attached only after all its fields have been filled.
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
			
		// A null thumbnail means the download has not finished. The placeholder PNG is stored back
		// into the message, so the decodes below always get bytes. The next bind of this message
		// takes the else branch, which hides the indicators and does not request the download
		// again. The quality value 50 has no effect on PNG output.
		if (muserchatmsg.msgblobsmall == null) {
			//消息没有下载完成
			Bitmap bmp = BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.default_video);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 50, output);
			muserchatmsg.msgblobsmall = output.toByteArray();
				
			// Tag 0 marks an image as a placeholder and tag 1 as real content. The head icons
			// below use the same convention.
			holder.sender_msgimage.setTag(0);
			holder.receiver_msgimage.setTag(0);
			holder.sender_Indicator.setVisibility(View.VISIBLE);
			holder.receiver_Indicator.setVisibility(View.VISIBLE);

			download_msgblobsmall_from_servr(muserchatmsg);
		}
		else {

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
				
			Bitmap bmp = BitmapFactory.decodeByteArray(muserchatmsg.msgblobsmall,0, muserchatmsg.msgblobsmall.length);
			holder.sender_msgimage.setLocalImageBitmap(bmp, R.drawable.chat_s_bg_normal);
			// The play icon is hidden only when msgexpire is exactly "0". Null or any other value
			// shows it.
			if (muserchatmsg.msgexpire == null) {
				holder.sender_playimage.setVisibility(View.VISIBLE);
			}
			else if (muserchatmsg.msgexpire.equals("0")) {
				holder.sender_playimage.setVisibility(View.GONE);
			}
			else {
				holder.sender_playimage.setVisibility(View.VISIBLE);
			}
				
			// receivertype must not be null. Only "2" shows the nickname, and every other value
			// shows sendername.
			if (muserchatmsg.receivertype.equals("2")) {
				//群聊
				holder.sender_username.setText(muserchatmsg.sendernickname);
			}
			else {
				holder.sender_username.setText(muserchatmsg.sendername);
			}
				
			// While the head icon is missing, every bind of this row shows the default icon and
			// requests the sender's user data again.
			if (muserchatmsg.senderheadiconsmall == null) {
				holder.sender_headicon.setImageResource(R.drawable.default_user);
				holder.sender_headicon.setTag(0);
				ArrayList<String> newmembers = new ArrayList<String>();
				 newmembers.add(muserchatmsg.senderid);
				 myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
			}
			else {
				Bitmap mbmp = BitmapFactory.decodeByteArray(muserchatmsg.senderheadiconsmall,0, muserchatmsg.senderheadiconsmall.length);
					
				// Only a sender for whom is_kefu returns false gets the headicon_bgr background.
				// Every other case uses headicon_bg.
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
		
			// The head-icon detector is built only for the visible side. Taps are forwarded
			// without consuming the event, so the long-click listener below still fires.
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
			holder.sender_view.setVisibility(View.GONE);	
				
			Bitmap bmp = BitmapFactory.decodeByteArray(muserchatmsg.msgblobsmall,0, muserchatmsg.msgblobsmall.length);
			holder.receiver_msgimage.setLocalImageBitmap(bmp, R.drawable.chat_r_bg_normal);
				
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
			
		// The same view is returned whether it was recycled or newly inflated.
		return convertView;
	}
}
