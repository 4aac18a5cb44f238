/*
 * Fills a fixed eighteen-row list screen for a service request from fields held on a
 * ServiceBillActivity, which must be assigned to pServiceBillActivity before rows are drawn.
 * getItemViewType maps each position to one of six row layouts, and getView calls the matching
 * set_VH_* method. Each of these methods inflates its layout when no recycled view is given,
 * stores a holder in the view tag, then writes the title and value for that position. When
 * invoke_type equals "3", no requestService field is read, and blank or "invalid location" text is
 * shown instead. Phone rows can open an SMS compose screen or the dialer through sendSMS and
 * dialPhoneNumber, after a permission check run by the activity.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.bill;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;

public class ServiceBillAdapter extends BaseAdapter {

    /**
     * Activity whose fields supply every row value and which starts the SMS and dial intents;
     * getView dereferences it for all non-divider positions, so it must be set before the list is
     * first drawn.
     */
    public ServiceBillActivity pServiceBillActivity;
    /**
     * Application instance; in the shown code it is read only at row 1, for the chat activity's
     * name when invoke_type is "3".
     */
    public App myApp;
    private Context mContext;//定义上下文

    /**
     * The application context is cast to App, so a host application of any other class makes this
     * constructor throw ClassCastException.
     */
    public ServiceBillAdapter(Context context) {
        this.myApp = ((App) context.getApplicationContext());    //获得App的实例
        this.mContext = context;//传入上下文
    }

    /**
     * notifyDataSetChanged makes the list call getView again for visible rows, which re-reads the
     * current activity fields; the adapter keeps no copy of its own, so call this after those
     * fields change.
     */
    public void updateListView() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count is fixed, and every position from 0 to 17 gets a type in getItemViewType.
        return 18;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object; getView reads values straight from the activity instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position to layout: 0 half divider, 3/8/14/17 divider, 1/2/4/5/7/9/10/12 info, 6/11
        // phone, 13 postscript, 15/16 start and end address. The groups are disjoint, so each
        // position sets the type exactly once, and -1 is returned only outside 0 to 17.
        int item_type = -1;

        if (position == 0) {
            item_type = 0;
        }
        if (position == 3 | position == 8 | position == 14 | position == 17) {
            item_type = 1;
        }
        if (position == 1 | position == 2 | position == 4 | position == 5 | position == 7 | position == 9 | position == 10 | position == 12) {
            item_type = 2;
        }
        if (position == 6 | position == 11) {
            item_type = 3;
        }
        if (position == 13) {
            item_type = 4;
        }
        if (position == 15 | position == 16) {
            item_type = 5;
        }
        return item_type;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the distinct values getItemViewType returns (0 to 5), so the list keeps one
        // recycle pool per layout.
        return 6;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View retval = view;
        // Because the list recycles views only within the same type, a non-null view here was
        // built by the same set_VH_* method, and its tag casts to the matching holder.
        int position_type = getItemViewType(position);
        // No recycled view: a new holder is created, and the set method inflates the layout and
        // tags the view with it.
        if (retval == null) {
            switch (position_type) {
                case 0: {
                    retval = set_VH_divider_half(retval, new VH_divider_half());
                    break;
                }
                case 1: {
                    retval = set_VH_divider(retval, new VH_divider());
                    break;
                }
                case 2: {
                    retval = set_VH_info(retval, new VH_info(), position);
                    break;
                }
                case 3: {
                    retval = set_VH_phone(retval, new VH_phone(), position);
                    break;
                }
                case 4: {
                    retval = set_VH_postscript(retval, new VH_postscript(), position);
                    break;
                }
                case 5: {
                    retval = set_VH_startend(retval, new VH_startend(), position);
                    break;
                }
            }
        } else {
            // Recycled view: the holder from its tag is reused, and the set method still rewrites
            // text for the new position.
            switch (position_type) {
                case 0: {
                    retval = set_VH_divider_half(retval, (VH_divider_half) retval.getTag());
                    break;
                }
                case 1: {
                    retval = set_VH_divider(retval, (VH_divider) retval.getTag());
                    break;
                }
                case 2: {
                    retval = set_VH_info(retval, (VH_info) retval.getTag(), position);
                    break;
                }
                case 3: {
                    retval = set_VH_phone(retval, (VH_phone) retval.getTag(), position);
                    break;
                }
                case 4: {
                    retval = set_VH_postscript(retval, (VH_postscript) retval.getTag(), position);
                    break;
                }
                case 5: {
                    retval = set_VH_startend(retval, (VH_startend) retval.getTag(), position);
                    break;
                }
            }
        }
        return retval;
    }

    public View set_VH_divider_half(View view, VH_divider_half vh) {
        // issetag is true only when this call inflated the view, so a holder is attached once per
        // view and a reused holder is not replaced.
        boolean issetag = false;
        if (view == null) {
            issetag = true;
            view = LayoutInflater.from(mContext).inflate(R.layout.detail_dividerhalf_item, null);
        }
        if (issetag) {
            view.setTag(vh);
        }
        return view;
    }

    public View set_VH_divider(View view, VH_divider vh) {
        boolean issetag = false;
        if (view == null) {
            issetag = true;
            view = LayoutInflater.from(mContext).inflate(R.layout.detail_divider_item, null);
        }
        if (issetag) {
            view.setTag(vh);
        }
        return view;
    }

    public View set_VH_info(View view, VH_info vh, int position) {
        boolean issetag = false;
        if (view == null) {
            issetag = true;
            view = LayoutInflater.from(mContext).inflate(R.layout.si_info_item, null);
        }
        // Views are looked up again on every call, even when a recycled holder already has them.
        vh.maintitle = (TextView) view.findViewById(R.id.maintitle);
        vh.subtitle = (TextView) view.findViewById(R.id.subtitle);
        vh.ItemRightarrow = (ImageView) view.findViewById(R.id.ItemRightarrow);

        if (issetag) {
            view.setTag(vh);
        }

        // Row 1 shows the chat activity's fuwuhao name when invoke_type is "3", and otherwise the
        // request keyword.
        if (position == 1) {
            vh.maintitle.setText(mContext.getString(R.string.requestserviceitem));
            if (pServiceBillActivity.invoke_type.equals("3")) {
                vh.subtitle.setText(myApp.mChatActivity.fuwuhao.fuwuhaoname);
            } else {
                vh.subtitle.setText(pServiceBillActivity.requestService.keyword);
            }
        }
        if (position == 2) {
            vh.maintitle.setText(mContext.getString(R.string.creatdate));
            // builddate is read as epoch milliseconds, and Long.parseLong throws
            // NumberFormatException if it is null, empty or not numeric. The pattern gives a
            // two-digit year and 24-hour time in the device's default time zone.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
            if (pServiceBillActivity.invoke_type.equals("3")) {
                vh.subtitle.setText("");
            } else {
                vh.subtitle.setText(sDateFormat.format(new Date(Long.parseLong(pServiceBillActivity.requestService.builddate) + 0)));
            }

        }
        // Rows 4, 5 and 7 read the activity's kefu_* fields directly, with no invoke_type check.
        if (position == 4) {
            vh.maintitle.setText(mContext.getString(R.string.requestservicedfwhkefu));
            vh.subtitle.setText(pServiceBillActivity.kefu_nickname);
        }
        if (position == 5) {
            vh.maintitle.setText(mContext.getString(R.string.areacode));
            vh.subtitle.setText(pServiceBillActivity.kefu_user_areacode);
        }
        if (position == 7) {
            vh.maintitle.setText(mContext.getString(R.string.rqs_location));

            // A longitude of null, "" or exactly "0" counts as no location. The test compares
            // strings, so "0.0" counts as valid and gets the arrow icon.
            boolean longitude_empty = "".equals(pServiceBillActivity.kefu_longitude);
            boolean longitude_zero = "0".equals(pServiceBillActivity.kefu_longitude);

            // | evaluates all three operands, so none is skipped. The equals calls above put the
            // literal first, so a null longitude gives false there rather than an exception.
            if(pServiceBillActivity.kefu_longitude==null | longitude_empty | longitude_zero){
                vh.subtitle.setText(mContext.getString(R.string.rqs_location_invalid));
            }else{
                vh.subtitle.setText(mContext.getString(R.string.rqs_location_valid));
                vh.ItemRightarrow.setImageResource(R.drawable.icon_right);
            }
        }
        if (position == 9) {
            vh.maintitle.setText(mContext.getString(R.string.requestservicedclient));
            if (pServiceBillActivity.invoke_type.equals("3")) {
                vh.subtitle.setText("");
            } else {
                vh.subtitle.setText(pServiceBillActivity.requestService.nickname);
            }
        }
        if (position == 10) {
            vh.maintitle.setText(mContext.getString(R.string.areacode));
            if (pServiceBillActivity.invoke_type.equals("3")) {
                vh.subtitle.setText("");
            } else {
                vh.subtitle.setText(pServiceBillActivity.requestService.areacode);
            }
        }

        if (position == 12) {
            vh.maintitle.setText(mContext.getString(R.string.rqs_location));

            // With invoke_type "3", requestService is not read, and the location always shows as
            // invalid.
            if (pServiceBillActivity.invoke_type.equals("3")) {
                vh.subtitle.setText(mContext.getString(R.string.rqs_location_invalid));
            } else {
                boolean longitude_empty = "".equals(pServiceBillActivity.requestService.longitude);
                boolean longitude_zero = "0".equals(pServiceBillActivity.requestService.longitude);

                if(pServiceBillActivity.requestService.longitude==null | longitude_empty | longitude_zero){
                    vh.subtitle.setText(mContext.getString(R.string.rqs_location_invalid));
                }else{
                    vh.subtitle.setText(mContext.getString(R.string.rqs_location_valid));
                    vh.ItemRightarrow.setImageResource(R.drawable.icon_right);
                }
            }
        }

        return view;
    }

    public View set_VH_phone(View view, VH_phone vh, int position) {
        boolean issetag = false;
        if (view == null) {
            issetag = true;
            view = LayoutInflater.from(mContext).inflate(R.layout.si_phone_item, null);
        }
        vh.maintitle = (TextView) view.findViewById(R.id.maintitle);
        vh.subtitle = (TextView) view.findViewById(R.id.subtitle);
        vh.subItemIcon = (ImageView) view.findViewById(R.id.subItemIcon);
        vh.ItemRightarrow = (ImageView) view.findViewById(R.id.ItemRightarrow);
        if (issetag) {
            view.setTag(vh);
        }
        // Rows 6 and 11 share the phone layout, so a recycled view may still carry the other row's
        // icons and click listeners. Clearing them first means only the branch below for this
        // position sets them.
        vh.subItemIcon.setImageDrawable(null);
        vh.ItemRightarrow.setImageDrawable(null);
        vh.subItemIcon.setOnClickListener(null);
        vh.ItemRightarrow.setOnClickListener(null);

        if (position == 6) {
            vh.maintitle.setText(mContext.getString(R.string.requestservicedtelphone));
            vh.subtitle.setText(pServiceBillActivity.kefu_user_tel);
            // Row 6 gets SMS and call actions only when is_kefu is false, and row 11 only when it
            // is true, so at most one of the two phone rows is actionable.
            if (!pServiceBillActivity.is_kefu) {
                vh.subItemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.message_2x));
                vh.ItemRightarrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.iphone_2x));
                vh.subItemIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.w("短信被点击了", "message");
                        // The SMS screen opens from superPermission of the callback passed to
                        // checkPermission, together with the rationale string and the SMS send and
                        // receive permissions.
                        pServiceBillActivity.checkPermission(new ServiceBillActivity.CheckPermListener() {
                            @Override
                            public void superPermission() {
                                sendSMS(pServiceBillActivity.kefu_user_tel, "");
                            }
                        }, R.string.perm_sms, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
                    }
                });
                vh.ItemRightarrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.w("电话被点击了", "phone");
                        // Same pattern for calling: the dialer opens from superPermission, with
                        // CALL_PHONE as the permission requested.
                        pServiceBillActivity.checkPermission(new ServiceBillActivity.CheckPermListener() {
                            @Override
                            public void superPermission() {
                                dialPhoneNumber(pServiceBillActivity.kefu_user_tel);
                            }
                        }, R.string.perm_outgoing_calls, Manifest.permission.CALL_PHONE);
                    }
                });
            }
        }
        if (position == 11) {
            vh.maintitle.setText(mContext.getString(R.string.requestservicedtelphone));
            if (pServiceBillActivity.invoke_type.equals("3")) {
                vh.subtitle.setText("");
            } else {
                vh.subtitle.setText(pServiceBillActivity.requestService.mobilephone);
            }
            // When is_kefu is true the icons are shown even for invoke_type "3", but listeners are
            // attached only otherwise. In the "3" case the icons keep the null listeners set
            // above, so tapping them does nothing.
            if (pServiceBillActivity.is_kefu) {
                vh.subItemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.message_2x));
                vh.ItemRightarrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.iphone_2x));
                if (!pServiceBillActivity.invoke_type.equals("3")) {
                    vh.subItemIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.w("短信被点击了", "message");
                            pServiceBillActivity.checkPermission(new ServiceBillActivity.CheckPermListener() {
                                @Override
                                public void superPermission() {
                                    sendSMS(pServiceBillActivity.requestService.mobilephone, "");
                                }
                            }, R.string.perm_sms, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
                        }
                    });
                    vh.ItemRightarrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.w("电话被点击了", "phone");
                            pServiceBillActivity.checkPermission(new ServiceBillActivity.CheckPermListener() {
                                @Override
                                public void superPermission() {
                                    dialPhoneNumber(pServiceBillActivity.requestService.mobilephone);
                                }
                            }, R.string.perm_outgoing_calls, Manifest.permission.CALL_PHONE);
                        }
                    });
                }
            }
        }
        return view;
    }

    public View set_VH_postscript(View view, VH_postscript vh, int position) {
        boolean issetag = false;
        if (view == null) {
            issetag = true;
            view = LayoutInflater.from(mContext).inflate(R.layout.si_postscript_item, null);
        }
        vh.maintitle = (TextView) view.findViewById(R.id.maintitle);
        vh.subtitle = (TextView) view.findViewById(R.id.subtitle);
        vh.ItemRightarrow = (ImageView) view.findViewById(R.id.ItemRightarrow);
        if (issetag) {
            view.setTag(vh);
        }

        // Only position 13 uses this layout, and its text is blanked in the "3" case.
        if (position == 13) {
            vh.maintitle.setText(mContext.getString(R.string.requestservicepostscript));

            if (pServiceBillActivity.invoke_type.equals("3")) {
                vh.subtitle.setText("");
            } else {
                vh.subtitle.setText(pServiceBillActivity.requestService.postscript);
            }
        }
        return view;
    }

    public View set_VH_startend(View view, VH_startend vh, int position) {
        boolean issetag = false;
        if (view == null) {
            issetag = true;
            view = LayoutInflater.from(mContext).inflate(R.layout.si_startend_item, null);
        }
        vh.maintitle = (TextView) view.findViewById(R.id.maintitle);
        vh.title = (TextView) view.findViewById(R.id.title);
        vh.addressName = (TextView) view.findViewById(R.id.addressName);
        vh.ItemRightarrow = (ImageView) view.findViewById(R.id.ItemRightarrow);
        if (issetag) {
            view.setTag(vh);
        }

        if (position == 15) {
            vh.maintitle.setText(mContext.getString(R.string.requestservicestartpoint));
            // Outside the "3" case, title and addressName come from requestService. The arrow
            // appears when startlongitude passes the same null, "" and "0" string test as the
            // location rows.
            if (!pServiceBillActivity.invoke_type.equals("3")) {
                vh.title.setText(pServiceBillActivity.requestService.startaddresstitle);
                vh.addressName.setText(pServiceBillActivity.requestService.startaddressname);
                boolean longitude_empty = "".equals(pServiceBillActivity.requestService.startlongitude);
                boolean longitude_zero = "0".equals(pServiceBillActivity.requestService.startlongitude);

                if(pServiceBillActivity.requestService.startlongitude==null | longitude_empty | longitude_zero){
                }else{
                    vh.ItemRightarrow.setImageResource(R.drawable.icon_right);
                }
            }
        }

        // The destination row mirrors the start row, using the end* fields of requestService.
        if (position == 16) {
            vh.maintitle.setText(mContext.getString(R.string.requestservicedestination));
            if (!pServiceBillActivity.invoke_type.equals("3")){
                vh.title.setText(pServiceBillActivity.requestService.endaddresstitle);
                vh.addressName.setText(pServiceBillActivity.requestService.endaddressname);

                boolean longitude_empty = "".equals(pServiceBillActivity.requestService.endlongitude);
                boolean longitude_zero = "0".equals(pServiceBillActivity.requestService.endlongitude);

                if(pServiceBillActivity.requestService.endlongitude==null | longitude_empty | longitude_zero){
                }else{
                    vh.ItemRightarrow.setImageResource(R.drawable.icon_right);
                }
            }
        }

        return view;
    }

    //定义ViewHolder
    public static class VH_divider {
        public TextView maintitle;
    }

    public static class VH_divider_half {
        public TextView maintitle;
    }

    /**
     * Holder for info rows; ItemRightarrow gets an image only on a location row whose longitude
     * passes the validity test.
     */
    public static class VH_info {
        public TextView maintitle;
        public TextView subtitle;
        public ImageView ItemRightarrow;
    }

    /**
     * Holder for phone rows; subItemIcon acts as the SMS button and ItemRightarrow as the call
     * button when actions are enabled.
     */
    public static class VH_phone {
        public TextView maintitle;
        public TextView subtitle;
        public ImageView subItemIcon;
        public ImageView ItemRightarrow;
    }

    public static class VH_postscript {
        public TextView maintitle;
        public TextView subtitle;
        public ImageView ItemRightarrow;
    }

    public static class VH_startend {
        public TextView maintitle;
        public TextView title;
        public TextView addressName;
        public ImageView ItemRightarrow;
    }

    private void sendSMS(String number, String message) {
        // An smsto: URI with ACTION_VIEW opens a compose screen addressed to number. The sms_body
        // extra pre-fills the text, which is empty here because both callers pass "".
        Uri smsToUri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", message);
        pServiceBillActivity.startActivity(intent);
    }

    public void dialPhoneNumber(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in but places no call.
        // resolveActivity returns null when no installed app handles the intent, and in that case
        // nothing is started, so startActivity cannot throw ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (intent.resolveActivity(pServiceBillActivity.getPackageManager()) != null) {
            pServiceBillActivity.startActivity(intent);
        }
    }
}
