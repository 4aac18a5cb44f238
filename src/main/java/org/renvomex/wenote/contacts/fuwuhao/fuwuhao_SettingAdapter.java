/*
 * Builds each settings row from its map: getView inflates the layout named by LayoutID, then
 * bindView walks the map's X_View_ID keys and binds the matching X_View_value into the view with
 * that id. Switch rows get a listener that writes the new state into myApp.userfuwuhao through
 * setSwitchValue and has m_new_userfuwuhaoActivity recheck its save button, so that field must be
 * set before any switch is toggled.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.renvomex.wenote.App;
import org.renvomex.wenote.SwitchView;

/**
 * Settings rows of new_userfuwuhaoActivity. Each row map names its layout ("LayoutID"), its row
 * tag ("TagID") and pairs "X_View_ID" / "X_View_value" that are bound to the views of the row.
 * The switches of rows 12, 13 and 14 write messagesw, zhidingsw and locationsw of
 * myApp.userfuwuhao ("1" on, "0" off).
 */
public class fuwuhao_SettingAdapter extends BaseAdapter {
    private List<? extends Map<String, ?>> mData;
    private LayoutInflater mInflater;
    public new_userfuwuhaoActivity m_new_userfuwuhaoActivity;

    public fuwuhao_SettingAdapter(Context context, List<? extends Map<String, ?>> data) {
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

    public View getView(int position, View convertView, ViewGroup parent) {
        // LayoutID must hold a layout resource id, as a number or as digit text; anything else
        // throws NumberFormatException.
        int resource = Integer.parseInt(mData.get(position).get("LayoutID").toString());
        // Rows use different layouts, so each row gets its own view (the list is short).
        View v = mInflater.inflate(resource, parent, false);
        bindView(position, v);
        return v;
    }

    private void bindView(int position, View view) {
        final Map<String, ?> dataSet = mData.get(position);
        if (dataSet == null) {
            return;
        }
        // Every row map needs TagID; switch rows later parse it as an int.
        String TagID = dataSet.get("TagID").toString();
        for (Map.Entry<String, ?> entry : dataSet.entrySet()) {
            String view_id_key = entry.getKey();
            // Only keys that contain View_ID name a view, and their partner is found by swapping
            // in View_value, for example title_View_ID pairs with title_View_value.
            if (view_id_key.indexOf("View_ID") == -1) {
                continue;
            }
            String view_value_key = view_id_key.replace("View_ID", "View_value");
            View v = view.findViewById(Integer.parseInt(entry.getValue().toString()));
            // If the row layout has no view with that id, the pair is skipped.
            if (v == null) {
                continue;
            }
            final Object data = dataSet.get(view_value_key);
            String text = data == null ? "" : data.toString();

            // The order matters: a Checkable with a Boolean is checked first, then any TextView
            // gets the text, so a view that is both gets text only when the value is not a
            // Boolean.
            if (v instanceof Checkable && data instanceof Boolean) {
                ((Checkable) v).setChecked((Boolean) data);
            } else if (v instanceof TextView) {
                ((TextView) v).setText(text);
            } else if (v instanceof ImageView) {
                // Images accept a resource id, a Bitmap, or text that is either a number used as a
                // resource id or else a URI; empty text leaves the layout's own image.
                if (data instanceof Integer) {
                    ((ImageView) v).setImageResource((Integer) data);
                } else if (data instanceof Bitmap) {
                    ((ImageView) v).setImageBitmap((Bitmap) data);
                } else if (text.length() > 0) {
                    try {
                        ((ImageView) v).setImageResource(Integer.parseInt(text));
                    } catch (NumberFormatException nfe) {
                        ((ImageView) v).setImageURI(Uri.parse(text));
                    }
                }
            } else if (v instanceof SwitchView) {
                bindSwitch((SwitchView) v, TagID, text);
            }
        }
    }

    private void bindSwitch(SwitchView v, String TagID, String text) {
        // The tag carries TagID into the listener, which reads it back from the view it is called
        // with.
        v.setTag(TagID);
        v.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The listener has to move the switch itself before the value is stored as 1 or 0.
                view.toggleSwitch(true);
                setSwitchValue((String) view.getTag(), "1");
            }

            @Override
            public void toggleToOff(SwitchView view) {
                view.toggleSwitch(false);
                setSwitchValue((String) view.getTag(), "0");
            }
        });
        // Only the text 1 opens the switch; a null value became empty text, so the switch shows
        // off.
        v.setOpened(text.equals("1"));
    }

    private void setSwitchValue(String tagid, String value) {
        Log.w("TagID", tagid);
        App myApp = (App) m_new_userfuwuhaoActivity.getApplication();
        // Tags other than 12, 13 and 14 change nothing, but they still make the save button be
        // checked again.
        switch (Integer.parseInt(tagid)) {
            case 12:
                myApp.userfuwuhao.messagesw = value;
                break;
            case 13:
                myApp.userfuwuhao.zhidingsw = value;
                break;
            case 14:
                myApp.userfuwuhao.locationsw = value;
                break;
            default:
                break;
        }
        m_new_userfuwuhaoActivity.checkifenablerightbutton();
    }
}
