/*
 * Builds the rows of a settings list for the single conversation held in myApp.usermsglog. The
 * value of usermsglog.chattype picks the row count and the row kind at each position. getView asks
 * getItemViewType for a position's kind, then hands the row to one set_VH_* method, which inflates
 * or reuses the view and fills it from usermsglog. Switch rows write their new state back into
 * usermsglog, save it to the wsusermsglog table through an update_usermsglog_* method, and then
 * notify myApp.mainActivity. m_ChatInfoActivity must be assigned before header or switch rows are
 * bound, because those paths call it.
 */
package org.renvomex.wenote.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.SwitchView;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class ChatInfoAdapter extends BaseAdapter {
	public App myApp;
	private Context mContext;

	/**
	 * Not set by the constructor; the owner assigns it. Header binding uses it for icons, and
	 * switch listeners use it for dialogs and the title bar.
	 */
	public ChatInfoActivity m_ChatInfoActivity;

	public ChatInfoAdapter(Context context) {
		// The application context must be an App, or this cast throws.
		myApp = (App) context.getApplicationContext();

		mContext = context;
	}

	public void updateListView() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 7 is kept for any chattype other than "1" to "4". Each count must match the positions
		// that getItemViewType maps for that chattype.
		int i = 7;
		if (myApp.usermsglog.chattype.equals("1")) {
			i = 12;
		} else if (myApp.usermsglog.chattype.equals("2")) {
			i = 7;
		} else if (myApp.usermsglog.chattype.equals("3")
				| myApp.usermsglog.chattype.equals("4")) {
			i = 10;
		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		// Every position returns the same usermsglog object, so rows differ only by position,
		// never by item.
		return myApp.usermsglog;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int i) {
		// Example mapping for chattype "1": 0 is the header, odd positions 1 to 7 are dividers,
		// 2/4/6 are action rows, 8 to 10 are switches and 11 is the key row. For chattype "3",
		// position 9 gives type 4. Any position a chattype does not map keeps -1.
		int rt = -1;
		// 用户-用户
		if (myApp.usermsglog.chattype.equals("1")) {
			// 联系人
			if (i == 0) {
				rt = 0;
			}
			// divider
			if (i == 1 | i == 3 | i == 5 | i == 7) {
				rt = 1;
			}
			// search
			if (i == 2 | i == 4 | i == 6) {
				rt = 2;
			}
			// switch
			if (i == 8 | i == 9 | i == 10) {
				rt = 3;
			}
			// miyao
			if (i == 11) {
				rt = 4;
			}
		}
		// 群聊-群组
		if (myApp.usermsglog.chattype.equals("2")) {
			if (i == 0) {
				rt = 0;
			}
			// divider
			if (i == 1 | i == 3 | i == 5) {
				rt = 1;
			}
			// search
			if (i == 2 | i == 4 | i == 6) {
				rt = 2;
			}
		}
		// 人-服务号-系统号
		if (myApp.usermsglog.chattype.equals("3")
				| myApp.usermsglog.chattype.equals("4")) {
			if (i == 0) {
				rt = 0;
			}
			// divider
			if (i == 1 | i == 3 | i == 5 | i == 7) {
				rt = 1;
			}
			// search
			if (i == 2 | i == 4 | i == 6) {
				rt = 2;
			}
			// switch
			if (i == 8) {
				rt = 3;
			}
			if (i == 9) {
				rt = 4;
			}
		}

		return rt;
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs every type from getItemViewType to lie in 0 to count-1. Chattype "2" only
		// uses types 0 to 2, so it reports 3.
		int vtc = 5;
		// 用户-用户
		if (myApp.usermsglog.chattype.equals("1")) {
			vtc = 5;
		}
		// 群聊-群组
		if (myApp.usermsglog.chattype.equals("2")) {
			vtc = 3;
		}
		// 人-服务号-系统号
		if (myApp.usermsglog.chattype.equals("3")
				| myApp.usermsglog.chattype.equals("4")) {
			vtc = 5;
		}
		return vtc;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		// Recycling assumes ListView returns a convertView of the same type, so the getTag cast
		// below matches the holder class.
		int type = getItemViewType(i);
		if (convertView == null) {
			switch (type) {
			case 0: {
				VH_header vh = new VH_header();
				convertView = set_VH_header(convertView, vh);
				break;
			}
			case 1: {
				VH_divider vh = new VH_divider();
				convertView = set_VH_divider(convertView, vh);
				break;
			}
			case 2: {
				VH_search vh = new VH_search();
				convertView = set_VH_search(convertView, vh, i);
				break;
			}
			case 3: {
				VH_switch vh = new VH_switch();
				convertView = set_VH_switch(convertView, vh, i);
				break;
			}
			case 4: {
				VH_miyao vh = new VH_miyao();
				convertView = set_VH_miyao(convertView, vh, i);
				break;
			}
			}
		} else {
			switch (type) {
			case 0: {
				VH_header vh = (VH_header) convertView.getTag();
				convertView = set_VH_header(convertView, vh);
				break;
			}
			case 1: {
				VH_divider vh = (VH_divider) convertView.getTag();
				convertView = set_VH_divider(convertView, vh);
				break;
			}
			case 2: {
				VH_search vh = (VH_search) convertView.getTag();
				convertView = set_VH_search(convertView, vh, i);
				break;
			}
			case 3: {
				VH_switch vh = (VH_switch) convertView.getTag();
				convertView = set_VH_switch(convertView, vh, i);
				break;
			}
			case 4: {
				VH_miyao vh = (VH_miyao) convertView.getTag();
				convertView = set_VH_miyao(convertView, vh, i);
				break;
			}
			}
		}
		return convertView;
	}

	public View set_VH_header(View convertView, VH_header vh) {
		boolean issetag = false;
		if (convertView == null) {
			issetag = true;
			// Only a newly inflated view gets the holder as its tag; reused views already carry
			// one.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chatinfo_detail_header_item, null);
		}

		// The child views are looked up again on every bind, including for reused rows.
		vh.mainItemIcon = (RoundCornerImageView) convertView
				.findViewById(R.id.mainItemIcon);
		vh.maintitle = (TextView) convertView.findViewById(R.id.maintitle);

		vh.subItemIcon = (ImageView) convertView.findViewById(R.id.subItemIcon);
		vh.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
		vh.subtitlevalue = (TextView) convertView
				.findViewById(R.id.subtitlevalue);

		if (issetag)
			convertView.setTag(vh);

		// 用户头像
		if (myApp.usermsglog.headiconsmall == null) {
			Bitmap headiconsmall = null;
			if (myApp.usermsglog.chattype.equals("1")) {
				headiconsmall = m_ChatInfoActivity
						.get_wsuser_headiconsmall(myApp.usermsglog.objid);
				if (headiconsmall == null) {
					vh.mainItemIcon.setImageResource(R.drawable.default_user);
				} else {
					vh.mainItemIcon.setImageBitmap(headiconsmall);
				}
			}
			if (myApp.usermsglog.chattype.equals("2")) {
				headiconsmall = m_ChatInfoActivity.get_wsqun_qunheadicon(
						myApp.usermsglog.objid);
				if (headiconsmall == null) {
					vh.mainItemIcon.setImageResource(R.drawable.default_qun);
				} else {
					vh.mainItemIcon.setImageBitmap(headiconsmall);
				}
			}
			if (myApp.usermsglog.chattype.equals("3")) {
				headiconsmall = m_ChatInfoActivity
						.get_wsfuwuhao_headiconsmall(myApp.usermsglog.objid);
				if (headiconsmall == null) {
					vh.mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
				} else {
					vh.mainItemIcon.setImageBitmap(headiconsmall);
				}
			}
			if (myApp.usermsglog.chattype.equals("4")) {
				headiconsmall = m_ChatInfoActivity
						.get_wsuser_headiconsmall(myApp.usermsglog.objid);
				if (headiconsmall == null) {
					vh.mainItemIcon.setImageResource(R.drawable.default_user);
				} else {
					vh.mainItemIcon.setImageBitmap(headiconsmall);
				}
			}
		} else {
			vh.mainItemIcon.setImageBitmap(myApp.usermsglog.headiconsmall);
		}

		vh.maintitle.setText(myApp.usermsglog.objname);

		// Group chats show the owner name from mainActivity. Other chats show the ID string read
		// from wsuser (types "1" and "4") or wsfuwuhao (type "3"), and an empty string when no row
		// is found.
		if (myApp.usermsglog.chattype.equals("2")) {
			vh.subtitle.setText(mContext.getString(R.string.qunzhu));
			// get_qunzhu_name
			vh.subtitlevalue.setText(myApp.mainActivity
					.get_qunzhu_name(myApp.usermsglog.objid));
		} else {
			vh.subtitle.setText(mContext.getString(R.string.wenotesid));
			String wshao = "";
			if (myApp.usermsglog.chattype.equals("1")
					| myApp.usermsglog.chattype.equals("4"))
				wshao = get_user_wshao(myApp.usermsglog.objid);
			if (myApp.usermsglog.chattype.equals("3"))
				wshao = get_fuwuhao_wshao(myApp.usermsglog.objid);
			vh.subtitlevalue.setText(wshao);
		}
		return convertView;
	}

	/**
	 * Divider rows bind no data; the holder exists only so the tag cast in getView works.
	 */
	public View set_VH_divider(View convertView, VH_divider vh) {
		boolean issetag = false;
		if (convertView == null) {
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.detail_divider_item, null);
		}

		if (issetag)
			convertView.setTag(vh);
		return convertView;
	}

	public View set_VH_search(View convertView, VH_search vh, int i) {
		boolean issetag = false;
		if (convertView == null) {
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chatinfo_detail_search_item, null);
		}

		vh.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
		vh.ItemRightarrow = (ImageView) convertView
				.findViewById(R.id.ItemRightarrow);

		if (issetag)
			convertView.setTag(vh);
		// Positions 2, 4 and 6 each get their own label string, and the same arrow icon follows.
		if (i == 2) {
			vh.subtitle.setText(mContext.getString(R.string.chatinfochazhaojilu));
		}
		if (i == 4) {
			vh.subtitle.setText(mContext.getString(R.string.chatinfobackground));
		}
		if (i == 6) {
			vh.subtitle.setText(mContext.getString(R.string.chatinfoclearjilu));
		}
		vh.ItemRightarrow.setImageResource(R.drawable.icon_right);
		return convertView;
	}

	public View set_VH_switch(View convertView, VH_switch vh, int i) {
		boolean issetag = false;
		if (convertView == null) {
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chatinfo_switch_item, null);
		}

		vh.maintitle = (TextView) convertView.findViewById(R.id.maintitle);
		vh.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
		vh.ItemSwitch = (SwitchView) convertView.findViewById(R.id.ItemSwitch);
		// Cleared on every bind so a recycled row shows no leftover subtitle.
		vh.subtitle.setText("");
		// The position goes on the switch's own tag so the shared listener can tell which row
		// fired. The holder goes on the row view instead.
		vh.ItemSwitch.setTag(Integer.valueOf(i));

		if (issetag)
			convertView.setTag(vh);
		// 用户的消息免打扰 & 置顶 & 群的加密
		if (i == 8) {
			if (myApp.usermsglog.chattype.equals("3")) { // maintitle
				vh.maintitle.setText(mContext.getString(R.string.qunjiamisw));
				if (myApp.usermsglog.jiamisw == null) {
					vh.ItemSwitch.setOpened(false);
				} else {
					if (!myApp.usermsglog.jiamisw.equals("1")) {
						vh.ItemSwitch.setOpened(false);
					} else {
						vh.ItemSwitch.setOpened(true);
					}
				}
			} else { // maintitle
				vh.maintitle
						.setText(mContext.getString(R.string.userqunmessagesw));
				if (myApp.usermsglog.messagesw == null) {
					vh.ItemSwitch.setOpened(false);
				} else {
					if (!myApp.usermsglog.messagesw.equals("1")) {
						vh.ItemSwitch.setOpened(false);
					} else {
						vh.ItemSwitch.setOpened(true);
					}
				}
			}
		}
		if (i == 9) {
			vh.maintitle.setText(mContext.getString(R.string.userqunzhidingsw));

			if (myApp.usermsglog.zhidingsw == null) {
				vh.ItemSwitch.setOpened(false);
			} else {
				if (!myApp.usermsglog.zhidingsw.equals("1")) {
					vh.ItemSwitch.setOpened(false);
				} else {
					vh.ItemSwitch.setOpened(true);
				}
			}
		}

		if (i == 10) { // maintitle
			vh.maintitle.setText(mContext.getString(R.string.qunjiamisw));

			// 群编号加密开关
			if (myApp.usermsglog.jiamisw == null) {
				vh.ItemSwitch.setOpened(false);
			} else {
				if (!myApp.usermsglog.jiamisw.equals("1")) {
					vh.ItemSwitch.setOpened(false);
				} else {
					vh.ItemSwitch.setOpened(true);
				}
			}
		}
		// Each bind installs a new listener, replacing the old one. It reads the position from the
		// tag when the event fires, not when the listener is created.
		vh.ItemSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(SwitchView v) {
				// The listener moves the switch itself before it changes and saves state.
				v.toggleSwitch(true);
				int i = (int) v.getTag();
				if (i == 8) {
					if (myApp.usermsglog.chattype.equals("3")) {
						// Turning encryption on shows a notice dialog before saving; turning it
						// off saves without one.
						myApp.usermsglog.jiamisw = "1";

						// 弹出矿口来提示
						String title = m_ChatInfoActivity
								.getString(R.string.notice);
						String msg = m_ChatInfoActivity
								.getString(R.string.jiamitongxunhint);
						m_ChatInfoActivity.displaymsg(title, msg);

						update_usermsglog_jiamisw();
					} else {
						myApp.usermsglog.messagesw = "1";
						// The title bar's right text shows only while messagesw differs from the
						// value the activity holds. Example: the activity holds "0", switching on
						// sets "1", so the text appears; switching off again hides it.
						if (myApp.usermsglog.messagesw
								.equals(m_ChatInfoActivity.messagesw)) {
							m_ChatInfoActivity.titlebar
									.setRightTextVisible(false);
						} else {
							m_ChatInfoActivity.titlebar
									.setRightTextVisible(true);
						}
						update_usermsglog_messagesw();
					}
				}
				if (i == 9) { // 置顶
					myApp.usermsglog.zhidingsw = "1";
					update_usermsglog_zhidingsw();
				}
				if (i == 10) {
					myApp.usermsglog.jiamisw = "1";

					// 弹出矿口来提示
					String title = m_ChatInfoActivity
							.getString(R.string.notice);
					String msg = m_ChatInfoActivity
							.getString(R.string.jiamitongxunhint);
					m_ChatInfoActivity.displaymsg(title, msg);

					update_usermsglog_jiamisw();
				}
			}

			@Override
			public void toggleToOff(SwitchView v) {
				v.toggleSwitch(false);
				int i = (int) v.getTag();
				if (i == 8) {
					if (myApp.usermsglog.chattype.equals("3")) {
						myApp.usermsglog.jiamisw = "0";
						update_usermsglog_jiamisw();
					} else {
						myApp.usermsglog.messagesw = "0";
						if (myApp.usermsglog.messagesw
								.equals(m_ChatInfoActivity.messagesw)) {
							m_ChatInfoActivity.titlebar
									.setRightTextVisible(false);
						} else {
							m_ChatInfoActivity.titlebar
									.setRightTextVisible(true);
						}
						update_usermsglog_messagesw();
					}
				}
				if (i == 9) {
					myApp.usermsglog.zhidingsw = "0";
					update_usermsglog_zhidingsw();
				}
				if (i == 10) {
					myApp.usermsglog.jiamisw = "0";
					update_usermsglog_jiamisw();
				}

			}
		});

		return convertView;
	}

	/**
	 * Updates the one row matched by userid, chattype and objid. An SQLException is caught and
	 * dropped, so the in-memory value stays changed and the notify call below still runs when the
	 * write fails.
	 */
	public void update_usermsglog_jiamisw() {
		String sqlstr = "update wsusermsglog set jiamisw=? WHERE userid=? and chattype=? and objid=?";
		Object[] objs = new Object[] { myApp.usermsglog.jiamisw,
				myApp.usermsglog.userid, myApp.usermsglog.chattype,
				myApp.usermsglog.objid };
		try {
			myApp.database.execSQL(sqlstr, objs);
		} catch (SQLException e) {
		}

		myApp.mainActivity.send_UserChatMsgChanged("", "",
				"", "", "", "", "", "", "", "");
	}

	/**
	 * Same pattern as update_usermsglog_jiamisw, for the messagesw column.
	 */
	public void update_usermsglog_messagesw() {
		String sqlstr = "update wsusermsglog set messagesw=? WHERE userid=? and chattype=? and objid=?";
		Object[] objs = new Object[] { myApp.usermsglog.messagesw,
				myApp.usermsglog.userid, myApp.usermsglog.chattype,
				myApp.usermsglog.objid };
		try {
			myApp.database.execSQL(sqlstr, objs);
		} catch (SQLException e) {
		}

		myApp.mainActivity.send_UserChatMsgChanged("", "",
				"", "", "", "", "", "", "", "");
	}

	/**
	 * Same pattern, for the zhidingsw column.
	 */
	public void update_usermsglog_zhidingsw() {
		String sqlstr = "update wsusermsglog set zhidingsw=? WHERE userid=? and chattype=? and objid=?";
		Object[] objs = new Object[] { myApp.usermsglog.zhidingsw,
				myApp.usermsglog.userid, myApp.usermsglog.chattype,
				myApp.usermsglog.objid };
		try {
			myApp.database.execSQL(sqlstr, objs);
		} catch (SQLException e) {
		}

		myApp.mainActivity.send_UserChatMsgChanged("", "",
				"", "", "", "", "", "", "", "");
	}

	public View set_VH_miyao(View convertView, VH_miyao vh, int i) {
		boolean issetag = false;
		if (convertView == null) {
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chatinfo_miyao_item, null);
		}

		vh.maintitle = (TextView) convertView.findViewById(R.id.maintitle);
		vh.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
		vh.ItemRightarrow = (ImageView) convertView
				.findViewById(R.id.ItemRightarrow);

		if (issetag)
			convertView.setTag(vh);
		vh.maintitle.setText(mContext.getString(R.string.userqunmiyao));
		// A null key shows an empty subtitle rather than leaving text from a recycled row.
		if (myApp.usermsglog.miyao == null) {
			vh.subtitle.setText("");
		} else {
			vh.subtitle.setText(myApp.usermsglog.miyao);
		}
		vh.ItemRightarrow.setImageResource(R.drawable.icon_right);
		return convertView;
	}

	/**
	 * Queries all columns of wsuser for the user and returns column index 9 of the first row, so
	 * it depends on the table's column order. It returns "" when no row matches or on
	 * SQLException, and always closes the cursor.
	 */
	private String get_user_wshao(String userid) {
		String wshao = "";
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsuser", null, "userid=?",
					new String[] { userid }, null, null, null, null);
			if (cur.getCount() != 0) {
				cur.moveToFirst();
				wshao = cur.getString(9);
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		return wshao;
	}

	/**
	 * Same as get_user_wshao, but reads the wsfuwuhao row and its column index 7.
	 */
	private String get_fuwuhao_wshao(String fuwuhaoid) {
		String wshao = "";
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsfuwuhao", null, "fuwuhaoid=?",
					new String[] { fuwuhaoid }, null, null, null, null);
			if (cur.getCount() != 0) {
				cur.moveToFirst();
				wshao = cur.getString(7);
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		return wshao;
	}

	/**
	 * Caches a header row's child views on the row's tag.
	 */
	public static class VH_header {
		public RoundCornerImageView mainItemIcon;
		public TextView maintitle;
		public ImageView subItemIcon;
		public TextView subtitle;
		public TextView subtitlevalue;
	}

	public static class VH_divider {
		public TextView maintitle;
	}

	public static class VH_search {
		public TextView subtitle;
		public ImageView ItemRightarrow;
	}

	public static class VH_switch {
		public TextView maintitle;
		public TextView subtitle;
		public SwitchView ItemSwitch;
	}

	public static class VH_miyao {
		public TextView maintitle;
		public TextView subtitle;
		public ImageView ItemRightarrow;
	}
}
