/*
 * Builds a fixed 18-row detail screen for one service request and reads every value from the
 * public fields of the ServiceInfosActivity held in pServiceInfosActivity. getItemViewType maps
 * each position to one of six row kinds. getView then reuses or inflates the matching layout
 * through that kind's set_VH_* helper, which stores the holder as the view tag on first inflation
 * and fills the row by position. Phone rows can open an SMS or dialer screen through sendSMS and
 * dialPhoneNumber, routed through the activity's checkPermission. pServiceInfosActivity must be
 * set before the list asks for views, because every content row dereferences it.
 */
package org.renvomex.wenote.contacts.fuwuhao.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;

public class ServiceInfosAdapter extends BaseAdapter {

	/**
	 * Application object taken from the context in the constructor; the cast throws
	 * ClassCastException if the application is not an App.
	 */
	public App	myApp;
	/**
	 * Source of all row data and host for starting intents; the constructor does not set it, so
	 * the owner must assign it before the first getView.
	 */
	public	ServiceInfosActivity	pServiceInfosActivity;
	/**
	 * Context used to inflate layouts and to resolve strings and drawables.
	 */
	private Context mContext;

	public ServiceInfosAdapter(Context context){
		this.myApp =  (App) context.getApplicationContext();
		this.mContext = (Context) context;
	}

