/*
 * Records a service order's trip with FootRideActivity's recorder and files it as a meter record.
 * The overrides pick the motion type and calorie factor, take body and threshold settings from the
 * meter screen, and replace the save step. save_motion_record copies the inherited trip state
 * (start time, first and last locations, path points, distance, duration, steps) into a
 * MeterMotionRecord. It attaches the order and staff member from ServiceInfosActivity and hands
 * the record to MainActivity.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.meter;

import android.location.Location;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.fuwuhao.RequestService;
import org.renvomex.wenote.contacts.fuwuhao.service.ServiceInfosActivity;
import org.renvomex.wenote.motion.FootRideActivity;
import org.renvomex.wenote.motion.MotionPath;

/**
 * A metering session of a service order (on foot, by bike or running), opened from
 * ServiceMeterActivity with the extras "isFoot" and "title". It records like FootRideActivity
 * (LocationManager positions, step counter), and on finishing it stores one wsmotionmeter row
 * for the chat's service account through MainActivity.save_MeterMotionRecord, together with the
 * request and the service staff of the order open in ServiceInfosActivity. No bill exists yet
 * (isbillcreate "0"); MeterDisplayChartActivity makes it.
 */
public class MeterFootRideActivity extends FootRideActivity {

	/** 0 on foot, 1 ride, 2 run: ride and run both come with isFoot false, told apart by title. */
	@Override
	protected String get_motiontype() {
		if (isFoot) return "0";
		if (title != null && title.equals(getString(R.string.meter_motion_run))) return "2";
		return "1";
	}

	@Override
	protected double get_calorie_factor() {
		// Ride is the fallback: any type other than "0" and "2" uses the ride factor.
		String t = get_motiontype();
		if (t.equals("0")) return 0.8214;
		if (t.equals("2")) return 1.036;
		return 0.6142;
	}

	@Override
	protected void read_setting() {
		// Each setting replaces the inherited value only when the meter screen is open and has it
		// set (non-null, or a positive minimum distance).
		if (myApp.mServiceMeterActivity != null) {
			if (myApp.mServiceMeterActivity.weight != null) weight = myApp.mServiceMeterActivity.weight;
			if (myApp.mServiceMeterActivity.stride != null) stride = myApp.mServiceMeterActivity.stride;
			if (myApp.mServiceMeterActivity.min_motion_distance > 0)
				min_motion_distance = myApp.mServiceMeterActivity.min_motion_distance;
		}
	}

	@Override
	public void save_motion_record() {
		Calendar cal = Calendar.getInstance();
		// The date fields below describe the trip's start, not the time of saving.
		cal.setTimeInMillis(starttime);
		MeterMotionRecord r = new MeterMotionRecord();
		r.userid = myApp.UserID;
		r.builddate = "" + starttime;
		r.motiontype = get_motiontype();
		Location first = firstLocation;
		Location last = lastLocation;
		r.startlongitude = first == null ? "" : "" + first.getLongitude();
		r.startlatitude = first == null ? "" : "" + first.getLatitude();
		// Without a first or last fix, the coordinates are blank and the elevation is "0".
		r.startelevation = first == null ? "0" : "" + first.getAltitude();
		r.endlongitude = last == null ? "" : "" + last.getLongitude();
		r.endtlatitude = last == null ? "" : "" + last.getLatitude();
		r.endelevation = last == null ? "0" : "" + last.getAltitude();
		r.motionpaths = new ArrayList<MeterMotionPath>();
		// Copies every path point field for field into the meter type.
		for (MotionPath p : motionpaths) {
			MeterMotionPath mp = new MeterMotionPath();
			mp.latitude = p.latitude;
			mp.longitude = p.longitude;
			mp.elevation = p.elevation;
			mp.stepnumber = p.stepnumber;
			mp.heartrate = p.heartrate;
			mp.respiratoryrate = p.respiratoryrate;
			mp.bak1 = p.bak1;
			mp.bak2 = p.bak2;
			mp.bak3 = p.bak3;
			mp.mtime = p.mtime;
			r.motionpaths.add(mp);
		}
		// Locale.US keeps a dot as the decimal sign whatever the phone's language, so 3.456
		// becomes "3.46". ServiceCostActivity reads it back with Double.parseDouble.
		r.distance = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(distance);
		r.duration = "" + duration;
		r.starttime = "" + starttime;
		// endtime is the time of saving, not the time of the last fix.
		r.endtime = "" + System.currentTimeMillis();
		r.calorie = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(get_calorie());
		r.speed = get_speed();
		r.distribution = get_distribution();
		r.heartrate = "0";
		r.respiratoryrate = "0";
		r.stepnumber = "" + stepnumber;
		r.bak1 = "" + cal.get(Calendar.YEAR);
		// Calendar months count from 0, hence the +1.
		r.bak2 = "" + (cal.get(Calendar.MONTH) + 1);
		r.bak3 = "" + cal.get(Calendar.DAY_OF_MONTH);
		// bak4 is the service account the meter records are filed under.
		r.bak4 = myApp.mChatActivity.fuwuhao.fuwuhaoid;
		// bak5 holds the hour the trip started.
		r.bak5 = "" + cal.get(Calendar.HOUR_OF_DAY);

		ServiceInfosActivity si = myApp.mServiceInfosActivity;
		// The order is taken only while the order screen still holds a request.
		if (si != null && si.requestService != null) {
			r.requestService = si.requestService;
			r.kefu_senderid = si.kefu_senderid;
			r.kefu_nickname = si.kefu_nickname;
			r.kefu_user_areacode = si.kefu_user_areacode;
			r.kefu_user_tel = si.kefu_user_tel;
			r.kefu_longitude = si.kefu_longitude;
			r.kefu_latitude = si.kefu_latitude;
		} else {
			// Metering without an open order: the staff member is the user.
			r.requestService = new RequestService();
			// The staff member's area code and phone are not set in this branch.
			r.kefu_senderid = myApp.UserID;
			r.kefu_nickname = myApp.nickname;
			r.kefu_longitude = myApp.longitude;
			r.kefu_latitude = myApp.latitude;
		}
		r.kefubak1 = "";
		r.kefubak2 = "";
		r.kefubak3 = "";
		r.kefubak4 = "";
		r.kefubak5 = "";
		// Marks the record as not yet billed.
		r.isbillcreate = "0";
		try {
			// Also sends "MeterMontionRecordChanged".
			myApp.mainActivity.save_MeterMotionRecord(r);
		} catch (Exception e) {
			// A failed save is only logged.
			Log.w("MeterFootRide", "save failed " + e.getMessage());
		}
	}

	@Override
	public void send_MontionRecordChanged() {
		// save_MeterMotionRecord already told the meter screens.
	}
}
