/*
 * Extends FootRideActivity's session with an indoor/outdoor switch that only works before the run
 * starts. is_indoor drives the overridden hooks: the motion type sent with the record, whether
 * positions are used and, indoors, a distance rebuilt from stepnumber and stride on every step
 * change. Saving an indoor run first adds one path point, then leaves the rest to the parent.
 */
package org.renvomex.wenote.motion;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.renvomex.wenote.R;

/**
 * A running session, opened from MotionActivity with the extra "title". Outdoors (motion type
 * 2) it records the route like FootRideActivity; indoors (type 3, chosen before the start) it
 * has no positions and takes the distance from the step counter times the stride.
 */
public class RunActivity extends FootRideActivity {

	/**
	 * False at first, which matches the outdoor text the switch gets in onCreate.
	 */
	private boolean is_indoor;
	private TextView motion_switch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so this value replaces whatever the parent's onCreate left
		// there.
		isFoot = false;
		titlebar.setTitleText(title);
		motion_switch = (TextView) findViewById(R.id.motion_switch);
		motion_switch.setVisibility(View.VISIBLE);
		motion_switch.setText(getString(R.string.motion_run_outdoor));
		motion_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The place can only be changed before the run starts.
				if (is_running) return;
				is_indoor = !is_indoor;
				motion_switch.setText(getString(is_indoor ? R.string.motion_run_indoor : R.string.motion_run_outdoor));
			}
		});
	}

	@Override
	protected String get_motiontype() {
		return is_indoor ? "3" : "2";
	}

	@Override
	protected double get_calorie_factor() {
		return 1.036;
	}

	@Override
	protected boolean use_location() {
		return !is_indoor;
	}

	/** An indoor record keeps one path point, where the phone last was: the day chart marks it. */
	@Override
	public void save_motion_record() {
		if (is_indoor) {
			// Stays null when there is no last GPS position or the permission is refused; the
			// catch keeps a refusal from ending the save.
			Location here = null;
			try {
				here = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} catch (SecurityException e) {
			}
			// With no position a new, empty GPS-provider Location is added, so the indoor record
			// gets its point either way.
			add_path_point(here != null ? here : new Location(LocationManager.GPS_PROVIDER));
		}
		// The point is added before the parent saves, so it is part of the saved record.
		super.save_motion_record();
	}

	@Override
	protected void on_steps_changed() {
		if (is_indoor) {
			double s = 1.0;
			try {
				// A null or unparsable stride leaves 1 m per step; with stride "0.8", 2500 steps
				// give 2500 * 0.8 / 1000 = 2.0 km.
				s = Double.parseDouble(stride);
			} catch (Exception e) {
			}
			// stride is in metres, distance in km.
			distance = stepnumber * s / 1000.0;
		}
		// Outdoors the distance is left as the parent keeps it; the panel is refreshed in both
		// cases.
		update_panel();
	}
}
