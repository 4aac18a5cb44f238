/*
 * Drives a list where each row is a Map that describes its own layout and bindings: "LayoutID"
 * gives the layout resource, "TagID" selects row behaviour, and every key containing "View_ID"
 * maps a view id to the value stored under the same key with "View_value". getView inflates or
 * reuses a row view and bindView walks the map, filling each view according to its type. Image
 * views in rows with TagID "0" or "2" get click actions for the head icon, messaging and dialing,
 * while SwitchViews get a toggle that writes state back to mDetailinfoActivity. myApp and
 * mDetailinfoActivity are public fields that must be assigned before rows bind, since binding and
 * click code dereferences them.
 */
package org.renvomex.wenote.contacts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.SwitchView;
import org.renvomex.wenote.meinfo.headicon.SpaceImageDetailinfoActivity;

public class DetailinfoAdapter  extends BaseAdapter {
    /**
     * The caller's list, kept by reference rather than copied.
     */
    private List<? extends Map<String, ?>> mData;
    /**
     * Overwritten on every getView with the current row's LayoutID.
     */
    private int mResource;
    /**
     * Zero until setDropDownViewResource is called; getDropDownView inflates whatever is stored
     * here.
     */
    private int mDropDownResource;
    private LayoutInflater mInflater;
    private ViewBinder mViewBinder;
    private ArrayList<Map<String, ?>> mUnfilteredData;
    public App myApp;
    public DetailinfoActivity mDetailinfoActivity;

    /**
     * Stores only the data and an inflater; myApp and mDetailinfoActivity are assigned separately.
     */
    public DetailinfoAdapter(Context context,List<? extends Map<String, ?>> d) {
        mData = d;
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * The position doubles as the id, so ids follow the row order rather than the row content.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // LayoutID may be stored as an Integer or as a String; toString then parseInt accepts
        // both, and a missing key throws NullPointerException.
        Object layoutid = mData.get(position).get("LayoutID");
        mResource = Integer.parseInt(layoutid.toString());
        return createViewFromResource(position, convertView, parent, mResource);
    }

