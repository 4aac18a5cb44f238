/*
 * Shows the discover tab's rows exactly as WemeAdapter binds them, adding no behaviour of its own.
 */
package org.renvomex.wenote;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** Adapter of the discover tab: the same map-driven rows as the me tab's. */
public class WediscoverAdapter extends WemeAdapter {
    public WediscoverAdapter(Context context, List<? extends Map<String, ?>> data) {
        super(context, data);
    }
}
