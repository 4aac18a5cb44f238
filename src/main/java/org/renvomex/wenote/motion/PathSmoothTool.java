/*
 * Cleans a route in three passes, each returning a new list: removeNoisePoint drops single jumps,
 * kalmanFilterPath pulls each point toward the previous filtered one, and reducerVerticalThreshold
 * thins points that are too close together. The filter passes share variance fields between calls,
 * and kalmanFilterPath resets them with initial() at the start of each path. Lists of two points
 * or fewer pass through every step unchanged. All distances are in metres, measured with the
 * great-circle formula in distance.
 */
package org.renvomex.wenote.motion;

import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Track smoothing for the route drawn on the map: a simple Kalman filter over latitude and
 * longitude (run "intensity" times), then points closer than a few metres to the last kept one
 * are dropped.
 */
public class PathSmoothTool {

    /**
     * Number of filter passes per point; kalmanFilterPoint clamps it to 1..5.
     */
    private int mIntensity = 3;
    /**
     * Minimum spacing in metres kept by reducerVerticalThreshold.
     */
    private float mThreshhold = 0.3f;
    /**
     * Metres a point may lie off its neighbours' line before removeNoisePoint drops it.
     */
    private double mNoiseThreshhold = 10;

    public PathSmoothTool() {
    }

    public int getIntensity() {
        return mIntensity;
    }

    public void setIntensity(int intensity) {
        this.mIntensity = intensity;
    }

    public float getThreshhold() {
        return mThreshhold;
    }

    public void setThreshhold(float threshhold) {
        this.mThreshhold = threshhold;
    }

    public void setNoiseThreshhold(double noiseThreshhold) {
        this.mNoiseThreshhold = noiseThreshhold;
    }

    /**
     * Removes the jitter from the original list and returns a new list; the input is not changed.
     */
    public List<LatLng> pathOptimize(List<LatLng> originlist) {
        // The order matters: jumps are removed before filtering so a single jump does not drag the
        // filtered points after it, and thinning comes last.
        List<LatLng> list = removeNoisePoint(originlist);
        List<LatLng> afterList = kalmanFilterPath(list, mIntensity);
        return reducerVerticalThreshold(afterList, mThreshhold);
    }

    public List<LatLng> kalmanFilterPath(List<LatLng> originlist, int intensity) {
        List<LatLng> kalmanFilterList = new ArrayList<LatLng>();
        // Two points give nothing to smooth, so they are copied as they are; a null list gives an
        // empty one.
        if (originlist == null || originlist.size() <= 2) {
            if (originlist != null) kalmanFilterList.addAll(originlist);
            return kalmanFilterList;
        }
        LatLng lastLoc = originlist.get(0);
        kalmanFilterList.add(lastLoc);
        // Resets the variances so one path's state does not carry into the next.
        initial();
        for (int i = 1; i < originlist.size(); i++) {
            LatLng curLoc = originlist.get(i);
            // Filters against the last filtered point, not the raw one, so the smoothing builds up
            // along the path.
            LatLng latLng = kalmanFilterPoint(lastLoc, curLoc, intensity);
            if (latLng != null) {
                kalmanFilterList.add(latLng);
                lastLoc = latLng;
            }
        }
        return kalmanFilterList;
    }

    /**
     * Drops a point that lies further than the noise threshold (in metres) from the line through
     * its neighbours, which removes single jumps of the location fix.
     */
    public List<LatLng> removeNoisePoint(List<LatLng> inPoints) {
        List<LatLng> out = new ArrayList<LatLng>();
        if (inPoints == null) return out;
        if (inPoints.size() <= 2) {
            out.addAll(inPoints);
            return out;
        }
        out.add(inPoints.get(0));
        // Only inner points can be dropped; the first and last are always kept.
        for (int i = 1; i < inPoints.size() - 1; i++) {
            // pre is the last kept point, so after a drop the next point is judged against the
            // point before the jump.
            LatLng pre = out.get(out.size() - 1);
            LatLng cur = inPoints.get(i);
            LatLng next = inPoints.get(i + 1);
            double d = calculateDistanceFromPoint(cur, pre, next);
            // Example: with the default of 10 m, a point 25 m off the line is dropped and one 4 m
            // off is kept.
            if (d < mNoiseThreshhold) {
                out.add(cur);
            }
        }
        out.add(inPoints.get(inPoints.size() - 1));
        return out;
    }

