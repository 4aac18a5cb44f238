package org.renvomex.wenote;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adapter over a list of maps, one per row. "LayoutID" picks the row's layout, "TagID" tags any
 * SwitchView, and View_ID/View_value key pairs bind values into views.
 */
public class SettingsAdapter extends BaseAdapter {
    private List<? extends Map<String, ?>> mData;
    private int mDropDownResource;
    private int mResource;
    private ViewBinder mViewBinder;
    private LayoutInflater mInflater;
    private ArrayList<Map<String, ?>> mUnfilteredData;
    public App myApp;

    public SettingsAdapter(Context context,
                          List<? extends Map<String, ?>> data) {

        myApp = (App) context.getApplicationContext();

        // The list is kept by reference, so edits to it show up on the next getCount or getView;
        // call notifyDataSetChanged after changing it.
        mData = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return mData.size();
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across insertions or removals.
        return position;
    }
    /**
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every row map needs a "LayoutID" whose string form is a layout resource id. A missing
        // key throws NullPointerException and a non-number throws NumberFormatException. mResource
        // only keeps the layout of the last row asked for.
        Object LayoutID = mData.get(position).get("LayoutID");
        mResource = Integer.parseInt(LayoutID.toString());

        return createViewFromResource(position, convertView, parent, mResource);
    }
    /**
     * convertView is ignored and a fresh view is inflated on each call, so a row never receives a
     * recycled view built from another row's layout. With attachToRoot false, the parent only
     * supplies layout params.
     */
    private View createViewFromResource(int position, View convertView, ViewGroup parent,
                                        int resource) {
        View view;
        view = mInflater.inflate(resource, parent, false);
        bindView(position, view);
        return view;
    }

