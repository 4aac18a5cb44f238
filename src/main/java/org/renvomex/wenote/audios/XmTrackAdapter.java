/*
 * Binds tracks to rows of the item_xmtrack layout, showing each track's small cover, formatted
 * duration, title and intro. The adapter keeps its own copy of the list it is given, so new data
 * appears only after updateListView, which also asks the list to redraw. Rows are recycled through
 * a holder stored as the view tag. A tap on a row's content opens the playing screen through the
 * owning XmTrackActivity, which must be set in xmTrackActivity before any tap.
 */
package org.renvomex.wenote.audios;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.utils.ToolUtil;
import org.renvomex.utils.widget.SwipeLayoutManager;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.xutils.x;

public class XmTrackAdapter extends BaseAdapter {
	private Context mContext;

	private List<Track> mList;
	public XmTrackActivity xmTrackActivity;
	public App myApp;

	/**
	 * Copies the given tracks into a new list, or starts empty on null; later changes to the
	 * caller's list are not seen until updateListView.
	 */
	public XmTrackAdapter(Context mContext, List<Track> _mItems) {
		super();
		this.myApp = (App) mContext.getApplicationContext();
		this.mContext = mContext;
		if (_mItems == null) {
			mList = new ArrayList<Track>();
		} else {

			if (mList != null) {
				mList.clear();
			}
			mList = null;
			mList = new ArrayList<Track>();
			mList.addAll(_mItems);

		}
	}

	public void updateListView(List<Track> _mItems) {
		if (_mItems == null) {
			mList = new ArrayList<Track>();
		} else {

			if (mList != null) {
				mList.clear();
			}
			mList = null;
			mList = new ArrayList<Track>();
			mList.addAll(_mItems);

		}
		this.notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Track item = mList.get(position);
		AudioListAdapter.ViewHolder holder;

		if (convertView == null) {
			holder = new AudioListAdapter.ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_xmtrack, null);

			holder.chatcontent = (LinearLayout) convertView.findViewById(R.id.chatcontent);
			holder.mainItemIcon = (ImageView) convertView.findViewById(R.id.mainItemIcon);
			holder.maintitle = (TextView) convertView.findViewById(R.id.maintitle);
			holder.timetitle = (TextView) convertView.findViewById(R.id.timetitle);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);

			// The position is read back from this tag when clicked, so one listener serves the row
			// through all its reuses.
			holder.chatcontent.setTag(position);

			holder.chatcontent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int mposition = (Integer) v.getTag();

					Log.w("item被点击", "item被点击=" + mposition);

					SwipeLayoutManager.getInstance().closeCurrentLayout();
					SwipeLayoutManager.getInstance().clearCurrentLayout();

					// Passes the adapter position unchanged, unlike the list's item click, which
					// subtracts one.
					xmTrackActivity.gotothesubactivity(mposition);
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (AudioListAdapter.ViewHolder) convertView.getTag();
			// A recycled row now shows a different track, so its tag is reset to the current
			// position before any click.
			holder.chatcontent.setTag(position);
		}

		x.image().bind(holder.mainItemIcon, item.getCoverUrlSmall());

		// The duration is multiplied by 1000 before formatting, e.g. 90 becomes 90000.
		holder.timetitle.setText(ToolUtil.formatTime(item.getDuration() * 1000));
		holder.maintitle.setText(item.getTrackTitle());
		holder.subtitle.setText(item.getTrackIntro());

		return convertView;
	}

	/**
	 * Removes every space, carriage return and line feed, e.g. "a b\r\n" gives "ab"; a null
	 * argument throws NullPointerException.
	 */
	public String removeSpaceAndNewline(String str) {
		String temp = str.replace(" ", "");
		temp = temp.replace("\r", "");
		temp = temp.replace("\n", "");
		return temp;
	}

	public static class ViewHolder {
		public ImageView mainItemIcon;
		public TextView maintitle;
		public TextView timetitle;
		public TextView subtitle;
		public LinearLayout chatcontent;
	}

}
