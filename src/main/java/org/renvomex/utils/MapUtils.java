/*
 * getLonLat creates a new AMap client on the application context, registers this object as its
 * listener, and starts one high-accuracy fix with address. The first result arrives through
 * onLocationChanged, which frees the client before passing the result on, so each call delivers at
 * most one callback.
 */
package org.renvomex.utils;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.renvomex.wenote.R;

/**
 * One AMap location fix: getLonLat asks for the position once (with address) and hands the
 * result to the listener; the location client is then stopped and freed. (MapUtilsEx is the
 * continuous variant.)
 */
public class MapUtils implements AMapLocationListener {

    /**
     * Receives the location result (check getErrorCode() == 0 for a fix).
     */
    public interface LonLatListener {
        void getLonLat(AMapLocation amapLocation);
    }

    private LonLatListener mLonLatListener;
    private AMapLocationClient locationClient = null;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Read before Destroy, which clears the field.
        LonLatListener listener = mLonLatListener;
        Destroy();
        if (listener != null) {
            listener.getLonLat(aMapLocation);
        }
    }

    public void getLonLat(Context context, LonLatListener lonLatListener) {
        try {
            // The privacy consent calls come before the client is built. If any of these steps
            // throws, the user sees a toast and the listener gets null instead of a location, so
            // listeners must handle null.
            AMapLocationClient.updatePrivacyAgree(context.getApplicationContext(), true);
            AMapLocationClient.updatePrivacyShow(context.getApplicationContext(), true, true);
            locationClient = new AMapLocationClient(context.getApplicationContext());
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.chatlocationfailed), Toast.LENGTH_SHORT).show();
            lonLatListener.getLonLat(null);
            return;
        }
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Asks for a single fix rather than repeated updates.
        locationOption.setOnceLocation(true);
        locationOption.setNeedAddress(true);
        // The listener is stored only once the client exists, so the failure path above never
        // leaves a stale listener.
        mLonLatListener = lonLatListener;
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /** Stops and frees the location client; safe to call more than once. */
    public void Destroy() {
        // Cleared first, so a result arriving after Destroy reaches no listener.
        mLonLatListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