    /**
     * <p>Sets the layout resource to create the drop down views.</p>
     *
     * @param resource the layout resource defining the drop down views
     * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    public void setDropDownViewResource(int resource) {
        // getDropDownView inflates this value, which stays 0 until it is set here.
        this.mDropDownResource = resource;
    }
    /**
     * @see android.widget.Adapter#getDropDownView(int, View, ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mDropDownResource);
    }

    /**
     * A null row map skips binding. A row without "TagID" throws before any view is touched.
     */
    private void bindView(int position, View view) {
        final Map dataSet = mData.get(position);
        if (dataSet == null) {
            return;
        }
            final String TagID = dataSet.get("TagID").toString();
            // Every key containing "View_ID" holds a view id; the matching "View_value" key holds its value.
            Iterator iter = dataSet.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String,Object> entry =(Map.Entry)iter.next();
                final String view_id_key = entry.getKey().toString();
                final String view_id_value = entry.getValue().toString();
                // The match is anywhere in the key, so "Title_View_ID" pairs with
                // "Title_View_value". The id value must parse as an int.
                if( view_id_key.indexOf("View_ID") != -1){
                    String view_value_key = view_id_key.replace("View_ID","View_value");
                    dataSet.get(view_value_key).toString();

                    View v = view.findViewById(Integer.parseInt(view_id_value));

                    // Ids that are not found in the inflated layout are skipped without error.
                    if (v != null) {
                        final Object data = dataSet.get(view_value_key);
                        String text = data == null ? "":data.toString();
                        if(text == null) {
                            text = "";
                        }

                        // Checkable is tested before TextView so that widgets which are both take
                        // a Boolean as their checked state. Other values fall back to text, and a
                        // non-text Checkable given a non-Boolean throws.
                        if (v instanceof Checkable) {
                            if (data instanceof Boolean) {
                                ((Checkable) v).setChecked((Boolean) data);
                            } else if (v instanceof TextView) {
                                setViewText((TextView) v, text);
                            } else {
                                throw new IllegalStateException(v.getClass().getName() +
                                        " should be bound to a Boolean, not a " +
                                        (data == null ? "<unknown type>" : data.getClass()));
                            }
                        } else if (v instanceof TextView) {
                            setViewText((TextView) v, text);
                        } else if (v instanceof ImageView) {
                            // An Integer value is used directly as a drawable resource id;
                            // anything else goes through its string form.
                            if (data instanceof Integer) {
                                setViewImage((ImageView) v, (Integer) data);
                            } else {
                                setViewImage((ImageView) v, text);
                            }
                        } else if (v instanceof SwitchView) {
                            ((SwitchView) v).setTag(TagID);
                            ((SwitchView) v).setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

                                // Reached only for a SwitchView that is not Checkable, TextView or
                                // ImageView. The tag is parsed when the switch is toggled, so a
                                // non-numeric TagID throws then, not while binding. Tags 1, 2, 3,
                                // 5 and 6 set their App field to "1" or "0"; any other tag only
                                // moves the switch.
                                @Override
                                public void toggleToOn(SwitchView view) {
                                    // The visible switch state changes before the App field is
                                    // written.
                                    view.toggleSwitch(true);
                                    String tagid = (String)view.getTag();
                                    Log.w("TagID", tagid);
                                    int tag = Integer.parseInt(tagid);
                                    switch (tag) {
                                        case 1:
                                            myApp.msgswitch = "1";
                                            break;
                                        case 2:
                                            myApp.voiceswitch = "1";
                                            break;
                                        case 3:
                                            myApp.vibrationswitch = "1";
                                            break;
                                        case 5:
                                            myApp.addfriendyanzhengswitch = "1";
                                            break;
                                        case 6:
                                            myApp.pengyouquangengxinswitch = "1";
                                            break;
                                        default:
                                            break;
                                    }

                                }

                                @Override
                                public void toggleToOff(SwitchView view) {
                                    view.toggleSwitch(false);
                                    String tagid = (String)view.getTag();
                                    Log.w("TagID", tagid);
                                    int tag = Integer.parseInt(tagid);
                                    switch (tag) {
                                        case 1:
                                            myApp.msgswitch = "0";
                                            break;
                                        case 2:
                                            myApp.voiceswitch = "0";
                                            break;
                                        case 3:
                                            myApp.vibrationswitch = "0";
                                            break;
                                        case 5:
                                            myApp.addfriendyanzhengswitch = "0";
                                            break;
                                        case 6:
                                            myApp.pengyouquangengxinswitch = "0";
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            // Only the exact text "1" opens the switch; "0", empty or any other
                            // value leaves it closed.
                            if (!text.equals("1")) {
                                ((SwitchView) v).setOpened(false);
                            } else {
                                ((SwitchView) v).setOpened(true);
                            }
                        } else {
                            v.getClass().getName();
                        }
                    }
                }
            }
    }

    public ViewBinder getViewBinder() {
        return mViewBinder;
    }
    /**
     * Callback interface for binding data to views.
     */

    public interface ViewBinder {
        /**
         * Binds the specified data to the specified view.
         *
         * @param view the view to bind the data to
         * @param data the data to bind to the view
         * @param textRepresentation a String representation of the supplied data
         *
         * @return true if the data was bound to the view, false otherwise
         */
        boolean setViewValue(View view, Object data, String textRepresentation);
    }

    /**
     * Sets the ViewBinder held by this adapter.
     *
     * @param viewBinder the binder to store, can be null
     *
     * @see #getViewBinder()
     */

    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }
    /**
     * Sets the image for an ImageView from a resource id.
     *
     * @param v ImageView to receive an image
     * @param value the image resource id
     */

    public void setViewImage(ImageView v, int value) {
        v.setImageResource(value);
    }
    /**
     * Sets the image for an ImageView.
     * The value is treated as an image resource id; if it is not a number,
     * it is used as an image Uri.
     *
     * @param v ImageView to receive an image
     * @param value the resource id or Uri as a String
     */

    public void setViewImage(ImageView v, String value) {
        try {
            v.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            v.setImageURI(Uri.parse(value));
        }
    }
    /**
     * Sets the text for a TextView.
     *
     * @param v TextView that will receive the String
     * @param text the text to be set for the TextView
     */

    public void setViewText(TextView v, String text) {
        v.setText(text);
    }
}
