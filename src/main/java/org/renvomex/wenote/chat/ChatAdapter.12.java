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

/**
 * 适配器
 *
 */
public class ChatAdapter extends BaseAdapter implements AMap.OnCameraChangeListener,AMap.OnMapLoadedListener {
	private Context mContext;

	public App myApp;

	public ChatActivity m_ChatActivity;

	/**
	 * Holds the views of one bill row. It is reused across recycled rows and refilled on every
	 * bind.
	 */
	public static class VH_RsBillMessageCell {
		public TextView timetitle;

		public RelativeLayout sender_view,receiver_view;
		public NoReferenceImageView sender_headicon,receiver_headicon;
		public TextView sender_username,receiver_username;//显示发送者名字，阅读状态
		public AutoLinkTextView sender_msgtext,receiver_msgtext;//显示发送或者接收的消息
		public ProgressBar sender_Indicator;//发送指示器
	}
	/**
	 * Returns the field at index, or "" when the split produced fewer fields. String.split drops
	 * trailing empty strings, so "a$b$$" gives only two fields, and fieldAt(fields, 3) returns ""
	 * instead of throwing.
	 */
	private static String fieldAt(String[] fields, int index) {
		return index < fields.length ? fields[index] : "";
	}

	/**
	 * Binds a "$"-separated service bill message into a chat row and returns the view to show. The
	 * own-message and other-party branches differ only in which bubble they fill.
	 */
	public View setRsBillMessage(View convertView, VH_RsBillMessageCell holder, final UserChatMsg muserchatmsg) {
		boolean issetag = false;
		// A null convertView means nothing to recycle, so the row is inflated without a parent.
		// Only then is the holder attached as the tag, further down.
		if (convertView == null) {
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_rsbill_item, null);
		}
		// Views are looked up again on every call, even for recycled rows, so the holder always
		// points into this convertView.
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

		holder.receiver_msgtext.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
			@Override
			public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
				Log.w("接收文本点击=",autoLinkMode.toString()+"  "+matchedText);
				// Link kinds are told apart by their toString text. A URL opens in HttpActivity,
				// with the mode name as the title.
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

					// Dialing waits for the CALL_PHONE permission. dialPhoneNumber runs only from
					// the granted callback.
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
		// The anonymous listeners below capture this alias of the message bound to this row.
		final UserChatMsg muserchat = muserchatmsg;
		//接收的文本事件代理
		/**构建手势识别监听器**/
		final GestureDetector gestureDetector_r = new GestureDetector(mContext,new GestureDetector.SimpleOnGestureListener() {

			// onSingleTapConfirmed fires only after the double-tap timeout passes, so a double tap
			// never also triggers the single-tap handler.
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

			// Long press only logs here. The context menu comes from the OnLongClickListener set
			// below.
			public void onLongPress(MotionEvent e) {
				//长按的处理
				Log.w("receiver_msgtext","长按");

			}
		});

