/*
 * Reuses DetailRequestServiceAdapter unchanged for RqsDetailActivity, handing its context and row
 * maps straight to the superclass; it adds only the back reference pRqsDetailActivity.
 */
package org.renvomex.wenote.contacts.fuwuhao.service;

import android.content.Context;

import java.util.List;
import java.util.Map;

/** Rows of RqsDetailActivity: the same rows as DetailRequestServiceActivity's. */
public class RqsDetailAdapter extends DetailRequestServiceAdapter {
    public RqsDetailActivity pRqsDetailActivity;

    public RqsDetailAdapter(Context context, List<? extends Map<String, ?>> data) {
        super(context, data);
    }
}
