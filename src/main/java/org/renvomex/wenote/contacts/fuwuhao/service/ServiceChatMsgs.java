/*
 * Static helpers that turn rows of the local chat table wsuserchatmsg and the user cache wsuser
 * into objects for the service screens. read maps each matching row to a UserChatMsg by column
 * position. to_request splits a request message's text into a RequestService and takes the
 * sender's contact details from wsuser. Every method swallows SQLException and returns what it has
 * so far (an empty list, a request with empty contact fields, or null), so callers never see a
 * database error.
 */
package org.renvomex.wenote.contacts.fuwuhao.service;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.contacts.fuwuhao.RequestService;

/**
 * Reading the service messages (requests "14", bills "20") out of the local chat messages
 * (wsuserchatmsg, read by position; the blobs 17 and 18 are left out) and the user cache (wsuser),
 * for the order, request and bill lists.
 */
public class ServiceChatMsgs {

	/**
	 * Not instantiable; all members are static.
	 */
	private ServiceChatMsgs() {
	}

	/** Messages of one content type, newest first. */
	public static List<UserChatMsg> read(SQLiteDatabase database, String where, String[] args) {
		List<UserChatMsg> list = new ArrayList<UserChatMsg>();
		Cursor cur = null;
		try {
			// The ordering is appended to the caller's selection, so where must be a plain
			// condition with no ordering of its own. The null column list returns every column,
			// and the positional reads below depend on that.
			cur = database.query("wsuserchatmsg", null, where + " order by builddate desc", args, null, null, null, null);
			while (cur.moveToNext()) {
				UserChatMsg m = new UserChatMsg();
				m.wsucmsgid = cur.getString(0);
				m.senderid = cur.getString(1);
				m.sendertype = cur.getString(2);
				m.senderqunid = cur.getString(3);
				m.senderfuwuhaoid = cur.getString(4);
				m.receiverid = cur.getString(5);
				m.receivertype = cur.getString(6);
				m.receiverqunid = cur.getString(7);
				m.receiverfuwuhaoid = cur.getString(8);
				m.msgtype = cur.getString(9);
				m.downloadnum = cur.getString(10);
				m.msgsource = cur.getString(11);
				m.msgcontenttype = cur.getString(12);
				m.msgexpire = cur.getString(13);
				m.builddate = cur.getString(14);
				m.receivernum = cur.getString(15);
				m.msgtext = cur.getString(16);
				// Index 19 follows 16; the reads assume the table's column order, so adding or
				// moving a column in wsuserchatmsg shifts every later field.
				m.msgsdid = cur.getString(19);
				m.msgrcid = cur.getString(20);
				m.msgbuilddate = cur.getString(21);
				m.msgid = cur.getString(22);
				m.msgstype = cur.getString(23);
				m.msgrtype = cur.getString(24);
				m.bak0 = cur.getString(25);
				m.bak1 = cur.getString(26);
				m.bak2 = cur.getString(27);
				m.bak3 = cur.getString(28);
				list.add(m);
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	/**
	 * A request message "builddate$keyword$senderdbdir1$postscript" as a RequestService; bak1 is
	 * the service item shown in the lists. The sender's name and phone come from wsuser.
	 */
	public static RequestService to_request(SQLiteDatabase database, UserChatMsg m) {
		RequestService rs = new RequestService();
		// Java's split drops trailing empty fields. "1234$repair$d1$note$requestservice_is_over"
		// gives builddate 1234, keyword repair, senderdbdir1 d1, postscript note and bak "1".
		// "1234$repair$$" has only two fields, so senderdbdir1 falls back to bak3.
		String[] a = (m.msgtext == null ? "" : m.msgtext).split("\\$");
		rs.builddate = a.length > 0 && a[0].length() > 0 ? a[0] : m.builddate;
		// A first field that is not a whole number falls back to the message's own builddate.
		try {
			Long.parseLong(rs.builddate);
		} catch (Exception e) {
			rs.builddate = m.builddate;
		}
		rs.keyword = a.length > 1 ? a[1] : "";
		rs.senderdbdir1 = a.length > 2 ? a[2] : m.bak3;
		rs.postscript = a.length > 3 ? a[3] : "";
		rs.bak1 = rs.keyword;
		rs.bak = m.msgtext != null && m.msgtext.contains("requestservice_is_over") ? "1" : "0";
		rs.isvalid = rs.bak.equals("1") ? "0" : "1";
		rs.senderid = m.senderid;
		rs.receiverfuwuhaoids = m.receiverfuwuhaoid;
		// Contact and location fields start empty rather than null, and they stay empty when
		// wsuser has no row for the sender.
		rs.nickname = "";
		rs.areacode = "";
		rs.mobilephone = "";
		rs.longitude = "";
		rs.latitude = "";
		rs.startlongitude = "";
		rs.startlatitude = "";
		rs.startaddresstitle = "";
		rs.startaddressname = "";
		rs.endlongitude = "";
		rs.endlatitude = "";
		rs.endaddresstitle = "";
		rs.endaddressname = "";
		Cursor cur = null;
		try {
			cur = database.query("wsuser", null, "userid=?", new String[]{m.senderid}, null, null, null, null);
			if (cur.moveToNext()) {
				rs.nickname = cur.getString(11);
				rs.areacode = cur.getString(14);
				rs.mobilephone = cur.getString(15);
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		return rs;
	}

	/** Column 7 of wsuser (the small head icon), or null. */
	public static Bitmap get_wsuser_headiconsmall(SQLiteDatabase database, String userid) {
		Bitmap headiconsmall = null;
		Cursor stmt = null;
		try {
			stmt = database.query("wsuser", null, "userid=?", new String[]{userid}, null, null, null, null);
			// Every matching row is read in turn, and the last non-empty blob decides the result;
			// exceptions while reading or decoding a blob are ignored.
			while (stmt.moveToNext()) {
				try {
					byte[] blob = stmt.getBlob(7);
					if (blob != null && blob.length != 0) {
						headiconsmall = BitmapFactory.decodeByteArray(blob, 0, blob.length);
					}
				} catch (Exception e) {
				}
			}
		} catch (SQLException e) {
		}
		if (stmt != null) {
			stmt.close();
		}
		return headiconsmall;
	}
}
