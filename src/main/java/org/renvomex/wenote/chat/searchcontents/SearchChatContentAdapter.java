/*
 * Shows chat-search results as list rows, turning each message key into a full message for
 * display. The list holds only the key objects. getView calls getUserChatMsg for every row it
 * draws, and that method runs up to three queries: the message row in wsuserchatmsg, the sender's
 * icon and name in wsuser, and, for group messages, the group nickname and name-visibility flag in
 * wsuserqun. The row then shows the icon, name, shortened text and relative time. myApp is shared
 * state that the caller must assign before any row is drawn.
 */
package org.renvomex.wenote.chat.searchcontents;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.utils.FileManager;
import org.renvomex.utils.StringUtils;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.UserChatMsgID;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class SearchChatContentAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The constructor keeps the caller's list itself, while updateListView stores a copy; a null
	 * list becomes empty in both, so getCount never sees null.
	 */
	private List<UserChatMsgID> mList;
	/**
	 * Not assigned anywhere in this class, yet getView and getUserChatMsg read database,
	 * mainActivity, UserID and usermsglog from it, so it must be set right after construction.
	 */
	public App myApp;
	public SearchChatContentActivity m_SearchChatContentActivity;

	/**
	 * Attached to each inflated row with setTag, so a recycled row reuses its four views without
	 * further findViewById calls.
	 */
	public static class ViewHolder {
		public RoundCornerImageView mainItemIcon;
		public TextView maintitle;
		public TextView timetitle;
		public TextView subtitle;
	}

	public SearchChatContentAdapter(Context context, List<UserChatMsgID> list) {
		this.mContext = context;
		if (list == null) {
			mList = new ArrayList<UserChatMsgID>();
		} else {
			mList = list;
		}
	}

	/**
	 * Copying the list means later changes to the caller's list do not show until the next call,
	 * and notifyDataSetChanged then redraws the visible rows.
	 */
	public void updateListView(List<UserChatMsgID> list) {

		if (list == null) {
			mList = new ArrayList<UserChatMsgID>();
		} else {
			mList = new ArrayList<UserChatMsgID>();
			mList.addAll(list);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not follow an item when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		/*
		 * ChatMsg Items
		 */
		UserChatMsgID userchatmsgID = mList.get(position);

		// Each call runs the database queries synchronously, so drawing or scrolling one row costs
		// one to three queries.
		UserChatMsg userchatmsg = getUserChatMsg(userchatmsgID);

		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_searchchatcontent, null);

			viewHolder.mainItemIcon = (RoundCornerImageView) convertView
					.findViewById(R.id.mainItemIcon);

			viewHolder.maintitle = (TextView) convertView
					.findViewById(R.id.maintitle);

			viewHolder.timetitle = (TextView) convertView
					.findViewById(R.id.timetitle);

			viewHolder.subtitle = (TextView) convertView
					.findViewById(R.id.subtitle);

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set HeadIcon

		if (userchatmsg.senderheadiconsmall == null) {
			// Used when no wsuser row was found or its stored icon was null or empty, since
			// getUserChatMsg sets the field to null in those cases.
			viewHolder.mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
		} else {
			Bitmap bmp = BitmapFactory.decodeByteArray(
					userchatmsg.senderheadiconsmall, 0,
					userchatmsg.senderheadiconsmall.length);
			viewHolder.mainItemIcon.setImageBitmap(bmp);
		}

		// Set Name

		if (userchatmsg.sendername == null
				|| removeSpaceAndNewline(userchatmsg.sendername).length() == 0) {
			// Covers a null name, an empty one and a whitespace-only one such as " \r\n", which
			// becomes "" after stripping.
			viewHolder.maintitle.setText(mContext
					.getString(R.string.user_not_set));
		} else {
			viewHolder.maintitle.setText(userchatmsg.sendername);
		}

		// Set Subtitle
		viewHolder.subtitle.setText(myApp.mainActivity.toMessageString(userchatmsg.msgtext,
				20));

		// Set Time
		if (userchatmsg.builddate == null) {
			// A missing date is treated as 0 so that parseLong below gets digits; the stored value
			// must be a decimal string.
			userchatmsg.builddate = "0";
		}

		long betime = Long.parseLong(userchatmsg.builddate);

		// The long value goes straight to StringUtils.distanceTimeWithBeforeTime, which builds the
		// displayed text.
		viewHolder.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(
				mContext, betime));

		return convertView;
	}

	// 字符去空格
	public String removeSpaceAndNewline(String str) {

		// Only spaces, CR and LF are removed, and tabs stay; for example "Ann\r\n" becomes "Ann".
		// The caller checks for null first, since a null str would throw here.
		String apstr = str.replace(" ", "").replace("\r", "").replace("\n", "");

		return apstr;
	}

	/**
	 * Loads one message by six key fields and reads columns by position (0 to 28), so it depends
	 * on the wsuserchatmsg column order. If no row is loaded, a message holding only the key
	 * fields is used.
	 */
	public UserChatMsg getUserChatMsg(UserChatMsgID userchatmsgID) {

		// Stays null if no row matched or the query threw SQLException, which selects the key-only
		// fallback further down.
		UserChatMsg userchatmsg = null;

		Cursor cursor = null;

		try {
			cursor = myApp.database.query(
					"wsuserchatmsg",
					null,
					"wsucmsgid=? and senderid=? and receiverid=? and receivertype=? and builddate=? and bak3=?",
					new String[] { userchatmsgID.wsucmsgid,
							userchatmsgID.senderid, userchatmsgID.receiverid,
							userchatmsgID.receivertype,userchatmsgID.builddate,userchatmsgID.bak3 }, null, null, null,
					null);
			// If several rows match all six keys, each pass builds a new object, so the last row
			// wins.
			while (cursor.moveToNext()) {

				userchatmsg = new UserChatMsg();

				userchatmsg.wsucmsgid = cursor.getString(0);
				userchatmsg.senderid = cursor.getString(1);
				userchatmsg.sendertype = cursor.getString(2);
				userchatmsg.senderqunid = cursor.getString(3);
				userchatmsg.senderfuwuhaoid = cursor.getString(4);
				userchatmsg.receiverid = cursor.getString(5);
				userchatmsg.receivertype = cursor.getString(6);
				userchatmsg.receiverqunid = cursor.getString(7);
				userchatmsg.receiverfuwuhaoid = cursor.getString(8);
				userchatmsg.msgtype = cursor.getString(9);
				userchatmsg.downloadnum = cursor.getString(10);
				userchatmsg.msgsource = cursor.getString(11);
				userchatmsg.msgcontenttype = cursor.getString(12);
				userchatmsg.msgexpire = cursor.getString(13);
				userchatmsg.builddate = cursor.getString(14);
				userchatmsg.receivernum = cursor.getString(15);
				userchatmsg.msgtext = cursor.getString(16);

				// blob 1
				try {
					// int 的数据长度
					int siLen = cursor.getBlob(17).length;
					userchatmsg.msgblob = cursor.getBlob(17);
					// 类型5之外的内容从文件读取
					if (!userchatmsg.msgcontenttype.equals("5")) {
						userchatmsg.msgblob = FileManager.readtFileData(
								userchatmsg.msgblob, mContext, myApp.isExistSDCard);

					}
					// An empty result is turned into null, so consumers only need to test for
					// null.
					if (userchatmsg.msgblob.length == 0) {
						userchatmsg.msgblob = null;
					}
				} catch (Exception ex) {
					userchatmsg.msgblob = null;
				}

				// blob 2
				try {
					// int 的数据长度
					int siLen = cursor.getBlob(18).length;
					// Same handling as blob 1, except that the content type kept as stored is "4"
					// rather than "5".
					userchatmsg.msgblobsmall = cursor.getBlob(18);
					// 类型4之外的内容从文件读取
					if (!userchatmsg.msgcontenttype.equals("4")) {
						userchatmsg.msgblobsmall = FileManager.readtFileData(
								userchatmsg.msgblobsmall, mContext,
								myApp.isExistSDCard);
					}
					if (userchatmsg.msgblobsmall.length == 0) {
						userchatmsg.msgblobsmall = null;
					}
				} catch (Exception ex) {
					userchatmsg.msgblobsmall = null;
				}

				userchatmsg.msgsdid = cursor.getString(19);
				userchatmsg.msgrcid = cursor.getString(20);
				userchatmsg.msgbuilddate = cursor.getString(21);
				userchatmsg.msgid = cursor.getString(22);
				userchatmsg.msgstype = cursor.getString(23);
				userchatmsg.msgrtype = cursor.getString(24);
				userchatmsg.bak0 = cursor.getString(25);
				userchatmsg.bak1 = cursor.getString(26);
				userchatmsg.bak2 = cursor.getString(27);
				userchatmsg.bak3 = cursor.getString(28);

			}

		} catch (SQLException e) {

		}
		// Reached whether or not the query threw, because the catch swallows SQLException, so the
		// cursor is closed on both paths.
		if (cursor != null) {
			cursor.close();
		}

		if (userchatmsg == null) {
			userchatmsg = new UserChatMsg();
			userchatmsg.wsucmsgid = userchatmsgID.wsucmsgid;
			userchatmsg.senderid = userchatmsgID.senderid;
			userchatmsg.receiverid = userchatmsgID.receiverid;
			userchatmsg.receivertype = userchatmsgID.receivertype;
			userchatmsg.builddate = userchatmsgID.builddate;
			userchatmsg.bak3 = userchatmsgID.bak3;
			userchatmsg.msgtext = "";
		}

		// Reset so that a sender with no wsuser row ends up with no icon and an empty name.
		userchatmsg.senderheadiconsmall = null;
		userchatmsg.sendername = "";

		try {

			// Columns are read by position: 7 is taken as the small icon and 11 as the name. A
			// NULL name column gives a null sendername, which getView handles.
			cursor = myApp.database.query("wsuser", null, "userid=?",
					new String[] { userchatmsg.senderid }, null, null, null,
					null);
			while (cursor.moveToNext()) {

				try {
					// int 的数据长度
					int siLen = cursor.getBlob(7).length;
					userchatmsg.senderheadiconsmall = cursor.getBlob(7);

					if (userchatmsg.senderheadiconsmall.length == 0) {
						userchatmsg.senderheadiconsmall = null;
					}
				} catch (Exception ex) {

				}

				userchatmsg.sendername = cursor.getString(11);

			}

		} catch (SQLException e) {

		}
		if (cursor != null) {
			cursor.close();
		}

		// senderid comes from either the loaded row or the key, so it must not be null here.
		if (userchatmsg.senderid.equals(myApp.UserID)) {
			userchatmsg.sender_is_me = true;
		} else {
			userchatmsg.sender_is_me = false;
		}

		// Names are shown by default; only the group branch below can turn them off.
		userchatmsg.showName = true;

		userchatmsg.showTime = userchatmsgID.showTime;

		if (userchatmsg.receivertype.equals("2")) {
			try {

				// The group is identified by myApp.usermsglog.objid, not by the message's receiver
				// fields, so the result depends on that shared state.
				cursor = myApp.database.query("wsuserqun", null,
						"userid=? and qunid=?", new String[] { myApp.UserID,
								myApp.usermsglog.objid }, null, null, null,
						null);
				while (cursor.moveToNext()) {

					userchatmsg.sendernickname = cursor.getString(2);

					// Fallback order: the group nickname, then the user name, then the
					// user_not_set string. For example, nickname "" and name "Bo" give "Bo".
					if (userchatmsg.sendernickname.equals("")) {
						if (userchatmsg.sendername.equals("")) {
							userchatmsg.sendernickname = mContext
									.getString(R.string.user_not_set);
						} else {
							userchatmsg.sendernickname = userchatmsg.sendername;
						}
					}

					// Column 3 equal to "1" shows the name; any other value hides it.
					if (cursor.getString(3).equals("1")) {
						userchatmsg.showName = true;
					} else {
						userchatmsg.showName = false;
					}

				}

			} catch (SQLException e) {

			}
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Copied from the key on every path, including the fallback.
		userchatmsg.index_pic=userchatmsgID.index_pic;
		
		return userchatmsg;

	}

}
