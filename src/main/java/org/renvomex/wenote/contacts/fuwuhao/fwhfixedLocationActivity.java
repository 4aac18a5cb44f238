/*
 * Lets the owner place a pin on a map and keeps the pick in chosen and chosen_city until OK copies
 * it into the shared account. onCreate seeds both from the stored values. Each tap moves the
 * single marker and starts an asynchronous reverse lookup, whose answer updates chosen_city and
 * the address line. save_location writes only what has been picked. The MapView needs every
 * activity lifecycle call forwarded to it, which the overrides at the end do.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * Fixed location of a service account (owner only), opened from new_userfuwuhaoActivity. The map
 * shows the stored position; a tap on the map moves the pin and looks up its city. OK writes
 * latitude, longitude and currentcity into myApp.userfuwuhao.fuwuhao; new_userfuwuhaoActivity
 * sends them with updatefwhattribute.php when it saves. Back leaves them unchanged.
 */
public class fwhfixedLocationActivity extends Activity implements AMap.OnMapClickListener,
        GeocodeSearch.OnGeocodeSearchListener {
    public App myApp;
    private CustomTitleBar titlebar;
    private MapView mapView;
    private AMap aMap;
    private Marker marker;
    private TextView addressText;
    private GeocodeSearch geocoderSearch;

    /**
     * Pending pick; null means there is no usable position yet, so OK writes nothing.
     */
    private LatLng chosen;
    /**
     * Starts as the stored city and is replaced only by a successful reverse lookup.
     */
    private String chosen_city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_fwh_fixed_location);
        myApp = (App) getApplication();

        titlebar = (CustomTitleBar) findViewById(R.id.contacts_fixed_ctb);
        titlebar.setTitleText(getString(R.string.requestservicelocation));
        titlebar.setRightText(getString(R.string.sure));
        titlebar.setRightTextVisible(true);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                finish();
            }

            @Override
            public void onRightClickListener() {
                save_location();
                finish();
            }
        });
        addressText = (TextView) findViewById(R.id.contacts_fixed_address);

        mapView = (MapView) findViewById(R.id.contacts_fixed_map);
        // The MapView must get onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapClickListener(this);

        // If the geocoder can't be created it stays null, and taps only move the pin while keeping
        // the previous city.
        try {
            geocoderSearch = new GeocodeSearch(getApplicationContext());
            geocoderSearch.setOnGeocodeSearchListener(this);
        } catch (Exception e) {
            geocoderSearch = null;
        }

        FuWuHao f = myApp.userfuwuhao.fuwuhao;
        chosen_city = f.currentcity;
        chosen = parseLatLng(f.latitude, f.longitude);
        if (chosen != null) {
            set_marker(chosen);
            // Zoom 15 is applied only when a stored position exists; otherwise the map keeps its
            // default view.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(chosen, 15));
        }
        display_address(f.currentcity);
    }

    private static LatLng parseLatLng(String lat, String lng) {
        // A null or non-numeric value throws and gives null. So does exactly 0,0, which counts as
        // never set, so no marker is placed and the prompt shows.
        try {
            double la = Double.parseDouble(lat);
            double lo = Double.parseDouble(lng);
            if (la == 0 && lo == 0) {
                return null;
            }
            return new LatLng(la, lo);
        } catch (Exception e) {
            return null;
        }
    }

    private void set_marker(LatLng latLng) {
        // One marker is reused for every pick instead of adding a new one per tap.
        if (marker == null) {
            marker = aMap.addMarker(new MarkerOptions().position(latLng));
        } else {
            marker.setPosition(latLng);
        }
    }

    private void display_address(String text) {
        // Without a pin the prompt shows. With one, the line reads the text and then the
        // coordinates in parentheses, for example "Wuhan (30.5, 114.3)"; a null text leaves just "
        // (30.5, 114.3)".
        if (chosen == null) {
            addressText.setText(getString(R.string.chatlocationchoose));
        } else {
            addressText.setText((text == null ? "" : text) + " (" + chosen.latitude + ", " + chosen.longitude + ")");
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        chosen = latLng;
        set_marker(latLng);
        // The previous city shows with the new coordinates until the lookup answers.
        display_address(chosen_city);
        if (geocoderSearch != null) {
            // Looks up within a 200 m radius of the tapped point in AMap coordinates; the answer
            // arrives in onRegeocodeSearched.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A failed lookup leaves chosen_city and the address line as they were; only the log
        // records rCode.
        if (result == null || result.getRegeocodeAddress() == null) {
            Log.w("fwhfixedLocation", "regeocode failed " + rCode);
            return;
        }
        String city = result.getRegeocodeAddress().getCity();
        // When the city is empty, the province name is stored instead.
        if (city == null || city.length() == 0) {
            city = result.getRegeocodeAddress().getProvince();
        }
        chosen_city = city;
        // The screen shows the full formatted address, but only the city is saved.
        display_address(result.getRegeocodeAddress().getFormatAddress());
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    public void save_location() {
        // Nothing is written without a pin, so OK on an unset map keeps the stored position.
        if (chosen == null) {
            return;
        }
        myApp.userfuwuhao.fuwuhao.latitude = String.valueOf(chosen.latitude);
        myApp.userfuwuhao.fuwuhao.longitude = String.valueOf(chosen.longitude);
        // The stored city stays when none is known, for example a stored null city with no
        // successful lookup.
        if (chosen_city != null) {
            myApp.userfuwuhao.fuwuhao.currentcity = chosen_city;
        }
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
        mapView.onDestroy();
        super.onDestroy();
    }
}
