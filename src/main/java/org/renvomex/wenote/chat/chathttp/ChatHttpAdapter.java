/*
 * getView inflates each position's own layout, and bindView walks the row map. It pairs every key
 * containing "View_ID" with the key of the same name containing "View_value", then binds that
 * value to the view according to the view's type. Two pieces of shared App state link this adapter
 * to the editor screens: the head icon bytes read in setHeadIcon, and the paid flag written by the
 * switch listener. Head icon taps go through onHeadIconClick, which subclasses override to reach
 * their own activity.
 */
package org.renvomex.wenote.chat.chathttp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import org.renvomex.wenote.R;
import org.renvomex.wenote.SwitchView;

/**
 * Rows of the link-card editor (ChatHttpActivity). Each row map names its layout ("LayoutID"),
 * its "TagID" and pairs "…View_ID"/"…View_value" (view id, value bound to it). The value
 * "headicon" on an ImageView shows the card's head icon (myApp.chathttpheadicon), and a tap on it
 * opens the icon source sheet. The switch (row 7) sets the paid flag myApp.chathttppiclinkpaid
 * to "1" or "0".
 */
public class ChatHttpAdapter extends BaseAdapter {

    public App myApp;
    public ChatHttpActivity mChatHttpActivity;

    private List<? extends Map<String, ?>> mData;
    private LayoutInflater mInflater;

    public ChatHttpAdapter(Context context, List<? extends Map<String, ?>> data) {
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

    public View getView(int position, View convertView, ViewGroup parent) {
        // LayoutID must hold an integer or its text, or parseInt throws. Each position may name a
        // different layout, so the row is inflated from its own LayoutID.
        int resource = Integer.parseInt(mData.get(position).get("LayoutID").toString());
        View v = mInflater.inflate(resource, parent, false);
        bindView(position, v);
        return v;
    }

    /** Tap on the head icon of the preview row. */
    protected void onHeadIconClick() {
        if (mChatHttpActivity != null) {
            mChatHttpActivity.setHttpHeadIcon();
        }
    }

    private void bindView(int position, View view) {
        final Map<String, ?> dataSet = mData.get(position);
        if (dataSet == null) {
            return;
        }
        // Every row map must have a TagID, or toString throws. The value is stored on the switch
        // so that its listener knows which row it belongs to.
        String TagID = dataSet.get("TagID").toString();
        for (Map.Entry<String, ?> entry : dataSet.entrySet()) {
            String view_id_key = entry.getKey();
            if (view_id_key.indexOf("View_ID") == -1) {
                continue;
            }
            // For example, the key "nameView_ID" is paired with "nameView_value".
            String view_value_key = view_id_key.replace("View_ID", "View_value");
            View v = view.findViewById(Integer.parseInt(entry.getValue().toString()));
            if (v == null) {
                continue;
            }
            final Object data = dataSet.get(view_value_key);
            String text = data == null ? "" : data.toString();

            // The branches are tried in order, so a view that matches an earlier branch never
            // reaches a later one. A Checkable whose value is not a Boolean falls through to the
            // later tests.
            if (v instanceof Checkable && data instanceof Boolean) {
                ((Checkable) v).setChecked((Boolean) data);
            } else if (v instanceof TextView) {
                ((TextView) v).setText(text);
            } else if (v instanceof ImageView) {
                // An Integer value is a drawable resource, the text "headicon" marks the card's
                // head icon, and any other text goes to setViewImage.
                if (data instanceof Integer) {
                    ((ImageView) v).setImageResource((Integer) data);
                } else if ("headicon".equals(text)) {
                    setHeadIcon((ImageView) v);
                } else {
                    setViewImage((ImageView) v, text);
                }
            } else if (v instanceof SwitchView) {
                // The switch starts on only for the value "1"; anything else, including a missing
                // value, starts it off.
                v.setTag(TagID);
                ((SwitchView) v).setOpened("1".equals(text));
                ((SwitchView) v).setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                    @Override
                    public void toggleToOn(SwitchView view) {
                        view.toggleSwitch(true);
                        // Only the switch in the row with TagID "7" changes the paid flag; other
                        // switches just move.
                        if ("7".equals(view.getTag())) {
                            myApp.chathttppiclinkpaid = "1";
                        }
                    }

                    @Override
                    public void toggleToOff(SwitchView view) {
                        view.toggleSwitch(false);
                        if ("7".equals(view.getTag())) {
                            myApp.chathttppiclinkpaid = "0";
                        }
                    }
                });
            }
        }
    }

    private void setHeadIcon(ImageView v) {
        Bitmap icon = null;
        byte[] data = myApp.chathttpheadicon;
        // Empty or undecodable bytes give the default user picture.
        if (data != null && data.length > 0) {
            icon = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        if (icon != null) {
            v.setImageBitmap(icon);
        } else {
            v.setImageResource(R.drawable.default_user);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHeadIconClick();
            }
        });
    }

    /**
     * Numeric text is taken as a resource id; any other text is parsed as a URI.
     */
    public void setViewImage(ImageView v, String value) {
        try {
            v.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            v.setImageURI(Uri.parse(value));
        }
    }
}
