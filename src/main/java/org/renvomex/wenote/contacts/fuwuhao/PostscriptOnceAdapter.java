/*
 * Adapter for the rows of PostscriptOnceActivity; all row binding is inherited from WemeAdapter,
 * and the constructor only passes the context and row maps on.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.renvomex.wenote.WemeAdapter;

/** Rows of PostscriptOnceActivity: the map-driven rows of the me tab. */
public class PostscriptOnceAdapter extends WemeAdapter {
    public PostscriptOnceActivity postscriptOnceactivity;

    public PostscriptOnceAdapter(Context context, List<? extends Map<String, ?>> data) {
        super(context, data);
    }
}
