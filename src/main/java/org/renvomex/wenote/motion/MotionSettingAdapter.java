/*
 * Backs the motion settings list with the rows of WemeAdapter unchanged; it only adds a public
 * field for the settings activity.
 */
package org.renvomex.wenote.motion;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.renvomex.wenote.WemeAdapter;

/** Rows of MotionSettingActivity: the map-driven rows of the me tab. */
public class MotionSettingAdapter extends WemeAdapter {
    /**
     * Set by its owner; nothing in this class reads it.
     */
    public MotionSettingActivity motionactivity;

    public MotionSettingAdapter(Context context, List<? extends Map<String, ?>> data) {
        super(context, data);
    }
}
