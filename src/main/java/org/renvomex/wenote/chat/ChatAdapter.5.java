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
import java.util.ArrayList;
import org.renvomex.utils.NoReferenceImageView;
import org.renvomex.utils.StringUtils;
import org.renvomex.utils.VoiceTextView;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;

public class ChatAdapter extends BaseAdapter implements
		AMap.OnCameraChangeListener, AMap.OnMapLoadedListener
{
	public App myApp;
	private Context mContext;

	public static class VH_VoiceMessageCell
	{
		/** 时间标题 */
		public TextView timetitle;
		// 接收方消息
		/** 消息父视图 */
		public RelativeLayout receiver_view;
		/** 头像 */
		public NoReferenceImageView receiver_headicon;
		/** 用户名称 */
		public TextView receiver_username;
		/** 语音内容 */
		public VoiceTextView receiver_msgtext;
		/** 语音图标 */
		public ImageView receiver_voice;
		/** 红点 */
		public ImageView receiver_red_dian;
		/** 语音时长 */
		public TextView receiver_time;
		/** 状态指示器 */
		public ProgressBar receiver_Indicator;
		// 发送方
		/** 消息父视图 */
		public RelativeLayout sender_view;
		/** 头像 */
		public NoReferenceImageView sender_headicon;
		/** 用户名称 */
		public TextView sender_username;
		/** 语音内容 */
		public VoiceTextView sender_msgtext;
		/** 语音图标 */
		public ImageView sender_voice;
		/** 红点 */
		public ImageView sender_red_dian;
		/** 语音时长 */
		public TextView sender_time;
		/** 状态指示器 */
		public ProgressBar sender_Indicator;
		/** 发送操作指示器 */
		public ProgressBar sender_sendIndicator;
	}

	/**
	 * Fills one voice-message row, reusing view when it is non-null or inflating msg_voice_item
	 * otherwise. Every holder field in cache is looked up again on each call, and the row shows
	 * either the sender or the receiver side, never both.
	 */
	public View setVoiceMessage(View view, VH_VoiceMessageCell cache,
			UserChatMsg userchatmsg)
	{
		boolean issetag = false;
		if (null == view)
		{
			issetag = true;
			view = LayoutInflater.from(mContext).inflate(
					R.layout.msg_voice_item, null);
		}

		{// 初始化控件
			cache.timetitle = (TextView) view.findViewById(R.id.timetitle);
			// builddate must be a decimal long, or parseLong throws NumberFormatException.
			long betime = Long.parseLong(userchatmsg.builddate);
			cache.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(
					mContext, betime));
			// 接收方消息
			cache.receiver_view = (RelativeLayout) view
					.findViewById(R.id.receiver_view);
			cache.receiver_headicon = (NoReferenceImageView) view
					.findViewById(R.id.receiver_headicon);
			cache.receiver_username = (TextView) view
					.findViewById(R.id.receiver_username);

			cache.receiver_msgtext = (VoiceTextView) view
					.findViewById(R.id.receiver_msgtext);
			cache.receiver_voice = (ImageView) view
					.findViewById(R.id.receiver_voice);
			// Links each voice text view to its own voice icon, so this must run after both views
			// are found.
			cache.receiver_msgtext.rs_voice = cache.receiver_voice;
			cache.receiver_red_dian = (ImageView) view
					.findViewById(R.id.receiver_red_dian);

			cache.receiver_time = (TextView) view
					.findViewById(R.id.receiver_time);
			cache.receiver_Indicator = (ProgressBar) view
					.findViewById(R.id.receiver_Indicator);
			// 发送方消息
			cache.sender_view = (RelativeLayout) view
					.findViewById(R.id.sender_view);
			cache.sender_headicon = (NoReferenceImageView) view
					.findViewById(R.id.sender_headicon);
			cache.sender_username = (TextView) view
					.findViewById(R.id.sender_username);

			cache.sender_msgtext = (VoiceTextView) view
					.findViewById(R.id.sender_msgtext);
			cache.sender_voice = (ImageView) view
					.findViewById(R.id.sender_voice);
			cache.sender_msgtext.rs_voice = cache.sender_voice;
			cache.sender_red_dian = (ImageView) view
					.findViewById(R.id.sender_red_dian);

			cache.sender_time = (TextView) view.findViewById(R.id.sender_time);
			cache.sender_Indicator = (ProgressBar) view
					.findViewById(R.id.sender_Indicator);
			cache.sender_sendIndicator = (ProgressBar) view
					.findViewById(R.id.sender_sendIndicator);
		}

		// Frees the head icons a recycled row still holds before the new message sets its own.
		releaseImageViewResouce(cache.receiver_headicon);
		releaseImageViewResouce(cache.sender_headicon);

		// Clears the previous message's handlers from a reused row before this message's handlers
		// are attached.
		cache.receiver_msgtext.setOnTouchListener(null);
		cache.receiver_msgtext.setOnClickListener(null);
		cache.receiver_msgtext.setOnLongClickListener(null);
		cache.sender_msgtext.setOnTouchListener(null);
		cache.sender_msgtext.setOnClickListener(null);
		cache.sender_msgtext.setOnLongClickListener(null);

		// Final copy so the anonymous listeners below act on this row's message.
		final UserChatMsg muserchatmsg = userchatmsg;
		// 初始化手势
		final GestureDetector gestureDetector_r = new GestureDetector(mContext,
				new GestureDetector.SimpleOnGestureListener()
				{
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e)
					{
						// 这里是纯粹的单击
						Log.w("receiver_msgtext", "单击");
						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e)
					{
						// 这里是双击
						Log.w("receiver_msgtext", "双击");
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e)
					{
						// 这里是长按
						Log.w("receiver_msgtext", "长按");
					}

				});
		// The gesture callbacks return false, so the detector usually reports the event as
		// unhandled, and the view still fires the click and long-click listeners set below.
		cache.receiver_msgtext.setOnTouchListener(new View.OnTouchListener()
		{
			/**
			 * 将触摸事件交给手势检测器
			 */
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				return gestureDetector_r.onTouchEvent(motionEvent);
			}
		});
		cache.receiver_msgtext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.w("receiver_msgtext", "单击");
				Message_SingleTap(muserchatmsg, v);
			}
		});
		cache.receiver_msgtext.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Log.w("receiver_msgtext", "长按");
				Message_LongPress(muserchatmsg, v);
				// Returning true consumes the long press, so no click follows when the finger
				// lifts.
				return true;
			}
		});

		// 初始化手势
		final GestureDetector gestureDetector_s = new GestureDetector(mContext,
				new GestureDetector.SimpleOnGestureListener()
				{
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e)
					{
						// 这里是纯粹的单击
						Log.w("sender_msgtext", "单击");
						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e)
					{
						// 这里是双击
						Log.w("sender_msgtext", "双击");
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e)
					{
						// 这里是长按
						Log.w("sender_msgtext", "长按");
					}

				});
		cache.sender_msgtext.setOnTouchListener(new View.OnTouchListener()
		{
			/**
			 * 将触摸事件交给手势检测器
			 */
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				return gestureDetector_s.onTouchEvent(motionEvent);
			}
		});
		cache.sender_msgtext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.w("sender_msgtext", "单击");
				Message_SingleTap(muserchatmsg, v);
			}
		});
		cache.sender_msgtext.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Log.w("sender_msgtext", "长按");
				Message_LongPress(muserchatmsg, v);
				return true;
			}
		});

		// Only a freshly inflated view gets the holder as its tag; a reused view keeps the tag it
		// already has.
		if (issetag)
		{
			view.setTag(cache);
		}

		// 是否显示时间标题
		if (userchatmsg.showTime)
		{
			cache.timetitle.setVisibility(View.VISIBLE);
		} else
		{
			cache.timetitle.setVisibility(View.GONE);
		}

		// 是否显示名称标题
		if (userchatmsg.showName)
		{
			cache.receiver_username.setVisibility(View.VISIBLE);
			cache.sender_username.setVisibility(View.VISIBLE);
		} else
		{
			cache.receiver_username.setVisibility(View.GONE);
			cache.sender_username.setVisibility(View.GONE);
		}

		// 是否显示加载状态
		if (userchatmsg.msgblobsmall == null)
		{
			cache.sender_Indicator.setVisibility(View.VISIBLE);
			cache.receiver_Indicator.setVisibility(View.VISIBLE);
			this.download_msgblobsmall_from_servr(userchatmsg);
		} else
		{
			cache.sender_Indicator.setVisibility(View.GONE);
			cache.receiver_Indicator.setVisibility(View.GONE);
		}

		if (userchatmsg.sender_is_me)
		{ // 发送方是我
			// A wsucmsgid containing "nosend" shows the send indicator. wsucmsgid must not be null
			// here.
			if (userchatmsg.wsucmsgid.contains("nosend"))
			{
				cache.sender_sendIndicator.setVisibility(View.VISIBLE);
			} else
			{
				cache.sender_sendIndicator.setVisibility(View.GONE);
			}
			cache.receiver_view.setVisibility(View.GONE);
			cache.sender_view.setVisibility(View.VISIBLE);
			// 语音时长（最多60秒），用等长字符串撑开气泡宽度
			int mtime = 0;
			// bak1 holds the duration in seconds as a decimal string, and parseInt throws if it is
			// not one. The bubble gets one '1' per second, capped at 60. For example, "75" gives
			// 60 characters while the label still reads 75". A negative value leaves the text
			// empty.
			if (userchatmsg.bak1 != null)
			{
				int ntime = Integer.parseInt(userchatmsg.bak1);
				mtime = ntime >= 60 ? 60 : ntime;
			}

			String strtime = new String();
			for (int i = 0; i < mtime; i++)
			{
				strtime += "1";
			}
			cache.sender_msgtext.setText(strtime);

			// The label uses bak1 as it is, not the capped count.
			cache.sender_time.setText(userchatmsg.bak1 + "\"");
			// receivertype "2" shows the sender's nickname, and any other value shows sendername.
			// receivertype must not be null.
			if (userchatmsg.receivertype.equals("2"))
			{
				cache.sender_username.setText(userchatmsg.sendernickname);
			} else
			{
				cache.sender_username.setText(userchatmsg.sendername);
			}

			// With no small head icon, the default image is shown, the tag is set to 0, and the
			// sender's user data is requested. The tag becomes 1 once a real bitmap is set.
			if (userchatmsg.senderheadiconsmall == null)
			{
				cache.sender_headicon.setImageResource(R.drawable.default_user);
				cache.sender_headicon.setTag(0);
				ArrayList<String> newmembers = new ArrayList<String>();
				newmembers.add(userchatmsg.senderid);
				myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
			} else
			{
				// decodeByteArray returns null when the bytes are not a decodable image.
				Bitmap mbmp = BitmapFactory
						.decodeByteArray(userchatmsg.senderheadiconsmall, 0,
								userchatmsg.senderheadiconsmall.length);
				int defheadiconres = R.drawable.headicon_bg;
				// For receivertype "3", senders for whom is_kefu returns false get headicon_bgr
				// instead of headicon_bg.
				if (userchatmsg.receivertype.equals("3"))
				{
					boolean iskefu = myApp.mainActivity.is_kefu(
							userchatmsg.senderid, userchatmsg.senderfuwuhaoid);
					if (!iskefu)
						defheadiconres = R.drawable.headicon_bgr;
					cache.sender_headicon.setLocalImageBitmap(mbmp,
							defheadiconres);
				} else
				{
					cache.sender_headicon.setLocalImageBitmap(mbmp,
							defheadiconres);
				}

				cache.sender_headicon.setTag(1);
			}

			// 初始化手势
			final GestureDetector gestureDetector_sh = new GestureDetector(
					mContext, new GestureDetector.SimpleOnGestureListener()
					{
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e)
						{
							// 这里是纯粹的单击
							Log.w("sender_headicon", "单击");
							HeadIcon_SingleTap(muserchatmsg);
							return false;
						}

						@Override
						public boolean onDoubleTap(MotionEvent e)
						{
							// 这里是双击
							Log.w("sender_headicon", "双击");
							HeadIcon_DoubleTap(muserchatmsg);
							return false;
						}

						@Override
						public void onLongPress(MotionEvent e)
						{
							// 这里是长按
							Log.w("sender_headicon", "长按");
						}

					});
			cache.sender_headicon.setOnTouchListener(new View.OnTouchListener()
			{
				/**
				 * 将触摸事件交给手势检测器
				 */
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent)
				{
					return gestureDetector_sh.onTouchEvent(motionEvent);
				}
			});
			cache.sender_headicon
					.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v)
						{
							Log.w("sender_headicon", "长按");
							HeadIcon_LongPress(muserchatmsg);
							return true;
						}
					});

		} else
		{ // 接收方是我
			// Mirrors the sender branch, except that there is no send indicator on this side.
			cache.receiver_view.setVisibility(View.VISIBLE);
			cache.sender_view.setVisibility(View.GONE);
			// 语音时长（最多60秒），用等长字符串撑开气泡宽度
			int mtime = 0;
			if (userchatmsg.bak1 != null)
			{
				int ntime = Integer.parseInt(userchatmsg.bak1);
				mtime = ntime >= 60 ? 60 : ntime;
			}
			String strtime = new String();
			for (int i = 0; i < mtime; i++)
			{
				strtime += "1";
			}
			cache.receiver_msgtext.setText(strtime);

			cache.receiver_time.setText(userchatmsg.bak1 + "\"");
			if (userchatmsg.receivertype.equals("2"))
			{
				cache.receiver_username.setText(userchatmsg.sendernickname);
			} else
			{
				cache.receiver_username.setText(userchatmsg.sendername);
			}

			// 头像
			if (userchatmsg.senderheadiconsmall == null)
			{
				cache.receiver_headicon
						.setImageResource(R.drawable.default_user);
				cache.receiver_headicon.setTag(0);
				ArrayList<String> newmembers = new ArrayList<String>();
				newmembers.add(userchatmsg.senderid);
				myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
			} else
			{
				Bitmap mbmp = BitmapFactory
						.decodeByteArray(userchatmsg.senderheadiconsmall, 0,
								userchatmsg.senderheadiconsmall.length);
				int defheadiconres = R.drawable.headicon_bg;
				if (userchatmsg.receivertype.equals("3"))
				{
					boolean iskefu = myApp.mainActivity.is_kefu(
							userchatmsg.senderid, userchatmsg.senderfuwuhaoid);
					if (!iskefu)
						defheadiconres = R.drawable.headicon_bgr;
					cache.receiver_headicon.setLocalImageBitmap(mbmp,
							defheadiconres);
				} else
				{
					cache.receiver_headicon.setLocalImageBitmap(mbmp,
							defheadiconres);
				}

				cache.receiver_headicon.setTag(1);
			}

			// 初始化手势
			final GestureDetector gestureDetector_rh = new GestureDetector(
					mContext, new GestureDetector.SimpleOnGestureListener()
					{
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e)
						{
							// 这里是纯粹的单击
							Log.w("receiver_headicon", "单击");
							HeadIcon_SingleTap(muserchatmsg);
							return false;
						}

						@Override
						public boolean onDoubleTap(MotionEvent e)
						{
							// 这里是双击
							Log.w("receiver_headicon", "双击");
							HeadIcon_DoubleTap(muserchatmsg);
							return false;
						}

						@Override
						public void onLongPress(MotionEvent e)
						{
							// 这里是长按
							Log.w("receiver_headicon", "长按");
						}

					});
			cache.receiver_headicon
					.setOnTouchListener(new View.OnTouchListener()
					{
						/**
						 * 将触摸事件交给手势检测器
						 */
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent)
						{
							return gestureDetector_rh.onTouchEvent(motionEvent);
						}
					});
			cache.receiver_headicon
					.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v)
						{
							Log.w("receiver_headicon", "长按");
							HeadIcon_LongPress(muserchatmsg);
							return true;
						}
					});
		}

		return view;
	}

}
