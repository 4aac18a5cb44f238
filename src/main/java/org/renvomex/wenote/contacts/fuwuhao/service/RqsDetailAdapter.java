package org.renvomex.wenote.contacts.fuwuhao.service;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;

/**
 * Rows of RqsDetailActivity. Each row map names its layout ("LayoutID") and pairs of
 * "Name_View_ID"/"Name_View_value" entries: the child view id and the text, drawable id or
 * image bound to it.
 */
public class RqsDetailAdapter extends BaseAdapter {

    public App myApp;
    public RqsDetailActivity pRqsDetailActivity;

    private List<? extends Map<String, ?>> mData;
    private LayoutInflater mInflater;

    public RqsDetailAdapter(Context context, List<? extends Map<String, ?>> data) {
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
        // Rows use different layouts, so each one is inflated fresh.
        int resource = Integer.parseInt(mData.get(position).get("LayoutID").toString());
        View v = mInflater.inflate(resource, parent, false);
        bindView(position, v);
        return v;
    }

    private void bindView(int position, View view) {
        final Map<String, ?> dataSet = mData.get(position);
        if (dataSet == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : dataSet.entrySet()) {
            String view_id_key = entry.getKey();
            if (view_id_key.indexOf("View_ID") == -1) {
                continue;
            }
            String view_value_key = view_id_key.replace("View_ID", "View_value");
            View v = view.findViewById(Integer.parseInt(entry.getValue().toString()));
            if (v == null) {
                continue;
            }
            Object data = dataSet.get(view_value_key);
            String text = data == null ? "" : data.toString();
            if (v instanceof TextView) {
                ((TextView) v).setText(text);
            } else if (v instanceof ImageView) {
                setViewImage((ImageView) v, data, text);
            }
        }
    }

    /**
     * An Integer is a drawable id, a Bitmap is shown as it is, and the text "headicon" is the
     * head icon of the user the row is about. Other text is taken as a drawable id or a URI.
     */
    public void setViewImage(ImageView v, Object data, String text) {
        if (data instanceof Integer) {
            v.setImageResource((Integer) data);
        } else if (data instanceof android.graphics.Bitmap) {
            v.setImageBitmap((android.graphics.Bitmap) data);
        } else if (text.equals("headicon")) {
            v.setImageBitmap(myApp.mRqsRecordActivity.get_wsuser_headiconsmall(myApp.mRqsRecordActivity.detailRequestService.senderid));
        } else if (text.length() > 0) {
            try {
                v.setImageResource(Integer.parseInt(text));
            } catch (NumberFormatException nfe) {
                v.setImageURI(Uri.parse(text));
            }
        }
    }
}