		//接收文本事件屏蔽
		holder.receiver_msgtext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the detector reports the event as unhandled, it falls through to the view's
				// own handling. That is what lets the OnLongClickListener fire.
				return gestureDetector_r.onTouchEvent(event);
			}
		});
		//接收文本长按菜单事件
		holder.receiver_msgtext.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.w("receiver_msgtext","长按");
				Message_LongPress(muserchat,v);

				// Returning true consumes the long click, so no click follows it.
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

		// Recycled views already hold their holder as the tag. Only a freshly inflated view needs
		// it set.
		if (issetag) {
			convertView.setTag(holder);
		}
		// Visibility is set on both branches every time, because a recycled row keeps whatever the
		// last message left.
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
			// A wsucmsgid containing "nosend" marks a message not yet delivered, and its progress
			// indicator stays visible.
			if(muserchatmsg.wsucmsgid.contains("nosend")){
				holder.sender_Indicator.setVisibility(View.VISIBLE);
			}
			else{
				holder.sender_Indicator.setVisibility(View.GONE);
			}

			// Both bubbles live in one layout. Exactly one side is shown per message.
			holder.receiver_view.setVisibility(View.GONE);
			holder.sender_view.setVisibility(View.VISIBLE);

			RequestService msg_reqservice = new RequestService();

			// split takes a regex, so the dollar sign must be escaped. A bare "$" is the
			// end-of-input anchor and would leave the whole text as a single field. Fields 0 to 11
			// are read by position, so their order in msgtext is fixed.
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
			// Index 10 falls back to an empty postscript when the message has fewer than eleven
			// fields. This gives the same result fieldAt would.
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
			// The 20 dp size is converted to pixels for this device before building the display
			// text.
			final SpannableString fullText = myApp.mainActivity.toMessageString(sb_msg.toString(), DisplayUtils.dip2px(mContext,20.0f));
			int iindex = sb_msg.toString().indexOf(mContext.getString(R.string.p_requestservicebill));

			long nowtimes= System.currentTimeMillis();
			ForegroundColorSpan spanx = null;
			// The paid state is a substring test anywhere in msgtext, not a separate field.
			boolean ispaid = muserchatmsg.msgtext.contains("requestservice_bill_paid");
			// 60*60*24*1000 = 86,400,000 ms, which is one day and fits in an int. builddate must
			// be epoch milliseconds in decimal, or parseLong throws. The bill turns grey once it
			// is older than a day or marked paid.
			if((nowtimes-Long.parseLong(muserchatmsg.builddate))>(60*60*24*1000)|ispaid){
				//超过24小时或者已经支付的账单，显示灰色字体
				spanx = new ForegroundColorSpan(Color.parseColor("#8799a3"));
			}
			else{
				spanx = new ForegroundColorSpan(Color.parseColor("#F15A22"));
			}

			// The bill title is appended first, so iindex is 0 and the end value, the title
			// length, makes the span cover exactly the title. This holds only while the title
			// stays at the start of sb_msg.
			fullText.setSpan(spanx,iindex, mContext.getString(R.string.p_requestservicebill).length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.sender_msgtext.setText(fullText);
			// For receivertype "2" the sender's nickname is shown. Otherwise sendername is shown.
			if(muserchatmsg.receivertype.equals("2")) holder.sender_username.setText(muserchatmsg.sendernickname);
			else holder.sender_username.setText(muserchatmsg.sendername);//显示发送者昵称（备注名或者真实姓名，或者用户名）
			// With no cached avatar, the default image is shown with tag 0 and the sender id is
			// queued for download. Tag 1 marks a real decoded avatar.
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

				// For receivertype "3", the avatar background depends on whether is_kefu accepts
				// this sender for its service account.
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

			// Avatar taps use their own detector, so single and double taps on the head icon go to
			// the HeadIcon handlers, not the message handlers.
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

			// A message from someone else fills the left-hand receiver bubble and hides the sender
			// side.
			holder.receiver_view.setVisibility(View.VISIBLE);
			holder.sender_view.setVisibility(View.GONE);

			RequestService msg_reqservice = new RequestService();

			// The same positional "$"-separated layout as the sender branch is parsed here.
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
			// 86,400,000 ms is one day. A bill older than that, or one containing the paid marker,
			// gets the grey colour.
			if((nowtimes-Long.parseLong(muserchatmsg.builddate))>(60*60*24*1000)|ispaid){
				//超过24小时或者已经支付的账单，显示灰色字体
				spanx = new ForegroundColorSpan(Color.parseColor("#8799a3"));
			}
			else{
				spanx = new ForegroundColorSpan(Color.parseColor("#F15A22"));
			}

			// As on the sender side, the span covers only the title, because the title sits at
			// offset 0 of the built text.
			fullText.setSpan(spanx,iindex, mContext.getString(R.string.p_requestservicebill).length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.receiver_msgtext.setText(fullText);
			if(muserchatmsg.receivertype.equals("2")) holder.receiver_username.setText(muserchatmsg.sendernickname);
			else holder.receiver_username.setText(muserchatmsg.sendername);//显示发送者昵称（备注名或者真实姓名，或者用户名）
			// A missing avatar gets the default image with tag 0 and its sender is queued for
			// loading.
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

				// For receivertype "3", the background is chosen by the is_kefu result, as on the
				// sender side.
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

}
