/*
 * Records one outdoor workout, from the start button to a saved row. Start runs only once both
 * location permissions are held; start_motion then resets all counters and request_updates
 * registers the location and step listeners. A one-second ticker counts duration while running and
 * not paused. Each location fix adds to distance, stores a MotionPath and redraws the route. Stop
 * either asks before throwing away a too-short session, or ends the session, saves the record,
 * broadcasts and closes. Subclasses change behaviour only through get_motiontype,
 * get_calorie_factor, use_location and on_steps_changed.
 */
package org.renvomex.wenote.motion;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.GjUtils;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * One workout on foot (motion type 0) or by bike (type 1), opened from MotionActivity with the
 * extras "isFoot" and "title". Positions come from the LocationManager (GPS, falling back to the
 * network provider) and steps from the step-counter sensor. Stopping saves one wsmotion row and
 * sends "MontionRecordChanged".
 */
public class FootRideActivity extends Activity implements LocationListener, SensorEventListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Shared application object; this screen reads the user id, the last known coordinates, the
     * database and mMotionActivity from it.
     */
    public App myApp;
    public Context mcontext;
    protected CustomTitleBar titlebar;
    protected boolean isFoot;
    protected String title;

    protected TextView motion_distance;
    protected TextView motion_time;
    protected TextView motion_pace;
    protected TextView motion_calorie;
    protected TextView motion_steps;
    protected TextView motion_speed;
    protected Button btn_start;
    protected Button btn_pause;
    protected Button btn_stop;

    protected MapView mapView;
    protected AMap aMap;
    protected Polyline mPolyline;
    /**
     * Points of the drawn route only. The saved track is motionpaths.
     */
    protected List<LatLng> trackpoints = new ArrayList<LatLng>();

    protected LocationManager locationManager;
    protected SensorManager sensorManager;

    protected boolean is_running;   // a session has started
    protected boolean is_paused;
    protected long starttime;       // ms, also the record's builddate
    protected long duration;        // seconds of movement, pauses left out
    protected double distance;      // km
    protected Location lastLocation;
    protected Location firstLocation;
    /**
     * -1 means no step reading has arrived yet. The step counter reports a running total, and
     * stepBase is the total that counts as zero steps for this session.
     */
    protected float stepBase = -1;
    protected int stepnumber;
    /**
     * The whole session's track, handed to GjUtils.getInfoBytesFromObject when the record is
     * saved.
     */
    protected ArrayList<MotionPath> motionpaths = new ArrayList<MotionPath>();

    /**
     * Kept as a string and parsed in get_calorie; 60 kg is used whenever parsing fails.
     */
    protected String weight = "60";
    protected String stride = "1.0";
    /**
     * Kilometres, because stop_motion compares it with distance: 0.2 means 200 m.
     */
    protected double min_motion_distance = 0.2;

    /**
     * Created during the activity's construction, so the ticker runs on the UI thread and may set
     * the text views directly.
     */
    private final Handler handler = new Handler();
    /**
     * Duration is the number of ticks taken while running and not paused, not the wall-clock time
     * since starttime. The runnable always reposts itself, so it keeps running until onDestroy
     * removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (is_running && !is_paused) {
                duration++;
                update_panel();
            }
            handler.postDelayed(this, 1000);
        }
    };

    public interface CheckPermListener {
        void superPermission();
    }

    private CheckPermListener mListener;

    /**
     * Keeps the listener and runs it at once if every permission is held. Otherwise it requests
     * them with code 123; the answer comes back through onRequestPermissionsResult to
     * EasyPermissions and then to onPermissionsAllGranted, which runs the stored listener.
     */
    public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
        mListener = listener;
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mListener != null)
                mListener.superPermission();
        } else {
            EasyPermissions.requestPermissions(this, getString(resString), 123, mPerms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * A partial grant does nothing; start_motion runs only from onPermissionsAllGranted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsAllGranted() {
        if (mListener != null)
            mListener.superPermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // For permissions refused with "never ask again", offers a dialog pointing to the system
        // settings.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);
    }

    /** 0 on foot, 1 ride; RunActivity answers 2 (outdoor) or 3 (indoor). */
    protected String get_motiontype() {
        return isFoot ? "0" : "1";
    }

    /** Calories per kg of body weight and km: walking, riding and running differ. */
    protected double get_calorie_factor() {
        return isFoot ? 0.8214 : 0.6142;
    }

    /** Indoor running has no positions; RunActivity turns this off. */
    protected boolean use_location() {
        return true;
    }

    /** Reads weight and stride from the motion screen (its settings), else the defaults. */
    protected void read_setting() {
        // A value is taken only when the motion screen exists and the value is set; a
        // min_motion_distance of zero or below keeps the default 0.2 km.
        if (myApp.mMotionActivity != null) {
            if (myApp.mMotionActivity.weight != null) weight = myApp.mMotionActivity.weight;
            if (myApp.mMotionActivity.stride != null) stride = myApp.mMotionActivity.stride;
            if (myApp.mMotionActivity.min_motion_distance > 0)
                min_motion_distance = myApp.mMotionActivity.min_motion_distance;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foot_ride);
        mcontext = this;
        myApp = (App) getApplication();
        // Without the extra, the screen acts as the on-foot workout.
        isFoot = getIntent().getBooleanExtra("isFoot", true);
        title = getIntent().getStringExtra("title");
        if (title == null) title = getString(isFoot ? R.string.motion_onfoot : R.string.motion_ride);
        // This must run before any calorie or minimum-distance check uses weight or
        // min_motion_distance.
        read_setting();

        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_motion);
        titlebar.setTitleText(title);
        titlebar.setRightTextVisible(false);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                onBackPressed();
            }

            @Override
            public void onRightClickListener() {
            }
        });

        motion_distance = (TextView) findViewById(R.id.motion_distance);
        motion_time = (TextView) findViewById(R.id.motion_time);
        motion_pace = (TextView) findViewById(R.id.motion_pace);
        motion_calorie = (TextView) findViewById(R.id.motion_calorie);
        motion_steps = (TextView) findViewById(R.id.motion_steps);
        motion_speed = (TextView) findViewById(R.id.motion_speed);
        btn_start = (Button) findViewById(R.id.btn_start);
        btn_pause = (Button) findViewById(R.id.btn_pause);
        btn_stop = (Button) findViewById(R.id.btn_stop);

        mapView = (MapView) findViewById(R.id.mapview);
        // MapView needs the activity's lifecycle forwarded: onCreate here, then onResume, onPause,
        // onSaveInstanceState and onDestroy below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // The stored coordinates are strings; a null or unparsable value is swallowed and the
        // camera stays where the map starts.
        try {
            LatLng here = new LatLng(Double.parseDouble(myApp.latitude), Double.parseDouble(myApp.longitude));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 16));
        } catch (Exception e) {
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fine and coarse location must be granted before start_motion runs.
                checkPermission(new CheckPermListener() {
                    @Override
                    public void superPermission() {
                        start_motion();
                    }
                }, R.string.perm_location, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        });
        btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause_or_resume();
            }
        });
        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop_motion();
            }
        });
        // Only Start is offered until a session begins.
        btn_pause.setVisibility(View.GONE);
        btn_stop.setVisibility(View.GONE);
        // Fills the panel with zeros, then starts the ticker, which idles until is_running is set.
        update_panel();
        handler.postDelayed(ticker, 1000);
    }

    public void start_motion() {
        // A second tap while running would otherwise wipe the session in progress.
        if (is_running) return;
        is_running = true;
        is_paused = false;
        // Used three times: as the record's time column, as its builddate, and for the date parts
        // saved at the end.
        starttime = System.currentTimeMillis();
        duration = 0;
        distance = 0;
        stepnumber = 0;
        // The next step reading becomes the new zero, so steps from before the start are not
        // counted.
        stepBase = -1;
        lastLocation = null;
        firstLocation = null;
        motionpaths.clear();
        trackpoints.clear();
        btn_start.setVisibility(View.GONE);
        btn_pause.setVisibility(View.VISIBLE);
        btn_stop.setVisibility(View.VISIBLE);
        btn_pause.setText(getString(R.string.motion_pause));
        request_updates();
        update_panel();
    }

    /**
     * GPS is preferred and the network provider is the fallback, each asking for a fix at most
     * every 2000 ms and 2 m. With neither enabled, the user gets a notice but steps are still
     * counted. Listeners registered here are called on this UI thread's looper.
     */
    @SuppressLint("MissingPermission")
    protected void request_updates() {
        // use_location lets a subclass skip positions altogether while still counting steps.
        if (use_location() && locationManager != null) {
            try {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 2, this);
                } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 2, this);
                } else {
                    displaymsg(getString(R.string.notice), getString(R.string.motion_no_location));
                }
            } catch (SecurityException e) {
                Log.w("FootRide", "no location permission");
            }
        }
        if (sensorManager != null) {
            Sensor stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            // Devices without a step counter register nothing, so stepnumber stays 0.
            if (stepSensor != null) {
                sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * Called both from end_session and again from onDestroy, so the listeners are gone however the
     * screen closes.
     */
    protected void remove_updates() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
            }
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public void pause_or_resume() {
        // Pausing changes only flags and button text. The ticker, onLocationChanged and
        // onSensorChanged read is_paused themselves.
        if (!is_running) return;
        if (is_paused) {
            is_paused = false;
            // The gap while paused is not counted: the next fix starts a new segment.
            lastLocation = null;
            btn_pause.setText(getString(R.string.motion_pause));
        } else {
            is_paused = true;
            btn_pause.setText(getString(R.string.motion_continue));
        }
    }

    /**
     * Below the minimum distance nothing is saved (after asking); otherwise the record is
     * written and the screen closes.
     */
    public void stop_motion() {
        // Nothing was started, so there is nothing to save.
        if (!is_running) {
            finish();
            return;
        }
        // Example: 0.15 km with the default minimum of 0.2 shows the dialog. Confirming ends the
        // session and closes without saving. Cancel leaves the session running.
        if (distance < min_motion_distance) {
            Dialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.notice))
                    .setMessage(getString(R.string.motion_too_short))
                    .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            end_session();
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            dialog.show();
            return;
        }
        // Listeners are removed before saving, so no late fix changes distance or the track while
        // the row is written. The broadcast follows the save, so receivers find the new row.
        end_session();
        save_motion_record();
        send_MontionRecordChanged();
        finish();
    }

    protected void end_session() {
        is_running = false;
        remove_updates();
    }

    @Override
    public void onBackPressed() {
        // Back while running goes through the same save or discard decision as Stop.
        if (is_running) {
            stop_motion();
        } else {
            // The arrow is disabled before finishing, so further taps on it do nothing.
            titlebar.mLeftImageView.setEnabled(false);
            finish();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes arriving before start, after stop or while paused are dropped entirely.
        if (!is_running || is_paused || location == null) return;
        if (firstLocation == null) firstLocation = location;
        if (lastLocation != null) {
            // distanceTo gives metres, stored in km: a 150 m step adds 0.15. The first fix of a
            // session or after a resume adds nothing because lastLocation is null.
            distance = distance + lastLocation.distanceTo(location) / 1000.0;
        }
        lastLocation = location;
        // Recorded after distance is updated, so the point's bak1 already includes the leg just
        // added.
        add_path_point(location);
        LatLng p = new LatLng(location.getLatitude(), location.getLongitude());
        trackpoints.add(p);
        // The whole polyline is removed and redrawn from every point on each fix. A line needs two
        // points, so nothing is drawn for the first one.
        if (mPolyline != null) mPolyline.remove();
        if (trackpoints.size() > 1) {
            mPolyline = aMap.addPolyline(new PolylineOptions().addAll(trackpoints).color(Color.GREEN).width(10));
        }
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(p));
        update_panel();
    }

    /** bak1 is the distance so far in km and mtime the seconds since the start, as DisplayChartActivity reads them. */
    protected void add_path_point(Location location) {
        // A snapshot taken at the fix: stepnumber is the count at that moment, bak2 is
        // Location.getSpeed in m/s, and bak3 is the fix's own time in ms. Heart rate and
        // respiratory rate are always "0" here.
        MotionPath mp = new MotionPath();
        mp.latitude = "" + location.getLatitude();
        mp.longitude = "" + location.getLongitude();
        mp.elevation = "" + location.getAltitude();
        mp.stepnumber = "" + stepnumber;
        mp.heartrate = "0";
        mp.respiratoryrate = "0";
        mp.bak1 = "" + distance;
        mp.bak2 = "" + location.getSpeed();
        mp.bak3 = "" + location.getTime();
        mp.mtime = "" + duration;
        motionpaths.add(mp);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_STEP_COUNTER) return;
        float total = event.values[0];
        if (stepBase < 0) stepBase = total;
        if (is_running && !is_paused) {
            stepnumber = (int) (total - stepBase);
            on_steps_changed();
        } else {
            // Steps taken while paused are skipped.
            stepBase = total - stepnumber;
        }
    }

    /** Hook for indoor running, where the distance follows the steps. */
    protected void on_steps_changed() {
        update_panel();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Example: 60 kg over 5 km on foot gives 60 × 5 × 0.8214 = 246.42, shown as 246.4. It is zero
     * until some distance is covered.
     */
    protected double get_calorie() {
        double w = 60;
        try {
            w = Double.parseDouble(weight);
        } catch (Exception e) {
        }
        return w * distance * get_calorie_factor();
    }

    /** Pace as minutes'seconds" per km, e.g. 330 s gives 5'30". */
    protected String get_distribution() {
        // Without distance there is no pace; this also avoids dividing by zero.
        if (distance <= 0) return "0'00\"";
        // Seconds per km, truncated: 1650 s over 5 km gives 330.
        int pace = (int) (duration / distance);
        return (pace / 60) + "'" + String.format("%02d", pace % 60) + "\"";
    }

    protected String get_speed() {
        // In km/h: 5 km in 1800 s gives 5 / 0.5 = 10.0. Before the first tick the result is "0.0".
        if (duration <= 0) return "0.0";
        return new DecimalFormat("0.0").format(distance / (duration / 3600.0));
    }

    protected String get_time(long seconds) {
        // Formats the seconds as a clock time in UTC, so 3725 becomes 01:02:05. HH wraps after 24
        // hours.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(seconds * 1000);
    }

    public void update_panel() {
        // Uses the device locale, so the panel may show a decimal comma; the saved values use
        // Locale.US instead.
        DecimalFormat df = new DecimalFormat("0.00");
        motion_distance.setText(df.format(distance));
        motion_time.setText(get_time(duration));
        motion_pace.setText(get_distribution());
        motion_calorie.setText(new DecimalFormat("0.0").format(get_calorie()));
        motion_steps.setText("" + stepnumber);
        motion_speed.setText(get_speed());
    }

    /** Writes one wsmotion row, columns in the order the readers use (0 to 24). */
    public void save_motion_record() {
        // Broken into date parts in the device's default time zone. Calendar.MONTH counts from 0,
        // hence the +1 below.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(starttime);
        // Positions stay empty and elevations "0" when no fix arrived, as always happens when
        // use_location is off.
        String startlongitude = "", startlatitude = "", endlongitude = "", endlatitude = "";
        String startelevation = "0", endelevation = "0";
        if (firstLocation != null) {
            startlongitude = "" + firstLocation.getLongitude();
            startlatitude = "" + firstLocation.getLatitude();
            startelevation = "" + firstLocation.getAltitude();
        }
        if (lastLocation != null) {
            endlongitude = "" + lastLocation.getLongitude();
            endlatitude = "" + lastLocation.getLatitude();
            endelevation = "" + lastLocation.getAltitude();
        }
        // Locale.US keeps a dot as the decimal separator in the stored distance and calorie,
        // whatever the device locale.
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        try {
            // The 25 values are written by position: user, start time, type, start and end
            // longitude and latitude, the path data, distance, duration, start time again, save
            // time, calorie, speed, pace, start and end elevation, two zeros, steps, then year,
            // month, day, hour and minute.
            myApp.database.execSQL("insert or replace into wsmotion values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{myApp.UserID, "" + starttime, get_motiontype(), startlongitude, startlatitude,
                            endlongitude, endlatitude, GjUtils.getInfoBytesFromObject(motionpaths),
                            df.format(distance), "" + duration, "" + starttime, "" + System.currentTimeMillis(),
                            new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(get_calorie()), get_speed(), get_distribution(),
                            startelevation, endelevation, "0", "0", "" + stepnumber,
                            "" + cal.get(Calendar.YEAR), "" + (cal.get(Calendar.MONTH) + 1), "" + cal.get(Calendar.DAY_OF_MONTH),
                            "" + cal.get(Calendar.HOUR_OF_DAY), "" + cal.get(Calendar.MINUTE)});
        } catch (SQLException e) {
            // A failed insert is only logged; stop_motion still broadcasts and closes the screen.
            Log.w("FootRide", "save failed " + e.getMessage());
        }
    }

    public void send_MontionRecordChanged() {
        // The action string must match what the receivers register, spelling included;
        // LocalBroadcastManager delivers it only inside this app process.
        Intent intent = new Intent("MontionRecordChanged");
        intent.putExtra("message", "This is my message MontionRecordChanged!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * A notice with a single OK button that only closes the dialog.
     */
    public void displaymsg(String title, String message) {
        Dialog dialog = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Without removing the ticker, it would keep reposting itself after the screen is gone.
        handler.removeCallbacks(ticker);
        remove_updates();
        mapView.onDestroy();
        super.onDestroy();
    }
}
