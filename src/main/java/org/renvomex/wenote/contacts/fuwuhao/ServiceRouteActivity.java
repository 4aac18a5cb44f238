/*
 * Reads the two points from the intent, places a green and a red marker, and asks RouteSearch for
 * a driving route in the background; onDriveRouteSearched then draws the first path and writes its
 * distance and time into route_info. MapView needs each lifecycle call forwarded, which the
 * onResume, onPause, onSaveInstanceState and onDestroy overrides do.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * Shows the driving route between the start point and the destination of a service request
 * (extras start_longitude, start_latitude, end_longitude, end_latitude, as decimal strings).
 * The route comes from the AMap RouteSearch and is drawn as a polyline between two markers.
 */
public class ServiceRouteActivity extends Activity implements RouteSearch.OnRouteSearchListener {

	private CustomTitleBar titlebar;
	private MapView mapView;
	private AMap aMap;
	private TextView route_info;
	public App myApp;

	/**
	 * Raw intent extras; if any is missing or not a number, onCreate stops before a search is
	 * started.
	 */
	private String start_longitude;
	private String start_latitude;
	private String end_longitude;
	private String end_latitude;
	/**
	 * Created only after both points parse, so it stays null when onCreate returns early.
	 */
	private RouteSearch routeSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_route);
		myApp = (App) getApplication();

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_meinfo);
		titlebar.setTitleText(getString(R.string.requestserviceroute));
		titlebar.setRightTextVisible(false);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				// Disabling the back arrow stops a second tap from arriving before finish
				// completes.
				titlebar.mLeftImageView.setEnabled(false);
				finish();
			}
			@Override
			public void onRightClickListener() {}
		});

		route_info = (TextView) findViewById(R.id.route_info);
		mapView = (MapView) findViewById(R.id.mapview);
		// The MapView must receive the saved state before getMap is used.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(true);

		start_longitude = getIntent().getStringExtra("start_longitude");
		start_latitude = getIntent().getStringExtra("start_latitude");
		end_longitude = getIntent().getStringExtra("end_longitude");
		end_latitude = getIntent().getStringExtra("end_latitude");

		LatLonPoint start;
		LatLonPoint end;
		try {
			// LatLonPoint takes latitude first. Double.parseDouble throws NullPointerException for
			// a missing extra and NumberFormatException for bad text, and both land in the catch.
			start = new LatLonPoint(Double.parseDouble(start_latitude), Double.parseDouble(start_longitude));
			end = new LatLonPoint(Double.parseDouble(end_latitude), Double.parseDouble(end_longitude));
		} catch (Exception e) {
			// A point not chosen yet: nothing to route, the map stays at its default view.
			route_info.setText(getString(R.string.service_route_nopoint));
			return;
		}
		LatLng startLatLng = new LatLng(start.getLatitude(), start.getLongitude());
		LatLng endLatLng = new LatLng(end.getLatitude(), end.getLongitude());
		aMap.addMarker(new MarkerOptions().position(startLatLng).title(getString(R.string.requestservicestartpoint))
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
		aMap.addMarker(new MarkerOptions().position(endLatLng).title(getString(R.string.requestservicedestination))
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		// The camera starts on the start marker at zoom 12 and is moved again to fit the route
		// once it arrives.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, 12));

		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
		// Default driving strategy, with no via points, no avoid areas and an empty avoid-road
		// string.
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "");
		// The answer arrives in onDriveRouteSearched; the bus, walk and ride callbacks stay empty
		// because only a driving route is requested.
		routeSearch.calculateDriveRouteAsyn(query);
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// A missing result or an empty path list ends with the no-route text; errorCode is only
		// logged.
		if (result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
			Log.w("ServiceRoute", "no route " + errorCode);
			route_info.setText(getString(R.string.service_route_none));
			return;
		}
		// Only the first path is drawn and measured.
		DrivePath drivePath = result.getPaths().get(0);
		List<LatLng> points = new ArrayList<LatLng>();
		// Points are collected as the start position, then each step's polyline in order, then the
		// target, so the line meets both markers.
		LatLonPoint s = result.getStartPos();
		if (s != null) points.add(new LatLng(s.getLatitude(), s.getLongitude()));
		if (drivePath.getSteps() != null) {
			for (DriveStep step : drivePath.getSteps()) {
				// A step without a polyline adds nothing and the line jumps straight to the next
				// step.
				if (step.getPolyline() == null) continue;
				for (LatLonPoint p : step.getPolyline()) {
					points.add(new LatLng(p.getLatitude(), p.getLongitude()));
				}
			}
		}
		LatLonPoint e = result.getTargetPos();
		if (e != null) points.add(new LatLng(e.getLatitude(), e.getLongitude()));
		// At least two points are needed to draw a line and to give the bounds some extent.
		if (points.size() > 1) {
			aMap.addPolyline(new PolylineOptions().addAll(points).color(Color.BLUE).width(12));
			LatLngBounds.Builder b = LatLngBounds.builder();
			for (LatLng p : points) b.include(p);
			// The 60 pixels of padding keep the markers away from the map edges.
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 60));
		}
		// Metres to km with one decimal, seconds to whole minutes.
		DecimalFormat df = new DecimalFormat("0.0");
		// Example: a distance of 12345 m shows as 12.3 km, and 1500 s shows as 25 minutes because
		// the integer division drops any remainder.
		String info = getString(R.string.requestservicedistance) + ": " + df.format(drivePath.getDistance() / 1000) + getString(R.string.motion_km)
				+ "  " + (drivePath.getDuration() / 60) + getString(R.string.lahuo_car_minute);
		route_info.setText(info);
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded so the map resumes and pauses together with the activity.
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
		super.onDestroy();
		// Releases the map together with the activity.
		mapView.onDestroy();
	}
}
