/*
 * Adapter for the rows of PostscriptActivity; all row binding is inherited from WemeAdapter, and
 * the constructor only passes the context and row maps on.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.renvomex.wenote.WemeAdapter;

/** Rows of PostscriptActivity: the map-driven rows of the me tab. */
public class PostscriptAdapter extends WemeAdapter {
    public PostscriptActivity postscriptactivity;

    public PostscriptAdapter(Context context, List<? extends Map<String, ?>> data) {
        super(context, data);
    }
}
