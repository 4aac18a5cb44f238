/*
 * Binds a list of UserMsgLogID entries to rows that show a checkbox, an avatar, a name, a relative
 * time, a size in megabytes and an indicator icon. Each row's display record comes from
 * spaceManagerActivity.getUserMsgLog, so that public field must be assigned before the list is
 * drawn. Checkbox clicks reach NewFriendsButtonClickListener, which reads the row position back
 * from the view tag.
 */
package org.renvomex.wenote;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.renvomex.utils.StringUtils;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class SpaceManagerAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Never null: the constructor and updateListView both turn a null list into an empty one, so
	 * getCount returns 0 instead of failing.
	 */
	private List<UserMsgLogID> mList;
	private NewFriendsButtonClickListener mListener;
	public App myApp;
	public SpaceManagerActivity spaceManagerActivity;

	public SpaceManagerAdapter(Context context, List<UserMsgLogID> list, NewFriendsButtonClickListener listener) {
		myApp = (App) context.getApplicationContext();
		mContext = context;
		if (list == null) {
			mList = new ArrayList<UserMsgLogID>();
		} else {
			mList = list;
		}
		mListener = listener;
	}

	public void updateListView(List<UserMsgLogID> list) {
		if (list == null) {
			mList = new ArrayList<UserMsgLogID>();
		} else {
			mList = list;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		final UserMsgLogID usermsglogID = mList.get(position);
		UserMsgLog usermsglog = spaceManagerActivity.getUserMsgLog(usermsglogID);

		// Rows are recycled. Views are inflated and looked up once, then cached in a ViewHolder
		// stored as the row's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_spacemanager, null);

			holder.chkbox = (ImageView) convertView.findViewById(R.id.cbBox);
			holder.mainItemIcon = (RoundCornerImageView) convertView
					.findViewById(R.id.mainItemIcon);
			holder.maintitle = (TextView) convertView
					.findViewById(R.id.maintitle);
			holder.timetitle = (TextView) convertView
					.findViewById(R.id.timetitle);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.subtitle);
			holder.messageswimage = (ImageView) convertView
					.findViewById(R.id.messageswimage);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (usermsglogID.is_selected) {
			holder.chkbox.setBackgroundResource(R.drawable.checkbox_on);
			holder.chkbox.setEnabled(true);
		} else {
			holder.chkbox.setBackgroundResource(R.drawable.checkbox_off);
			holder.chkbox.setEnabled(true);
		}

		holder.chkbox.setOnClickListener(mListener);
		// NewFriendsButtonClickListener.onClick casts this tag back to Integer. It is reset on
		// every bind because a recycled checkbox moves between positions.
		holder.chkbox.setTag(position);

		// A cached bitmap on the record is used first. Otherwise chattype "1" to "4" picks the
		// getter and the default drawable used when it returns null. Any other chattype sets no
		// image, so a recycled row keeps its previous one.
		if (usermsglog.headiconsmall == null) {
			Bitmap bmp = null;
			if (usermsglog.chattype.equals("1")) {
				bmp = spaceManagerActivity.get_wsuser_headiconsmall(usermsglog.objid);
				if (bmp == null) {
					holder.mainItemIcon
							.setImageResource(R.drawable.default_user);
				} else {
					holder.mainItemIcon.setImageBitmap(bmp);
				}
			}
			if (usermsglog.chattype.equals("2")) {
				bmp = spaceManagerActivity.get_wsqun_qunheadicon(usermsglog.objid);
				if (bmp == null) {
					holder.mainItemIcon
							.setImageResource(R.drawable.default_qun);
				} else {
					holder.mainItemIcon.setImageBitmap(bmp);
				}
			}
			if (usermsglog.chattype.equals("3")) {
				bmp = spaceManagerActivity.get_wsfuwuhao_headiconsmall(usermsglog.objid);
				if (bmp == null) {
					holder.mainItemIcon
							.setImageResource(R.drawable.default_fuwuhao);
				} else {
					holder.mainItemIcon.setImageBitmap(bmp);
				}
			}
			if (usermsglog.chattype.equals("4")) {
				bmp = spaceManagerActivity.get_wsuser_headiconsmall(usermsglog.objid);
				if (bmp == null) {
					holder.mainItemIcon
							.setImageResource(R.drawable.default_fuwuhao);
				} else {
					holder.mainItemIcon.setImageBitmap(bmp);
				}
			}

		} else {
			holder.mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
		}

		// A missing date becomes "0" so that parseLong succeeds. A non-numeric value still throws
		// NumberFormatException.
		if (usermsglog.builddate == null)
			usermsglog.builddate = "0";

		long betime = Long.parseLong(usermsglog.builddate);
		holder.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(
				mContext, betime));

		holder.maintitle.setText(usermsglog.objname);

		// spacesize is divided by 1024 twice; for example, "5242880" formats as "5.00" and is
		// followed by "MB(30" and the daysago string.
		String formatspacesize = new DecimalFormat("0.00")
				.format((Double.parseDouble(usermsglogID.spacesize) / 1024 / 1024));
		formatspacesize += "MB(30" + mContext.getString(R.string.daysago) + ")";

		holder.subtitle.setText(formatspacesize);

		// The indicator shows only when messagesw equals "1". A null or any other value makes it
		// invisible, and it keeps its layout space.
		if (usermsglog.messagesw != null) {
			if (usermsglog.messagesw.equals("1")) {
				holder.messageswimage.setVisibility(View.VISIBLE);
			} else {
				holder.messageswimage.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.messageswimage.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public static class ViewHolder {
		public RoundCornerImageView mainItemIcon;
		public TextView maintitle;
		public TextView timetitle;
		public TextView subtitle;
		public ImageView messageswimage;
		public ImageView chkbox;
	}

	/**
	 * Deletes every space, carriage return and line feed, so "a b\r\n" becomes "ab". A null
	 * argument throws NullPointerException.
	 */
	public String removeSpaceAndNewline(String orgin) {
		return orgin.replace(" ", "").replace("\r", "").replace("\n", "");
	}

	/**
	 * Works only on views whose tag is an Integer, as getView sets it.
	 */
	public abstract static class NewFriendsButtonClickListener implements
	android.view.View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);
	}
}
