/*
 * Adapts map-based row data through the shared WemeAdapter list adapter and changes only how row
 * images are bound. pDetailRequestServiceActivity is a back reference to the owning screen; the
 * constructor leaves it null, so it is assigned from outside.
 */
package org.renvomex.wenote.contacts.fuwuhao.service;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

import org.renvomex.wenote.R;
import org.renvomex.wenote.WemeAdapter;

/** Rows of DetailRequestServiceActivity: the map-driven rows of the me tab. */
public class DetailRequestServiceAdapter extends WemeAdapter {
    public DetailRequestServiceActivity pDetailRequestServiceActivity;

    public DetailRequestServiceAdapter(Context context, List<? extends Map<String, ?>> data) {
        super(context, data);
    }

    /** "headicon" here is the other party of the request, shown with the default head icon. */
    @Override
    public void setViewImage(ImageView v, String value) {
        // Any value other than the literal "headicon" goes to WemeAdapter's own image binding
        // unchanged.
        if (value.equals("headicon")) {
            v.setImageResource(R.drawable.default_user);
        } else {
            super.setViewImage(v, value);
        }
    }
}
