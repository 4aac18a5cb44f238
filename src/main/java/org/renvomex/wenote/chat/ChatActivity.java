/*
 * Runs one open conversation: ChatAdapter draws the rows and calls back into the tap and
 * long-press handlers, which open other screens or change the stored message. Every send builds a
 * UserChatMsg with new_userchatmsg and hands it to save_and_show, which stores it, updates the
 * conversation row and reloads the list. Other screens report back through request and result
 * codes in onActivityResult, through the local broadcasts registered in onCreate, and through App
 * fields such as muserchatmsg, selected_usermsglogIDs and the chathttp values. Location actions
 * chain checkPermission, then locate_and, then the action.
 */
package org.renvomex.wenote.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mellarix.pickphotoview.PickVideoActivity;
import com.mellarix.pickphotoview.model.PickData;
import com.mellarix.pickphotoview.model.Photo;

import billing.Billing;

import org.renvomex.utils.GjUtils;
import org.renvomex.utils.XOREncryptAndDecrypt;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.UserChatMsgID;
import org.renvomex.wenote.UserMsgLog;
import org.renvomex.wenote.chat.camerapusher.CameraPusherActivity;
import org.renvomex.wenote.chat.camerapusher.ChatRtspActivity;
import org.renvomex.wenote.chat.chathttp.ChatHttpActivity;
import org.renvomex.wenote.chat.chathttp.HttpActivity;
import org.renvomex.wenote.chat.chathttp.PlayVideoFilePushMediaActivity;
import org.renvomex.wenote.chat.chatvideocall.chooseVideoCallObjActivity;
import org.renvomex.wenote.chat.chatlocation.OpenMapViewActivity;
import org.renvomex.wenote.chat.chatlocation.SearchAddressInfo;
import org.renvomex.wenote.chat.emojiclass.ChatMacros;
import org.renvomex.wenote.chat.emojiclass.WsEmoji;
import org.renvomex.wenote.chat.emojiclass.WsEmojiFavorite;
import org.renvomex.wenote.chat.expression.ExpressionActivity;
import org.renvomex.wenote.chat.imagebrower.ImagePagerActivity;
import org.renvomex.wenote.chat.textdisplayview.TextDisplayView;
import org.renvomex.wenote.chat.videofilepusher.VideoFilePusherActivity;
import org.renvomex.wenote.contacts.DetailinfoActivity;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.fuwuhao.FuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.PostscriptOnceActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.RqsRecordActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.ServiceInfosActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.ServiceOrderActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.bill.BillRecordActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.bill.ServiceBillActivity;
import org.renvomex.wenote.contacts.qunliao.Qun;
import org.renvomex.wenote.contacts.qunliao.UserQun;

/**
 * The conversation screen. It is opened for the chat in myApp.usermsglog (chattype "1" friend,
 * "2" group, "3" service account, "4" support chat) from the chat list, the contact, group and
 * service-account pages and the in-chat search (myApp.is_search_text with
 * myApp.search_text_wsucmsgid jumps to that message).
 *
 * Messages are read from wsuserchatmsg (the newest pageno*20 of this chat, older pages load when
 * the list is scrolled to the top) and drawn by ChatAdapter. What the composer holds is sent as a
 * new wsuserchatmsg row through myApp.mainActivity.save_userchatmsg, the conversation's
 * wsusermsglog row gets the new last message, and UserChatMsgChanged is broadcast. Text of an
 * encrypted chat (jiamisw) is stored XOR-encrypted with the chat key; ChatAdapter decrypts it.
 */
public class ChatActivity extends FragmentActivity {

	public App myApp;
	public Context mcontext;
	public Bundle msavedInstanceState;
	/**
	 * Also stored in myApp.chatadapter here and again before forwarding, so other screens reach
	 * the list this screen shows.
	 */
	public ChatAdapter adapter;
	/** The rows of the list, oldest first. */
	public List<UserChatMsgID> userchatmsgIDs = new ArrayList<UserChatMsgID>();
	/** The picture and video rows of the list, in the same order; ImagePagerActivity pages them. */
	public List<UserChatMsgID> userchatmsgIDs_pic = new ArrayList<UserChatMsgID>();
	/** The service account of a chattype "3" chat, else null. */
	public FuWuHao fuwuhao;

	// Filled by PostscriptOnceActivity before it broadcasts PostscriptOnceOK.
	public String Postscript;
	public String start_longitude;
	public String start_latitude;
	/**
	 * Only the titles of the two addresses are read here, appended to the request text by
	 * new_request_service_msg; a null address adds nothing.
	 */
	public SearchAddressInfo start_addressInfo;
	public String end_longitude;
	public String end_latitude;
	public SearchAddressInfo end_addressInfo;

	private CustomTitleBar titlebar;
	private ListView mListView;
	private EditText inputText;
	private Button sendButton, moreButton, emojiButton;
	private View morePanel, emotionContainer;
	private LinearLayout fwhMenuBar;
	private EmotionFragment emotionFragment;

	/**
	 * Number of 20-row pages in the window. Each read takes the newest pageno*20 rows, so raising
	 * it widens the window toward older messages and never drops the newest.
	 */
	private int pageno = 1;
	/**
	 * Rows matching this chat as of the last read. The list is complete once its size reaches this
	 * number, which stops further paging and ends the search loop.
	 */
	private int totalcount = 0;
	/**
	 * True while read_userchatmsg_data runs; the scroll listener and the UserChatMsgChanged
	 * receiver do nothing while it is set.
	 */
	private boolean loading = false;
	/**
	 * Only one voice message plays at a time: the next tap releases this player first, and
	 * onDestroy releases the last one.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * One listener waits at a time: a second checkPermission before the answer arrives replaces
	 * the first.
	 */
	private CheckPermListener pendingPermListener;
	/** The position requests still waiting for a fix; removed once it comes or at destroy. */
	private final List<LocationListener> locationListeners = new ArrayList<LocationListener>();
	/** The video picked for a live broadcast, kept while its link card is made. */
	private String live_video_path;

	private static final int PAGE_SIZE = 20;
	/**
	 * Several of these codes also come back as resultCode from the picker, link, live and call
	 * screens, and onActivityResult matches both request and result codes against them.
	 */
	private static final int REQUEST_PICK = 21793;
	private static final int REQUEST_HTTP = 21794;
	private static final int REQUEST_VIDEOCALL = 21796;
	private static final int REQUEST_RTSP = 21797;
	// Request codes of the video-file live: the video is picked, then its link card is made.
	private static final int REQUEST_PICK_LIVE = 21795;
	private static final int REQUEST_RTSP_FILE = 21798;
	private static final int REQUEST_PERMISSION = 21799;

