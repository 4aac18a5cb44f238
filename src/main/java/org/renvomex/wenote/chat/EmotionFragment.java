/*
 * onCreateView wires the grid to an adapter over the emojis list, then calls reload, which refills
 * that same list from the wsemoji table and notifies the adapter. The grid, the adapter and the
 * click handler all index this one shared list, so the rows appear in the order the query returns.
 * Each item's image is decoded from its stored bytes in getView, with default_emoji as the
 * fallback.
 */
package org.renvomex.wenote.chat;

import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.emojiclass.ChatMacros;
import org.renvomex.wenote.chat.emojiclass.WsEmoji;

/**
 * Emoji panel under the chat composer. It lists the emojis cached in wsemoji (the groups the user
 * downloaded from the expression shop), each shown from its small image (column 6). A tap sends
 * the emoji into the open chat through ChatActivity.sendExpressionMessage. reload() re-reads the
 * table, e.g. after a group was downloaded.
 */
public class EmotionFragment extends Fragment {

	public App myApp;
	public ChatActivity mChatActivity;
	private GridView gridView;
	private TextView emptyView;
	/**
	 * Final, and only ever cleared and refilled, so the adapter and the click listener always see
	 * the current contents.
	 */
	private final List<WsEmoji> emojis = new ArrayList<WsEmoji>();
	private EmotionAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_emotion, container, false);
		myApp = (App) getActivity().getApplication();
		// When another activity hosts the fragment, mChatActivity stays null and taps do nothing.
		if (getActivity() instanceof ChatActivity) {
			mChatActivity = (ChatActivity) getActivity();
		}
		gridView = (GridView) view.findViewById(R.id.emotion_grid);
		emptyView = (TextView) view.findViewById(R.id.emotion_empty);
		adapter = new EmotionAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				WsEmoji emoji = emojis.get(position);
				if (mChatActivity != null) {
					mChatActivity.sendExpressionMessage(emoji);
				}
			}
		});
		reload();
		return view;
	}

	public void reload() {
		emojis.clear();
		Cursor cur = null;
		try {
			// Queries all columns in the table's own order; only columns 0, 1 and 6 are read
			// below.
			cur = myApp.database.query("wsemoji", null, null, null, null, null, null, null);
			int order = 0;
			while (cur.moveToNext()) {
				WsEmoji emoji = new WsEmoji(null);
				emoji.emojiid = cur.getString(0);
				emoji.emojiname = cur.getString(1);
				// A failing blob read leaves emojiiconsmall unset, so that row falls back to
				// default_emoji and the load carries on.
				try {
					byte[] small = cur.getBlob(6);
					if (small != null && small.length > 0) {
						emoji.emojiiconsmall = small;
					}
				} catch (Exception e) {
				}
				emoji.emojitype = ChatMacros.EmojiType.EmojiTypeImage;
				// orderid follows the cursor order: 0, 1, 2 and so on for the rows read.
				emoji.orderid = order++;
				emoji.mEmotionFragment = this;
				emojis.add(emoji);
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		// adapter and emptyView are null until onCreateView has run, so a reload before then only
		// refills the list.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (emptyView != null) {
			emptyView.setVisibility(emojis.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	private class EmotionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return emojis.size();
		}

		@Override
		public Object getItem(int position) {
			return emojis.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_emotion, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.emotion_image);
			WsEmoji emoji = emojis.get(position);
			Bitmap bmp = null;
			if (emoji.emojiiconsmall != null) {
				// The bytes are decoded again on every bind; bytes that are not an image give null
				// and the default picture.
				bmp = BitmapFactory.decodeByteArray(emoji.emojiiconsmall, 0, emoji.emojiiconsmall.length);
			}
			if (bmp == null) {
				image.setImageResource(R.drawable.default_emoji);
			} else {
				image.setImageBitmap(bmp);
			}
			return convertView;
		}
	}
}
