/*
 * Shows a short list of rows, each described by a map, inflating a fresh view per row and filling
 * its views from the map's key pairs. The caller must set myApp and madd_DetailinfoActivity after
 * construction: binding a phone row reads myApp, and every click handler starts activities through
 * madd_DetailinfoActivity. The header avatar opens the picture screen directly, while the message
 * and phone icons open an SMS screen or the dialer only through the activity's permission check.
 */
package org.renvomex.wenote.contacts.newfriends;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.meinfo.headicon.SpaceImageDetailinfoActivity;

/**
 * Rows of add_DetailinfoActivity (profile of a searched or requesting user). Each row map names
 * its layout ("LayoutID"), its row tag ("TagID") and "X_View_ID" / "X_View_value" pairs. On the
 * header row (TagID "0") the avatar (view tag "headicon") opens the enlarged picture; on the phone
 * row (TagID "2") the views tagged "message" and "phone" start an SMS or a call.
 */
public class add_DetailinfoAdapter extends BaseAdapter {
	/**
	 * The caller's list of row maps, read again on every getCount and getView.
	 */
	private List<? extends Map<String, ?>> mData;
	private LayoutInflater mInflater;
	/**
	 * Read at bind time (isHuaWeiDevice) and at click time (sm_temp.mobilephone), so it must be
	 * set before the phone row is bound.
	 */
	public App myApp;
	public add_DetailinfoActivity madd_DetailinfoActivity;

	public add_DetailinfoAdapter(Context context, List<? extends Map<String, ?>> d) {
		mData = d;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// LayoutID holds a layout resource id, stored as any value whose toString parses as an
		// int.
		int resource = Integer.parseInt(mData.get(position).get("LayoutID").toString());
		// Rows use different layouts, so each row gets its own view (the list is short).
		View v = mInflater.inflate(resource, parent, false);
		bindView(position, v);
		return v;
	}

	/**
	 * Opens an SMS app addressed to the number through an smsto: link with the given prefilled
	 * body; no resolve check is made first.
	 */
	private void sendSMS(String phonenumber, String smsBody) {
		Uri smsToUri = Uri.parse("smsto:" + phonenumber);
		Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
		intent.putExtra("sms_body", smsBody);
		madd_DetailinfoActivity.startActivity(intent);
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in and does not place the call; if
	 * no app handles it, nothing happens.
	 */
	public void dialPhoneNumber(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		if (intent.resolveActivity(madd_DetailinfoActivity.getPackageManager()) != null) {
			madd_DetailinfoActivity.startActivity(intent);
		}
	}

	private void bindView(int position, View view) {
		final Map<String, ?> dataSet = mData.get(position);
		if (dataSet == null) {
			return;
		}
		// Every row map needs a TagID, and it selects which click hooks below apply.
		String TagID = dataSet.get("TagID").toString();
		for (Map.Entry<String, ?> entry : dataSet.entrySet()) {
			String view_id_key = entry.getKey();
			if (view_id_key.indexOf("View_ID") == -1) {
				continue;
			}
			// Each id key pairs with its value key by name, e.g. "1_View_ID" with "1_View_value";
			// a missing value shows as empty text.
			String view_value_key = view_id_key.replace("View_ID", "View_value");
			// Ids that are not in this row's layout are skipped.
			final View v = view.findViewById(Integer.parseInt(entry.getValue().toString()));
			if (v == null) {
				continue;
			}
			final Object data = dataSet.get(view_value_key);
			String text = data == null ? "" : data.toString();

			// TextView is tested first, so any TextView subclass gets only text and never one of
			// the click hooks below.
			if (v instanceof TextView) {
				((TextView) v).setText(text);
			} else if (v instanceof ImageView) {
				// An Integer is taken as a drawable resource id and a Bitmap is shown as it is;
				// any other value leaves the image unchanged.
				if (data instanceof Integer) {
					((ImageView) v).setImageResource((Integer) data);
				} else if (data instanceof Bitmap) {
					((ImageView) v).setImageBitmap((Bitmap) data);
				}
				// Click hooks are chosen by the row's TagID together with the view's own tag from
				// the layout.
				Object vTag = v.getTag();
				String vTagID = vTag == null ? "" : vTag.toString();
				if (TagID.equals("0") && vTagID.equals("headicon")) {
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.w("头像被点击了", "headicon");
							// The avatar's on-screen position and size go to the picture screen as
							// extras, and overridePendingTransition(0, 0) turns off the default
							// transition.
							int[] location = new int[2];
							Intent intent = new Intent(madd_DetailinfoActivity, SpaceImageDetailinfoActivity.class);
							v.getLocationOnScreen(location);
							intent.putExtra("locationX", location[0]);
							intent.putExtra("locationY", location[1]);
							intent.putExtra("width", v.getWidth());
							intent.putExtra("height", v.getHeight());
							madd_DetailinfoActivity.startActivity(intent);
							madd_DetailinfoActivity.overridePendingTransition(0, 0);
						}
					});
				}
				if (TagID.equals("2") && vTagID.equals("message")) {
					// On devices flagged isHuaWeiDevice the message icon is hidden but keeps its
					// space, and its listener is still set.
					if (myApp.isHuaWeiDevice) {
						v.setVisibility(View.INVISIBLE);
					}
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.w("短信被点击了", "message");
							// The SMS screen opens from the superPermission callback handed to
							// checkPermission with both SMS permissions; the number is read at
							// click time.
							madd_DetailinfoActivity.checkPermission(new add_DetailinfoActivity.CheckPermListener() {
								@Override
								public void superPermission() {
									sendSMS(myApp.sm_temp.mobilephone, "");
								}
							}, R.string.perm_sms, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
						}
					});
				}
				if (TagID.equals("2") && vTagID.equals("phone")) {
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.w("电话被点击了", "phone");
							// The dialer opens from the callback passed to checkPermission with
							// CALL_PHONE, using the number read at click time.
							madd_DetailinfoActivity.checkPermission(new add_DetailinfoActivity.CheckPermListener() {
								@Override
								public void superPermission() {
									dialPhoneNumber(myApp.sm_temp.mobilephone);
								}
							}, R.string.perm_outgoing_calls, Manifest.permission.CALL_PHONE);
						}
					});
				}
			}
		}
	}
}
