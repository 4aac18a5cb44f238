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
import org.renvomex.utils.GifView;
import org.renvomex.utils.NoReferenceImageView;
import org.renvomex.utils.StringUtils;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;

/**
 * List adapter for chat message rows; it also registers as an AMap camera-change and map-loaded
 * listener.
 */
public class ChatAdapter extends BaseAdapter  implements AMap.OnCameraChangeListener, AMap.OnMapLoadedListener{
    public App myApp;
    public ChatActivity m_ChatActivity;
    private Context mContext;


    /**
     * View holder for one expression row. It holds both the receiver half and the sender half of
     * the same layout, and each bind shows exactly one of them.
     */
    public static class VH_ExpressionMessageCell {
        public TextView timetitle;

        public RelativeLayout receiver_view;
        public NoReferenceImageView receiver_headicon;
        public TextView receiver_username;
        public GifView receiver_msgimage;
        public ProgressBar receiver_Indicator;

        public RelativeLayout sender_view;
        public NoReferenceImageView sender_headicon;
        public TextView sender_username;
        public GifView sender_msgimage;
        public ProgressBar sender_Indicator;
        public ProgressBar sender_sendIndicator;
    }

    /**
     * Binds an expression message to a row, inflating msg_expression_item only when no view is
     * given. Every bind looks the child views up again, so vh need not already be filled.
     */
    public View setExpressionMessage(View view, VH_ExpressionMessageCell vh, UserChatMsg userchatmsg) {
        final UserChatMsg muserchatmsg = userchatmsg;
        boolean issetag=false;
        if (view == null) {
            issetag=true;
            view = LayoutInflater.from(mContext).inflate(R.layout.msg_expression_item, null);
        }
        vh.timetitle = (TextView) view.findViewById(R.id.timetitle);
        // builddate must parse as a long, or this throws NumberFormatException.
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


        // A reused row still holds the previous message's head icons, so they are released before
        // anything new is shown.
        releaseImageViewResouce(vh.receiver_headicon);
        releaseImageViewResouce(vh.sender_headicon);

        vh.receiver_msgimage.setOnTouchListener(null);
        vh.receiver_msgimage.setOnLongClickListener(null);
        vh.sender_msgimage.setOnTouchListener(null);
        vh.sender_msgimage.setOnLongClickListener(null);

        // These listeners capture muserchatmsg, so each bind must attach fresh ones or taps would
        // act on whichever message last used the row. onSingleTapConfirmed fires only once a
        // double tap is ruled out, so a tap never triggers both handlers. Long press is only
        // logged here; the OnLongClickListener below handles it.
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
        
        
        // The tag is set only on a fresh inflate, so for a reused view the caller must pass the
        // holder that is already stored in its tag.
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
			// Type "6" resolves the emoji from msgtext locally and downloads it only when the
			// local lookup returns null.
			if(userchatmsg.msgcontenttype.equals("6")){
				userchatmsg.msgblobsmall=ExpressionItem_getImage_from_wsemoji(m_ChatActivity.getemojiidfrommsgtext(userchatmsg.msgtext));
				if(userchatmsg.msgblobsmall==null){
		            Bitmap mbmp=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_emoji);
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();
		            // PNG is lossless, so the quality value 50 has no effect.
		            mbmp.compress(Bitmap.CompressFormat.PNG, 50, baos); 
		            userchatmsg.msgblobsmall=baos.toByteArray();
		            vh.sender_Indicator.setVisibility(View.VISIBLE);
		            vh.receiver_Indicator.setVisibility(View.VISIBLE);
		            download_image_from_servr(userchatmsg);
				}else{
			    	 vh.sender_Indicator.setVisibility(View.GONE);
			    	 vh.receiver_Indicator.setVisibility(View.GONE);
				}
			}
			else if(userchatmsg.msgcontenttype.equals("11")){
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
	    	 vh.sender_Indicator.setVisibility(View.GONE);
	    	 vh.receiver_Indicator.setVisibility(View.GONE);
		}

		//headicon
		if(userchatmsg.sender_is_me){
			// An id containing "nosend" marks an outgoing message that has not been sent yet, so
			// the send spinner stays visible. wsucmsgid must not be null.
			if(userchatmsg.wsucmsgid.contains("nosend")){
				vh.sender_sendIndicator.setVisibility(View.VISIBLE);
			}else{
				vh.sender_sendIndicator.setVisibility(View.GONE);
			}
		    vh.receiver_view.setVisibility(View.GONE);
		    vh.sender_view.setVisibility(View.VISIBLE);
			
			vh.sender_msgimage.setMovieByteArray(userchatmsg.msgblobsmall);
	        // For receiver type "2" the sender's nickname is shown; every other type shows
	        // sendername.
	        if(userchatmsg.receivertype.equals("2"))vh.sender_username.setText(userchatmsg.sendernickname);
	        else vh.sender_username.setText(userchatmsg.sendername);
	        // Without a head icon the row shows the default and requests this sender's user data.
	        // Tag 0 means a default icon and tag 1 means a decoded one.
	        if(userchatmsg.senderheadiconsmall==null){
				vh.sender_headicon.setImageResource(R.drawable.default_user);
				vh.sender_headicon.setTag(0);
				ArrayList<String> newmembers=new ArrayList<String>();
				newmembers.add(userchatmsg.senderid);
				myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
	        }else{
	            Bitmap mbmp=BitmapFactory.decodeByteArray(userchatmsg.senderheadiconsmall, 0, userchatmsg.senderheadiconsmall.length);
			    // For receiver type "3", is_kefu decides the head-icon background: headicon_bgr
			    // when it is false, headicon_bg otherwise. Every other type always uses
			    // headicon_bg.
			    if(userchatmsg.receivertype.equals("3")){
			      if(myApp.mainActivity.is_kefu(userchatmsg.senderid, userchatmsg.senderfuwuhaoid)==false)
				  vh.sender_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bgr);
			      else vh.sender_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);
			    }else{
				  vh.sender_headicon.setLocalImageBitmap(mbmp,R.drawable.headicon_bg);
			    }
				vh.sender_headicon.setTag(1);
			}
            // Head-icon gestures are attached only to the visible half, and they use the same
            // single-tap and double-tap split as the message image.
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
		    // Incoming messages use the receiver half; its head icon follows the same
		    // default-or-decoded rules as the sender branch.
		    vh.receiver_view.setVisibility(View.VISIBLE);
		    vh.sender_view.setVisibility(View.GONE);
			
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



  
}
