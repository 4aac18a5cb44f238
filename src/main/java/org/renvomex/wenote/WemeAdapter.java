/*
 * Turns a list of maps into list rows. getView inflates the layout a map names, and bindView walks
 * the map's id keys, finds each view and fills it from the paired value key. Text views take the
 * value's text; image views take a resource id, a Bitmap, or a string handed to setViewImage. The
 * adapter keeps the list it was given rather than a copy, so changes to that list show after
 * notifyDataSetChanged.
 */
package org.renvomex.wenote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adapter of the me tab. Each row map names its layout in "LayoutID" and pairs "X_View_ID"
 * (a view id) with "X_View_value" (text, a drawable id, a Bitmap, or "headicon" for the user's
 * head icon held in myApp.headicon).
 */
public class WemeAdapter extends BaseAdapter {
    private List<? extends Map<String, ?>> mData;
    private LayoutInflater mInflater;
    public App myApp;

    public WemeAdapter(Context context, List<? extends Map<String, ?>> data) {
        myApp = (App) context.getApplicationContext();
        mData = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows use different layouts, so a fresh view is inflated for each row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // LayoutID may be an Integer or a numeric string, since it goes through toString. The
        // convertView is never reused, so a row is never bound into another row's layout.
        int resource = Integer.parseInt(mData.get(position).get("LayoutID").toString());
        View view = mInflater.inflate(resource, parent, false);
        bindView(position, view);
        return view;
    }

    private void bindView(int position, View view) {
        final Map dataSet = mData.get(position);
        if (dataSet == null) {
            return;
        }
        Iterator iter = dataSet.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String view_id_key = entry.getKey().toString();
            // Only keys containing View_ID drive binding; value keys and LayoutID are passed over.
            if (view_id_key.indexOf("View_ID") == -1) {
                continue;
            }
            // For example Title_View_ID pairs with Title_View_value; an id key without its value
            // key binds as empty text.
            String view_value_key = view_id_key.replace("View_ID", "View_value");
            View v = view.findViewById(Integer.parseInt(entry.getValue().toString()));
            // A view id missing from this row's layout is skipped rather than failing the row.
            if (v == null) {
                continue;
            }
            Object data = dataSet.get(view_value_key);
            String text = data == null ? "" : data.toString();
            // TextView is tested first, so any TextView subclass, such as a Button, gets the text.
            if (v instanceof TextView) {
                ((TextView) v).setText(text);
            } else if (v instanceof ImageView) {
                if (data instanceof Integer) {
                    ((ImageView) v).setImageResource((Integer) data);
                } else if (data instanceof Bitmap) {
                    ((ImageView) v).setImageBitmap((Bitmap) data);
                } else {
                    // Strings and other objects arrive by their toString text, so a null value
                    // arrives as an empty string.
                    setViewImage((ImageView) v, text);
                }
            }
        }
    }

    public void setViewImage(ImageView v, String value) {
        // The headicon value copies the drawable of myApp.headicon: a BitmapDrawable's bitmap is
        // set directly, any other drawable object is shared.
        if (value.equals("headicon")) {
            Drawable drawable = myApp.headicon.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                v.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
            } else {
                v.setImageDrawable(drawable);
            }
        } else {
            // A numeric string is a resource id; any other string is parsed as a URI.
            try {
                v.setImageResource(Integer.parseInt(value));
            } catch (NumberFormatException nfe) {
                v.setImageURI(Uri.parse(value));
            }
        }
    }
}
