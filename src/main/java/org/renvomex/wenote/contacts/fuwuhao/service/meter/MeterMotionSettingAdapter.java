/*
 * Feeds MeterMotionSettingActivity's rows through WemeAdapter's map-based rows, adding only a link
 * back to that screen.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.meter;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.renvomex.wenote.WemeAdapter;

/** Rows of MeterMotionSettingActivity: the map-driven rows of the me tab. */
public class MeterMotionSettingAdapter extends WemeAdapter {
    public MeterMotionSettingActivity motionactivity;

    public MeterMotionSettingAdapter(Context context, List<? extends Map<String, ?>> data) {
        super(context, data);
    }
}
