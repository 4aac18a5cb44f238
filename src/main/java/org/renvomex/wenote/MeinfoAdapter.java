/*
 * Each row is built by the settings adapter and then given two changes: a right-hand button that
 * calls back into the owning MeinfoActivity, and a "headicon" image value that is filled from the
 * app's current head icon.
 */
package org.renvomex.wenote;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * The profile rows of MeinfoActivity: the same map-driven rows as the settings, where the value
 * "headicon" shows the user's head icon and the WeChat row's button asks for authorization.
 */
public class MeinfoAdapter extends SettingsAdapter {
    /**
     * Must be assigned before any row's button is tapped, because the click handler calls it
     * without a null check.
     */
    public MeinfoActivity meinfoactivity;

    public MeinfoAdapter(Context context, List<? extends Map<String, ?>> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new listener is set on every call, so a recycled convertView always gets a fresh
        // handler.
        View view = super.getView(position, convertView, parent);
        View button = view.findViewById(R.id.ItemRightButton);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    meinfoactivity.sendAuthRequest();
                }
            });
        }
        return view;
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        if ("headicon".equals(value)) {
            if (myApp.headicon != null && myApp.headicon.getDrawable() != null) {
                // newDrawable gives this row its own Drawable built from the head icon's shared
                // state, so the two views do not share one Drawable instance.
                v.setImageDrawable(myApp.headicon.getDrawable().getConstantState().newDrawable());
            }
            // Returns even when there is no icon, so "headicon" never reaches the parent's image
            // lookup and the ImageView is left unchanged.
            return;
        }
        super.setViewImage(v, value);
    }
}