    private View createViewFromResource(int position, View convertView,
                                        ViewGroup parent, int resource) {
        View v;
        // A recycled view is reused only if it carries a tag under this layout id, set when it was
        // inflated from that layout; a view inflated from another row layout lacks it and a new
        // one is inflated. The layout id is a valid resource id, which View.setTag(int, Object)
        // requires as a key.
        if (convertView == null || convertView.getTag(resource) == null) {
            v = mInflater.inflate(resource, parent, false);
            v.setTag(resource, Boolean.TRUE);
        } else {
            v = convertView;
        }

        bindView(position, v);

        return v;
    }

    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mDropDownResource);
    }

    /**
     * Opens a messaging app addressed to the number with the body prefilled; nothing is sent
     * without the user.
     */
    private void sendSMS(String phonenumber,String smsBody){
        Uri smsToUri = Uri.parse("smsto:" + phonenumber);
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", smsBody);
        mDetailinfoActivity.startActivity(intent);
    }

    /**
     * ACTION_DIAL only fills in the dialer; the resolveActivity check means nothing happens,
     * rather than an ActivityNotFoundException, when no app can handle it.
     */
    public void dialPhoneNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (intent.resolveActivity(mDetailinfoActivity.getPackageManager()) != null) {
            mDetailinfoActivity.startActivity(intent);
        }
    }

    private void bindView(int position, View view) {
        // A null row map leaves the (possibly recycled) view with whatever it showed before.
        final Map dataSet = mData.get(position);
        if (dataSet == null) {
            return;
        }
        // Every row needs a TagID; a missing one throws NullPointerException here.
        String TagID=dataSet.get("TagID").toString();
        Iterator entryIt = dataSet.entrySet().iterator();
        while(entryIt.hasNext()){
            Map.Entry entry = (Map.Entry) entryIt.next();
            String view_id_key= entry.getKey().toString();
            String view_id_value= entry.getValue().toString();
            // Matches the text anywhere in the key: "Name_View_ID" pairs with "Name_View_value",
            // and its value is parsed as the id of a view inside this row.
            if(view_id_key.indexOf("View_ID")!=-1){
                String view_value_key=view_id_key.replace("View_ID","View_value");
                dataSet.get(view_value_key).toString();
                // Bind all available data items
                final View v = view.findViewById(Integer.parseInt(view_id_value));

                final Object data = dataSet.get(view_value_key);
                // A null value binds as an empty string, so a TextView is cleared rather than
                // skipped.
                String text = data == null ? "" : data.toString();
                if (text == null) {
                    text = "";
                }

                if (v instanceof Checkable) {
                    if (data instanceof Boolean) {
                        ((Checkable) v).setChecked((Boolean) data);
                    } else if (v instanceof TextView) {
                        // Note: keep the instanceof TextView check at the bottom of
                        // these ifs since a lot of views are TextViews (e.g. CheckBoxes).
                        setViewText((TextView) v, text);
                    } else {
                        throw new IllegalStateException(v.getClass().getName() +
                                " should be bound to a Boolean, not a " +
                                (data == null ? "<unknown type>" : data.getClass()));
                    }
                } else if (v instanceof TextView) {
                    // Note: keep the instanceof TextView check at the bottom of these
                    // ifs since a lot of views are TextViews (e.g. CheckBoxes).
                    setViewText((TextView) v, text);
                } else if (v instanceof ImageView) {
                    // An Integer is a drawable resource, a Bitmap is shown directly, and anything
                    // else goes through the String overload.
                    if (data instanceof Integer) {
                        setViewImage((ImageView) v, (Integer) data);
                    } else if (data instanceof Bitmap) {
                        setViewImage((ImageView) v, (Bitmap) data);
                    } else {
                        setViewImage((ImageView) v, text);
                    }
                    // In TagID "0" rows only the image whose view tag is "headicon" opens
                    // SpaceImageDetailinfoActivity, passing its screen position and size; every
                    // image in these rows must carry a tag, since getTag().toString() is called
                    // unguarded.
                    if (TagID.equals("0")) {
                        String vTagID = v.getTag().toString();
                        if (vTagID.equals("headicon")) {
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.w("头像被点击了","headicon");
                                    int[] location = new int[2];
                                    Intent intent = new Intent(mDetailinfoActivity, SpaceImageDetailinfoActivity.class);
                                    v.getLocationOnScreen(location);
                                    intent.putExtra("locationX", location[0]);
                                    intent.putExtra("locationY", location[1]);

                                    intent.putExtra("width", v.getWidth());
                                    intent.putExtra("height", v.getHeight());
                                    mDetailinfoActivity.startActivity(intent);
                                    // Zero enter and exit animations suppress the default activity
                                    // transition.
                                    mDetailinfoActivity.overridePendingTransition(0, 0);
                                }
                            });

                        }
                    }
                    // In TagID "2" rows the message and phone images call checkPermission and run
                    // their action from superPermission; the number is read from
                    // myApp.sm_temp.mobilephone at click time, not from the row map.
                    if (TagID.equals("2")) {
                        String vTagID = v.getTag().toString();
                        if (vTagID.equals("message")) {
                            // The message image is made invisible when this App flag is set,
                            // though its listener is still attached below.
                            if (myApp.isHuaWeiDevice) {
                                v.setVisibility(View.INVISIBLE);
                            }
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.w("短信被点击了","message");
                                    mDetailinfoActivity.checkPermission(
                                            new DetailinfoActivity.CheckPermListener() {
                                                @Override
                                                public void superPermission() {
                                                    sendSMS(myApp.sm_temp.mobilephone,"");
                                                }
                                            }, R.string.perm_sms, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
                                }
                            });

                        }
                        if (vTagID.equals("phone")) {
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.w("电话被点击了","phone");
                                    mDetailinfoActivity.checkPermission(
                                            new DetailinfoActivity.CheckPermListener() {
                                                @Override
                                                public void superPermission() {
                                                    dialPhoneNumber(myApp.sm_temp.mobilephone);
                                                }
                                            }, R.string.perm_outgoing_calls, Manifest.permission.CALL_PHONE);
                                }
                            });

                        }
                    }

                } else if (v instanceof SwitchView) {
                    // Only the exact text "1" opens the switch; anything else, including an empty
                    // value, closes it.
                    if (!text.equals("1")){
                        ((SwitchView) v).setOpened(false);
                    }else{
                        ((SwitchView) v).setOpened(true);
                    }
                    // On the user's own entry, when mDetailinfoActivity.sm.userid equals
                    // myApp.UserID, the switch is removed from the layout and gets no listener.
                    if (myApp.UserID.equals(mDetailinfoActivity.sm.userid)) {
                        v.setVisibility(View.GONE);
                    } else {
                        ((SwitchView) v).setTag(TagID);
                        ((SwitchView) v).setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                            // The view tag is replaced with the row's TagID so the listener can
                            // tell rows apart; a non-numeric TagID throws NumberFormatException on
                            // toggle.
                            @Override
                            public void toggleToOn(SwitchView view) {
                                // The toggled switch is recorded on the activity before its state
                                // changes.
                                mDetailinfoActivity.switchView = view;
                                // 打开操作
                                view.toggleSwitch(true);
                                String tagid = (String) view.getTag();
                                final int tag = Integer.parseInt(tagid);

                                // Only TagID 6 has an effect: turning on sets lianxirentype to "3"
                                // and calls showMenu(8, false, "1"), while turning off just sets
                                // "0"; other tags only toggle.
                                switch (tag) {
                                    case 6:
                                        Log.w("加入黑名单开关－打开",tagid);
                                        mDetailinfoActivity.lianxirentype="3";
                                        mDetailinfoActivity.showMenu(8,false,"1");
                                        break;
                                }
                            }

                            @Override
                            public void toggleToOff(SwitchView view) {
                                //关闭操作
                                mDetailinfoActivity.switchView = view;
                                view.toggleSwitch(false);
                                String tagid = (String) view.getTag();
                                final int tag = Integer.parseInt(tagid);

                                switch (tag) {
                                    case 6:
                                        Log.w("加入黑名单开关－关闭",tagid);
                                        mDetailinfoActivity.lianxirentype="0";
                                        break;
                                }

                            }
                        });
                    }

                } else {
                    // Any view type not handled above stops binding with an exception.
                    throw new IllegalStateException(v.getClass().getName() +
                            " is not a " +
                            " view that can be bounds by this SimpleAdapter");
                }
            }
        }
    }



    public ViewBinder getViewBinder() {
        return mViewBinder;
    }

    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    public void setViewImage(ImageView v, int value) {
        v.setImageResource(value);
    }

    /**
     * The value "headicon" copies the bitmap out of myApp.headicon's drawable, which must be a
     * BitmapDrawable or the cast fails; a numeric string is a resource id, and anything else is
     * parsed as a URI.
     */
    public void setViewImage(ImageView v, String value) {
        if (value.equals("headicon")) {
            BitmapDrawable drawable = (BitmapDrawable) myApp.headicon.getDrawable();
            Bitmap thumbBitmap = drawable.getBitmap();
            v.setImageBitmap(thumbBitmap);
        } else {
            try {
                v.setImageResource(Integer.parseInt(value));
            } catch (NumberFormatException nfe) {
                v.setImageURI(Uri.parse(value));
            }
        }
    }

    public void setViewImage(ImageView v, Bitmap value) {
        v.setImageBitmap(value);
    }

    public void setViewText(TextView v, String text) {

        v.setText(text);
    }

    public interface ViewBinder {
        boolean setViewValue(View view, Object data, String textRepresentation);
    }
}
