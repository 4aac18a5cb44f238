/*
 * Builds a fixed 18-row detail list for a service-cost screen. Each row takes its data from fields
 * of the owning ServiceCostActivity, not from item objects. getView maps each position to one of
 * six row layouts. On first use it inflates the layout and stores a new holder as the view's tag;
 * on reuse it reads the holder back from the tag. The matching set_ method then fills the text and
 * icons for that position. When invoke_type is "3", the rows shown here do not read
 * requestService; they blank those fields or show the invalid-location text. Phone rows open the
 * SMS composer or the dialer only after the activity's permission callback fires.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.cost;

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

public class ServiceCostAdapter extends BaseAdapter {

    /**
     * Row 1 reads mChatActivity.fuwuhao through this field when invoke_type is "3". The
     * constructor fills it by casting the application context, so the application must be an App
     * or the constructor throws ClassCastException.
     */
    public App myApp ;
    /**
     * The constructor does not set this field. It must be assigned before the list first draws,
     * because every content row reads it and the SMS and dial helpers launch their intents through
     * it.
     */
    public ServiceCostActivity pServiceCostActivity ;
    /**
     * Used to inflate every row layout and to look up strings and drawables.
     */
    private Context mContext;

    public ServiceCostAdapter(Context context){
        myApp = (App) context.getApplicationContext();
        mContext = context;
    }

    /**
     * Rows read the activity's fields live when they bind. To show changed data, a caller updates
     * those fields first and then calls this to redraw.
     */
    public void updateListView() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is constant and does not depend on any loaded data. Positions 0 to 17 are
        // exactly the ones that getItemViewType assigns a type to.
        int count = 18 ;
        return count;
    }

    @Override
    public Object getItem(int position) {
        // No item objects back the list, so this returns null. Callers must get row data from the
        // activity fields instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps each position to a layout type: 0 is the half divider (0); 3, 8, 14 and 17 are dividers
     * (1); 1, 2, 4, 5, 7, 9, 10 and 12 are info rows (2); 6 and 11 are phone rows (3); 13 is the
     * postscript (4); 15 and 16 are start/end rows (5). No position sits in two groups, so the
     * order of the checks does not matter. Any position outside 0 to 17 returns -1.
     */
    @Override
    public int getItemViewType(int position) {
        int ret = -1;

        boolean is0 = position == 0 ;
        if(is0){ret = 0;}

        boolean is1 = position == 3 | position == 8 | position == 14| position == 17;
        if(is1){ret = 1;}

        boolean is2 = position == 1 | position == 2 | position == 4| position == 5| position == 7| position == 9| position == 10| position == 12;
        if(is2){ret = 2;}

        boolean is3 = position == 6 | position == 11;
        if(is3){ret = 3;}

        boolean is4 = position == 13;
        if(is4){ret = 4;}

        boolean is5 = position == 15 | position == 16;
        if(is5){ret = 5;}

        return ret;
    }

    @Override
    public int getViewTypeCount() {
        // ListView expects view types in the range 0 to count-1. This value must therefore match
        // the six cases, 0 to 5, that getView and getItemViewType use.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        VH_divider_half vh_divider_half;
        VH_divider vh_divider;
        VH_info vh_info;
        VH_phone vh_phone;
        VH_postscript vh_postscript;
        VH_startend vh_startend;

        // ListView hands back a convertView only from a row with the same view type. That is why
        // the getTag casts in the reuse branch match the holder class for this type.
        int type = getItemViewType(position);
        // Fresh-row path: a new holder is created, and the set_ method inflates the layout and
        // attaches the holder as the tag.
        if(view == null){
            switch(type){
                case 0:
                    vh_divider_half = new VH_divider_half();
                    view = set_VH_divider_half(view,vh_divider_half);
                    break;
                case 1:
                    vh_divider = new VH_divider();
                    view = set_VH_divider(view,vh_divider);
                    break;
                case 2:
                    vh_info = new VH_info();
                    view = set_VH_info(view,vh_info,position);
                    break;
                case 3:
                    vh_phone = new VH_phone();
                    view = set_VH_phone(view,vh_phone,position);
                    break;
                case 4:
                    vh_postscript = new VH_postscript();
                    view = set_VH_postscript(view,vh_postscript,position);
                    break;
                case 5:
                    vh_startend = new VH_startend();
                    view = set_VH_startend(view,vh_startend,position);
                    break;
            }
        }else{
            // Reuse path: the holder comes from the tag, and the set_ method rebinds the content
            // for the new position.
            switch(type){
                case 0:
                    vh_divider_half = (VH_divider_half) view.getTag();
                    view = set_VH_divider_half(view,vh_divider_half);
                    break;
                case 1:
                    vh_divider = (VH_divider) view.getTag();
                    view = set_VH_divider(view,vh_divider);
                    break;
                case 2:
                    vh_info = (VH_info) view.getTag();
                    view = set_VH_info(view,vh_info,position);
                    break;
                case 3:
                    vh_phone = (VH_phone) view.getTag();
                    view = set_VH_phone(view,vh_phone,position);
                    break;
                case 4:
                    vh_postscript = (VH_postscript) view.getTag();
                    view = set_VH_postscript(view,vh_postscript,position);
                    break;
                case 5:
                    vh_startend = (VH_startend) view.getTag();
                    view = set_VH_startend(view,vh_startend,position);
                    break;
            }
        }
        return view;
    }

    public static class VH_divider_half {
        public TextView maintitle;
    }

    /**
     * Inflates the half-divider layout only when no view is passed in, and tags only a freshly
     * inflated view. No text is set, so the row shows its layout as is.
     */
    public View set_VH_divider_half(View view , VH_divider_half vh_divider_half){
        boolean issetag = false;
        if(view == null){
            issetag = true ;
            view = LayoutInflater.from(mContext).inflate(R.layout.detail_dividerhalf_item,null);
        }
        if(issetag){view.setTag(vh_divider_half);}
        return view;
    }

    public static class VH_divider {
        public TextView maintitle;
    }

    /**
     * Same inflate-once-and-tag pattern as the half divider, using the full divider layout. No
     * content is bound.
     */
    public View set_VH_divider(View view , VH_divider vh_divider){
        boolean issetag = false;
        if(view == null){
            issetag = true ;
            view = LayoutInflater.from(mContext).inflate(R.layout.detail_divider_item,null);
        }
        if(issetag){view.setTag(vh_divider);}
        return view;
    }

    public static class VH_info {
        public TextView maintitle;
        public TextView subtitle;
        public ImageView ItemRightarrow;
    }

    /**
     * The views are found again on every call, including on reuse, so the holder's fields always
     * point into the current view. Each info position then sets its own title and subtitle.
     */
    public View set_VH_info(View view, VH_info vh_info, int position) {
        boolean issetag = false;
        if (view == null) {
            issetag = true;
            view = LayoutInflater.from(mContext).inflate(R.layout.si_info_item, null);
        }
        vh_info.maintitle = (TextView) view.findViewById(R.id.maintitle);
        vh_info.subtitle = (TextView) view.findViewById(R.id.subtitle);
        vh_info.ItemRightarrow = (ImageView) view.findViewById(R.id.ItemRightarrow);

        if (issetag) {
            view.setTag(vh_info);
        }

        // Row 1 is the requested service. When invoke_type is "3" the subtitle comes from the chat
        // activity's fuwuhao name; otherwise it is requestService.keyword. invoke_type must be
        // non-null, because equals is called on it.
        if(position == 1){
            vh_info.maintitle.setText(mContext.getString(R.string.requestserviceitem));
            if(pServiceCostActivity.invoke_type.equals("3")){
                vh_info.subtitle.setText(myApp.mChatActivity.fuwuhao.fuwuhaoname);
            }else{
                vh_info.subtitle.setText(pServiceCostActivity.requestService.keyword);
            }

        }
        if(position == 2){
            vh_info.maintitle.setText(mContext.getString(R.string.creatdate));
            // builddate is parsed as epoch milliseconds and formatted in the default locale and
            // time zone; adding 0 leaves the value unchanged. For example, a builddate of "0"
            // shows as 70/01/01 00:00:00 in a UTC zone. A null or non-numeric builddate makes
            // Long.parseLong throw NumberFormatException.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
            if(pServiceCostActivity.invoke_type.equals("3")){
                vh_info.subtitle.setText("");
            }else{
                vh_info.subtitle.setText(sDateFormat.format(new Date(Long.parseLong(pServiceCostActivity.requestService.builddate) + 0)));
            }
        }

        if(position == 4){
            vh_info.maintitle.setText(mContext.getString(R.string.requestservicedfwhkefu));
            vh_info.subtitle.setText(pServiceCostActivity.kefu_nickname);
        }

        if(position == 5){
            vh_info.maintitle.setText(mContext.getString(R.string.areacode));
            vh_info.subtitle.setText(pServiceCostActivity.kefu_user_areacode);
        }

        // Row 7 shows the kefu location. A null, "" or "0" longitude counts as no location and
        // shows the invalid text. Any other value shows the valid text and the right-arrow icon.
        if(position == 7){
            vh_info.maintitle.setText(mContext.getString(R.string.rqs_location));
            boolean longitude_empty = "".equals(pServiceCostActivity.kefu_longitude);
            boolean longitude_zero = "0".equals(pServiceCostActivity.kefu_longitude);
            boolean longitude_empty_or_zero = (longitude_empty | longitude_zero);
            // The equals calls are made on the string literals, so a null longitude simply makes
            // them false. The separate null check then catches that case without a
            // NullPointerException.
            boolean longitude_null = (pServiceCostActivity.kefu_longitude == null);
            if(longitude_null|longitude_empty_or_zero){
                vh_info.subtitle.setText(mContext.getString(R.string.rqs_location_invalid));
            }else{
                vh_info.subtitle.setText(mContext.getString(R.string.rqs_location_valid));
                vh_info.ItemRightarrow.setImageResource(R.drawable.icon_right);
            }
        }

        // Rows 9 and 10 show the requester's nickname and area code. Both are blank when
        // invoke_type is "3".
        if(position == 9){
            vh_info.maintitle.setText(mContext.getString(R.string.requestservicedclient));
            if(pServiceCostActivity.invoke_type.equals("3")){
                vh_info.subtitle.setText("");
            }else{
                vh_info.subtitle.setText(pServiceCostActivity.requestService.nickname);
            }
        }

        if(position == 10){
            vh_info.maintitle.setText(mContext.getString(R.string.areacode));
            if(pServiceCostActivity.invoke_type.equals("3")){
                vh_info.subtitle.setText("");
            }else{
                vh_info.subtitle.setText(pServiceCostActivity.requestService.areacode);
            }
        }

        // When invoke_type is "3", row 12 shows the invalid-location text without reading
        // requestService. Otherwise it applies the same null/""/"0" longitude test as row 7, but
        // to requestService.longitude.
        if(position == 12){
            vh_info.maintitle.setText(mContext.getString(R.string.rqs_location));
            if(pServiceCostActivity.invoke_type.equals("3")){
                vh_info.subtitle.setText(mContext.getString(R.string.rqs_location_invalid));
            }else{
                boolean longitude_empty = "".equals(pServiceCostActivity.requestService.longitude);
                boolean longitude_zero = "0".equals(pServiceCostActivity.requestService.longitude);
                boolean longitude_empty_or_zero = (longitude_empty | longitude_zero);
                boolean longitude_null = (pServiceCostActivity.requestService.longitude == null);
                if (longitude_null | longitude_empty_or_zero) {
                    vh_info.subtitle.setText(mContext.getString(R.string.rqs_location_invalid));
                } else {
                    vh_info.subtitle.setText(mContext.getString(R.string.rqs_location_valid));
                    vh_info.ItemRightarrow.setImageResource(R.drawable.icon_right);
                }
            }
        }
        return view;
    }

    public static class VH_phone {
        public TextView maintitle;
        public TextView subtitle;
        public ImageView subItemIcon;
        public ImageView ItemRightarrow;
    }

    /**
     * Both icons and both click listeners are cleared before binding. This stops a recycled view
     * from carrying row 6's icons or actions over to row 11, or the other way round.
     */
    public View set_VH_phone(View view , VH_phone vh_phone,int position){
        boolean issetag = false;
        if(view == null){
            issetag = true ;
            view = LayoutInflater.from(mContext).inflate(R.layout.si_phone_item,null);
        }
        vh_phone.maintitle = (TextView) view.findViewById(R.id.maintitle);
        vh_phone.subtitle = (TextView) view.findViewById(R.id.subtitle);
        vh_phone.subItemIcon = (ImageView) view.findViewById(R.id.subItemIcon);
        vh_phone.ItemRightarrow = (ImageView) view.findViewById(R.id.ItemRightarrow);
        vh_phone.subItemIcon.setImageDrawable(null);
        vh_phone.ItemRightarrow.setImageDrawable(null);
        vh_phone.subItemIcon.setOnClickListener(null);
        vh_phone.ItemRightarrow.setOnClickListener(null);

        if(issetag){view.setTag(vh_phone);}

        // Row 6 shows kefu_user_tel. The message and phone icons, and their actions, are attached
        // only when is_kefu is false. Row 11 is the opposite and shows them only when is_kefu is
        // true.
        if(position == 6){
            vh_phone.maintitle.setText(mContext.getString(R.string.requestservicedtelphone));
            vh_phone.subtitle.setText(pServiceCostActivity.kefu_user_tel);
            if(!pServiceCostActivity.is_kefu){
                vh_phone.subItemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.message_2x));
                vh_phone.ItemRightarrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.iphone_2x));
                // Tapping the icon asks the activity to check the SEND_SMS and RECEIVE_SMS
                // permissions. sendSMS runs only inside the superPermission callback. The number
                // is read at click time, so it reflects the field's value then, not when the row
                // was bound.
                vh_phone.subItemIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Log.w("短信被点击了","message");
                        pServiceCostActivity.checkPermission(new ServiceCostActivity.CheckPermListener() {
                            @Override
                            public void superPermission() {
                                sendSMS(pServiceCostActivity.kefu_user_tel, "");
                            }
                        }, R.string.perm_sms, Manifest.permission.SEND_SMS,Manifest.permission.RECEIVE_SMS);
                    }
                });

                // Calls go through the same permission gate, here for CALL_PHONE, before
                // dialPhoneNumber opens the dialer with kefu_user_tel.
                vh_phone.ItemRightarrow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Log.w("电话被点击了","phone");
                        pServiceCostActivity.checkPermission(new ServiceCostActivity.CheckPermListener() {
                            @Override
                            public void superPermission() {
                                dialPhoneNumber(pServiceCostActivity.kefu_user_tel);
                            }
                        }, R.string.perm_outgoing_calls, Manifest.permission.CALL_PHONE);
                    }
                });
            }
        }

        if(position == 11){
            vh_phone.maintitle.setText(mContext.getString(R.string.requestservicedtelphone));
            if(pServiceCostActivity.invoke_type.equals("3")){
                vh_phone.subtitle.setText("");
            }else{
                vh_phone.subtitle.setText(pServiceCostActivity.requestService.mobilephone);
            }

            // When is_kefu is true the icons always appear. Listeners are attached only when
            // invoke_type is not "3", because they read requestService.mobilephone. In the "3"
            // case the icons show, but taps do nothing since the listeners were cleared above.
            if(pServiceCostActivity.is_kefu){
                vh_phone.subItemIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.message_2x));
                vh_phone.ItemRightarrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.iphone_2x));
                if(!pServiceCostActivity.invoke_type.equals("3")){
                    vh_phone.subItemIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Log.w("短信被点击了","message");
                            pServiceCostActivity.checkPermission(new ServiceCostActivity.CheckPermListener() {
                                @Override
                                public void superPermission() {
                                    sendSMS(pServiceCostActivity.requestService.mobilephone, "");
                                }
                            }, R.string.perm_sms, Manifest.permission.SEND_SMS,Manifest.permission.RECEIVE_SMS);
                        }
                    });

                    vh_phone.ItemRightarrow.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Log.w("电话被点击了","phone");
                            pServiceCostActivity.checkPermission(new ServiceCostActivity.CheckPermListener() {
                                @Override
                                public void superPermission() {
                                    dialPhoneNumber(pServiceCostActivity.requestService.mobilephone);
                                }
                            }, R.string.perm_outgoing_calls, Manifest.permission.CALL_PHONE);
                        }
                    });
                }
            }
        }
        return view;
    }

    public static class VH_postscript {
        public TextView maintitle;
        public TextView subtitle;
        public ImageView ItemRightarrow;
    }

    /**
     * Row 13 shows the requester's postscript, or a blank subtitle when invoke_type is "3".
     */
    public View set_VH_postscript(View view , VH_postscript vh_postscript,int position){
        boolean issetag = false;
        if(view == null){
            issetag = true ;
            view = LayoutInflater.from(mContext).inflate(R.layout.si_postscript_item,null);
        }
        vh_postscript.maintitle = (TextView) view.findViewById(R.id.maintitle);
        vh_postscript.subtitle = (TextView) view.findViewById(R.id.subtitle);
        vh_postscript.ItemRightarrow = (ImageView) view.findViewById(R.id.ItemRightarrow);
        if(issetag){view.setTag(vh_postscript);}

        if(position == 13){
            vh_postscript.maintitle.setText(mContext.getString(R.string.requestservicepostscript));
            if(pServiceCostActivity.invoke_type.equals("3")){
                vh_postscript.subtitle.setText("");
            }else{
                vh_postscript.subtitle.setText(pServiceCostActivity.requestService.postscript);
            }
        }

        return view;
    }

    public static class VH_startend {
        public TextView maintitle;
        public TextView title;
        public TextView addressName;
        public ImageView ItemRightarrow;
    }

    /**
     * Rows 15 and 16 show the start point and the destination. When invoke_type is "3", only the
     * heading is set and title and addressName are left untouched. Otherwise the right arrow
     * appears only when that point's longitude is not null, "" or "0".
     */
    public View set_VH_startend(View view , VH_startend vh_startend,int position){
        boolean issetag = false;
        if(view == null){
            issetag = true ;
            view = LayoutInflater.from(mContext).inflate(R.layout.si_startend_item,null);
        }
        vh_startend.maintitle = (TextView) view.findViewById(R.id.maintitle);
        vh_startend.title = (TextView) view.findViewById(R.id.title);
        vh_startend.addressName = (TextView) view.findViewById(R.id.addressName);
        vh_startend.ItemRightarrow = (ImageView) view.findViewById(R.id.ItemRightarrow);
        if(issetag){view.setTag(vh_startend);}

        if(position == 15){
            vh_startend.maintitle.setText(mContext.getString(R.string.requestservicestartpoint));
            if(!pServiceCostActivity.invoke_type.equals("3")){
                vh_startend.title.setText(pServiceCostActivity.requestService.startaddresstitle);
                vh_startend.addressName.setText(pServiceCostActivity.requestService.startaddressname);
                boolean longitude_empty = "".equals(pServiceCostActivity.requestService.startlongitude);
                boolean longitude_zero = "0".equals(pServiceCostActivity.requestService.startlongitude);
                boolean longitude_empty_or_zero = (longitude_empty | longitude_zero);
                boolean longitude_null = (pServiceCostActivity.requestService.startlongitude == null);
                if (!(longitude_null | longitude_empty_or_zero)) {
                    vh_startend.ItemRightarrow.setImageResource(R.drawable.icon_right);
                }
            }
        }

        if(position == 16){
            vh_startend.maintitle.setText(mContext.getString(R.string.requestservicedestination));
            if(!pServiceCostActivity.invoke_type.equals("3")){
                vh_startend.title.setText(pServiceCostActivity.requestService.endaddresstitle);
                vh_startend.addressName.setText(pServiceCostActivity.requestService.endaddressname);
                boolean longitude_empty = "".equals(pServiceCostActivity.requestService.endlongitude);
                boolean longitude_zero = "0".equals(pServiceCostActivity.requestService.endlongitude);
                boolean longitude_empty_or_zero = (longitude_empty | longitude_zero);
                boolean longitude_null = (pServiceCostActivity.requestService.endlongitude == null);
                if (!(longitude_null | longitude_empty_or_zero)) {
                    vh_startend.ItemRightarrow.setImageResource(R.drawable.icon_right);
                }
            }
        }

        return view;
    }

    /**
     * Opens a messaging app through ACTION_VIEW with an smsto: URI that carries the recipient
     * number. The sms_body extra pre-fills the text, and both callers pass "", so the body starts
     * empty.
     */
    private void sendSMS(String phoneNumber,String message) {
        Uri uri = Uri.parse("smsto:"+phoneNumber);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW,uri);
        sendIntent.putExtra("sms_body",message);
        pServiceCostActivity.startActivity(sendIntent);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
     * resolveActivity check skips the launch when no app can handle the intent, which avoids
     * ActivityNotFoundException.
     */
    public void dialPhoneNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (intent.resolveActivity(pServiceCostActivity.getPackageManager()) != null) {
            pServiceCostActivity.startActivity(intent);
        }
    }
}