    /** Keeps a point only when it is at least threshold metres from the previous kept one. */
    public List<LatLng> reducerVerticalThreshold(List<LatLng> inPoints, float threshHold) {
        List<LatLng> out = new ArrayList<LatLng>();
        if (inPoints == null) return out;
        if (inPoints.size() <= 2) {
            out.addAll(inPoints);
            return out;
        }
        out.add(inPoints.get(0));
        // The end point is always appended, even when it lies within the threshold of the last
        // kept point.
        for (int i = 1; i < inPoints.size() - 1; i++) {
            LatLng pre = out.get(out.size() - 1);
            LatLng cur = inPoints.get(i);
            // Example: with the default of 0.3 m, a point 0.1 m after the last kept one is
            // skipped.
            if (distance(pre, cur) >= threshHold) {
                out.add(cur);
            }
        }
        out.add(inPoints.get(inPoints.size() - 1));
        return out;
    }

    // Kalman filter state for latitude and longitude.
    private double lastLocation_x;
    private double currentLocation_x;
    private double lastLocation_y;
    private double currentLocation_y;
    private double estimate_x;
    private double estimate_y;
    private double pdelt_x;
    private double pdelt_y;
    private double mdelt_x;
    private double mdelt_y;
    private double gauss_x;
    private double gauss_y;
    private double kalmanGain_x;
    private double kalmanGain_y;
    private double m_R = 0;
    private double m_Q = 0;

    /**
     * Starting variances for both axes; kalmanFilter then updates mdelt on every call.
     */
    private void initial() {
        pdelt_x = 0.001;
        pdelt_y = 0.001;
        mdelt_x = 5.698402909980532E-4;
        mdelt_y = 5.698402909980532E-4;
    }

    private LatLng kalmanFilterPoint(LatLng lastLoc, LatLng curLoc, int intensity) {
        // Reinitialises if either variance is zero, so the division in kalmanFilter has a non-zero
        // denominator.
        if (pdelt_x == 0 || pdelt_y == 0) {
            initial();
        }
        // With either point missing there is nothing to filter against, so curLoc is returned as
        // it is.
        if (lastLoc == null || curLoc == null) {
            return curLoc;
        }
        // Examples: 0 is raised to 1 and 9 is lowered to 5.
        if (intensity < 1) {
            intensity = 1;
        } else if (intensity > 5) {
            intensity = 5;
        }
        LatLng kalmanLatlng = curLoc;
        // Each pass feeds the last estimate back in, moving the point further toward lastLoc.
        for (int j = 0; j < intensity; j++) {
            kalmanLatlng = kalmanFilter(lastLoc.longitude, lastLoc.latitude, kalmanLatlng.longitude, kalmanLatlng.latitude);
        }
        return kalmanLatlng;
    }

    /**
     * x is longitude and y is latitude, which is why the result is built as (estimate_y,
     * estimate_x). With m_Q and m_R at 0 the gain lies between 0 and 1, and the estimate is last +
     * gain × (current − last). For example, a gain of 0.75 moves a point 10 units from the last
     * one to 7.5 units. mdelt is kept for the next call.
     */
    private LatLng kalmanFilter(double oldValue_x, double oldValue_y, double value_x, double value_y) {
        lastLocation_x = oldValue_x;
        currentLocation_x = value_x;
        gauss_x = Math.sqrt(pdelt_x * pdelt_x + mdelt_x * mdelt_x) + m_Q;
        kalmanGain_x = Math.sqrt((gauss_x * gauss_x) / (gauss_x * gauss_x + pdelt_x * pdelt_x)) + m_R;
        estimate_x = kalmanGain_x * (currentLocation_x - lastLocation_x) + lastLocation_x;
        mdelt_x = Math.sqrt((1 - kalmanGain_x) * gauss_x * gauss_x);

        lastLocation_y = oldValue_y;
        currentLocation_y = value_y;
        gauss_y = Math.sqrt(pdelt_y * pdelt_y + mdelt_y * mdelt_y) + m_Q;
        kalmanGain_y = Math.sqrt((gauss_y * gauss_y) / (gauss_y * gauss_y + pdelt_y * pdelt_y)) + m_R;
        estimate_y = kalmanGain_y * (currentLocation_y - lastLocation_y) + lastLocation_y;
        mdelt_y = Math.sqrt((1 - kalmanGain_y) * gauss_y * gauss_y);

        return new LatLng(estimate_y, estimate_x);
    }

    /** Distance in metres from p to the line through a and b (to a when a equals b). */
    private double calculateDistanceFromPoint(LatLng p, LatLng a, LatLng b) {
        double ab = distance(a, b);
        if (ab == 0) {
            return distance(p, a);
        }
        double ap = distance(a, p);
        double bp = distance(b, p);
        double s = (ab + ap + bp) / 2;
        double area = Math.sqrt(Math.max(0, s * (s - ab) * (s - ap) * (s - bp)));
        return 2 * area / ab;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double r = 6371000;
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dlat = lat2 - lat1;
        double dlng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dlat / 2) * Math.sin(dlat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dlng / 2) * Math.sin(dlng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