	/**
	 * Redraws every row from the activity's current fields; nothing is cached here, so callers
	 * change the activity's data first and then call this.
	 */
	public void updateListView() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count is fixed because positions 0 to 17 each have a hard-coded meaning in
		// getItemViewType and the set_VH_* helpers.
		return 18;
	}

	@Override
	public Object getItem(int position) { return null; }

	@Override
	public long getItemId(int position) { return position; }


	/**
	 * Each position from 0 to 17 falls in exactly one of the disjoint groups below, so the
	 * starting -1 is overwritten for every counted row; for example, position 12 matches only the
	 * information group and returns 2. Results must stay in 0..5 because getViewTypeCount declares
	 * six types.
	 */
	@Override
	public int getItemViewType(int position) {

		int nwh = -1;

		// 半分隔栏
		if (position == 0) {
			nwh = 0;
		}

		// 分隔栏
		if ((position == 3) | (position == 8) | (position == 14) |
				(position == 17)) {
			nwh = 1;
		}

		// 信息栏
		if ((position == 1) |  (position == 2) | (position == 12) |
				(position == 4) | (position == 5) | (position == 7) |
				(position == 9) | (position == 10)) {
			nwh = 2;
		}

		// 电话
		if ((position == 6) | (position == 11)) {
			nwh = 3;
		}

		// 附言
		if (position == 13) {
			nwh = 4;
		}

		// 起点、终点地址
		if ((position == 15) | (position == 16)) {
			nwh = 5;
		}


		return nwh;
	}

	/**
	 * Must equal the number of distinct values getItemViewType returns, so the list keeps one
	 * recycling pool per row kind.
	 */
	@Override
	public int getViewTypeCount() { return 6; }

	/**
	 * The list only passes back a convertView from the same type pool, so casting its tag to that
	 * type's holder class matches the holder stored when the view was inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup mParent) {
		int nwh = getItemViewType(position);
		// With no recycled view, a new holder is created and the helper inflates the layout and
		// tags it with that holder.
		if (convertView == null) {
			switch (nwh) {
				case 0:{
					VH_divider_half holder = new VH_divider_half();
					convertView = set_VH_divider_half(convertView, holder);
					break;
				}
				case 1:{
					VH_divider holder = new VH_divider();
					convertView = set_VH_divider(convertView, holder);
					break;
				}
				case 2:{
					VH_info holder = new VH_info();
					convertView = set_VH_info(convertView, holder, position);
					break;
				}
				case 3:{
					VH_phone holder = new VH_phone();
					convertView = set_VH_phone(convertView, holder, position);
					break;
				}
				case 4:{
					VH_postscript holder = new VH_postscript();
					convertView = set_VH_postscript(convertView, holder, position);
					break;
				}
				case 5:{
					VH_startend holder = new VH_startend();
					convertView = set_VH_startend(convertView, holder, position);
					break;
				}
			}
		} else {
			// With a recycled view, the existing holder comes from the tag and the helper refills
			// that same view.
			switch (nwh) {
				case 0:{
					VH_divider_half holder = (VH_divider_half)convertView.getTag();
					convertView = set_VH_divider_half(convertView, holder);
					break;
				}
				case 1:{
					VH_divider holder = (VH_divider)convertView.getTag();
					convertView = set_VH_divider(convertView, holder);
					break;
				}
				case 2:{
					VH_info holder = (VH_info)convertView.getTag();
					convertView = set_VH_info(convertView, holder, position);
					break;
				}
				case 3:{
					VH_phone holder = (VH_phone)convertView.getTag();
					convertView = set_VH_phone(convertView, holder, position);
					break;
				}
				case 4:{
					VH_postscript holder = (VH_postscript)convertView.getTag();
					convertView = set_VH_postscript(convertView, holder, position);
					break;
				}
				case 5:{
					VH_startend holder = (VH_startend)convertView.getTag();
					convertView = set_VH_startend(convertView, holder, position);
					break;
				}
			}
		}
		return convertView;
	}


	// 半分隔栏
	public static class VH_divider_half {
		/**
		 * Never assigned by set_VH_divider_half; the row shows nothing that depends on position.
		 */
		public  TextView maintitle;
	}
	/**
	 * Inflates the half divider only when no view is supplied; a recycled view is returned
	 * unchanged because the row has no per-position content.
	 */
	public View set_VH_divider_half(View convertView, VH_divider_half myholder) {
		boolean	issetag = false;
		if(convertView == null) {
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.detail_dividerhalf_item, null);
		}
		if(issetag) { convertView.setTag(myholder); }
		return convertView;
	}


	// 分隔栏
	public static class VH_divider {
		public  TextView maintitle;
	}
	/**
	 * Same pattern as the half divider, using the full divider layout for positions 3, 8, 14 and
	 * 17.
	 */
	public View set_VH_divider(View convertView, VH_divider myholder) {
		boolean	issetag = false;
		if(convertView == null) {
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.detail_divider_item, null);
		}
		if(issetag) { convertView.setTag(myholder); }
		return convertView;
	}


	// 信息栏
	public static class VH_info {
		public  TextView maintitle;
		public  TextView subtitle;
		public  ImageView ItemRightarrow;
	}
	/**
	 * Looks up the three child views on every call, fresh or recycled, then sets the title and
	 * value for whichever of the eight information positions matches.
	 */
	public View set_VH_info(View convertView, VH_info myholder, int position) {
		boolean	issetag = false;
		if(convertView == null) {
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.si_info_item, null);
		}
		myholder.maintitle =    (TextView)convertView.findViewById(R.id.maintitle);
		myholder.subtitle =     (TextView)convertView.findViewById(R.id.subtitle);
		myholder.ItemRightarrow = 	(ImageView)convertView.findViewById(R.id.ItemRightarrow);
		if(issetag) { convertView.setTag(myholder); }


		if (position == 1) {
			myholder.maintitle.setText(mContext.getString(R.string.requestserviceitem));
			myholder.subtitle.setText(pServiceInfosActivity.requestService.keyword);
		}

		// Position 2 reads builddate as epoch milliseconds; a null or non-numeric value makes
		// Long.parseLong throw NumberFormatException, and the row fails to render.
		if (position == 2) {
			myholder.maintitle.setText(mContext.getString(R.string.creatdate));
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
			myholder.subtitle.setText(sDateFormat.format(new Date(Long.parseLong(pServiceInfosActivity.requestService.builddate) + 0)));   // 创建时间
		}

		if (position == 4) {
			myholder.maintitle.setText(mContext.getString(R.string.requestservicedfwhkefu));
			myholder.subtitle.setText(pServiceInfosActivity.kefu_nickname);
		}

		if (position == 5) {
			myholder.maintitle.setText(mContext.getString(R.string.areacode));
			myholder.subtitle.setText(pServiceInfosActivity.kefu_user_areacode);
		}


		// A longitude that is null, empty or "0" counts as no location and shows the invalid text;
		// any other value shows the valid text plus a right-arrow icon.
		if (position == 7) {
			myholder.maintitle.setText(mContext.getString(R.string.rqs_location));
			if ((pServiceInfosActivity.kefu_longitude == null) ||
					pServiceInfosActivity.kefu_longitude.equals("") || pServiceInfosActivity.kefu_longitude.equals("0")) {
				myholder.subtitle.setText(mContext.getString(R.string.rqs_location_invalid));
			} else {
				myholder.subtitle.setText(mContext.getString(R.string.rqs_location_valid));
				myholder.ItemRightarrow.setImageResource(R.drawable.icon_right);
			}
		}


		if (position == 9) {
			myholder.maintitle.setText(mContext.getString(R.string.requestservicedclient));
			myholder.subtitle.setText(pServiceInfosActivity.requestService.nickname);
		}


		if (position == 10) {
			myholder.maintitle.setText(mContext.getString(R.string.areacode));
			myholder.subtitle.setText(pServiceInfosActivity.requestService.areacode);
		}


		// Applies the same location rule as position 7, but to the requesting client's longitude
		// instead of the customer service fields.
		if (position == 12) {
			myholder.maintitle.setText(mContext.getString(R.string.rqs_location));
			if ((pServiceInfosActivity.requestService.longitude == null) ||
					pServiceInfosActivity.requestService.longitude.equals("") || pServiceInfosActivity.requestService.longitude.equals("0")) {
				myholder.subtitle.setText(mContext.getString(R.string.rqs_location_invalid));
			} else {
				myholder.subtitle.setText(mContext.getString(R.string.rqs_location_valid));
				myholder.ItemRightarrow.setImageResource(R.drawable.icon_right);
			}
		}

		return convertView;
	}



	// 电话栏
	public static class VH_phone {
		public  TextView maintitle;
		public  TextView subtitle;
		public  ImageView subItemIcon;
		public  ImageView ItemRightarrow;
	}
	/**
	 * Positions 6 and 11 share one recycling pool, so both icons and both click listeners are
	 * cleared first; otherwise a row that gets no actions could keep the icons and handlers bound
	 * for the other row.
	 */
	public View set_VH_phone(View convertView, VH_phone myholder, int position) {
		boolean	issetag = false;
		if(convertView == null) {
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.si_phone_item, null);
		}
		myholder.maintitle =    (TextView)convertView.findViewById(R.id.maintitle);
		myholder.subtitle =     (TextView)convertView.findViewById(R.id.subtitle);
		myholder.subItemIcon=   (ImageView)convertView.findViewById(R.id.subItemIcon);
		myholder.ItemRightarrow = 	(ImageView)convertView.findViewById(R.id.ItemRightarrow);
		if(issetag) { convertView.setTag(myholder); }
		myholder.subItemIcon.setImageDrawable(null);
		myholder.ItemRightarrow.setImageDrawable(null);
		myholder.subItemIcon.setOnClickListener(null);
		myholder.ItemRightarrow.setOnClickListener(null);



		// Position 6 shows the customer service phone, and the SMS and call icons are wired only
		// when is_kefu is false, so the viewer gets actions only for the other party's number.
		if (position == 6) {
			myholder.maintitle.setText(mContext.getString(R.string.requestservicedtelphone));
			myholder.subtitle.setText(pServiceInfosActivity.kefu_user_tel);

			// 作为客户
			if (pServiceInfosActivity.is_kefu == false) {
				myholder.subItemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.message_2x));
				myholder.ItemRightarrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.iphone_2x));
				myholder.subItemIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Log.w("短信被点击了", "message");
						// Passes the SMS launch as a CheckPermListener callback, together with the
						// rationale string and the SMS send and receive permissions, to the
						// activity's checkPermission, which decides whether superPermission runs.
						pServiceInfosActivity.checkPermission(new org.renvomex.wenote.contacts.fuwuhao.service.ServiceInfosActivity.CheckPermListener() {
							public void superPermission() {
								sendSMS(pServiceInfosActivity.kefu_user_tel, "");
							}
						}, R.string.perm_sms, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
					}
				});
				myholder.ItemRightarrow.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Log.w("电话被点击了", "phone");
						pServiceInfosActivity.checkPermission(new org.renvomex.wenote.contacts.fuwuhao.service.ServiceInfosActivity.CheckPermListener() {
							public void superPermission() {
								dialPhoneNumber(pServiceInfosActivity.kefu_user_tel);
							}
						}, R.string.perm_outgoing_calls, Manifest.permission.CALL_PHONE);
					}
				});
			}

		}


		// Position 11 mirrors position 6 for the client's mobile number, with actions wired only
		// when is_kefu is true.
		if (position == 11) {
			myholder.maintitle.setText(mContext.getString(R.string.requestservicedtelphone));
			myholder.subtitle.setText(pServiceInfosActivity.requestService.mobilephone);

			if (pServiceInfosActivity.is_kefu == true) {
				myholder.subItemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.message_2x));
				myholder.ItemRightarrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.iphone_2x));
				myholder.subItemIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Log.w("短信被点击了", "message");
						pServiceInfosActivity.checkPermission(new org.renvomex.wenote.contacts.fuwuhao.service.ServiceInfosActivity.CheckPermListener() {
							public void superPermission() {
								sendSMS(pServiceInfosActivity.requestService.mobilephone, "");
							}
						}, R.string.perm_sms, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
					}
				});
				myholder.ItemRightarrow.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Log.w("电话被点击了", "phone");
						pServiceInfosActivity.checkPermission(new org.renvomex.wenote.contacts.fuwuhao.service.ServiceInfosActivity.CheckPermListener() {
							public void superPermission() {
								dialPhoneNumber(pServiceInfosActivity.requestService.mobilephone);
							}
						}, R.string.perm_outgoing_calls, Manifest.permission.CALL_PHONE);
					}
				});
			}

		}


		return convertView;
	}



	// 附言栏
	public static class VH_postscript {
		public  TextView maintitle;
		public  TextView subtitle;
		public  ImageView ItemRightarrow;
	}
	/**
	 * This layout is used only for position 13, so the single check below is the only case that
	 * fills text.
	 */
	public View set_VH_postscript(View convertView, VH_postscript myholder, int position) {
		boolean	issetag = false;
		if(convertView == null) {
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.si_postscript_item, null);
		}
		myholder.maintitle =    (TextView)convertView.findViewById(R.id.maintitle);
		myholder.subtitle =     (TextView)convertView.findViewById(R.id.subtitle);
		myholder.ItemRightarrow = 	(ImageView)convertView.findViewById(R.id.ItemRightarrow);
		if(issetag) { convertView.setTag(myholder); }


		if (position == 13) {
			myholder.maintitle.setText(mContext.getString(R.string.requestservicepostscript));
			myholder.subtitle.setText(pServiceInfosActivity.requestService.postscript);
		}

		return convertView;
	}



	// 起点、终点地址栏
	public static class VH_startend {
		public  TextView maintitle;
		public  TextView title;
		public  TextView 	addressName;
		public  ImageView ItemRightarrow;
	}
	/**
	 * Fills the start address for position 15 and the destination for position 16, each from its
	 * own set of request fields.
	 */
	public View set_VH_startend(View convertView, VH_startend myholder, int position) {
		boolean issetag = false;
		if(convertView == null) {
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.si_startend_item, null);
		}
		myholder.maintitle =    (TextView)convertView.findViewById(R.id.maintitle);
		myholder.title =        (TextView)convertView.findViewById(R.id.title);
		myholder.addressName =  (TextView)convertView.findViewById(R.id.addressName);
		myholder.ItemRightarrow = 	(ImageView)convertView.findViewById(R.id.ItemRightarrow);
		if(issetag) { convertView.setTag(myholder); }



		if (position == 15) {
			myholder.maintitle.setText(mContext.getString(R.string.requestservicestartpoint));
			myholder.title.setText(pServiceInfosActivity.requestService.startaddresstitle);
			myholder.addressName.setText(pServiceInfosActivity.requestService.startaddressname);

			// An unset start longitude (null, empty or "0") leaves the arrow image as it is; a set
			// one shows the right arrow. Position 16 applies the same rule to endlongitude.
			if ((pServiceInfosActivity.requestService.startlongitude == null) ||
					pServiceInfosActivity.requestService.startlongitude.equals("") || pServiceInfosActivity.requestService.startlongitude.equals("0")) {

			} else {
				myholder.ItemRightarrow.setImageResource(R.drawable.icon_right);
			}

		}


		if (position == 16) {
			myholder.maintitle.setText(mContext.getString(R.string.requestservicedestination));
			myholder.title.setText(pServiceInfosActivity.requestService.endaddresstitle);
			myholder.addressName.setText(pServiceInfosActivity.requestService.endaddressname);

			if ((pServiceInfosActivity.requestService.endlongitude == null) ||
					pServiceInfosActivity.requestService.endlongitude.equals("") || pServiceInfosActivity.requestService.endlongitude.equals("0")) {

			} else {
				myholder.ItemRightarrow.setImageResource(R.drawable.icon_right);
			}

		}

		return convertView;
	}




	//调用系统短信发送短信
	private void sendSMS(String mobile, String business) {
		// The smsto scheme with ACTION_VIEW opens a messaging app addressed to the number, with
		// sms_body prefilled; callers here pass an empty body.
		Uri smsToUri = Uri.parse("smsto:"+mobile);
		Intent  intent = new Intent(Intent.ACTION_VIEW,smsToUri);
		intent.putExtra("sms_body", business);
		pServiceInfosActivity.startActivity(intent);
	}



	//跳转到拨号界面，同时传递电话号码

	public void dialPhoneNumber(String phoneNumber) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
		// resolveActivity check skips startActivity when no app can handle the intent, which would
		// otherwise throw ActivityNotFoundException.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + phoneNumber));
		if (callIntent.resolveActivity(pServiceInfosActivity.getPackageManager()) != null) {
			pServiceInfosActivity.startActivity(callIntent);
		}

	}


}