	/** Called by checkPermission once every asked permission is granted. */
	public interface CheckPermListener {
		void superPermission();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msavedInstanceState = savedInstanceState;
		mcontext = this;
		myApp = (App) getApplication();
		// The opener sets myApp.usermsglog; it is null when the chat row vanished meanwhile.
		if (myApp.usermsglog == null) {
			finish();
			return;
		}
		// Registered only once usermsglog is known; onDestroy clears it only if no later chat
		// screen has replaced it.
		myApp.mChatActivity = this;
		setContentView(R.layout.activity_chat);

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_chat);
		titlebar.setTitleText(chatTitle());
		titlebar.setRightText("...");
		titlebar.setRightTextVisible(true);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				finish();
			}

			@Override
			public void onRightClickListener() {
				Intent intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(ChatActivity.this, ChatInfoActivity.class);
				startActivity(intent);
			}
		});

		mListView = (ListView) findViewById(R.id.chat_listview);
		// Starts without rows; read_userchatmsg_data fills it through updateListView on every
		// read.
		adapter = new ChatAdapter(this, null);
		adapter.m_ChatActivity = this;
		myApp.chatadapter = adapter;
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reaching the top loads the next older page, keeping the row in view.
				if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0
						&& userchatmsgIDs.size() < totalcount && !loading) {
					// before is the old row count. With 20 rows and 20 more loaded, selecting 40 -
					// 20 = 20 keeps the previously first row at the top; if only 13 older rows
					// exist, 33 - 20 = 13 does the same.
					int before = userchatmsgIDs.size();
					pageno++;
					read_userchatmsg_data();
					mListView.setSelection(userchatmsgIDs.size() - before);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				hidePanels();
				// Returning false leaves the touch to the list, so scrolling and row taps still
				// work while the panels close.
				return false;
			}
		});
		show_backgroundpic();

		inputText = (EditText) findViewById(R.id.chat_input);
		sendButton = (Button) findViewById(R.id.chat_send_button);
		moreButton = (Button) findViewById(R.id.chat_more_button);
		emojiButton = (Button) findViewById(R.id.chat_emoji_button);
		morePanel = findViewById(R.id.chat_more_panel);
		emotionContainer = findViewById(R.id.chat_emotion_container);
		fwhMenuBar = (LinearLayout) findViewById(R.id.chat_fwhmenu_bar);
		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Send replaces the more button while there is something to send.
				boolean has = s.toString().trim().length() > 0;
				// Whitespace alone counts as empty, matching the send button's own check.
				sendButton.setVisibility(has ? View.VISIBLE : View.GONE);
				moreButton.setVisibility(has ? View.GONE : View.VISIBLE);
			}
		});
		inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hidePanels();
				}
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = inputText.getText().toString();
				if (text.trim().length() > 0) {
					// The text goes out untrimmed; only its emptiness is judged on the trimmed
					// copy.
					sendTextMessage(text);
					inputText.setText("");
				}
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visibility is read before hidePanels closes everything, which makes the button a
				// toggle: a second tap leaves the panel closed.
				boolean show = morePanel.getVisibility() != View.VISIBLE;
				hidePanels();
				if (show) {
					hideKeyboard();
					morePanel.setVisibility(View.VISIBLE);
				}
			}
		});
		emojiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as the more button; opening either panel always closes the other one
				// first.
				boolean show = emotionContainer.getVisibility() != View.VISIBLE;
				hidePanels();
				if (show) {
					hideKeyboard();
					showEmotionPanel();
				}
			}
		});
		initMorePanel();

		if (myApp.usermsglog.chattype.equals("3")) {
			// fuwuhao is null when the account is not stored locally; the menu bar then stays
			// unset and the service item does nothing.
			fuwuhao = read_fuwuhao(myApp.usermsglog.objid);
			initFwhMenuBar();
		}

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		// Receivers are registered only after the list, adapter and composer exist, because each
		// of them uses these views or sends through them.
		lbm.registerReceiver(UserChatMsgChanged, new IntentFilter("UserChatMsgChanged"));
		lbm.registerReceiver(ChatMessageZhuanFa, new IntentFilter("ChatMessageZhuanFa"));
		lbm.registerReceiver(PostscriptOnceOK, new IntentFilter("PostscriptOnceOK"));
		lbm.registerReceiver(FinishActivity, new IntentFilter("FinishActivity"));
		// FinishActivity also answers PopToRootView; the single unregister in onDestroy drops both
		// of its filters.
		lbm.registerReceiver(FinishActivity, new IntentFilter("PopToRootView"));
		lbm.registerReceiver(BgPicFinishActivity, new IntentFilter("BgPicFinishActivity"));
		lbm.registerReceiver(ChatTableViewNeedReloadData, new IntentFilter("ChatTableViewNeedReloadData"));

		// Opening the chat reads it: its counter goes to zero and its messages count as read.
		mark_read();

		// The first read covers page 1; the search jump may widen it further before anything is
		// shown.
		read_userchatmsg_data();
		if (myApp.is_search_text) {
			scroll_to_search_text();
		} else {
			scroll_to_bottom();
		}
	}

	/** Messages of the open chat count as read: its counter goes to zero. */
	private void mark_read() {
		// The chat's counter is zeroed and its messages marked before the app-wide unread total is
		// set, so the total sees this chat as read.
		myApp.mainActivity.set_usermsglog_newnum_zero(myApp.usermsglog);
		myApp.mainActivity.set_userchatmsg_downloadnum_nonzero(myApp.usermsglog);
		myApp.mainActivity.set_total_not_readmsg_num();
	}

	private String chatTitle() {
		UserMsgLog log = myApp.usermsglog;
		// bak1 is the user's local name for a group.
		if (log.chattype.equals("2") && log.bak1 != null && log.bak1.length() > 0) {
			return log.bak1;
		}
		// Every non-group chat, and a group without a local name, shows objname; a null objname
		// gives an empty title.
		return log.objname == null ? "" : log.objname;
	}

	private void show_backgroundpic() {
		if (myApp.usermsglog.backgroundpic != null) {
			// The bitmap is held on usermsglog, so a background decoded once is reused by onResume
			// without reading the table again.
			mListView.setBackground(new BitmapDrawable(getResources(), myApp.usermsglog.backgroundpic));
		} else {
			mListView.setBackground(null);
		}
	}

	/**
	 * Re-reads the background from the conversation row (ChatBackGroundActivity and
	 * ChooseChatBgPicActivity write it there).
	 */
	private void reload_backgroundpic() {
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?",
					new String[]{myApp.usermsglog.userid, myApp.usermsglog.chattype, myApp.usermsglog.objid},
					null, null, null, null);
			// No column list is passed, so index 16 is a position in the table's own column order;
			// if several rows match, the last one wins.
			while (cur.moveToNext()) {
				Bitmap bg = null;
				try {
					byte[] data = cur.getBlob(16);
					if (data != null && data.length > 0) {
						bg = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				} catch (Exception e) {
				}
				// A row without a blob, or with one that doesn't decode, sets null, which clears
				// the background in show_backgroundpic.
				myApp.usermsglog.backgroundpic = bg;
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		show_backgroundpic();
	}

	//==============================================================================================
	// Reading the conversation

	/**
	 * A group's messages, and all of a service account's for its staff, are addressed to the
	 * group or account (receiverid); the other chats hold those I sent or received.
	 */
	private boolean whole_chat() {
		String ct = myApp.usermsglog.chattype;
		// is_kefu is asked on every read: being staff of the account switches its chat from my own
		// messages to all messages sent to the account.
		return ct.equals("2") || (ct.equals("3") && myApp.mainActivity.is_kefu(myApp.UserID, myApp.usermsglog.objid));
	}

	private String selection() {
		String ct = myApp.usermsglog.chattype;
		// mine adds two placeholders for my id whenever the chat is limited to my own messages;
		// selectionArgs adds the matching values in the same order.
		String mine = whole_chat() ? "" : "(senderid=? or receiverid=?) and ";
		if (ct.equals("2")) {
			return mine + "receivertype=? and receiverqunid=?";
		}
		if (ct.equals("3")) {
			return mine + "receivertype=? and receiverfuwuhaoid=?";
		}
		// A friend or support chat: for friend B the filter reads (senderid=me or receiverid=me)
		// and receivertype=1 and (senderid=B or receiverid=B).
		return mine + "receivertype=? and (senderid=? or receiverid=?)";
	}

	/**
	 * Builds arguments in exactly the placeholder order of selection(); extra values come last,
	 * where the paged query's limit placeholders sit.
	 */
	private String[] selectionArgs(String... extra) {
		UserMsgLog log = myApp.usermsglog;
		List<String> args = new ArrayList<String>();
		if (!whole_chat()) {
			args.add(log.userid);
			args.add(log.userid);
		}
		args.add(log.chattype);
		args.add(log.objid);
		if (!log.chattype.equals("2") && !log.chattype.equals("3")) {
			// Only friend and support chats name objid twice, once for each side of the
			// sender-or-receiver test.
			args.add(log.objid);
		}
		for (String e : extra) {
			args.add(e);
		}
		return args.toArray(new String[args.size()]);
	}

	/**
	 * Reads the newest pageno*20 messages of this chat into userchatmsgIDs (oldest first). A time
	 * title is shown on a row more than 5 minutes after the last one that showed it. Pictures and
	 * videos also go into userchatmsgIDs_pic, each row keeping its index there.
	 */
	public void read_userchatmsg_data() {
		loading = true;
		Cursor stmt = null;
		// Counting first gives the window's offset; totalcount stays 0 when the query fails, which
		// leads to an empty list.
		totalcount = 0;
		try {
			stmt = myApp.database.query("wsuserchatmsg", null, selection() + " order by builddate asc",
					selectionArgs(), null, null, null, null);
			totalcount = stmt.getCount();
		} catch (SQLException e) {
		}
		if (stmt != null) {
			stmt.close();
			stmt = null;
		}
		int mindex = 0;
		int mcount = totalcount;
		// Window example: 53 rows with pageno 1 give offset 33 and count 20; with pageno 3, 53 -
		// 60 is negative, so all 53 rows are read from offset 0.
		if (totalcount - pageno * PAGE_SIZE > 0) {
			mindex = totalcount - pageno * PAGE_SIZE;
			mcount = pageno * PAGE_SIZE;
		}
		List<UserChatMsgID> ids = new ArrayList<UserChatMsgID>();
		List<UserChatMsgID> pics = new ArrayList<UserChatMsgID>();
		// Starting from "0" makes the first row always show its time, since any real timestamp
		// lies more than 300 seconds after zero.
		String current_builddate = "0";
		try {
			// Order and limit are appended to the where text, so the limit's two values travel as
			// the last selection arguments.
			stmt = myApp.database.query("wsuserchatmsg", null, selection() + " order by builddate asc limit ?,?",
					selectionArgs("" + mindex, "" + mcount), null, null, null, null);
			while (stmt.moveToNext()) {
				UserChatMsgID id = new UserChatMsgID();
				// Every column is fetched, so these positions follow the wsuserchatmsg column
				// order.
				id.wsucmsgid = stmt.getString(0);
				id.senderid = stmt.getString(1);
				id.sendertype = stmt.getString(2);
				id.receiverid = stmt.getString(5);
				id.receivertype = stmt.getString(6);
				id.msgcontenttype = stmt.getString(12);
				id.builddate = stmt.getString(14);
				id.bak3 = stmt.getString(28);
				long builddate1 = 0, builddate2 = 0;
				try {
					// Milliseconds are cut to seconds; an unparsable date keeps 0 and compares as
					// if it were at time zero.
					builddate1 = Long.parseLong(current_builddate) / 1000;
					builddate2 = Long.parseLong(id.builddate) / 1000;
				} catch (NumberFormatException e) {
				}
				// A gap over 5 * 60 = 300 seconds since the last row that showed a time shows this
				// row's time and restarts the measure from it; rows closer than that show no
				// title.
				if (builddate2 - builddate1 > 5 * 60) {
					current_builddate = id.builddate;
					id.showTime = true;
				} else {
					id.showTime = false;
				}
				if ("3".equals(id.msgcontenttype) || "5".equals(id.msgcontenttype)) {
					// index_pic is the row's place among the pictures and videos, which is the
					// page ImagePagerActivity opens on.
					id.index_pic = pics.size();
					pics.add(id);
				}
				ids.add(id);
			}
		} catch (SQLException e) {
		}
		if (stmt != null) {
			stmt.close();
		}
		// Both lists are replaced whole, never edited in place, so a failed query leaves an empty
		// chat rather than a mix of old and new rows.
		userchatmsgIDs = ids;
		userchatmsgIDs_pic = pics;
		adapter.updateListView(userchatmsgIDs);
		loading = false;
	}

	private void scroll_to_bottom() {
		if (userchatmsgIDs.size() > 0) {
			mListView.setSelection(userchatmsgIDs.size() - 1);
			// Again once the rows are laid out: a reload before the first layout drops the selection.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					// adapter.getCount() is read when the post runs, so rows added between the two
					// calls are included.
					mListView.setSelection(adapter.getCount() - 1);
				}
			});
		}
	}

	/** Widens the page until the searched message is loaded, then shows it. */
	private void scroll_to_search_text() {
		// Cleared first so later reloads and reopenings don't jump to the message again.
		myApp.is_search_text = false;
		String target = myApp.search_text_wsucmsgid;
		// Each round reads 20 more rows. The loop ends when the message is found or all totalcount
		// rows are in, falling back to the bottom when the id never appears.
		while (true) {
			for (int i = 0; i < userchatmsgIDs.size(); i++) {
				if (userchatmsgIDs.get(i).wsucmsgid.equals(target)) {
					mListView.setSelection(i);
					return;
				}
			}
			if (userchatmsgIDs.size() >= totalcount) {
				scroll_to_bottom();
				return;
			}
			pageno++;
			read_userchatmsg_data();
		}
	}

	//==============================================================================================
	// Members ChatAdapter and the other screens use

	/**
	 * The group's encryption switches and key: the group switch (qun.jiamisw), my switch
	 * (jiamisw) and the key (miyao). Never null, and qun is never null either.
	 */
	public UserQun getUserQun_jiami_attribute(String qunid) {
		// Both objects exist up front, so callers can read uq.qun.jiamisw without a null check;
		// fields stay null when no row matches.
		UserQun uq = new UserQun();
		uq.qun = new Qun();
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsuserqun", null, "userid=? and qunid=?",
					new String[]{myApp.UserID, qunid}, null, null, null, null);
			// Several rows for the same user and group leave the last row's values.
			while (cur.moveToNext()) {
				uq.userid = cur.getString(0);
				uq.qunid = cur.getString(1);
				uq.jiamisw = cur.getString(6);
				uq.miyao = cur.getString(7);
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
			cur = null;
		}
		try {
			cur = myApp.database.query("wsqun", null, "qunid=?", new String[]{qunid}, null, null, null, null);
			// Only the first wsqun row is read.
			if (cur.moveToNext()) {
				uq.qun.qunid = cur.getString(0);
				uq.qun.qunname = cur.getString(1);
				uq.qun.jiamisw = cur.getString(5);
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		return uq;
	}

	/** The key text messages of this chat are encrypted with, or null when the chat is plain. */
	private String current_miyao() {
		UserMsgLog log = myApp.usermsglog;
		if (log.chattype.equals("2")) {
			UserQun uq = getUserQun_jiami_attribute(log.objid);
			// Both the group switch and mine must be "1"; with either off the text goes plain.
			if ("1".equals(uq.qun.jiamisw) && "1".equals(uq.jiamisw)) {
				return uq.miyao;
			}
			return null;
		}
		// Friend, service and support chats keep their switch and key on the conversation row
		// itself.
		if ("1".equals(log.jiamisw)) {
			return log.miyao;
		}
		return null;
	}

	/**
	 * A user as a contact (wsuser row, with type and remark from wsaddressbooks), or null when the
	 * user is not stored locally.
	 */
	public SortModel getUserContact(String userid) {
		// Stays null when no wsuser row matches; open_user_page then asks for the user to be
		// fetched.
		SortModel sm = null;
		try {
			Cursor cur_wsuser = myApp.database.query("wsuser", null, "userid=?", new String[]{userid},
					null, null, null, null);
			while (cur_wsuser.moveToNext()) {
				Bitmap headiconsmall = null;
				try {
					byte[] data = cur_wsuser.getBlob(7);
					if (data != null && data.length != 0) {
						headiconsmall = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				} catch (Exception e) {
				}
				String nickname = cur_wsuser.getString(11);
				// An empty or missing nickname shows as the user_not_set text.
				if (nickname == null || nickname.equals("")) {
					nickname = getString(R.string.user_not_set);
				}
				sm = new SortModel(userid, cur_wsuser.getString(1), cur_wsuser.getString(2), null,
						cur_wsuser.getString(4), null, cur_wsuser.getString(6), headiconsmall,
						cur_wsuser.getString(8), cur_wsuser.getString(9), cur_wsuser.getString(10),
						nickname, cur_wsuser.getString(12), cur_wsuser.getString(13),
						cur_wsuser.getString(14), cur_wsuser.getString(15), "");
				String lianxirentype = "";
				String beizhu = "";
				// Type and remark come from my address book; a user not in it gets empty strings
				// for both.
				Cursor cur_ab = myApp.database.query("wsaddressbooks", null, "userid=? and lianxirenuserid=?",
						new String[]{myApp.UserID, userid}, null, null, null, null);
				while (cur_ab.moveToNext()) {
					lianxirentype = cur_ab.getString(3);
					beizhu = cur_ab.getString(4);
				}
				cur_ab.close();
				sm.lianxirentype = lianxirentype;
				sm.beizhu = beizhu;
			}
			cur_wsuser.close();
		} catch (SQLException e) {
		}
		return sm;
	}

	/** The service account (wsfuwuhao row) with the fields the chat uses, or null. */
	private FuWuHao read_fuwuhao(String fuwuhaoid) {
		FuWuHao f = null;
		Cursor cur = null;
		try {
			// Every column is fetched, so the indexes below follow the wsfuwuhao column order; any
			// exception is swallowed and whatever was read so far is returned.
			cur = myApp.database.query("wsfuwuhao", null, "fuwuhaoid=?", new String[]{fuwuhaoid},
					null, null, null, null);
			if (cur.moveToNext()) {
				f = new FuWuHao();
				f.fuwuhaoid = cur.getString(0);
				f.fuwuhaoname = cur.getString(1);
				f.fuwuhaoowner = cur.getString(2);
				f.fuwuhaogonggao = cur.getString(3);
				f.wshao = cur.getString(7);
				f.dianhua = cur.getString(13);
				f.keyword = cur.getString(14);
				f.homepage = cur.getString(39);
				// Menu columns run in text order: menu1, menu10..menu19, menu2, menu20..29, menu3,
				// menu30..39 (columns 40 to 72).
				f.menu1 = cur.getString(40);
				f.menu10 = cur.getString(41);
				f.menu11 = cur.getString(42);
				f.menu12 = cur.getString(43);
				f.menu13 = cur.getString(44);
				f.menu14 = cur.getString(45);
				f.menu15 = cur.getString(46);
				f.menu16 = cur.getString(47);
				f.menu17 = cur.getString(48);
				f.menu18 = cur.getString(49);
				f.menu19 = cur.getString(50);
				f.menu2 = cur.getString(51);
				f.menu20 = cur.getString(52);
				f.menu21 = cur.getString(53);
				f.menu22 = cur.getString(54);
				f.menu23 = cur.getString(55);
				f.menu24 = cur.getString(56);
				f.menu25 = cur.getString(57);
				f.menu26 = cur.getString(58);
				f.menu27 = cur.getString(59);
				f.menu28 = cur.getString(60);
				f.menu29 = cur.getString(61);
				f.menu3 = cur.getString(62);
				f.menu30 = cur.getString(63);
				f.menu31 = cur.getString(64);
				f.menu32 = cur.getString(65);
				f.menu33 = cur.getString(66);
				f.menu34 = cur.getString(67);
				f.menu35 = cur.getString(68);
				f.menu36 = cur.getString(69);
				f.menu37 = cur.getString(70);
				f.menu38 = cur.getString(71);
				f.menu39 = cur.getString(72);
				f.longitude = cur.getString(73);
				f.latitude = cur.getString(74);
				f.currentcity = cur.getString(75);
				f.kefuqunid = cur.getString(79);
			}
		} catch (Exception e) {
		}
		if (cur != null) {
			cur.close();
		}
		return f;
	}

	/**
	 * The emoji id of an emoji message: msgtext is "name$emojiid" (sendExpressionMessage), so the
	 * id is the text after the last "$", or the whole text when it has none.
	 */
	public String getemojiidfrommsgtext(String msgtext) {
		if (msgtext == null) {
			return "";
		}
		int k = msgtext.lastIndexOf("$");
		// For "name$id" the result is "id"; with several "$" only the text after the last one
		// counts.
		return k >= 0 ? msgtext.substring(k + 1) : msgtext;
	}

	/**
	 * Runs listener.superPermission() at once when every permission is granted; otherwise asks
	 * for them (explaining with rationaleRes) and runs it once they are.
	 */
	public void checkPermission(CheckPermListener listener, int rationaleRes, String... perms) {
		List<String> missing = new ArrayList<String>();
		for (String p : perms) {
			// Only missing permissions are requested, so the system dialog never asks again for
			// ones already granted.
			if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
				missing.add(p);
			}
		}
		if (missing.isEmpty()) {
			if (listener != null) {
				listener.superPermission();
			}
			return;
		}
		pendingPermListener = listener;
		// The rationale toast shows on every request, before the system dialog.
		Toast.makeText(this, getString(rationaleRes), Toast.LENGTH_SHORT).show();
		ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_PERMISSION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_PERMISSION) {
			return;
		}
		// An empty result, as when the request is cancelled, counts as refused.
		boolean all = grantResults.length > 0;
		for (int r : grantResults) {
			if (r != PackageManager.PERMISSION_GRANTED) {
				all = false;
			}
		}
		CheckPermListener l = pendingPermListener;
		// The listener is taken and cleared before it runs, so a second result can't run it again.
		pendingPermListener = null;
		if (all && l != null) {
			l.superPermission();
		} else if (!all) {
			Toast.makeText(this, getString(R.string.chat_perm_denied), Toast.LENGTH_SHORT).show();
		}
	}

	//==============================================================================================
	// Gestures on the rows (ChatAdapter)

	/** A tap on another user's head icon opens that user's page. */
	public void HeadIcon_SingleTap(UserChatMsg userchatmsg) {
		open_user_page(userchatmsg.senderid);
	}

	/** Opens another user's page (DetailinfoActivity). */
	private void open_user_page(String userid) {
		// Empty ids and my own id open nothing.
		if (userid == null || userid.length() == 0 || userid.equals(myApp.UserID)) {
			return;
		}
		SortModel sm = getUserContact(userid);
		if (sm == null) {
			// Not stored yet: fetch it, the row redraws once it is there.
			ArrayList<String> ids = new ArrayList<String>();
			ids.add(userid);
			// The tap itself opens nothing; once the user is stored, the next tap finds the row.
			myApp.mainActivity.loaduserdata_wsuser_forfwh(ids);
			return;
		}
		// DetailinfoActivity gets the contact through myApp.sm_temp rather than the intent.
		myApp.sm_temp = sm;
		Intent intent = new Intent();
		intent.putExtra("userdata", "");
		intent.setClass(this, DetailinfoActivity.class);
		startActivity(intent);
	}

	public void HeadIcon_DoubleTap(UserChatMsg userchatmsg) {
		// A double tap does the same as a single tap.
		HeadIcon_SingleTap(userchatmsg);
	}

	/** A long press on a group member's head icon puts "@name " into the composer. */
	public void HeadIcon_LongPress(UserChatMsg userchatmsg) {
		if (userchatmsg.sender_is_me) {
			return;
		}
		// In groups the member nickname is used, elsewhere sendername.
		String name = userchatmsg.receivertype.equals("2") ? userchatmsg.sendernickname : userchatmsg.sendername;
		if (name == null || name.length() == 0) {
			return;
		}
		// Inserted at the cursor, or at the start when the composer has no selection and reports
		// -1.
		inputText.getText().insert(inputText.getSelectionStart() < 0 ? 0 : inputText.getSelectionStart(), "@" + name + " ");
		inputText.requestFocus();
	}

	public void Message_SingleTap(UserChatMsg userchatmsg, View v) {
		// The tapped view isn't needed; this passes on to the handler without a view.
		Message_SingleTap(userchatmsg);
	}

	/**
	 * Opens what the message holds: pictures and videos in the pager, a link in the web view (or
	 * the player for streams and media), a location on the map, a voice message is played, and a
	 * service request, answer or bill opens the service screen.
	 */
	public void Message_SingleTap(UserChatMsg userchatmsg) {
		String type = userchatmsg.msgcontenttype;
		if (type.equals("3") || type.equals("5")) {
			Intent intent = new Intent();
			// The pager pages userchatmsgIDs_pic, so the message's index_pic picks the page.
			intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, userchatmsg.index_pic);
			intent.setClass(this, ImagePagerActivity.class);
			startActivity(intent);
		} else if (type.equals("2")) {
			open_link_card(userchatmsg);
		} else if (type.equals("8")) {
			try {
				Intent intent = new Intent();
				// msgtext is "longitude$latitude$title$address" as sendLocationMessage builds it;
				// a coordinate that isn't a number is logged and nothing opens.
				intent.putExtra("latitude", Double.parseDouble(GjUtils.get_Latitude(userchatmsg.msgtext)));
				intent.putExtra("longitude", Double.parseDouble(GjUtils.get_Longitude(userchatmsg.msgtext)));
				intent.putExtra("title", GjUtils.get_title(userchatmsg.msgtext));
				intent.putExtra("addressName", GjUtils.get_addressName(userchatmsg.msgtext));
				intent.setClass(this, OpenMapViewActivity.class);
				startActivity(intent);
			} catch (NumberFormatException e) {
				Log.w("ChatActivity", "bad location " + userchatmsg.msgtext);
			}
		} else if (type.equals("4")) {
			play_voice(userchatmsg);
		} else if (type.equals("14")) {
			// My request opens in my request records, a client's request in the orders of the
			// service staff (where it can be taken).
			if (userchatmsg.sender_is_me) {
				// The request's id lets the list open straight on that request.
				open_request_list(RqsRecordActivity.class, userchatmsg.wsucmsgid);
			} else if (myApp.mainActivity.is_kefu(myApp.UserID, userchatmsg.receiverfuwuhaoid)) {
				open_request_list(ServiceOrderActivity.class, userchatmsg.wsucmsgid);
			}
		} else if (type.equals("16")) {
			// ServiceInfosActivity starts from my own position (it parses myApp.latitude/longitude):
			// a fix first, as the Location item gets it.
			final UserChatMsg answer = userchatmsg;
			// Permission, fix and screen run in that order, each step only after the one before
			// has finished.
			checkPermission(new CheckPermListener() {
				@Override
				public void superPermission() {
					locate_and(new Runnable() {
						public void run() {
							open_service_infos(answer);
						}
					});
				}
			}, R.string.perm_location, android.Manifest.permission.ACCESS_FINE_LOCATION);
		} else if (type.equals("20")) {
			// ServiceBillActivity takes the message from myApp.serviceBill_userchatmsg.
			myApp.serviceBill_userchatmsg = userchatmsg;
			Intent intent = new Intent();
			intent.setClass(this, ServiceBillActivity.class);
			startActivity(intent);
		}
	}

	private void open_service_infos(UserChatMsg userchatmsg) {
		// Without a known position no screen opens; locate_and runs this even when no provider was
		// on.
		if (myApp.longitude == null || myApp.latitude == null || myApp.longitude.length() == 0 || myApp.latitude.length() == 0) {
			Toast.makeText(this, getString(R.string.chat_location_unknown), Toast.LENGTH_SHORT).show();
			return;
		}
		myApp.serviceinfos_userchatmsg = userchatmsg;
		Intent intent = new Intent();
		intent.putExtra("is_kefu", myApp.mainActivity.is_kefu(myApp.UserID, userchatmsg.receiverfuwuhaoid));
		intent.setClass(this, ServiceInfosActivity.class);
		startActivity(intent);
	}

	/**
	 * ServiceOrderActivity or RqsRecordActivity; with a request's wsucmsgid that request's detail
	 * opens at once when it is in the list.
	 */
	private void open_request_list(Class<?> cls, String wsucmsgid) {
		Intent intent = new Intent();
		// Without an id the list opens at its start.
		if (wsucmsgid != null) {
			intent.putExtra("wsucmsgid", wsucmsgid);
		}
		intent.setClass(this, cls);
		startActivity(intent);
	}

	/** A double tap on a text shows it full screen. */
	public void Message_onDoubleTap(UserChatMsg userchatmsg) {
		if (userchatmsg.msgcontenttype.equals("1")) {
			// TextDisplayView reads the message from myApp.userchatmsg.
			myApp.userchatmsg = userchatmsg;
			Intent intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, TextDisplayView.class);
			startActivity(intent);
		}
	}

	/**
	 * A long press offers copy (text), forward and delete; a service request, answer or bill also
	 * offers what its side can do with it (ChatMacros.ChatMenuItemType): take the order, cancel my
	 * request, the list it belongs to, the client's or the service staff's page, service over.
	 */
	public void Message_LongPress(final UserChatMsg userchatmsg, View v) {
		// The list is final so the dialog's index which maps straight back to its item type;
		// delete is always added last.
		final List<ChatMacros.ChatMenuItemType> types = new ArrayList<ChatMacros.ChatMenuItemType>();
		final String type = userchatmsg.msgcontenttype;
		if (type.equals("1")) {
			types.add(ChatMacros.ChatMenuItemType.ChatMenuItemTypeCopy);
		}
		if (type.equals("2") && link_card_opens(userchatmsg)) {
			types.add(ChatMacros.ChatMenuItemType.ChatMenuItemTypeCopyLink);
		}
		// Forwarding covers text, link, picture, voice, video, emoji, location and favourite
		// picture messages; the same set can be revoked.
		boolean forwardable = type.equals("1") || type.equals("2") || type.equals("3") || type.equals("4")
				|| type.equals("5") || type.equals("6") || type.equals("8") || type.equals("11");
		if (forwardable) {
			types.add(ChatMacros.ChatMenuItemType.ChatMenuItemTypeTransmit);
		}
		if (type.equals("6") || type.equals("11")) {
			types.add(ChatMacros.ChatMenuItemType.ChatMenuItemTypeFavorite);
		}
		// My own message, once sent, can be taken back from both sides.
		if (forwardable && userchatmsg.sender_is_me && !userchatmsg.wsucmsgid.contains("nosend")) {
			// Ids containing "nosend" are treated as not yet sent and can't be revoked.
			types.add(ChatMacros.ChatMenuItemType.ChatMenuItemTypeRevoke);
		}
		add_service_menu_items(userchatmsg, types);
		types.add(ChatMacros.ChatMenuItemType.ChatMenuItemTypeDelete);
		String[] labels = new String[types.size()];
		for (int i = 0; i < types.size(); i++) {
			// Labels are built from the same list, keeping label i and types.get(i) in step.
			labels[i] = getString(menu_label(types.get(i)));
		}
		new AlertDialog.Builder(this)
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						on_menu_item(types.get(which), userchatmsg);
					}
				}).show();
	}

	private int menu_label(ChatMacros.ChatMenuItemType t) {
		switch (t) {
			case ChatMenuItemTypeCopy:
				return R.string.chat_menu_copy;
			case ChatMenuItemTypeCopyLink:
				return R.string.chat_menu_copylink;
			case ChatMenuItemTypeTransmit:
				return R.string.chat_menu_forward;
			case ChatMenuItemTypeFavorite:
				return R.string.chat_menu_favorite;
			case ChatMenuItemTypeRevoke:
				return R.string.chat_menu_revoke;
			case ChatMenuItemTyperequestserviceorder:
				return R.string.service_order_grab;
			case ChatMenuItemTyperequestservicecancelc:
				return R.string.chat_menu_rs_cancel;
			case ChatMenuItemTyperequestservicemore:
				return R.string.chat_menu_rs_more;
			case ChatMenuItemTyperequestservicecustomer:
				return R.string.chat_menu_rs_customer;
			case ChatMenuItemTyperequestservicebusiness:
				return R.string.chat_menu_rs_business;
			case ChatMenuItemTyperequestserviceover:
				return R.string.chat_menu_rs_over;
			// Any type not listed here, which in practice is delete, gets the delete label.
			default:
				return R.string.chat_menu_delete;
		}
	}

	private void on_menu_item(ChatMacros.ChatMenuItemType t, UserChatMsg userchatmsg) {
		switch (t) {
			case ChatMenuItemTypeCopy: {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("msgtext", userchatmsg.msgtext));
				Toast.makeText(mcontext, getString(R.string.chat_copied), Toast.LENGTH_SHORT).show();
				break;
			}
			case ChatMenuItemTypeCopyLink: {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("link", GjUtils.get_moreKB_http(userchatmsg.msgtext)));
				Toast.makeText(mcontext, getString(R.string.chat_copied), Toast.LENGTH_SHORT).show();
				break;
			}
			case ChatMenuItemTypeTransmit:
				forward_message(userchatmsg);
				break;
			case ChatMenuItemTypeFavorite:
				save_favorite(userchatmsg);
				break;
			case ChatMenuItemTypeRevoke:
				revoke_message(userchatmsg);
				break;
			case ChatMenuItemTyperequestserviceorder:
				open_request_list(ServiceOrderActivity.class, userchatmsg.wsucmsgid);
				break;
			case ChatMenuItemTyperequestservicecancelc:
				cancel_request_service(userchatmsg);
				break;
			case ChatMenuItemTyperequestservicemore:
				open_service_list(userchatmsg);
				break;
			case ChatMenuItemTyperequestservicecustomer:
				open_user_page(service_client_id(userchatmsg));
				break;
			case ChatMenuItemTyperequestservicebusiness:
				// The answer and the bill are sent by the service staff who took the order.
				open_user_page(userchatmsg.senderid);
				break;
			case ChatMenuItemTyperequestserviceover:
				request_service_over(userchatmsg);
				break;
			default:
				// The second argument is false here; revoke_message passes true when the message
				// is the conversation's last one.
				myApp.mainActivity.delete_userchatmsg_local(userchatmsg, false);
				read_userchatmsg_data();
				myApp.mainActivity.send_UserChatMsgChanged("", "", "", "", "", "", "", "", "", "");
				break;
		}
	}

	/**
	 * Keeps the sticker of an emoji message among my favourites (MyFavoriteEmojiActivity): an
	 * emoji ("6") by its emoji id, a favourite picture ("11") with its picture.
	 */
	private void save_favorite(UserChatMsg m) {
		WsEmojiFavorite f = new WsEmojiFavorite();
		f.userid = myApp.UserID;
		f.groupid = "";
		f.favoritetype = "";
		f.type = m.msgcontenttype;
		// An emoji keeps its catalogue id; a favourite picture uses the message id as its id.
		f.emojiid = m.msgcontenttype.equals("6") ? getemojiidfrommsgtext(m.msgtext) : m.wsucmsgid;
		int k = m.msgtext == null ? -1 : m.msgtext.lastIndexOf("$");
		// k > 0 means a text starting with "$" gives an empty name, just like a text without "$".
		f.emojiname = k > 0 ? m.msgtext.substring(0, k) : "";
		f.emojiiconsmall = m.msgblobsmall;
		f.picsize = "0";
		f.picsizesmall = "" + (m.msgblobsmall == null ? 0 : m.msgblobsmall.length);
		// Seconds here, unlike message builddate, which is in milliseconds.
		f.builddate = "" + System.currentTimeMillis() / 1000L;
		f.orderid = 0;
		f.bak0 = "";
		f.bak1 = "";
		f.bak2 = "";
		f.bak3 = "";
		myApp.mainActivity.save_WsEmojiFavorite(f);
		Toast.makeText(mcontext, getString(R.string.chat_favorited), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Takes my message back: it goes from this chat, and the server (revokeuserchatmsg.php) has
	 * its receivers drop it too.
	 */
	private void revoke_message(UserChatMsg m) {
		// The local copy goes first and the list reloads before the server is asked, so the
		// message disappears here even if the request fails.
		myApp.mainActivity.delete_userchatmsg_local(m, m.wsucmsgid.equals(myApp.usermsglog.msgid));
		read_userchatmsg_data();
		myApp.mainActivity.send_UserChatMsgChanged("", "", "", "", "", "", "", "", "", "");
		RequestParams params = new RequestParams();
		params.put("userid", myApp.UserID);
		params.put("wsucmsgid", m.wsucmsgid);
		params.put("senderid", m.senderid);
		params.put("receiverid", m.receiverid);
		params.put("receivertype", m.receivertype);
		params.put("receiverqunid", m.receiverqunid == null ? "" : m.receiverqunid);
		params.put("receiverfuwuhaoid", m.receiverfuwuhaoid == null ? "" : m.receiverfuwuhaoid);
		params.put("appversion", "1.0.1");
		// The post goes to the host in the message's bak3, which new_userchatmsg sets to
		// myApp.dbdir1 on my own messages; the reply is not examined.
		new AsyncHttpClient().post("http://" + m.bak3 + "/wenotes/revokeuserchatmsg.php", params, new JsonHttpResponseHandler());
	}

	//==============================================================================================
	// Service request ("14"), answer ("16") and bill ("20") messages

	private static String field_at(String text, int i) {
		// For "a$b$c", index 1 gives "b" and index 6 gives ""; null text splits as one empty
		// field.
		String[] a = (text == null ? "" : text).split("\\$");
		return i < a.length ? a[i] : "";
	}

	/** The client of a service message: the request's sender, field 6 of an answer, 4 of a bill. */
	private String service_client_id(UserChatMsg m) {
		if (m.msgcontenttype.equals("16")) {
			return field_at(m.msgtext, 6);
		}
		if (m.msgcontenttype.equals("20")) {
			return field_at(m.msgtext, 4);
		}
		return m.senderid;
	}

	/** A request or answer still runs: not marked over and, as the chat shows it, under a day old. */
	private boolean service_is_open(UserChatMsg m) {
		// The marker is matched anywhere in the text, which is where mark_userchatmsg appends it.
		if (m.msgtext == null || m.msgtext.contains("requestservice_is_over")) {
			return false;
		}
		try {
			// builddate is in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, well within int
			// range; an unparsable date counts as closed.
			return System.currentTimeMillis() - Long.parseLong(m.builddate) <= 1000 * 60 * 60 * 24;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void add_service_menu_items(UserChatMsg m, List<ChatMacros.ChatMenuItemType> types) {
		String type = m.msgcontenttype;
		// Staff status is taken for the account the message was addressed to.
		boolean kefu = myApp.mainActivity.is_kefu(myApp.UserID, m.receiverfuwuhaoid);
		if (type.equals("14")) {
			// My own request offers cancel while it is open, and always my request list.
			if (m.sender_is_me) {
				if (service_is_open(m)) {
					types.add(ChatMacros.ChatMenuItemType.ChatMenuItemTyperequestservicecancelc);
				}
				types.add(ChatMacros.ChatMenuItemType.ChatMenuItemTyperequestservicemore);
			} else {
				// Another's request: staff may take it while open, anyone sees the client's page,
				// and staff also get the order list.
				if (kefu && service_is_open(m)) {
					types.add(ChatMacros.ChatMenuItemType.ChatMenuItemTyperequestserviceorder);
				}
				types.add(ChatMacros.ChatMenuItemType.ChatMenuItemTyperequestservicecustomer);
				if (kefu) {
					types.add(ChatMacros.ChatMenuItemType.ChatMenuItemTyperequestservicemore);
				}
			}
		} else if (type.equals("16") || type.equals("20")) {
			// For answers and bills the client's page is offered to everyone except the client.
			if (!myApp.UserID.equals(service_client_id(m))) {
				types.add(ChatMacros.ChatMenuItemType.ChatMenuItemTyperequestservicecustomer);
			}
			if (!m.sender_is_me) {
				types.add(ChatMacros.ChatMenuItemType.ChatMenuItemTyperequestservicebusiness);
			}
			// Only an answer not yet over can be ended; bills never offer it.
			if (type.equals("16") && m.msgtext != null && !m.msgtext.contains("requestservice_is_over")) {
				types.add(ChatMacros.ChatMenuItemType.ChatMenuItemTyperequestserviceover);
			}
			types.add(ChatMacros.ChatMenuItemType.ChatMenuItemTyperequestservicemore);
		}
	}

	/**
	 * The list a service message belongs to: bills go to the bill records (those I sent as
	 * service staff, or those I received), requests and answers to my requests or to the orders.
	 */
	private void open_service_list(UserChatMsg m) {
		if (m.msgcontenttype.equals("20")) {
			Intent intent = new Intent();
			intent.putExtra("is_kefu", m.sender_is_me);
			intent.setClass(this, BillRecordActivity.class);
			startActivity(intent);
		} else if (myApp.UserID.equals(service_client_id(m))) {
			// A client's request or answer goes to their own records, anyone else's to the orders.
			open_request_list(RqsRecordActivity.class, null);
		} else {
			open_request_list(ServiceOrderActivity.class, null);
		}
	}

	/** Stores the message text with a marker added (the chat greys such requests and answers). */
	private void mark_userchatmsg(UserChatMsg m, String marker) {
		// Appended as a new last "$" field; service_is_open and the over check only look for the
		// marker text.
		String text = m.msgtext + "$" + marker;
		try {
			// The row is found by id, both parties, type, date and host together; the text in
			// memory changes only after the update runs.
			myApp.database.execSQL("update wsuserchatmsg set msgtext=? where wsucmsgid=? and senderid=? and receiverid=? and receivertype=? and builddate=? and bak3=?",
					new Object[]{text, m.wsucmsgid, m.senderid, m.receiverid, m.receivertype, m.builddate, m.bak3});
			m.msgtext = text;
		} catch (SQLException e) {
			Log.w("ChatActivity", "not marked " + e.getMessage());
		}
	}

	/** Cancels my open request: it is marked over, so it can no longer be taken. */
	private void cancel_request_service(final UserChatMsg m) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.notice))
				.setMessage(getString(R.string.requestservicecancel))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The reload shows the greyed request, and the broadcast carries the
						// message's keys.
						mark_userchatmsg(m, "requestservice_is_over");
						read_userchatmsg_data();
						myApp.mainActivity.send_UserChatMsgChanged("", m.wsucmsgid, m.senderid, m.receiverid, m.receivertype,
								m.receiverqunid, m.receiverfuwuhaoid, m.msgcontenttype, m.builddate, m.bak3);
					}
				})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * Ends the service of an answered order, as ServiceInfosActivity does once its bill is in:
	 * the answer is marked over and the other side is told (sendUserChatMsg_RequestServiceOver).
	 */
	private void request_service_over(final UserChatMsg m) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.notice))
				.setMessage(getString(R.string.chat_rs_over_ask))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marked locally before the other side is told.
						mark_userchatmsg(m, "requestservice_is_over");
						read_userchatmsg_data();
						myApp.mainActivity.sendUserChatMsg_RequestServiceOver(m);
					}
				})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	/** Opens TransmitActivity for this message; the choice comes back as ChatMessageZhuanFa. */
	private void forward_message(UserChatMsg userchatmsg) {
		myApp.muserchatmsg = userchatmsg;
		myApp.chatadapter = adapter;
		// iszhuanfa and the cleared target list prepare TransmitActivity; forward_to_selected
		// clears them again once the choice is sent.
		myApp.iszhuanfa = true;
		if (myApp.selected_usermsglogIDs == null) {
			myApp.selected_usermsglogIDs = new ArrayList<SortModel_Ex>();
		}
		myApp.selected_usermsglogIDs.clear();
		myApp.zhuanfaliuyan = "";
		Intent intent = new Intent();
		intent.putExtra("userdata", "");
		intent.setClass(this, TransmitActivity.class);
		startActivity(intent);
	}

	/**
	 * A link card; its bak1 is "author$paid$price$userid$ispaid". A paid card opens at once for its
	 * author and for the reader who paid it (userid, ispaid "1"); another reader pays its price to
	 * the payment service first, and the card stays closed when that is not paid.
	 */
	private void open_link_card(final UserChatMsg m) {
		final String title = GjUtils.get_chathttptitle(m.msgtext);
		final String url = GjUtils.get_moreKB_http(m.msgtext);
		final String author = GjUtils.get_zuozheid(m.bak1);
		final String price = GjUtils.get_chathttppiclinkprice(m.bak1);
		if (link_card_opens(m)) {
			open_link(title, url);
			return;
		}
		// The payment key joins the author and the message id, so each card is paid for
		// separately.
		Billing.pay("link/" + author + "/" + m.wsucmsgid, price, new Billing.Callback() {
			@Override
			public void onResult(boolean paid) {
				if (!paid) {
					new AlertDialog.Builder(ChatActivity.this).setTitle(getString(R.string.notice))
							.setMessage(getString(R.string.chat_link_notpaid, price))
							.setPositiveButton(getString(R.string.sure), null).show();
					return;
				}
				// Rewritten as "author$1$price$me$1", the paid-by-me form that link_card_opens
				// accepts from then on.
				String bak1 = author + "$1$" + price + "$" + myApp.UserID + "$1";
				myApp.database.execSQL("update wsuserchatmsg set bak1=? where wsucmsgid=? and senderid=? and receiverid=? and receivertype=? and builddate=? and bak3=?",
						new Object[]{bak1, m.wsucmsgid, m.senderid, m.receiverid, m.receivertype, m.builddate, m.bak3});
				m.bak1 = bak1;
				open_link(title, url);
			}
		});
	}

	/** Whether the card opens for me without paying: free, my own, or paid by me. */
	private boolean link_card_opens(UserChatMsg m) {
		boolean paidbyme = myApp.UserID.equals(GjUtils.get_userid(m.bak1)) && GjUtils.get_ispaid(m.bak1).equals("1");
		// Example: bak1 "A$1$5$B$0" opens for A only, since B's ispaid is "0"; "A$0$0$A$0" opens
		// for everyone, as the card isn't paid.
		return !GjUtils.get_chathttppiclinkpaid(m.bak1).equals("1") || myApp.UserID.equals(GjUtils.get_zuozheid(m.bak1)) || paidbyme;
	}

	private void open_link(String title, String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		String lower = url.toLowerCase();
		// Streams and media files, judged by the URL's start or ending, go to the player; anything
		// else opens as a web page.
		boolean media = lower.startsWith("rtsp://") || lower.endsWith(".sdp") || lower.endsWith(".livemp4")
				|| lower.endsWith(".mp4") || lower.endsWith(".m3u8") || lower.endsWith(".mp3");
		Intent intent = new Intent();
		intent.putExtra("mtitle", title);
		intent.putExtra("mUrl", url);
		intent.setClass(this, media ? PlayVideoFilePushMediaActivity.class : HttpActivity.class);
		startActivity(intent);
	}

	/**
	 * Plays a voice message. Its small blob is the amr data or the path of the amr file; data is
	 * written to a cache file first.
	 */
	private void play_voice(UserChatMsg userchatmsg) {
		if (userchatmsg.msgblobsmall == null) {
			return;
		}
		try {
			// The blob may itself be a file path; only when no such file exists is it treated as
			// audio data.
			String path = new String(userchatmsg.msgblobsmall);
			if (!new File(path).isFile()) {
				// One cache file per message id, so playing the message again overwrites the same
				// file.
				File f = new File(getCacheDir(), "voice_" + userchatmsg.wsucmsgid + ".amr");
				FileOutputStream out = new FileOutputStream(f);
				out.write(userchatmsg.msgblobsmall);
				out.close();
				path = f.getAbsolutePath();
			}
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			// prepare is synchronous, which suits a local file; any failure is logged and nothing
			// plays.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Log.w("ChatActivity", "voice play failed " + e);
		}
	}

	//==============================================================================================
	// Sending

	private UserChatMsg new_userchatmsg(String chattype, String objid, String msgcontenttype) {
		return new_userchatmsg(myApp, chattype, objid, msgcontenttype);
	}

	/** A new message from me into the chat (chattype, objid); the caller fills the content. */
	public static UserChatMsg new_userchatmsg(App myApp, String chattype, String objid, String msgcontenttype) {
		UserChatMsg m = new UserChatMsg();
		long now = System.currentTimeMillis();
		// A random UUID without its four dashes: 32 hex characters.
		m.wsucmsgid = UUID.randomUUID().toString().replace("-", "");
		m.senderid = myApp.UserID;
		m.sendertype = "1";
		m.receiverid = objid;
		// The owner and staff of a service account answer its client (the latest who wrote to it).
		if (chattype.equals("3") && myApp.mainActivity.is_kefu(myApp.UserID, objid)) {
			// For staff the receiver becomes the client, while receiverfuwuhaoid below still names
			// the account.
			m.receiverid = service_client(myApp, objid);
		}
		m.receivertype = chattype;
		m.receiverqunid = chattype.equals("2") ? objid : "";
		m.receiverfuwuhaoid = chattype.equals("3") ? objid : "";
		// The sender's group and account mirror the receiver's.
		m.senderqunid = m.receiverqunid;
		m.senderfuwuhaoid = m.receiverfuwuhaoid;
		m.msgtype = "1";
		m.downloadnum = "1";
		m.msgsource = "";
		m.msgcontenttype = msgcontenttype;
		m.msgexpire = "1";
		// Milliseconds, the unit the time titles and the one-day request limit work from.
		m.builddate = "" + now;
		m.receivernum = "";
		m.msgtext = "";
		m.msgsdid = "";
		m.msgrcid = "";
		m.msgbuilddate = "";
		m.msgid = "";
		m.msgstype = "";
		m.msgrtype = "";
		m.bak0 = "";
		m.bak1 = "";
		m.bak2 = "";
		// bak3 carries my host, which revoke_message and forwarding later use to reach the stored
		// message.
		m.bak3 = myApp.dbdir1;
		m.sender_is_me = true;
		m.sendername = myApp.nickname;
		return m;
	}

	/** The latest client who wrote to the service account, else the account itself. */
	private static String service_client(App myApp, String fuwuhaoid) {
		String client = fuwuhaoid;
		Cursor cur = null;
		try {
			// builddate is cast to integer so the ordering is numeric, not textual; staff senders
			// are excluded so only clients count.
			cur = myApp.database.rawQuery("select senderid from wsuserchatmsg where receivertype=? and receiverfuwuhaoid=? and senderid not in "
					+ "(select userid from wsfuwuhaokefu where fuwuhaoid=?) order by cast(builddate as integer) desc limit 1",
					new String[]{"3", fuwuhaoid, fuwuhaoid});
			if (cur.moveToNext()) {
				client = cur.getString(0);
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		// When no client ever wrote, the account id itself is returned.
		return client;
	}

	private UserChatMsg new_userchatmsg(String msgcontenttype) {
		return new_userchatmsg(myApp.usermsglog.chattype, myApp.usermsglog.objid, msgcontenttype);
	}

	/**
	 * Stores the message, makes it the last message of its conversation (creating the
	 * conversation row when there is none yet) and tells the screens.
	 */
	private void save_and_show(UserChatMsg m, String summary, String objname) {
		myApp.mainActivity.save_userchatmsg(m);
		// A service chat's conversation is keyed by the account, not by the client that receiverid
		// may name.
		String objid = m.receivertype.equals("3") ? m.receiverfuwuhaoid : m.receiverid;
		update_usermsglog_lastmsg(myApp, m.receivertype, objid, summary, m, objname);
		// Only a message for the open chat reloads the list; forwarding to other chats just
		// updates their conversation rows.
		if (m.receivertype.equals(myApp.usermsglog.chattype) && objid.equals(myApp.usermsglog.objid)) {
			read_userchatmsg_data();
			scroll_to_bottom();
		}
		myApp.mainActivity.send_UserChatMsgChanged("", "", "", "", "", "", "", "", "", "");
	}

	public static void update_usermsglog_lastmsg(App myApp, String chattype, String objid, String summary, UserChatMsg m, String objname) {
		boolean exists = false;
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?",
					new String[]{myApp.UserID, chattype, objid}, null, null, null, null);
			exists = cur.getCount() > 0;
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		// The first message to a target creates its conversation row with no unread count and both
		// switches off.
		if (!exists) {
			UserMsgLog log = new UserMsgLog();
			log.userid = myApp.UserID;
			log.chattype = chattype;
			log.objid = objid;
			log.objname = objname == null ? "" : objname;
			log.newnum = "0";
			log.senderid = m.senderid;
			log.sendname = myApp.nickname;
			log.msg = summary;
			log.builddate = m.builddate;
			log.msgid = m.wsucmsgid;
			log.messagesw = "0";
			log.zhidingsw = "0";
			myApp.mainActivity.save_usermsglog(log, false);
			return;
		}
		String sql = "update wsusermsglog set senderid=?, sendname=?, msg=?, builddate=?, msgid=? WHERE userid=? and chattype=? and objid=?";
		// The arguments follow the five set columns, then the three key columns.
		Object[] args = {m.senderid, myApp.nickname, summary, m.builddate, m.wsucmsgid, myApp.UserID, chattype, objid};
		try {
			myApp.database.execSQL(sql, args);
		} catch (SQLException e) {
		}
		// The open chat's in-memory row is kept in step, since this screen reads usermsglog rather
		// than the table.
		if (myApp.usermsglog != null && chattype.equals(myApp.usermsglog.chattype) && objid.equals(myApp.usermsglog.objid)) {
			myApp.usermsglog.msg = summary;
			myApp.usermsglog.builddate = m.builddate;
			myApp.usermsglog.msgid = m.wsucmsgid;
		}
	}

	public void sendTextMessage(String text) {
		UserChatMsg m = new_userchatmsg("1");
		String key = current_miyao();
		// The stored text is encrypted, but the summary kept on the conversation row is the plain
		// text.
		m.msgtext = key == null ? text : XOREncryptAndDecrypt.encrypt(text, key);
		save_and_show(m, text, myApp.usermsglog.objname);
	}

	/** An emoji from the panel: msgcontenttype "6", msgtext "name$emojiid". */
	public void sendExpressionMessage(WsEmoji emoji) {
		UserChatMsg m = new_userchatmsg("6");
		// A null name still leaves the "$", so the id is always found after it.
		m.msgtext = (emoji.emojiname == null ? "" : emoji.emojiname) + "$" + emoji.emojiid;
		m.msgblobsmall = emoji.emojiiconsmall;
		save_and_show(m, getString(R.string.chat_msg_emoji), myApp.usermsglog.objname);
	}

	/**
	 * A link card: msgtext "title$subtitle$url", the card icon as the small blob, and the paid
	 * settings in bak1 as "author$paid$price$userid$ispaid". Also used by the live screens for
	 * their start and stop messages.
	 */
	public void sendHttpMessage(byte[] headicon, String title, String subtitle, String url, String paid, String price) {
		UserChatMsg m = new_userchatmsg("2");
		m.msgtext = (title == null ? "" : title) + "$" + (subtitle == null ? "" : subtitle) + "$" + (url == null ? "" : url);
		if (headicon == null) {
			// Without an icon the default picture is compressed to JPEG at quality 90 and stored
			// instead.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_http);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			headicon = baos.toByteArray();
		}
		m.msgblobsmall = headicon;
		// Author and userid are both me with ispaid "0"; paid and price default to "0".
		m.bak1 = myApp.UserID + "$" + (paid == null ? "0" : paid) + "$" + (price == null ? "0" : price) + "$" + myApp.UserID + "$0";
		save_and_show(m, getString(R.string.chat_msg_link) + (title == null ? "" : title), myApp.usermsglog.objname);
	}

	/** A picture: msgtext "jpeg", the (scaled) jpeg as the blob and a small copy as thumbnail. */
	public void sendImageMessage(String path) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp == null) {
			return;
		}
		UserChatMsg m = new_userchatmsg("3");
		m.msgtext = "jpeg";
		// A 4000x3000 photo scales by min(1280/4000, 1280/3000) = 0.32 to 1280x960; the thumbnail
		// uses the 240 limit the same way.
		m.msgblob = jpeg(scale(bmp, 1280), 80);
		m.msgblobsmall = jpeg(scale(bmp, 240), 70);
		// bak0 records the full blob's size in bytes.
		m.bak0 = "" + m.msgblob.length;
		save_and_show(m, getString(R.string.chat_msg_picture), myApp.usermsglog.objname);
	}

	/**
	 * A video: the blob is the video data (stored to a file by save_userchatmsg, the row then
	 * holds its path), the thumbnail a frame; msgtext "<video ext>&jpeg".
	 */
	public void sendVideoMessage(String path) {
		File f = new File(path);
		byte[] data;
		try {
			java.io.FileInputStream in = new java.io.FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[65536];
			int n;
			// The whole file is read into memory in 64 KB chunks; a read error drops the message.
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			data = bos.toByteArray();
		} catch (Exception e) {
			Log.w("ChatActivity", "video read failed " + e);
			return;
		}
		UserChatMsg m = new_userchatmsg("5");
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// A file name without a dot is treated as mp4.
		String ext = dot >= 0 ? name.substring(dot + 1) : "mp4";
		m.msgtext = ext + "&jpeg";
		m.msgblob = data;
		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		if (thumb == null) {
			// When no frame can be taken the default video picture serves as thumbnail.
			thumb = BitmapFactory.decodeResource(getResources(), R.drawable.default_video);
		}
		m.msgblobsmall = jpeg(scale(thumb, 240), 70);
		m.bak0 = "" + data.length;
		save_and_show(m, getString(R.string.chat_msg_video), myApp.usermsglog.objname);
	}

	/**
	 * A fix of my position from the phone's location service (GPS, else the network, as the
	 * workout screens get theirs), then what comes next: the Location item's message, a service answer's
	 * screen. Without a provider the last known position is used, if any.
	 */
	@SuppressWarnings("MissingPermission")
	private void locate_and(final Runnable then) {
		final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS is preferred, the network provider second.
		String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
				: lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
		if (provider == null) {
			// With neither on, the follow-up runs at once with whatever position myApp already
			// holds.
			then.run();
			return;
		}
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location loc) {
				// The listener removes itself at the first fix, so then runs only once per
				// request.
				lm.removeUpdates(this);
				locationListeners.remove(this);
				myApp.latitude = loc.getLatitude() + "";
				myApp.longitude = loc.getLongitude() + "";
				then.run();
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String p) {
			}

			@Override
			public void onProviderDisabled(String p) {
			}
		};
		locationListeners.add(listener);
		// Zero time and distance limits ask for the first fix as soon as it comes.
		lm.requestLocationUpdates(provider, 0, 0, listener);
	}

	/**
	 * My current location (myApp.longitude/latitude, kept by the location service): msgtext
	 * "longitude$latitude$title$address". The map snapshot is made by ChatAdapter when shown.
	 */
	public void sendLocationMessage() {
		if (myApp.longitude == null || myApp.latitude == null || myApp.longitude.length() == 0 || myApp.latitude.length() == 0) {
			Toast.makeText(this, getString(R.string.chat_location_unknown), Toast.LENGTH_SHORT).show();
			return;
		}
		UserChatMsg m = new_userchatmsg("8");
		String city = myApp.currentcity == null ? "" : myApp.currentcity;
		// The title is the fixed chatlocation text, the address the current city or empty.
		m.msgtext = myApp.longitude + "$" + myApp.latitude + "$" + getString(R.string.chatlocation) + "$" + city;
		save_and_show(m, getString(R.string.chat_msg_location), myApp.usermsglog.objname);
	}

	/**
	 * The record of a video call I start (msgcontenttype "12", as ChatAdapter draws calls):
	 * msgtext holds the call type at index 1 ("1" video) and its status at 2..3 ("00" calling),
	 * bak2 my id and receivernum the number of members called.
	 */
	public void sendVideoCallMessage() {
		UserChatMsg m = new_userchatmsg("12");
		// Read as characters: the character at index 1, "1", marks a video call, and 2..3, "00",
		// the calling status.
		m.msgtext = "0100";
		m.bak2 = myApp.UserID;
		// The number of members chosen by chooseVideoCallObjActivity before it returned.
		m.receivernum = "" + myApp.videocall_receiver_userids.size();
		save_and_show(m, getString(R.string.callvideo_call), myApp.usermsglog.objname);
	}

	/**
	 * A service request to the service account (after PostscriptOnceActivity): msgcontenttype
	 * "14", msgtext "builddate$keyword$senderdbdir1$postscript".
	 */
	public void sendRequestServiceMessage() {
		if (fuwuhao == null) {
			return;
		}
		// Uses the note and addresses that the PostscriptOnceActivity flow left in this screen's
		// fields.
		UserChatMsg m = new_request_service_msg(myApp, fuwuhao, Postscript, start_addressInfo, end_addressInfo);
		save_and_show(m, getString(R.string.chat_msg_service), myApp.usermsglog.objname);
	}

	/**
	 * My service request ("14") to the service account f, with the note and the start and
	 * destination chosen: msgtext "builddate$keyword$senderdbdir1$postscript".
	 */
	public static UserChatMsg new_request_service_msg(App myApp, FuWuHao f, String note, SearchAddressInfo start,
			SearchAddressInfo end) {
		UserChatMsg m = new_userchatmsg(myApp, "3", f.fuwuhaoid, "14");
		// The keyword is the first space-separated word of the account's keywords, else the
		// account name.
		String keyword = f.keyword != null && f.keyword.trim().length() > 0 ? f.keyword.trim().split(" ")[0] : f.fuwuhaoname;
		// A "$" in the note becomes a space so the note can't add fields to the "$"-separated
		// text.
		String postscript = note == null ? "" : note.replace("$", " ");
		if (start != null && start.title != null) {
			postscript = postscript + "\n" + myApp.getString(R.string.requestservicestartpoint) + start.title;
		}
		if (end != null && end.title != null) {
			postscript = postscript + "\n" + myApp.getString(R.string.requestservicedestination) + end.title;
		}
		m.msgtext = m.builddate + "$" + keyword + "$" + myApp.dbdir1 + "$" + postscript;
		return m;
	}

	/**
	 * Sends myApp.muserchatmsg to every target in myApp.selected_usermsglogIDs, each followed by
	 * the note typed in the forward dialog (myApp.zhuanfaliuyan) when there is one. The copy
	 * keeps a reference to where its attachment lies on the server (msgid, msgsdid, msgrcid,
	 * msgbuilddate, msgrtype and bak2 = host) so the receivers can fetch it.
	 */
	private void forward_to_selected() {
		UserChatMsg orig = myApp.muserchatmsg;
		if (orig == null || myApp.selected_usermsglogIDs == null) {
			return;
		}
		// The targets are copied first, since the shared list is cleared at the end.
		List<SortModel_Ex> targets = new ArrayList<SortModel_Ex>(myApp.selected_usermsglogIDs);
		for (SortModel_Ex t : targets) {
			if (t.chattype == null || t.objid == null) {
				continue;
			}
			UserChatMsg m = new_userchatmsg(t.chattype, t.objid, orig.msgcontenttype);
			m.msgtext = orig.msgtext;
			m.msgblob = orig.msgblob;
			m.msgblobsmall = orig.msgblobsmall;
			m.bak0 = orig.bak0;
			m.bak1 = orig.bak1;
			// A first-hand message (msgtype "1") becomes the reference itself; a forwarded one
			// passes its own reference on, so a chain of forwards always points at the first
			// stored copy.
			if ("1".equals(orig.msgtype)) {
				m.msgid = orig.wsucmsgid;
				m.msgsdid = orig.senderid;
				m.msgrcid = orig.receiverid;
				m.msgbuilddate = orig.builddate;
				m.msgrtype = orig.receivertype;
				m.bak2 = orig.bak3;
			} else {
				m.msgid = orig.msgid;
				m.msgsdid = orig.msgsdid;
				m.msgrcid = orig.msgrcid;
				m.msgbuilddate = orig.msgbuilddate;
				m.msgrtype = orig.msgrtype;
				m.bak2 = orig.bak2;
			}
			// Every copy is marked as forwarded.
			m.msgtype = "2";
			if (orig.msgcontenttype.equals("1")) {
				// The text shown here is already decrypted; it is re-encrypted for the target.
				String key = target_miyao(t.chattype, t.objid);
				// Each target gets its own key, so the copy can be read there; without a key it
				// goes plain.
				m.msgtext = key == null ? orig.msgtext : XOREncryptAndDecrypt.encrypt(orig.msgtext, key);
			}
			save_and_show(m, summary_of(orig), t.objname);
			if (myApp.zhuanfaliuyan != null && myApp.zhuanfaliuyan.trim().length() > 0) {
				UserChatMsg note = new_userchatmsg(t.chattype, t.objid, "1");
				String key = target_miyao(t.chattype, t.objid);
				note.msgtext = key == null ? myApp.zhuanfaliuyan : XOREncryptAndDecrypt.encrypt(myApp.zhuanfaliuyan, key);
				// One millisecond later, so the note sorts right after the forwarded message.
				note.builddate = "" + (Long.parseLong(m.builddate) + 1);
				save_and_show(note, myApp.zhuanfaliuyan, t.objname);
			}
		}
		// Cleared only after all targets are sent, ending the forward begun in forward_message.
		myApp.selected_usermsglogIDs.clear();
		myApp.zhuanfaliuyan = "";
		myApp.iszhuanfa = false;
	}

	private String target_miyao(String chattype, String objid) {
		if (chattype.equals("2")) {
			UserQun uq = getUserQun_jiami_attribute(objid);
			if ("1".equals(uq.qun.jiamisw) && "1".equals(uq.jiamisw)) {
				return uq.miyao;
			}
			return null;
		}
		String key = null;
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?",
					new String[]{myApp.UserID, chattype, objid}, null, null, null, null);
			while (cur.moveToNext()) {
				// Columns 18 and 19, by table order, are the conversation's switch and key; the
				// key is taken only when the switch is "1".
				if ("1".equals(cur.getString(18))) {
					key = cur.getString(19);
				}
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		return key;
	}

	private String summary_of(UserChatMsg m) {
		String t = m.msgcontenttype;
		if (t.equals("1")) {
			return m.msgtext;
		} else if (t.equals("2")) {
			return getString(R.string.chat_msg_link) + GjUtils.get_chathttptitle(m.msgtext);
		} else if (t.equals("3")) {
			return getString(R.string.chat_msg_picture);
		} else if (t.equals("4")) {
			return getString(R.string.chat_msg_voice);
		} else if (t.equals("5")) {
			return getString(R.string.chat_msg_video);
		} else if (t.equals("8")) {
			return getString(R.string.chat_msg_location);
		}
		// Any other type, emoji included, is summarised as an emoji.
		return getString(R.string.chat_msg_emoji);
	}

	private static Bitmap scale(Bitmap bmp, int max) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// Images within the limit come back unchanged, unscaled.
		if (w <= max && h <= max) {
			return bmp;
		}
		float r = Math.min((float) max / w, (float) max / h);
		// Each side is kept at least 1 pixel after rounding.
		return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * r)), Math.max(1, Math.round(h * r)), true);
	}

	private static byte[] jpeg(Bitmap bmp, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}

	//==============================================================================================
	// Panels

	private void initMorePanel() {
		findViewById(R.id.chat_more_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanels();
				Intent intent = new Intent();
				PickData pickData = new PickData();
				// Up to 9 items, 4 per row, with the camera offered.
				pickData.setPickPhotoSize(9);
				pickData.setSpanCount(4);
				pickData.setShowCamera(true);
				intent.putExtra("intent_pick_Data", pickData);
				intent.setClass(ChatActivity.this, PickVideoActivity.class);
				startActivityForResult(intent, REQUEST_PICK);
			}
		});
		findViewById(R.id.chat_more_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanels();
				Intent intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(ChatActivity.this, ChatHttpActivity.class);
				// The link screen answers with REQUEST_HTTP as resultCode, leaving the card in
				// myApp's chathttp fields.
				startActivityForResult(intent, REQUEST_HTTP);
			}
		});
		findViewById(R.id.chat_more_live).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanels();
				if (live_is_running()) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(ChatActivity.this, ChatRtspActivity.class);
				// A REQUEST_RTSP result starts the camera live in onActivityResult.
				startActivityForResult(intent, REQUEST_RTSP);
			}
		});
		findViewById(R.id.chat_more_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanels();
				checkPermission(new CheckPermListener() {
					@Override
					public void superPermission() {
						locate_and(new Runnable() {
							public void run() {
								sendLocationMessage();
							}
						});
					}
				}, R.string.perm_location, android.Manifest.permission.ACCESS_FINE_LOCATION);
			}
		});
		View service = findViewById(R.id.chat_more_service);
		// Service requests go to service accounts only.
		service.setVisibility(myApp.usermsglog.chattype.equals("3") ? View.VISIBLE : View.INVISIBLE);
		service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanels();
				// With no stored account the item does nothing.
				if (fuwuhao == null) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(ChatActivity.this, PostscriptOnceActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.chat_more_emojishop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanels();
				Intent intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(ChatActivity.this, ExpressionActivity.class);
				startActivity(intent);
			}
		});
		// Video: a video file from the phone goes live (VideoFilePusherActivity), after its link
		// card is made like the camera live's.
		findViewById(R.id.chat_more_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanels();
				if (live_is_running()) {
					return;
				}
				Intent intent = new Intent();
				PickData pickData = new PickData();
				// A single video only, and no camera.
				pickData.setPickPhotoSize(1);
				pickData.setSpanCount(4);
				pickData.setShowCamera(false);
				intent.putExtra("intent_pick_Data", pickData);
				intent.setClass(ChatActivity.this, PickVideoActivity.class);
				startActivityForResult(intent, REQUEST_PICK_LIVE);
			}
		});
		// Video call: the members to call are chosen among the group's members or the service
		// account's staff (chooseVideoCallObjActivity reads no other chats); the choice comes back
		// in myApp.videocall_receiver_userids.
		View videocall = findViewById(R.id.chat_more_videocall);
		String ct = myApp.usermsglog.chattype;
		// Hidden items are INVISIBLE rather than GONE, which keeps their place in the panel.
		videocall.setVisibility(ct.equals("2") || ct.equals("3") ? View.VISIBLE : View.INVISIBLE);
		videocall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanels();
				// The shared list is emptied first, so a cancelled choice starts no call.
				myApp.videocall_receiver_userids.clear();
				Intent intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(ChatActivity.this, chooseVideoCallObjActivity.class);
				startActivityForResult(intent, REQUEST_VIDEOCALL);
			}
		});
		// Wallet: in a service account's chat, its bills (those I sent as its staff, else those I
		// received).
		View wallet = findViewById(R.id.chat_more_wallet);
		// Only service chats show the wallet.
		wallet.setVisibility(ct.equals("3") ? View.VISIBLE : View.INVISIBLE);
		wallet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanels();
				Intent intent = new Intent();
				intent.putExtra("is_kefu", myApp.mainActivity.is_kefu(myApp.UserID, myApp.usermsglog.objid));
				intent.setClass(ChatActivity.this, BillRecordActivity.class);
				startActivity(intent);
			}
		});
	}

	/** One live broadcast at a time: the camera's or a video file's. */
	private boolean live_is_running() {
		if (myApp.is_CameraPusher_working || myApp.is_VideoFilePusher_working) {
			Toast.makeText(this, getString(R.string.chat_live_running), Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	private void showEmotionPanel() {
		emotionContainer.setVisibility(View.VISIBLE);
		// The fragment is added once and only reloaded on later openings.
		if (emotionFragment == null) {
			emotionFragment = new EmotionFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.chat_emotion_container, emotionFragment).commitAllowingStateLoss();
		} else {
			emotionFragment.reload();
		}
	}

	private void hidePanels() {
		morePanel.setVisibility(View.GONE);
		emotionContainer.setVisibility(View.GONE);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
	}

	/** "name$link" of a menu column, or null when it is empty. */
	private FuWuHaoMenu parse_menu(String value, String tag) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		FuWuHaoMenu menu = new FuWuHaoMenu();
		menu.tag = tag;
		// For "Shop$page" the name is "Shop" and the link "page"; without "$" the whole value is
		// the name and the link is empty.
		int k = value.indexOf("$");
		menu.menuname = k >= 0 ? value.substring(0, k) : value;
		menu.menulink = k >= 0 ? value.substring(k + 1) : "";
		menu.fuWuHaoSubMenus = new ArrayList<FuWuHaoMenu>();
		return menu;
	}

	/**
	 * The service account's menu bar: menu1..menu3 are the top entries, menuN0..menuN9 the
	 * entries under menu N. A top entry without sub entries opens its link, one with sub entries
	 * pops them up.
	 */
	private void initFwhMenuBar() {
		if (fuwuhao == null) {
			return;
		}
		// Row i holds the top entry and then its ten sub entries, so for menu 1 the tags run "1",
		// then "10" to "19".
		String[][] cols = {
				{fuwuhao.menu1, fuwuhao.menu10, fuwuhao.menu11, fuwuhao.menu12, fuwuhao.menu13, fuwuhao.menu14,
						fuwuhao.menu15, fuwuhao.menu16, fuwuhao.menu17, fuwuhao.menu18, fuwuhao.menu19},
				{fuwuhao.menu2, fuwuhao.menu20, fuwuhao.menu21, fuwuhao.menu22, fuwuhao.menu23, fuwuhao.menu24,
						fuwuhao.menu25, fuwuhao.menu26, fuwuhao.menu27, fuwuhao.menu28, fuwuhao.menu29},
				{fuwuhao.menu3, fuwuhao.menu30, fuwuhao.menu31, fuwuhao.menu32, fuwuhao.menu33, fuwuhao.menu34,
						fuwuhao.menu35, fuwuhao.menu36, fuwuhao.menu37, fuwuhao.menu38, fuwuhao.menu39}};
		fwhMenuBar.removeAllViews();
		int count = 0;
		for (int i = 0; i < cols.length; i++) {
			// An empty top entry hides its whole column, sub entries included.
			final FuWuHaoMenu top = parse_menu(cols[i][0], "" + (i + 1));
			if (top == null) {
				continue;
			}
			for (int j = 1; j < cols[i].length; j++) {
				FuWuHaoMenu sub = parse_menu(cols[i][j], "" + (i + 1) + (j - 1));
				if (sub != null) {
					top.fuWuHaoSubMenus.add(sub);
				}
			}
			Button b = new Button(this);
			b.setText(top.menuname);
			// Width 0 with weight 1 shares the bar equally among the buttons shown.
			b.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (top.fuWuHaoSubMenus.isEmpty()) {
						open_link(top.menuname, top.menulink);
					} else {
						show_submenu(v, top.fuWuHaoSubMenus);
					}
				}
			});
			fwhMenuBar.addView(b);
			count++;
		}
		// Without any top entry the bar is hidden.
		fwhMenuBar.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	private void show_submenu(View anchor, final List<FuWuHaoMenu> subs) {
		ListView list = new ListView(this);
		FwhMenuAdapter menuAdapter = new FwhMenuAdapter(this, subs);
		menuAdapter.m_ChatActivity = this;
		list.setAdapter(menuAdapter);
		list.setBackgroundColor(Color.WHITE);
		// Anchors narrower than 200 px get a 400 px wide popup.
		final PopupWindow popup = new PopupWindow(list, anchor.getWidth() < 200 ? 400 : anchor.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setOutsideTouchable(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				FuWuHaoMenu m = subs.get(position);
				open_link(m.menuname, m.menulink);
			}
		});
		// Placed from the bottom, raised by the anchor's and the bar's heights, so it opens above
		// the bar.
		popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.START,
				(int) anchor.getX(), anchor.getHeight() + fwhMenuBar.getHeight());
	}

	//==============================================================================================
	// Results and broadcasts

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes are checked first; the later branches tell the link, camera live and
		// picker results apart by resultCode alone.
		if (requestCode == REQUEST_PICK_LIVE) {
			// The picked video gets its live link card next.
			live_video_path = data == null ? null : picked_video_path(data);
			// The picker answers REQUEST_PICK when items were chosen; the path is kept for the
			// next step.
			if (resultCode == REQUEST_PICK && live_video_path != null) {
				Intent intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, ChatRtspActivity.class);
				startActivityForResult(intent, REQUEST_RTSP_FILE);
			}
		} else if (requestCode == REQUEST_RTSP_FILE) {
			// The card is ready: the file screen goes live and sends the start and stop messages
			// through sendHttpMessage.
			if (resultCode == REQUEST_RTSP && live_video_path != null) {
				// Set before the screen starts, so live_is_running blocks a second live.
				myApp.is_VideoFilePusher_working = true;
				Intent intent = new Intent();
				intent.putExtra("mUrl", live_video_path);
				intent.setClass(this, VideoFilePusherActivity.class);
				startActivity(intent);
			}
			// Cleared whatever the result, so a stale path never reaches a later live.
			live_video_path = null;
		} else if (requestCode == REQUEST_VIDEOCALL) {
			// The members chosen are in myApp.videocall_receiver_userids: the call starts with its
			// record in the chat.
			if (resultCode == REQUEST_VIDEOCALL && !myApp.videocall_receiver_userids.isEmpty()) {
				sendVideoCallMessage();
			}
		} else if (resultCode == REQUEST_HTTP) {
			// The link screen left the card's parts in myApp's chathttp fields and moreKB_http.
			sendHttpMessage(myApp.chathttpheadicon, myApp.chathttptitle, myApp.chathttpsubtitle,
					myApp.moreKB_http, myApp.chathttppiclinkpaid, myApp.chathttppiclinkprice);
		} else if (resultCode == REQUEST_RTSP) {
			// The live link card is ready: the camera screen goes live and sends the start and
			// stop messages through sendHttpMessage.
			myApp.is_CameraPusher_working = true;
			// Marked running before the camera screen starts.
			Intent intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, CameraPusherActivity.class);
			startActivity(intent);
		} else if (resultCode == REQUEST_PICK && data != null) {
			handle_pick_result(data);
		}
	}

	/** The first video of a picker result, or null. */
	@SuppressWarnings("unchecked")
	private String picked_video_path(Intent data) {
		Serializable s = data.getSerializableExtra("intent_img_path");
		// Type 3 with a single Photo is a direct video pick; otherwise the first video in the
		// selection list is taken.
		if (data.getIntExtra("intent_pick_type", 0) == 3 && s instanceof Photo) {
			return ((Photo) s).getPath();
		}
		s = data.getSerializableExtra("intent_img_list_select");
		if (s instanceof List) {
			for (Object o : (List<Object>) s) {
				if (o instanceof Photo && ((Photo) o).getMimetype() != null && ((Photo) o).getMimetype().startsWith("video")) {
					return ((Photo) o).getPath();
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void handle_pick_result(Intent data) {
		int type = data.getIntExtra("intent_pick_type", 0);
		// Type 2 carries a camera shot's path; extra_output is tried before file_path.
		if (type == 2) {
			String out = data.getStringExtra("extra_output");
			if (out == null) {
				out = data.getStringExtra("file_path");
			}
			if (out != null) {
				sendImageMessage(out);
			}
			return;
		}
		if (type == 3) {
			Serializable s = data.getSerializableExtra("intent_img_path");
			if (s instanceof Photo) {
				sendVideoMessage(((Photo) s).getPath());
			}
			return;
		}
		Serializable s = data.getSerializableExtra("intent_img_list_select");
		if (!(s instanceof List)) {
			return;
		}
		// Each selected item becomes its own message, in selection order; plain strings are taken
		// as picture paths.
		for (Object o : (List<Object>) s) {
			if (o instanceof Photo) {
				Photo p = (Photo) o;
				String mime = p.getMimetype() == null ? "" : p.getMimetype();
				if (mime.startsWith("video")) {
					sendVideoMessage(p.getPath());
				} else {
					sendImageMessage(p.getPath());
				}
			} else if (o instanceof String) {
				sendImageMessage((String) o);
			}
		}
	}

	private BroadcastReceiver UserChatMsgChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (loading) {
				return;
			}
			// Measured before the reload: showing one of the last two rows counts as at the
			// bottom, and only then does the list follow new messages.
			boolean atBottom = mListView.getLastVisiblePosition() >= userchatmsgIDs.size() - 2;
			// What arrives while the chat is open is read at once.
			mark_read();
			// Marked read before reading, since the new messages are now in view.
			read_userchatmsg_data();
			if (atBottom) {
				scroll_to_bottom();
			}
		}
	};

	private BroadcastReceiver ChatMessageZhuanFa = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// TransmitActivity's choice waits in myApp; the targets are sent from here.
			forward_to_selected();
		}
	};

	private BroadcastReceiver PostscriptOnceOK = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			sendRequestServiceMessage();
		}
	};

	private BroadcastReceiver BgPicFinishActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload_backgroundpic();
		}
	};

	/**
	 * ChatAdapter stored a thumbnail, map snapshot or downloaded emoji into a message: the rows
	 * are drawn again from the table.
	 */
	private BroadcastReceiver ChatTableViewNeedReloadData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only redraws the rows; the list isn't read again.
			adapter.notifyDataSetChanged();
		}
	};

	private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Chat info may have changed the background, the key or cleared the history.
		if (myApp.usermsglog != null && adapter != null) {
			// The adapter check skips a screen that finished early in onCreate.
			show_backgroundpic();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (myApp.usermsglog != null && adapter != null) {
			// Leaving the chat marks it read once more and tells the other screens.
			mark_read();
			myApp.mainActivity.send_UserChatMsgChanged("", "", "", "", "", "", "", "", "", "");
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		// Unregistering a receiver that was never registered, as after an early finish, does
		// nothing.
		lbm.unregisterReceiver(UserChatMsgChanged);
		lbm.unregisterReceiver(ChatMessageZhuanFa);
		lbm.unregisterReceiver(PostscriptOnceOK);
		lbm.unregisterReceiver(FinishActivity);
		lbm.unregisterReceiver(BgPicFinishActivity);
		lbm.unregisterReceiver(ChatTableViewNeedReloadData);
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Pending fixes are cancelled, so no follow-up runs after the screen is gone.
		for (LocationListener l : locationListeners) {
			lm.removeUpdates(l);
		}
		locationListeners.clear();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Cleared only if still this screen, since a newer chat screen may hold the slot.
		if (myApp.mChatActivity == this) {
			myApp.mChatActivity = null;
		}
		super.onDestroy();
	}
}
