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
import org.renvomex.utils.BubbleImageView;
import org.renvomex.utils.NoReferenceImageView;
import org.renvomex.utils.StringUtils;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;

public class ChatAdapter extends BaseAdapter implements AMap.OnCameraChangeListener,AMap.OnMapLoadedListener {

	public App myApp;
	private Context mContext;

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
	 * Binds one image-message row. A null v inflates a new row; otherwise the given row is reused
	 * and every child is looked up and rebound, so nothing from the previous message survives.
	 */
	public View setImageMessage(View v, final VH_ImageMessageCell hImageMessage, final UserChatMsg userchatmsg) {
		boolean issetag = false;
		if (v == null) {
			issetag = true;
			v = LayoutInflater.from(mContext).inflate(R.layout.msg_image_item, null);
		}

		hImageMessage.timetitle = (TextView) v.findViewById(R.id.timetitle);
		// builddate must be a numeric string; null or non-numeric text throws
		// NumberFormatException before anything else is bound.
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

		// Called on both sides on every bind, before either side gets its new bitmap.
		this.releaseImageViewResouce(hImageMessage.receiver_headicon);
		this.releaseImageViewResouce(hImageMessage.sender_headicon);

		this.releaseImageViewResouce(hImageMessage.receiver_msgimage);
		this.releaseImageViewResouce(hImageMessage.sender_msgimage);
		
		// A recycled row still carries listeners that captured the previous message; clearing them
		// first stops a tap on the hidden side from acting on stale data.
		hImageMessage.receiver_msgimage.setOnTouchListener(null);
		hImageMessage.receiver_msgimage.setOnLongClickListener(null);
		hImageMessage.sender_msgimage.setOnTouchListener(null);
		hImageMessage.sender_msgimage.setOnLongClickListener(null);
		
		// The listeners below capture this message, so each bind must install fresh listeners.
		final UserChatMsg muserchatmsg = userchatmsg;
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
			// Only logs; the long-press action comes from the OnLongClickListener below.
			public void onLongPress(MotionEvent e) {
				Log.w("receiver_msgimage", "长按");
			}
		});
		
		hImageMessage.receiver_msgimage.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, final MotionEvent motionEvent) {  
                // The detector mostly returns false here, so the view's own touch handling still
                // runs; that is what fires the OnLongClickListener. Returning true would suppress
                // long clicks.
                return gestureDetector_r.onTouchEvent(motionEvent);  
            }  
        }); 
		
		hImageMessage.receiver_msgimage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override  
			public boolean onLongClick(View v) {
				Log.w("receiver_msgimage", "长按");
				Message_LongPress(muserchatmsg,v);
				// Returning true consumes the long press so no click follows it.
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
		
		// A reused row already holds its holder as tag; only a freshly inflated one needs it set.
		if (issetag) {
			v.setTag(hImageMessage);
		}
		
		if(userchatmsg.showTime){
			hImageMessage.timetitle.setVisibility(View.VISIBLE);
		}else{
			hImageMessage.timetitle.setVisibility(View.GONE);
		}
		
		if(userchatmsg.showName){
			hImageMessage.receiver_username.setVisibility(View.VISIBLE);
			hImageMessage.sender_username.setVisibility(View.VISIBLE);
		}else{
			hImageMessage.receiver_username.setVisibility(View.GONE);
			hImageMessage.sender_username.setVisibility(View.GONE);
		}

		// No thumbnail yet: show a placeholder (tag 0) and fetch the real one
		if(userchatmsg.msgblobsmall==null){
			// The placeholder bytes are stored on the message itself. The decodes further down
			// then always have data. A later rebind sees a non-null thumbnail, takes the else
			// branch (tag 1, spinner hidden) and does not request the download again.
			Bitmap bmp=BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.default_pic);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 50 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 50, stream);
			userchatmsg.msgblobsmall = stream.toByteArray();
			// Tag 0 marks a placeholder image and 1 a real thumbnail.
			hImageMessage.sender_msgimage.setTag(0);
			hImageMessage.receiver_msgimage.setTag(0);
			hImageMessage.sender_Indicator.setVisibility(View.VISIBLE);
			hImageMessage.receiver_Indicator.setVisibility(View.VISIBLE);
			this.download_msgblobsmall_from_servr(userchatmsg);
		}else{
			hImageMessage.sender_Indicator.setVisibility(View.GONE);
			hImageMessage.receiver_Indicator.setVisibility(View.GONE);
			hImageMessage.sender_msgimage.setTag(1);
			hImageMessage.receiver_msgimage.setTag(1);
		}
		
		if (userchatmsg.sender_is_me) {
			
			// A wsucmsgid containing "nosend" shows the sending spinner.
			if(userchatmsg.wsucmsgid.contains("nosend")){
				hImageMessage.sender_sendIndicator.setVisibility(View.VISIBLE);
			}else{
				hImageMessage.sender_sendIndicator.setVisibility(View.GONE);
			}
			
			hImageMessage.receiver_view.setVisibility(View.GONE);
			hImageMessage.sender_view.setVisibility(View.VISIBLE);
			// decodeByteArray returns null if the bytes are not a decodable image.
			Bitmap bmp = BitmapFactory.decodeByteArray(userchatmsg.msgblobsmall, 0, userchatmsg.msgblobsmall.length);
			
	        hImageMessage.sender_msgimage.setLocalImageBitmap(bmp,R.drawable.chat_s_bg_normal);
			// Receiver type "2" shows the nickname; every other type shows sendername.
			if(userchatmsg.receivertype.equals("2")){
				hImageMessage.sender_username.setText(userchatmsg.sendernickname);
			}else{
				hImageMessage.sender_username.setText(userchatmsg.sendername);
			}
			
	        // While no head icon is stored, every bind shows the default icon and asks for this
	        // sender's user data again.
	        if(userchatmsg.senderheadiconsmall==null){
	        	hImageMessage.sender_headicon.setImageResource(R.drawable.default_user);
	        	hImageMessage.sender_headicon.setTag(0);
	        	ArrayList<String> newmembers = new ArrayList<String>();
	        	newmembers.add(userchatmsg.senderid);
	        	myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
	        }else{
		        Bitmap mbmp = BitmapFactory.decodeByteArray(userchatmsg.senderheadiconsmall, 0, userchatmsg.senderheadiconsmall.length);
		        // For receiver type "3", senders for which is_kefu is false get the headicon_bgr
		        // frame; all other cases get headicon_bg.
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
	        
	        // Head icon listeners are not cleared above. Only the visible side's icon is rebound
	        // here; the hidden side keeps its old ones but sits inside a GONE view and gets no
	        // touches.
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
			
			// Mirror of the sender branch, using the receiver views and the chat_r bubble
			// background.
			hImageMessage.receiver_view.setVisibility(View.VISIBLE);
			hImageMessage.sender_view.setVisibility(View.GONE);
			Bitmap bmp = BitmapFactory.decodeByteArray(userchatmsg.msgblobsmall, 0, userchatmsg.msgblobsmall.length);
			
			hImageMessage.receiver_msgimage.setLocalImageBitmap(bmp,R.drawable.chat_r_bg_normal);
			
			if(userchatmsg.receivertype.equals("2")){
				hImageMessage.receiver_username.setText(userchatmsg.sendernickname);
			}else{
				hImageMessage.receiver_username.setText(userchatmsg.sendername);
			}
			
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
	
}
